/*
 * Fetches a product as JSON from a REST endpoint behind a spinner dialog and opens the product
 * screen with it. doInBackground expects two parameters: a map of query parameters, and a value
 * whose text gives canBeBooked.
 */
package cn.lordatix.jtgb.asynctask;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import cn.lordatix.jtgb.GirandroidWebService;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.activity.ProductAct;
import cn.lordatix.jtgb.activity.ProductSearchListAct;

import java.io.IOException;
import java.util.HashMap;

public class GetProductTask extends AsyncTask<Object, Integer, String> {
	private static final String TAG = GetProductTask.class.getSimpleName();
	private static final String URL = "http://203.0.113.1/GiraWebServ927/WS/rest/product/getProductJson";
	private ProgressDialog progressDialog;
	private ProductSearchListAct activity;
	private boolean canBeBooked = false;
	
	public GetProductTask(ProductSearchListAct activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected String doInBackground(Object... params) {
		if (params != null && params.length == 2) {
			HashMap<String, String> queryParams = (HashMap<String, String>) params[0];
			// Boolean.parseBoolean returns true only for the text true in any letter case;
			// anything else gives false.
			canBeBooked = Boolean.parseBoolean(params[1].toString());
			try {
				return GirandroidWebService.getRestfulResponse(URL, queryParams);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Null, from a wrong parameter count or an IOException, means no screen is opened.
		return null;
	}
	
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		progressDialog.dismiss();
		progressDialog = null;
		Log.d(TAG, "result = " + result);
		if (!TextUtils.isEmpty(result)) {
			Intent intent = new Intent(activity, ProductAct.class);
			intent.putExtra("data", result);
			// The raw JSON text travels as the data extra together with the booking flag.
			intent.putExtra("canBeBooked", canBeBooked);
			activity.startActivity(intent);
		}
	};
	
	protected void onPreExecute() {
		// The dialog is built only once per task instance.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(activity.getText(R.string.please_wait));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	};
	
}
