/*
 * Runs the sign-up screen for one activity. The activity id and an ActInfo record come from the
 * launching intent; ActInfo fills the name, distance, date, time, count and poster fields, and a
 * captcha bitmap comes from VerificationCode. On save, the inputs are checked in a fixed order.
 * Only when every check passes does PostDataTask send a POST that includes the first locally
 * stored UserLocalData row. The response callbacks turn the server's result code into a toast and
 * either close or keep the screen. progressDialog is shared by onClick and those callbacks.
 */
package cn.velvofen.app.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.velvofen.app.R;
import cn.velvofen.app.bean.ActInfo;
import cn.velvofen.app.util.Config;
import cn.velvofen.app.util.CustomProgressDialog;
import cn.velvofen.app.util.JSONDataForm;
import cn.velvofen.app.util.UserLocalData;
import cn.velvofen.app.util.VerificationCode;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class ActSignUp extends Activity implements View.OnClickListener {
	private EditText verCode, userName, phoneNo, actName,
			actDistance, actDate, actTime;
	private ImageView vcode, headImage;
	private CustomProgressDialog progressDialog=null;
	private String actId;
	private ActInfo actinfo;
	private TextView acthavenum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		actId=getIntent().getStringExtra("ACTIVITY_ID");	
		actinfo=(ActInfo) getIntent().getSerializableExtra("actinfo");
		// The lines below use actinfo without a null check, so the intent must carry it even when
		// ACTIVITY_ID is present.
		if(actId==null) actId=actinfo.getSysno();	// the detail screens of guides and footprints pass actinfo only
		System.out.println("=======actId======="+actId);
		setContentView(R.layout.sign_up);
		vcode = (ImageView) findViewById(R.id.veri_code);
		// The same image is redrawn when tapped and after a wrong entry, and onClick checks the
		// typed text against VerificationCode.getOriginalCode().
		vcode.setImageBitmap(VerificationCode.createCode());
		vcode.setOnClickListener(this);

		ImageView signUpBt = (ImageView) findViewById(R.id.save);
		signUpBt.setOnClickListener(this);

		ImageView cancel = (ImageView) findViewById(R.id.back);
		cancel.setOnClickListener(this);

		verCode = (EditText) findViewById(R.id.ver_code);
		userName = (EditText) findViewById(R.id.user_name);
		phoneNo = (EditText) findViewById(R.id.act_phone);
		
		actName=(EditText) findViewById(R.id.act_name);
		actName.setText(actinfo.getActname());
		
		actDistance=(EditText) findViewById(R.id.act_distance);
		actDistance.setText(actinfo.getActdistance());
		
		actDate=(EditText) findViewById(R.id.act_date);
		actDate.setText(actinfo.getActdate());
		
		actTime=(EditText) findViewById(R.id.act_time);
		actTime.setText(actinfo.getActtime());
		
		acthavenum=(TextView) findViewById(R.id.acthavenum);
		acthavenum.setText(actinfo.getActnum());
		
		headImage = (ImageView) findViewById(R.id.act_image);
		getPostImage(ActSignUp.this.getApplicationContext(), headImage,actinfo.getImageurl());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			Log.d("bob", "vcode:" + VerificationCode.getOriginalCode());
			// The checks run in order and stop at the first failure, which gets focus and a toast.
			// They test only for an exactly empty string, so input of only spaces passes, and the
			// captcha match uses String.equals, so case and spaces count.
			if (userName.getText().toString().equals("")) {
				userName.requestFocus();
				Toast.makeText(ActSignUp.this, "姓名不能为空", Toast.LENGTH_SHORT)
						.show();
			} else if (phoneNo.getText().toString().equals("")) {
				phoneNo.requestFocus();
				Toast.makeText(ActSignUp.this, "手机号不能为空", Toast.LENGTH_SHORT)
						.show();
			} else if (verCode.getText().toString().equals("")) {
				verCode.requestFocus();
				Toast.makeText(ActSignUp.this, "验证码不能为空", Toast.LENGTH_SHORT)
						.show();
			} else if (!verCode.getText().toString()
					.equals(VerificationCode.getOriginalCode())) {
				Toast.makeText(ActSignUp.this, "验证码输入错误", Toast.LENGTH_SHORT)
						.show();
				// A new captcha is drawn after a mismatch, so the next attempt must match the new
				// image; the wrong text stays in the field.
				vcode.setImageBitmap(VerificationCode.createCode());
			} else {
				// The dialog is created on the first submission and reused by later ones.
				if(progressDialog==null){
					progressDialog = CustomProgressDialog
							.createDialog(this);
				}
		        progressDialog.setMessage("正在提交报名数据...");
		        progressDialog.show();
		        
		        // A new task is needed for each submission because an AsyncTask instance can
		        // execute only once.
		        new PostDataTask().execute();
			}
			
			break;
		case R.id.back:
			finish();
			break;
		case R.id.veri_code:
			vcode.setImageBitmap(VerificationCode.createCode());
			break;
		}
	}
	
	
	public void getPostImage(Context context, ImageView imageview,
			String imgUrl) {
		BitmapUtils bitmapUtils = new BitmapUtils(context);

		// 使用BitmapDisplayConfig()对象
		BitmapDisplayConfig bigPicDisplayConfig = new BitmapDisplayConfig();
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, and the size cap keeps
		// large posters from being decoded at full resolution.
		bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		// 获取屏幕的分辨率，并按照适当比例进行显示
		bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(context));

		// Both overrides only call super, so loading and display keep the library's default
		// behaviour.
		BitmapLoadCallBack<ImageView> callback = new DefaultBitmapLoadCallBack<ImageView>() {
			@Override
			public void onLoadStarted(ImageView container, String uri,
					BitmapDisplayConfig config) {
				super.onLoadStarted(container, uri, config);
			}

			@Override
			public void onLoadCompleted(ImageView container, String uri,
					Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				super.onLoadCompleted(container, uri, bitmap, config, from);
			}
		};

		// A null or absolute URL passes through unchanged, and "https" also matches the "http"
		// prefix. A bare name such as "a.jpg" becomes Http_URL + web_IMG_URL +
		// "?path=uploadFiles/uploadShrinkage/a.jpg".
		String url = imgUrl == null || imgUrl.startsWith("http") ? imgUrl : Config.Http_URL
				+ Config.web_IMG_URL + "?path=" + "uploadFiles/uploadShrinkage/"
				+ imgUrl;
		System.out.println(url);
		bitmapUtils.display(imageview, url, bigPicDisplayConfig, callback);
	}
	
	
	private class PostDataTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			try{
				RequestParams reqParams = new RequestParams();
				reqParams.addBodyParameter("activityid", actId);
				
				// If no UserLocalData row is stored, findFirst gives null and the next line
				// throws. The catch below then reports failure and closes the dialog.
				DbUtils db=DbUtils.create(ActSignUp.this);
				UserLocalData userLocalData=db.findFirst(Selector.from(UserLocalData.class));	
				reqParams.addBodyParameter("username",userLocalData.getUserName());
				reqParams.addBodyParameter("userid",userLocalData.getUserId());
				reqParams.addBodyParameter("phone", phoneNo.getText().toString());
				reqParams.addBodyParameter("realname", userName.getText().toString());
				
				HttpUtils http = new HttpUtils();
				// send returns once the request is queued, so doInBackground ends at once and
				// onPostExecute has nothing to handle; the outcome arrives only in these
				// callbacks.
				http.send(HttpRequest.HttpMethod.POST,
						Config.Http_URL + Config.web_RRHD_USERCJ,
						reqParams,new RequestCallBack<String>() {

							@Override
							public void onStart() {
								
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								// "01" means success, "03" means the user already signed up and
								// the screen closes, and any other code counts as a failure and
								// keeps the screen open for another try.
								String restr=JSONDataForm.getDataResult(responseInfo.result);
								if(restr.equals("01")){
									Toast.makeText(getApplicationContext(), "报名成功", Toast.LENGTH_SHORT).show();
									progressDialog.dismissForSuccess(new CustomProgressDialog.DisplaySuccessCallback() {
										
										@Override
										public void cancel() {
											// Result code 100 is set only on this path. It runs
											// after dismissForSuccess invokes cancel, which tells
											// the caller the sign-up went through.
											setResult(100);
											ActSignUp.this.finish();
										}
									});
								}else if(restr.equals("03")){
									Toast.makeText(getApplicationContext(), "对不起，您已经报过名了", Toast.LENGTH_SHORT).show();
									progressDialog.dismiss();
									ActSignUp.this.finish();
								}else{
									Toast.makeText(getApplicationContext(), "报名失败!", Toast.LENGTH_SHORT).show();
									progressDialog.dismiss();
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// A transport failure leaves the form filled in, so the user can
								// submit again.
								Toast.makeText(getApplicationContext(), "报名失败!", Toast.LENGTH_SHORT).show();
								progressDialog.dismiss();						
							}
						});			
			}catch(Exception ex){
				// This catch covers building the parameters and the database lookup, not the
				// server response, which is handled in the callbacks.
				ex.printStackTrace();
				// Toasts need the UI thread; this runs on a background thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "报名失败!", Toast.LENGTH_SHORT).show();
						progressDialog.dismiss();
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
		}
		
	}
}
