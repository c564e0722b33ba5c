/*
 * Shows a Baidu map with a locations overlay from a shared builder and the device's own position
 * marker. On create it sets zoom level 14, adds both overlays, shows an optional title from the
 * intent, and after 500 ms either centres on the overlay's single item or starts locating.
 * Locating registers this activity with the application's shared LocationClient. Each fix updates
 * the marker, is stored in the application, pans the map and then stops locating.
 */
package cn.lordatix.jtgb.activity;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.map.view.LocationsOverlayBuilder;
import cn.lordatix.jtgb.map.view.LocationsOverlayBuilder.LocationsOverlay;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class BaiduMapActivity extends Activity implements BDLocationListener   {
    /**
     * MapView 是地图主控件
     */
    private MapView mMapView = null;
    private MyLocationOverlay myLocationOverlay = null;
    private MapController mapController = null;
    private TextView   tvTitle ;
    private LocationClient locationClient;
    private LocationsOverlay locationsOverlay = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		        
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.map_baidu);
        mMapView = (MapView)findViewById(R.id.myMapView);
        tvTitle  = (TextView)findViewById(R.id.tvTitle);
        mapController = mMapView.getController();
        mapController.setZoom(14); //设置地图zoom级别 
        myLocationOverlay = new MyLocationOverlay(mMapView);
        mMapView.getOverlays().add(myLocationOverlay);
        locationClient = ((GirandroidApplication)getApplication()).getLocationClient();
        LocationsOverlayBuilder builer = LocationsOverlayBuilder.singleton();
        builer.setMapView(mMapView);
        locationsOverlay = builer.build();
        
        mMapView.getOverlays().add(locationsOverlay);
        mMapView.refresh();
        String title = getIntent().getStringExtra("title");
    	if (!TextUtils.isEmpty(title)) {
    		tvTitle.setText(title);
    	}
        // 延迟500ms启动定位
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() { 
            public void run() {
            	// Exactly one item means the map centres on that item; zero or several items fall
            	// back to locating the device.
            	if (locationsOverlay.getAllItem().size() == 1) {
            		OverlayItem item = locationsOverlay.getItem(0);
            		mapController.animateTo(item.getPoint());
            	} else {
            		startLocate();
            	}
            }
         }, 500);
	}
	
	@Override
	protected void onDestroy() {
	  mMapView.destroy();
	  super.onDestroy();
	}
	
	@Override
	protected void onResume() {
	  super.onResume();
	  mMapView.onResume();
	}
	
	/**
	 * Locating ends on every pause and onResume does not restart it, so after returning the user
	 * must tap positioning to get a new fix.
	 */
	@Override
	protected void onPause() {
	  mMapView.onPause();
	  super.onPause();
	  stopLocate();
	}

	/**
	 * 定位自己的位置
	 */
	private void startLocate() {
		 locationClient.registerLocationListener(this);
		 // If the shared client is already running, calling start again would do nothing new, so a
		 // fresh fix is requested instead.
		 if( !locationClient.isStarted() ) {
			 locationClient.start();
		 } else {
			 locationClient.requestLocation();
		 }
	}
	
	/**
	 * 停止定位
	 */
	private void stopLocate() {
		// The listener is always removed, but the client is only stopped when it is running.
		locationClient.unRegisterLocationListener(this);
		 if (locationClient.isStarted()) {
			 locationClient.stop();
		 }
	}
	/**
	 * 返回
	 * @param view
	 */
	public void onReturn(View view) {
		finish();
	}
    
    /**
     * 定位地理位置
     * @param view
     */
    public void onPositioning(View view) {
    	startLocate();
    }
    
    /**
     * 定位回调函数
     */
	@Override
	public void onReceiveLocation(BDLocation location) { 
		LocationData data = new LocationData();
		data.latitude = location.getLatitude(); 
         data.longitude = location.getLongitude();
         data.direction = location.getDirection();
         myLocationOverlay.setData(data);
         // GeoPoint takes integer microdegrees, so for example a latitude of 39.915 becomes
         // 39915000 after multiplying by 1E6 and truncating.
         GeoPoint point = new GeoPoint((int) (data.latitude * 1E6), (int) (data.longitude * 1E6));
         
         // Copies longitude, latitude and altitude into a platform Location under the "gps"
         // provider name, so the application can keep it as the last known location; direction is
         // not copied.
         Location location2 = new Location("gps");
         location2.setLongitude(location.getLongitude());
         location2.setLatitude(location.getLatitude());
         location2.setAltitude(location.getAltitude());
         ((GirandroidApplication)getApplication()).setLastKnownLocation(location2);
         
         mapController.animateTo(point);
         // Only one fix is taken per request: the listener is removed after the first callback, so
         // another fix needs onPositioning or a new startLocate call.
         stopLocate();
	}
}
