/*
 * Shows a location search screen whose list always starts with a fixed "my location" row, followed
 * by either map suggestions or the saved search history. Typing schedules a delayed suggestion
 * query through the map service. Choosing a row or pressing OK returns the name and a type code
 * with result code 100, then closes the screen. Any name other than the fixed row is stored
 * through the search history service. mIsSearching is shared by the delayed task, the suggestion
 * callback and the adapter's icon choice.
 */
package cn.lordatix.jtgb.fm927.component;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.fm927.service.IMapService;
import cn.lordatix.jtgb.fm927.service.ISearchHistoryService;
import cn.lordatix.jtgb.fm927.service.impl.DefaultServiceLocator;

import com.baidu.mapapi.search.MKSuggestionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索地图位置的界面控制器
 */
public class FM927PointSearchAct extends FragmentActivity implements TextWatcher, AdapterView.OnItemClickListener {
	private static final String CURRENT_POS_NAME = "我的位置";
	/**
	 * Position of the fixed row in mSuggestionInfos; onItemClick compares clicked positions with
	 * it to choose pos_type 1.
	 */
	private static final int CURRENT_POS_INDEX = 0;
	private ListView mListSuggestion;
	private List<MKSuggestionInfo> mSuggestionInfos = new ArrayList<MKSuggestionInfo>();
	private POISearchAdapter mAdapter;
	private EditText mInput;
	/**
	 * Last delayed search posted, kept so the next text change can cancel it.
	 */
	private Runnable mSearchRunnable;
	private Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set only when the delayed task runs: true for non-empty text, false for empty. While false,
	 * suggestion replies are ignored and rows after 0 get the history icon.
	 */
	private boolean mIsSearching;
	private View mFooterView;
	/**
	 * History is built once in initUI; names saved later are not added here, and only the footer's
	 * clear action empties it.
	 */
	private List<MKSuggestionInfo> mHistorys = new ArrayList<MKSuggestionInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fm927_act_point_search);

		initUI(savedInstanceState);
	}

	private void initUI(Bundle savedInstanceState) {
		mListSuggestion = (ListView) findViewById(R.id.lv_suggestion);
		mListSuggestion.setOnItemClickListener(this);

		EditText inputEt = (EditText) findViewById(R.id.et_input);
		inputEt.addTextChangedListener(this);

		mInput = inputEt;

		// 获取搜素历史记录
		ISearchHistoryService historySvr = (ISearchHistoryService) DefaultServiceLocator
				.singleton().findService("FM927_SEARCH_HISTORY_SERVICE");
		List<String> historys = historySvr.getAllHistory();
		if (historys.size() > 0) {
			for (int i = 0; i < historys.size(); i++) {
				String history = historys.get(i);
				MKSuggestionInfo info = new MKSuggestionInfo();
				info.key = history;
				mHistorys.add(info);
			}
		}

		// Adding the footer first also creates mFooterView, which setSuggestionInfos below needs
		// to toggle its visibility.
		mListSuggestion.addFooterView(getFooterView());
		mAdapter = new POISearchAdapter();
		mListSuggestion.setAdapter(mAdapter);

		// Starts the list in history mode, with the fixed row, the history and a visible footer.
		setSuggestionInfos(null);

		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button btnOK = (Button) findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				String name = mInput.getText().toString();

				// Empty input returns with no result and leaves the screen open.
				if (TextUtils.isEmpty(name)) {
					return;
				}

				intent.putExtra("pos_name", name);
				// Type 0 marks typed text, unlike 1 for the fixed row and 2 for a chosen row in
				// onItemClick.
				intent.putExtra("pos_type", 0);
				setResult(100, intent);
				finish();

				// This still runs after finish(), which only asks for the activity to close.
				if (!name.equals(CURRENT_POS_NAME)) {
					// 保存历史搜索记录
					ISearchHistoryService historySvr = (ISearchHistoryService) DefaultServiceLocator
							.singleton().findService("FM927_SEARCH_HISTORY_SERVICE");
					historySvr.addHistory(name);
				}
			}
		});

	}

	private void suggestQuery(final String queryKey) {
		if (TextUtils.isEmpty(queryKey)) {
			setSuggestionInfos(null);
			return;
		}

		IMapService mapSvr = (IMapService) DefaultServiceLocator
				.singleton().findService("BAIDU_MAP_SERVICE");
		IMapService.OnGetSuggestionResultListener queryLis = new IMapService.OnGetSuggestionResultListener() {

			@Override
			public void onSuccess(final List<MKSuggestionInfo> result) {
				// Drops null or empty replies, and replies arriving after the text has changed or
				// been cleared, so a late answer for "ab" never replaces the list for "abc".
				if (result != null && result.size() > 0 && mIsSearching
						&& queryKey.equals(mInput.getText().toString())) {
					setSuggestionInfos(result);
				}
			}

			@Override
			public void onFail(Throwable exception) {
			}
		};

		mapSvr.suggestionQuery(queryKey, mapSvr.getCurrentCity(), queryLis);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// The list has no header, so the clicked position indexes mSuggestionInfos directly.
		MKSuggestionInfo info = mSuggestionInfos.get(position);
		String name = info.key;
		intent.putExtra("pos_name", name);

		// Row 0 is always the fixed entry; every suggestion or history row gives type 2.
		if (position == CURRENT_POS_INDEX) {
			intent.putExtra("pos_type", 1);
		} else{
			intent.putExtra("pos_type", 2);
		}
		setResult(100, intent);
		
		if (!name.equals(CURRENT_POS_NAME)) { 
			//保存历史搜索记录
			ISearchHistoryService historySvr = (ISearchHistoryService) DefaultServiceLocator.singleton().findService("FM927_SEARCH_HISTORY_SERVICE");
			historySvr.addHistory(name);
		}
		
		finish();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		final String input = s.toString();
		// Cancels the pending search so only the last edit within one second triggers a query.
		// Typing "a" then "b" quickly sends only "ab", 1000 ms after the "b".
		if (mSearchRunnable != null) {
			mMainHandler.removeCallbacks(mSearchRunnable);
		}

		Runnable r = new Runnable() {

			@Override
			public void run() {
				// Cleared text switches back to history mode instead of querying.
				if (input.length() == 0) {
					mIsSearching = false;
					setSuggestionInfos(null);
				} else {
					mIsSearching = true;
					suggestQuery(input);
				}
			}
		};

		mMainHandler.postDelayed(r, 1000);
		mSearchRunnable = r;
	}

	/**
	 * Rebuilds the list with the fixed row at index 0. Non-null input appends suggestions and
	 * hides the footer; null appends the history and shows the footer. mFooterView and mAdapter
	 * must already exist.
	 */
	private void setSuggestionInfos(List<MKSuggestionInfo> infors) {
		mSuggestionInfos.clear();
		MKSuggestionInfo curPosInfo = new MKSuggestionInfo();
		curPosInfo.key = CURRENT_POS_NAME;
		mSuggestionInfos.add(CURRENT_POS_INDEX, curPosInfo);
		if (infors != null) {
			mSuggestionInfos.addAll(infors);
			mFooterView.setVisibility(View.GONE);
		} else {
			mSuggestionInfos.addAll(mHistorys);
			mFooterView.setVisibility(View.VISIBLE);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds the footer on the first call and returns the same view afterwards.
	 */
	private View getFooterView() {
		if (mFooterView == null) {
			TextView tv = new TextView(this);
			tv.setGravity(Gravity.CENTER);
			tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			tv.setText("清空搜索历史");
			tv.setClickable(true);
			tv.setBackgroundResource(android.R.drawable.list_selector_background);
			tv.setPadding(10, 10, 10, 10);
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ISearchHistoryService historySvr = (ISearchHistoryService) DefaultServiceLocator
							.singleton().findService(
									"FM927_SEARCH_HISTORY_SERVICE");
					// Clears both the stored and the in-memory history, so the redraw shows only
					// the fixed row and the footer.
					historySvr.clearAll();
					mHistorys.clear();
					setSuggestionInfos(null);
				}
			});

			mFooterView = tv;
		}

		return mFooterView;
	}

	private class POISearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mSuggestionInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mSuggestionInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = getLayoutInflater().inflate(R.layout.fm927_poi_list_item,
						parent, false);
			}

			TextView tv = (TextView) v.findViewById(R.id.tv_name);
			ImageView ic = (ImageView) v.findViewById(R.id.img_ic);

			// Row 0 always gets the location icon; while searching every row does too, so the
			// history icon appears only on history rows.
			if (!mIsSearching && position != 0) {
				ic.setImageResource(R.drawable.fm927_ic_history_record);
			} else { 
				ic.setImageResource(R.drawable.fm927_ic_my_loc);
			}
			MKSuggestionInfo info = mSuggestionInfos.get(position);
			tv.setText(info.key);
			return v;
		}

	}

	private class MyWrapAdapter extends HeaderViewListAdapter {
		private POISearchAdapter mAdapter;

		public MyWrapAdapter(ArrayList<ListView.FixedViewInfo> footerViewInfos,
				POISearchAdapter adapter) {
			super(null, footerViewInfos, adapter);
			mAdapter = adapter;
		}

		public void notifyDataSetChanged() {
			mAdapter.notifyDataSetChanged();
		}
	}
}
