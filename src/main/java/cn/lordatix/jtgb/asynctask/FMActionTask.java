/*
 * Runs one FM playback action off the UI thread behind a please-wait dialog, then resets the
 * online fragment's views. doInBackground picks a FMService call from the action's name, and
 * starting live playback always stops it first.
 */
package cn.lordatix.jtgb.asynctask;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.activity.FMAct;
import cn.lordatix.jtgb.fragment.FMOnlineFragment;
import cn.lordatix.jtgb.single.FMService;
import cn.lordatix.jtgb.vo.FMAction;

public class FMActionTask extends AsyncTask<FMAction, Void, Integer> {
	private FMAct act;
	private ProgressDialog progressDialog;
	private FMAction action;
	private FMService fmService;

	public FMActionTask(FMAct activity) {
		act = activity;
		fmService = FMService.singleton();
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(act, null, act.getString(R.string.please_wait));
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		progressDialog.dismiss();
		progressDialog = null;
		FMOnlineFragment fmOnlineFragment = act.getFmOnlineFragment();
		fmOnlineFragment.resetViews();
	}

	@Override
	protected Integer doInBackground(FMAction... params) {
		// Anything other than exactly one action does nothing, but onPostExecute still runs and
		// resets the views.
		if (params != null && params.length == 1) {
			action = params[0];
			if (FMAction.ACTION_START_LIVE.equals(action.action)) {
				stopLive();
				startLive();
			} else if (FMAction.ACTION_STOP_LIVE.equals(action.action)) {
				stopLive();
			} else if (FMAction.ACTION_START_HISTORY.equals(action.action)) {
				startHistory();
			} else if (FMAction.ACTION_STOP_HISTORY.equals(action.action)) {
				stopHistory();
			}
		}
		// The service calls' return codes are ignored and the result is always -1, which
		// onPostExecute does not read.
		return -1;
	}
	
	private int startLive() {
		return fmService.playLive(act, action.channel);
	}
	
	private int stopLive() {
		return fmService.stopLive(act);
	}
	
	private int startHistory() {
		return fmService.playDemand(act);
	}
	
	private int stopHistory() {
		return fmService.stopDemand(act);
	}

}
