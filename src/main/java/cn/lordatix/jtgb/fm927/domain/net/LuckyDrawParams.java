/*
 * Lucky-draw request parameters: user id and token, sent as c and t.
 */
package cn.lordatix.jtgb.fm927.domain.net;

public class LuckyDrawParams extends WebServiceParams {
	private long c;
	private String t;
	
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
}
