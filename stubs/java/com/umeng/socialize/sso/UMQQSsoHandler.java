// Stands in for Umeng social (com.umeng.socialize.sso.UMQQSsoHandler): registers nothing.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler {

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
	}

	public void addToSocialSDK() {
	}
}
