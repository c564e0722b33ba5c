// Stand-in for the Baidu Map SDK 2.x MKPoiInfo: a named place and its point.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPoiInfo {
	public String name;
	public GeoPoint pt;
}
