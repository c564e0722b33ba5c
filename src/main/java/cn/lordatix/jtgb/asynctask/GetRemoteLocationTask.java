/*
 * Fetches a location by id from the location web service, stores it locally through the location
 * facade and opens LocationActivity showing it. A spinner dialog shows during the fetch and is
 * closed on completion or cancel.
 */
package cn.lordatix.jtgb.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.activity.LocationActivity;
import cn.lordatix.jtgb.facade.LocationFacade;
import cn.lordatix.jtgb.webservice.LocationWebService;

import gira.domain.GiraObject;
import gira.domain.Location;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Asynchronous task to get remote location.
 */
public class GetRemoteLocationTask extends AsyncTask<Long, Void, Location> {
	
	private Context context;
	private ProgressDialog progressDialog = null;
	
	public GetRemoteLocationTask(Context context) {
		this.context = context;
	}
	
	@Override
	protected void onPostExecute(Location result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (result != null) {
			Intent intent = new Intent(context, LocationActivity.class);
			// LocationActivity takes a list of subjects, so the single location is wrapped in a
			// one-element list and passed through the Serializable putExtra overload.
			ArrayList<GiraObject> subjects = new ArrayList<GiraObject>();
			subjects.add(result);
			intent.putExtra("subjects", subjects);
			context.startActivity(intent);
		}
	}
	
	protected void onPreExecute() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(context.getText(R.string.please_wait));
			progressDialog.setIndeterminate(false);
			// No cancel listener is set, so dismissing the dialog with back leaves the task
			// running.
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	};
	
	@Override
	protected void onCancelled() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected Location doInBackground(Long... params) {
		// Only the first id is used; at least one must be passed.
		Long id = params[0];
		Location location = null;
		GirandroidApplication girandroidApplication = (GirandroidApplication) context.getApplicationContext();
		LocationFacade locationFacade = (LocationFacade) girandroidApplication.getGirandroidFactory("LOCATION_FACTORY").getFacade();
		LocationWebService locationWebService = (LocationWebService) girandroidApplication.getGirandroidWebService("LOCATION_WEBSERVICE");
		try {
			// If getLocation throws, the store step is skipped and null is returned, so no screen
			// opens.
			location = locationWebService.getLocation(id);
			// Preserve the location.
			locationFacade.perserveLocation(location);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return location;
	}
}
