// Stands in for Umeng social (com.umeng.socialize.controller.UMSocialService): no-op share; sign-in answers with jtgb.oauth.uid / jtgb.oauth.name.
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class UMSocialService {

	private final SocializeConfig mConfig = new SocializeConfig();

	public SocializeConfig getConfig() {
		return mConfig;
	}

	public void setShareMedia(WeiXinShareContent content) {
	}

	public void setShareContent(String content) {
	}

	/**
	 * Shows nothing here, while the Umeng SDK opens its share panel over the given activity.
	 */
	public void openShare(Activity activity, boolean forceLogin) {
	}

	// 授权：在主线程回调，Bundle 里带 uid
	public void doOauthVerify(Context context, final SHARE_MEDIA platform, final UMAuthListener listener) {
		// No platform is asked here: onComplete always follows, and onError and onCancel are never
		// called, unlike the Umeng SDK's real sign-in.
		listener.onStart(platform);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Bundle value = new Bundle();
				value.putString("uid", uid(platform));
				listener.onComplete(value, platform);
			}
		});
	}

	// 用户信息：状态 200，含 uid 和 screen_name
	public void getPlatformInfo(Context context, final SHARE_MEDIA platform, final UMDataListener listener) {
		listener.onStart();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> info = new HashMap<String, Object>();
				info.put("uid", uid(platform));
				info.put("screen_name", System.getProperty("jtgb.oauth.name", platform.name().toLowerCase() + "网友"));
				listener.onComplete(200, info);
			}
		});
	}

	// 默认每个平台一个固定的数字 uid（新浪的 uid 会被当作 long 解析）：SINA 10001，QQ 20001 …
	private static String uid(SHARE_MEDIA platform) {
		return System.getProperty("jtgb.oauth.uid", String.valueOf(10001 + 10000 * platform.ordinal()));
	}
}
