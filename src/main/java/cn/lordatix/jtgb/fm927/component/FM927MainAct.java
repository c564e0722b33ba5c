/*
 * Builds the main screen: a side drawer for account and app links, an auto-advancing slider of
 * region images, and a tab bar that can be swapped for a flipping news board. onCreate calls init,
 * which wires the drawer, loads slides from cached JSON in the default SharedPreferences, and
 * starts a MainNewsListTask whose callbacks fill the news board. It then either opens a pending
 * push URL or checks for an app update. The slider's Handler reposts message 1 every 3000 ms
 * between onResume and onPause, and onPageSelected maps the pager's large position back to a slide
 * index for the caption. Results from the register, login and profile screens refresh the drawer
 * through showUserName.
 */
package cn.lordatix.jtgb.fm927.component;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.GirandroidConfig;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.activity.AboutActivity;
import cn.lordatix.jtgb.activity.SettingsAct;
import cn.lordatix.jtgb.activity.WebViewActivity;
import cn.lordatix.jtgb.fm927.domain.User;
import cn.lordatix.jtgb.fm927.domain.net.MainNewsListResult;
import cn.lordatix.jtgb.fm927.service.IMediaService;
import cn.lordatix.jtgb.fm927.service.IResourceCacheService;
import cn.lordatix.jtgb.fm927.service.IUserService;
import cn.lordatix.jtgb.fm927.service.impl.DefaultServiceLocator;
import cn.lordatix.jtgb.fm927.task.MainNewsListTask;
import cn.lordatix.jtgb.fm927.view.CirculationTabBar;
import cn.lordatix.jtgb.fm927.view.PushViewFlipper;
import cn.lordatix.jtgb.util.ResolutionUtil;
import cn.lordatix.jtgb.vo.RegionSlideItem;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FM927MainAct extends FragmentActivity  implements OnPageChangeListener {
	private Button mShowDrawerBtn;
	private DrawerLayout mDrawerLayout;
	private RelativeLayout rlAdv;
	private RelativeLayout rlAdImgs;
	private ViewGroup mLoginGroup;
	private ViewGroup mLogoutGroup;
	private ViewGroup mUserInforGroup;
	private ViewGroup mChangePasswordGroup;
	
	private Button mBtnWheel;
	private Button mBtnBigWheel;
	private PushViewFlipper mNewsBoard;
	private CirculationTabBar mMainTabbar;
	private TextView mUserName;
	
	private ViewGroup mAboutGroup;
	private ViewGroup mSettingsGroup;
	
	private MainNewsListTask mNewsTask;
	
	private ArrayList<RegionSlideItem> regionSlideItems;
	
	private ViewPager vpImages;
	private TextView tvAdName;
	private TextView tvAdComments;
	
	private ImageView[] ivImages;
	
	/**
	 * Drives slider autoplay: message 1 advances one page with animation and reposts itself after
	 * 3000 ms, so the loop keeps running until onPause removes pending messages.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case 1:
				vpImages.setCurrentItem(vpImages.getCurrentItem() + 1,true);
				this.sendEmptyMessageDelayed(1, 3000);
				break;
			}
		}		
	};
	
	/**
	 * Request codes pair with the result codes checked in onActivityResult; login and update use
	 * the same number for request and success, so a login screen must return 200 as its result to
	 * count as successful.
	 */
	public static final int REGISTER_CODE = 100;
	public static final int REGISTER_SUCCESS_CODE = 101;
	public static final int LOGIN_CODE = 200;
	public static final int LOGIN_SUCCESS_CODE = 200;
	public static final int UPDATE_CODE = 300;
	public static final int UPDATE_SUCCESS_CODE = 300;
	
	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		this.setContentView(R.layout.fm927_act_main);
		init();
	}

	/**
	 * Order matters here: mUserName is looked up before initLeftNavigation because that method
	 * calls showUserName, which writes to it. The wheel listeners touch mNewsBoard, which is only
	 * assigned later in initNews; that works because clicks arrive after init returns.
	 */
	private void init() {
		IResourceCacheService svr = (IResourceCacheService) DefaultServiceLocator
				.singleton().findService(
						"RESOURCE_CACHE_SERVICE");
		
		vpImages = (ViewPager)findViewById(R.id.vpImages);
		
		tvAdName = (TextView)findViewById(R.id.tvAdName);
		tvAdComments = (TextView)findViewById(R.id.tvAdComments);
		
		rlAdv = (RelativeLayout)findViewById(R.id.rl_adv);
		rlAdImgs = (RelativeLayout)findViewById(R.id.rlAdImgs);
		
		// Sizes the image area as a square from the smaller side of the container minus 36 dp. For
		// example, a 400x300 px container at density 2 gives 300 - 72 = 228 px per side. The
		// listener removes itself after the first layout pass, so the resize runs once.
		rlAdv.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				int ss = Math.min(rlAdv.getWidth(), rlAdv.getHeight());

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rlAdImgs.getLayoutParams();
				params.height = ss - ResolutionUtil.dp2px(FM927MainAct.this, 36);
				params.width = ss  - ResolutionUtil.dp2px(FM927MainAct.this, 36);
				rlAdImgs.setLayoutParams(params);
				rlAdv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		
		regionSlideItems = new ArrayList<RegionSlideItem>();
		
		// The resource cache service is started only when the locator returns one.
		if(svr != null)
			svr.startService();
		this.mUserName = (TextView)this.findViewById(R.id.tv_usr_name);
		this.mShowDrawerBtn = (Button)this.findViewById(R.id.btn_show_drawer);
		this.mShowDrawerBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.openDrawer(Gravity.START);
			}
		});
		this.mDrawerLayout = (DrawerLayout)this.findViewById(R.id.drawer_layout);
		this.initLeftNavigation();
		this.mMainTabbar = (CirculationTabBar)this.findViewById(R.id.tabbar_main);
		this.mBtnWheel = (Button)findViewById(R.id.btn_wheel);
		// Hides the tab bar and small wheel, shows the big wheel and news board, and starts
		// flipping. The click sound plays only in normal ringer mode, so silent and vibrate modes
		// stay quiet.
		this.mBtnWheel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Animation fadeOutAnimation = AnimationUtils.loadAnimation(FM927MainAct.this, android.R.anim.fade_out);
				Animation fadeInAnimation = AnimationUtils.loadAnimation(FM927MainAct.this, android.R.anim.fade_in);
				
				mMainTabbar.setAnimation(fadeOutAnimation);
				mNewsBoard.setAnimation(fadeInAnimation);
				mBtnBigWheel.setAnimation(fadeInAnimation);
				mBtnWheel.setAnimation(fadeOutAnimation);
				mMainTabbar.setVisibility(View.GONE);
				mBtnWheel.setVisibility(View.GONE);
				mBtnBigWheel.setVisibility(View.VISIBLE);
				mNewsBoard.setVisibility(View.VISIBLE);
				mNewsBoard.startFlipping();
				
				AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
				{
					playClickSound();
				}
			}
		});
		
		this.mBtnBigWheel = (Button)findViewById(R.id.btn_wheel_big);
		// Reverse of the small wheel: restores the tab bar and small wheel, hides the news board
		// and stops its flipping. Sound follows the same ringer-mode rule.
		this.mBtnBigWheel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation fadeOutAnimation = AnimationUtils.loadAnimation(FM927MainAct.this, android.R.anim.fade_out);
				Animation fadeInAnimation = AnimationUtils.loadAnimation(FM927MainAct.this, android.R.anim.fade_in);
				
				mMainTabbar.setAnimation(fadeInAnimation);
				mNewsBoard.setAnimation(fadeOutAnimation);
				mBtnBigWheel.setAnimation(fadeOutAnimation);
				mBtnWheel.setAnimation(fadeInAnimation);
				mMainTabbar.setVisibility(View.VISIBLE);
				mBtnBigWheel.setVisibility(View.GONE);
				mBtnWheel.setVisibility(View.VISIBLE);
				mNewsBoard.setVisibility(View.GONE);
				mNewsBoard.stopFlipping();

				AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
				{
					playClickSound();
				}
			}
		});
		
		// Slides are read synchronously from stored data before the news request starts in the
		// background.
		checkSlides();
		
		this.initNews();
		
		GirandroidApplication application = (GirandroidApplication)getApplication();
		
		// The push message is cleared on the application at once, so it is handled a single time.
		// When a message is present the update check is skipped, even if its url is empty and
		// nothing opens.
		JSONObject msgContent = application.getPushMessage();
		application.setPushMessage(null);
		if(msgContent != null)
		{
			String url = msgContent.optString("url", "");
			if(!TextUtils.isEmpty(url))
			{
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.setData(Uri.parse(url));
				this.startActivity(intent);
			}
		}
		else {
			this.checkUpgrade();
		}
	}
	
	/**
	 * Wires the drawer. The login, logout, user-info and change-password groups start as defined
	 * in the layout, and showUserName switches them when a current user exists.
	 */
	private void initLeftNavigation(){
		this.mLoginGroup = (ViewGroup)this.findViewById(R.id.group_login);
		this.mLogoutGroup = (ViewGroup)this.findViewById(R.id.group_logout);
		this.mUserInforGroup = (ViewGroup)this.findViewById(R.id.group_usr_info);
		this.mChangePasswordGroup = (ViewGroup)this.findViewById(R.id.group_change_pwd);
		
		Button registerBtn = (Button)this.findViewById(R.id.btn_register);
		registerBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Registration is started for a result; onActivityResult refreshes the drawer when
				// it returns REGISTER_SUCCESS_CODE.
				Intent intent = new Intent(FM927MainAct.this, FM927RegisterUserAct.class);
				FM927MainAct.this.startActivityForResult(intent, REGISTER_CODE);
			}
		});

		Button loginBtn = (Button)this.findViewById(R.id.btn_login);
		loginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FM927MainAct.this, FM927LoginUserAct.class);
				FM927MainAct.this.startActivityForResult(intent, LOGIN_CODE);
			}
		});
		
		Button logoutBtn = (Button)this.findViewById(R.id.btn_logout);
		logoutBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restores the logged-out layout before clearing the current user in the user
				// service.
				mLoginGroup.setVisibility(View.VISIBLE);
				mLogoutGroup.setVisibility(View.GONE);
				mUserInforGroup.setVisibility(View.GONE);
				mChangePasswordGroup.setVisibility(View.GONE);
				IUserService svc = (IUserService)DefaultServiceLocator.singleton().findService("FM927_USER_SERVICE");
				svc.setCurrentUser(null);
			}
		});
		
		this.mUserInforGroup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Started with UPDATE_CODE, so the drawer is refreshed on return whatever result
				// the profile screen sets.
				Intent intent = new Intent(FM927MainAct.this, FM927UserProfileAct.class);
				FM927MainAct.this.startActivityForResult(intent, UPDATE_CODE);
			}
		});
		
		this.mChangePasswordGroup.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FM927MainAct.this, FM927UpdatePasswordAct.class);
				FM927MainAct.this.startActivity(intent);
			}
		});
		
		this.showUserName();
		
		this.mAboutGroup = (ViewGroup)this.findViewById(R.id.group_about);
		this.mSettingsGroup = (ViewGroup)this.findViewById(R.id.group_settings);
		this.mAboutGroup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FM927MainAct.this, AboutActivity.class);
				FM927MainAct.this.startActivity(intent);
			}
		});
		this.mSettingsGroup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FM927MainAct.this, SettingsAct.class);
				FM927MainAct.this.startActivity(intent);
			}
		});
	}
	
	/**
	 * mNewsBoard must be assigned before the task runs, because the task reports back through
	 * updateMainNewsSuccess or updateMainNewsFail, which use it.
	 */
	private void initNews(){
		this.mNewsBoard = (PushViewFlipper)this.findViewById(R.id.vf_news);
		this.mNewsTask = new MainNewsListTask(this);
		this.mNewsTask.execute();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Register and login refresh only on their success code; UPDATE_CODE refreshes for any
		// result code.
		if(requestCode == REGISTER_CODE){
			if(resultCode == REGISTER_SUCCESS_CODE){
				this.showUserName();
			}
		}
		else if(requestCode == LOGIN_CODE){
			if(resultCode == LOGIN_SUCCESS_CODE){
				this.showUserName();
			}
		}
		else if(requestCode == UPDATE_CODE){
			this.showUserName();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only moves the drawer into the logged-in state. With no user service or no current user it
	 * leaves the views unchanged; the logout handler is what resets them. The change-password
	 * group is shown only for users without third-party login info.
	 */
	private void showUserName(){
		IUserService usrSvr = (IUserService)DefaultServiceLocator.singleton().findService("FM927_USER_SERVICE");
		if(usrSvr != null){
			User  user = usrSvr.getCurrentUser();
			if(user != null){
				mLoginGroup.setVisibility(View.GONE);
				mLogoutGroup.setVisibility(View.VISIBLE);
				mUserInforGroup.setVisibility(View.VISIBLE);
				if(user.getThirdPartyLoginInfo() == null)
					mChangePasswordGroup.setVisibility(View.VISIBLE);
				mUserName.setText(user.getNickName());
			}
		}
	}
	public void updateMainNewsFail(){
		Toast.makeText(this, "获取新闻失败", Toast.LENGTH_SHORT).show();
	} 
	/**
	 * Posts the work to the UI thread, so the task may call this from any thread. Each title is
	 * added twice by the outer loop; for example, news A, B, C become six views in the order A B C
	 * A B C before flipping starts. An empty list adds no views.
	 */
	public void updateMainNewsSuccess(final MainNewsListResult result){
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				List<MainNewsListResult.News> newsList = result.getNewsList();
				DisplayMetrics dm = getResources().getDisplayMetrics();
				for(int j = 0; j < 2; j++){
					for(int i = 0; i < newsList.size(); i++){
						MainNewsListResult.News item = newsList.get(i);
						TextView tx = new TextView(FM927MainAct.this);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						// Padding is 5, 15, 20, 15 dp converted with the screen density; at
						// density 3 that is 15, 45, 60, 45 px.
						tx.setPadding((int) (dm.density * 5),
								(int) (dm.density * 15), (int) (dm.density * 20),
								(int) (dm.density * 15));
						tx.setLayoutParams(params);
						tx.setTextSize(16);
						tx.setSingleLine();
						tx.setGravity(Gravity.CENTER_VERTICAL);
						tx.setTextColor(Color.BLACK);
						tx.setBackgroundColor(Color.WHITE);
						tx.setText(item.getTitle());
						String url = item.getUrl();
						// Each view captures its own item's url. Tapping a view with an empty url
						// does nothing.
						tx.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if(!TextUtils.isEmpty(url)){
									Intent intent = new Intent(FM927MainAct.this, WebViewActivity.class);
									intent.setData(Uri.parse(url));
									FM927MainAct.this.startActivity(intent);
								}
							}
						});
						mNewsBoard.addView(tx);
					}
				}
				mNewsBoard.startFlipping();
			}
		});
	}

	/**
	 * Reads the cached "json_region" string and walks regionSlideAttachments from last to first,
	 * so slides end up in reverse order. Each image is expected at
	 * DOWNLOAD_ROOT_DIRECTORY/media/<mediaFile id>. Entries without a mediaFile, an id or a file
	 * on disk are skipped. Only the JSONObject constructor here can throw, so unparsable text
	 * leaves the list empty. The pager is built only when at least one slide survives.
	 */
	private void checkSlides(){
		SharedPreferences spfs = PreferenceManager.getDefaultSharedPreferences(this);
		String rst = spfs.getString("json_region", "");
		
		if(!TextUtils.isEmpty(rst))
		{
			try {
				JSONObject json = new JSONObject(rst);
				if(json != null)
				{
					JSONArray attachs = json.optJSONArray("regionSlideAttachments");
					if(attachs != null)
					{
						for(int i = attachs.length() - 1; i >= 0; i--)
						{
							JSONObject attach = attachs.optJSONObject(i);
							if(attach != null)
							{
								JSONObject mf = attach.optJSONObject("mediaFile");
								if(mf != null)
								{
									String mid = mf.optString("id");
									
									String fileAbs = "";
									if(!TextUtils.isEmpty(mid))
									{
										fileAbs = GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY + File.separator + "media" + File.separator + mid;
										File fin = new File(fileAbs);
										
										// only slides whose image is already downloaded are shown
										if(fin.exists())
										{
											RegionSlideItem rsi = new RegionSlideItem();
											rsi.url = attach.optString("redirectUrl");
											rsi.imagePath = fileAbs;
											rsi.title = attach.optString("name");
											rsi.comments = attach.optString("comments");
											regionSlideItems.add(rsi);
										}
									}
								}
							}
						}
					}
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if(regionSlideItems.size() > 0)
		{
			initViewPager();
		}
	}
	
	/**
	 * Builds one ImageView per slide, each tagged with its RegionSlideItem, so the click handler
	 * and caption read from the tag. The start position is length * 100; with 4 slides that is
	 * 400, which maps to slide 0 and leaves room to swipe backward. That is why updatePageIndex(0)
	 * matches the first shown page.
	 */
	private void initViewPager()
	{
		ivImages = new ImageView[regionSlideItems.size()];
		for(int i = 0; i < ivImages.length; i++)
		{
			ivImages[i] = new ImageView(this);
			ivImages[i].setScaleType(ScaleType.FIT_XY);
			Drawable drawable = new BitmapDrawable(regionSlideItems.get(i).imagePath);
			ivImages[i].setImageDrawable(drawable);
			ivImages[i].setTag(regionSlideItems.get(i));
			ivImages[i].setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only slides with a non-empty redirectUrl open the web view.
					RegionSlideItem rsi = (RegionSlideItem)v.getTag();
					if(!TextUtils.isEmpty(rsi.url)) {
						Intent intent = new Intent(FM927MainAct.this, WebViewActivity.class);
						intent.setData(Uri.parse(rsi.url));
						startActivity(intent);
					}
				}
			});
		}
		vpImages.setAdapter(new MyPagerAdapter());
		vpImages.setCurrentItem(ivImages.length * 100, true);
		vpImages.setOnPageChangeListener(this);
		updatePageIndex(0);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	/**
	 * Converts the pager position to a slide index; with 4 slides, position 402 shows the caption
	 * of slide 2.
	 */
	@Override
	public void onPageSelected(int arg0) {
		updatePageIndex(arg0 % ivImages.length);
	}
	
	private void updatePageIndex(int index)
	{
		RegionSlideItem rsi = (RegionSlideItem)ivImages[index].getTag();
		tvAdName.setText(rsi.title);
		tvAdComments.setText(rsi.comments);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops autoplay while the screen is not in front; onResume restarts it.
		this.mHandler.removeMessages(1);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Autoplay starts only with two or more slides; ivImages is still null when checkSlides
		// found none.
		if(ivImages == null || ivImages.length <= 1) return;
		this.mHandler.sendEmptyMessageDelayed(1, 3000);
	}
	
	// Endless pager that cycles through the slide images
	private class MyPagerAdapter extends PagerAdapter{

		/**
		 * A count of Integer.MAX_VALUE makes the pager effectively endless. Every position reuses
		 * ivImages[position % length], so the same view serves many positions.
		 */
		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager)container).removeView(ivImages[position % ivImages.length]);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A view can have only one parent, so the shared image is detached from wherever it
			// currently sits before being added for this position.
			ViewGroup parent = (ViewGroup)ivImages[position % ivImages.length].getParent();
			if(parent != null)
				parent.removeView(ivImages[position % ivImages.length]);
			((ViewPager)container).addView(ivImages[position % ivImages.length], 0);
			return ivImages[position % ivImages.length];
		}
		
	}
	
	/**
	 * Opens diandian.wav from the app assets and hands the descriptor to the media service with a
	 * null second argument. An IOException is only printed.
	 */
	private void playClickSound()
	{
		IMediaService mediaSvr = (IMediaService)DefaultServiceLocator.singleton().findService("MEDIA_SERVICE");
		try {
			AssetFileDescriptor fd = this.getAssets().openFd("diandian.wav");
			mediaSvr.play(fd, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Auto popup is turned off, so the dialog appears only through the listener. The listener
	 * shows it when the status is 0 and ignores every other status.
	 */
	private void checkUpgrade()
	{
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
		      @Override
		      public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
		          switch (updateStatus) {
		          case 0:
		        	  UmengUpdateAgent.showUpdateDialog(FM927MainAct.this, updateInfo);
			              break;
		          }
		      }
		
		});
	}
	
    /**
     * The flag is static, so it is shared by every instance of this screen. It is set on the first
     * back press and cleared 2000 ms later by a posted Runnable.
     */
    private static boolean isExit = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press shows a toast and returns false without calling super, so the
        // screen stays open. A second press within 2000 ms finishes the activity and ends the
        // process. Other keys go to super unchanged.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isExit) {
                isExit = true;
                Toast.makeText(this, "再次点击返回键，退出路客", Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isExit = false;
                    }
                }, 2000);
                return false;
            } else {
                finish();
                System.exit(0);
            }
        }
        return super.onKeyDown(keyCode, event);
    }   
}
