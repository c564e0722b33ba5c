/*
 * Calls the user web service's remote methods for the favorite database URL, upgrade info and
 * favorite sync. Each call passes its arguments as arg0 and arg1 through
 * GirandroidWebService.getWSResponseJson, which maps the JSON reply to the requested type. The
 * constructor sets the endpoint, and every call reads it back through getUrl(). Failures are
 * handled in three ways: getFavoriteDbOfUserId logs any exception and returns null, the three
 * favorite methods print an IOException and return null, and getNewUpgradeInfo lets IOException
 * reach the caller.
 */
package cn.lordatix.jtgb.webservice;

import android.util.Log;

import cn.lordatix.jtgb.GirandroidWebService;

import com.google.gson.Gson;

import gira.domain.FavoriteItem;
import gira.domain.UpgradeInfo;
import gira.domain.User;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class UserWebService extends GirandroidWebService {
	
	private static final String TAG = UserWebService.class.getSimpleName();

	public UserWebService() {
		setUrl("http://203.0.113.1/GiraWebServ927/WS/UserWS");
	}

	/**
	 * 根据用户id返回该用户收藏数据库的完整路径 <br/>
	 * 
	 * @param userId
	 *            用户Id
	 * @return 收藏数据库favorite.db的下载地址,失败时返回null
	 */
	public String getFavoriteDbOfUserId(long userId) {
		String url = null;
		try {
			HashMap<String, Object> paramap = new HashMap<String, Object>(1);
			paramap.put("arg0", userId);
			url = GirandroidWebService.getWSResponseJson(getNamespace(),
					getUrl(), "getFavoriteDbUrlOfUserIdJson", paramap,
					String.class);
		} catch (Exception e) {
			Log.e(TAG, "getFavoriteDbOfUserId : " + e);
		}
		return url;
	}

	/**
	 * 查询比当前版本新的升级信息 <br/>
	 * 
	 * @param packageName
	 *            应用包名
	 * @param versionCode
	 *            当前版本号
	 * @return 新版本的升级信息,没有新版本时返回null
	 * @throws IOException
	 *             获取远程数据失败将直接抛异常信息
	 */
	public UpgradeInfo getNewUpgradeInfo(String packageName, int versionCode) throws IOException {
		// A LinkedHashMap iterates in insertion order, so arg0 comes before arg1 wherever the map
		// is iterated.
		LinkedHashMap<String, Object> paramap = new LinkedHashMap<String, Object>(2);
		paramap.put("arg0", packageName);
		paramap.put("arg1", versionCode);
		return GirandroidWebService.getWSResponseJson(getNamespace(), getUrl(),
				"getNewUpgradeInfoJson", paramap, UpgradeInfo.class);
	}

	/**
	 * Client端新增收藏到服务器端<br/>
	 * @param user 用户信息
	 * @param favoriteItem 需要新增的收藏
	 * @return 服务端保存后的收藏,失败时返回null
	 */
	public FavoriteItem collectFavoriteItem(User user, FavoriteItem favoriteItem) {
		return callFavoriteItem("collectFavoriteItemJson", user, favoriteItem);
	}

	/**
	 * Client端更新服务器端的收藏<br/>
	 * @param user 用户信息
	 * @param favoriteItem 需要更新的收藏
	 * @return 服务端更新后的收藏,失败时返回null
	 */
	public FavoriteItem updateFavoriteItem(User user, FavoriteItem favoriteItem) {
		return callFavoriteItem("updateFavoriteItemJson", user, favoriteItem);
	}

	/**
	 * Client端删除服务器端的收藏<br/>
	 * @param user 用户信息
	 * @param favoriteItem 需要删除的收藏
	 * @return 服务端删除的收藏,失败时返回null
	 */
	public FavoriteItem deleteFavoriteItem(User user, FavoriteItem favoriteItem) {
		return callFavoriteItem("deleteFavoriteItemJson", user, favoriteItem);
	}

	/**
	 * Shared by collect, update and delete, which differ only in the remote method name. The item
	 * is serialized to a JSON string with a default Gson and sent as arg1, with the user's id as
	 * arg0. A null user throws NullPointerException before any request is made, and only
	 * IOException is turned into a null result.
	 */
	private FavoriteItem callFavoriteItem(String methodName, User user, FavoriteItem favoriteItem) {
		FavoriteItem item = null;
		Gson gson = new Gson();
		String serializeditem = gson.toJson(favoriteItem);
		LinkedHashMap<String, Object> paramap = new LinkedHashMap<String, Object>(2);
		paramap.put("arg0", user.getId());
		paramap.put("arg1", serializeditem);
		
		try{
			item = GirandroidWebService.getWSResponseJson(getNamespace(), getUrl(), methodName, paramap, FavoriteItem.class);
		}catch(IOException e ){
			e.printStackTrace();
		}
		
		return item;
	}
}
