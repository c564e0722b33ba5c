/*
 * Renders the parent JourneyBaseActivity's current subject as an expandable list, with the list's
 * style chosen by subject type. For a Location subject it also creates a receiver and stores the
 * location id. That receiver is registered in onResume and removed in onStop, and it toasts only
 * when a download-done broadcast carries that same id. When a child screen started with
 * GOTOITEACTIVITY returns OK, the journey it names is reloaded through the journey facade and the
 * list is rebuilt. When GOTO_SYSTEM_VIDUO_PLAY returns, an audio-play broadcast is sent.
 */
package cn.lordatix.jtgb.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ExpandableListView;
import android.widget.Toast;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.facade.JourneyFacade;
import cn.lordatix.jtgb.facade.MapFacade;
import cn.lordatix.jtgb.factory.JourneyFactory;
import cn.lordatix.jtgb.view.DetailsListAdapter;

import gira.domain.GiraObject;
import gira.domain.Item;
import gira.domain.Journey;
import gira.domain.Location;

public class DetailsTab extends Activity {

	protected ExpandableListView detailsListView;
	private JourneyBaseActivity parentActivity;
	private DownloadBroadcastReceiver downloadBroadcastReceiver;
	/**
	 * Id of the Location shown here, used to filter download broadcasts; it stays -1 unless the
	 * subject is a Location.
	 */
	private long wipLocationId = -1;
	/**
	 * Request codes that onActivityResult switches on.
	 */
	public static final int GOTOITEACTIVITY = 289;
	public static final int GOTO_SYSTEM_VIDUO_PLAY = 531;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details);
        
        // The activity must be hosted as a child of a JourneyBaseActivity; with another parent the
        // cast throws, and with no parent the next line fails.
        parentActivity = (JourneyBaseActivity)getParent();
        GiraObject subject = parentActivity.getCurrentSubject(); 
        initDetialsListAdapter(subject);
    }
    
	@Override
	protected void onResume() {
		super.onResume();

		IntentFilter intentFilter2 = new IntentFilter(
				"cn.lordatix.jtgb.intent.action.DOWNLOAD_LOCATION_DONE");
		// The receiver exists only for Location subjects, so for other subjects no registration
		// happens.
		if (downloadBroadcastReceiver != null) {
			registerReceiver(downloadBroadcastReceiver, intentFilter2);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The receiver is registered in onResume but removed here in onStop, so registering and
		// removing are not paired one-to-one.
		if (downloadBroadcastReceiver != null) {
			try{
			unregisterReceiver(downloadBroadcastReceiver);
			}catch(IllegalArgumentException e){  
				//注销接收者时，如果执行了两次注销会抛出这个非法参数异常 
			}  
		}
	}

	/**
	 * Does nothing for a null subject. It is called from onCreate and again from onActivityResult,
	 * building a new adapter each time it runs.
	 */
	private void initDetialsListAdapter(GiraObject subject) {
		if (subject != null) {
			detailsListView = (ExpandableListView) findViewById(R.id.detailsList);
			// A cache colour hint of 0 is transparent, so the list background stays visible while
			// scrolling.
			detailsListView.setCacheColorHint(0);

			DetailsListAdapter adapter = new DetailsListAdapter(
					this, this, subject);
			detailsListView.setAdapter(adapter);
			
			if (subject instanceof Item) {
				detailsListView.setDivider(getResources().getDrawable(R.drawable.dashedline));
			} else if (subject instanceof Journey) {
				detailsListView.setChildDivider(getResources().getDrawable(R.drawable.dashedline));
				detailsListView.setPadding(10, 0, 10, 0);

				// Journeys open their first group only when one exists.
				if (adapter.getGroupCount() > 0)
					detailsListView.expandGroup(0);
			}
			
			// The adapter also handles child and group clicks.
			detailsListView.setOnChildClickListener(adapter);
			detailsListView.setOnGroupClickListener(adapter);
			
			// Location lists open their first two groups. This also creates the download receiver
			// and records the id its broadcasts must match; because this runs from onCreate, it
			// happens before the first onResume registers it.
			if (subject instanceof Location) {
				detailsListView.expandGroup(0);
				detailsListView.expandGroup(1);
						
				downloadBroadcastReceiver = new DownloadBroadcastReceiver();
				wipLocationId = subject.getId();
			}
		}
	}

	private class DownloadBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("cn.lordatix.jtgb.intent.action.DOWNLOAD_LOCATION_DONE".equals(intent.getAction())) {
				long downloadedId = intent.getLongExtra("id", -1);

				MapFacade mapFacade = (MapFacade) ((GirandroidApplication) getApplication())
						.getGirandroidFactory(" MAP_FACTORY").getFacade();

				Location downloadLocation = null;

				// Broadcasts for any other location are ignored.
				if (wipLocationId == downloadedId) {

					downloadLocation = mapFacade.findLocationById(downloadedId);

					// The name prefix stays empty if the location can no longer be found.
					String toastMsg = "";

					if (downloadLocation != null) {
						toastMsg = getString(R.string.location) + "[" + downloadLocation.getName() + "] ";
					}

					String error = intent.getStringExtra("error");
					// A missing or empty `error` extra counts as success; otherwise the error text
					// follows the prefix.
					if (TextUtils.isEmpty(error)) {
						Toast.makeText(getApplication(), toastMsg + getString(R.string.download_completed),
									Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplication(), toastMsg + error,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

	}
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case GOTOITEACTIVITY:
			// Any result other than OK returns before the `super` call.
			if (resultCode == Activity.RESULT_OK) {//判断要返回的数据是不是我们需要的  	
				//获取行程id	
					long journeyId = data.getLongExtra("journeyId", -1);
                //刷新DetailActivity
                JourneyFactory journeyFactory = (JourneyFactory)((GirandroidApplication) getApplication()).getGirandroidFactory("JOURNEY_FACTORY");
                JourneyFacade journeyFacade = (JourneyFacade) journeyFactory.getFacade();
                // The `journeyId` extra defaults to -1 when the returning screen does not supply
                // it.
                Journey j =  journeyFacade.getJourney(journeyId);
                initDetialsListAdapter(j);
			}
			else {  
				return;
			}break;
		case GOTO_SYSTEM_VIDUO_PLAY:
			// Sent whatever the result code is.
			Intent intentaudio = new Intent();  
			intentaudio.setAction("intent_action_play_audioplay");
			sendBroadcast(intentaudio);  
			break;
		default:
			break;
		}
			
		super.onActivityResult(requestCode, resultCode, data);
	}

	
}
