// Stands in for Umeng social (com.umeng.socialize.weixin.media.WeiXinShareContent): the Weixin share text, shared nowhere.
package com.umeng.socialize.weixin.media;

public class WeiXinShareContent {

	public void setTitle(String title) {
	}

	public void setTargetUrl(String targetUrl) {
	}

	public void setShareContent(String shareContent) {
	}
}
