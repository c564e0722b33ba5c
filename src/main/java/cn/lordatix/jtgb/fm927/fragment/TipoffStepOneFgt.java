/*
 * First step of a tip-off submission, collecting name, phone, mobile and email. Name, mobile and
 * email are prefilled from the current user when the user service returns one. The next button
 * runs checkDataValid, which checks the fields in order and stops at the first problem with a
 * toast and focus on that field. Only when every check passes are all four values copied into the
 * hosting FM927SubmitTipOffAct, and then the click handler calls gotoStepTwo. Both the handler and
 * checkDataValid cast getActivity() to that class, so the fragment must be hosted by it.
 */
package cn.lordatix.jtgb.fm927.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.fm927.component.FM927SubmitTipOffAct;
import cn.lordatix.jtgb.fm927.domain.User;
import cn.lordatix.jtgb.fm927.service.IUserService;
import cn.lordatix.jtgb.fm927.service.impl.DefaultServiceLocator;
import cn.lordatix.jtgb.fm927.view.LabelEditText;

public class TipoffStepOneFgt extends Fragment {

	private LabelEditText mEtName;
	private LabelEditText mEtPhone;
	private LabelEditText mEtMail;
	private LabelEditText mEtMobile;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fm927_fgt_tipoff_step_one,
				container, false);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUI();
	}

	// ------------------------------------------- private api
	private void initUI() {
		View layout = getView();
		Button btn = (Button) layout.findViewById(R.id.btn_next);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkDataValid()) {
					FM927SubmitTipOffAct act = (FM927SubmitTipOffAct) getActivity();
					act.gotoStepTwo();
				}
			}
		});

		mEtName = (LabelEditText) layout.findViewById(R.id.et_user_name);
		mEtPhone = (LabelEditText) layout.findViewById(R.id.et_phone);
		mEtMobile = (LabelEditText) layout.findViewById(R.id.et_mobile);
		mEtMail = (LabelEditText) layout.findViewById(R.id.et_email);

		// Phone is not prefilled. If either the service or the current user is absent, all fields
		// keep their layout defaults.
		IUserService usrSvr = (IUserService) DefaultServiceLocator.singleton()
				.findService("FM927_USER_SERVICE");
		if (usrSvr != null) {
			User currentUser = usrSvr.getCurrentUser();
			if (currentUser != null) {
				mEtName.setText(currentUser.getNickName());
				mEtMobile.setText(currentUser.getMobile());
				mEtMail.setText(currentUser.getEmail());
			}
		}
	}

	/**
	 * Returns false at the first failed check. Each field's isNotNull flag decides whether it may
	 * be empty. A non-empty phone or email must always pass its format check. The mobile format is
	 * checked only when that field is flagged. Example: an empty phone with isNotNull false
	 * passes, but "12a" fails isTextTelPhone even when the field is optional.
	 */
	protected boolean checkDataValid() {
		boolean valid = false;

		String name = mEtName.getText().toString();
		// An empty name is rejected only when the field is flagged, and a name has no format
		// check.
		if (mEtName.isNotNull() && TextUtils.isEmpty(name)) {
			Toast.makeText(getActivity(), "请输入名字", Toast.LENGTH_SHORT).show();
			mEtName.requestInputFocus();
		} else {
			String phone = mEtPhone.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				if (mEtPhone.isNotNull()) {
					Toast.makeText(getActivity(), "请输入电话", Toast.LENGTH_SHORT)
							.show();
					mEtPhone.requestInputFocus();
					// valid is still false here, so this returns false.
					return valid;
				}
			} else {
				if (!cn.lordatix.jtgb.util.TextUtils.isTextTelPhone(phone)) {
					Toast.makeText(getActivity(), "请输入正确的电话号码",
							Toast.LENGTH_SHORT).show();
					mEtPhone.requestInputFocus();
					return valid;
				}
			}

			String mobile = mEtMobile.getText().toString();
			if (mEtMobile.isNotNull()) {
				if (TextUtils.isEmpty(mobile)) {
					Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_SHORT)
							.show();
					mEtMobile.requestInputFocus();
					return valid;
				} else {
					if (!cn.lordatix.jtgb.util.TextUtils.isTextMobilePhone(mobile)) {
						Toast.makeText(getActivity(), "请输入正确的手机号码",
								Toast.LENGTH_SHORT).show();
						mEtMobile.requestInputFocus();
						return valid;
					}
				}
			}

			String email = mEtMail.getText().toString();
			if (TextUtils.isEmpty(email)) {
				if (mEtMail.isNotNull()) {
					Toast.makeText(getActivity(), "请输入邮箱", Toast.LENGTH_SHORT)
							.show();
					mEtMail.requestInputFocus();
					return valid;
				}
			} else {
				if (!cn.lordatix.jtgb.util.TextUtils.isTextEmail(email)) {
					Toast.makeText(getActivity(), "请输入正确的邮箱",
							Toast.LENGTH_SHORT).show();
					mEtMail.requestInputFocus();
					return valid;
				}
			}

			// Reached only after every check passes. Optional fields may be handed to the activity
			// as empty strings.
			FM927SubmitTipOffAct act = (FM927SubmitTipOffAct) getActivity();
			act.setUserName(name);
			act.setUserPhone(phone);
			act.setUserMobile(mobile);
			act.setUserMail(email);
			valid = true;
		}
		return valid;
	}
}
