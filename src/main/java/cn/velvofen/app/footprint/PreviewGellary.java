/*
 * Shows the images passed in the intent bundle as swipeable zoomable pages in a ViewPager, with a
 * "position/total" counter that follows the selected page. The page listener keeps currentItem in
 * step with the pager, and the delete callback uses that index to remove the shown image and
 * rebuild the pager. Cancel and back both finish with RESULT_CANCELED and hand the remaining list
 * back to the caller in the same bundle layout that came in. Deleting the last image finishes at
 * once with no data.
 */
package cn.velvofen.app.footprint;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velvofen.app.R;
import cn.velvofen.app.util.DeleteWarningDialog;
import cn.velvofen.app.util.ImageModel;

import java.util.ArrayList;

/**
 * 图片预览gallery
 * 
 * * 需要进来之前在intent里面放一个Bundle extra "IMG_DATA_BUNDLE"，其中包含：
 * 
 * 1.ArrayList<ImageModel> IMG_DATA
 * 
 * 2.int IMG_INDEX 点击的图片从那张开始看。
 * 
 * 3.boolean IS_EDIT 是否编辑状态
 */
public class PreviewGellary extends Activity {

	/**
	 * The activity's own copy of the images. It is filled from the extras, shrunk by delete, and
	 * returned to the caller.
	 */
	private ArrayList<ImageModel> imgData  = new ArrayList<ImageModel>();
	/**
	 * Zero-based index of the page on screen. It is set by onCreate, the page listener and the
	 * delete callback, and shown with 1 added.
	 */
	private int currentItem;
	private ViewPager viewPager;
	private TextView choosedInfo; 
	private ImageView cancel,delete;
	private PagerAdapter  mPagerAdapter;
	private boolean isEdit;//是否编辑状态，如果编辑状态的话，就不显示删除按钮，如果不是编辑状态的话，显示删除按钮
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_gallery);
		Log.e("bob", "pg oncreate");
		Bundle b = getIntent().getBundleExtra("IMG_DATA_BUNDLE");
		if(b != null){
			ArrayList<ImageModel> extraData = b.getParcelableArrayList("IMG_DATA");
			if(extraData != null){
				// The entries are copied into the activity's own list rather than keeping the
				// extra's list, so deletions act only on imgData.
				imgData.clear(); 
				imgData.addAll(extraData);
			}
			isEdit = b.getBoolean("IS_EDIT", false);
			currentItem = b.getInt("IMG_INDEX", 0);
		}
		viewPager = (ViewPager) findViewById(R.id.vp);
		mPagerAdapter = new MyAdapter();
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(opcl);
		// The adapter must be set first, so the start index falls inside getCount().
		viewPager.setCurrentItem(currentItem);
		choosedInfo = (TextView) findViewById(R.id.choosed_info);
		// For example, IMG_INDEX 2 with five images shows "3/5".
		choosedInfo.setText((currentItem+1)+"/"+imgData.size());
		
		cancel = (ImageView) findViewById(R.id.cancel);
		delete = (ImageView) findViewById(R.id.delete);
		cancel.setOnClickListener(ocl);
		// The delete click listener is attached only when the button is visible.
		if(!isEdit){
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(ocl);
		}else{
			delete.setVisibility(View.GONE);
		}
	}
	
	
	private ViewPager.OnPageChangeListener opcl = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			currentItem = position;
			if(choosedInfo != null)
				choosedInfo.setText((currentItem+1)+"/"+imgData.size());
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};

	private View.OnClickListener ocl = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel:
				Log.e("bob", "in preview:"+imgData.size());
				// With an empty list the result carries no IMG_DATA_BUNDLE extra.
				if(imgData.size() > 0){
					Intent i = new Intent();
					Bundle b = new Bundle();
					b.putParcelableArrayList("IMG_DATA", imgData);
					i.putExtra("IMG_DATA_BUNDLE", b);
					PreviewGellary.this.setResult(Activity.RESULT_CANCELED, i);
				}else{
					PreviewGellary.this.setResult(Activity.RESULT_CANCELED);
				}
				PreviewGellary.this.finish();
				break;

			case R.id.delete:
				// Nothing is removed here. Removal happens in MyDeleteCallback.doDelete, which the
				// dialog calls.
				new DeleteWarningDialog(PreviewGellary.this, new MyDeleteCallback()).show();
				break;
			}
		}
	};
	
	private class MyAdapter extends PagerAdapter{
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		@Override
		public int getCount() {
			return imgData.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Each page gets a new view. An in-memory bitmap is used when the model has one, and
			// otherwise the file at the source path is decoded.
			ZoomImageView img = new ZoomImageView(PreviewGellary.this);
			if(imgData.get(position).getSourceBitmap() != null){
				img.setImageBitmap(imgData.get(position).getSourceBitmap());
			}else{
				img.setImageBitmap(BitmapFactory.decodeFile(imgData.get(position).getSourcePath()));
			}
			((ViewPager)container).addView(img);
			// The returned view is the page key, and isViewFromObject matches it by identity.
			return img;
		}
		
		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}


		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
	
	
	/**
	 * Builds the same result as the cancel button.
	 */
	public void onBackPressed() {
		if(imgData.size() > 0){
			Intent i = new Intent();
			Bundle b = new Bundle();
			b.putParcelableArrayList("IMG_DATA", imgData);
			i.putExtra("IMG_DATA_BUNDLE", b);
			PreviewGellary.this.setResult(Activity.RESULT_CANCELED, i);
		}else{
			PreviewGellary.this.setResult(Activity.RESULT_CANCELED);
		}
		PreviewGellary.this.finish();
		super.onBackPressed();
	};
	
	private class MyDeleteCallback implements DeleteWarningDialog.DeleteCallback{

		@Override
		public void doDelete() {
			// Removes the image that is on screen.
			imgData.remove(PreviewGellary.this.currentItem);
			if(imgData.size()>0){
				// For example, with three images and the last one shown (index 2), two remain, so
				// the index steps back to 1. Deleting a middle image keeps the index, which then
				// shows the image that followed it.
				if(PreviewGellary.this.currentItem == imgData.size()){
					currentItem = currentItem-1;
				}
				// Clearing the views and setting the adapter again makes every page be
				// instantiated again from the shortened list.
				viewPager.removeAllViews();
				viewPager.setAdapter(mPagerAdapter);
				viewPager.setCurrentItem(PreviewGellary.this.currentItem);
				mPagerAdapter.notifyDataSetChanged();
				choosedInfo.setText((currentItem+1)+"/"+imgData.size());
			}else{
				// No images are left, so the activity finishes without returning a list.
				PreviewGellary.this.setResult(Activity.RESULT_CANCELED);
				PreviewGellary.this.finish();
			}
		}
		
	}
	
}
