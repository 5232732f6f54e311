/*
 * Shows a loading dialog whose frame animation starts each time it is shown. createDialog builds
 * it from the second loading layout, centred and not closed by outside touches, and stores both
 * the dialog and its animated image in static fields.
 */
package cn.velvofen.app.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velvofen.app.R;

public class CustomProgressDialog2 extends Dialog {
	private static Context context = null;
	private static CustomProgressDialog2 customProgressDialog = null;
	/**
	 * Static, so show() on any instance starts the animation of the image in the most recently
	 * built dialog.
	 */
	private static ImageView loadingImageView;

	public CustomProgressDialog2(Context context) {
		super(context);
		CustomProgressDialog2.context = context;
	}

	public CustomProgressDialog2(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog2 createDialog(Context context) {
		customProgressDialog = new CustomProgressDialog2(context,
				R.style.CustomProgressDialog2);
		customProgressDialog.setContentView(R.layout.loading2);
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		customProgressDialog.setCanceledOnTouchOutside(false);
		loadingImageView = (ImageView) customProgressDialog
				.findViewById(R.id.loadingImageView);
		return customProgressDialog;
	}

	/**
	 * createDialog must run first, since loadingImageView is set only there. The image's
	 * background must be an AnimationDrawable.
	 */
	@Override
	public void show() {
		super.show();
		AnimationDrawable ad = (AnimationDrawable) loadingImageView
				.getBackground();
		ad.start();
	}

	/**
	 * 提示内容
	 */
	public void setMessage(int id) {
		// The lookup goes through the static last-built dialog, not this instance, so the text
		// changes on the most recently created dialog.
		TextView tvMsg = (TextView) customProgressDialog
				.findViewById(R.id.message);
		if (tvMsg != null) {
			tvMsg.setText(id);
		}
	}

	/**
	 * 提示内容
	 */
	public void setMessage(String strMessage) {
		TextView tvMsg = (TextView) customProgressDialog
				.findViewById(R.id.message);
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
	}
}
