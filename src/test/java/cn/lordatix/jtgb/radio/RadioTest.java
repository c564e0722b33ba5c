/*
 * Drives the listening screen FMAct and its programme page under Robolectric: live playback per
 * channel, the week's schedule pages, on-demand rows, the DJ list and programme details. Before
 * each test the player singleton is cleared and both channel streams are registered with
 * ShadowMediaPlayer. setLocalTime shifts the default time zone so that the app's clock reads a
 * chosen local time, and tearDown puts the saved zone back. The helpers today and live read the
 * schedule as the screen lays it out: gallery position 6 is today, and the row drawn in opaque
 * white is the one on air.
 */
package cn.lordatix.jtgb.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.lordatix.jtgb.AppTest;
import cn.lordatix.jtgb.GirandroidConfig;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.activity.FMAct;
import cn.lordatix.jtgb.activity.FMProgrammAct;
import cn.lordatix.jtgb.activity.WebViewActivity;
import cn.lordatix.jtgb.single.FMService;

/** 听一听: 直播播放与暂停, 一周节目单, 点播列表, 主持人列表, 节目详情 */
public class RadioTest extends AppTest {

	/**
	 * Default zone from before the test. setLocalTime replaces it, and tearDown restores it.
	 */
	private TimeZone zone;

	@Before
	public void setUp() throws Exception {
		zone = TimeZone.getDefault();
		// FMService 是单例: 每个测试从未播放开始
		Field f = FMService.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		// 两个频道的直播流地址
		for (String c : new String[] { "ctjt", "tylygb" }) {
			// ShadowMediaPlayer needs MediaInfo registered for each data source it is handed. Each
			// stream is keyed by the address GirandroidConfig.toServer produces, which is the form
			// the test expects the player to receive.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(GirandroidConfig.toServer(
					"http://live9.stream.example/channels/zbk/" + c + "/m3u8:sd")), new ShadowMediaPlayer.MediaInfo());
		}
	}

	@After
	public void tearDown() {
		// Runs even after a failed assertion, so a shifted zone does not carry into the next test.
		TimeZone.setDefault(zone);
	}

	@Test
	public void playsAndPausesEachChannel() throws Exception {
		final FMAct act = start(FMAct.class, null);
		// 92.7 自动开播
		waitFor(() -> "楚天交通广播 FM92.7".equals(text(act, R.id.tvPlayHint)));
		assertEquals("直播", text(act, R.id.tvPlay));
		// FLAG_ONGOING_EVENT marks the playing notification as ongoing. notification() reads the
		// first active notification, so this line also requires that one exists.
		assertTrue((notification().flags & Notification.FLAG_ONGOING_EVENT) != 0);

		// A second tap on the same control pauses. The status becomes ST_LIVE_OFF and the
		// notification is removed entirely, not just updated.
		act.findViewById(R.id.ivPlay).performClick();
		waitFor(() -> text(act, R.id.tvPlay).isEmpty());
		assertEquals(FMService.ST_LIVE_OFF, FMService.singleton().getStatus(act));
		assertEquals(0, notifications().getActiveNotifications().length);

		// Switching channel starts the other stream, shown by its hint and a new ongoing
		// notification.
		act.findViewById(R.id.tv1078).performClick();
		waitFor(() -> "湖北私家车广播 FM107.8".equals(text(act, R.id.tvPlayHint)));
		assertTrue((notification().flags & Notification.FLAG_ONGOING_EVENT) != 0);
		act.findViewById(R.id.ivPlay).performClick();
		waitFor(() -> text(act, R.id.tvPlay).isEmpty());
		assertEquals(0, notifications().getActiveNotifications().length);
	}

	@Test
	public void liveProgrammeAndDaySwitch() throws Exception {
		// Local time is set before start, so the schedule opens with the 17:00-18:00 programme
		// marked live.
		setLocalTime(17, 30, 0);
		final FMAct act = start(FMAct.class, null);
		waitFor(() -> "好吃佬".equals(live(act)));

		// 换到昨天那一页
		Gallery g = (Gallery) act.findViewById(R.id.gFMList);
		// Today is gallery position 6, so position 5 is the day before. idleFor gives the
		// selection time to update the date label.
		g.setSelection(5);
		idleFor(100);
		// Calendar.getInstance uses the shifted default zone, the same one the app formats with,
		// so "yesterday" is computed in the faked local time.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -1);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()), text(act, R.id.tvDate));

		// 过了午夜: 第 6 页换成新的一天, 新一天的节目为直播
		setLocalTime(23, 59, 59);
		// The clock keeps running from 23:59:59, so the real 1.2 s sleep carries local time past
		// midnight. The click and the idling then let the screen show the new date.
		act.findViewById(R.id.tv927).performClick();
		Thread.sleep(1200);
		idleFor(1000);
		cal = Calendar.getInstance();
		String[] special = { "周末自驾游", "车友俱乐部", "汽车维修课堂", "法律帮帮忙", "健康直通车", "周末去哪儿", "音乐排行榜" };
		View row = today(act).getView(5, null, null);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one indexes special
		// starting at Sunday. Row 5 of the new day is expected to carry that day's title.
		assertEquals(special[cal.get(Calendar.DAY_OF_WEEK) - 1], text(row, R.id.tvName));
		assertTrue(text(row, R.id.tvDate).startsWith(new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime())));
		idleFor(1000);
		assertEquals("午夜不寂寞", live(act));
	}

	@Test
	public void onDemandRowExpandsToItsDates() throws Exception {
		final FMAct act = start(FMAct.class, null);
		act.findViewById(R.id.tvDianbo).performClick();
		idleFor(100);
		ListView lv = (ListView) act.findViewById(R.id.lv_ondemand);
		View first = lv.getChildAt(0);
		// The assertions read the same view that was passed to performItemClick, so the expansion
		// has to change that row in place.
		lv.performItemClick(first, 0, 0);
		assertEquals("王南说书", text(first, R.id.tv_name));
		assertExpanded(first, true);
		assertEquals(6, ((ViewGroup) first.findViewById(R.id.rl_pressed)).getChildCount());
		assertEquals("2014-08-10", text(first.findViewById(R.id.rl_pressed), 1005));

		View second = lv.getChildAt(1);
		lv.performItemClick(second, 1, 0);
		assertExpanded(second, true);
		// Expanding the second row collapses the first, so at most one row is open at a time.
		assertExpanded(first, false);
	}

	@Test
	public void djListFollowOpensWeibo() throws Exception {
		final FMAct act = start(FMAct.class, null);
		act.findViewById(R.id.tvDj).performClick();
		final ListView lv = (ListView) act.findViewById(R.id.lvDJs);
		waitFor(() -> lv.getAdapter() != null);
		// The adapter being set signals that the load finished, and exactly one DJInfoList request
		// must have been made for it.
		assertEquals(1, server.received("/GiraRest927/rest/radio/DJInfoList").size());
		assertEquals(3, lv.getAdapter().getCount());
		// With a null convertView the adapter builds a new row, so the fields come straight from
		// item 0.
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("小陈", text(row, R.id.tvDJName));
		assertEquals("吃货主持人", text(row, R.id.tvDJIntro));

		row.findViewById(R.id.btnFollow).performClick();
		Intent next = nextStarted(act);
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getDataString().endsWith("/page/weibo/xiaochen"));
	}

	@Test
	public void programmeDetailsFromServer() throws Exception {
		final FMAct act = start(FMAct.class, null);
		// 节目单上的 好吃佬 (17:00 - 18:00)
		ListView lv = (ListView) ((Gallery) act.findViewById(R.id.gFMList)).getAdapter().getView(6, null, null);
		lv.performItemClick(lv.getAdapter().getView(6, null, lv), 6, 6);
		final FMProgrammAct p = start(FMProgrammAct.class, nextStarted(act));
		// The intro arrives from the server after the page opens, so its arrival gates the
		// remaining checks.
		waitFor(() -> !text(p, R.id.tvProgrammIntro).isEmpty());
		assertEquals("好吃佬", text(p, R.id.tvProgrammName));
		assertEquals("17 : 00 - 18 : 00", text(p, R.id.tvProgrammTime));
		assertEquals("美食节目，带你吃遍大街小巷", text(p, R.id.tvProgrammIntro));
		assertEquals(View.VISIBLE, p.findViewById(R.id.btnFollowProgramm).getVisibility());
		ViewGroup djs = (ViewGroup) p.findViewById(R.id.llDJs);
		assertEquals(2, djs.getChildCount());
		assertEquals("阿敏", text(djs.getChildAt(1), R.id.tvDJName));
	}

	/**
	 * A row shows either its collapsed layout rl_default or its expanded rl_pressed. Both sides of
	 * that swap are checked here.
	 */
	private static void assertExpanded(View row, boolean expanded) {
		assertEquals(expanded ? View.GONE : View.VISIBLE, row.findViewById(R.id.rl_default).getVisibility());
		assertEquals(expanded ? View.VISIBLE : View.GONE, row.findViewById(R.id.rl_pressed).getVisibility());
	}

	/** 把默认时区拨到让此刻的本地时间为 h:m:s */
	private static void setLocalTime(int h, int m, int s) {
		long now = System.currentTimeMillis(), day = 86400000L;
		// now % day is the UTC time of day in ms, and floorMod keeps the difference in [0, day).
		// For example, at 10:00 UTC a 17:30 target gives 63,000,000 − 36,000,000 = 27,000,000 ms,
		// which is a UTC+7:30 zone.
		long offset = Math.floorMod((h * 3600 + m * 60 + s) * 1000L - now % day, day);
		// Offsets above half a day are folded to negative values, which keeps them within ±12 h.
		// At 20:00 UTC a 17:30 target gives 77,400,000, which becomes −9,000,000 (UTC−2:30). The
		// int cast holds because the value stays under 86,400,000.
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "local"));
	}

	/** 今天 (第 6 页) 的节目单 */
	private static ListAdapter today(FMAct act) {
		Gallery g = (Gallery) act.findViewById(R.id.gFMList);
		// Gallery position 6 is today's page, a ListView whose own adapter holds the programme
		// rows.
		return ((ListView) g.getAdapter().getView(6, null, g)).getAdapter();
	}

	/** 今天的节目单里标为正在播放 (白字) 的节目 */
	private static String live(FMAct act) {
		ListAdapter a = today(act);
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getView(i, null, null);
			// 0xffffffff is opaque white in ARGB. When no row has that colour the method returns
			// null, and waitFor then keeps polling.
			if (((TextView) row.findViewById(R.id.tvName)).getCurrentTextColor() == 0xffffffff) {
				return text(row, R.id.tvName);
			}
		}
		return null;
	}

	private static NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static Notification notification() {
		// Reads index 0 without a length check, so callers must already know that a notification
		// is active.
		return notifications().getActiveNotifications()[0].getNotification();
	}
}
