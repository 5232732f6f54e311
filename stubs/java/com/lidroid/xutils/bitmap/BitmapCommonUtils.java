// Stand-in replacement for the xUtils 2 library, written from this app's call sites: only the members the app uses.
package com.lidroid.xutils.bitmap;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class BitmapCommonUtils {

	/** Screen width and height in pixels. */
	public static Point getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}
}
