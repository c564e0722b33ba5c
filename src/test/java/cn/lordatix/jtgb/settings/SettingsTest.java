/*
 * Exercises the settings screen and the screens it leads to. These are database sync against the
 * test server, cleanup of the files folder, the update check and the links to about, favourites
 * and invite, plus the favourites list, the invite panels and the option picker used by advanced
 * search. click finds a view by its visible text, taps its nearest clickable ancestor and then
 * idles, so the next step sees the reaction. dialogText reports the message of the dialog
 * currently open, which lets waitFor poll until the expected prompt appears. Request counts are
 * taken before an action and compared afterwards, so earlier traffic does not affect the result.
 */
package cn.lordatix.jtgb.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.lordatix.jtgb.AppTest;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.activity.AboutActivity;
import cn.lordatix.jtgb.activity.AdvancedSearchSeetingActivity;
import cn.lordatix.jtgb.activity.FavoriteActivity;
import cn.lordatix.jtgb.activity.InviteAct;
import cn.lordatix.jtgb.activity.LocationAct;
import cn.lordatix.jtgb.activity.OptionsAct;
import cn.lordatix.jtgb.activity.SettingsAct;
import cn.lordatix.jtgb.facade.UserFacade;
import gira.domain.FavoriteItem;
import gira.domain.Location;

public class SettingsTest extends AppTest {

	/** Clicks the clickable view that holds the given text, as a tap on it would. */
	static void click(Activity act, String text) {
		View v = find(act.getWindow().getDecorView(), text);
		// Text usually sits in a TextView inside the clickable row, so the loop climbs parents
		// until one is clickable. The text must be inside some clickable view, otherwise the climb
		// fails.
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
		idle();
	}

	private static String dialogText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// No dialog, or a dismissed one, yields an empty string instead of the last message, so a
		// stale prompt cannot satisfy a wait.
		return d == null || !d.isShowing() ? "" : shadowOf(d).getMessage().toString();
	}

	/** J32: the server's db is not newer: the region check says so and nothing is downloaded. */
	@Test
	public void syncWhenServerDbIsNotNewer() throws Exception {
		// This is the same timestamp the newer-db test finds saved after its sync, so here the
		// server's copy counts as not newer.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("gira_db_timestamp", "1717200000000").commit();
		SettingsAct act = start(SettingsAct.class, null);
		assertFalse(act.getString(R.string.not_synchronized).equals(text(act, R.id.tvSyncData)));
		// Baselines are taken after start, so only requests caused by the click are counted below.
		int checks = server.received("getRegionJson").size(), zips = server.received("gira.db.zip").size();
		click(act, "同步数据");
		waitFor(() -> dialogText().equals(act.getString(R.string.prompt_latest_data_already)));
		assertEquals(checks + 1, server.received("getRegionJson").size());
		assertEquals(zips, server.received("gira.db.zip").size());
	}

	/** J32: a newer db: confirm, the zipped db is downloaded and applied, its new places are there, the restart is offered. */
	@Test
	public void syncWhenServerDbIsNewer() throws Exception {
		SettingsAct act = start(SettingsAct.class, null);
		// No timestamp is stored in this test. That gives the not-synchronized label and makes the
		// server's db the newer one.
		assertEquals(act.getString(R.string.not_synchronized), text(act, R.id.tvSyncData));
		// LOCATION_ID 1009 comes only with the downloaded db, so its count going from 0 to 1 shows
		// the new db was applied.
		assertEquals(0, count("select count(*) from LOCATION where LOCATION_ID=1009"));
		int zips = server.received("gira.db.zip").size();
		click(act, "同步数据");
		waitFor(() -> dialogText().equals(act.getString(R.string.prompt_confirm_sync)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> dialogText().equals(act.getString(R.string.synchronize_complete)));
		assertEquals(zips + 1, server.received("gira.db.zip").size());
		// The server's timestamp is saved. The not-newer test seeds this same value so that it
		// skips the download.
		assertEquals("1717200000000", PreferenceManager.getDefaultSharedPreferences(app()).getString("gira_db_timestamp", ""));
		assertEquals(1, count("select count(*) from LOCATION where LOCATION_ID=1009"));
		assertFalse(act.getString(R.string.not_synchronized).equals(text(act, R.id.tvSyncData)));
	}

	/** J32: cleanup measures the files folder (in MiB) and empties it on confirm; the other entries open their screens. */
	@Test
	public void cleanupAndSettingsEntries() throws Exception {
		File cached = new File(app().getFilesDir(), "cache.bin");
		// 5 << 19 is 2,621,440 bytes, or 2.5 MiB. The second file sits in a subfolder, so the 5MB
		// in the prompt requires the measurement to include subfolders.
		java.nio.file.Files.write(cached.toPath(), new byte[5 << 19]);
		File sub = new File(app().getFilesDir(), "sub");
		sub.mkdirs();
		java.nio.file.Files.write(new File(sub, "cache.bin").toPath(), new byte[5 << 19]);
		SettingsAct act = start(SettingsAct.class, null);
		click(act, "清除缓存");// 两个文件夹各 2.5 MiB
		waitFor(() -> dialogText().equals("缓存共5MB，确定清理吗？"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the work started by the confirm finish before the file is checked.
		idle();
		assertFalse(cached.exists());

		click(act, "检查更新");
		assertEquals(act.getString(R.string.update_no_newer_version), ShadowToast.getTextOfLatestToast());
		// Feedback is only tapped. The test requires that it does not throw and checks no result.
		click(act, "意见反馈");
		click(act, "关于");
		assertEquals(AboutActivity.class.getName(), nextStarted(act).getComponent().getClassName());
		click(act, "我的收藏");
		assertEquals(FavoriteActivity.class.getName(), nextStarted(act).getComponent().getClassName());
		click(act, "邀请好友");
		assertEquals(InviteAct.class.getName(), nextStarted(act).getComponent().getClassName());
	}

	/** J33: the favourite of favorite.db is listed and opens its place; with none left, the prompt shows, and a favourite added meanwhile brings the list back on return. */
	@Test
	public void favoritesListOpenAndEmptyPrompt() {
		FavoriteActivity act = start(FavoriteActivity.class, null);
		ListView list = (ListView) act.findViewById(R.id.lvFavoriteItems);
		// favorite.db holds one favourite, the place with id 1002.
		assertEquals(1, list.getAdapter().getCount());
		FavoriteItem item = (FavoriteItem) list.getAdapter().getItem(0);
		assertEquals(1002, item.getItemId());
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = nextStarted(act);
		assertEquals(LocationAct.class.getName(), open.getComponent().getClassName());
		assertEquals(1002, ((Location) open.getSerializableExtra("location")).getId());

		UserFacade favorites = (UserFacade) app().getGirandroidFactory("USER_FACTORY").getFacade();
		favorites.removeFavoriteItem(item);
		// A fresh activity is built after the removal, so its first load sees the empty store.
		ActivityController<FavoriteActivity> c = Robolectric.buildActivity(FavoriteActivity.class).setup();
		act = c.get();
		assertEquals(View.VISIBLE, act.findViewById(R.id.llContainer).getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.lvFavoriteItems).getVisibility());

		// 在别处又收藏了一个，回到本页：列表回来，提示收起
		favorites.createFavoriteItem(item);
		// Only pause and resume run here, with no re-creation, so the list must be reloaded on
		// resume to come back.
		c.pause().resume();
		assertEquals(View.GONE, act.findViewById(R.id.llContainer).getVisibility());
		assertEquals(View.VISIBLE, act.findViewById(R.id.lvFavoriteItems).getVisibility());
	}

	/** J34: Weixin puts the invite text on the clipboard; face to face shows its panel; close hides it. */
	@Test
	public void inviteWeixinAndFaceToFace() {
		InviteAct act = start(InviteAct.class, null);
		act.findViewById(R.id.btnInviteWeixin).performClick();
		ClipboardManager cb = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("我在用交通广播，快来下载：http://radio.example/", cb.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(View.VISIBLE, act.findViewById(R.id.rlInviteWeixin).getVisibility());
		act.findViewById(R.id.btnInviteF2f).performClick();
		assertEquals(View.VISIBLE, act.findViewById(R.id.rlInvitef2f).getVisibility());
		// Opening face to face hides the other panel as INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, act.findViewById(R.id.rlInviteWeixin).getVisibility());
		act.findViewById(R.id.ivClose).performClick();
		assertEquals(View.GONE, act.findViewById(R.id.flInvite).getVisibility());
	}

	/** J35: the advanced search's days open in OptionsAct with the current one; cancel keeps it, confirm returns the picked one. */
	@Test
	public void optionsReturnsPickedOne() {
		AdvancedSearchSeetingActivity adv = start(AdvancedSearchSeetingActivity.class, null);
		// Cancel runs first, so the label still reads its initial 不限 when checked. With OK first,
		// the cancel round would see 3天.
		for (int result : new int[] { Activity.RESULT_CANCELED, Activity.RESULT_OK }) {
			adv.findViewById(R.id.tvDays).performClick();
			// The tap starts OptionsAct for a result. Its intent is replayed into a real
			// OptionsAct, and receiveResult hands the outcome back to the caller's
			// onActivityResult.
			IntentForResult req = shadowOf(adv).getNextStartedActivityForResult();
			OptionsAct act = start(OptionsAct.class, req.intent);
			ListView list = (ListView) act.findViewById(R.id.lvOptions);
			assertEquals(4, list.getAdapter().getCount());
			assertEquals("3天", text(list.getChildAt(3), R.id.tvOptionName));
			// Item 3 is picked in both rounds, and only the confirm button makes it the result.
			list.performItemClick(list.getChildAt(3), 3, 3);
			click(act, result == Activity.RESULT_OK ? "确定" : "取消");
			assertEquals(result, shadowOf(act).getResultCode());
			shadowOf(adv).receiveResult(req.intent, result, shadowOf(act).getResultIntent());
			assertEquals(result == Activity.RESULT_OK ? "3天" : "不限", text(adv, R.id.tvDays));
		}
	}
}
