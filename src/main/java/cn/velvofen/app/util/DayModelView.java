/*
 * Provides a clickable day cell that inflates the day layout into itself and exposes its image and
 * label. It carries a DayModel and its own selected flag, and swaps the image between the selected
 * and normal drawables when setSelected runs.
 */
package cn.velvofen.app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velvofen.app.R;
import cn.velvofen.app.strategy.DayModel;

public class DayModelView extends RelativeLayout {
	public ImageView img;
	public TextView name;
	private DayModel dayData;
	private boolean isSelected;
	private Context mContext;

	public DayModelView(Context context) {
		super(context);
		mContext = context;
		initalize(context);
	}

	public DayModelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initalize(context);
	}

	private void initalize(Context context) {
		setGravity(Gravity.CENTER);
		setFocusable(true);
		setClickable(true);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(lp);
		// The layout is inflated without a parent, so its root layout params are not applied.
		// findViewById below finds the children through this view.
		View v = LayoutInflater.from(context).inflate(R.layout.day_model_view, null);
		addView(v);
		img = (ImageView) findViewById(R.id.day_img);
		name = (TextView) findViewById(R.id.day_text);
	}

	public DayModel getDayData() {
		return dayData;
	}

	public void setDayData(DayModel dayData) {
		this.dayData = dayData;
	}

	/**
	 * setSelected below never calls the superclass, so this field is the only record of selection,
	 * and View's own selected state is left unchanged.
	 */
	@Override
	public boolean isSelected() {
		return isSelected;
	}

	@Override
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
		if (isSelected)
			img.setImageResource(R.drawable.day_select);
		else
			img.setImageResource(R.drawable.day_normal);
	}
}
