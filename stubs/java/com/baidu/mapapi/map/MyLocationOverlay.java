// Stand-in for the Baidu Map SDK 2.x MyLocationOverlay: the "my position" layer; draws nothing, so keeps no LocationData.
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
	}

	// 没有罗盘
	public boolean enableCompass() {
		return false;
	}

	// 点击"我的位置"：不处理
	protected boolean dispatchTap() {
		return false;
	}
}
