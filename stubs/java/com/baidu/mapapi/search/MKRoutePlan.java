// Stand-in for the Baidu Map SDK 2.x MKRoutePlan: a driving plan as its routes (here one).
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKRoutePlan {
	private ArrayList<MKRoute> mRoutes = new ArrayList<MKRoute>();

	MKRoutePlan(MKRoute route) {
		mRoutes.add(route);
	}

	public MKRoute getRoute(int index) {
		return mRoutes.get(index);
	}
}
