/*
 * Sets up app-wide state when the process starts and then serves as a lazy registry for the rest
 * of the app. onCreate makes the download folders and copies bundled database files from assets
 * into the app's database folder. The favorite database is copied only when it is missing; the
 * main one is copied when the app's version code changes, which is tracked by a marker file. It
 * then registers named services with DefaultServiceLocator, loads them, and starts the image
 * loader. After that, factories, web services, databases, the location client and the download
 * manager are each built on first request and cached.
 */
package cn.lordatix.jtgb;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Log;

import cn.lordatix.jtgb.download.DownloadManager;
import cn.lordatix.jtgb.download.DownloadManagerImpl;
import cn.lordatix.jtgb.factory.JourneyFactory;
import cn.lordatix.jtgb.factory.LocationFactory;
import cn.lordatix.jtgb.factory.MapFactory;
import cn.lordatix.jtgb.factory.MediaFactory;
import cn.lordatix.jtgb.factory.SearchFactory;
import cn.lordatix.jtgb.factory.TrackFactory;
import cn.lordatix.jtgb.factory.UserFactory;
import cn.lordatix.jtgb.fm927.service.impl.BaiduMapService;
import cn.lordatix.jtgb.fm927.service.impl.DefaultServiceLocator;
import cn.lordatix.jtgb.fm927.service.impl.DownloadServiceImpl;
import cn.lordatix.jtgb.fm927.service.impl.FM927CateService;
import cn.lordatix.jtgb.fm927.service.impl.FM927MonitorPointService;
import cn.lordatix.jtgb.fm927.service.impl.FM927SearchHistoryService;
import cn.lordatix.jtgb.fm927.service.impl.FM927TrafficService;
import cn.lordatix.jtgb.fm927.service.impl.FM927UserService;
import cn.lordatix.jtgb.fm927.service.impl.FM927WebService;
import cn.lordatix.jtgb.fm927.service.impl.MediaServiceImpl;
import cn.lordatix.jtgb.fm927.service.impl.PhotoServiceImpl;
import cn.lordatix.jtgb.fm927.service.impl.PreferenceServiceImpl;
import cn.lordatix.jtgb.fm927.service.impl.ResourceCacheServiceImpl;
import cn.lordatix.jtgb.fm927.service.impl.UploadServiceImpl;
import cn.lordatix.jtgb.util.BaiduMapUtils;
import cn.lordatix.jtgb.webservice.CommodityWebService;
import cn.lordatix.jtgb.webservice.ComplaintWebService;
import cn.lordatix.jtgb.webservice.JourneyWebService;
import cn.lordatix.jtgb.webservice.LocationWebService;
import cn.lordatix.jtgb.webservice.MapWebService;
import cn.lordatix.jtgb.webservice.PositionWebService;
import cn.lordatix.jtgb.webservice.RecommendWebService;
import cn.lordatix.jtgb.webservice.SearchWebService;
import cn.lordatix.jtgb.webservice.TrackWebService;
import cn.lordatix.jtgb.webservice.UserWebService;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.hp.emap.droid.service.impl.RecordServiceImpl;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import gira.domain.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

public class GirandroidApplication extends Application {

	private static final String TAG = GirandroidApplication.class
			.getSimpleName();

	/**
	 * Ids for getGirandroidFactory; lookup uses exact string equality, so callers should pass
	 * these constants rather than retyped literals.
	 */
	public static final String JOURNEY_FACTORY = "JOURNEY_FACTORY";
	public static final String LOCATION_FACTORY = "LOCATION_FACTORY";
	public static final String USER_FACTORY = "USER_FACTORY";
	public static final String TRACK_FACTORY = "TRACK_FACTORY";
	public static final String MAP_FACTORY = " MAP_FACTORY";
	public static final String SEARCH_FACTORY = "SEARCH_FACTORY";
	public static final String MEDIA_FACTORY = " MEDIA_FACTORY";

	/**
	 * Ids for getGirandroidWebService, matched by exact string equality like the factory ids.
	 */
	public static final String JOURNEY_WEBSERVICE = "JOURNEY_WEBSERVICE";
	public static final String LOCATION_WEBSERVICE = "LOCATION_WEBSERVICE";
	public static final String COMPLAINT_WEBSERVICE = "COMPLAINT_WEBSERVICE";
	public static final String COMMODITY_WEBSERVICE = "COMMODITY_WEBSERVICE";
	public static final String RECOMMEND_WEBSERVICE = "RECOMMEND_WEBSERVICE";
	public static final String USER_WEBSERVICE = "USER_WEBSERVICE";
	public static final String TRACK_WEBSERVICE = "TRACK_WEBSERVICE";
	public static final String MAP_WEBSERVICE = " MAP_WEBSERVICE";
	public static final String POSITION_WEBSERVICE = "POSITION_WEBSERVICE";
	public static final String SEARCH_WEBSERVICE = "SEARCH_WEBSERVICE";

	/**
	 * Asset names of the bundled database files that copyDatabase streams out.
	 */
	private static final String DATABASE_ASSET = "gira.mp3";
	private static final String DATABASE_FAVORITE_ASSET = "favorite.mp3";

	/**
	 * File names in the app database folder that the copied assets are written to and
	 * GirandroidDatabase is opened on.
	 */
	private static final String DATABASE_NAME = "gira.db";
	private static final String DATABASE_FAVORITE_NAME = "favorite.db";

	/**
	 * Written through a synchronized setter but read without the lock.
	 */
	private Location lastKnownLocation;

	/**
	 * Caches filled on first request, so each id maps to at most one instance for the life of the
	 * process.
	 */
	private HashMap<String, GirandroidFactory> factories = new HashMap<String, GirandroidFactory>();
	private HashMap<String, GirandroidWebService> webServices = new HashMap<String, GirandroidWebService>();
	/**
	 * Built lazily by getDatabase; resetDatabase only drops this reference so the next getDatabase
	 * call builds a fresh object.
	 */
	private GirandroidDatabase database = null;
	private GirandroidDatabase favoriteDatabase = null;
	private DownloadManager downloadManager = null;
	// User
	private User user = null;

	private BaiduMapUtils baiduMapUtils = null;
	private LocationClient mLocationClient = null;

	private JSONObject pushMessage;

	@Override
	public void onCreate() {
		super.onCreate();
		
		// The thumbnail and media folders live under the external download root; mkdirs creates
		// any missing parents, and its result is ignored.
		File downloadRootDir = new File(GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY);
		
		File thumbnailDir = new File(downloadRootDir, GirandroidConfig.DOWNLOAD_ThUMBNAIL_DIRECTORY);
		if (!thumbnailDir.exists()) {
			thumbnailDir.mkdirs();
		}
		
		File mediaDir = new File(downloadRootDir, GirandroidConfig.DOWNLOAD_MEDIA_DIRECTORY);
		if (!mediaDir.exists()) {
			mediaDir.mkdirs();
		}
		
		// Must run before the service registrations, because the monitor point service below is
		// handed getDatabase(), and the copied file should already be in place by then.
		createDbFromAsset();

		FM927WebService wSvr = new FM927WebService();
		// Services are registered under string names; other code looks them up by these exact
		// names.
		DefaultServiceLocator.singleton().registerService(
				"FM927_WEB_SERVICE", wSvr);

		BaiduMapService svr = new BaiduMapService();
		DefaultServiceLocator.singleton().registerService(
				"BAIDU_MAP_SERVICE", svr);

		FM927MonitorPointService mptSvr = new FM927MonitorPointService(getDatabase(), this);
		DefaultServiceLocator.singleton().registerService(
				"MONITOR_POINT_SERVICE", mptSvr);
        
		FM927TrafficService trafficSvr = new FM927TrafficService();
		DefaultServiceLocator.singleton().registerService(
				"FM927_TRAFFIC_SERVICE", trafficSvr);
		
		MediaServiceImpl mediaSvr = new MediaServiceImpl();
		DefaultServiceLocator.singleton().registerService(
				"MEDIA_SERVICE", mediaSvr);
		
		FM927UserService userSvr = new FM927UserService();
		DefaultServiceLocator.singleton().registerService(
				"FM927_USER_SERVICE", userSvr);
		
		PreferenceServiceImpl preferenceSvr = new PreferenceServiceImpl();
		DefaultServiceLocator.singleton().registerService(
				"PREFERENCE_SERVICE", preferenceSvr);
		
		DownloadServiceImpl downloadSvr = new DownloadServiceImpl();
		DefaultServiceLocator.singleton().registerService(
				"DOWNLOAD_SERVICE", downloadSvr);
		
		ResourceCacheServiceImpl resourceCacheSvr = new ResourceCacheServiceImpl();
		DefaultServiceLocator.singleton().registerService(
				"RESOURCE_CACHE_SERVICE", resourceCacheSvr);
		
		FM927CateService cateServer = new FM927CateService(this);
		DefaultServiceLocator.singleton().registerService(
				"FM927_CATE_SERVICE", cateServer);
		
		FM927SearchHistoryService historyServer = new FM927SearchHistoryService();
		DefaultServiceLocator.singleton().registerService(
				"FM927_SEARCH_HISTORY_SERVICE", historyServer);
	
		DefaultServiceLocator.singleton().registerService(
				"PHOTO_SERVICE", new PhotoServiceImpl());
		
		DefaultServiceLocator.singleton().registerService(
				"RECORD_SERVICE", new RecordServiceImpl());
		
		DefaultServiceLocator.singleton().registerService(
				"UPLOAD_SERVICE", new UploadServiceImpl());
		
		// Runs only after every registerService call, so every service registered above is in
		// place when loading begins.
		DefaultServiceLocator.singleton().loadServices(this);

		// Sets up the ImageLoader singleton with its default configuration before any screen asks
		// it for images.
		initImageLoader(this);
	}

	public Location getLastKnownLocation() {
		return lastKnownLocation;
	}

	public synchronized void setLastKnownLocation(Location lastKnownLocation) {
		this.lastKnownLocation = lastKnownLocation;
	}

	@Override
	public void onTerminate() {

		// Services are unloaded before the platform teardown in super.onTerminate.
		DefaultServiceLocator.singleton().unloadServices();

		super.onTerminate();
	}

	/**
	 * Returns the cached factory, or builds it and caches it on the first call for a known id;
	 * each factory is given this application. For example, two calls with JOURNEY_FACTORY return
	 * the same JourneyFactory. An unknown id returns null and caches nothing.
	 */
	public GirandroidFactory getGirandroidFactory(String factoryId) {
		GirandroidFactory factory = (GirandroidFactory) factories.get(factoryId);
		if (factory == null) {
			if (JOURNEY_FACTORY.equals(factoryId)) {
				factory = new JourneyFactory(this);
				factories.put(JOURNEY_FACTORY, factory);
			} else if (LOCATION_FACTORY.equals(factoryId)) {
				factory = new LocationFactory(this);
				factories.put(LOCATION_FACTORY, factory);
			} else if (USER_FACTORY.equals(factoryId)) {
				factory = new UserFactory(this);
				factories.put(USER_FACTORY, factory);
			} else if (TRACK_FACTORY.equals(factoryId)) {
				factory = new TrackFactory(this);
				factories.put(TRACK_FACTORY, factory);
			} else if (MAP_FACTORY.equals(factoryId)) {
				factory = new MapFactory(this);
				factories.put(MAP_FACTORY, factory);
			} else if (MEDIA_FACTORY.equals(factoryId)) {
				factory = new MediaFactory(this);
				factories.put(MEDIA_FACTORY, factory);
			} else if (SEARCH_FACTORY.equals(factoryId)) {
				factory = new SearchFactory(this);
				factories.put(SEARCH_FACTORY, factory);
			}
		}
		return factory;
	}

	/**
	 * Same lazy cache as getGirandroidFactory, but web services are built with no arguments; an
	 * unknown id returns null and nothing is stored.
	 */
	public GirandroidWebService getGirandroidWebService(String webServiceId) {
		GirandroidWebService webService = webServices.get(webServiceId);
		if (webService == null) {
			if (JOURNEY_WEBSERVICE.equals(webServiceId)) {
				webService = new JourneyWebService();
				webServices.put(JOURNEY_WEBSERVICE, webService);
			} else if (LOCATION_WEBSERVICE.equals(webServiceId)) {
				webService = new LocationWebService();
				webServices.put(LOCATION_WEBSERVICE, webService);
			} else if (COMPLAINT_WEBSERVICE.equals(webServiceId)) {
				webService = new ComplaintWebService();
				webServices.put(COMPLAINT_WEBSERVICE, webService);
			} else if (COMMODITY_WEBSERVICE.equals(webServiceId)) {
				webService = new CommodityWebService();
				webServices.put(COMMODITY_WEBSERVICE, webService);
			} else if (RECOMMEND_WEBSERVICE.equals(webServiceId)) {
				webService = new RecommendWebService();
				webServices.put(RECOMMEND_WEBSERVICE, webService);
			} else if (USER_WEBSERVICE.equals(webServiceId)) {
				webService = new UserWebService();
				webServices.put(USER_WEBSERVICE, webService);
			} else if (TRACK_WEBSERVICE.equals(webServiceId)) {
				webService = new TrackWebService();
				webServices.put(TRACK_WEBSERVICE, webService);
			} else if (MAP_WEBSERVICE.equals(webServiceId)) {
				webService = new MapWebService();
				webServices.put(MAP_WEBSERVICE, webService);
			} else if (POSITION_WEBSERVICE.equals(webServiceId)) {
				webService = new PositionWebService();
				webServices.put(POSITION_WEBSERVICE, webService);
			} else if (SEARCH_WEBSERVICE.equals(webServiceId)) {
				webService = new SearchWebService();
				webServices.put(SEARCH_WEBSERVICE, webService);
			}
		}
		return webService;
	}

	// Database initialization
	public GirandroidDatabase getDatabase() {
		if (database == null) {
			database = new GirandroidDatabase(this, DATABASE_NAME);
		}
		return database;
	}
	
	/**
	 * Does not touch the file on disk; the next getDatabase call opens a new GirandroidDatabase on
	 * the same file.
	 */
	public void resetDatabase() {
		database = null;
	}

	public GirandroidDatabase getFavoriteDatabase() {
		if (favoriteDatabase == null) {
			favoriteDatabase = new GirandroidDatabase(this, DATABASE_FAVORITE_NAME);
		}
		return favoriteDatabase;
	}

	public BaiduMapUtils getBaiduMapUtils() {
		return baiduMapUtils;
	}

	/**
	 * Builds and configures the client once and returns the same instance afterwards; nothing here
	 * starts it, so callers start and stop it themselves.
	 */
	public LocationClient getLocationClient()
	{
		if(mLocationClient == null){
			mLocationClient = new LocationClient(this);
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
			option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
			option.setScanSpan(5000);//设置发起定位请求的间隔时间为5000ms
			option.setIsNeedAddress(true);//返回的定位结果包含地址信息
			option.setNeedDeviceDirect(true);//返回的定位结果包含手机机头的方向
			mLocationClient.setLocOption(option);
		}
		
		return mLocationClient;
	}
	
	/**
	 * Once a user has been set, that user is returned; if none is set, a default User is built
	 * whose id comes from the customization_user_id resource. Calling setUser(null) makes the next
	 * call build the default again.
	 */
	public User getUser_2() {
		if (user == null) {
			user = new User();
			user.setId(getResources().getInteger(
					R.integer.customization_user_id));
		}
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	private void createDbFromAsset() {
		// The folder is taken from the main database's path, so both database files end up side by
		// side in the same folder.
		String dbDirPath = getDatabasePath(DATABASE_NAME).getParent() + File.separator;

		File dir = new File(dbDirPath);

		// 首先判断文件夹是否存在，不存在则建立
		if (!dir.exists()) {
			dir.mkdirs();
		}

		String dbPath = dbDirPath + DATABASE_FAVORITE_NAME;

		File dbFile = new File(dbPath);

		// 判断文件是否存在，不存在则将assets中的favorite数据库文件复制进dbFile,
		// 存在则无需复制，即第一次安装时才会执行复制功能
		if (!dbFile.exists()) {
			copyDatabase(DATABASE_FAVORITE_ASSET, dbPath);
		}

		// 判断当前包与上次使用时是否版本一致
		// 若不一致，则说明此次为版本更新，重新复制gira数据库文件并记录当前版本号
		if (checkDataBaseNeedUpgrade()) {
			
			// Putting null for a key in SharedPreferences removes it, so the stored timestamp for
			// the main database is dropped just before that file is replaced by the bundled copy.
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(GirandroidConfig.SP_KEY_GIRA_DB_TS, null);
			editor.commit();
			
			dbPath = dbDirPath + DATABASE_NAME;

			dbFile = new File(dbPath);

			// Overwrites any existing main database file; if copying fails, copyDatabase throws,
			// so the marker file below is not written and the next launch tries again.
			copyDatabase(DATABASE_ASSET, dbPath);
			
			try {
				PackageManager pm = this.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(getPackageName(),
						PackageManager.GET_META_DATA);

				// Writes the marker checkDataBaseNeedUpgrade looks for; with version code 12 it is
				// named packagecode_12, and its presence stops the copy on later launches.
				File genFile = new File(dbDirPath + "packagecode_"
						+ pi.versionCode);
				genFile.createNewFile();

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true unless a marker named for the current version code exists. With no folder, no
	 * files or no marker (first install), it returns true. Stale markers are deleted as a side
	 * effect: with packagecode_11 present and version code 12, that file is removed and the result
	 * is true. A NameNotFoundException also leaves the result true, so a copy happens.
	 */
	private boolean checkDataBaseNeedUpgrade() {
		boolean needUpgrade = true;
		try {
			PackageManager pm = this.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_META_DATA);

			String dbDirPath = getDatabasePath(DATABASE_NAME).getParent() + File.separator;

			File dir = new File(dbDirPath);

			// 首先判断文件夹是否存在，不存在则建立
			if (!dir.exists()) {
				dir.mkdirs();
			}

			File[] files = dir.listFiles();

			if (files != null)
				for (int i = 0; i < files.length; i++) {
					if (files[i].getName().startsWith("packagecode_")) {
						if (files[i].getName().equalsIgnoreCase(
								"packagecode_" + pi.versionCode)) {
							needUpgrade = false;
						} else {
							files[i].delete();
						}
					}
				}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return needUpgrade;
	}

	/**
	 * Streams the asset into dbPath in 4096-byte chunks, replacing any existing file. The nested
	 * finally blocks close the output stream before the input stream.
	 */
	private void copyDatabase(String asset, String dbPath) {
		try {
			InputStream dbAsset = getAssets().open(asset);
			try {
				FileOutputStream dbStream = new FileOutputStream(dbPath);
				try {
					if (dbAsset != null) {
						byte[] buffer = new byte[4096];
						int len = dbAsset.read(buffer);
						while (len != -1) {
							dbStream.write(buffer, 0, len);
							len = dbAsset.read(buffer);
						}
						dbStream.flush();
					}
				} finally {
					dbStream.close();
				}
			} finally {
				dbAsset.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "cannot initialize the database");
			e.printStackTrace();
			throw new IllegalAccessError("Intenal Error");
		}
	}

	// 初始化图片加载器
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = ImageLoaderConfiguration
				.createDefault(context);
		ImageLoader.getInstance().init(config);
	}

	// Store position to preferences
	public static final void storePosition(Context context, BDLocation location) {
		SharedPreferences preferences = context.getSharedPreferences(
				"position", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putFloat("altitude", (float) location.getAltitude());
		editor.putFloat("latitude", (float) location.getLatitude());
		editor.putFloat("longitude", (float) location.getLongitude());
		editor.putBoolean("hasRecord", true);
		editor.commit();
	}
	
	public JSONObject getPushMessage() {
		return pushMessage;
	}
	public void setPushMessage(JSONObject pushMessage) {
		this.pushMessage = pushMessage;
	}
	
	/**
	 * Built lazily with this application; later calls return the same instance.
	 */
	public DownloadManager getDownloadManager() {
		if (downloadManager == null) {
			downloadManager = new DownloadManagerImpl(this);
		}
		return downloadManager;
	}

}
