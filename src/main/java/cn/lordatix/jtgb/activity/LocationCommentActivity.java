/*
 * Extends the comment list screen with a rating bar and a text box. onSend posts a comment in a
 * background task, then either refreshes the inherited list or, when this screen was opened from
 * the list screen, finishes back to it. The "all comments" button likewise either returns to the
 * list or opens it.
 */
package cn.lordatix.jtgb.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.fm927.domain.User;
import cn.lordatix.jtgb.webservice.LocationWebService;

import gira.domain.Comment;

/**
 * 登录用户写地点点评：评分与内容发到服务器，下面列出地点的点评，可转到全部点评
 *
 */
public class LocationCommentActivity extends LocationCommentShowActivity {

	/** 是否从点评列表进入 */
	private boolean isFromLocationCommentShow;

	private RatingBar ratingBar;

	private EditText etComment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// LocationCommentShowActivity.onComment sets this to true; when it is absent, the screen
		// was opened from elsewhere.
		isFromLocationCommentShow = getIntent().getBooleanExtra("isFromLocationCommentShow", false);
		((TextView) findViewById(R.id.btnComment)).setText(R.string.comment_all);
		ratingBar = (RatingBar) findViewById(R.id.location_comment_ratingbar);
		etComment = (EditText) findViewById(R.id.etComment);
	}

	@Override
	protected int getLayout() {
		// Called from the superclass onCreate, so it must not rely on fields of this class.
		return R.layout.location_comment;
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

	/**
	 * 发表点评，内容不能为空
	 */
	public void onSend(View view) {
		// Text made only of whitespace counts as empty and shows a hint instead of being sent.
		String comments = etComment.getText().toString().trim();
		if (comments.length() == 0) {
			Toast.makeText(this, R.string.rating_ts, Toast.LENGTH_SHORT).show();
			return;
		}
		new SendCommentTask().execute(comments);
	}

	/**
	 * 在后台把点评发到服务器，发完后列出地点的点评（从列表进入时回到列表）
	 */
	private class SendCommentTask extends AsyncTask<String, Void, Comment> {

		private ProgressDialog progressDialog;

		private int rating;

		@Override
		protected void onPreExecute() {
			// The rating is read on the UI thread before the task runs, because doInBackground
			// must not touch views; fractional ratings are truncated, so 3.5 becomes 3.
			rating = (int) ratingBar.getRating();
			progressDialog = ProgressDialog.show(LocationCommentActivity.this, null, getString(R.string.rating_progress_message));
		}

		@Override
		protected Comment doInBackground(String... params) {
			User user = getCurrentUser();
			LocationWebService ws = (LocationWebService) ((GirandroidApplication) getApplication())
					.getGirandroidWebService(GirandroidApplication.LOCATION_WEBSERVICE);
			// A user id of 0 is sent when nobody is logged in.
			return ws.commentLocation(user == null ? 0 : user.getUserId(), locationId, rating, params[0]);
		}

		@Override
		protected void onPostExecute(Comment comment) {
			progressDialog.dismiss();
			// A null comment is taken as a network failure; the typed text is kept so it can be
			// sent again.
			if (comment == null) {
				Toast.makeText(LocationCommentActivity.this, R.string.networks_failed, Toast.LENGTH_SHORT).show();
				return;
			}
			etComment.setText("");
			if (isFromLocationCommentShow) {
				finish();
			} else {
				loadComments();
			}
		}
	}
}
