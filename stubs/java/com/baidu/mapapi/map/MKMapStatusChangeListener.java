// Stand-in for the Baidu Map SDK 2.x MKMapStatusChangeListener.
package com.baidu.mapapi.map;

public interface MKMapStatusChangeListener {
	void onMapStatusChange(MKMapStatus status);
}
