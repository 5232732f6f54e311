/*
 * Draws an image cut to a circle, with an optional outline ring. getShape gives the circular path
 * for the base class to use, and onDraw draws the ring on top of the base drawing. The ring's
 * width and colour are read once, in the constructor.
 */
package cn.velvofen.app.personal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import cn.velvofen.app.R;
import cn.velvofen.app.util.RoundAngleImageView;

/**
 * A round avatar: the image is cut to the largest circle that fits the view, with a ring of
 * border_width in border_color (styleable CircleImageView; no ring unless border_width is set).
 */
public class CircleImageView extends RoundAngleImageView {
	private int borderWidth;
	private Paint borderPaint;

	public CircleImageView(Context context) {
		// Passing null attributes leaves the border width at 0, so a view made in code gets no
		// ring.
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		int borderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE);
		// The TypedArray is recycled once its values are read.
		a.recycle();
		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setColor(borderColor);
	}

	@Override
	protected Path getShape(int width, int height) {
		Path shape = new Path();
		// The circle is centred and uses the shorter side, so a view that is not square is cut to
		// a circle, not an oval.
		shape.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
		return shape;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (borderWidth > 0) {
			// The stroke straddles the circle, so the radius is pulled in by half the width. A
			// 100x80 view with width 4 gets radius 38, whose ring spans 36 to 40 and meets the
			// 80-pixel edges.
			float radius = (Math.min(getWidth(), getHeight()) - borderWidth) / 2f;
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, borderPaint);
		}
	}
}
