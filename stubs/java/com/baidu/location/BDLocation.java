// Stand-in for the Baidu Location SDK BDLocation: one position fix (bd09ll) with city and address.
package com.baidu.location;

public class BDLocation {
	private double mLatitude;
	private double mLongitude;
	private String mCity;
	private String mAddrStr;

	BDLocation(double latitude, double longitude, String city, String addrStr) {
		mLatitude = latitude;
		mLongitude = longitude;
		mCity = city;
		mAddrStr = addrStr;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	// 没有海拔
	public double getAltitude() {
		return 0;
	}

	// 没有方向
	public float getDirection() {
		return 0;
	}

	public String getCity() {
		return mCity;
	}

	public String getAddrStr() {
		return mAddrStr;
	}
}
