/*
 * Thin key-value store over the app's default SharedPreferences, which it looks up through
 * getApp() on each call, so onCreate must run before any other method. Each write opens an editor,
 * stores one value and commits it. Each read returns a fixed default when the key is missing.
 */
package cn.lordatix.jtgb.fm927.service.impl;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.lordatix.jtgb.fm927.service.BaseService;
import cn.lordatix.jtgb.fm927.service.IPreferenceService;

public class PreferenceServiceImpl extends BaseService implements IPreferenceService {

	@Override
	public void onCreate(Application app) {
		super.onCreate(app);
		// Nothing needs setting up, so the service reports itself ready as soon as it has the
		// Application.
		setReady(true);
	}

	@Override
	public void putString(String key, String value) {
		Application app = getApp();
		SharedPreferences globalSetting = PreferenceManager.getDefaultSharedPreferences(app);
		SharedPreferences.Editor editor = globalSetting.edit();
		editor.putString(key, value);
		// commit writes to disk synchronously and blocks the caller until done; its success result
		// is ignored here.
		editor.commit();
	}

	@Override
	public void putBoolean(String key, boolean value) {
		Application app = getApp();
		SharedPreferences globalSetting = PreferenceManager.getDefaultSharedPreferences(app);
		SharedPreferences.Editor editor = globalSetting.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	@Override
	public void putInt(String key, int value) {
		Application app = getApp();
		SharedPreferences globalSetting = PreferenceManager.getDefaultSharedPreferences(app);
		SharedPreferences.Editor editor = globalSetting.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	@Override
	public void putLong(String key, long value) {
		Application app = getApp();
		SharedPreferences globalSetting = PreferenceManager.getDefaultSharedPreferences(app);
		SharedPreferences.Editor editor = globalSetting.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	@Override
	public void putFloat(String key, float value) {
		Application app = getApp();
		SharedPreferences globalSetting = PreferenceManager.getDefaultSharedPreferences(app);
		SharedPreferences.Editor editor = globalSetting.edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	@Override
	public String getString(String key) {
		Application app = getApp();
		SharedPreferences globalSetting = PreferenceManager.getDefaultSharedPreferences(app);
		// A missing key gives null. A key stored under a different type throws ClassCastException;
		// for example, putInt("k", 1) followed by getString("k") throws.
		return globalSetting.getString(key, null);
	}

	@Override
	public boolean getBoolean(String key) {
		Application app = getApp();
		SharedPreferences globalSetting = PreferenceManager.getDefaultSharedPreferences(app);
		// Missing keys return false, which cannot be told apart from a stored false.
		return globalSetting.getBoolean(key, false);
	}

	@Override
	public int getInt(String key) {
		Application app = getApp();
		SharedPreferences globalSetting = PreferenceManager.getDefaultSharedPreferences(app);
		// Missing keys return 0, the same as a stored 0. There is no conversion between types: a
		// value stored with putLong cannot be read here.
		return globalSetting.getInt(key, 0);
	}

	@Override
	public long getLong(String key) {
		Application app = getApp();
		SharedPreferences globalSetting = PreferenceManager.getDefaultSharedPreferences(app);
		return globalSetting.getLong(key, 0);
	}

	@Override
	public float getFloat(String key) {
		Application app = getApp();
		SharedPreferences globalSetting = PreferenceManager.getDefaultSharedPreferences(app);
		// Missing keys return 0.0f. A value stored with putInt is not converted and throws
		// ClassCastException.
		return globalSetting.getFloat(key, 0);
	}

	@Override
	public void clearAll() {
		Application app = getApp();
		SharedPreferences globalSetting = PreferenceManager.getDefaultSharedPreferences(app);
		SharedPreferences.Editor editor = globalSetting.edit();
		// Removes every key in the default preferences file, including keys written by other code
		// that uses the same file.
		editor.clear();
		editor.commit();
	}

}
