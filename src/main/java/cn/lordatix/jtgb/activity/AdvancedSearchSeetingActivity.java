package cn.lordatix.jtgb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;

import cn.lordatix.jtgb.R;

import gira.domain.Journey;
import gira.domain.Location;
import gira.domain.pojo.SearchCondition;

/**
 * 高级搜索设置：搜行程（按天数）或景点（按星级）。上次的选择记在 SearchActivity 的静态变量里。
 * 确定时返回 isAdvancedSerach=111、searchCondition 与条件说明 searchConditionChildStr；不限时返回 110。
 */
public class AdvancedSearchSeetingActivity extends Activity {
	private RadioButton rbJourney;
	private RadioButton rbLocation;
	private Spinner spDays;
	private Spinner spGrade;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advanced_search_setting);

		rbJourney = (RadioButton) findViewById(R.id.rbJourney);
		rbLocation = (RadioButton) findViewById(R.id.rbLocation);
		spDays = (Spinner) findViewById(R.id.spDays);
		spGrade = (Spinner) findViewById(R.id.spGrade);

		rbJourney.setChecked(SearchActivity.ADVANCED_SERACH_FOR_JOURNEY);
		rbLocation.setChecked(!SearchActivity.ADVANCED_SERACH_FOR_JOURNEY);
		// -1 表示还没选过，即不限
		spDays.setSelection(Math.max(SearchActivity.JOURNEY_DAYS_FLAG, 0));
		spGrade.setSelection(Math.max(SearchActivity.GRADE_FLAG, 0));
	}

	/** 确定 */
	public void onConfirm(View v) {
		SearchActivity.ADVANCED_SERACH_FOR_JOURNEY = rbJourney.isChecked();
		SearchActivity.JOURNEY_DAYS_FLAG = spDays.getSelectedItemPosition();
		SearchActivity.GRADE_FLAG = spGrade.getSelectedItemPosition();

		SearchCondition condition = new SearchCondition();
		String childStr;
		if (SearchActivity.ADVANCED_SERACH_FOR_JOURNEY) {
			condition.set_class(Journey.class.getName());
			condition.setDays(SearchActivity.JOURNEY_DAYS_FLAG);
			childStr = getString(R.string.journey) + " " + spDays.getSelectedItem();
		} else {
			condition.set_class(Location.class.getName());
			condition.setGrade(SearchActivity.GRADE_FLAG);
			childStr = getString(R.string.location) + " " + spGrade.getSelectedItem();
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
		SearchActivity.ADVANCED_SERACH_FOR_JOURNEY = true;
		SearchActivity.JOURNEY_DAYS_FLAG = -1;
		SearchActivity.GRADE_FLAG = -1;

		Intent data = new Intent();
		data.putExtra("isAdvancedSerach", SearchActivity.NOT_ADVANCED_SERACH);
		setResult(RESULT_OK, data);
		finish();
	}
}
