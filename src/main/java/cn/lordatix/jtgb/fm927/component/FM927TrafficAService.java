/*
 * Polls for traffic updates on its own HandlerThread for as long as the service exists. onCreate
 * clears the stored traffic info and posts the first MSG_TRAFFIC_DELTA. Each handled message asks
 * the web service for changes between the traffic service's last update time and now, stores a
 * result whose code is 0, and schedules the next message. Clients bound in the same process reach
 * the instance through LocalBinder.
 */
package cn.lordatix.jtgb.fm927.component;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import cn.lordatix.jtgb.fm927.domain.net.TrafficDeltaResult;
import cn.lordatix.jtgb.fm927.domain.net.WebServiceResult;
import cn.lordatix.jtgb.fm927.service.IWebService;
import cn.lordatix.jtgb.fm927.service.impl.DefaultServiceLocator;
import cn.lordatix.jtgb.fm927.service.impl.FM927TrafficService;

public class FM927TrafficAService extends Service {

	private static final int MSG_TRAFFIC_DELTA = 1;
	/**
	 * The delay is applied after each poll finishes, so polls start 30000 ms plus the call's own
	 * duration apart.
	 */
	private static final long CONNECTION_INTERVAL = 30 * 1000;// 30秒更新


	public class LocalBinder extends Binder {
		public FM927TrafficAService getService() {
			return FM927TrafficAService.this;
		}
	}

	public class MainHandler extends Handler {

		public MainHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Runs on the HandlerThread's looper, so the web call happens off the main thread.
			if (msg.what == MSG_TRAFFIC_DELTA) {
				FM927TrafficService trafficSvr = (FM927TrafficService) DefaultServiceLocator
						.singleton().findService("FM927_TRAFFIC_SERVICE");
				long lastTime = trafficSvr.getLastUpdateTime();
				long currentTime = System.currentTimeMillis();
				WebServiceResult<TrafficDeltaResult, Object> result = 
						mWebService.getLatestTrafficDelta(null, lastTime, currentTime, 0, 0, 0);
				// A null result or nonzero code is dropped without ending the loop, because the
				// next message is scheduled either way.
				if (result != null && result.getResult() == 0) {
					trafficSvr.updateTrafficInfor(result);
				}

				mMainHandler.sendEmptyMessageDelayed(MSG_TRAFFIC_DELTA,
						CONNECTION_INTERVAL);
			} else {
				super.handleMessage(msg);
			}
		}
	}

	private MainHandler mMainHandler;
	private HandlerThread mMainThread;
	private IWebService mWebService;
	private LocalBinder mBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		FM927TrafficService trafficSvr = (FM927TrafficService) DefaultServiceLocator
				.singleton().findService("FM927_TRAFFIC_SERVICE");
		trafficSvr.clearAllInfo();
		
		// 先取得网络服务，轮询线程的第一条消息会用到它
		mWebService = (IWebService) DefaultServiceLocator.singleton()
				.findService("FM927_WEB_SERVICE");

		mMainThread = new HandlerThread("FM927Service");
		mMainThread.start();
		mMainHandler = new MainHandler(mMainThread.getLooper());
		mMainHandler.sendEmptyMessage(MSG_TRAFFIC_DELTA);
	}
	@Override
	public void onDestroy() {
		// Quitting the looper discards the pending delayed message, which ends the polling loop.
		mMainThread.quit();
		super.onDestroy();
	}
}
