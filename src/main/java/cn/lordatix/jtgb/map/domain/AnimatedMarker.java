package cn.lordatix.jtgb.map.domain;

import android.graphics.drawable.BitmapDrawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * 动态Marker抽象类
 */
public abstract class AnimatedMarker {
	/**
	 * Marker在地图上的位置
	 */
	private GeoPoint mPoint;
	/**
	 * InfoWindow中的title
	 */
	private String mTitle;
	/**
	 * InfoWindow中的Snippet
	 */
	private String mSnippet;
	/**
	 * 是否允许播放动画
	 */
	private boolean mEnablePlayAnimation = false;
	/**
	 * 用户自定义字段
	 */
	private Object mTag;

	/**
	 * Animation stays off until setEnablePlayAnimation(true). The point, title and snippet are
	 * stored as given, with no null check.
	 */
	public AnimatedMarker(GeoPoint pt, String title, String snippet) {
		mPoint = pt;
		mTitle = title;
		mSnippet = snippet;
	}

	/**
	 * 获得目标点
	 * 
	 * @return
	 */
	public GeoPoint getGeoPoint() {
		return mPoint;
	}

	/**
	 * 获得InfoWindow中的title
	 * 
	 * @return
	 */
	public String getTitle() {
		return mTitle;
	}

	/**
	 * 获得InfoWindow中的snippet
	 * 
	 * @return
	 */
	public String getSnippet() {
		return mSnippet;
	}

	/**
	 * 是否允许播放动画
	 * 
	 * @return
	 */
	public boolean isEnablePlayAnimation() {
		return mEnablePlayAnimation;
	}

	/**
	 * 设置是否允许播放动画
	 * 
	 * @param enablePlayAnimation
	 */
	public void setEnablePlayAnimation(boolean enablePlayAnimation) {
		this.mEnablePlayAnimation = enablePlayAnimation;
	}

	/**
	 * @return the tag
	 */
	public Object getTag() {
		return mTag;
	}

	/**
	 * @param tag
	 *            the tag to set
	 */
	public void setTag(Object tag) {
		this.mTag = tag;
	}

	/**
	 * Each subclass keeps this flag itself; setReset lets the caller set or clear it between
	 * frames.
	 */
	public abstract boolean NeedReset();

	public abstract void setReset(boolean needReset);

	/**
	 * 获得当前帧
	 * 
	 * @param rotate
	 * @return
	 */
	public abstract BitmapDrawable getCurrentFrame(long animateTime, float rotate);
}
