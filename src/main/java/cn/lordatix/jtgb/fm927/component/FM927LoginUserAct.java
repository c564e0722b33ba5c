/*
 * Shows the member login screen. On first creation it adds UserLoginFgt to content_root, sets the
 * title and makes the back button finish the activity. Results of activities started from here
 * pass through onActivityResult, which hands them to the Umeng SSO handler registered for that
 * request code.
 */
package cn.lordatix.jtgb.fm927.component;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.fm927.fragment.UserLoginFgt;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * 插入用户登录界面Fragment的界面控制器，登录成功时UserLoginFgt的任务返回200（LOGIN_SUCCESS_CODE）
 */
public class FM927LoginUserAct extends FragmentActivity {
	private TextView mTitleView;

	private Button mBackBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fm927_act_user_login);
		// On recreation the FragmentManager restores the login fragment itself; adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			UserLoginFgt fgt = new UserLoginFgt();

			FragmentManager fgtMgr = getSupportFragmentManager();
			FragmentTransaction ts = fgtMgr.beginTransaction();
			ts.add(R.id.content_root, fgt, "login_user");
			ts.commit();
		}

		mTitleView = (TextView) findViewById(R.id.tv_title);
		mTitleView.setText("会员登录");

		mBackBtn = (Button) findViewById(R.id.btn_back);
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO授权的结果交给友盟
		UMSsoHandler ssoHandler = UMServiceFactory.getUMSocialService("com.umeng.login").getConfig().getSsoHandler(requestCode);
		// Request codes with no registered handler are ignored here.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
