package cn.lordatix.jtgb.fm927.domain.net;

import java.util.Map;

public class RegisterResult extends WebResultContent<Object> {

	private long c;
	private String t;
	
	
	@Override
	public void parseFromWebContent(Object content) {
		if(content instanceof Map){
			Map<String, Object> con=(Map<String, Object>)content;
			// Same shape as LoginResult: the new user's ID arrives as a Double.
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
