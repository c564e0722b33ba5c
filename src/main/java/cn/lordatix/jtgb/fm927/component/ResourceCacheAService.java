/*
 * Bound service that hands callers a local file for a tagged URL, downloading it into the app's
 * cache directory when no finished copy is on disk, and can also pull one image out of a
 * downloaded zip. Cache records are kept through a DAO keyed by tag. Downloads go through the
 * download service taken from the service locator, and each status update they report goes through
 * updateCache. A fixed thread pool runs downloads and unzipping, while callbacks and post-download
 * record writes are posted to the main thread. onDestroy deletes unfinished downloads before it
 * shuts the pool and closes the database helper.
 */
package cn.lordatix.jtgb.fm927.component;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import cn.lordatix.jtgb.fm927.config.DBConfig;
import cn.lordatix.jtgb.fm927.config.ServiceConfig;
import cn.lordatix.jtgb.fm927.domain.Download;
import cn.lordatix.jtgb.fm927.domain.ResourceCache;
import cn.lordatix.jtgb.fm927.exception.ErrorCodeException;
import cn.lordatix.jtgb.fm927.service.IDownloadService;
import cn.lordatix.jtgb.fm927.service.IDownloadService.DownloadListener;
import cn.lordatix.jtgb.fm927.service.IResourceCacheService.GetResourceCallback;
import cn.lordatix.jtgb.fm927.service.dao.ResourceCacheDao;
import cn.lordatix.jtgb.fm927.service.dao.ResourceCacheDbHelper;
import cn.lordatix.jtgb.fm927.service.impl.DefaultServiceLocator;
import cn.lordatix.jtgb.fm927.utils.FileUtils;
import cn.lordatix.jtgb.fm927.utils.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ResourceCacheAService extends Service {
	
	/**
	 * Downloads and zip extraction share this pool, so tasks beyond ten queue until a thread is
	 * free.
	 */
	private static final int THREAD_POOL_MAX_SIZE = 10;
	
	private static final int DB_VERSION = 1;
	
	private ResourceCacheDao mDao;
	private ExecutorService mThreadPool;
	private IDownloadService mDownloadService;
	private ResourceCacheDbHelper mDbHelper;
	private Handler mMainHandler;


	@Override
	public void onCreate() {
		super.onCreate();
		mDbHelper = new ResourceCacheDbHelper(this, DBConfig.RESOURCE_CACHE_DB_NAME, null, DB_VERSION);
		mDao = new ResourceCacheDao(mDbHelper);
		mThreadPool = Executors.newFixedThreadPool(THREAD_POOL_MAX_SIZE);
		mMainHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new BoundServiceBinder();
	}
	
	/**
	 * Only a record with status 3 whose file still exists short-circuits to onSuccess; otherwise a
	 * new record is created and the download is queued on the pool. The DAO lookup and record
	 * creation run on the calling thread, but the callback arrives on the main thread.
	 */
	public void getResourceByTag(final String tag, final String url, final GetResourceCallback callback){
		ResourceCache cache = mDao.getResourceCache(tag);
		final int cacheId;
		int status = 0;
		if(cache != null){
			status = cache.getStatus();
		}
		// 3: cached and finished
		if(3 == status){
			Log.i("resource_cache", tag + ":" + url);
			final File file = new File(cache.getPath());
			// A finished record whose file was deleted from disk falls through and is downloaded
			// again under a new record.
			if(file.exists()){
				mMainHandler.post(new Runnable(){
					@Override
					public void run() {
						callback.onSuccess(file);
					}
				});
				return;
			}
			status = 0;
		}else{
			status = 0;
		}
		final IDownloadService downSvr = getDownloadService();
		if(status == 0){			
			Log.i("resource_download", tag + ":" + url);
			// Each new download gets a fresh record id, which the listener captures so later
			// status updates land on this record.
			cacheId = mDao.createCacheRecord(tag, url);
			File dir = StorageUtils.getDataDir(this, "cache");
			final String targetDir = dir.getAbsolutePath();
			mThreadPool.execute(new Runnable(){
				public void run() {
					downSvr.download(tag, url, targetDir, new DownloadListener(){
						@Override
						public void onDownloadStatusUpdated(Download current) {
							updateCache(current, callback, cacheId);
						}					
					}, null, 1);
				}
			});
		}else{
			final Download download = cache.getDownload();
			cacheId = cache.getId();
			downSvr.registerDownloadListener(new DownloadListener(){
				@Override
				public void onDownloadStatusUpdated(Download current) {
					updateCache(current, callback, cacheId);
				}				
			}, download.getUuid());			
		}
	}
	
	/**
	 * Maps download status onto the record and the caller. Status 1 marks the record 2 with the
	 * download id; 5 or 6 resets it to 0 and fails with an ErrorCodeException holding the
	 * download's error code; 4 marks it 3 with the file path and succeeds; any other status is
	 * ignored. Values are read on the listener's thread, then the DAO write runs on the main
	 * thread just before the callback, so the callback sees the record already updated.
	 */
	private void updateCache(Download download, final GetResourceCallback callback, final int cacheId){
		int status = download.getStatus();
		final String downId = download.getUuid();
		if(status == 1){
			mMainHandler.post(new Runnable(){
				public void run() {
					mDao.updateCacheStatus(2, cacheId, downId, null);
				}				
			});
		}else if(status == 5 || status == 6){
			final int code = download.getErrorCode();
			final ErrorCodeException ex = new ErrorCodeException(code);
			mMainHandler.post(new Runnable(){
				public void run() {
					mDao.updateCacheStatus(0, cacheId, null, null);
					callback.onFail(ex);
				}				
			});
		}else if(status == 4){
			// For example, folder .../cache and file name x.bin give .../cache/x.bin, which is
			// both stored in the record and handed to onSuccess.
			final String path = download.getTargetfolder() + File.separator + download.getTargetfilename();
			mMainHandler.post(new Runnable(){
				public void run() {
					mDao.updateCacheStatus(3, cacheId, downId, path);
					callback.onSuccess(new File(path));
				}				
			});
		}
	}
	
	/**
	 * Deletes each recorded download whose status is not 4 and resets its record to 0, skipping
	 * records with no download object. Everything, DAO work included, runs on the calling thread.
	 */
	public void clearAllDownloads(){
		List<ResourceCache> caches = mDao.getAllResourceCaches();
		for(int i = 0; i < caches.size(); i++){
			ResourceCache cache = caches.get(i);
			Download download = cache.getDownload();
			if(download == null || download.getStatus() == 4){
				continue;
			}
			IDownloadService downSvr = getDownloadService();
			downSvr.deleteDownload(download.getUuid());	
			mDao.updateCacheStatus(0, cache.getId(), null, null);
		}
	}
	
	@Override
	public void onDestroy() {
		// Must come before the pool shutdown and the helper close, because it reads and writes
		// through mDao; shutdown still lets queued tasks run but accepts no new ones.
		clearAllDownloads();
		mThreadPool.shutdown();
		mDbHelper.close();
		super.onDestroy();
	}
	
	public void getImageFromZip(final String imageId, final String zipUrl, final GetResourceCallback callback){
		// The tag is the URL's hash in base 36 plus ".zip", so the same zipUrl always maps to the
		// same record; a negative hash keeps its sign, e.g. -35 becomes "-z.zip".
		final String tag = Integer.toString(zipUrl.hashCode(), 36) + ".zip";
		ResourceCache cache = mDao.getResourceCache(tag);
		final int cacheId;
		int status = 0;
		if(cache != null){
			status = cache.getStatus();
		}
		if(3 == status){
			if(new File(cache.getPath()).exists()){
				unzipAndGetImage(cache.getPath(), imageId, callback);
				return;
			}
			// The record says finished but the zip is gone, so it is downloaded again.
			status = 0;
		}else{
			status = 0;
		}
		final IDownloadService downSvr = getDownloadService();
		// Wraps the caller's callback so that a finished zip download leads to extraction instead
		// of returning the zip, while failures pass straight through; updateCache calls it on the
		// main thread.
		final GetResourceCallback imgCallback = new GetResourceCallback(){

			@Override
			public void onSuccess(File resource) {
				unzipAndGetImage(resource.getAbsolutePath(), imageId, callback);
			}

			@Override
			public void onFail(Throwable exception) {
				callback.onFail(exception);
			}
			
		};
		if(status == 0){
			cacheId = mDao.createCacheRecord(tag, zipUrl);
			File dir = StorageUtils.getDataDir(this, "cache");
			final String targetDir = dir.getAbsolutePath();
			mThreadPool.execute(new Runnable(){
				public void run() {
					downSvr.download(tag, zipUrl, targetDir, new DownloadListener(){
						@Override
						public void onDownloadStatusUpdated(Download current) {
							updateCache(current, imgCallback, cacheId);
						}					
					}, null, 1);
				}
			});
		}else{
			final Download download = cache.getDownload();
			cacheId = cache.getId();
			downSvr.registerDownloadListener(new DownloadListener(){
				@Override
				public void onDownloadStatusUpdated(Download current) {
					updateCache(current, imgCallback, cacheId);
				}				
			}, download.getUuid());			
		}
	}
	
	/**
	 * Extracts the zip once into a sibling directory named after it, then returns the file named
	 * imageId inside. A missing zip, a file in the way of the directory, a failed mkdir, an IO
	 * error while unzipping or a missing image each end in onFail with a FileNotFoundException
	 * posted to the main thread.
	 */
	private void unzipAndGetImage(final String zipPath, final String imageId, final GetResourceCallback callback){
		File file = new File(zipPath);
		if(!file.exists() || file.isDirectory()){
			mMainHandler.post(new Runnable(){
				public void run() {
					callback.onFail(new FileNotFoundException("can't find file:" + zipPath));
				}				
			});
			return;
		}
		String fileName = file.getName();
		// Only the last extension is dropped: "k3f.zip" gives directory "k3f", and a name with no
		// dot is used as is.
		int index = fileName.lastIndexOf(".");
		if(index != -1){
			fileName = fileName.substring(0, index);
		}
		final File unzipDir = new File(file.getParentFile(), fileName);
		if(!unzipDir.exists()){
			mThreadPool.execute(new Runnable(){
				public void run() {
					// mkdir returns false if the directory appeared meanwhile or cannot be made,
					// and either case is reported as a failure instead of extracting.
					boolean res = unzipDir.mkdir();
					if(res){
						try {
							FileUtils.unzipFile(zipPath, unzipDir.getAbsolutePath());
							final File imgFile = new File(unzipDir, imageId);
							if(imgFile.exists()){
								mMainHandler.post(new Runnable(){
									public void run() {
										callback.onSuccess(imgFile);
									}									
								});
							}else{
								mMainHandler.post(new Runnable(){
									public void run() {
										callback.onFail(new FileNotFoundException("can't find file:" + imgFile));
									}									
								});
							}
						} catch (IOException e) {
							mMainHandler.post(new Runnable(){
								public void run() {
									callback.onFail(new FileNotFoundException("unzip fail:" + zipPath));
								}
								
							});
						}
					}else{
						mMainHandler.post(new Runnable(){
							public void run() {
								callback.onFail(new FileNotFoundException("create dir fail:" + unzipDir));
							}
							
						});
					}
				}	
			});			
		}else if(!unzipDir.isDirectory()){
			mMainHandler.post(new Runnable(){
				public void run() {
					callback.onFail(new FileNotFoundException(unzipDir.getAbsolutePath() + " exists and not a directory."));
				}				
			});
		}else{
			// An existing directory is taken as already extracted, so the zip is not read again
			// and only the image lookup runs.
			File imgFile = new File(unzipDir, imageId);
			final File imageFile = imgFile;
			if(imageFile.exists()){
				mMainHandler.post(new Runnable(){
					public void run() {
						callback.onSuccess(imageFile);
					}
				});
			}else{
				mMainHandler.post(new Runnable(){
					public void run() {
						callback.onFail(new FileNotFoundException("can't find file:" + imageFile));
					}					
				});
			}
		}
	}
	
	/**
	 * Returns the service object itself, so clients in the same process call its public methods
	 * directly.
	 */
	public class BoundServiceBinder extends Binder{
		public ResourceCacheAService getService(){
			return ResourceCacheAService.this;
		}
	}

	
	/**
	 * Found in the locator on first use and kept in the field for later calls.
	 */
	private IDownloadService getDownloadService(){
		if(mDownloadService == null){
			mDownloadService = (IDownloadService) DefaultServiceLocator.singleton().findService(ServiceConfig.DOWNLOAD_SERVICE);			
		}
		return mDownloadService;
	}
	

}
