package cn.velvofen.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import cn.velvofen.app.util.ImageModel;

/** The device's album in the tests: small PNG photos, picked through the app's photo chooser. */
public final class Album {
	private Album() {
	}

	/** A small PNG file of that name. */
	public static File photo(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Picks the named photos from the album in the photo chooser the screen has just opened. */
	public static void pick(Activity screen, String... names) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
		ArrayList<ImageModel> picked = new ArrayList<ImageModel>();
		for (String name : names) {
			ImageModel photo = new ImageModel();
			photo.setSourcePath(photo(name).getPath());
			picked.add(photo);
		}
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putParcelableArrayListExtra("image_list", picked));
	}
}
