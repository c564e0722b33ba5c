/*
 * Connects the app's map screen to the Baidu map and location SDK and to the app's own
 * monitor-point, traffic, media and resource-cache services. onCreate initialises the map manager
 * and marks the service ready only when that succeeds. The location client is built lazily; each
 * location update stores the position, address and city, and posts the update to the map view on
 * the main thread. While monitor points are enabled, map loads and traffic updates start an area
 * search whose results become coloured arrow markers, and the traffic list becomes a rotating set
 * of notices. A notice can download and play its voice clip, then a status clip, before the view
 * moves on. All map, listener and search state lives in fields shared by these callbacks, and the
 * map view is held only weakly.
 */
package cn.lordatix.jtgb.fm927.service.impl;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.fm927.domain.TrafficInfo;
import cn.lordatix.jtgb.fm927.exception.ServiceNotReadyException;
import cn.lordatix.jtgb.fm927.service.BaseService;
import cn.lordatix.jtgb.fm927.service.IMapService;
import cn.lordatix.jtgb.fm927.service.IMediaService;
import cn.lordatix.jtgb.fm927.service.IMediaService.MediaPlayListener;
import cn.lordatix.jtgb.fm927.service.IMonitorPointService;
import cn.lordatix.jtgb.fm927.service.IMonitorPointService.OnSearchResultListener;
import cn.lordatix.jtgb.fm927.service.IResourceCacheService;
import cn.lordatix.jtgb.fm927.service.IResourceCacheService.GetResourceCallback;
import cn.lordatix.jtgb.fm927.service.ITrafficService;
import cn.lordatix.jtgb.fm927.service.ITrafficService.TrafficInfoUpdateListener;
import cn.lordatix.jtgb.map.domain.AnimatedMarker;
import cn.lordatix.jtgb.map.domain.BlinkMarker;
import cn.lordatix.jtgb.map.domain.GeoArea;
import cn.lordatix.jtgb.map.domain.MapLevel;
import cn.lordatix.jtgb.map.view.BMAMapView;
import cn.lordatix.jtgb.map.view.BMAMapView.OnNoticeChangeListener;
import cn.lordatix.jtgb.map.view.BMAMapView.TrafficNotice;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoutePlan;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionInfo;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import gira.domain.GuideInfo;
import gira.domain.Location;
import gira.domain.MediaFile;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Acts as the map service and also as the search listener for each MKSearch it creates, so POI and
 * suggestion results arrive in the onGet methods near the end.
 */
public class BaiduMapService extends BaseService  implements IMapService,
		MKSearchListener {
	
	/**
	 * Used as the current city until a location update reports a non-null city.
	 */
	private static final String DEFAULT_CITY = "武汉市";
	
	/**
	 * True between startFollowMeLocation and closeFollowMeLocation; while false, a showMeLocation
	 * request stops the location client after its first location update.
	 */
	private  boolean mIsFollowing = false;

	private BMapManager mBMapManager = null;
	private OnGetSuggestionResultListener mOnGetSuggestionResultListener;
	private OnGetQueryResultListener mOnGetQueryResultListener;
	
	private GeoPoint mMyPosition;// 当前我的位置
	private String mCurrentAddress;// 当前用户的位置的地址

	/**
	 * The notice the view most recently switched to; a voice download finishing for any other
	 * notice is ignored.
	 */
	private BMAMapView.TrafficNotice mCurrentTrafficNotice;
	/**
	 * Held weakly so this service does not keep a map view alive; each use calls get() and skips
	 * the work when the view is gone or clearCurrentMapView has set this to null.
	 */
	private WeakReference<BMAMapView> mCurrentMapView;
	
	/**
	 * Each new query destroys the previous instance before creating its own, and some result paths
	 * destroy it and set it to null.
	 */
	private MKSearch app_mSearch = null;

	private LocationClient mLocationClient;
	/**
	 * One-shot: cleared after its first success call, while the follow listener below stays until
	 * closeFollowMeLocation.
	 */
	private OnActionDoneListener mShowMeLocationListener;
	private OnActionDoneListener mFollowMeLocationListener;
	private String mCurrentCity = DEFAULT_CITY;

	private MointorPointMapViewListener mMointorPointMapViewListener;
	private UpdateMonitorPointListener mUpdateMonitorPointListener;
	
	private IMonitorPointService mMonitorPointSerivce;
	private ITrafficService mTrafficService;
	/**
	 * Set by enableShowMointorPoint; gates the area search on map load and on traffic updates.
	 */
	private boolean mEnableMonitorPointMapView;
	private TrafficInfoUpdateListener mTrafficInfoUpdateListener;
	/**
	 * Used to run map view updates, listener calls and search setup on the main thread.
	 */
	private Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set by setCurrentDrivingRoute and read only by drawDrivingRoute.
	 */
	private MKDrivingRouteResult mDrivingRoute;
	
	@Override
	public void onCreate(Application app) {
		super.onCreate(app);

		// setReady is called only on success, so a failed map manager init leaves the ready flag
		// untouched.
		boolean result = initBaiduMap();
		if (result) {
			setReady(true);
		}
	}

	@Override
	public void onDestroy() {

		// Releases the map manager, a running location client and any outstanding search before
		// the base class teardown.
		if (this.getBMapManager() != null) {
			this.getBMapManager().destroy();
		}
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
		if (app_mSearch != null) {
			app_mSearch.destory();
		}
		super.onDestroy();
	}

	/**
	 * Reuses an existing manager but calls init on it each time; a failed init shows a toast and
	 * returns false.
	 */
	private boolean initBaiduMap() {
		boolean success = true;
		if (this.getBMapManager() == null) {
			mBMapManager = new BMapManager(this.getApp());
		}
		if (!this.getBMapManager().init(new BMGeneralListener())) {
			Toast.makeText(this.getApp(), "BMapManager  初始化错误!",
					Toast.LENGTH_LONG).show();
			success = false;
		}

		return success;

	}

	@Override
	public void startFollowMeLocation(BMAMapView mapView,
			final OnActionDoneListener onActionDoneListener) {
		
		// Set before the client starts, so the location listener treats updates as follow updates
		// and keeps the client running.
		mIsFollowing = true;
        mFollowMeLocationListener = onActionDoneListener;
		LocationClient locationClient = getLocationClient();
		// A stopped client is started and then reports on its 5000 ms scan span; a running one is
		// asked for an immediate location instead.
		if(!locationClient.isStarted()){
			locationClient.start();
		}else{
			locationClient.requestLocation();
		}
		
	}

    @Override
    public void closeFollowMeLocation(BMAMapView mapView) {
        mIsFollowing = false;
        // Runnables already posted still move the map, but they skip the success call because they
        // re-check this field.
        mFollowMeLocationListener = null;
        LocationClient locationClient = getLocationClient();
        if (locationClient.isStarted()) {
            locationClient.stop();
        }
    }
	
	/**
	 * Creates the client once and keeps it. Options ask for high-accuracy mode, bd09ll
	 * coordinates, an update every 5000 ms, a street address and device direction; the listener
	 * registered here handles every update.
	 */
	private LocationClient getLocationClient() {
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(this.getApp());
			mLocationClient.registerLocationListener(new BaiduLocationListener());
			// 定位选项
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationMode.Hight_Accuracy);
			option.setCoorType("bd09ll");
			option.setScanSpan(5000);
			option.setIsNeedAddress(true);
			option.setNeedDeviceDirect(true);
			mLocationClient.setLocOption(option);
			
		}
		return mLocationClient;
	}
	
	@Override
	public void enableShowMointorPoint(BMAMapView mapView, boolean enable) {
		
		// The view is remembered in both branches, so later searches, notices and location updates
		// target the view passed in most recently.
		mCurrentMapView = new WeakReference<BMAMapView>(mapView);
		if (enable) {
			mEnableMonitorPointMapView = true;
			mMointorPointMapViewListener = new MointorPointMapViewListener();
			mUpdateMonitorPointListener = new UpdateMonitorPointListener();
			// A map load that finishes later marks the view ready and repeats the area search
			// through this listener.
			mapView.regMapViewListener(this.mBMapManager,mMointorPointMapViewListener);
			// Runs the area search now; it does nothing until the view has reported ready.
			updateMapView();
			
			ITrafficService trafficSvr=this.getTrafficService();
			if(trafficSvr!=null){
				List<TrafficInfo> cacheInfo = trafficSvr.getTrafficInfo();
				// Cached traffic is passed as both the new list and the full list, so notices are
				// set up at once whenever the cache is non-empty.
				updateMapViewNotice(cacheInfo,cacheInfo);
				
				// Created once and reused, so disabling and then re-enabling unregisters and
				// re-registers the same listener object.
				if(mTrafficInfoUpdateListener == null){
					mTrafficInfoUpdateListener = new TrafficInfoUpdateListener(){
					
						@Override
						public void onUpdate(
								List<TrafficInfo> infors) {
							if (mEnableMonitorPointMapView) {
								updateMapView();
							}
							
							ITrafficService trafficSvr = getTrafficService();
							List<TrafficInfo> cacheInfo = trafficSvr.getTrafficInfo();
							// The update's own list only decides whether the notice listener is
							// reinstalled; the service's full cached list supplies the notices
							// shown.
							updateMapViewNotice(infors,cacheInfo);
							
						}
						
					};
				}
				trafficSvr.registerTrafficInfoUpdateListener(mTrafficInfoUpdateListener);
			}
			
		} else {
			// Clears markers and notices and stops traffic updates; the map view listener stays
			// registered, and its load handler checks this flag before searching.
			mEnableMonitorPointMapView = false;
			mapView.removeAllAnimatedMarker();
			mapView.removeAllNotices();
			ITrafficService trafficSvr=this.getTrafficService();
			if(trafficSvr!=null){
				trafficSvr.unregisterTrafficInfoUpdateListener(mTrafficInfoUpdateListener);
			}
		}
	}

	@Override
	public void showMeLocation(BMAMapView mapView, final OnActionDoneListener listener) {
		// Same start-or-request logic as startFollowMeLocation, without setting the follow flag.
		final LocationClient locationClient = getLocationClient();
		if(!locationClient.isStarted()){
			locationClient.start();
		}else{
			locationClient.requestLocation();
		}
		
		mShowMeLocationListener = listener;
		mCurrentMapView = new WeakReference<BMAMapView>(mapView);
	}

	private void updateMapView() {
		
		// Searches only while the view exists and has reported ready; results arrive in
		// UpdateMonitorPointListener, which replaces the markers.
		BMAMapView view = mCurrentMapView == null ? null : mCurrentMapView.get();
		if (view != null && view.isReady()) {
			GeoArea area = view.getCurrentMapArea();
			MapLevel mapLevel = view.getCurrentMapLevel();
			IMonitorPointService monitorSvr = getMonitorPointService();
			if (monitorSvr != null) {
				monitorSvr.searchPointInArea(area, mapLevel, mUpdateMonitorPointListener);
			}
		}
	}
	
	
	public void setMyAddress(String addrStr) {
		this.mCurrentAddress = addrStr;
	}

	public String getMyAddress() {
		return this.mCurrentAddress;
	}

	public void setMyPosition(GeoPoint point) {
		this.mMyPosition = point;
	}

	@Override
	public GeoPoint getMyPosition() {
		return this.mMyPosition;
	}

	/**
	 * Builds one notice for each valid traffic entry whose monitor point is found, in list order,
	 * and skips entries whose point lookup returns null. newInfos only acts as a gate: an empty
	 * update leaves the view's existing notices and listener unchanged.
	 */
	private void updateMapViewNotice(List<TrafficInfo> newInfos, List<TrafficInfo> infors) {
		BMAMapView mapView = mCurrentMapView == null ? null : mCurrentMapView.get();
		if (mapView != null) {
			
			ArrayList<TrafficNotice> notices = new ArrayList<TrafficNotice>(infors.size());
			for(int i=0;i<infors.size();i++){
				TrafficInfo tinfo = infors.get(i);
				if(tinfo.isValid()){
					TrafficNotice tnote = new TrafficNotice();
				
					int locationId = tinfo.getLocationId();
					Location location = getMonitorPointService().findPointById(locationId);
					if (location == null ) {
						continue;
					} else {
						String name=location.getName();
						tnote.setTrafficStatus(tinfo.getStatus());
						tnote.setTrafcicTitle(name);
						tnote.setLocation(location);
						tnote.setTrafficInfo(tinfo);
						
						notices.add(tnote);
					}
				}
			}
			if (newInfos.size() == 0){
				return;
			}
			
			// Its boolean result goes back to the view: true only when the notice's entry is valid
			// and its point lies inside the visible area.
			mapView.setOnNoticeChangeListener(new OnNoticeChangeListener(){

				@Override
				public boolean onNoticeChange(int index, TrafficNotice notice) {
					
					
					// Recorded before any check, so a pending voice download for an earlier notice
					// is dropped.
					mCurrentTrafficNotice = notice;
					
					BMAMapView mapView = mCurrentMapView == null ? null : mCurrentMapView.get();

					if (mapView != null) {
						
						if(notice.getTrafficInfo().isValid()){
							
							if (testInMap(notice.getLocation(), mapView)) {
								SharedPreferences mSP = PreferenceManager
										.getDefaultSharedPreferences(getApp());
								// The playStatus preference, which defaults to true, chooses
								// between playing the voice, whose completion advances the view,
								// and a fixed 10 s delay before advancing.
								boolean playStatus = mSP.getBoolean("playStatus",
										true);
								if (playStatus) playNoticeVoice(notice);
								else {
									startNextNoticeLater();
								}
								// Only markers tagged with a Long are touched: those whose tag
								// equals this notice's location id animate, and the rest stop.
								List<AnimatedMarker> markers = mapView.getAllAnimatedMarkers();
								for (int i = 0; i < markers.size(); i++) {
									AnimatedMarker marker = markers.get(i);
									if(marker.getTag() instanceof Long) {
										if (marker.getTag().equals(notice.getLocation().getId())) {
											marker.setEnablePlayAnimation(true);
										} else {
											marker.setEnablePlayAnimation(false);
										}
									}  
								}
								return true;
							}
							return false; 
						} else {
							
							// An invalid notice is removed from the view together with any marker
							// tagged with its location id.
							mapView.removeNotice(notice);
							List<AnimatedMarker> markers = mapView.getAllAnimatedMarkers();
							for (int i = 0; i < markers.size(); i++) {
								AnimatedMarker marker = markers.get(i);
								if(marker.getTag() instanceof Long) {
									if (marker.getTag().equals(notice.getLocation().getId())) {
										mapView.removeAnimatedMarker(marker);
									}
								}  
							}
						}
					}
					
					return false;
				}
				
			});
			mapView.updateMapViewNotice(notices);
		}
	}

	/**
	 * Compares in microdegrees with inclusive bounds. Example: left 114000000, right 114500000,
	 * bottom 30400000, top 30700000; longitude 114.3 and latitude 30.5 scale to about 114300000
	 * and 30500000 and pass all four checks. The result is false if either corner is null.
	 */
	private boolean testInMap(Location location,BMAMapView mapView) {
		boolean result = false;
		GeoArea mapArea = mapView.getCurrentMapArea();
		if (mapArea.leftTop != null
				&& mapArea.rightBottom != null) {
			int left = mapArea.leftTop.getLongitudeE6();
			int top = mapArea.leftTop.getLatitudeE6();
			int right = mapArea.rightBottom.getLongitudeE6();
			int bottom = mapArea.rightBottom.getLatitudeE6();
			int locLong = (int) (location.getPlace().getEarthPoint()
					.getLongitude() * 1e6);
			int locLat = (int) (location.getPlace().getEarthPoint()
					.getLatitude() * 1e6);
			if (locLong >= left && locLong <= right
					&& locLat >= bottom && locLat <= top) {
				
				result = true;
				
			}
		}
		return result;
	}

	/**
	 * The current map view moves on to its next notice after 10*1000 = 10000 ms.
	 */
	private void startNextNoticeLater() {
		// The view is looked up when the delay ends, not when it is scheduled, so a view cleared
		// in the meantime is skipped.
		mMainHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				BMAMapView view = mCurrentMapView == null ? null : mCurrentMapView.get();
				if (view != null) {
					view.startNextNotice();
				}
			}

		}, 10*1000);
	}

	/**
	 * Looks up the media and cache services by name on each call and fetches the clip through the
	 * cache, keyed by file name; NoticeVoiceCacheCallback plays it. A missing media file, or a
	 * cache service that is not ready, schedules the 10 s advance instead. In the remaining cases
	 * nothing is scheduled here.
	 */
	public void playNoticeVoice(TrafficNotice notice) {
		GuideInfo guideInfo = notice.getLocation().getGuideInfo();
		IMediaService mSvr = (IMediaService) DefaultServiceLocator.singleton().findService(
				"MEDIA_SERVICE");
		if(mSvr!=null){
			IResourceCacheService cacheSvr=(IResourceCacheService)DefaultServiceLocator.singleton().findService("RESOURCE_CACHE_SERVICE");
			if (guideInfo != null) {
				MediaFile mediaFile = guideInfo.getMediaFile();
				if (mediaFile != null) {
					String url = mediaFile.getURL();
					Log.d("locationMedia", String.valueOf(url));
					if (url != null) {
						try {
							cacheSvr.getResourceByTag(mediaFile.getFilename(), url,new NoticeVoiceCacheCallback(notice));
						} catch (ServiceNotReadyException e) {
							startNextNoticeLater();
						}
					}
				} else {
					startNextNoticeLater();
					
				}
			}
		}

	}

	/**
	 * Opens an app asset and hands its descriptor to the media service; an IOException is only
	 * printed, and the listener is not called.
	 */
	private void playAssetVoice(String fileName, MediaPlayListener listener) {
		IMediaService mSvr = (IMediaService) DefaultServiceLocator.singleton().findService(
				"MEDIA_SERVICE");
		try {
			AssetFileDescriptor afd = this.getApp().getAssets().openFd(fileName);
			mSvr.play(afd, listener);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plays the downloaded file by its absolute path through the media service found by name.
	 */
	private void playVoiceFile(File meidaFile, MediaPlayListener listener) {
		IMediaService mSvr = (IMediaService) DefaultServiceLocator.singleton().findService(
				"MEDIA_SERVICE");
		mSvr.play(meidaFile.getAbsolutePath(), listener);
	}

	/**
	 * Looked up by name once and then cached; a null result is looked up again on the next call.
	 */
	private IMonitorPointService getMonitorPointService() {
		if(mMonitorPointSerivce==null){
			mMonitorPointSerivce =  (IMonitorPointService) DefaultServiceLocator
					.singleton().findService("MONITOR_POINT_SERVICE");
		}
		return mMonitorPointSerivce;
	}
	
	private ITrafficService getTrafficService() {
		if(mTrafficService==null){
			mTrafficService = (ITrafficService) DefaultServiceLocator
					.singleton().findService("FM927_TRAFFIC_SERVICE");
		}
		return mTrafficService;
	}

	public BMapManager getBMapManager() {
		return mBMapManager;
	}

	@Override
	public String getCurrentCity() {
		return mCurrentCity;
	}

	public void setCurrentCity(String mCurrentCity) {
		this.mCurrentCity = mCurrentCity;
	}

	public void setCurrentDrivingRoute(MKDrivingRouteResult result) {
		mDrivingRoute = result;
		
	}
	
	/**
	 * Draws only the first plan, and nothing when no route is stored or it has zero plans.
	 */
	public void drawDrivingRoute(BMAMapView mapView) {
	  
	    if (mDrivingRoute != null) {
	    	int len = mDrivingRoute.getNumPlan();
	    	if (len > 0){
	    		MKRoutePlan plan = mDrivingRoute.getPlan(0);
	    		mapView.drawDrivingRoute(plan);
	    	}
		}
	}

	/**
	 * Only the load-finished event does any work; the other callbacks exist because the interface
	 * requires them.
	 */
	class MointorPointMapViewListener implements MKMapViewListener {
		@Override
		public void onMapMoveFinish() {
		}

		@Override
		public void onMapAnimationFinish() {
		}

		@Override
		public void onMapLoadFinish() {
			// Marks the view ready first, because updateMapView skips views that are not ready.
			BMAMapView view = mCurrentMapView == null ? null : mCurrentMapView.get();
			if (view != null) {
				view.setReady();
			}
			if (mEnableMonitorPointMapView) {
				updateMapView();
			}
		}

		@Override
		public void onClickMapPoi(MapPoi mapPoiInfo) {

		}

		@Override
		public void onGetCurrentMap(Bitmap b) {
		}
	}

	/**
	 * Turns an area search result into markers and replaces all of the view's animated markers at
	 * once.
	 */
	class UpdateMonitorPointListener implements OnSearchResultListener {

		@Override
		public void onSuccess(Location[] results) {
			BMAMapView map = (mCurrentMapView == null ? null : mCurrentMapView.get());
			// An empty result returns early, so the existing markers stay when the search finds
			// nothing.
			if (map != null && results.length > 0) {
				ITrafficService trafficSvr = getTrafficService();
				List<Location> locations = Arrays.asList(results);
				// The traffic list is read by position, so entry i is taken to belong to
				// results[i].
				List<TrafficInfo> trafficInfos = trafficSvr.getTrafficInfoByLocation(locations);
				ArrayList<AnimatedMarker> markers = new ArrayList<AnimatedMarker>(results.length);
				for (int i = 0; i < results.length; i++) {
					Location location = results[i];
					TrafficInfo info = trafficInfos.get(i);
					double longitude=location.getPlace().getEarthPoint().getLongitude();
					double latitude=location.getPlace().getEarthPoint().getLatitude();
					// GeoPoint takes latitude then longitude in microdegrees; for example 30.5 and
					// 114.3 become 30500000 and 114300000.
					GeoPoint gpt=new GeoPoint((int)(latitude*1E6),(int)(longitude*1E6));
					Map<String,String> props=location.getPropMap();
					float angle=0;
					// An optional icon_angle property rotates the arrow; without the key the angle
					// stays 0.
					if(props.containsKey("icon_angle")){
						angle=Float.parseFloat(props.get("icon_angle"));
					}
					// Only valid entries get a marker. Status 2 picks yellow, 4 red and 3 dark
					// red; 1 or any other value keeps green, so a valid entry with status 5 shows
					// a green arrow.
					int status = (info == null ? 1 : info.getStatus());
					int resIco=R.drawable.arrow_green;
					if(info != null && info.isValid()) {
						if(status==2){
							resIco=R.drawable.arrow_yellow;
						} else if(status==1){
							resIco=R.drawable.arrow_green;
						} else if(status==4){
							resIco=R.drawable.arrow_red;
						} else if(status==3){
							resIco=R.drawable.arrow_dark_red;
						}
						BlinkMarker amarker=new BlinkMarker(getApp(), gpt, null,
								null, resIco, angle);
						// The location id is the tag that the notice listener compares against to
						// highlight or remove markers.
						amarker.setTag(location.getId());
						markers.add(amarker);
					}
				}
				map.resetAnimatedMarkers(markers);
			} else {
				return;
			}
			
		}

		@Override
		public void onError(Throwable exception) {
		}
		
	}
	
	
	/**
	 * Reports SDK network and key-permission states as toasts; network codes other than 2 and 3
	 * show nothing.
	 */
	private class BMGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			
			if (iError == 2) {
				Toast.makeText(BaiduMapService.this.getApp(),
						"您的网络出错啦！",
						Toast.LENGTH_LONG).show();
			} else if (iError == 3) {
				Toast.makeText(BaiduMapService.this.getApp(), "输入正确的检索条件！",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			// Any nonzero permission code shows a toast that includes the code; zero shows a
			// success toast.
			if (iError != 0) {
				Toast.makeText(BaiduMapService.this.getApp(),
						"AndroidManifest.xml 文件输入正确的授权Key,并检查您的网络连接是否正常！error: "
								+ iError, Toast.LENGTH_LONG).show();
				
			} else {
				Toast.makeText(BaiduMapService.this.getApp(), "key认证成功", Toast.LENGTH_LONG).show();
			}
		}

	}
	
	/**
	 * Runs for every location update from the client, including the repeated ones while following.
	 */
	class BaiduLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only a non-null city replaces the current one, so the previous or default city
			// survives updates that carry no city.
			if (location.getCity() != null) {
				BaiduMapService.this.setCurrentCity(location.getCity());
			}
			double lati = location.getLatitude();
			double longi = location.getLongitude();
			// Converts degrees to microdegrees; for example latitude 30.5 becomes 30500000.
			final GeoPoint point = new GeoPoint((int) (lati * 1e6),
					(int) (longi * 1e6));
			
			BaiduMapService.this.setMyPosition(point);
			BaiduMapService.this.setMyAddress(location.getAddrStr());
			final BDLocation lc = location;
			
			// With no remembered view nothing is shown, but the position, address and city are
			// still stored.
			if (mCurrentMapView != null) {
				if(mShowMeLocationListener!=null){
					// Without following, a show-me request stops the client after this update,
					// which makes it one-shot.
					if(!mIsFollowing){
						mLocationClient.stop();
					}
					mMainHandler.post(new Runnable(){
	
						@Override
						public void run() {
							BMAMapView map = (mCurrentMapView == null ? null : mCurrentMapView.get());
							if (map != null) {
								map.showMeLocation(lc);
								// Re-checked and cleared on the main thread, so a request gets at
								// most one success call even if two updates post runnables.
								if(mShowMeLocationListener!=null){
									mShowMeLocationListener.onSuccess();
									mShowMeLocationListener = null;
								}
							}
						}
					});
				}
				// While following, each update moves the view and calls the follow listener, which
				// is not cleared.
				if(mIsFollowing&&mFollowMeLocationListener!=null){
					mMainHandler.post(new Runnable(){
	
						@Override
						public void run() {
							BMAMapView map = (mCurrentMapView == null ? null : mCurrentMapView.get());
							if (map != null) {
								map.showMeLocation(lc);
								if(mFollowMeLocationListener!=null){
									mFollowMeLocationListener.onSuccess();
								}
							}
						}
					});
				}
				
			}
		}
	}
	
	/**
	 * Bound to one notice: once the clip is downloaded it plays the clip, then a status clip, and
	 * then the view advances.
	 */
	class NoticeVoiceCacheCallback implements GetResourceCallback {

		private TrafficNotice mNotice;

		public NoticeVoiceCacheCallback(TrafficNotice notice) {
			mNotice = notice;
		}
		
		@Override
		public void onSuccess(final File file) {
			// 可能由于回调发生时，当前情景已经改变，所以需要判断
			if (mCurrentTrafficNotice != mNotice) return;
			playVoiceFile(file,new MediaPlayListener() {
				
				@Override
				public void onStartSuccess() {
					
				}
				
				@Override
				public void onStartFail(int errorCode) {
					
				}
				
				@Override
				public void onCompletion() {
					
					// Status 1, 2, 3 or 4 picks one of four asset clips, and each clip's
					// completion advances the view; any other status plays nothing further here.
					int status=mNotice.getTrafficStatus();
					if(status==2){
						playAssetVoice("amble.mp3", new MediaPlayListener() {
							
							@Override
							public void onStartSuccess() {
								
							}
							
							@Override
							public void onStartFail(int errorCode) {
								
							}
							
							@Override
							public void onError(String errorMessage) {
								
							}
							
							@Override
							public void onCompletion() {
								BMAMapView view = mCurrentMapView == null ? null : mCurrentMapView.get();
								if (view != null) {
									view.startNextNotice();
								}
							}
						});
						
					} else if(status==3){
						playAssetVoice("crowd.mp3", new MediaPlayListener() {
							
							@Override
							public void onStartSuccess() {
								
							}
							
							@Override
							public void onStartFail(int errorCode) {
								
							}
							
							@Override
							public void onError(String errorMessage) {
								
							}
							
							@Override
							public void onCompletion() {
								BMAMapView view = mCurrentMapView == null ? null : mCurrentMapView.get();
								if (view != null) {
									view.startNextNotice();
								}
							}
						});
					} else if(status==4) {
						playAssetVoice("too_crowd.mp3",
								new MediaPlayListener() {

							@Override
							public void onStartSuccess() {
								
							}
							
							@Override
							public void onStartFail(int errorCode) {
								
							}
							
							@Override
							public void onError(String errorMessage) {
								
							}
							
							@Override
							public void onCompletion() {
								BMAMapView view = mCurrentMapView == null ? null
										: mCurrentMapView.get();
								if (view != null) {
									view.startNextNotice();
								}
							}
						});
					} else if(status==1) {
						playAssetVoice("unimpeded.mp3",
								new MediaPlayListener() {

							@Override
							public void onStartSuccess() {
								
							}
							
							@Override
							public void onStartFail(int errorCode) {
								
							}
							
							@Override
							public void onError(String errorMessage) {
								
							}
							
							@Override
							public void onCompletion() {
								BMAMapView view = mCurrentMapView == null ? null
										: mCurrentMapView.get();
								if (view != null) {
									view.startNextNotice();
								}
							}
						});
					}
					
				}

				@Override
				public void onError(String errorMessage) {
					
				}
				
			});
		}

		@Override
		public void onFail(Throwable exception) {
			
		}
	}

	/**
	 * Only POI and suggestion results are used; this and the other empty handlers satisfy
	 * MKSearchListener.
	 */
	@Override
	public void onGetAddrResult(MKAddrInfo mkAddrInfo, int arg1) {
		
	}

	@Override
	public void onGetBusDetailResult(MKBusLineResult mkBusLineResult,
			int errorCode) {
	   
	}

	@Override
	public void onGetDrivingRouteResult(MKDrivingRouteResult driveRoutePlanRes,
			int errorCode) {
		
	}


	@Override
	public void onGetPoiDetailSearchResult(int type, int iError) {
	
	}

	@Override
	public void onGetPoiResult(final MKPoiResult res, int type, int error) {
		// A nonzero error, or any type other than 11, destroys the search and returns without
		// calling the listener.
		if (error != 0 || type != 11) {
			if (app_mSearch != null) {
				app_mSearch.destory();
				app_mSearch = null;
			}
			return;
		}
		final ArrayList<MKPoiInfo> pois  =res.getAllPoi();
		// The listener is taken and cleared before posting, so each stored listener is called at
		// most once.
		if (mOnGetQueryResultListener != null) {
			final OnGetQueryResultListener lis = mOnGetQueryResultListener;
			mOnGetQueryResultListener = null;
			mMainHandler.post(new Runnable() {

				@Override
				public void run() {
					lis.onSuccess(pois);
				}
				
			});
		}
	}

	@Override
	public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1, int arg2) {
		
	}

	@Override
	public void onGetSuggestionResult(final MKSuggestionResult res, int arg1) {
		// Code 0 with a non-empty list logs each key, hands the list to the one-shot listener on
		// the main thread and destroys the search; any other outcome shows a toast and destroys
		// it.
		if (arg1 == 0) {
			final ArrayList<MKSuggestionInfo> suggestions = res.getAllSuggestions();
			if(suggestions!=null&&suggestions.size()>0){
				for (int i = 0; i < suggestions.size(); i++) {
					MKSuggestionInfo suggestionInfo = suggestions.get(i);
					String name = suggestionInfo.key;
					Log.d("Suggestion", name);
				}
				if (mOnGetSuggestionResultListener != null) {
					final OnGetSuggestionResultListener lis = mOnGetSuggestionResultListener;
					mOnGetSuggestionResultListener = null;
					mMainHandler.post(new Runnable() {
	
						@Override
						public void run() {
							lis.onSuccess(suggestions);
						}
						
					});
				}
				if (app_mSearch != null) {
					app_mSearch.destory();
					app_mSearch = null;
				}
				return;
			}	
		} 
		Toast.makeText(BaiduMapService.this.getApp(), "Search suggestion fail!", Toast.LENGTH_SHORT).show();
		if (app_mSearch != null) {
			app_mSearch.destory();
			app_mSearch = null;
		}
	}

	@Override
	public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
		
	}

	@Override
	public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
		
	}

	@Override
	public void queryPoiByName(final String queryKey,final String city,final OnGetQueryResultListener listener) {
		
		// The search is created on the main thread while the listener is stored at once; a later
		// call before results arrive replaces both, so only the newest listener can be answered.
		mMainHandler.post(new Runnable() {

			@Override
			public void run() {
				
				if (app_mSearch != null) {
					app_mSearch.destory();
				}
				app_mSearch = new MKSearch();
				app_mSearch.init(mBMapManager, BaiduMapService.this);
				app_mSearch.poiSearchInCity(city, queryKey);
			}
		
		});
	
		mOnGetQueryResultListener = listener;
	}
	
	@Override
	public void suggestionQuery(final String queryKey,final String city, OnGetSuggestionResultListener listener) {
		
		// Same pattern as queryPoiByName: a new search replaces the old one on the main thread,
		// and the listener is stored immediately.
		mMainHandler.post(new Runnable() {

			@Override
			public void run() {
				
				if (app_mSearch != null) {
					app_mSearch.destory();
				}
				app_mSearch = new MKSearch();
				app_mSearch.init(mBMapManager, BaiduMapService.this);
				app_mSearch.suggestionSearch(queryKey, city);
			}
		
		});
		mOnGetSuggestionResultListener = listener;
			
	}
	

	/**
	 * Stops location updates and media playback, clears the view and forgets it, so later location
	 * updates, voice callbacks and delayed advances find no view.
	 */
	@Override
	public void clearCurrentMapView() {
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
		
		IMediaService mSvr = (IMediaService) DefaultServiceLocator.singleton().findService(
				"MEDIA_SERVICE");
		if (mSvr != null) {
			mSvr.stop();
		}
		
		BMAMapView view = mCurrentMapView == null ? null : mCurrentMapView.get();
		if (view != null) {
			view.clearAll();
		}
		mCurrentMapView = null;
	}

}
