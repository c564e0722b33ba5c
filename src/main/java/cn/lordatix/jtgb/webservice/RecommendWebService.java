/*
 * Client for the remote recommendation service, with two queries, one for journeys and one for
 * locations, that share one argument layout. That layout is the user id, latitude and longitude as
 * decimal text, and a result size. Both print network failures and return null.
 */
package cn.lordatix.jtgb.webservice;

import cn.lordatix.jtgb.GirandroidWebService;

import gira.domain.pojo.RecommendResult;

import java.io.IOException;
import java.util.HashMap;

public class RecommendWebService extends GirandroidWebService {

	public RecommendWebService() {
		setUrl("http://203.0.113.1/GiraWebServ927/WS/RecommendWS");
	}

	public RecommendResult[] recommendJourneys(long userId, double latitude, double longitude,
			int size) {
		HashMap<String, Object> paramap = new HashMap<String, Object>(4);
		paramap.put("arg0", userId);
		// Here latitude comes before longitude, the reverse of the order PositionWebService uses.
		paramap.put("arg1", Double.toString(latitude));
		paramap.put("arg2", Double.toString(longitude));
		// The size stays an int rather than being converted to text.
		paramap.put("arg3", size);
		
		RecommendResult[] recommendResults = null;
		try {
			recommendResults = GirandroidWebService.getWSResponseJson(
					getNamespace(), getUrl(), "recommendJourneysJson", paramap,
					RecommendResult[].class);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return recommendResults;
	}
	
	public RecommendResult[] recommendLocations(long userId, double latitude, double longitude,
			int size) {
		HashMap<String, Object> paramap = new HashMap<String, Object>(4);
		paramap.put("arg0", userId);
		paramap.put("arg1", Double.toString(latitude));
		paramap.put("arg2", Double.toString(longitude));
		paramap.put("arg3", size);
		
		RecommendResult[] recommendResults = null;
		try {
			recommendResults = GirandroidWebService.getWSResponseJson(
					getNamespace(), getUrl(), "recommendLocationsJson", paramap,
					RecommendResult[].class);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return recommendResults;
	}
}
