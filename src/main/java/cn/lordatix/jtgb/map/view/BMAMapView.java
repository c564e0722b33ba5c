/*
 * Wraps a map view in a FrameLayout and stacks a notice board and a toolbar above it, wiring the
 * toolbar buttons to the map service, the traffic layer and a stored play preference. Animated
 * markers live in mAnimatedMarkers. A Timer fires every ANIMATION_DELAY ms, RunAnimationTask posts
 * RunAnimation to the main looper, and drawAnimatedMarkerItems brings the item overlay in line
 * with that list and swaps in fresh frames. Traffic notices live in mNotices and are shown one at
 * a time; playNextNotice walks them round-robin from the current index, letting an optional
 * OnNoticeChangeListener reject candidates. onPause stops the timer and onResume restarts it when
 * markers exist, alongside the map's own pause and resume.
 */
package cn.lordatix.jtgb.map.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.fm927.domain.TrafficInfo;
import cn.lordatix.jtgb.fm927.service.IMapService;
import cn.lordatix.jtgb.fm927.service.impl.DefaultServiceLocator;
import cn.lordatix.jtgb.map.domain.AnimatedMarker;
import cn.lordatix.jtgb.map.domain.GeoArea;
import cn.lordatix.jtgb.map.domain.MapLevel;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapStatus;
import com.baidu.mapapi.map.MKMapStatusChangeListener;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKRoutePlan;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;

import gira.domain.Location;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BMAMapView extends FrameLayout {

	/**
	 * Period of the animation timer in milliseconds, used as its initial delay and its rate, and
	 * also passed to each marker as the frame time dt.
	 */
	public final static int ANIMATION_DELAY = 500;
	private MapView mBMapView;
	private ViewAnimator mNoticeBoard;
	private TextView mTvNoticeContent;
	private TextView mTvNoticeStatus;
	private Button bt_play;
	/**
	 * Mirrors the "playStatus" preference, where true shows the play icon; the click handler
	 * rereads the preference before toggling it.
	 */
	private boolean playStatus = true;
	
	private Button mBtnLoc;
	private Button mBtnTraffic;
	private Button mBtnFollow;
	private Button mBtnRoute;
	private Button mBtnBack;
	
	
	private AnimatedMarkerItemOverlay mAnimatedMarkerItemOverlay;
	private MeLocationOverlay mMeLocationOverlay;
	private LocationData mMeLocationData;
	private Timer mAnimatedTimer;
	/**
	 * Index into mNotices of the notice on the board; -1 before any has been shown, so the
	 * round-robin search in playNextNotice starts at index 0.
	 */
	private int mCurrentNoticeViewId = -1;   //Listener使用的id
	private List<AnimatedMarkerItem> mAnimatedMarkers;
	private List<TrafficNotice> mNotices;   //实际存储的通知
	private OnNoticeChangeListener mNoticeChangeListener;
	/**
	 * Bound to the main looper so timer ticks and notice rotation run on the UI thread, where
	 * overlay and TextView changes must happen.
	 */
	private Handler mMainHandler = new Handler(Looper.getMainLooper());
	private RunAnimation mRunAnimation = new RunAnimation();
	/**
	 * Created on the first updateMapViewNotice call and reused afterwards, so removeCallbacks can
	 * cancel a pending run of it.
	 */
	private Runnable mRestNoticeTask;
	private RouteOverlay mCurrentDrivingRoute;
	/**
	 * Last rotation seen by the status listener; it starts at 0, so the first non-zero rotation
	 * triggers a marker reset.
	 */
	private float mLastMapRotate;

	/**
	 * Called for each candidate notice; returning false skips it and the search moves on to the
	 * next index.
	 */
	public interface OnNoticeChangeListener{
		boolean onNoticeChange(int nid, TrafficNotice nnotice);
	}
	
	public BMAMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mAnimatedMarkers = new ArrayList<AnimatedMarkerItem>();
		mNotices = new ArrayList<TrafficNotice>();
		init();
	}

	public BMAMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAnimatedMarkers = new ArrayList<AnimatedMarkerItem>();
		mNotices = new ArrayList<TrafficNotice>();
		init();
	}
	
	public BMAMapView(Context context) {
		super(context);
		mAnimatedMarkers = new ArrayList<AnimatedMarkerItem>();
		mNotices = new ArrayList<TrafficNotice>();
		init();
	}

	/**
	 * Children are added in order: map, then notice board, then toolbar, so FrameLayout draws the
	 * board and toolbar on top of the map. The map starts at zoom 12, centred on a fixed point in
	 * microdegrees (degrees times 1e6, the same scale showMeLocation uses).
	 */
	private void init(){
		//创建百度地图
		MapView bmap = new MapView(this.getContext());
		bmap.setBuiltInZoomControls(false);
		bmap.getController().setZoom(12);  
		GeoPoint geoPoint = new GeoPoint(30569958, 114276219);
		bmap.getController().setCenter(geoPoint);    
		MeLocationOverlay myLocationOverlay = new MeLocationOverlay(bmap);
		myLocationOverlay.enableCompass();
		mMeLocationData = new LocationData();
		// This LocationData instance is later changed in place by showMeLocation, so the overlay
		// and mMeLocationData must stay the same object.
		myLocationOverlay.setData(mMeLocationData);
		bmap.getOverlays().add(myLocationOverlay);
		mMeLocationOverlay = myLocationOverlay;
		bmap.refresh();
		LayoutParams bmap_layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		bmap.setLayoutParams(bmap_layoutParams);
		addView(bmap);
		mBMapView = bmap;
		bmap.regMapStatusChangeListener(new MKMapStatusChangeListener() {
			
			@Override
			public void onMapStatusChange(MKMapStatus status) {
				// Any change of rotation flags every marker for reset, so the next tick removes and re-adds
				// it with a frame drawn for the current map rotation.
				if(status.rotate != mLastMapRotate){
					mLastMapRotate = status.rotate;
					for(int i = 0; i<BMAMapView.this.mAnimatedMarkers.size(); i++){
						BMAMapView.this.mAnimatedMarkers.get(i).getAnimatedMarker().setReset(true);
					}
				}
				
			}
		});

		LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View notice_board = inflater.inflate(R.layout.bma_map_notice_board, this, false  );
		LayoutParams notice_board_layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		notice_board.setLayoutParams(notice_board_layoutParams);
		this.addView(notice_board);
		mTvNoticeStatus = (TextView) notice_board.findViewById(R.id.tv_status);
		mNoticeBoard = (ViewAnimator) notice_board.findViewById(R.id.vfNotice);
		mTvNoticeContent = (TextView) notice_board.findViewById(R.id.tvNoticeContent);
		mNoticeBoard.setInAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.fm927_push_left_in));
		mNoticeBoard.setOutAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.fm927_push_left_out));
		
		bt_play = (Button)notice_board.findViewById(R.id.bt_play);
		// The play icon is restored from the default SharedPreferences and defaults to playing
		// when the key is absent.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
		playStatus =  sp.getBoolean("playStatus",true);  
		if (playStatus) {
			bt_play.setBackgroundResource(R.drawable.play_select);
		}else{
			bt_play.setBackgroundResource(R.drawable.pause_select);
		}
		bt_play.setOnClickListener(new View.OnClickListener() {	
			
			@Override
			public void onClick(View v) {
				
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
				// 得到编辑器
				SharedPreferences.Editor editor = sp.edit();
			    // The flip is based on the stored value rather than the field; commit writes
			    // synchronously before the click returns.
			    playStatus =  sp.getBoolean("playStatus",true); 
				if (playStatus) {
					bt_play.setBackgroundResource(R.drawable.pause_select);
					playStatus = false;
					editor.putBoolean("playStatus", false);
					editor.commit();
				}else{
					bt_play.setBackgroundResource(R.drawable.play_select);
					playStatus = true;
					editor.putBoolean("playStatus", true);
					editor.commit();
				}
			}
		});
		
		Button mBtnBack = (Button)notice_board.findViewById(R.id.btn_back);
	
		// Finishing casts the context to Activity, so this view must be hosted directly by an
		// Activity.
		mBtnBack.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				((Activity)getContext()).finish();
			}
		});
		this.mBtnBack = mBtnBack;
		
		View toolbarView = View.inflate(this.getContext(), R.layout.fm927_map_toolbar, null);
    	LayoutParams toolbarViewLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
    	toolbarViewLp.setMargins(20, 20, 20	, 20);
    	this.addView(toolbarView, toolbarViewLp);
    	
    	Button btnLoc = (Button) toolbarView.findViewById(R.id.btn_loc);
    	btnLoc.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// The service is looked up by name on every click, and the callbacks ignore both
				// success and failure.
				IMapService mapSerivce = (IMapService) DefaultServiceLocator.singleton().findService("BAIDU_MAP_SERVICE");
				mapSerivce.showMeLocation(BMAMapView.this, new IMapService.OnActionDoneListener() {	
					@Override
					public void onSuccess() {
					}
					
					@Override
					public void onFail(Throwable exception) {
					}
				});
			}
		});
    	this.mBtnLoc = btnLoc;
    	
    	Button btnFollow = (Button) toolbarView.findViewById(R.id.btn_follow);
    	this.mBtnFollow = btnFollow;
    	btnFollow.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				IMapService mapSerivce = (IMapService) DefaultServiceLocator.singleton().findService("BAIDU_MAP_SERVICE");
				// The button's selected state doubles as the follow-mode flag, so the toggle and
				// the start or close call must stay in step.
				if(BMAMapView.this.mBtnFollow.isSelected()){
					BMAMapView.this.mBtnFollow.setSelected(false);
					mapSerivce.closeFollowMeLocation(BMAMapView.this);
				}else{
					BMAMapView.this.mBtnFollow.setSelected(true);
					mapSerivce.startFollowMeLocation(BMAMapView.this, new IMapService.OnActionDoneListener() {	
						@Override
						public void onSuccess() {
						}
	
						@Override
						public void onFail(Throwable exception) {
						}
					});
				}
			}
		});
    	
    	Button btnTraffic = (Button) toolbarView.findViewById(R.id.btn_traffic);
    	this.mBtnTraffic = btnTraffic;
		btnTraffic.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// The selected state mirrors whether the map's traffic layer is on.
				if(BMAMapView.this.mBtnTraffic.isSelected()){
					BMAMapView.this.mBtnTraffic.setSelected(false);
					BMAMapView.this.mBMapView.setTraffic(false);
				}else{
					BMAMapView.this.mBMapView.setTraffic(true);
					BMAMapView.this.mBtnTraffic.setSelected(true);
				}
			}
		});
		
    	// No click handler is set here; enableRoadSearch attaches one.
    	Button btnRoute = (Button) toolbarView.findViewById(R.id.btn_route);
    	this.mBtnRoute = btnRoute;
	}
	
	/**
	 * Runs on the main thread once per tick. An overlay item is removed if it left
	 * mAnimatedMarkers, plays an animation or needs a reset, and its slot is nulled so the second
	 * loop treats it as absent; each missing item then gets a frame for dt and the current
	 * rotation and is re-added. Example: A animating, B static and shown, C delisted: A is
	 * re-added with its next frame, B stays, C is dropped. With the timer running and an empty
	 * list, the timer is cancelled and the overlay cleared instead.
	 */
	protected void drawAnimatedMarkerItems(long dt) {
		// The overlay is created on the first tick and then kept for the life of the view.
		if(mAnimatedMarkerItemOverlay == null){
			mAnimatedMarkerItemOverlay = new AnimatedMarkerItemOverlay(mBMapView);
			mBMapView.getOverlays().add(mAnimatedMarkerItemOverlay);
		}
		if(mAnimatedTimer == null || mAnimatedMarkers.size() != 0){
			// Loops over a copy, so removing items from the overlay does not disturb the
			// iteration.
			ArrayList<OverlayItem> allItem = new ArrayList<OverlayItem>(mAnimatedMarkerItemOverlay.getAllItem());
			for(int i = 0; i< allItem.size(); i++){
				OverlayItem item = allItem.get(i); 
				if(!mAnimatedMarkers.contains(item)){
					mAnimatedMarkerItemOverlay.removeItem(item);
					allItem.set(i, null);
				}else{
					AnimatedMarkerItem markerItem = (AnimatedMarkerItem) item;
					if(markerItem.getAnimatedMarker().isEnablePlayAnimation()){
						mAnimatedMarkerItemOverlay.removeItem(item);
						allItem.set(i, null);
					}else if(markerItem.getAnimatedMarker().NeedReset()){
						mAnimatedMarkerItemOverlay.removeItem(item);
						allItem.set(i, null);
					}
				}
			}
			for(int i = 0; i < mAnimatedMarkers.size(); i++){
				AnimatedMarkerItem markerItem = mAnimatedMarkers.get(i);
				if(!allItem.contains(markerItem)){
					markerItem.refresh(dt, mBMapView.getMapRotation());
					mAnimatedMarkerItemOverlay.addItem(markerItem);
				}
			}
		}else{
			mAnimatedTimer.cancel();
			mAnimatedTimer = null;
			mAnimatedMarkerItemOverlay.removeAll();
		}
		mBMapView.refresh();
	}

	/**
	 * Markers are compared by identity, so adding the same instance twice does nothing. The first
	 * marker starts the timer; a fresh Timer is built because a cancelled one cannot be
	 * rescheduled.
	 */
	public void addAnimatedMarker(AnimatedMarker marker){
		for(int i = 0; i< mAnimatedMarkers.size(); i ++){
			AnimatedMarkerItem markerItem = mAnimatedMarkers.get(i);
			AnimatedMarker savedMarker = markerItem.getAnimatedMarker();
			if(savedMarker == marker){
				return;
			}
		}
		AnimatedMarkerItem markerItem = new AnimatedMarkerItem(marker);
		mAnimatedMarkers.add(markerItem);
		if(mAnimatedTimer == null){
			mAnimatedTimer = new Timer();
			mAnimatedTimer.scheduleAtFixedRate(new RunAnimationTask(), ANIMATION_DELAY, ANIMATION_DELAY);
		}
	}
	
	/**
	 * Only the list entry is dropped; the overlay item disappears on the next tick, when
	 * drawAnimatedMarkerItems no longer finds it listed.
	 */
	public void removeAnimatedMarker(AnimatedMarker marker){
		for(int i = 0; i< mAnimatedMarkers.size(); i ++){
			AnimatedMarkerItem markerItem = mAnimatedMarkers.get(i);
			AnimatedMarker savedMarker = markerItem.getAnimatedMarker();
			if(savedMarker == marker){
				mAnimatedMarkers.remove(markerItem);
				break;
			}
		}
	}

	/**
	 * The next tick then sees an empty list, cancels the timer and clears the overlay.
	 */
	public void removeAllAnimatedMarker() {
		mAnimatedMarkers.clear();
	}

	public void removeAllNotices() {
			this.mNotices.clear();
			this.mTvNoticeContent.setText("");
			this.mTvNoticeStatus.setText("");
	}

	/**
	 * Stores the caller's list itself, not a copy, so later changes to it reach the board. The
	 * first call shows a notice at once; later calls cancel any pending run and wait 10000 ms
	 * before showing the next one.
	 */
	public void updateMapViewNotice(List<TrafficNotice> mapViewNotice) {
		mTvNoticeContent.setText("");
		mTvNoticeStatus.setText("");
		this.mNotices = mapViewNotice;
		if(mRestNoticeTask == null){
			mRestNoticeTask = new Runnable() {
				@Override
				public void run() {
					playNextNotice();
				}
			};
			mMainHandler.post(mRestNoticeTask);
		}else{
			mMainHandler.removeCallbacks(mRestNoticeTask);
			mMainHandler.postDelayed(mRestNoticeTask, 10000);
		}
	}
	
	/**
	 * Tries each index once, starting after the current one: with 3 notices and current 1 it tries
	 * 2, 0, then 1. Without a listener isValid stays true and the first candidate is shown. If
	 * every candidate is rejected, the board is cleared and a retry scheduled; with an empty list
	 * nothing happens and nothing is scheduled.
	 */
	private void playNextNotice(){
		if(mNotices.size() > 0){
			boolean isValid = true;
			for(int i = 0; i < mNotices.size(); i++){
				int id = (mCurrentNoticeViewId + i + 1) % mNotices.size();
				TrafficNotice tnote = mNotices.get(id);
				if(mNoticeChangeListener != null){
					isValid = mNoticeChangeListener.onNoticeChange(id, tnote);
				}
				if(isValid){
					playNotice(id);
					return ;
				}
			}
			waitNextNotice();
		}
	}
	
	/**
	 * Clears the board and schedules playNextNotice again in 10000 ms, replacing any pending run.
	 */
	private void waitNextNotice(){
		mTvNoticeContent.setText("");
		mTvNoticeStatus.setText("");
		mMainHandler.removeCallbacks(mRestNoticeTask);
		mMainHandler.postDelayed(mRestNoticeTask, 10000);
	}
	/**
	 * showNext flips the ViewAnimator with the push-left animations set in init. Statuses 1 to 4
	 * each set a label and colour; any other value leaves the status text empty and keeps the
	 * previous colour. Showing a notice schedules nothing by itself.
	 */
	private void playNotice(int id) {
        // The modulo keeps the index in range for the list as it is now.
        final int nid = id % mNotices.size();
        mCurrentNoticeViewId = nid;
        TrafficNotice tnote = this.mNotices.get(nid);
        mTvNoticeStatus.setText("");
        mTvNoticeContent.setText(tnote.getTrafcicTitle());
        mNoticeBoard.showNext();
        int status = tnote.getTrafficStatus();
        if(status == 2){
        	mTvNoticeStatus.setTextColor(Color.parseColor("#f87f1d"));
        	mTvNoticeStatus.setText("缓行");
        }else if(status == 3){
        	mTvNoticeStatus.setTextColor(Color.RED);
        	mTvNoticeStatus.setText("拥堵");
        }else if(status == 4){
        	mTvNoticeStatus.setTextColor(Color.parseColor("#d82424"));
        	mTvNoticeStatus.setText("非常拥堵");
        }else if(status == 1){
        	mTvNoticeStatus.setTextColor(Color.GREEN);
        	mTvNoticeStatus.setText("畅通");
        }
	}
	/**
	 * The timer is cancelled and dropped so onResume can build a new one; the markers stay in the
	 * list.
	 */
	public void onPause() {
		if(mAnimatedTimer != null){
			mAnimatedTimer.cancel();
			mAnimatedTimer = null;
		}
		mBMapView.onPause();
	}

	class AnimatedMarkerItemOverlay extends ItemizedOverlay<AnimatedMarkerItem>{

		public AnimatedMarkerItemOverlay(MapView mapView) {
			// No default marker is given, so each item relies on the drawable set by its refresh
			// call.
			super(null, mapView);
		}
		
		
	}
	
	/**
	 * Posted to the main handler on each timer tick; it passes ANIMATION_DELAY as the elapsed time
	 * rather than a measured one.
	 */
	class RunAnimation implements Runnable{
		@Override
		public void run() {
			drawAnimatedMarkerItems(ANIMATION_DELAY);
		}
	}
	
	class AnimatedMarkerItem extends OverlayItem{
		private AnimatedMarker mMarker;
		public AnimatedMarkerItem(AnimatedMarker marker) {
			super(marker.getGeoPoint(), marker.getTitle(), marker.getSnippet());
			setAnimatedMarker(marker);
			setAnchor(1);
		}
		
		/**
		 * Asks the marker for the frame at elapsed dt and rotation baseRotate and makes it the
		 * item's drawable; drawAnimatedMarkerItems calls this before addItem.
		 */
		public void refresh(long dt, float baseRotate){
			if(mMarker != null){
				BitmapDrawable drawable = mMarker.getCurrentFrame(dt , baseRotate);
				setMarker(drawable);
			}
		}

		public AnimatedMarker getAnimatedMarker() {
			return mMarker;
		}

		public void setAnimatedMarker(AnimatedMarker mMarker) {
			this.mMarker = mMarker;
		}
	}
	
	class MeLocationOverlay extends MyLocationOverlay{
		public MeLocationOverlay(MapView mapView) {
			super(mapView);
		}

		@Override
		protected boolean dispatchTap() {
			return super.dispatchTap();
		}
		
		
	}
	
	/**
	 * Runs on the Timer's background thread and only posts the shared RunAnimation to the main
	 * looper, keeping overlay work on the UI thread.
	 */
	class RunAnimationTask extends TimerTask{
		@Override
		public void run() {
			if(mMainHandler == null){
				mMainHandler = new Handler(Looper.getMainLooper());
			}
			mMainHandler.post(mRunAnimation );
		}
		
	}

	/**
	 * The map resumes first; the timer restarts only when markers exist, otherwise
	 * addAnimatedMarker or resetAnimatedMarkers starts it later.
	 */
	public void onResume() {
		mBMapView.onResume();
		if(mAnimatedTimer == null && mAnimatedMarkers.size()>0){
			mAnimatedTimer = new Timer();
			mAnimatedTimer.scheduleAtFixedRate(new RunAnimationTask(), ANIMATION_DELAY, ANIMATION_DELAY);
		}
	}

	/**
	 * Updates the shared LocationData in place, then pans to the fix converted to microdegrees
	 * with truncation, so latitude 30.5 becomes 30500000.
	 */
	public void showMeLocation(BDLocation location) {
		mMeLocationData.latitude = location.getLatitude();
		mMeLocationData.longitude = location.getLongitude();
		mMeLocationData.direction = location.getDirection();
		mMeLocationOverlay.setData(mMeLocationData);
		mBMapView.refresh();
		mBMapView.getController().animateTo(new GeoPoint((int)(location.getLatitude() * 1e6), (int)(location.getLongitude() * 1e6)));
	}

	/**
	 * Maps the view's pixel corners (0,0) and (width,height) back to geographic points; before
	 * layout both sizes are 0 and the two corners are the same point.
	 */
	public GeoArea getCurrentMapArea() {
		int width = mBMapView.getWidth();
		int height = mBMapView.getHeight();
		Projection projection = mBMapView.getProjection();
		GeoPoint leftTop = projection.fromPixels(0, 0);
		GeoPoint rightBottom =  projection.fromPixels(width, height);
		GeoArea area = new GeoArea();
		area.leftTop = leftTop;
		area.rightBottom = rightBottom;
		return area;
	}

	/**
	 * Returns the first level whose minZoom is at or below the current zoom, tested in the order
	 * STREET, TOWN, CITY, COUNTRY; a zoom below all of them falls back to COUNTRY.
	 */
	public MapLevel getCurrentMapLevel() {
		float f = mBMapView.getZoomLevel();
		if(MapLevel.STREET.minZoom <= f){
			return MapLevel.STREET;
		}else if(MapLevel.TOWN.minZoom <= f){
			return MapLevel.TOWN;
		}else if(MapLevel.CITY.minZoom <= f){
			return MapLevel.CITY;
		}else if(MapLevel.COUNTRY.minZoom <= f){
			return MapLevel.COUNTRY;
		}else{
			return MapLevel.COUNTRY;
		}
	}

	/**
	 * Replaces every marker item; old overlay items go on the next tick because they are no longer
	 * listed. While a notice is showing, each marker's tag is unboxed as a Long, and a marker
	 * whose tag equals the notice's location id gets its animation enabled. The timer starts if it
	 * is not running.
	 */
	public void resetAnimatedMarkers(List<AnimatedMarker> markers) {
		mAnimatedMarkers.clear();
		for(int i = 0; i< markers.size(); i++){
			AnimatedMarker marker = markers.get(i);
			AnimatedMarkerItem markerItem = new AnimatedMarkerItem(marker);
			mAnimatedMarkers.add(markerItem);
			
			// The bounds check covers mNotices having been replaced or shrunk since the index was
			// recorded.
			if(mCurrentNoticeViewId != -1 && mCurrentNoticeViewId < mNotices.size()){
				TrafficNotice notice = mNotices.get(mCurrentNoticeViewId);
				long id = (Long) marker.getTag();
				if(id == notice.getLocation().getId()){
					marker.setEnablePlayAnimation(true);
				}
			}
		}
		if(mAnimatedTimer == null){
			mAnimatedTimer = new Timer();
			mAnimatedTimer.scheduleAtFixedRate(new RunAnimationTask(), ANIMATION_DELAY, ANIMATION_DELAY);
		}
	}

	public void regMapViewListener(BMapManager bmapMgr,MKMapViewListener listener) {
		mBMapView.regMapViewListener(bmapMgr, listener);
	}

	public void setOnNoticeChangeListener(OnNoticeChangeListener listener) {
		this.mNoticeChangeListener = listener;
	}
	
	/**
	 * Returns a new list, so callers can change it without touching the view's markers.
	 */
	public List<AnimatedMarker> getAllAnimatedMarkers(){
		List<AnimatedMarker> markers = new ArrayList<AnimatedMarker>(mAnimatedMarkers.size());
		for(int i = 0; i< mAnimatedMarkers.size(); i++){
			markers.add(mAnimatedMarkers.get(i).mMarker);
		}
		return markers;
	}
	


	/**
	 * Removal matches by equals, which is identity since TrafficNotice does not override it; the
	 * board then restarts through updateMapViewNotice, which waits 10000 ms once a notice task
	 * exists.
	 */
	public void removeNotice(TrafficNotice notice) {
		this.mNotices.remove(notice);
		this.updateMapViewNotice(this.mNotices);
	}


	/**
	 * Returns the live list, so changes made through it affect what playNextNotice shows.
	 */
	public List<TrafficNotice> getAllNotices() {
		return this.mNotices;
	}


	/**
	 * Draws only the plan's first route and replaces the previously drawn one, so at most one
	 * route overlay is on the map; the context must be an Activity for the RouteOverlay.
	 */
	public void drawDrivingRoute(MKRoutePlan plan) {
		RouteOverlay mRouteOverlay = new RouteOverlay((Activity) this.getContext(), this.mBMapView);
        mRouteOverlay.setData(plan.getRoute(0));
        if(mCurrentDrivingRoute != null){
        	mBMapView.getOverlays().remove(mCurrentDrivingRoute);
        }
        mBMapView.getOverlays().add(mRouteOverlay);
        mCurrentDrivingRoute = mRouteOverlay;
        this.mBMapView.refresh();
	}
	

	private View.OnClickListener mOnClickRouteButtonListener;
	
	
	public View.OnClickListener getOnClickRouteButtonListener() {
		return mOnClickRouteButtonListener;
	}
	public void setOnClickRouteButtonListener(
			View.OnClickListener mOnClickRouteButtonListener) {
		this.mOnClickRouteButtonListener = mOnClickRouteButtonListener;
	}
	/**
	 * The listener is read at click time, so a later setOnClickRouteButtonListener call still
	 * takes effect; a null listener makes the click do nothing.
	 */
	public void enableRoadSearch() {
		mBtnRoute.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(BMAMapView.this.mOnClickRouteButtonListener != null){
					BMAMapView.this.mOnClickRouteButtonListener.onClick(v);
				}
			}
		});
	}
	/**
	 * Moves the board straight to the next accepted notice without waiting for a scheduled run.
	 */
	public void startNextNotice() {
		this.playNextNotice();
	}
	public void clearAll() {
		
	}

	/**
	 * Set once through setReady and never cleared in this class.
	 */
	private boolean mIsReady;
	public boolean isReady() {
		return mIsReady;
	}
	public void setReady() {
		this.mIsReady = true;
	}
	
	/**
	 * Holder for one notice; playNotice shows its title and status, and resetAnimatedMarkers
	 * matches marker tags against its location id.
	 */
	public static class TrafficNotice{
		private TrafficInfo mTrafficInfo;
		private Location mLocation;
		/**
		 * Read by playNotice, which gives a label and colour only to the values 1 to 4.
		 */
		private int mTrafficStatus;
		private String mTrafcicTitle;
		
		public int getTrafficStatus() {
			return mTrafficStatus;
		}
		public void setTrafficStatus(int status) {
			this.mTrafficStatus = status;
		}
		
		public void setLocation(Location location) {
			this.mLocation = location;
		}
		public Location getLocation() {
			return mLocation;
		}
		public TrafficInfo getTrafficInfo() {
			return mTrafficInfo;
		}
		public void setTrafficInfo(TrafficInfo mBzTraffic) {
			this.mTrafficInfo = mBzTraffic;
		}
		public String getTrafcicTitle() {
			return mTrafcicTitle;
		}
		public void setTrafcicTitle(String mTrafcicTitle) {
			this.mTrafcicTitle = mTrafcicTitle;
		}
	}
}
