// Stand-in for the Baidu Location SDK LocationClient: a device at the position of -Djtgb.lat / -Djtgb.lon (default 30.569958 / 114.276219, 武汉).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class LocationClient {
	private ArrayList<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private boolean mStarted;
	private Handler mMainHandler = new Handler(Looper.getMainLooper());

	public LocationClient(Context context) {
	}

	/**
	 * Options are ignored; with a scan span the SDK reports repeatedly, while this client reports
	 * only on start and requestLocation.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public boolean isStarted() {
		return mStarted;
	}

	// 启动后报告一次位置
	public void start() {
		if (!mStarted) {
			mStarted = true;
			report();
		}
	}

	public void stop() {
		mStarted = false;
	}

	// 已启动时再报告一次位置；未启动返回 1
	public int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		report();
		return 0;
	}

	// 在主线程把位置交给监听者；此前已 stop 则不报告
	private void report() {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted) {
					return;
				}
				BDLocation location = new BDLocation(Double.parseDouble(System.getProperty("jtgb.lat", "30.569958")),
						Double.parseDouble(System.getProperty("jtgb.lon", "114.276219")), "武汉市", "湖北省武汉市江汉区");
				// 监听者可能在回调里注销自己
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}
}
