package cn.velvofen.app.util;

import android.content.Context;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;

/**
 * Loads images from URLs into ImageViews through the screen's shared BitmapUtils.
 */
public class ImageLoaderUtils {
	private BitmapUtils bitmapUtils;

	public ImageLoaderUtils(Context context, BitmapUtils bitmapUtils) {
		this.bitmapUtils = bitmapUtils;
	}

	public void display(ImageView imageView, String url) {
		bitmapUtils.display(imageView, url);
	}
}
