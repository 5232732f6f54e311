/*
 * Shows the details of one activity, whose id arrives as the "sysno" extra, and routes the user
 * from there to signing up, sharing, commenting, chat, favouriting and profiles. onCreate reads
 * the extras, starts DetailTask, finds the views and reads the local user row. When the detail
 * request succeeds, its callback fills the text views, the sign-up count and the poster, and
 * builds actinfo. It then sets isloadingover, which the join button waits for. onResume loads the
 * activity's HTML page into a WebView with a JavaScript bridge, and one MyOnClickListener sends
 * each click to its action by view id.
 */
package cn.velvofen.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velvofen.app.R;
import cn.velvofen.app.bean.ActInfo;
import cn.velvofen.app.other.utils.MapToNullUtil;
import cn.velvofen.app.personal.CircleImageView;
import cn.velvofen.app.personal.PersonalInfoDetailsActivity;
import cn.velvofen.app.show.geek.RRGeekPersonalActivity;
import cn.velvofen.app.show.geek.RRGeeksSignUp;
import cn.velvofen.app.util.Config;
import cn.velvofen.app.util.CustomProgressDialog;
import cn.velvofen.app.util.JSONDataForm;
import cn.velvofen.app.util.ShareUtils;
import cn.velvofen.app.util.UserLocalData;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 活动详情展示
 * 
 */
public class ActiInfoActivity extends Activity{

	private ImageView mback_ret;  //返回键
	private TextView details_acttitle;      //发布活动标题
	private TextView details_actcontent;    //活动内容
	private TextView details_actdata;       //活动时间
	private TextView details_locate;		//活动所在地区
	private TextView details_actscope;      //活动范围
	private TextView details_actmoney;      //费用
	private TextView details_username;      //发布者
	/**
	 * Shows the fixed text "报名详情" set in onCreate; clicking it opens ActiUserActivity for this
	 * activity.
	 */
	private TextView details_usernamebm;
	private TextView details_pubdate;		//发布时间
	/**
	 * Holds "signed/limit" text such as "3/10"; onActivityResult rewrites only the part before the
	 * '/'.
	 */
	private TextView details_actpeple;
	private TextView baomingbiao;//查看报名名单
	/**
	 * Filled from the response's gjm value; its row shop_cybh stays hidden until that value is
	 * present.
	 */
	private TextView details_cybh;
	private CircleImageView head_img;       //发布者头像
	private Button mdetails_usercy;          //参与活动
	private ImageView mdetails_share;       //分享
	private ImageView mdetails_edit;        //编辑活动信息
	private ImageView mdetails_userpl;      //文友评论
	private FrameLayout showAllPhotos;        //查看所有活动照片

	private CustomProgressDialog progressDialog;

	private LinearLayout detail_layout; 

	private ImageView pub_acti;					//发布活动按钮
	private ImageView pub_collection;			//活动收藏
	private ImageView mdetails_chat;			//活动聊天

	/**
	 * Poster image, loaded by getPostImage from the response's actpic value.
	 */
	private ImageView details_photo;

	/**
	 * First UserLocalData row from the local database; it stays null if the read fails, so every
	 * user-gated click checks it for null first.
	 */
	private UserLocalData userLocalData;

	//友盟分享
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	private LinearLayout shop_cybh;
	/**
	 * Shows the activity's HTML page; onResume loads it again each time the activity comes to the
	 * front.
	 */
	private WebView detail_acti_part1;
	private TextView back_text;
	/**
	 * Shows load progress as a percentage, and is hidden once the WebView reaches 100.
	 */
	private TextView details_jsp_loading;

	/**
	 * Activity id from the "sysno" extra; it is the key for the detail and favourite requests, the
	 * share URL, the chat room and every screen opened from here.
	 */
	String actId ="";

	/**
	 * From the "title" extra; used only as the chat room title.
	 */
	private String title;
	/**
	 * From the "editable" extra; when true, onCreate shows the edit button and hides chat,
	 * favourite and join.
	 */
	boolean editable = false;

	/**
	 * Built by the detail callback and passed to ActSignUp; the join click only sends it after
	 * isloadingover is true.
	 */
	private ActInfo actinfo;

	String city = "";

	private MyOnClickListener onclicklistener;
	String url = "";
	String type = "";
	String subid = "";

	/**
	 * Publisher's user id from the detail response; null until that arrives, and it is sent to the
	 * profile screen as is.
	 */
	private String details_userid;

	/**
	 * One listener shared by most buttons; it picks the action by comparing the clicked view's id.
	 */
	private class MyOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			int mID = v.getId();
			if(mID == R.id.details_back){
				finish();
			}else if(mID == R.id.back_text){
				finish();
			}else if(mID == R.id.mdetails_edit){
				Intent intent = new Intent();
				intent.putExtra("sysno", actId);
				intent.setClass(ActiInfoActivity.this, PublishActiActivity.class);
				startActivity(intent);
			}
			else if(mID == R.id.mdetails_share){
				// Same page URL that onResume loads into the WebView, so a shared link opens the
				// page shown here.
				String url = Config.Http_URL+Config.WEB_FIND_ACT_HTML_BY_ID+ "?ACTIVTY_ID=" + actId;
				String title = details_acttitle.getText().toString();
				String text = details_actcontent.getText().toString();
				// An activity with empty content is shared with a fixed promotional text instead.
				if("".equals(text)){
					text = "精彩活动，尽在畅游汇中，速速下载app进入报名吧！";
				}
				ShareUtils.share(url, title, text, ActiInfoActivity.this, mController);
			}
			else if(mID == R.id.mdetails_userpl){   //评论活动的圈子
				Intent intent8 = new Intent();
				intent8.putExtra("sysno", actId);
				intent8.putExtra("type", "ACTIVTY_ID");
				intent8.setClass(ActiInfoActivity.this, DiscussActivity.class);
				startActivity(intent8);
			}
			else if(mID == R.id.mdetails_usercy){   //参与活动
					// totalPerson is -1 when the limit is not a number, so a real count never
					// equals it and unlimited activities never report full.
					if(currentPerson == totalPerson)
					{
						Toast.makeText(ActiInfoActivity.this,  "抱歉,此活动名额已满!", Toast.LENGTH_SHORT).show();		
					}
					else
					{
						// Clicks before the detail response succeeds do nothing, because actinfo
						// is not filled yet.
						if(isloadingover)
						{
							Intent i = new Intent();
							i.putExtra("ACTIVITY_ID", actId);
							i.putExtra("actinfo", actinfo);
							i.setClass(ActiInfoActivity.this, ActSignUp.class);
							// Request code 0; a result code of 100 from ActSignUp raises the shown
							// count in onActivityResult.
							ActiInfoActivity.this.startActivityForResult(i,0);
						}
					}
			}			
			else if(mID == R.id.pub_acti){   //发布活动
				// Publishing needs a head picture path and a user name; otherwise the user is sent
				// to edit the profile.
				if (userLocalData != null && userLocalData.getHeadPicPath()!= null && userLocalData.getUserName()!= null ) {
					Intent intent9 = new Intent();
					intent9.setClass(ActiInfoActivity.this, PublishActiActivity.class);
					startActivity(intent9);
				}else{
					Toast.makeText(ActiInfoActivity.this, "请先编辑个人信息!", Toast.LENGTH_SHORT).show();
					Intent pi = new Intent(ActiInfoActivity.this, PersonalInfoDetailsActivity.class);
					pi.putExtra("USER_LOCAL_DATA", userLocalData);
					startActivity(pi);
				}
			}
			else if(mID == R.id.mdetails_chat)
			{   //活动圈子里聊天
				if (userLocalData != null && userLocalData.getUserId()!= null && userLocalData.getUserName()!= null ) {
					// The chat room's id is the activity id, so everyone who opens chat for the
					// same activity joins one room.
					RongIM.getInstance().startConversation(ActiInfoActivity.this, Conversation.ConversationType.CHATROOM, actId, title);
				}else{
					Toast.makeText(ActiInfoActivity.this, "请先编辑个人信息!", Toast.LENGTH_SHORT).show();
					Intent pi = new Intent(ActiInfoActivity.this, PersonalInfoDetailsActivity.class);
					pi.putExtra("USER_LOCAL_DATA", userLocalData);
					startActivity(pi);
				}

			}
			else if(mID == R.id.pub_collection)
			{   //活动圈子收藏
				if (userLocalData != null && userLocalData.getUserId()!= null && userLocalData.getUserName()!= null ) {
					// A favourite request still running is cancelled before the next one starts.
					if(saveTask!=null ){
						saveTask.cancel(true);
					}

					saveTask = new SaveTask();
					String flag = "Y";
					String typeid = actId ;
					String type = "01";
					// Arguments go in the order flag, typeid, type, userId, which doInBackground
					// reads back by index 0 to 3.
					saveTask.execute(flag , typeid , type , userLocalData.getUserId());

				}else{
					Toast.makeText(ActiInfoActivity.this, "请先编辑个人信息!", Toast.LENGTH_SHORT).show();
					Intent pi = new Intent(ActiInfoActivity.this, PersonalInfoDetailsActivity.class);
					pi.putExtra("USER_LOCAL_DATA", userLocalData);
					startActivity(pi);
				}
			}else if(mID == R.id.head_img){   //查看用户个人信息
				Intent intent= new Intent();
				intent.putExtra("userid", details_userid);
				intent.putExtra("sysno", actId) ;
				intent.setClass(ActiInfoActivity.this, RRGeekPersonalActivity.class);
				startActivity(intent);
			}
			// Checked in its own if after the chain; because view ids are distinct, at most one
			// branch runs per click.
			if(mID == R.id.details_usernamebm){   //报名详情
				Intent intent = new Intent(ActiInfoActivity.this, ActiUserActivity.class);
				intent.putExtra("sysno", actId);
				startActivity(intent);
			}
		}

	}

	/**
	 * Latest favourite task, kept so a repeated click can cancel it.
	 */
	private SaveTask saveTask;
	/**
	 * Sign-up limit parsed from zs, or -1 when zs is missing or not a number.
	 */
	private int totalPerson;
	/**
	 * Signed-up count parsed from bmsl, 0 when that is missing; onActivityResult adds one after a
	 * sign-up.
	 */
	private int currentPerson;

	/**
	 * doInBackground only sends the xUtils request and returns null; the server's reply is handled
	 * in the request callback, not in onPostExecute.
	 */
	private class SaveTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {

			try {
				HttpUtils http = new HttpUtils();
				String url = Config.Http_URL + Config.web_rrhd_acti_save;

				RequestParams params1 = new RequestParams();
				
				String flag = params[0];
				String typeid = params[1];
				String type = params[2];
				String userId = params[3];
				
				params1.addBodyParameter("typeid", typeid);
				params1.addBodyParameter("type", type);
				// userid is read from userLocalData; the click handler has already checked that it
				// is non-null.
				if(userLocalData != null){
					params1.addBodyParameter("userid", ""+userLocalData.getUserId());
					System.out.println("url"+url+"?typeid="+typeid+"&type="+type+"&userid="+userLocalData.getUserId());
				}
				
				
				// 提交收藏请求
				http.send(HttpRequest.HttpMethod.POST, 
						url, params1, 
						new RequestCallBack<String>(){

					@Override
					public void onFailure(HttpException arg0,
							String arg1) {
						Toast.makeText(getApplicationContext(), "网络堵车，请查看网络或者服务器很忙", Toast.LENGTH_SHORT).show();
						progressDialog.dismiss();
					}
					@Override
					public void onStart() {
						// The dialog is created here, so the failure and success callbacks have
						// one to dismiss.
						progressDialog = CustomProgressDialog.createDialog(ActiInfoActivity.this);
						progressDialog.setMessage(R.string.loading_submit);
						progressDialog.show();
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> info) {
						progressDialog.dismiss();
						System.out.println("upload response:" + info.result);
						// Result "01" means it was added to favourites and "02" means it was
						// removed; any other value shows the busy message.
						String restr = JSONDataForm.getDataResult(info.result);
						if(restr.equals("01")){
							Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
						}else if(restr.equals("02")){
							Toast.makeText(getApplicationContext(), "取消收藏", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(getApplicationContext(), "网络堵车，服务器很忙", Toast.LENGTH_SHORT).show();
						}


						progressDialog.dismiss();
					}

					@Override
					public void onLoading(long total,
							long current, boolean isUploading) {
					}

				});

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	private class DetailTask extends AsyncTask<Void, Void, Void>{

		private Context ctx;

		private List<Map<String, Object>> enterList;
		private int iAbsolutePage;
		private String msg;

		public DetailTask(Context ctx){
			this.ctx = ctx;
		}

		@Override
		protected void onPostExecute(Void result) {
		}

		@Override
		protected Void doInBackground(Void... params) {
			try{
				RequestParams params1 = new RequestParams();
				// The city code from Config is sent with the activity id.
				params1.addBodyParameter("DISTCODE", ""+Config.cityDist);
				params1.addBodyParameter("ACTIVTY_ID", actId);


				HttpUtils http = new HttpUtils();
				System.out.println(Config.Http_URL + Config.web_RRHD_info_URL);
				http.send(HttpRequest.HttpMethod.POST, 
						Config.Http_URL + Config.web_RRHD_info_URL , params1,
						new RequestCallBack<String>(){

					@Override
					public void onFailure(HttpException arg0,
							String arg1) {
						Toast.makeText(ActiInfoActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
						System.out.println("´íÎó");
						System.out.println(arg1);
						System.out.println(arg0.getMessage());
						publishProgress(new Void[]{});
					}
					@Override
					public void onStart() {
						showDialog(R.string.str_loading_init);
						System.out.println(Config.Http_URL + Config.web_RRHD_info_URL);
					}

					@Override
					public void onLoading(long total,
							long current, boolean isUploading) {
						System.out.println(Config.Http_URL + Config.web_RRHD_info_URL);
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> info) {
						System.out.println("onSuccess:"+info.result);
						// A fresh ActInfo is made on every response, before the result check, so a
						// failed response leaves an empty one behind.
						actinfo = new ActInfo();
						Map<String, Object> pageMap = JSONDataForm.getDataPage(info.result);
						// Only result "01" fills the screen; any other result leaves the fields as
						// laid out.
						if(JSONDataForm.getDataResult(info.result).equals("01")){

							// The page map is turned into a String map, so missing keys read as
							// null below.
							Map<String, String> strMap = MapToNullUtil.getMapFrom(pageMap);
							//对活动详情的各个字段进行填充
							details_acttitle.setText(strMap.get("acttitle"));
							details_actcontent.setText(strMap.get("actcontent"));
							details_actdata.setText(strMap.get("actdata"));
							details_locate.setText(strMap.get("city"));
							details_actscope.setText(strMap.get("address"));
							details_actmoney.setText(strMap.get("actmoney"));
							details_username.setText(strMap.get("username"));
							details_pubdate.setText(strMap.get("lanucdate"));
							details_userid =(strMap.get("userid"));
							actinfo.setActtime(strMap.get("acttime"));
							String iscollect = strMap.get("iscollect");
							if(iscollect!=null){
								if(iscollect.equals("1")){
									pub_collection.setImageResource(R.drawable.bottom_collection_icon);
								}
								else{
									pub_collection.setImageResource(R.drawable.bottom_collection_icon);
								}
							}
							String isbm = strMap.get("isbm");
							if(isbm != null){
								if(isbm.length() > 0){
									if(isbm.equals("1")){
										mdetails_usercy.setBackgroundResource(R.drawable.johin);
									}else{
										mdetails_usercy.setBackgroundResource(R.drawable.johin);
									}
								}
							}
							// "1" shows the chat button and any other value hides it; a missing
							// value leaves it as onCreate set it, so talkstate "1" shows chat even
							// in editable mode.
							String talkstate = strMap.get("talkstate");
							if(talkstate != null ){
								if(talkstate.equals("1"))
								{
									mdetails_chat.setVisibility(View.VISIBLE);
								}
								else{
									mdetails_chat.setVisibility(View.GONE);
								}
							}
						
							// A missing bmsl shows "0" in the label and counts as 0.
							Object bmsl = strMap.get("bmsl");
							if(bmsl == null)
							{
								bmsl = "0";
								currentPerson = 0;
							}
							else
							{
								currentPerson = Integer.parseInt(bmsl.toString());
							}
							try
							{
								// A zs that is not a number ("不限") sets no limit, and the label
								// shows the raw text. For example, bmsl "2" with zs "不限" gives
								// the label "2/不限"; a missing zs sets no limit and reads "不限".
								totalPerson= Integer.parseInt(strMap.get("zs").toString());
							}
							catch(Exception e)
							{
								e.printStackTrace();
								totalPerson = -1;
							}
							// Builds the label from the raw text, e.g. bmsl "3" and zs "10" give
							// "3/10".
							String countStr = bmsl+"/"+(strMap.get("zs") == null ? "不限" : strMap.get("zs"));
							details_actpeple.setText(countStr);
							// Only a present gjm value shows the row; without one it stays hidden.
							String gjm = strMap.get("gjm");
							if(gjm != null)
							{
								shop_cybh.setVisibility(View.VISIBLE);
								details_cybh.setText(gjm);
							}
							
							
							// actnum copies the label text, e.g. "3/10", rather than the two
							// numbers.
							actinfo.setActnum(details_actpeple.getText().toString());
							actinfo.setSysno(actId);
							actinfo.setActname(details_acttitle.getText().toString());
							actinfo.setActdistance(details_locate.getText().toString());
							actinfo.setActdate(details_actdata.getText().toString());
							actinfo.setImageurl(strMap.get("actpic"));//将详情的缩略图传到报名页面
							// The poster URL goes through getPostImage, which prefixes relative
							// file names.
							getPostImage(ActiInfoActivity.this, details_photo, strMap.get("actpic"));
	           
							// Set only here, after every field and actinfo are filled; the join
							// click waits for it.
							isloadingover = true;
						}else{

							publishProgress(new Void[]{});
						}
					}

				});
			}catch(Exception ex){ex.printStackTrace();}

			return null;
		}
	}

	private boolean isloadingover = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activities_info_details);
		// Reset so the join click waits for this instance's own detail response.
		isloadingover = false;

		Intent intent = getIntent();
		actId = intent.getStringExtra("sysno");
		title = intent.getStringExtra("title");
		editable =  intent.getBooleanExtra("editable", false);
		subid = intent.getStringExtra("subid");
		type = intent.getStringExtra("type");

		// Started before the views below are looked up; the response callback writes to those
		// views, so it relies on arriving after onCreate has run.
		DetailTask task = new DetailTask(this);
		task.execute();


		onclicklistener = new MyOnClickListener();
		mback_ret=(ImageView) findViewById(R.id.details_back);  //返回键监听
		mback_ret.setOnClickListener(onclicklistener);
		back_text=(TextView) findViewById(R.id.back_text);      //返回键监听
		back_text.setOnClickListener(onclicklistener);

		mdetails_share=(ImageView) findViewById(R.id.mdetails_share);   //分享键监听
		mdetails_share.setOnClickListener(onclicklistener);
		mdetails_edit=(ImageView) findViewById(R.id.mdetails_edit);     //编辑键监听
		mdetails_edit.setOnClickListener(onclicklistener);
		mdetails_userpl=(ImageView) findViewById(R.id.mdetails_userpl); //评论键监听
		mdetails_userpl.setOnClickListener(onclicklistener);
		mdetails_usercy=(Button) findViewById(R.id.mdetails_usercy);    //参与键监听
		mdetails_usercy.setOnClickListener(onclicklistener);

		showAllPhotos = (FrameLayout) findViewById(R.id.show_photos);        //查看所有活动照片
		showAllPhotos.setOnClickListener(onclicklistener);

		//for bottom bars
		pub_acti = (ImageView) findViewById(R.id.pub_acti);
		pub_acti.setOnClickListener(onclicklistener);

		details_cybh = (TextView) findViewById(R.id.details_cybh);


		pub_collection = (ImageView) findViewById(R.id.pub_collection);
		pub_collection.setOnClickListener(onclicklistener);

		details_acttitle=(TextView) findViewById(R.id.details_acttitle);  //活动主题
		details_actcontent=(TextView) findViewById(R.id.details_actcontent); //活动内容
		details_actdata=(TextView) findViewById(R.id.details_actdata);       //活动时间
		details_locate=(TextView) findViewById(R.id.details_locate);         //活动所在地
		details_actscope=(TextView) findViewById(R.id.details_actscope);     //活动范围
		details_actmoney=(TextView) findViewById(R.id.details_actmoney);     //活动费用
		details_username=(TextView) findViewById(R.id.details_username);     //活动发布者

		details_usernamebm=(TextView) findViewById(R.id.details_usernamebm);
		details_usernamebm.setOnClickListener(onclicklistener);
		details_usernamebm.setText("报名详情");
		details_pubdate=(TextView) findViewById(R.id.pub_date);       //发布时间
		details_photo=(ImageView) findViewById(R.id.details_photo);   //活动小图
		shop_cybh = (LinearLayout)findViewById(R.id.shop_cybh);		 //淘口令布局，默认先不显示，后台有数据传回时，再设置显示
		details_actpeple=(TextView) findViewById(R.id.details_actpeple);
		baomingbiao = (TextView) findViewById(R.id.baomingbiao);
		baomingbiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("ACTIVTY_ID", actId);
				intent.setClass(ActiInfoActivity.this, RRGeeksSignUp.class);
				startActivity(intent);
			}
		});
		mdetails_chat = (ImageView) findViewById(R.id.mdetails_chat);
		mdetails_chat.setOnClickListener(onclicklistener);


		detail_layout = (LinearLayout) findViewById(R.id.detail_layout);

		head_img = (CircleImageView) findViewById(R.id.head_img);
		head_img.setOnClickListener(onclicklistener);

		detail_acti_part1 = (WebView) findViewById(R.id.detail_acti_part1);
		details_jsp_loading = (TextView) findViewById(R.id.details_jsp_loading);

		// Reads the stored user; on a DbException userLocalData stays null and user-gated clicks
		// send the user to edit the profile.
		DbUtils db = DbUtils.create(this);

		try {
			userLocalData = db.findFirst(Selector.from(UserLocalData.class)); 
		} catch (DbException e) {
			e.printStackTrace();
		}

		// The owner's view shows edit and hides chat, favourite and join; others never see edit.
		if(editable){
			mdetails_edit.setVisibility(View.VISIBLE);
			mdetails_chat.setVisibility(View.GONE);
			pub_collection.setVisibility(View.GONE);
			mdetails_usercy.setVisibility(View.GONE);
		}else{
			mdetails_edit.setVisibility(View.GONE);
		}
		ShareUtils.init(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume, so the page reflects changes made on screens opened from here.
		String url = Config.Http_URL+Config.WEB_FIND_ACT_HTML_BY_ID+"?ACTIVTY_ID="+actId;	
		detail_acti_part1.loadUrl(url);


		detail_acti_part1.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links to the same scheme, host and port as Config.Http_URL stay in this WebView;
				// any other link goes to an ACTION_VIEW intent, and a failure such as no handler
				// is only printed.
				if (isAppPage(url)) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Returns true on both paths, since each one has already handled the URL.
				return true;
			}

		});

		detail_acti_part1.setWebChromeClient(new WebChromeClient() {


			@Override
			public void onProgressChanged(WebView view, int progress) {
				// At 100% the loading label is hidden and detail_layout takes the WebView's
				// declared layout height. This is the value from its LayoutParams, not the
				// measured one.
				if (progress == 100) {

					details_jsp_loading.setVisibility(View.GONE);

					// At 100% the page's layout height is copied to detail_layout, e.g. a WebView
					// declared at 800 px makes detail_layout 800 px.
					int h = view.getLayoutParams().height;
					ViewGroup.LayoutParams layoutParams = detail_layout
							.getLayoutParams();
					layoutParams.height = h;

					detail_layout.setLayoutParams(layoutParams);

				} else {
					details_jsp_loading.setText("加载中......" + progress + "%");
					details_jsp_loading
					.setVisibility(android.view.View.VISIBLE);
				}
			}

		});

		// JavaScript must be enabled for the page to call the bridge registered below under
		// "actinfointerface".
		detail_acti_part1.getSettings().setJavaScriptEnabled(true);
		detail_acti_part1.addJavascriptInterface(new ActiInfoWebInterface(),
				"actinfointerface");
	}

	private boolean isAppPage(String url) {
		if (url == null) {
			return false;
		}
		Uri target = Uri.parse(url);
		Uri base = Uri.parse(Config.Http_URL);
		return target.getHost() != null
				&& target.getHost().equalsIgnoreCase(base.getHost())
				&& target.getScheme() != null
				&& target.getScheme().equalsIgnoreCase(base.getScheme())
				&& target.getPort() == base.getPort();
	}

	/**
	 * Loads an image sized to the full screen width and a quarter of the screen height, stretched
	 * with FIT_XY to fill that box.
	 */
	public void getPhone1(Context context,ImageView imageView, String imgUrl) {
		System.out.println(imgUrl);
		BitmapUtils bitmapUtils = new BitmapUtils(context);

		BitmapDisplayConfig bigPicDisplayConfig = new BitmapDisplayConfig();
		bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(context));
		BitmapLoadCallBack<ImageView> callback = new DefaultBitmapLoadCallBack<ImageView>() {
			@Override
			public void onLoadStarted(ImageView container, String uri, BitmapDisplayConfig config) {
				super.onLoadStarted(container, uri, config);

			}
			@Override
			public void onLoadCompleted(ImageView container, String uri,Bitmap bitmap, BitmapDisplayConfig config,BitmapLoadFrom from) {
				super.onLoadCompleted(container, uri, bitmap, config, from);
			}
		};
		// With a 1080×1920 screen this gives 1080 wide and 480 high.
		int screenWidth= getScreenWidth(context);
		int screenHeigth= getScreenHeight(context);

		//设置图片的大小  
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		lp.width = screenWidth;
		lp.height = screenHeigth;
		imageView .setLayoutParams(lp);

		imageView.setScaleType(ImageView.ScaleType.FIT_XY);//设置图片的缩放方式  
		imageView.setMaxWidth(screenWidth);//设置图片的最大宽度  
		imageView.setMaxHeight(screenWidth*5);//设置图片的最大高度  
		bitmapUtils.display(imageView, imgUrl, bigPicDisplayConfig, callback);
	}  

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 100 raises the count locally without fetching it again. For example,
		// 3/10 becomes 4/10, and 3/不限 becomes 4/不限.
		if(resultCode == 100){
			currentPerson++;
			String countStr = details_actpeple.getText().toString();
			// Keeps everything from the '/' on, so only the count before it changes.
			countStr = currentPerson+countStr.substring(countStr.indexOf('/'));
			details_actpeple.setText(countStr);
		}
		/**使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}


	public static int getScreenWidth(Context context){
		// 通过WindowManager获取  
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
		Display display = manager.getDefaultDisplay();
		return display.getWidth();
	}
	/**
	 * Returns a quarter of the display height, e.g. 1920 gives 480.
	 */
	public static int getScreenHeight(Context context){
		// 通过WindowManager获取  
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
		Display display = manager.getDefaultDisplay();
		return display.getHeight()/4;
	}

	/**
	 * Absolute http URLs and null are used unchanged; any other value is treated as a file name
	 * under the shrunk-upload folder. For example "a.jpg" becomes Http_URL + web_IMG_URL +
	 * "?path=uploadFiles/uploadShrinkage/a.jpg".
	 */
	public void getPostImage(Context context, ImageView imageview, String imgUrl) {
		BitmapUtils bitmapUtils = new BitmapUtils(context);

		BitmapDisplayConfig bigPicDisplayConfig = new BitmapDisplayConfig();
		bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(context));
		BitmapLoadCallBack<ImageView> callback = new DefaultBitmapLoadCallBack<ImageView>() {
			@Override
			public void onLoadStarted(ImageView container, String uri, BitmapDisplayConfig config) {
				super.onLoadStarted(container, uri, config);
			}
			@Override
			public void onLoadCompleted(ImageView container, String uri,Bitmap bitmap, BitmapDisplayConfig config,BitmapLoadFrom from) {
				super.onLoadCompleted(container, uri, bitmap, config, from);
			}
		};
		String url = null;
		if (imgUrl == null || imgUrl.startsWith("http")) {	// none: no picture
			url = imgUrl;

		} else {
			url = Config.Http_URL + Config.web_IMG_URL + "?path=" + "uploadFiles/uploadShrinkage/" + imgUrl;
		}
		System.out.println(url);
		bitmapUtils.display(imageview, url, bigPicDisplayConfig, callback);
	}

	/**
	 * Side length in pixels of the QR bitmap made by createImage.
	 */
	private int QR_WIDTH = 500, QR_HEIGHT = 500;
	/**
	 * Encodes text as a 500×500 QR code and shows it in imageview; a WriterException is printed
	 * and the image is left unchanged.
	 */
	private void createImage(ImageView imageview, String text)   
	{   
		try {   
			QRCodeWriter writer = new QRCodeWriter();   

			BitMatrix martix = writer.encode(text, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);   
			System.out.println("w:" + martix.getWidth() + "h:" + martix.getHeight());   
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();   
			// The UTF-8 hint makes non-ASCII text encode as UTF-8 in the second encode, which is
			// the one drawn.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");   

			BitMatrix bitMatrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);   


			// Pixels are stored row by row at y * QR_WIDTH + x, e.g. x 3, y 2 goes to 1003; set
			// modules are opaque black, the rest opaque white.
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];   
			for (int y = 0; y < QR_HEIGHT; y++) {   
				for (int x = 0; x < QR_WIDTH; x++) {   
					if (bitMatrix.get(x, y)) {   
						pixels[y * QR_WIDTH + x] = 0xff000000;   
					} else {   
						pixels[y * QR_WIDTH + x] = 0xffffffff;   
					}   

				}   
			}   

			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);   
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);   

			imageview.setImageBitmap(bitmap);   
		} catch (WriterException e) {   
			e.printStackTrace();   
		} 

	}

	/**
	 * Methods here can be called from the page's JavaScript through the "actinfointerface" name
	 * registered in onResume.
	 */
	final class ActiInfoWebInterface {
		@JavascriptInterface
		public void clickShowSignUpList() {
			Intent intent = new Intent();
			intent.putExtra("ACTIVTY_ID", actId);
			intent.setClass(ActiInfoActivity.this, RRGeeksSignUp.class);
			startActivity(intent);
		}
	}
}
