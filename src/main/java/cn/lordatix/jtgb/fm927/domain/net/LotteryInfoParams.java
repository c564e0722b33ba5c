package cn.lordatix.jtgb.fm927.domain.net;

/**
 * Field names c, t and s are sent as the request keys. s is left out unless set ("next" asks
 * for the next lottery).
 */
public class LotteryInfoParams extends WebServiceParams {
	private long c;
	private String t;
	private String s;
	
	public void setUserId(long userId) {
		this.c = userId;
	}

	public void setToken(String token) {
		this.t = token;
	}

	public void setS(String s) {
		this.s = s;
	}
}
