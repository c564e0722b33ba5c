package com.hp.emap.droid.service.impl;

import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import cn.lordatix.jtgb.fm927.config.ErrorCodeConfig;
import cn.lordatix.jtgb.fm927.service.BaseService;
import cn.lordatix.jtgb.fm927.service.IRecordService;
import cn.lordatix.jtgb.fm927.utils.StorageUtils;

import java.io.File;
import java.util.UUID;

/**
 * Records the microphone with a MediaRecorder into AMR files in the app's "record" data
 * directory. Start and stop may be called from worker threads; every listener callback is posted
 * to the main thread. The stop listener receives the recorded file's path.
 */
public class RecordServiceImpl extends BaseService implements IRecordService {

	private Handler mHandler = new Handler(Looper.getMainLooper());
	private MediaRecorder mRecorder;
	private String mPath;

	@Override
	public void onCreate(Application app) {
		super.onCreate(app);
		setReady(true);
	}

	@Override
	public synchronized void startAudioRecord(final AudioRecordListener listener) {
		if (mRecorder != null) {
			post(listener, null, "recording already");
			return;
		}
		File file = new File(StorageUtils.getDataDir(getApp(), "record"), UUID.randomUUID().toString() + ".amr");
		MediaRecorder recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(file.getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			recorder.release();
			post(listener, null, e.toString());
			return;
		}
		mRecorder = recorder;
		mPath = file.getAbsolutePath();
		post(listener, mPath, null);
	}

	@Override
	public synchronized void stopAudioRecord(final RecordStopListener listener) {
		if (mRecorder == null) {
			post(listener, null, "not recording");
			return;
		}
		String error = null;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stop() right after start() has no data and throws.
			error = e.toString();
		}
		mRecorder.release();
		mRecorder = null;
		post(listener, error == null ? mPath : null, error);
	}

	@Override
	public synchronized int getAudioRecorderStatus() {
		return mRecorder != null ? ErrorCodeConfig.CODE_RECORD_RUNNING : ErrorCodeConfig.CODE_RECORD_NORUNNING;
	}

	/**
	 * The length of the recorded file in milliseconds, 0 when it cannot be read.
	 */
	@Override
	public int getAudioRecorederDuration(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			return Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		} catch (Exception e) {
			return 0;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Stops a running recording and deletes every recorded file.
	 */
	@Override
	public synchronized boolean cleanCache() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
			}
			mRecorder.release();
			mRecorder = null;
		}
		return StorageUtils.delete(StorageUtils.getDataDir(getApp(), "record"));
	}

	private void post(final AudioRecordListener listener, final String path, final String error) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (error == null) {
					listener.onSuccess(path);
				} else {
					listener.onFail(error);
				}
			}
		});
	}

	private void post(final RecordStopListener listener, final String path, final String error) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (error == null) {
					listener.onSuccess(path);
				} else {
					listener.onFail(error);
				}
			}
		});
	}
}
