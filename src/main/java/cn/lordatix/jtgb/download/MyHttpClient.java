package cn.lordatix.jtgb.download;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;

/**
 * HttpClient shared by the tasks of one service: a pooled connection manager, so several threads
 * can use it at once, and 30 s connect and read timeouts.
 */
public class MyHttpClient extends DefaultHttpClient {

	public MyHttpClient() {
		super(new PoolingClientConnectionManager());
		HttpConnectionParams.setConnectionTimeout(getParams(), 30 * 1000);
		HttpConnectionParams.setSoTimeout(getParams(), 30 * 1000);
	}
}
