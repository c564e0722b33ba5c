/*
 * Uploads tracks, track segments and single track points to the remote track service. Each method
 * serializes its object with a Gson that writes only fields marked @Expose, sends the JSON as
 * arg0, and ignores the reply. On any failure it logs and rethrows, so the caller sees the error.
 */
package cn.lordatix.jtgb.webservice;

import android.util.Log;

import cn.lordatix.jtgb.GirandroidWebService;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import gira.domain.Track;
import gira.domain.TrackPoint;
import gira.domain.TrackSegment;

import java.io.IOException;
import java.util.HashMap;

public class TrackWebService extends GirandroidWebService {

	private static final String TAG = TrackWebService.class.getSimpleName();

	public TrackWebService() {
		setUrl("http://203.0.113.1/GiraWebServ927/WS/TrackWS");
	}

	/**
	 * 同步轨迹到服务器<br/>
	 * 
	 * @param track
	 */
	public void syncTrack(Track track) throws IOException {
		try {
			// Only @Expose fields are written, so a new Track field is not uploaded until it
			// carries that annotation.
			Gson gson = new GsonBuilder()
					.excludeFieldsWithoutExposeAnnotation().create();
			String json = gson.toJson(track);
			HashMap<String, Object> paramap = new HashMap<String, Object>(1);
			paramap.put("arg0", json);
			GirandroidWebService.getWSResponseJson(getNamespace(), getUrl(),
					"syncTrackJson", paramap, null);
		} catch (Exception e) {
			Log.e(TAG, "syncTrack fail : " + e);
			// Rethrowing keeps the exception's own type: IOException stays checked, and runtime
			// exceptions such as a Gson failure pass through unchanged.
			throw e;// SyncService reports it
		}
	}

	/**
	 * 同步轨迹片段到服务器<br/>
	 * 
	 * @param trackSegment
	 */
	public void syncTrackSegment(TrackSegment trackSegment) throws IOException {
		try {
			// Uses the same @Expose-only serializer as syncTrack, built afresh on each call.
			Gson gson = new GsonBuilder()
					.excludeFieldsWithoutExposeAnnotation().create();
			String json = gson.toJson(trackSegment);
			HashMap<String, Object> paramap = new HashMap<String, Object>(1);
			paramap.put("arg0", json);
			GirandroidWebService.getWSResponseJson(getNamespace(), getUrl(),
					"syncTrackSegmentJson", paramap, null);
		} catch (Exception e) {
			Log.e(TAG, "syncTrackSegment fail : " + e);
			throw e;// SyncService reports it
		}
	}

	/**
	 * 同步轨迹点到服务器<br/>
	 * 
	 * @param trackPoint
	 */
	public void syncTrackPoint(TrackPoint trackPoint) throws IOException {
		try {
			// Uses the same serializer and failure handling as the two methods above, but calls
			// the single-point operation.
			Gson gson = new GsonBuilder()
					.excludeFieldsWithoutExposeAnnotation().create();
			String json = gson.toJson(trackPoint);
			HashMap<String, Object> paramap = new HashMap<String, Object>(1);
			paramap.put("arg0", json);
			GirandroidWebService.getWSResponseJson(getNamespace(), getUrl(),
					"syncTrackPointJson", paramap, null);
		} catch (Exception e) {
			Log.e(TAG, "syncTrackPoint fail : " + e);
			throw e;// SyncService reports it
		}
	}
}
