// Stands in for ksoap2-android (org.ksoap2.transport.HttpTransportSE): POSTs the SOAP 1.1 request with HttpURLConnection and reads the answer.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import android.util.Xml;

public class HttpTransportSE {

	private final String url;
	private final int timeout;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		byte[] request = envelope.toXml().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("User-Agent", "ksoap2-android/2.6.0+");
			conn.setRequestProperty("SOAPAction", soapAction);
			conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			conn.setFixedLengthStreamingMode(request.length);
			OutputStream out = conn.getOutputStream();
			out.write(request);
			out.close();

			// SOAP 的 Fault 随 500 回来，其它错误码直接算 IO 错误
			int status = conn.getResponseCode();
			InputStream in = status == 500 ? conn.getErrorStream() : status < 400 ? conn.getInputStream() : null;
			if (in == null) {
				throw new IOException("HTTP " + status);
			}
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(in, null);
			// A fault ends the call here with an IOException thrown by parse, whereas ksoap2 keeps
			// a SoapFault in the envelope and getResponse throws it.
			envelope.parse(parser);
			if (status == 500) {
				throw new IOException("HTTP " + status);
			}
		} finally {
			conn.disconnect();
		}
	}
}
