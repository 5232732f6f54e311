package cn.velvofen.app.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.velvofen.app.R;

/**
 * An ImageView whose corners are rounded: roundWidth and roundHeight (styleable
 * RoundAngleImageView) are the corner radii, 5dp each unless set.
 */
public class RoundAngleImageView extends ImageView {
	private int roundWidth;
	private int roundHeight;
	private Paint clearPaint;

	public RoundAngleImageView(Context context) {
		this(context, null);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int defRound = (int) (5 * context.getResources().getDisplayMetrics().density);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
		roundWidth = a.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundWidth, defRound);
		roundHeight = a.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundHeight, defRound);
		a.recycle();
		clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	/**
	 * The shape the image is cut to, in view coordinates.
	 */
	protected Path getShape(int width, int height) {
		Path shape = new Path();
		shape.addRoundRect(new RectF(0, 0, width, height), roundWidth, roundHeight, Path.Direction.CW);
		return shape;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		if (w == 0 || h == 0) {
			return;
		}
		// The image is drawn into a layer, and everything outside the shape is cleared from it.
		int saveCount = canvas.saveLayer(0, 0, w, h, null, Canvas.ALL_SAVE_FLAG);
		super.onDraw(canvas);
		Path outside = getShape(w, h);
		outside.setFillType(Path.FillType.INVERSE_WINDING);
		canvas.drawPath(outside, clearPaint);
		canvas.restoreToCount(saveCount);
	}
}
