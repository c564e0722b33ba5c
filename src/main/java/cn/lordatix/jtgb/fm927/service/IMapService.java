package cn.lordatix.jtgb.fm927.service;

import cn.lordatix.jtgb.map.view.BMAMapView;

import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKSuggestionInfo;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

/**
 * Only one of showMeLocation and startFollowMeLocation may be active at a time. Stop following
 * with closeFollowMeLocation, and call clearCurrentMapView when leaving the map so its state does
 * not carry over.
 */
public interface IMapService {
	/**
	 * 回调者可能已被销毁，onSuccess或onFail自行处理。
	 *
	 */
	public interface OnActionDoneListener {
		public void onSuccess();
		public void onFail(Throwable error);
	}
	
	/**
	 * Suggestion and POI results are Baidu map SDK types, so callers of these listeners depend on
	 * that library directly.
	 */
	public interface OnGetSuggestionResultListener {
		public void onSuccess(List<MKSuggestionInfo> result);
		public void onFail(Throwable error);
	}
	
	public interface OnGetQueryResultListener {
		public void onSuccess(List<MKPoiInfo> result);
		public void onFail(Throwable error);
	}
	
	/**
	 * 显示当前位置
	 * @param mapView
	 * @param listener 
	 */
	public void showMeLocation(BMAMapView mapView, OnActionDoneListener listener);
	
	/**
	 * 开始跟踪当前位置,与{@link #showMeLocation(BMAMapView, OnActionDoneListener)}只能同时开启一个
	 * @param mapView
	 * @param listener
	 */
	public void startFollowMeLocation(BMAMapView mapView, OnActionDoneListener listener);
	
	/**
	 * 停止跟踪当前位置
	 * @param mapView
	 */
	public void closeFollowMeLocation(BMAMapView mapView);
	
	/**
	 * 显示周边监控点（当{@link BMAMapView#isMonitorPointEnable}返回true时，有效）
	 * @param mapView
	 */
	public void enableShowMointorPoint(BMAMapView mapView, boolean enable);
	
	/**
	 * 查询地点建议
	 * @param city
	 * @param key
	 * @param listener
	 */
	public void suggestionQuery(String city, String key, OnGetSuggestionResultListener listener);
	
	/**
	 * 查询地点
	 * @param city 
	 * @param key
	 * @param listener
	 */
	public void queryPoiByName(String city, String key, OnGetQueryResultListener listener);
	
	/**
	 * 获取当前城市
	 * @return
	 */
	public String getCurrentCity();
	
	/**
	 * 清除当前地图属性（离开地图时，应自动清楚地图状态）
	 */
	public void clearCurrentMapView();
	
	/**
	 * 获得当前位置信息
	 * @return
	 */
	public GeoPoint getMyPosition();
	
}
