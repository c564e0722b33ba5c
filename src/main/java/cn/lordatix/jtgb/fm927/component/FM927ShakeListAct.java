/*
 * Shows awards in a grid, loaded by one of two tasks chosen by whether the launching Intent has
 * extras: none means the user's own winnings through WinningListTask, and any extras mean the full
 * award list through AwardListTask. Each task hands its result to an update overload, which
 * replaces the shared row list on the UI thread and refreshes the grid. Each row is a map read by
 * short keys: "n" for the name, "p1" for the image URL, "m" for the description, "a" for the
 * address and "s" for the claim state. Tapping a cell fills a detail overlay and disables the grid
 * until the close image is tapped.
 */
package cn.lordatix.jtgb.fm927.component;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.fm927.domain.net.AwardListResult;
import cn.lordatix.jtgb.fm927.domain.net.WinningListResult;
import cn.lordatix.jtgb.fm927.task.AwardListTask;
import cn.lordatix.jtgb.fm927.task.WinningListTask;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FM927ShakeListAct extends FragmentActivity {

	private GridView gridView;
	private View maskView;
	private TextView ivTitle;
	private ImageView awardImg;
	private TextView awardTitle;
	private TextView awardDesc;
	private TextView awardAddr;
	private ImageView close;
	/**
	 * Grid rows as key/value maps; it starts empty so the grid shows nothing until a task result
	 * arrives, and each update replaces the whole list.
	 */
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private AwardListTask mAwardListTask;
	private WinningListTask mWinningListTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fm927_act_shake_list);
		initUI();
	}

	private void initUI() {
		gridView = (GridView) findViewById(R.id.gridView);
		maskView = findViewById(R.id.maskView);
		ivTitle = (TextView) findViewById(R.id.ivTitle);
		awardImg = (ImageView) findViewById(R.id.awardImg);
		awardTitle = (TextView) findViewById(R.id.awardName);
		awardDesc = (TextView) findViewById(R.id.awardDesc);
		awardAddr = (TextView) findViewById(R.id.awardAddr);
		close = (ImageView) findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hiding the overlay and re-enabling the grid undoes what onItemClick did.
				maskView.setVisibility(View.INVISIBLE);
				gridView.setEnabled(true);
			}
		});

		// 显示Title和关闭按钮
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		TextView btnBack = (TextView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		GridViewAdapter adapter = new GridViewAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(adapter);
		mAwardListTask = new AwardListTask(this);
		mWinningListTask = new WinningListTask(this);
		// 没有附加数据时显示我的礼品列表，否则显示礼品列表
		if (getIntent().getExtras() == null) {
			tv_title.setText("我的礼品列表");
			mWinningListTask.execute();
		} else {
			tv_title.setText("礼品列表");
			mAwardListTask.execute();
		}
	}

	/**
	 * Work is posted to the UI thread, so the task may call this from any thread; a null list
	 * keeps the rows already shown.
	 */
	public void update(final AwardListResult result) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (result.getList() != null) {
					list = result.getList();
					((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
				}
			}
		});
	}

	public void update(final WinningListResult result) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (result.getList() != null) {
					list = result.getList();
					((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
				}
			}
		});

	}

	static class AdapterViewHolder {
		ImageView iv;
		TextView tv;
	}

	private class GridViewAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null; the adapter and click handler read the list directly by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AdapterViewHolder holder;
			if (convertView == null) {
				// The holder stored as the view's tag saves the findViewById calls when a cell is
				// recycled.
				convertView = getLayoutInflater().inflate(R.layout.fm927_shake_gridview_item, null);
				holder = new AdapterViewHolder();
				holder.iv = (ImageView) convertView.findViewById(R.id.ivThumbnail);
				holder.tv = (TextView) convertView.findViewById(R.id.tvName);
				convertView.setTag(holder);
			} else {
				holder = (AdapterViewHolder) convertView.getTag();
			}
			// Both modes currently show the "n" value as the cell label.
			if (getIntent().getExtras() == null) {
				// 我的礼品列表的数据
				holder.tv.setText(list.get(position).get("n") != null ? list.get(position).get("n").toString() : null);
			} else {
				// 礼品列表的数据
				holder.tv.setText(list.get(position).get("n") != null ? list.get(position).get("n").toString() : null);
			}
			// The "p1" value is loaded as an image URL, and the square background shows while it
			// loads or when the key is missing.
			UrlImageViewHelper.setUrlDrawable(holder.iv,
					list.get(position).get("p1") != null ? list.get(position).get("p1").toString() : null,
					R.drawable.image_square_bg);
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Showing the mask and disabling the grid keeps further cells from being tapped while
			// the detail is open.
			maskView.setVisibility(View.VISIBLE);
			gridView.setEnabled(false);
			UrlImageViewHelper.setUrlDrawable(awardImg,
					list.get(position).get("p1") != null ? list.get(position).get("p1").toString() : null,
					R.drawable.image_square_bg);
			awardTitle.setText(list.get(position).get("n") != null ? list.get(position).get("n").toString() : null);
			awardDesc.setText(list.get(position).get("m") != null ? list.get(position).get("m").toString() : null);
			awardAddr.setText(list.get(position).get("a") != null ? list.get(position).get("a").toString() : null);
			boolean isGot = false;
			if (getIntent().getExtras() == null) {
				// 我的礼品列表内，需要判断奖品是否已经领取。
				if (list.get(position).get("s") != null) {
					// "s" is read as a Double; any value other than 1 marks the prize as
					// collected. Example: s = 1.0 leaves the title plain, s = 2.0 adds "(已领取)",
					// and a missing "s" leaves it plain.
					if (((Double) list.get(position).get("s")).intValue() != 1) {
						isGot = true;
					} else {
						isGot = false;
					}
				}
			}
			// The collected suffix can only appear in the own-winnings mode; the full award list
			// always shows the plain title.
			ivTitle.setText("奖品详情" + (getIntent().getExtras() == null ? isGot ? "(已领取)" : "" : ""));
		}
	}
}
