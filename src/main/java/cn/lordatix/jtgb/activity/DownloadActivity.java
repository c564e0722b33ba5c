/*
 * Builds the download-management screen for a serialized `subject` extra. It collects that
 * subject's locations into a list: a Journey, Day or Item adds its `getLocations()`, a Location
 * adds itself, and any other type leaves the list empty. It hides the header buttons and adds two
 * DownloadsTab tabs, one with `clientStatus` 3 (in downloading) and one with 4 (downloaded). Each
 * tab indicator is inflated from a custom layout through the overridden addTab. The subject and
 * the collected locations are exposed through getters.
 */
package cn.lordatix.jtgb.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.lordatix.jtgb.R;

import gira.domain.Day;
import gira.domain.GiraObject;
import gira.domain.Item;
import gira.domain.Journey;
import gira.domain.Location;

import java.util.ArrayList;

public class DownloadActivity extends JourneyBaseActivity {

    private GiraObject subject = null;
	/**
	 * Stays empty when the extra is missing or the subject is of an unlisted type.
	 */
	private ArrayList<Location> locations = new ArrayList<Location>();
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	setTitle(getResources().getString(R.string.download_management));
    	
    	subject = (GiraObject)getIntent().getSerializableExtra("subject");
    	if (subject != null) {
    		if (subject instanceof Journey) {
    			locations.addAll(((Journey)subject).getLocations());
    		} else if (subject instanceof Day) {
    			locations.addAll(((Day)subject).getLocations());
    		} else if (subject instanceof Item) {
    			locations.addAll(((Item)subject).getLocations());
    		} else if (subject instanceof Location) {
    			// A Location subject stands for itself, so the list then has one entry.
    			locations.add((Location)subject);
    		}
    	}
    	
    	LinearLayout layout = (LinearLayout)findViewById(R.id.header_btns);
    	layout.setVisibility(View.GONE);
    	
    	Intent intent = new Intent(this, DownloadsTab.class);
    	// DownloadsTab treats 3 as the in-progress tab: it registers for progress broadcasts and
    	// reports downloads as completed. It treats 4 as the downloaded tab, which reports
    	// completions as synced.
    	intent.putExtra("clientStatus", 3);
    	addTab("indownloading", getResources().getString(R.string.indownloading), 
    			getResources().getDrawable(R.drawable.tab_not_downloaded), intent);
    	
    	intent = new Intent(this, DownloadsTab.class);
    	intent.putExtra("clientStatus", 4);
    	addTab("downloaded", getResources().getString(R.string.downloaded), 
    			getResources().getDrawable(R.drawable.tab_downloaded), intent);
    }

	/**
	 * Replaces the base indicator with an inflated `journey_tab_indicator` view showing the given
	 * icon and title, and uses the intent as the tab's content.
	 */
	@Override
	protected void addTab(String tag, String title, Drawable icon,
			Intent intent) {
        TabHost tabHost = getTabHost();
        
        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.journey_tab_indicator, null);
    	ImageView ivIcon = (ImageView)v.findViewById(R.id.ivIcon);
    	ivIcon.setImageDrawable(icon);
    	TextView tvTitle = (TextView)v.findViewById(R.id.tvLabel);
    	tvTitle.setText(title);
        
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(v).setContent(intent));
	}

	public GiraObject getSubject() {
		return subject;
	}
	
	public ArrayList<Location> getLocations() {
		return locations;
	}
}
