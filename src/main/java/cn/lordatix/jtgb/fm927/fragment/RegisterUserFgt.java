/*
 * Registration form screen: once the activity exists, it finds the five input fields and the
 * submit button in the inflated layout, and a click runs the form checks. The checks go in field
 * order and stop at the first failure, showing a toast and moving focus to that field. Only when
 * every check passes does it show a progress dialog and start a RegisterTask with the nickname,
 * email, password and phone. The dialog is a fragment tagged "progress_dialog" in the activity's
 * fragment manager, and showProgress and hideProgress share that tag.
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
import cn.lordatix.jtgb.fm927.task.RegisterTask;
import cn.lordatix.jtgb.fm927.view.LabelEditText;

public class RegisterUserFgt extends Fragment {
	private LabelEditText mEtNickName;
	private LabelEditText mEtEmail;
	private LabelEditText mEtPassword;
	private LabelEditText mEtConfirmPassword;
	private LabelEditText mEtPhoneNumber;
	private Button mSubmitButton;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The views are looked up here rather than in onCreateView because by now getView()
		// returns the layout inflated there.
		View view = getView();
		
		mEtNickName = (LabelEditText)view.findViewById(R.id.et_nick_name);
		mEtEmail = (LabelEditText)view.findViewById(R.id.et_email);
		mEtPassword = (LabelEditText)view.findViewById(R.id.et_password);
		mEtConfirmPassword = (LabelEditText)view.findViewById(R.id.et_confirm_pwd);
		mEtPhoneNumber = (LabelEditText)view.findViewById(R.id.et_phone_number);
		
		mSubmitButton = (Button)view.findViewById(R.id.btn_submit);
		mSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkDataValid();
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fm927_fgt_register_user, container, false);
		
		return view;
	}
	
	/**
	 * Checks run in this order: nickname not empty; email not empty and accepted by the app's
	 * email check; password and confirmation not empty and equal; phone not empty and exactly 11
	 * characters. Only the first failing rule is reported.
	 */
	private boolean checkDataValid() {
		String nickName = mEtNickName.getText().toString();
		if (TextUtils.isEmpty(nickName)) {
			Toast.makeText(getActivity(), "请输入昵称！", Toast.LENGTH_SHORT).show();
			mEtNickName.requestFocus();
			return false;
		}
		
		String email = mEtEmail.getText().toString();
		if (TextUtils.isEmpty(email)) {
			Toast.makeText(getActivity(), "请输入邮箱！", Toast.LENGTH_SHORT).show();
			mEtEmail.requestFocus();
			return false;
		}
		if (!cn.lordatix.jtgb.util.TextUtils.isTextEmail(email)) {
			Toast.makeText(getActivity(), "请输入正确的邮箱地址！", Toast.LENGTH_SHORT).show();
			mEtEmail.requestFocus();
			return false;
		}
		
		String password = mEtPassword.getText().toString();
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(getActivity(), "请输入密码！", Toast.LENGTH_SHORT).show();
			mEtPassword.requestFocus();
			return false;
		}
		
		String confirmPassword = mEtConfirmPassword.getText().toString();
		if (TextUtils.isEmpty(confirmPassword)) {
			Toast.makeText(getActivity(), "请输入确认密码！", Toast.LENGTH_SHORT).show();
			mEtConfirmPassword.requestFocus();
			return false;
		}
		// The strings are compared exactly, so a trailing space in only one of the fields counts
		// as a mismatch.
		if (!TextUtils.equals(password, confirmPassword)) {
			Toast.makeText(getActivity(), "确认密码与密码不相同！", Toast.LENGTH_SHORT).show();
			mEtConfirmPassword.requestFocus();
			return false;
		}
		
		String phoneNumber = mEtPhoneNumber.getText().toString();
		if (TextUtils.isEmpty(phoneNumber)) {
			Toast.makeText(getActivity(), "请输入手机号码，方便领取奖励！", Toast.LENGTH_SHORT).show();
			mEtPhoneNumber.requestFocus();
			return false;
		}
		// Only the length is checked, not the characters, so a 10-character entry is rejected
		// while any 11 characters pass.
		if (phoneNumber.length() != 11) {
			Toast.makeText(getActivity(), "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
			mEtPhoneNumber.requestFocus();
			return false;
		}
		
		registerUser(nickName, email, password, phoneNumber);
		return false;
	}
	
	private void registerUser(String nickName, String email, String password, String phoneNumber) {
		showProgress();
		
		// The task is given this fragment, so it holds a reference to it while it runs.
		RegisterTask task = new RegisterTask(this);
		task.execute(nickName, email, password, phoneNumber);
	}
	
	public void showProgress() {
		FragmentManager fgtMgr = getActivity().getSupportFragmentManager();
		// Looking up the tag first stops a second dialog from being added while one is already
		// attached.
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
	
	public void hideProgress() {
		FragmentManager fgtMgr = getActivity().getSupportFragmentManager();
		// If no dialog is under the tag, nothing happens, so an extra call does no harm.
		Fragment dlg = fgtMgr.findFragmentByTag("progress_dialog");
		if (dlg != null) {
			FragmentTransaction ft = fgtMgr.beginTransaction();
			ft.remove(dlg);
			ft.commit();
		}
	}
}
