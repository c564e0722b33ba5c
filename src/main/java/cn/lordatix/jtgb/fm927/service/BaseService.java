/*
 * Holds the Application for a service between onCreate and onDestroy, plus a ready flag that both
 * calls reset to false, so a subclass has to call setReady(true) once it is usable.
 */
package cn.lordatix.jtgb.fm927.service;

import android.app.Application;
import android.content.Intent;

import cn.lordatix.jtgb.fm927.component.ServiceAgentAct;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseService {
	private AtomicBoolean mIsReady = new AtomicBoolean(false);
	
	protected Application mApp;
	
	public void onCreate(Application app) {
		mApp = app;
		mIsReady.set(false);
	}
	
	public void onDestroy() {
		mApp = null;
		mIsReady.set(false);
	}
	
	public Application getApp() {
		return mApp;
	}

	public void setReady(boolean ready) {
		mIsReady.set(ready);
	}
	
	public boolean isReady() {
		return mIsReady.get();
	}
	
	public void onExternalActivityResult(int requestCode, int resultCode, Intent data) {
		//nothing to do.
	}
	
	/**
	 * Starts ServiceAgentAct from the application context, hence FLAG_ACTIVITY_NEW_TASK, passing
	 * the target intent and request code as extras; getApp() must be set by onCreate first.
	 */
	public void startActivityForResult(Intent intent, int requestCode) {
		Intent i = new Intent(getApp(), ServiceAgentAct.class);
		i.putExtra("PENDING_INTENT", intent);
		i.putExtra("EXTERNAL_REQUESTCODE", requestCode);
		i.putExtra("EXTERNAL_REQUEST_SERVICE", "PHOTO_SERVICE");
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApp().startActivity(i);
	}
}
