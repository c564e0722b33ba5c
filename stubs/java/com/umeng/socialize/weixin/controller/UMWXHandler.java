// Stands in for Umeng social (com.umeng.socialize.weixin.controller.UMWXHandler): registers nothing.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {

	public UMWXHandler(Context context, String appId) {
	}

	public void addToSocialSDK() {
	}

	public void setToCircle(boolean toCircle) {
	}
}
