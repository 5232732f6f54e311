/*
 * Lets the user type a comment on an item and POSTs it to a server endpoint. onCreate reads the
 * item's sysno and a type string from the launching intent, and the type picks the endpoint URL.
 * Tapping the submit area starts DiscussAddTask. The task reads the EditText and sends the form
 * through xUtils HttpUtils. The server's answer is handled only in the RequestCallBack. A result
 * code of "01" returns result code 2 with the sysno and closes the screen.
 */
package cn.velvofen.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.velvofen.app.R;
import cn.velvofen.app.other.utils.BusinessDate;
import cn.velvofen.app.util.Config;
import cn.velvofen.app.util.JSONDataForm;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;
import java.util.Map;

public class DiscussInfoActivity extends Activity {
	private ImageView mback_ret;
	public Context mContext;
	public EditText edit_text;
	public LinearLayout mdetails_userdz;
	 public String url;
	 public String sysno;
	 public String type;
	 
	 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both must be set before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.jcsh_disu_fb);
		mback_ret = ((ImageView)findViewById(R.id.Shoplist_back));
		edit_text=(EditText)findViewById(R.id.edit_text);
		MyOnClickListener onclicklistener=new MyOnClickListener();
		mback_ret.setOnClickListener(onclicklistener);
		mContext = this;
		mdetails_userdz=(LinearLayout)findViewById(R.id.mdetails_userdz);
		mdetails_userdz.setOnClickListener(onclicklistener);
		
		 // The type extra is matched by suffix only, so any prefix before, for example, SCENIC_ID
		 // still selects that endpoint. The four branches map to four different add paths appended
		 // to Config.Http_URL.
		 Intent intent = getIntent();
		 sysno=intent.getStringExtra("sysno");
		 type=intent.getStringExtra("type");
		 // 根据类型选择评论提交地址
		 if(type.endsWith("SCENIC_ID")){
			 url=Config.Http_URL + Config.web_RRLV_disu_add;
		 }else if(type.endsWith("DELICACY_ID")){
			 url=Config.Http_URL + Config.web_RRMW_disu_add;
		 }else if(type.endsWith("CUSTOMS_ID")){
			 url=Config.Http_URL + Config.web_RWFQ_disu_add;
		 }else if(type.endsWith("ACTIVTY_ID")){
			 url=Config.Http_URL + Config.web_RRHD_disu_add;
		 }
		 
		 
	}
	
	/**
	 * A single instance is shared by the back icon and the submit area. It dispatches on view id:
	 * back closes the screen, and submit starts a new DiscussAddTask on each tap.
	 */
	private class MyOnClickListener implements android.view.View.OnClickListener {
		
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.Shoplist_back) {
				finish();
			}if (id == R.id.mdetails_userdz) {
				DiscussAddTask task = new DiscussAddTask(DiscussInfoActivity.this);
				task.execute();
			}
			
		}
		
	}
	/**
	 * The enterList, msg and iAbsolutePage fields and onPostExecute are never used. All outcome
	 * handling happens in the HTTP callback built in doInBackground.
	 */
	private class DiscussAddTask extends AsyncTask<Void, Void, Void> {
		private Context ctx;
		private String msg;
		private List<Map<String, Object>> enterList;
		private int iAbsolutePage;

		public DiscussAddTask(Context ctx) {
			this.ctx = ctx;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				RequestParams rp = new RequestParams();
				String discuss =edit_text.getText().toString();
				// The posted sysno is a fresh millisecond timestamp. The item's own sysno from the
				// intent goes out as workid instead.
				rp.addBodyParameter("sysno", ""+System.currentTimeMillis());
				rp.addBodyParameter("workid", "" + sysno);
				rp.addBodyParameter("cjsj", BusinessDate.getTodaytime());
				// The type field is always "1", whichever of the four endpoints was chosen.
				rp.addBodyParameter("type","1");
				rp.addBodyParameter("discuss", discuss);
				rp.addBodyParameter("username","" +Config.username);
				rp.addBodyParameter("userid","" +Config.userid);
				HttpUtils http = new HttpUtils();
				System.out.println(url);
				// The request is handed to HttpUtils with a callback, so doInBackground returns
				// null without looking at the response.
				http.send(HttpRequest.HttpMethod.POST, url,rp,
						new RequestCallBack<String>() {

							public void onStart() {
								showDialog(R.string.str_loading_init);
								System.out.println(Config.Http_URL + Config.web_RWFQ_info_URL);
							}

							public void onLoading(long total, long current,
									boolean isUploading) {
								System.out.println(Config.Http_URL + Config.web_RWFQ_info_URL);
							}

							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								
								System.out.println("成功");
								System.out
										.println("upload response:"
												+ responseInfo.result);
								
								// Any server code other than "01" leaves the screen open and shows
								// no message.
								String str = JSONDataForm.getDataResult(responseInfo.result);
								if (str.equals("01")) {
								
									Intent intent = new Intent();
									
									intent.putExtra("sysno", sysno);
									
									// The caller receives result code 2 and the same sysno it
									// passed in.
									setResult(2, intent);
									
								finish();
									
								}
								
							}

							public void onFailure(HttpException error,
									String msg) {
								// On failure the screen stays open, so the typed text is kept for
								// another try.
								Toast.makeText(DiscussInfoActivity.this, "数据提交失败", Toast.LENGTH_SHORT).show();
								
								System.out.println("错误");
								System.out.println(msg);
								System.out.println(error.getMessage());
								DiscussAddTask.this.publishProgress(null);
							}
						});

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}


	}

}
