package cn.velvofen.app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The nickname view of the personal centre: a plain TextView under the app's own name.
 */
public class MyTextView extends TextView {

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
