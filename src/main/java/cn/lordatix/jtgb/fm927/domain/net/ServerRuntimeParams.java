/*
 * Server runtime request parameters, carrying only the token as t.
 */
package cn.lordatix.jtgb.fm927.domain.net;

public class ServerRuntimeParams extends WebServiceParams {	
	private String t;
	

	public String getToken() {
		return t;
	}

	public void setToken(String token) {
		this.t = token;
	}
}
