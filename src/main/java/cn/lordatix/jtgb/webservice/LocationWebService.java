/*
 * Client for the remote location service, covering a paged comment listing, posting a rated
 * comment, and fetching one location. Inputs go in as positional arg0..arg3 values. The two
 * comment methods print network failures and return null, while getLocation lets IOException reach
 * the caller.
 */
package cn.lordatix.jtgb.webservice;

import cn.lordatix.jtgb.GirandroidWebService;

import gira.domain.Comment;
import gira.domain.Location;

import java.io.IOException;
import java.util.HashMap;

public class LocationWebService extends GirandroidWebService {

	public LocationWebService() {
		setUrl("http://203.0.113.1/GiraWebServ927/WS/LocationWS");
	}

	public Comment[] getCommentsOfLocation(long userId, long locationId,
			int start, int numPerPage) {
		// Four positional arguments: the user, the location, then the paging values start and
		// numPerPage, which are passed through unchecked.
		HashMap<String, Object> paramap = new HashMap<String, Object>(4);
		paramap.put("arg0", userId);
		paramap.put("arg1", locationId);
		paramap.put("arg2", start);
		paramap.put("arg3", numPerPage);
		Comment[] comments = null;
		try {
			comments = GirandroidWebService.getWSResponseJson(getNamespace(),
					getUrl(), "getCommentsOfLocationJson", paramap,
					Comment[].class);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return comments;
	}

	/**
	 * 用户给地点写点评，返回服务器记下的点评，失败时为 null
	 */
	public Comment commentLocation(long userId, long locationId, int rating, String comments) {
		HashMap<String, Object> paramap = new HashMap<String, Object>(4);
		paramap.put("arg0", userId);
		paramap.put("arg1", locationId);
		// The rating goes through as an int, with no range check on this side.
		paramap.put("arg2", rating);
		paramap.put("arg3", comments);
		Comment comment = null;
		try {
			comment = GirandroidWebService.getWSResponseJson(getNamespace(),
					getUrl(), "commentLocationJson", paramap, Comment.class);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return comment;
	}
	
	public Location getLocation(long id) throws IOException {
		HashMap<String, Object> paramap = new HashMap<String, Object>(1);
		paramap.put("arg0", id);
		return GirandroidWebService.getWSResponseJson(getNamespace(),
				getUrl(), "getLocationJson", paramap, Location.class);
	}
}
