/*
 * Hosts an invite overlay: each of the two buttons makes the overlay frame visible and switches
 * the embedded InviteFragment into WeChat or face-to-face mode, and closeInvite hides the frame
 * again.
 */
package cn.lordatix.jtgb.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.fragment.InviteFragment;

/**
 * 邀请好友：微信邀请（邀请内容复制到剪贴板）或面对面邀请，选中后弹出 InviteFragment。
 */
public class InviteAct extends FragmentActivity {

	private View flInvite;
	private InviteFragment inviteFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_invite);
		flInvite = findViewById(R.id.flInvite);
		// The fragment is declared in the layout, so it exists once setContentView returns.
		inviteFragment = (InviteFragment) getSupportFragmentManager().findFragmentById(R.id.fragInvite);
	}

	public void onBack(View view) {
		finish();
	}

	public void onWeixin(View view) {
		flInvite.setVisibility(View.VISIBLE);
		inviteFragment.setWeixin();
	}

	public void onF2f(View view) {
		flInvite.setVisibility(View.VISIBLE);
		inviteFragment.setF2f();
	}

	/** 关闭邀请弹层 */
	public void closeInvite() {
		flInvite.setVisibility(View.GONE);
	}
}
