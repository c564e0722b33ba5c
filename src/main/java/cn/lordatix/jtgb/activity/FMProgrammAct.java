/*
 * Shows the detail page for one program. onCreate parses a JSON string extra named data, fills the
 * name and time with init, then runs LoadProgramTask with the label. refine takes a response
 * object whose r field is 0 on success. On the UI thread it replaces the label and fills the
 * intro, icon, follow button and one row per DJ from its c field. A ProgramFollowTask is started
 * on every create. The object stored by getJsonData drives the follow button's click listener,
 * while onFollowProgramm opens the URL found by refine.
 */
package cn.lordatix.jtgb.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.asynctask.LoadProgramTask;
import cn.lordatix.jtgb.asynctask.ProgramFollowTask;
import cn.lordatix.jtgb.util.ResolutionUtil;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FMProgrammAct extends FragmentActivity {

	/**
	 * Set only by getJsonData. The follow button's listener reads it and does nothing while it is
	 * null.
	 */
	private JSONObject jsonObject;
	private TextView tvProgrammName;
	private TextView tvProgrammTime;

	private TextView tvProgrammName2;
	private TextView tvProgrammIntro;
	private ImageView ivProgrammMask;
	private ImageView ivProgrammIcon;
	private Button btnFollowProgramm;

	private LinearLayout llDJs;

	private JSONObject data;
	private String label;
	/**
	 * Link of the first sl entry whose p is wb, found by refine. It decides whether the follow
	 * button is visible, and onFollowProgramm opens it.
	 */
	private String programmWeiboUrl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_fm_programm);
		tvProgrammName = (TextView) this.findViewById(R.id.tvProgrammName);
		tvProgrammTime = (TextView) this.findViewById(R.id.tvProgrammTime);
		tvProgrammName2 = (TextView) this.findViewById(R.id.tvProgrammName2);
		tvProgrammIntro = (TextView) this.findViewById(R.id.tvProgrammIntro);
		ivProgrammMask = (ImageView) this.findViewById(R.id.ivProgrammMask);
		ivProgrammIcon = (ImageView) this.findViewById(R.id.ivProgrammIcon);
		this.btnFollowProgramm = (Button) this
				.findViewById(R.id.btnFollowProgramm);
		this.btnFollowProgramm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Walks dl[0].sl[0] with opt calls, so a missing level at any depth gives null and
				// the click returns quietly.
				JSONArray djs = jsonObject == null ? null : jsonObject.optJSONArray("dl");
				JSONObject firstDj = djs == null ? null : djs.optJSONObject(0);
				JSONArray links = firstDj == null ? null : firstDj.optJSONArray("sl");
				JSONObject firstLink = links == null ? null : links.optJSONObject(0);
				if (firstLink == null) {
					return;
				}

				// optString gives an empty string when a is absent, so the empty check below skips
				// opening the web view.
				String path = firstLink.optString("a");
				System.out.println(path.toString());
				if (!TextUtils.isEmpty(path)) {
					Intent intent = new Intent(FMProgrammAct.this,
							WebViewActivity.class);
					intent.setData(Uri.parse(path));
					startActivity(intent);
				}
			}
		});
		llDJs = (LinearLayout) this.findViewById(R.id.llDJs);

		String jsonString = this.getIntent().getStringExtra("data");
		// Without the extra, neither init nor LoadProgramTask runs. A JSON parse error is only
		// printed, and the page keeps its layout defaults.
		if (!TextUtils.isEmpty(jsonString)) {
			try {
				JSONObject json = new JSONObject(jsonString);
				init(json);

				// start the task
				LoadProgramTask task = new LoadProgramTask(this);

				// The task receives the label that init just read, so init has to run first.
				task.execute(label);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Runs whether or not the extra was present or parsed.
		ProgramFollowTask programFollowTask = new ProgramFollowTask(this);
		programFollowTask.execute();

	}

	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.login");

	public void getJsonData(JSONObject jsonObject) {
		this.jsonObject = jsonObject;

	}

	/**
	 * begin and end are minute counts. For example, 545 gives hour 545/60 = 9 and minute 545 - 540
	 * = 5, shown as 09 : 05. A missing key reads as 0 and shows 00 : 00.
	 */
	public void init(JSONObject json) {
		label = json.optString("label");
		tvProgrammName.setText(label);
		tvProgrammName2.setText(label);

		int mmBegin = json.optInt("begin");
		int mmEnd = json.optInt("end");

		int hour = mmBegin / 60;
		int minute = mmBegin - hour * 60;
		String time = String.format("%02d : %02d", hour, minute);

		time = time + " - ";
		hour = mmEnd / 60;
		minute = mmEnd - hour * 60;

		time += String.format("%02d : %02d", hour, minute);

		tvProgrammTime.setText(time);
	}

	/**
	 * Posts its work to the UI thread, so it can be called from a background task. A null json or
	 * any r other than 0 only shows a toast and leaves the page as it was.
	 */
	public void refine(final JSONObject json) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (json != null && json.optInt("r") == 0) {
					data = json.optJSONObject("c");
					label = data.optString("n");
					tvProgrammName.setText(label);
					tvProgrammName2.setText(label);
					tvProgrammIntro.setText(data.optString("m"));

					// set the image
					String url = data.optString("p1");
					if (!TextUtils.isEmpty(url)) {
						UrlImageViewHelper.setUrlDrawable(ivProgrammIcon, url,
								R.drawable.fm_online_prgram_icon);
					}

					// set the social link
					JSONArray snsList = data.optJSONArray("sl");
					// Only the first wb entry is used, with case ignored. The break skips any
					// later ones.
					if (snsList != null) {
						for (int i = 0; i < snsList.length(); i++) {
							JSONObject sns = snsList.optJSONObject(i);
							if (sns != null
									&& "wb".equalsIgnoreCase(sns
											.optString("p"))) {
								// it's weibo
								programmWeiboUrl = sns.optString("a");
								break;
							}
						}
					}
					if (TextUtils.isEmpty(programmWeiboUrl)) {
						btnFollowProgramm.setVisibility(View.GONE);
					} else {
						btnFollowProgramm.setVisibility(View.VISIBLE);
					}

					// Cleared first, so a repeated refine replaces the DJ rows instead of adding a
					// second set.
					llDJs.removeAllViews();
					JSONArray djArray = data.optJSONArray("dl");
					if (djArray != null) {
						for (int i = 0; i < djArray.length(); i++) {
							JSONObject djData = djArray.optJSONObject(i);
							if (djData != null) {
								View djView = getDJView(djData);

								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								// A 5 dp gap above each row, converted to pixels for the screen
								// density.
								params.topMargin = ResolutionUtil.dp2px(
										FMProgrammAct.this, 5);
								llDJs.addView(djView, params);
							}
						}
					}
				} else {
					// show error message
					Toast.makeText(FMProgrammAct.this,
							R.string.fm_err_no_programm_info, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * Builds one DJ row from its JSON. Missing name and intro show as empty text. An empty p1
	 * shows the bundled icon instead of loading a URL.
	 */
	public View getDJView(JSONObject djData) {
		View view = this.getLayoutInflater().inflate(R.layout.li_fm_dj, null);
		TextView tvName = (TextView) view.findViewById(R.id.tvDJName);
		TextView tvIntro = (TextView) view.findViewById(R.id.tvDJIntro);
		ImageView ivDJ = (ImageView) view.findViewById(R.id.ivDJ);
		Button btnFollow = (Button) view.findViewById(R.id.btnFollow);

		tvName.setText(djData.optString("n", ""));
		tvIntro.setText(djData.optString("m", ""));
		String imageUrl = djData.optString("p1", "");
		if (TextUtils.isEmpty(imageUrl)) {
			ivDJ.setImageResource(R.drawable.fm_online_prgram_icon);
		} else {
			UrlImageViewHelper.setUrlDrawable(ivDJ, imageUrl,
					R.drawable.fm_online_prgram_icon);
		}

		// get weibo url from dj data and set button visibility
		String weiboUrl = null;
		JSONArray snsList = djData.optJSONArray("sl");
		if (snsList != null) {
			for (int i = 0; i < snsList.length(); i++) {
				JSONObject sns = snsList.optJSONObject(i);
				if (sns != null
						&& "wb".equalsIgnoreCase(sns.optString("p"))) {
					// it's weibo
					weiboUrl = sns.optString("a");
					break;
				}
			}
		}
		if (TextUtils.isEmpty(weiboUrl)) {
			btnFollow.setVisibility(View.GONE);
		} else {
			btnFollow.setVisibility(View.VISIBLE);

			// The URL is stored in the button's tag, and the listener reads it back from the
			// clicked view.
			btnFollow.setTag(weiboUrl);
			btnFollow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String weiboUrl = (String) v.getTag();
					follow(weiboUrl);
				}
			});
		}

		return view;
	}

	// expose the method for layout page
	public void onFollowProgramm(View view) {
		// Opens the URL found by refine. refine keeps the button hidden while that URL is empty.
		follow(programmWeiboUrl);
	}

	/**
	 * Opens the given URL in WebViewActivity, passed as the intent's data.
	 */
	private void follow(String weiboUrl) {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.setData(Uri.parse(weiboUrl));
		startActivity(intent);
	}

	// expose the method for layout page
	public void onReturn(View view) {
		this.finish();
	}
}
