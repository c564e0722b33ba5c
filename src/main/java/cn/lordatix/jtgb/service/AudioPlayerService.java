/*
 * Plays a single audio file inside a bound service whose AudioBinder carries the remote control
 * calls for play, pause, stop, seek and status. Clients set the path with setSampleFile before
 * playAudio. The first play builds and prepares a new MediaPlayer, while a later play with
 * mPlayerFig still set only resumes it. Changes are polled rather than pushed: clients read
 * getUpdateFlag and getErrorFlag, then reset them with resumeUpdateFlag and resumeErrorFlag.
 */
package cn.lordatix.jtgb.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AudioPlayerService extends Service implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
	//错误编码
	public final static int NO_ERROR = 0;
	public final static int SDCARD_ACCESS_ERROR = 1;
	public final static int INTERNAL_ERROR = 2;
	/**
	 * unChangeFlag means no error has been recorded since the last reset, and it is the value that
	 * onCreate and resumeErrorFlag store in errorFlag.
	 */
	public final static int unChangeFlag = 110;

	public final static int IDLE_STATE = 0;
	public final static int PLAYING_STATE = 1;
	public final static int PAUSE_STATE = 3;
	
	private int mState = IDLE_STATE;//默认无状态
	private int mSampleLength = 0;//音频文件长度
	private File mSampleFile = null;//音频文件
	private boolean mPlayerFig = false;//音频播放实例是否存在标志
	private boolean updateFlag = false;//音频播放状态是否改变标志
	private int progressFig=0;//音频播放进度
	MediaPlayer mPlayer = null;
	private int errorFlag;//音频播放错误编码标志
	private AudioBinder audioBinder;
	
	@Override
	public void onCreate() {
		super.onCreate();
		audioBinder = new AudioBinder();
		errorFlag = unChangeFlag;
	}
	public boolean onError(MediaPlayer mp, int what,int extra) {
		try {
			audioBinder.stopAudio();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Returning true tells MediaPlayer the error was handled, so the completion callback is
		// not fired as well.
		setError(SDCARD_ACCESS_ERROR);
        return true;
	}
	public void onCompletion(MediaPlayer mp) {
		try {
			audioBinder.stopAudio();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	public class AudioBinder extends AudioPlayControlService.Stub {
		public AudioBinder() {
			super();
		}

		public void playAudio() throws RemoteException {
			if (!mPlayerFig) {
				// Releases any player still held and moves to IDLE_STATE before a new instance
				// replaces it.
				stopAudio();
				mPlayer = new MediaPlayer();
				mPlayer.setOnErrorListener(AudioPlayerService.this);
				mPlayer.setOnCompletionListener(AudioPlayerService.this);
				FileInputStream localFileInputStream = null;
				try {
					localFileInputStream = new FileInputStream(mSampleFile);
					mPlayer.reset();
					mPlayer.setDataSource(localFileInputStream.getFD());
					// 加载进内存
					mPlayer.prepare();
					// 获得文件长度
					mSampleLength = mPlayer.getDuration();
					// 播放
					mPlayer.start();
				} catch (IllegalArgumentException e) {
					// On failure the half-built player is released and the method returns early.
					// This leaves mPlayerFig false and the state unchanged, so the next playAudio
					// starts over from the file.
					errorFlag = INTERNAL_ERROR;
					mPlayer.release();
					mPlayer = null;
					return;
				} catch (IOException e) {
					errorFlag = SDCARD_ACCESS_ERROR;
					mPlayer.release();
					mPlayer = null;
					return;
				} finally {
					if (localFileInputStream != null) {
						try {
							localFileInputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// Set only after a successful start, so the next playAudio takes the resume branch
				// instead of reopening the file.
				mPlayerFig = true;
			} else {
				mPlayer.start();
			}
			setState(PLAYING_STATE);
		}
		
		public void pauseAudio() throws RemoteException {
			Log.i("CHEN", "Stop music");
			if (mPlayer != null) {
				setState(PAUSE_STATE);
				mPlayer.pause();
			}
		}
		
		public void stopAudio() throws RemoteException {
			if (mPlayer != null) {
				mPlayer.stop();
				mPlayerFig = false;
				mPlayer.release();
				mPlayer = null;
				setState(IDLE_STATE);
			}
		}
		
		/* 获取当前播放进度 */
		public int getCurrentProgess() {
			// After stopAudio mPlayer is null and the state is IDLE_STATE, so the position is read
			// only while playing or paused.
			if (mState != IDLE_STATE) {
				progressFig = mPlayer.getCurrentPosition();
				return progressFig;
			}
			return 0;
		}
		public int getSampleLength() {
			return mSampleLength;
		}

		public int getState() {
			return mState;
		}

		public void clear() {
			try {
				stopAudio();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// updateFlag is raised here without condition, so clients refresh even if the state
			// was already idle and setState changed nothing.
			mSampleLength = 0;
			setState(IDLE_STATE);
	        updateFlag = true;
		}

		public boolean mediaPlayNoNull() {
			return mPlayer!=null;
		}

		@Override
		public void setSampleFile(String sampleFileStr) {
			mSampleFile = new File(sampleFileStr);
		}
		@Override
		public String getSampleFile() {
			return mSampleFile.toString();
		}
		@Override
		public boolean getSampleFileFlag() {
			return mSampleFile!=null;
		}

		@Override
		public void seekProgressTo(int progress) {
			if (mPlayer != null) {
				mPlayer.seekTo(progress);
			}
		}

		@Override
		public boolean getUpdateFlag() {
			return updateFlag;
		}

		@Override
		public int getErrorFlag() {
			return errorFlag;
		}

		@Override
		public void resumeUpdateFlag() {
			updateFlag = false;
		}

		@Override
		public void resumeErrorFlag() {
			errorFlag = unChangeFlag;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return audioBinder;
	}
	
	private void setState(int state) {
		// Only a real change raises updateFlag. For example, pausing twice sets it once, and it
		// stays set until a client calls resumeUpdateFlag.
		if (state != mState) {
            mState = state;
            updateFlag = true;
        }
	}
	
	private void setError(int errorInt) {
		errorFlag = errorInt;
	}
}
