// Stand-in for the Baidu Map SDK 2.x MKTransitRouteResult (this MKSearch makes no transit searches: no plans).
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKTransitRouteResult {
	private ArrayList<MKTransitRoutePlan> mPlans = new ArrayList<MKTransitRoutePlan>();

	public int getNumPlan() {
		return mPlans.size();
	}

	public MKTransitRoutePlan getPlan(int index) {
		return mPlans.get(index);
	}
}
