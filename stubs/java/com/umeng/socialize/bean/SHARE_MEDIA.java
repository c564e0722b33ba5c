// Stands in for Umeng social (com.umeng.socialize.bean.SHARE_MEDIA): the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, QQ, RENREN, DOUBAN
}
