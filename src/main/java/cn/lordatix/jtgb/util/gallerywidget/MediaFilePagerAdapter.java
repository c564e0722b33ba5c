/*
 * Pages are built lazily in instantiateItem and removed in destroyItem. The ImageView itself is
 * the page key, which isViewFromObject checks by identity. Each page decides separately between
 * the local file and the network.
 */
package cn.lordatix.jtgb.util.gallerywidget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.lordatix.jtgb.GirandroidConfig;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import gira.domain.MediaFile;

import java.io.File;

/**
 * One page per image media file: the downloaded copy <download root>/media/<id> when there is
 * one, otherwise the file's URL.
 */
public class MediaFilePagerAdapter extends PagerAdapter {

	private Context mContext;
	private MediaFile[] mMediaFiles;

	public MediaFilePagerAdapter(Context context, MediaFile[] mediaFiles) {
		mContext = context;
		mMediaFiles = mediaFiles;
	}

	@Override
	public int getCount() {
		// A null array gives zero pages.
		return mMediaFiles == null ? 0 : mMediaFiles.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv = new ImageView(mContext);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		MediaFile mediaFile = mMediaFiles[position];
		// The local copy is named by the media id in decimal.
		File file = new File(GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY + File.separator
				+ GirandroidConfig.DOWNLOAD_MEDIA_DIRECTORY, String.valueOf(mediaFile.getId()));
		if (file.isFile()) {
			// Decodes the whole file at full size while the page is being created.
			iv.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
		} else {
			// The image loads in the background and is set on the view when it arrives.
			UrlImageViewHelper.setUrlDrawable(iv, GirandroidConfig.toServer(mediaFile.getURL()));
		}
		container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Matches because instantiateItem returns the view it added.
		return view == object;
	}
}
