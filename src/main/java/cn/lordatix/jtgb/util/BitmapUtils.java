package cn.lordatix.jtgb.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import cn.lordatix.jtgb.GirandroidConfig;

import java.io.File;

/**
 * 图片工具: Uri 的文件路径, 本地缓存的缩略图
 */
public class BitmapUtils {

	/**
	 * The file path of a file:// Uri, or the DATA column of a content:// Uri; null when the
	 * resolver has no path for it.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * The cached rectangular thumbnail, <download root>/thumbnail/<id>_R (named as on the image
	 * server), or null when it is not there.
	 */
	public static Bitmap getRectThumbnail(long imageId) {
		return decodeThumbnail(imageId + "_R");
	}

	/**
	 * The cached square thumbnail, <download root>/thumbnail/<id>, or null when it is not there.
	 */
	public static Bitmap getSquareThumbnail(long imageId) {
		return decodeThumbnail(String.valueOf(imageId));
	}

	private static Bitmap decodeThumbnail(String name) {
		File file = new File(GirandroidConfig.DOWNLOAD_ROOT_DIRECTORY + File.separator
				+ GirandroidConfig.DOWNLOAD_ThUMBNAIL_DIRECTORY, name);
		if (!file.isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}
}
