// Stand-in for the Baidu Map SDK 2.x OverlayItem: a point; title, snippet, marker and anchor are not drawn, so not kept.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class OverlayItem {
	private GeoPoint mPoint;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public void setAnchor(int anchor) {
	}

	public void setMarker(Drawable marker) {
	}
}
