/*
 * One traffic-condition report: a condition code, a location code, a status from the constants
 * below, a publish time in milliseconds and a lifetime in minutes. TrafficDeltaResult builds
 * instances by reading the map keys named by the string constants. isValid checks the report
 * against the current clock.
 */
package cn.lordatix.jtgb.fm927.domain;

public class TrafficInfo {
	
	/**
	 * Values the status field s is expected to hold.
	 */
	public static final int UNIMPEDED=1;//通畅
	public static final int AMBLE=2;//缓行
	public static final int CROWD=3;//拥挤
	public static final int TOO_CROWD=4;//拥挤
		
	//路况信息编码
	private int c;
	//地区编码
	private int l;
	//路况状态
	private int s;
	//发布时间
	private long t;
	//消息有效期 分   
	private long d;
	//路况扩展信息
	private String props;
	
	private int id;
	
	/**
	 * Map keys under which TrafficDeltaResult reads each report. They equal the field names c, l,
	 * s, t and d, which are the wire names.
	 */
	public static final String INFOR_CODE="c";
	public static final String LOCATION_ID="l";
	public static final String STATUS="s";
	public static final String UPDATE_TIME="t";
	public static final String VALID_TIME="d";
	
	public TrafficInfo() {
		
	}
	
	public int getInforCode() {
		return c;
	}
	public void setInforCode(int inforCode) {
		this.c = inforCode;
	}
	public int getLocationId() {
		return l;
	}
	public void setLocationId(int locationId) {
		this.l = locationId;
	}
	public int getStatus() {
		return s;
	}
	public void setStatus(int status) {
		this.s = status;
	}
	public long getUpdateTime() {
		return t;
	}
	public void setUpdateTime(long updateTime) {
		this.t = updateTime;
	}
	public long getValidTime() {
		return d;
	}
	public void setValidTime(long validTime) {
		this.d = validTime;
	}
	public int getInfoId(){
		return id;
	}
	public void setInfoId(int infoId){
		this.id = infoId;
	}
	
	public String getProps() {
		return props;
	}

	public void setProps(String props) {
		this.props = props;
	}
	
	
	/**
	 * True only while now lies in [t, t + d minutes). For t = 1,000,000 ms and d = 5 the window
	 * ends at 1,300,000 ms, exclusive. A publish time later than now also counts as invalid.
	 */
	public boolean isValid(){
		long cur=System.currentTimeMillis();
		return (t<=cur)&&((t+d*60*1000)>cur);
	}
}
