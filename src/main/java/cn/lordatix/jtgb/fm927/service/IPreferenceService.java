/*
 * Declares typed put and get calls for persisted key-value settings, one pair each for int,
 * boolean, float, String and long, plus clearAll to wipe them.
 */
package cn.lordatix.jtgb.fm927.service;

/**
 * 持久化数据操作服务
 *
 */
public interface IPreferenceService {
	/**
	 * 设置一个Int值
	 * @param key
	 * @param value
	 */
	public void putInt(String key, int value);
	public void putBoolean(String key, boolean value);
	public void putFloat(String key, float value);
	public void putString(String key, String value);
	public void putLong(String key, long value);
	
	public int getInt(String key);
	public boolean getBoolean(String key);
	public float getFloat(String key);
	public String getString(String key);
	public long getLong(String key);
	/**
	 * 清除所有设置
	 */
	public void clearAll();

}
