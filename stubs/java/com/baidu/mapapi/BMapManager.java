// Stand-in for the Baidu Map SDK 2.x BMapManager: no key check, no engine; init always succeeds.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	public BMapManager(Context context) {
	}

	public boolean init(MKGeneralListener listener) {
		return true;
	}

	public void destroy() {
	}
}
