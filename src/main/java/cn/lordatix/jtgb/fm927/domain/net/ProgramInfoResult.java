package cn.lordatix.jtgb.fm927.domain.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProgramInfoResult extends WebResultContent<Object> {

	private HashMap<String, Object> c;
	
	private int r;
	private String m;
	
	/**
	 * Keys n, p1, sl and dl. Every nested map, also inside lists, is copied into a HashMap,
	 * because the screen casts the "sl" and "dl" entries to HashMap.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void parseFromWebContent(Object content) {
		if(content instanceof Map){
			c=(HashMap<String, Object>)toHashMaps(content);
		}
	}
	
	@SuppressWarnings("unchecked")
	private static Object toHashMaps(Object value) {
		if(value instanceof Map){
			HashMap<String, Object> map=new HashMap<String, Object>();
			for(Map.Entry<String, Object> e : ((Map<String, Object>)value).entrySet()){
				map.put(e.getKey(), toHashMaps(e.getValue()));
			}
			return map;
		}
		if(value instanceof List){
			List<Object> list=new ArrayList<Object>();
			for(Object o : (List<Object>)value){
				list.add(toHashMaps(o));
			}
			return list;
		}
		return value;
	}
	
	public Map<String, Object> getContent() {
		return c;
	}
	
	public String getM() {
		return m;
	}

	public int getR() {
		return r;
	}
}
