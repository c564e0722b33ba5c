// Stands in for ksoap2-android (org.ksoap2.SoapEnvelope): a SOAP 1.1 envelope, written as the request and read back from the response.
package org.ksoap2;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapEnvelope {

	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/** the request, a SoapObject */
	public Object bodyOut;

	/** the text of the response's return element */
	public Object bodyIn;

	// 只有 SOAP 1.1
	public SoapEnvelope(int version) {
	}

	/**
	 * The request: the method element in its namespace, one unqualified child per property
	 * (arg0, arg1 … as JAX-WS expects them).
	 */
	public String toXml() {
		SoapObject request = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:v=\"").append(ENV).append("\">");
		sb.append("<v:Header /><v:Body><n0:").append(request.getName());
		sb.append(" xmlns:n0=\"").append(escape(request.getNamespace())).append("\">");
		for (int i = 0; i < request.getPropertyCount(); i++) {
			String name = request.getPropertyName(i);
			Object value = request.getProperty(i);
			if (value == null) {
				sb.append('<').append(name).append(" i:nil=\"true\" />");
			} else {
				sb.append('<').append(name).append('>').append(escape(value.toString())).append("</").append(name).append('>');
			}
		}
		sb.append("</n0:").append(request.getName()).append("></v:Body></v:Envelope>");
		return sb.toString();
	}

	/**
	 * Reads the response: bodyIn becomes the text of the first element named return inside the
	 * body (null when there is none); a SOAP fault throws an IOException with its faultstring.
	 */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		bodyIn = null;
		boolean inBody = false;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if ("Body".equals(name)) {
				inBody = true;
			} else if (inBody && "faultstring".equals(name)) {
				throw new IOException(parser.nextText());
			} else if (inBody && "return".equals(name)) {
				bodyIn = parser.nextText();
				return;
			}
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
