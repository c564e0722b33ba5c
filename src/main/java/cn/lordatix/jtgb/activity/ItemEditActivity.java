/*
 * Edits one Item taken from the "subjects" list at "currentIndex". It writes the changed name,
 * comments and update time through JourneyFacade, then hands the Item back to the caller as
 * "returnitem" with RESULT_OK.
 */
package cn.lordatix.jtgb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.facade.JourneyFacade;

import gira.domain.GiraObject;
import gira.domain.Item;

import java.util.ArrayList;

/**
 * 编辑项目的名称与说明。保存后写回 gira.db，并以 "returnitem" 返回修改后的 Item。
 */
public class ItemEditActivity extends Activity {
	private Item item;
	private EditText etName;
	private EditText etComments;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_edit);

		ArrayList<GiraObject> subjects = (ArrayList<GiraObject>) getIntent().getSerializableExtra("subjects");
		// The entry at currentIndex (default 0) must be an Item, otherwise the cast fails.
		item = (Item) subjects.get(getIntent().getIntExtra("currentIndex", 0));

		etName = (EditText) findViewById(R.id.etName);
		etComments = (EditText) findViewById(R.id.etComments);
		etName.setText(item.getName());
		etComments.setText(item.getComments());
	}

	/** 保存 */
	public void onSave(View v) {
		item.setName(etName.getText().toString());
		item.setComments(etComments.getText().toString());
		// The update time is set before the database write so that the stored row carries it.
		item.setUpdateTimeMillis(System.currentTimeMillis());

		JourneyFacade journeyFacade = (JourneyFacade) ((GirandroidApplication) getApplication())
				.getGirandroidFactory("JOURNEY_FACTORY").getFacade();
		journeyFacade.updateItem(item);

		Intent data = new Intent();
		data.putExtra("returnitem", item);
		setResult(RESULT_OK, data);
		finish();
	}

	/** 取消 */
	public void onCancel(View v) {
		// Leaves without setResult, so the caller gets RESULT_CANCELED and no data.
		finish();
	}
}
