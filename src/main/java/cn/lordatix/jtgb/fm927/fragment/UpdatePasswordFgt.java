/*
 * Lets the user change their password using three fields: old, new and confirmation. The submit
 * button runs checkDataValid and, if it passes, starts an UpdatePasswordTask with the old and new
 * values. The task receives this fragment. showProgress, hideProgress and clearAll are public and
 * work through the activity's fragment manager and the three fields.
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
import cn.lordatix.jtgb.fm927.task.UpdatePasswordTask;
import cn.lordatix.jtgb.fm927.view.LabelEditText;

public class UpdatePasswordFgt extends Fragment {
	private LabelEditText mOldPassword;
	private LabelEditText mNewPassword;
	private LabelEditText mConfirmPassword;
	private Button mSubmitBtn;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fm927_fgt_update_password, container,false);
		return view;
	}
	
	// ------------------------------------------ private api
	private void init() {
		// Called from onActivityCreated, when getView() already returns the inflated layout.
		View view = getView();
		mOldPassword = (LabelEditText) view.findViewById(R.id.et_old_password);
		mNewPassword = (LabelEditText) view.findViewById(R.id.et_new_password);
		mConfirmPassword = (LabelEditText) view.findViewById(R.id.et_confirm_pwd);
		mSubmitBtn = (Button) view.findViewById(R.id.btn_submit);

		mSubmitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkDataValid()) {
					String oldPwd = mOldPassword.getText().toString();
					String newPwd = mNewPassword.getText().toString();
					updatePassword(oldPwd, newPwd);
				}
			}
		});
	}
	
	/**
	 * Checks in order that the old, new and confirmation fields are non-empty, then that the
	 * confirmation equals the new password. The first failure shows a toast and focuses that
	 * field. There are no length or content rules. Example: new "abc" with confirm "abd" fails the
	 * equals test and returns false.
	 */
	private boolean checkDataValid() {
		boolean valid = false;
		String oldPwd = mOldPassword.getText().toString();
		if (TextUtils.isEmpty(oldPwd)) {
			Toast.makeText(getActivity(), "请输入原始密码!", Toast.LENGTH_SHORT).show();
			mOldPassword.requestFocus();
		} else {
			String newPwd = mNewPassword.getText().toString();
			if (TextUtils.isEmpty(newPwd)) {
				Toast.makeText(getActivity(), "请输入新密码!",Toast.LENGTH_SHORT).show();
				mNewPassword.requestFocus();
			} else {
				String confirmPwd = mConfirmPassword.getText().toString();
				if (TextUtils.isEmpty(confirmPwd)) {
					Toast.makeText(getActivity(), "请输入确认密码!", Toast.LENGTH_SHORT).show();
					mConfirmPassword.requestFocus();
				}else if(!confirmPwd.equals(newPwd)){
					Toast.makeText(getActivity(), "新密码与确认密码不同!", Toast.LENGTH_SHORT).show();
					mConfirmPassword.requestFocus();
				} else {
					valid = true;
				}
			}
		}
		return valid;
	}
	
	/**
	 * Uses the activity's fragment manager and looks the dialog up by its tag first, so a repeated
	 * call does not stack a second dialog. The message is passed through the "message" argument.
	 */
	public void showProgress() {
		FragmentManager fgtMgr = getActivity().getSupportFragmentManager();
		Fragment dlg = fgtMgr.findFragmentByTag("progress_dialog");
		if (dlg == null) {
			Fragment progressDlg = new ProgressDialogFragment();
			Bundle args = new Bundle();
			args.putString("message", "注册中，请等待");
			progressDlg.setArguments(args);
			FragmentTransaction ft = fgtMgr.beginTransaction();
			ft.add(progressDlg, "progress_dialog");
			ft.commit();
		}
	}

	/**
	 * Does nothing when no fragment with the dialog tag is present.
	 */
	public void hideProgress() {
		FragmentManager fgtMgr = getActivity().getSupportFragmentManager();
		Fragment dlg = fgtMgr.findFragmentByTag("progress_dialog");
		if (dlg != null) {
			FragmentTransaction ft = fgtMgr.beginTransaction();
			ft.remove(dlg);
			ft.commit();
		}
	}
	
	/**
	 * Empties all three fields.
	 */
	public void clearAll() {
		mOldPassword.setText("");
		mNewPassword.setText("");
		mConfirmPassword.setText("");
	}

	/**
	 * The task gets this fragment plus the old and new passwords as its two parameters, in that
	 * order.
	 */
	private void updatePassword(String oldPwd, String newPwd) {
		UpdatePasswordTask task = new UpdatePasswordTask(this);
		task.execute(oldPwd, newPwd);
	}
}
