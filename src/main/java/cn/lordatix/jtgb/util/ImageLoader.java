/*
 * Loads images from files or URLs, and video thumbnails from file paths, on one background thread
 * and shows them in an ImageView. Each load method wraps its work in a Runnable for a
 * single-thread executor, so loads run one at a time in submission order. The resulting bitmap
 * reaches the view through the activity's runOnUiThread. The File overloads turn the file into a
 * URL and delegate. Exceptions are logged and leave the view unchanged, and shutdown clears the
 * executor, so it has to be the last call on an instance.
 */
package cn.lordatix.jtgb.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	
	private static final String TAG = ImageLoader.class.getSimpleName();

	/**
	 * Used only to post results to the UI thread, since views must not be touched from the worker
	 * thread.
	 */
	private Activity activity;
	private ExecutorService executorService = Executors.newSingleThreadExecutor();
	
	public ImageLoader(Activity activity) {
		this.activity = activity;
	}
	
	
	public void loadImage(ImageView imageView, File imageFile) {
		
		// A MalformedURLException from the conversion is logged and nothing is loaded.
		try {
			URL url = imageFile.toURL();
			if (url != null) {
				loadImage(imageView, url);
			}
		}
		catch (MalformedURLException e) {
			Log.e(TAG, "cannot load image " + imageFile + " due to exception " + e.toString());
		}

	}
	
	public void loadImage(final ImageView imageView, final URL imageUrl) {
		// A null view makes the call a no-op.
		if (imageView != null) {
			Runnable load = new Runnable() {
				@Override
				public void run() {
					try {
						final Bitmap bitmap;
						InputStream in = imageUrl.openStream();
						try {
							// decodeStream yields null for data it cannot decode. Unlike the
							// thumbnail path, that null is still posted to the view.
							bitmap = BitmapFactory.decodeStream(in);
						} finally {
							// The stream is closed even if decoding throws.
							in.close();
						}
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								imageView.setImageBitmap(bitmap);
							}
						});
					}
					catch (Exception e) {
						Log.e(TAG, "cannot load image " + imageUrl + " due to exception " + e.toString());
					}
				}
			};
			executorService.execute(load);
		}
	}
	
	
	public void loadImageThumbnail(ImageView imageView, File imageFile) {
		
		try {
			URL url = imageFile.toURL();
			if (url != null) {
				loadImageThumbnail(imageView, url);
			}
		}
		catch (MalformedURLException e) {
			Log.e(TAG, "cannot load image thumbnail " + imageFile + " due to exception " + e.toString());
		}

	}
	
	public void loadImageThumbnail(final ImageView imageView, final URL imageUrl) {
		if (imageView != null) {
			Runnable load = new Runnable() {
				@Override
				public void run() {
					try {
						final Bitmap image;
						InputStream in = imageUrl.openStream();
						try {
							image = BitmapFactory.decodeStream(in);
						} finally {
							in.close();
						}
						// Scales and crops the decoded image to 96 by 96 pixels.
						final Bitmap thumbnail = ThumbnailUtils.extractThumbnail(image, 96, 96);
						// Once a separate thumbnail exists, the full-size source is recycled to
						// free its memory. If extractThumbnail hands back the same object, it must
						// stay alive because it is the one displayed.
						if (image != null && image != thumbnail) {
							if (!image.isRecycled()) {
								image.recycle();
							}
						}
						
						// A null thumbnail, for example from undecodable data, posts nothing and
						// leaves the view unchanged.
						if (thumbnail != null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									imageView.setImageBitmap(thumbnail);
								}
							});
						}
					}
					catch (Exception e) {
						Log.e(TAG, "cannot load image thumbnail " + imageUrl + " due to exception " + e.toString());
					}
				}
			};
			executorService.execute(load);
		}
	}
	
	public void loadVideoThumbnail(final ImageView imageView, final String videoFile) {
		if (imageView != null) {
			Runnable load = new Runnable() {
				@Override
				public void run() {
					try {
						// MINI_KIND selects the platform's mini thumbnail size; a null result
						// posts nothing.
						final Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(videoFile, MediaStore.Images.Thumbnails.MINI_KIND);
						if (thumbnail != null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									imageView.setImageBitmap(thumbnail);
								}
							});
						}
					}
					catch (Exception e) {
						Log.e(TAG, "cannot load video thumbnail " + videoFile + " due to exception " + e.toString());
					}
				}
			};
			executorService.execute(load);
		}
	}
	
	public void shutdown() {
		// Loads already queued still run after shutdown. The field is then null, so no load may be
		// called afterwards.
		executorService.shutdown();
		executorService = null;
	}
	
}
