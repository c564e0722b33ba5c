/*
 * Parses the server-time reply: parseFromWebContent pulls "st" out of map content, while r and m
 * hold the result code and message.
 */
package cn.lordatix.jtgb.fm927.domain.net;

import java.util.Map;

public class ServerRuntimeResult extends WebResultContent<Object> {

	private long st;
	
	private int r;
	private String m;
	
	/**
	 * "st" is the server time in milliseconds; it arrives as a Double.
	 */
	@Override
	public void parseFromWebContent(Object content) {
		if(content instanceof Map){
			Map<String, Object> con=(Map<String, Object>)content;
			Double time=(Double)con.get("st");
			if(time!=null){
				// Casting through double drops any fraction, e.g. 1.5E12 becomes 1500000000000;
				// with no "st", or content that is not a map, st stays 0.
				st=(long)(double)time;
			}
		}
	}
	
	public long getSt() {
		return st;
	}
	
	public String getM() {
		return m;
	}

	public void setM(String message) {
		this.m = message;
	}

	public int getR() {
		return r;
	}

	public void setR(int result) {
		this.r = result;
	}
}
