/*
 * Client for the remote search service, offering a paged keyword search and a search by a
 * structured condition sent as JSON. Both catch every exception, log it and return null, so
 * callers see null both for a failure and for a skipped call.
 */
package cn.lordatix.jtgb.webservice;

import android.util.Log;

import cn.lordatix.jtgb.GirandroidWebService;

import com.google.gson.Gson;

import gira.domain.pojo.SearchCondition;
import gira.domain.pojo.SearchResult;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class SearchWebService extends GirandroidWebService {
	private static final String TAG = TrackWebService.class.getSimpleName();

	public SearchWebService() {
		setUrl("http://203.0.113.1/GiraWebServ927/WS/SearchWS");
	}
	
	public SearchResult[] search(long userId, String key, int start, int numPerPage) {
		SearchResult[] result = null;
		try {
			// The key is sent unchanged, null included, followed by the paging values start and
			// numPerPage.
			LinkedHashMap<String, Object> paramap = new LinkedHashMap<String, Object>(4);
			paramap.put("arg0", userId);
			paramap.put("arg1", key);
			paramap.put("arg2", start);
			paramap.put("arg3", numPerPage);
			
			result =  GirandroidWebService.getWSResponseJson(
					getNamespace(), getUrl(), "searchJson", paramap, SearchResult[].class);
		}catch (Exception e) {
			Log.e(TAG, "search : " + e);
		}
		
		return result;
	}
	
	public SearchResult[] searchByCondition(long userId, SearchCondition searchCondition) {
		SearchResult[] result = null;
		try {
			HashMap<String, Object> paramap = new HashMap<String, Object>(2);
			paramap.put("arg0", userId);
			
			// With a null condition no request is made at all, and the method returns null.
			if(searchCondition != null){
				Gson gson = new Gson();
				String conditionJson = gson.toJson(searchCondition);
				paramap.put("arg1", conditionJson);
				result =  GirandroidWebService.getWSResponseJson(
						getNamespace(), getUrl(), "searchByConditionJson", paramap, SearchResult[].class);
			}
		}catch (Exception e) {
			Log.e(TAG, "searchByCondition : " + e);
		}
		
		return result;
	}
}
