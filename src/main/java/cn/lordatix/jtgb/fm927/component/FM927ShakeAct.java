/*
 * Runs a shake-to-win lottery screen: a hard enough shake starts a draw while a lottery is active,
 * and the rest of the screen shows that lottery's program or a countdown to the next one. onCreate
 * binds the views in initUI and then calls refresh, which clears all cached results and starts a
 * LotteryInfoTask. The tasks report back through the update and updateNext overloads, and each
 * overload applies its result on the UI thread. update(ProgramInfoResult) tells the active case
 * from the upcoming one by which lottery result field is non-null. The wip flag, the result fields
 * and the time offset delta are shared by the sensor listener, the callbacks and the countdown.
 */
package cn.lordatix.jtgb.fm927.component;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.activity.FMProgrammAct;
import cn.lordatix.jtgb.activity.WebViewActivity;
import cn.lordatix.jtgb.fm927.domain.net.LotteryInfoResult;
import cn.lordatix.jtgb.fm927.domain.net.LuckyDrawResult;
import cn.lordatix.jtgb.fm927.domain.net.ProgramInfoResult;
import cn.lordatix.jtgb.fm927.task.LoadLotteryListTask;
import cn.lordatix.jtgb.fm927.task.LotteryInfoTask;
import cn.lordatix.jtgb.fm927.task.LuckyDrawTask;
import cn.lordatix.jtgb.fm927.task.ProgramInfoTask;
import cn.lordatix.jtgb.single.FMService;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import cn.lordatix.jtgb.vo.FMProgramm;

import com.google.gson.Gson;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FM927ShakeAct extends FragmentActivity implements ViewPager.OnPageChangeListener{
	private SensorManager sensorManager;
	/**
	 * Set by the shake listener when a draw starts; only refresh clears it, so further shakes do
	 * nothing until the next refresh.
	 */
	private boolean wip = false;
	private Vibrator vibrator;
	// declare task
	private LoadLotteryListTask loadLotteryListTask;
	private LotteryInfoTask mLotteryInfoTask;
	private LotteryInfoResult lotteryInfoResult;
	private ProgramInfoTask mProgramInfoTask;
	private ProgramInfoResult programInfoResult;
	private LotteryInfoResult nextLotteryInfoResult;
	private LuckyDrawTask mLuckyDrawTask;
	private LuckyDrawResult luckyDrawResult;
	// declare ui
	private TextView endTime;
	private View content2;
	private View content3;
	private ImageView ivProgram;
	private TextView labelProgram;
	private TextView followProgram;
	private ViewPager pager;
	private ImageView[] ivImages;
	private TextView labelViewPager;
	private TextView followViewPager;
	private View c1;
	private View c2;
	private TextView programTitle;
	private View maskView1, maskView2;
	private ImageView awardImg1, awardImg2, close1, close2;
	private TextView awardTitle1, awardTitle2, awardTitle22;
	private Button confirmBtn1, confirmBtn2, confirmBtn22;
	private View llCountDown;
	private TextView tv1, tv2, tv3, tv4;
	/**
	 * Server time minus device time in milliseconds, taken from the "st" extra; getCurrent adds it
	 * to the device clock.
	 */
	private long delta;
	private TimeTask mTimeTask;
	private LinearLayout ll_lottery;
	/**
	 * Holds the last JSON passed to resetLotteryList; nothing else in this class reads it.
	 */
	private JSONObject jsonLotteryList;
	/**
	 * Posted on content2 so the screen reloads when the active lottery ends or when the countdown
	 * window opens; onDestroy removes every pending post of it.
	 */
	private final Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			refresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initUI looks up views, and refresh touches those views, so
		// initUI must run first.
		setContentView(R.layout.fm927_act_shake);
		// 获得系统的sensor manager
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		initUI();
		refresh();
		// Example: with "st" = 1,000,060,000 and a device time of 1,000,000,000, delta is 60,000,
		// so getCurrent runs one minute ahead of the device clock.
		delta = this.getIntent().getLongExtra("st", 0L) - new Date().getTime();
	}


	/**
	 * 主要重新加载抽奖的活动列表的数据
	 */
	public void resetLotteryList(JSONObject json){
		// Adds one inflated row per element of the "l" array to ll_lottery without removing
		// existing rows, so calling this twice lists every entry twice.
		jsonLotteryList=json;
		JSONArray jArray=jsonLotteryList.optJSONArray("l");
		LinearLayout[] ll=new LinearLayout[jArray.length()];
		for (int i=0;i<jArray.length();i++) {
			JSONObject js=(JSONObject)jArray.opt(i);
			ll[i]=(LinearLayout) getLayoutInflater().inflate(R.layout.lotterylistinfo, null);
			TextView tv_name=(TextView) ll[i].findViewById(R.id.tv_name);
			tv_name.setText(js.optString("n",""));
			TextView tv_begin=(TextView) ll[i].findViewById(R.id.tv_begin);
			// Fields "b" and "e" arrive as millisecond strings and are shown as HH:mm by
			// longToStrng.
			tv_begin.setText(longToStrng(js.optString("b","")));
			TextView tv_end=(TextView) ll[i].findViewById(R.id.tv_end);
			tv_end.setText(longToStrng(js.optString("e","")));
			ll_lottery.addView(ll[i]);
		}
	}
	
	/**
	 * Long转String
	 */
	public static String longToStrng(String temp){
		// Parses the trimmed text as epoch milliseconds; an empty or non-numeric string throws
		// NumberFormatException. Example: "3600000" formats as "09:00" on a device set to UTC+8,
		// because SimpleDateFormat uses the default time zone.
		long longTime = Long.parseLong(temp.trim());
		   Date date = new Date(longTime);
		   SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		   String dateString = formatter.format(date);
		   System.out.println("TIME------>"+dateString);
		   return dateString;
	}

	/**
	 * Returns the screen to its loading state: all four results are cleared and the pending tasks
	 * are cancelled. It then asks again for the current lottery with LotteryInfoTask(false), whose
	 * answer reaches update(LotteryInfoResult).
	 */
	private void refresh() {
		lotteryInfoResult = null;
		nextLotteryInfoResult = null;
		programInfoResult = null;
		luckyDrawResult = null;
		// Lets a new shake start a draw; until lotteryInfoResult is set again, the listener still
		// ignores shakes.
		setWip(false);
		maskView2.setVisibility(View.INVISIBLE);

		if (mLotteryInfoTask != null && !mLotteryInfoTask.isCancelled()) {
			mLotteryInfoTask.cancel(true);
		}

		if (mProgramInfoTask != null && !mProgramInfoTask.isCancelled()) {
			mProgramInfoTask.cancel(true);
		}

		if (mLuckyDrawTask != null && !mLuckyDrawTask.isCancelled()) {
			mLuckyDrawTask.cancel(true);
		}

		if (mTimeTask != null && !mTimeTask.isCancelled()) {
			mTimeTask.cancel(true);
		}
        endTime.setVisibility(View.INVISIBLE);
		c1.setVisibility(View.INVISIBLE);
		c2.setVisibility(View.INVISIBLE);

		content2.setVisibility(View.INVISIBLE);
		content3.setVisibility(View.INVISIBLE);

		ll_lottery.setVisibility(View.VISIBLE);

		mLotteryInfoTask = new LotteryInfoTask(this);
		mLotteryInfoTask.execute(false);

		followProgram.setVisibility(View.INVISIBLE);
		followViewPager.setVisibility(View.INVISIBLE);
	}

	protected void onPause() {
		super.onPause();
		// 不在前端时取消监听
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorEventListener);
		}
	}

	protected void onResume() {
		super.onResume();
		// 应当在前端时监听传感器
		if (sensorManager != null) {
			// Registered in onResume and removed in onPause, so shakes are only detected while the
			// screen is in the foreground.
			sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	public boolean isWip() {
		return wip;
	}

	public void setWip(boolean wip) {
		this.wip = wip;
	}

	private SensorEventListener sensorEventListener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent sensorEvent) {
			float[] values = sensorEvent.values;
			float ax = values[0];
			float ay = values[1];
			float az = values[2];
			// 摇晃检测阈值
			int medumValue = 16;
			// Readings are in m/s² and include gravity (about 9.8), so a phone lying still stays
			// under 16. Example: az = 9.8 does nothing, while ax = 17 starts a draw.
			if (Math.abs(ax) > medumValue || Math.abs(ay) > medumValue || Math.abs(az) > medumValue) {
				// 摇一摇处理过程
				if (!isWip() && !isFinishing() && lotteryInfoResult != null) {
					setWip(true);
					vibrator.vibrate(200);
					mLuckyDrawTask = new LuckyDrawTask(FM927ShakeAct.this);
					mLuckyDrawTask.execute();
				}
			}
		}

		public void onAccuracyChanged(Sensor arg0, int arg1) {
		}
	};

	private void initUI() {
		// 取得活动列表
		loadLotteryListTask=new LoadLotteryListTask(FM927ShakeAct.this);
		// This task is started before ll_lottery is looked up on the next line, so it must not
		// report back until onCreate has finished.
		loadLotteryListTask.execute();
		
		ll_lottery =(LinearLayout) this.findViewById(R.id.ll_lottery);
		
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("畅畅摇");
		TextView btnBack = (TextView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FM927ShakeAct.this.finish();
			}
		});
		
		ImageView list2 = (ImageView) findViewById(R.id.list2);
		list2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FM927ShakeAct.this, FM927ShakeListAct.class);
				startActivity(intent);
			}
		});
		
		ImageView list1 = (ImageView) findViewById(R.id.list1);
		list1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FM927ShakeAct.this, FM927ShakeListAct.class);
				Bundle bundle=new Bundle();
				// The "allAwards" flag is the only difference from the list2 button; both open
				// FM927ShakeListAct.
				bundle.putBoolean("allAwards", true);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		pager = (ViewPager) findViewById(R.id.viewPager);
		
		content2 = (View) findViewById(R.id.group_content2);
		content3 = (View) findViewById(R.id.group_content3);
		c1 = findViewById(R.id.c1);
		c2 = findViewById(R.id.c2);

		// 今日推荐
		endTime = (TextView) findViewById(R.id.endTime);
		ivProgram = (ImageView) findViewById(R.id.ivProgram);
		labelProgram = (TextView) findViewById(R.id.labelProgram);
		followProgram = (TextView) findViewById(R.id.followProgram);

		labelViewPager = (TextView) findViewById(R.id.labelViewPager);
		followViewPager = (TextView) findViewById(R.id.followViewPager);
		programTitle = (TextView) findViewById(R.id.programTitle);

		llCountDown = findViewById(R.id.llCountDown);
		tv1 = (TextView) findViewById(R.id.t1);
		tv2 = (TextView) findViewById(R.id.t2);
		tv3 = (TextView) findViewById(R.id.t3);
		tv4 = (TextView) findViewById(R.id.t4);

		// 提示信息
		maskView1 = findViewById(R.id.maskView1);
		awardImg1 = (ImageView) findViewById(R.id.awardImg1);
		awardTitle1 = (TextView) findViewById(R.id.awardName1);
		close1 = (ImageView) findViewById(R.id.close1);
		close1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				maskView1.setVisibility(View.INVISIBLE);
			}
		});
		confirmBtn1 = (Button) findViewById(R.id.shake_mask_btn_confirm1);
		confirmBtn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				maskView1.setVisibility(View.INVISIBLE);
			}
		});

		// 提示信息
		maskView2 = findViewById(R.id.maskView2);
		awardImg2 = (ImageView) findViewById(R.id.awardImg2);
		awardTitle2 = (TextView) findViewById(R.id.awardName2);
		awardTitle22 = (TextView) findViewById(R.id.awardName22);
		close2 = (ImageView) findViewById(R.id.close2);
		close2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				maskView2.setVisibility(View.INVISIBLE);
			}
		});
		confirmBtn2 = (Button) findViewById(R.id.shake_mask_btn_confirm2);
		confirmBtn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				maskView2.setVisibility(View.INVISIBLE);
			}
		});
		confirmBtn22 = (Button) findViewById(R.id.shake_mask_btn_confirm22);
		confirmBtn22.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shares the name field "n" of the last winning draw, which
				// update(LuckyDrawResult) shows in maskView2 before this button can be seen.
				share(luckyDrawResult.getContent().get("n") != null ? luckyDrawResult.getContent().get("n").toString() : "");
			}
		});
		
		ivProgram.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toDJList();
			}
		});
		labelProgram.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toDJList();
			}
		});
		labelViewPager.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toDJList();
			}
		});
		pager.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toDJList();
			}
		});
	}

	/**
	 * Handles program info for either lottery. It shows the program and end time if the current
	 * lottery is set; it shows the countdown or list if only the next one is set; otherwise it
	 * just shows the message.
	 */
	public void update(final ProgramInfoResult result) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				programInfoResult = result;
				if (lotteryInfoResult != null) {
					if (programInfoResult.getR() == 0) {
						UrlImageViewHelper.setUrlDrawable(ivProgram, result.getContent().get("p1") != null ? result.getContent().get("p1").toString(): "", R.drawable.image_square_bg);
						initViewPager();

						labelProgram.setText(result.getContent().get("n") != null ? result.getContent().get("n").toString() : "");
						endTime.setVisibility(View.VISIBLE);
						DateFormat dateFormat2 = new SimpleDateFormat("HH:mm");
						// Numbers in the content map are read as Double; "e" is the end time in
						// server milliseconds.
						long t = ((Double) lotteryInfoResult.getContent().get("e")).longValue();
						endTime.setText("抽奖将于 " + dateFormat2.format(new Date(t)) + " 结束");
						c1.setVisibility(View.VISIBLE);
						ll_lottery.setVisibility(View.GONE);
						content2.setVisibility(View.VISIBLE);
						// Schedules refresh for the end time. Example: if "e" is 90,000 ms past
						// getCurrent(), the screen reloads 90 seconds from now.
						content2.postDelayed(refreshRunnable, t - getCurrent());
						
						
						// When the program has a Weibo entry, the follow label is shown and opens
						// that link.
						final String weiboString = getWeiBoUrl((List<Map<String, Object>>) programInfoResult.getContent().get("sl"));
						if (weiboString != null) {
							followProgram.setVisibility(View.VISIBLE);
							followProgram.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									follow(weiboString);
								}
							});
						} else {
							followProgram.setVisibility(View.GONE);
						}
					}else {
						Toast.makeText(FM927ShakeAct.this, result.getM(), Toast.LENGTH_SHORT).show();
					}
				} else if (nextLotteryInfoResult != null) {
					if (programInfoResult.getR() == 0) {

						DateFormat dateFormat2 = new SimpleDateFormat("HH:mm");
						long nextT = ((Double) nextLotteryInfoResult.getContent().get("b")).longValue();
						long currentT = getCurrent();
						long remain = nextT - currentT;
						content3.setVisibility(View.VISIBLE);
						programTitle.setText(programInfoResult.getContent().get("n").toString() + dateFormat2.format(new Date(nextT)));
						// 30 * 60 * 1000 = 1,800,000 ms is the countdown window. Example: with
						// remain = 20 minutes the countdown starts now; with remain = 45 minutes
						// the list stays up and refresh runs in 15 minutes, which enters this
						// branch.
						if (remain < 30 * 60 * 1000) {
							ll_lottery.setVisibility(View.GONE);
							llCountDown.setVisibility(View.VISIBLE);
							// Cancels any earlier countdown so that only one task writes to tv1
							// through tv4.
							if (mTimeTask != null && !mTimeTask.isCancelled()) {
								mTimeTask.cancel(true);
							}
							mTimeTask = new TimeTask();
							// 倒计时一直占着线程，不放进串行队列，以免挡住其它任务
							mTimeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							llCountDown.setVisibility(View.GONE);
							ll_lottery.setVisibility(View.VISIBLE);
							content2.postDelayed(refreshRunnable, remain - 30 * 60 * 1000);
						}
					}else {
						Toast.makeText(FM927ShakeAct.this, result.getM(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(FM927ShakeAct.this, result.getM(), Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	/**
	 * Handles the current lottery lookup. r == 0 requests program info for the program code "pc".
	 * r == 404 shows c2 and asks with LotteryInfoTask(true). Any other code shows the message and
	 * c2.
	 */
	public void update(final LotteryInfoResult result) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				lotteryInfoResult = result;
				if (lotteryInfoResult.getR() == 0) {
					mProgramInfoTask = new ProgramInfoTask(FM927ShakeAct.this);
					// "pc" arrives as a decimal number, so it is reduced to an int string: 12.0
					// becomes "12".
					mProgramInfoTask.execute("" + Float.valueOf(lotteryInfoResult.getContent().get("pc").toString()).intValue());
				} else if (lotteryInfoResult.getR() == 404) {

					if (mLotteryInfoTask != null && !mLotteryInfoTask.isCancelled()) {
						mLotteryInfoTask.cancel(true);
					}

					// Cleared so that shakes stay ignored and update(ProgramInfoResult) follows
					// the next-lottery branch.
					lotteryInfoResult = null;
					c2.setVisibility(View.VISIBLE);
					mLotteryInfoTask = new LotteryInfoTask(FM927ShakeAct.this);
					mLotteryInfoTask.execute(true);
				} else {
					lotteryInfoResult = null;
					Toast.makeText(FM927ShakeAct.this, result.getM(), Toast.LENGTH_SHORT).show();
					c2.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Stores the next lottery's result and, when r == 0, requests its program info;
	 * update(ProgramInfoResult) uses this field only while lotteryInfoResult is null.
	 */
	public void updateNext(final LotteryInfoResult result) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				nextLotteryInfoResult = result;
				if (nextLotteryInfoResult.getR() == 0) {
					mProgramInfoTask = new ProgramInfoTask(FM927ShakeAct.this);
					mProgramInfoTask.execute("" + Float.valueOf(nextLotteryInfoResult.getContent().get("pc").toString()).intValue());
				}
			}
		});
	}

	/**
	 * Shows the draw result. r == 0 opens the prize mask with image "p1", name "n" and text "a". r
	 * == 404 means the lottery has ended, so the screen refreshes. r == 205 means the prizes are
	 * gone. Any other code shows the no-win message.
	 */
	public void update(final LuckyDrawResult result) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				luckyDrawResult = result;
				int r = luckyDrawResult.getR();
				if (r == 0) {
					maskView2.setVisibility(View.VISIBLE);
					UrlImageViewHelper.setUrlDrawable(awardImg2, result.getContent().get("p1") != null ? result.getContent().get("p1").toString(): "", R.drawable.image_square_bg);
					awardTitle2.setText(result.getContent().get("n") != null ? result.getContent().get("n").toString() : "");
					awardTitle22.setText(result.getContent().get("a") != null ? result.getContent().get("a").toString() : "");
				} else if (r == 404) {
					Toast.makeText(FM927ShakeAct.this, "当前抽奖已结束，下次再来吧~", Toast.LENGTH_SHORT).show();
					// Only this branch calls refresh and so clears wip; after the other outcomes,
					// shakes stay ignored.
					refresh();
				} else if (r == 205) {
					maskView1.setVisibility(View.VISIBLE);
					awardTitle1.setText("抢光了，下次赶早吧~");
				} else {
					maskView1.setVisibility(View.VISIBLE);
					awardTitle1.setText("别灰心,下次再来吧~");
				}
			}
		});
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int index, float offset, int offsetPixels) {
		// The label and follow link follow the left-most visible page while scrolling, not just
		// after a page settles.
		updatePageIndex(index);
	}

	@Override
	public void onPageSelected(int position) {
	}

	/**
	 * Builds one ImageView per "dl" entry before the adapter is set, because MyPagerAdapter serves
	 * these prebuilt views by position.
	 */
	private void initViewPager() {
		List<HashMap<String, Object>> dl = (List<HashMap<String, Object>>) programInfoResult.getContent().get("dl");
		ivImages = new ImageView[dl.size()];
		for (int i = 0; i < dl.size(); i++) {
			ivImages[i] = new ImageView(this);
			ivImages[i].setTag("" + i);
			// Entries without "p1" pass null, so the image_square_bg placeholder is shown.
			UrlImageViewHelper.setUrlDrawable(ivImages[i], dl.get(i).get("p1") != null ? dl.get(i).get("p1").toString() : null, R.drawable.image_square_bg);
			ivImages[i].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					toDJList();
				}
			});
		}

		pager.setAdapter(new MyPagerAdapter());
		pager.setOnPageChangeListener(this);
		// Page 0 is labelled at once, since no scroll event has happened yet.
		updatePageIndex(0);
	}

	private void updatePageIndex(int page) {
		final List<Map<String, Object>> dl = (List<Map<String, Object>>) programInfoResult.getContent().get("dl");
		// An empty "dl" list leaves the label and follow link unchanged.
		if (dl.size() > 0) {
			Map<String, Object> e = dl.get(page);
			labelViewPager.setText(e.get("n") != null ? e.get("n").toString() : "");
			final String weiboString = getWeiBoUrl((List<Map<String, Object>>) e.get("sl"));
			if (weiboString != null) {
				followViewPager.setVisibility(View.VISIBLE);
				followViewPager.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						follow(weiboString);
					}
				});
			} else {
				// INVISIBLE, unlike the GONE used for followProgram, keeps its layout space.
				followViewPager.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Counts down to the next lottery's start on a background thread and writes the four digits to
	 * tv1 through tv4 on the UI thread. When the start time is reached it calls refresh, which
	 * then loads the now-active lottery.
	 */
	public class TimeTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Copied when the task is built, so a later refresh that clears nextLotteryInfoResult does
		 * not affect a countdown that is still running.
		 */
		private final LotteryInfoResult nextResult = nextLotteryInfoResult;

		@Override
		protected Void doInBackground(Void... params) {
			while (!isCancelled()) {
				long nextT = ((Double) nextResult.getContent().get("b")).longValue();
				long currentT = getCurrent();
				long remain = nextT - currentT;
				if (remain > 0) {
					// The remaining time is formatted as mm:ss and split into four digits.
					// Example: remain = 754,000 ms gives "12:34", so t1..t4 are 1, 2, 3, 4. Hours
					// are dropped, and this works because the countdown only starts inside the
					// 30-minute window.
					Date date = new Date(remain);
					DateFormat dateFormat2 = new SimpleDateFormat("mm:ss");
					String s = dateFormat2.format(date);
					String[] ss = s.split(":");
					final String t1 = ss[0].substring(0, 1);
					final String t2 = ss[0].substring(1, 2);
					final String t3 = ss[1].substring(0, 1);
					final String t4 = ss[1].substring(1, 2);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tv1.setText(t1);
							tv2.setText(t2);
							tv3.setText(t3);
							tv4.setText(t4);
						}
					});
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					// Marks the task cancelled so the loop stops; refresh below then checks
					// isCancelled and does not cancel it again.
					cancel(true);
					break;
				}
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});

			return null;
		}

		protected void onPostExecute(Void result) {

		}
	}

	/**
	 * Serves the ImageViews built in initViewPager; instantiateItem returns the view itself, so
	 * isViewFromObject compares identity.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return ivImages.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ViewPager pViewPager = ((ViewPager) container);
			pViewPager.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ViewPager pViewPager = ((ViewPager) container);
			pViewPager.addView(ivImages[position], 0);
			return ivImages[position];
		}
	}

	/**
	 * Device time shifted by delta; every time comparison against "b" and "e" goes through this.
	 */
	long getCurrent() {
		long cu = new Date().getTime() + delta;
		return cu;
	}

	protected void onDestroy() {
		super.onDestroy();

		// Stops the countdown thread and any pending refreshRunnable posts, so neither touches
		// this activity after it is destroyed.
		if (mTimeTask != null && !mTimeTask.isCancelled()) {
			mTimeTask.cancel(true);
		}
		content2.removeCallbacks(refreshRunnable);
	}

	/**
	 * Fills the app's share template with the app name, the given text and the download URL. It
	 * registers two WeChat handlers, one for chat and one set to moments by setToCircle(true). It
	 * then opens the share panel without Renren or Douban.
	 */
	public void share(String content) {
		final UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		((UMSocialService) controller).getConfig().removePlatform(SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN);
		String shareText = String.format((String) getText(R.string.customization_luck_text), getString(R.string.app_name),
				content, getString(R.string.download_url));
		String appID = getString(R.string.customization_weixin_appId);
		getString(R.string.customization_weixin_key);

		UMWXHandler wxHandler = new UMWXHandler(this, appID);
		wxHandler.addToSocialSDK();

		UMWXHandler wxCircleHandler = new UMWXHandler(this, appID);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setTitle("weixin");
		weixinContent.setTargetUrl("http://radio.example/");
		weixinContent.setShareContent(shareText);
		controller.setShareMedia(weixinContent);

		controller.setShareContent(shareText);
		controller.openShare(this, false);
	}

	/**
	 * Returns the "a" value of the first entry whose "p" equals "wb", ignoring case, or null. The
	 * search stops at the first such entry even if it has no "a", and a null list also gives null.
	 */
	private String getWeiBoUrl(List<Map<String, Object>> snsList) {
		String weiboId = null;
		if (snsList != null && snsList != null) {
			for (int i = 0; i < snsList.size(); i++) {
				HashMap<String, Object> sns = (HashMap<String, Object>) snsList.get(i);
				if (sns != null && sns.get("p") != null) {
					String p = sns.get("p").toString();
					if ("wb".equalsIgnoreCase(p)) {
						if (sns.get("a") != null) {
							weiboId = sns.get("a").toString();
						}
						break;
					}
				}
			}
		}
		return weiboId;
	}

	/**
	 * Opens the link inside WebViewActivity, passed as the intent data.
	 */
	private void follow(String weiboUrl) {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.setData(Uri.parse(weiboUrl));
		startActivity(intent);
	}
	
	/**
	 * Looks up today's program with the same name "n" through FMService and opens FMProgrammAct
	 * with it as JSON in "data"; a missing name or no match does nothing.
	 */
	private void toDJList() {
		Object n = programInfoResult.getContent().get("n");
		if(n!=null){
			String name = n.toString();
			FMProgramm fmp= FMService.singleton().findFMProgammByNameOfToday(this, name);
			if(fmp!=null){
				Intent intent = new Intent(this, FMProgrammAct.class);
				intent.putExtra("data", new Gson().toJson(fmp));
				startActivity(intent);
			}
		}
	}
}
