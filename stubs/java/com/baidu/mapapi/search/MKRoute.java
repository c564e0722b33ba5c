// Stand-in for the Baidu Map SDK 2.x MKRoute: a route as its points (here one straight leg).
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class MKRoute {
	private ArrayList<ArrayList<GeoPoint>> mPoints = new ArrayList<ArrayList<GeoPoint>>();

	MKRoute(GeoPoint start, GeoPoint end) {
		ArrayList<GeoPoint> leg = new ArrayList<GeoPoint>();
		leg.add(start);
		leg.add(end);
		mPoints.add(leg);
	}

	public ArrayList<ArrayList<GeoPoint>> getArrayPoints() {
		return mPoints;
	}
}
