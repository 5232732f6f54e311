// Stand-in replacement for the xUtils 2 library, written from this app's call sites: only the members the app uses.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from http(s) URLs, "assets/..." paths and local files on worker threads into views.
 * All instances share one memory cache and one thread pool. Call display on the main thread.
 */
public class BitmapUtils {

	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
	/** The latest load of each view (main thread only); an older load that ends later is dropped. */
	private static final Map<View, Object> LATEST = new WeakHashMap<View, Object>();

	private final Context context;
	private final BitmapDisplayConfig defaultConfig = new BitmapDisplayConfig();
	private Drawable loadFailedDrawable;
	private boolean paused;

	public BitmapUtils(Context context) {
		this.context = context;
		defaultConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(context));
	}

	public void configDefaultLoadingImage(int resId) {
		defaultConfig.setLoadingDrawable(context.getDrawable(resId));
	}

	public void configDefaultLoadFailedImage(int resId) {
		loadFailedDrawable = context.getDrawable(resId);
	}

	public void configDefaultBitmapConfig(Bitmap.Config config) {
		defaultConfig.setBitmapConfig(config);
	}

	/** Holds back (or lets go) the loads of this instance that have not started decoding. */
	public synchronized void setPaused(boolean paused) {
		this.paused = paused;
		notifyAll();
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null, null);
	}

	public <T extends View> void display(final T container, final String uri, BitmapDisplayConfig config,
			BitmapLoadCallBack<T> callBack) {
		final BitmapDisplayConfig cfg = config != null ? config : defaultConfig;
		final BitmapLoadCallBack<T> cb = callBack != null ? callBack : new DefaultBitmapLoadCallBack<T>();
		final Object load = new Object();
		LATEST.put(container, load);
		Bitmap cached = uri == null ? null : CACHE.get(uri);
		if (cached != null) {
			cb.onLoadCompleted(container, uri, cached, cfg, BitmapLoadFrom.MEMORY_CACHE);
			return;
		}
		cb.onLoadStarted(container, uri, cfg);
		if (uri == null || uri.isEmpty()) {
			cb.onLoadFailed(container, uri, loadFailedDrawable);
			return;
		}
		POOL.execute(() -> {
			waitWhilePaused();
			Bitmap bitmap = null;
			try {
				bitmap = decode(uri, cfg);
			} catch (Exception | OutOfMemoryError e) {
				e.printStackTrace();
			}
			if (bitmap != null)
				CACHE.put(uri, bitmap);
			final Bitmap result = bitmap;
			new Handler(Looper.getMainLooper()).post(() -> {
				if (LATEST.get(container) != load)
					return;
				if (result != null)
					cb.onLoadCompleted(container, uri, result, cfg, BitmapLoadFrom.URI);
				else
					cb.onLoadFailed(container, uri, loadFailedDrawable);
			});
		});
	}

	private synchronized void waitWhilePaused() {
		while (paused) {
			try {
				wait();
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Decodes with the config's pixel format, halved until it fits the config's largest size. */
	private Bitmap decode(String uri, BitmapDisplayConfig cfg) throws IOException {
		byte[] data;
		try (InputStream in = uri.startsWith("http://") || uri.startsWith("https://") ? new URL(uri).openStream()
				: uri.startsWith("assets/") ? context.getAssets().open(uri.substring("assets/".length()))
						: new FileInputStream(uri)) {
			data = in.readAllBytes();
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		Point max = cfg.getBitmapMaxSize();
		opts.inSampleSize = 1;
		while (max != null && (opts.outWidth / opts.inSampleSize > max.x || opts.outHeight / opts.inSampleSize > max.y))
			opts.inSampleSize *= 2;
		opts.inJustDecodeBounds = false;
		opts.inPreferredConfig = cfg.getBitmapConfig();
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}
}
