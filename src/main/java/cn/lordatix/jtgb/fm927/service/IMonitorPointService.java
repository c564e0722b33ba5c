/*
 * Declares searching monitor points within a map area at a given level, with results delivered as
 * Location arrays through OnSearchResultListener, plus lookup of one point by id.
 */
package cn.lordatix.jtgb.fm927.service;

import cn.lordatix.jtgb.map.domain.GeoArea;
import cn.lordatix.jtgb.map.domain.MapLevel;

import gira.domain.Location;

public interface IMonitorPointService {
	/**
	 * 实例数据中，Location的业务ID约定名
	 */
	public static final String ZOOM_LEVEL = "zoomLevel";
	public static final String ICON_ANGLE = "icon_angle";
	
	public static interface OnSearchResultListener {
		public void onSuccess(Location[] points);
		public void onError(Throwable error);
	}
	
	public void searchPointInArea(GeoArea area, MapLevel level, OnSearchResultListener listener);
	
	/**
	 * 根据id查找点，如果没有，返回null
	 * @return
	 */
	public Location findPointById(int id);
}
