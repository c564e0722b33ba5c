/*
 * Request parameters for the award list: user id, token and lc. The WebServiceParams serializers
 * send them under the field names c, t and lc.
 */
package cn.lordatix.jtgb.fm927.domain.net;

public class AwardListParams extends WebServiceParams {
	private long c;
	private String t;

	private String lc;
	
	public long getUserId() {
		return c;
	}

	public void setUserId(long userId) {
		this.c = userId;
	}

	public String getToken() {
		return t;
	}

	public void setToken(String token) {
		this.t = token;
	}
	
	public String getLc(){
		return lc;
	}

	public void setLc(String lc) {
		this.lc = lc;
	}
	
}
