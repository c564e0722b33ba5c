/*
 * Shows a location's guide text and, once its audio file is on disk, an audio player driven
 * through a bound remote audio service; otherwise it shows a download prompt. Each resume reloads
 * the guide info on the UI thread, picks which layout to show, binds the service and wires the
 * player controls. When the service connects, the fragment checks the service's sample file and,
 * if visible, taps play; that button toggles play and pause, starts a 100 ms polling loop through
 * mHandler and holds a partial wake lock. Call-state and broadcast listeners pause playback by
 * tapping play while the state is 1, and later resume it using the isPhoneing and isVidoePlaying
 * flags. onDestroy undoes every registration, stops the audio and unbinds.
 */
package cn.lordatix.jtgb.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import cn.lordatix.jtgb.GirandroidApplication;
import cn.lordatix.jtgb.GirandroidConfig;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.activity.LocationAct;
import cn.lordatix.jtgb.activity.LocationActivity;
import cn.lordatix.jtgb.asynctask.DownloadAudioFileTask;
import cn.lordatix.jtgb.facade.JourneyFacade;
import cn.lordatix.jtgb.facade.MapFacade;
import cn.lordatix.jtgb.factory.MapFactory;
import cn.lordatix.jtgb.receiver.PhoneBroadcastReceiver;
import cn.lordatix.jtgb.receiver.PhoneBroadcastReceiver.PhoneBroadcastReceiverListener;
import cn.lordatix.jtgb.service.AudioPlayControlService;
import cn.lordatix.jtgb.service.AudioPlayerService;
import cn.lordatix.jtgb.util.TextUtils;

import gira.domain.Location;
import gira.domain.MediaFile;

import java.io.File;
import java.util.ArrayList;

/**
 * The host activity must be a LocationAct, because onActivityCreated casts to it.
 * audioPlayControlService is null until binding completes and again after a disconnect.
 */
public class GuideFragment extends Fragment implements OnClickListener {
	
	private static final String TAG = GuideFragment.class.getSimpleName();
	
	private RelativeLayout layoutAudioPlayView;
	private RelativeLayout layoutAudioDownloadView;
	
	/**
	 * The lock is held only from a play tap until the next pause, stop or destroy. Null means no
	 * lock is held, which releasePowerLock relies on.
	 */
	private WakeLock wakeLock = null;
	
	private Location location;
	
	private TextView currentTime;
	private TextView allTime;
	private TextView audioDownload;
	private TextView tvAudioDownload;
	private TextView tvGuideInfoScript;
	/**
	 * This is the pixel size from the layout, captured once. resetFont adds the stored offset to
	 * this base, so repeated resumes never compound the change.
	 */
	private float defaultTextSize;
	
	private SeekBar player_Control_SeekBar;
	
	ImageView mPlayButton;
	ImageView mStopButton;
	
	/**
	 * While true, the next play reads the sample length to set the seek bar maximum and the total
	 * time. Stop and the idle state set it back to true.
	 */
	private boolean aMusic_FirstPlay_Fig = true; // 判断音乐第一次播放的标志

	/**
	 * This is the path of the downloaded audio for the current location, set in resetDownloadView.
	 * While it is null, play taps do nothing.
	 */
	private String sampleFileStr;
	
	private final String ACTION_AUDIOPLAYERSERVICE="cn.lordatix.jtgb.action.AUDIOPLAYERSERVICE";
	public AudioPlayControlService audioPlayControlService;
	
	private PhoneBroadcastReceiver phoneBroadcastReceiver;
	
	/**
	 * This is set when a ringing or outgoing call paused playback, so that the idle call state
	 * resumes only audio this fragment paused.
	 */
	private boolean isPhoneing=false;
	/**
	 * This is set when the pause broadcast paused playback, and the play broadcast resumes only in
	 * that case.
	 */
	private boolean isVidoePlaying=false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.frag_guide, null);
		
		layoutAudioPlayView = (RelativeLayout) view.findViewById(R.id.layoutAudioPlayView);
		layoutAudioDownloadView = (RelativeLayout) view.findViewById(R.id.layoutAudioDownloadView);
		
		currentTime = (TextView) view.findViewById(R.id.current_time);
		currentTime.setText("00:00");
		allTime = (TextView) view.findViewById(R.id.all_time);
		audioDownload = (TextView) view.findViewById(R.id.audio_download);
		tvAudioDownload = (TextView) view.findViewById(R.id.tvAudioDownload);
		tvGuideInfoScript = (TextView) view.findViewById(R.id.tvGuideInfoScript);
		tvGuideInfoScript.setMovementMethod(ScrollingMovementMethod.getInstance());
		// The base size is read before any offset has been applied.
		defaultTextSize=tvGuideInfoScript.getTextSize();
		
		String comingsoon_string = getString(R.string.upcoming_soon);
		
		phoneBroadcastReceiver=new PhoneBroadcastReceiver();
		// The receiver is tied to the activity and is unregistered from it in onDestroy.
		phoneBroadcastReceiver.registerBroadcastService(getActivity(), phoneBroadcastReceiverListener);
		
		/**
		 * 监听电话状态
		 */
		TelephonyManager tm=(TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		// The listener is removed in onDestroy with LISTEN_NONE.
		tm.listen(phoneStatelistener,PhoneStateListener.LISTEN_CALL_STATE);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// 获取位置
		LocationAct locationAct = (LocationAct) getActivity();
		// Later callbacks dereference location without a null check, so the activity must supply
		// one.
		location = locationAct.getLocation();
		
		// 点击"下载"事件
		audioDownload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A download starts only when guide info exists, and the task is given this
				// fragment.
				if (null != location.getGuideInfo()) {
					DownloadAudioFileTask downloadAudioFileTask = new DownloadAudioFileTask(GuideFragment.this);
					downloadAudioFileTask.execute(new MediaFile[]{location.getGuideInfo().getMediaFile()});
				}
			}
		});
		
	}
	
	/**
	 * 根据位置计算打包大小
	 * @param location
	 * @return 打包大小
	 */
	public String getZipSizeOfLocation(Location location) {
		// Returns null when location is null. Otherwise it returns the facade's size for a
		// one-element id list, with the long id narrowed to int.
		MapFactory mapFactory = (MapFactory) ((GirandroidApplication) getActivity().getApplicationContext())
				.getGirandroidFactory(" MAP_FACTORY");
		MapFacade mapFacade = (MapFacade) mapFactory.getFacade();

		ArrayList<Integer> locationIds = new ArrayList<Integer>();
		
		String zipSize = null;

		if (null != location) {
			locationIds.add((int) location.getId());
			zipSize = mapFacade.getZipSizeOfLocations(locationIds);
		}
		
		return zipSize;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The guide info and the font are re-read on every resume, so a file downloaded or an
		// offset changed while paused shows up.
		resetDownloadView();
		resetFont();
	}
	
	public void resetFont(){
		SharedPreferences my_Shared_Peferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		int fontSizeOffset  = my_Shared_Peferences.getInt("gira_fontsize_offset", 0);
		// The offset is applied in pixels. For example, a base of 42 px with an offset of 6 gives
		// 48 px.
		tvGuideInfoScript.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize+fontSizeOffset);
	}

	public void resetDownloadView() {
		// Wrapped in runOnUiThread, so callers off the UI thread can still trigger the view
		// changes.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				
				// The guide info is fetched fresh each time and stored back on the location before
				// any checks.
				JourneyFacade journeyFacade = (JourneyFacade) ((GirandroidApplication) getActivity().getApplication())
						.getGirandroidFactory("JOURNEY_FACTORY")
						.getFacade();
				
				// 位置的引导信息
				location.setGuideInfo(journeyFacade.getGuideInfoOfLocation(location));
				
				if (null != location.getGuideInfo()) {
					// 判断显示音频下载view还是重新下载view
					if(null!=location.getGuideInfo().getMediaFile()){
						// The path is DOWNLOAD_ROOT_DIRECTORY/media/<media id>; for example, id 17
						// gives .../media/17.
						File sampleFile = new File(new File(GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY, "media"),
								String.valueOf(location.getGuideInfo().getMediaFile().getId()));
						sampleFileStr=sampleFile.toString();
						if (sampleFile.exists() && sampleFile.isFile()) {
							layoutAudioDownloadView.setVisibility(View.GONE);
							layoutAudioPlayView.setVisibility(View.VISIBLE);
							
							final Intent intent = new Intent();
							intent.setAction(ACTION_AUDIOPLAYERSERVICE);
							// The bind goes through the application context, matching the unbind
							// calls in onDestroy and updateSampleFile.
							getActivity().getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
							
							/** 初始化资源引用 **/
							initResourceRefs();
							
						} else {
							layoutAudioDownloadView.setVisibility(View.VISIBLE);
							layoutAudioPlayView.setVisibility(View.GONE);
							
							// Client status 3 shows the in-progress text and hides the download
							// button; any other status offers the download.
							if (3 == location.getClientStatus()) {
								tvAudioDownload.setText(getText(R.string.downloading));
								audioDownload.setVisibility(View.GONE);
							} else {
								tvAudioDownload.setText(getText(R.string.download_prompt));
								audioDownload.setVisibility(View.VISIBLE);
							}
							
						}
						
					}else{
						// With no media file, both player views are hidden, but the script below
						// is still shown.
						layoutAudioPlayView.setVisibility(View.GONE);
						layoutAudioDownloadView.setVisibility(View.GONE);
					}
					
					// 文字讲解
					String script = TextUtils.removeHtmlTag(location.getGuideInfo().getScript());
					tvGuideInfoScript.setText(script);
					
				} else {
					// With no guide info, the script text is left as it was.
					layoutAudioPlayView.setVisibility(View.GONE);
					layoutAudioDownloadView.setVisibility(View.GONE);
				}
				
			}
		});
	}
	
	/**
	 * 初始化引用资源
	 */
	private void initResourceRefs() {
		/** 获取引用资源 **/
		mPlayButton = (ImageView) getView().findViewById(R.id.playButton);
		mStopButton = (ImageView) getView().findViewById(R.id.stopButton);
		
		player_Control_SeekBar = (SeekBar) getView().findViewById(R.id.stateProgressBar);
		player_Control_SeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			// Only user drags seek, and only while the state is not 0. The update loop's
			// setProgress calls arrive with fromUser set to false and are ignored.
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				try {
					if(fromUser) { 
						if (audioPlayControlService.getState() != 0)
							audioPlayControlService.seekProgressTo(progress);
					}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
			}
		});
		/** 给予引用资源事件 **/
		mPlayButton.setOnClickListener(this);
		mStopButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View button) {

		// updateUi disables the stop button in state 0, so taps on it are dropped here.
		if (!button.isEnabled()) {
			return;
		}

		switch (button.getId()) {
		case R.id.playButton:
			try {
				// The sample path is pushed to the service on every tap. Then mplay_PauseFlag
				// picks the branch: false plays, true pauses.
				if(sampleFileStr!=null){
					audioPlayControlService.setSampleFile(sampleFileStr);
					if (!mplay_PauseFlag) {
							mPlayButton.setImageResource(R.drawable.pause);
							mplay_PauseFlag = true;
							try {
								audioPlayControlService.playAudio();
							} catch (RemoteException e) {
								e.printStackTrace();
							}
							// The length is treated as milliseconds. For example, 125000 gives 2
							// minutes and (125000 / 1000) % 60 = 5, which displays "2:05".
							if (aMusic_FirstPlay_Fig) {
								int sL = 0; 
								try {
									sL = audioPlayControlService.getSampleLength();
								} catch (RemoteException e) {
									e.printStackTrace();
								} 
								player_Control_SeekBar.setMax(sL); 
								int minutes = sL / 60000;
								int seconds = ( sL / 1000) % 60;
								String secondString;

								// Single-digit seconds get a leading zero, so 5 is shown as "05".
								if (seconds < 10) {
									secondString = "0" + seconds;
								} else {
									secondString = "" + seconds;
								}

								allTime.setText("" + minutes + ":" + secondString);
								
								aMusic_FirstPlay_Fig = false;
							}
							// After a configuration change, the saved LOCATION_CP position is
							// restored once. The flag is then cleared so that later taps do not
							// seek again.
							if (LocationActivity.CONFIGURATION_IS_CHANGED&&LocationActivity.LOCATION_CP!=0) {
								audioPlayControlService.seekProgressTo(LocationActivity.LOCATION_CP);
								LocationActivity.CONFIGURATION_IS_CHANGED = false;
							}
	
							// The loop reposts itself every 100 ms until removed on stop or
							// destroy; pausing leaves it running.
							mHandler.post(mUpdateThread);
	
							acquirePowerLock();
				}else{
					mPlayButton.setImageResource(R.drawable.play);
					mplay_PauseFlag = false;
					try {
						audioPlayControlService.pauseAudio();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					// 释放电源锁
					releasePowerLock();
				}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			break;

		case R.id.stopButton:
			try {
				// Stop acts only when the service reports a media player, but the wake lock is
				// released in either case.
				if (audioPlayControlService.mediaPlayNoNull()) {
					try {
						audioPlayControlService.stopAudio();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					currentTime.setText("00:00");
					player_Control_SeekBar.setProgress(0);
					mHandler.removeCallbacks(mUpdateThread);
					mPlayButton.setImageResource(R.drawable.play);
					mplay_PauseFlag = false;
					aMusic_FirstPlay_Fig = true;  // 停止播放,置音乐第一次播放标志为true
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// 释放电源锁
			releasePowerLock();
			break;
		}
	}

	/**
	 * 根据当前Service状态更新UI
	 */
	private void updateUi() {

		try {
			// Idle while the update loop runs means the clip played to its end: the next tap plays again.
			if (audioPlayControlService.getState() == AudioPlayerService.IDLE_STATE) {
				mPlayButton.setImageResource(R.drawable.play);
				mplay_PauseFlag = false;
				aMusic_FirstPlay_Fig = true;
			}
			// State 0 disables the stop button and state 1 enables it; any other state leaves it
			// unchanged.
			if (audioPlayControlService.mediaPlayNoNull()) {
				switch (audioPlayControlService.getState()) {
				case 0:
					mStopButton.setEnabled(false);
					mStopButton.setFocusable(false);
					break;
				case 1:
					mStopButton.setEnabled(true);
					mStopButton.setFocusable(true);
					break;
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理错误
	 * 
	 * @param error
	 *            错误
	 */
	public void onError(int error) {
		Log.e(TAG, "onError = " + error);
	}

	/**
	 * 获取电源锁，保持该服务在屏幕熄灭时仍然获取CPU时，保持运行
	 */
	@SuppressWarnings("deprecation")
	private synchronized void acquirePowerLock() {
		// Releasing first ensures that at most one lock is held, even after repeated play taps.
		releasePowerLock();

		PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		wakeLock.acquire();
	}

	/**
	 * 当不再需要播放时，把保持CPU运转的电源锁释放
	 */
	private synchronized void releasePowerLock() {
		// The null check makes repeated releases from pause, stop and destroy harmless.
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The loop is removed before the unbind so it stops calling the service.
		mHandler.removeCallbacks(mUpdateThread);
		releasePowerLock();
		if(phoneBroadcastReceiver!=null)
			getActivity().unregisterReceiver(phoneBroadcastReceiver);
		
		if(phoneStatelistener!=null){
			TelephonyManager tm=(TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			tm.listen(phoneStatelistener , PhoneStateListener.LISTEN_NONE);
		}
		
		// The service is non-null only while connected, so the stop and unbind are skipped
		// otherwise.
		if(audioPlayControlService!=null){
			try {
				audioPlayControlService.stopAudio();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			getActivity().getApplicationContext().unbindService(serviceConnection);
		}
	}
	
	final Handler mHandler = new Handler();

	/**
	 * 更新UI
	 */
	Runnable mUpdateThread = new Runnable() {
		@Override
		public void run() {
			// cP stays 0 if a remote call fails, which resets the bar and shows "0:00".
			int cP = 0;
			
			try {
				cP = audioPlayControlService.getCurrentProgess();
				
				// The UI is refreshed only when the service has flagged a change, and the flag is
				// then reset so each change is handled once.
				if(audioPlayControlService.getUpdateFlag()) {
					updateUi();
					audioPlayControlService.resumeUpdateFlag();
				}
				int errorFlg = audioPlayControlService.getErrorFlag();
				// Any error flag other than 110 is logged and then cleared in the service.
				if(errorFlg != 110) {
					onError(errorFlg);
					audioPlayControlService.resumeErrorFlag();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
			player_Control_SeekBar.setProgress(cP);

			// Convert the current position into minutes and seconds

			int minutes = cP / 60000;
			// For example, cP = 65300 gives 1 minute and 5 seconds, shown as "1:05".
			int seconds = (cP / 1000) % 60;
			String secondString;

			if (seconds < 10) {
				secondString = "0" + seconds;
			} else {
				secondString = "" + seconds;
			}

			currentTime.setText("" + minutes + ":" + secondString);

			mHandler.postDelayed(mUpdateThread, 100);
		}
	};
	
	/**
	 * This is true after a play tap, and false after a pause, a stop or the idle state.
	 */
	private boolean mplay_PauseFlag = false; // 判断"播放/暂停"播放状态的标志
	
	private final ServiceConnection serviceConnection=new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			audioPlayControlService=null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// This converts the binder into the AIDL proxy used by every remote call in this
			// fragment.
			audioPlayControlService=AudioPlayControlService.Stub.asInterface(service);
			updateSampleFile();
			// Playback starts automatically only when the fragment is visible.
			if(isVisible()){
				mPlayButton.performClick();
			}
		}
	};
	
	private PhoneBroadcastReceiverListener phoneBroadcastReceiverListener=new PhoneBroadcastReceiverListener() {
		
		@Override
		public void onReceivePhoneBroadcast(Intent intent) {
			// An outgoing call in state 1 pauses playback through the play button's toggle.
			if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
				if(audioPlayControlService!=null){
					try {
						switch (audioPlayControlService.getState()) {
						case 1:
							isPhoneing=true;
							mPlayButton.performClick();
							break;
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}else if (intent.getAction().equals("intent_action_play_audioplay")) {
				// Playback resumes only if the pause broadcast paused it and the state is now 3.
				if(isVidoePlaying){
					try {
						isVidoePlaying=false;
						switch (audioPlayControlService.getState()) {
						case 3:
							mPlayButton.performClick();
							break;
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}else if (intent.getAction().equals("intent_action_pause_audioplay") && audioPlayControlService!=null) {
				try {
					switch (audioPlayControlService.getState()) {
					case 1:
						isVidoePlaying=true;
						mPlayButton.performClick();
						break;
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	private PhoneStateListener phoneStatelistener=new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) { 
			// A ringing call in state 1 pauses playback and marks it for resuming.
			case TelephonyManager.CALL_STATE_RINGING:
				if(audioPlayControlService!=null){
					try {
						switch (audioPlayControlService.getState()) {
						case 1:
							isPhoneing=true;
							mPlayButton.performClick();
							break;
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				// When the call ends, playback resumes only if a call paused it and the state is
				// 3.
				if(isPhoneing&&audioPlayControlService!=null){
					try {
						isPhoneing=false;
						switch (audioPlayControlService.getState()) {
						case 3:
							mPlayButton.performClick();
							break;
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			} 
		}
	};
	
	/**
	 * 更新SAMPLE文件参数
	 */
	private void updateSampleFile() {
		if(audioPlayControlService!=null){
			try {
				if (audioPlayControlService.getSampleFileFlag()) {
					// If the service already holds a different sample, it is stopped, unbound and
					// rebound before play is tapped, so the new location's file is loaded.
					if(!audioPlayControlService.getSampleFile().equals(sampleFileStr)){
						audioPlayControlService.stopAudio();
						//解除绑定
						getActivity().getApplicationContext().unbindService(serviceConnection);
						
						//切换音频
						Intent intent = new Intent();
						intent.setAction(ACTION_AUDIOPLAYERSERVICE);
						getActivity().getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
						mPlayButton.performClick();
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
