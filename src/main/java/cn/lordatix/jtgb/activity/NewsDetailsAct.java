/*
 * Shows one news article. onCreate reads an id from the launching intent and starts a
 * NewsDetailsTask with it. render(JSONObject) takes an article object, switches to the main
 * thread, keeps the object in the data field and fills the title, source, date and web view from
 * it. The private render() runs again on every onResume, so a font-size change made in SettingsAct
 * is applied when the user comes back. Analytics sessions are opened and closed in the paired
 * lifecycle callbacks.
 */
package cn.lordatix.jtgb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.asynctask.NewsDetailsTask;

import com.google.analytics.tracking.android.EasyTracker;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class NewsDetailsAct extends FragmentActivity {

	private WebView webView;
	private TextView tvNewsTitle, tvSource, tvSendDate;
	private JSONObject data;

	/**
	 * The WebView's scale, read right after the layout is inflated; render multiplies the font
	 * percentage by it so the user's offset is relative to the device's default zoom.
	 */
	private float scale;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_news_details);
		webView = (WebView) findViewById(R.id.wv);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		tvNewsTitle = (TextView) findViewById(R.id.tvNewsTitle);
		tvSource = (TextView) findViewById(R.id.tvSource);
		tvSendDate = (TextView) findViewById(R.id.tvSendDate);
		
		/*get default scale for initialScale*/
        scale = webView.getScale();
        
		// -1 marks a missing extra; with no valid id there is nothing to load, so the activity
		// closes itself at once.
		int newsID = getIntent().getIntExtra("news_id", -1);

		if (newsID != -1) {
			NewsDetailsTask task = new NewsDetailsTask(this);
			task.execute(newsID);
		} else {
			finish();
		}
	}

	/**
	 * Update news details
	 * 
	 */
	public void render(JSONObject object) {
		// Posting to a Handler on the main looper lets this be called from any thread; a null
		// object is dropped, so any earlier article stays on screen.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (object != null) {
					data = object;
					render();
				}
			}

		});

	}
	
	private void render() {
		if(data != null){
			tvNewsTitle.setText(data.optString("title"));
			tvSource.setText(data.optString("source"));
			tvSendDate.setText(data.optString("senddate"));
			
			// Each offset step adds 8 percent to the 100 percent base: an offset of 2 with a scale
			// of 1.5 gives (100 + 16) * 1.5 = 174.
			int fontSizeOffset = PreferenceManager.getDefaultSharedPreferences(this).getInt("gira_fontsize_offset", 0);
			
			webView.setInitialScale((int) ((100 + fontSizeOffset * 8) * scale));
			
			String html = data.optString("body");
			// An empty body skips the template, so the web view is given an empty string.
			if(!TextUtils.isEmpty(html)){
				html = renderBody(html);
			}
			webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		}
	}

	private static String renderBody(String body){
		// The body goes in as a format argument, so any % signs inside it are not read as format
		// specifiers.
		String style = "<html><head><style type=\"text/css\">body {font-size: 18;}\n.content{Line-height:22pt}</style></head><body class=\"content\"> %s</body></html>";
		String html = String.format(style, body);
		return html;
	}
	
	public void onBack(View v) {
		finish();
	}
	
	public void onSettings(View v){
		Intent intent = new Intent(this, SettingsAct.class);
		startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		// Redraws from the stored data; before an article has arrived, data is null and this does
		// nothing.
		render();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
