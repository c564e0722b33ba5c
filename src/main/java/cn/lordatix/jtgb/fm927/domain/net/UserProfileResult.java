/*
 * Reads user profile response content: a numeric id under c, and name, third-party text, email,
 * mobile and nickname as strings under n, s, e, m and a. A missing id is tolerated, while each
 * missing string key sets its field to null.
 */
package cn.lordatix.jtgb.fm927.domain.net;

import java.util.Map;

public class UserProfileResult extends WebResultContent<Object> {

	private long c;
	private String n;
	private String e;
	private String m;
	
	private String a;
	private String s;
	
	
	@Override
	public void parseFromWebContent(Object content) {
		if(content instanceof Map){
			Map<String, Object> con=(Map<String, Object>)content;
			Double userId=(Double)con.get("c");
			// When c is absent the id is not touched, so it keeps its earlier value, which is 0 on
			// a new instance.
			if(userId!=null){
				double uid=(Double)userId;
				setUserId((long)uid);
			}
			
			String userName=(String)con.get("n");
			setUserName(userName);
			
			// Stored as the raw string, without parsing.
			String thirdPartyJson=(String)con.get("s");
			setThirdPartyJson(thirdPartyJson);
			
			String email=(String)con.get("e");
			setEmail(email);
			
			String mobile=(String)con.get("m");
			setMobile(mobile);
			
			String nickName=(String)con.get("a");
			setNickName(nickName);
		}
	}
	
	public long getUserId() {
		return c;
	}

	public void setUserId(long userId) {
		this.c = userId;
	}

	public String getUserName() {
		return n;
	}

	public void setUserName(String userName) {
		this.n = userName;
	}
	
	public String getThirdPartyJson() {
		return s;
	}

	public void setThirdPartyJson(String thirdPartyJson) {
		this.s = thirdPartyJson;
	}
	
	public String getEmail() {
		return e;
	}

	public void setEmail(String email) {
		this.e = email;
	}

	public String getMobile() {
		return m;
	}

	public void setMobile(String mobile) {
		this.m = mobile;
	}
	
	public String getNickName() {
		return a;
	}

	public void setNickName(String nickName) {
		this.a = nickName;
	}
}
