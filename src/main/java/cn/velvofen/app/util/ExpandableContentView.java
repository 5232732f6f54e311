/*
 * Provides one numbered, foldable editing section with a title, a description and a row of photo
 * thumbnails. Clicking the arrow while folded expands the section and asks the listener to fold
 * the others. The add button and each thumbnail's delete are forwarded to the listener with this
 * section's number. setContentData loads text and images, display() copies them into the fields
 * and rebuilds the thumbnails, and getContentData reads the edited text back.
 */
package cn.velvofen.app.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velvofen.app.R;

import com.ralbetor.weipinyou.beans.ScreenInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpandableContentView extends LinearLayout {
	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	public static final String CONTENT_ID = "content_id";
	public TextView closedTitle;
	public TextView contentTypeName;
	public EditText titleEt;
	public EditText contentEt;
	public TextView contentNoText;
	private Context mContext;
	private ExpandableContentListener mListener;
	private LinearLayout contentPan;
	private ImageView expandIcon;
	private ImageView addImg;
	private LinearLayout imgPan;
	private Map<String, String> contentData;
	private List<ImageModel> imgDataList;
	private boolean isExpanded = true;
	private String contentId;
	private int contentNo;
	private boolean lastPhotoDeleteState;
	/**
	 * Only the folded-to-expanded direction is handled, so clicking the arrow on an expanded
	 * section does nothing. mListener must be set before any click.
	 */
	private View.OnClickListener ocl = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.expand_img:
					if (!isExpanded) {
						expand(!isExpanded);
						mListener.foldOthers(contentNo);
					}
					break;

				case R.id.add_img:
					mListener.addPhoto();
					break;
			}
		}
	};

	/**
	 * Used when the view is built from XML: the section name comes from the content_name
	 * attribute, and mListener stays null until setmListener is called.
	 */
	public ExpandableContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		imgDataList = new ArrayList<ImageModel>();
		TypedArray attributes = context.obtainStyledAttributes(attrs,
				R.styleable.ExpandableContentStyle);
		String contentName = attributes.getString(R.styleable.ExpandableContentStyle_content_name);
		attributes.recycle();

		initalize(context, contentName);
	}

	public ExpandableContentView(Context context, String name, ExpandableContentListener listener) {
		super(context);
		imgDataList = new ArrayList<ImageModel>();
		mContext = context;
		mListener = listener;

		initalize(context, name);
	}

	private void initalize(Context context, String name) {
		setFocusable(false);
		setGravity(Gravity.CENTER);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		View v = LayoutInflater.from(context).inflate(R.layout.expandable_content_view, null);
		addView(v);
		contentTypeName = (TextView) findViewById(R.id.content_name);
		contentTypeName.setText(name);
		contentPan = (LinearLayout) findViewById(R.id.content_panel);
		expandIcon = (ImageView) findViewById(R.id.expand_img);
		expandIcon.setOnClickListener(ocl);
		contentNoText = (TextView) findViewById(R.id.content_no);
		addImg = (ImageView) findViewById(R.id.add_img);
		addImg.setOnClickListener(ocl);
		imgPan = (LinearLayout) findViewById(R.id.img_pan);
		titleEt = (EditText) findViewById(R.id.title);
		contentEt = (EditText) findViewById(R.id.content);
		closedTitle = (TextView) findViewById(R.id.closed_title);
	}

	/**
	 * contentId is taken from the map only when data was set. The thumbnails are rebuilt in either
	 * case.
	 */
	public void display() {
		if (contentData != null) {
			titleEt.setText(contentData.get(TITLE));
			contentEt.setText(contentData.get(CONTENT));
			contentId = contentData.get(CONTENT_ID);
		}
		handlePhoto();
	}

	/**
	 * Folding rotates the arrow from 0 to 180 degrees and hides the panel only when the close
	 * animation ends. Expanding makes the panel visible first so the expand animation can be seen.
	 * isExpanded changes at once, before either animation finishes.
	 */
	public void expand(boolean expanded) {
		Animation rotateAnim, expandAnim;
		if (!expanded) {
			rotateAnim = new RotateAnimation(0.0f, 180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			expandAnim = AnimationUtils.loadAnimation(mContext, R.anim.part_close);
			expandAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					contentPan.setVisibility(View.GONE);
					// A blank title leaves the folded header with its previous text.
					if (!titleEt.getText().toString().equals(""))
						closedTitle.setText(titleEt.getText().toString());
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
		} else {
			rotateAnim = new RotateAnimation(180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			expandAnim = AnimationUtils.loadAnimation(mContext, R.anim.part_expand);
			contentPan.setVisibility(View.VISIBLE);
		}
		rotateAnim.setDuration(500);
		// fillAfter keeps the arrow at its end angle after the animation.
		rotateAnim.setFillAfter(true);
		expandIcon.startAnimation(rotateAnim);
		expandAnim.setFillAfter(true);
		contentPan.startAnimation(expandAnim);
		isExpanded = expanded;
	}

	public void handlePhoto() {
		int childCount = imgPan.getChildCount();

		// keep the last child (the add button), drop the previous photos
		if (childCount > 1) {
			// Example: with three photos plus the button, four children become one.
			imgPan.removeViews(0, childCount - 1);
		}

		// With lastPhotoDeleteState set, the first image is skipped, so at least two images are
		// needed. Example: three images with the flag draw images 1 and 2, and one image with the
		// flag draws none.
		if (lastPhotoDeleteState && imgDataList.size() > 1 || !lastPhotoDeleteState && imgDataList.size() > 0) {
			for (int i = 0; i < imgDataList.size(); i++) {
				// The count is read on each pass so that count - 1 is always the add button's
				// slot, and each photo goes just before it.
				int count = imgPan.getChildCount();
				if (lastPhotoDeleteState && i == 0) {
					continue;
				}
				ImageModel im = imgDataList.get(i);
				ContentImageView civ = new ContentImageView(mContext, mContentImgListener);
				// imgNo is the list index, counting the skipped first image, so delete callbacks
				// report positions in imgDataList.
				civ.setImgNo(i);
				// Each thumbnail is as wide as the screen and PHOTO_HEIGHT dp tall.
				int width = new ScreenInfo(mContext).width;
				int height = Utils.dip2px(mContext, PHOTO_HEIGHT);
				Bitmap bm;
				// Paths starting with "http" use the bitmap already held in the model, and other
				// paths are decoded to a thumbnail of the target size.
				if(im.getSourcePath().startsWith("http")){
					bm = im.getSourceBitmap();
				}else{
					bm = MyBitmapUtils.getImageThumbnail(im.getSourcePath(), width, height);
				}
				civ.img.setScaleType(ImageView.ScaleType.FIT_XY);
				civ.img.setImageBitmap(bm);
				civ.img.setMaxHeight(height);
				civ.img.setMaxWidth(width);
				civ.img.setMinimumHeight(height);
				civ.img.setMinimumWidth(width);
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(width, height);
				imgPan.addView(civ, count - 1, llp);
			}
		}
	}

	/**
	 * Thumbnail height in dp, converted to pixels in handlePhoto.
	 */
	private static final int PHOTO_HEIGHT = 220;
	/**
	 * Adds this section's contentNo, so the listener knows which section the photo belongs to.
	 */
	private ContentImageView.ContentImageListener mContentImgListener = new ContentImageView.ContentImageListener() {
		@Override
		public void delete(int imgNo) {
			mListener.deletePhoto(contentNo, imgNo);
		}
	};

	/**
	 * The images are copied into the existing list, so later changes to the caller's list are not
	 * seen. A null or empty list leaves it empty. The map itself is kept by reference.
	 */
	public void setContentData(Map<String, String> contentData, List<ImageModel> images) {
		this.contentData = contentData;
		imgDataList.clear();
		if (images != null && images.size() > 0)
			imgDataList.addAll(images);
	}

	/**
	 * Returns a new map with only the title and the description, without the content id.
	 */
	public Map<String, String> getContentData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put(TITLE, titleEt.getText().toString());
		params.put(CONTENT, contentEt.getText().toString());
		return params;
	}

	/**
	 * Stops at the first failing check, shows a toast, and either focuses the field or calls the
	 * listener's addPhoto. It returns true only when all three checks pass.
	 */
	public boolean isViewDataNotEmpty() {
		boolean flag = false;
		if (titleEt.getText().toString().equals("")) {
			Toast.makeText(mContext, "标题不能为空!", Toast.LENGTH_SHORT).show();
			titleEt.requestFocus();
		} else if (imgDataList.size() == 0) {
			Toast.makeText(mContext, "至少要选择一张照片!", Toast.LENGTH_SHORT).show();
			mListener.addPhoto();
		} else if (contentEt.getText().toString().equals("")) {
			Toast.makeText(mContext, "描述不能为空!", Toast.LENGTH_SHORT).show();
			contentEt.requestFocus();
		} else {
			flag = true;
		}
		return flag;
	}

	public boolean isExpanded() {
		return isExpanded;
	}

	public void setExpanded(boolean isExpanded) {
		// Sets the flag only, with no animation or visibility change.
		this.isExpanded = isExpanded;
	}

	public int getContentNo() {
		return contentNo;
	}

	public void setContentNo(int contentNo) {
		this.contentNo = contentNo;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public boolean isLastPhotoDeleteState() {
		return lastPhotoDeleteState;
	}

	public void setLastPhotoDeleteState(boolean lastPhotoDeleteState) {
		this.lastPhotoDeleteState = lastPhotoDeleteState;
	}

	public ExpandableContentListener getmListener() {
		return mListener;
	}

	public void setmListener(ExpandableContentListener mListener) {
		this.mListener = mListener;
	}

	public List<ImageModel> getImgDataList() {
		return imgDataList;
	}

	public void setImgDataList(List<ImageModel> imgDataList) {
		// Unlike setContentData, this keeps the caller's list itself, so its later changes appear
		// on the next handlePhoto.
		this.imgDataList = imgDataList;
	}

	/**
	 * contentPartNo is the value given to setContentNo, and localImgNo is an index into that
	 * section's image list.
	 */
	public interface ExpandableContentListener {
		public void addPhoto();

		public void foldOthers(int contentPartNo);

		public void deletePhoto(int contentPartNo, int localImgNo);
	}
}
