/*
 * Client for the remote complaint service: the constructor sets the endpoint, and the query passes
 * the user id as arg0 and decodes the JSON reply into Complaint objects.
 */
package cn.lordatix.jtgb.webservice;

import cn.lordatix.jtgb.GirandroidWebService;

import gira.domain.Complaint;

import java.io.IOException;
import java.util.HashMap;

public class ComplaintWebService extends GirandroidWebService {

	public ComplaintWebService() {
		setUrl("http://203.0.113.1/GiraWebServ927/WS/ComplaintWS");
	}

	public Complaint[] getComplaintsOfUserId(long userId) {
		HashMap<String, Object> paramap = new HashMap<String, Object>(2);
		paramap.put("arg0", userId);
		Complaint[] complaints = null;
		try {
			complaints = GirandroidWebService.getWSResponseJson(getNamespace(),
					getUrl(), "getComplaintsOfUserIdJson", paramap,
					Complaint[].class);
		} catch (IOException e) {
			// On IOException the trace is printed and null is returned, so callers receive null
			// instead of the exception.
			e.printStackTrace();
		}
		return complaints;
	}
}
