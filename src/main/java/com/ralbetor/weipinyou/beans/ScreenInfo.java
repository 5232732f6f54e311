/*
 * Reads the default display's pixel size and density once, in the constructor, and exposes them as
 * public fields plus two width helpers.
 */
package com.ralbetor.weipinyou.beans;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenInfo {
	private final double DpiOfDebugDevice = 240.0;
	private final double densityOfDebugDevice = 1.5;

	public int height;
	
	public int width;
	
	public float density;
	
	public double densityDpi;

	private int padding;

	public ScreenInfo(Context con) {
		DisplayMetrics metric = new DisplayMetrics();
		WindowManager wm = (WindowManager) con
				.getSystemService(Context.WINDOW_SERVICE);
		// getMetrics fills metric in place. The fields are a snapshot, so a later rotation or
		// resize is only reflected by building a new ScreenInfo.
		wm.getDefaultDisplay().getMetrics(metric);
		this.height = metric.heightPixels;
		this.width = metric.widthPixels;
		this.density = metric.density;
		this.densityDpi = metric.densityDpi;
	}

	/**
	 * Widening to double and casting back leaves the value unchanged, so this returns the full
	 * pixel width, like ListViewWdith.
	 */
	public int RowWdith() {
		double rw = this.width;
		return (int) rw;
	}

	public int ListViewWdith() {
		return this.width;
	}
}
