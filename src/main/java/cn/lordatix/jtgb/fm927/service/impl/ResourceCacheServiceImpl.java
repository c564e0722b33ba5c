/*
 * Connects the app to ResourceCacheAService by binding to it, and forwards resource and zip-image
 * requests to the bound instance. Readiness comes from BaseService and the connection callbacks
 * switch it on and off. Binding completes asynchronously, so a request made after startService but
 * before onServiceConnected throws ServiceNotReadyException. onDestroy undoes the binding.
 */
package cn.lordatix.jtgb.fm927.service.impl;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.lordatix.jtgb.fm927.component.ResourceCacheAService;
import cn.lordatix.jtgb.fm927.exception.ServiceNotReadyException;
import cn.lordatix.jtgb.fm927.service.BaseService;
import cn.lordatix.jtgb.fm927.service.IResourceCacheService;

public class ResourceCacheServiceImpl extends BaseService implements IResourceCacheService {
	private ResourceCacheAService mAService;
	private ServiceConnection mServiceConn;

	@Override
	public void onCreate(Application app) {
		super.onCreate(app);
	}

	public class ResourceServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast expects the binder handed back on connect to be a
			// ResourceCacheAService.BoundServiceBinder; any other binder type throws
			// ClassCastException here.
			ResourceCacheAService.BoundServiceBinder binder = (ResourceCacheAService.BoundServiceBinder) service;
			mAService = binder.getService();
			setReady(true);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the reference and the readiness together makes later requests throw instead
			// of calling a service that is gone.
			mAService = null;
			setReady(false);
		}
	}

	@Override
	public void startService() {
		// Binds at most once: a non-null connection means binding was already requested, even if
		// it has not completed yet.
		if (!isReady() && mServiceConn == null) {
			mServiceConn = new ResourceServiceConnection();
			Intent intent = new Intent(getApp(), ResourceCacheAService.class);
			getApp().bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	public void getResourceByTag(String tag, String url, GetResourceCallback callback) throws ServiceNotReadyException {
		if (!isReady()) {
			throw new ServiceNotReadyException();
		}
		mAService.getResourceByTag(tag, url, callback);
	}

	@Override
	public void getImageFromZip(String imageId, String zipUrl,GetResourceCallback callback) throws ServiceNotReadyException {
		if (!isReady()){
			throw new ServiceNotReadyException();
		}
		mAService.getImageFromZip(imageId,zipUrl,callback);
	}

	@Override
	public void onDestroy() {
		// Unbinds only when startService actually created a connection.
		if (mServiceConn != null) {
			getApp().unbindService(mServiceConn);
		}

		super.onDestroy();
	}

}
