/*
 * Shows one location's detail screen from a Location passed in the launching intent: a swipeable,
 * self-advancing image slideshow, a title, and four tabbed fragments (introduction, guide, video,
 * spots) whose visibility and menu chrome depend on the location's place type. Footer actions add
 * or remove the location as a favorite through the user facade and a background FavoriteTask, open
 * comments, share through the social SDK, and launch the gallery, map, settings or an external
 * route app. Font size is a shared preference offset picked from a small panel, and changing it
 * asks the introduction and guide fragments to redraw. The slideshow handler is armed in onResume
 * and cleared in onPause, and every favorite UI update goes through resetLocationFavorite.
 */
package cn.lordatix.jtgb.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.asynctask.FavoriteTask;
import cn.lordatix.jtgb.facade.UserFacade;
import cn.lordatix.jtgb.fm927.domain.User;
import cn.lordatix.jtgb.fm927.service.IUserService;
import cn.lordatix.jtgb.fm927.service.impl.DefaultServiceLocator;
import cn.lordatix.jtgb.fragment.GuideFragment;
import cn.lordatix.jtgb.fragment.IntroductionFragment;
import cn.lordatix.jtgb.map.view.LocationsOverlayBuilder;
import cn.lordatix.jtgb.util.BitmapUtils;
import cn.lordatix.jtgb.util.NetworkUtil;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import com.google.analytics.tracking.android.EasyTracker;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import gira.domain.FavoriteItem;
import gira.domain.Location;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LocationAct
    extends
        FragmentActivity
    implements
        FavoriteTask.FavoriteTaskListener,
        View.OnClickListener,
        ViewPager.OnPageChangeListener
{
    /**
     * Tab selectors accepted by showFragment; any other value only resets the tab backgrounds and
     * commits an empty transaction.
     */
    private static final int FRAG_INTRO = 1;
    private static final int FRAG_GUIDE = 2;
    private static final int FRAG_VIDEO = 3;
    private static final int FRAG_SPOTS = 4;

    public static final String PAUSE_AUDIOPLAY_ACTION = "intent_action_pause_audioplay";
    public static final String PLAY_AUDIOPLAY_ACTION = "intent_action_play_audioplay";

    private ViewPager vpImages;
    private TextView tvImagesIndex;
    private TextView tvFavorite;
    private TextView tvComments;
    private ProgressBar pbFavoriting;

    private ImageView btnFavorite;
    private TextView tvShare;

    private TextView tvIntro;
    private TextView tvGuide;
    private TextView tvVideo;
    private TextView tvSpots;
    private TextView tvTitle;
    private ImageView ivXlarge, ivLarge, ivNormal, ivSmall;

    private UserFacade userFacade;

    /**
     * Filled in onCreate from the "location" intent extra and dereferenced by nearly every method,
     * so the launching intent is expected to carry it.
     */
    private Location location = null;
    /**
     * Slide views built once by initViewPager and shared by the pager adapter, the slideshow
     * handler and the page index label; it stays null when the location has no slide image ids,
     * which is why onResume checks it before arming the handler.
     */
    private ImageView[] ivImages;

    // Advances the image slideshow every 3 seconds, wrapping around at the end
    private Handler mHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    int totalcount = ivImages.length;
                    int currentItem = vpImages.getCurrentItem();
                    // Next page with wrap-around: with 3 images and current item 2, 2 + 1 == 3 so
                    // the pager returns to 0; otherwise it moves to current + 1.
                    int i = currentItem + 1 == totalcount ? 0 : currentItem + 1;
                    vpImages.setCurrentItem(i, true);
                    // Re-posting itself keeps one message chain running the slideshow until
                    // onPause removes what is queued.
                    sendEmptyMessageDelayed(1, 3000);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_location);
        
        // Enables the sharing SDK's log output.
        Log.LOG = true;
        // The user facade comes from the application's factory registry under the "USER_FACTORY"
        // key and serves all local favorite reads and writes on this screen.
        userFacade =
            (UserFacade) ((GirandroidApplication) getApplication()).getGirandroidFactory(
                "USER_FACTORY").getFacade();

        // Must be read before layoutViews and initViewPager, which use the location's place type
        // and slide ids.
        location = (Location) this.getIntent().getSerializableExtra("location");

        vpImages = (ViewPager) findViewById(R.id.vpImages);
        tvImagesIndex = (TextView) findViewById(R.id.tvImagesIndex);
        tvFavorite = (TextView) findViewById(R.id.tvFavorite);
        tvIntro = (TextView) this.findViewById(R.id.btnIntroduction);
        tvGuide = (TextView) this.findViewById(R.id.btnGuide);
        tvVideo = (TextView) this.findViewById(R.id.btnVideo);
        tvSpots = (TextView) this.findViewById(R.id.btnSpots);
        tvTitle = (TextView) this.findViewById(R.id.tvTitle);

        ivXlarge = (ImageView) this.findViewById(R.id.ivXlargeFont);
        ivLarge = (ImageView) this.findViewById(R.id.ivLargeFont);
        ivNormal = (ImageView) this.findViewById(R.id.ivNormalFont);
        ivSmall = (ImageView) this.findViewById(R.id.ivSmallFont);

        btnFavorite = (ImageView) this.findViewById(R.id.btnFavorite);

        tvTitle.setText(location.getName());

        tvFavorite.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onFavorite(v);
            }
        });

        // Shown in place of the favorite label while a favorite change is pending; see
        // resetLocationFavorite.
        pbFavoriting = (ProgressBar) findViewById(R.id.pbFavoriting);

        tvComments = (TextView) this.findViewById(R.id.tvComments);
        tvComments.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onComments(v);
            }
        });

        tvShare = (TextView) this.findViewById(R.id.tvShare);
        tvShare.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onShare(v);
            }
        });

        // Tabs and the starting fragment are set up first; the slideshow is built last, and its
        // auto-advance only starts in onResume.
        layoutViews();

        initViewPager();
    }

    /**
     * Wires the tab and font-size rows to onClick, then picks the visible chrome and starting tab
     * from the place type. Types 1 to 5 hide the tab menu and then continue into type 6, which
     * shows the introduction and hides settings; type 7 opens the guide; 30 also hides the map
     * button but shows settings; 31 hides the footer too and opens the video. Any other type
     * changes nothing here, so no tab is marked and the fragments keep their layout visibility.
     */
    private void layoutViews()
    {

        tvIntro.setOnClickListener(this);
        tvGuide.setOnClickListener(this);
        tvVideo.setOnClickListener(this);
        tvSpots.setOnClickListener(this);

        this.findViewById(R.id.rlXlargeFont).setOnClickListener(this);
        this.findViewById(R.id.rlLargeFont).setOnClickListener(this);
        this.findViewById(R.id.rlNormalFont).setOnClickListener(this);
        this.findViewById(R.id.rlSmallFont).setOnClickListener(this);

        switch (location.getPlace().getType())
        {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                findViewById(R.id.rlMenu).setVisibility(View.GONE);
                // fall through
            case 6:
                showFragment(LocationAct.FRAG_INTRO);
                findViewById(R.id.btnSettings).setVisibility(View.GONE);
                break;
            case 7:
                findViewById(R.id.rlMenu).setVisibility(View.GONE);
                findViewById(R.id.btnSettings).setVisibility(View.GONE);
                showFragment(LocationAct.FRAG_GUIDE);
                break;
            case 30:
                findViewById(R.id.rlMenu).setVisibility(View.GONE);
                findViewById(R.id.btnMap).setVisibility(View.GONE);
                findViewById(R.id.btnSettings).setVisibility(View.VISIBLE);
                showFragment(LocationAct.FRAG_GUIDE);
                break;
            case 31:
                findViewById(R.id.rlMenu).setVisibility(View.GONE);
                findViewById(R.id.btnMap).setVisibility(View.GONE);
                findViewById(R.id.llFooter).setVisibility(View.GONE);
                findViewById(R.id.btnSettings).setVisibility(View.GONE);
                showFragment(LocationAct.FRAG_VIDEO);
                break;
            default:
                break;
        }

    }

    /**
     * Runs on every return to the screen: hides the font panel, re-reads the favorite from local
     * storage by class name and id so changes made elsewhere show up, and restarts the slideshow
     * only when there are at least two images to cycle through.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        this.showFontControl(false);

        MobclickAgent.onResume(this);

        FavoriteItem favoriteItem =
            userFacade.getFavoriteOfClassNameAndId(location.getClass().getName(), location.getId());
        this.resetLocationFavorite(favoriteItem);

        if (ivImages != null && ivImages.length > 1)
        {
            mHandler.sendEmptyMessageDelayed(1, 3000);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);

        // Drops the queued advance message; otherwise the chain would keep running while paused
        // and each resume would start another one alongside it.
        mHandler.removeMessages(1);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * Toggles the favorite. The local record, keyed by the location's class name and id, is given
     * client status 5 and saved before the FavoriteTask runs, so resetLocationFavorite shows the
     * progress bar instead of the label until the task reports back. An existing record is sent
     * with command 3, which onFavoriteDone treats as removal; a missing one is created with a
     * random UUID and sent with command 1, treated as creation.
     */
    public void onFavorite(View view)
    {

        FavoriteItem favoriteItem =
            userFacade.getFavoriteOfClassNameAndId(location.getClass().getName(), location.getId());

        if (favoriteItem != null)
        {
            favoriteItem.setClientStatus(5);
            userFacade.updateFavoriteItem(favoriteItem);
            FavoriteTask fTask = new FavoriteTask(this, favoriteItem);
            fTask.addFavoriteTaskListener(this);
            fTask.execute(3);
        }
        else
        {
            FavoriteItem newFavoriteItem = new FavoriteItem();
            newFavoriteItem.setUuid(UUID.randomUUID().toString());
            newFavoriteItem.set_class(location.getClass().getName());
            newFavoriteItem.setItemId(location.getId());
            newFavoriteItem.setName(location.getName());
            newFavoriteItem.setClientStatus(5);
            userFacade.createFavoriteItem(newFavoriteItem);

            FavoriteTask fTask = new FavoriteTask(this, newFavoriteItem);
            fTask.addFavoriteTaskListener(this);
            fTask.execute(1);
        }
    }

    public void onComments(View view)
    {
        // commenting requires a logged-in user
        IUserService usrSvr =
            (IUserService) DefaultServiceLocator.singleton().findService("FM927_USER_SERVICE");
        // If the user service is not registered, the login check is skipped and only the network
        // check below applies.
        if (usrSvr != null)
        {
            User currentUser = usrSvr.getCurrentUser();
            if (currentUser == null)
            {
                Toast.makeText(this, R.string.no_active_user_suggestion,
                    Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // A network type of -1 is treated as no connection: a dialog is shown and the comment
        // screen is not opened.
        if (NetworkUtil.getNetworkType(this) == -1)
        {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage(R.string.networks_not_available);
            alertDialog.setPositiveButton(R.string.confirm, null);
            alertDialog.create().show();

        }
        else
        {
            Intent intent = new Intent(LocationAct.this, LocationCommentActivity.class);
            intent.putExtra("isFromLocationCommentShow", false);
            intent.putExtra("locationid", location.getId());
            intent.putExtra("locationName", location.getName());
            this.startActivity(intent);
        }
    }

    /**
     * Toggles the font panel by its current visibility; showing it also refreshes which size icon
     * is marked as current.
     */
    public void onFont(View v)
    {
        if (this.findViewById(R.id.llFont).getVisibility() == View.GONE)
        {
            this.showFontControl(true);
        }
        else
        {
            this.showFontControl(false);
        }
    }

    /**
     * Builds a fresh share controller on each call and removes two platforms from its panel. The
     * format resource's placeholders receive the app name, the location name and the download
     * address, in that order.
     */
    public void onShare(View view)
    {
        UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share",
            RequestType.SOCIAL);
        // 从分享面板中移除人人网和豆瓣
        mController.getConfig().removePlatform(SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN);
        
        String text = String.format((String) getText(R.string.customization_share_text),
                                                     getString(R.string.app_name),
                                                     location.getName(),
                                                     getString(R.string.download_url));

        // 微信好友：参数1为当前Activity，参数2为开发者在微信开放平台注册应用的AppID
        String appID = getString(R.string.customization_weixin_appId);
        String appSecret = getString(R.string.customization_weixin_key);
        UMWXHandler wxHandler = new UMWXHandler(LocationAct.this, appID);
        wxHandler.addToSocialSDK();

        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(LocationAct.this, appID);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

        // The chat-specific content carries its own title and target link, while setShareContent
        // below gives the same text to the other platforms in the panel.
        WeiXinShareContent weixinContent = new WeiXinShareContent();

        weixinContent.setTitle("weixin");
        weixinContent.setTargetUrl("http://radio.example/");
        weixinContent.setShareContent(text);
        mController.setShareMedia(weixinContent);

        mController.setShareContent(text);
        mController.openShare(this, false);
    }

    /**
     * Maps a favorite record to the footer state on the UI thread, so FavoriteTask callbacks may
     * call it from any thread. Null means not favorited: the add prompt and the plain button icon.
     * Status 1 means saved: the favorited icon and the remove prompt. Any other status, such as
     * the 5 set by onFavorite, hides the label behind the progress bar while the button already
     * shows the favorited icon.
     */
    private void resetLocationFavorite(final FavoriteItem favoriteItem)
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (favoriteItem != null)
                {
                    if (favoriteItem.getClientStatus() == 1)
                    {
                        Drawable d =
                            getResources().getDrawable(R.drawable.footer_favorited);
                        // setCompoundDrawables draws with the drawable's own bounds, so they are
                        // set to the intrinsic size first or the icon would have no size.
                        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                        tvFavorite.setCompoundDrawables(null, d, null, null);
                        tvFavorite.setText(R.string.collect_remove_prompt);
                        tvFavorite.setVisibility(View.VISIBLE);
                        pbFavoriting.setVisibility(View.GONE);
                        btnFavorite.setImageResource(R.drawable.favorite3);
                    }
                    else
                    {
                        tvFavorite.setVisibility(View.GONE);
                        pbFavoriting.setVisibility(View.VISIBLE);
                        btnFavorite.setImageResource(R.drawable.favorite3);
                    }
                }
                else
                {
                    tvFavorite.setVisibility(View.VISIBLE);
                    pbFavoriting.setVisibility(View.GONE);
                    Drawable d =
                        getResources().getDrawable(R.drawable.footer_favorite);
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    tvFavorite.setCompoundDrawables(null, d, null, null);
                    tvFavorite.setText(R.string.collect_create_prompt);
                    btnFavorite.setImageResource(R.drawable.btn_favorite);
                }
            }
        });
    }

    /**
     * Progress callback from FavoriteTask; null items are ignored so the footer keeps its current
     * state.
     */
    @Override
    public void onFavoriteFired(final FavoriteItem favoriteItem)
    {
        if (favoriteItem != null)
        {
            resetLocationFavorite(favoriteItem);
        }
    }

    /**
     * Final callback: command 1 (create) toasts success and shows the returned record; command 3
     * (remove) toasts and resets to the not-favorited state by passing null. Other commands and
     * null items leave the UI as it is, including any progress bar shown by onFavorite.
     */
    @Override
    public void onFavoriteDone(final FavoriteItem favoriteItem, int command)
    {
        if (favoriteItem != null)
        {
            switch (command)
            {
                case 1:
                    Toast.makeText(LocationAct.this,
                        getString(R.string.collect_create_success_prompt),
                        Toast.LENGTH_SHORT).show();
                    resetLocationFavorite(favoriteItem);
                    break;
                case 3:
                    Toast.makeText(LocationAct.this,
                        getString(R.string.collect_remove_success_prompt),
                        Toast.LENGTH_SHORT).show();
                    resetLocationFavorite(null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shared handler for the four tab buttons and the four font rows; the font rows map to indices
     * 3 (extra large) down to 0 (small) into SettingsAct.FONT_OFFSETS.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnIntroduction:
                showFragment(FRAG_INTRO);
                break;
            case R.id.btnGuide:
                showFragment(FRAG_GUIDE);
                break;
            case R.id.btnVideo:
                showFragment(FRAG_VIDEO);
                break;
            case R.id.btnSpots:
                showFragment(FRAG_SPOTS);
                break;
            case R.id.rlXlargeFont:
                setFont(3);
                break;
            case R.id.rlLargeFont:
                setFont(2);
                break;
            case R.id.rlNormalFont:
                setFont(1);
                break;
            case R.id.rlSmallFont:
                setFont(0);
                break;
            default:
                break;
        }

    }

    public void onReturn(View v)
    {
        this.finish();
    }

    /**
     * Passes the whole location object to the gallery under the same extra key this screen reads
     * in onCreate.
     */
    public void onGallery(View v)
    {
        Intent intent = new Intent(this, LocationGalleryAct.class);
        intent.putExtra("location", location);
        this.startActivity(intent);
    }

    /**
     * The intent carries only the title; the location and its markers are handed over through the
     * shared LocationsOverlayBuilder singleton, so the builder is filled before the map screen
     * starts.
     */
    public void onMap(View v)
    {
        LocationsOverlayBuilder lob = LocationsOverlayBuilder.singleton();
        ArrayList<Location> plocs = new ArrayList<Location>();
        plocs.add(location);
        lob.setLocations(plocs);

        Drawable markerD = getResources().getDrawable(R.drawable.location_selected);
        markerD.setBounds(0, 0, markerD.getIntrinsicWidth(), markerD.getIntrinsicHeight());
        lob.setDefaultMarker(markerD);
        // The same drawable serves as both the default and the other marker, so the single
        // location looks the same either way.
        lob.setOtherMarker(markerD);

        Intent intent = new Intent(LocationAct.this, BaiduMapActivity.class);
        intent.putExtra("title", location.getName());
        this.startActivity(intent);
    }

    public void onSettings(View view)
    {
        Intent intent = new Intent(this, SettingsAct.class);
        this.startActivity(intent);
    }

    /**
     * Scans the installed packages for the map app. If it is found, an intent URI is built from
     * the place's latitude, longitude, encoded name and address, and a "company|app" source
     * string; otherwise a dialog offers to open the app's download page in the browser.
     */
    public void onRoute(View v)
    {
        List<PackageInfo> pinfo = getPackageManager().getInstalledPackages(0);

        boolean isInstalled = false;
        String baiduMapPackageName = "com.baidu.BaiduMap";
        if (pinfo != null)
        {
            for (int i = 0; i < pinfo.size(); i++)
            {
                String pn = pinfo.get(i).packageName;
                if (baiduMapPackageName.equals(pn))
                {
                    isInstalled = true;
                    break;
                }
            }
        }

        if (isInstalled)
        {
            Intent intent = null;
            try
            {
                // The name, address and source parts are URI-encoded so spaces or ampersands in
                // them cannot break the query; the coordinates are appended as plain numbers.
                intent =
                    Intent.getIntent("intent://map/marker?location="
                                     + location.getPlace().getEarthPoint().getLatitude()
                                     + ","
                                     + location.getPlace().getEarthPoint().getLongitude()
                                     + "&title="
                                     + Uri.encode(location.getName())
                                     + "&content="
                                     + Uri.encode(location.getAddr())
                                     + "&src="
                                     + Uri.encode(getString(R.string.about_company_name))
                                     + "|"
                                     + Uri.encode(getString(R.string.app_name))
                                     + "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                startActivity(intent);
            }
            catch (URISyntaxException e)
            {
                e.printStackTrace();
            }
        }
        else
        {

            new AlertDialog.Builder(this).setMessage(R.string.baidu_map_install)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://map.baidu.com/maps/download/index.php?app=map&qudao=3052"));
                        startActivity(intent);
                    }
                }).setNegativeButton(R.string.cancel, null).show();
        }

    }

    /**
     * Resets all four tab backgrounds to the plain line style, then in one transaction shows the
     * requested fragment, hides the other three and gives its tab the arrow background.
     */
    private void showFragment(int frag)
    {
        tvIntro.setBackgroundResource(R.drawable.btn_with_line);
        tvGuide.setBackgroundResource(R.drawable.btn_with_line);
        tvVideo.setBackgroundResource(R.drawable.btn_with_line);
        tvSpots.setBackgroundResource(R.drawable.btn_with_line);

        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        switch (frag)
        {
            case FRAG_INTRO:
                ft.show(fm.findFragmentById(R.id.fragIntro));
                ft.hide(fm.findFragmentById(R.id.fragGuid));
                ft.hide(fm.findFragmentById(R.id.fragVideo));
                ft.hide(fm.findFragmentById(R.id.fragSpots));
                tvIntro.setBackgroundResource(R.drawable.btn_with_arrow);
                break;
            case FRAG_GUIDE:
                ft.show(fm.findFragmentById(R.id.fragGuid));
                ft.hide(fm.findFragmentById(R.id.fragIntro));
                ft.hide(fm.findFragmentById(R.id.fragVideo));
                ft.hide(fm.findFragmentById(R.id.fragSpots));
                tvGuide.setBackgroundResource(R.drawable.btn_with_arrow);
                break;
            case FRAG_VIDEO:
                ft.show(fm.findFragmentById(R.id.fragVideo));
                ft.hide(fm.findFragmentById(R.id.fragGuid));
                ft.hide(fm.findFragmentById(R.id.fragIntro));
                ft.hide(fm.findFragmentById(R.id.fragSpots));
                tvVideo.setBackgroundResource(R.drawable.btn_with_arrow);
                break;
            case FRAG_SPOTS:
                ft.show(fm.findFragmentById(R.id.fragSpots));
                ft.hide(fm.findFragmentById(R.id.fragGuid));
                ft.hide(fm.findFragmentById(R.id.fragVideo));
                ft.hide(fm.findFragmentById(R.id.fragIntro));
                tvSpots.setBackgroundResource(R.drawable.btn_with_arrow);
                break;
            default:
                break;
        }
        // commitAllowingStateLoss lets the switch go through even if it runs after the activity
        // state has been saved, at the cost of the change not being kept in that saved state.
        ft.commitAllowingStateLoss();
    }

    /**
     * Public accessor for the location shown here; it is null until onCreate has read the intent.
     */
    public Location getLocation()
    {
        return location;
    }

    /**
     * Builds one ImageView per slide id, stretched to fill the page. When BitmapUtils has no
     * rectangle thumbnail, the image is fetched from the configured server address plus the id and
     * an "_R" suffix, with a placeholder drawable shown until it loads. With no slide ids the
     * pager gets no adapter and ivImages stays null.
     */
    private void initViewPager()
    {
        if (!(location.getSlideImagesId() == null))
        {
            ivImages = new ImageView[location.getSlideImagesId().length];
            for (int i = 0; i < ivImages.length; ++i)
            {
                ivImages[i] = new ImageView(this);
                ivImages[i].setScaleType(ImageView.ScaleType.FIT_XY);

                // use the cached thumbnail if present, otherwise load it from the server
                Bitmap thumb = BitmapUtils.getRectThumbnail(location.getSlideImagesId()[i]);
                if (thumb == null)
                {
                    UrlImageViewHelper.setUrlDrawable(ivImages[i],
                        cn.lordatix.jtgb.GirandroidConfig.toServer("http://203.0.113.10/GiraImage/bitmapcache927/")
                                                  + location.getSlideImagesId()[i]
                                                  + "_R",
                        R.drawable.image_rect_bg);
                }
                else
                {
                    ivImages[i].setImageBitmap(thumb);
                }
            }

            vpImages.setAdapter(new MyPagerAdapter());
            vpImages.setOnPageChangeListener(this);

            // The label starts at the first page, e.g. "<1/3>" for three slides.
            this.updatePageIndex(0);
        }
    }

    /**
     * Serves the prebuilt slide views, so each view is both the page and its key; pages are only
     * added to and removed from the pager, and their views are never recreated.
     */
    private class MyPagerAdapter
        extends
            PagerAdapter
    {

        @Override
        public int getCount()
        {
            return ivImages.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            ViewPager vp = (ViewPager) container;
            vp.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            ViewPager vp = (ViewPager) container;
            vp.addView(ivImages[position], 0);
            return ivImages[position];
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0)
    {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2)
    {
    }

    /**
     * Keeps the index label in step with both swipes and the handler's automatic advances, since
     * setCurrentItem also fires this callback.
     */
    @Override
    public void onPageSelected(int arg0)
    {
        this.updatePageIndex(arg0);
    }

    /**
     * Shows a one-based position, e.g. page 0 of 4 as "<1/4>"; it is only called once ivImages
     * exists.
     */
    private void updatePageIndex(int page)
    {
        tvImagesIndex.setText("<" + (page + 1) + "/" + ivImages.length + ">");
    }

    /**
     * Stores the offset at the given index of SettingsAct.FONT_OFFSETS, so the index must lie
     * within that array. The current index is found by matching the stored offset (default 0)
     * against the array, and stays 0 if nothing matches. Only a change writes the preference and
     * asks the introduction and guide fragments to reapply the font; the panel is hidden in every
     * case.
     */
    public void setFont(int index)
    {
        SharedPreferences mPreferences =
            PreferenceManager.getDefaultSharedPreferences(this);
        int oldIndex = 0;
        int fontSizeOffset =
            mPreferences.getInt("gira_fontsize_offset", 0);
        for (int i = 0; i < SettingsAct.FONT_OFFSETS.length; i++)
        {
            if (fontSizeOffset == SettingsAct.FONT_OFFSETS[i])
            {
                oldIndex = i;
                break;
            }
        }

        // For example, choosing the large row passes 2; if the stored offset equals
        // FONT_OFFSETS[1], oldIndex is 1, so FONT_OFFSETS[2] is written and both fragments are
        // reset.
        if (oldIndex != index)
        {
            SharedPreferences.Editor mEditor = mPreferences.edit();
            mEditor.putInt("gira_fontsize_offset",
                SettingsAct.FONT_OFFSETS[index]);
            // commit writes synchronously, so the new offset is stored before the fragments are
            // told to reset.
            mEditor.commit();
            FragmentManager fm = this.getSupportFragmentManager();
            IntroductionFragment frag =
                (IntroductionFragment) fm.findFragmentById(R.id.fragIntro);
            if (frag != null)
            {
                frag.resetFont();
            }
            GuideFragment guideFrag =
                (GuideFragment) fm.findFragmentById(R.id.fragGuid);
            if (guideFrag != null)
            {
                guideFrag.resetFont();
            }
        }

        this.showFontControl(false);
    }

    /**
     * Hiding just collapses the panel. Showing compares each FONT_OFFSETS entry with the stored
     * offset: the matching entry's icon gets its "_2" drawable and the rest get "_1", with indices
     * 0 to 3 mapping to the small, normal, large and extra large icons.
     */
    public void showFontControl(boolean show)
    {
        if (show)
        {
            this.findViewById(R.id.llFont).setVisibility(View.VISIBLE);
            SharedPreferences mPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
            int fontSizeOffset =
                mPreferences.getInt("gira_fontsize_offset", 0);
            for (int i = 0; i < SettingsAct.FONT_OFFSETS.length; i++)
            {
                if (fontSizeOffset == SettingsAct.FONT_OFFSETS[i])
                {
                    switch (i)
                    {
                        case 0:
                            ivSmall.setImageResource(R.drawable.ziti_small_2);
                            break;
                        case 1:
                            ivNormal.setImageResource(R.drawable.ziti_normal_2);
                            break;
                        case 2:
                            ivLarge.setImageResource(R.drawable.ziti_large_2);
                            break;
                        case 3:
                            ivXlarge.setImageResource(R.drawable.ziti_xlarge_2);
                            break;
                    }
                }
                else
                {
                    switch (i)
                    {
                        case 0:
                            ivSmall.setImageResource(R.drawable.ziti_small_1);
                            break;
                        case 1:
                            ivNormal.setImageResource(R.drawable.ziti_normal_1);
                            break;
                        case 2:
                            ivLarge.setImageResource(R.drawable.ziti_large_1);
                            break;
                        case 3:
                            ivXlarge.setImageResource(R.drawable.ziti_xlarge_1);
                            break;
                    }
                }
            }
        }
        else
        {
            this.findViewById(R.id.llFont).setVisibility(View.GONE);
        }
    }

}
