// Stands in for Umeng social (com.umeng.socialize.bean.SocializeConfig): the share panel's settings and SSO handlers, kept nowhere.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	public void removePlatform(SHARE_MEDIA... platforms) {
	}

	// 没有登记过 SSO handler
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
