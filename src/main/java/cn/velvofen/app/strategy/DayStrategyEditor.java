/*
 * Edits one day of a travel strategy as a vertical stack of expandable parts, each holding a
 * title, text and up to nine photos. For a day that already has an id, InitDataTask fetches its
 * parts from the server, initEditView builds one view per part, and InitPhotoTask downloads each
 * part's photos. Every button and photo action works on currentPart, the expanded part. Save
 * either uploads a new part with its photos or modifies a saved one, and a new part can only be
 * added once the current one has a content id. Background threads report back through mHandler or
 * xUtils callbacks, and all of them share the one lazily created progressDialog.
 */
package cn.velvofen.app.strategy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.velvofen.app.R;
import cn.velvofen.app.upload.util.MyHttpUtils;
import cn.velvofen.app.util.Config;
import cn.velvofen.app.util.CustomProgressDialog;
import cn.velvofen.app.util.DeleteWarningDialog;
import cn.velvofen.app.util.ExpandableContentView;
import cn.velvofen.app.util.ImageModel;
import cn.velvofen.app.util.JSONDataForm;
import cn.velvofen.app.util.MyBitmapUtils;
import cn.velvofen.app.util.MyPhotoPicker;
import cn.velvofen.app.util.Utils;

import com.ralbetor.weipinyou.beans.ScreenInfo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DayStrategyEditor extends Activity implements View.OnClickListener {
	private Context mContext;
	/**
	 * Parts in display order; an index here must equal the part's content number and its child
	 * position in mainPan, because foldOthers and deletePartView look parts up by that number.
	 */
	private List<ExpandableContentView> ecvList;
	private LinearLayout mainPan;
	private ImageButton saveBt,deleteBt,addBt;
	private LinearLayout back;
	private DayModel dayModel;
	private MyPhotoPicker myPhotoPicker;
	/**
	 * Null until the day is loaded or the first save returns one; later saves send it so that new
	 * parts are attached to the same day.
	 */
	private String dayNo;
	/**
	 * Target of save, add, delete and every photo action; foldOthers, addNextPartView and
	 * deletePartView reassign it.
	 */
	private ExpandableContentView currentPart;
	/**
	 * Created on first use and reused; the message argument of showProgressDialog is only passed
	 * to createDialog, when the dialog does not exist yet.
	 */
	private CustomProgressDialog progressDialog;
	
	private final static String MODIFY = "modify";
	private final static String DELETE = "delete";
	/**
	 * Per-part photo cap; getAvailableSize subtracts the current count, so with 4 photos the
	 * picker is offered 5 more.
	 */
	private final static int MAX_PHOTO_COUNT = 9;
	/**
	 * Operation codes given to MyDeleteCallback to choose between deleting a photo and deleting a
	 * part.
	 */
	private final static int DELETE_PHOTO_OP = 1;
	private final static int DELETE_PART_OP = 0;
	/**
	 * Message codes handled by mHandler for results posted from background threads.
	 */
	private static final int COMMIT_FAILURE = 0;
	private static final int COMMIT_PART_SUCCESS = 1;
	private static final int ADD_PART_PHOTO_SUCCESS = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.day_strategy);
		mContext = this;
		
		initView();
		initData();
	}

	private void initView(){
		// The first part comes from the layout rather than from code, so it is content number 0
		// and starts expanded; later parts are created by addNextPartView.
		currentPart = (ExpandableContentView) findViewById(R.id.part1);
		currentPart.setContentNo(0);
		currentPart.setmListener(ecl);
		currentPart.setExpanded(true);
		ecvList = new ArrayList<ExpandableContentView>();
		ecvList.add(currentPart);
		
		mainPan = (LinearLayout) findViewById(R.id.content_part_pan);
		deleteBt = (ImageButton) findViewById(R.id.delete);
		addBt = (ImageButton) findViewById(R.id.add);
		saveBt = (ImageButton) findViewById(R.id.save);
		
		saveBt.setOnClickListener(this);
		addBt.setOnClickListener(this);
		deleteBt.setOnClickListener(this);
		
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
	}
	
	private void initData(){
		Parcelable obj = getIntent().getParcelableExtra("DAY_DATA");
		if(obj!=null){
			dayModel = (DayModel) obj;
			// Only a day with an id is fetched from the server; a new day starts with the single
			// empty part.
			if(dayModel.getId()!=null){
				dayNo = dayModel.getDayNo();
				showProgressDialog(mContext, "正在加载...");
				new InitDataTask().execute();
			}
		}
	}
	
	/**
	 * The first entry fills the part already in the layout and each later entry appends a new
	 * view, so 3 entries give part1 plus two added views and three photo tasks, each of which
	 * dismisses the dialog when it finishes.
	 */
	private void initEditView(List<Map<String, Object>> dataList) {
		if (dataList == null || dataList.size() == 0) {
			progressDialog.dismiss(); // no part, so no photo task to close the dialog
		}
		if(dataList!=null && dataList.size()>0){
			for(int i=0;i<dataList.size();i++){
				if(i==0){
					Map<String,Object> firstData = dataList.get(0);
					handlePartViewData(firstData, currentPart);
				}else{
					ExpandableContentView ecv = this.addNextPartView();
					Map<String,Object> data = dataList.get(i);
					handlePartViewData(data, ecv);
				}
			}
		}
	}

	/**
	 * Maps the server keys pic_title, content and sysno to the view keys title, content and
	 * content_id. pic_title and sysno go through string concatenation, so a missing value becomes
	 * the text null, while content and picList call toString and must be present. picList is
	 * itself a JSON string, parsed into ImageModels that each carry a path and a picture id.
	 */
	private void handlePartViewData(Map<String, Object> data,
			ExpandableContentView ecv) {
		Map<String,String> viewData = new HashMap<String, String>();
		viewData.put("title", data.get("pic_title") + "");
		viewData.put("content", data.get("content").toString());
		viewData.put("content_id", data.get("sysno")+"");
		
		String picListStr = data.get("picList").toString();
		List<Map<String,Object>> imgList = JSONDataForm.getDataFromServerMap(picListStr);
		List<ImageModel> images = new ArrayList<ImageModel>();
		for(int j=0;j<imgList.size();j++){
			Map<String,Object> imgMap = imgList.get(j);
			ImageModel item = new ImageModel();
			item.setSourcePath(imgMap.get("imgpath").toString());
			item.setId(imgMap.get("pictures_id").toString());
			images.add(item);
		}
		
		ecv.setContentData(viewData, images);
		
		new InitPhotoTask().execute(ecv);
	}
		
	/**
	 * Downloads the photos of one part off the main thread and stores each bitmap in its
	 * ImageModel; display then runs on the main thread. A part without photos returns null, so
	 * only the dialog is dismissed.
	 */
	private class InitPhotoTask extends AsyncTask<Object, Void, Object>{

		@Override
		protected Object doInBackground(Object... args) {
			ExpandableContentView ecv = (ExpandableContentView) args[0];
			List<ImageModel> imgList = ecv.getImgDataList();
			if(imgList!=null && imgList.size()>0){
				for(int i=0;i<imgList.size();i++){
					ImageModel item = imgList.get(i);
					// Each image is requested at full screen width by 220dp of height.
					int width = new ScreenInfo(mContext).width;
					int height = Utils.dip2px(mContext, 220);
					Bitmap bm = MyBitmapUtils.downloadBitmap(item.getSourcePath(),width,height);
					item.setSourceBitmap(bm);
				}
				return ecv;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object obj) {
			if(obj!=null){
				ExpandableContentView ecv = (ExpandableContentView) obj;
				ecv.display();
			}
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Posts raider_id and dayno to look up the day's parts. The catch only covers exceptions
	 * raised while the request is being built or sent; server errors are handled in the callbacks.
	 */
	private class InitDataTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				RequestParams params = new RequestParams();
				params.addBodyParameter("raider_id", dayModel.getStrategyId());
				params.addBodyParameter("dayno", dayModel.getDayNo());
				Log.d("devlog", "dayno:"+dayModel.getDayNo()+"----straId:"+dayModel.getStrategyId());
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST, Config.Http_URL+ Config.WEB_FIND_DAY_BY_ID, params,
					    new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Map<String,Object> strMap = JSONDataForm.getJsonData(responseInfo.result);
							Log.d("devlog", "edit day find back:"+responseInfo.result);
							if(strMap!=null){
								// Only result 01 goes on to parse listcontent; any other result,
								// or a body that does not parse, shows the load-failure toast and
								// closes the dialog.
								if(strMap.get("result").equals("01")){
									List<Map<String,Object>> rusultList = JSONDataForm.getDataFromServerMap(strMap.get("listcontent").toString());
									initEditView(rusultList);
								}else{
									Toast.makeText(getApplicationContext(), "加载数据失败", Toast.LENGTH_SHORT).show();
									progressDialog.dismiss();
								}
							}else{
								Toast.makeText(getApplicationContext(), "加载数据失败", Toast.LENGTH_SHORT).show();
								progressDialog.dismiss();
							}
							
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(getApplicationContext(), "加载数据失败", Toast.LENGTH_SHORT).show();
							progressDialog.dismiss();
						}
					});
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
	 * Counts only the current part's photos; other parts have their own cap.
	 */
	private int getAvailableSize(){
		return MAX_PHOTO_COUNT - currentPart.getImgDataList().size();
	}
	
	/**
	 * Both cases append ImageModels without an id to the current part. If the part is already
	 * saved, only the new photos are uploaded at once through AddPhotoTask. Otherwise the part is
	 * just redrawn, and the photos go up with the part in PostPartTask. resultCode is not checked
	 * here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case MyPhotoPicker.TAKE_PHOTO:
			if(myPhotoPicker!=null){
			    String photoPath = myPhotoPicker.cropPhoto();
			    if(photoPath!=null){
			    	ImageModel item = new ImageModel();
					item.setSourcePath(photoPath);
					
					currentPart.getImgDataList().add(item);
					if(currentPart.getContentId()!=null){
						List<ImageModel> photos = new ArrayList<ImageModel>();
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
				// The picker returns its selection under image_list.
				List<ImageModel> incomingDataList = data.getParcelableArrayListExtra("image_list");
				currentPart.getImgDataList().addAll(incomingDataList);
				if(currentPart.getContentId()!=null){
					List<ImageModel> photos = new ArrayList<ImageModel>();
					photos.addAll(incomingDataList);
					showProgressDialog(mContext, "正在上传图片...");
					new AddPhotoTask().execute(currentPart.getContentId(),photos);
				}else{
					currentPart.handlePhoto();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete:
			// Deletion needs at least two parts, so the stack is never emptied from this button.
			if(ecvList.size()>1){
				// A saved part (non-empty content id) is deleted on the server after confirmation;
				// an unsaved one is removed from the screen only.
				if(currentPart.getContentId()!=null && !(currentPart.getContentId().equals(""))){
					new DeleteWarningDialog(mContext, new MyDeleteCallback(DELETE_PART_OP))
							.show();
				}else{
					deletePartView(currentPart.getContentNo());
				}
			}else{
				Toast.makeText(mContext, "至少有一个景点!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.add:
			// Only null is checked here, while delete and save also treat an empty id as unsaved.
			if(currentPart.getContentId() == null){
				Toast.makeText(mContext, "请先保存当前景点!", Toast.LENGTH_SHORT).show();
			}else{
				this.addNextPartView();
			}
			break;
		case R.id.save:
			// Nothing is sent while the view reports empty data. A part with an id is modified,
			// and one without is created together with its photos.
			if(currentPart!=null && currentPart.isViewDataNotEmpty()){
				if(currentPart.getContentId()!=null && !currentPart.getContentId().equals("")){
					showProgressDialog(mContext, "正在修改景点...");
					new PostOpPartTask().execute(MODIFY);
				}else{
					showProgressDialog(mContext, "正在保存景点...");
					new PostPartTask().execute();
				}
			}
			
			break;
		case R.id.back:
			// The updated dayModel is returned under DAY_DATA with result code 3 only when the day
			// has an id, that is, after loading or after the first part was saved.
			if(dayModel.getId()!=null){
				Intent i = new Intent();
				i.putExtra("DAY_DATA", dayModel);
				setResult(3, i);
			}
			finish();
			break;
		default:
			break;
		}

	}
	
	private ExpandableContentView.ExpandableContentListener ecl = new ExpandableContentView.ExpandableContentListener(){

		@Override
		public void addPhoto() {
			// The picker is limited to the slots the current part has left.
			if (getAvailableSize() > 0) {
				myPhotoPicker = new MyPhotoPicker(DayStrategyEditor.this, mainPan,
						getAvailableSize());
			} else {
				Toast.makeText(mContext, "照片已经达到上限，不能再添加!",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void deletePhoto(int contentNo, final int position) {
			ImageModel item = currentPart.getImgDataList().get(position);
			if(item.getId()==null || item.getId().equals("")){
				currentPart.getImgDataList().remove(position);
				currentPart.handlePhoto();
			}else{
				// The only saved photo is not deleted yet: the part is flagged and redrawn, and
				// the server delete waits for a replacement. Example: [A] flagged, B added gives
				// [A,B], B is uploaded, then mHandler deletes index 0 (A), leaving [B].
				if(currentPart.getImgDataList().size()==1){
					currentPart.setLastPhotoDeleteState(true);
					currentPart.handlePhoto();
				}else{
					new DeleteWarningDialog(mContext, 
							new MyDeleteCallback(DELETE_PHOTO_OP,item.getId(),String.valueOf(position)))
							.show();
				}
			}
		}
		
		@Override
		public void foldOthers(int contentNo) {
			for(int i=0;i<ecvList.size();i++){
				ExpandableContentView ecview = ecvList.get(i);
				if(i!=contentNo){
					if(ecview.isExpanded()){
						ecview.expand(false);
					}
				}
			}
			
			currentPart = ecvList.get(contentNo);
		}
	};
	
	
	/**
	 * For a photo, the params hold the picture id and then its position; a part delete takes no
	 * params because PostOpPartTask reads currentPart.
	 */
	private class MyDeleteCallback implements DeleteWarningDialog.DeleteCallback{
		private int type;
		private String[] params;
		
		public MyDeleteCallback(int type,String...ids){
			this.type = type;
			this.params = ids;
		}
		
		@Override
		public void doDelete() {
			switch (type) {
			case DELETE_PART_OP:
				showProgressDialog(mContext, "正在删除景点...");
				new PostOpPartTask().execute(DELETE);
				break;
			case DELETE_PHOTO_OP:
				showProgressDialog(mContext, "正在删除图片...");
				new DeletePhotoTask().execute(params);
				break;

			default:
				break;
			}
			
		}
		
	}
	
	/**
	 * Sends pictures_id and, on success, removes the photo at the given index from whatever part
	 * is current when the response arrives.
	 */
	private class DeletePhotoTask extends AsyncTask<String, Void, Void>{
		
		@Override
		protected Void doInBackground(String... args) {
			final String picId = args[0];
			final int photoIndex = Integer.parseInt(args[1]);
			try {
				RequestParams params = new RequestParams();
				Log.d("devlog","picId:"+picId);
				params.addBodyParameter("pictures_id", picId);
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST, Config.Http_URL+ Config.WEB_DELETE_SPOT_PHOTO, params,
					    new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String restr  = JSONDataForm.getDataResult(responseInfo.result);
							Log.d("devlog","del pic back:"+restr);
							if(restr.equals("01")){
								currentPart.getImgDataList().remove(photoIndex);
								// Deleting index 0 ends the replacement sequence started in
								// deletePhoto, so the flag is cleared.
								if(photoIndex==0){
									if(currentPart.isLastPhotoDeleteState()){
										currentPart.setLastPhotoDeleteState(false);
									}
								}
								// No toast for index 0, which includes the replacement delete
								// started from mHandler.
								if(photoIndex>0)
									Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
								currentPart.handlePhoto();
								progressDialog.dismissForSuccess(null);
							}else{
								Toast.makeText(getApplicationContext(), "删除失败!", Toast.LENGTH_SHORT).show();
								progressDialog.dismiss();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(getApplicationContext(), "删除失败!", Toast.LENGTH_SHORT).show();
							progressDialog.dismiss();
						}
					});
			} catch(Exception ex){
				ex.printStackTrace();
				mHandler.sendEmptyMessage(COMMIT_FAILURE);
			}
			return null;
		}
	}
	
	/**
	 * Uploads new photos for an already saved part, sending its id as sysno with each file. A -1
	 * from uploadFile counts as failure. On 01 the response and the same ImageModel objects held
	 * by the part's list are passed to ImageModel.learnPhotoIds before success is posted.
	 */
	private class AddPhotoTask extends AsyncTask<Object, Void, Void>{
		
		@Override
		protected Void doInBackground(Object... params) {
			String partId = (String) params[0];
			List<ImageModel> photoList = (List<ImageModel>) params[1];
			try{
				
				ArrayList<File> files = new ArrayList<File>();
				Map<String, String> paramsb = new HashMap<String, String>();
				paramsb.put("sysno", partId);
				for(int i=0;i<photoList.size();i++){
					ImageModel item = photoList.get(i);
					File file = new File(item.getSourcePath());
					files.add(file);
				}
				String retes = MyHttpUtils.uploadFile(Config.Http_URL+Config.WEB_ADD_SPOT_PHOTO, paramsb, files);
				Log.d("devlog","add photo rest:"+retes);
				if(!retes.equals("-1")){
					Map<String, Object> resutMap = JSONDataForm
							.getJsonData(retes);
					System.out.println(resutMap.toString());
					if (resutMap != null && resutMap.get("result").equals("01")) {
						ImageModel.learnPhotoIds(retes, photoList);
						mHandler.sendEmptyMessage(ADD_PART_PHOTO_SUCCESS);
					} else {
						mHandler.sendEmptyMessage(COMMIT_FAILURE);
					}
				}else{
					mHandler.sendEmptyMessage(COMMIT_FAILURE);
				}
			
			}catch(Exception ex){
				if(progressDialog!=null){
					mHandler.sendEmptyMessage(COMMIT_FAILURE);
				}
				ex.printStackTrace();
			}
			return null;
		}
		
	}
	
	/**
	 * MODIFY posts title and content to the edit URL, and DELETE posts only to the delete URL.
	 * Both send as sysno the current part's content id, read when the task starts.
	 */
	private class PostOpPartTask extends AsyncTask<String, Void, Void>{
		
		@Override
		protected void onPostExecute(Void result) {
			
		}

		@Override
		protected Void doInBackground(final String... args) {
			String contentId = currentPart.getContentId();
			final String state = args[0];
			try {
				String url = "";
				RequestParams params = new RequestParams();
				if(state.equals(MODIFY)){
					url = Config.Http_URL+ Config.WEB_EDIT_STRATEGY_CONTENT;
					Map<String,String> viewparam = currentPart.getContentData();
					params.addBodyParameter("pic_title", viewparam.get("title"));
					params.addBodyParameter("content", viewparam.get("content"));
				}else if(state.equals(DELETE)){
					url = Config.Http_URL+ Config.WEB_DELETE_STRATEGY_CONTENT;
				}
				params.addBodyParameter("sysno", contentId);
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST,
						url, params,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								String restr = JSONDataForm
										.getDataResult(responseInfo.result);
								Log.d("devlog", "delete part back:" + restr);
								if (restr.equals("01")) {
									String msg = "";
									if(state.equals(DELETE)){
										msg = "删除成功";
										// A part delete also removes its view, which renumbers the
										// parts and makes the last one current.
										deletePartView(currentPart.getContentNo());
									}else if(state.equals(MODIFY)){
										msg = "修改成功";
									}
									Toast.makeText(getApplicationContext(), msg,
											Toast.LENGTH_SHORT).show();
									progressDialog.dismissForSuccess(null);
								} else {
									String msg = "";
									if(state.equals(DELETE)){
										msg = "删除失败!";
									}else if(state.equals(MODIFY)){
										msg = "修改失败!";
									}
									Toast.makeText(getApplicationContext(), msg,
											Toast.LENGTH_SHORT).show();
									progressDialog.dismiss();
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								String msgs = "";
								if(state.equals(DELETE)){
									msgs = "删除失败!";
								}else if(state.equals(MODIFY)){
									msgs = "修改失败!";
								}
								Toast.makeText(getApplicationContext(), msgs,
										Toast.LENGTH_SHORT).show();
								progressDialog.dismiss();
							}
						});
			} catch (Exception ex) {
				ex.printStackTrace();
				String msg = "";
				if(state.equals(DELETE)){
					msg = "删除失败!";
				}else if(state.equals(MODIFY)){
					msg = "修改失败!";
				}
				mHandler.sendEmptyMessage(COMMIT_FAILURE);
			}
			return null;
		}
		
	}
	
	/**
	 * Creates the current part on the server in one multipart upload: title, content, raider_id,
	 * dayno when known, and every photo file of the part.
	 */
	private class PostPartTask extends AsyncTask<Void, Void, Void>{
		
		@Override
		protected void onPostExecute(Void result) {
			
		}

		@Override
		protected Void doInBackground(Void... params) {
			try{
				ArrayList<File> files = new ArrayList<File>();
				Map<String, String> paramsb = new HashMap<String, String>();
				Map<String,String> viewparam = currentPart.getContentData();
				paramsb.put("pic_title", viewparam.get("title"));
				paramsb.put("content", viewparam.get("content"));
				paramsb.put("raider_id", dayModel.getStrategyId());
				if(dayNo!=null){
					paramsb.put("dayno", dayNo);
				}
				for(int i=0;i<currentPart.getImgDataList().size();i++){
					ImageModel item = currentPart.getImgDataList().get(i);
					File file = new File(item.getSourcePath());
					files.add(file);
				}
				String retes = MyHttpUtils.uploadFile(Config.Http_URL+Config.WEB_SAVE_STRATEGY_CONTENT, paramsb, files);
				Log.d("devlog","rest:"+retes);
				Map<String, Object> resutMap = JSONDataForm
						.getJsonData(retes);
				// The new part's sysno becomes its content id, and the returned dayno is kept for
				// later saves.
				if (resutMap != null && resutMap.get("result").equals("01")) {
					Map<String, Object> dataMap = JSONDataForm.getDataPage(retes);
					currentPart.setContentId(dataMap.get("sysno").toString());
					dayNo = dataMap.get("dayno").toString();
					ImageModel.learnPhotoIds(retes, currentPart.getImgDataList());
					// Saving the first part also defines the day: dayModel gets its id, dayno and
					// first image. get(0) expects the part to hold at least one photo.
					if(currentPart.getContentNo()==0){
						dayModel.setId(currentPart.getContentId());
						dayModel.setDayNo(dayNo);
						dayModel.setImage(currentPart.getImgDataList().get(0));
					}
					// On success the handler closes the dialog and appends a fresh empty part.
					mHandler.sendEmptyMessage(COMMIT_PART_SUCCESS);
				} else {
					mHandler.sendEmptyMessage(COMMIT_FAILURE);
				}
			}catch(Exception ex){
				if(progressDialog!=null){
					mHandler.sendEmptyMessage(COMMIT_FAILURE);
				}
				ex.printStackTrace();
			}
			return null;
		}
		
	}
	
	/**
	 * Created with the activity on the main thread, so results posted from doInBackground are
	 * handled where views can be changed.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMMIT_FAILURE:
				progressDialog.dismiss();
				Toast.makeText(mContext, "数据提交失败", Toast.LENGTH_SHORT).show();
				break;
			case COMMIT_PART_SUCCESS:
				progressDialog.dismissForSuccess(null);
				addNextPartView();
				break;
			case ADD_PART_PHOTO_SUCCESS:
				// While the flag is set, the old photo at index 0 is deleted now that its
				// replacement is uploaded; the dialog stays open until DeletePhotoTask closes it.
				if(currentPart.isLastPhotoDeleteState()){
					ImageModel item = currentPart.getImgDataList().get(0);
					new DeletePhotoTask().execute(item.getId(),"0");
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
	
	/**
	 * Collapses every part, then appends the new one at position count with label count+1 and
	 * number count. With 2 parts, the new one is index 2 and shows 3. count must equal ecvList's
	 * size, so mainPan should hold only part views.
	 */
	private ExpandableContentView addNextPartView(){
		ExpandableContentView ecv = new ExpandableContentView(mContext, "景点", ecl);
		int count = mainPan.getChildCount();
		for(int i=0;i<count;i++){
			View child = mainPan.getChildAt(i);
			if(child instanceof ExpandableContentView){
				ExpandableContentView ecview = (ExpandableContentView)child;
				if(ecview.isExpanded()){
					ecview.expand(false);
				}
			}
		}
		mainPan.addView(ecv, count, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		ecv.contentNoText.setText(String.valueOf(count+1));
		ecv.setContentNo(count);
		ecvList.add(ecv);
		currentPart = ecv;
		return ecv;
		
	}
	
	private void deletePartView(int no){
		int count = mainPan.getChildCount();
		// Renumbering is skipped when the last part is removed. Otherwise each later child at i
		// becomes number i-1 with label i: removing 1 of 3 makes child 2 number 1, labelled 2.
		if((count-1)!=no){
			for(int i=no+1;i<count;i++){
				View child = mainPan.getChildAt(i);
				if(child instanceof ExpandableContentView){
					ExpandableContentView ecview = (ExpandableContentView)child;
					ecview.setContentNo(i-1);
					ecview.contentNoText.setText(""+i);
				}
			}
		}
		
		mainPan.removeViewAt(no);
		ecvList.remove(no);
		// The last remaining part becomes current and is expanded.
		currentPart = ecvList.get(ecvList.size()-1);
		currentPart.expand(true);
	}

	private void showProgressDialog(Context context,String msg) {

		if (progressDialog == null)
			progressDialog = CustomProgressDialog
					.createDialog(context, msg);
		progressDialog.display();
	}
	
	/**
	 * Same lazy dialog, but sets the message from a resource id and opens it with show instead of
	 * display.
	 */
	private void showProgressBar(Context context, int msgId) {

		if (progressDialog == null)
			progressDialog = CustomProgressDialog
					.createDialog(context);
		progressDialog.setMessage(msgId);
		progressDialog.show();
	}
	
	@Override
	public void onBackPressed() {
		// Same result handling as the back button, so the caller gets the updated day either way.
		if(dayModel.getId()!=null){
			Intent i = new Intent();
			i.putExtra("DAY_DATA", dayModel);
			setResult(3, i);
		}
		finish();
	}
}
