/*
 * Decodes winning-list response content: a count under key t and a list of raw maps under key l.
 */
package cn.lordatix.jtgb.fm927.domain.net;

import java.util.List;
import java.util.Map;

public class WinningListResult extends WebResultContent<Object> {

	private int t;
	private List<Map<String, Object>> l;
	
	/**
	 * Set only through setR and setM, never by parseFromWebContent.
	 */
	private int r;
	private String m;
	
	@Override
	public void parseFromWebContent(Object content) {
		if(content instanceof Map){
			Map<String, Object> con=(Map<String, Object>)content;
			// The count arrives as a Double and is narrowed to int. A missing t key throws
			// NullPointerException on unboxing.
			Double count=(Double)con.get("t");
			setCount((int)(double)count);
			
			List<Map<String, Object>> list=(List<Map<String, Object>>)con.get("l");
			setList(list);
		}
		
	}
	
	public int getCount() {
		return t;
	}

	public void setCount(int count) {
		this.t = count;
	}

	public List<Map<String, Object>> getList() {
		return l;
	}

	public void setList(List<Map<String, Object>> tlist) {
		this.l = tlist;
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
