package cn.lordatix.jtgb.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.lordatix.jtgb.AppTest;
import cn.lordatix.jtgb.GirandroidConfig;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.activity.BaiduMapActivity;
import cn.lordatix.jtgb.activity.ImageGalleryActivity;
import cn.lordatix.jtgb.activity.LocationAct;
import cn.lordatix.jtgb.activity.LocationGalleryAct;
import cn.lordatix.jtgb.activity.LocationsAct;
import cn.lordatix.jtgb.facade.UserFacade;
import cn.lordatix.jtgb.map.view.LocationsOverlayBuilder.LocationsOverlay;
import cn.lordatix.jtgb.service.AudioPlayerService;
import gira.domain.Location;

/** J23–J27: the food list, a place's screen, its guide audio, gallery and map, on the bundled gira.db. */
public class PlacesTest extends AppTest {

	/** The device's fix, as SystemService stores it at start (the location stand-in's default point). */
	static void here() {
		android.location.Location l = new android.location.Location("gps");
		l.setLatitude(30.569958);
		l.setLongitude(114.276219);
		app().setLastKnownLocation(l);
	}

	@Before
	public void setUp() {
		here();
		// the device decodes any sound as a 10 s clip
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
	}

	public static LocationsAct food() {
		Intent i = new Intent();
		i.putExtra("types", new int[] { 1 });
		return start(LocationsAct.class, i);
	}

	static List<Location> shown(LocationsAct act) {
		ListView lv = (ListView) act.findViewById(R.id.lvLocations);
		List<Location> l = new ArrayList<Location>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			l.add((Location) lv.getAdapter().getItem(i));
		}
		return l;
	}

	static List<Long> ids(LocationsAct act) {
		List<Long> l = new ArrayList<Long>();
		for (Location loc : shown(act)) {
			l.add(loc.getId());
		}
		return l;
	}

	/** Opens the menu tab at index and picks the sub-menu entry with that label. */
	static void pick(LocationsAct act, int tab, String label) {
		((ViewGroup) act.findViewById(R.id.llMenu)).getChildAt(tab).performClick();
		find(act.findViewById(R.id.svSubMenu), label).performClick();
		idle();
	}

	/** Taps the listed place with that id and starts the screen it asks for. */
	static <T extends Activity> T open(LocationsAct act, long id, Class<T> cls) {
		ListView lv = (ListView) act.findViewById(R.id.lvLocations);
		int pos = ids(act).indexOf(id);
		lv.performItemClick(null, pos, pos);
		Intent intent = nextStarted(act);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	public static Intent click(Activity act, String text) {
		find(act.getWindow().getDecorView(), text).performClick();
		idle();
		return nextStarted(act);
	}

	public static LocationsOverlay overlay(BaiduMapActivity act) {
		LocationsOverlay overlay = null;
		for (Object o : ((com.baidu.mapapi.map.MapView) act.findViewById(R.id.myMapView)).getOverlays()) {
			if (o instanceof LocationsOverlay) {
				overlay = (LocationsOverlay) o;
			}
		}
		return overlay;
	}

	static float distance(Location l) {
		float[] r = new float[1];
		android.location.Location.distanceBetween(30.569958, 114.276219, l.getPlace().getEarthPoint().getLatitude(),
				l.getPlace().getEarthPoint().getLongitude(), r);
		return r[0];
	}

	/** J23: the food places of gira.db, the recommended carousel, and the buttons' screens. */
	@Test
	public void foodList() {
		LocationsAct act = food();
		assertEquals("美食", text(act, R.id.tvTitle));
		assertEquals(8, shown(act).size());
		// recommended rank 6: 1001 and 1003
		assertEquals("<1/2>", text(act, R.id.tvImagesIndex));
		// default order: recommended first, then nearer first
		assertEquals(Arrays.asList(1001L, 1003L, 1006L, 1002L, 1004L, 1007L, 1008L, 1005L), ids(act));

		Intent i = click(act, "摇一摇");
		assertEquals("cn.lordatix.jtgb.activity.YaoYaoAct", i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("type", -1));
		assertEquals("cn.lordatix.jtgb.activity.ToolboxAct", click(act, "百宝箱").getComponent().getClassName());
		assertEquals("cn.lordatix.jtgb.activity.SettingsAct", click(act, "离线下载").getComponent().getClassName());
		i = click(act, "地图");
		assertEquals(BaiduMapActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("美食", i.getStringExtra("title"));
	}

	/** J23, promotion mode: the places with a running discount; a tap opens the promotion. */
	@Test
	public void promotionMode() {
		LocationsAct act = start(LocationsAct.class, new Intent().putExtra("types", new int[] { -100 }));
		assertEquals(act.getString(R.string.promotion_location), text(act, R.id.tvTitle));
		assertEquals(Arrays.asList(1003L), ids(act));
		assertEquals("汤包第二笼半价", text(act.findViewById(R.id.lvLocations), R.id.tvLabel3));
		open(act, 1003, cn.lordatix.jtgb.activity.LocationPromotionAct.class);
	}

	/** The filters narrow the list (price's upper bound excluded); "clear" entries restore it; the distance sort. */
	@Test
	public void filtersAndSort() {
		LocationsAct act = food();
		pick(act, 1, "武昌区");
		assertEquals(Arrays.asList(1006L, 1005L), ids(act));
		assertEquals("武昌区", text(((ViewGroup) act.findViewById(R.id.llMenu)).getChildAt(1), R.id.tvLabel));
		pick(act, 1, "全部");
		assertEquals("区域", text(((ViewGroup) act.findViewById(R.id.llMenu)).getChildAt(1), R.id.tvLabel));
		// 人均 under 20: 户部巷小吃 at 20 is out
		pick(act, 3, "20元以下");
		assertEquals(Arrays.asList(1001L, 1002L), ids(act));
		pick(act, 3, "不限");
		pick(act, 2, "汤包");
		assertEquals(Arrays.asList(1003L), ids(act));
		pick(act, 2, "全部");
		pick(act, 4, "有优惠");
		assertEquals(Arrays.asList(1003L), ids(act));
		pick(act, 4, "全部");
		// 城哥推荐 toggles: only recommended places, then all again
		((ViewGroup) act.findViewById(R.id.llMenu)).getChildAt(5).performClick();
		assertEquals(Arrays.asList(1001L, 1003L, 1006L, 1002L, 1004L), ids(act));
		((ViewGroup) act.findViewById(R.id.llMenu)).getChildAt(5).performClick();
		assertEquals(8, ids(act).size());

		pick(act, 0, "距离");
		List<Location> l = shown(act);
		for (int k = 1; k < l.size(); k++) {
			assertTrue(distance(l.get(k - 1)) <= distance(l.get(k)));
		}
		assertEquals(1007L, l.get(0).getId());
		// the nearest is shown in metres
		assertEquals(((int) distance(l.get(0))) / 10, Integer.parseInt(text(act.findViewById(R.id.lvLocations), R.id.tvLabel6).replace("m", "")) / 10);

		// nothing matches: the list is empty and says so
		((TextView) act.findViewById(R.id.etKey)).setText("火星");
		act.onSearch(null);
		assertEquals(0, ids(act).size());
		assertEquals(View.VISIBLE, act.findViewById(R.id.tvUpcomingSoon).getVisibility());
	}

	/** J24: a place opens with its introduction; favourite on and off in favorite.db; font; gallery and map. */
	@Test
	public void placeScreen() throws Exception {
		LocationAct act = open(food(), 1001, LocationAct.class);
		View root = act.getWindow().getDecorView();
		assertEquals("老通城豆皮", text(root, R.id.tvTitle));
		assertTrue(act.getSupportFragmentManager().findFragmentById(R.id.fragIntro).isVisible());
		assertTrue(act.getSupportFragmentManager().findFragmentById(R.id.fragGuid).isHidden());
		assertTrue(find(root, "营业时间：06:30-21:00") != null);
		assertTrue(find(root, "口味：小吃 早点") != null);

		UserFacade users = (UserFacade) app().getGirandroidFactory("USER_FACTORY").getFacade();
		TextView fav = (TextView) act.findViewById(R.id.tvFavorite);
		assertEquals(act.getString(R.string.collect_create_prompt), fav.getText().toString());
		fav.performClick();
		waitFor(() -> users.getFavoriteOfClassNameAndId(Location.class.getName(), 1001).getClientStatus() == 1);
		assertEquals(act.getString(R.string.collect_remove_prompt), fav.getText().toString());
		fav.performClick();
		waitFor(() -> users.getFavoriteOfClassNameAndId(Location.class.getName(), 1001) == null);
		assertEquals(act.getString(R.string.collect_create_prompt), fav.getText().toString());

		act.onFont(null);
		act.findViewById(R.id.rlLargeFont).performClick();
		assertEquals(4, android.preference.PreferenceManager.getDefaultSharedPreferences(act).getInt("gira_fontsize_offset", 0));
		assertEquals(View.GONE, act.findViewById(R.id.llFont).getVisibility());

		act.onMap(null);
		assertEquals("老通城豆皮", nextStarted(act).getStringExtra("title"));
		act.onGallery(null);
		assertEquals(1001, ((Location) nextStarted(act).getSerializableExtra("location")).getId());
		act.onShare(null);
	}

	/** J24: a sight lists its videos and the spots of its region; a spot (type 7) opens on its guide. */
	@Test
	public void sightVideosAndSpots() throws Exception {
		Location sight = ((cn.lordatix.jtgb.facade.MapFacade) app().getGirandroidFactory(" MAP_FACTORY").getFacade()).findLocationById(1106);
		LocationAct act = start(LocationAct.class, new Intent().putExtra("location", sight));
		act.findViewById(R.id.btnVideo).performClick();
		idle();
		ListView videos = act.findViewById(R.id.lvVideo);
		assertEquals(1, videos.getAdapter().getCount());
		View row = videos.getAdapter().getView(0, null, videos);
		assertEquals("黄鹤楼航拍", text(row, R.id.tvLabel1));
		assertEquals("2025-05-01", text(row, R.id.tvLabel3));

		act.findViewById(R.id.btnSpots).performClick();
		idle();
		android.widget.GridView spots = act.findViewById(R.id.fragSpots).findViewById(R.id.locationGridView);
		assertEquals(1, spots.getAdapter().getCount());
		spots.performItemClick(null, 0, 0);
		LocationAct spot = start(LocationAct.class, nextStarted(act));
		assertEquals("搁笔亭", text(spot, R.id.tvTitle));
		assertTrue(spot.getSupportFragmentManager().findFragmentById(R.id.fragGuid).isVisible());
		assertTrue(text(spot.findViewById(R.id.fragGuid), R.id.tvGuideInfoScript).startsWith("相传李白登黄鹤楼"));
	}

	/** J25: the guide audio downloads from the server, then plays, pauses for a call, seeks, plays again after its end and stops. */
	@Test
	public void guideAudio() throws Exception {
		new File(GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY, "media/71001").delete();
		Intent bind = new Intent("cn.lordatix.jtgb.action.AUDIOPLAYERSERVICE");
		bindable(AudioPlayerService.class, bind);
		LocationAct act = open(food(), 1001, LocationAct.class);
		act.findViewById(R.id.btnGuide).performClick();
		idle();
		assertTrue(text(act.findViewById(R.id.fragGuid), R.id.tvGuideInfoScript).startsWith("老通城始创于1929年"));
		act.findViewById(R.id.audio_download).performClick();
		waitFor(() -> act.findViewById(R.id.layoutAudioPlayView).getVisibility() == View.VISIBLE);
		assertEquals(1, server.received("/GiraImage/media/71001.mp3").size());
		assertTrue(new File(GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY, "media/71001").isFile());

		cn.lordatix.jtgb.fragment.GuideFragment guide = (cn.lordatix.jtgb.fragment.GuideFragment) act.getSupportFragmentManager()
				.findFragmentById(R.id.fragGuid);
		// the service connects and the shown guide starts playing
		waitFor(() -> guide.audioPlayControlService != null);
		assertEquals(AudioPlayerService.PLAYING_STATE, guide.audioPlayControlService.getState());
		assertEquals("0:10", text(act.findViewById(R.id.fragGuid), R.id.all_time));

		// a call comes in: paused; it ends: playing again
		org.robolectric.shadows.ShadowTelephonyManager tm = shadowOf(act.getSystemService(android.telephony.TelephonyManager.class));
		tm.setCallState(android.telephony.TelephonyManager.CALL_STATE_RINGING, "027");
		idle();
		assertEquals(AudioPlayerService.PAUSE_STATE, guide.audioPlayControlService.getState());
		tm.setCallState(android.telephony.TelephonyManager.CALL_STATE_IDLE, "");
		idle();
		assertEquals(AudioPlayerService.PLAYING_STATE, guide.audioPlayControlService.getState());

		android.widget.SeekBar bar = (android.widget.SeekBar) act.findViewById(R.id.stateProgressBar);
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 4000, true);
		idle();
		assertTrue(guide.audioPlayControlService.getCurrentProgess() >= 4000);

		// played to its end: the first tap plays again
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(7));
		assertEquals(AudioPlayerService.IDLE_STATE, guide.audioPlayControlService.getState());
		act.findViewById(R.id.playButton).performClick();
		assertEquals(AudioPlayerService.PLAYING_STATE, guide.audioPlayControlService.getState());
		act.findViewById(R.id.playButton).performClick();
		assertEquals(AudioPlayerService.PAUSE_STATE, guide.audioPlayControlService.getState());
		act.findViewById(R.id.stopButton).performClick();
		assertEquals(AudioPlayerService.IDLE_STATE, guide.audioPlayControlService.getState());
		assertEquals("00:00", text(act.findViewById(R.id.fragGuid), R.id.current_time));
	}

	/** J26: the place's images in a grid; a tap opens the pager at that image with n/N. */
	@Test
	public void gallery() {
		LocationAct place = open(food(), 1001, LocationAct.class);
		place.onGallery(null);
		LocationGalleryAct act = start(LocationGalleryAct.class, nextStarted(place));
		android.widget.GridView grid = (android.widget.GridView) ((ViewGroup) act.findViewById(R.id.llContent)).getChildAt(0);
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 1);
		ImageGalleryActivity gallery = start(ImageGalleryActivity.class, nextStarted(act));
		View root = gallery.getWindow().getDecorView();
		assertEquals("2/2", text(root, R.id.tvIndex));
		assertEquals("三鲜豆皮", text(root, R.id.tvTitle));
	}

	/** J27: the listed places as markers; my position from the location client. */
	@Test
	public void map() {
		LocationsAct list = food();
		app().setLastKnownLocation(null);
		BaiduMapActivity act = start(BaiduMapActivity.class, click(list, "地图"));
		assertEquals(8, overlay(act).getAllItem().size());
		assertNull(app().getLastKnownLocation());
		idleFor(1000);
		assertEquals(30.569958, app().getLastKnownLocation().getLatitude(), 1e-6);
	}
}
