// Stand-in for the Baidu Map SDK 2.x MapController: sets the centre and zoom its MapView keeps.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setZoom(float zoomLevel) {
		mMapView.mZoom = zoomLevel;
		mMapView.statusChanged(false);
	}

	public void setCenter(GeoPoint point) {
		mMapView.mCenter = point;
		mMapView.statusChanged(false);
	}

	// 不做动画，直接移到目标点
	public void animateTo(GeoPoint point) {
		mMapView.mCenter = point;
		mMapView.statusChanged(true);
	}
}
