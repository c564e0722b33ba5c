/*
 * Registration request parameters: password, name, email and mobile. They are serialized under the
 * keys p, n, e and m.
 */
package cn.lordatix.jtgb.fm927.domain.net;

public class RegisterParams extends WebServiceParams {
	private String p;
	private String n;
	private String e;
	private String m;
	
	
	public String getPassword() {
		return p;
	}

	public void setPassword(String password) {
		this.p = password;
	}

	public String getName() {
		return n;
	}

	public void setName(String name) {
		this.n = name;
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
}
