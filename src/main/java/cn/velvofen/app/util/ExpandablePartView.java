/*
 * Builds one collapsible form section: a type name, a number, title and description fields and a
 * nine-cell photo grid, all inflated from one layout. The parent passes in an
 * ExpandablePartListener, which receives requests to add a photo, fold the other sections or
 * preview a photo. Data comes in through setContentData, and display then copies the title,
 * description and id into the widgets and refreshes the grid. getContentData reads the edited text
 * back out. contentId decides whether the grid offers an add cell (null, local data) or shows
 * saved photos, and expand animates the arrow and panel and records isExpanded.
 */
package cn.velvofen.app.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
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

public class ExpandablePartView extends LinearLayout {
	/**
	 * Starts true, so a freshly built section counts as expanded; expand updates it as soon as an
	 * animation starts, not when it ends.
	 */
	private boolean isExpanded = true;//部分当前是否展开
	public TextView contentNoText;//展开部分序号
	private ExpandablePartListener mListener;// 回调监听器

	public TextView contentTypeName; // 部分类型名称
	public TextView closedTitle;//收起状态下显示的标题(小标题)
	public EditText titleEt;// 标题编辑框
	public EditText contentEt;// 描述编辑框
	private ImageView expandIcon;// 折叠展开按钮
	private LinearLayout contentPan;// 展开面板
	private GridView imgPan;// 图片按钮存放容器
	private MyGridAdapter mAdapter;
	private Context mContext;
	/**
	 * Passed to foldOthers so the listener can tell which section stays open.
	 */
	private int contentNo;//序号(排列位置)
	/**
	 * Null means the section holds new local data. Non-null switches the grid to saved-photo mode
	 * with no add cell and makes previews pass true. It is filled by display from CONTENT_ID or by
	 * setContentId.
	 */
	private String contentId; //数据id


	private boolean lastPhotoDeleteState;

	/**
	 * Backs the photo grid. setContentData refills this same list, while setImgDataList replaces
	 * the reference; the adapter reads whichever list is current on the next handlePhoto.
	 */
	private ArrayList<ImageModel> imgDataList = new ArrayList<ImageModel>();// 数据源

	public ExpandablePartListener getmListener() {
		return mListener;
	}

	public void setmListener(ExpandablePartListener mListener) {
		this.mListener = mListener;
	}

	private View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// An already expanded section ignores the click, so the arrow only opens a closed
			// section. The listener then collapses the others, and it must already be set or the
			// call throws.
			case R.id.expand_img:// 展开部分
				if (isExpanded) {
				} else {
					expand(!isExpanded);// 展开当前部分
					mListener.foldOthers(contentNo);// 折叠其余部分
				}
				break;
			case R.id.add_img:
				mListener.addPhoto();// 点击添加更多照片
				break;
			default:
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener oicl = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The cell index equal to the photo count is the add cell, and as in getView it only
			// acts while contentId is null. Example: with 3 photos, tapping cell 3 asks for
			// another photo.
			if (position == imgDataList.size()) {// 点击添加更多照片按钮
				if (contentId == null) {
					mListener.addPhoto();
				}
			} else if (position < imgDataList.size() && !isEdit) {// 点击照片预览或删除
				if(contentId!=null){
					//编辑已保存照片时传true
					mListener.previewPhoto(position, true);
				}else {//编辑本地数据图片时传false，value值是提示删除操作是否针对本地数据图片
					mListener.previewPhoto(position, false);
				}

			}
		}
	};

	public interface ExpandablePartListener {
		public abstract void addPhoto();

		// 折叠其余部分
		public abstract void foldOthers(int current);

		// 图片预览或删除
		public abstract void previewPhoto(int index, boolean deleteCurrentUrl);
	}

	/**
	 * XML constructor: the section name comes from the content_name attribute and no listener is
	 * set, so setmListener must be called before any click reaches the callbacks.
	 */
	public ExpandablePartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ExpandableContentStyle);
		String typeName = a.getString(R.styleable.ExpandableContentStyle_content_name);
		a.recycle();
		initalize(context, typeName);
	}

	public ExpandablePartView(Context context, String typeName, ExpandablePartListener listener) {
		super(context);
		mContext = context;
		mListener = listener;
		initalize(context, typeName);
	}

	/**
	 * Inflates expandable_part_view as the only child, then looks up each widget by id on this
	 * view, so every id used here must exist in that layout.
	 */
	private void initalize(Context c, String typeName) {
		setFocusable(false);
		setGravity(Gravity.CENTER);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		View v = LayoutInflater.from(c).inflate(R.layout.expandable_part_view,
				null);
		addView(v);
		contentTypeName = (TextView) findViewById(R.id.content_name);
		contentTypeName.setText(typeName);
		contentPan = (LinearLayout) findViewById(R.id.content_panel);
		
		expandIcon = (ImageView) findViewById(R.id.expand_img);
		expandIcon.setOnClickListener(ocl);
		findViewById(R.id.add_img).setOnClickListener(ocl);
		contentNoText = (TextView) findViewById(R.id.content_no);

		imgPan = (GridView) findViewById(R.id.img_pan);
		ScreenInfo si = new ScreenInfo(mContext);
		// The grid is three rows of quarter-screen-width cells plus a 22 dp span. For example, a
		// 1080-px screen gives 270-px cells and a height of 810 px plus the span.
		int px = si.width/4;
		int span = Utils.dip2px(mContext, 22);
		LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, px * 3 + span);
		lp1.topMargin = Utils.dip2px(mContext, 10);
		imgPan.setLayoutParams(lp1);
		imgPan.setGravity(Gravity.CENTER);
		mAdapter = new MyGridAdapter();
		imgPan.setAdapter(mAdapter);
		imgPan.setOnItemClickListener(oicl);

		titleEt = (EditText) findViewById(R.id.title);
		contentEt = (EditText) findViewById(R.id.content);
		closedTitle = (TextView) findViewById(R.id.closed_title);

	}

	/** 展示数据 */
	public void display() {
		// Must follow setContentData: contentId is only taken from the map here and stays
		// unchanged when no map was given. The grid is refreshed in either case.
		if (contentData != null) {
			titleEt.setText(contentData.get(TITLE));
			contentEt.setText(contentData.get(CONTENT));
			contentId = contentData.get(CONTENT_ID);
		}
		handlePhoto();
	}

	
	
	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	public static final String CONTENT_ID = "content_id";
		
	private boolean isEdit;
	private static final int MAX_PHOTO_COUNT = 9;
	private Map<String,String> contentData;
	/**
	 * 设置数据模型
	 * */
	public void setContentData(Map<String, String> contentData,List<ImageModel> images) {
		// Keeps the map for display and copies the images into the existing list, so later
		// additions to or removals from the caller's list do not reach the grid.
		this.contentData = contentData;
		imgDataList.clear();
		if(images != null && images.size() > 0){
			imgDataList.addAll(images);
		}
	}

	/**
	 * Returns a new map with only the current title and description text; CONTENT_ID is not
	 * included, so callers read the id through getContentId.
	 */
	public Map<String,String> getContentData(){
		Map<String,String> params = new HashMap<String,String>();
		params.put(TITLE, titleEt.getText().toString());
		params.put(CONTENT, contentEt.getText().toString());
		return params;
	}
	
	/**
	 * true opens the panel and false closes it. The arrow turns 180 degrees over 500 ms, and
	 * fill-after keeps the arrow angle and the panel animation's end state.
	 */
	public void expand(boolean isExpand) {
		Animation anim1; // 设置旋转动画
		Animation anim2; // 设置展开/收起动画
		if (!isExpand) {// 收起状态
			anim1 = new RotateAnimation(0, 180,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			anim2 = AnimationUtils.loadAnimation(mContext, R.anim.part_close);
			anim2.setAnimationListener(new Animation.AnimationListener() {//动画监听
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// The panel hides only after the close animation so it stays visible while
					// animating. The collapsed title takes the typed title unless that is empty,
					// in which case the previous text stays.
					contentPan.setVisibility(View.GONE);//动画结束时再隐藏
					if (!titleEt.getText().toString().equals("")) {
						closedTitle.setText(titleEt.getText().toString());
					}
				}
			});
		} else {// 展开状态
			anim1 = new RotateAnimation(180, 0,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			anim2 = AnimationUtils
					.loadAnimation(mContext, R.anim.part_expand);
			// Shown before the animation starts so the expand animation has something to draw.
			contentPan.setVisibility(View.VISIBLE);//动画开始前先显示
		}
		anim1.setDuration(500);
		anim1.setFillAfter(true);
		expandIcon.startAnimation(anim1);
		anim2.setFillAfter(true);
		contentPan.startAnimation(anim2);
		// Recorded at once, so isExpanded already reports the new state while the animation runs.
		isExpanded = isExpand;
	}
	/**
	 * 处理当前图片
	 */
	public void handlePhoto(){
		// Only asks the grid to rebind, so changes to imgDataList or contentId show after this
		// call.
		mAdapter.notifyDataSetChanged();
	}

	private class MyGridAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Always nine cells whatever the photo count; getView decides whether each shows a
			// photo, the add cell or a blank placeholder.
			return MAX_PHOTO_COUNT;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView mainImg = null, addImg = null;
			// New cells get a quarter-screen-width height and the footprint_photo_item layout.
			// Recycled cells keep their old state, which is why the branches below reset the add
			// icon and the main image.
			if(convertView == null){
				LinearLayout v = new LinearLayout(mContext);
				ScreenInfo si = new ScreenInfo(mContext);
				int px = si.width/4;
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, px);
				v.setLayoutParams(param);
				View addPan = LayoutInflater.from(mContext).inflate(R.layout.footprint_photo_item, null);
				v.addView(addPan);
				convertView = v;
			}
			mainImg = (ImageView)convertView.findViewById(R.id.f_photo);
			addImg = (ImageView)convertView.findViewById(R.id.f_add);
			if(imgDataList != null && imgDataList.size() > 0){
				// Only the cell whose index matches a photo gets a bitmap. http paths use the
				// model's already loaded bitmap; other paths are decoded as a thumbnail at the
				// image view's current size.
				for(int i = 0; i < imgDataList.size(); i++){
					if(i == position){
						if(addImg.getVisibility() == View.VISIBLE){
							addImg.setVisibility(View.GONE);
						}
						ImageModel im = imgDataList.get(i);
						Bitmap bm = null;
						if(im.getSourcePath().startsWith("http")){
							bm = im.getSourceBitmap();
						}else{
							bm = MyBitmapUtils.getImageThumbnail(im.getSourcePath(), mainImg.getWidth(), mainImg.getHeight());
						}
						mainImg.setImageBitmap(bm);
					}
				}
				// Saved data: photo cells keep their bitmaps, and every cell past the last photo
				// becomes a small placeholder with no add icon.
				if(contentId != null){
					if(position < imgDataList.size()){

					}else{
						if(addImg.getVisibility() == View.VISIBLE){
							addImg.setVisibility(View.GONE);
						}
						mainImg.setImageResource(R.drawable.default_img_bg_small);
					}
				}else{
					// Local data: the cell right after the last photo is the add cell, and the
					// cells after it are small placeholders. Example: 3 photos give photos in
					// cells 0 to 2, the add cell at 3 and placeholders at 4 to 8; with 9 photos no
					// add cell appears.
					if(position == imgDataList.size() && position < MAX_PHOTO_COUNT){
						addImg.setVisibility(View.VISIBLE);
						mainImg.setImageResource(R.drawable.default_img_bg);
					}else {
						if(position > imgDataList.size()){
							if(addImg.getVisibility() == View.VISIBLE){
								addImg.setVisibility(View.GONE);
							}
							mainImg.setImageResource(R.drawable.default_img_bg_small);
						}
					}
				}
			}else{
				// No photos: cell 0 is the add cell for local data, and every other cell,
				// including cell 0 for saved data, is a small placeholder.
				if(position == 0 && contentId == null){
					addImg.setVisibility(View.VISIBLE);
					mainImg.setImageResource(R.drawable.default_img_bg);
				}else{
					if(addImg.getVisibility() == View.VISIBLE){
						addImg.setVisibility(View.GONE);
					}
					mainImg.setImageResource(R.drawable.default_img_bg_small);
				}
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * 判断视图中是否至少有一张照片
	 * 
	 * @return
	 */
	public boolean isViewDataNotEmpty() {
		// Returns false when there are no photos, after showing a toast and asking the listener to
		// add one; any photo count above zero passes.
		boolean notEmpty = false;
		if(imgDataList.size() == 0){
			Toast.makeText(mContext, "至少要选择一张照片!", Toast.LENGTH_SHORT).show();
			mListener.addPhoto();
		}else{
			notEmpty = true;
		}
		return notEmpty;
	}

	public boolean isExpanded() {
		return isExpanded;
	}

	public void setExpanded(boolean isExpanded) {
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

	public ArrayList<ImageModel> getImgDataList() {
		return imgDataList;
	}

	/**
	 * Replaces the list reference itself; call handlePhoto afterwards so the grid rebinds to it.
	 */
	public void setImgDataList(ArrayList<ImageModel> imgDataList) {
		this.imgDataList = imgDataList;
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

}
