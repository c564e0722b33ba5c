// Stand-in for the Baidu Push SDK PushManager: registers nothing, delivers nothing.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
	public static void startWork(Context context, int loginType, String apiKey) {
	}

	public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
	}
}
