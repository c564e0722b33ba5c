/*
 * Login request parameters: user name, password and a third-party info string. They are serialized
 * under the keys n, p and s.
 */
package cn.lordatix.jtgb.fm927.domain.net;

public class LoginParams extends WebServiceParams {
	private String n;
	private String p;
	private String s;
	
	public String getUserName() {
		return n;
	}

	public void setUserName(String userName) {
		this.n = userName;
	}

	public String getPassword() {
		return p;
	}

	public void setPassword(String password) {
		this.p = password;
	}
	
	public String getThirdPartyInfo() {
		return s;
	}

	public void setThirdPartyInfo(String thirdPartyInfo) {
		this.s = thirdPartyInfo;
	}
}
