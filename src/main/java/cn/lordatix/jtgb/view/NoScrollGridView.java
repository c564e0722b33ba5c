/*
 * Lets a GridView sit inside a ScrollView by measuring it with a huge AT_MOST height, so it takes
 * the height of all its rows and none of them scroll.
 */
package cn.lordatix.jtgb.view;

import android.content.Context;
import android.widget.GridView;

/**
 * 不滚动的GridView，显示全部行，用于放在ScrollView里
 *
 */
public class NoScrollGridView extends GridView {

	public NoScrollGridView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 以最大高度测量，展开全部行
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
