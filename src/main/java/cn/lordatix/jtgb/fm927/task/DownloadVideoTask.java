/*
 * Declares a background task with string inputs and an integer result, whose background step
 * returns null.
 */
package cn.lordatix.jtgb.fm927.task;

import android.os.AsyncTask;

public class DownloadVideoTask extends AsyncTask<String, Integer, Integer> {

	@Override
	protected Integer doInBackground(String... params) {
		return null;
	}

}
