package cn.lordatix.jtgb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.lordatix.jtgb.R;

/**
 * 登录用户的地点点评：以当前用户取点评，可转到全部点评
 *
 */
public class LocationCommentActivity extends LocationCommentShowActivity {

	/** 是否从点评列表进入 */
	private boolean isFromLocationCommentShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isFromLocationCommentShow = getIntent().getBooleanExtra("isFromLocationCommentShow", false);
		((TextView) findViewById(R.id.btnComment)).setText(R.string.comment_all);
	}

	/**
	 * 全部点评：从列表进入时回到列表，否则打开列表
	 */
	@Override
	public void onComment(View view) {
		if (isFromLocationCommentShow) {
			finish();
			return;
		}
		Intent intent = new Intent(this, LocationCommentShowActivity.class);
		intent.putExtra("locationid", locationId);
		intent.putExtra("locationName", locationName);
		startActivity(intent);
	}
}
