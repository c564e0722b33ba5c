/*
 * Covers the shake tab of the home screen, the shake screen and its two prize lists against the
 * test server. open builds the shake screen step by step instead of with setup, so an
 * accelerometer can be registered with the shadow SensorManager after create and before the later
 * lifecycle steps. It passes the server's current time as "st" and returns once the screen shows
 * either the lottery part or the no-lottery part. Each screen test signs in first, then moves
 * server time or draws through web() to put the server in the state it needs before opening the
 * screen. shown is also used by ShakeDrawTest.
 */
package cn.lordatix.jtgb.shake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import cn.lordatix.jtgb.AppTest;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.activity.FMProgrammAct;
import cn.lordatix.jtgb.activity.WebViewActivity;
import cn.lordatix.jtgb.fm927.component.FM927MainAct;
import cn.lordatix.jtgb.fm927.component.FM927ShakeAct;
import cn.lordatix.jtgb.fm927.component.FM927ShakeListAct;
import cn.lordatix.jtgb.fm927.domain.User;

/** J13–J14: the "畅畅摇" tab, the shake screen and the prize lists against the replacement server. */
public class ShakeTest extends AppTest {

	/** The shake screen as the tab opens it (server time in "st"), once the lottery info is shown. */
	static ActivityController<FM927ShakeAct> open() throws Exception {
		Intent intent = new Intent(app(), FM927ShakeAct.class).putExtra("st", server.now());
		ActivityController<FM927ShakeAct> c = Robolectric.buildActivity(FM927ShakeAct.class, intent).create();
		// 设备有加速度传感器
		shadowOf((SensorManager) c.get().getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		c.start().postCreate(null).resume().visible();
		FM927ShakeAct act = c.get();
		// Either part appearing means the lottery info has been applied, and which part appears
		// depends on the server time.
		waitFor(() -> shown(act, R.id.c1) || shown(act, R.id.group_content3));
		return c;
	}

	static boolean shown(Activity act, int id) {
		return act.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Without a user the tab asks to log in; with one it fetches the server time and opens the shake screen. */
	@Test
	public void tabNeedsUserThenOpensShake() throws Exception {
		FM927MainAct home = start(FM927MainAct.class, null);
		View tab = find(home.findViewById(R.id.tabbar_main), "畅畅摇");
		tab.performClick();
		idle();
		assertEquals(home.getString(R.string.no_active_user_suggestion), ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.received("user/ServerRuntime").size());

		User me = signIn("shake1", "pw", null, null);
		// The server time read before the tap and after the intent bound st, so st must come from
		// the server's clock.
		long before = server.now();
		tab.performClick();
		Intent next = waitStarted(home);
		assertEquals(FM927ShakeAct.class.getName(), next.getComponent().getClassName());
		long st = next.getLongExtra("st", 0);
		assertTrue(st >= before && st <= server.now());
		// The signed-in user's token is sent as the "t" parameter of the ServerRuntime request.
		assertEquals(me.getToken(), last("user/ServerRuntime").get("t"));
	}

	/** J13: the day's lotteries, the current one with its programme, DJ pager, follow links and programme page. */
	@Test
	public void shakeScreenShowsLotteryAndProgramme() throws Exception {
		signIn("shake2", "pw", null, null);
		FM927ShakeAct act = open().get();
		LinearLayout list = (LinearLayout) act.findViewById(R.id.ll_lottery);
		// Three children hold the day's lotteries. The list is filled but stays GONE.
		waitFor(() -> list.getChildCount() == 3);
		assertEquals("好吃佬", text(list.getChildAt(1), R.id.tv_name));
		assertEquals("交通早高峰", text(list.getChildAt(2), R.id.tv_name));
		assertEquals(View.GONE, list.getVisibility());

		View root = act.getWindow().getDecorView();
		// The end time is checked only by pattern, because the clock moves while the test runs.
		assertTrue(text(root, R.id.endTime).matches("抽奖将于 \\d\\d:\\d\\d 结束"));
		assertEquals("好吃佬", text(root, R.id.labelProgram));
		assertEquals(2, ((ViewPager) act.findViewById(R.id.viewPager)).getAdapter().getCount());
		assertEquals("小陈", text(root, R.id.labelViewPager));
		assertEquals("1", last("radio/ProgramInfo").get("pc"));

		act.findViewById(R.id.followProgram).performClick();
		Intent follow = nextStarted(act);
		assertEquals(WebViewActivity.class.getName(), follow.getComponent().getClassName());
		assertTrue(follow.getDataString().endsWith("/page/weibo/fm927_1"));
		act.findViewById(R.id.followViewPager).performClick();
		// The follow link under the pager goes to the DJ on its current page.
		assertTrue(nextStarted(act).getDataString().endsWith("/page/weibo/xiaochen"));

		act.findViewById(R.id.ivProgram).performClick();
		Intent programme = nextStarted(act);
		assertEquals(FMProgrammAct.class.getName(), programme.getComponent().getClassName());
		assertTrue(programme.getStringExtra("data").contains("好吃佬"));
	}

	/** J13: with no lottery on and the next one 25 min away, the countdown runs down to it. */
	@Test
	public void countdownToNextLottery() throws Exception {
		signIn("shake3", "pw", null, null);
		server.advance(65 * 60000);// 本轮 30 分钟时已结束，下一轮 90 分钟时开始
		ActivityController<FM927ShakeAct> c = open();
		try {
			FM927ShakeAct act = c.get();
			// Waiting until t2 is not "0" means the countdown has started showing its digits.
			waitFor(() -> shown(act, R.id.llCountDown) && !"0".equals(text(act, R.id.t2)));
			View root = act.getWindow().getDecorView();
			assertTrue(shown(act, R.id.c2));
			assertTrue(text(root, R.id.programTitle).startsWith("交通早高峰"));
			// 90 − 65 leaves 25 minutes. Once seconds tick away, 24 whole minutes remain, shown as
			// "2" in t1 and "4" in t2.
			assertEquals("24", text(root, R.id.t1) + text(root, R.id.t2));
		} finally {
			// server is static, so the 65-minute shift is undone here. The activity is torn down
			// before the clock moves back.
			c.pause().stop().destroy();
			server.advance(-65 * 60000);
		}
	}

	/** J14: all awards of the rounds not ended; my winnings, claimed or not, each with its detail mask. */
	@Test
	public void prizeLists() throws Exception {
		User me = signIn("shake4", "pw", null, null);
		// Draws through the web client until one returns 0, claims, then does the same again. The
		// personal list is then expected to hold two prizes, the first claimed and the second not.
		while (web().getLuckyDraw(me.getUserId(), me.getToken()).getResult() != 0) {
		}
		server.claim(me.getUserId());
		while (web().getLuckyDraw(me.getUserId(), me.getToken()).getResult() != 0) {
		}
		FM927ShakeAct shake = open().get();

		shake.findViewById(R.id.list1).performClick();
		FM927ShakeListAct all = start(FM927ShakeListAct.class, nextStarted(shake));
		GridView grid = (GridView) all.findViewById(R.id.gridView);
		// The grid fills asynchronously, so its count is awaited before reading items.
		waitFor(() -> grid.getAdapter().getCount() == 3);
		assertEquals("礼品列表", text(all, R.id.tv_title));
		assertEquals("加油卡", text(grid.getAdapter().getView(2, null, grid), R.id.tvName));
		grid.performItemClick(null, 0, 0);
		View root = all.getWindow().getDecorView();
		assertTrue(shown(all, R.id.maskView));
		assertEquals("电影票两张", text(root, R.id.awardName));
		assertEquals("任意场次通用", text(root, R.id.awardDesc));
		assertEquals("奖品详情", text(root, R.id.ivTitle));

		shake.findViewById(R.id.list2).performClick();
		FM927ShakeListAct mine = start(FM927ShakeListAct.class, nextStarted(shake));
		GridView myGrid = (GridView) mine.findViewById(R.id.gridView);
		waitFor(() -> myGrid.getAdapter().getCount() == 2);
		root = mine.getWindow().getDecorView();
		assertEquals("我的礼品列表", text(root, R.id.tv_title));
		myGrid.performItemClick(null, 0, 0);
		assertEquals("奖品详情(已领取)", text(root, R.id.ivTitle));
		assertEquals("汉口建设大道927号领取", text(root, R.id.awardAddr));
		mine.findViewById(R.id.close).performClick();
		assertEquals(View.INVISIBLE, mine.findViewById(R.id.maskView).getVisibility());
		// The second entry is the unclaimed one, so its title has no claimed suffix.
		myGrid.performItemClick(null, 1, 1);
		assertEquals("奖品详情", text(root, R.id.ivTitle));
	}
}
