/*
 * Parameters for fetching traffic updates over the span b to e, with a token and the caller's
 * longitude j, latitude w and altitude a.
 */
package cn.lordatix.jtgb.fm927.domain.net;

public class TrafficDeltaParams extends WebServiceParams {	
	/**
	 * The five numeric fields are primitives, so both serializers always send them, as 0 when
	 * unset.
	 */
	private long b;
	private long e;
	private String t;
	
    //location
	private double j;// 经度
	private double w;// 纬度
	private double a;// 海拔
	
	public String getToken() {
		return t;
	}

	public void setToken(String token) {
		this.t = token;
	}

	public long getBeginTime() {
		return b;
	}

	public void setBeginTime(long beginTime) {
		this.b = beginTime;
	}

	public long getEndTime() {
		return e;
	}

	public void setEndTime(long endTime) {
		this.e = endTime;
	}

	public double getLongitude() {
		return j;
	}

	public void setLongitude(double longitude) {
		this.j = longitude;
	}

	public double getLatitude() {
		return w;
	}

	public void setLatitude(double latitude) {
		this.w = latitude;
	}

	public double getAltitude() {
		return a;
	}

	public void setAltitude(double altitude) {
		this.a = altitude;
	}
}
