/*
 * Wraps one lazily created MediaPlayer and tracks its state in `current`, which decides which
 * player calls are made. The file also has image helpers that decode files with BitmapFactory, and
 * three of them write PNG copies beside the source. Both `play` overloads stop and reset the
 * shared player, load the new source, register completion and error callbacks that update
 * `current`, and start playback. A null source resumes playback instead of loading. Every listener
 * notification is posted to a main-looper Handler, so it arrives after `play` returns and on the
 * main thread. The image helpers never read or change the player state.
 */
package cn.lordatix.jtgb.fm927.service.impl;

import android.app.Application;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import cn.lordatix.jtgb.fm927.domain.ImageMeta;
import cn.lordatix.jtgb.fm927.service.BaseService;
import cn.lordatix.jtgb.fm927.service.IMediaService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MediaServiceImpl extends BaseService implements IMediaService {

	/**
	 * Handler bound to the main looper, used only to deliver listener callbacks on the main
	 * thread; created by initLazy.
	 */
	private Handler mHandler;
	/**
	 * Tracked player state that gates every MediaPlayer call. It starts at none, and
	 * getPlayerStatus exposes its ordinal, so the enum's constant order is part of the reported
	 * values.
	 */
	private A_STATE current;
	/**
	 * Single player reused across all plays; each new source resets it rather than creating
	 * another instance.
	 */
	private MediaPlayer mp;

	public MediaServiceImpl() {
		super();
		current = A_STATE.none;
	}

	@Override
	public void onCreate(Application app) {
		super.onCreate(app);
		setReady(true);
	}

	/**
	 * Each player-facing method calls this first so that `mp` and `mHandler` are non-null; each
	 * field is created only once. The image methods and isPlaying do not call it.
	 */
	protected void initLazy() {
		if (mp == null)
			mp = new MediaPlayer();
		if (mHandler == null)
			mHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * A non-null path loads and starts that source. An empty path reports 504 when a listener is
	 * given. A null path resumes the currently loaded source, depending on `current`.
	 */
	@Override
	public void play(String mediaPath, final MediaPlayListener listener) {
		initLazy();
		if (mediaPath != null) {
			if (TextUtils.isEmpty(mediaPath) && listener != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onStartFail(504);
					}
				});
			} else {
				// Stop then reset returns the player to its idle state, which setDataSource
				// requires, and discards the previous source.
				mp.stop();
				mp.reset();
				try {
					mp.setDataSource(mediaPath);
					// prepare is synchronous, so the calling thread blocks until the source is
					// ready or fails.
					mp.prepare();
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// Ended keeps the source loaded, so a later play(null) restarts it
							// with start().
							current = A_STATE.ended;
							if (listener != null)
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										listener.onCompletion();
									}
								});
						}
					});
					mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							// After an error the state becomes none, so play(null) reports 704 and
							// getDuration and seekTo treat nothing as loaded.
							current = A_STATE.none;
							String msg = "";
							// Only these two `what` codes get a message; any other code passes an
							// empty string to onError.
							switch (what) {
							case MediaPlayer.MEDIA_ERROR_UNKNOWN:
								msg = "MEDIA_ERROR_UNKNOWN ";
								break;

							case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
								msg = "MEDIA_ERROR_SERVER_DIED ";
								break;
							}
							final String err = msg;

							if (listener != null)
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										listener.onError(err);
									}
								});
							// Returning true marks the error as handled, so MediaPlayer does not
							// also invoke the completion listener.
							return true;
						}
					});
					mp.start();
					current = A_STATE.playing;
					if (listener != null)
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								listener.onStartSuccess();
							}
						});
				} catch (IllegalStateException e) {
					e.printStackTrace();
					if (listener != null)
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								listener.onStartFail(705);
							}
						});
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					if (listener != null)
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								listener.onStartFail(705);
							}
						});
				} catch (SecurityException e) {
					e.printStackTrace();
					if (listener != null)
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								listener.onStartFail(705);
							}
						});
				} catch (IOException e) {
					e.printStackTrace();
					if (listener != null)
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								listener.onStartFail(705);
							}
						});
				}

			}
		} else {
			// With no new source, paused or ended restarts the loaded source, none reports 704,
			// and playing just reports success again without touching the player.
			if (current == A_STATE.paused || current == A_STATE.ended) {
				mp.start();
				current = A_STATE.playing;
				if (listener != null)
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onStartSuccess();
						}
					});
			} else if (current == A_STATE.none) {
				if (listener != null)
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onStartFail(704);
						}
					});
			} else if (current == A_STATE.playing) {
				if (listener != null)
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onStartSuccess();
						}
					});
			}
		}
	}

	/**
	 * Same flow as the path overload, but the player reads only `length` bytes starting at
	 * `getStartOffset()` from the descriptor's file.
	 */
	@Override
	public void play(final AssetFileDescriptor fileDesc, final MediaPlayListener listener) {
		initLazy();

		if (fileDesc != null) {
			mp.stop();
			mp.reset();
			try {
				mp.setDataSource(fileDesc.getFileDescriptor(), fileDesc.getStartOffset(),
						fileDesc.getLength());
				mp.prepare();
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						current = A_STATE.ended;
						if (listener != null)
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									listener.onCompletion();
								}
							});
					}
				});
				mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						current = A_STATE.none;
						String msg = "";
						switch (what) {
						case MediaPlayer.MEDIA_ERROR_UNKNOWN:
							msg = "MEDIA_ERROR_UNKNOWN ";
							break;

						case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
							msg = "MEDIA_ERROR_SERVER_DIED ";
							break;
						}
						final String err = msg;

						if (listener != null)
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									listener.onError(err);
								}
							});
						return true;
					}
				});
				mp.start();
				current = A_STATE.playing;
				if (listener != null)
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onStartSuccess();
						}
					});
			} catch (IllegalStateException e) {
				e.printStackTrace();
				if (listener != null)
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onStartFail(705);
						}
					});
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				if (listener != null)
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onStartFail(705);
						}
					});
			} catch (SecurityException e) {
				e.printStackTrace();
				if (listener != null)
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onStartFail(705);
						}
					});
			} catch (IOException e) {
				e.printStackTrace();
				if (listener != null)
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onStartFail(705);
						}
					});
			}

		} else {
			// A null descriptor resumes exactly as play(null path) does.
			if (current == A_STATE.paused || current == A_STATE.ended) {
				mp.start();
				current = A_STATE.playing;
				if (listener != null)
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onStartSuccess();
						}
					});
			} else if (current == A_STATE.none) {
				if (listener != null)
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onStartFail(704);
						}
					});
			} else if (current == A_STATE.playing) {
				if (listener != null)
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onStartSuccess();
						}
					});
			}
		}
	}

	@Override
	public void stop() {
		initLazy();
		try {
			// The player is only stopped when a source has been loaded; in the none state the call
			// is skipped.
			if (current == A_STATE.playing || current == A_STATE.paused || current == A_STATE.ended)
				mp.stop();
			// Setting none means the next play needs a new source. If stop() throws, this line is
			// skipped and the state is kept.
			current = A_STATE.none;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void pause() {
		initLazy();
		if (current != A_STATE.none) {
			// From ended, only the state changes and the player is not called, so play(null) still
			// restarts playback. In the none state, pause does nothing.
			if (current == A_STATE.ended) {
				current = A_STATE.paused;
			} else {
				current = A_STATE.paused;
				mp.pause();
			}
		}
	}

	@Override
	public int getDuration() {
		initLazy();
		// Returns 0 unless a source is loaded; after an error or stop the state is none.
		if (current == A_STATE.playing || current == A_STATE.paused || current == A_STATE.ended)
			return mp.getDuration();
		return 0;
	}

	@Override
	public void seekTo(int milliseconds) {
		initLazy();
		if (current == A_STATE.playing || current == A_STATE.paused || current == A_STATE.ended)
			mp.seekTo(milliseconds);
	}

	@Override
	public void setVolume(int volume) {
		initLazy();
		// The int is applied to both the left and right channels. MediaPlayer volume runs from 0.0
		// to 1.0, so 0 mutes and 1 is full volume.
		mp.setVolume(volume, volume);
	}

	@Override
	public int getPlayerStatus() {
		initLazy();
		// Reports the position of `current` in A_STATE's declaration order, not a MediaPlayer
		// status code.
		return current.ordinal();
	}

	@Override
	public int getCurrentPosition() {
		initLazy();
		// When playback has ended this reports the full duration, so a progress display reads as
		// complete.
		if (current == A_STATE.playing || current == A_STATE.paused)
			return mp.getCurrentPosition();
		else if (current == A_STATE.ended)
			return mp.getDuration();
		return 0;
	}

	@Override
	public ImageMeta getImageMeta(File imageFile) {
		ImageMeta imageMeta = null;

		// Returns null for a null, missing or non-regular file.
		if (imageFile != null && imageFile.exists() && imageFile.isFile()) {
			imageMeta = new ImageMeta();
			imageMeta.setLastModifiedTime(imageFile.lastModified());
			imageMeta.setSize(imageFile.length());
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Reads only the header dimensions without allocating pixels. If the file cannot be
			// decoded, outWidth and outHeight are set to -1.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
			imageMeta.setWidth(options.outWidth);
			imageMeta.setHeight(options.outHeight);
		}
		return imageMeta;
	}

	@Override
	public String base64OfImageFile(File imageFile) {
		ByteArrayOutputStream jpeg_data = new ByteArrayOutputStream();
		try {
			Bitmap bmpSrc = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
			if (bmpSrc.compress(Bitmap.CompressFormat.JPEG, 100, jpeg_data)) {
				byte[] output;
				// Base64.DEFAULT inserts line breaks into the output, so the string spans several
				// lines for most images.
				output = Base64.encode(jpeg_data.toByteArray(), Base64.DEFAULT);
				return new String(output);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public File resizeImageFile(File imageFile, int width, int height) {
		if (imageFile.isFile()) {
			File fileDst = null;
			FileOutputStream fos = null;
			try {
				Bitmap bmpSrc = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
				Bitmap bmpDst = Bitmap.createScaledBitmap(bmpSrc, width, height, false);
				fileDst = new File(imageFile.getParentFile(), imageFile.getName() + "_" + width
						+ "_" + height + ".png");
				fos = new FileOutputStream(fileDst);
				if (bmpDst.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
					return fileDst;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The stream is closed whether compress succeeded or threw.
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}

	@Override
	public File trimImageFile(File imageFile, int left, int top, int width, int height) {
		if (imageFile.isFile()) {
			File fileDst = null;
			FileOutputStream fos = null;
			try {
				Bitmap bmpSrc = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
				Bitmap bmpDst = Bitmap.createBitmap(bmpSrc, left, top, width, height);
				fileDst = new File(imageFile.getParentFile(), imageFile.getName() + "_"
						+ System.currentTimeMillis() + ".png");
				fos = new FileOutputStream(fileDst);
				if (bmpDst.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
					return fileDst;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}

	@Override
	public File rotateImageFile(File imageFile, float angle) {
		if (imageFile.isFile()) {
			File fileDst = null;
			FileOutputStream fos = null;
			try {
				Bitmap bmpSrc = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
				Matrix matrix = new Matrix();
				matrix.postRotate(angle);
				Bitmap bmpDst = Bitmap.createBitmap(bmpSrc, 0, 0, bmpSrc.getWidth(),
						bmpSrc.getHeight(), matrix, false);
				fileDst = new File(imageFile.getParentFile(), imageFile.getName() + "_"
						+ System.currentTimeMillis() + ".png");
				fos = new FileOutputStream(fileDst);
				if (bmpDst.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
					return fileDst;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}

	@Override
	public boolean isPlaying() {
		return current == A_STATE.playing;
	}

}
