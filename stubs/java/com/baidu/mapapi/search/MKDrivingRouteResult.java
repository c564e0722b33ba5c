// Stand-in for the Baidu Map SDK 2.x MKDrivingRouteResult: the plans of a driving search (here one).
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKDrivingRouteResult {
	private ArrayList<MKRoutePlan> mPlans = new ArrayList<MKRoutePlan>();

	MKDrivingRouteResult(MKRoutePlan plan) {
		mPlans.add(plan);
	}

	public int getNumPlan() {
		return mPlans.size();
	}

	public MKRoutePlan getPlan(int index) {
		return mPlans.get(index);
	}
}
