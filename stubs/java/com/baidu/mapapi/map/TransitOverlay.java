// Stand-in for the Baidu Map SDK 2.x TransitOverlay: keeps the whole transit plan it shows.
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKTransitRoutePlan;

public class TransitOverlay extends Overlay {
	private MKTransitRoutePlan mPlan;

	public TransitOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKTransitRoutePlan plan) {
		mPlan = plan;
	}
}
