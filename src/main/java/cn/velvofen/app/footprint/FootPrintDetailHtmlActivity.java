/*
 * Shows one footprint's details. A WebView renders the server page for the track_id taken from the
 * launching intent, while a background POST fills the native text views and builds an ActInfo for
 * sign-up. onCreate binds the views, reads the stored local user, hides or shows owner-only
 * controls and starts LinkedEventTask once; onResume reloads the page and wires the WebView
 * clients each time. A single click listener routes taps by view id, and its sign-up, chat and
 * collect branches depend on state filled by the detail load (isloadingover, currentPerson,
 * totalPerson, details_userid) and on userLocalData. onActivityResult raises the shown sign-up
 * count and passes results on to the share SSO handler.
 */
package cn.velvofen.app.footprint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import cn.velvofen.app.activities.ActSignUp;
import cn.velvofen.app.activities.PublishActiActivity;
import cn.velvofen.app.bean.ActInfo;
import cn.velvofen.app.other.utils.MapToNullUtil;
import cn.velvofen.app.personal.CircleImageView;
import cn.velvofen.app.personal.PersonalInfoDetailsActivity;
import cn.velvofen.app.show.geek.RRGeekPersonalActivity;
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
 * Activity that pairs a server-rendered HTML page with native detail fields, and uses the same
 * track_id for the page URL, the share URL, editing, comments, the chatroom and the collect
 * request.
 */
public class FootPrintDetailHtmlActivity extends Activity {

	private ImageView mback_ret, mdetails_share,mdetails_chat,pub_acti;
	private ImageView details_edit;
	private ImageView mdetails_userpl;
	private ImageView details_photo;
	private ImageView pub_collection;
	private LinearLayout detail_layout;
	private Button mdetails_usercy;

	private MyOnClickListener onclicklistener;
    private UserLocalData userLocalData;
	/**
	 * One share controller per activity; the same instance goes to ShareUtils.share and is queried
	 * in onActivityResult, so SSO results reach the handler that started them.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	/**
	 * Replaced in onCreate by the "track_id" extra; getStringExtra returns null when the extra is
	 * absent, so the field can then be null.
	 */
	String track_id = "";

	private TextView details_locate, details_pubdate, details_usernamebm;
	private TextView details_cybh;

	private CircleImageView head_img;
	private LinearLayout shop_cybh;
	private FrameLayout showAllPhotos;
	private String details_userid;

	/**
	 * Read from the "editable" extra (false when absent); true shows the edit button and hides
	 * chat and collect.
	 */
	boolean editable = false;

	String city = "";

	String url = "";
	private ActInfo actinfo;
    /**
     * Sign-up count parsed from the response's bmsl (0 when missing); raised by one in
     * onActivityResult after a sign-up.
     */
    private int currentPerson;
    /**
     * Limit parsed from zs, or -1 when zs is missing or not a number, so an unlimited activity
     * never equals currentPerson.
     */
    private int totalPerson;

	/**
	 * Side length in pixels used both for the encoded QR matrix and for the bitmap built from it.
	 */
	private int QR_WIDTH = 500;
	private int QR_HEIGHT = 500;

    private TextView details_acttitle ;//活动标题
    private TextView details_actcontent;//活动内容
    private TextView details_actdata ;// 活动时间
    private TextView details_actscope;// 活动范围
    private TextView details_actmoney ;//活动经费
    private TextView details_username ;//发布人
    private TextView baomingbiao ;//报名表
    private TextView details_actpeple ;//活动人数
    private TextView details_jsp_loading;//加载
   
    
    

    private WebView detail_acti_part1;

    /**
     * Only the latest collect request is kept, so a new tap can cancel the previous task before
     * starting another.
     */
    private SaveTask saveTask;
    private CustomProgressDialog progressDialog;
    /**
     * Becomes true only after a successful detail response has filled actinfo, which keeps
     * ActSignUp from opening with an empty ActInfo.
     */
    private boolean isloadingover = false;
    private boolean issave = false;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Share helper is initialised here, before any share button tap can reach
		// ShareUtils.share.
		ShareUtils.init(this);
		// Must run before setContentView; Android rejects window features requested after content
		// has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_raiders_details_html);
		// Cleared on each creation so sign-up stays blocked until this instance's own detail load
		// finishes.
		isloadingover = false;
		// 路由返回参数
		Intent intent = getIntent();
		track_id = intent.getStringExtra("track_id");
		// Defaults to false, the viewer mode, when the caller passes no flag.
		editable = intent.getBooleanExtra("editable",false);
		// 初始化控件
		onclicklistener = new MyOnClickListener();

		TextView title = (TextView) findViewById(R.id.title);
		title.setText("足迹");
		// Tapping the title closes the screen, the same as the back icon.
		title.setOnClickListener(onclicklistener);
		
		mback_ret = (ImageView) findViewById(R.id.details_back);
		mback_ret.setOnClickListener(onclicklistener);

		mdetails_share = (ImageView) findViewById(R.id.mdetails_share);
		mdetails_share.setOnClickListener(onclicklistener);

		details_edit = (ImageView) findViewById(R.id.mdetails_edit);
		details_edit.setOnClickListener(onclicklistener);

		mdetails_userpl = (ImageView) findViewById(R.id.mdetails_userpl);
		mdetails_userpl.setOnClickListener(onclicklistener);

		mdetails_usercy = (Button) findViewById(R.id.mdetails_usercy);
		mdetails_usercy.setOnClickListener(onclicklistener);

		showAllPhotos = (FrameLayout) findViewById(R.id.show_photos);
		showAllPhotos.setOnClickListener(onclicklistener);

		pub_acti = (ImageView) findViewById(R.id.pub_acti);
		pub_acti.setOnClickListener(onclicklistener);
		
		details_cybh = (TextView) findViewById(R.id.details_cybh);

		pub_collection = (ImageView) findViewById(R.id.pub_collection);
		pub_collection.setOnClickListener(onclicklistener);
	

		details_acttitle = (TextView) findViewById(R.id.details_acttitle);
		details_actcontent = (TextView) findViewById(R.id.details_actcontent);

		details_actdata = (TextView) findViewById(R.id.details_actdata);

		details_locate = (TextView) findViewById(R.id.details_locate);

		details_actscope = (TextView) findViewById(R.id.details_actscope);

		details_actmoney = (TextView) findViewById(R.id.details_actmoney);

		details_username = (TextView) findViewById(R.id.details_username);

		details_usernamebm = (TextView) findViewById(R.id.details_usernamebm);
		details_usernamebm.setOnClickListener(onclicklistener);

		details_pubdate = (TextView) findViewById(R.id.pub_date);

		details_photo = (ImageView) findViewById(R.id.details_photo);

		shop_cybh = (LinearLayout) findViewById(R.id.shop_cybh);
		
		details_actpeple = (TextView) findViewById(R.id.details_actpeple);
		
		mdetails_chat = (ImageView) findViewById(R.id.mdetails_chat);
		mdetails_chat.setOnClickListener(onclicklistener);
		
		detail_layout = (LinearLayout) findViewById(R.id.detail_layout);
		head_img = (CircleImageView) findViewById(R.id.head_img);
		head_img.setOnClickListener(onclicklistener);

        detail_acti_part1 =(WebView) findViewById(R.id.detail_acti_part1);

        details_jsp_loading = (TextView) findViewById(R.id.details_jsp_loading);

        // The first UserLocalData row in the local database is the current user; if there is none
        // or the query throws, userLocalData stays null and the chat, collect and publish taps
        // redirect to the profile editor instead.
        DbUtils db = DbUtils.create(this);
        try {
            userLocalData=db.findFirst(Selector.from(UserLocalData.class));
        } catch (DbException e) {
            e.printStackTrace();
        }

		// Owner view: editing replaces chat and collect; the viewer's chat button may still be
		// hidden later by talkstate.
		if(editable) {
			details_edit.setVisibility(View.VISIBLE);
			mdetails_chat.setVisibility(View.GONE);
			pub_collection.setVisibility(View.GONE);
			
		}else{
			details_edit.setVisibility(View.GONE);
		}
		// Detail fields load once per creation, unlike the WebView, which reloads on every resume.
		new LinkedEventTask(this).execute();
	}


	@Override
	protected void onResume() {
		super.onResume();

		// Called on every resume, so the page is fetched again whenever the screen returns to the
		// foreground, for example after FootprintEditor closes.
		detail_acti_part1.loadUrl(Config.Http_URL + Config.my_total_footprint + "?track_id="+ track_id);
		detail_acti_part1.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in this same WebView and returning true keeps navigation inside
				// the screen instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});

		detail_acti_part1.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100% detail_layout takes the WebView's layout-param height.
				if(newProgress==100){
					details_jsp_loading.setVisibility(View.GONE);
					// Uses the WebView's declared layout-param height, not its measured height, so
					// a constant such as WRAP_CONTENT is copied as that constant rather than as
					// pixels.
					int h = view.getLayoutParams().height;

					ViewGroup.LayoutParams lp = detail_layout.getLayoutParams();
					lp.height = h;
					detail_layout.setLayoutParams(lp);

				}else {
					// Progress is shown as text; for example 40 shows "加载中......40%" until 100
					// hides the label.
					details_jsp_loading.setText("加载中......" + newProgress + "%");
					details_jsp_loading.setVisibility(View.VISIBLE);
				}
			}
		});
		// Scripts must be enabled for the page to run and to reach the bridge registered next
		// under the name actinfointerface.
		detail_acti_part1.getSettings().setJavaScriptEnabled(true);
		// 打开javascript调用功能
		detail_acti_part1.addJavascriptInterface(new ActiInfoWebInterface(),
				"actinfointerface");
	}

	/**
	 * Loads an image from pathz into imageView, sized to the full screen width and a quarter of
	 * the screen height and stretched with FIT_XY; a 1080x1920 display gives 1080x480. Decoding
	 * uses RGB_565 and is capped at the screen size.
	 */
	public void getPhone1(Context context, ImageView imageView, String pathz) {
        String imgUrl = pathz;
        System.out.println(imgUrl);
		// A new BitmapUtils per call, so each call sets up its own loader instead of sharing one
		// across images.
		BitmapUtils bitmapUtils = new BitmapUtils(context);

		BitmapDisplayConfig bigPicDisplayConfig = new BitmapDisplayConfig();
		bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(context));

		@SuppressWarnings("deprecation")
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

		int screenWidth = getScreenWidth(context);
		int screenHeigth = getScreenHeight(context);

		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		lp.width = screenWidth;
		lp.height = screenHeigth;
		imageView.setLayoutParams(lp);

		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setMaxWidth(screenWidth);
		// Max height is tied to the width, five times it, while the layout params above set the
		// actual height to a quarter of the screen.
		imageView.setMaxHeight(screenWidth * 5);

		bitmapUtils.display(imageView, imgUrl, bigPicDisplayConfig, callback);
	}

	final class ActiInfoWebInterface {


        @JavascriptInterface
        public void clickShowSignUpList() {
        }

    }

	/**
	 * One listener serves every clickable view and branches on the view id, so a new button needs
	 * both a setOnClickListener call in onCreate and a branch here.
	 */
	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			final int mID = v.getId();

			if (mID == R.id.details_back) {
				finish();
			} else if (mID == R.id.title) {
				finish();
			} else if (mID == R.id.mdetails_edit) {
				// The editor gets the track id under the "sysno" key, not "track_id".
				Intent intent = new Intent();
				intent.putExtra("sysno", track_id);
				intent.setClass(FootPrintDetailHtmlActivity.this,
						FootprintEditor.class);
				startActivity(intent);
			} else if (mID == R.id.mdetails_share) {

				// Shares the same URL that the WebView shows for this track.
				String url = Config.Http_URL + Config.my_total_footprint
						+ "?track_id=" + track_id;
				String title = details_acttitle.getText().toString();
				String text = details_actcontent.getText().toString();
				// An empty content view falls back to a fixed promotional sentence so the share
				// never carries an empty description.
				if ("".equals(text) || text == null) {
					text = "精彩足迹，尽在唯品游中，速速来欣赏吧！";
				}

				ShareUtils.share(url, title, text, FootPrintDetailHtmlActivity.this,
						mController);

			} else if (mID == R.id.mdetails_userpl) {
				Intent intent8 = new Intent();
				// The comment screen receives the track id under the "raider_id" key.
				intent8.putExtra("raider_id", track_id);
				intent8.setClass(FootPrintDetailHtmlActivity.this,
						FootDiscussActivity.class);
				startActivity(intent8);
			} else if (mID == R.id.mdetails_usercy) {
                // Both counts start at 0, so until the detail response sets them this branch shows
                // the full message; with 20 of 20 taken it also fires, and an unlimited activity
                // (totalPerson -1) never matches.
                if (currentPerson==totalPerson){
                    Toast.makeText(FootPrintDetailHtmlActivity.this,"抱歉,此活动名额已满!",Toast.LENGTH_SHORT).show();
                }else{
                    // Before the detail load has finished the tap does nothing, because actinfo is
                    // not yet filled.
                    if (isloadingover){
                        Intent i = new Intent();
                        i.putExtra("actinfo",actinfo);
                        i.setClass(FootPrintDetailHtmlActivity.this, ActSignUp.class);
                        // Request code 0; ActSignUp's result code 100 is what onActivityResult
                        // treats as a successful sign-up.
                        FootPrintDetailHtmlActivity.this.startActivityForResult(i,0);
                    }
                }
			} else if (mID == R.id.pub_acti) {// 发布活动
                // Publishing needs a stored user with a head picture and a name; otherwise the
                // user is sent to edit personal info, with the possibly null record attached.
                if (userLocalData == null||userLocalData.getHeadPicPath()==null||userLocalData.getUserName()==null){
                    Toast.makeText(FootPrintDetailHtmlActivity.this,"请先编辑个人信息!",Toast.LENGTH_SHORT).show();
                    Intent pi = new Intent(FootPrintDetailHtmlActivity.this, PersonalInfoDetailsActivity.class);
                    pi.putExtra("USER_LOCAL_DATA", userLocalData);
                    startActivity(pi);
                    return;
                }
                Intent intent9 = new Intent();
                intent9.setClass(FootPrintDetailHtmlActivity.this, PublishActiActivity.class);
                startActivity(intent9);
			}else if(mID==R.id.mdetails_chat){
                // Chat needs a stored user id and name, since the chat session is tied to the
                // signed-in user.
                if (userLocalData==null||userLocalData.getUserId()==null||userLocalData.getUserName()==null){
            		Toast.makeText(FootPrintDetailHtmlActivity.this,"请先编辑个人信息!",Toast.LENGTH_SHORT).show();
                    Intent pi = new Intent(FootPrintDetailHtmlActivity.this, PersonalInfoDetailsActivity.class);
                    pi.putExtra("USER_LOCAL_DATA", userLocalData);
                    startActivity(pi);
            		return;
            	}
                // Opens a chatroom whose id is the track id, so everyone viewing this footprint
                // shares one room.
                RongIM.getInstance().startConversation(FootPrintDetailHtmlActivity.this, Conversation.ConversationType.CHATROOM,track_id, "达人足迹");
            } else if (mID == R.id.pub_collection) {
                // Collecting has the same user check as chat, because the request must carry a
                // user id.
                if (userLocalData==null||userLocalData.getUserId()==null||userLocalData.getUserName()==null){
                    Toast.makeText(FootPrintDetailHtmlActivity.this,"请先编辑个人信息!",Toast.LENGTH_SHORT).show();
                    Intent pi = new Intent(FootPrintDetailHtmlActivity.this, PersonalInfoDetailsActivity.class);
                    pi.putExtra("USER_LOCAL_DATA", userLocalData);
                    startActivity(pi);
                    return;
                }
                if (saveTask!=null){
                    saveTask.cancel(true);
                }
                saveTask = new SaveTask();
                // Arguments are flag, typeid (the track id), type ("02") and userId, in that
                // order, matching the indices read in doInBackground.
                saveTask.execute("Y",track_id,"02",userLocalData.getUserId());
            }  else if (mID == R.id.head_img) {
				Intent intent = new Intent();
				// details_userid is set by the detail load, so before it completes the profile
				// screen receives a null user id.
				intent.putExtra("userid", details_userid);
				intent.setClass(FootPrintDetailHtmlActivity.this,
						RRGeekPersonalActivity.class);
				startActivity(intent);
			}
		}

	}

    /**
     * Sends the collect request for this track. doInBackground only hands the POST to HttpUtils
     * and returns null, so the result is handled in the request callbacks rather than in
     * onPostExecute.
     */
    private class SaveTask extends AsyncTask<String, Void, String> {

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

                // Server reads the collected item from typeid and its kind from type.
                params1.addBodyParameter("typeid", typeid);
                params1.addBodyParameter("type", type);
                // The user id is attached only when a local user exists; the click handler has
                // already checked this before starting the task.
                if(userLocalData!=null){
                    params1.addBodyParameter("userid",userLocalData.getUserId()+"");
                    System.out.println("url" + url + "?typeid=" + typeid + "&type=" + type + "&userid="+userLocalData.getUserId());
                }
                http.send(HttpRequest.HttpMethod.POST, url, params1, new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        // The progress dialog is created when the request starts and dismissed in
                        // both onSuccess and onFailure, so each outcome closes it.
                        progressDialog = CustomProgressDialog.createDialog(FootPrintDetailHtmlActivity.this);
                        progressDialog.setMessage(R.string.loading_submit);
                        progressDialog.show();
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        progressDialog.dismiss();
                        System.out.println("upload response:" + responseInfo.result);
                        // The server answers "01" when the item is now collected and "02" when
                        // collection was cancelled; any other code shows a busy-server message.
                        String restr = JSONDataForm.getDataResult(responseInfo.result);
                        if (restr.equals("01")) {
                            Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
                        }else if(restr.equals("02")) {
                            Toast.makeText(getApplicationContext(),"取消收藏",Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(getApplicationContext(),"网络堵车，服务器很忙",Toast.LENGTH_SHORT).show();
                        }
                        progressDialog.dismiss();
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(getApplicationContext(), "网络堵车，请查看网络或者服务器很忙", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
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


	/**
	 * Fetches the activity details for the native views with one POST. Results are applied in the
	 * request callbacks, which set the view texts, the counters, actinfo and finally
	 * isloadingover.
	 */
	private class LinkedEventTask extends AsyncTask<Void, Void, Void> {

		// 提示信息
		private String msg;

		private List<Map<String, Object>> enterList;

		// 记录当前页数的位置
		private int iAbsolutePage;
		private Context ctx;

		public LinkedEventTask(Context ctx) {
			super();
			this.ctx = ctx;
		}

		@Override
		protected void onPostExecute(Void result) {

		}


		@Override
		protected Void doInBackground(Void... params) {
			try {

				RequestParams params1 = new RequestParams();
				// The only body parameter is DISTCODE, taken from Config.cityDist.
				params1.addBodyParameter("DISTCODE", "" + Config.cityDist);

				HttpUtils http = new HttpUtils();
				System.out.println(Config.Http_URL + Config.web_RRHD_info_URL);
				http.send(HttpRequest.HttpMethod.POST, Config.Http_URL + Config.web_RRHD_info_URL,
						params1, new RequestCallBack<String>() {

							@Override
							public void onStart() {
								// Shows the activity-managed dialog registered under this id while
								// the request runs.
								showDialog(R.string.str_loading_init);
								System.out.println(Config.Http_URL + Config.web_RRHD_info_URL);
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {

								System.out.println(Config.Http_URL + Config.web_RRHD_info_URL);
							}

                            @Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
                                // A fresh ActInfo per response, so data from an earlier load is
                                // not kept.
                                actinfo = new ActInfo();
								Map<String, Object> pageMap = JSONDataForm.getDataPage(responseInfo.result);
                                // Converts the page object into a string map so each field below
                                // reads as a String or null.
                                Map<String, String> strMap = MapToNullUtil.getMapFrom(pageMap);

								// Result code "01" means the page data is valid; any other code
								// leaves the views as they are.
								if (JSONDataForm.getDataResult(responseInfo.result).equals(
										"01")) {
									details_acttitle.setText(strMap.get("acttitle"));
									details_actcontent.setText(strMap.get("actcontent"));
									details_actdata.setText(strMap.get("actdata"));
									details_locate.setText(strMap.get("city"));
									details_actscope.setText(strMap.get("address"));
									details_actmoney.setText(strMap.get("actmoney"));
									details_username.setText(strMap.get("username"));
									// The publish date comes from the "lanucdate" key exactly as
									// the server spells it.
									details_pubdate.setText(strMap.get("lanucdate"));
									details_userid = strMap.get("userid");
                                    actinfo.setActtime(strMap.get("acttime"));

                                    // Absent iscollect leaves the collect icon unchanged.
                                    String iscollect = strMap.get("iscollect");
                                    if (iscollect!=null){
                                        if (iscollect.equals("1")){
                                            pub_collection.setImageResource(R.drawable.bottom_collection_icon);
                                        }else{
                                            pub_collection.setImageResource(R.drawable.bottom_collection_icon);
                                        }
                                    }

									String isbm = strMap.get("isbm");
									if (isbm!=null&&isbm.length() > 0) {
										if (isbm.equals("1")) {
											mdetails_usercy.setBackgroundResource(R.drawable.johin);
										} else {
											mdetails_usercy.setBackgroundResource(R.drawable.johin);
										}
									}

                                    // talkstate "1" shows the chat button and any other value
                                    // hides it; when the key is absent the visibility set in
                                    // onCreate stays.
                                    String talkstate = strMap.get("talkstate");
                                    if (talkstate!=null){
                                        if (talkstate.equals("1")){
                                            mdetails_chat.setVisibility(View.VISIBLE);
                                        }else{
                                            mdetails_chat.setVisibility(View.GONE);
                                        }
                                    }
                                    // A missing bmsl is shown as "0" and counted as 0; a present
                                    // value must be numeric for parseInt.
                                    Object bmsl = strMap.get("bmsl");
                                    if (bmsl==null){
                                        bmsl = "0";
                                        currentPerson = 0;
                                    }else{
                                        currentPerson = Integer.parseInt(bmsl.toString());
                                    }
                                    // If zs is absent or not a number ("不限"), there is no limit.
                                    try {
                                        totalPerson = Integer.parseInt(strMap.get("zs").toString());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        totalPerson = -1;
                                    }
									// The label is built from the raw strings, e.g. bmsl "3" and
									// zs "20" give "3/20"; a missing zs reads "不限".
									String countStr = bmsl+"/"+(strMap.get("zs") == null ? "不限" : strMap.get("zs"));
									details_actpeple.setText(countStr);

									// The gjm row is shown only when the key is present; otherwise
									// the shop row keeps its layout visibility.
									String gjm = strMap.get("gjm");
									if (gjm!=null){
										shop_cybh.setVisibility(View.VISIBLE);
										details_cybh.setText(gjm);
									}

                                    // ActInfo copies the strings just shown, so ActSignUp sees the
                                    // same values, for example actnum "3/20".
                                    actinfo.setActnum(details_actpeple.getText().toString());
                                    actinfo.setActname(details_acttitle.getText().toString());
                                    actinfo.setSysno(strMap.get("ACTIVTY_ID"));
                                    actinfo.setActdistance(details_locate.getText().toString());
                                    actinfo.setActdate(details_actdata.getText().toString());
                                    actinfo.setImageurl(strMap.get("actpic"));

                                    // Set last, after every field and actinfo are filled, so the
                                    // sign-up tap can only pass complete data.
                                    isloadingover = true;
								} else {
									publishProgress((Void[]) null);
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								showDialog(R.string.str_loading_init);
								System.out.println("\u00b4\u00ed\u00ce\u00f3");
								System.out.println(msg);
								System.out.println(error.getMessage());
								publishProgress((Void[]) null);
							}
						});
			} catch (Exception ex) {

				ex.printStackTrace();
			}
			return null;
		}

	}
	

	/**
	 * Screen width in pixels from the default display.
	 */
	public static int getScreenWidth(Context context) {
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		Display display = manager.getDefaultDisplay();

		return display.getWidth();
	}

	/**
	 * Returns a quarter of the display height; a 1920-pixel screen gives 480, which getPhone1 uses
	 * as the image height.
	 */
	public static int getScreenHeight(Context context) {

		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		Display display = manager.getDefaultDisplay();

		return display.getHeight() / 4;

	}

	
	/**
	 * Loads a post image, resolving a relative path through the image endpoint first. imgUrl must
	 * be non-null, because startsWith is called on it.
	 */
	public void getPostImage(Context context, ImageView imageview,
			String imgUrl) {
		BitmapUtils bitmapUtils = new BitmapUtils(context);

		BitmapDisplayConfig bigPicDisplayConfig = new BitmapDisplayConfig();
		bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(context));

		@SuppressWarnings("deprecation")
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

		// Anything starting with "http" (https included) is used as is; a bare name like "a.jpg"
		// becomes Http_URL + web_IMG_URL + "?path=uploadFiles/uploadShrinkage/a.jpg".
		if(!imgUrl.startsWith("http")){
			imgUrl = Config.Http_URL + Config.web_IMG_URL + "?path="
					+ "uploadFiles/uploadShrinkage/" + imgUrl;
		}
		
		System.out.println(imgUrl);
		bitmapUtils.display(imageview, imgUrl, bigPicDisplayConfig, callback);
	}

	/**
	 * 生成二维码要编码的
	 */
	private void createImage(ImageView imageview, String text) {
		// Encodes text as a QR code into a QR_WIDTH by QR_HEIGHT bitmap and puts it in imageview;
		// on a WriterException the stack trace is printed and the view keeps its old image.
		try {
			QRCodeWriter writer = new QRCodeWriter();

			BitMatrix martix = writer.encode(text, BarcodeFormat.QR_CODE,
					QR_WIDTH, QR_HEIGHT);
			System.out
					.println("w:" + martix.getWidth() + "h:" + martix.getHeight());

			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			// The UTF-8 hint lets text such as Chinese characters encode correctly in the second,
			// hinted encode that the pixels are built from.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix bitMatrix = new QRCodeWriter().encode(text,
					BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			// Pixels are stored row by row at index y * QR_WIDTH + x; with width 500, x=3 and y=2
			// land at 1003. Set modules become opaque black and the rest opaque white.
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

			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);

			imageview.setImageBitmap(bitmap);

		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ActSignUp returns 100 on a successful sign-up, so the local count goes up by one, e.g.
		// "3/20" becomes "4/20" and "3/不限" "4/不限", without reloading.
		if (resultCode==100){
        	currentPerson++;
			String countStr = details_actpeple.getText().toString();
			countStr = currentPerson+countStr.substring(countStr.indexOf('/'));
			details_actpeple.setText(countStr);
		}
        // Runs for every result, including the sign-up one; the share service returns a handler
        // only for request codes that belong to its SSO logins, and null otherwise.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if(ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
	
}
