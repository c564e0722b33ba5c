/*
 * Creates one ImageView per page on demand and removes it when the pager drops the page. The view
 * itself serves as the page key.
 */
package cn.lordatix.jtgb.util.gallerywidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.List;

/**
 * One page per image url, loaded from the network.
 */
public class UrlPagerAdapter extends PagerAdapter {

	private Context mContext;
	private List<String> mUrls;

	public UrlPagerAdapter(Context context, List<String> urls) {
		mContext = context;
		mUrls = urls;
	}

	@Override
	public int getCount() {
		// urls must not be null, because size() is called on it.
		return mUrls.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv = new ImageView(mContext);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Loads in the background and sets the drawable on the view when it arrives.
		UrlImageViewHelper.setUrlDrawable(iv, mUrls.get(position));
		container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
