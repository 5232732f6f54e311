/*
 * Shows a paged list of a user's activities, fetched by POST from a server and appended to an
 * adapter that sits inside a ScrollView. onResume empties the list, returns to page 1, shows a
 * progress dialog and starts dataListTask. The request callback updates the shared page counters
 * iAbsolutePages and iTotalPage, appends rows and sets loadDataOk. A touch listener on the
 * ScrollView loads the next page when a drag ends at the bottom and loadDataOk is true. Tapping a
 * row opens ActiInfoActivity with the row's id and an editable flag.
 */
package cn.velvofen.app.personal;

import android.app.Activity;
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
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.velvofen.app.R;
import cn.velvofen.app.activities.ActiInfoActivity;
import cn.velvofen.app.util.Config;
import cn.velvofen.app.util.CustomProgressDialog2;
import cn.velvofen.app.util.JSONDataForm;
import cn.velvofen.app.util.ListViewForScrollView;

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

public class PersonalTotalActiveActivity extends Activity implements OnScrollListener {
	/**
	 * Shared page counter: dataListTask sends this field's value when the request is built, and
	 * the reply may overwrite it with the server's currentPage.
	 */
	private int iAbsolutePages = 1; // 当前页
	private int iTotalPage = 1; // 总页数
	private int recPerPage = 5;
	private String sSQLWhere = " 1=1 ";

	/**
	 * 分页机制，实现 滚动加载 判断是否滚动到底部
	 */
	private boolean loadDataOk;

	private ListViewForScrollView lv;
	private int visibleItemCount;
	private TextView loadMoreText;
	private CustomProgressDialog2 progressDialog;
	private DataTiListItemAdapter clia;
	private TextView per_acti_nolist_tip;
	public String title, type, subid, url;

	public String USER_ID;

	private TextView back_text;
	private ImageView m_back;
	/**
	 * Counts ACTION_MOVE events since the last load check, so a plain tap (no moves) never
	 * triggers paging.
	 */
	private int indexbv;
	public ScrollView scrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏标题头
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.persernal_acti_list);
		indexbv = 0;
		USER_ID = this.getIntent().getStringExtra("USER_ID");

		// A missing or empty USER_ID extra falls back to a fixed default id.
		if (USER_ID == null || USER_ID.length() <= 0) {
			USER_ID = "1443583596319";
		}
		url = Config.Http_URL + Config.my_total_MineActive;
		per_acti_nolist_tip = (TextView) findViewById(R.id.per_acti_nolist_tip);
		// The adapter starts empty; "title" becomes fieldName[0], the key read for each row's name
		// text.
		clia = new DataTiListItemAdapter(this, new ArrayList<Map<String, Object>>(), new String[] { "title" });
		lv = (ListViewForScrollView) findViewById(R.id.download_list);
		lv.setDivider(getResources().getDrawable(R.color.white));
		lv.setDividerHeight(1);// 设置divider的高度为1像素
		lv.setCacheColorHint(Color.parseColor(getResources().getString(R.color.black)));
		loadMoreText = (TextView) findViewById(R.id.load_info);
		lv.setAdapter(clia);
		// The list lives inside a ScrollView, so its height is set to a fixed value here and again
		// after each page arrives.
		setListViewHeightBasedOnChildren(lv);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent broadIntent = new Intent();
				Map<String, Object> mapData = (Map<String, Object>) clia.getItem(position);

				// String concatenation turns a missing object_id into the text "null" rather than
				// throwing.
				String sysno = "" + mapData.get("object_id");

				// 设置是否可以被编辑 ，发布的前0号可以被编辑
				Object object = mapData.get("ispublish");

				// editable is true only when ispublish is present and its text is exactly "0"; a
				// missing value or any other value gives false.
				if (object != null && object.toString().equals("0")) {
					broadIntent.putExtra("editable", true);
				} else {
					broadIntent.putExtra("editable", false);
				}

				broadIntent.putExtra("sysno", sysno);
				broadIntent.setClass(PersonalTotalActiveActivity.this, ActiInfoActivity.class);
				PersonalTotalActiveActivity.this.startActivity(broadIntent);
			}
		});
		scrollView = (ScrollView) findViewById(R.id.mySv);
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Every move event increments indexbv; the bottom check below runs only on
				// ACTION_UP after at least one move.
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					indexbv++;
					break;
				default:
					break;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (indexbv > 0) {
						if (loadDataOk) {
							indexbv = 0;
							View view = (View) ((ScrollView) v).getChildAt(0);
							// Bottom is reached when the content height fits within scroll offset
							// plus viewport, e.g. content 2000, viewport 1200, scrollY 800 gives
							// 2000 <= 2000.
							if (view.getMeasuredHeight() <= v.getScrollY() + v.getHeight()) {
								// After 200 ms, if more pages remain the page is advanced and
								// loadDataOk cleared before the task starts; on the last page only
								// the "load more" text is hidden.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										if (iAbsolutePages < iTotalPage) {
											iAbsolutePages++;
											loadMoreText.setVisibility(View.VISIBLE);
											loadDataOk = false;
											new dataListTask(PersonalTotalActiveActivity.this, iAbsolutePages).execute();
										} else if (iAbsolutePages == iTotalPage) {
											loadMoreText.setVisibility(View.GONE);
										}
									}
								}, 200);
							}
						}
					}
				}
				// Returning false lets the ScrollView handle the event itself, so scrolling still
				// works.
				return false;
			}

		});
		MyOnClickListener l = new MyOnClickListener();
		m_back = (ImageView) findViewById(R.id.m_back);
		m_back.setOnClickListener(l);
		back_text = (TextView) findViewById(R.id.back_text);
		back_text.setOnClickListener(l);
	}

	// ListView 底部
	private int visibleLastIndex = 0; // 最后的可视项索引
	private Handler handler = new Handler();

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// Index of the last visible row, e.g. first 3 and 4 visible gives 6.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = clia.getCount() - 1; // 数据集最后一项的索引
		// lastIndex equals the item count, one past the last data index: with 5 items the check
		// needs visibleLastIndex 5, i.e. a sixth visible row.
		int lastIndex = itemsLastIndex + 1;
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
			// Loads the next page after 2 seconds when more pages remain; this path neither checks
			// nor clears loadDataOk.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {

					if (iAbsolutePages < iTotalPage) {
						iAbsolutePages++;
						new dataListTask(PersonalTotalActiveActivity.this, iAbsolutePages).execute();
					}
				}
			}, 2000);
		}

	}

	/**
	 * A new BitmapUtils is made per call; RGB_565 halves memory per pixel and images are capped at
	 * screen size.
	 */
	public void getPostImage(Context context, ImageView imageview, String imgUrl) {
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		BitmapDisplayConfig bigPicDisplayConfig = new BitmapDisplayConfig();
		bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);

		bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(context));
		BitmapLoadCallBack<ImageView> callback = new DefaultBitmapLoadCallBack<ImageView>() {

			public void onLoadStarted(ImageView container, String uri, BitmapDisplayConfig config) {
				super.onLoadStarted(container, uri, config);
			}

			public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
				super.onLoadCompleted(container, uri, bitmap, config, from);
			}
		};

		String url;
		// Values starting with "http" (which also covers "https") are used as full URLs; anything
		// else is treated as a file name under the server's shrunken-upload folder.
		if (imgUrl.startsWith("http")) {
			url = imgUrl;
		} else {
			url = Config.Http_URL + Config.web_IMG_URL + "?path=" + "uploadFiles/uploadShrinkage/" + imgUrl;
		}

		System.out.println(url);

		bitmapUtils.display(imageview, url, bigPicDisplayConfig, callback);
	}

	public void getHeadPicImage(Context context, ImageView imageview, String imgUrl) {
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		BitmapDisplayConfig bigPicDisplayConfig = new BitmapDisplayConfig();
		// ARGB_8888 keeps the alpha channel for the head picture; the URL is passed through
		// unchanged.
		bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.ARGB_8888);
		bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(context));

		BitmapLoadCallBack<ImageView> callback = new DefaultBitmapLoadCallBack<ImageView>() {

			@Override
			public void onLoadStarted(ImageView container, String uri, BitmapDisplayConfig config) {
				super.onLoadStarted(container, uri, config);
			}

			public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
				super.onLoadCompleted(container, uri, bitmap, config, from);
			}
		};
		bitmapUtils.display(imageview, imgUrl, bigPicDisplayConfig, callback);
	}

	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getWidth();
	}

	public static int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Derived from the width, not the display height, giving a 1.4:1 box, e.g. width 1080
		// gives 771.
		return (int) (display.getWidth() / 1.4);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 1 and 2 both empty the list and reload from page 1; other codes are
		// ignored.
		if (requestCode == 1) {
			iAbsolutePages = 1;
			iTotalPage = 1;
			recPerPage = 15;
			// 将数据清空
			clia.clearItem();
			new dataListTask(PersonalTotalActiveActivity.this, iAbsolutePages).execute();
		}
		if (requestCode == 2) {
			iAbsolutePages = 1;
			iTotalPage = 1;
			recPerPage = 15;
			// 将数据清空
			clia.clearItem();
			new dataListTask(PersonalTotalActiveActivity.this, iAbsolutePages).execute();
		}
	}

	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		// 固定列表高度
		int totalHeight = 104 * 10;

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * 10);
		listView.setLayoutParams(params);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 将数据清空
		if (clia != null) {
			clia.clearItem();
		}
		// Only the current page is reset; iTotalPage keeps its old value until the reply arrives.
		iAbsolutePages = 1;
		// closes the dialog of an earlier resume whose reply has not come yet
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = CustomProgressDialog2.createDialog(this);
		progressDialog.show();
		new dataListTask(this, iAbsolutePages).execute();
		per_acti_nolist_tip.setVisibility(View.GONE);
	}

	/**
	 * Holds rows as maps plus isSelected, which maps each position to a flag; the selection
	 * getters unbox isSelected.get(i) for every index, so init must run after the list grows or a
	 * NullPointerException follows.
	 */
	class DataTiListItemAdapter extends BaseAdapter {
		private Context context = null;
		public List<Map<String, Object>> list = null;
		private String[] fieldName = null;

		public HashMap<Integer, Boolean> isSelected;

		public DataTiListItemAdapter(Context context, List<Map<String, Object>> list, String[] from) {
			this.context = context;
			this.list = list;
			this.fieldName = from;
			this.mInflater = LayoutInflater.from(context);
			init();
		}

		// 初始化isSelected的数据
		public void init() {
			isSelected = new HashMap<Integer, Boolean>();
			for (int i = 0; i < list.size(); i++) {
				isSelected.put(i, false);
			}
		}

		/**
		 * Returns the first selected row, or null when none is selected or the list is empty.
		 */
		public Object getOneSelectedItem() {
			List<Integer> sels = new ArrayList<Integer>();
			int i = 0;
			for (i = 0; i < list.size(); i++) {
				if (isSelected.get(i))
					break;
			}
			if (i >= list.size()) {
				return null;
			} else {
				return list.get(i);
			}
		}

		/**
		 * Selected positions in ascending order; empty when nothing is selected.
		 */
		public List<Integer> getSelectedItemIdx() {
			List<Integer> sels = new ArrayList<Integer>();
			for (int i = 0; i < list.size(); i++) {
				if (isSelected.get(i))
					sels.add(i);
			}
			return sels;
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
		public long getItemId(int arg0) {
			// Every row reports id 0.
			return 0;
		}

		private LayoutInflater mInflater;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> dataMap = list.get(position);
			ViewHolder holder = null;
			// This condition is always true, so each call creates a new holder and looks up the
			// views again; convertView is reused only to avoid inflating the layout.
			if (null == null) {
				holder = new ViewHolder();
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.acti_list_item, null);
				}

				holder.textname = (TextView) convertView.findViewById(R.id.textname);
				holder.people = (TextView) convertView.findViewById(R.id.people);
				holder.hddate = (TextView) convertView.findViewById(R.id.hddate);
				holder.money = (TextView) convertView.findViewById(R.id.acti_money);
				holder.acti_place = (TextView) convertView.findViewById(R.id.acti_place);
				holder.acti_locate = (TextView) convertView.findViewById(R.id.acti_locate);
				holder.imageviews = (ImageView) convertView.findViewById(R.id.imageviews);
				holder.head_img = (CircleImageView) convertView.findViewById(R.id.head_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (dataMap != null) {
				// Each row must carry a value under fieldName[0]; a missing one makes toString
				// throw.
				holder.textname.setText(dataMap.get(fieldName[0]).toString());
				Object o = dataMap.get("date");
				if (o != null) {
					holder.hddate.setText(o.toString());
				}

				o = dataMap.get("nnt");
				// A missing participant count is shown as "/".
				if (o == null)
					o = "/";
				String p = "" + o;
				holder.people.setText(p);

				o = dataMap.get("cost");
				holder.money.setText("" + o);

				// The picture spans the screen width at width/1.4 height, and FIT_XY stretches it
				// to fill that box.
				int screenWidth = getScreenWidth(context);
				int screenHeigth = getScreenHeight(context);

				ViewGroup.LayoutParams lp = holder.imageviews.getLayoutParams();
				lp.width = screenWidth;
				lp.height = screenHeigth;
				holder.imageviews.setLayoutParams(lp);
				holder.imageviews.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.imageviews.setMaxWidth(screenWidth);
				holder.imageviews.setMaxHeight(screenWidth * 5);

				// Images load only when the key is present.
				if (dataMap.get("picurl") != null) {
					getPostImage(context, holder.imageviews, dataMap.get("picurl").toString());
				}

				holder.head_img.setScaleType(ImageView.ScaleType.CENTER_CROP);

				if (dataMap.get("pichead") != null) {
					getHeadPicImage(context, holder.head_img, dataMap.get("pichead").toString());
					Log.d("bob", "img:" + dataMap.get("pichead").toString());
				}

			}
			return convertView;
		}

		public void addItem(Map<String, Object> item) {
			this.list.add(item);
		}

		public void clearItem() {
			// Replaces the list with a new empty one instead of clearing it in place; isSelected
			// keeps its old entries until init runs.
			this.list = new ArrayList<Map<String, Object>>();
			notifyDataSetChanged();
		}

		public class ViewHolder { // 自定义控件集合

			public TextView textname = null;
			public TextView username = null;
			public TextView hddate = null;
			public TextView people = null;
			public TextView money = null;
			public TextView acti_place = null;
			public TextView acti_locate = null;
			public ImageView imageviews = null;
			public CircleImageView head_img = null;
		}
	}

	/**
	 * doInBackground only queues the xUtils request; all UI updates happen in the request
	 * callbacks, and onPostExecute does nothing.
	 */
	private class dataListTask extends AsyncTask<Void, Void, Void> {
		private List<Map<String, Object>> enterList;
		private String msg;
		private Context ctx;
		private int iAbsolutePage;

		public dataListTask(Context ctx, int iAbsolutePage) {
			this.ctx = ctx;
			this.iAbsolutePage = iAbsolutePage;
		}

		@Override
		protected void onPostExecute(Void result) {
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				RequestParams params = new RequestParams();

				params.addBodyParameter("user_id", USER_ID);
				// The page sent is the activity's iAbsolutePages at this moment, so callers set
				// that field before starting the task.
				params.addBodyParameter("currentPage", iAbsolutePages + "");
				params.addBodyParameter("type", "01");
				HttpUtils http = new HttpUtils();
				System.out.println(url);
				http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {

						System.out.println(url);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						System.out.println("upload response:" + responseInfo.result);
						enterList = JSONDataForm.getDataFromServer(responseInfo.result);
						Map<String, Object> pageMap = JSONDataForm.getDataPage(responseInfo.result);

						// 判断json数据是否成功
						if (JSONDataForm.getDataResult(responseInfo.result).equals("01")) {

							iTotalPage = Integer.parseInt(pageMap.get("totalPage").toString());

							// A positive totalPage adopts the server's currentPage; with totalPage
							// 0 and no rows, paging resets to 1 of 1 and the empty-list tip is
							// shown.
							if (iTotalPage > 0) {
								iAbsolutePages = Integer.parseInt(pageMap.get("currentPage").toString());

							} else if (enterList.size() < 1) {
								iAbsolutePages = 1;
								iTotalPage = 1;
								per_acti_nolist_tip.setVisibility(View.VISIBLE);
							}

							// Both branches append the page's rows in the order received.
							if (iAbsolutePages == iTotalPage) {
								for (int i = 0; i < enterList.size(); i++) {
									clia.addItem(enterList.get(i));

								}
							} else {
								for (int i = 0; i < enterList.size(); i++) {
									clia.addItem(enterList.get(i));

								}
							}

							// Rebuilds isSelected for the new size with every flag false, dropping
							// earlier selections.
							clia.init();

							clia.notifyDataSetChanged();
							setListViewHeightBasedOnChildren(lv);
						}

						// Set even when the result code is not "01", so touch paging is enabled
						// again after any reply.
						loadDataOk = true;
						loadMoreText.setVisibility(View.GONE);

						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// 加载数据失败时，隐藏加载更多的按钮
						loadMoreText.setVisibility(View.GONE);
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}

				});

			} catch (Exception e) {
				// Exceptions while building or queueing the request are only printed; no callback
				// runs, so the dialog and load text stay as they were.
				e.printStackTrace();
			}

			return null;
		}

	}

	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int mID = v.getId();

			// The back icon and the back text both close this screen.
			switch (mID) {
			case R.id.m_back:
				finish();
				break;
			case R.id.back_text:
				finish();
				break;
			}
		}

	}
}
