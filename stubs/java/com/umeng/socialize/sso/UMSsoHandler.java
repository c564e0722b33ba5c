// Stands in for Umeng social (com.umeng.socialize.sso.UMSsoHandler): the SSO result handler; nothing to finish.
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
