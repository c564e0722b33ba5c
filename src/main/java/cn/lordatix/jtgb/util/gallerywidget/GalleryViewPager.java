/*
 * Adds nothing to ViewPager, and with only a Context constructor it can be created only in code.
 */
package cn.lordatix.jtgb.util.gallerywidget;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * 全屏看图的翻页控件, 每页一张图片
 */
public class GalleryViewPager extends ViewPager {

	public GalleryViewPager(Context context) {
		super(context);
	}
}
