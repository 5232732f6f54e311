// Stand-in replacement for the xUtils 2 library, written from this app's call sites: only the members the app uses.
package com.lidroid.xutils.bitmap;

import android.widget.AbsListView;

import com.lidroid.xutils.BitmapUtils;

/** Holds back the loads of one BitmapUtils while the list scrolls or flings, as chosen. */
public class PauseOnScrollListener implements AbsListView.OnScrollListener {

	private final BitmapUtils bitmapUtils;
	private final boolean pauseOnScroll;
	private final boolean pauseOnFling;

	public PauseOnScrollListener(BitmapUtils bitmapUtils, boolean pauseOnScroll, boolean pauseOnFling) {
		this.bitmapUtils = bitmapUtils;
		this.pauseOnScroll = pauseOnScroll;
		this.pauseOnFling = pauseOnFling;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		bitmapUtils.setPaused(scrollState == SCROLL_STATE_TOUCH_SCROLL ? pauseOnScroll
				: scrollState == SCROLL_STATE_FLING && pauseOnFling);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
