/*
 * Provides the settings screen: it shows the last data sync time and, through its public
 * View-taking handlers, clears cached data, checks for app updates, starts a data sync and opens
 * the about, feedback, favourite and invite screens. Umeng session tracking is paired in onResume
 * and onPause, and EasyTracker tracking in onStart and onStop.
 */
package cn.lordatix.jtgb.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.asynctask.CheckRegionTask;
import cn.lordatix.jtgb.asynctask.CleanupTask;
import cn.lordatix.jtgb.util.NetworkUtil;

import com.google.analytics.tracking.android.EasyTracker;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingsAct extends FragmentActivity{	
	/**
	 * FONT_LABELS and FONT_OFFSETS are parallel arrays: the label at index i pairs with the offset
	 * at i, so index 2 (large) adds 4 and index 0 (small) subtracts 4.
	 */
	public static final String[] FONT_LABELS={"小字体","正常字体","大字体","超大字体"};
	public static final int[] FONT_OFFSETS={-4,0,4,8};

	private TextView tvSyncData;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_settings);
		tvSyncData=(TextView)findViewById(R.id.tvSyncData);		
		setLabels();
	}
	/**
	 * The stored timestamp is epoch milliseconds kept as a string and is shown as local
	 * "yyyy-MM-dd HH:mm:ss". runOnUiThread lets this be called from a worker thread, since
	 * tvSyncData may only be changed on the UI thread.
	 */
	@SuppressLint("SimpleDateFormat") public void setLabels()	{
		runOnUiThread(new Runnable() {					
			@Override
			public void run() {
				String giraDbTime = PreferenceManager.getDefaultSharedPreferences(SettingsAct.this).getString("gira_db_timestamp", "");
				// An empty or missing value means no sync has happened yet.
				if (TextUtils.isEmpty(giraDbTime))
					tvSyncData.setText(R.string.not_synchronized);
				else{
					long ts=Long.parseLong(giraDbTime);
					Date date=new Date(ts);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					tvSyncData.setText(sdf.format(date));										
				}
			}
		});	
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume and onPause must stay paired for Umeng session tracking.
		MobclickAgent.onResume(this);  //umeng 
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);//umeng 
	}
	public void onBack(View view) {
		finish();		
	}
	public void onCleanup(View view) {
		CleanupTask task = new CleanupTask(this);
		task.execute();			
	}
	public void onUpgrade(View view) {
		UmengUpdateAgent.update(this);
		// Auto popup is off, so the listener decides the response: status 0 shows the update
		// dialog, 1 reports no newer version, and 2 and 3 both show the check-failed message.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(SettingsAct.this, updateInfo);
					break;
				case 1: // has no update					
					Toast.makeText(SettingsAct.this, R.string.update_no_newer_version, Toast.LENGTH_SHORT).show();
					
					break;
				case 2: // none wifi
					Toast.makeText(SettingsAct.this, R.string.update_check_version_failed, Toast.LENGTH_SHORT).show();
					
					break;
				case 3: // time out
					Toast.makeText(SettingsAct.this, R.string.update_check_version_failed, Toast.LENGTH_SHORT).show();
					
					break;				
				}
			}
		});
	}
	public void onAbout(View view) {	
		Intent intent=new Intent(this,AboutActivity.class);
		startActivity(intent);		
	}
	public void onFeedback(View view) {
		FeedbackAgent agent = new FeedbackAgent(this);
		agent.startFeedbackActivity();							
	}
	public void onSyncData(View view) {
		// Without an available network, the tap does nothing.
		if (NetworkUtil.checkNetworkAvailable(this)) {
			CheckRegionTask task = new CheckRegionTask(this, true);
			// 参数：请求类型、同步类型
			task.execute(Integer.valueOf(524), Integer.valueOf(2));			
		}
	}
	
	public void onFavorite(View view) {	
		Intent intent=new Intent(this,FavoriteActivity.class);
		startActivity(intent);		
	}
	public void onInvite(View view) {	
		Intent intent=new Intent(this,InviteAct.class);
		startActivity(intent);		
	}
	@Override
	protected void onStart()
	{
		super.onStart();
		// EasyTracker activityStart here is matched by activityStop in onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	
	@Override
	protected void onStop()
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
