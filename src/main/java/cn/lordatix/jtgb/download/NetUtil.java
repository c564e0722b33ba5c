/*
 * HTTP helpers: one builds a new client wrapped in an HttpClientProxy, and the other adds an HTTP
 * Basic Authorization header to a request.
 */
package cn.lordatix.jtgb.download;

import android.content.Context;

import org.apache.http.Header;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.auth.BasicScheme;

public class NetUtil {

	/**
	 * Each call builds a new client and proxy; nothing is cached.
	 */
	public static synchronized HttpClientProxy getHttpClient(Context context) {
		MyHttpClient client = new MyHttpClient();
		HttpClientProxy proxy = new HttpClientProxy(client, context);
		return proxy;
	}

	/**
	 * BasicScheme builds the header from the credentials; an AuthenticationException is only
	 * printed.
	 */
	public static HttpRequestBase auth(HttpRequestBase request, String username, String password) {
		UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(username, password);
		BasicScheme scheme = new BasicScheme();
		Header header = null;
		try {
			header = scheme.authenticate(credentials, request);
		} catch (AuthenticationException e) {
			e.printStackTrace();
		}
		request.addHeader(header);
		return request;
	}

}
