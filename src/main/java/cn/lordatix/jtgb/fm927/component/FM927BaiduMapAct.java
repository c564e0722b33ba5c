/*
 * Shows a map view that centers on the user's location and enables road search once that succeeds;
 * it also turns on monitor points. The map and traffic services are looked up by name from the
 * shared service locator at each lifecycle step. Traffic tracking starts on resume and stops on
 * pause, and the map service drops its current view on destroy. The route button opens the road
 * search screen with request code 100, and a result code of 100 makes the map service draw a
 * driving route on this view.
 */
package cn.lordatix.jtgb.fm927.component;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.lordatix.jtgb.fm927.service.IMapService;
import cn.lordatix.jtgb.fm927.service.ITrafficService;
import cn.lordatix.jtgb.fm927.service.impl.BaiduMapService;
import cn.lordatix.jtgb.fm927.service.impl.DefaultServiceLocator;
import cn.lordatix.jtgb.map.view.BMAMapView;

public class FM927BaiduMapAct extends Activity {

	private BMAMapView mBMapView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BMAMapView mapView = new BMAMapView(this);
		setContentView(mapView);
		this.mBMapView = mapView;
		
		this.init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The view is resumed before traffic tracking starts, and on pause tracking stops before
		// the view is paused, so tracking only runs while the view is live.
		this.mBMapView.onResume();
		
		ITrafficService trafficSvr = (ITrafficService)DefaultServiceLocator
				.singleton().findService(
						"FM927_TRAFFIC_SERVICE");
		if (trafficSvr != null) {
			trafficSvr.startTrackTrafficInfo();
		}
	}

	@Override
	protected void onPause() {
		ITrafficService trafficSvr = (ITrafficService)DefaultServiceLocator
				.singleton().findService(
						"FM927_TRAFFIC_SERVICE");
		if (trafficSvr != null) {
			trafficSvr.stopTrackTrafficInfo();
		}
		
		this.mBMapView.onPause();
		super.onPause();
	}

	private void init() {
		IMapService mapSerivce = (IMapService)DefaultServiceLocator.singleton()
				.findService("BAIDU_MAP_SERVICE");
		if (mapSerivce != null) {
			mapSerivce.showMeLocation(this.mBMapView, new IMapService.OnActionDoneListener() {

				@Override
				public void onSuccess() {
					// Road search is turned on only after the location is shown; if locating
					// fails, onFail does nothing and road search stays off.
					FM927BaiduMapAct.this.mBMapView.enableRoadSearch();
				}

				@Override
				public void onFail(Throwable exception) {
				}
			});
			mapSerivce.enableShowMointorPoint(this.mBMapView, true);
		}
		this.mBMapView.setOnClickRouteButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FM927BaiduMapAct.this.getApplicationContext(), 
						FM927RoadSearchAct.class);
				FM927BaiduMapAct.this.startActivityForResult(intent, 100);
			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both codes must be 100; any other result goes to the default handling.
		if (requestCode == 100 && resultCode == 100) {
			BaiduMapService mapSerivce = (BaiduMapService)DefaultServiceLocator.singleton()
					.findService("BAIDU_MAP_SERVICE");
			mapSerivce.drawDrivingRoute(this.mBMapView);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		IMapService mapSerivce = (IMapService)DefaultServiceLocator.singleton()
				.findService("BAIDU_MAP_SERVICE");
		if (mapSerivce != null) {
			mapSerivce.clearCurrentMapView();
		}
		super.onDestroy();
	}

}
