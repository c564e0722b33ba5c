// Stand-in for the Baidu Map SDK 2.x MKMapViewListener.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public interface MKMapViewListener {
	void onMapMoveFinish();

	void onMapAnimationFinish();

	void onMapLoadFinish();

	void onClickMapPoi(MapPoi mapPoiInfo);

	void onGetCurrentMap(Bitmap b);
}
