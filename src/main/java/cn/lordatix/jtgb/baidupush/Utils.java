package cn.lordatix.jtgb.baidupush;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 百度推送的工具方法
 */
public class Utils {

	/**
	 * The application's manifest meta-data value for the key, or null when it is not there.
	 */
	public static String getMetaValue(Context context, String metaKey) {
		String value = null;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				value = ai.metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}
}
