package cn.velvofen.app.util;

import android.content.Context;

public class Utils {

	/**
	 * Converts dp to whole pixels for the screen's density, rounded.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
