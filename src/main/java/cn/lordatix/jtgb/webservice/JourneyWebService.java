/*
 * Client for the remote journey service, covering journey fetches, counts of new journeys, media
 * file lists, the user's database path, and creating, updating and deleting single items. Each
 * method packs its inputs into positional arg0..argN entries, with complex objects first
 * serialized to JSON strings through Gson. It then calls the shared getWSResponseJson helper
 * against the endpoint set in the constructor. Error handling differs by method: getJourney lets
 * IOException escape, and the list fetches rethrow IOException but log other errors. The count and
 * path methods log any failure and return 0 or null, and the item methods print IOException traces
 * and return null.
 */
package cn.lordatix.jtgb.webservice;

import android.text.TextUtils;
import android.util.Log;

import cn.lordatix.jtgb.GirandroidWebService;

import com.google.gson.Gson;

import gira.domain.Day;
import gira.domain.Item;
import gira.domain.Journey;
import gira.domain.MediaFile;
import gira.domain.User;
import gira.domain.misc.IdTimeStamps;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class JourneyWebService extends GirandroidWebService {
	
	private static final String TAG = JourneyWebService.class.getSimpleName();

	public JourneyWebService() {
		setUrl("http://203.0.113.1/GiraWebServ927/WS/JourneyWS");
	}

	/**
	 * Fetches one journey by id and lets IOException reach the caller; unlike getJourneysOfUser,
	 * this method does not link days and items back to their parents.
	 */
	public Journey getJourney(long id) throws IOException {
		HashMap<String, Object> paramap = new HashMap<String, Object>(1);
		paramap.put("arg0", id);
		return GirandroidWebService.getWSResponseJson(getNamespace(),
				getUrl(), "getJourneyJson", paramap, Journey.class);
	}
	
	/**
	 * 调用webservice接口获取行程列表 <br/>
	 * 
	 * @param userId
	 *            用户Id
	 * @param idTimeStamps
	 *            本地数据库中每个Location的id以及时间戳
	 * @return 行程列表
	 * @throws IOException
	 *             获取远程数据失败将直接抛异常信息
	 */
	public Journey[] getJourneysOfUser(long userId, IdTimeStamps idTimeStamps)
			throws IOException {
		Journey[] journeys = null;
		try {
			HashMap<String, Object> paramap = new HashMap<String, Object>(1);
			paramap.put("arg0", userId);

			// Without local timestamps only arg0 is sent; with them, the whole IdTimeStamps object
			// travels as one JSON string in arg1.
			if (idTimeStamps != null) {
				Gson gson = new Gson();
				String serializedIdTimeStamps = gson.toJson(idTimeStamps);
				paramap.put("arg1", serializedIdTimeStamps);
			}

			journeys = GirandroidWebService.getWSResponseJson(getNamespace(),
					getUrl(), "getJourneysOfUserIdJson", paramap,
					Journey[].class);

			// Sets parent links after decoding: each Day gets its Journey and each Item gets its
			// Day, skipping null lists, so code that walks upward from an item can reach its day
			// and journey.
			if (journeys != null) {
				for (Journey journey : journeys) {
					if (journey.getDays() != null) {
						for (Day day : journey.getDays()) {
							day.setJourney(journey);
							if (day.getItems() != null) {
								for (Item item : day.getItems()) {
									item.setDay(day);
								}
							}
						}
					}
				}
			}
		} catch (IOException e) {
			// IOException is rethrown; any other error is only logged, and the method returns
			// whatever journeys holds, which is null if decoding failed or a possibly partly
			// linked array if linking failed.
			throw e;
		} catch (Exception e) {
			Log.e(TAG, "getJourneysOfUser : " + e);
		}

		return journeys;
	}
	
	/**
	 * 调用webservice接口获取新增行程条数 <br/>
	 * 
	 * @param userId
	 *            用户Id
	 * @param idTimeStamps
	 *            本地数据库中每个Location的id以及时间戳
	 * @return 新增行程条数
	 */
	public int getLatestJourneysCount(long userId, IdTimeStamps idTimeStamps) {
		int count = 0;
		try {
			// The LinkedHashMap iterates in insertion order, so arg0 stays ahead of arg1.
			LinkedHashMap<String, Object> paramap = new LinkedHashMap<String, Object>(2);
			paramap.put("arg0", userId);

			if (idTimeStamps != null) {
				Gson gson = new Gson();
				String serializedIdTimeStamps = gson.toJson(idTimeStamps);
				paramap.put("arg1", serializedIdTimeStamps);
			}

			String strCount = GirandroidWebService.getWSResponseJson(getNamespace(),
					getUrl(), "getLatestJourneysCountJson", paramap,
					String.class);
			
			// A null or empty reply gives 0, and a non-numeric one throws NumberFormatException,
			// which is caught below and also yields 0; a reply of "3" gives 3.
			if(!TextUtils.isEmpty(strCount)) {
				count = Integer.parseInt(strCount);
			}
		} catch (Exception e) {
			Log.e(TAG, "getLatestJourneysCount : " + e);
		}

		return count;
	}
	
	/**
	 * 根据用户id返回该用户的行程位置服务器数据库的完整路径 <br/>
	 * 
	 * @param userId
	 *            用户Id
	 * @return 用户所有行程数据所在服务器数据库的完整路径,失败时返回null
	 * @throws IOException
	 *             获取远程数据失败将直接抛异常信息
	 */
	public String getDatabaseOfUser(long userId) throws IOException {
		String url = null;
		try {
			HashMap<String, Object> paramap = new HashMap<String, Object>(1);
			paramap.put("arg0", userId);
			url = GirandroidWebService.getWSResponseJson(getNamespace(),
					getUrl(), "getGiraDbUrlOfUserIdJson", paramap,
					String.class);
		} catch (Exception e) {
			// Every exception, network failures included, is logged and turned into a null return,
			// so failure reaches the caller as null.
			Log.e(TAG, "getDatabaseOfUser : " + e);
		}
		return url;
	}
	
	/**
	 * 调用webservice接口获取地点的媒体文件列表 <br/>
	 * 
	 * @param idTimeStamps
	 *            本地数据库中相应媒体的id以及时间戳
	 * @return 媒体文件列表
	 * @throws IOException
	 *             获取远程数据失败将直接抛异常信息
	 */
	public MediaFile[] getMediaFilesOfLocations(IdTimeStamps idTimeStamps) throws IOException {
		MediaFile[] medias = null;
		 try{
		 Gson gson = new Gson();
		 // Gson turns a null idTimeStamps into the text "null", which is then sent as arg0.
		 String serializeTimeStamps = gson.toJson(idTimeStamps);
		 HashMap<String, Object> paramap = new HashMap<String, Object>(1);
		 paramap.put("arg0", serializeTimeStamps);
		 medias = GirandroidWebService.getWSResponseJson(getNamespace(), getUrl(), "getMediaFilesOfLocationsJson", paramap, MediaFile[].class);
		 }catch (IOException e) {
			// Same split as getJourneysOfUser: IOException propagates, while other errors are
			// logged and null is returned.
			throw e;
		 }catch (Exception e) {
			Log.e(TAG, "getMediaFilesOfLocations : " + e);
		}
		 return medias;
	}
	
	/**
	 * Client端新增item到服务器端<br/>
	 * @param user 用户信息
	 * @param item 需要新增的item
	 * @param dayId 当前的day的Id
	 * @return 服务端返回的信息
	 */
	public String createItem(User user, Item item, long dayId){
		String id = null;
		Gson gson = new Gson();
		String serializeditem = gson.toJson(item);
		LinkedHashMap<String, Object> paramap = new LinkedHashMap<String, Object>(3);
		// The user must be non-null, because user.getId() is dereferenced before any network call.
		// The item travels as JSON in arg1, between the user id and the day id.
		paramap.put("arg0", user.getId());
		paramap.put("arg1", serializeditem);
		paramap.put("arg2", dayId);
		
		try{
			id = GirandroidWebService.getWSResponseJson(getNamespace(), getUrl(), "createItemJson",paramap, String.class);
		}catch(IOException e ){
			e.printStackTrace();
		}
		
		return id;
	}
	
	/**
	 * Client端更新业务数据,具体是更新该用户的一条item行程信息<br/>
	 * @param user 用户信息
	 * @param item 要更新的item
	 * @param dayId 当前的day的Id
	 * @return 服务端返回的信息
	 */
	public String updateItem(User user, Item item, long dayId){
		String success = null;
		Gson gson = new Gson();
		String serializeditem = gson.toJson(item);
		LinkedHashMap<String, Object > paramap = new LinkedHashMap<String, Object>(3);
		paramap.put("arg0", user.getId());
		paramap.put("arg1", serializeditem);
		paramap.put("arg2", dayId);
		
		// Mirrors createItem with the same three arguments in the same order; only the remote
		// operation name differs, and the raw reply string is returned unchanged.
		try{
			success = GirandroidWebService.getWSResponseJson(getNamespace(), getUrl(), "updateItemJson", paramap, String.class);
		}catch(IOException e ){
			e.printStackTrace();
		}
		
		return success;
	}
	
	/**
	 * Client端删除服务器端的item<br/>
	 * @param user 用户信息
	 * @param itemId 需要删除的item的Id
	 * @return 服务端返回的信息
	 */
	public String deleteItem(User user, long itemId){
		String success = null;
		// Only ids are sent here: the user id as arg0 and the item id as arg1.
		LinkedHashMap<String, Object> paramap = new LinkedHashMap<String, Object>(2);
		paramap.put("arg0", user.getId());
		paramap.put("arg1", itemId);
		
		try{
			success = GirandroidWebService.getWSResponseJson(getNamespace(), getUrl(), "deleteItemJson", paramap, String.class);
		}catch(IOException e ){
			e.printStackTrace();
		}
		
		return success;
	}
	
}
