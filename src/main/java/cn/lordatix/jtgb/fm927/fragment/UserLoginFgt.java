/*
 * Shows a login screen with two ways in: a name and password form, and Sina Weibo or QQ buttons
 * that go through the Umeng social SDK. The form runs LoginTask only after both fields pass a
 * non-empty check and a progress dialog is shown. A social login first authorizes with
 * doOauthVerify, then fetches the profile with getPlatformInfo, packs it into a
 * ThirdPartyLoginInfo and hands it to LoginWithThirdPartyTask. Views are looked up in
 * onActivityCreated, so onCreateView must have inflated the layout first. Both social buttons
 * share one lazily created UMSocialService, and the progress dialog is found by the fragment tag
 * "progress_dialog".
 */
package cn.lordatix.jtgb.fm927.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.fm927.domain.net.ThirdPartyLoginInfo;
import cn.lordatix.jtgb.fm927.task.LoginTask;
import cn.lordatix.jtgb.fm927.task.LoginWithThirdPartyTask;
import cn.lordatix.jtgb.fm927.view.LabelEditText;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class UserLoginFgt extends Fragment {

	/**
	 * Name input, read both by checkDataValid and by the login click handler.
	 */
	private LabelEditText mUserName;
	private LabelEditText mPassword;
	private Button mLoginBtn;

	private Button mSinaLoginBtn;
	private Button mQQLoginBtn;
	private Button mWeixinLoginBtn;
	/**
	 * Created on first use by getUMengService and then reused by every Sina and QQ click.
	 */
	private UMSocialService mUMengSocialService;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() returns the view built in onCreateView, and onActivityCreated runs after that,
		// so the findViewById calls below have a view tree to search.
		View fragmentView = getView();

		// SNS
		mSinaLoginBtn = (Button) fragmentView.findViewById(R.id.btn_sina_login);
		mSinaLoginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UMSocialService controller = getUMengService();
				// First step of the Sina flow is authorization; profile data is requested only
				// from onComplete of this listener.
				controller.doOauthVerify(getActivity(), SHARE_MEDIA.SINA,
						new SocializeListeners.UMAuthListener() {

							@Override
							public void onError(SocializeException e,
									SHARE_MEDIA platform) {
								Toast.makeText(getActivity(), "出错。",
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onComplete(Bundle value,
									SHARE_MEDIA platform) {
								// Authorization counts as successful only when the result bundle
								// exists and carries a non-empty uid; otherwise a failure toast is
								// shown and no login starts.
								if (value != null
										&& !TextUtils.isEmpty(value
												.getString("uid"))) {
									Toast.makeText(getActivity(), "授权成功.",
											Toast.LENGTH_SHORT).show();

									UMSocialService controller = getUMengService();
									controller
											.getPlatformInfo(
													getActivity(),
													SHARE_MEDIA.SINA,
													new SocializeListeners.UMDataListener() {

														@Override
														public void onStart() {

														}

														@Override
														public void onComplete(
																int status,
																Map<String, Object> info) {
															// A status other than 200, or a null map, is logged
															// and ends the flow without starting a login task.
															if (status != 200 || info == null) {
																Log.e("UserLoginFgt", "第三方登录发生错误："+status);
																return;
															}
															ThirdPartyLoginInfo inf = new ThirdPartyLoginInfo();
															String nickName = (String) info
																	.get("screen_name");
															// The uid is parsed to a long and printed back, so
															// it must be a decimal number within long range; for
															// example "0042" becomes "42".
															Long userId = Long
																	.parseLong(info
																			.get("uid")
																			.toString());
															inf.setUserId(Long
																	.toString(userId));
															// The type code tells the login task which platform
															// the id belongs to: "wb" here, "qq" in the QQ flow.
															inf.setThirdPartyType("wb");

															try {
																// Round-trips the nickname through UTF-8 bytes; if
																// the encoding is reported unsupported, the original
																// string is kept instead.
																inf.setUserName(new String(
																		nickName.getBytes("utf-8"),
																		"utf-8"));
															} catch (UnsupportedEncodingException e) {
																inf.setUserName(nickName);
																e.printStackTrace();
															}

															loginWithThirdParty(inf);
														}

													});
								} else {
									Toast.makeText(getActivity(), "授权失败",
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onCancel(SHARE_MEDIA platform) {
								Toast.makeText(getActivity(), "取消.",
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onStart(SHARE_MEDIA platform) {
								Toast.makeText(getActivity(), "开始。",
										Toast.LENGTH_SHORT).show();
							}
						});
			}

		});

		// SNS

		mUserName = (LabelEditText) fragmentView.findViewById(R.id.et_nick_name);
		mPassword = (LabelEditText) fragmentView.findViewById(R.id.et_password);
		mLoginBtn = (Button) fragmentView.findViewById(R.id.btn_submit);
		mLoginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// checkDataValid shows its own toast and returns false when either field is empty,
				// so no progress dialog or task starts on incomplete input.
				if (checkDataValid()) {
					showProgress();
					String userName = mUserName.getText().toString();
					String password = mPassword.getText().toString();

					login(userName, password);
				}
			}
		});

		// register the QQ SSO handler with the social SDK
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(getActivity(),
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		// Registers the QQ single sign-on handler with the SDK here, before any QQ button click
		// can call doOauthVerify for SHARE_MEDIA.QQ.
		qqSsoHandler.addToSocialSDK();

		mQQLoginBtn = (Button) fragmentView.findViewById(R.id.btn_qq_login);
		mQQLoginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UMSocialService controller = getUMengService();
				controller.doOauthVerify(getActivity(), SHARE_MEDIA.QQ,new SocializeListeners.UMAuthListener() {

							@Override
							public void onStart(SHARE_MEDIA platform) {
								Toast.makeText(getActivity(), "授权开始",
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onError(SocializeException e,
									SHARE_MEDIA platform) {
								Toast.makeText(getActivity(), "授权错误",
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onComplete(Bundle value,
									SHARE_MEDIA platform) {

								// Unlike the Sina flow, the QQ flow requests platform info on any
								// completed authorization, without checking the bundle for a uid.
								UMSocialService controller = getUMengService();

								Toast.makeText(getActivity(), "授权完成",
										Toast.LENGTH_SHORT).show();
								controller.getPlatformInfo(getActivity(),
										SHARE_MEDIA.QQ, new SocializeListeners.UMDataListener() {

											@Override
											public void onStart() {
												Toast.makeText(getActivity(),"获取平台数据开始...",Toast.LENGTH_SHORT).show();
											}

											@Override
											public void onComplete(int status,
													Map<String, Object> info) {
												if (status == 200 && info != null) {
													ThirdPartyLoginInfo inf = new ThirdPartyLoginInfo();
													String nickName = (String) info.get("screen_name");
													// The QQ uid is cast straight to String and passed
													// on without parsing.
													String userId = (String) info.get("uid");
													inf.setUserId(userId);
													inf.setThirdPartyType("qq");
													
													try {
														inf.setUserName(new String(nickName.getBytes("utf-8"),"utf-8"));
													} catch (UnsupportedEncodingException e) {
														inf.setUserName(nickName);
														e.printStackTrace();
													}

													loginWithThirdParty(inf);
												} else {
													Log.e("UserLoginFgt", "第三方登录发生错误："+status);
												}
											}
										});
							}

							@Override
							public void onCancel(SHARE_MEDIA platform) {
								Toast.makeText(getActivity(), "授权取消",
										Toast.LENGTH_SHORT).show();
							}
						});
			}
		});

	}

	/**
	 * Passes this fragment to LoginTask and executes it with the name first and the password
	 * second.
	 */
	protected void login(String userName, String password) {
		LoginTask task = new LoginTask(this);
		task.execute(userName, password);
	}

	/**
	 * Both social flows end here, handing the assembled ThirdPartyLoginInfo to
	 * LoginWithThirdPartyTask.
	 */
	protected void loginWithThirdParty(ThirdPartyLoginInfo inf) {
		new LoginWithThirdPartyTask(this).execute(inf);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the Fragment framework attaches the returned
		// view to the container itself.
		View fragmentView = inflater.inflate(R.layout.fm927_fgt_login_user,
				container, false);

		return fragmentView;
	}

	// ////////////////////// private /////////////////////
	
	
	private UMSocialService getUMengService() {
		// The first call builds the service for the descriptor "com.umeng.login"; later calls
		// return that same instance.
		if(mUMengSocialService == null) {
			mUMengSocialService = UMServiceFactory.getUMSocialService("com.umeng.login");	
		}
		
		return mUMengSocialService;
	}
	
	//  /////////////progress dialog ////////////////////
	public void showProgress() {
		FragmentManager fgtMgr = getActivity().getSupportFragmentManager();

		// Looking up the tag first stops repeated calls from stacking a second dialog; if one is
		// already present, nothing changes.
		Fragment dlg = fgtMgr.findFragmentByTag("progress_dialog");
		if (dlg == null) {
			dlg = new ProgressDialogFragment();

			Bundle args = new Bundle();
			// The message travels in the dialog fragment's arguments under the key "message".
			args.putString("message", "登录中，请等待");
			dlg.setArguments(args);
			FragmentTransaction ft = fgtMgr.beginTransaction();
			ft.add(dlg, "progress_dialog");
			ft.commit();
		}
	}

	/**
	 * Removes the dialog stored under the same tag that showProgress uses; if none is present it
	 * does nothing, so extra calls have no effect.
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

	private boolean checkDataValid() {

		// Checks the name first, then the password, so at most one toast appears per click; the
		// result is true only when both are non-empty.
		boolean b = false;
		String userName = mUserName.getText().toString();

		if (TextUtils.isEmpty(userName)) {
			Toast.makeText(getActivity(), "请输入用户昵称！", Toast.LENGTH_SHORT)
					.show();
		} else {
			String password = mPassword.getText().toString();
			if (TextUtils.isEmpty(password)) {
				Toast.makeText(getActivity(), "请输入用户密码！", Toast.LENGTH_SHORT)
						.show();
			} else {
				b = true;
			}
		}

		return b;
	}
}
