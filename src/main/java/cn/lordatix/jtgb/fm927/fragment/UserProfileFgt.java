/*
 * Shows the current user's nickname, email and mobile, each in a LabelEditText that can be
 * switched into edit mode. Turning editing on for a field saves its text and reveals the submit
 * button. Turning it off restores the saved text and hides the button once no field is still
 * editing. Submitting requires all three fields to be non-empty and then runs
 * UpdateUserProfileTask with them. The user service must come from DefaultServiceLocator before
 * init reads the current user, so onActivityCreated fetches it first.
 */
package cn.lordatix.jtgb.fm927.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.fm927.domain.User;
import cn.lordatix.jtgb.fm927.service.IUserService;
import cn.lordatix.jtgb.fm927.service.impl.DefaultServiceLocator;
import cn.lordatix.jtgb.fm927.task.UpdateUserProfileTask;
import cn.lordatix.jtgb.fm927.view.LabelEditText;

public class UserProfileFgt extends Fragment  implements View.OnClickListener {

	private LabelEditText mNickName;
	private LabelEditText mEmail;
	private LabelEditText mMobile;
	private Button mSubmitBtn;
	
	/**
	 * Text each field held when its editing was turned on; onDisableEditText writes it back into
	 * the field, dropping any unsubmitted changes.
	 */
	private String mOldNickName;
	private String mOldEmail;
	private String mOldMobile;
	private IUserService mUserService;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Looked up before init, which calls getCurrentUser on it.
		mUserService = (IUserService) DefaultServiceLocator.singleton().findService("FM927_USER_SERVICE");
		
		init();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fm927_fgt_user_profile, container, false);
		
		return fragmentView;
	}
	
	
	// //////////////////////////////// private /////////////////////
	
	private void init() {
		View fragmentView = getView();
		// The user is read once here; the fields are not refreshed from the service afterwards.
		User user =mUserService.getCurrentUser();
		
		mNickName = (LabelEditText) fragmentView.findViewById(R.id.et_user_name);
		mNickName.setText(user.getNickName());
		mEmail = (LabelEditText) fragmentView.findViewById(R.id.et_email);
		mMobile = (LabelEditText) fragmentView.findViewById(R.id.et_mobile);
		mSubmitBtn = (Button) fragmentView.findViewById(R.id.btn_submit);
		
		mEmail.setText(user.getEmail());
		mEmail.setVisibility(View.VISIBLE);;
		mMobile.setText(user.getMobile());
		mMobile.setVisibility(View.VISIBLE);

		mEmail.setOnEditTextListener(new LabelEditText.OnEditTextListener() {

			@Override
			public void onEnableEditText(LabelEditText view) {
				mOldEmail = view.getText().toString();
				enableSubmit();
			}

			@Override
			public void onDisableEditText(LabelEditText view) {
				view.setText(mOldEmail);
				disableSubmit();
			}});
		
		mMobile.setOnEditTextListener(new LabelEditText.OnEditTextListener() {

			@Override
			public void onEnableEditText(LabelEditText view) {
				mOldMobile = view.getText().toString();
				enableSubmit();
			}

			@Override
			public void onDisableEditText(LabelEditText view) {
				view.setText(mOldMobile);
				disableSubmit();
			}});
		
		mNickName.setOnEditTextListener(new LabelEditText.OnEditTextListener() {

			@Override
			public void onEnableEditText(LabelEditText view) {
				mOldNickName = view.getText().toString();
				enableSubmit();
			}

			@Override
			public void onDisableEditText(LabelEditText view) {
				view.setText(mOldNickName);
				disableSubmit();
			}});
		
	}
	
	private void enableSubmit() {
		mSubmitBtn.setVisibility(View.VISIBLE);
		// The click listener is attached here, each time editing starts, not in init, so the
		// button has no listener until some field first enters edit mode.
		mSubmitBtn.setOnClickListener(this);

	}
	
	private void disableSubmit() {
		// Hides the button only when all three fields are out of edit mode; for example, turning
		// off email while mobile is still editable leaves it visible.
		if(mEmail.isEditTextEnabled() == false && mMobile.isEditTextEnabled() == false && mNickName.isEditTextEnabled() == false) {
			mSubmitBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_submit:
			String userName = mNickName.getText().toString();
			String email    = mEmail.getText().toString();
			String mobile   = mMobile.getText().toString();
			
			// All three values are sent together, so even an unedited field must be non-empty;
			// otherwise a long toast is shown and no task runs.
			if(TextUtils.isEmpty(userName) || TextUtils.isEmpty(email) || TextUtils.isEmpty(mobile)) {
				Toast.makeText(getActivity(), "请将要修改的信息填写完整!", Toast.LENGTH_LONG).show();
			} else {
				updateUserProfile(userName,email,mobile);
			}
		}
	}

	
	private void updateUserProfile(String userName, String email, String mobile) {
		// The task receives this fragment, and its parameters are given in the order nickname,
		// email, mobile.
		UpdateUserProfileTask task = new UpdateUserProfileTask(this);
		task.execute(userName,email,mobile);
	}
	
	//  /////////////progress dialog ////////////////////
	public void showProgress() {		
		FragmentManager fgtMgr = getActivity().getSupportFragmentManager();

		Fragment dlg = fgtMgr.findFragmentByTag("progress_dialog");
		if (dlg == null) {
			dlg = new ProgressDialogFragment();

			Bundle args = new Bundle();
			// Uses the same "progress_dialog" tag as the login fragment's dialog, with its own
			// message text.
			args.putString("message", "注册中，请等待");
			dlg.setArguments(args);
			FragmentTransaction ft = fgtMgr.beginTransaction();
			ft.add(dlg, "progress_dialog");
			ft.commit();
		}
	}
	
	public void hideProgress() {
		FragmentManager fgtMgr = getActivity().getSupportFragmentManager();
		Fragment dlg = fgtMgr.findFragmentByTag("progress_dialog");

		if (dlg != null) {
			FragmentTransaction ft = fgtMgr.beginTransaction();
			ft.remove(dlg);
			ft.commit();
		}
	}
	
	public void disableAllEdits() {
		// Posted through runOnUiThread so it can be called from a background thread; when called
		// on the UI thread, the Runnable runs immediately.
		this.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mNickName.setEnableEdit(false);
				mEmail.setEnableEdit(false);
				mMobile.setEnableEdit(false);
			}});
	}
	
}
