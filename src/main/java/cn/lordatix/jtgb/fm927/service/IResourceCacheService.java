/*
 * Declares a resource cache with a startService call; its fetch calls may throw
 * ServiceNotReadyException and deliver the resulting File or an error through GetResourceCallback.
 */
package cn.lordatix.jtgb.fm927.service;

import cn.lordatix.jtgb.fm927.exception.ServiceNotReadyException;

import java.io.File;

public interface IResourceCacheService {
	public void startService();
	public void getImageFromZip(String url, String singleImageZipUrl, GetResourceCallback getSoundCallback) throws ServiceNotReadyException;
	public void getResourceByTag(String tag, String url, GetResourceCallback getSoundCallback) throws ServiceNotReadyException;
	
	/**
	 * 获取资源的回调
	 *
	 */
	public interface GetResourceCallback {
	    /**
	     * 获取资源成功
	     * @param resource
	     */
	    public void onSuccess(File resource);
	    public void onFail(Throwable error);
	}
}
