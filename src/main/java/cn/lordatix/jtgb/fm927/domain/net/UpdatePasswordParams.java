/*
 * Password change parameters: user id, token, old password and new password. They are sent as c,
 * t, p and np.
 */
package cn.lordatix.jtgb.fm927.domain.net;

public class UpdatePasswordParams extends WebServiceParams {
	private long c;
	private String t;
	private String p;
	private String np;
	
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

	public String getOldPassword() {
		return p;
	}

	public void setOldPassword(String oldPassword) {
		this.p = oldPassword;
	}

	public String getNewPassword() {
		return np;
	}

	public void setNewPassword(String newPassword) {
		this.np = newPassword;
	}
}
