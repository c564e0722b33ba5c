/*
 * Runs one of two background synchronisations on the IntentService worker thread, chosen by the
 * start intent's action. The database job finds the active user, or else the configured default
 * user id. It downloads that user's main database and possibly the favourites database, then has
 * the map and journey facades refresh their status. The track job sends every unsynchronised
 * track, then segment, then point to the web service. Each job ends by broadcasting its completion
 * action, adding an "error" extra only on failure.
 */
package cn.lordatix.jtgb.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.facade.JourneyFacade;
import cn.lordatix.jtgb.facade.MapFacade;
import cn.lordatix.jtgb.facade.TrackFacade;
import cn.lordatix.jtgb.facade.UserFacade;
import cn.lordatix.jtgb.factory.TrackFactory;
import cn.lordatix.jtgb.factory.UserFactory;
import cn.lordatix.jtgb.util.FileUtils;
import cn.lordatix.jtgb.webservice.JourneyWebService;
import cn.lordatix.jtgb.webservice.TrackWebService;
import cn.lordatix.jtgb.webservice.UserWebService;

import gira.domain.Track;
import gira.domain.TrackPoint;
import gira.domain.TrackSegment;
import gira.domain.User;

import java.io.File;
import java.io.IOException;

/**
 * 同步服务
 * 
 */
public class SyncService extends IntentService {
	/**
	 * 同步指定用户数据库Action
	 */
	public static final String ACTION_SYNC_GIRA_DB = "cn.lordatix.jtgb.intent.action.SYNC_GIRA_DB";
	/**
	 * 同步指定用户数据库完成Action
	 */
	public static final String ACTION_SYNC_GIRA_DB_COMPLETED = "cn.lordatix.jtgb.intent.action.SYNC_GIRA_DB_COMPLETED";
	/**
	 * 同步轨迹Action
	 */
	public static final String ACTION_SYNC_TRACK = "cn.lordatix.jtgb.intent.action.SYNC_TRACK";
	/**
	 * 同步轨迹完成Action
	 */
	public static final String ACTION_SYNC_TRACK_COMPLETED = "cn.lordatix.jtgb.intent.action.SYNC_TRACK_COMPLETED";
	
	private static final String TAG = SyncService.class.getSimpleName();
	
	public SyncService() {
		super(TAG);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	private void syncDatabase() {
		String error = null;
		try {
			Log.d(TAG, "syncDatabase begin.");
			GirandroidApplication application = (GirandroidApplication) getApplication();
			JourneyWebService journeyWebService = (JourneyWebService)application.getGirandroidWebService("JOURNEY_WEBSERVICE");
			UserFactory userFactory = (UserFactory)application.getGirandroidFactory("USER_FACTORY");
			UserFacade userFacade = (UserFacade)userFactory.getFacade();
			User user = userFacade.findActiveUser();
			String url = null;
			// Without an active user, the user id configured in resources decides which database
			// is fetched.
			if (user == null) {
				url = journeyWebService.getDatabaseOfUser(getResources().getInteger(R.integer.customization_user_id));
			} else {
				url = journeyWebService.getDatabaseOfUser(user.getId());
			}
			Log.d(TAG, "retrieve db url " + url);
			// An empty URL or a failed download is turned into an IOException, so the broadcast
			// reports a network failure rather than the generic one.
			if (!TextUtils.isEmpty(url)) {
				FileUtils fileUtils = new FileUtils(this);
				if (!fileUtils.download(getDatabasePath("gira.db").getPath(), url, null)) {
					throw new IOException();
				}
			} else {
				throw new IOException();
			}
			
			// The open database handle is closed once the file on disk has been replaced, before
			// the map and journey facades update their status.
			application.getDatabase().close();
			MapFacade mapFacade = (MapFacade)application.getGirandroidFactory(" MAP_FACTORY").getFacade();
			mapFacade.syncLocationsClientStatus();
			JourneyFacade journeyFacade = (JourneyFacade)application.getGirandroidFactory("JOURNEY_FACTORY").getFacade();
			journeyFacade.updateJourneysDownloadStatus();
			
			File favoriteDb = getDatabasePath("favorite.db");
			// The favourites database is fetched when it is missing locally, or on every sync when
			// customization_favorite_sync is on. A skipped or failed download here does not mark
			// the sync as failed.
			if (!favoriteDb.exists() || getResources().getBoolean(
					R.bool.customization_favorite_sync)) {
				UserWebService userWebService = (UserWebService)application.getGirandroidWebService("USER_WEBSERVICE");
				if (user == null) {
					url = userWebService.getFavoriteDbOfUserId(getResources().getInteger(R.integer.customization_user_id));
				} else {
					url = userWebService.getFavoriteDbOfUserId(user.getId());
				}
				Log.d(TAG, "retrieve favorite db url " + url);
				if (!TextUtils.isEmpty(url)) {
					FileUtils fileUtils = new FileUtils(this);
					boolean success = fileUtils.download(getDatabasePath("favorite.db").getPath(), url, null);
					if (success) {
						// The favourites handle is closed only when a new file was actually
						// written.
						application.getFavoriteDatabase().close();
					}
				}
			}
			
			getSharedPreferences("gira_settings", MODE_PRIVATE);
		} catch (Exception e) {
			e.printStackTrace();
			// Any IOException, including those thrown above for a missing URL, maps to the network
			// message. Any other exception maps to the generic synchronisation failure text.
			if (e instanceof IOException) {
				error = getString(R.string.networks_failed);
			} else {
				error = getString(R.string.synchronize_failed);
			}
		} finally {
			// Sent from finally, so the completion broadcast goes out even after an exception.
			// Receivers tell success from failure by whether the error extra is present.
			Intent intent = new Intent(ACTION_SYNC_GIRA_DB_COMPLETED);
			if (error != null) {
				intent.putExtra("error", error);
			}
			sendBroadcast(intent);
			Log.d(TAG, "syncDatabase end.");
		}
	}
	
	private void syncTracks() {
		String error = null;
		try {
			Log.d(TAG, "syncTracks begin.");
			TrackWebService trackWebService = (TrackWebService)((GirandroidApplication) getApplication()).getGirandroidWebService("TRACK_WEBSERVICE");
			
			TrackFactory trackFactory = (TrackFactory)((GirandroidApplication) getApplication()).getGirandroidFactory("TRACK_FACTORY");
			TrackFacade trackFacade = (TrackFacade)trackFactory.getFacade();
			
			// A null array from the facade skips that stage. An exception from any single sync
			// call abandons all remaining items and stages.
			Track[] tracks = trackFacade.getUnSyncTracks();
			if (tracks != null) {
				for (Track track : tracks) {
					trackWebService.syncTrack(track);
				}
			}
			TrackSegment[] trackSegments = trackFacade.getUnSyncTrackSegments();
			if (trackSegments != null) {
				for (TrackSegment trackSegment : trackSegments) {
					trackWebService.syncTrackSegment(trackSegment);
				}
			}
			TrackPoint[] trackPoints = trackFacade.getUnSyncTrackPoints();
			if (trackPoints != null) {
				for (TrackPoint trackPoint : trackPoints) {
					trackWebService.syncTrackPoint(trackPoint);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof IOException) {
				error = getString(R.string.networks_failed);
			} else {
				error = getString(R.string.synchronize_failed);
			}
		} finally {
			Intent intent = new Intent(ACTION_SYNC_TRACK_COMPLETED);
			if (error != null) {
				intent.putExtra("error", error);
			}
			sendBroadcast(intent);
			Log.d(TAG, "syncTracks end.");
		}
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// Intents with neither action are ignored. IntentService handles them one at a time, so
		// the two jobs do not run concurrently within this service.
		if (intent.getAction().equals(ACTION_SYNC_TRACK)) {
			syncTracks();
		} else if (intent.getAction().equals(ACTION_SYNC_GIRA_DB)) {
			syncDatabase();
		}
	}
}
