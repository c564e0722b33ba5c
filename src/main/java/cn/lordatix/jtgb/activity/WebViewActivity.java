/*
 * Loads the URI from the launching Intent's data into a WebView with JavaScript enabled; without
 * data the view stays blank.
 */
package cn.lordatix.jtgb.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.lordatix.jtgb.R;

/**
 * 显示 intent data 中的网页
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_web_view);

		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		Uri uri = getIntent().getData();
		if (uri != null) {
			webView.loadUrl(uri.toString());
		}
	}

	public void onReturn(View v) {
		finish();
	}
}
