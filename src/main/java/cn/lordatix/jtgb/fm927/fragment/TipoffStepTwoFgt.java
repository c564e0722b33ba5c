/*
 * Runs the second step of a tipoff form: it collects a title, a content text, a type picked from a
 * string array, up to three pictures and press-and-hold voice clips, then hands them to the host
 * activity on submit. Each picture slot pairs a button with an image view; tapping either opens
 * PictureDlgFragment, which calls back capturePhoto, selectPicture or deletePicture here with the
 * tapped view id. Recording starts on touch-down and stops on release, cancel or after
 * MAX_RECORD_TIME through mStopRecordTask, with mStartRecordTime shared so each press adds at most
 * one clip. Clips go into mRecords, which RecordsAdapter displays and onItemClick plays.
 */
package cn.lordatix.jtgb.fm927.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.fm927.component.FM927SubmitTipOffAct;
import cn.lordatix.jtgb.fm927.service.IMediaService;
import cn.lordatix.jtgb.fm927.service.IPhotoService;
import cn.lordatix.jtgb.fm927.service.IRecordService;
import cn.lordatix.jtgb.fm927.service.impl.DefaultServiceLocator;
import cn.lordatix.jtgb.fm927.view.LabelEditText;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must be FM927SubmitTipOffAct, because onClick and checkDataValid cast
 * getActivity() to it.
 */
public class TipoffStepTwoFgt extends Fragment implements
		View.OnClickListener, View.OnTouchListener,
		AdapterView.OnItemClickListener {

	/**
	 * Clips whose measured length is not strictly greater than this are dropped, so a 1500 ms clip
	 * is discarded and a 1501 ms clip is kept.
	 */
	private static final long MIN_RECORD_DURATION = 1500L;
	/**
	 * Delay in milliseconds after which mStopRecordTask stops a recording that the user is still
	 * holding.
	 */
	protected static final long MAX_RECORD_TIME = 60000L;

	private LabelEditText mEtTitle;
	private EditText mEtContent;
	private Button mBtnCapture;
	private ImageView mImgCapture;
	private Button mBtnPic1;
	private ImageView mImgPic1;
	private Button mBtnPic2;
	private ImageView mImgPic2;
	private Button mBtnRecord;
	private ListView mListRecords;

	/**
	 * Image URIs for the three picture slots; null means the slot is empty. They are set only when
	 * the image loader finishes, cleared by deletePicture, and checkDataValid needs at least one
	 * of them to be non-null.
	 */
	private String mCapturePath;
	private String mPic1Path;
	private String mPic2Path;

	private DisplayImageOptions mDisplayImageOpts;
	private List<String> mRecords = new ArrayList<String>();
	private RecordsAdapter mRecordsAdapter = new RecordsAdapter();
	/**
	 * Created in initUI on the thread running onActivityCreated, so the tasks posted from
	 * recording worker threads run on that thread.
	 */
	private Handler mHandler;
	private Runnable mStopRecordTask;
	private ImageView mImgRecording;
	private DisplayMetrics mDm;
	/**
	 * Start time of the current press in milliseconds; 0 means nothing is waiting to be counted.
	 * The first stop path that sees a non-zero value resets it, so an automatic stop followed by a
	 * finger release adds only one clip.
	 */
	private long mStartRecordTime;
	private TextView tvType;
	/**
	 * One-based index into R.array.type_of_baoliao; the dialog uses zero-based positions, hence
	 * the repeated type - 1.
	 */
	private int type = 1;
	/**
	 * Used only by RecordsAdapter to read clip durations, and released in onDestroy.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fm927_fgt_tipoff_step_two,
				container, false);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initUI looks views up through getView(), so it has to run after onCreateView has
		// returned the layout.
		initUI();
	}

	private void initUI() {
		mDm = getResources().getDisplayMetrics();
		// Settings for every picture slot: fallback drawables for an empty URI or a failed load,
		// disk caching, exact scaling, RGB_565 bitmaps (2 bytes per pixel) and a 300 ms fade-in.
		mDisplayImageOpts = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.fm927_ic_empty)
				.showImageOnFail(R.drawable.fm927_ic_error).resetViewBeforeLoading(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		View layout = getView();

		Button btn = (Button) layout.findViewById(R.id.btn_submit);
		btn.setOnClickListener(this);

		mEtTitle = (LabelEditText) layout.findViewById(R.id.et_tipoff_title);

		mEtContent = (EditText) layout.findViewById(R.id.et_tipoff_content);

		mBtnCapture = (Button) layout.findViewById(R.id.btn_capture);
		mImgCapture = (ImageView) layout.findViewById(R.id.img_capture);

		mBtnPic1 = (Button) layout.findViewById(R.id.btn_pic1);
		mImgPic1 = (ImageView) layout.findViewById(R.id.img_pic1);

		mBtnPic2 = (Button) layout.findViewById(R.id.btn_pic2);
		mImgPic2 = (ImageView) layout.findViewById(R.id.img_pic2);

		mBtnRecord = (Button) layout.findViewById(R.id.btn_record);

		mBtnCapture.setOnClickListener(this);
		mImgCapture.setOnClickListener(this);

		mBtnPic1.setOnClickListener(this);
		mImgPic1.setOnClickListener(this);

		mBtnPic2.setOnClickListener(this);
		mImgPic2.setOnClickListener(this);

		// The record button uses a touch listener rather than a click listener, because start and
		// stop depend on separate down and up events.
		mBtnRecord.setOnTouchListener(this);

		mListRecords = (ListView) layout.findViewById(R.id.lv_records);
		mListRecords.setAdapter(mRecordsAdapter);
		mListRecords.setOnItemClickListener(this);

		// setup handler and task
		mHandler = new Handler();
		// Automatic stop, posted with a delay on touch-down and removed when the finger-up stop
		// succeeds. It stops the recorder on a new thread and applies the same duration check as
		// onTouch, plus a toast after a clip is saved.
		mStopRecordTask = new Runnable() {

			@Override
			public void run() {
				new Thread(new Runnable() {

					@Override
					public void run() {
						final IRecordService recordSvr = (IRecordService) DefaultServiceLocator
								.singleton().findService("RECORD_SERVICE");
						recordSvr
								.stopAudioRecord(new IRecordService.RecordStopListener() {

									@Override
									public void onSuccess(String recorderPath) {
										mImgRecording
												.setVisibility(View.GONE);
										// Zero here means the finger-up path has already counted
										// this press, so nothing is added twice.
										if (mStartRecordTime != 0) {
											long stoptime = System
													.currentTimeMillis();
											long dt = stoptime
													- mStartRecordTime;
											mStartRecordTime = 0;
											if (dt > MIN_RECORD_DURATION) {
												mRecords.add("file://"
														+ recorderPath);
												ViewGroup.LayoutParams params = mListRecords
														.getLayoutParams();
												// The list is sized to show every row at 47 dp each;
												// with density 2.0 and 3 clips the height is 47 ×
												// 2.0 × 3 = 282 px.
												params.height = (int) (47 * mDm.density * mRecords
														.size());
												mListRecords
														.setLayoutParams(params);
												mRecordsAdapter
														.notifyDataSetChanged();
												Toast.makeText(
														getActivity(),
														"录音时间最长1分钟",
														Toast.LENGTH_SHORT)
														.show();
											} else {
												Toast.makeText(getActivity(),
														"录音时间太短",
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									}

									@Override
									public void onFail(String error) {
										mImgRecording
												.setVisibility(View.GONE);
									}
								});
					}
				}).start();

			}
		};

		mImgRecording = (ImageView) layout.findViewById(R.id.img_recording);

		// The label shows the array entry for the current type; with type 1 that is element 0.
		String[] types = getResources()
				.getStringArray(R.array.type_of_baoliao);
		tvType = (TextView) layout.findViewById(R.id.tv_tipoff_type);
		tvType.setText(getActivity().getString(R.string.baobao_type_text,
				types[type - 1]));
		tvType.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Both the button and the image of a slot open the same dialog, and the id is passed along
		// so the callbacks can find the slot.
		if (id == R.id.btn_capture || id == R.id.img_capture
				|| id == R.id.btn_pic1 || id == R.id.img_pic1
				|| id == R.id.btn_pic2 || id == R.id.img_pic2) {
			showPictureDlg(id);
		} else if (id == R.id.btn_submit) {
			if (checkDataValid()) {
				FM927SubmitTipOffAct act = (FM927SubmitTipOffAct) getActivity();
				act.submitTipoff();
			}
		} else if (id == R.id.tv_tipoff_type) {
			final String[] types = getResources().getStringArray(
					R.array.type_of_baoliao);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// The current type is pre-checked as position type - 1.
			builder.setSingleChoiceItems(types, type - 1,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Picking the already selected entry returns without dismissing, so
							// the dialog stays open.
							if (which == (type - 1))
								return;
							if (which < 0)
								return;
							// Position 0 becomes type 1, position 2 becomes type 3.
							type = which + 1;
							tvType.setText(getActivity().getString(
									R.string.baobao_type_text, types[type - 1]));
							dialog.dismiss();
						}
					});
			builder.show();
		}
	}

	private void showPictureDlg(int id) {
		PictureDlgFragment fgt = new PictureDlgFragment();
		Bundle args = new Bundle();
		args.putInt("picture_id", id);
		fgt.setArguments(args);
		// The target fragment is how PictureDlgFragment calls the private slot methods on this
		// instance.
		fgt.setTargetFragment(this, 0);
		fgt.show(getFragmentManager(), "picture_dlg");
	}

	private boolean checkDataValid() {
		// Checks run in order: title, content, then at least one picture; the first failure shows
		// a toast, moves focus to that field and returns false.
		boolean ok = false;
		String title = mEtTitle.getText().toString();
		if (TextUtils.isEmpty(title)) {
			Toast.makeText(getActivity(), "请输入标题", Toast.LENGTH_SHORT).show();
			mEtTitle.requestInputFocus();
			return ok;
		}

		String content = mEtContent.getText().toString();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(getActivity(), "请输入内容", Toast.LENGTH_SHORT).show();
			mEtContent.requestFocus();
			return ok;
		}

		if (mCapturePath == null && mPic1Path == null && mPic2Path == null) {
			Toast.makeText(getActivity(), "请选择图片", Toast.LENGTH_SHORT).show();
			mImgCapture.requestFocus();
			return ok;
		}

		// Values reach the activity only when every check passed.
		ok = true;
		FM927SubmitTipOffAct act = (FM927SubmitTipOffAct) getActivity();
		act.setTitle(title);
		act.setContent(content);
		// The type is passed as its decimal string, for example "3".
		act.setType(type + "");
		// The array always has three elements in slot order (capture, pic1, pic2), and empty slots
		// stay as null entries.
		act.setPictures(new String[] { mCapturePath, mPic1Path, mPic2Path });
		// Copies mRecords into a new array, so later changes to the list do not reach the
		// activity's copy.
		String[] records = new String[mRecords.size()];
		mRecords.toArray(records);
		act.setRecords(records);
		return ok;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any view other than the record button falls through to return false.
		final int id = v.getId();
		if (id == R.id.btn_record) {
			final IRecordService recordSvr = (IRecordService) DefaultServiceLocator
					.singleton().findService("RECORD_SERVICE");
			// Touch-down: shows the recording indicator through the handler, arms the automatic
			// stop, notes the start time, then starts the recorder, all from a worker thread.
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								mImgRecording.setVisibility(View.VISIBLE);
							}
						});
						// schedule the automatic stop after the maximum record time
						mHandler.postDelayed(mStopRecordTask, MAX_RECORD_TIME);
						mStartRecordTime = System.currentTimeMillis();
						recordSvr
								.startAudioRecord(new IRecordService.AudioRecordListener() {
									@Override
									public void onSuccess(String recorderPath) {
									}

									@Override
									public void onFail(String error) {
									}
								});
					}
				}).start();

			} else if (event.getActionMasked() == MotionEvent.ACTION_UP
					|| event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
				// Release or cancel: stops the recorder on a worker thread and, on success,
				// removes the pending automatic stop before checking the duration.
				new Thread(new Runnable() {

					@Override
					public void run() {
						recordSvr
								.stopAudioRecord(new IRecordService.RecordStopListener() {

									@Override
									public void onSuccess(String recorderPath) {
										// Cancels the pending automatic stop, because the user
										// ended this recording by lifting the finger (or the
										// gesture was cancelled).
										mHandler.removeCallbacks(mStopRecordTask);
										mImgRecording.setVisibility(View.GONE);
										if (mStartRecordTime != 0) {
											long stoptime = System
													.currentTimeMillis();
											long dt = stoptime
													- mStartRecordTime;
											mStartRecordTime = 0;
											// The duration is measured from touch-down to the stop
											// callback, not taken from the file.
											if (dt > MIN_RECORD_DURATION) {
												mRecords.add("file://"
														+ recorderPath);
												ViewGroup.LayoutParams params = mListRecords
														.getLayoutParams();
												params.height = (int) (47 * mDm.density * mRecords
														.size());
												mListRecords
														.setLayoutParams(params);
												mRecordsAdapter
														.notifyDataSetChanged();
											} else {
												Toast.makeText(getActivity(),
														"录音时间太短",
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									}

									@Override
									public void onFail(String error) {
										mImgRecording
												.setVisibility(View.GONE);
									}
								});
					}
				}).start();
			}
		}
		// Returning false leaves the event unconsumed, so the button's own press handling still
		// runs.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {
		// Without a media service the tap does nothing.
		IMediaService mSvr = (IMediaService) DefaultServiceLocator.singleton()
				.findService("MEDIA_SERVICE");
		if (mSvr != null) {
			String filePath = mRecords.get(position).substring(7);
			mSvr.play(filePath, new IMediaService.MediaPlayListener() {

				@Override
				public void onStartSuccess() {
					ImageView image = (ImageView) view
							.findViewById(R.id.img_play_voice);
					// The row's play icon background is expected to be an AnimationDrawable; it is
					// started once playback begins.
					AnimationDrawable playVoiceAnimation = (AnimationDrawable) image
							.getBackground();
					playVoiceAnimation.start();
				}

				@Override
				public void onStartFail(int errorCode) {
				}

				@Override
				public void onCompletion() {
					ImageView image = (ImageView) view
							.findViewById(R.id.img_play_voice);
					AnimationDrawable playVoiceAnimation = (AnimationDrawable) image
							.getBackground();
					playVoiceAnimation.stop();
					// Clearing and then re-setting the background resource gives the row a fresh
					// drawable after the animation has been stopped.
					image.setBackgroundDrawable(null);
					image.setBackgroundResource(R.drawable.fm927_play_voice);

				}

				@Override
				public void onError(String error) {
				}
			});
		}
	}

	/**
	 * The list positions 0, 1 and 2 map to capture, select and delete. Arguments must carry
	 * "picture_id"; the target fragment is the step two it acts on (a static class, as the
	 * FragmentManager requires).
	 */
	public static class PictureDlgFragment extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The three list positions are fixed, and their order has to match the which checks
			// below.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getActivity(), android.R.layout.simple_list_item_1,
					android.R.id.text1, new String[] { "拍照", "选图片", "删除" });
			builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The slot id is read from the arguments when an item is tapped, so it is
					// still there after the dialog fragment has been recreated.
					int pid = getArguments().getInt("picture_id");
					TipoffStepTwoFgt owner = (TipoffStepTwoFgt) getTargetFragment();
					if (which == 0) {
						owner.capturePhoto(pid);
					} else if (which == 1) {
						owner.selectPicture(pid);
					} else if (which == 2) {
						owner.deletePicture(pid);
					}
				}
			});
			return builder.create();
		}

	}

	/**
	 * Takes a photo through the photo service and fills the slot named by id, which may be either
	 * the slot's button or its image. On success the image view is shown, the button is hidden and
	 * the picture is loaded; the slot path changes only when loading completes, so a failed load
	 * keeps the old path.
	 */
	private void capturePhoto(final int id) {
		ImageView showImg = null;
		Button hideBtn = null;

		// Button and image ids map to the same pair of views, so either can start the action.
		if (id == R.id.btn_capture) {
			showImg = mImgCapture;
			hideBtn = mBtnCapture;
		} else if (id == R.id.btn_pic1) {
			showImg = mImgPic1;
			hideBtn = mBtnPic1;
		} else if (id == R.id.btn_pic2) {
			showImg = mImgPic2;
			hideBtn = mBtnPic2;
		} else if (id == R.id.img_capture) {
			showImg = mImgCapture;
			hideBtn = mBtnCapture;
		} else if (id == R.id.img_pic1) {
			showImg = mImgPic1;
			hideBtn = mBtnPic1;
		} else if (id == R.id.img_pic2) {
			showImg = mImgPic2;
			hideBtn = mBtnPic2;
		}
		final ImageView img = showImg;
		final Button btn = hideBtn;

		IPhotoService photoSvr = (IPhotoService) DefaultServiceLocator
				.singleton().findService("PHOTO_SERVICE");
		photoSvr.capturePhoto(new IPhotoService.OnCapturePhotoListener() {

			@Override
			public void onSuccess(String photoPath) {
				img.setVisibility(View.VISIBLE);
				btn.setVisibility(View.GONE);
				// The URI reported back by the loader is the one stored in the slot field.
				ImageLoader.getInstance().displayImage(photoPath, img,
						mDisplayImageOpts, new SimpleImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								// A failure type not listed in the switch leaves message null for
								// the toast.
								String message = null;
								switch (failReason.getType()) {
								case IO_ERROR:
									message = "Input/Output error";
									break;
								case DECODING_ERROR:
									message = "Image can't be decoded";
									break;
								case NETWORK_DENIED:
									message = "Downloads are denied";
									break;
								case OUT_OF_MEMORY:
									message = "Out Of Memory error";
									break;
								case UNKNOWN:
									message = "Unknown error";
									break;
								}
								Toast.makeText(getActivity(), message,
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// The same id-to-slot mapping as above chooses which path field
								// receives the loaded URI.
								if (id == R.id.btn_capture) {
									mCapturePath = imageUri;
								} else if (id == R.id.btn_pic1) {
									mPic1Path = imageUri;
								} else if (id == R.id.btn_pic2) {
									mPic2Path = imageUri;
								} else if (id == R.id.img_capture) {
									mCapturePath = imageUri;
								} else if (id == R.id.img_pic1) {
									mPic1Path = imageUri;
								} else if (id == R.id.img_pic2) {
									mPic2Path = imageUri;
								}
							}
						});
			}

			@Override
			public void onFail(Throwable exception) {
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * Same flow as capturePhoto, except that the picture comes from the photo service's picker
	 * instead of the camera.
	 */
	private void selectPicture(final int id) {
		ImageView showImg = null;
		Button hideBtn = null;

		if (id == R.id.btn_capture) {
			showImg = mImgCapture;
			hideBtn = mBtnCapture;
		} else if (id == R.id.btn_pic1) {
			showImg = mImgPic1;
			hideBtn = mBtnPic1;
		} else if (id == R.id.btn_pic2) {
			showImg = mImgPic2;
			hideBtn = mBtnPic2;
		} else if (id == R.id.img_capture) {
			showImg = mImgCapture;
			hideBtn = mBtnCapture;
		} else if (id == R.id.img_pic1) {
			showImg = mImgPic1;
			hideBtn = mBtnPic1;
		} else if (id == R.id.img_pic2) {
			showImg = mImgPic2;
			hideBtn = mBtnPic2;
		}
		final ImageView img = showImg;
		final Button btn = hideBtn;

		IPhotoService photoSvr = (IPhotoService) DefaultServiceLocator
				.singleton().findService("PHOTO_SERVICE");
		photoSvr.selectPicture(new IPhotoService.OnSelectPictureListener() {

			@Override
			public void onSuccess(String photoPath) {
				img.setVisibility(View.VISIBLE);
				btn.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(photoPath, img,
						mDisplayImageOpts, new SimpleImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								String message = null;
								switch (failReason.getType()) {
								case IO_ERROR:
									message = "Input/Output error";
									break;
								case DECODING_ERROR:
									message = "Image can't be decoded";
									break;
								case NETWORK_DENIED:
									message = "Downloads are denied";
									break;
								case OUT_OF_MEMORY:
									message = "Out Of Memory error";
									break;
								case UNKNOWN:
									message = "Unknown error";
									break;
								}
								Toast.makeText(getActivity(), message,
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								if (id == R.id.btn_capture) {
									mCapturePath = imageUri;
								} else if (id == R.id.btn_pic1) {
									mPic1Path = imageUri;
								} else if (id == R.id.btn_pic2) {
									mPic2Path = imageUri;
								} else if (id == R.id.img_capture) {
									mCapturePath = imageUri;
								} else if (id == R.id.img_pic1) {
									mPic1Path = imageUri;
								} else if (id == R.id.img_pic2) {
									mPic2Path = imageUri;
								}
							}
						});
			}

			@Override
			public void onFail(Throwable exception) {
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * Empties a slot at once: clears its path field, hides the image view and shows the button
	 * again, so checkDataValid counts the slot as empty.
	 */
	private void deletePicture(int id) {
		ImageView hideImg = null;
		Button showBtn = null;
		if (id == R.id.btn_capture) {
			hideImg = mImgCapture;
			showBtn = mBtnCapture;
			mCapturePath = null;
		} else if (id == R.id.btn_pic1) {
			hideImg = mImgPic1;
			showBtn = mBtnPic1;
			mPic1Path = null;
		} else if (id == R.id.btn_pic2) {
			hideImg = mImgPic2;
			showBtn = mBtnPic2;
			mPic2Path = null;
		} else if (id == R.id.img_capture) {
			hideImg = mImgCapture;
			showBtn = mBtnCapture;
			mCapturePath = null;
		} else if (id == R.id.img_pic1) {
			hideImg = mImgPic1;
			showBtn = mBtnPic1;
			mPic1Path = null;
		} else if (id == R.id.img_pic2) {
			hideImg = mImgPic2;
			showBtn = mBtnPic2;
			mPic2Path = null;
		}
		hideImg.setVisibility(View.GONE);
		showBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows mRecords, one row per clip, with the duration as text and a bar whose width grows with
	 * the clip length.
	 */
	private class RecordsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mRecords.size();
		}

		@Override
		public Object getItem(int position) {
			return mRecords.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through a ViewHolder stored in the view tag; the duration is read
		 * again on every bind by preparing the shared MediaPlayer with the clip file.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				convertView = inflater.inflate(R.layout.fm927_record_item,
						parent, false);
				View img = convertView.findViewById(R.id.v_record);
				TextView txt = (TextView) convertView
						.findViewById(R.id.tv_record_duration);
				holder = new ViewHolder();
				holder.recordImg = img;
				holder.recordDur = txt;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String s = mRecords.get(position);
			try {
				String filePath = s.substring(7);
				mMediaPlayer.setDataSource(filePath);
				mMediaPlayer.prepare();
				// Milliseconds are cut down to whole seconds, so a 2999 ms clip shows "2s".
				int second = (int) (mMediaPlayer.getDuration() / 1000);
				// Reset returns the shared player to its idle state so the next row can set a new
				// data source.
				mMediaPlayer.reset();

				holder.recordDur.setText(second + "s");
				// Width is 10 dp per second, kept between 47 dp and the shorter screen side minus
				// 200 px. With density 2.0 on a 1080 × 1920 screen: 3 s gives 60 px, raised to 94;
				// 30 s gives 600 px; 50 s gives 1000 px, capped at 880.
				int minWidth = (int) (47 * mDm.density);
				int width = (int) (10 * mDm.density * second);
				int dmMinWid = Math.min(mDm.heightPixels, mDm.widthPixels);
				if (width > (dmMinWid - 200)) {
					width = dmMinWid - 200;
				} else if (width < minWidth) {
					width = minWidth;
				}
				ViewGroup.LayoutParams params = holder.recordImg
						.getLayoutParams();
				params.width = width;
				holder.recordImg.setLayoutParams(params);

			} catch (IOException e) {
				// leave the player reusable for the next item
				mMediaPlayer.reset();
				// When the file can't be read, the row shows "0s".
				holder.recordDur.setText("0" + "s");
				ViewGroup.LayoutParams params = holder.recordImg
						.getLayoutParams();
				params.width = 0;
			}

			return convertView;
		}
	}

	/**
	 * Caches the two row views looked up in getView, so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		View recordImg;
		TextView recordDur;
	}

	@Override
	public void onDestroy() {
		// Frees the duration-reading player; after this point RecordsAdapter can no longer use it.
		mMediaPlayer.release();
		super.onDestroy();
	}

}
