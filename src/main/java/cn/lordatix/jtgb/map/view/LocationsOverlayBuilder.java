package cn.lordatix.jtgb.map.view;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import gira.domain.Location;
import gira.domain.pojo.EarthPoint;

import java.util.ArrayList;

/**
 * Hands a list of locations from a list screen to the map screen: the list screen sets the
 * locations and markers, the map screen sets its MapView and builds the overlay.
 */
public class LocationsOverlayBuilder {

	private static LocationsOverlayBuilder instance;

	private MapView mapView;
	private ArrayList<Location> locations;
	private Drawable defaultMarker;
	private Drawable otherMarker;

	private LocationsOverlayBuilder() {
	}

	public static synchronized LocationsOverlayBuilder singleton() {
		if (instance == null) {
			instance = new LocationsOverlayBuilder();
		}
		return instance;
	}

	public void setMapView(MapView mapView) {
		this.mapView = mapView;
	}

	public void setLocations(ArrayList<Location> locations) {
		this.locations = locations;
	}

	public void setDefaultMarker(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/**
	 * The marker of the tapped location.
	 */
	public void setOtherMarker(Drawable otherMarker) {
		this.otherMarker = otherMarker;
	}

	public void cleanup() {
		mapView = null;
		locations = null;
		defaultMarker = null;
		otherMarker = null;
	}

	/**
	 * One item per location that has a place with an earth point, titled with its name.
	 */
	public LocationsOverlay build() {
		LocationsOverlay overlay = new LocationsOverlay(defaultMarker, otherMarker, mapView);
		if (locations != null) {
			for (Location location : locations) {
				if (location.getPlace() != null && location.getPlace().getEarthPoint() != null) {
					EarthPoint ep = location.getPlace().getEarthPoint();
					GeoPoint point = new GeoPoint((int) (ep.getLatitude() * 1E6), (int) (ep.getLongitude() * 1E6));
					overlay.addItem(new OverlayItem(point, location.getName(), location.getAddr()));
				}
			}
		}
		return overlay;
	}

	public static class LocationsOverlay extends ItemizedOverlay<OverlayItem> {

		private Drawable mMarker;
		private Drawable mOtherMarker;
		private MapView mMapView;

		public LocationsOverlay(Drawable marker, Drawable otherMarker, MapView mapView) {
			super(marker, mapView);
			mMarker = marker;
			mOtherMarker = otherMarker;
			mMapView = mapView;
		}

		/**
		 * ItemizedOverlay.onTap of the SDK: the tapped item shows the other marker, the rest the
		 * default one.
		 */
		protected boolean onTap(int index) {
			for (int i = 0; i < getAllItem().size(); i++) {
				getItem(i).setMarker(i == index ? mOtherMarker : mMarker);
			}
			mMapView.refresh();
			return true;
		}
	}
}
