/*
 * Edits the text-and-photo paragraphs of one activity whose id arrives in the launching intent. It
 * loads the saved paragraphs from the server and shows each as an ExpandableContentView inside a
 * vertical LinearLayout. It then lets the user save, modify, add and delete paragraphs, attach up
 * to nine photos per paragraph, and publish the whole activity. currentPart is the paragraph that
 * every button and picker result acts on, and it is moved by folding, adding and deleting views. A
 * paragraph counts as saved once it holds a content id: new paragraphs may only be added after
 * that, and photos for a saved paragraph are uploaded at once instead of with the paragraph.
 * Background tasks report back either through mHandler or through xUtils request callbacks, and
 * whichever path runs last closes the shared progress dialog.
 */
package cn.velvofen.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.velvofen.app.R;
import cn.velvofen.app.upload.util.MyHttpUtils;
import cn.velvofen.app.util.Config;
import cn.velvofen.app.util.CustomProgressDialog;
import cn.velvofen.app.util.CustomProgressDialog.DisplaySuccessCallback;
import cn.velvofen.app.util.DeleteWarningDialog;
import cn.velvofen.app.util.ExpandableContentView;
import cn.velvofen.app.util.ExpandableContentView.ExpandableContentListener;
import cn.velvofen.app.util.ImageModel;
import cn.velvofen.app.util.JSONDataForm;
import cn.velvofen.app.util.MyBitmapUtils;
import cn.velvofen.app.util.MyPhotoPicker;
import cn.velvofen.app.util.UserLocalData;
import cn.velvofen.app.util.Utils;

import com.ralbetor.weipinyou.beans.ScreenInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles the back, save, add, delete and publish buttons itself through onClick.
 */
public class ActContentPartActivity extends Activity implements OnClickListener {
	private Context mContext;
	private LinearLayout backBt;
	private ImageView publishBt;
	/**
	 * Paragraph views in on-screen order. The code treats list index, child index in partPan and
	 * each view's contentNo as the same number, so partPan must hold only these views in this
	 * order.
	 */
	private List<ExpandableContentView> ecvList;
	private CustomProgressDialog progressDialog;
	/**
	 * Read from the intent in onCreate and sent as the activity id by the create, photo-upload,
	 * load and publish requests.
	 */
	private static String actId;
	/**
	 * Hides the publish button when true and blocks a second publish; set after a successful
	 * publish.
	 */
	private boolean isPublish;
	private LinearLayout partPan;
	/**
	 * Target of save, delete, add-photo and picker results; reassigned by foldOthers,
	 * addNextPartView and deletePartView.
	 */
	private ExpandableContentView currentPart;
	private MyPhotoPicker myPhotoPicker;
	private ImageView save;
	private ImageView add;
	private ImageView delete;
	/**
	 * Operation codes carried by MyDeleteCallback to choose between deleting the whole paragraph
	 * and deleting one photo.
	 */
	private static final int DELETE_PART_OP = 0;
	private static final int DELETE_PHOTO_OP = 1;

	/**
	 * State strings passed to PostOpPartTask; they choose the URL, the request body and the toast
	 * texts.
	 */
	private static final String DELETE = "delete";
	private static final String MODIFY = "modify";

	/**
	 * Message codes that the upload tasks send to mHandler from their worker threads.
	 */
	private static final int COMMIT_FAILURE = 0;
	private static final int COMMIT_PART_SUCCESS = 1;
	private static final int ADD_PART_PHOTO_SUCCESS = 2;
	/**
	 * Per-paragraph photo limit; getAvailableSize subtracts the current count, e.g. 6 photos leave
	 * room for 3.
	 */
	private static final int MAX_PHOTO_COUNT = 9;
	/**
	 * One listener shared by every paragraph view, so each callback acts on currentPart or on
	 * ecvList by index.
	 */
	private ExpandableContentListener ecl=new ExpandableContentListener(){

		@Override
		public void addPhoto() {
			int availableCount=getAvailableSize();
			if(availableCount>0){
				// The picker is told how many more photos fit; its results come back through
				// onActivityResult under TAKE_PHOTO or CHOOSE_PHOTO.
				myPhotoPicker=new MyPhotoPicker(ActContentPartActivity.this,partPan
					,getAvailableSize());
			}else{
				Toast.makeText(mContext,
						"照片已经达到上限，不能再添加!", Toast.LENGTH_SHORT).show();
			}
			
		}

		@Override
		public void deletePhoto(int partNo,int position) {
			ImageModel item=currentPart.getImgDataList().get(position);
			// A photo with no id was never uploaded, so it is only dropped from the local list and
			// redrawn.
			if(item.getId()==null||item.getId().equals("")){
				currentPart.getImgDataList().remove(position);
				currentPart.handlePhoto();
			}else{
				if(currentPart.getImgDataList().size()==1){
					// the last saved photo is only removed on the server after a new one has been uploaded
					currentPart.setLastPhotoDeleteState(true);
					// The flag is read in the ADD_PART_PHOTO_SUCCESS case of mHandler, which then
					// deletes the photo at index 0 on the server.
					currentPart.handlePhoto();
				}else{
					// The picture id and the list position travel as strings because they become
					// the two DeletePhotoTask arguments once the user confirms.
					new DeleteWarningDialog(mContext,
							new MyDeleteCallback(DELETE_PHOTO_OP,item.getId(),String.valueOf(position))).show();
				}
			}
			
		}

		@Override
		public void foldOthers(int contentNo) {
			
			// Collapses every other expanded paragraph; contentNo is used directly as an index
			// into ecvList, and the chosen paragraph becomes current.
			for(int i=0;i<ecvList.size();i++){
				ExpandableContentView ecview=ecvList.get(i);
				if(i!=contentNo&&ecview.isExpanded()){
					ecview.expand(false);
				}
			}
			currentPart=ecvList.get(contentNo);
			
		}
		
	};
	/**
	 * Created with the no-argument constructor while the activity is built on the main thread, so
	 * handleMessage runs there and may touch views and the dialog.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMMIT_PART_SUCCESS:
				progressDialog.dismissForSuccess(null);
				// After a first save succeeds, an empty paragraph is appended and becomes current
				// for the next entry.
				addNextPartView();
				break;
			case COMMIT_FAILURE:
				
				progressDialog.dismiss();
				Toast.makeText(mContext, "数据提交失败", Toast.LENGTH_SHORT).show();
				break;
			case ADD_PART_PHOTO_SUCCESS:
				
				if(currentPart.isLastPhotoDeleteState()){
					ImageModel item=currentPart.getImgDataList().get(0);
					// Index "0" makes DeletePhotoTask clear the flag and skip its toast. The
					// progress dialog stays open until that task finishes. For example, a list of
					// [old saved photo, new photo] becomes [new photo].
					new DeletePhotoTask().execute(item.getImageId(),
							"0");
				}else{
					progressDialog.dismiss();
					currentPart.handlePhoto();
				}
				
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_content_parts);
		mContext = this;
		actId = getIntent().getStringExtra("ACTIVITY_ID");
		isPublish = getIntent().getBooleanExtra("IS_PUBLISH", false);
		// initView must run first because the load task fills currentPart and appends to ecvList.
		initView();
		initData();
	}

	public void initView() {
		partPan=(LinearLayout)findViewById(R.id.content_part_pan);
		// The paragraph declared in the layout is paragraph 0 and starts expanded and current.
		currentPart=(ExpandableContentView)findViewById(R.id.act_part1);
		currentPart.contentTypeName.setText("段落");
		currentPart.setContentNo(0);
		currentPart.setmListener(ecl);
		currentPart.setExpanded(true);
		ecvList=new ArrayList<ExpandableContentView>();
		ecvList.add(currentPart);
		
		save=(ImageView)findViewById(R.id.save);
		save.setOnClickListener(this);
		backBt=(LinearLayout)findViewById(R.id.part_back);
		backBt.setOnClickListener(this);
		publishBt=(ImageView)findViewById(R.id.act_part_publish);
		publishBt.setOnClickListener(this);
		add=(ImageView)findViewById(R.id.add);
		delete=(ImageView)findViewById(R.id.delete);
		add.setOnClickListener(this);
		delete.setOnClickListener(this);
		if(isPublish){
			publishBt.setVisibility(View.GONE);
		}
	}

	private void initData() {

		// The dialog is closed by a failure path, by an empty content list, or by the first
		// InitPhotoTask to finish.
		showProgressDialog(mContext, "正在加载...");
		new InitDataTask().execute();
	}
	
	
	/**
	 * The first server entry fills the layout's paragraph and each further entry appends a new
	 * view, so with 3 entries the views are numbered 0, 1 and 2 and the last one ends up current.
	 */
	private void initEditView(List<Map<String, Object>> dataList){
		if(dataList==null||dataList.size()<=0){
			return;
		}
		for(int i=0;i<dataList.size();i++){
			if(i==0){
				Map<String, Object> firstData=dataList.get(0);
				handlePartViewData(firstData,currentPart);
			}else{
				ExpandableContentView epv=addNextPartView();
				Map<String, Object> data=dataList.get(i);
				handlePartViewData(data,epv);
			}
		}
	}
	
	/**
	 * Maps the server keys acttitle, actcontent and content_id onto the view keys title, content
	 * and content_id. It then parses picList, a JSON string, into image models holding the path
	 * and PICTURES_ID. Every one of these keys must be present because toString is called on each
	 * value. Bitmaps are fetched afterwards by InitPhotoTask.
	 */
	private void handlePartViewData(Map<String, Object> data,ExpandableContentView epv){
		
		Map<String, String> viewData=new HashMap<String, String>();
		viewData.put("title", data.get("acttitle").toString());
		viewData.put("content", data.get("actcontent").toString());
		viewData.put("content_id", data.get("content_id").toString());
		
		String picListStr=data.get("picList").toString();
		List<Map<String, Object>> imgList=JSONDataForm.getDataFromServerMap(picListStr);
		List<ImageModel> images=new ArrayList<ImageModel>();
		for(int j=0;j<imgList.size();j++){
			Map<String, Object> imgMap=imgList.get(j);
			ImageModel item=new ImageModel();
			item.setSourcePath(imgMap.get("imgpath").toString());
			item.setImageId(imgMap.get("PICTURES_ID").toString());
			images.add(item);
		}
		epv.setContentData(viewData, images);
		new InitPhotoTask().execute(epv);
	}
	
	/**
	 * Renumbers the paragraphs after the removed one before removing it. For example, with 4
	 * views, deleting number 1 gives the views at 2 and 3 contentNo 1 and 2 and the labels "2" and
	 * "3", because a label is the new number plus one.
	 */
	private void deletePartView(int partNo){
		int count = partPan.getChildCount();

		// --变更排序
		if ((count - 1) != partNo) {
			for (int i = (partNo + 1); i < count; i++) {
				View child = partPan.getChildAt(i);
				if (child instanceof ExpandableContentView) {
					ExpandableContentView epview = (ExpandableContentView) child;
					epview.setContentNo(i - 1);

					epview.contentNoText.setText("" + i);
				}
			}
		}
		// --移除view，移除内部的对象的引用
		partPan.removeViewAt(partNo);
		ecvList.remove(partNo);
		if(ecvList.isEmpty()) addNextPartView();	// the only part was deleted: an empty one takes its place
		// Whichever paragraph was removed, the last remaining one becomes current and is expanded.
		currentPart=ecvList.get(ecvList.size()-1);
		currentPart.expand(true);
	}
	
	private int getAvailableSize(){
		return MAX_PHOTO_COUNT-currentPart.getImgDataList().size();
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data){
		// resultCode is not examined; the branch is chosen by requestCode only.
		switch(requestCode){
		 case MyPhotoPicker.TAKE_PHOTO:
		 
			 if(myPhotoPicker!=null){
				 // A null path means no cropped photo was produced, so nothing is added.
				 String photoPath=myPhotoPicker.cropPhoto();
				 if(photoPath!=null){
					 ImageModel item=new ImageModel();
					 item.setSourcePath(photoPath);
					 currentPart.getImgDataList().add(item);
					 //已发布，马上提交图片
					 if(currentPart.getContentId()!=null){
						 List<ImageModel> photos=new ArrayList<ImageModel>();
						 photos.add(item);
						 showProgressDialog(mContext, "正在上传图片...");
						 new AddPhotoTask().execute(currentPart.getContentId(),photos);
					 }else{
						 currentPart.handlePhoto();
					 }
				 }
			 }
			 break;
		 case MyPhotoPicker.CHOOSE_PHOTO:
			 if(data!=null){
				 // The chosen photos arrive as a parcelable list under "image_list" and are
				 // appended after any existing ones.
				 ArrayList<ImageModel> incomingDataList=data.getParcelableArrayListExtra("image_list");
				 currentPart.getImgDataList().addAll(incomingDataList);
				 //已发布，马上提交图片
				 if(currentPart.getContentId()!=null){
					 // Only the newly chosen models are uploaded; learnPhotoIds later fills ids
					 // into these same objects, which also sit in the paragraph's list.
					 List<ImageModel> photos=new ArrayList<ImageModel>();
					 photos.addAll(incomingDataList);
					 showProgressDialog(mContext, "正在上传图片...");
					 new AddPhotoTask().execute(currentPart.getContentId(),photos);
				 }else{
					 currentPart.handlePhoto();
				 }
			 }
			 break;
		}
	}
	
	
	/**
	 * Appends an empty paragraph after collapsing every expanded one. Its contentNo is the old
	 * child count and its label is that count plus one, e.g. with 2 views it gets contentNo 2 and
	 * label "3". It becomes current and is returned so initEditView can fill it.
	 */
	private ExpandableContentView addNextPartView() {
		ExpandableContentView ecv = new ExpandableContentView(mContext, "段落",ecl);
		int count = partPan.getChildCount();

		// --布局处理view的展开收缩
		for (int i = 0; i < count; i++) {
			View child = partPan.getChildAt(i);
			if (child instanceof ExpandableContentView) {
				ExpandableContentView epview = (ExpandableContentView) child;
				if (epview.isExpanded()) {
					epview.expand(false);
				}
			}
		}
		
		// --添加view
		partPan.addView(ecv, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		ecv.contentNoText.setText(String.valueOf(count + 1));
		ecv.setContentNo(count);
		ecvList.add(ecv);
		currentPart=ecv;
		return ecv;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.part_back:
			finish();
			break;
		case R.id.delete:
			// A saved paragraph needs a confirmed server delete; an unsaved one is removed from
			// the screen at once.
			if(currentPart.getContentId()!=null){
				new DeleteWarningDialog(mContext,
						new MyDeleteCallback(DELETE_PART_OP)).show();
			}else{
				deletePartView(currentPart.getContentNo());
			}
			break;
		case R.id.add:
			// A new paragraph may only follow a saved current one.
			if(currentPart.getContentId()==null){
				Toast.makeText(mContext, "请先完成当前段落!", Toast.LENGTH_SHORT).show();
			}else{
				addNextPartView();
			}
			
			break;
		case R.id.save:
			// A saved paragraph with content is modified and an unsaved one with content is
			// created; an empty paragraph triggers nothing.
			if(currentPart.getContentId()!=null&&currentPart.isViewDataNotEmpty()){
				showProgressDialog(mContext, "正在修改段落...");
				new PostOpPartTask().execute(MODIFY);
			}
			else if(currentPart.isViewDataNotEmpty()){
				//--调用service将数据上传保存
				showProgressDialog(mContext, "正在保存段落...");
				new PostPartTask().execute();
			}
			
			break;
		case R.id.act_part_publish:
			if(!isPublish){
				// Publishing requires that paragraph 0 has been saved.
				ExpandableContentView ecv=ecvList.get(0);
				if(ecv.getContentId()!=null){
					showProgressDialog(mContext, "正在正式发布活动...");
					new PostActTask().execute();
				}else{
					Toast.makeText(mContext, "至少保存一个段落再进行发布", Toast.LENGTH_SHORT).show();
				}
				
			}
			else{
				Toast.makeText(mContext, "本活动已经发布过,请不要重复发布!", Toast.LENGTH_SHORT).show();
			}
			
			break;
			
		}
		
	}

	/**
	 * Each call creates a new dialog and replaces the field, so a task dismisses whichever dialog
	 * is referenced when it finishes.
	 */
	private void showProgressDialog(Context context, String msg) {
		progressDialog = CustomProgressDialog
				.createDialog(context, msg);
		progressDialog.display();
	}

	/**
	 * Runs the chosen deletion after the user confirms in DeleteWarningDialog; params is used only
	 * by the photo case, as [picture id, list position].
	 */
	private class MyDeleteCallback implements DeleteWarningDialog.DeleteCallback {
		private int type;
		private String[] params;
		public MyDeleteCallback(int type,String... args) {
			this.type=type;
			this.params=args;
		}

		@Override
		public void doDelete() {
			switch(type){
			case DELETE_PART_OP:
				showProgressDialog(mContext, "正在删除段落...");
				new PostOpPartTask().execute(DELETE);
				break;
			case DELETE_PHOTO_OP:
				showProgressDialog(mContext, "正在删除图片...");
				new DeletePhotoTask().execute(params);
			default:
				break;
			}
			
			
		}

	}
	
	/**
	 * Creates the current paragraph on the server as one multipart upload of title, content, user,
	 * address, activity id and every photo file. Result "-1" from uploadFile, a result code other
	 * than "01", or any exception is reported as COMMIT_FAILURE through mHandler.
	 */
	private class PostPartTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				
				
				ArrayList<File> files = new ArrayList<File>();
				Map<String, String> paramsb = new HashMap<String, String>();

				Map<String, String> viewparam=currentPart.getContentData();

				paramsb.put("acttitle", viewparam.get("title"));
				paramsb.put("actcontent", viewparam.get("content"));
				DbUtils db = DbUtils.create(mContext);
				// User identity comes from the first locally stored UserLocalData row; with no row
				// the getters throw and the outer catch reports failure.
				UserLocalData userLocalData = db.findFirst(Selector.from(UserLocalData.class));

				paramsb.put("username", userLocalData.getUserName());
				paramsb.put("userid", userLocalData.getUserId());
				
				paramsb.put("actaddress", "青岛");
				
				//--活动id
				paramsb.put("activity_id", actId);
				
				// --保存图片到file
				for (int i = 0; i < currentPart.getImgDataList().size(); i++) {
					ImageModel item = currentPart.getImgDataList().get(i);
					File file = new File(item.getSourcePath());
					files.add(file);

				}


				String retes = MyHttpUtils.uploadFile(Config.Http_URL
						+ Config.WEB_PUBLISH_ACT_PART, paramsb,
						files);
				Log.d("ActContentPart", "rest:"+retes);

				if (retes.equals("-1")) {
					mHandler.sendEmptyMessage(COMMIT_FAILURE);
				} else {
					try {
						Map<String, Object> resutMap = JSONDataForm
								.getJsonData(retes);
						System.out.println(resutMap.toString());
						if (resutMap != null
								&& resutMap.get("result")
										.equals("01")) {

							//--更新ContentId
							Map<String, Object> pdData=JSONDataForm.getDataPage(retes);
							// From here on the paragraph counts as saved: Save modifies it, Delete
							// asks the server, Add is allowed and new photos upload immediately.
							currentPart.setContentId(pdData.get("content_id").toString());
							// Copies the server's photo ids into the paragraph's image models so
							// that those photos can later be deleted on the server.
							ImageModel.learnPhotoIds(retes, currentPart.getImgDataList());
							mHandler.sendEmptyMessage(COMMIT_PART_SUCCESS);

						} else {
							mHandler.sendEmptyMessage(COMMIT_FAILURE);
						}
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(COMMIT_FAILURE);
					}

				}

			} catch (Exception ex) {
				if (progressDialog != null) {
					mHandler.sendEmptyMessage(COMMIT_FAILURE);
				}
				ex.printStackTrace();
			}
			return null;
		}
	}
	
	/**
	 * Modifies or deletes the current paragraph on the server, keyed by its content_id; only
	 * MODIFY also sends title, content, user and address. The outcome is handled in the request
	 * callback, which shows a toast and closes the dialog.
	 */
	private class PostOpPartTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			
		}

		@Override
		protected Void doInBackground(final String... args) {
			final String state=args[0];
			try {
				String url="";
				RequestParams params=new RequestParams();
				if(state.equals(MODIFY)){
					url=Config.Http_URL+Config.WEB_EDIT_PART;
					Map<String, String> viewparam=currentPart.getContentData();
					params.addBodyParameter("acttitle", viewparam.get("title"));
					params.addBodyParameter("actcontent", viewparam.get("content"));
					
					DbUtils db = DbUtils.create(mContext);
					UserLocalData userLocalData = db.findFirst(Selector.from(UserLocalData.class));
					params.addBodyParameter("username", userLocalData.getUserName());
					params.addBodyParameter("userid", userLocalData.getUserId());
					params.addBodyParameter("actaddress", "青岛");
				}else if(state.equals(DELETE)){
					url=Config.Http_URL+Config.WEB_DELETE_PART;
				}
				params.addBodyParameter("content_id", currentPart.getContentId());
				HttpUtils http = new HttpUtils();
				// xUtils sends the request asynchronously, so this method returns before the
				// response arrives and the callback handles it.
				http.send(HttpMethod.POST, url, params,
				    new RequestCallBack<String>() {

				        @Override
				        public void onSuccess(ResponseInfo<String> responseInfo) {
				        	String restr=JSONDataForm.getDataResult(responseInfo.result);
				    		Log.d("ActContentPart", "delete part back:"+restr);
				    		if(restr.equals("01")){
				    			String msg="";
				    			if(state.equals(DELETE)){
				    				msg="删除成功";
				    				// On a successful delete the view is removed with the same
				    				// renumbering as a local delete.
				    				deletePartView(currentPart.getContentNo());
				    			}else if(state.equals(MODIFY)){
				    				msg="修改成功";
				    			}
				    			
				    			Toast.makeText(getApplicationContext()
				        				, msg, Toast.LENGTH_SHORT).show();

				    			progressDialog.dismissForSuccess(null);
				    		}else{
				    			String msg="";
				    			if(state.equals(DELETE)){
				    				msg="删除失败!";
				    			}else if(state.equals(MODIFY)){
				    				msg="修改失败!";
				    			}
				        		Toast.makeText(getApplicationContext()
				        				, msg, Toast.LENGTH_SHORT).show();
				        		progressDialog.dismiss();
				        	}
				        }

				        @Override
				        public void onFailure(HttpException error, String msg) {
				        	String msgs="";
			    			if(state.equals(DELETE)){
			    				msgs="删除失败!";
			    			}else if(state.equals(MODIFY)){
			    				msgs="修改失败!";
			    			}
				        	Toast.makeText(getApplicationContext()
			        				, msgs, Toast.LENGTH_SHORT).show();
			        		progressDialog.dismiss();
				        }
				});

			} catch (Exception ex) {
				ex.printStackTrace();
				// doInBackground runs off the main thread, so the toast and dialog work are posted
				// with runOnUiThread.
				runOnUiThread(new Runnable() { public void run() {
				String msg="";
    			if(state.equals(DELETE)){
    				msg="删除失败!";
    			}else if(state.equals(MODIFY)){
    				msg="修改失败!";
    			}
				Toast.makeText(getApplicationContext()
        				, msg, Toast.LENGTH_SHORT).show();
        		progressDialog.dismiss();
				}});
			}
			return null;
		}
	}

	//--正式发布
	private class PostActTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(final Void... args) {
			
			try {
				
				RequestParams params=new RequestParams();
				Log.d("ActContentPart", "actId:"+actId);
				params.addBodyParameter("ACTIVTY_ID", actId);
				HttpUtils http = new HttpUtils();
				http.send(HttpMethod.POST, Config.Http_URL+Config.WEB_PUBLISH_ACT_ALL, params,
				    new RequestCallBack<String>() {

				        @Override
				        public void onSuccess(ResponseInfo<String> responseInfo) {
				        	String restr=JSONDataForm.getDataResult(responseInfo.result);
				    		Log.d("ActContentPart", "pub act back:"+restr);
				    		if(restr.equals("01")){
				    			Toast.makeText(getApplicationContext()
				        				, "发布成功", Toast.LENGTH_SHORT).show();
				    			isPublish=true;
				    			// After the success dialog is cancelled, the activity finishes
				    			// with RESULT_CANCELED and an IS_PUBLISH extra of true.
				    			progressDialog.dismissForSuccess(new DisplaySuccessCallback() {
									
									@Override
									public void cancel() {
										Intent i=new Intent();
										i.putExtra("IS_PUBLISH", true);
										setResult(Activity.RESULT_CANCELED,i);
										finish();
									}
								});
				    			
				    		}else{
				        		Toast.makeText(getApplicationContext()
				        				, "发布失败!", Toast.LENGTH_SHORT).show();
				        		progressDialog.dismiss();
				        	}
				        }

				        @Override
				        public void onFailure(HttpException error, String msg) {
				        	Toast.makeText(getApplicationContext()
			        				, "发布失败!", Toast.LENGTH_SHORT).show();
			        		progressDialog.dismiss();
				        }
				});

			} catch (Exception ex) {
				ex.printStackTrace();

				runOnUiThread(new Runnable() { public void run() {
				Toast.makeText(getApplicationContext()
        				, "发布失败!", Toast.LENGTH_SHORT).show();
        		progressDialog.dismiss();
				}});
			}
			return null;
		}

	}
	
	//--查询初始化数据
	private class InitDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... args) {
			try {
				
				RequestParams params=new RequestParams();
				params.addBodyParameter("ACTIVTY_ID", actId);
				Log.d("ActContentPart", "InitDataTask actId:"+actId);
				HttpUtils http = new HttpUtils();
				http.send(HttpMethod.POST, Config.Http_URL+Config.WEB_FIND_ACT_BY_ID, params,
				    new RequestCallBack<String>() {

				        @Override
				        public void onSuccess(ResponseInfo<String> responseInfo) {
				        	String restr=JSONDataForm.getDataResult(responseInfo.result);
				    		
				    		Log.d("ActContentPart", "init part find back:"+responseInfo.result);
				    		if(restr.equals("01")){
				    			List<Map<String, Object>> rusultList=JSONDataForm.getDataFromServer(responseInfo.result,
										"contentlist");
				    			
				    			if(rusultList!=null&&rusultList.size()>0){
				    				initEditView(rusultList);
				    			}else{
				    				progressDialog.dismiss();
				    			}
				    		}else{
				        		Toast.makeText(getApplicationContext()
				        				, "加载数据失败", Toast.LENGTH_SHORT).show();
				        		progressDialog.dismiss();
				        	}
				        }

				        @Override
				        public void onFailure(HttpException error, String msg) {
				        	Toast.makeText(getApplicationContext()
			        				, "加载数据失败", Toast.LENGTH_SHORT).show();
			        		progressDialog.dismiss();
				        }
				});

			} catch (Exception ex) {
				if (progressDialog != null) {
					// An exception here is routed through the COMMIT_FAILURE case, which closes
					// the dialog and shows its submit-failure toast.
					mHandler.sendEmptyMessage(COMMIT_FAILURE);
				}
				ex.printStackTrace();

			}
			return null;
		}

	}
	
	/**
	 * Uploads extra photos for an already saved paragraph. The arguments are [content id as
	 * String, List of ImageModel], and the unchecked cast relies on that order. The activity id
	 * and content_id go with the files.
	 */
	private class AddPhotoTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... params) {
			String partId=(String)params[0];
			List<ImageModel> photoList=(List<ImageModel>)params[1];
			try {
				ArrayList<File> files = new ArrayList<File>();
				Map<String, String> paramsb = new HashMap<String, String>();
				
				paramsb.put("ACTIVTY_ID", actId);
				paramsb.put("content_id", partId);
				
				// --保存图片到file
				for (int i = 0; i < photoList.size(); i++) {
					ImageModel item = photoList.get(i);
					File file = new File(item.getSourcePath());
					files.add(file);
				}


				String retes = MyHttpUtils.uploadFile(Config.Http_URL
						+ Config.WEB_ADD_PART_PHOTO, paramsb,
						files);
				Log.d("ActContentPart", "add photo rest:"+retes);

				if (retes.equals("-1")) {
					mHandler.sendEmptyMessage(COMMIT_FAILURE);
				} else {
					
						Map<String, Object> resutMap = JSONDataForm
								.getJsonData(retes);
						System.out.println(resutMap.toString());
						if (resutMap != null
								&& resutMap.get("result")
										.equals("01")) {
							// Ids are written into the passed models, which are also in the
							// paragraph's list, before mHandler redraws the paragraph or runs the
							// pending last-photo delete.
							ImageModel.learnPhotoIds(retes, photoList);
							mHandler.sendEmptyMessage(ADD_PART_PHOTO_SUCCESS);

						} else {
							mHandler.sendEmptyMessage(COMMIT_FAILURE);
						}

				}

			} catch (Exception ex) {
				if (progressDialog != null) {
					mHandler.sendEmptyMessage(COMMIT_FAILURE);
				}
				ex.printStackTrace();
			}
			return null;
		}
	}
	
	
	/**
	 * Deletes one photo on the server. The arguments are [picture id, list index as a decimal
	 * string]. Toasts appear only for an index above 0, so any deletion at index 0 is silent
	 * whether it succeeds or fails.
	 */
	private class DeletePhotoTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(final String... args) {
			final String picId=args[0];
			final int photoIndex=Integer.parseInt(args[1]);
			try {
				
				RequestParams params=new RequestParams();
				Log.d("ActContentPart", "picId:"+picId);
				params.addBodyParameter("PICTURES_ID", picId);
				HttpUtils http = new HttpUtils();
				http.send(HttpMethod.POST, Config.Http_URL+Config.WEB_DELTE_PART_PHOTO, params,
				    new RequestCallBack<String>() {

				        @Override
				        public void onSuccess(ResponseInfo<String> responseInfo) {
				        	String restr=JSONDataForm.getDataResult(responseInfo.result);
				    		Log.d("ActContentPart", "del pic back:"+restr);
				    		if(restr.equals("01")){
				    			// The model is removed locally only after the server confirms, so
				    			// a failed delete leaves the list unchanged.
				    			currentPart.getImgDataList().remove(photoIndex);
				    			// This is the pending replacement started in mHandler; clearing
				    			// the flag ends that state for the paragraph.
				    			if(photoIndex==0&&currentPart.isLastPhotoDeleteState()){
				    				currentPart.setLastPhotoDeleteState(false);
				    			}else{
				    				if(photoIndex>0){
				    					Toast.makeText(getApplicationContext()
				                				, "删除成功", Toast.LENGTH_SHORT).show();
				    				}
				    			}
				    			
				        		currentPart.handlePhoto();
				        		progressDialog.dismissForSuccess(null);
				    		}else{
				    			if(photoIndex>0){
				    				Toast.makeText(getApplicationContext()
					        				, "删除失败!", Toast.LENGTH_SHORT).show();
				    			}
				    			progressDialog.dismiss();
				        	}
				        }

				        @Override
				        public void onFailure(HttpException error, String msg) {
				        	if(photoIndex>0){
				        		Toast.makeText(getApplicationContext()
			        				, "删除失败!", Toast.LENGTH_SHORT).show();
		    				}
				        	progressDialog.dismiss();
				        }
				});

			} catch (Exception ex) {
				ex.printStackTrace();
				runOnUiThread(new Runnable() { public void run() {
				if(photoIndex>0){
					Toast.makeText(getApplicationContext()
        				, "删除失败!", Toast.LENGTH_SHORT).show();
				}
				progressDialog.dismiss();
				}});
				
			}
			return null;
		}

	}
	
	
	/**
	 * Downloads a bitmap for every image of one paragraph, scaled to the screen width by 220 dp,
	 * and stores it on the model. The view is returned only when it has images, so onPostExecute
	 * displays only those views.
	 */
	private class InitPhotoTask extends AsyncTask<Object, Void, Object> {

		@Override
		protected Object doInBackground(Object... args) {
			ExpandableContentView epv=(ExpandableContentView)args[0];
			List<ImageModel> imgList=epv
					.getImgDataList();
			if(imgList!=null&&imgList.size()>0){
				for (int i = 0; i < imgList
						.size(); i++) {
					ImageModel item=imgList.get(i);
					ScreenInfo screenInfo = new ScreenInfo(mContext);
					int width = screenInfo.width;
					int height = Utils.dip2px(
							mContext, 220.0F);
					Bitmap bm = MyBitmapUtils
							.downloadBitmap(item.getSourcePath(), width,
									height);
					item.setSourceBitmap(bm);
				}
				
				return epv;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object obj) {
			if(obj!=null){
				ExpandableContentView epv=(ExpandableContentView)obj;
				epv.display();
			}
			
			// Runs for every paragraph loaded by initEditView, so the first task to finish closes
			// the loading dialog.
			progressDialog.dismiss();
		}

		

	}

}
