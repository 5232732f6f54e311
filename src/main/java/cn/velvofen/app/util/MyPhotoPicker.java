package cn.velvofen.app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.velvofen.app.R;

import java.io.File;

/**
 * Shows, as soon as it is made, a chooser at the bottom of the anchor's window: take a photo
 * (the activity gets onActivityResult with request 0 and reads cropPhoto() or getPhotoPath()), or
 * pick up to maxCount from the album (request 1, the picks in the "image_list" extra as
 * ImageModels), or cancel.
 */
public class MyPhotoPicker extends PopupWindow {
	public static final int TAKE_PHOTO = 0;
	public static final int CHOOSE_PHOTO = 1;
	private Activity mActivity;
	private int maxCount;
	private String photoPath;

	public MyPhotoPicker(Activity activity, View anchor, int maxCount) {
		super(activity);
		mActivity = activity;
		this.maxCount = maxCount;
		View menuView = LayoutInflater.from(activity).inflate(R.layout.item_popupwindow, null);
		menuView.findViewById(R.id.item_popupwindows_camera).setOnClickListener(ocl);
		menuView.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(ocl);
		menuView.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(ocl);
		menuView.setOnClickListener(ocl);
		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x60000000));
		showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	private View.OnClickListener ocl = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
			if (v.getId() == R.id.item_popupwindows_camera) {
				takePhoto();
			} else if (v.getId() == R.id.item_popupwindows_Photo) {
				Intent intent = new Intent(mActivity, PictureChooseActivity.class);
				intent.putExtra(PictureChooseActivity.MAX_COUNT, maxCount);
				mActivity.startActivityForResult(intent, CHOOSE_PHOTO);
			}
		}
	};

	/** Each shot gets its own file in the app's picture folder, so earlier shots stay. */
	private void takePhoto() {
		File dir = mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		File photo = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		photoPath = photo.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		try {
			mActivity.startActivityForResult(intent, TAKE_PHOTO);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mActivity, "没有可用的相机!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The path of the photo just taken, or null when none was (the camera was cancelled or never
	 * opened).
	 */
	public String getPhotoPath() {
		if (photoPath == null || new File(photoPath).length() == 0) {
			return null;
		}
		return photoPath;
	}

	/** The taken photo is used as it is: the same as getPhotoPath(). */
	public String cropPhoto() {
		return getPhotoPath();
	}
}
