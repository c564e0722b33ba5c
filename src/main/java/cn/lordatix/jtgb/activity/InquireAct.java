/*
 * Collects a feedback form and submits it in the background. The form has name, telephone, title
 * and content fields plus a type chosen from a fixed list. onSubmit first requires network
 * availability, then calls verify. verify checks the four text fields in order and stops at the
 * first empty one with a dialog whose confirm button focuses that field. Only when all four are
 * filled is SubmitInquireTask started with five strings in a fixed order, the type being whatever
 * label tvType currently shows, as set by the dialog in onTypeClicked.
 */
package cn.lordatix.jtgb.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.asynctask.SubmitInquireTask;
import cn.lordatix.jtgb.util.NetworkUtil;

import com.google.analytics.tracking.android.EasyTracker;
import com.umeng.analytics.MobclickAgent;

public class InquireAct extends FragmentActivity {

	private EditText etName, etTelephone, etTitle, etContent;
	private TextView tvType;
	/**
	 * Five fixed type labels; the first is the default, and the label text itself is what gets
	 * submitted.
	 */
	private String[] types = new String[] { "建议", "批评", "投诉", "求助", "其它" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_inquire);
		etName = (EditText) findViewById(R.id.etName);
		etTelephone = (EditText) findViewById(R.id.etTelephone);
		etTitle = (EditText) findViewById(R.id.etTitle);
		etContent = (EditText) findViewById(R.id.etContent);
		tvType = (TextView) findViewById(R.id.tvType);
		tvType.setText(types[0]);
	}
	
	public void onBack(View v) {
		finish();
	}
	
	/**
	 * Returns true only when all four fields are non-empty; per call only the first empty field,
	 * checked from name down to content, gets a dialog. Whitespace-only input passes because
	 * TextUtils.isEmpty checks only for null or zero length.
	 */
	private boolean verify() {
		boolean result = false;
		if(TextUtils.isEmpty(etName.getText().toString())) {
			new AlertDialog.Builder(this).setMessage(R.string.prompt_inquire_name_empty)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Focus moves once the user dismisses the dialog, landing on the field
						// that still needs input.
						etName.requestFocus();
					}
				}).show();
		} else if(TextUtils.isEmpty(etTelephone.getText().toString())) {
			new AlertDialog.Builder(this).setMessage(R.string.prompt_inquire_telephone_empty)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						etTelephone.requestFocus();
					}
				}).show();
		} else if(TextUtils.isEmpty(etTitle.getText().toString())) {
			new AlertDialog.Builder(this).setMessage(R.string.prompt_inquire_title_empty)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						etTitle.requestFocus();
					}
				}).show();
		} else if(TextUtils.isEmpty(etContent.getText().toString())) {
			new AlertDialog.Builder(this).setMessage(R.string.prompt_inquire_content_empty)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						etContent.requestFocus();
					}
				}).show();
		} else {
			result = true;
		}
		return result;
	}

	public void onSubmit(View v) {
		// Without a network neither validation nor sending happens.
		if (!NetworkUtil.checkNetworkAvailable(this)) {
			return;
		}
		if(verify()) {
			SubmitInquireTask task = new SubmitInquireTask(this);
			// Positional arguments in the order name, telephone, type label, title, content;
			// reordering them changes which value lands where in the task's params array.
			task.execute(etName.getText().toString(), etTelephone.getText().toString(), tvType.getText().toString(), etTitle.getText().toString(), etContent.getText().toString());
		}
	}

	public void onTypeClicked(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Preselects the entry whose text equals the current label, falling back to the first
		// entry when none matches.
		int index = 0;
		for (int i = 0; i < types.length; i++) {
			if(tvType.getText().equals(types[i])) {
				index = i;
				break;
			}
		}
		builder.setSingleChoiceItems(types, index, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Choosing an entry updates the label and closes the dialog at once, with no
				// separate confirm step.
				tvType.setText(types[which]);
				dialog.dismiss();
			}
		}).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Google Analytics activity tracking, paired with onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
