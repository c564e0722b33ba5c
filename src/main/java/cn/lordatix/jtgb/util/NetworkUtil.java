package cn.lordatix.jtgb.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态检查
 */
public class NetworkUtil {

	/**
	 * The ConnectivityManager.TYPE_* of the connected network, or -1 when there is none.
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType();
	}

	/**
	 * True when a network is connected. Shows no message.
	 */
	public static boolean checkNetworkAvailable(Context context) {
		return getNetworkType(context) != -1;
	}
}
