/*
 * Loads a journey through JourneyFacade by the "_id" extra, appends it to the inherited subjects
 * list and points currentIndex at it. It then adds summary, details and location tabs that work on
 * that current subject.
 */
package cn.lordatix.jtgb.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.facade.JourneyFacade;

import gira.domain.Journey;

/**
 * 行程页面：按 "_id" 从 gira.db 读出行程，分概要、详情、景点三个标签页显示。
 */
public class JourneyActivity extends JourneyBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		JourneyFacade journeyFacade = (JourneyFacade) ((GirandroidApplication) getApplication())
				.getGirandroidFactory("JOURNEY_FACTORY").getFacade();
		// -1 is the fallback when no id is passed; when no journey comes back, neither the title
		// nor any tab is set.
		Journey journey = journeyFacade.getJourney(getIntent().getLongExtra("_id", -1));
		if (journey != null) {
			subjects.add(journey);
			// Points at the entry just added, so the current subject is this journey even if
			// subjects already held entries.
			currentIndex = subjects.size() - 1;
			setTitle(journey.getName());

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
	}
}
