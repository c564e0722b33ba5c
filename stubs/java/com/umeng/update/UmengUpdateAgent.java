// Stands in for Umeng update (com.umeng.update.UmengUpdateAgent): every check answers "no update".
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static UmengUpdateListener sListener;

	// 和真 SDK 一样异步应答，update() 之后才设的监听也能收到
	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (sListener != null) {
					sListener.onUpdateReturned(UpdateStatus.No, null);
				}
			}
		});
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}
}
