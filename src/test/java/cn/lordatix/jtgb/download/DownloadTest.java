/*
 * Drives the location-pack download, the hand-drawn map gate, the database and track sync, and the
 * upgrade service through the app's activities and intents, checking files in the download root's
 * media folder, each location's client status and the broadcasts the services send. listen must be
 * called before a service starts, because its receiver sees only intents sent after it is
 * registered. Each step that starts a service then calls runStartedServices and waits on a
 * condition, because the service finishes its work later. The client statuses checked are 4 after
 * a finished download, 2 after a failed check and 1 after a delete.
 */
package cn.lordatix.jtgb.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.lordatix.jtgb.AppTest;
import cn.lordatix.jtgb.GirandroidConfig;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.activity.DownloadActivity;
import cn.lordatix.jtgb.activity.DownloadsTab;
import cn.lordatix.jtgb.activity.HandDrawingMapActivity;
import cn.lordatix.jtgb.activity.LocationActivity;
import cn.lordatix.jtgb.activity.SearchActivity;
import cn.lordatix.jtgb.facade.MapFacade;
import cn.lordatix.jtgb.facade.TrackFacade;
import cn.lordatix.jtgb.facade.UserFacade;
import cn.lordatix.jtgb.journey.JourneyTest;
import cn.lordatix.jtgb.service.DownloadLocationsService;
import cn.lordatix.jtgb.service.UpgradeService;
import gira.domain.Location;

public class DownloadTest extends AppTest {

	/**
	 * Gets the map facade from the application's factory registry; the key string is passed
	 * exactly as written, leading space included.
	 */
	private static MapFacade maps() {
		return (MapFacade) app().getGirandroidFactory(" MAP_FACTORY").getFacade();
	}

	/**
	 * Names a file in the media folder of the download root. That folder holds the unzipped pack
	 * entries, the pack's .md5 file and the .zip while it is being unzipped.
	 */
	private static File media(String name) {
		return new File(GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY + "/media", name);
	}

	/** The broadcasts of the given actions the app sends from now on. */
	private static List<Intent> listen(String... actions) {
		// The list is returned at once and filled later by the receiver, so any assertion on it
		// must come after a wait. It is final so the anonymous receiver can capture it.
		final List<Intent> got = new ArrayList<Intent>();
		IntentFilter filter = new IntentFilter();
		for (String a : actions) {
			filter.addAction(a);
		}
		// The receiver is registered on the application context and never unregistered here, so it
		// keeps collecting for the rest of the test.
		app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		}, filter);
		return got;
	}

	/** J38: the location's pack is downloaded, checked, unzipped, listed as downloaded, then deleted. */
	@Test
	public void downloadThenDeleteLocation() throws Exception {
		// Listening starts before the activity opens so the first progress broadcast is captured.
		List<Intent> got = listen(DownloadLocationsService.ACTION_PROGRESS_UPDATED, DownloadLocationsService.ACTION_DONE);
		Intent intent = new Intent();
		// The activity gets the location object itself as its subject extra; its name is what the
		// first row shows.
		intent.putExtra("subject", maps().findLocationById(1001));
		DownloadActivity act = start(DownloadActivity.class, intent);
		// The in-downloading tab lists the subject before any sync and must be empty once the
		// download is done.
		DownloadsTab downloading = tab(act, "indownloading");
		ListView list = (ListView) downloading.findViewById(R.id.lvDownloads);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("老通城豆皮", text(list.getChildAt(0), R.id.tvName));
		// The sync button starts the download service, and runStartedServices then runs it.
		list.getChildAt(0).findViewById(R.id.btnSync).performClick();
		runStartedServices();
		// 4 is the status that marks the pack as done. idle lets the main-thread updates from the
		// service land before the files and list are checked.
		waitFor(() -> maps().findLocationById(1001).getClientStatus() == 4);
		idle();
		// After unzipping, the pack's entries and its .md5 file remain, while the .zip is gone.
		assertTrue(media("71001").isFile() && media("71002").isFile() && media("location_1001.md5").isFile());
		assertFalse(media("location_1001.zip").exists());
		// The first captured intent is a progress update with progress 0 or more. The last is the
		// done broadcast: its id is the location's, and it has no error extra on success.
		assertTrue(got.get(0).getIntExtra("downloadProgress", -1) >= 0);
		Intent done = got.get(got.size() - 1);
		assertEquals(1001, done.getLongExtra("id", -1));
		assertEquals(null, done.getStringExtra("error"));
		assertEquals(0, list.getAdapter().getCount());

		DownloadsTab downloaded = tab(act, "downloaded");
		list = (ListView) downloaded.findViewById(R.id.lvDownloads);
		assertEquals(1, list.getAdapter().getCount());
		// The delete runs without any service: the status drops to 1 and the unzipped files are
		// removed before the next line checks them.
		list.getChildAt(0).findViewById(R.id.btnDelete).performClick();
		assertEquals(1, maps().findLocationById(1001).getClientStatus());
		assertFalse(media("71002").exists() || media("location_1001.md5").exists());
		assertEquals(0, list.getAdapter().getCount());
	}

	/** J38: a pack whose MD5 does not match fails: status 2, the error broadcast, nothing unzipped. */
	@Test
	public void downloadWithWrongMd5Fails() throws Exception {
		List<Intent> got = listen(DownloadLocationsService.ACTION_DONE);
		// These files are removed first, so their absence at the end can only mean this run wrote
		// none.
		media("71002").delete();
		media("location_1001.md5").delete();
		Location l = maps().findLocationById(1001);
		// Overwrites the location's MD5 property and stores it, so the service checks the
		// downloaded pack against this value.
		l.setProp("MD5", "00000000000000000000000000000000");
		maps().updateLocation(l);
		// Starts the service directly by its action, skipping the activity; the ids list holds the
		// single id 1001.
		Intent intent = new Intent("cn.lordatix.jtgb.intent.action.DOWNLOAD_LOCATIONS");
		intent.putIntegerArrayListExtra("ids", new ArrayList<Integer>(java.util.Arrays.asList(1001)));
		app().startService(intent);
		runStartedServices();
		// Only the done action is listened for, so the first intent is the done broadcast, and its
		// error extra must be the MD5 error string.
		waitFor(() -> !got.isEmpty());
		assertEquals(app().getString(R.string.downloads_md5_error), got.get(0).getStringExtra("error"));
		assertEquals(2, maps().findLocationById(1001).getClientStatus());
		assertFalse(media("71002").exists() || media("location_1001.md5").exists() || media("location_1001.zip").exists());
	}

	/** J39: a place's 手绘图 asks for the download first; its pack from the server brings the hand-drawn map, which then opens. */
	@Test
	public void handDrawingMapOpensAfterThePlaceIsDownloaded() throws Exception {
		// Reuses JourneyTest.search to type the key and wait for the search. The row is then found
		// by its name rather than by a fixed position.
		SearchActivity search = JourneyTest.search(start(SearchActivity.class, null), "黄鹤楼");
		ListView results = search.findViewById(R.id.lvSearchResults);
		int pos = JourneyTest.names(results).indexOf("黄鹤楼");
		results.performItemClick(null, pos, pos);
		LocationActivity place = start(LocationActivity.class, nextStarted(search));
		place.findViewById(R.id.btnHandDrawing).performClick();
		// Before the download, the hand-drawing button only toasts the download prompt and starts
		// no activity.
		assertEquals(place.getString(R.string.download_prompt), ShadowToast.getTextOfLatestToast());
		assertEquals(null, nextStarted(place));

		// The download button starts DownloadActivity for this place, and the first in-downloading
		// row is then synced.
		place.findViewById(R.id.btnDownload).performClick();
		ListView list = (ListView) tab(start(DownloadActivity.class, nextStarted(place)), "indownloading").findViewById(R.id.lvDownloads);
		list.getChildAt(0).findViewById(R.id.btnSync).performClick();
		runStartedServices();
		// The wait is on id 1106, the place opened above.
		waitFor(() -> maps().findLocationById(1106).getClientStatus() == 4);

		place.findViewById(R.id.btnHandDrawing).performClick();
		// Once the status is 4, the same button starts the hand-drawn map screen, titled with the
		// place's name and with one child in its map layout.
		HandDrawingMapActivity act = start(HandDrawingMapActivity.class, nextStarted(place));
		assertEquals("黄鹤楼", text(act, R.id.tvTitle));
		assertEquals(1, ((LinearLayout) act.findViewById(R.id.llMap)).getChildCount());
	}

	/** J40: the user's gira.db from the server replaces the local one (a user without one gets an error); unsynced tracks go to the server. */
	@Test
	public void syncServiceSyncsDatabaseAndTracks() throws Exception {
		// Both completion actions go to one list, so indices 0 to 3 follow the order of the four
		// syncs below.
		List<Intent> got = listen("cn.lordatix.jtgb.intent.action.SYNC_GIRA_DB_COMPLETED", "cn.lordatix.jtgb.intent.action.SYNC_TRACK_COMPLETED");
		// an active user the server keeps no gira.db for: nothing is downloaded
		gira.domain.User unknown = new gira.domain.User();
		unknown.setId(10999);
		UserFacade users = (UserFacade) app().getGirandroidFactory("USER_FACTORY").getFacade();
		users.activeUser(unknown);
		app().startService(new Intent("cn.lordatix.jtgb.intent.action.SYNC_GIRA_DB"));
		runStartedServices();
		waitFor(() -> got.size() == 1);
		assertEquals(app().getString(R.string.networks_failed), got.get(0).getStringExtra("error"));
		assertEquals(null, maps().findLocationById(1009));

		users.deleteUser(unknown);// without one, the app's own user id, whose newer gira.db the server has
		app().startService(new Intent("cn.lordatix.jtgb.intent.action.SYNC_GIRA_DB"));
		runStartedServices();
		waitFor(() -> got.size() == 2);
		assertEquals(null, got.get(1).getStringExtra("error"));
		// After the second sync, the database taken from the server holds location 1009.
		assertEquals("福庆和米粉", maps().findLocationById(1009).getName());

		TrackFacade tracks = (TrackFacade) app().getGirandroidFactory("TRACK_FACTORY").getFacade();
		// Adds an unsynced local track. The TrackWS count taken before the sync lets the assertion
		// pick out the request this sync made.
		tracks.syncLocalTrack(1, "上班路上", System.currentTimeMillis());
		int before = server.received("TrackWS").size();
		app().startService(new Intent("cn.lordatix.jtgb.intent.action.SYNC_TRACK"));
		runStartedServices();
		waitFor(() -> got.size() == 3);
		assertEquals(null, got.get(2).getStringExtra("error"));
		assertEquals("syncTrackJson", server.received("TrackWS").get(before).fields.get("method"));

		// the server can't be reached: the sync reports the network failure
		int closed;
		// Port 0 makes the system pick a free port. Closing the socket at once leaves a port that
		// nothing listens on.
		try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		// The server setting is saved and restored in finally, so later tests reach the stub
		// server again even if the wait fails.
		String setting = System.getProperty("jtgb.server");
		System.setProperty("jtgb.server", "127.0.0.1:" + closed);
		try {
			app().startService(new Intent("cn.lordatix.jtgb.intent.action.SYNC_TRACK"));
			runStartedServices();
			waitFor(() -> got.size() == 4);
		} finally {
			System.setProperty("jtgb.server", setting);
		}
		assertEquals(app().getString(R.string.networks_failed), got.get(3).getStringExtra("error"));
	}

	/** J41: an upgrade is found; its notification downloads it, the next installs it; newer journeys on the server are announced. */
	@Test
	public void upgradeServiceChecksDownloadsInstallsAndChecksData() throws Exception {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The check posts a notification. Replaying its content intent as a service start begins
		// the download.
		app().startService(new Intent(UpgradeService.ACTION_CHECK_UPGRADE));
		runStartedServices();
		waitFor(() -> shadowOf(nm).getNotification(UpgradeService.CHECK_UPGRADE_NOTIFICATION_ID) != null);
		app().startService(shadowOf(shadowOf(nm).getNotification(UpgradeService.CHECK_UPGRADE_NOTIFICATION_ID).contentIntent).getSavedIntent());
		runStartedServices();
		// The apk is expected directly in the download root under this file name.
		File apk = new File(GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY, "jtgb-2.0.apk");
		String downloaded = app().getString(R.string.update_notification_downloded);
		// The download is done when the notification's custom view, inflated here, shows the
		// downloaded text in tvPaused.
		waitFor(() -> {
			Notification n = shadowOf(nm).getNotification(UpgradeService.DOWNLOAD_UPGRADE_NOTIFICATION_ID);
			return n != null && downloaded.equals(text(n.contentView.apply(app(), null), R.id.tvPaused));
		});
		assertTrue(apk.length() > 0);
		// Replaying the download notification's intent leads the service to start an activity
		// whose intent has the package-archive type and the apk's path.
		app().startService(shadowOf(shadowOf(nm).getNotification(UpgradeService.DOWNLOAD_UPGRADE_NOTIFICATION_ID).contentIntent).getSavedIntent());
		runStartedServices();
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent install = shadowOf(app()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());

		// The data check posts its own notification when newer journeys are found.
		app().startService(new Intent(UpgradeService.ACTION_CHECK_DATA));
		runStartedServices();
		waitFor(() -> shadowOf(nm).getNotification(UpgradeService.CHECK_DATA_NOTIFICATION_ID) != null);
	}
}
