// Stand-in for the Baidu Push SDK CustomPushNotificationBuilder: no push arrives, so it builds nothing.
package com.baidu.android.pushservice;

public class CustomPushNotificationBuilder {
	public CustomPushNotificationBuilder(int layoutId, int layoutIconId, int layoutTitleId, int layoutTextId) {
	}

	public void setNotificationFlags(int flags) {
	}

	public void setNotificationDefaults(int defaults) {
	}

	public void setStatusbarIcon(int icon) {
	}

	public void setLayoutDrawable(int drawable) {
	}
}
