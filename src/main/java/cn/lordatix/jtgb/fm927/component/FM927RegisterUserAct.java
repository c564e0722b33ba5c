/*
 * Hosts the user registration fragment in content_root, sets the screen title and makes the back
 * button close the screen.
 */
package cn.lordatix.jtgb.fm927.component;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.fm927.fragment.RegisterUserFgt;

/**
 * 插入用户注册界面Fragment的界面控制器
 */
public class FM927RegisterUserAct extends FragmentActivity {
	private TextView mTitleView;

	private Button mBackBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fm927_act_register_user);
		// The fragment is added only on first creation, because after recreation the fragment
		// manager restores it and adding again would stack a second copy.
		if (savedInstanceState == null) {
			RegisterUserFgt fgt = new RegisterUserFgt();

			FragmentManager fgtMgr = getSupportFragmentManager();
			FragmentTransaction ts = fgtMgr.beginTransaction();
			ts.add(R.id.content_root, fgt, "register_user");
			ts.commit();
		}

		mTitleView = (TextView) findViewById(R.id.tv_title);
		mTitleView.setText("会员注册");

		mBackBtn = (Button) findViewById(R.id.btn_back);
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
