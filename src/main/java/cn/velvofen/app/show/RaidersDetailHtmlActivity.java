/*
 * Shows one travel guide: onCreate reads the guide id and the editable flag from the launching
 * Intent, wires every tappable view to one shared listener, reads the stored local user from the
 * database and starts dataListTask, whose HTTP callback fills the text views and the ActInfo used
 * for sign-up. onResume loads the guide's HTML page into the WebView and ties a progress label and
 * the container height to the load. The listener sends taps to editing, sharing, discussion,
 * sign-up, publishing, chat, favouriting or the author's profile, and several of these first check
 * the stored user. onActivityResult raises the local sign-up count after ActSignUp reports success
 * and passes results on to the share login handler. raidersid, userLocalData, actinfo, the two
 * person counts and isloadingover are the state these paths share.
 */
package cn.velvofen.app.show;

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
import android.webkit.WebSettings;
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
import cn.velvofen.app.strategy.StrategyEditorActivity;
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
 * 精彩攻略详情界面
 * 
 */
public class RaidersDetailHtmlActivity extends Activity {

	// 初始化分享控制器
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	/**
	 * Set from the "raidersid" Intent extra in onCreate and reused as the page query value, the
	 * share link, the discussion and editor extras, the chat room id and the favourite request's
	 * typeid.
	 */
	String raidersid = "";
	/**
	 * Read from the "editable" extra, default false; true shows the edit button and hides the chat
	 * bubble and the favourite heart.
	 */
	boolean editable = false;

	
	String city = "";
	String url = "";

	/* 二维码图片的宽度 */
	private int QR_WIDTH = 500;
	/* 二维码图片的高度 */
	private int QR_HEIGHT = 500;

	/**
	 * A single instance serves every clickable view, and onClick tells them apart by view id.
	 */
	private MyOnClickListener onclicklistener;
	private ImageView mback_ret;
	private ImageView mdetails_share;
	private ImageView details_edit;
	private CircleImageView head_img;
	private ImageView mdetails_userpl, pub_acti, pub_collection;
	private Button mdetails_usercy;
	// 画廊view

	private FrameLayout showAllPhotos;

	// 活动详情view
	private TextView details_acttitle, details_actcontent, details_actdata,
			details_locate, details_actscope, details_actmoney,
			details_username, details_usernamebm, details_cybh,
			details_actpeple, details_pubdate;

	/**
	 * details_photo is looked up in onCreate; mdetails_chat starts visible unless editable hides
	 * it, and the "talkstate" field of the loaded data can show or hide it again.
	 */
	private ImageView details_photo, mdetails_chat;
	private CustomProgressDialog progressDialog;
	/**
	 * Keeps the latest favourite request so that a new tap can cancel the previous task before
	 * starting another.
	 */
	private SaveTask saveTask;
	/**
	 * Container of the details_cybh label; it is made visible only when the loaded data has a
	 * "gjm" value.
	 */
	private LinearLayout shop_cybh;

	/**
	 * The first UserLocalData row in the local database, read once in onCreate; it stays null when
	 * the table is empty or the query throws, and the click handlers treat null as a missing
	 * profile.
	 */
	private UserLocalData userLocalData;

	// 内部类
	private class MyOnClickListener implements View.OnClickListener {
		/**
		 * The ids are tested in one else-if chain, so the first matching id decides the action;
		 * the back arrow and the title both close the screen.
		 */
		@Override
		public void onClick(View v) {
			int mID = v.getId();
			if (mID == R.id.details_back)
				RaidersDetailHtmlActivity.this.finish();
			else if (mID == R.id.title)
				RaidersDetailHtmlActivity.this.finish();
			else if (mID == R.id.mdetails_edit) {
				// The editor receives the guide id under the key "sysno", not "raidersid".
				Intent intent = new Intent();
				intent.putExtra("sysno", raidersid);
				intent.setClass(RaidersDetailHtmlActivity.this,
						StrategyEditorActivity.class);
				startActivity(intent);
			}
			/***
			 * 点击分享触发事件
			 */
			else if (mID == R.id.mdetails_share) {
				// 设置分享内容

				String url = Config.Http_URL + Config.raidersDetail
						+ "?RAIDER_ID=" + raidersid;
				// The share link is the same page URL that onResume loads, while title and text
				// are read back from the views dataListTask fills, so sharing before that load
				// succeeds sends whatever the views held after inflation.
				String title = details_acttitle.getText().toString();

				String text = details_actcontent.getText().toString();

				// An empty description is swapped for a fixed promotional sentence so the share
				// always carries body text.
				if ("".equals(text) || text == null) {
					text = "精彩攻略，尽在唯品游中，速速来品读吧！";
				}

				ShareUtils.share(url, title, text, RaidersDetailHtmlActivity.this,
						mController);

			}
			/**
			 * 点评论坛
			 */
			else if (mID == R.id.mdetails_userpl) {
				// The discussion screen gets the guide id under the key "raider_id".
				Intent discussIntent = new Intent();
				discussIntent.putExtra("raider_id", raidersid);
				discussIntent.setClass(RaidersDetailHtmlActivity.this,
						RaidersDiscussActivity.class);
				startActivity(discussIntent);

			}
			/***
			 * 点击参与按钮,弹出参与点报名单
			 */
			else if (mID == R.id.mdetails_usercy) {
				// Full means the two counts are equal: with 10 of 10 taken the toast shows, while
				// an unlimited total is stored as -1, so 3 against -1 goes on to sign-up.
				if (currentPerson == totalPerson) {
				 Toast.makeText(RaidersDetailHtmlActivity.this , "抱歉,此活动名额已满!",
				 Toast.LENGTH_SHORT).show();
				} else {
					// isloadingover turns true only after a successful load has filled actinfo, so
					// taps before that do nothing instead of opening sign-up with an empty
					// ActInfo.
					if (isloadingover) {
						Intent i = new Intent();
						i.putExtra("actinfo", actinfo);
						i.setClass(RaidersDetailHtmlActivity.this, ActSignUp.class);
						// Request code 0; ActSignUp answers with result code 100 on success, which
						// onActivityResult turns into a higher count.
						startActivityForResult(i, 0);
					}
				} 	
			}
			/***
			 * 点击加号，直接跳转发布活动界面
			 */
			else if (mID == R.id.pub_acti) {
				// Three cases: no stored user opens the profile editor with a null extra, a user
				// with both head picture and name opens the publish screen, and a user missing
				// either one gets the same prompt and editor as the first case.
				if(userLocalData == null){
					 Toast.makeText(RaidersDetailHtmlActivity.this , "请先编辑个人信息!",
							 Toast.LENGTH_SHORT).show();
					Intent pi = new Intent(RaidersDetailHtmlActivity.this,PersonalInfoDetailsActivity.class);
					pi.putExtra("USER_LOCAL_DATA", userLocalData);
					startActivity(pi);
				}else if (userLocalData != null && userLocalData.getHeadPicPath() != null &&
						userLocalData.getUserName() != null) {
					Intent intent = new Intent();
					intent.setClass(RaidersDetailHtmlActivity.this,
							PublishActiActivity.class);
					startActivity(intent);

				} else{
					 Toast.makeText(RaidersDetailHtmlActivity.this , "请先编辑个人信息!",
							 Toast.LENGTH_SHORT).show();
					Intent pi = new Intent(RaidersDetailHtmlActivity.this,PersonalInfoDetailsActivity.class);
					pi.putExtra("USER_LOCAL_DATA", userLocalData);
					startActivity(pi);
				}

			}

			/***
			 * 打开聊天窗口
			 */
			else if (mID == R.id.mdetails_chat) {
				// Chat needs a stored user with both id and name; otherwise the profile editor
				// opens. The chat room target id is the guide id, so everyone viewing the same
				// guide joins the same room.
				if(userLocalData == null || userLocalData.getUserId() == null || userLocalData.getUserName() == null){
					 Toast.makeText(RaidersDetailHtmlActivity.this , "请先编辑个人信息!",
							 Toast.LENGTH_SHORT).show();
					Intent pi = new Intent(RaidersDetailHtmlActivity.this,PersonalInfoDetailsActivity.class);
					pi.putExtra("USER_LOCAL_DATA", userLocalData);
					startActivity(pi);
				}else {
					RongIM.getInstance().startConversation(RaidersDetailHtmlActivity.this,
							Conversation.ConversationType.CHATROOM,raidersid, "旅行攻略");
				}

			}
			
			
			else if (mID == R.id.pub_collection) {
				// 点击红心收藏
				if(userLocalData == null || userLocalData.getUserId() == null || userLocalData.getUserName() == null){
					 Toast.makeText(RaidersDetailHtmlActivity.this , "请先编辑个人信息!",
							 Toast.LENGTH_SHORT).show();
					Intent pi = new Intent(RaidersDetailHtmlActivity.this,PersonalInfoDetailsActivity.class);
					pi.putExtra("USER_LOCAL_DATA", userLocalData);
					startActivity(pi);
				}else if (userLocalData != null && userLocalData.getUserId() != null){
					// Cancelling the earlier task keeps quick repeated taps from each posting
					// their own request through a task that is still running.
					if (saveTask != null) {
						saveTask.cancel(true);
					}
					saveTask = new SaveTask();
					// The argument order matches the indexes read in SaveTask.doInBackground:
					// flag, typeid (the guide id), type "02" and user id.
					saveTask.execute("Y", raidersid, "02",userLocalData.getUserId());
				}
			}else if(mID == R.id.head_img){
				Intent intent = new Intent();
				// details_userid is only set by a successful load, so a tap before that passes a
				// null "userid" extra.
				intent.putExtra("userid", details_userid);
				intent.setClass(RaidersDetailHtmlActivity.this,
						RRGeekPersonalActivity.class);
				startActivity(intent);
			}
		}
	}
	
	
	/**
	 * Reset to false in onCreate and set to true as the last step of a successful load.
	 */
	private boolean isloadingover = false;
	private boolean issave = false;
	private TextView details_jsp_loading;
	private WebView detail_acti_part1;
	private LinearLayout detail_layout;
	private ActInfo actinfo;
	/**
	 * currentPerson is the "bmsl" sign-up count, raised by one on each successful sign-up.
	 * totalPerson is the "zs" limit, or -1 when that value is missing or not a number.
	 */
	private int currentPerson;
	private int totalPerson;
	/**
	 * Author id from the "userid" field, passed on when the head image is tapped.
	 */
	private String details_userid;
	private TextView baomingbiao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化
		ShareUtils.init(this);
		// Android requires window features to be requested before setContentView adds content, so
		// these two calls must stay in this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_raiders_details_html);
		isloadingover = false;
		Intent intent = getIntent();
		// getStringExtra gives null when the extra is absent, which replaces the field's
		// empty-string default.
		raidersid = intent.getStringExtra("raidersid");
		editable = intent.getBooleanExtra("editable", false);
		onclicklistener = new MyOnClickListener();

		TextView title = (TextView) findViewById(R.id.title);
		
		title.setText("旅行攻略");

		title.setOnClickListener(onclicklistener);
		mback_ret = (ImageView) findViewById(R.id.details_back);
		mback_ret.setOnClickListener(onclicklistener);
		mdetails_share = (ImageView) findViewById(R.id.mdetails_share);
		mdetails_share.setOnClickListener(onclicklistener);
		details_edit = (ImageView) findViewById(R.id.mdetails_edit);
		details_edit.setOnClickListener(onclicklistener);
		// 点评界面
		mdetails_userpl = (ImageView) findViewById(R.id.mdetails_userpl);
		mdetails_userpl.setOnClickListener(onclicklistener);
		// 参与界面
		mdetails_usercy = (Button) findViewById(R.id.mdetails_usercy);
		mdetails_usercy.setOnClickListener(onclicklistener);

		/***
		 * 初始化画廊
		 */
		showAllPhotos = (FrameLayout) findViewById(R.id.show_photos);
		showAllPhotos.setOnClickListener(onclicklistener);
		// 初始化底部加号
		pub_acti = (ImageView) findViewById(R.id.pub_acti);
		pub_acti.setOnClickListener(onclicklistener);
		details_cybh = (TextView) findViewById(R.id.details_cybh);
		pub_collection = (ImageView) findViewById(R.id.pub_collection);
		pub_collection.setOnClickListener(onclicklistener);

		/*** 活动详情内容 */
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
		
		// 点击聊天气泡
		mdetails_chat = (ImageView) findViewById(R.id.mdetails_chat);
		mdetails_chat.setOnClickListener(onclicklistener);

		detail_layout = (LinearLayout) findViewById(R.id.detail_layout);
		
		head_img = (CircleImageView) findViewById(R.id.head_img);
		head_img.setOnClickListener(onclicklistener);
		
		detail_acti_part1 = (WebView)findViewById(R.id.detail_acti_part1);
		details_jsp_loading = (TextView)findViewById(R.id.details_jsp_loading);
		
		// A DbException is only printed, which leaves userLocalData null and routes the user-gated
		// taps to the profile editor.
		DbUtils db = DbUtils.create(this);
		try {
			// 找出调用对象
			userLocalData = db.findFirst(Selector.from(UserLocalData.class));
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		
		// In edit mode the owner sees the edit button in place of chat and favourite; otherwise
		// only the edit button is hidden and the others keep their layout state.
		if (editable) {
			details_edit.setVisibility(View.VISIBLE);
			mdetails_chat.setVisibility(View.GONE);
			pub_collection.setVisibility(View.GONE);
						
		} else {
			details_edit.setVisibility(View.GONE);
			
		}
		// The detail request runs once per creation, not on each resume, while the WebView page
		// reloads on every onResume.
		new dataListTask(this).execute();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from sign-up, editing or chat reloads the page and
		// registers the clients and the script bridge again.
		detail_acti_part1.loadUrl(Config.Http_URL + Config.raidersDetail + "?RAIDER_ID=" + raidersid);
		detail_acti_part1.setWebViewClient(new WebViewClient(){
			// Returning true after loading the link here keeps every link the page opens inside
			// this WebView instead of handing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		detail_acti_part1.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the loading label is hidden and the container takes the WebView's layout
				// height. Below 100 the label shows the progress, for example
				// "加载中......40%".
				if(newProgress == 100){
					details_jsp_loading.setVisibility(View.GONE);
					int h = view.getLayoutParams().height;
					ViewGroup.LayoutParams layoutParams = detail_layout.getLayoutParams();
					layoutParams.height = h;
					detail_layout.setLayoutParams(layoutParams);
				}else{
					details_jsp_loading.setText("加载中......" + newProgress + "%");
					details_jsp_loading.setVisibility(View.VISIBLE);
				}
			}
		}); 
		WebSettings webSettings = detail_acti_part1.getSettings();  
		// Script has to be on for the page to call the bridge registered just below.
		webSettings.setJavaScriptEnabled(true);
		
		// Page script reaches ActiInfoWebInterface through the global name "actinfointerface", for
		// example actinfointerface.clickShowSignUpList().
		detail_acti_part1.addJavascriptInterface(new ActiInfoWebInterface(), "actinfointerface");
	}
	
	/**
	 * Sizes the view to the full screen width and a quarter of the screen height with FIT_XY
	 * stretching, so a 1080x1920 screen gives a 1080x480 box, then loads imgUrl as given, decoded
	 * as RGB_565 and capped at the screen size.
	 */
	public void getPhone1(Context context, final ImageView imageView,String imgUrl) {

		System.out.println(imgUrl);
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		BitmapDisplayConfig bigPicDisplayConfig = new BitmapDisplayConfig();
		// 设置图片的解码类型
		bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(context));

		// Both overrides only call the default behaviour, so the loaded bitmap is set on the view
		// as DefaultBitmapLoadCallBack does.
		BitmapLoadCallBack<ImageView> callback = new DefaultBitmapLoadCallBack<ImageView>() {
			@Override
			public void onLoadStarted(android.widget.ImageView container,
					String uri, BitmapDisplayConfig config) {        
				super.onLoadStarted(container, uri, config);
			};

			@Override
			public void onLoadCompleted(android.widget.ImageView container,
					String uri, Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				super.onLoadCompleted(container, uri, bitmap, config, from);
			}

		};
		int screenWidth = getScreenWidth(context);
		int screenHeight = getScreenHeight(context);

		ViewGroup.LayoutParams lp = imageView.getLayoutParams();

		lp.width = screenWidth;
		lp.height = screenHeight ;
		
		imageView.setLayoutParams(lp);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setMaxWidth(screenWidth);
		imageView.setMaxHeight(screenWidth*5);
		bitmapUtils.display(imageView, imgUrl,bigPicDisplayConfig, callback);
	}

	/***
	 * 回调事件
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both checks run on every result: the sign-up count change depends only on the result
		// code, and the share login handler is looked up by request code.
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 100 from ActSignUp means the sign-up went through. The count is raised
		// locally instead of reloaded, so 3/10 becomes 4/10 and 3/不限 becomes 4/不限.
		if (resultCode == 100) {
			currentPerson++;
			String countStr = details_actpeple.getText().toString();
			countStr = currentPerson + countStr.substring(countStr.indexOf('/'));
			details_actpeple.setText(countStr);
		}
		// A handler exists only for request codes that belong to a share login, and it completes
		// that login with the returned data.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Width in pixels of the default display of the window service.
	 */
	public static int getScreenWidth(Context context) {
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		return display.getWidth();
	}

	public static int getScreenHeight(Context context) {
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		// Returns a quarter of the display height in pixels, for example 1920 gives 480, which is
		// the image box height getPhone1 uses.
		return display.getHeight() / 4;
	}

	/***
	 * 基础获取网址。
	 * 
	 * @param context
	 * @param imageview
	 * @param imgUrl
	 */
	public void getPostImage(Context context, final ImageView imageview,
			String imgUrl) {
		// Same loading setup as getPhone1, but the view size is left alone and only the URL is
		// resolved.
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		BitmapDisplayConfig bigPicDisplayConfig = new BitmapDisplayConfig();
		// 设置图片的解码类型
		bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(context));
		BitmapLoadCallBack<ImageView> callback = new DefaultBitmapLoadCallBack<ImageView>() {
			@Override
			public void onLoadStarted(android.widget.ImageView container,
					String uri, BitmapDisplayConfig config) {
				super.onLoadStarted(container, uri, config);
			};

			@Override
			public void onLoadCompleted(android.widget.ImageView container,
					String uri, Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				super.onLoadCompleted(container, uri, bitmap, config, from);
			}

		};
		String url = "";
		// A value that starts with "http" (which covers "https") is used as given; any other value
		// is treated as a file name under uploadFiles/uploadShrinkage/ on the image service, so
		// "a.jpg" becomes the image URL plus "?path=uploadFiles/uploadShrinkage/a.jpg". A null
		// imgUrl throws NullPointerException here.
		if (imgUrl.startsWith("http")) {
			url = imgUrl;
		} else {
			url = Config.Http_URL + Config.web_IMG_URL + "?path=" + "uploadFiles/uploadShrinkage/"
					+ imgUrl;
		}
		System.out.println(url);
		bitmapUtils.display(imageview, url, bigPicDisplayConfig, callback);
	}

	

	/**
	 * 功能：生成二维码图片
	 * 
	 * @param imageview
	 * @param text
	 *            二维码内容（网址）
	 */
	private void createImage(ImageView imageview, String text) {
		// Encodes the text into a QR_WIDTH by QR_HEIGHT module matrix, turns it into an ARGB pixel
		// array and sets the resulting bitmap on the view; a WriterException is printed and the
		// view keeps its old image.
		try {
			// 需要引入core包
			QRCodeWriter writer = new QRCodeWriter();

			BitMatrix martix = writer.encode(text, BarcodeFormat.QR_CODE,
					QR_WIDTH, QR_HEIGHT);

			System.out.println("w:" + martix.getWidth() + "h:"
					+ martix.getHeight());

			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// The UTF-8 character set hint lets non-ASCII text such as Chinese be encoded; the
			// matrix shown is the one from this hinted call.
			BitMatrix bitMatrix = new QRCodeWriter().encode(text,
					BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (bitMatrix.get(x, y)) {
						// Row-major index: with a width of 500, module (x=3, y=2) lands at 2*500+3
						// = 1003. Set modules become opaque black and clear ones opaque white.
						pixels[y * QR_WIDTH + x] = 0xff000000;
					} else {
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
					Bitmap.Config.ARGB_8888);
			// The stride equals the width because each row of the array holds exactly one bitmap
			// row.
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);

			imageview.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The background step only builds the POST and passes it to HttpUtils.send with a callback;
	 * the outcome is handled in that callback, and onPostExecute always receives null.
	 */
	private class SaveTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// 保存任务
			try {
				HttpUtils http = new HttpUtils();
				String url = Config.Http_URL+Config.web_rrhd_acti_save;
				RequestParams params1 = new RequestParams();
				String flag = params[0];
				String typeid = params[1];
				String type = params[2];
				String userId = params[3];
				params1.addBodyParameter("typeid", typeid);
				params1.addBodyParameter("type", type);
				// The userid body field comes from the stored user, not from the fourth argument,
				// and is left out when no user is stored.
				if (userLocalData != null) {
					params1.addBodyParameter("userid",""+userLocalData.getUserId());
					System.out.println("url"+url+"?typeid="+typeid+"&type="+type+"&userid="+userLocalData.getUserId());
				}
				http.send(HttpRequest.HttpMethod.POST, url, params1,
						new RequestCallBack<String>() {

							@Override
							public void onStart() {
								// onStart creates and shows the progress dialog; the success and
								// failure callbacks both dismiss it.
								progressDialog = CustomProgressDialog
										.createDialog(RaidersDetailHtmlActivity.this);
								progressDialog
										.setMessage(R.string.loading_submit);
								progressDialog.show();
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}

							@SuppressWarnings("deprecation")
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								progressDialog.dismiss();
								System.out.println("upload response:"
										+ responseInfo.result);
								// Every tap sends the same request, and the reply's result code
								// decides the message: "01" reports the guide as saved, "02" as
								// removed, and anything else as a busy server.
								String restr = JSONDataForm
										.getDataResult(responseInfo.result);
								if (restr.equals("01")) {
									Toast.makeText(getApplicationContext(),
											"收藏成功", Toast.LENGTH_SHORT).show();
								} else if (restr.equals("02")) {
									Toast.makeText(getApplicationContext(),
											"取消收藏", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getApplicationContext(),
											"网络堵车，服务器很忙",
											Toast.LENGTH_SHORT).show();
								}
								
								progressDialog.dismiss();
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								Toast.makeText(
										getApplicationContext(),
										"网络堵车，请查看网络或者服务器很忙",
										Toast.LENGTH_SHORT).show();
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
	 * Loads the detail data and fills the views from its HTTP success callback; the request body
	 * carries only the DISTCODE value from Config.cityDist.
	 */
	private class dataListTask extends AsyncTask<Void, Void, Void> {
		private Context ctx;
		private int iAbsolutePage;
		private List<Map<String, Object>> enterList;
		private String msg;

		public dataListTask(Context ctx) {
			this.ctx = ctx;
		}

		@Override
		protected void onPostExecute(Void result) {
			
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				RequestParams params1 = new RequestParams();
				// The city code is sent as a string built from Config.cityDist.
				params1.addBodyParameter("DISTCODE", "" + Config.cityDist);
				HttpUtils http = new HttpUtils();

				System.out.println(Config.Http_URL + Config.web_RRHD_info_URL);
				http.send(HttpRequest.HttpMethod.POST, Config.Http_URL
						+ Config.web_RRHD_info_URL, params1,
						new RequestCallBack<String>() {

							@Override
							public void onStart() {
								showDialog(R.string.str_loading_init);
								System.out.println(Config.Http_URL
										+ Config.web_RRHD_info_URL);
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								System.out.println(Config.Http_URL
										+ Config.web_RRHD_info_URL);
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								// A new ActInfo is made on each success, but its fields are only
								// filled when the result code is "01"; on any other code the views
								// stay as inflated and isloadingover stays false.
								actinfo = new ActInfo();
								Map<String, Object> pageMap = JSONDataForm.getDataPage(responseInfo.result);
								Map<String, String> strMap = MapToNullUtil.getMapFrom(pageMap);
								if (JSONDataForm.getDataResult(responseInfo.result).equals("01")) {
									details_acttitle.setText(strMap.get("acttitle"));
									details_actcontent.setText(strMap.get("actcontent"));
									details_actdata.setText(strMap.get("actdata"));
									// The location label shows the "city" field and the scope
									// label shows the "address" field.
									details_locate.setText(strMap.get("city"));
									details_actscope.setText(strMap.get("address"));
									details_actmoney.setText(strMap.get("actmoney"));
									details_username.setText(strMap.get("username"));
									details_pubdate.setText(strMap.get("lanucdate"));
									details_userid = strMap.get("userid");
									actinfo.setActtime(strMap.get("acttime"));
									String iscollect = strMap.get("iscollect");
									if (iscollect != null) {
										if (iscollect.equals("1")) {
											pub_collection.setImageResource(R.drawable.bottom_collection_icon);
										} else {
											pub_collection.setImageResource(R.drawable.bottom_collection_icon);
										}
									}		
									String isbm = strMap.get("isbm");									
									if (isbm != null && isbm.length() > 0) {
										if(isbm.equals("1")){
											mdetails_usercy.setBackgroundResource(R.drawable.johin);
										}else{
											mdetails_usercy.setBackgroundResource(R.drawable.johin);
										}
									}
									// A "talkstate" of "1" shows the chat bubble and any other
									// value hides it; when the field is absent, the visibility set
									// in onCreate stays.
									String talkstate = strMap.get("talkstate");
									if(talkstate != null){
										if(talkstate.equals("1")){
											mdetails_chat.setVisibility(View.VISIBLE);
										}else{
											mdetails_chat.setVisibility(View.GONE);
										}
									}
									
									// A missing "bmsl" shows as "0" in the label and gives a count
									// of zero, so "3/10" and "0/10" both come from here.
									Object bmsl = strMap.get("bmsl");
									if(bmsl == null){
										bmsl = "0";
										currentPerson = 0;
									}else{
										currentPerson = Integer.parseInt(bmsl.toString());
									}
									// A "zs" that is not a number ("不限") sets no limit, and the
									// label shows the raw text. For "不限" with 3 sign-ups the label
									// reads "3/不限"; a missing "zs" sets no limit and reads "不限".
									try {
										totalPerson = Integer.parseInt(strMap.get("zs").toString());
									} catch (Exception e) {
										e.printStackTrace();
										totalPerson = -1;
									}
									// The label shows the raw "zs" text, or "不限" when it is
									// absent, so onActivityResult can later swap only the part
									// before the slash.
									String countStr = bmsl + "/" + (strMap.get("zs") == null ? "不限" : strMap.get("zs"));
									details_actpeple.setText(countStr);
									
									// "gjm" is shown in its own row, made visible only when the
									// field is present.
									String gjm = strMap.get("gjm");
									if (gjm != null) {
										shop_cybh.setVisibility(View.VISIBLE);
										details_cybh.setText(gjm);
									}
									// actnum copies the finished label, such as "3/10"; sysno is
									// read from the key "ACTIVTY_ID" exactly as spelled;
									// actdistance takes the city label text.
									actinfo.setActnum(details_actpeple.getText().toString());
									actinfo.setActname(details_acttitle.getText().toString());
									actinfo.setSysno(strMap.get("ACTIVTY_ID"));
									actinfo.setActdistance(details_locate.getText().toString());
									actinfo.setActdate(details_actdata.getText().toString());
									actinfo.setImageurl(strMap.get("actpic"));
									// Set last, after actinfo is complete, because the sign-up tap
									// uses this flag to decide that actinfo can be sent.
									isloadingover = true;
								} else {
									publishProgress(null);
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// On failure the same loading dialog id is shown and the message
								// and error text are printed; isloadingover stays false, so
								// sign-up taps do nothing.
								showDialog(R.string.str_loading_init);
								System.out.println("\u00b4\u00ed\u00ce\u00f3");
								System.out.println(msg);
								System.out.println(error.getMessage());
								publishProgress(null);
							}
						});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}
	}
	/**
	 * Object handed to the WebView in onResume as "actinfointerface".
	 */
	final class ActiInfoWebInterface {
		@JavascriptInterface
		public void clickShowSignUpList(){
			
		}
	}
}
