/*
 * Client for the remote commodity service: the constructor sets the endpoint, and the single query
 * sends the user id as arg0 and decodes the JSON reply into a Commodity array.
 */
package cn.lordatix.jtgb.webservice;

import cn.lordatix.jtgb.GirandroidWebService;

import gira.domain.Commodity;

import java.io.IOException;
import java.util.HashMap;

public class CommodityWebService extends GirandroidWebService {

	public CommodityWebService() {
		setUrl("http://203.0.113.1/GiraWebServ927/WS/CommodityWS");
	}

	public Commodity[] getCommodityOfUserId(long userId) {
		HashMap<String, Object> paramap = new HashMap<String, Object>(1);
		paramap.put("arg0", userId);
		Commodity[] commodities = null;
		try {
			commodities = GirandroidWebService.getWSResponseJson(getNamespace(),
					getUrl(), "getCommodityOfUserIdJson", paramap,
					Commodity[].class);
		} catch (IOException e) {
			// Network failures are only printed, so callers get null instead of an exception and
			// must check for it.
			e.printStackTrace();
		}
		return commodities;
	}

}
