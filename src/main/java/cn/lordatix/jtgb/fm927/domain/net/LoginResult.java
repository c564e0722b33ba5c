/*
 * Reads login response content: the user id under key c and the session token under key t.
 */
package cn.lordatix.jtgb.fm927.domain.net;

import java.util.Map;

public class LoginResult extends WebResultContent<Object> {

	private long c;
	private String t;
	
	
	@Override
	public void parseFromWebContent(Object content) {
		if(content instanceof Map){
			Map<String, Object> con=(Map<String, Object>)content;
			// The id arrives as a Double and is truncated to long, so ids above 2^53 can lose
			// precision. A missing c throws NullPointerException on unboxing, while a missing t
			// just leaves the token null.
			double userId=(Double)con.get("c");
			setUserId((long)userId);
			
			String token=(String)con.get("t");
			setToken(token);
		}
	}
	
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
