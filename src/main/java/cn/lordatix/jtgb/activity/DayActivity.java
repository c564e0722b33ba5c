/*
 * Shows one Day taken from the base activity's `subjects` list at `currentIndex`. The title is the
 * day's travel date, and three tabs (summary, details, location) are added only when that entry is
 * non-null. Five header buttons are always hidden. A fling to either side opens a fresh
 * DayActivity with the same list and the neighbouring index, then finishes the current one. When
 * there is no neighbour, the fling is left to the base class.
 */
package cn.lordatix.jtgb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.lordatix.jtgb.R;

import gira.domain.Day;

import java.text.SimpleDateFormat;

public class DayActivity extends JourneyBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Casts the entry at `currentIndex` to Day, so every entry reachable this way must be a
		// Day; the fling handlers pass `subjects` and `currentIndex` on as extras under those
		// names.
		Day day = (Day) subjects.get(currentIndex);

		if (day != null) {
			// Gives a four-digit year, then month and day, joined by hyphens, in the device's
			// default locale.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			setTitle(sdf.format(day.getTravelDate()));

			Intent intent = new Intent(this, SummaryTab.class);
			addTab("summary", getResources().getString(R.string.summary),
					getResources().getDrawable(R.drawable.tab_summary), intent);

			intent = new Intent(this, DetailsTab.class);
			addTab("details", getResources().getString(R.string.details),
					getResources().getDrawable(R.drawable.tab_details), intent);

			intent = new Intent(this, LocationsTab.class);
			addTab("location", getResources().getString(R.string.location),
					getResources().getDrawable(R.drawable.tab_location), intent);
		}
		
		// hide the header buttons
		LinearLayout ivDownload = (LinearLayout)findViewById(R.id.btnDownload);
		LinearLayout ivTeamMember = (LinearLayout)findViewById(R.id.btnTeamMember);
		LinearLayout ivHandDrawing = (LinearLayout)findViewById(R.id.btnHandDrawing);
		LinearLayout ivEdit = (LinearLayout)findViewById(R.id.btnEdit);
		LinearLayout ivGoogleMap = (LinearLayout)findViewById(R.id.btnGoogleMap);
		
		// These run even when `day` is null, so the current layout must contain all five views or
		// `findViewById` returns null and `setVisibility` fails.
		ivDownload.setVisibility(View.GONE);
		ivTeamMember.setVisibility(View.GONE);
		ivHandDrawing.setVisibility(View.GONE);
		ivEdit.setVisibility(View.GONE);
		ivGoogleMap.setVisibility(View.GONE);
	}
	
	protected boolean onFlingPrev() {
		boolean ret = false;

		// `currentIndex > 0` keeps `currentIndex - 1` at zero or above, and the size test keeps it
		// inside the list; at index 0 the gesture goes to the base class instead.
		if (subjects != null && currentIndex > 0
				&& subjects.size() > currentIndex - 1) {
			Intent intent = new Intent(this, DayActivity.class);
			intent.putExtra("subjects", subjects);
			intent.putExtra("currentIndex", currentIndex - 1);
			startActivity(intent);
			// Finishing after starting the neighbour keeps a single DayActivity on the back stack,
			// however many swipes are made.
			finish();
			ret = true;
		} else
			ret = super.onFlingPrev();

		return ret;
	}

	protected boolean onFlingNext() {
		boolean ret = false;

		// For example, with three subjects and `currentIndex` 2, the test is 3 > 3 and fails, so
		// the last day passes the fling to the base class.
		if (subjects != null && subjects.size() > currentIndex + 1) {
			Intent intent = new Intent(this, DayActivity.class);
			intent.putExtra("subjects", subjects);
			intent.putExtra("currentIndex", currentIndex + 1);
			startActivity(intent);
			finish();
			ret = true;
		} else
			ret = super.onFlingNext();

		return ret;
	}
}
