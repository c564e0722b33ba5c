package cn.lordatix.jtgb.util;

import android.content.Context;

/**
 * dp 与像素换算
 */
public class ResolutionUtil {

	/**
	 * Rounds to the nearest pixel: 36dp at density 1.5 gives 54.
	 */
	public static int dp2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
