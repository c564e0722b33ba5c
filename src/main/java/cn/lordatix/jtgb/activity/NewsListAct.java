/*
 * Presents six swipeable news lists in a ViewPager, each a ListView backed by a NewsListAdapter
 * that is given its page index from 0 to 5. A row of six tab buttons is kept in step with the
 * pager: a tab click moves the pager, and the pager's page-change callback repaints the tabs. The
 * button order, the adapter index and the positions in updatePageIndex must therefore all agree.
 * Tapping a row, when the network is available, opens FM927TipOffAct with a value read from that
 * row's JSON, and a separate button opens FM927SubmitTipOffAct.
 */
package cn.lordatix.jtgb.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.fm927.component.FM927SubmitTipOffAct;
import cn.lordatix.jtgb.fm927.component.FM927TipOffAct;
import cn.lordatix.jtgb.util.NetworkUtil;
import cn.lordatix.jtgb.view.NewsListAdapter;

import com.google.analytics.tracking.android.EasyTracker;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

public class NewsListAct extends FragmentActivity implements AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener, View.OnClickListener{
	
	/**
	 * Holds the six page views for the activity's whole life; the pager adapter reads its size and
	 * entries, so a page's position equals its index here.
	 */
	private ArrayList<ListView> lvNews = new ArrayList<ListView>();
	
	/**
	 * Tab buttons in pager order, positions 0 to 5 from first to last, as used by onClick and
	 * updatePageIndex.
	 */
	private Button btnAll, btnBaoliaotai, btnJob, btnSecondeTrade, btnTraffic, btnOthers;
	
	private ViewPager vpNews;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_newslist);
		vpNews = (ViewPager) findViewById(R.id.vpNews);
		btnAll = (Button) findViewById(R.id.btnAll);
		btnBaoliaotai = (Button) findViewById(R.id.btnBaoliaotai);
		btnJob = (Button) findViewById(R.id.btnJob);
		btnSecondeTrade = (Button) findViewById(R.id.btnSecondeTrade);
		btnTraffic = (Button) findViewById(R.id.btnTraffic);
		btnOthers = (Button) findViewById(R.id.btnOthers);
		
		btnAll.setOnClickListener(this);
		btnBaoliaotai.setOnClickListener(this);
		btnJob.setOnClickListener(this);
		btnSecondeTrade.setOnClickListener(this);
		btnTraffic.setOnClickListener(this);
		btnOthers.setOnClickListener(this);
		
		Button btnTipoff = (Button) findViewById(R.id.btn_tipoff);
		
		// Opens the submission screen with no extras and without checking the network.
		btnTipoff.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewsListAct.this, FM927SubmitTipOffAct.class);
				NewsListAct.this.startActivity(intent);
			}
		});
		
		// Must run after the buttons are looked up, because its final updatePageIndex call styles
		// them.
		initViewPager();
	}
	
	private void initViewPager(){
		// Each list drops its dividers and uses a transparent selector, so rows draw no separators
		// or press highlight. All six lists register this activity as item click listener, so
		// every tap goes to onItemClick.
		ListView lv = new ListView(NewsListAct.this);
		lv.setAdapter(new NewsListAdapter(NewsListAct.this, 0));
		lv.setOnItemClickListener(this);
		lv.setDividerHeight(0);
		lv.setDivider(null);
		lv.setSelector(android.R.color.transparent);
		
		lvNews.add(lv);
		
		lv = new ListView(NewsListAct.this);
		lv.setAdapter(new NewsListAdapter(this, 1));
		lv.setDividerHeight(0);
		lv.setDivider(null);
		lv.setSelector(android.R.color.transparent);
		lv.setOnItemClickListener(this);
		lvNews.add(lv);
		
		lv = new ListView(NewsListAct.this);
		lv.setAdapter(new NewsListAdapter(this, 2));
		lv.setDividerHeight(0);
		lv.setDivider(null);
		lv.setSelector(android.R.color.transparent);
		lv.setOnItemClickListener(this);
		lvNews.add(lv);
		
		lv = new ListView(NewsListAct.this);
		lv.setAdapter(new NewsListAdapter(this, 3));
		lv.setDividerHeight(0);
		lv.setDivider(null);
		lv.setSelector(android.R.color.transparent);
		lv.setOnItemClickListener(this);
		lvNews.add(lv);
		
		lv = new ListView(NewsListAct.this);
		lv.setAdapter(new NewsListAdapter(this, 4));
		lv.setDividerHeight(0);
		lv.setDivider(null);
		lv.setSelector(android.R.color.transparent);
		lv.setOnItemClickListener(this);
		lvNews.add(lv);
		
		lv = new ListView(NewsListAct.this);
		lv.setAdapter(new NewsListAdapter(this, 5));
		lv.setDividerHeight(0);
		lv.setDivider(null);
		lv.setSelector(android.R.color.transparent);
		lv.setOnItemClickListener(this);
		lvNews.add(lv);
		
		// Set only after all six lists are added, since getCount returns lvNews.size().
		vpNews.setAdapter(new MyPagerAdapter());
		vpNews.setOnPageChangeListener(this);
		// The starting page is not reported through onPageSelected, so page 0's tab is highlighted
		// explicitly here.
		updatePageIndex(0);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Without a connection the tap is silently ignored.
		if(NetworkUtil.checkNetworkAvailable(NewsListAct.this)){
			// The adapter's item is cast to JSONObject; a row whose item is null, or lacks a
			// non-empty "a" string, opens nothing.
			JSONObject object = (JSONObject) parent.getAdapter().getItem(position);
			if(object != null){
				// The "a" value is passed on unchanged under the "url" extra.
				String newsID = object.optString("a");
				if(!TextUtils.isEmpty(newsID)){
					Intent intent = new Intent(NewsListAct.this, FM927TipOffAct.class);
					intent.putExtra("url", newsID);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Serves the prebuilt lists rather than creating views, so scrolling a page away and back
	 * reuses the same ListView and adapter.
	 */
	private class MyPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return lvNews.size();
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			// Identity comparison works because instantiateItem returns the very view it adds as
			// the page key.
			return v == o;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ViewPager viewPager = (ViewPager) container;
			// Only detaches the view from the pager; it stays in lvNews for the next
			// instantiateItem.
			viewPager.removeView((View) object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ViewPager viewPager = (ViewPager) container;
			viewPager.addView(lvNews.get(position), 0);
			return lvNews.get(position);
		}
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}
	@Override
	public void onPageSelected(int position) {
		// Runs both for swipes and for setCurrentItem calls from onClick, so the tab highlight
		// follows either way of changing pages.
		updatePageIndex(position);
	}
	
	/**
	 * Repaints all six tabs: the tab at position gets a filled background and white text, and the
	 * others get an empty background and black text. The l, m and r drawable suffixes follow where
	 * the button sits, so btnAll always uses an _l variant and btnOthers an _r variant. A position
	 * outside 0 to 5 leaves the tabs unchanged.
	 */
	private void updatePageIndex(int position){
		if(position == 0){
			btnAll.setBackgroundResource(R.drawable.btn_blue_fill_l);
			btnBaoliaotai.setBackgroundResource(R.drawable.btn_blue_empty_m);
			btnJob.setBackgroundResource(R.drawable.btn_blue_empty_m);
			btnSecondeTrade.setBackgroundResource(R.drawable.btn_blue_empty_m);
			btnTraffic.setBackgroundResource(R.drawable.btn_blue_empty_m);
			btnOthers.setBackgroundResource(R.drawable.btn_blue_empty_r);
			
			btnAll.setTextColor(Color.WHITE);
			btnBaoliaotai.setTextColor(Color.BLACK);
			btnJob.setTextColor(Color.BLACK);
			btnSecondeTrade.setTextColor(Color.BLACK);
			btnTraffic.setTextColor(Color.BLACK);
			btnOthers.setTextColor(Color.BLACK);
		} else if(position == 1){
			btnAll.setBackgroundResource(R.drawable.btn_blue_empty_l);
			btnBaoliaotai.setBackgroundResource(R.drawable.btn_blue_fill_m);
			btnJob.setBackgroundResource(R.drawable.btn_blue_empty_m);
			btnSecondeTrade.setBackgroundResource(R.drawable.btn_blue_empty_m);
			btnTraffic.setBackgroundResource(R.drawable.btn_blue_empty_m);
			btnOthers.setBackgroundResource(R.drawable.btn_blue_empty_r);
			
			btnAll.setTextColor(Color.BLACK);
			btnBaoliaotai.setTextColor(Color.WHITE);
			btnJob.setTextColor(Color.BLACK);
			btnSecondeTrade.setTextColor(Color.BLACK);
			btnTraffic.setTextColor(Color.BLACK);
			btnOthers.setTextColor(Color.BLACK);
		} else if(position == 2){
			btnAll.setBackgroundResource(R.drawable.btn_blue_empty_l);
			btnBaoliaotai.setBackgroundResource(R.drawable.btn_blue_empty_m);
			btnJob.setBackgroundResource(R.drawable.btn_blue_fill_m);
			btnSecondeTrade.setBackgroundResource(R.drawable.btn_blue_empty_m);
			btnTraffic.setBackgroundResource(R.drawable.btn_blue_empty_m);
			btnOthers.setBackgroundResource(R.drawable.btn_blue_empty_r);
			
			btnAll.setTextColor(Color.BLACK);
			btnBaoliaotai.setTextColor(Color.BLACK);
			btnJob.setTextColor(Color.WHITE);
			btnSecondeTrade.setTextColor(Color.BLACK);
			btnTraffic.setTextColor(Color.BLACK);
			btnOthers.setTextColor(Color.BLACK);
		} else if(position == 3){
			btnAll.setBackgroundResource(R.drawable.btn_blue_empty_l);
			btnBaoliaotai.setBackgroundResource(R.drawable.btn_blue_empty_m);
			btnJob.setBackgroundResource(R.drawable.btn_blue_empty_m);
			btnSecondeTrade.setBackgroundResource(R.drawable.btn_blue_fill_m);
			btnTraffic.setBackgroundResource(R.drawable.btn_blue_empty_m);
			btnOthers.setBackgroundResource(R.drawable.btn_blue_empty_r);
			
			btnAll.setTextColor(Color.BLACK);
			btnBaoliaotai.setTextColor(Color.BLACK);
			btnJob.setTextColor(Color.BLACK);
			btnSecondeTrade.setTextColor(Color.WHITE);
			btnTraffic.setTextColor(Color.BLACK);
			btnOthers.setTextColor(Color.BLACK);
		} else if(position == 4){
			btnAll.setBackgroundResource(R.drawable.btn_blue_empty_l);
			btnBaoliaotai.setBackgroundResource(R.drawable.btn_blue_empty_m);
			btnJob.setBackgroundResource(R.drawable.btn_blue_empty_m);
			btnSecondeTrade.setBackgroundResource(R.drawable.btn_blue_empty_m);
			btnTraffic.setBackgroundResource(R.drawable.btn_blue_fill_m);
			btnOthers.setBackgroundResource(R.drawable.btn_blue_empty_r);
			
			btnAll.setTextColor(Color.BLACK);
			btnBaoliaotai.setTextColor(Color.BLACK);
			btnJob.setTextColor(Color.BLACK);
			btnSecondeTrade.setTextColor(Color.BLACK);
			btnTraffic.setTextColor(Color.WHITE);
			btnOthers.setTextColor(Color.BLACK);
		} else if(position == 5){
			btnAll.setBackgroundResource(R.drawable.btn_blue_empty_l);
			btnBaoliaotai.setBackgroundResource(R.drawable.btn_blue_empty_m);
			btnJob.setBackgroundResource(R.drawable.btn_blue_empty_m);
			btnSecondeTrade.setBackgroundResource(R.drawable.btn_blue_empty_m);
			btnTraffic.setBackgroundResource(R.drawable.btn_blue_empty_m);
			btnOthers.setBackgroundResource(R.drawable.btn_blue_fill_r);
			
			btnAll.setTextColor(Color.BLACK);
			btnBaoliaotai.setTextColor(Color.BLACK);
			btnJob.setTextColor(Color.BLACK);
			btnSecondeTrade.setTextColor(Color.BLACK);
			btnTraffic.setTextColor(Color.BLACK);
			btnOthers.setTextColor(Color.WHITE);
		}
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by identity. No styling happens here; the page change that follows
		// calls updatePageIndex through onPageSelected, and tapping the tab of the page already
		// shown leaves the highlight as it is.
		if(v == btnAll){
			vpNews.setCurrentItem(0);
		} else if(v == btnBaoliaotai){
			vpNews.setCurrentItem(1);
		} else if(v == btnJob){
			vpNews.setCurrentItem(2);
		} else if(v == btnSecondeTrade){
			vpNews.setCurrentItem(3);
		} else if(v == btnTraffic){
			vpNews.setCurrentItem(4);
		} else if(v == btnOthers){
			vpNews.setCurrentItem(5);
		}
	}
	
	/**
	 * Closes the screen; the View parameter is unused.
	 */
	public void onReturn(View view){
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Opens the Umeng session, which onPause closes; EasyTracker is paired the same way in
		// onStart and onStop.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
