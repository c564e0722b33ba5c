/*
 * Shows a driving or transit route on a map view. The map view is found once the activity exists.
 * Each draw method takes a search result, builds an overlay from its first plan and redraws the
 * map. Both draw methods use mMapView, so onActivityCreated must have run before either is called.
 */
package cn.lordatix.jtgb.fm927.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lordatix.jtgb.R;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKRoutePlan;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.baidu.mapapi.search.MKTransitRouteResult;

public class RouteResultFgt extends Fragment {
	private MapView mMapView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fm927_fgt_route_result, container, false);
		
		return layout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mMapView = (MapView)getView().findViewById(R.id.map1);
	}
	
	public void drawDrivingRoute(MKDrivingRouteResult result) {
		// With zero plans nothing is drawn. Otherwise only plan 0 is used, and for driving only
		// route 0 of that plan.
		int len = result.getNumPlan();
		if (len > 0) {
			MKRoutePlan plan = result.getPlan(0);
			RouteOverlay overlay = new RouteOverlay(getActivity(), mMapView);
			overlay.setData(plan.getRoute(0));
			
			// Earlier overlays are not removed, so each call adds to those already on the map. The
			// refresh is what makes the new overlay visible.
			mMapView.getOverlays().add(overlay);
			mMapView.refresh();
		}
	}
	
	public void drawTransitRoute(MKTransitRouteResult result) {
		int len = result.getNumPlan();
		if (len > 0) {
			MKTransitRoutePlan plan = result.getPlan(0);
			TransitOverlay overlay = new TransitOverlay(getActivity(), mMapView);
			overlay.setData(plan);
			
			mMapView.getOverlays().add(overlay);
			mMapView.refresh();
		}
	}
}
