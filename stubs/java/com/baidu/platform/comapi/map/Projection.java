// Stand-in for the Baidu Map SDK 2.x Projection: screen pixels to points (MapView maps them linearly).
package com.baidu.platform.comapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public interface Projection {
	GeoPoint fromPixels(int x, int y);
}
