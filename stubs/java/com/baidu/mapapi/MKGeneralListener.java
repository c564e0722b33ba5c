// Stand-in for the Baidu Map SDK 2.x MKGeneralListener (network and key check events).
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
