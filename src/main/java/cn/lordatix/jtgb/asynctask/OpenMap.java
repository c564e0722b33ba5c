/*
 * Prepares and opens the map screen for a journey, day, item or single location. doInBackground
 * builds the intent, collects the subject's locations and loads them, with two marker drawables,
 * into the shared LocationsOverlayBuilder singleton. onPostExecute then closes the spinner and
 * starts the map activity, so the map is started only after the builder is filled. A cancelled run
 * only closes the spinner and starts nothing.
 */
package cn.lordatix.jtgb.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.activity.BaiduMapActivity;
import cn.lordatix.jtgb.map.view.LocationsOverlayBuilder;

import gira.domain.Day;
import gira.domain.GiraObject;
import gira.domain.Item;
import gira.domain.Journey;
import gira.domain.Location;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class OpenMap extends AsyncTask<GiraObject, Integer, Intent> {
	private ProgressDialog progressDialog = null;
	private Context context;

	public OpenMap(Context context){
		this.context = context;
	}
	
	@Override
	protected void onPostExecute(Intent result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		context.startActivity(result);
	}

	@Override
	protected void onPreExecute() {
		// The null check keeps a second onPreExecute from stacking another dialog.
		// setCancelable(true) lets the user dismiss the spinner with the back key.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(context.getText(R.string.please_wait));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}

	@Override
	protected void onCancelled() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected Intent doInBackground(GiraObject... params) {

		Intent intent = new Intent(context, BaiduMapActivity.class);
		// Only a non-null subject is added as the "subject" extra, with its name as the "title". A
		// null params[0] still yields a map intent, just without them.
		if(params[0]!=null) {
			intent.putExtra("subject", params[0]);
			intent.putExtra("title", params[0].getName());
		}
		ArrayList<Location> locationArray = new ArrayList<Location>();

		GirandroidApplication applicationContext = (GirandroidApplication) context
				.getApplicationContext();
		// Journey, Day and Item each supply their own location set, and a lone Location becomes a
		// one-element list. Any other type, or a null subject, leaves the list empty, so the map
		// opens with no points.
		if(params[0] instanceof Journey){
			Set<Location> locations = ((Journey) params[0]).getLocations();
			locationArray.addAll(locations);
		}else if(params[0] instanceof Day){
			Set<Location> locations = ((Day)params[0]).getLocations();
			locationArray.addAll(locations);
		}else if(params[0] instanceof Item){
			Set<Location> locations = ((Item)params[0]).getLocations();
			locationArray.addAll(locations);
		}else if(params[0] instanceof Location){
			LinkedHashSet<Location> locations = new LinkedHashSet<Location>(1);
			locations.add((Location)params[0]);
			locationArray.addAll(locations);
		}
		
		if (locationArray.size() > 0) {
			Location[] ls = new Location[locationArray.size()];
			locationArray.toArray(ls);
		}
		// 地图从共享的 LocationsOverlayBuilder 取这些地点
		LocationsOverlayBuilder builder = LocationsOverlayBuilder.singleton();
		// The builder is shared by every run, so it is reset with cleanup before this run's
		// locations and markers go in.
		builder.cleanup();
		builder.setLocations(locationArray);
		Drawable marker = context.getResources().getDrawable(R.drawable.location_unselected);
		// Bounds are set to the intrinsic size because a drawable with empty bounds draws nothing.
		// The unselected icon becomes the default marker and the selected icon becomes the other
		// marker.
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
		builder.setDefaultMarker(marker);
		marker = context.getResources().getDrawable(R.drawable.location_selected);
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
		builder.setOtherMarker(marker);

		return intent;
	}

}
