/*
 * Shows and edits a user's profile: text fields, a grid of tags and a round head picture. The data
 * comes from the intent extra, or else from the first locally stored UserLocalData row, and a
 * background task posts the user id to the profile endpoint to fill the fields. Tapping the
 * picture starts a photo picker whose result is cropped to a square file at CROP_PATH, shown,
 * uploaded, then copied to private storage and written to the local database and the RongIM user
 * cache. Save validates the form and posts every field plus the comma-joined tags. One static
 * progress dialog is shared by the load, upload and submit flows.
 */
package cn.velvofen.app.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velvofen.app.R;
import cn.velvofen.app.other.utils.MapToNullUtil;
import cn.velvofen.app.upload.util.MyHttpUtils;
import cn.velvofen.app.util.Config;
import cn.velvofen.app.util.CustomProgressDialog;
import cn.velvofen.app.util.ImageModel;
import cn.velvofen.app.util.JSONDataForm;
import cn.velvofen.app.util.MyPhotoPicker;
import cn.velvofen.app.util.UserLocalData;
import cn.velvofen.app.util.UserTagChooser;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity handles clicks itself for the save, cancel, head picture and tag chooser views, and
 * onClick picks the branch by view id.
 */
public class PersonalInfoDetailsActivity extends Activity implements View.OnClickListener{

	private Context mContext;
	
	private EditText nickName, phoneNo, email, userName, business;
	private EditText address, vpyNo;
	
	private RelativeLayout rootView;
	private ImageView save;
	private Button tagChooserBt;
	private LinearLayout cancel;
	
	private GridView userTagGrid;
	
	private MyPhotoPicker myPhotoPicker;
	private CircleImageView headPic;
	private String CROP_PATH;
	private String tags;
	/**
	 * This field is static and each show method replaces it, so the handler and the callbacks only
	 * ever dismiss the dialog created most recently.
	 */
	private static CustomProgressDialog pd;
	
	private DbUtils db;
	
	private UserLocalData userLocalData;
	
	 /**
	  * Receives result codes from UploadImgTask and SubmitDataTask. Every message first dismisses
	  * pd, so a dialog must be shown before a message is sent. Codes 0 and 1 report upload success
	  * or failure, and 2 reports a successful profile submit. Any other code only dismisses.
	  */
	 Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				pd.dismiss();
				switch(msg.what) {
				case 0: Toast.makeText(mContext, "头像上传成功", Toast.LENGTH_SHORT).show();
				         break;
				case 1: Toast.makeText(mContext, "头像上传失败", Toast.LENGTH_SHORT).show();
			             break;
				case 2: Toast.makeText(mContext, "个人信息上传成功", Toast.LENGTH_SHORT).show();
				         break;
				}
			}
	};
	private TagGridAdapter tagAdapter;
	/**
	 * The adapter holds this list by reference, so changes to it appear in the grid only after
	 * notifyDataSetChanged.
	 */
	private List<UserTags> tagData;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
   	    this.mContext = this;
		// This call must come before setContentView, because Android rejects window features
		// requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_info_details);
		userLocalData = (UserLocalData)getIntent().getExtras().get("USER_LOCAL_DATA");
		db = DbUtils.create(mContext);
		// The crop output lives in the app-specific external files directory. startPhotoZoom
		// writes here, and onActivityResult case 2 and UploadImgTask read from here.
		CROP_PATH =  getExternalFilesDir(Environment.DIRECTORY_PODCASTS) + File.separator + "crop.jpg";
		// The views must exist before initData, which sets the head picture and fills the tag
		// list.
		initView();
		initData();
	}

	private void initView() {
		rootView = (RelativeLayout) findViewById(R.id.personal_info_root);
		headPic = (CircleImageView) findViewById(R.id.head_pic_mod);
		cancel = (LinearLayout) findViewById(R.id.cancel);
		save = (ImageView) findViewById(R.id.save);
		headPic.setOnClickListener(this);
		cancel.setOnClickListener(this);
		save.setOnClickListener(this);
		userName = (EditText) findViewById(R.id.user_name);
		phoneNo = (EditText) findViewById(R.id.phone_et);
		address = (EditText) findViewById(R.id.city_et);
		nickName = (EditText) findViewById(R.id.nick_name);
		vpyNo = (EditText) findViewById(R.id.vpy_no);
		email = (EditText) findViewById(R.id.email);
		business = (EditText) findViewById(R.id.business);
		
		tagChooserBt = (Button) findViewById(R.id.choose_tag);
		tagChooserBt.setOnClickListener(this);
		userTagGrid = (GridView) findViewById(R.id.user_tag_list);
		tagData = new ArrayList<UserTags>();
	    tagAdapter = new TagGridAdapter(tagData);
		userTagGrid.setAdapter(tagAdapter);
	}

	private void initData() {
		// Without an intent extra, the record falls back to the first stored row. A DbException
		// leaves it null, and the screen then stays empty.
		if(userLocalData == null) {
			try {
				userLocalData = db.findFirst(Selector.from(UserLocalData.class));
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		if(userLocalData != null) {
			String userId = userLocalData.getUserId();
			// Loading starts only for a non-empty user id. Otherwise no dialog is shown and the
			// fields stay blank.
			if(userId != null && !userId.equals("")) {
				initProgressBar(mContext);
				// Shows the cached head picture at once, before the network reply, but only if the
				// local file still exists.
				realImgPath = userLocalData.getHeadPicPath();
				if(realImgPath!= null && !realImgPath.equals("")) {
				     File realImg = new File(realImgPath);
				     if(realImg.exists()) {
				            Bitmap bm = BitmapFactory.decodeFile(realImgPath);
				            headPic.setImageBitmap(bm);
				     }
				}
				// InitDataTask cancels the dialog opened above on success, on failure and on
				// exception.
				new InitDataTask().execute(userId);
			}
		}
	}
	
	private void initProgressBar(Context context) {
		pd = CustomProgressDialog.createDialog(context, "正在加载用户信息...");
		pd.display();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.save:
			  saveData();
			break;
		case R.id.cancel:
			finish();
			break;
		case R.id.head_pic_mod:
			// The picker's results come back to onActivityResult under request codes 0 and 1.
			myPhotoPicker = new MyPhotoPicker(this,getWindow().getDecorView(),1);
			break;
		case R.id.choose_tag:
			// The chooser receives the current tags. Its callback refills tagData with only the
			// tags still checked and then refreshes the grid.
			UserTagChooser utc = new UserTagChooser(mContext, tagData, new UserTagChooser.PopWinCallback() {

				@Override
				public void submitData(List<UserTags> tagList) {
					tagData.clear();
					for(UserTags ut:tagList) {
						if(ut.isChecked()) {
							tagData.add(ut);
						}
					}
					tagAdapter.setUserTagData(tagData);
					tagAdapter.notifyDataSetChanged();
				}
			});
			utc.showAtLocation(rootView, Gravity.CENTER, 0,0);
		}
		
	}

	private void  saveData() {
		// A null record means neither the intent nor the database supplied one.
		if(userLocalData == null) {
			Toast.makeText(this,"服务端数据异常,无法进行操作",Toast.LENGTH_SHORT).show();
			return;
		}
		// The checks run in order: head picture path, then nickname, then phone format. Only the
		// first failing check is reported.
		if(userLocalData.getHeadPicPath() == null || userLocalData.getHeadPicPath().equals("")) {
			Toast.makeText(this,"请上传头像！",Toast.LENGTH_SHORT).show();
		} else if(nickName.getText().toString().equals("")) {
			Toast.makeText(this,"昵称不能为空！" ,Toast.LENGTH_SHORT).show();
		}else if(!phoneNo.getText().toString().equals("")){
			// The pattern accepts exactly 11 digits with an allowed prefix. For example,
			// 13812345678 passes via 13[0-9], while 15412345678 fails because 15 may not be
			// followed by 4.
			String regExp = "^((13[0-9])|14[5,7]|(15[^4,\\D])|17[6-8]|(18[0-9]))\\d{8}$";
			Pattern p = Pattern.compile(regExp);
			Matcher m   =   p.matcher(phoneNo.getText().toString().trim());
			if (!m.find()) {
				Toast.makeText(this, "请填写11位手机号！" ,Toast.LENGTH_SHORT).show();
				return;
			}
			// Both submit branches show the dialog first, and the task's callbacks cancel it.
			showProgressBar(mContext);
			new SubmitDataTask().execute();
		}else {
			showProgressBar(mContext);
			new SubmitDataTask().execute();
		}
	}

	/**
	 * path is the crop file and picUrl is the server URL of the uploaded picture. Nothing happens
	 * if the crop file no longer exists.
	 */
	private void savePic2Local(String path,String picUrl) {
		File cropFile  = new File(path);
		if(cropFile.exists()) {
			// The permanent copy sits in a personal folder under the app's data directory and is
			// always named head_pic.jpg, so each new upload replaces the previous picture.
			String realImgFolderPath = getFilesDir().getParent() + File.separator +  "personal";
		    realImgPath = realImgFolderPath + File.separator +  "head_pic.jpg";
			File realImgFolder = new File(realImgFolderPath);
			File realImg = new File(realImgPath);
			try {
				if(!realImgFolder.exists()) {realImgFolder.mkdirs();}
				// Deleting the old file before creating it leaves an empty file for the copy below
				// to fill.
				if(realImg.exists()) {realImg.delete();}
				realImg.createNewFile();
				
				String prog = "chmod 777 " + realImg + " && busybox chmod 777 " + realImg;
				Runtime.getRuntime().exec(prog);
				
				FileInputStream fis = new FileInputStream(cropFile);
                FileOutputStream fos = new FileOutputStream(realImgPath);
                byte[] buffer = new byte[2048];
                // Copies the file in 2048-byte chunks until read returns -1 at the end of the
                // stream.
                while (true) {
                    int count = fis.read(buffer);
                    if (count <= 0) {
                        break;
                    }
                    fos.write(buffer, 0, count);
                }
                fos.close();
                fis.close();
                // The crop file is removed only after a complete copy. If an IOException occurs
                // earlier, the file stays and the record is not updated.
                cropFile.delete();
                
                // Storing the path lets saveData's head picture check pass. The database and the
                // RongIM cache are then updated from the same record.
                userLocalData.setHeadPicPath(realImgPath);
                userLocalData.setHeadPicUrl(picUrl);
                db.update(userLocalData);
                updataIMInfo();
			} catch (IOException e) {
				e.printStackTrace();
			}  catch (DbException e) {
	    		e.printStackTrace();
	    	}
			
		}
		
	}
	/**
	 * Path of the permanent head picture copy. initData sets it from the stored record and
	 * savePic2Local sets it after an upload.
	 */
	private String realImgPath;
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Any result other than a cancel is handled, including results whose data is null.
    	if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case 0:
				if(myPhotoPicker != null) {
					// cropPhoto returns the path of the photo the picker produced, and that file
					// must exist before cropping starts.
					String photoPath = myPhotoPicker.cropPhoto();
					if(photoPath != null) {
						File tempFile =new File(photoPath);
						if(tempFile.exists())
							startPhotoZoom(Uri.fromFile(tempFile));
					}
				}
				break;
			case 1:
				if (data != null) {
					// Only the first selected image is used.
					List<ImageModel> imgDataList = data.getParcelableArrayListExtra("image_list");
					if(imgDataList != null && imgDataList.size() > 0) {
						ImageModel mImageModel = imgDataList.get(0);
						String photoPath = mImageModel.getSourcePath();
						if(photoPath != null) {
							File tempFile =new File(photoPath);
							if(tempFile.exists())
								startPhotoZoom(Uri.fromFile(tempFile));
						}
					}
				}
				break;
			// 取得裁剪后的图片
			case 2:
				// The crop activity writes into CROP_PATH, and the file must be present before it
				// is shown and uploaded.
				File cropFile  = new File(CROP_PATH);
				if(cropFile.exists()) {
					getImageToView();
					uploadImag();
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getImageToView() {
		Bitmap bm = BitmapFactory.decodeFile(CROP_PATH);
		headPic.setImageBitmap(bm);
	}
     
    private void uploadImag() {
    	// The upload needs a non-empty user id, because the id is the only form field sent with
    	// the file.
    	if(userLocalData != null && userLocalData.getUserId() != null && !userLocalData.getUserId().equals("")) {
    		showProgressPicBar(mContext);
    		new UploadImgTask().execute(userLocalData.getUserId());
    	} else {
    		Toast.makeText(mContext, "服务器异常，无法上传头像!", Toast.LENGTH_SHORT).show();
    	}
    }
    /** 
     * 裁剪图片方法实现
     * 
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
    	// The output file is created ahead of time so its URI can be given to the crop activity as
    	// the save target.
    	File file = new File(CROP_PATH);
    	if(!file.exists()) {
    		try {
				file.getParentFile().mkdirs();
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    	Uri saveUri = Uri.fromFile(file);
		// The crop result returns to onActivityResult as request code 2, with a 1:1 image of 200
		// by 200 pixels written to CROP_PATH.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("output", saveUri);
		startActivityForResult(intent, 2);
	}
    
    /**
     * Returns true only when the external storage state equals MEDIA_MOUNTED.
     */
    public static boolean hasSdcard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
    
    private void updataIMInfo() {
    	// Refreshes RongIM's cached user info with the user id and a name that defaults to an
    	// empty string. The picture URI is left null when no URL is stored.
    	if(RongIM.getInstance() != null) {
    		Uri uri = null; String userName = "";
    		if(userLocalData.getHeadPicUrl()!= null) 
    			uri = Uri.parse(userLocalData.getHeadPicUrl());
    		if(userLocalData.getUserName() != null)
    			userName = userLocalData.getUserName();
    		RongIM.getInstance().refreshUserInfoCache(new UserInfo(userLocalData.getUserId(),userName,uri));
    	}
    	
    }
    
    /**
     * Rebuilds tagData from a comma-separated string and marks each tag as checked, so "a,b"
     * yields two tags. String.split drops trailing empty entries, so "a,b," also yields two.
     */
    private void initUserTag(String tags){
    	tagData.clear();
    	String[] tagArray = tags.split(",");
    	for(int i=0;i<tagArray.length;i++) {
    		String name = tagArray[i];
    		UserTags ut = new UserTags();
    		ut.setName(name);
    		ut.setChecked(true);
    		tagData.add(ut);
    	}
    	
    	tagAdapter.setUserTagData(tagData);
	    tagAdapter.notifyDataSetChanged();
    }
	/**
	 * Starts the HTTP request from a background thread. The RequestCallBack then fills the fields
	 * and cancels the load dialog.
	 */
	private class InitDataTask extends AsyncTask<String, Void,Void > {

		@Override
		protected Void doInBackground(String... params) {
			try {
				RequestParams params1 = new RequestParams();
				params1.addBodyParameter("USER_ID", params[0]);
				HttpUtils http = new HttpUtils();
				
				http.send(HttpRequest.HttpMethod.POST, Config.USER_INFO_URL, params1, new RequestCallBack<String>() {

				    @Override
				    public void onSuccess(ResponseInfo<String> responseInfo) {
				    	String restr = JSONDataForm.getDataResult(responseInfo.result);
				    	// A result code of "01" marks success. Any other code only cancels the
				    	// dialog.
				    	if(restr.equals("01")) {
				    		Map<String,Object> pageMap = JSONDataForm.getDataPage(responseInfo.result);
				    		Log.d("bob", "restr:" + pageMap);
				    		if(pageMap != null) {
				    			Map<String,String> strMap = MapToNullUtil.getMapFrom(pageMap);
				    			if(strMap != null && strMap.size() > 0) {
				    				Object nameobj = strMap.get("USERNAME");
				    				// Values starting with "JCSH" are not shown, so the field
				    				// stays empty.
				    				if(nameobj != null && !nameobj.toString().startsWith("JCSH")) {
						    			userName.setText(nameobj.toString());
				    				}
				    				nameobj = strMap.get("NAME");
				    				if(nameobj != null && !nameobj.toString().startsWith("JCSH")) {
						    			nickName.setText(nameobj.toString());
				    				}
									nameobj = strMap.get("LABEL");
									if(nameobj != null && !nameobj.toString().equals("")) {
										initUserTag(nameobj.toString());
									}
									
									// These fields are set even when a key is absent, and a
									// missing value gives an empty field.
									vpyNo.setText(strMap.get("VPYCODE"));
									phoneNo.setText(strMap.get("PHONE"));
									email.setText(strMap.get("EMAIL"));
									address.setText(strMap.get("ADDRESS"));
									business.setText(strMap.get("PRESENT"));
				    			}
				    		}
					
						} 
				    	pd.cancel();
				    }


				    @Override
				    public void onFailure(HttpException error, String msg) {
				    	pd.cancel();
				    }

				});
			} catch (Exception ex) {
				ex.printStackTrace();
				if(pd != null)
				     pd.cancel();
			}
			
			return null;
		}
		
	}
	
	

	
	
	/**
	 * Uploads the crop file, with the user id, through MyHttpUtils. It reports message 0 only when
	 * the server returns "01" and a PICHEAD value. Every other outcome, including an exception,
	 * reports message 1.
	 */
	private class UploadImgTask extends AsyncTask<String, Void,Void > {

		@Override
		protected Void doInBackground(String... params) {
			Log.e("bob", "upload head img:" + params[0]);
			 try {
					Map<String, String> paramsb = new HashMap<String, String>();
					paramsb.put("USER_ID", params[0]);
					ArrayList<File> files = new ArrayList<File>();//要上传文件
				    File file = new File(CROP_PATH); 
					files.add(file);
					String reply = MyHttpUtils.uploadFile(Config.USER_HEAD_PIC_UPLOAD_URL, paramsb, files);
					Log.e("bob", "rest-pic:" + reply);
					if(JSONDataForm.getDataResult(reply).equals("01")) {
						Object pic = JSONDataForm.getDataPage(reply).get("PICHEAD");
						if(pic != null) {
							// The local copy is made before the success message is sent, so the
							// database is already updated when the toast appears.
							savePic2Local(CROP_PATH,pic.toString());
							mHandler.sendEmptyMessage(0);
						} else {
							mHandler.sendEmptyMessage(1);
						}
					} else {
						mHandler.sendEmptyMessage(1);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					mHandler.sendEmptyMessage(1);
					Log.d("bob", "exception:" + ex.getMessage());
				}
			return null;
		}
		
	}
	
	
   /**
    * Posts the form built by getParamsValuesMap. On "01" it sends message 2, stores the tags and
    * nickname on the local record, and closes the screen.
    */
   private class  SubmitDataTask extends AsyncTask<Void, Void,Void > {

	@Override
	protected Void doInBackground(Void... arg0) {
		try {
			RequestParams paramsb = getParamsValuesMap();
			HttpUtils http = new HttpUtils();
			
			
			http.send(HttpRequest.HttpMethod.POST, Config.USER_UPDATE_URL, paramsb, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String restr = JSONDataForm.getDataResult(responseInfo.result);
					Log.d("bob", "restr:" + restr);
					if(restr.equals("01")) {
						mHandler.sendEmptyMessage(2);
						// The local record is saved before the activity finishes.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									// getParamsValuesMap sets tags before the request is sent, so
									// here it holds the submitted LABEL.
									if(tags != null) {
										userLocalData.setUserTag(tags);
									}
									userLocalData.setUserName(nickName.getText().toString().trim());
									db.update(userLocalData);
									updataIMInfo();
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
						}).run();
						pd.cancel();
						finish();
					}
			    	pd.cancel();
			    }

			    @Override
			    public void onFailure(HttpException error, String msg) {
			    	System.out.println("错误");
			    	pd.cancel();
			    }
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return null;
	}
	   
   }
   
   
   private void showProgressBar(Context context) {
		pd = CustomProgressDialog.createDialog(context, "正在提交数据...");
		pd.display();
   }
   
   /**
    * Opens the dialog for the head picture upload, which mHandler dismisses when the upload ends.
    */
   private void showProgressPicBar(Context context) {
		pd = CustomProgressDialog.createDialog(context, "正在上传头像...");
		pd.display();
  }
   
   
   /**
    * Builds the submit body from the trimmed user name, nickname and phone, the untrimmed address,
    * introduction and email, and the stored user id and number. It also copies the user name field
    * onto the local record.
    */
   public RequestParams getParamsValuesMap() {
		RequestParams params1 = new RequestParams();
		params1.addBodyParameter("USER_ID",  userLocalData.getUserId());
		params1.addBodyParameter("USERNAME",  userName.getText().toString().trim());
		params1.addBodyParameter("NAME",  nickName.getText().toString().trim());
		params1.addBodyParameter("PHONE",  phoneNo.getText().toString().trim());
		params1.addBodyParameter("ADDRESS",  address.getText().toString());
		params1.addBodyParameter("PRESENT",  business.getText().toString());
		params1.addBodyParameter("NUMBER",  userLocalData.getNumber());
		params1.addBodyParameter("EMAIL",  email.getText().toString());
		
		userLocalData.setUserName(userName.getText().toString().trim());
		// LABEL is the comma-joined tag names, or "" when no tag is left.
		if(tagData != null && tagData.size() > 0)
		{       StringBuilder sb = new StringBuilder();
			    // i counts the names appended so far, so a comma goes only between names: tags A,
			    // B and C give "A,B,C".
			    int i=0;
		        for(UserTags ut:tagData) {
		        	sb.append(ut.getName());
		        	i++;
		        	if(i<tagData.size()) sb.append(",");
		        }
				Log.d("bob", "label:" + sb.toString());
				tags = sb.toString();
				params1.addBodyParameter("LABEL",  tags);
				
			}
		else {
			tags = "";
			params1.addBodyParameter("LABEL", tags);
		}
		return params1;
   }
   
   
   
	/**
	 * Shows each tag name in a user_tag_item view. getView reads the tags straight from the list
	 * by position.
	 */
	private class TagGridAdapter extends BaseAdapter {
		
		private List<UserTags> userTagData;

		public TagGridAdapter(List<UserTags> data) {
			userTagData = data;
		}

		/**
		 * Only swaps the list reference, so callers still have to call notifyDataSetChanged.
		 */
		public void setUserTagData(List<UserTags> userTagData) {
			this.userTagData = userTagData;
		}

		@Override
		public int getCount() {
			return userTagData.size();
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
		public View getView(int position, View v, ViewGroup parent) {
			// Inflates a new item only when no recycled view is passed in.
			if (v == null) {
				v = LayoutInflater.from(mContext).inflate(R.layout.user_tag_item , null);
			}
			TextView tv = (TextView) v.findViewById(R.id.user_tag_name);
			UserTags ut = userTagData.get(position);
			tv.setText(ut.getName());
			return v;
		}

	}
 
}
