/*
 * Lists comments for the location in the "locationid" extra, fetching the first page from
 * LocationWebService in a background task each time the screen resumes. Subclasses choose the
 * layout through getLayout and reuse loadComments and getCurrentUser. Writing a comment opens
 * LocationCommentActivity, but only for a logged-in user.
 */
package cn.lordatix.jtgb.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.fm927.domain.User;
import cn.lordatix.jtgb.fm927.service.impl.DefaultServiceLocator;
import cn.lordatix.jtgb.fm927.service.IUserService;
import cn.lordatix.jtgb.webservice.LocationWebService;

import gira.domain.Comment;

/**
 * 地点的点评列表
 *
 */
public class LocationCommentShowActivity extends FragmentActivity {

	/** 每次取的点评条数 */
	private static final int NUM_PER_PAGE = 20;

	/**
	 * 0 when the extra is missing.
	 */
	protected long locationId;

	protected String locationName;

	private ListView lvComments;

	private TextView tvEmpty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getLayout can be overridden and runs here, so a subclass layout must contain every view
		// looked up below.
		setContentView(getLayout());
		locationId = getIntent().getLongExtra("locationid", 0);
		locationName = getIntent().getStringExtra("locationName");

		((TextView) findViewById(R.id.tvTitle)).setText(locationName);
		((TextView) findViewById(R.id.btnComment)).setText(R.string.comment_write);
		lvComments = (ListView) findViewById(R.id.lvComments);
		tvEmpty = (TextView) findViewById(R.id.tvEmpty);
	}

	/** 回到本屏时重取点评，写过的点评也在内 */
	@Override
	protected void onResume() {
		super.onResume();
		// Also runs right after onCreate, so the first load happens here rather than in onCreate.
		loadComments();
	}

	protected int getLayout() {
		return R.layout.act_location_comment;
	}

	protected void loadComments() {
		new CommentsTask().execute(locationId);
	}

	/**
	 * 当前登录用户，未登录时为 null
	 */
	protected User getCurrentUser() {
		// A missing service is treated the same as having no logged-in user.
		IUserService usrSvr = (IUserService) DefaultServiceLocator.singleton().findService("FM927_USER_SERVICE");
		return usrSvr == null ? null : usrSvr.getCurrentUser();
	}

	public void onBack(View view) {
		finish();
	}

	/**
	 * 写点评，需要登录
	 */
	public void onComment(View view) {
		if (getCurrentUser() == null) {
			Toast.makeText(this, R.string.no_active_user_suggestion, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, LocationCommentActivity.class);
		// Tells the write screen to finish back here after sending, and onResume then reloads the
		// list.
		intent.putExtra("isFromLocationCommentShow", true);
		intent.putExtra("locationid", locationId);
		intent.putExtra("locationName", locationName);
		startActivity(intent);
	}

	/**
	 * 从服务器取地点的点评
	 */
	private class CommentsTask extends AsyncTask<Long, Void, Comment[]> {

		@Override
		protected Comment[] doInBackground(Long... params) {
			User user = getCurrentUser();
			LocationWebService ws = (LocationWebService) ((GirandroidApplication) getApplication())
					.getGirandroidWebService(GirandroidApplication.LOCATION_WEBSERVICE);
			// Always fetches the first page, at offset 0 with NUM_PER_PAGE entries; the user id is
			// 0 when nobody is logged in.
			return ws.getCommentsOfLocation(user == null ? 0 : user.getUserId(), params[0], 0, NUM_PER_PAGE);
		}

		@Override
		protected void onPostExecute(Comment[] comments) {
			// Hidden first so that a successful reload clears an earlier error or empty message.
			tvEmpty.setVisibility(View.GONE);
			if (comments == null || comments.length == 0) {
				// null means the request failed and an empty array means there are no comments; in
				// both cases the old adapter stays in place.
				tvEmpty.setText(comments == null ? R.string.networks_failed : R.string.comment_empty);
				tvEmpty.setVisibility(View.VISIBLE);
				return;
			}
			lvComments.setAdapter(new ArrayAdapter<Comment>(LocationCommentShowActivity.this,
					android.R.layout.simple_list_item_2, android.R.id.text1, comments) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// The base call binds toString() to text1; both text views are then
					// overwritten with the commenter's name and the comment text.
					View view = super.getView(position, convertView, parent);
					Comment comment = getItem(position);
					// 点评人与点评内容
					((TextView) view.findViewById(android.R.id.text1)).setText(comment.getName());
					((TextView) view.findViewById(android.R.id.text2)).setText(comment.getComments());
					return view;
				}
			});
		}
	}
}
