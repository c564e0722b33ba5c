/*
 * Plays a live radio channel through MediaPlayer and is set up to hand off to a second player: mp
 * plays while mpNext is prepared from the parsed playlist items. When mp completes and mpNext has
 * reported prepared, the two are swapped and a PrepareNext thread prepares the following item.
 * Every unexpected state or exception sets ERR_LIVE_UNKOWN, tells the listeners, then calls
 * cleanup. Most methods synchronize on the instance, and PrepareNext locks the same monitor, so
 * swapping, preparing and cleanup do not interleave.
 */
package cn.lordatix.jtgb.single;

import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class FMLive implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener {
	
	public static final int ERR_LIVE_OK = 0;
	
	public static final int ERR_LIVE_UNKOWN = -1;
	
	/**
	 * Receives the error code with the application context given to the constructor.
	 */
	public interface FMLiveListener {
		public void onLiveError(Context context, int errCode);
	}
	
	/**
	 * Media URLs from the last playlist fetch; nextItem indexes the one PrepareNext will load
	 * next.
	 */
	private ArrayList<String> playlistItems;
	
	private String channel;
	
	
	/**
	 * Runs on its own thread but holds the FMLive monitor throughout. It fails if a next player
	 * already exists, the current one is not playing, or the playlist is empty. When nextItem runs
	 * past the end, it fetches the playlist again and restarts at 0: with 3 items, after indexes
	 * 0, 1 and 2 are used, nextItem is 3 and triggers a refresh.
	 */
	private class PrepareNext implements Runnable {

		@Override
		public void run() {
			synchronized (FMLive.this) {
				// Cleared first so that onCompletion cannot swap to a player that is still
				// preparing.
				nextReady = false;
				try {
					if (mpNext != null || !mp.isPlaying() || playlistItems.size() <= 0) {
						error = ERR_LIVE_UNKOWN;
						notifyError();
						cleanup();
						return;
					}
					mpNext = new MediaPlayer();
					String nextUrl;
					if (nextItem >= playlistItems.size()) {
						parsePlaylistFile();
						nextItem = 0;
						nextUrl = playlistItems.get(nextItem++);
					} else {
						nextUrl = playlistItems.get(nextItem++);
					}
					mpNext.setDataSource(nextUrl);
					mpNext.setOnPreparedListener(FMLive.this);
					mpNext.setOnCompletionListener(FMLive.this);
					// Asynchronous; onPrepared marks the player ready, and only then may
					// onCompletion swap it in.
					mpNext.prepareAsync();
				} catch (Exception e) {
					e.printStackTrace();
					error = ERR_LIVE_UNKOWN;
					notifyError();
					cleanup();
					return;
				}
			}
		}
	}
	
	public FMLive(Application ctx) {
		context = ctx;
		mp = null;
		mpNext = null;
		playlistItems = new ArrayList<String>();
	}
	
	public synchronized boolean start(String channel) {
		return start2(channel);
	}
	
	/**
	 * Calls cleanup first, so any earlier players are released and the playlist and error are
	 * reset. prepare blocks the calling thread until the stream is ready. The method returns true
	 * only after playback starts; an unknown channel or any exception returns false.
	 */
	public boolean start2(String channel) {
		final String url1 = cn.lordatix.jtgb.GirandroidConfig.toServer("http://live9.stream.example/channels/zbk/ctjt/m3u8:sd");
		final String url2 = cn.lordatix.jtgb.GirandroidConfig.toServer("http://live9.stream.example/channels/zbk/tylygb/m3u8:sd");
		cleanup();
		this.channel = channel;
		mp = new MediaPlayer();
		try {
			String url = null;
			if (channel.equals(FMService.FM_927_CHANNEL)) {
				url = url1;
			} else if (channel.equals(FMService.FM_1078_CHANNEL)) {
				url = url2;
			}
			if (url != null) {
				Uri uri = Uri.parse(url);
				mp.setDataSource(context, uri);
				mp.prepare();
				mp.start();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
		
	}
	
	public synchronized boolean stop() {
		cleanup();
		return true;
	}
	
	@Override
	public synchronized void onCompletion(MediaPlayer mp) {
		if (mp != this.mp || !nextReady) {
			// unexpected case
			error = ERR_LIVE_UNKOWN;
			notifyError();
			cleanup();
			return;
		}
		nextReady = false;
		this.mp.release();
		this.mp = null;
		this.mp = this.mpNext;
		this.mp.start();
		this.mpNext = null;
		
		// prepare next media player
		new Thread(new PrepareNext()).start();
	}
	
	@Override
	public synchronized void onPrepared(MediaPlayer mp) {
		if (mp == mpNext) {
			nextReady = true;
		} else {
			// unexpected result
			error = ERR_LIVE_UNKOWN;
			notifyError();
			cleanup();
		}
	}
	
	private synchronized void parsePlaylistFile() {
		playlistItems.clear();
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet getRequest = null;
		if (FMService.FM_927_CHANNEL.equals(channel)) {
			getRequest = new HttpGet(
					cn.lordatix.jtgb.GirandroidConfig.toServer("http://live9.stream.example/channels/zbk/ctjt/m3u8:sd"));
		} else {
			getRequest = new HttpGet(
					cn.lordatix.jtgb.GirandroidConfig.toServer("http://live9.stream.example/channels/zbk/tylygb/m3u8:sd"));
		}
		try {
			HttpResponse response = httpClient.execute(getRequest);
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				InputStream stream = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(stream));
				String line;
				while ((line = reader.readLine()) != null) {
					Log.d("PLAYLISTLINE", "ORIG:" + line);
					if (!line.startsWith("#") && line.length() > 0) {
						// this line is a media url
						String mediaUrl = null;
						if (line.startsWith("http://")) {
							mediaUrl = line;
						} else {
							mediaUrl = getRequest.getURI().resolve(line)
									.toString();
						}
						playlistItems.add(mediaUrl);
					}
				}
			} else {
				Log.v("HTTP ERROR", response.getStatusLine().getReasonPhrase());
				error = ERR_LIVE_UNKOWN;
			}
		} catch (Exception e) {
			e.printStackTrace();
			error = ERR_LIVE_UNKOWN;
			notifyError();
			cleanup();
		} finally {
			// Shut down in every case, because a new DefaultHttpClient is created on each call.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Resets error to ERR_LIVE_OK, which is why each failure path notifies the listeners before
	 * calling this.
	 */
	public synchronized void cleanup() {
		if (mp != null) {
			mp.release();
		}
		if (mpNext != null) {
			mpNext.release();
		}
		
		playlistItems.clear();
		nextItem = 0;
		mp = null;
		mpNext = null;
		error = ERR_LIVE_OK;
	}
	
	public int getError() {
		return error;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	/**
	 * Copies the list under its lock so that a listener may add or remove listeners during its
	 * callback without a concurrent modification.
	 */
	private void notifyError() {
		ArrayList<FMLiveListener> copy;
		synchronized (listeners) {
			copy = new ArrayList<FMLive.FMLiveListener>(listeners);
		}
		for (FMLiveListener fmLiveListener : copy) {
			fmLiveListener.onLiveError(context, error);
		}
	}
	
	public void addListener(FMLiveListener fmLiveListener) {
		synchronized (listeners) {
			listeners.add(fmLiveListener);
		}
	}
	
	public void removeListener(FMLiveListener fmLiveListener) {
		synchronized (listeners) {
			listeners.remove(fmLiveListener);
		}
	}
	
	private Context context;
	private MediaPlayer mp, mpNext;
	private int nextItem = 0;
	private int error = ERR_LIVE_OK;
	private boolean nextReady = false;
	private String errorMessage;
	/**
	 * Guarded by its own monitor rather than the instance lock.
	 */
	private ArrayList<FMLiveListener> listeners = new ArrayList<FMLive.FMLiveListener>();
}
