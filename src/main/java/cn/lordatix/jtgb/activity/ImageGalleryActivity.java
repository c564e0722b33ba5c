/*
 * Shows a swipeable gallery of media files that arrive as a JSON array in the launching Intent,
 * with a title, a description and an "n/total" position for the current page. onCreate parses the
 * extras and sizes the pager and description panel according to the rawUrls flag. It then picks
 * one of two adapters and fills the text for the starting page before it registers itself as page
 * listener and jumps to that page. Each later swipe reaches onPageSelected, which refreshes the
 * same three text views through setNameOfIndex.
 */
package cn.lordatix.jtgb.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.util.ResolutionUtil;
import cn.lordatix.jtgb.util.gallerywidget.GalleryViewPager;
import cn.lordatix.jtgb.util.gallerywidget.MediaFilePagerAdapter;
import cn.lordatix.jtgb.util.gallerywidget.UrlPagerAdapter;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import gira.domain.MediaFile;

import java.util.ArrayList;

public class ImageGalleryActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
	
	/**
	 * Parsed from the "mediaFiles" extra; the adapters and setNameOfIndex both index into it by
	 * page position.
	 */
	private MediaFile[] mediaFiles;
	private GalleryViewPager mViewPager;
	private TextView tvTitle, tvDesc, tvIndex;
	private ScrollView svDesc;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_image_gallery);
		RelativeLayout rlContainer = (RelativeLayout) findViewById(R.id.rlContainer);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvDesc = (TextView) findViewById(R.id.tvDesc);
		tvIndex = (TextView) findViewById(R.id.tvIndex);
		svDesc = (ScrollView) findViewById(R.id.svDesc);
		String mediaFilesJSON = getIntent().getStringExtra("mediaFiles");
		Gson gson = new Gson();
		mediaFiles = gson.fromJson(mediaFilesJSON, MediaFile[].class);
		// Starting page; defaults to the first file.
		int index = getIntent().getIntExtra("index", 0);
		boolean rawUrls = getIntent().getBooleanExtra("rawUrls", false);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mViewPager = new GalleryViewPager(this);
		// In normal mode the pager ends 100dp above the bottom and the description panel is 200dp
		// tall at the bottom, so the panel overlaps the pager by 100dp; in raw-URL mode the pager
		// fills the container under a 120dp panel.
		if(!rawUrls) {
			lp.bottomMargin = ResolutionUtil.dp2px(this, 100);
			// Inserted at child index 0 so it is drawn beneath the text views already in the
			// layout.
			rlContainer.addView(mViewPager, 0, lp);
			// A fresh LayoutParams object is needed because the previous one now belongs to the
			// pager.
			lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ResolutionUtil.dp2px(this, 200));
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			svDesc.setLayoutParams(lp);
		} else {
			rlContainer.addView(mViewPager, 0, lp);
			lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ResolutionUtil.dp2px(this, 120));
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			svDesc.setLayoutParams(lp);
		}
		if(rawUrls) {
			// Only each file's URL is passed on, in array order, so page positions still match
			// mediaFiles indexes.
			ArrayList<String> urls = new ArrayList<String>();
			for (int i=0; i<mediaFiles.length; i++) {
				urls.add(mediaFiles[i].getURL());
			}
			UrlPagerAdapter adapter = new UrlPagerAdapter(this, urls);
			mViewPager.setAdapter(adapter);
		} else {
			MediaFilePagerAdapter adapter = new MediaFilePagerAdapter(this, mediaFiles);
			mViewPager.setAdapter(adapter);
		}
		// ViewPager reports no selection when the requested page is already current, as with index
		// 0, so the text for the first shown page is filled here directly.
		setNameOfIndex(index);
		mViewPager.setOnPageChangeListener(this);
		// Keeps up to three pages on each side of the current one, so nearby images are not
		// rebuilt when swiping back.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setCurrentItem(index);
	}
	
	public void onBack(View v) {
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Google Analytics activity tracking, paired with onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		setNameOfIndex(position);
	}
	
	/**
	 * Blanks all three views first so a page without a name or comment does not keep the previous
	 * page's text; with a null array or an index past the end, everything stays blank.
	 */
	private void setNameOfIndex(int index) {
		tvDesc.setText("");
		tvTitle.setText("");
		tvIndex.setText("");
		if(mediaFiles!=null && mediaFiles.length>index) {
			String title = mediaFiles[index].getName();
			String desc = mediaFiles[index].getComments();
			if(!TextUtils.isEmpty(title)) {
				// Drops everything from the last dot: "harbour.view.jpg" shows as "harbour.view",
				// and a name with no dot is shown whole.
				int lastIndex = title.lastIndexOf(".");
				if(lastIndex != -1)
					title = title.substring(0, lastIndex);
				tvTitle.setText(title);
			}
			if(!TextUtils.isEmpty(desc)) {
				tvDesc.setText(desc);
			}
			// One-based position: index 2 of 5 files shows "3/5".
			tvIndex.setText((index+1) + "/" + mediaFiles.length);
		}
	}
	
}
