// Stand-in for the Baidu Map SDK 2.x MKTransitRoutePlan: a transit plan as its routes.
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKTransitRoutePlan {
	private ArrayList<MKRoute> mRoutes = new ArrayList<MKRoute>();

	public MKRoute getRoute(int index) {
		return mRoutes.get(index);
	}
}
