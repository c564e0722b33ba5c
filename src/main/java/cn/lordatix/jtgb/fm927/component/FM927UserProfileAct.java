/*
 * Shows the user-profile fragment under a fixed title, with a back button that closes the
 * activity.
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
import cn.lordatix.jtgb.fm927.fragment.UserProfileFgt;

/**
 * 927用户信息Activity
 */
public class FM927UserProfileAct extends FragmentActivity {

	private TextView mTitleView;
	private Button mBackBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fm927_act_user_profile);

		// On recreation the fragment manager restores the fragment, so it is added only on a fresh
		// start to avoid a second copy.
		if (savedInstanceState == null) {
			UserProfileFgt fgt = new UserProfileFgt();
			FragmentManager fgtMgr = getSupportFragmentManager();
			FragmentTransaction ts = fgtMgr.beginTransaction();
			// No back-stack entry is added, so the back key closes the activity rather than
			// removing the fragment.
			ts.add(R.id.content_root, fgt, "user_profile");
			ts.commit();
		}
		
		mTitleView = (TextView) findViewById(R.id.tv_title);
		mTitleView.setText("我的信息");
		
		mBackBtn = (Button) findViewById(R.id.btn_back);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
