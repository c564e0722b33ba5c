/*
 * Describes a login through an external account: the account id under c, the display name under n
 * and the provider type under p, which is one of the TYPE_ constants. toJson and fromJson
 * round-trip the object through Gson using those field names as keys.
 */
package cn.lordatix.jtgb.fm927.domain.net;

import com.google.gson.Gson;

public class ThirdPartyLoginInfo {
	public final static String TYPE_QQ="qq";
	public final static String TYPE_SINA="wb";
	public final static String TYPE_WEIXIN="wx";
	
	private String c;
	private String n;
	private String p;
			
	public String getThirdPartyType() {
		return p;
	}

	public void setThirdPartyType(String thirdPartyType) {
		this.p = thirdPartyType;
	}

	public String getUserName() {
		return n;
	}

	public void setUserName(String userName) {
		this.n = userName;
	}

	public String getUserId() {
		return c;
	}

	public void setUserId(String userId) {
		this.c = userId;
	}

	public String toJson(){
		Gson gson=new Gson();
		return gson.toJson(this, ThirdPartyLoginInfo.class);
	}
	
	public static ThirdPartyLoginInfo fromJson(String infoStr){
		Gson gson=new Gson();
		// Returns null for null input. Keys that are absent from the JSON leave their fields null.
		return gson.fromJson(infoStr, ThirdPartyLoginInfo.class);
	}
}
