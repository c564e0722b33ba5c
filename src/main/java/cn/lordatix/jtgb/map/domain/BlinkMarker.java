/*
 * Builds each frame of a blinking marker by loading an image resource and redrawing it onto a
 * square bitmap larger than the image's longer side. While animation is enabled, successive calls
 * alternate between the plain image and one enlarged by SCALE_SIZE, and the reset flag is raised;
 * otherwise the plain frame is returned and the frame counter restarts at zero.
 */
package cn.lordatix.jtgb.map.domain;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * 自定义闪烁Marker
 * 
 */
public class BlinkMarker extends AnimatedMarker {
	/**
	 * 当前帧
	 */
	private int mCurrentFrame = 0;

	/**
	 * 图片对应的id
	 */
	private int mBitmapResId;
	/**
	 * 图片的旋转角度
	 */
	private float mRotate;
	/**
	 * 是否需要重置
	 */
	private boolean mNeedReset;

	public static float SCALE_SIZE = 1.3f;

	private Context mContext;

	/**
	 * 全参数构造函数
	 * 
	 * @param context
	 * @param pt
	 * @param title
	 * @param snippet
	 * @param bitmapResId
	 * @param rotate
	 */
	public BlinkMarker(Context context, GeoPoint pt, String title,
			String snippet, int bitmapResId, float rotate) {
		super(pt, title, snippet);
		mContext = context;

		mBitmapResId = bitmapResId;
		mRotate = rotate;
	}

	@Override
	public BitmapDrawable getCurrentFrame(long animateTime, float rotate) {
		int currentFrame = 0;
		if (isEnablePlayAnimation()) {
			mNeedReset = true;
			// Even counts give the plain frame and odd counts the enlarged one, so calls 0, 1, 2
			// yield frames 0, 1, 0.
			currentFrame = mCurrentFrame % 2;
			mCurrentFrame++;
		} else {
			mNeedReset = false;
			mCurrentFrame = 0;
		}

		BitmapDrawable drawable = null;

		// The resource is loaded again on every call, and the cast requires it to be a bitmap
		// drawable.
		drawable = (BitmapDrawable) mContext.getResources().getDrawable(
				mBitmapResId);
		Bitmap btm = drawable.getBitmap();

		// 源图片的宽度和高度
		int btmWidth = btm.getWidth();
		int btmHeight = btm.getHeight();

		// 源图片中象素大的一方
		int size = btmWidth > btmHeight ? btmWidth : btmHeight;
		// 生成的目标图片比源图片略大一些,按SCALE_SIZE放大,即30%边框
		int newSize = (int) Math.ceil(size * SCALE_SIZE);
		// These offsets centre the source in the square; a 40x20 bitmap gives newSize 52, left 6
		// and top 16.
		int left = btmWidth < newSize ? (newSize - btmWidth) / 2 : 0;
		int top = btmHeight < newSize ? (newSize - btmHeight) / 2 : 0;

		BitmapDrawable retDrawable = null;

		if (currentFrame == 0) {
			Log.d("BlinkMarker", toString() + " show 0");

			Bitmap retBtm = Bitmap.createBitmap(newSize, newSize,
					btm.getConfig());
			Canvas c = new Canvas(retBtm);
			// 源图片·正中间
			c.rotate(mRotate - rotate, newSize / 2, newSize / 2);
			c.drawBitmap(btm, left, top, null);

			retDrawable = new BitmapDrawable(mContext.getResources(), retBtm);
		} else {
			Log.d("BlinkMarker", toString() + " show 1");

			Bitmap retBtm = Bitmap.createBitmap(newSize, newSize,
					btm.getConfig());
			Canvas c = new Canvas(retBtm);
			// Rotating by mRotate minus the supplied angle about the centre offsets the image's
			// own angle by the map rotation.
			c.rotate(mRotate - rotate, newSize / 2, newSize / 2);

			// 源图片·正中间
			c.scale(SCALE_SIZE, SCALE_SIZE, newSize / 2, newSize / 2);
			// The scale about the centre is the only difference from frame 0.
			c.drawBitmap(btm, left, top, null);
			retDrawable = new BitmapDrawable(mContext.getResources(), retBtm);
		}

		return retDrawable;
	}

	@Override
	public boolean NeedReset() {
		return mNeedReset;
	}

	@Override
	public void setReset(boolean needReset) {
		mNeedReset = needReset;
	}
}
