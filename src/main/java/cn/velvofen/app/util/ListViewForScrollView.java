package cn.velvofen.app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView for use inside a ScrollView: it always measures to the full height of all its rows,
 * whatever height its parent or LayoutParams offer, so the ScrollView does the scrolling.
 */
public class ListViewForScrollView extends ListView {
	/**
	 * True while onMeasure runs. Adapters read it to hand back rows that are only sized, not
	 * bound, during the measure pass.
	 */
	public boolean isOnMeasure;

	public ListViewForScrollView(Context context) {
		super(context);
	}

	public ListViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		isOnMeasure = true;
		try {
			// AT_MOST with the largest size a spec can hold makes ListView add up every row.
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		} finally {
			isOnMeasure = false;
		}
	}
}
