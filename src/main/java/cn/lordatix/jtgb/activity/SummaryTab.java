/*
 * Shows a summary of the subject held by the enclosing JourneyBaseActivity, picking a layout by
 * the subject's runtime type. A journey gets a list of labelled rows filled by the inner adapter,
 * a day shows its schedule text, and a location shows its coordinates through a formatted string
 * resource. Any other subject, or none, leaves the content view unset.
 */
package cn.lordatix.jtgb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.lordatix.jtgb.R;

import gira.domain.Day;
import gira.domain.GiraObject;
import gira.domain.Journey;
import gira.domain.Location;

import java.text.SimpleDateFormat;

public class SummaryTab extends Activity{
	private JourneyBaseActivity parentActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getParent is cast directly, so this activity must be hosted as a child of a
		// JourneyBaseActivity.
		parentActivity = (JourneyBaseActivity)getParent();
		GiraObject subject = parentActivity.getCurrentSubject();
		if(subject != null){
			if(subject instanceof Journey){
				setContentView(R.layout.summary_journey);
				ListView listView = (ListView)findViewById(R.id.summary_journey_listview);
				JourneySummaryAdapter adapter = new JourneySummaryAdapter();
				listView.setAdapter(adapter);
			}else if(subject instanceof Day){
				setContentView(R.layout.summary_day);
				TextView tvDaySchedule = (TextView)findViewById(R.id.tvDaySchedule);
				Day day = (Day)subject;
				tvDaySchedule.setText(day.getSchedule());
			}else if(subject instanceof Location){
				setContentView(R.layout.summary_location);
				Location location = (Location)subject;
				TextView tvEarthPoint = (TextView)findViewById(R.id.tvEarthPoint);
				String strEarthPoint = getResources().getString(R.string.location_earth_point);
				// The format string receives longitude, latitude and altitude in that order, so
				// its placeholders must match that order and count.
				strEarthPoint = String.format(strEarthPoint, location.getPlace().getEarthPoint().getLongitude(), 
				                                      location.getPlace().getEarthPoint().getLatitude(), 
				                                      location.getPlace().getEarthPoint().getAltitude());
				tvEarthPoint.setText(strEarthPoint);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	class JourneyAdapterHolder {
		TextView tvLeft;
		TextView tvMiddle;
	}

	/**
	 * Each row pairs a label from summary_journey_labels with a journey field. The row count
	 * follows the label array, so its length decides how many of the cases below are reached.
	 */
	class JourneySummaryAdapter extends BaseAdapter {
		private String[] labels = null;
		private JourneyAdapterHolder holder = null;
		private WindowManager manager = null;
		Journey journey = null;
		/**
		 * The travel date pattern is read from the item_details_dateformat string resource.
		 */
		SimpleDateFormat sdf1 = new SimpleDateFormat(getResources().getString(R.string.item_details_dateformat));
		SimpleDateFormat sdf2 = new SimpleDateFormat("kk:mm");
		private int customisedUserId;

		public JourneySummaryAdapter() {
			labels = getResources()
					.getStringArray(R.array.summary_journey_labels);
			manager = getWindowManager();
			journey = (Journey) parentActivity.getCurrentSubject();
			// This integer resource decides below whether the travel-date row is present.
			customisedUserId = getResources().getInteger(R.integer.customization_user_id);
		}

		@Override
		public int getCount() {
			return labels != null ? labels.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.summary_journey_item, null);
				// holder is a single adapter field reassigned on every call; the per-row holder
				// lives in the view's tag.
				holder = new JourneyAdapterHolder();
				holder.tvLeft = (TextView) convertView
						.findViewById(R.id.tvLeft);
				holder.tvMiddle = (TextView) convertView
						.findViewById(R.id.tvMiddle);
				convertView.setTag(holder);
			} else {
				holder = (JourneyAdapterHolder) convertView.getTag();
			}

			holder.tvLeft.setText(labels[position]);
			// The label width is a fifth of the display width, e.g. 216 px on a screen 1080 px
			// wide.
			holder.tvLeft.setWidth(manager.getDefaultDisplay().getWidth() / 5);

			// Only the field index shifts; labels[position] above used the unshifted index. With a
			// user id other than 4, row 2 shows case 3 (day count), row 3 shows case 4, and so on,
			// so the travel date is skipped and the label array must omit its label.
			if(position > 1 && customisedUserId != 4){//当用户ID != 4的时候，左侧标签的下标要加1
				position++;
			}
			switch (position) {
			case 0:
				holder.tvMiddle.setText(journey.getName());
				break;
			case 1:
				holder.tvMiddle.setText(journey.getDepartureRegion().getName());
				break;
			case 2:
				String travelDate = sdf1.format(journey.getTravelDate());
				holder.tvMiddle.setText(travelDate);
				break;
			case 3:
				// Shows the day count followed by the journey_length_unit string, e.g. a three-day
				// journey shows "3" plus the unit.
				holder.tvMiddle.setText(journey.getDays().size() + getResources().getString(R.string.journey_length_unit));
				break;
			case 4:
				holder.tvMiddle.setText(journey.getTips());
				break;
			case 5:
				holder.tvMiddle.setText(journey.getDescription());
				break;
			case 6:
				String properties = journey.getProps();
				// Organisation and group names appear only when props is non-empty. Otherwise the
				// text is cleared, which also wipes text left on a recycled row.
				if(properties == null || properties.equals("")){
					holder.tvMiddle.setText("");
					
				}else{
					String orgName = journey.getOrgName();
					String groupName = journey.getGroupName();
					holder.tvMiddle.setText(orgName + " " + groupName);
				}
				break;
			default:
				break;
			}

			return convertView;
		}
	}
	
}
