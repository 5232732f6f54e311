// Stand-in replacement for the xUtils 2 library, written from this app's call sites: only the members the app uses.
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

/** How one image is decoded (pixel format, largest size) and what shows while it loads. */
public class BitmapDisplayConfig {

	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	private Point bitmapMaxSize;
	private Drawable loadingDrawable;

	public Bitmap.Config getBitmapConfig() {
		return bitmapConfig;
	}

	public void setBitmapConfig(Bitmap.Config bitmapConfig) {
		this.bitmapConfig = bitmapConfig;
	}

	/** Null for no limit. */
	public Point getBitmapMaxSize() {
		return bitmapMaxSize;
	}

	public void setBitmapMaxSize(Point bitmapMaxSize) {
		this.bitmapMaxSize = bitmapMaxSize;
	}

	public Drawable getLoadingDrawable() {
		return loadingDrawable;
	}

	public void setLoadingDrawable(Drawable loadingDrawable) {
		this.loadingDrawable = loadingDrawable;
	}
}
