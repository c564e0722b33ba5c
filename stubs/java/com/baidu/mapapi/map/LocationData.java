// Stand-in for the Baidu Map SDK 2.x LocationData: the position MyLocationOverlay shows.
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude;
	public double longitude;
	public float direction;
}
