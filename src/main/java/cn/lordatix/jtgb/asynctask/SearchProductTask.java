/*
 * Runs a product search in the background behind a spinner. On a non-empty reply it opens
 * ProductSearchListAct with the raw reply and the search filters as extras; otherwise it shows an
 * empty-result dialog. The filters arrive with the request parameters and are kept in fields so
 * that onPostExecute can forward them.
 */
package cn.lordatix.jtgb.asynctask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import cn.lordatix.jtgb.GirandroidWebService;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.activity.ProductSearchListAct;

import java.io.IOException;
import java.util.HashMap;

public class SearchProductTask extends AsyncTask<Object, Integer, String> {

	private static final String URL = "http://203.0.113.10/GiraWebServ927/WS/rest/search/searchProducts";

	private static final String TAG = SearchProductTask.class.getSimpleName();

	private ProgressDialog progressDialog;
	private Activity activity;

	// 参数
	private String category;
	private String price;
	private String time;
	private String keyword;
	private String publisher;

	public SearchProductTask(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 提交查询产品
	 */
	@Override
	protected String doInBackground(Object... params) {
		// Expects six values: the request parameter map first, then category, price, time, keyword
		// and publisher as strings. Any other count sends nothing and ends in the empty-result
		// dialog.
		if (params != null && params.length == 6) {
			HashMap<String, String> map = (HashMap<String, String>) params[0];
			category = (String) params[1];
			price = (String) params[2];
			time = (String) params[3];
			keyword = (String) params[4];
			publisher = (String) params[5];

			try {
				// The reply is returned unparsed. An IOException gives null and so leads to the
				// same dialog as an empty result.
				return GirandroidWebService.getRestfulResponse(URL, map);

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		progressDialog.dismiss();
		progressDialog = null;

		Log.d(TAG, "result = " + result);
		if (!TextUtils.isEmpty(result)) {

			Intent intent = new Intent(activity, ProductSearchListAct.class);
			intent.putExtra("data", result);
			// Each filter is forwarded only when it is not null, so the list screen sees no extra
			// for an unset filter.
			if (null != category) {
				intent.putExtra("category", category);
			}
			if (null != price) {
				intent.putExtra("price", price);
			}
			if (null != time) {
				intent.putExtra("time", time);
			}
			if (null != keyword) {
				intent.putExtra("keyword", keyword);
			}
			if (null != publisher) {
				intent.putExtra("publisher", publisher);
			}

			activity.startActivity(intent);
		} else {
			new AlertDialog.Builder(activity)
					.setMessage(R.string.search_empty_result)
					.setPositiveButton(R.string.confirm, null).show();
		}
	}

	@Override
	protected void onPreExecute() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(activity.getText(R.string.please_wait));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}
}
