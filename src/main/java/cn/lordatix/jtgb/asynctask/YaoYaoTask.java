/*
 * Picks a random nearby place of a requested category after a shake. onPreExecute shows a wait
 * dialog and plays a shake sound. doInBackground waits about two seconds while switching to a
 * match sound, queries locations through the application's location facade, narrows them by
 * distance from the last known position and picks one at random. onPostExecute opens LocationAct
 * with that pick and finishes the activity, or shows a toast, and then clears the activity's
 * work-in-progress flag.
 */
package cn.lordatix.jtgb.asynctask;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.activity.LocationAct;
import cn.lordatix.jtgb.activity.YaoYaoAct;
import cn.lordatix.jtgb.criteria.LocationCriteria;
import cn.lordatix.jtgb.facade.LocationFacade;
import cn.lordatix.jtgb.factory.LocationFactory;

import gira.domain.Location;

import java.util.ArrayList;
import java.util.Random;

public class YaoYaoTask extends AsyncTask<Integer, Integer, Location> {
	
	/**
	 * Type codes passed as the single task argument. Passing -1 instead queries all of these
	 * except TYPE_STATION, plus types 30 and 31.
	 */
	public final static int TYPE_RESTAURANT = 1;
	public final static int TYPE_HOTEL = 2;
	public final static int TYPE_STATION = 3;
	public final static int TYPE_SHOP = 4;
	public final static int TYPE_ENTERTAINMENT = 5;
	public final static int TYPE_VIEW = 6;
	
	private ProgressDialog progressDialog;
	private YaoYaoAct act;
	private MediaPlayer mediaPlayer;

	public YaoYaoTask(YaoYaoAct activity) {
		super();
		this.act = activity;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(act, null, act.getString(R.string.prompt_yaoyiyao));
		
		mediaPlayer = MediaPlayer.create(act, R.raw.shake_sound_male);
		mediaPlayer.start();
	}
	
	@Override
	protected void onPostExecute(Location result) {
		progressDialog.dismiss();
		progressDialog = null;
		
		if (result != null) {
			Intent i = new Intent(act, LocationAct.class);
			i.putExtra("location", result);
			act.startActivity(i);
			act.finish();
		} else {
			Toast.makeText(act, R.string.prompt_yaoyiyao_no_result, Toast.LENGTH_SHORT).show();
		}
		
		act.setWip(false);
	}

	@Override
	protected Location doInBackground(Integer... params) {
		
		try {
			Thread.sleep(1500);
			// Stops and releases the first player and replaces it with one that releases itself
			// when playback completes, so onPostExecute has no player to release.
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				
				mediaPlayer = MediaPlayer.create(act, R.raw.shake_match);
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mediaPlayer.start();
			}
			
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// Exactly one argument is required; otherwise null is returned and the no-result toast
		// appears.
		if (params != null && params.length == 1) {
			
			GirandroidApplication application = (GirandroidApplication) act.getApplication();
			LocationFactory factory = (LocationFactory) application.getGirandroidFactory("LOCATION_FACTORY");
			LocationFacade facade = (LocationFacade) factory.getFacade();
			
			LocationCriteria criteria = new LocationCriteria();
			
			int type = params[0];
			if (type != -1) {
				criteria.types = new int[]{type};
			} else {
				criteria.types = new int[]{TYPE_RESTAURANT, TYPE_HOTEL, TYPE_SHOP, TYPE_ENTERTAINMENT, TYPE_VIEW, 30, 31};
			}
			
			ArrayList<Location> locations = facade.findLocationsByCriteria(criteria);
			// Search radius in metres: 3000 by default, including the -1 case, and 10000 only for
			// TYPE_VIEW.
			float distance = 3000.0f;
			if (type == TYPE_VIEW) {
				distance = 10000.0f;
			}
			
			locations = filterLocations(locations, distance);
			if (locations != null && locations.size() > 0) {
				// Every remaining location is equally likely; with 4 candidates, nextInt(4) yields
				// an index from 0 to 3.
				Random r = new Random(System.currentTimeMillis());
				int index = r.nextInt(locations.size());
				
				return locations.get(index);
			}
		}
		
		return null;
	}
	
	/**
	 * Keeps the locations within distance metres of the last known device position. If that
	 * position is unknown, or nothing lies within range, the original list is returned unchanged,
	 * so the caller still picks from all matches. A null list comes back as null.
	 */
	private ArrayList<Location> filterLocations(ArrayList<Location> locations, float distance) {
		
		GirandroidApplication application = (GirandroidApplication) act.getApplication();
		android.location.Location myLocation = application.getLastKnownLocation();
		
		if (myLocation != null) {
			ArrayList<Location> newLocations = new ArrayList<Location>();
			if (locations != null) {
				for (Location location : locations) {
					float[] results = new float[1];
					android.location.Location.distanceBetween(myLocation.getLatitude(), myLocation.getLongitude(), 
						location.getPlace().getEarthPoint().getLatitude(), location.getPlace().getEarthPoint().getLongitude(), results);
					if (results.length > 0 && results[0] <= distance) {
						newLocations.add(location);
					}
				}
			}
			
			if (newLocations.size() > 0) {
				locations = newLocations;
			}
		}
		
		return locations;
	}
	
}
