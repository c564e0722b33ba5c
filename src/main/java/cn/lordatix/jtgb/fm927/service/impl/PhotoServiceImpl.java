/*
 * Launches the camera or a content picker through startActivityForResult and keeps the listener
 * for that request. When onExternalActivityResult receives the matching request code, it tells
 * that listener whether the user cancelled or succeeded, then clears it. Captured photos are
 * written to the app's "photo" data directory, which cleanCache deletes.
 */
package cn.lordatix.jtgb.fm927.service.impl;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import cn.lordatix.jtgb.fm927.service.BaseService;
import cn.lordatix.jtgb.fm927.service.IPhotoService;
import cn.lordatix.jtgb.fm927.utils.StorageUtils;

import java.io.File;
import java.util.UUID;

public class PhotoServiceImpl extends BaseService implements IPhotoService {

	/**
	 * Request codes used to match results to the two requests; any other code is only passed on to
	 * the superclass.
	 */
	private static final int REQUEST_CAPTURE_PHOTO = 100;
	private static final int REQUEST_SELECT_PICUTRE = 200;

	/**
	 * Only one pending listener is kept per kind of request, so a second call before the result
	 * arrives replaces the first.
	 */
	private OnCapturePhotoListener mCaptureListener;
	private String mCapturePath;
	private OnSelectPictureListener mSelectListener;

	@Override
	public void onCreate(Application app) {
		super.onCreate(app);
		setReady(true);
	}

	@Override
	public void capturePhoto(OnCapturePhotoListener listener) {
		mCaptureListener = listener;

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		String uuid = UUID.randomUUID().toString();

		// The camera writes the photo to this file in the app's photo directory
		File photo = new File(StorageUtils.getDataDir(getApp(), "photo"), uuid + ".jpg");
		mCapturePath = "file://" + photo.getAbsolutePath();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));

		startActivityForResult(intent, REQUEST_CAPTURE_PHOTO);

	}

	@Override
	public void selectPicture(OnSelectPictureListener onSelectPictureListener) {
		mSelectListener = onSelectPictureListener;
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(intent, REQUEST_SELECT_PICUTRE);
	}

	@Override
	public void onExternalActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CAPTURE_PHOTO) {
			// 0 is Activity.RESULT_CANCELED. Any other result code, including custom ones, is
			// treated as success.
			if (resultCode == 0) {// cancelled
				mCaptureListener.onCancel();
			} else {
				mCaptureListener.onSuccess(mCapturePath);
			}
			mCaptureListener = null;
		} else if (requestCode == REQUEST_SELECT_PICUTRE) {
			if (resultCode == 0) {// cancelled
				mSelectListener.onCancel();
			} else {
				// On success the picker's content URI string is reported, not a file path.
				Uri uri = data.getData();
				Log.d("PhotoServiceImpl", uri.toString());
				mSelectListener.onSuccess(uri.toString());
			}
			mSelectListener = null;
		}

		// The superclass sees every result, including the two handled above.
		super.onExternalActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void cleanCache() {
		// Deletes every captured photo, including ones already reported to listeners.
		File dataDir = StorageUtils.getDataDir(getApp(), "photo");
		StorageUtils.delete(dataDir);
	}

}
