/*
 * Runs a three-step tipoff form in one container. onCreate shows step one, and the step fragments
 * call gotoStepTwo and gotoStepThree to move forward and the setters to store what the user
 * entered here. submitTipoff copies every stored value into a SubmitTipoffTask and runs it, while
 * showProgress and hideProgress add and remove one tagged progress dialog. The back key walks back
 * through the steps and closes the activity from step one.
 */
package cn.lordatix.jtgb.fm927.component;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.fm927.fragment.ProgressDialogFragment;
import cn.lordatix.jtgb.fm927.fragment.TipoffStepOneFgt;
import cn.lordatix.jtgb.fm927.fragment.TipoffStepThreeFgt;
import cn.lordatix.jtgb.fm927.fragment.TipoffStepTwoFgt;
import cn.lordatix.jtgb.fm927.task.SubmitTipoffTask;

/**
 * 927提交报料activity
 */
public class FM927SubmitTipOffAct extends FragmentActivity {

	/**
	 * Filled in by the step fragments through the setters below; a value that was never set goes
	 * to the task as null.
	 */
	private String mUserName;
	private String mUserPhone;
	private String mUserMobile;
	private String mUserMail;

	private String mTitle;
	private String mContent;
	private String[] mPictures;
	private String[] mRecords;
	private String mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fm927_act_submit_tip_off);

		// On recreation the fragment manager restores the steps already added, so adding step one
		// again would stack a second copy over them.
		if (savedInstanceState == null) {
			Fragment fgt = new TipoffStepOneFgt();
			FragmentManager fgtMgr = getSupportFragmentManager();
			FragmentTransaction ts = fgtMgr.beginTransaction();
			ts.add(R.id.group_content, fgt, "step_one");
			// Step one goes on the back stack too, so while only step one is shown the entry count
			// is 1.
			ts.addToBackStack(null);
			ts.commit();
		}
	}
	@Override
	public void onBackPressed() {
		FragmentManager fgtMgr = getSupportFragmentManager();
		// Popping the last entry would remove step one and leave the container empty, so at one
		// entry the activity finishes instead; e.g. on step three the count is 3 and back returns
		// to step two.
		if (fgtMgr.getBackStackEntryCount() > 1) {
			fgtMgr.popBackStack();
		} else {
			finish();
		}
	}

	public void gotoStepTwo() {
		Fragment fgt = new TipoffStepTwoFgt();
		FragmentManager fgtMgr = getSupportFragmentManager();
		Fragment fgtStepOne = fgtMgr.findFragmentByTag("step_one");
		FragmentTransaction ts = fgtMgr.beginTransaction();
		// Hiding and adding in one back-stack transaction lets a pop undo both, removing step two
		// and showing step one again.
		ts.hide(fgtStepOne);
		ts.add(R.id.group_content, fgt, "step_two");
		ts.addToBackStack(null);
		ts.commit();
	}

	public void gotoStepThree() {
		Fragment fgt = new TipoffStepThreeFgt();
		FragmentManager fgtMgr = getSupportFragmentManager();
		Fragment fgtStepTwo = fgtMgr.findFragmentByTag("step_two");
		FragmentTransaction ts = fgtMgr.beginTransaction();
		ts.hide(fgtStepTwo);
		ts.add(R.id.group_content, fgt, "step_three");
		ts.addToBackStack(null);
		ts.commit();
	}

	public void showProgress() {
		FragmentManager fgtMgr = getSupportFragmentManager();
		Fragment dlg = fgtMgr
				.findFragmentByTag("progress_dialog");
		// The tag lookup keeps repeated calls from stacking several dialogs.
		if (dlg == null) {
			dlg = new ProgressDialogFragment();
			Bundle bundle = new Bundle();
			bundle.putString("message", "提交中......");
			dlg.setArguments(bundle);
			FragmentTransaction ft = fgtMgr.beginTransaction();
			ft.add(dlg, "progress_dialog");
			// Allowing state loss lets this run after the activity has saved its state, where a
			// plain commit would throw IllegalStateException.
			ft.commitAllowingStateLoss();
		}
	}

	public void hideProgress() {
		FragmentManager fgtMgr = getSupportFragmentManager();
		Fragment dlg = fgtMgr
				.findFragmentByTag("progress_dialog");
		if (dlg != null) {
			FragmentTransaction ft = fgtMgr.beginTransaction();
			ft.remove(dlg);
			ft.commitAllowingStateLoss();
		}
	}

	public void setUserName(String name) {
		mUserName = name;
	}

	public void setUserPhone(String phone) {
		mUserPhone = phone;
	}

	public void setUserMobile(String mobile) {
		mUserMobile = mobile;
	}

	public void setUserMail(String email) {
		mUserMail = email;
	}

	/**
	 * A String argument resolves to this overload rather than Activity.setTitle(CharSequence), so
	 * it stores the tipoff title and leaves the window title as it is.
	 */
	public void setTitle(String title) {
		mTitle = title;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public void setPictures(String[] pathes) {
		mPictures = pathes;
	}

	public void setRecords(String[] records) {
		mRecords = records;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		this.mType = type;
	}

	public void submitTipoff() {
		SubmitTipoffTask task = new SubmitTipoffTask(this);
		task.setUserName(mUserName);
		task.setUserPhone(mUserPhone);
		task.setUserMobile(mUserMobile);
		task.setUserMail(mUserMail);
		task.setTitle(mTitle);
		task.setContent(mContent);
		task.setPictures(mPictures);
		task.setRecords(mRecords);
		task.setType(mType);
		task.execute();
	}

	public void onReturn(View view) {
		finish();
	}

}
