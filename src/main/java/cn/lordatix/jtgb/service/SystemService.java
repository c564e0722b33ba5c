/*
 * Handles the app start-up intent. It makes sure a login user id is stored, queues two region
 * checks on its own background looper and triggers a short round of location fixes. Results from
 * the shared LocationClient are converted into an Android Location and stored on the application
 * as the last known position. The listener and the handler thread belong to this service and are
 * released in onDestroy.
 */
package cn.lordatix.jtgb.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.asynctask.CheckRegionTask;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 系统服务
 * 
 */
public class SystemService extends Service {
	/**
	 * 系统初始化Action
	 */
	public static final String ACTION_APP_INIT = "cn.lordatix.jtgb.intent.action.APP_INIT";
	
	private static final String TAG = SystemService.class.getSimpleName();

	private Handler mServiceHandler;
	private Looper mServiceLooper;
	private BDLocationListener mLocationListener;

	/**
	 * The handler thread starts in the constructor, so a looper exists before any start command is
	 * delivered. onDestroy quits it.
	 */
	public SystemService() {
		HandlerThread thread = new HandlerThread(TAG);
		thread.start();
		mServiceLooper = thread.getLooper();
		mServiceHandler = new Handler(mServiceLooper);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_APP_INIT.equals(intent.getAction())) {
			final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			String userId = sp.getString("login_user_id", "");
			// Only a missing or empty id is replaced by the default customization user id, stored
			// as a string, so an existing login is kept.
			if (TextUtils.isEmpty(userId)) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("login_user_id", 
						String.valueOf(getResources().getInteger(R.integer.customization_user_id)));
				editor.commit();
			}
			mServiceHandler.post(new Runnable() {
				@Override
				public void run() {
					// Both tasks are built and started on the service's background thread, not
					// inside onStartCommand itself.
					CheckRegionTask chekRegionTask = new CheckRegionTask(getApplicationContext(), false);
					chekRegionTask.execute(524, 4);
					CheckRegionTask chekRegionTask1 = new CheckRegionTask(getApplicationContext(), false);
					chekRegionTask1.execute(524, 3);
				}
			});
			initMyPlace();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void initMyPlace() {
		GirandroidApplication application = (GirandroidApplication) getApplication();
		final LocationClient locationClient = application.getLocationClient();
		// The listener is registered once per service instance, so repeated init intents reuse it
		// instead of adding duplicates.
		if (mLocationListener == null) {
			mLocationListener = new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation bdLocation) {
				Location location = new Location(LocationManager.GPS_PROVIDER);
				location.setLongitude(bdLocation.getLongitude());
				location.setLatitude(bdLocation.getLatitude());
				location.setAltitude(bdLocation.getAltitude());
				GirandroidApplication application1 = (GirandroidApplication) getApplication();
				application1.setLastKnownLocation(location);
			}
			};
			locationClient.registerLocationListener(mLocationListener);
		}
		// A client that is already running is asked for a new fix rather than started again.
		if (!locationClient.isStarted()) {
			locationClient.start();
		} else {
			locationClient.requestLocation();
		}
		// This Handler uses the calling thread's looper. Five seconds later it stops the client,
		// which limits each init to a brief round of location updates.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				locationClient.stop();
			}
		}, 5000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mLocationListener != null) {
			((GirandroidApplication) getApplication()).getLocationClient().unRegisterLocationListener(mLocationListener);
			mLocationListener = null;
		}
		mServiceLooper.quit();
	}
}
