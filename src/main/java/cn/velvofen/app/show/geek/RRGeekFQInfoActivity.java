/*
 * Shows a person's header (name, head picture, tag labels, level badges) above a paged list of
 * text and picture entries, both fetched from the server by POST. onCreate reads userid, sysno,
 * title and iconTempIndex from the launching Intent, starts dataPersonTask for the header and
 * dataListTask for page 1, then builds the ListView with a footer text view and
 * DataTiListItemAdapter. When scrolling stops with the footer as the last visible row, the next
 * page is requested two seconds later while iAbsolutePages is below iTotalPage. Both tasks only
 * send the request in doInBackground; the request callbacks fill the views, append entries and
 * update the page counters, and onPostExecute does nothing.
 */
package cn.velvofen.app.show.geek;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.velvofen.app.R;
import cn.velvofen.app.activities.DiscussActivity;
import cn.velvofen.app.personal.CircleImageView;
import cn.velvofen.app.util.Config;
import cn.velvofen.app.util.JSONDataForm;
import cn.velvofen.app.util.MyBitmapUtils;
import cn.velvofen.app.util.UserLocalData;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RRGeekFQInfoActivity extends Activity implements OnScrollListener {

	/**
	 * Current list page, starting at 1; the scroll handler raises it before a request, and a reply
	 * can raise it to the server's currentPage.
	 */
	private int iAbsolutePages = 1;
	/**
	 * Page count taken from the server's totalPage; the scroll handler asks for more only while
	 * iAbsolutePages is below it.
	 */
	private int iTotalPage = 1;
	/**
	 * Sent as showCount in every list request.
	 */
	private int recPerPage = 1;

	private String sSQLWhere = " 1=1 ";
	private Tencent mTencent;
	private IWXAPI mApi;
	// 列表相关--------------------------------------------------------
	private ProgressDialog progressDialog;
	public String url;
	public String type;
	public String title;
	public Integer iconTempIndex;
	public Context contextRRFQ;

	private LinearLayout mdetails_userfq;
	private LinearLayout mdetails_userjh;
	private ListView lv;
	private DataTiListItemAdapter clia;
	/**
	 * Set in onScroll and compared in onScrollStateChanged with the footer's position.
	 */
	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount; // 当前窗口可见项总数
	private TextView loadMoreText;
	/**
	 * Created with the activity on the main thread and used only to delay the next page request.
	 */
	private Handler handler = new Handler();
	private ImageView mback_ret;
	public String sysno;
	private ImageView mgp_share;
	private ImageView mdetails_userpl;
	String userid = "";
	/**
	 * Built in onCreate with userid as a query parameter, then used as the header request URL.
	 */
	String personurl = "";

	/**
	 * Must exist before dataPersonTask is started, because that task's success callback writes
	 * into every one of its views.
	 */
	private HeadViewHolder headViewHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView; Android throws if it is
		// requested afterwards.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.jcsh_rrgeek_rwfq_info_search);

		headViewHolder = new HeadViewHolder();
		headViewHolder.texttitle = (TextView) findViewById(R.id.textviews);
		headViewHolder.textdesc = (TextView) findViewById(R.id.textdesc);
		headViewHolder.textpeople = (TextView) findViewById(R.id.textpeople);
		headViewHolder.textpeople2 = (TextView) findViewById(R.id.textpeople2);
		headViewHolder.textpeople3 = (TextView) findViewById(R.id.textpeople3);
		headViewHolder.textpeople4 = (TextView) findViewById(R.id.textpeople4);
		headViewHolder.imageviews = (CircleImageView) findViewById(R.id.imageviews);
		headViewHolder.arrows = (ImageView) findViewById(R.id.arrows);
		// Placeholder title with a hidden arrow; the header callback shows the arrow and may
		// replace the title, so on failure both stay like this.
		headViewHolder.texttitle.setText("努力加载中...");
		headViewHolder.arrows.setVisibility(View.INVISIBLE);
		headViewHolder.geeklevel_v = (ImageView) findViewById(R.id.geeklevelv);
		headViewHolder.geeklevel_n1 = (ImageView) findViewById(R.id.geekleveln1);
		headViewHolder.geeklevel_n2 = (ImageView) findViewById(R.id.geekleveln2);
		headViewHolder.geeklevel_diamond = (ImageView) findViewById(R.id.geekleveldiamond);

		MyOnClickListener onclicklistener = new MyOnClickListener();

		contextRRFQ = this;
		Intent intent = this.getIntent();
		userid = intent.getStringExtra("userid");
		sysno = intent.getStringExtra("sysno");
		title = intent.getStringExtra("title");
		// A missing extra gives 0, which selects the badge branch that shows all four level
		// badges.
		iconTempIndex = intent.getIntExtra("iconTempIndex", 0);
		// A missing userid extra is null, and string concatenation appends it as the text null.
		personurl = Config.Http_URL + Config.geekInfo + "?USER_ID=" + userid;
		dataPersonTask dtpsn = new dataPersonTask(RRGeekFQInfoActivity.this, 1);
		dtpsn.execute();
		// 请求数据
		dataListTask dt = new dataListTask(RRGeekFQInfoActivity.this,
				iAbsolutePages);
		dt.execute();
		// Starts empty; each list reply appends its entries to this adapter's list.
		clia = new DataTiListItemAdapter(RRGeekFQInfoActivity.this,
				new ArrayList<Map<String, Object>>(), new String[] { "title" });
		lv = (ListView) findViewById(R.id.download_list);
		lv.setDivider(this.getResources().getDrawable(R.color.white));
		lv.setDividerHeight(1);
		lv.setCacheColorHint(Color.parseColor(getResources().getString(
				R.color.black)));
		// 加载更多布局
		LinearLayout footerParent = new LinearLayout(RRGeekFQInfoActivity.this);
		loadMoreText = new TextView(RRGeekFQInfoActivity.this);
		loadMoreText.setText("正在加载");
		loadMoreText.setGravity(Gravity.CENTER);
		loadMoreText.setTextColor(0xFF888888);
		LinearLayout.LayoutParams loadMoreParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		loadMoreParams.setMargins(0, 0, 0, 0);
		footerParent.addView(loadMoreText);
		loadMoreText.setLayoutParams(loadMoreParams);
		// The footer is added before setAdapter; older Android versions throw if a footer is added
		// after an adapter has been set.
		lv.addFooterView(footerParent);
		// onScroll records the last visible row and onScrollStateChanged decides whether to load
		// the next page.
		lv.setOnScrollListener(this);
		lv.setAdapter(clia);
		// 返回
		mback_ret = (ImageView) findViewById(R.id.gp_back);
		mback_ret.setOnClickListener(onclicklistener);
		mgp_share = (ImageView) findViewById(R.id.mgp_share);
		mgp_share.setOnClickListener(onclicklistener);
		mdetails_userpl = (ImageView) findViewById(R.id.mgp_userpl);
		mdetails_userpl.setOnClickListener(onclicklistener);
	}

	/**
	 * Ids are tested in order and the first matching branch runs: back closes the activity, the
	 * comment icon opens DiscussActivity, and the share branch does nothing.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			int mID = v.getId();
			if (mID == R.id.gp_back) {// 返回
				RRGeekFQInfoActivity.this.finish();
			} else if (mID == R.id.mgp_userpl) {// 评论
				Intent intent8 = new Intent();
				// DiscussActivity receives sysno under type CUSTOMS_ID, the same key under which
				// the list request posts sysno.
				intent8.putExtra("sysno", sysno);
				intent8.putExtra("type", "CUSTOMS_ID");
				intent8.setClass(RRGeekFQInfoActivity.this,
						DiscussActivity.class);
				startActivity(intent8);
			} else if (mID == R.id.mgp_share) {// 分享

			} else if (mID == R.id.mgp_userpl) {// 评论
				Intent intent8 = new Intent();
				intent8.putExtra("sysno", sysno);
				intent8.putExtra("type", "SCENIC_ID");
				intent8.setClass(RRGeekFQInfoActivity.this,
						DiscussActivity.class);
				startActivity(intent8);
			} else if (mID == R.id.mdetails_userfq) {// 发起话题
				Intent intent9 = new Intent();
				intent9.putExtra("subid", sysno);
				intent9.putExtra("type", "CUSTOMS_ID");
				intent9.putExtra("title", title);
				startActivity(intent9);
			}
		}
	}

	// 构建数据视图 滚动事件--------------------------------------------------------
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// Index of the lowest visible row, footer included; for example rows 3 to 7 visible gives
		// 3 + 5 - 1 = 7.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = clia.getCount() - 1; // 数据集最后一项的索引
		// The footer follows the adapter rows, so its position equals the row count; with 4
		// entries the footer is at 4 and the load fires only when visibleLastIndex is 4 and the
		// list is idle.
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex) {
			loadMoreText.setText("加载中...");
			loadMoreText.setBackgroundResource(R.color.white); // 加载更多项的背景色
			// The page check runs after the 2000 ms delay, so it sees counters updated by any
			// reply that arrived meanwhile; at page 2 of 3 it moves to 3 and requests page 3, and
			// at 3 of 3 it does nothing.
			handler.postDelayed(new Runnable() {
				public void run() {
					if (iAbsolutePages < iTotalPage) {
						iAbsolutePages++;
						dataListTask dt = new dataListTask(
								RRGeekFQInfoActivity.this, iAbsolutePages);
						dt.execute();
					}
				}
			}, 2000);
		}
	}

	// 列表内部
	class DataTiListItemAdapter extends BaseAdapter {

		/**
		 * Used to build the inflater and to read screen metrics when sizing picture rows.
		 */
		private Context context = null;
		private LayoutInflater mInflater;
		/**
		 * The list passed in by the caller is kept and appended to by addItem, so new rows appear
		 * only after notifyDataSetChanged.
		 */
		public List<Map<String, Object>> list = null;
		private String[] fieldName = null;
		/**
		 * Row index to selected flag; entries exist only for indexes present when init last ran,
		 * and HashMap.get gives null for any other index, which throws when the selection methods
		 * unbox it.
		 */
		public HashMap<Integer, Boolean> isSelected;

		public DataTiListItemAdapter(Context context,
				List<Map<String, Object>> list, String[] arry) {
			this.context = context;
			this.list = list;
			this.fieldName = arry;

			mInflater = LayoutInflater.from(context);
			init();
		}

		/**
		 * Rebuilds the flags as false for the current size, so each call drops all earlier
		 * selections.
		 */
		public void init() {
			isSelected = new HashMap<Integer, Boolean>();
			for (int i = 0; i < list.size(); i++) {
				isSelected.put(i, false);
			}
		}

		/**
		 * Scans from index 0 and returns the first selected entry, or null when the scan reaches
		 * the end with none selected.
		 */
		public Object getOneSelectedItem() {
			List<Object> ls = new ArrayList<Object>();
			int i = 0;
			for (i = 0; i < list.size(); i++) {
				if (isSelected.get(i)) {
					break;
				}
			}
			return i < list.size() ? list.get(i) : null;
		}

		/**
		 * Indexes are collected in ascending order; an empty list means nothing is selected.
		 */
		public List<Integer> getSelectedItemIdx() {
			List<Integer> ls = new ArrayList<Integer>();
			for (int i = 0; i < list.size(); i++) {
				if (isSelected.get(i)) {
					ls.add(i);
				}
			}
			return ls;
		}

		public int getCount() {
			return this.list.size();
		}

		public Object getItem(int arg0) {
			return this.list.get(arg0);
		}

		public long getItemId(int arg0) {
			// Every row reports the same id of 0.
			return 0;
		}

		/**
		 * Renders by the entry's type field: "0" shows the content text, "1" shows a picture
		 * loaded from pic_url_large. The type key must be present or toString throws; the list
		 * task only adds entries whose type is 0 or 1.
		 */
		public View getView(int id, View view, ViewGroup vg) {
			Map<String, Object> dataMap = this.list.get(id);

			ViewHolder holder = null;
			if (0 == 0) {
				holder = new ViewHolder();
				// Only a null convertView is inflated; a recycled view is reused and gets a fresh
				// holder tagged onto it.
				if (view == null) {
					view = mInflater.inflate(R.layout.jcsh_rwfq_info_item, null);
				}
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			if (dataMap != null) {
				System.out.println(dataMap.get("type").toString()
						+ "23213213213123");
				if (dataMap.get("type").toString().equals("0")) {
					holder.textviews = (TextView) view
							.findViewById(R.id.textviews);
					holder.textviews.setText(dataMap.get("content").toString());
					// a recycled picture row keeps no picture
					view.findViewById(R.id.imageviews).setVisibility(View.GONE);
				} else if (dataMap.get("type").toString().equals("1")) {
					holder.imageviews = (ImageView) view
							.findViewById(R.id.imageviews);
					// a recycled text row keeps no text
					holder.imageviews.setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.textviews)).setText("");
					// Picture rows are sized from the display: width minus 10 px and a third of
					// the height, so a 1080×1920 screen gives 1070×640, and FIT_XY stretches the
					// bitmap to that box.
					int screenWidth = getScreenWidth(context);
					int screenHeigth = getScreenHeight(context);
					LayoutParams lp = holder.imageviews.getLayoutParams();

					lp.width = screenWidth; // 宽度
					lp.height = screenHeigth; // 高度

					holder.imageviews.setLayoutParams(lp);
					holder.imageviews
							.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
					holder.imageviews.setMaxWidth(screenWidth);// 设置图片最大宽度
					holder.imageviews.setMaxHeight(screenWidth * 5);
					// The URL is stored on the view and the tip_icon placeholder shows until the
					// downloaded bitmap replaces it.
					holder.imageviews.setTag(dataMap.get("pic_url_large").toString());
					holder.imageviews.setImageResource(R.drawable.tip_icon);
					getPostImage(context, holder.imageviews, dataMap.get(
							"pic_url_large").toString());
				}
			}
			return view;
		}

		/**
		 * Appends without notifying; callers run init and notifyDataSetChanged afterwards, as the
		 * list callback does.
		 */
		public void addItem(Map<String, Object> item) {
			this.list.add(item);
		}

		public class ViewHolder {
			public TextView textviews = null;
			public ImageView imageviews = null;

		}
	}

	/**
	 * Each call makes its own BitmapUtils and loads the URL into the view; RGB_565 uses two bytes
	 * per pixel instead of four, and the maximum size is the screen size, so large images are
	 * scaled down when decoded. Both callback overrides only call the default behaviour.
	 */
	public void getPostImage(Context context, ImageView imageview,
			String imgUrl) {
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		BitmapDisplayConfig bigPicDisplayConfig = new BitmapDisplayConfig();
		bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(context));

		BitmapLoadCallBack<ImageView> callback = new DefaultBitmapLoadCallBack<ImageView>() {

			@Override
			public void onLoadStarted(ImageView container, String uri,
					BitmapDisplayConfig config) {
				super.onLoadStarted(container, uri, config);
			}

			@Override
			public void onLoadCompleted(ImageView container, String uri,
					Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
				super.onLoadCompleted(container, uri, bitmap, config, from);
			}

		};
		String url = imgUrl;
		System.out.println(url);
		bitmapUtils.display(imageview, url, bigPicDisplayConfig, callback);
	}

	/**
	 * Display width minus 10 px, for example 720 gives 710.
	 */
	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();
		return display.getWidth() - 10;
	}

	/**
	 * A third of the display height with integer division, for example 1280 gives 426.
	 */
	public static int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();
		return display.getHeight() / 3;
	}

	/**
	 * A sixth of the display width, rounded down: 720 gives 120, the value HeadViewHolder compares
	 * against.
	 */
	public static int getScreenWidthD6(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();
		return display.getWidth() / 6;
	}

	/**
	 * A sixth of the display height, rounded down.
	 */
	public static int getScreenHeightD6(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();
		return display.getHeight() / 6;
	}

	/**
	 * Requests one page of entries for sysno and, in the callback, appends the accepted ones to
	 * the adapter and updates the page counters and footer.
	 */
	private class dataListTask extends AsyncTask<Void, Void, Void> {
		private Context ctx;
		private int iAbsolutePage;
		private List<Map<String, Object>> enterList;
		private String msg;

		public dataListTask(Context ctx, int iAbsolutePage) {
			this.ctx = ctx;
			this.iAbsolutePage = iAbsolutePage;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// This block only builds and sends the request; an exception thrown while doing so is
			// printed and the task still returns null.
			try {
				RequestParams params1 = new RequestParams();
				// Posts this task's page number, recPerPage as showCount and sysno as CUSTOMS_ID;
				// a null sysno is sent as the text null.
				params1.addBodyParameter("currentPage", "" + iAbsolutePage);
				params1.addBodyParameter("showCount", "" + recPerPage);
				params1.addBodyParameter("CUSTOMS_ID", "" + sysno);
				System.out.println(sysno);
				HttpUtils http = new HttpUtils();
				System.out.println(Config.Http_URL + Config.web_RWFQ_info_URL);
				http.send(HttpMethod.POST, Config.Http_URL
						+ Config.web_RWFQ_info_URL, params1,
						new RequestCallBack<String>() {

							@Override
							public void onStart() {
								showDialog(R.string.str_loading_init);
								System.out.println(Config.Http_URL
										+ Config.web_RWFQ_info_URL);
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								System.out.println(Config.Http_URL
										+ Config.web_RWFQ_info_URL);
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								System.out.println("成功");
								System.out.println(responseInfo.result);
								// Unwraps listdata, then counts, then contents; each loop
								// overwrites contenst, so only the last element of each array is
								// used. An empty listdata leaves "[]", which yields no entries. A
								// missing key makes toString throw.
								String strz = JSONObject.parseObject(
										responseInfo.result).get("listdata")
										.toString();
								String contenst = "[]";
								JSONArray counts = JSONArray.parseArray(strz);
								for (int h = 0; h < counts.size(); h++) {
									contenst = ((JSONObject) counts.get(h))
											.get("counts").toString();
								}
								System.out.println(contenst);
								counts = JSONArray.parseArray(contenst);
								for (int h = 0; h < counts.size(); h++) {
									contenst = ((JSONObject) counts.get(h))
											.get("contents").toString();
								}
								System.out
										.println("upload response:RRGeekFQInfoActivity:"
												+ contenst);
								JSONArray jsonArray = JSONArray
										.parseArray(contenst);
								List<Map<String, Object>> enterListout = new ArrayList<Map<String, Object>>();
								Map<String, Object> mapout = new HashMap<String, Object>();
								// A type 0 entry needs a non-null content; a type 1 entry needs
								// pic_url_large that is neither null nor the text null; any other
								// entry is dropped.
								for (int i = 0; i < jsonArray.size(); i++) {
									mapout = new HashMap<String, Object>();
									JSONObject obj = (JSONObject) jsonArray
											.get(i);
									Map<String, Object> map = JSON
											.parseObject(obj.toJSONString());
									// 只保留有文字的文字项和有大图的图片项
									if (map.get("type").toString().equals("1")
											|| map.get("type").toString()
													.equals("0")) {
										if (map.get("type").toString().equals("0") && map.get("content") != null) {
											enterListout.add(map);
										} else if (map.get("type").toString().equals("1") && map.get("pic_url_large") != null
												&& !map.get("pic_url_large")
														.toString()
														.equals("null")) {
											enterListout.add(map);
										}
									}
								}
								enterList = enterListout;
								// Page data and the result code are read from the whole raw reply,
								// separately from the entries parsed above.
								Map<String, Object> pageMap = JSONDataForm
										.getDataPage(responseInfo.result);
								String restr = JSONDataForm
										.getDataResult(responseInfo.result);
								// With result "01", totalPage and currentPage must be numeric or
								// parseInt throws. Entries are appended either way; the footer is
								// hidden once the counter equals the total, for example page 3 of
								// 3, and shows "更多" otherwise, for example page 1 of 3.
								if (restr.equals("01")) {
									iTotalPage = Integer.parseInt(pageMap.get(
											"totalPage").toString());
									// The counter moves up to the server's currentPage, never back,
									// so a late reply to an earlier page is not asked for again.
									iAbsolutePages = Math.max(iAbsolutePages, Integer.parseInt(pageMap
											.get("currentPage").toString()));
									if (iAbsolutePages == iTotalPage) {
										for (int i = 0; i < enterList.size(); i++) {
											clia.addItem((Map<String, Object>) enterList
													.get(i));
										}
										loadMoreText.setVisibility(View.GONE);
									} else {
										for (int i = 0; i < enterList.size(); i++) {
											clia.addItem((Map<String, Object>) enterList
													.get(i));
										}
										loadMoreText.setText("更多");
										loadMoreText
												.setBackgroundResource(R.color.white); // 加载更多项的背景色
										loadMoreText.setVisibility(View.VISIBLE);
									}
									// init follows the appends so isSelected has an entry for
									// every new row, then notifyDataSetChanged redraws the list.
									clia.init();
									clia.notifyDataSetChanged();
								} else if (restr.equals("02")) {
									// With result "02" both counters become 1, so the equality
									// holds: entries are appended, the footer is hidden, and the
									// scroll handler finds no further page.
									iTotalPage = 1;
									iAbsolutePages = 1;
									if (iAbsolutePages == iTotalPage) {
										for (int i = 0; i < enterList.size(); i++) {
											clia.addItem((Map<String, Object>) enterList
													.get(i));
										}
										loadMoreText.setVisibility(View.GONE);
									} else {
										for (int i = 0; i < enterList.size(); i++) {
											clia.addItem((Map<String, Object>) enterList
													.get(i));
										}
										loadMoreText.setText("更多");
										loadMoreText
												.setBackgroundResource(R.color.white); // 加载更多项的背景色
										loadMoreText.setVisibility(View.VISIBLE);
									}
									clia.init();
									clia.notifyDataSetChanged();
								} else {
									// Any other result code adds no entries and hides the footer.
									publishProgress((Void) null);
									loadMoreText.setVisibility(View.GONE);
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// On failure the dialog is shown and the footer hidden; no entries
								// are added and the page counters keep their current values.
								showDialog(R.string.str_loading_init);
								System.out.println("错误");
								System.out.println(msg);
								System.out.println(error.getMessage());
								publishProgress((Void) null);
								loadMoreText.setVisibility(View.GONE);
							}
						});
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}
	}

	/**
	 * Requests the profile shown in the header; the user id travels in the URL query built in
	 * onCreate, while the body carries Config's city code and user id.
	 */
	private class dataPersonTask extends AsyncTask<Void, Void, Void> {
		private Context ctx;
		private int iAbsolutePage;
		private List<Map<String, Object>> enterList;
		private String msg;

		public dataPersonTask(Context ctx, int iAbsolutePage) {
			this.ctx = ctx;
			this.iAbsolutePage = iAbsolutePage;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				RequestParams params1 = new RequestParams();
				params1.addBodyParameter("DISTCODE", "" + Config.cityDist);
				params1.addBodyParameter("userid", "" + Config.userid);

				HttpUtils http = new HttpUtils();
				System.out.println("personurl:" + personurl);
				http.send(HttpMethod.POST, personurl, params1,
						new RequestCallBack<String>() {

							@Override
							public void onStart() {
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								System.out.println("geekpersonal:" + url);
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								System.out
										.println("upload response:RRGeekFQInfoActivity-personal:"
												+ responseInfo.result);
								enterList = JSONDataForm.getDataFromServer(
										responseInfo.result, "fblistpd");
								Map<String, Object> pageMap = JSONDataForm
										.getDataPage(responseInfo.result);
								String restr = JSONDataForm
										.getDataResult(responseInfo.result);

								// The arrow is shown on any successful reply, even when the page
								// data is missing.
								headViewHolder.arrows.setVisibility(View.VISIBLE);
								// USERNAME replaces the loading title only when both the page data
								// and the value exist.
								if (pageMap != null) {
									Object object = pageMap.get("USERNAME");
									if (object != null) {
										headViewHolder.texttitle.setText(""
												+ object.toString());
									}
								}
								// These texts are fixed in code, not taken from the reply; the
								// fourth label is filled only on screens where fullWight was set.
								headViewHolder.textdesc.setText("1012");
								headViewHolder.textpeople.setText("旅行达人");
								headViewHolder.textpeople2.setText("美食达人");
								headViewHolder.textpeople3.setText("摄影达人");
								if (headViewHolder.fullWight) {
									headViewHolder.textpeople4.setText("音乐达人");
								}
								// iconTempIndex was assigned from getIntExtra, which returns an
								// int with default 0, so this unboxing never sees null.
								int iconIndex = iconTempIndex;
								// Indexes divisible by 3, such as 0, 3 and 6, switch the arrow to
								// the interesting drawable.
								if (iconIndex % 3 == 0) {
									headViewHolder.arrows
											.setImageResource(R.drawable.interesting);
								}
								// 0 shows all four badges; 1 does too, with a different second
								// number and the third label hidden; 2 and 3 show all four with
								// their own second number; 4 shows only the first two, with its
								// own first number and the second label hidden. Any other index,
								// for example 5, leaves the badges and arrow as they were.
								if (iconIndex == 0) {
									headViewHolder.geeklevel_v
											.setVisibility(View.VISIBLE);
									headViewHolder.geeklevel_n1
											.setVisibility(View.VISIBLE);
									headViewHolder.geeklevel_n2
											.setVisibility(View.VISIBLE);
									headViewHolder.geeklevel_diamond
											.setVisibility(View.VISIBLE);
								} else if (iconIndex == 1) {
									headViewHolder.geeklevel_v
											.setVisibility(View.VISIBLE);
									headViewHolder.geeklevel_n1
											.setVisibility(View.VISIBLE);
									headViewHolder.geeklevel_n2
											.setVisibility(View.VISIBLE);
									headViewHolder.geeklevel_diamond
											.setVisibility(View.VISIBLE);
									headViewHolder.geeklevel_n2
											.setImageResource(R.drawable.geeklevel_9);
									headViewHolder.textpeople3
											.setVisibility(View.GONE);
								} else if (iconIndex == 2) {
									headViewHolder.geeklevel_v
											.setVisibility(View.VISIBLE);
									headViewHolder.geeklevel_n1
											.setVisibility(View.VISIBLE);
									headViewHolder.geeklevel_n2
											.setVisibility(View.VISIBLE);
									headViewHolder.geeklevel_diamond
											.setVisibility(View.VISIBLE);
									headViewHolder.geeklevel_n2
											.setImageResource(R.drawable.geeklevel_5);
								} else if (iconIndex == 3) {
									headViewHolder.geeklevel_v
											.setVisibility(View.VISIBLE);
									headViewHolder.geeklevel_n1
											.setVisibility(View.VISIBLE);
									headViewHolder.geeklevel_n2
											.setVisibility(View.VISIBLE);
									headViewHolder.geeklevel_diamond
											.setVisibility(View.VISIBLE);
									headViewHolder.geeklevel_n2
											.setImageResource(R.drawable.geeklevel_1);
								} else if (iconIndex == 4) {
									headViewHolder.geeklevel_v
											.setVisibility(View.VISIBLE);
									headViewHolder.geeklevel_n1
											.setVisibility(View.VISIBLE);
									headViewHolder.geeklevel_n1
											.setImageResource(R.drawable.geeklevel_7);
									headViewHolder.textpeople2
											.setVisibility(View.GONE);
								}
								// The default head picture is set first, so it stays when PICHEAD
								// is missing or too short or while the remote picture loads.
								headViewHolder.imageviews
										.setImageDrawable(getResources()
												.getDrawable(
														R.drawable.default_head_pic));
								if (pageMap != null) {
									String iconurl = (String) pageMap
											.get("PICHEAD");
									// Only a URL longer than one character is loaded; the cast
									// above throws if PICHEAD holds anything but a String.
									if (iconurl != null && iconurl.length() > 1) {
										getPostImage(ctx,
												headViewHolder.imageviews,
												iconurl);
									}
								} else {
									// 无服务器数据时使用本地保存的用户头像和名称
									DbUtils db = DbUtils.create(ctx);
									try {
										UserLocalData userLocalData = db
												.findFirst(Selector
														.from(UserLocalData.class));
										String realImgPath = userLocalData
												.getHeadPicPath();
										System.out.println("headfile:"
												+ realImgPath);
										Bitmap userHeadIcon = null;
										// A stored path whose file exists gives a 200×200
										// thumbnail; a null path or a missing file gives the
										// launcher icon.
										if (realImgPath != null) {
											if (new File(realImgPath).exists()) {
												userHeadIcon = MyBitmapUtils
														.getImageThumbnail(
																realImgPath,
																200, 200);
											} else {
												userHeadIcon = BitmapFactory
														.decodeResource(
																getResources(),
																R.drawable.ic_launcher);
											}
										} else {
											userHeadIcon = BitmapFactory
													.decodeResource(
															getResources(),
															R.drawable.ic_launcher);
										}
										headViewHolder.imageviews
												.setImageBitmap(userHeadIcon);
										headViewHolder.texttitle
												.setText(userLocalData
														.getUserName());
									} catch (Exception ex) {
										ex.printStackTrace();
									}

								}
								// Both sides use a sixth of the screen width, making the head
								// picture square: 720 px wide gives 120×120, filled with
								// CENTER_CROP.
								int screenWidth = getScreenWidthD6(ctx);
								int screenHeigth = getScreenWidthD6(ctx);
								LayoutParams lp = headViewHolder.imageviews
										.getLayoutParams();

								lp.width = screenWidth; // 宽度
								lp.height = screenHeigth; // 高度

								headViewHolder.imageviews.setLayoutParams(lp);
								headViewHolder.imageviews
										.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
								headViewHolder.imageviews
										.setMaxWidth(screenWidth);// 设置图片最大宽度
								headViewHolder.imageviews
										.setMaxHeight(screenWidth * 5);
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// On failure the dialog is shown and the header keeps its loading
								// title, hidden arrow and layout-defined views, since only
								// onSuccess changes them.
								showDialog(R.string.str_loading_init);
								System.out.println("错误");
								System.out.println(msg);
								System.out.println(error.getMessage());
								publishProgress((Void) null);
							}
						});
			} catch (Exception ex) {
				ex.printStackTrace();

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}
	}

	/**
	 * Holds the header views found in onCreate. fullWight is decided once, when it is built: it is
	 * true when a sixth of the screen width exceeds 120 px, so 1080 px gives 180 and true while
	 * 720 px gives 120 and false, and dataPersonTask fills the fourth label only when it is true.
	 */
	public class HeadViewHolder {
		public TextView texttitle = null;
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

		public HeadViewHolder() {
			if (getScreenWidthD6(getApplicationContext()) > 120)
				fullWight = true;
		}

	}

}
