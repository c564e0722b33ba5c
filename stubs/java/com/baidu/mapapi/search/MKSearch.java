// Stand-in for the Baidu Map SDK 2.x MKSearch: answers on the main looper from a few places in Wuhan; a driving route is one straight leg (a node without a point is found by name).
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class MKSearch {
	public static final int TYPE_POI_LIST = 11;
	// MKEvent 的错误码
	private static final int ERROR_ROUTE_ADDR = 4;
	private static final int ERROR_RESULT_NOT_FOUND = 100;

	// 检索用的地点：名称, 纬度, 经度 (约略的百度坐标)
	private static final Object[][] PLACES = {
		{ "黄鹤楼", 30.550400, 114.316200 },
		{ "户部巷", 30.552000, 114.307700 },
		{ "武汉长江大桥", 30.552000, 114.293000 },
		{ "江汉路步行街", 30.583700, 114.295600 },
		{ "汉口站", 30.624100, 114.263300 },
		{ "武昌站", 30.532700, 114.323800 },
		{ "武汉站", 30.613900, 114.431000 },
		{ "武汉大学", 30.542200, 114.370700 },
		{ "光谷广场", 30.511600, 114.404000 },
		{ "东湖风景区", 30.558000, 114.405000 },
		{ "王家湾", 30.560200, 114.205000 },
		{ "武汉天河国际机场", 30.783800, 114.213900 },
	};

	private MKSearchListener mListener;
	private Handler mMainHandler = new Handler(Looper.getMainLooper());

	public boolean init(BMapManager manager, MKSearchListener listener) {
		mListener = listener;
		return true;
	}

	// 只有一种走法
	public int setDrivingPolicy(int policy) {
		return 0;
	}

	/**
	 * The city is ignored, and matches are substrings of a fixed name table, while the SDK asks
	 * its server.
	 */
	public int suggestionSearch(String key, String city) {
		ArrayList<MKPoiInfo> pois = findPlaces(key);
		final ArrayList<MKSuggestionInfo> suggestions = new ArrayList<MKSuggestionInfo>();
		for (MKPoiInfo poi : pois) {
			MKSuggestionInfo info = new MKSuggestionInfo();
			info.key = poi.name;
			suggestions.add(info);
		}
		final int error = suggestions.isEmpty() ? ERROR_RESULT_NOT_FOUND : 0;
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetSuggestionResult(error == 0 ? new MKSuggestionResult(suggestions) : null, error);
				}
			}
		});
		return 0;
	}

	/**
	 * Like suggestionSearch, the city is ignored and no paging or query to a server takes place.
	 */
	public int poiSearchInCity(String city, String key) {
		final ArrayList<MKPoiInfo> pois = findPlaces(key);
		final int error = pois.isEmpty() ? ERROR_RESULT_NOT_FOUND : 0;
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetPoiResult(error == 0 ? new MKPoiResult(pois) : null, TYPE_POI_LIST, error);
				}
			}
		});
		return 0;
	}

	/**
	 * 没有坐标的起点或终点按名称找：只有一个地点相符时用它，否则是地址错误；路线是两点之间的一段直线。
	 */
	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		GeoPoint from = start.pt != null ? start.pt : onlyPlace(start.name);
		GeoPoint to = end.pt != null ? end.pt : onlyPlace(end.name);
		final int error = (from == null || to == null) ? ERROR_ROUTE_ADDR : 0;
		// On an address error the result is null, while the SDK passes a result listing the
		// candidate places for an ambiguous start or end.
		final MKDrivingRouteResult result = error == 0
				? new MKDrivingRouteResult(new MKRoutePlan(new MKRoute(from, to))) : null;
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetDrivingRouteResult(result, error);
				}
			}
		});
		return 0;
	}

	// 销毁后不再回调
	public void destory() {
		mListener = null;
	}

	private static GeoPoint onlyPlace(String name) {
		ArrayList<MKPoiInfo> pois = findPlaces(name);
		return pois.size() == 1 ? pois.get(0).pt : null;
	}

	// 名称里含有关键字的地点
	private static ArrayList<MKPoiInfo> findPlaces(String key) {
		ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
		for (Object[] place : PLACES) {
			String name = (String) place[0];
			if (key != null && name.contains(key)) {
				MKPoiInfo poi = new MKPoiInfo();
				poi.name = name;
				poi.pt = new GeoPoint((int) ((Double) place[1] * 1e6), (int) ((Double) place[2] * 1e6));
				pois.add(poi);
			}
		}
		return pois;
	}
}
