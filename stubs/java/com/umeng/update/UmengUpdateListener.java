// Stands in for Umeng update (com.umeng.update.UmengUpdateListener).
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
