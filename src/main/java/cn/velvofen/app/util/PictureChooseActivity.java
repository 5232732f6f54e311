/*
 * Builds a chooser from the image files in two public folders and returns the ticked ones to the
 * caller. onCreate reads the limit, collects files from both folders, sorts them once by last
 * change and binds the grid. A tap on a cell goes through toggle(), which keeps two lists in step
 * and then refreshes the counter and the grid's check boxes. The images list is filled only in
 * onCreate, so grid positions map straight onto it for the activity's life.
 */
package cn.velvofen.app.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.velvofen.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The album of MyPhotoPicker: the images in the device's picture folder and camera folder, newest
 * first. The user ticks up to MAX_COUNT of them; OK returns them with RESULT_OK as the
 * "image_list" extra (ArrayList of ImageModel). Back, or OK with none ticked, returns
 * RESULT_CANCELED without data.
 */
public class PictureChooseActivity extends Activity {
	/**
	 * Intent key for the limit; when the caller leaves it out, onCreate uses 1.
	 */
	public static final String MAX_COUNT = "max_count";
	/**
	 * Requested width and height, in pixels, passed to MyBitmapUtils.getImageThumbnail for each
	 * cell.
	 */
	private static final int THUMB_SIZE = 200;
	private List<File> images = new ArrayList<File>();
	/**
	 * chosen and chosenPaths stay index-aligned: entry i of chosenPaths is the source path of
	 * entry i of chosen, so an index found in one list is valid in the other.
	 */
	private ArrayList<ImageModel> chosen = new ArrayList<ImageModel>();
	private List<String> chosenPaths = new ArrayList<String>();
	private int maxCount;
	private TextView countText;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_choose);
		maxCount = getIntent().getIntExtra(MAX_COUNT, 1);
		// A folder that is missing or unreadable makes listFiles return null, and listImages skips
		// it; the listing order does not matter because the sort below replaces it.
		listImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		listImages(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"));
		Collections.sort(images, new Comparator<File>() {

			@Override
			public int compare(File a, File b) {
				// Arguments are swapped for newest first: a file changed at 2000 ms sorts before
				// one changed at 1000 ms, and Long.compare cannot overflow the way a subtraction
				// cast to int can.
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		countText = (TextView) findViewById(R.id.pic_count);
		// Must follow the lookup above, since showCount writes into countText.
		showCount();
		GridView grid = (GridView) findViewById(R.id.pic_grid);
		grid.setEmptyView(findViewById(R.id.pic_empty));
		adapter = new ImageAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// GridView has no header rows here, so position indexes images directly.
				toggle(images.get(position).getAbsolutePath());
			}
		});
		findViewById(R.id.pic_back).setOnClickListener(ocl);
		findViewById(R.id.pic_ok).setOnClickListener(ocl);
	}

	private View.OnClickListener ocl = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// OK with nothing ticked takes the cancel branch, so the caller never gets an empty
			// list.
			if (v.getId() == R.id.pic_ok && chosen.size() > 0) {
				Intent data = new Intent();
				data.putParcelableArrayListExtra("image_list", chosen);
				setResult(RESULT_OK, data);
			} else {
				setResult(RESULT_CANCELED);
			}
			finish();
		}
	};

	/**
	 * Walks subfolders depth-first; the extension test runs on the lowercased name, so "IMG.JPG"
	 * matches, and a folder named like an image is searched, not added.
	 */
	private void listImages(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName().toLowerCase();
			if (file.isDirectory()) {
				listImages(file);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
					|| name.endsWith(".gif") || name.endsWith(".bmp") || name.endsWith(".webp")) {
				images.add(file);
			}
		}
	}

	private void toggle(String path) {
		// A hit means the path is already ticked, so this tap unticks it.
		int index = chosenPaths.indexOf(path);
		if (index >= 0) {
			chosenPaths.remove(index);
			chosen.remove(index);
		} else if (chosen.size() >= maxCount) {
			Toast.makeText(this, "最多选择" + maxCount + "张图片!", Toast.LENGTH_SHORT).show();
			return;
		} else {
			ImageModel im = new ImageModel();
			im.setSourcePath(path);
			chosenPaths.add(path);
			chosen.add(im);
		}
		showCount();
		// Rebinds the visible cells so their check boxes follow chosenPaths.
		adapter.notifyDataSetChanged();
	}

	private void showCount() {
		countText.setText("已选" + chosen.size() + "/" + maxCount);
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			if (v == null) {
				v = LayoutInflater.from(PictureChooseActivity.this).inflate(R.layout.item_image_list, parent, false);
			}
			String path = images.get(position).getAbsolutePath();
			ImageView image = (ImageView) v.findViewById(R.id.item_image);
			// A recycled cell that already shows this image is not decoded again.
			if (!path.equals(image.getTag())) {
				image.setImageBitmap(MyBitmapUtils.getImageThumbnail(path, THUMB_SIZE, THUMB_SIZE));
				image.setTag(path);
			}
			((CheckBox) v.findViewById(R.id.item_check)).setChecked(chosenPaths.contains(path));
			return v;
		}
	}
}
