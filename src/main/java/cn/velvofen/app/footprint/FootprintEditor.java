/*
 * Edits a footprint made of numbered places, each an ExpandablePartView holding a title, a text
 * and at most nine photos. When started with a "sysno" extra, it loads the saved places from the
 * server, builds one view per place and then downloads their thumbnails. Saving an unsaved place
 * uploads it with its photos, and the server returns the footprint id (fpId) and the place id.
 * Modify, delete and publish go through PostOpPartTask. currentPart is the place the buttons and
 * photo results act on, and ecvList mirrors the place views in mainPan so that each view's
 * contentNo is its index in both. Background work reports back through mHandler or the HTTP
 * callbacks, which share one reused progressDialog.
 */
package cn.velvofen.app.footprint;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Toast;

import cn.velvofen.app.R;
import cn.velvofen.app.footprint.FootprintTitleWindow.PopWinCallback;
import cn.velvofen.app.upload.util.MyHttpUtils;
import cn.velvofen.app.util.Config;
import cn.velvofen.app.util.CustomProgressDialog;
import cn.velvofen.app.util.CustomProgressDialog.DisplaySuccessCallback;
import cn.velvofen.app.util.DeleteWarningDialog;
import cn.velvofen.app.util.DeleteWarningDialog.DeleteCallback;
import cn.velvofen.app.util.ExpandablePartView;
import cn.velvofen.app.util.ExpandablePartView.ExpandablePartListener;
import cn.velvofen.app.util.ImageModel;
import cn.velvofen.app.util.JSONDataForm;
import cn.velvofen.app.util.MyBitmapUtils;
import cn.velvofen.app.util.MyPhotoPicker;
import cn.velvofen.app.util.UserLocalData;

import com.ralbetor.weipinyou.beans.ScreenInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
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

@SuppressLint({ "HandlerLeak", "InflateParams" })
public class FootprintEditor extends Activity implements OnClickListener  {
	// Type code given to MyDeleteCallback; it is the only case doDelete acts on.
	private static final int DELETE_PART_OP = 0;
	// DELETE, MODIFY and PUBLISH are the states PostOpPartTask takes as its first argument to pick
	// the URL, the body fields and the toast text.
	private static final String DELETE = "delete";
	private static final String MODIFY = "modify";
	private static final String PUBLISH = "publish";
	private Context mContext;
	private LinearLayout mainPan;
	// Per-place photo cap; getAvailableSize subtracts the current count from it, so a place with 6
	// photos leaves 3 slots.
	private static final int MAX_PHOTO_COUNT = 9;
	// Index i holds the place whose contentNo is i; foldOthers and deletePartView depend on that
	// match.
	private List<ExpandablePartView> ecvList;
	// Changed by foldOthers, addNextPartView and deletePartView; save, add, delete, preview and
	// picked photos all use whichever place it points to at that moment.
	private ExpandablePartView currentPart;
	private MyPhotoPicker myPhotoPicker;
	private CustomProgressDialog progressDialog;
	private LinearLayout back;
	private ImageButton deleteBt;
	private ImageButton addBt;
	private ImageButton saveBt;
	private ImageButton publishBt;
	// COMMIT_PART_SUCCESS, ADD_PART_PHOTO_SUCCESS and COMMIT_FAILURE are the message codes that
	// mHandler switches on.
	private static final int COMMIT_PART_SUCCESS=1;
	private static final int ADD_PART_PHOTO_SUCCESS=2;
	private static final int COMMIT_FAILURE=0;
	// Null for a new footprint until the first successful PostPartTask stores the server's
	// track_id; publish refuses while it is null.
	private String fpId;//footprint id
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.footprint_editor);
		mContext=this;
		// The views must exist first, because loaded data is written into currentPart and new part
		// views.
		initView();
		
		initData();
	}
		
	private void initView(){		
		currentPart=(ExpandablePartView)findViewById(R.id.part1);
		currentPart.setContentNo(0);
		currentPart.setmListener(ecl);
		currentPart.setExpanded(true);
		ecvList=new ArrayList<ExpandablePartView>();
		ecvList.add(currentPart);
		
		mainPan=(LinearLayout)findViewById(R.id.content_part_pan);	
		
		deleteBt=(ImageButton)findViewById(R.id.delete);
		addBt=(ImageButton)findViewById(R.id.add);
		saveBt=(ImageButton)findViewById(R.id.save);
		saveBt.setOnClickListener(this);
		addBt.setOnClickListener(this);
		deleteBt.setOnClickListener(this);
		back=(LinearLayout)findViewById(R.id.back);
		back.setOnClickListener(this);
		
		publishBt=(ImageButton)findViewById(R.id.publish);
		publishBt.setOnClickListener(this);
	}
	
	private void initData(){
		// Without the extra the editor starts with one empty place and loads nothing.
		fpId=this.getIntent().getStringExtra("sysno");//the footprint item id
		if(fpId!=null){
			// The dialog stays up until a failure path or InitPhotoTask.onPostExecute dismisses
			// it.
			showProgressDialog(mContext,"正在加载...");
			new InitDataTask().execute();
		}
	}
	
	// The background thread only builds and sends the request; the response is handled in the
	// callbacks below.
	private class InitDataTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... p) {
			try{
            	RequestParams params = new RequestParams();	
            	params.addBodyParameter("track_id", fpId);
            	System.out.println("===="+fpId);
            	
            	HttpUtils http=new HttpUtils();
            	http.send(HttpMethod.POST, Config.Http_URL+Config.WEB_FIND_FOOTPRINT_BY_ID, params,
                		new RequestCallBack<String>(){

        			@Override
        			public void onSuccess(ResponseInfo<String> responseInfo) {
        				System.out.println("edit day find back:"+responseInfo.result);
        				Map<String,Object> strMap=JSONDataForm.getJsonData(responseInfo.result);
        				if(strMap!=null){
        					// Any outcome other than result "01" with a parsed list shows the
        					// load-failure toast and closes the dialog; on success the dialog
        					// stays open for the photo downloads.
        					if(strMap.get("result").equals("01")){
        						Map<String,Object> dataMap=JSONDataForm.getDataPage(responseInfo.result);    
        						dataMap.get("ispublish");
        						// "listcontent" holds the JSON list of places, one map per place.
        						List<Map<String,Object>> rusultList=JSONDataForm.getDataFromServerMap(dataMap.get("listcontent").toString());
        						if(rusultList!=null){
        							initEditView(rusultList);
        						}else{
        							Toast.makeText(getApplicationContext(), "加载数据失败", Toast.LENGTH_SHORT).show();
        							progressDialog.dismiss();
        						}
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
			}catch(Exception ex){
				// The error is routed through mHandler so the dialog is dismissed on the thread
				// that owns it.
				if(progressDialog!=null){
					mHandler.sendEmptyMessage(COMMIT_FAILURE);
				}
				ex.printStackTrace();
			}	
			return null;
		}
	}
	
	// The first item fills the existing place 0, and each later item gets a new view from
	// addNextPartView, which also makes it current. So for 3 items the places are labelled 1, 2
	// and 3, and the third ends up current and expanded.
	private void initEditView(List<Map<String,Object>> dataList){
		// With nothing to show, no InitPhotoTask will run to close the dialog, so it is closed
		// here.
		if(dataList==null||dataList.size()<=0){
			progressDialog.dismiss();
			return;
		}
		for(int i=0;i<dataList.size();i++){
			if(i==0){				
				Map<String,Object> firstData=dataList.get(0);
				handlePartViewData(firstData, currentPart);
			}else{
				ExpandablePartView epv=addNextPartView();
				Map<String,Object> data=dataList.get(i);
				handlePartViewData(data, epv);
			}
		}
	}
	
	// Turns one server place into the view's text map plus a list of ImageModel, then starts the
	// thumbnail download for that view.
	private void handlePartViewData(Map<String,Object> data,ExpandablePartView epv){
		Map<String,String> viewData=new HashMap<String,String>();
		viewData.put("title", ""+data.get("title"));
		viewData.put("content", ""+data.get("content"));
		viewData.put("content_id", ""+data.get("trackinfo_id"));
		String picListStr=data.get("listpic").toString();
		List<Map<String,Object>> imgList=JSONDataForm.getDataFromServerMap(picListStr);
		List<ImageModel> images=new ArrayList<ImageModel>();
		
		// A missing or unparsable "listpic" is treated as a place with no photos.
		for(int j=0;imgList!=null&&j<imgList.size();j++){
			Map<String,Object> imgMap=imgList.get(j);
			ImageModel item=new ImageModel();
			// Each image keeps its remote address, which InitPhotoTask downloads, and its server
			// id "trackpic_id".
			item.setSourcePath(imgMap.get("picture").toString());
			item.setId(imgMap.get("trackpic_id").toString());
			images.add(item);
		}
		epv.setContentData(viewData,images);
		epv.setEdit(true);
		new InitPhotoTask().execute(epv);
	}
	
	// Downloads each image of one place off the main thread and then displays the place; every run
	// dismisses the shared dialog when it finishes.
	private class InitPhotoTask extends AsyncTask<Object, Void, Object>{

		@Override
		protected Object doInBackground(Object... p) {
			ExpandablePartView ecv=(ExpandablePartView)p[0];
			List<ImageModel> imgList=ecv.getImgDataList();
			if(imgList!=null&&imgList.size()>0){
				for(int i=0;i<imgList.size();i++){		
					ImageModel item=imgList.get(i);
					// The thumbnail is a third of the screen width at 4:3, so a 1080 px wide
					// screen gives 360 x 270.
					int width=new ScreenInfo(mContext).width/3;
					int height=width*3/4;
					Bitmap bm=MyBitmapUtils.downloadBitmap(item.getSourcePath(),width,height);
					item.setSourceBitmap(bm);
				}
				// The part is returned whether or not it has photos, so onPostExecute always
				// displays it.
				return ecv;
			}
			return ecv;
		}
		
		@Override
		protected void onPostExecute(Object obj) {
			if(obj!=null){
				ExpandablePartView ecv=(ExpandablePartView)obj;
				ecv.display();
			}
			progressDialog.dismiss();
		}
	}
	
	// Slots left in currentPart; addPhoto only opens the picker while this is above zero.
	private int getAvailableSize(){
		return MAX_PHOTO_COUNT-currentPart.getImgDataList().size();
	}
	
	// Request codes 0 and 1 bring back photos for currentPart, and code 3 answers previewPhoto.
	// resultCode is not checked.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case 0:			
			if(myPhotoPicker!=null){
				String photoPath=myPhotoPicker.cropPhoto();
				if(photoPath!=null){
					ImageModel item=new ImageModel();
					item.setSourcePath(photoPath);	
					// The photo is added locally first. If the place already has a server id, only
					// the new photo is uploaded; otherwise it is just redrawn and goes up with the
					// place on save.
					currentPart.getImgDataList().add(item);
					if(currentPart.getContentId()!=null){
						List<ImageModel> photos=new ArrayList<ImageModel>();
						photos.add(item);
						showProgressDialog(mContext, "正在上传图片...");			
						new AddPhotoTask().execute(currentPart.getContentId(), photos);	
					}else{//the part not exists in db
						currentPart.handlePhoto();
					}
					
				}
			}
			break;
			
		case 1:
			if(data!=null){
				// A list of images picked at once is handled like a single photo: it is appended,
				// then uploaded or just redrawn depending on whether the place is saved.
				ArrayList<ImageModel> incomingDataList=data.getParcelableArrayListExtra("image_list");
				currentPart.getImgDataList().addAll(incomingDataList);
				if(currentPart.getContentId()!=null){
					List<ImageModel> photos=new ArrayList<ImageModel>();
					photos.addAll(incomingDataList);
					showProgressDialog(mContext, "正在上传图片...");			
					new AddPhotoTask().execute(currentPart.getContentId(), photos);	
				}else{//the part not exists in db
					currentPart.handlePhoto();
				}
				
			}
			break;

		case 3:
			Log.e("bob","preview back");
			if(data!=null){
				Log.e("bob","data not null");
				// The preview returns the whole edited list, which replaces currentPart's photos;
				// returning without data empties the list.
				Bundle b=data.getBundleExtra("IMG_DATA_BUNDLE");
				ArrayList<ImageModel> imgData=b.getParcelableArrayList("IMG_DATA");
				Log.e("bob","preview back"+imgData.size());
				currentPart.getImgDataList().clear();
				currentPart.getImgDataList().addAll(imgData);
				currentPart.handlePhoto();
			}else{
				Log.e("bob","data is null");
				currentPart.getImgDataList().clear();
				currentPart.handlePhoto();
			}
			
			break;
		}
	}
	// params[0] is the saved place id and params[1] the photos to upload. The files are sent with
	// "sysno" set to that id, and a "-1" reply or a result other than "01" counts as failure.
	private class AddPhotoTask extends AsyncTask<Object, Void, Void>{

		@SuppressWarnings("unchecked")
		@Override
		protected Void doInBackground(Object... params) {	
			String partId=(String)params[0];
			List<ImageModel> photoList=(List<ImageModel>)params[1];
			try{
				ArrayList<File> files = new ArrayList<File>();
				Map<String,String> paramsb=new HashMap<String,String>();
				paramsb.put("sysno", partId);
				for(int i=0;i<photoList.size();i++){
					ImageModel item=photoList.get(i);
					File file=new File(item.getSourcePath());
					files.add(file);
				}		
				String retes=MyHttpUtils.uploadFile(Config.Http_URL+Config.WEB_ADD_SPOT_PHOTO,paramsb,files);
				Log.d("bob","add photo rest:"+retes);
				if(!retes.equals("-1")){				
					Map<String, Object> resutMap=JSONDataForm.getJsonData(retes);
					System.out.println(resutMap.toString());
					// On success the dialog closes and currentPart redraws its photos via
					// mHandler.
					if(resutMap!=null&&resutMap.get("result").equals("01")){
						mHandler.sendEmptyMessage(ADD_PART_PHOTO_SUCCESS);
					}else{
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
	
	// Sends currentPart as a new place: title, content, the local user id, track_id once fpId is
	// known, and every photo of the place as a file.
	private class PostPartTask extends AsyncTask<Void, Void, Void>{

		@SuppressWarnings("unchecked")
		@Override
		protected Void doInBackground(Void... params) {			
			try{
				ArrayList<File> files = new ArrayList<File>();
				Map<String,String> paramsb=new HashMap<String,String>();
				Map<String,String> viewparam=currentPart.getContentData();
				paramsb.put("title", viewparam.get("title"));
				paramsb.put("content", viewparam.get("content"));
				DbUtils db=DbUtils.create(mContext);
				try {
					// The user id comes from the first UserLocalData row; a DbException only
					// leaves user_id out of the request.
					UserLocalData u=db.findFirst(Selector.from(UserLocalData.class));
					paramsb.put("user_id", u.getUserId());
				} catch (DbException e) {
					e.printStackTrace();
				}
				// The first save omits track_id, so the reply's track_id is kept in fpId and every
				// later place is sent under the same footprint.
				if(fpId!=null){//already exists in db
					paramsb.put("track_id",fpId);
				}
				
				for(int i=0;i<currentPart.getImgDataList().size();i++){
					ImageModel item=currentPart.getImgDataList().get(i);
					File file=new File(item.getSourcePath());
					files.add(file);
				}		
				String retes=MyHttpUtils.uploadFile(Config.Http_URL+Config.WEB_SAVE_FOOTPRINT,paramsb,files);
				
				Log.d("bob","fp-rest:"+retes);
				Map<String, Object> resutMap=JSONDataForm.getJsonData(retes);
				if(resutMap!=null&&resutMap.get("result").equals("01")){
					Map<String,Object> dataMap=JSONDataForm.getDataPage(retes);
					Object idobj=dataMap.get("track_id");
					if(fpId==null){
						if(idobj!=null){
							fpId=idobj.toString();
						}
					}
					// With a place id, the place can now be modified, deleted after confirmation,
					// followed by another place, and given directly uploaded photos.
					currentPart.setContentId(dataMap.get("trackinfo_id").toString());
					mHandler.sendEmptyMessage(COMMIT_PART_SUCCESS);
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
	// One listener shared by every place view, so photo actions and folding always go through
	// currentPart and ecvList.
	private ExpandablePartListener ecl=new ExpandablePartListener() {

		@Override
		public void addPhoto() {
			if(getAvailableSize()>0){				
				// The picker is limited to the free slots, so with 7 photos it allows 2 more.
				myPhotoPicker=new MyPhotoPicker(FootprintEditor.this, mainPan, getAvailableSize());
			}else{
				Toast.makeText(mContext, "照片已经达到上限，不能再添加!", Toast.LENGTH_SHORT).show();
			}		
		}

		@Override
		public void previewPhoto(int position,boolean isEdit) {
			Log.e("bob","previewPhoto:"+position+"----"+isEdit);
			Intent i=new Intent(FootprintEditor.this, PreviewGellary.class);
			android.os.Bundle b=new android.os.Bundle();
			b.putInt("IMG_INDEX", position);
			b.putBoolean("IS_EDIT", isEdit);
		
			// The whole list goes to the preview; the edited list comes back in onActivityResult
			// case 3.
			b.putParcelableArrayList("IMG_DATA", currentPart.getImgDataList());
			i.putExtra("IMG_DATA_BUNDLE", b);
			startActivityForResult(i,3);
		}

		@Override
		public void foldOthers(int contentNo) {
			for(int i=0;i<ecvList.size();i++){
				ExpandablePartView ecview=ecvList.get(i);
				if(i==contentNo){
					continue;
				}
				if(ecview.isExpanded()){
					ecview.expand(false);
				}
			}
			currentPart=ecvList.get(contentNo);			
		}
		
	};

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.delete:
			// A place without a server id (null or empty) is removed only from the screen; a saved
			// one is removed after confirmation and a server DELETE.
			if(ecvList.size()>1){//make sure there is at least one part			
				if(currentPart.getContentId()==null||currentPart.getContentId().equals("")){//if the part not exists in db,just delete in UI
					deletePartView(currentPart.getContentNo());
				}else{
					new DeleteWarningDialog(mContext, new MyDeleteCallback(DELETE_PART_OP)).show();
				}		
			}else{
				Toast.makeText(mContext, "至少有一个地点!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.add:
			// A new place is only offered after the current one has a server id.
			if(currentPart.getContentId()==null){
				Toast.makeText(mContext, "请先保存当前地点!", Toast.LENGTH_SHORT).show();
				return;
			}
			addNextPartView();
			break;
		case R.id.save:
			// A place with a server id is modified; otherwise it is inserted. Nothing happens if
			// isViewDataNotEmpty is false.
			if(currentPart!=null&&currentPart.isViewDataNotEmpty()){
				if(currentPart.getContentId()!=null&&!currentPart.getContentId().equals("")){
					//modify
					showProgressDialog(mContext, "正在修改地点...");
					new PostOpPartTask().execute(MODIFY);
				}else{
					//insert
					showProgressDialog(mContext, "正在保存地点...");					
					new PostPartTask().execute();
				}
			}
			break;
		case R.id.back:
			finish();
			break;
		case R.id.publish:
			// Publishing needs a saved footprint; the title typed in the window becomes p[1] for
			// PUBLISH.
			if(fpId!=null){
				new FootprintTitleWindow(mContext, new PopWinCallback() {
					
					@Override
					public void submitData(String data) {
						showProgressDialog(mContext, "正在发布足迹...");
						new PostOpPartTask().execute(PUBLISH,data);						
					}
				}).showAtLocation(getWindow().getDecorView(),Gravity.CENTER, 0, 0);		
			}else{
				Toast.makeText(mContext, "至少有一个地点的信息!", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	// Collapses every expanded place, appends the new one at the end of mainPan and makes it
	// current. With 2 places the new one gets label "3" and contentNo 2. The contentNo matches the
	// ecvList index only while mainPan's children are all place views.
	private ExpandablePartView addNextPartView(){
		ExpandablePartView ecv=new ExpandablePartView(mContext,"地点",ecl);
		int count=mainPan.getChildCount();	
		for(int i=0;i<count;i++){
			View child=mainPan.getChildAt(i);
			if(child instanceof ExpandablePartView){
				ExpandablePartView ecview=(ExpandablePartView)child;
				if(ecview.isExpanded()){
					ecview.expand(false);
				}
			}
		}
		mainPan.addView(ecv, count,new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				  LinearLayout.LayoutParams.WRAP_CONTENT));
		ecv.contentNoText.setText(String.valueOf(count+1));
		ecv.setContentNo(count);
		ecvList.add(ecv);
		currentPart=ecv;
		return ecv;
	}
	
	// The type chosen at construction decides what doDelete starts after the user confirms.
	private class MyDeleteCallback implements DeleteCallback{
		private int type;
		private String[] params;
		
		public MyDeleteCallback(int type,String... p){
			this.type=type;
			params=p;
		}

		@Override
		public void doDelete() {
			switch(type){
			case DELETE_PART_OP:
				showProgressDialog(mContext, "正在删除地点...");
				new PostOpPartTask().execute(DELETE);
			}
		}
		
	}
	
	// Every place after no moves down one: the child at i gets contentNo i-1 and the one-based
	// label i. Removing index 1 of 0..3 gives old place 2 contentNo 1 and label "2". Afterwards
	// the last place becomes current and is expanded.
	private void deletePartView(int no){	
		int count=mainPan.getChildCount();
		if(count-1!=no){
			for(int i=no+1;i<count;i++){
				View child=mainPan.getChildAt(i);
				if(child instanceof ExpandablePartView){
					ExpandablePartView ecview=(ExpandablePartView)child;				
					ecview.setContentNo(i-1);
					ecview.contentNoText.setText(""+i);
				}
			}
		}
		mainPan.removeViewAt(no);
		ecvList.remove(no);
		currentPart=ecvList.get(ecvList.size()-1);
		currentPart.expand(true);
	}
	
	// Performs MODIFY, DELETE or PUBLISH for currentPart or the whole footprint, reading
	// currentPart's id once when the task starts.
	private class PostOpPartTask extends AsyncTask<String, Void, Void>{
		
		@Override
		protected Void doInBackground(String... p) {
			String contentId=currentPart.getContentId();
			// p[1] is read only for PUBLISH, where it carries the footprint title.
			final String state=p[0];//MODIFY , DELETE , PUBLISH
			try{
				String url="";
				RequestParams params = new RequestParams();
				if(state.equals(MODIFY)){
					url=Config.Http_URL+Config.WEB_EDIT_FOOTPRINT;
					Map<String,String> viewparam=currentPart.getContentData();
					params.addBodyParameter("title",viewparam.get("title"));
					params.addBodyParameter("content",viewparam.get("content"));
					params.addBodyParameter("trackinfo_id",contentId);
				}else if(state.equals(DELETE)){
					url=Config.Http_URL+Config.WEB_DELETE_FOOTPRINT;
					params.addBodyParameter("track_id",fpId);
					params.addBodyParameter("trackinfo_id",contentId);
				}else if(state.equals(PUBLISH)){
					url=Config.Http_URL+Config.WEB_PUBLISH_FOOTPRINT;
					params.addBodyParameter("track_id",fpId);
					params.addBodyParameter("title", p[1]);
				}
				
				HttpUtils http=new HttpUtils();
				http.send(HttpMethod.POST, url, params,
						new RequestCallBack<String>(){
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								try {
									
										String restr =JSONDataForm.getDataResult(responseInfo.result);	
										Log.d("bob","op part back:"+restr);
										// On result "01", DELETE also removes currentPart's view,
										// and PUBLISH closes the editor once the success display
										// is cancelled.
										if(restr.equals("01")){
											
											String msg="";
											if(state.equals(DELETE)){
												msg="删除成功";	
												deletePartView(currentPart.getContentNo());
												progressDialog.dismissForSuccess(null);
											}else if(state.equals(MODIFY)){
												msg="修改成功";
												progressDialog.dismissForSuccess(null);
											}else if(state.equals(PUBLISH)){
												msg="发布成功";
												progressDialog.dismissForSuccess(new DisplaySuccessCallback() {
													
													@Override
													public void cancel() {
														finish();
													}
												});
											}
											Toast.makeText(getApplicationContext(), msg,
													Toast.LENGTH_SHORT).show();
											
										}else{
											// On failure the state picks the text and the dialog
											// is closed, so a new save, delete or publish can show
											// it again.
											String msg="";
											if(state.equals(DELETE)){
												msg="删除失败!";										
											}else if(state.equals(MODIFY)){
												msg="修改失败!";
											}else if(state.equals(PUBLISH)){
												msg="发布失败!";
											}
											Toast.makeText(getApplicationContext(), msg,
													Toast.LENGTH_SHORT).show();
											progressDialog.dismiss();
										}
										
								} catch(Exception e){
									e.printStackTrace();
								}
								
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								String msgs="";
								if(state.equals(DELETE)){
									msgs="删除失败!";								
								}else if(state.equals(MODIFY)){
									msgs="修改失败!";
								}else if(state.equals(PUBLISH)){
									
									msgs="发布失败!";
								}
								Toast.makeText(getApplicationContext(), msgs,
									Toast.LENGTH_SHORT).show();
								progressDialog.dismiss();
							}
				});
			
					
			}catch(Exception ex){				
				ex.printStackTrace();
				// Reached when building or sending the request throws; the message is picked from
				// the state as in the callbacks.
				String msg="";
				if(state.equals(DELETE)){
					msg="删除失败!";								
				}else if(state.equals(MODIFY)){
					msg="修改失败!";
				}else if(state.equals(PUBLISH)){
					msg="发布失败!";
				}
				// the toast and the dialog belong to the main thread
				final String m=msg;
				runOnUiThread(new Runnable() {
				@Override
				public void run() {
				Toast.makeText(getApplicationContext(), m,
					Toast.LENGTH_SHORT).show();				
				progressDialog.dismiss();
				}});
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
		}
	}
	
	// Created with the activity on the main thread, so background tasks post their result codes
	// here to update the dialog and views.
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMMIT_FAILURE:
				progressDialog.dismiss();
				Toast.makeText(mContext, "数据提交失败", Toast.LENGTH_SHORT).show();
				break;
			case COMMIT_PART_SUCCESS:
				// After a new place is saved, an empty place is appended for the next one.
				progressDialog.dismissForSuccess(null);
				addNextPartView();
				break;
			case ADD_PART_PHOTO_SUCCESS:
				progressDialog.dismiss();
				// The photos were uploaded to an already saved place, so only the view is redrawn.
				currentPart.handlePhoto();
				break;
			default:
				break;
			}
		}
	};
	// One dialog is reused for every operation: it is created on the first call, and later calls
	// only change its message before showing it.
	private void showProgressDialog(Context context, String msg) {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(context, msg);
		} else {
			progressDialog.setMessage(msg);
		}
		progressDialog.display();
	}
	// Leaves at once; only what earlier saves sent to the server is kept.
	@Override
	public void onBackPressed() {
		finish();
	}
	
}
