/*
 * Base tab screen for browsing a list of subjects handed in through the launching intent, with
 * currentIndex marking the one shown. Subclasses build tabs with addTab and override onFlingPrev
 * and onFlingNext, which horizontal flings reach through onTouchEvent and the gesture listener.
 * Toolbar handlers act on the subject at currentIndex: opening a map, downloading, showing a
 * hand-drawn map or handing the location to an external map app. Sync runs as a round trip: onSync
 * confirms, shows a progress dialog and starts a service, and the receiver registered between
 * onResume and onPause dismisses that shared dialog and reports the result.
 */
package cn.lordatix.jtgb.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.GirandroidConfig;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.asynctask.OpenMap;
import cn.lordatix.jtgb.facade.MapFacade;
import cn.lordatix.jtgb.factory.MapFactory;

import gira.domain.GiraObject;
import gira.domain.Location;
import gira.domain.map.HandDrawingMap;

import java.io.File;
import java.util.ArrayList;

public abstract class JourneyBaseActivity extends TabActivity {
	private final static String TAG = JourneyBaseActivity.class.getSimpleName();
	private GestureDetector gestureDetector;
	private JourneySyncBroadcastReceiver syncReceiver;
	private ProgressDialog progressDialog;
	
	/**
	 * After onCreate this list is never null. Handlers read it only after checking size() >
	 * currentIndex.
	 */
	protected ArrayList<GiraObject> subjects = null;
	protected int currentIndex = 0;
    
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The cast is unchecked, hence the suppression. A missing extra gives an empty list, so
		// later size checks simply fail instead of throwing.
		subjects = (ArrayList<GiraObject>) getIntent().getSerializableExtra("subjects");
		if (subjects == null) {
			subjects = new ArrayList<GiraObject>(0);
		}
		// Defaults to the first subject when the launcher passes no index.
		currentIndex = getIntent().getIntExtra("currentIndex", 0);
		
		// Built before any touch arrives, because onTouchEvent forwards every event to this
		// detector.
		gestureDetector = new GestureDetector(new OnGestureListener());
		
		setContentView(R.layout.journeys);
		
		// Created once but registered only in onResume and unregistered in onPause. The pairing
		// must stay balanced, because unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		syncReceiver = new JourneySyncBroadcastReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		final IntentFilter intentFilter = new IntentFilter("cn.lordatix.jtgb.intent.action.SYNC_GIRA_DB_COMPLETED");
		registerReceiver(syncReceiver, intentFilter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(syncReceiver);
	}

	/**
	 * 制作手势感应
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A fling that a subclass handles returns true and consumes the event; otherwise the
		// default handling runs.
		return (gestureDetector.onTouchEvent(event) ? true : super.onTouchEvent(event));
	}
	
	/**
	 * 增加一个标签页
	 * 
	 * @param tag 标签页的tag
	 * @param label 标签页的title
	 * @param icon 标签页的icon
	 * @param intent 标签页的内容
	 */
	protected void addTab(String tag, String label, Drawable icon, Intent intent) {
		final TabHost tabHost = getTabHost();
        
        // Each tab gets its own freshly inflated indicator. It is inflated without a parent
        // because TabHost attaches it.
        final View tabIndicator = getLayoutInflater().inflate(R.layout.journey_tab_indicator, null);
        
        final ImageView ivIcon = (ImageView) tabIndicator.findViewById(R.id.ivIcon);
        ivIcon.setImageDrawable(icon);
        
        final TextView tvLabel = (TextView) tabIndicator.findViewById(R.id.tvLabel);
        tvLabel.setText(label);
        
        // The content intent launches an activity inside the tab, and the tag names that tab.
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(tabIndicator).setContent(intent));
	}
	
	
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		
		// Relies on the journeys layout, set in onCreate, containing tvTitle.
		final TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(title);
	}
	
	/**
	 * 顶部的按钮
	 */
	/** 搜索 */
	public void onSearch(View v) {
		
	}
	
	/** 团队成员 */
	public void onTeamMember(View v) {
		
	}
	
	/** 回到首页 */
	public void onHome(View v) {
		
	}
	
	
	/** 前往地球仪 */
	public void gotoEarth(View v) {
		// With three subjects and currentIndex 3 the check fails and nothing opens.
		if (subjects != null && subjects.size() > currentIndex) {
			new OpenMap(this).execute(subjects.get(currentIndex));
		}
	}
	
	/** 下载副本 */
	public void onDownload(View v) {
		final Intent intent = new Intent(this, DownloadActivity.class);
		// DownloadActivity is still started when no subject is current, just without the extra.
		if (subjects != null && subjects.size() > currentIndex) {
			intent.putExtra("subject", subjects.get(currentIndex));
		}
		startActivity(intent);
	}
	
	/** 修改 */
	public void onEdit(View v) {
		
	}
	
	/** 收藏 */
	public void onFavorite(View v) {
		
	}
	
	/** 更新 */
	public void onSync(final View v) {
		final Context context = v.getContext();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.confirm_update_journeys);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   // Kept in a field so the broadcast receiver can dismiss it once the sync
	        	   // service reports back.
	        	   progressDialog = new ProgressDialog(context);
	        	   progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        	   progressDialog.setMessage(getText(R.string.please_wait));
	        	   progressDialog.setIndeterminate(false);
	        	   progressDialog.setCancelable(true);
	        	   progressDialog.show();
	        	   
	        	   // The service is addressed only by action. Completion returns as the
	        	   // SYNC_GIRA_DB_COMPLETED broadcast this activity listens for.
	        	   final Intent syncIntent = new Intent("cn.lordatix.jtgb.intent.action.SYNC_GIRA_DB");
	        	   startService(syncIntent);
	           }
	    });
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   // user cancelled the dialog
	           }
	    });
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/** 手绘地图 */
	public void onHandDrawing(View v) {
		// Only Location subjects are looked up for a hand-drawn map; any other subject type does
		// nothing.
		if (subjects.size() > currentIndex && subjects.get(currentIndex) instanceof Location) {
			final GirandroidApplication application = (GirandroidApplication) this.getApplication();
			final MapFactory factory = (MapFactory) application.getGirandroidFactory(" MAP_FACTORY");
			final MapFacade mapFacade = (MapFacade) factory.getFacade();
			
			final HandDrawingMap map = mapFacade.getHandDrawingMapOfLocation((Location) subjects.get(currentIndex));
			if (map != null) {
				// The map counts as downloaded only if the directory built from the download root,
				// the map path and the image exists; otherwise the user is told to download it
				// first.
				String path = GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY+File.separator+map.getPath()+
						File.separator+map.getImage()+File.separator;
				if (! new File(path).exists()) {
					Toast.makeText(getApplication(), R.string.download_prompt, Toast.LENGTH_SHORT).show();
				} else {
					final Intent intent = new Intent(this, HandDrawingMapActivity.class);
					intent.putExtra("subject", map);
					intent.putExtra("location", (Location) subjects.get(currentIndex));
					startActivity(intent);
				}
			} else {
				Log.d(TAG, "no handDrawingMap");
				Toast.makeText(getApplication(), R.string.no_handdrawing_map, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	/** 在百度地图中显示位置 */
	public void gotoGoogleMap(View v) {
		if (subjects.size() > currentIndex && subjects.get(currentIndex) instanceof Location) {
			try {
				final Location location = (Location) subjects.get(currentIndex);
				// Builds an intent URI carrying latitude,longitude and the URI-encoded name and
				// street. A parse error, a missing target app or a missing place or address all
				// throw, and the catch below turns any of them into the not-installed prompt.
				final Intent intent = Intent.getIntent("intent://map/marker?location=" + location.getPlace().getEarthPoint().getLatitude() + "," + location.getPlace().getEarthPoint().getLongitude() + "&title="+Uri.encode(location.getName())+"&content=" + Uri.encode(location.getPlace().getAddress().getStreet()) + "&src=btrip|banwoyou#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
				// Keeps the launched map activity out of the recent-tasks list.
				intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.baidu_map_not_install_prompt, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	// ---------- Inner class ----------
	private class JourneySyncBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "JourneySyncBroadcastReceiver.onReceive: "+ intent);
			// The dialog may be absent or already closed, since it is cancelable and a broadcast
			// can arrive without this activity starting the sync. Clearing the field drops the
			// reference.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			
			final String errorMessage = intent.getStringExtra("error");
			// A missing or empty error extra means success; otherwise the service's message is
			// shown as-is.
			if (TextUtils.isEmpty(errorMessage)) {
				Toast.makeText(getApplication(), R.string.synchronize_complete, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplication(), errorMessage, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 侦听手势
	 */
    private class OnGestureListener extends  GestureDetector.SimpleOnGestureListener {
    	@Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Threshold is 20 pixels per second. A fling at velocityX 150 goes to the previous
            // subject and one at -150 to the next; anything between -20 and 20 falls through to
            // the default, which returns false.
            if (velocityX > 20) { // 向右
            	return onFlingPrev();
            } else if (velocityX < -20) { // 向左
            	return onFlingNext();
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        } 
    }
    
    /** 滑动至上一个 */
    protected boolean onFlingPrev() {
    	// Returning false by default leaves the event to super.onTouchEvent until a subclass
    	// handles paging.
    	return false;
    }
    
    /** 滑动至下一个 */
    protected boolean onFlingNext() {
    	return false;
    }
    
    /**
     * 获取当前显示的subject对象
     * @return
     */
    public GiraObject getCurrentSubject() {
    	// Returns null rather than throwing when currentIndex is past the end or the list is
    	// empty.
    	if (subjects != null && subjects.size() > currentIndex) {
    		return subjects.get(currentIndex);
    	} else {
    		return null;
    	}
    }
    
    
}
