/*
 * Holds one process-wide FM playback state for two channels: the status code, channel, play date
 * and current programme. Live audio goes to a lazily created FMLive, with this object registered
 * as its error listener. An ongoing notification is posted while live playback runs and cancelled
 * on stop or on a live error. Programme schedules are read from per-channel asset JSON and cached
 * in programmMap, and checkLiveProgramm only finds a programme for a channel that getProgramms has
 * already cached.
 */
package cn.lordatix.jtgb.single;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.activity.FMAct;
import cn.lordatix.jtgb.util.TextUtils;
import cn.lordatix.jtgb.vo.FMProgramm;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FMService implements FMLive.FMLiveListener {
	public static final String FM_927_CHANNEL = "fm_927";
	public static final String FM_1078_CHANNEL = "fm_1078";
	public static final String FM_UNDEFINED_CHANNEL = "";
	/**
	 * Status codes returned by the play and stop methods; only the live states are changed by
	 * FMLive errors.
	 */
	public static final int ST_INIT = 0;
	public static final int ST_LIVE_ON = 1;
	public static final int ST_LIVE_OFF = 2;
	public static final int ST_HISTORY_ON = 3;
	public static final int ST_HISTORY_OFF = 4;
	public static final int ST_DEMAND_ON = 5;
	public static final int ST_DEMAND_OFF = 6;
	/**
	 * Used both as the notification id and as the pending intent request code, so each post
	 * replaces the last one.
	 */
	private static final int NID = 20141107;
	
	private int status;
	private String channel;
	private Date playDate;
	private FMLive fmLive;
	private FMProgramm fmp;
	/**
	 * Keyed by channel; each JSON object maps a Calendar day-of-week string, where Sunday is "1",
	 * to an array of programmes with begin and end in minutes since midnight.
	 */
	private HashMap<String, JSONObject> programmMap;
	
	private FMService() {
		status = ST_INIT;
		channel = FM_UNDEFINED_CHANNEL;
		programmMap = new HashMap<String, JSONObject>(2);
	}
	
	
	/**
	 * Channel and date are set before checkLiveProgramm so that the lookup uses the new channel.
	 * If start fails, the status stays as it was and no notification is shown.
	 */
	public synchronized int playLive(Context ctx, String channel) {
		this.channel = channel;
		this.playDate = new Date();
		checkLiveProgramm();
		FMLive liveObj = getFMLive((Application) ctx.getApplicationContext());
		if (liveObj.start(channel)) {
			status = ST_LIVE_ON;
			showAppNotification(ctx, ctx.getString(R.string.fm_online),
					getChannelLabel(ctx));
		}
		return status;
	}
	
	/**
	 * Created once and registered as a listener once, so errors reach this singleton.
	 */
	private synchronized FMLive getFMLive(Application ctx) {
		if (fmLive==null) {
			fmLive = new FMLive(ctx);
			fmLive.addListener(this);
		}
		return fmLive;
	}
	
	/**
	 * @param fmLive the fmLive to set
	 */
	public void setFmLive(FMLive fmLive) {
		this.fmLive = fmLive;
	}


	/**
	 * Runs only in the init or live states, and clears fmp first so that it is null when no
	 * programme matches. For 14:30, nowmm is 870, and a programme matches when begin <= 870 < end,
	 * so end is exclusive. The first match wins and is stamped with the current time.
	 */
	public synchronized void checkLiveProgramm() {
		if (status==ST_LIVE_ON || status == ST_LIVE_OFF || status==ST_INIT) {
			fmp = null;
			// if there is programms existing
			JSONObject liveProgramms = programmMap.get(channel);
			if (liveProgramms != null) {
				Calendar calendar = Calendar.getInstance();
				int day = calendar.get(Calendar.DAY_OF_WEEK);
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int minute = calendar.get(Calendar.MINUTE);
				int nowmm = hour * 60 + minute;
				JSONArray programms = liveProgramms.optJSONArray("" + day);
				for (int i=0; i<programms.length(); i++) {
					JSONObject rawPrgObj = programms.optJSONObject(i);
					Gson gson = new Gson();
					FMProgramm prg = gson.fromJson(rawPrgObj.toString(), FMProgramm.class);
					if (prg.getBegin() <= nowmm && prg.getEnd() > nowmm) {
						fmp = prg;
						fmp.setDate(calendar.getTime());
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Searches today's 927 schedule first and then the 1078 one, comparing names without regard to
	 * case. It returns the first match, with no date set, or null when neither schedule has that
	 * name.
	 */
	public FMProgramm findFMProgammByNameOfToday(Context context, String name) {
		JSONObject liveProgramms = getProgramms(context, FM_927_CHANNEL);
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		JSONArray programms = liveProgramms.optJSONArray("" + day);
		if (programms != null) {
			// find in 927 fm programm first
			for (int i = 0; i < programms.length(); i++) {
				JSONObject rawPrg = programms.optJSONObject(i);
				if (rawPrg.optString("name").equalsIgnoreCase(name)) {
					Gson gson = new Gson();
					FMProgramm fmp = gson.fromJson(rawPrg.toString(), FMProgramm.class);
					return fmp;
				}
			}
		}
		liveProgramms = getProgramms(context, FM_1078_CHANNEL);
		programms = liveProgramms.optJSONArray("" + day);
		if (programms != null) {
			// then in 1078 fm programm
			for (int i = 0; i < programms.length(); i++) {
				JSONObject rawPrg = programms.optJSONObject(i);
				if (rawPrg.optString("name").equalsIgnoreCase(name)) {
					Gson gson = new Gson();
					FMProgramm fmp = gson.fromJson(rawPrg.toString(), FMProgramm.class);
					return fmp;
				}
			}
		}
		return null;
	}
	
	/**
	 * Sets status to ST_LIVE_OFF and removes the notification even if nothing was playing.
	 */
	public synchronized int stopLive(Context ctx) {
		FMLive liveObj = getFMLive((Application) ctx.getApplicationContext() );
		liveObj.stop();
		status = ST_LIVE_OFF;
		cancelNotification(ctx);
		return status;
	}
	
	/**
	 * Only changes the status code; no audio is started or stopped here.
	 */
	public synchronized int playDemand(Context ctx) {
		status = ST_DEMAND_ON;
		return status;
	}
	
	public synchronized int stopDemand(Context ctx) {
		status = ST_DEMAND_OFF;
		return status;
	}
	
	public int getStatus(Context ctx) {
		return status;
	}
	
	public String getChannel(Context ctx) {
		return channel;
	}
	
	/**
	 * Returns an empty string for the undefined channel or any other unknown value.
	 */
	public String getChannelLabel(Context ctx) {
		String channelLabel = "";
		if (channel!=null) {
			if (channel.equals(FM_927_CHANNEL)) {
				channelLabel = "楚天交通广播 FM92.7";
			} else if (channel.equals(FM_1078_CHANNEL)) {
				channelLabel = "湖北私家车广播 FM107.8";
			}
		}
		return channelLabel;
	}
	
	
	/**
	 * @return the playDate
	 */
	public Date getPlayDate() {
		if (status != ST_LIVE_ON) {
		}
		return playDate;
	}


	/**
	 * @return the fmp
	 */
	public FMProgramm getFmp() {
		return fmp;
	}


	/**
	 * Lazily creates the single instance under the class lock.
	 */
	public static synchronized FMService singleton() {
		if (instance==null) {
			instance = new FMService();
		}
		return instance;
	}
	
	/**
	 * Loads the asset named after the channel with a .json suffix and caches it. On a read or
	 * parse failure, or an empty file, it returns null and caches nothing, so the next call tries
	 * again.
	 */
	public JSONObject getProgramms(Context ctx, String channel) {
		JSONObject result = programmMap.get(channel);
		if (result==null) {
			InputStream is = null;
			try {
				is = ctx.getAssets().open(channel + ".json");
				if (is!=null) {
					String json = TextUtils.stringFromStream(is);
					if (!android.text.TextUtils.isEmpty(json)) {
						result = new JSONObject(json);
						programmMap.put(channel, result);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (is!=null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	@Override
	public void onLiveError(Context ctx, int errCode) {
		if (status == ST_LIVE_ON) {
			status = ST_LIVE_OFF;
		}
		cancelNotification(ctx);
	}
	
	/**
	 * Posts an ongoing notification that opens FMAct in a new task. FLAG_UPDATE_CURRENT reuses the
	 * pending intent for NID, and defaults of 0 turn off sound, vibration and lights.
	 */
	private void showAppNotification(Context ctx, String title, String tickerText) {
		NotificationManager notificationManager = 
				(NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Icon, text & time to display in status area when notification sent
		Notification notification = new Notification(R.drawable.icon,
				tickerText, System.currentTimeMillis());
		Intent notificationIntent = new Intent(ctx, FMAct.class);
		notificationIntent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK) ;
		PendingIntent pendingIntent = PendingIntent.getActivity(ctx, NID,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.setLatestEventInfo(ctx, title,
				tickerText, pendingIntent);
		notification.defaults = 0;
		notificationManager.notify(NID, notification);
	}
	
	private void cancelNotification(Context ctx) {
		NotificationManager notificationManager = 
				(NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(NID);
	}
	
	private static FMService instance;
}
