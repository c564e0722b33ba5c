// Stand-in for the Baidu Map SDK 2.x MKMapStatus: the state reported to MKMapStatusChangeListener; the map never rotates.
package com.baidu.mapapi.map;

public class MKMapStatus {
	public int rotate;
}
