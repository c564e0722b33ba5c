/*
 * Shows a list of entries taken from the "l" array of a JSON object, each row giving a name, an
 * intro, an image loaded from a URL and a follow button. onCreateView inflates the layout and
 * starts a LoadDJListTask with this fragment. resetList stores the JSON and installs a fresh
 * adapter, so the list has no adapter until resetList is called. When a row has a "wb" social
 * link, its follow button opens that link in WebViewActivity.
 */
package cn.lordatix.jtgb.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.activity.WebViewActivity;
import cn.lordatix.jtgb.asynctask.LoadDJListTask;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class DJListFragment extends Fragment {

	private ListView lvDJs;
	private JSONObject djs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_dj_list, null);
		lvDJs = (ListView) view.findViewById(R.id.lvDJs);
		LoadDJListTask task = new LoadDJListTask(this);
		task.execute(new JSONObject[0]);
		return view;
	}

	/**
	 * Replacing the adapter, rather than notifying the old one, makes the list re-read every row
	 * from the new object.
	 */
	public void resetList(JSONObject djs) {
		this.djs = djs;
		MyAdapter adapter = new MyAdapter();
		lvDJs.setAdapter(adapter);
	}

	private void follow(String weiboUrl) {
		Intent intent = new Intent(getActivity(), WebViewActivity.class);
		intent.setData(Uri.parse(weiboUrl));
		startActivity(intent);
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A missing or non-array "l" counts as zero rows, so the list shows empty.
			JSONArray l = djs.optJSONArray("l");
			return l != null ? l.length() : 0;
		}

		@Override
		public Object getItem(int position) {
			JSONArray l = djs.optJSONArray("l");
			return l.opt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled. The holder caches the four child views so findViewById runs only
			// once per inflated row.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.li_fm_dj, null);
				ViewHolder holder = new ViewHolder();
				holder.tvName = (TextView) convertView.findViewById(R.id.tvDJName);
				holder.tvIntro = (TextView) convertView.findViewById(R.id.tvDJIntro);
				holder.ivDJ = (ImageView) convertView.findViewById(R.id.ivDJ);
				holder.btnFollow = (Button) convertView.findViewById(R.id.btnFollow);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			JSONObject data = (JSONObject) getItem(position);
			holder.tvName.setText(data.optString("n", ""));
			holder.tvIntro.setText(data.optString("m", ""));
			String imageUrl = data.optString("p1", "");
			// An empty or missing "p1" shows the placeholder icon directly. Otherwise the same
			// icon is passed to UrlImageViewHelper as its default drawable.
			if (TextUtils.isEmpty(imageUrl)) {
				holder.ivDJ.setImageResource(R.drawable.fm_online_prgram_icon);
			} else {
				UrlImageViewHelper.setUrlDrawable(holder.ivDJ, imageUrl, R.drawable.fm_online_prgram_icon);
			}
			// The scan takes the first "sl" entry whose "p" equals "wb" in any case, and skips
			// entries that are not objects. A missing "a" gives "", which hides the button just
			// like having no match.
			String weiboUrl = null;
			JSONArray snsList = data.optJSONArray("sl");
			if (snsList != null) {
				for (int i = 0; i < snsList.length(); i++) {
					JSONObject sns = snsList.optJSONObject(i);
					if (sns != null) {
						if ("wb".equalsIgnoreCase(sns.optString("p"))) {
							weiboUrl = sns.optString("a");
							break;
						}
					}
				}
			}
			// Both branches set visibility, so a recycled row never keeps the button state of the
			// entry it showed before.
			if (TextUtils.isEmpty(weiboUrl)) {
				holder.btnFollow.setVisibility(View.GONE);
			} else {
				holder.btnFollow.setVisibility(View.VISIBLE);
				// The URL is kept on the button's tag and read at click time, so a recycled button
				// always follows its current row's link.
				holder.btnFollow.setTag(weiboUrl);
				holder.btnFollow.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String weiboUrl = (String) v.getTag();
						follow(weiboUrl);
					}

				});
			}

			return convertView;
		}

	}

	static class ViewHolder {
		TextView tvName;
		TextView tvIntro;
		ImageView ivDJ;
		Button btnFollow;
	}

}
