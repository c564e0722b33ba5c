// Stands in for android.net.http.AndroidHttpClient (gone from SDK 23 on): hands each request on to httpclient 4.5's DefaultHttpClient.
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

import android.content.Context;

public final class AndroidHttpClient {

	private final DefaultHttpClient delegate = new DefaultHttpClient();

	private AndroidHttpClient(String userAgent) {
		HttpProtocolParams.setUserAgent(delegate.getParams(), userAgent);
	}

	/**
	 * The context is ignored here; the platform class uses it for an SSL session cache.
	 */
	public static AndroidHttpClient newInstance(String userAgent, Context context) {
		return new AndroidHttpClient(userAgent);
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return delegate.execute(request);
	}

	public void close() {
		delegate.getConnectionManager().shutdown();
	}
}
