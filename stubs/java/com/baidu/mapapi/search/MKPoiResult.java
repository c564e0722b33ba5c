// Stand-in for the Baidu Map SDK 2.x MKPoiResult: the places a POI search found.
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKPoiResult {
	private ArrayList<MKPoiInfo> mPois;

	MKPoiResult(ArrayList<MKPoiInfo> pois) {
		mPois = pois;
	}

	public ArrayList<MKPoiInfo> getAllPoi() {
		return mPois;
	}
}
