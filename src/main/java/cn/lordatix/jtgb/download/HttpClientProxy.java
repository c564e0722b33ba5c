/*
 * Wraps a MyHttpClient so that every request passes through useProxy before it runs. useProxy
 * rewrites the URI of an HttpRequestBase with GirandroidConfig.toServer, asks the system
 * ProxySelector about the resulting URI and, for an HTTP proxy, sets it as the request's default
 * route. close shuts down the wrapped client's connection manager.
 */
package cn.lordatix.jtgb.download;

import android.content.Context;

import cn.lordatix.jtgb.GirandroidConfig;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;

/**
 * Sends requests through MyHttpClient, using the network's proxy when it has one.
 */
public class HttpClientProxy {

	private MyHttpClient mClient;
	private Context mContext;

	public HttpClientProxy(MyHttpClient client, Context context) {
		mClient = client;
		mContext = context;
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		useProxy(request);
		return mClient.execute(request);
	}

	public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler) throws IOException {
		useProxy(request);
		return mClient.execute(request, handler);
	}

	public void close() {
		mClient.getConnectionManager().shutdown();
	}

	/**
	 * The proxy the system selects for this url, or Proxy.NO_PROXY for a direct connection.
	 */
	public Proxy getProxy(URL url, Context context) {
		try {
			List<Proxy> proxies = ProxySelector.getDefault().select(url.toURI());
			// Only the first choice is used; an empty list, or a url that is not a valid URI,
			// falls back to a direct connection.
			if (proxies != null && proxies.size() > 0) {
				return proxies.get(0);
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return Proxy.NO_PROXY;
	}

	/**
	 * Sets the request's route through the HTTP proxy of getProxy, if there is one.
	 */
	private void useProxy(HttpUriRequest request) throws IOException {
		// The rewrite comes first so the proxy lookup below sees the final URI; other request
		// types keep their URI as it is.
		if (request instanceof HttpRequestBase) {
			((HttpRequestBase) request).setURI(java.net.URI.create(GirandroidConfig.toServer(request.getURI().toString())));
		}
		Proxy proxy = getProxy(request.getURI().toURL(), mContext);
		// SOCKS and direct choices are skipped, leaving the request on the client's default route.
		if (proxy.type() == Proxy.Type.HTTP && proxy.address() instanceof InetSocketAddress) {
			InetSocketAddress addr = (InetSocketAddress) proxy.address();
			request.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					new HttpHost(addr.getHostName(), addr.getPort()));
		}
	}
}
