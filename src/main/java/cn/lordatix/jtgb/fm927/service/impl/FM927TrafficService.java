/*
 * Manages traffic information: it binds to a background Android service to start or stop tracking,
 * stores received traffic records in a local database through a DAO, and notifies registered
 * listeners on the main thread. initLazy creates the connection, database helper, DAO, listener
 * list and main-thread Handler on first use, and each public method calls it first.
 * updateTrafficInfor writes each record, stamps the update time, then posts the new records to the
 * listeners. onDestroy stops tracking before the base class tears down.
 */
package cn.lordatix.jtgb.fm927.service.impl;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import cn.lordatix.jtgb.fm927.component.FM927TrafficAService;
import cn.lordatix.jtgb.fm927.domain.TrafficInfo;
import cn.lordatix.jtgb.fm927.domain.net.TrafficDeltaResult;
import cn.lordatix.jtgb.fm927.domain.net.WebServiceResult;
import cn.lordatix.jtgb.fm927.service.BaseService;
import cn.lordatix.jtgb.fm927.service.ITrafficService;
import cn.lordatix.jtgb.fm927.service.dao.FM927TrafficDao;
import cn.lordatix.jtgb.fm927.service.dao.FM927TrafficDbHelper;

import gira.domain.Location;

import java.util.ArrayList;
import java.util.List;

public class FM927TrafficService extends BaseService implements ITrafficService {

	private static final int DB_VERSION = 1;
	/**
	 * True only between a successful bindService and the matching unbindService; it stops the
	 * service from binding twice or unbinding when not bound.
	 */
	private boolean mIsTracking;
	private TrafficServiceConnection mServiceConnection;
	private FM927TrafficDbHelper mDbHelper;
	private FM927TrafficDao mDao;
	private List<TrafficInfoUpdateListener> mUpdateListeners;
	private Handler mUIHandler;
	
	@Override
	public void onCreate(Application app) {
		super.onCreate(app);
		this.setReady(true);
	}
	
	@Override
	public void startTrackTrafficInfo() {
		this.initLazy();
		if (!this.mIsTracking){
			Context context = this.getApp();
			Intent intent = new Intent(context, FM927TrafficAService.class);
			// BIND_AUTO_CREATE starts the background service if needed; a false return throws and
			// leaves mIsTracking false, so a later call can try again.
			if (!context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE)){
				throw new RuntimeException("Bind FM927Service fail!");
			}
			this.mIsTracking = true;
		}
	}
	
	
	@Override
	public void onDestroy() {
		// Stopping tracking here unbinds the background service if it is still bound, before the
		// base teardown runs.
		this.stopTrackTrafficInfo();
		super.onDestroy();
	}

	@Override
	public void stopTrackTrafficInfo() {
		this.initLazy();
		if (this.mIsTracking){
			Context context = this.getApp();
			context.unbindService(mServiceConnection);
			this.mIsTracking = false;
		}
	}

	@Override
	public void registerTrafficInfoUpdateListener(TrafficInfoUpdateListener listener) {
		this.initLazy();
		// Each listener is held at most once, so registering it again has no effect.
		if (!this.mUpdateListeners.contains(listener))
			this.mUpdateListeners.add(listener);
	}

	@Override
	public void unregisterTrafficInfoUpdateListener(TrafficInfoUpdateListener listener) {
		this.initLazy();
		if (this.mUpdateListeners.contains(listener))
			this.mUpdateListeners.remove(listener);		
	}
	
	@Override
	public List<TrafficInfo> getTrafficInfoByLocation(List<Location> locations) {
		this.initLazy();
		return this.mDao.getTrafficInfoByLocation(locations);
	}
	
	@Override
	public synchronized List<TrafficInfo> getTrafficInfo() {
		this.initLazy();
		return this.mDao.getTrafficInfo();
	}

	public synchronized void updateTrafficInfor(WebServiceResult<TrafficDeltaResult, Object> result) {
		this.initLazy();
		TrafficDeltaResult deltaResult = new TrafficDeltaResult();
		result.getContent(deltaResult);
		final List<TrafficInfo> trafficInfors = deltaResult.getTrafficInfors();
		for (int i = 0; i < trafficInfors.size(); i++){
			TrafficInfo tInfo = trafficInfors.get(i);
			this.mDao.insertOrUpdateInfo(tInfo);
		}
		this.mDao.updateLastUpateTime(System.currentTimeMillis());
		// Listeners are notified only when at least one record arrived, but the update time is
		// stamped even for an empty delta.
		if (trafficInfors.size() > 0){
			// The Handler is bound to the main Looper, so onUpdate runs on the UI thread whichever
			// thread delivered the result.
			this.mUIHandler.post(new Runnable(){

				@Override
				public void run() {
					for (int i = 0; i < FM927TrafficService.this.mUpdateListeners.size(); i++){
						TrafficInfoUpdateListener listener = FM927TrafficService.this.mUpdateListeners.get(i);
						listener.onUpdate(trafficInfors);
					}					
				}
				
			});
		}
	}
	
	public synchronized long getLastUpdateTime() {
		this.initLazy();
		return this.mDao.getLastUpateTime();
	}
	
	/**
	 * Both callbacks do nothing, so the binding is never used to call into the service.
	 */
	private class TrafficServiceConnection implements ServiceConnection{

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
		
	}

	private void initLazy(){
		if (this.mServiceConnection == null)
			this.mServiceConnection = new TrafficServiceConnection();
		if (this.mDbHelper == null)
			this.mDbHelper = new FM927TrafficDbHelper(this.getApp(), "TRAFFIC_DB", DB_VERSION);
		if (this.mDao == null)
			this.mDao = new FM927TrafficDao(mDbHelper);
		if (this.mUpdateListeners == null)
			this.mUpdateListeners = new ArrayList<ITrafficService.TrafficInfoUpdateListener>();
		if (this.mUIHandler == null)
			this.mUIHandler=  new Handler(Looper.getMainLooper());
	}

	@Override
	public void clearAllInfo() {
		this.initLazy();
		this.mDao.clearAllnfo();
	}

}
