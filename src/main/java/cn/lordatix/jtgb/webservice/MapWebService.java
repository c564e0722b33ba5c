/*
 * Client for the remote map service. getMap fetches one map by id and logs how many coordinate
 * points its polylines hold. getMapsOfLocations sends local map ids and timestamps as JSON and
 * returns the matching maps.
 */
package cn.lordatix.jtgb.webservice;

import android.util.Log;

import cn.lordatix.jtgb.GirandroidWebService;

import com.google.gson.Gson;

import gira.domain.map.Map;
import gira.domain.map.Polyline;
import gira.domain.misc.IdTimeStamps;

import java.io.IOException;
import java.util.HashMap;

public class MapWebService extends GirandroidWebService {
	
	private static final String TAG = MapWebService.class.getSimpleName();

	public MapWebService() {
		setUrl("http://203.0.113.1/GiraWebServ927/WS/MapWS");
	}
	
	public Map getMap(long id) throws IOException {
		HashMap<String, Object> paramap = new HashMap<String, Object>(1);
		paramap.put("arg0", id);
		Map map = GirandroidWebService.getWSResponseJson(getNamespace(),
				getUrl(), "getMapJson", paramap, Map.class);
		
		// Counts points only for the debug log, summing latLngs sizes over all polylines and
		// skipping null lists; polylines of 3 and 5 points log 8.
		int pointsCount = 0;
		if (map.getPolylines() != null) {
			for (Polyline polyline : map.getPolylines()) {
				if (polyline.getLatLngs() != null) {
					pointsCount += polyline.getLatLngs().size();
				}
			}
		}
		
		Log.d(TAG, "Map has " + pointsCount + " LanLngs.");
		
		return map;
	}
	
	/**
	 * 调用webservice接口获取地图信息 <br/>
	 * 
	 * @param idTimeStamps
	 *            本地数据库中相应地图的id以及时间戳
	 * @return 地图信息列表
	 * @throws IOException
	 *             获取远程数据失败将直接抛异常信息
	 */
	public Map[] getMapsOfLocations(IdTimeStamps idTimeStamps) throws IOException {
		Map[] maps = null;
		try{
		Gson gson = new Gson();
		String serializemap = gson.toJson(idTimeStamps);
		HashMap<String, Object> paramap = new HashMap<String, Object>(1);
		paramap.put("arg0", serializemap);
		maps = GirandroidWebService.getWSResponseJson(getNamespace(), getUrl(), "getMapsOfLocationsJson", paramap, Map[].class);
		}catch(IOException e){
			// IOException propagates; other errors are logged and null is returned.
			throw e;
		}catch(Exception e){
			Log.e(TAG, "getMapsOfLocations : " + e);
		}
		return maps;
	}
	
}
