/*
 * Shows the users taking part in one activity, picked by the "sysno" intent extra, as a list that
 * the server fills one page at a time. onCreate builds the list with a "更多" footer and starts the
 * first dataListTask. Each task POSTs the page number, page size, activity id and user id. Its
 * callback appends the returned rows to the adapter and updates the shared counters iAbsolutePages
 * and iTotalPage. When the list stops scrolling with the footer as the last visible row, the next
 * page is requested after two seconds. Returning from request code 1 or 2 resets the counters and
 * reloads from page 1.
 */
package cn.velvofen.app.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.velvofen.app.R;
import cn.velvofen.app.show.CityActivity;
import cn.velvofen.app.util.Config;
import cn.velvofen.app.util.JSONDataForm;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActiUserActivity extends Activity implements OnScrollListener {

	private ProgressDialog progressDialog;
	public String url;

	public String sysno;
	public String type;
	public String title;

	/**
	 * Footer label: it reads "更多" while more pages remain and "加载中..." while a page is pending,
	 * and it is hidden after the last page or a failed request.
	 */
	private TextView loadMoreText;

	// !!!页码
	private int iAbsolutePages = 1;

	// !!!总页数
	private int iTotalPage = 1;
	// !!!每页加载的项目数
	private int recPerPage = 15;

	private String sSQLWhere = " 1=1 ";

	/**
	 * Adapter position of the last row on screen, written by onScroll and compared with the
	 * footer's position in onScrollStateChanged.
	 */
	private int visibleLastIndex = 0;

	private int visibleItemCount;

	private TextView search_city_txt;

	private ImageView mback_ret;
	private ImageView mSearch_button3;
	private ImageView mdetails_userplimg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.jcsh_rrhd_userlist);

		mback_ret = (ImageView) findViewById(R.id.Shoplist_back);
		MyOnClickListener onclicklistener = new MyOnClickListener();
		mback_ret.setOnClickListener(onclicklistener);

		mContext = ActiUserActivity.this;

		// Sent as ACTIVTY_ID with every page request.
		sysno = getIntent().getStringExtra("sysno");
		
		url = Config.Http_URL + Config.web_RRHD_USERCJ_LIST;

		search_city_txt = (TextView) findViewById(R.id.Search_city_txt);
		search_city_txt.setText(Config.cityName);
		search_city_txt.setOnClickListener(onclicklistener);

		mSearch_button3 = (ImageView) findViewById(R.id.Search_button3);
		mSearch_button3.setOnClickListener(onclicklistener);

		mdetails_userplimg = (ImageView) findViewById(R.id.mdetails_userplimg);
		mdetails_userplimg.setOnClickListener(onclicklistener);
	
		// Requests page 1, since iAbsolutePages still holds its initial value here.
		new dataListTask(ActiUserActivity.this, iAbsolutePages).execute();

		// The adapter starts empty, and rows only arrive through addItem in the request callback.
		clia = new DataTiListItemAdapter(this, new ArrayList<Map<String, Object>>(),
				new String[] { "title" });

		lv = (ListView) findViewById(R.id.download_list);
		lv.setDivider(getResources().getDrawable(R.color.white));// 设置分割线
		lv.setDividerHeight(1);
		lv.setCacheColorHint(Color.parseColor(getResources().getString(R.color.black)));

		LinearLayout footerParent = new LinearLayout(this);
		// !!!加载更多^^^

		loadMoreText = new TextView(this);
		loadMoreText.setText("更多");
		loadMoreText.setGravity(Gravity.CENTER);
		loadMoreText.setTextColor(Color.GRAY);
		LayoutParams loadMoreParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		loadMoreParams.setMargins(0, 0, 0, 0);
		footerParent.addView(loadMoreText);
		loadMoreText.setLayoutParams(loadMoreParams);

		// The footer is added before setAdapter because older Android versions reject
		// addFooterView once an adapter is set.
		lv.addFooterView(footerParent);

		// 监听滚动，记录可见最后一个项目的索引
		lv.setOnScrollListener(this);

		lv.setAdapter(clia);

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// Example: with first visible position 6 and 10 rows on screen, this gives 15.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = clia.getCount() - 1; // 数据集最后一项的索引

		// The footer sits just after the last data row, so its position equals the data count.
		// With 15 rows (0 to 14) the footer is 15, and 6 + 10 - 1 = 15 from onScroll starts a
		// load. With no rows the footer is position 0.
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
			// 滚动到底部后延时加载下一页
			loadMoreText.setText("加载中...");
			loadMoreText.setBackgroundResource(R.color.white);
			// The handler posts to the main thread, and the page counter is checked when the
			// runnable runs. A counter that was already stepped back by a failed request is
			// therefore bumped again to the same page.
			handler.postDelayed(new Runnable() {
				public void run() {
					// 延用查询条件做下一页查询
					if (iAbsolutePages < iTotalPage)
						iAbsolutePages++;
					else
						return;
					new dataListTask(ActiUserActivity.this, iAbsolutePages).execute();
				}
			}, 2000);
		}

	}

	/**
	 * 异步加载网络图片
	 */
	public void getPostImage(Context context, ImageView imageview, String imgUrl) {
		// A new BitmapUtils is made on each call. RGB_565 uses two bytes per pixel, and the
		// screen-size cap limits how large the decoded bitmap can get. Both callback overrides
		// only defer to the default behaviour.
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		// 加载网络图片
		BitmapDisplayConfig bigPicDisplayConfig = new BitmapDisplayConfig();
		bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(context));
		BitmapLoadCallBack<ImageView> callback = new DefaultBitmapLoadCallBack<ImageView>() {
			@Override
			public void onLoadStarted(ImageView container, String uri, BitmapDisplayConfig config) {
				super.onLoadStarted(container, uri, config);
			}

			@Override
			public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				super.onLoadCompleted(container, uri, bitmap, config, from);
			}

		};
		String url = imgUrl;
		System.out.println(url);
			bitmapUtils.display(imageview, url, bigPicDisplayConfig, callback);
		
	}

	/**
	 * 获取屏幕宽度的三分之一
	 */
	public static int getScreenWidth(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		// Example: a 1080 px wide display gives 360.
		int screenWidth = display.getWidth() / 3;
		return screenWidth;
	}

	/**
	 * 获取屏幕宽度的四分之一
	 */
	public static int getScreenHeight(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		// This divides the display width, not its height, by 4, so 1080 px gives 270.
		int screenWidth = display.getWidth() / 4;
		return screenWidth;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Neither resultCode nor data is read, so both branches reload whatever the child activity
		// returned.
		if (requestCode == 1) {
			iAbsolutePages = 1;
			iTotalPage = 1;
			recPerPage = 15;
			// clearItem swaps in an empty list, and notifyDataSetChanged drops the old rows from
			// the screen before page 1 comes back.
			clia.clearItem();
			clia.notifyDataSetChanged();
			new ActiUserActivity.dataListTask(ActiUserActivity.this, iAbsolutePages)
					.execute();
			search_city_txt.setText(Config.cityName);
		}
		if (requestCode == 2) {
			iAbsolutePages = 1;
			iTotalPage = 1;
			recPerPage = 15;
			clia.clearItem();
			clia.notifyDataSetChanged();
			new ActiUserActivity.dataListTask(ActiUserActivity.this, iAbsolutePages)
					.execute();
		}

	}

	/**
	 * Holds the row maps plus isSelected, a map from row position to a selection flag that init
	 * rebuilds.
	 */
	class DataTiListItemAdapter extends BaseAdapter {
		public HashMap<Integer, Boolean> isSelected;
		private Context context = null;
		public List<Map<String, Object>> list = null;
		private String[] fieldName = null;
		private LayoutInflater mInflater;

		public DataTiListItemAdapter(Context context, List<Map<String, Object>> data, String[] filedName) {
			this.context = context;
			this.list = data;
			this.fieldName = filedName;
			mInflater = LayoutInflater.from(context);
			init();
		}

		/**
		 * Must run after the list changes so that every position has an entry. Both selection
		 * getters unbox isSelected.get(i), which throws a NullPointerException for a missing
		 * position. Every call also clears all selections.
		 */
		public void init() {
			isSelected = new HashMap<Integer, Boolean>();
			// 初始化数据
			for (int i = 0; i < list.size(); i++) {
				isSelected.put(i, false);
			}
		}

		public Object getOneSelectedItem() {
			List<Integer> selectedIdx = new ArrayList<Integer>();
			int i;
			// If nothing is selected, the loop ends with i equal to the list size, and the method
			// returns null.
			for (i = 0; i < list.size(); i++) {
				if (isSelected.get(i).booleanValue()) {
					break;
				}
			}
			if (i >= list.size()) {
				return null;
			}
			return list.get(i);
		}

		public List<Integer> getSelectedItemIdx() {
			List<Integer> selectedIdx = new ArrayList<Integer>();
			for (int i = 0; i < list.size(); i++) {
				if (isSelected.get(i).booleanValue()) {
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
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> dataMap = list.get(position);
			ViewHolder holder = null;

			// A fresh row is inflated only when there is no view to recycle, and its TextViews are
			// cached in the tag so recycled rows skip findViewById.
			if (null == convertView) {
				convertView = mInflater.inflate(R.layout.jcsh_rrhd_user_item, null);
				holder = new ViewHolder();
				holder.textname = (TextView) convertView.findViewById(R.id.textname);
				holder.username = (TextView) convertView.findViewById(R.id.username);
				holder.texthdsj = (TextView) convertView.findViewById(R.id.texthdsj);
								
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (dataMap != null) {
				 // Each row map must hold "gjm", "username" and "cjsj". A missing key makes
				 // toString throw a NullPointerException.
				 holder.textname.setText(dataMap.get("gjm").toString());
				holder.username.setText(dataMap.get("username").toString());
				holder.texthdsj.setText(dataMap.get("cjsj").toString());
			}
			
			
			return convertView;
		}

		public void addItem(Map<String, Object> map) {
			this.list.add(map);
		}

		/**
		 * The list is replaced rather than cleared, and isSelected keeps its old entries until
		 * init runs.
		 */
		public void clearItem() {
			this.list = new ArrayList<Map<String, Object>>();
		}

		public class ViewHolder {
			public TextView textname = null;
			public TextView username = null;
			public TextView texthdsj = null;
		}

	}

	private class MyOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			int mID = v.getId();
			// Any other id does nothing, including the Search_button3 and mdetails_userplimg
			// clicks routed here.
			if (mID == R.id.Shoplist_back) {
				finish();
			} else if (mID == R.id.Search_city_txt) {
				Intent intent = new Intent(ActiUserActivity.this, CityActivity.class);
				// Request code 1 makes onActivityResult reload the list and refresh the city
				// label.
				startActivityForResult(intent, 1);
			} 
		};

	};

	private DataTiListItemAdapter clia;

	private ListView lv;

	public Context mContext;

	/**
	 * Created with the activity on the main thread, so delayed runnables posted through it run
	 * there.
	 */
	private Handler handler = new Handler();

	// 获取活动参与用户列表
	private class dataListTask extends AsyncTask<Void, Void, Void> {
		private Context ctx;
		private List<Map<String, Object>> enterList;
		private int iAbsolutePage;
		private String msg;

		public dataListTask(Context ctx, int iAbsolutePage) {
			this.ctx = ctx;
			this.iAbsolutePage = iAbsolutePage;
		}

		/**
		 * Left empty because send returns before the response arrives, so all result handling sits
		 * in the request callback.
		 */
		@Override
		protected void onPostExecute(Void result) {

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				RequestParams rp = new RequestParams();
				// The page number comes from the shared field iAbsolutePages, not from the task's
				// own iAbsolutePage.
				rp.addBodyParameter("currentPage", iAbsolutePages + "");
				rp.addBodyParameter("showCount", recPerPage + "");
				rp.addBodyParameter("ACTIVTY_ID", sysno);
				rp.addBodyParameter("userid", Config.userid + "");

				HttpUtils http = new HttpUtils();
				System.out.println(url);
				// HttpUtils.send is asynchronous, and results arrive through the RequestCallBack
				// below.
				http.send(HttpRequest.HttpMethod.POST, url, rp,
						new RequestCallBack<String>() {

							@Override
							public void onStart() {
								showDialog(R.string.str_loading_init);
								System.out.println(url);
							}

							@Override
							public void onLoading(long total, long current, boolean isUploading) {
								System.out.println(url);
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								System.out.println("成功");
								System.out.println("upload response:ActiUserActivity:" + responseInfo.result);
								enterList = JSONDataForm.getDataFromServer(responseInfo.result);

								Map<String, Object> pagMap = JSONDataForm.getDataPage(responseInfo.result);

								// Only a result code of "01" updates the counters and the list.
								// Any other code puts the page back and hides the footer.
								if (JSONDataForm.getDataResult(responseInfo.result).equals("01")) {
									// The server's totalPage and currentPage overwrite the local
									// counters. A non-numeric value makes parseInt throw
									// NumberFormatException, and a missing key throws a
									// NullPointerException.
									iTotalPage = Integer.parseInt(pagMap.get("totalPage").toString());
									iAbsolutePages = Integer.parseInt(pagMap.get("currentPage").toString());

									// Example: with totalPage 3, a currentPage of 3 hides the
									// footer, while a currentPage of 2 shows "更多" again.
									if (iAbsolutePages == iTotalPage) {
										for (int i = 0; i < enterList.size(); i++) {
											clia.addItem(enterList.get(i));
										}
										loadMoreText.setVisibility(View.GONE);
									} else {
										for (int i = 0; i < enterList.size(); i++) {
											clia.addItem(enterList.get(i));
										}
										loadMoreText.setText("更多");
										loadMoreText.setBackgroundResource(R.color.white);

										loadMoreText.setVisibility(View.VISIBLE);
									}

									// init runs after the rows are appended so that isSelected has
									// a false entry for every new position.
									clia.init();
									clia.notifyDataSetChanged();

								} else {
									iAbsolutePages = iAbsolutePage - 1;	// asked for again at the next scroll to the end
									publishProgress((Void[]) null);
									loadMoreText.setVisibility(View.GONE);
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								Toast.makeText(ActiUserActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
								// Example: if the task for page 3 fails, the counter drops to 2,
								// and the next scroll to the footer raises it back to 3.
								iAbsolutePages = iAbsolutePage - 1;
								System.out.println("错误");
								System.out.println(msg);
								System.out.println(error.getMessage());
								publishProgress((Void[]) null);
								loadMoreText.setVisibility(View.GONE);
							}

						});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
