/*
 * Runs each of four intent actions on the IntentService worker thread: checking the server for a
 * newer app version, downloading it, launching its install, and checking for new journey data. The
 * upgrade flow spans three separate intents, linked by the static NEW_UPGRADEINFO. The check
 * stores it and posts a notification whose tap sends the download action. The download writes the
 * file, marks client status 4 and shows a progress notification whose tap sends the exec action.
 * Exec opens the package installer and clears the field, so the state lasts only while the process
 * does.
 */
package cn.lordatix.jtgb.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.GirandroidConfig;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.facade.JourneyFacade;
import cn.lordatix.jtgb.webservice.JourneyWebService;
import cn.lordatix.jtgb.webservice.UserWebService;

import gira.domain.UpgradeInfo;
import gira.domain.misc.IdTimeStamps;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class UpgradeService extends IntentService {
	/**
	 * Action strings that onHandleIntent compares against; an intent with any other action does
	 * nothing.
	 */
	public static final String ACTION_CHECK_UPGRADE = "cn.lordatix.jtgb.intent.action.CHECK_UPGRADE";
	public static final String ACTION_DOWNLOAD_UPGRADE = "cn.lordatix.jtgb.intent.action.DOWNLOAD_UPGRADE";
	public static final String ACTION_EXEC_UPGRADE = "cn.lordatix.jtgb.intent.action.EXEC_UPGRADE";
	public static final String ACTION_CHECK_DATA = "cn.lordatix.jtgb.intent.action.CHECK_DATA";

	private static final String TAG = UpgradeService.class.getSimpleName();
	/**
	 * The check notification is cancelled as soon as download status is shown, and every progress
	 * or result update reuses the download id, so each post replaces the one before.
	 */
	public static final int DOWNLOAD_UPGRADE_NOTIFICATION_ID = 112359;
	public static final int CHECK_DATA_NOTIFICATION_ID = 112360;
	public static final int CHECK_UPGRADE_NOTIFICATION_ID = 112358;
	/**
	 * Serves both as the read buffer size and as the progress unit: a content length of 10000
	 * bytes gives a total of 2 blocks, because of integer division.
	 */
	public static final int DOWNLOAD_BLOCK_SIZE = 4096; // bytes


	/**
	 * Set only by checkUpgrade, read by downloadUpgrade and notifyDownloadStatus, and cleared by
	 * execUpgrade; this is the only state passed between the separate intents.
	 */
	private static UpgradeInfo NEW_UPGRADEINFO = null;

	public UpgradeService() {
		super(TAG);
	}

	/**
	 * Sends the package name and installed versionCode to the user web service. Any exception from
	 * the package lookup or the web call leaves upgradeInfo null, so nothing is posted or stored.
	 */
	private void checkUpgrade() {
		Log.d(TAG, "checkUpgrade");
		UserWebService userWebService = (UserWebService) ((GirandroidApplication) getApplication())
				.getGirandroidWebService("USER_WEBSERVICE");
		UpgradeInfo upgradeInfo = null;

		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			upgradeInfo = userWebService.getNewUpgradeInfo(getPackageName(), pi.versionCode);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (upgradeInfo != null) {
			Notification notification = new Notification(R.drawable.icon, getText(R.string.app_name), System
					.currentTimeMillis());
			CharSequence title = getText(R.string.update_notification_title);
			String content = (String) getText(R.string.update_notification_text);
			content = String.format(content, upgradeInfo.getVersionName());
			Intent notificationIntent = new Intent(ACTION_DOWNLOAD_UPGRADE);
			// Tapping the notification sends ACTION_DOWNLOAD_UPGRADE back to this service rather
			// than opening an activity.
			PendingIntent contentIntent = PendingIntent.getService(this, 0, notificationIntent, 0);
			notification.setLatestEventInfo(getApplicationContext(), title, content, contentIntent);
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(
					CHECK_UPGRADE_NOTIFICATION_ID, notification);
			NEW_UPGRADEINFO = upgradeInfo;
		}
	}

	/**
	 * Does nothing unless a check has stored upgrade info. Errors are caught in one place and
	 * turned into a failure notification, and the finally block releases the file, stream and
	 * client whichever way the method ends.
	 */
	private void downloadUpgrade() {
		Log.d(TAG, "downloadUpgrade");
		if (NEW_UPGRADEINFO != null) {
			AndroidHttpClient httpClient = null;
			InputStream entityStream = null;
			FileOutputStream fos = null;
			try {
				// Resolved before any network work; a name that escapes the download directory
				// throws IOException, which ends in the failure notification.
				File file = resolveInstallFile(NEW_UPGRADEINFO.getInstallFile());
				httpClient = AndroidHttpClient.newInstance("GiraDownloadService", this);
				HttpGet httpGet = new HttpGet(NEW_UPGRADEINFO.getDownloadUrl());
				// Any earlier file is removed, and the stream below opens with append off, so a
				// retry always starts from an empty file.
				if (file.exists()) {
					file.delete();
				}
				Log.d(TAG, "upgrade Url = " + NEW_UPGRADEINFO.getDownloadUrl());
				HttpResponse response = httpClient.execute(httpGet);
				Log.d(TAG, "response status code = " + response.getStatusLine().getStatusCode());
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					throw new IOException("Unexpected response status: " + response.getStatusLine().getStatusCode());
				}
				// An unknown length of -1 divides to 0, and notifyDownloadStatus then shows an
				// indeterminate bar because total is not positive.
				int total = (int) (response.getEntity().getContentLength() / DOWNLOAD_BLOCK_SIZE);
				notifyDownloadStatus(total, 0, null);
				entityStream = response.getEntity().getContent();
				int length = DOWNLOAD_BLOCK_SIZE;
				byte[] buffer = new byte[length];
				int nCur = 0;
				long downloaded = 0;
				fos = new FileOutputStream(file, false);
				while ((length = entityStream.read(buffer)) != -1) {
					fos.write(buffer, 0, length);
					nCur++;
					downloaded += length;
					// Posts progress only every tenth read to limit notification churn. The
					// position comes from the bytes counted, not from nCur, because a read may
					// return fewer than 4096 bytes.
					if (nCur % 10 == 0) {
						notifyDownloadStatus(total, (int) (downloaded / DOWNLOAD_BLOCK_SIZE), null);
					}
				}
				fos.close();
				// status 4: download finished, ready to install
				NEW_UPGRADEINFO.setClientStatus(4);
				notifyDownloadStatus(total, total, getString(R.string.update_notification_downloded));
			} catch (Exception e) {
				e.printStackTrace();
				// A non-empty title hides the progress bar; unless status is already 4, the
				// notification is auto-cancel, so the user can dismiss it.
				notifyDownloadStatus(0, 0, getString(R.string.update_notification_downlod_failed));
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (entityStream != null) {
					try {
						entityStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (httpClient != null) {
					httpClient.close();
				}
			}
		}
	}

	/**
	 * Builds the file under the download root and rejects it if its canonical path is not inside
	 * the canonical root. For example, with root dl, the name ../a.apk resolves to a.apk beside dl
	 * and throws. The separator is appended to the prefix so that a sibling such as dl2/a.apk
	 * cannot pass a plain startsWith check against dl.
	 */
	private static File resolveInstallFile(String name) throws IOException {
		File base = new File(GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY, ".").getCanonicalFile();
		File file = new File(GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY, name);
		String basePath = base.getPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!file.getCanonicalPath().startsWith(prefix)) {
			throw new IOException("Install file outside download directory: " + name);
		}
		return file;
	}

	/**
	 * An empty pausedTitle means progress mode, with the bar shown at cur of total. Otherwise the
	 * bar is hidden and the title text is shown. The notification is ongoing while in progress or
	 * once the download is finished (status 4), and auto-cancel in any other case, which is the
	 * failure case.
	 */
	private void notifyDownloadStatus(int total, int cur, String pausedTitle) {
		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(CHECK_UPGRADE_NOTIFICATION_ID);
		Notification notification = new Notification();
		notification.icon = R.drawable.icon;
		if (TextUtils.isEmpty(pausedTitle) || (NEW_UPGRADEINFO != null && NEW_UPGRADEINFO.getClientStatus() == 4)) {
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
		} else {
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
		}

		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.status_bar_upgrade);
		contentView.setTextViewText(R.id.tvTitle, getText(R.string.app_name));
		contentView.setTextViewText(R.id.tvDescription, getText(R.string.update_notification_downloding));
		if (TextUtils.isEmpty(pausedTitle)) {
			contentView.setViewVisibility(R.id.tvPaused, View.GONE);
			// Indeterminate when total is 0 or less, such as when the server gave no content
			// length.
			contentView.setProgressBar(R.id.pbDownloaded, total, cur, total <= 0);
		} else {
			contentView.setViewVisibility(R.id.layoutPbDownloaded, View.GONE);
			contentView.setTextViewText(R.id.tvPaused, pausedTitle);
		}
		notification.contentView = contentView;
		// Each tap sends ACTION_EXEC_UPGRADE, but execUpgrade ignores it until status is 4, so a
		// tap during the download has no effect.
		Intent notificationIntent = new Intent(ACTION_EXEC_UPGRADE);
		PendingIntent contentIntent = PendingIntent.getService(this, 0, notificationIntent, 0);
		notification.contentIntent = contentIntent;
		notificationManager.notify(DOWNLOAD_UPGRADE_NOTIFICATION_ID, notification);
	}

	/**
	 * Opens the system package installer on the file that downloadUpgrade wrote, built the same
	 * way from the root and the install file name. Clearing the info afterwards makes a repeated
	 * tap do nothing until a new check succeeds.
	 */
	private void execUpgrade() {
		Log.d(TAG, "execUpgrade");
		if (NEW_UPGRADEINFO != null && NEW_UPGRADEINFO.getClientStatus() == 4) {
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
					.cancel(DOWNLOAD_UPGRADE_NOTIFICATION_ID);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(
					Uri.fromFile(new File(GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY, NEW_UPGRADEINFO.getInstallFile())),
					"application/vnd.android.package-archive");
			startActivity(intent);
			NEW_UPGRADEINFO = null;
		}
	}

	/**
	 * Sends the local journey id/timestamp pairs and the current user's id to the journey web
	 * service, and posts an auto-cancel notification with the returned count only when it is
	 * non-zero.
	 */
	private void checkData() {
		GirandroidApplication application = ((GirandroidApplication) getApplication());
		JourneyWebService journeyWebService = (JourneyWebService) application
				.getGirandroidWebService("JOURNEY_WEBSERVICE");
		JourneyFacade journeyFacade = (JourneyFacade) application.getGirandroidFactory("JOURNEY_FACTORY").getFacade();

		IdTimeStamps idTimeStamps = journeyFacade.getJourneyIdTimestamps();
		int journeyCount = journeyWebService.getLatestJourneysCount(application.getUser_2().getId(), idTimeStamps);
		if (journeyCount != 0) {
			Notification notification = new Notification(R.drawable.icon, getText(R.string.app_name), System
					.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			CharSequence title = getText(R.string.update_data_notification_title);

			String content = (String) getText(R.string.update_journey_notification_text);
			content = String.format(content, String.valueOf(journeyCount));
			Intent notificationIntent = new Intent();
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
			notification.setLatestEventInfo(getApplicationContext(), title, content, contentIntent);
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(
					UpgradeService.CHECK_DATA_NOTIFICATION_ID, notification);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent.getAction().equals(ACTION_CHECK_UPGRADE)) {
			checkUpgrade();
		} else if (intent.getAction().equals(ACTION_DOWNLOAD_UPGRADE)) {
			downloadUpgrade();
		} else if (intent.getAction().equals(ACTION_EXEC_UPGRADE)) {
			execUpgrade();
		} else if (intent.getAction().equals(ACTION_CHECK_DATA)) {
			checkData();
		}
	}
}
