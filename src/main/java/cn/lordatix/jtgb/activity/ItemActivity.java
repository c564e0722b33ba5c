/*
 * Shows one Item picked from the inherited subjects list at currentIndex, with a single summary
 * tab and most header buttons hidden. Flinging relaunches this activity at the neighbouring index
 * with the same list and finishes the current instance, so moving between items creates a new
 * screen each time. The edit button appears only when a resource flag allows it and opens
 * ItemEditActivity for a result. On success the returned item has its locations rebound and is
 * shown in a fresh single-item instance.
 */
package cn.lordatix.jtgb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.datahelper.ItemDataHelper;

import gira.domain.GiraObject;
import gira.domain.Item;

import java.util.ArrayList;

public class ItemActivity extends JourneyBaseActivity {
	private Item item;
	private ItemDataHelper itemDataHelper;
	/**
	 * Request code that lets onActivityResult recognise the edit screen's result.
	 */
	private final int GOTOITEMEDIT = 1023;
	private long backPressedTime = 0;

	public ItemActivity() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		GirandroidApplication app = (GirandroidApplication) getApplication();
		itemDataHelper = new ItemDataHelper(app);

		// subjects and currentIndex are inherited and read only after super.onCreate; a null entry
		// leaves the screen with no tab and no title.
		item = (Item) subjects.get(currentIndex);
		if (item != null) {
			setTitle(item.getName());

			Intent intent = new Intent(this, DetailsTab.class);
			addTab("summary",
					getResources().getString(R.string.summary),
					getResources().getDrawable(R.drawable.tab_summary), intent);
		}

		// With just one tab, the tab strip is hidden.
		findViewById(android.R.id.tabs).setVisibility(View.GONE);

		LinearLayout ivDownload = (LinearLayout) findViewById(R.id.btnDownload);
		LinearLayout ivTeamMember = (LinearLayout) findViewById(R.id.btnTeamMember);
		LinearLayout ivHandDrawing = (LinearLayout) findViewById(R.id.btnHandDrawing);
		LinearLayout ivGoogleMap = (LinearLayout) findViewById(R.id.btnGoogleMap);
		ivDownload.setVisibility(View.GONE);
		ivTeamMember.setVisibility(View.GONE);
		ivHandDrawing.setVisibility(View.GONE);
		ivGoogleMap.setVisibility(View.GONE);

		// The resource boolean customization_item_edit decides whether the edit button and its
		// separator line are shown.
		if (!getResources().getBoolean(R.bool.customization_item_edit)) {
			findViewById(R.id.btnEdit).setVisibility(View.GONE);
			findViewById(R.id.header_seperate_line2).setVisibility(View.GONE);
		}else{
			findViewById(R.id.btnEdit).setVisibility(View.VISIBLE);
			findViewById(R.id.header_seperate_line2).setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

	}

	// fling to Prev Item
	@Override
	protected boolean onFlingPrev() {
		boolean bret = false;
		// Needs a previous index, e.g. currentIndex 3 opens index 2; at the first item the base
		// class's behaviour decides the result.
		if (subjects != null && currentIndex > 0 && subjects.size() > currentIndex - 1) {
			Intent intent = new Intent(this, ItemActivity.class);

			// The whole list is passed again so the new screen can keep flinging through it.
			intent.putExtra("subjects", subjects);
			intent.putExtra("currentIndex", currentIndex - 1);
			startActivity(intent);
			// Finishing keeps just one item screen on the back stack.
			this.finish();
			bret = true;
		}
		else bret = super.onFlingPrev();
		return bret;
	}

	// fling to Next Item
	@Override
	protected boolean onFlingNext() {

		boolean bret = false;
		// E.g. with 5 subjects at currentIndex 4, 5 > 5 fails and the base class handles the
		// fling.
		if (subjects != null && subjects.size() > currentIndex + 1) {
			Intent intent = new Intent(this, ItemActivity.class);
			intent.putExtra("subjects", subjects);
			intent.putExtra("currentIndex", currentIndex + 1);
			startActivity(intent);
			this.finish();
			bret = true;
		}
		else bret = super.onFlingNext();
		return bret;
	}

	@Override
	public void onEdit(View v) {
		Intent intent = new Intent(this, ItemEditActivity.class);
		boolean creatItemFlag = false;
		// Passes false under "creatitemflag" together with the list and index of the item being
		// edited.
		intent.putExtra("creatitemflag", creatItemFlag);
		intent.putExtra("subjects", subjects);
		intent.putExtra("currentIndex", currentIndex);
		startActivityForResult(intent, GOTOITEMEDIT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled edits leave this screen as it is.
		if (resultCode == RESULT_OK) {
			Item item;
			switch (requestCode) {
			case GOTOITEMEDIT:
				item = (Item) data.getExtras().getSerializable("returnitem");
				if (item != null) {
					int i;
					// Locations are rebound to the returned item before it is shown.
					itemDataHelper.bindLocationsOfItem(item, item.getLocations());
					// The new screen gets a list holding only the edited item at index 0, so this
					// list gives it no neighbours to fling to.
					ArrayList<GiraObject> subjects = new ArrayList<GiraObject>();
					subjects.add(item);
					i = 0;
					Intent intent = new Intent(this, ItemActivity.class);
					intent.putExtra("subjects", subjects);
					intent.putExtra("currentIndex", i);
					startActivity(intent);
				}

				// Runs for every OK result of the edit request, even when no item came back, so
				// the screen closes in that case too.
				finish();
				break;
			default:
				break;
			}
		}
	}
}
