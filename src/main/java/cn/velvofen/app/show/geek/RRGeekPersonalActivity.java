/*
 * Shows one user's profile header and a paged list of that user's posted items, and lets the
 * viewer follow or unfollow that user, open a discussion, or start a private chat. onCreate reads
 * the target user from the Intent, binds the header views into a HeadViewHolder, and starts a
 * dataListTask that posts the page request. When the reply arrives, it fills the header and
 * appends rows to DataTiListItemAdapter. Two scroll listeners load later pages. Both gate paging
 * through the shared iAbsolutePages, iTotalPage and loadDataOk fields, and the follow button
 * drives taskChangeAttention, which is gated by attentionClickable and reads attentionThisUser.
 */
package cn.velvofen.app.show.geek;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.velvofen.app.R;
import cn.velvofen.app.activities.ActiInfoActivity;
import cn.velvofen.app.activities.DiscussActivity;
import cn.velvofen.app.footprint.FootPrintDetailHtmlActivity;
import cn.velvofen.app.personal.CircleImageView;
import cn.velvofen.app.show.RaidersDetailHtmlActivity;
import cn.velvofen.app.util.Config;
import cn.velvofen.app.util.ImageLoaderUtils;
import cn.velvofen.app.util.JSONDataForm;
import cn.velvofen.app.util.ListViewForScrollView;
import cn.velvofen.app.util.UserLocalData;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralbetor.weipinyou.beans.ScreenInfo;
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
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Activity state is shared between the UI listeners and the request callbacks through plain
 * fields; the callbacks write the paging, follow and username fields that the listeners later
 * read.
 */
public class RRGeekPersonalActivity extends Activity {

	/**
	 * Target user from the Intent; it goes into the profile URL, the chat call and the follow URL.
	 */
	String userid = "";
	/**
	 * Stays empty until a profile reply sets it, and the chat button does nothing while it is
	 * empty.
	 */
	String username = "";
	String sysno = "";
	Integer iconTempIndex = 0;
	private ImageView mback_ret, mdetails_share, mdetails_userpl, mgp_chat;
	private TextView back_text;
	String city = "";
	String url = "";
	String type = "",subid="";

	private HeadViewHolder headViewHolder;

	private ImageLoaderUtils imageLoader;
	private MyOnClickListener onclicklistener;

	private DataTiListItemAdapter clia;
	private ListViewForScrollView lv;
	private TextView loadMoreText;
	/**
	 * False while a page request started by the ScrollView path is outstanding; it is set true
	 * again when a reply arrives, so a second bottom-of-scroll gesture cannot queue another page.
	 */
	private boolean loadDataOk;
	/**
	 * iAbsolutePages is the page to request next and is overwritten by the server's currentPage;
	 * iTotalPage comes from the server's totalPage. Paging stops once the two are equal.
	 */
	private int visibleItemCount, // 当前窗口可见项总数
			iAbsolutePages = 1, iTotalPage = 1;

	/**
	 * Sent as showCount, so each page asks for five rows.
	 */
	private int recPerPage = 5;// 每次初始化刷新时获取的字段数量
	/**
	 * Updated by onScroll and compared with the adapter's last index to detect that the final row
	 * is on screen.
	 */
	private int visibleLastIndex = 0; // 最后的可视项索引
	public Context mContext;

	private BitmapUtils bitmapUtils;

	private Handler handler = new Handler();

	private ScreenInfo info;

	public ScrollView scrollView;
	/**
	 * Counts ACTION_MOVE events since the last lift, so a plain tap without movement never
	 * triggers a page load.
	 */
	private int indexbv = 0;

	// 声明一个ProgressDialog
	private ProgressDialog progressDialog;

	/**
	 * Pixel size of the QR bitmap built by createImage; the pixel buffer holds 500 × 500 = 250000
	 * ints.
	 */
	private int QR_WIDTH = 500;
	private int QR_HEIGHT = 500;

	private IWXAPI mApi;
	private Tencent mTencent;
	/**
	 * Whether the viewer currently follows the shown user; it picks the follow icon and the flag
	 * that taskChangeAttention sends.
	 */
	boolean attentionThisUser = false;
	/**
	 * Set false when a follow request starts and true in both of its callbacks, so repeated taps
	 * cannot send overlapping toggles.
	 */
	boolean attentionClickable = true;
	private boolean ISATTENTION = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or Android rejects it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_geek_personal_list);
		// mContext must be assigned before HeadViewHolder is built, because its constructor
		// measures the screen through mContext.
		mContext = this.getApplicationContext();

		Intent intent = getIntent();
		userid = intent.getStringExtra("userid");
		sysno = intent.getStringExtra("sysno");
		ISATTENTION = intent.getBooleanExtra("ISATTENTION", false);
		iconTempIndex = intent.getIntExtra("iconTempIndex", 0);
		info = new ScreenInfo(this.mContext);

		bitmapUtils = new BitmapUtils(this.mContext); // 创建BitmapUtils
		bitmapUtils.configDefaultLoadingImage(R.drawable.bg_img);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_img);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		imageLoader = new ImageLoaderUtils(this.mContext, bitmapUtils);

		// The header views are looked up once and kept in this holder so the reply handlers can
		// update them without calling findViewById again.
		headViewHolder = new HeadViewHolder();
		headViewHolder.texttitle = (TextView) findViewById(R.id.textviews);
		headViewHolder.textdesc = (TextView) findViewById(R.id.textdesc);
		headViewHolder.textpeople = (TextView) findViewById(R.id.textpeople);
		headViewHolder.textpeople2 = (TextView) findViewById(R.id.textpeople2);
		headViewHolder.textpeople3 = (TextView) findViewById(R.id.textpeople3);
		headViewHolder.textpeople4 = (TextView) findViewById(R.id.textpeople4);
		headViewHolder.imageviews = (CircleImageView) findViewById(R.id.imageviews);
		headViewHolder.arrows = (ImageView) findViewById(R.id.arrows);

		headViewHolder.geeklevel_v = (ImageView) findViewById(R.id.geeklevelv);
		headViewHolder.geeklevel_n1 = (ImageView) findViewById(R.id.geekleveln1);
		headViewHolder.geeklevel_n2 = (ImageView) findViewById(R.id.geekleveln2);
		headViewHolder.geeklevel_diamond = (ImageView) findViewById(R.id.geekleveldiamond);
		headViewHolder.item_right = (LinearLayout) findViewById(R.id.item_right);
		// Placeholder title and a hidden follow icon until the profile reply makes the icon
		// visible and sets the real name.
		headViewHolder.texttitle.setText("努力加载中...");
		headViewHolder.arrows.setVisibility(View.INVISIBLE);
		// Tapping the follow area sends the header's dest_USER_ID, which stays empty until a
		// profile reply fills it.
		headViewHolder.item_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (attentionClickable) {
					attentionClickable = false;
					Log.e("RRGeeks", "arrows.click");
					new taskChangeAttention(RRGeekPersonalActivity.this,""+headViewHolder.dest_USER_ID)
							.execute();
				}
			}
		});
		// The target user id travels in the query string, while the page number and viewer id go
		// in the POST body built by dataListTask.
		url = Config.Http_URL + Config.newGeekerDetailInfo + "?USER_ID="+userid;
		System.out.println("gp_url:" + url);

		new dataListTask(this, iAbsolutePages).execute();

		// The adapter starts empty and only grows through addItem in the page reply.
		clia = new DataTiListItemAdapter(this, new ArrayList<Map<String, Object>>(), new String[] { "title" });
		lv = (ListViewForScrollView) findViewById(R.id.personalgeek_listview);
		lv.setDivider(getResources().getDrawable(R.color.white));
		lv.setDividerHeight(1);
		lv.setCacheColorHint(Color.parseColor(getResources().getString(R.color.black)));
		loadMoreText = (TextView) findViewById(R.id.load_info);
		lv.setAdapter(clia);
		// The list sits inside a ScrollView, so its height is fixed here rather than measured from
		// its rows.
		setListViewHeightBasedOnChildren(lv);

		// Rows route by their form value to one of three detail screens, each with its own extra
		// key: sysno, raidersid or track_id. The value of each extra is the row's object_id, and a
		// row without a form does nothing.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> mapData = (Map<String, Object>) clia.getItem(position);
				if (mapData.get("form") != null) {
					String form = mapData.get("form").toString();
					if ("活动".equals(form)) {
						String sysno = "" + mapData.get("object_id");
						Intent intent = new Intent();
						intent.putExtra("sysno", sysno);
						intent.setClass(RRGeekPersonalActivity.this, ActiInfoActivity.class);
						startActivity(intent);
					} else if ("攻略".equals(form)) {
						String sysno = "" + mapData.get("object_id");
						Intent intent = new Intent();
						intent.putExtra("raidersid", sysno);
						intent.setClass(RRGeekPersonalActivity.this, RaidersDetailHtmlActivity.class);
						startActivity(intent);
					} else if ("足迹".equals(form)) {
						String sysno = "" + mapData.get("object_id");
						Intent intent = new Intent();
						intent.putExtra("track_id", sysno);
						intent.setClass(RRGeekPersonalActivity.this, FootPrintDetailHtmlActivity.class);
						startActivity(intent);
					}
				}

			}
		});

		scrollView = (ScrollView) findViewById(R.id.sview_gp);
		// Paging for the outer ScrollView: after a drag ends at the bottom, the next page loads
		// after 200 ms. The listener returns false, so the ScrollView still handles the touch
		// itself.
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					indexbv++;
					break;
				default:
					break;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {

					if (indexbv > 0 && loadDataOk) {
						indexbv = 0;
						ScrollView sview = ((ScrollView) v);
						View view = sview.getChildAt(0);
						// Bottom test: for example, content height 2000, view height 1200 and
						// scrollY 800 give 2000 ≤ 2000, so the view is at the bottom.
						if (view.getMeasuredHeight() <= sview.getScrollY() + sview.getHeight()) {

							new Handler().postDelayed(new Runnable() {
								public void run() {
									// 执行数据更新以及页面跳动
									if (iAbsolutePages < iTotalPage) {
										// This path stops after page 4. With iTotalPage 6, it
										// requests pages 2, 3 and 4 and then stops requesting.
										if (iAbsolutePages < 4) {
											iAbsolutePages = iAbsolutePages + 1;
											loadMoreText.setVisibility(View.VISIBLE);
											loadDataOk = false;
											new dataListTask(RRGeekPersonalActivity.this, iAbsolutePages).execute();
										}
									} else if (iAbsolutePages == iTotalPage) {
										loadMoreText.setVisibility(View.GONE);
									}
								}
							}, 200);
						}
					}

				}
				return false;
			}
		});

		// Second paging path, driven by the inner list: it has no page cap and does not check
		// loadDataOk.
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int itemsLastIndex = clia.getCount() - 1; // 数据集最后一项的索引
				int lastIndex = itemsLastIndex;
				// Fires only when scrolling stops with the last row visible. For example, 5 rows,
				// first visible 2 and 3 visible give visibleLastIndex 4, which equals the last
				// index 4.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
					handler.postDelayed(new Runnable() {
						public void run() {
							// 执行数据更新以及页面跳动
							if (iAbsolutePages < iTotalPage) {
								iAbsolutePages = iAbsolutePages + 1;
								new dataListTask(RRGeekPersonalActivity.this, iAbsolutePages).execute();
							}
						}
					}, 2000);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCountl, int totalItemCount) {
				visibleItemCount = visibleItemCountl;
				// Index of the bottom-most visible row; it is -1 when nothing is visible.
				visibleLastIndex = firstVisibleItem + visibleItemCountl - 1;
			}
		});
		// One shared listener dispatches on view id for back, share, comments and chat.
		onclicklistener = new MyOnClickListener();
		mback_ret = (ImageView) findViewById(R.id.gp_back);
		mback_ret.setOnClickListener(onclicklistener);
		back_text = (TextView) findViewById(R.id.back_text);
		back_text.setOnClickListener(onclicklistener);
		mdetails_share = (ImageView) findViewById(R.id.mgp_share);
		mdetails_share.setOnClickListener(onclicklistener);
		mdetails_userpl = (ImageView) findViewById(R.id.mgp_userpl);
		mdetails_userpl.setOnClickListener(onclicklistener);
		mgp_chat = (ImageView) findViewById(R.id.mgp_chat);
		mgp_chat.setOnClickListener(onclicklistener);

	}

	/**
	 * Loads an image through the ImageLoaderUtils wrapper built in onCreate with the shared
	 * BitmapUtils defaults.
	 */
	public void getHeadPicImage(Context context, ImageView imageview, String imgUrl) {
		imageLoader.display(imageview, imgUrl);
	}

	/**
	 * Full display width in pixels, taken from the default display.
	 */
	public static int getScreenWidth(Context context) {
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); // 得到窗口服务
		Display display = manager.getDefaultDisplay(); // 得到屏幕
		return display.getWidth(); // 获得屏幕的宽，px
	}

	/**
	 * Returns a quarter of the display height, not the full height; for example, 1920 gives 480.
	 */
	public static int getScreenHeight(Context context) {
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); // 得到窗口服务
		Display display = manager.getDefaultDisplay(); // 得到屏幕
		return display.getHeight() / 4; // 屏幕高度的1/4
	}

	/**
	 * One sixth of the display width using integer division; for example, 1080 gives 180 and 720
	 * gives 120.
	 */
	public static int getScreenWidthD6(Context context) {
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); // 得到窗口服务
		Display display = manager.getDefaultDisplay(); // 得到屏幕
		return display.getWidth() / 6; // 屏幕宽度的1/6，px
	}

	/**
	 * One sixth of the display height; for example, 1920 gives 320.
	 */
	public static int getScreenHeightD6(Context context) {
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); // 得到窗口服务
		Display display = manager.getDefaultDisplay(); // 得到屏幕
		return display.getHeight() / 6; // 屏幕高度的1/6
	}

	/**
	 * Each call builds its own BitmapUtils with RGB_565 and a maximum size equal to the screen.
	 * The callback only forwards to the default behaviour, which displays the bitmap in the view.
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
			public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
				super.onLoadCompleted(container, uri, bitmap, config, from);
			}
		};
		bitmapUtils.display(imageview, imgUrl, bigPicDisplayConfig, callback); // 加载互联网图片
	}

	/**
	 * Renders text as a 500 × 500 QR bitmap in the given view. A WriterException is printed and
	 * leaves the view unchanged.
	 */
	private void createImage(ImageView imageview, String text) {
		try {

			QRCodeWriter writer = new QRCodeWriter();
			BitMatrix martix = writer.encode(text, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);
			System.out.println("w:" + martix.getWidth() + "h:" + martix.getHeight());

			// The UTF-8 character-set hint lets non-ASCII text encode.
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix bitMatrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			// Row-major buffer: the pixel at x = 3, y = 2 lands at index 2 × 500 + 3 = 1003. Set
			// modules become opaque black and the rest opaque white.
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (bitMatrix.get(x, y)) {
						pixels[y * QR_WIDTH + x] = 0xff000000;// 黑色
					} else {
						pixels[y * QR_WIDTH + x] = 0xffffffff;// 白色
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
	 * Back and the back label both close the screen, and share has no action.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			int mID = v.getId();
			if (mID == R.id.gp_back) {
				RRGeekPersonalActivity.this.finish();
			} else if (mID == R.id.back_text) {
				RRGeekPersonalActivity.this.finish();
			} else if (mID == R.id.mgp_share) {
				// 分享暂无操作
			} else if (mID == R.id.mgp_userpl) {
				Intent intent8 = new Intent();
				intent8.putExtra("sysno", sysno);
				// The discussion screen gets the sysno passed in with the Intent, not the shown
				// user's id.
				intent8.putExtra("type", "ACTIVTY_ID");
				intent8.setClass(RRGeekPersonalActivity.this, DiscussActivity.class);
				startActivity(intent8);
			} else if (mID == R.id.mgp_chat) {
				// The username comes from the profile reply, so chat is inert until a page has
				// loaded successfully.
				if (!"".equals(username)) {
					RongIM.getInstance().startPrivateChat(RRGeekPersonalActivity.this, userid, username);
				}
			}
		}
	}

	/**
	 * Adapter over row maps. isSelected holds one flag per index, and getSelectedItemIdx and
	 * getOneSelectedItem read it for every index below list.size().
	 */
	class DataTiListItemAdapter extends BaseAdapter {

		private Context context = null;
		public List<Map<String, Object>> list = null;
		private String[] fieldName = null;
		private LayoutInflater mInflater;
		public HashMap<Integer, Boolean> isSelected;

		public DataTiListItemAdapter(Context context, List<Map<String, Object>> list, String[] from) {
			super();
			this.context = context;
			this.list = list;
			this.fieldName = from;

			this.mInflater = LayoutInflater.from(context);
			init();
		}

		/**
		 * Rebuilds all selection flags as false. It must run after rows are added, as dataListTask
		 * does, because a missing key would unbox to null in the selection getters.
		 */
		public void init() {
			isSelected = new HashMap<Integer, Boolean>();
			for (int i = 0; i < list.size(); i++) {
				isSelected.put(i, false);
			}
		}

		/**
		 * Returns the first row whose flag is set, or null when none is.
		 */
		public Object getOneSelectedItem() {
			List<Integer> selectedIdx = new ArrayList<Integer>();
			int i = 0;
			for (i = 0; i < list.size(); i++) {
				if (isSelected.get(i)) {
					break;
				}
			}
			return i >= list.size() ? null : list.get(i);
		}

		/**
		 * Collects the indices of all flagged rows in ascending order.
		 */
		public List<Integer> getSelectedItemIdx() {
			List<Integer> selectedIdx = new ArrayList<Integer>(); // 记录选中的索引
			for (int i = 0; i < list.size(); i++) {
				if (isSelected.get(i)) {
					selectedIdx.add(i);
				}
			}
			return selectedIdx;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		/**
		 * Every row reports id 0, so callers use the position rather than the id.
		 */
		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View contentview, ViewGroup vg) {
			Map<String, Object> dataMap = list.get(position);
			ViewHolder holder;

			if (contentview == null) {
				holder = new ViewHolder();

				contentview = mInflater.inflate(R.layout.activity_list_item, null);

				// A new row is given the width of info.width and a height of two-fifths of
				// info.height.
				android.widget.AbsListView.LayoutParams param = new android.widget.AbsListView.LayoutParams(info.width, info.height * 2 / 5);
				contentview.setLayoutParams(param);

				holder.title = (TextView) contentview.findViewById(R.id.textname);
				holder.head_img = (CircleImageView) contentview.findViewById(R.id.head_img);
				holder.imageviews = (ImageView) contentview.findViewById(R.id.imageviews);
				holder.collect = (TextView) contentview.findViewById(R.id.collects_num);
				holder.act_parent = (View) contentview.findViewById(R.id.act_parent);
				holder.act_disatance_parent = (View) contentview.findViewById(R.id.act_disatance_parent);
				holder.people = (TextView) contentview.findViewById(R.id.people);
				holder.actdate = (TextView) contentview.findViewById(R.id.hddate);
				holder.money = (TextView) contentview.findViewById(R.id.acti_money);
				holder.subtype = (TextView) contentview.findViewById(R.id.act_sub_type);
				holder.acti_place = (TextView) contentview.findViewById(R.id.acti_place);
				holder.acti_locate = (TextView) contentview.findViewById(R.id.acti_locate);

				holder.raider_parent = (View) contentview.findViewById(R.id.raiders_parent);
				holder.category = (TextView) contentview.findViewById(R.id.categoryname);
				holder.distance = (TextView) contentview.findViewById(R.id.distance);
				holder.raiderdate = (TextView) contentview.findViewById(R.id.raiderdate);
				holder.nnt = (TextView) contentview.findViewById(R.id.nnt);
				holder.rcost = (TextView) contentview.findViewById(R.id.rcost);

				holder.foot_parent = (View) contentview.findViewById(R.id.foot_parent);
				holder.footcategory = (TextView) contentview.findViewById(R.id.footcategoryname);
				holder.footdistance = (TextView) contentview.findViewById(R.id.footdistance);
				holder.footdate = (TextView) contentview.findViewById(R.id.footdate);
				holder.footnnt = (TextView) contentview.findViewById(R.id.footnnt);
				holder.footrcost = (TextView) contentview.findViewById(R.id.footrcost);

				contentview.setTag(holder);
			} else {
				holder = (ViewHolder) contentview.getTag();
			}

			if (dataMap != null) {
				if (dataMap.get("object_id") != null) {
					holder.object_id = dataMap.get("object_id").toString();
				}

				if (dataMap.get("title") != null) {
					holder.title.setText(dataMap.get("title").toString());
				} else {
					holder.title.setText("");
				}
				if (dataMap.get("collect") != null) {
					holder.collect.setText(dataMap.get("collect").toString());
				} else {
					holder.collect.setText("");
				}
				if (dataMap.get("user_id") != null) {
					holder.user_id = dataMap.get("user_id").toString();
				} else {
					holder.user_id = "";
				}
				android.view.ViewGroup.LayoutParams lp = holder.imageviews.getLayoutParams();
				lp.width = info.width;
				lp.height = info.height;
				holder.imageviews.setLayoutParams(lp);
				holder.imageviews.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.imageviews.setMaxWidth(info.width);
				holder.imageviews.setMaxHeight(info.height * 5);

				// Rows without a picurl keep whatever image the recycled view already showed.
				if (dataMap.get("picurl") != null) {
					getPostImage(context, holder.imageviews, dataMap.get("picurl").toString());
				}
				// Each row shows the header avatar's background drawable, not a per-row picture.
				holder.head_img.setImageDrawable(headViewHolder.imageviews.getBackground());
				// The form value selects which section is shown: the first shows the activity
				// date, head count, cost, type and address, while the other two show type, date,
				// nnt and cost in their own sections.
				if ("活动".equals(dataMap.get("form"))) {
					holder.act_parent.setVisibility(View.VISIBLE);
					holder.act_disatance_parent.setVisibility(View.VISIBLE);
					holder.raider_parent.setVisibility(View.GONE);
					holder.foot_parent.setVisibility(View.GONE);
					if (dataMap.get("date") != null) {
						holder.actdate.setText(dataMap.get("date").toString());
					}
					if (dataMap.get("nnt") != null) {
						holder.people.setText(dataMap.get("nnt").toString());
					}
					Object money = dataMap.get("cost");
					if (money != null) {
						holder.money.setText("" + money.toString());
					} else {
						holder.money.setText("");
					}
					Object subtype = dataMap.get("type");
					if (subtype != null) {
						holder.subtype.setText("" + subtype.toString());
					} else {
						holder.subtype.setText("");
					}
					Object address = dataMap.get("address");
					if (address != null) {
						holder.acti_place.setText(address.toString());
					} else {
						holder.acti_place.setText("");
					}
				} else if ("攻略".equals(dataMap.get("form"))) {
					holder.act_parent.setVisibility(View.GONE);
					holder.foot_parent.setVisibility(View.GONE);
					holder.raider_parent.setVisibility(View.VISIBLE);
					holder.act_disatance_parent.setVisibility(View.GONE);
					if (dataMap.get("type") != null) {
						holder.category.setText(dataMap.get("type").toString());
					}
					if (dataMap.get("date") != null) {
						holder.raiderdate.setText(dataMap.get("date").toString());
					}
					if (dataMap.get("nnt") != null) {
						holder.nnt.setText(dataMap.get("nnt").toString());
					}
					if (dataMap.get("cost") != null) {
						holder.rcost.setText(dataMap.get("cost").toString());
					}
				} else if ("足迹".equals(dataMap.get("form"))) {
					holder.act_parent.setVisibility(View.GONE);
					holder.foot_parent.setVisibility(View.VISIBLE);
					holder.raider_parent.setVisibility(View.GONE);
					holder.act_disatance_parent.setVisibility(View.GONE);

					if (dataMap.get("type") != null) {
						holder.footcategory.setText(dataMap.get("type").toString());
					}
					if (dataMap.get("date") != null) {
						holder.footdate.setText(dataMap.get("date").toString());
					}
					if (dataMap.get("nnt") != null) {
						holder.footnnt.setText(dataMap.get("nnt").toString());
					}
					if (dataMap.get("cost") != null) {
						holder.footrcost.setText(dataMap.get("cost").toString());
					}
				}
			}

			return contentview;
		}

		/**
		 * Appends without notifying; the caller must call notifyDataSetChanged.
		 */
		public void addItem(Map<String, Object> dataMap) {
			list.add(dataMap);
		}

		/**
		 * Replaces the backing list with a new empty one, but leaves isSelected untouched.
		 */
		public void clearItem() {
			list = new ArrayList<Map<String, Object>>();
		}

		/**
		 * Caches one row's child views and ids so getView can rebind recycled rows without calling
		 * findViewById.
		 */
		public class ViewHolder {

			public TextView username = null;
			TextView title;

			public TextView actdate = null;
			public TextView people = null;
			public TextView money = null;
			public TextView subtype = null;
			public TextView acti_place = null;
			public TextView acti_locate = null;

			String object_id;
			String user_id;
			public ImageView imageviews = null;
			public CircleImageView head_img = null;
			TextView collect;
			View act_parent;
			View act_disatance_parent;
			View foot_parent;
			String footbgImageUrl;
			ImageView footuserImage;
			String footuserImageUrl;
			TextView footcategory;
			TextView footdistance;
			TextView footdate;
			TextView footnnt;
			TextView footrcost;
			View raider_parent;
			TextView category;
			TextView distance;
			TextView raiderdate;
			TextView nnt;
			TextView rcost;

			String userImageUrl;
			String bgImageUrl;
			ImageView userImage;
		}

	}

	/**
	 * Header views plus the id of the user the follow button targets.
	 */
	public class HeadViewHolder {

		public TextView texttitle = null;
		public LinearLayout item_right = null;
		public String dest_USER_ID = "";
		public TextView textdesc = null;
		public TextView textpeople = null;
		public TextView textpeople2 = null;
		public TextView textpeople3 = null;
		public TextView textpeople4 = null;
		public CircleImageView imageviews = null;
		public ImageView arrows = null;
		public ImageView geeklevel_v = null;
		public ImageView geeklevel_n1 = null;
		public ImageView geeklevel_n2 = null;
		public ImageView geeklevel_diamond = null;
		public boolean fullWight = false;
		/**
		 * fullWight is true when one sixth of the screen width exceeds 120 px, roughly screens
		 * wider than 720 px; it decides whether four labels or three are shown.
		 */
		public HeadViewHolder() {
			if (getScreenWidthD6(mContext) > 120) {
				fullWight = true;
			}
		}

	}

	/**
	 * Returns early when the list has no adapter.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		} else {

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Uses a fixed height regardless of the number of rows: with a divider height of 1,
			// this gives 1 × 10 + 1040 = 1050 px.
			params.height = (int) ((listView.getDividerHeight() * 10) + 104 * 10);
			listView.setLayoutParams(params);
		}
	}

	/**
	 * Requests one page of the profile and its rows, then fills the header and appends the rows in
	 * the callback. Callers bump iAbsolutePages before starting it.
	 */
	private class dataListTask extends AsyncTask<Void, Void, Void> {

		private Context ctx;
		private List<Map<String, Object>> enterList;
		private int iAbsolutePage;
		private String msg;

		public dataListTask(Context ctx, int iAbsolutePage) {
			this.ctx = ctx;
			this.iAbsolutePage = iAbsolutePage;
		}

		@Override
		protected void onPostExecute(Void result) {

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				RequestParams params1 = new RequestParams();
				// Reads the shared iAbsolutePages field as the page number.
				params1.addBodyParameter("currentPage", "" + iAbsolutePages);
				params1.addBodyParameter("showCount", "" + recPerPage);
				params1.addBodyParameter("DISTCODE", "" + Config.cityDist);
				params1.addBodyParameter("userid", "" + userid);
				// the viewer, for the follow state the server gives
				UserLocalData self = DbUtils.create(mContext).findFirst(Selector.from(UserLocalData.class));
				if (self != null)
					params1.addBodyParameter("user_id", self.getUserId());
				if (type != null) {
					params1.addBodyParameter("subid", subid);
				}

				HttpUtils http = new HttpUtils();
				System.out.println(url);
				http.send(HttpRequest.HttpMethod.POST, url, params1, new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						System.out.println("geekpersonal:" + url);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("upload response:RRGeekPersonalActivity:" + responseInfo.result);
						Map<String, Object> pageMap = JSONDataForm.getDataPage(responseInfo.result);
						// an error reply carries no profile: nothing is shown, and paging goes on
						if (pageMap == null || !"01".equals(JSONDataForm.getDataResult(responseInfo.result))) {
							loadDataOk = true;
							loadMoreText.setVisibility(View.GONE);
							return;
						}
						// listdata may be absent, in which case the header is still filled but no
						// rows are added.
						enterList = (List<Map<String, Object>>) pageMap.get("listdata");
						String restr = JSONDataForm.getDataResult(responseInfo.result);

						headViewHolder.arrows.setVisibility(View.VISIBLE);
						// USERNAME and NAME are dereferenced directly; a reply lacking either
						// throws out of this callback before loadDataOk is reset.
						username = pageMap.get("USERNAME").toString();
						headViewHolder.texttitle.setText("" + pageMap.get("NAME").toString());
						// Keeps the target id for the follow button; a missing USER_ID becomes the
						// text "null".
						headViewHolder.dest_USER_ID = "" + pageMap.get("USER_ID");
						Object object = pageMap.get("ATTENTION");
						if (object != null) {
							// ATTENTION is shown as the follower count, and taskChangeAttention
							// later parses this text to adjust it.
							headViewHolder.textdesc.setText("" + object);
						} else {
							headViewHolder.textdesc.setText("0");
						}
						
						// The follow icon reflects the server's isattention for the viewer.
						attentionThisUser = "Y".equalsIgnoreCase("" + pageMap.get("isattention"));
						
						// Labels shorter than five characters are not shown. Full-width commas are
						// normalised before splitting. For example, "hike，swim，ski" splits into 3
						// parts and fills two fields, while 4 or more parts fill four fields on
						// wide screens and three on narrower ones.
						Object label = pageMap.get("LABEL");
						if (label != null) {
							if (label.toString().length() > 4) {
								String[] splitsLabel = label.toString().replace("，", ",").split(",");
								if (splitsLabel.length > 3) {
									if (headViewHolder.fullWight) {
										headViewHolder.textpeople.setText("" + splitsLabel[0]);
										headViewHolder.textpeople2.setText("" + splitsLabel[1]);
										headViewHolder.textpeople3.setText("" + splitsLabel[2]);
										headViewHolder.textpeople4.setText("" + splitsLabel[3]);
									} else {
										headViewHolder.textpeople.setText("" + splitsLabel[0]);
										headViewHolder.textpeople2.setText("" + splitsLabel[1]);
										headViewHolder.textpeople3.setText("" + splitsLabel[2]);
									}
								} else if (splitsLabel.length > 2) {
									headViewHolder.textpeople.setText("" + splitsLabel[0]);
									headViewHolder.textpeople2.setText("" + splitsLabel[1]);
								} else {
									headViewHolder.textpeople.setText("" + splitsLabel[0]);
								}
							}
						}

						if (attentionThisUser) {
							headViewHolder.arrows.setImageResource(R.drawable.interesting);
						} else {
							headViewHolder.arrows.setImageResource(R.drawable.interest_none);
						}

						// The default avatar is shown first, so a missing or one-character PICHEAD
						// leaves it in place.
						headViewHolder.imageviews.setImageDrawable(getResources().getDrawable(R.drawable.default_head_pic));
						String iconurl = (String) pageMap.get("PICHEAD");
						if (iconurl != null) {
							if (iconurl.length() > 1) {
								getPostImage(ctx, headViewHolder.imageviews, iconurl);
							}
						}

						// The avatar height is one sixth of the screen width, so it stays square
						// relative to the width.
						int screenWidth = RRGeekPersonalActivity.getScreenWidthD6(ctx);
						int screenHeigth = RRGeekPersonalActivity.getScreenWidthD6(ctx);
						android.view.ViewGroup.LayoutParams lp = headViewHolder.imageviews.getLayoutParams();
						lp.height = screenHeigth;
						headViewHolder.imageviews.setLayoutParams(lp);
						headViewHolder.imageviews.setScaleType(ImageView.ScaleType.CENTER_CROP);
						headViewHolder.imageviews.setMaxWidth(screenWidth);
						headViewHolder.imageviews.setMaxHeight(screenWidth * 5);

						// Both branches below append every received row; the page counters come
						// from the reply, and a missing totalPage means a single page.
						if (restr.equals("01") && enterList != null) {
							if (pageMap.get("totalPage") != null) {
								iTotalPage = Integer.parseInt(pageMap.get("totalPage").toString());
							} else {
								iTotalPage = 1;
							}
							if (pageMap.get("currentPage") != null) {
								iAbsolutePages = Integer.parseInt(pageMap.get("currentPage").toString());
							}
							if (iAbsolutePages == iTotalPage) {
								for (int i = 0; i < enterList.size(); i++) {
									clia.addItem((Map<String, Object>) enterList.get(i));
								}
							} else {
								for (int i = 0; i < enterList.size(); i++) {
									clia.addItem((Map<String, Object>) enterList.get(i));
								}
							}
							// Flags are rebuilt for the new row count before the list redraws.
							clia.init(); // 重新初始化
							clia.notifyDataSetChanged();
							setListViewHeightBasedOnChildren(lv);
						} else {

							publishProgress((Void[]) null);
						}

						// Re-enables ScrollView paging and hides the loading hint once a page is
						// handled.
						loadDataOk = true;
						loadMoreText.setVisibility(View.GONE);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On transport failure, loadDataOk is not reset, so the ScrollView path
						// stays blocked until a later reply arrives.
						showDialog(R.string.str_loading_init);
						System.out.println("错误");
						System.out.println(msg);
						System.out.println(error.getMessage());
						publishProgress((Void[]) null);
						loadMoreText.setVisibility(View.GONE);
					}

				});

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

	}

	/**
	 * Toggles whether the viewer follows the shown user, then updates the icon, the flag and the
	 * displayed count from the reply code.
	 */
	private class taskChangeAttention extends AsyncTask<Void, Void, Void> {

		private Context ctx;
		private List<Map<String, Object>> enterList;
		private String dest_userid;

		public taskChangeAttention(Context ctx,String dest_userid) {
			this.ctx = ctx;
			this.dest_userid = dest_userid;

		}

		@Override
		protected void onPostExecute(Void result) {
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				RequestParams params1 = new RequestParams();
				params1.addBodyParameter("currentPage", "" + iAbsolutePages);
				params1.addBodyParameter("showCount", "" + recPerPage);
				// The flag asks for the opposite of the current state: N when already following, Y
				// otherwise.
				if (attentionThisUser) {
					params1.addBodyParameter("flag", "N");
				} else {
					params1.addBodyParameter("flag", "Y");
				}
				params1.addBodyParameter("typeid", "" + dest_userid);

				DbUtils db = DbUtils.create(mContext);
				// The viewer id comes from the first stored UserLocalData row and is sent as
				// userid, while the target goes in typeid.
				UserLocalData userData = db.findFirst(Selector.from(UserLocalData.class));
				String selfUserid = userData.getUserId();

				params1.addBodyParameter("userid", "" + selfUserid);

				HttpUtils http = new HttpUtils();

				String url = Config.Http_URL + Config.geek_attention + "?USER_ID="+userid;
				System.out.println(url+",selfUserid:"+selfUserid+",dest_userid:"+dest_userid+",attentionThisUser:"+attentionThisUser);
				http.send(HttpRequest.HttpMethod.POST, url, params1, new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						System.out.println("taskChangeAttention:" + url);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("upload response:taskChangeAttention:" + responseInfo.result);
						String restr = JSONDataForm.getDataResult(responseInfo.result);
						// Reply 01 marks the user as followed, and reply 02 marks them as not
						// followed. Any other code leaves the state and icon unchanged.
						if (restr.equals("01")) {
							headViewHolder.arrows.setImageResource(R.drawable.interesting);
							attentionThisUser = true;
							
							// The count is adjusted locally: "12" becomes 13 after a follow.
							// Non-numeric text makes the parse throw, and the count is left as it
							// is.
							String numsStr = (String) headViewHolder.textdesc.getText();
							try {
								Integer numbers = Integer.valueOf(numsStr) + 1;
								headViewHolder.textdesc.setText("" + numbers);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if(restr.equals("02")) {
							
							attentionThisUser = false;
							headViewHolder.arrows.setImageResource(R.drawable.interest_none);
							String numsStr = (String) headViewHolder.textdesc.getText();
							try {
								Integer numbers = Integer.valueOf(numsStr) - 1;
								headViewHolder.textdesc.setText("" + numbers);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						} else {
							publishProgress((Void[]) null);
						}
						// Unlocks the follow button whatever the reply code was.
						attentionClickable = true;
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed request also unlocks the button, so the viewer can retry.
						attentionClickable = true;
						showDialog(R.string.str_loading_init);
						System.out.println("错误");
						System.out.println(msg);
						System.out.println(error.getMessage());
						publishProgress((Void[]) null);
						loadMoreText.setVisibility(View.GONE);
					}

				});

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

	}

}
