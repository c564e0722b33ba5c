/*
 * Shows the page named by the "url" intent extra in a WebView and swaps it with a no-network
 * panel. mShowNoNet records which of the two is up, and checkWebView and the connectivity receiver
 * switch between them based on it. mInited makes the first switch to the page load the url and
 * later switches reload it. The receiver is registered only between onResume and onPause.
 */
package cn.lordatix.jtgb.fm927.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.lordatix.jtgb.R;

/**
 * 927网络报料activity
 */
public class FM927TipOffAct extends FragmentActivity {

	private WebView mWebView;
	private ViewGroup mNoNetGroup;
	private boolean mInited;
	private String url;

	/**
	 * Acts only on the way back online: with a network active and the panel up it shows the page,
	 * and it never brings the panel up itself.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();
				if (info != null && info.isAvailable() && mShowNoNet) {
					mNoNetGroup.setVisibility(View.GONE);
					mWebView.setVisibility(View.VISIBLE);
					if (!mInited) {
						mInited = true;
						mWebView.loadUrl(url);
					} else {
						mWebView.reload();
					}
					mShowNoNet = false;
				}
			}
		}
	};
	/**
	 * Starts true, so the first switch to the page with a network present loads the url.
	 */
	private boolean mShowNoNet = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		url = getIntent().getStringExtra("url");
		setContentView(R.layout.fm927_act_tip_off);

		initUI();
	}

	private void initUI() {
		mWebView = (WebView) findViewById(R.id.webView1);
		mNoNetGroup = (ViewGroup) findViewById(R.id.group_nonet);

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.d("TestWebView", errorCode + "");
				// A failed load while the page is showing brings the no-network panel up through
				// checkWebView.
				checkWebView();
			}
		});
		TextView tvTitle = ((TextView) findViewById(R.id.tv_title));
		tvTitle.setText(R.string.baobao_title);
	}

	public void onReturn(View view) {
		finish();
	}

	private void checkWebView() {
		// With a network and the panel up it shows the page and marks the panel hidden; with the
		// panel up and no network nothing changes.
		if (checkNetwork() && mShowNoNet) {
			mNoNetGroup.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			if (!mInited) {
				mInited = true;
				mWebView.loadUrl(url);
			} else {
				mWebView.reload();
			}
			mShowNoNet = false;
		} else if (!mShowNoNet) {
			mNoNetGroup.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);

			mShowNoNet = true;
		}
	}

	private boolean checkNetwork() {
		// Counts the device as online when either Wi-Fi or mobile data reports itself available.
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		NetworkInfo mobileInfo = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// devices without a given radio return null for that network type
		return (wifiInfo != null && wifiInfo.isAvailable())
				|| (mobileInfo != null && mobileInfo.isAvailable());
	}

	@Override
	protected void onPause() {
		unregisterNetworkReceiver();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Setting the views before registering covers the current state; the receiver then follows
		// later connectivity changes until onPause unregisters it.
		checkWebView();
		registerNetworkReceiver();
		super.onResume();
	}

	private void registerNetworkReceiver() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, mFilter);
	}

	private void unregisterNetworkReceiver() {
		unregisterReceiver(mReceiver);
	}

	@Override
	public void onBackPressed() {
		// Back steps through page history only while the page is showing; otherwise it closes the
		// activity.
		if (!mShowNoNet && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
