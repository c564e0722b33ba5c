/*
 * Lists the user's favorites and opens the matching location or journey screen when one is tapped.
 * The list is rebuilt in every onResume from UserFacade.getAllFavorites, so changes made elsewhere
 * show on return. An empty list swaps in the llContainer prompt. The facades come from the
 * application, by factory name. Analytics calls are paired in onPause/onResume and onStart/onStop.
 */
package cn.lordatix.jtgb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.facade.JourneyFacade;
import cn.lordatix.jtgb.facade.MapFacade;
import cn.lordatix.jtgb.facade.UserFacade;
import cn.lordatix.jtgb.view.FavoriteItemAdapter;

import com.google.analytics.tracking.android.EasyTracker;
import com.umeng.analytics.MobclickAgent;

import gira.domain.FavoriteItem;
import gira.domain.Journey;
import gira.domain.Location;

public class FavoriteActivity extends Activity implements
		AdapterView.OnItemClickListener {
	private ListView lvFavoriteItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite);

		lvFavoriteItems = (ListView) findViewById(R.id.lvFavoriteItems);
		// A cache color hint of 0 and a transparent selector stop a solid fill from showing behind
		// rows while scrolling or pressing.
		lvFavoriteItems.setCacheColorHint(0);
		lvFavoriteItems.setSelector(android.R.color.transparent);
	}

	// expose the method for layout page
	public void onReturn(View view) {
		this.finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FavoriteItem favoriteItem = (FavoriteItem) ((Adapter) parent
				.getAdapter()).getItem(position);
		GirandroidApplication application = (GirandroidApplication) getApplication();
		// get_class holds a class name. Items that match neither Location nor Journey do nothing
		// when tapped.
		if (Location.class.getName().equals(favoriteItem.get_class())) {
			MapFacade mapFacade = (MapFacade) application.getGirandroidFactory(
					" MAP_FACTORY").getFacade();
			Location location = mapFacade
					.findLocationById(favoriteItem.getItemId());
			// When the lookup finds nothing, a toast asks the user to sync instead of opening a
			// screen.
			if (location != null) {
				Intent intent = new Intent(this, LocationAct.class);
				intent.putExtra("location", location);
				this.startActivity(intent);
			}else{
				Toast.makeText(this, getString(R.string.please_sync_to_see_favorite), Toast.LENGTH_SHORT).show();
			}
		} else if (Journey.class.getName().equals(favoriteItem.get_class())) {
			JourneyFacade journeyFacade = (JourneyFacade) application
					.getGirandroidFactory("JOURNEY_FACTORY").getFacade();
			Journey journey = journeyFacade
					.getJourney(favoriteItem.getItemId());
			if (journey != null) {
				Intent i = new Intent(this, JourneyActivity.class);
				// Only the journey id is passed, while the location branch passes the whole
				// object.
				i.putExtra("_id", journey.getId());
				this.startActivity(i);
			}else{
				Toast.makeText(this, getString(R.string.please_sync_to_see_favorite), Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// populate listView
		UserFacade userFacade = (UserFacade) ((GirandroidApplication) getApplication())
				.getGirandroidFactory("USER_FACTORY").getFacade();
		// The adapter is built fresh on each resume and reset with the current favorites.
		FavoriteItem[] items = userFacade.getAllFavorites();
		FavoriteItemAdapter adapter = new FavoriteItemAdapter(this);
		adapter.reset(items);
		lvFavoriteItems.setAdapter(adapter);
		lvFavoriteItems.setOnItemClickListener(this);
		
		//display prompting page
		if(adapter.getCount()==0){
			findViewById(R.id.llContainer).setVisibility(View.VISIBLE);
			lvFavoriteItems.setVisibility(View.GONE);
		}else{
			findViewById(R.id.llContainer).setVisibility(View.GONE);
			lvFavoriteItems.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
