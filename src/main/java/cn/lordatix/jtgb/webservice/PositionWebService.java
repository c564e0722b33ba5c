/*
 * Client for the remote position service: it records a user's position alone or within a group,
 * clears recorded positions, reads a user's point, and lists nearby or group users. Each method
 * builds an ordered map of positional arguments, with coordinates and distances converted to
 * decimal text through Double.toString. Every method lets IOException reach the caller. The group
 * variants put the group id right after the user id, so all later arguments shift by one slot.
 */
package cn.lordatix.jtgb.webservice;

import cn.lordatix.jtgb.GirandroidWebService;

import gira.domain.Position;
import gira.domain.User;
import gira.domain.misc.ArrayMapWrapper;
import gira.domain.pojo.EarthPoint;

import java.io.IOException;
import java.util.LinkedHashMap;

public class PositionWebService extends GirandroidWebService {

	public PositionWebService() {
		setUrl("http://203.0.113.1/GiraWebServ927/WS/PositionWS");
	}

	public Position recordPosition(User user, EarthPoint earthPoint)
			throws IOException {
		LinkedHashMap<String, Object> paramap = new LinkedHashMap<String, Object>(
				4);// 参数map此时需要4个参数
		// Coordinates go longitude first, then latitude, then altitude, each as Double.toString
		// text, so 116.4 becomes "116.4".
		paramap.put("arg0", user.getId());
		paramap.put("arg1", Double.toString(earthPoint.getLongitude()));
		paramap.put("arg2", Double.toString(earthPoint.getLatitude()));
		paramap.put("arg3", Double.toString(earthPoint.getAltitude()));
		return GirandroidWebService.getWSResponseJson(getNamespace(), getUrl(),
				"recordPositionJson", paramap, Position.class);
	}

	public Position recordPosition(User user, long groupId,
			EarthPoint earthPoint) throws IOException {
		LinkedHashMap<String, Object> paramap = new LinkedHashMap<String, Object>(
				5);
		paramap.put("arg0", user.getId());
		// The group id takes arg1, which pushes the three coordinates to arg2..arg4.
		paramap.put("arg1", groupId);
		paramap.put("arg2", Double.toString(earthPoint.getLongitude()));
		paramap.put("arg3", Double.toString(earthPoint.getLatitude()));
		paramap.put("arg4", Double.toString(earthPoint.getAltitude()));
		return GirandroidWebService.getWSResponseJson(getNamespace(), getUrl(),
				"recordPositionInGroupJson", paramap, Position.class);
	}

	public void deletePosition(User user) throws IOException {
		LinkedHashMap<String, Object> paramap = new LinkedHashMap<String, Object>(
				1);
		paramap.put("arg0", user.getId());
		// A null response type is passed and the result is discarded, so this method returns
		// nothing.
		GirandroidWebService.getWSResponseJson(getNamespace(), getUrl(),
				"cleanPositionOfUser", paramap, null);
	}

	public void deletePosition(User user, long groupId) throws IOException {
		LinkedHashMap<String, Object> paramap = new LinkedHashMap<String, Object>(
				2);
		paramap.put("arg0", user.getId());
		paramap.put("arg1", groupId);
		// Same as the one-argument overload, but the group id is added as arg1 and the group
		// operation is called.
		GirandroidWebService.getWSResponseJson(getNamespace(), getUrl(),
				"cleanPositionInGroup", paramap, null);
	}

	public EarthPoint getEarthPoint(User user) throws IOException {
		LinkedHashMap<String, Object> paramap = new LinkedHashMap<String, Object>(
				1);
		paramap.put("arg0", user.getId());
		return GirandroidWebService.getWSResponseJson(getNamespace(), getUrl(),
				"getEarthPointJson", paramap, EarthPoint.class);
	}

	/**
	 * 查找在id周围的用户
	 * 
	 * @param id 用户Id
	 * @param distance 距离
	 * @return 存放附近用户的ArrayMapWrapper
	 * @throws IOException
	 */
	public ArrayMapWrapper getUsersNearBy(long id, double distance)
			throws IOException {
		// The distance is sent as its Double.toString text, like the coordinates, so 1.5 becomes
		// "1.5".
		String strDistance = Double.toString(distance);
		LinkedHashMap<String, Object> paramap = new LinkedHashMap<String, Object>(
				2);
		paramap.put("arg0", id);
		paramap.put("arg1", strDistance);

		// The reply is decoded directly into an ArrayMapWrapper and returned without further
		// processing.
		ArrayMapWrapper userMapWrapper = GirandroidWebService
				.getWSResponseJson(getNamespace(), getUrl(),
						"getUsersNearByJson", paramap, ArrayMapWrapper.class);

		return userMapWrapper;
	}

	public ArrayMapWrapper getGroupUsers(long userId, long groupId)
			throws IOException {
		LinkedHashMap<String, Object> paramap = new LinkedHashMap<String, Object>(
				2);
		paramap.put("arg0", userId);
		paramap.put("arg1", groupId);

		ArrayMapWrapper userMapWrapper = GirandroidWebService
				.getWSResponseJson(getNamespace(), getUrl(),
						"getGroupUsersJson", paramap, ArrayMapWrapper.class);

		return userMapWrapper;
	}

}
