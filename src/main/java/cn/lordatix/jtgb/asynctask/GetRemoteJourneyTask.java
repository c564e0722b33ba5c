/*
 * Fetches a journey by id from the journey web service, stores it locally through the journey
 * facade and opens JourneyActivity for it. A spinner dialog shows during the fetch and is closed
 * on completion or cancel.
 */
package cn.lordatix.jtgb.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.activity.JourneyActivity;
import cn.lordatix.jtgb.facade.JourneyFacade;
import cn.lordatix.jtgb.webservice.JourneyWebService;

import gira.domain.Journey;

import java.io.IOException;

/**
 * Asynchronous task to get remote journey.
 */
public class GetRemoteJourneyTask extends AsyncTask<Long, Void, Journey> {
	
	private Context context;
	private ProgressDialog progressDialog = null;
	
	public GetRemoteJourneyTask(Context context) {
		this.context = context;
	}
	
	@Override
	protected void onPostExecute(Journey result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (result != null) {
			Intent intent = new Intent(context, JourneyActivity.class);
			// Only the id is passed, under _id; the full journey was stored locally in
			// doInBackground.
			intent.putExtra("_id", result.getId());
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
	protected Journey doInBackground(Long... params) {
		// Only the first id is used; at least one must be passed.
		Long id = params[0];
		Journey journey = null;
		GirandroidApplication girandroidApplication = (GirandroidApplication) context.getApplicationContext();
		JourneyFacade journeyFacade = (JourneyFacade) girandroidApplication.getGirandroidFactory("JOURNEY_FACTORY").getFacade();
		JourneyWebService journeyWebService = (JourneyWebService) girandroidApplication.getGirandroidWebService("JOURNEY_WEBSERVICE");
		try {
			journey = journeyWebService.getJourney(id);
			// Storing happens only when the fetch did not throw; an IOException leaves journey
			// null, so no screen opens.
			journeyFacade.preserveJourney(journey);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return journey;
	}
}
