/*
 * Lets the user choose between searching journeys by day count or locations by grade, each value
 * picked as an index into a string array through OptionsAct. The current choice lives in static
 * fields of SearchActivity. onCreate reads those fields, and onConfirm or onNoLimit writes them
 * back before returning a result Intent, so the next opening of this screen shows the last
 * confirmed state.
 */
package cn.lordatix.jtgb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.lordatix.jtgb.R;

import gira.domain.Journey;
import gira.domain.Location;
import gira.domain.pojo.SearchCondition;

/**
 * 高级搜索设置：搜行程（按天数）或景点（按星级），天数与星级在 OptionsAct 里选。上次的选择记在 SearchActivity 的静态变量里。
 * 确定时返回 isAdvancedSerach=111、searchCondition 与条件说明 searchConditionChildStr；不限时返回 110。
 */
public class AdvancedSearchSeetingActivity extends Activity {
	private RadioButton rbJourney;
	private RadioButton rbLocation;
	private TextView tvDays;
	private TextView tvGrade;
	private String[] daysOptions;
	private String[] gradeOptions;
	/**
	 * Index into daysOptions, not a count of days; 0 is the first option, which is also where an
	 * unset flag of -1 lands.
	 */
	private int days;
	private int grade;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advanced_search_setting);

		rbJourney = (RadioButton) findViewById(R.id.rbJourney);
		rbLocation = (RadioButton) findViewById(R.id.rbLocation);
		tvDays = (TextView) findViewById(R.id.tvDays);
		tvGrade = (TextView) findViewById(R.id.tvGrade);
		daysOptions = getResources().getStringArray(R.array.advanced_search_days_options);
		gradeOptions = getResources().getStringArray(R.array.advanced_search_grade_options);

		rbJourney.setChecked(SearchActivity.ADVANCED_SERACH_FOR_JOURNEY);
		rbLocation.setChecked(!SearchActivity.ADVANCED_SERACH_FOR_JOURNEY);
		// -1 表示还没选过，即不限
		days = Math.max(SearchActivity.JOURNEY_DAYS_FLAG, 0);
		grade = Math.max(SearchActivity.GRADE_FLAG, 0);
		tvDays.setText(daysOptions[days]);
		tvGrade.setText(gradeOptions[grade]);
	}

	/** 选天数（requestCode 1）或星级（2） */
	public void onChoose(View v) {
		boolean forDays = v.getId() == R.id.tvDays;
		Intent intent = new Intent(this, OptionsAct.class);
		intent.putExtra("options", forDays ? daysOptions : gradeOptions);
		intent.putExtra("selected", forDays ? days : grade);
		startActivityForResult(intent, forDays ? 1 : 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		// Request codes match onChoose: 1 carries a days index and 2 a grade index; a missing
		// extra keeps the old value.
		if (requestCode == 1) {
			days = data.getIntExtra("selected", days);
			tvDays.setText(daysOptions[days]);
		} else if (requestCode == 2) {
			grade = data.getIntExtra("selected", grade);
			tvGrade.setText(gradeOptions[grade]);
		}
	}

	/** 确定 */
	public void onConfirm(View v) {
		// The statics are written first so that the condition built below and the next visit both
		// see the confirmed values.
		SearchActivity.ADVANCED_SERACH_FOR_JOURNEY = rbJourney.isChecked();
		SearchActivity.JOURNEY_DAYS_FLAG = days;
		SearchActivity.GRADE_FLAG = grade;

		SearchCondition condition = new SearchCondition();
		String childStr;
		if (SearchActivity.ADVANCED_SERACH_FOR_JOURNEY) {
			condition.set_class(Journey.class.getName());
			// Stores the option index, so choosing the third days option sends 2.
			condition.setDays(SearchActivity.JOURNEY_DAYS_FLAG);
			childStr = getString(R.string.journey) + " " + daysOptions[days];
		} else {
			condition.set_class(Location.class.getName());
			condition.setGrade(SearchActivity.GRADE_FLAG);
			childStr = getString(R.string.location) + " " + gradeOptions[grade];
		}

		Intent data = new Intent();
		data.putExtra("isAdvancedSerach", SearchActivity.IS_ADVANCED_SERACH);
		data.putExtra("searchCondition", condition);
		data.putExtra("searchConditionChildStr", childStr);
		setResult(RESULT_OK, data);
		finish();
	}

	/** 不限：清除高级条件 */
	public void onNoLimit(View v) {
		// Resets to the defaults, which onCreate shows as the first option of each list.
		SearchActivity.ADVANCED_SERACH_FOR_JOURNEY = true;
		SearchActivity.JOURNEY_DAYS_FLAG = -1;
		SearchActivity.GRADE_FLAG = -1;

		Intent data = new Intent();
		data.putExtra("isAdvancedSerach", SearchActivity.NOT_ADVANCED_SERACH);
		setResult(RESULT_OK, data);
		finish();
	}
}
