/*
 * Shows, in a grid, the locations that share a map with the current subject of the hosting journey
 * activity, and opens a LocationActivity for the one tapped. onCreate resolves the map facade and
 * the subject, and onResume rebuilds the grid from them each time the tab comes back to the
 * foreground. GridViewAdapter supplies the grid cells and also handles their clicks, reading the
 * array that layoutSubject builds.
 */
package cn.lordatix.jtgb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.facade.MapFacade;
import cn.lordatix.jtgb.factory.MapFactory;
import cn.lordatix.jtgb.util.NetworkUtil;

import gira.domain.GiraObject;
import gira.domain.Location;
import gira.domain.map.Map;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ViewTab extends Activity {

	private GridView gridView;
	private JourneyBaseActivity parentActivity;

	private Location location;
	private MapFacade mapFacade;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.location_view);

		gridView = (GridView) findViewById(R.id.locationGridView);
		GirandroidApplication app = (GirandroidApplication) getApplication();
		// The factory is looked up by this exact key string, leading space included, and its
		// facade is what layoutSubject queries for maps.
		MapFactory mapFac = (MapFactory) app
				.getGirandroidFactory(" MAP_FACTORY");
		mapFacade = (MapFacade) mapFac.getFacade();

		// This activity must be hosted inside a JourneyBaseActivity, or this cast throws. A
		// subject that is not a Location leaves location null, and the grid then stays empty
		// because layoutSubject does nothing.
		parentActivity = (JourneyBaseActivity) getParent();
		GiraObject subject = parentActivity.getCurrentSubject();
		if (subject instanceof Location) {
			location = (Location) subject;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Rebuilding on every resume picks up map data that changed while the tab was hidden.
		layoutSubject();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Collects every location of every map that holds the subject and keeps those whose place type
	 * is 7. It then binds the result to the grid through a new adapter, which also takes the item
	 * clicks.
	 */
	private void layoutSubject() {
		if (location != null) {

			Set<Location> locationSet = new HashSet<Location>();
			locationSet.add(location);
			Map[] maps = mapFacade.getMapsOfLocations(locationSet);

			ArrayList<Location> locationArray = new ArrayList<Location>();
			if (maps != null && maps.length > 0) {
				for (Map map : maps) {
					Set<Location> locSet = map.getLocations();
					// Locations from all maps go into a list, not a set, so a location on two maps
					// appears twice, and that includes the subject itself.
					locationArray.addAll(locSet);
				}
			}

			ArrayList<Location> filterLocationArray = new ArrayList<Location>();
			if (locationArray.size() > 0) {
				for (Location loc : locationArray) {
					if (loc.getPlace().getType() == 7) {
						filterLocationArray.add(loc);
					}
				}
			}

			// ls stays null when no map returned any location, and the adapter counts that as zero
			// items. If locations exist but none pass the filter, ls is an empty array with the
			// same zero count.
			Location[] ls = null;
			if (locationArray.size() > 0) {
				ls = new Location[filterLocationArray.size()];
				filterLocationArray.toArray(ls);
			}

			GridViewAdapter adapter = new GridViewAdapter(ls);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(adapter);
		}
	}

	private class GridViewAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {

		Location[] ls = null;

		public GridViewAdapter(Location[] ls) {
			this.ls = ls;
		}

		@Override
		public int getCount() {
			return ls != null ? ls.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return ls[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			AdapterViewHolder holder = null;
			// Views the grid hands back for reuse already carry a holder in their tag, so the
			// child lookups run only when a cell is first inflated.
			if (v == null) {
				v = getLayoutInflater().inflate(R.layout.gridview_item, null);
				holder = new AdapterViewHolder();
				holder.ivLocation = (ImageView) v
						.findViewById(R.id.ivLocation);
				holder.tvLocation = (TextView) v
						.findViewById(R.id.tvLocation);
				v.setTag(holder);
			} else {
				holder = (AdapterViewHolder) v.getTag();
			}

			Location location = (Location) getItem(position);
			holder.tvLocation.setText(location.getName());
			// Only locations without a positive image id get the placeholder here; any other id
			// leaves the ImageView as it is.
			if (location.getImageId() <= 0) {

				holder.ivLocation.setImageDrawable(getResources().getDrawable(
						R.drawable.image_square_bg));

			}

			return v;
		}

		@Override
		public void onItemClick(AdapterView<?> gridview, View v, int position,
				long id) {
			// The clicked location goes to LocationActivity as a one-element list under the
			// "subjects" extra.
			ArrayList<GiraObject> subjects = new ArrayList<GiraObject>();
			subjects.add((GiraObject) getItem(position));

			Intent intent = new Intent(ViewTab.this, LocationActivity.class);
			intent.putExtra("subjects", subjects);
			startActivity(intent);
		}
	}

	/**
	 * Keeps a cell's two child views so getView can reach them through the view's tag without
	 * searching the layout again.
	 */
	static class AdapterViewHolder {
		ImageView ivLocation;
		TextView tvLocation;
	}

	private boolean checkNetwork() {
		return NetworkUtil.getNetworkType(this) != -1;
	}

}
