package cn.lordatix.jtgb.fm927.domain.net;

import java.util.Map;

public class LotteryInfoResult extends WebResultContent<Object> {

	private Map<String, Object> c;
	
	private int r;
	private String m;
	
	/**
	 * Keeps the content map as parsed (keys pc, b and e; a draw: n, p1 and a); numbers in it are Doubles. Content that is not
	 * a map leaves it null.
	 */
	@Override
	public void parseFromWebContent(Object content) {
		if(content instanceof Map){
			@SuppressWarnings("unchecked")
			Map<String, Object> con=(Map<String, Object>)content;
			c=con;
		}
	}
	
	public Map<String, Object> getContent() {
		return c;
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
