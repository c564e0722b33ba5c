/*
 * Profile update parameters: user id and token as c and t, plus nickname a, email e and mobile m.
 * Null fields are left out of the request.
 */
package cn.lordatix.jtgb.fm927.domain.net;

public class UpdateUserParams extends WebServiceParams {
	private long c;
	private String t;

	private String a;
	private String e;
	private String m;
	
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
