// Stand-in for the Baidu Map SDK 2.x OverlayItem: a point with title, snippet, marker and anchor.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class OverlayItem {
	private GeoPoint mPoint;
	private String mTitle;
	private String mSnippet;
	private Drawable mMarker;
	private int mAnchor;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public void setAnchor(int anchor) {
		mAnchor = anchor;
	}

	public void setMarker(Drawable marker) {
		mMarker = marker;
	}
}
