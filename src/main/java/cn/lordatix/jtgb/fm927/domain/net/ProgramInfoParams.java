package cn.lordatix.jtgb.fm927.domain.net;

/**
 * Field names c, t and pc (the program code) are sent as the request keys.
 */
public class ProgramInfoParams extends WebServiceParams {
	private long c;
	private String t;
	private String pc;
	
	public void setUserId(long userId) {
		this.c = userId;
	}

	public void setToken(String token) {
		this.t = token;
	}

	public void setPc(String pc) {
		this.pc = pc;
	}
}
