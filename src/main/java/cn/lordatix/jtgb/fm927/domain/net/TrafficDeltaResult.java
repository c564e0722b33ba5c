/*
 * Parses traffic updates into a list of TrafficInfo objects. The content may be a map holding the
 * list under key l, or the list itself. Any other shape leaves the list untouched. Each entry's
 * five numeric fields arrive as Double and are narrowed to int or long.
 */
package cn.lordatix.jtgb.fm927.domain.net;

import cn.lordatix.jtgb.fm927.domain.TrafficInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TrafficDeltaResult extends WebResultContent<Object> {

	/**
	 * Created once in the constructor and reused by every parse, so it is never null.
	 */
	private List<TrafficInfo> mTrafficInfors;
	
	
	public TrafficDeltaResult() {
		mTrafficInfors=new ArrayList<TrafficInfo>();
	}
	
	@Override
	public void parseFromWebContent(Object content) {
		List<Map<String, Object>> list=null;
		if(content instanceof Map){
			@SuppressWarnings("unchecked")
			Map<String, Object> mapContent=(Map<String, Object>)content;
			list=(List<Map<String, Object>>)mapContent.get("l");
		}else if(content instanceof List){
			list=(List<Map<String, Object>>)content;
		}
		
		// An empty or missing list keeps the previous results. Only a non-empty list clears and
		// replaces them.
		if(list!=null&&list.size()>0){			
			mTrafficInfors.clear();
			for(int i=0;i<list.size();++i){	
				Map<String,Object> info=list.get(i);
				TrafficInfo tInfo=new TrafficInfo();
				
				// All five keys must be present and numeric. A missing key throws
				// NullPointerException after clear, leaving only the entries parsed before it.
				double inforCode=(Double)info.get(TrafficInfo.INFOR_CODE);
				tInfo.setInforCode((int)inforCode);				
				double locationId=(Double)info.get(TrafficInfo.LOCATION_ID);
				tInfo.setLocationId((int)locationId);							
				double status=(Double)info.get(TrafficInfo.STATUS);
				tInfo.setStatus((int)status);
				
				double updateTime=(Double)info.get(TrafficInfo.UPDATE_TIME);
				tInfo.setUpdateTime((long)updateTime);
				double validTime=(Double)info.get(TrafficInfo.VALID_TIME);
				tInfo.setValidTime((long)validTime);
				
				mTrafficInfors.add(tInfo);
			}
		}
	}

	/**
	 * Returns the live list, not a copy, so later parses change what callers hold.
	 */
	public List<TrafficInfo> getTrafficInfors() {
		return mTrafficInfors;
	}
}
