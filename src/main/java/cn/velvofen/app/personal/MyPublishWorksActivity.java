/*
 * Lists a user's activities from the server, a page at a time, inside a scroll view. onResume
 * clears the adapter and runs dataListTask for page 1. The task POSTs the user id, page number,
 * page size and district code, and its success callback appends the returned rows to
 * DataTiListItemAdapter and copies the server's page numbers into iAbsolutePages and iTotalPage.
 * Dragging the scroll view to its bottom asks for the next page while iAbsolutePages is below
 * iTotalPage; loadDataOk blocks a second request until a reply lands. Tapping a row opens
 * PublishActiActivity with that row's ACTIVTY_ID.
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
import android.view.KeyEvent;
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.velvofen.app.R;
import cn.velvofen.app.activities.PublishActiActivity;
import cn.velvofen.app.other.utils.StringConfig;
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

public class MyPublishWorksActivity extends Activity implements AbsListView.OnScrollListener {

	private ImageView m_back;

	public String type;
	public String title;
	public String subid;

	public String url;
	public ScrollView scrollView;
	private DataTiListItemAdapter clia;
	private ListViewForScrollView lv;
	/**
	 * One-based page last requested or reported by the server; the request body reads this field
	 * directly.
	 */
	private int iAbsolutePages = 1;
	/**
	 * Page count from the last successful reply; paging stops once iAbsolutePages reaches it.
	 */
	private int iTotalPage = 1;
	/**
	 * Sent as showCount: 5 rows at first, 15 after any onActivityResult reload.
	 */
	private int recPerPage = 5;
	private String sSQLWhere = " 1=1 ";

	private int visibleLastIndex = 0;

	private int visibleItemCount;

	private CustomProgressDialog2 progressDialog;
	private TextView loadMoreText;
	/**
	 * Set true only in onSuccess and set false when a touch-triggered page load starts, so one
	 * drag cannot queue overlapping fetches.
	 */
	private boolean loadDataOk;

	public String USER_ID;

	private Handler handler = new Handler();
	/**
	 * Counts ACTION_MOVE events since the last handled ACTION_UP, so a plain tap with no drag
	 * never triggers paging.
	 */
	private int indexbv=0;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.my_mypublishworks);
		USER_ID = this.getIntent().getStringExtra("USER_ID");
		if (USER_ID == null || USER_ID.length() <= 0) {
			// Falls back to a fixed id when the intent carries no USER_ID or an empty one.
			USER_ID = "1443583596319";
		}
		url = Config.Http_URL + Config.my_total_active;
		clia = new DataTiListItemAdapter(MyPublishWorksActivity.this, new ArrayList<Map<String, Object>>(),
				new String[] { "title" });
		lv = (ListViewForScrollView) findViewById(R.id.download_list);
		lv.setDivider(getResources().getDrawable(R.color.white));
		lv.setDividerHeight(1);
		lv.setCacheColorHint(Color.parseColor(getResources().getString(R.color.black)));
		loadMoreText = (TextView) this.findViewById(R.id.load_info);
		lv.setAdapter(clia);
		// Gives the list its fixed pixel height now; the same call is repeated after each page
		// arrives.
		setListViewHeightBasedOnChildren(lv);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, Object> mapData = (Map<String, Object>) clia
						.getItem(position);
				// The concatenation turns the value into text, and a missing key gives "null". The
				// trim binds to the empty literal only, so the id itself is passed as it is.
				String sysno = mapData.get("ACTIVTY_ID") + "".trim();
				Intent intent = new Intent();
				intent.putExtra("sysno", sysno);
				intent.setClass(MyPublishWorksActivity.this,
						PublishActiActivity.class);
				startActivity(intent);

			}
		});

		scrollView = (ScrollView) findViewById(R.id.mySv);
		// Loads the next page when a drag ends at the bottom of the scroll view
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				
				case MotionEvent.ACTION_MOVE:
					indexbv++;
					break;
				}

				if (event.getAction() == MotionEvent.ACTION_UP && indexbv>0 && loadDataOk) {

					indexbv=0;					
					ScrollView scrollView = (ScrollView) v;

					View view = (View) scrollView.getChildAt(0);

					// True once the bottom edge is visible. For example, with a child 2000 px
					// tall, scrollY 1200 and a view height of 800, 2000 <= 2000 fires.
					if (view.getMeasuredHeight() <= scrollView.getScrollY()
							+ scrollView.getHeight()) {
						// Waits 200 ms after the finger lifts before checking the page counters.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								if (iAbsolutePages < iTotalPage) {
									

									iAbsolutePages = iAbsolutePages + 1;
									loadMoreText.setVisibility(View.VISIBLE);
									// Cleared before execute so the next ACTION_UP is ignored
									// until onSuccess sets it back.
									loadDataOk = false;
									new dataListTask(MyPublishWorksActivity.this,
											iAbsolutePages).execute();
	
								} else if (iAbsolutePages == iTotalPage) {
									loadMoreText.setVisibility(View.GONE);
								}
							}
						}, 200);
					}
				}
				// Returning false leaves the scroll view free to scroll on the same events.
				return false;
			}
		});

		MyOnClickListener onclicklistener = new MyOnClickListener();
		m_back = (ImageView) findViewById(R.id.gp_back);
		m_back.setOnClickListener(onclicklistener);

	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// Index of the last row on screen. With rows 3 to 7 showing, this is 3 + 5 - 1 = 7.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = clia.getCount() - 1;

		// Equals the item count, one past the last adapter index.
		int lastIndex = itemsLastIndex + 1;
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex) {

				// After a 2000 ms delay, fetches the next page if one remains. Unlike the touch
				// path, this path does not touch loadMoreText or loadDataOk.
				handler.postDelayed(new Runnable() {

				public void run() {
					if (iAbsolutePages < iTotalPage) {
						iAbsolutePages = iAbsolutePages + 1;
						new dataListTask(MyPublishWorksActivity.this,
								iAbsolutePages).execute();
					}
				}
			}, 2000);

		}

	}

	/**
	 * Builds a new BitmapUtils on every call and caps the decoded bitmap at the screen size.
	 * RGB_565 uses half the memory of the head-image path's ARGB_8888.
	 */
	public void getPostImage(Context context, ImageView imageview, String imgUrl) {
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

			Bitmap bitmap, BitmapDisplayConfig config,

			BitmapLoadFrom from) {

				super.onLoadCompleted(container, uri, bitmap, config, from);

			}

		};
		// A path not starting with "http" is treated as a file name and served through the image
		// endpoint under uploadFiles/uploadShrinkage/; absolute URLs are used unchanged.
		if(!imgUrl.startsWith("http")) imgUrl=Config.Http_URL+Config.web_IMG_URL+"?path="+"uploadFiles/uploadShrinkage/"+imgUrl;
		System .out.println(imgUrl);
		bitmapUtils.display(imageview, imgUrl, bigPicDisplayConfig, callback);

	}

	public void getHeadPicImage(Context context, ImageView imageview,
			String imgUrl) {
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		BitmapDisplayConfig bigPicDisplayConfig = new BitmapDisplayConfig();
		bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.ARGB_8888);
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
		// Head images get no URL rewriting, so imgUrl must already be a full address.
		bitmapUtils.display(imageview, imgUrl, bigPicDisplayConfig, callback);

	}

	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getWidth();
	}

	public static int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Returns a height, not the screen height: width / 1.8, so a 1080 px wide screen gives
		// 600. That sets the poster's aspect.
		return (int) (display.getWidth() / 1.8);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request codes 1 and 2 take the same steps: reset paging, switch to 15 rows per page,
		// empty the list and fetch page 1.
		if (requestCode == 1) {

			iAbsolutePages = 1;
			iTotalPage = 1;
			recPerPage = 15;
			clia.clearItem();
			new dataListTask(MyPublishWorksActivity.this, iAbsolutePages)
					.execute();
		}

		if (requestCode == 2) {

			iAbsolutePages = 1;
			iTotalPage = 1;
			recPerPage = 15;
			clia.clearItem();
			new dataListTask(MyPublishWorksActivity.this, iAbsolutePages)
					.execute();
		}
	}

	/**
	 * Holds the rows as maps keyed by server field names, plus a per-position selection flag map
	 * kept in step with the list by init().
	 */
	class DataTiListItemAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context context = null;
		public List<Map<String, Object>> list = null;
		private String[] fieldName = null;

		/**
		 * Position to selected flag. Every index below list.size() needs an entry, because the
		 * readers below unbox the value and a missing key would throw.
		 */
		public HashMap<Integer, Boolean> isSelected;

		public DataTiListItemAdapter(Context context,
				List<Map<String, Object>> data, String[] fieldName) {
			super();
			this.context = context;
			this.list = data;
			this.fieldName = fieldName;
			this.mInflater = LayoutInflater.from(this.context);
			this.init();

		}

		/**
		 * Rebuilds every flag as false, so it must run after rows are added; the success callback
		 * calls it after each page is appended, which drops earlier selections.
		 */
		public void init() {
			isSelected = new HashMap<Integer, Boolean>();
			for (int i = 0; i < list.size(); i++) {
				isSelected.put(i, false);
			}
		}

		/**
		 * Scans for the first selected position and returns that row, or null when nothing is
		 * selected or the list is empty.
		 */
		public Object getOneSelectedItem() {
			List<Integer> idxSelected = new ArrayList<Integer>();

			int i = 0;
			while (i < list.size() && (isSelected.get(i) == false)) {
				i++;
			}
			return i >= list.size() ? null : list.get(i);
		}

		public List<Integer> getSelectedItemIdx() {
			List<Integer> idxSelected = new ArrayList<Integer>();

			for (int i = 0; i < list.size(); i++) {
				if (isSelected.get(i) == true)
					idxSelected.add(i);
			}
			return idxSelected;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * Every row reports id 0; the click handler uses the row map's ACTIVTY_ID instead.
		 */
		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> dataMap = list.get(position);
			ViewHolder holder = null;
			// No recycled view means inflating acti_list_item and caching its child views in a
			// ViewHolder on the tag, so recycled rows skip findViewById.
			if (null == convertView) {
				holder = new ViewHolder();

				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.acti_list_item,
							null);
				}
				holder.textname = (TextView) convertView
						.findViewById(R.id.textname);
				holder.people = (TextView) convertView
						.findViewById(R.id.people);
				holder.hddate = (TextView) convertView
						.findViewById(R.id.hddate);

				holder.money = (TextView) convertView
						.findViewById(R.id.acti_money);

				holder.acti_place = (TextView) convertView
						.findViewById(R.id.acti_place);
				holder.acti_locate = (TextView) convertView
						.findViewById(R.id.acti_locate);

				holder.imageviews = (ImageView) convertView
						.findViewById(R.id.imageviews);
				holder.head_img = (CircleImageView) convertView
						.findViewById(R.id.head_img);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			if (dataMap != null) {
				holder.textname.setText(dataMap.get("acttitle").toString());

				if (dataMap.get("actdata") != null) {

					String Xdata = dataMap.get("actdata").toString();
					Xdata = "";
					if (dataMap.get("actdata") == null) {
						Xdata = dataMap.get("actdata").toString();
					}

					Xdata = StringConfig.getSubString(Xdata, 58);
				}

				holder.hddate.setText(dataMap.get("actdata").toString());

				Object zso = dataMap.get("zs");

				Object bmsl = dataMap.get("bmsl");

				if (bmsl == null) {

					bmsl = "0";
				}

				// Shows the sign-up count over the total. For example, bmsl 3 and zs 20 give
				// "3/20", and a missing bmsl gives "0/20".
				String people = bmsl + "/" + zso.toString();

				holder.people.setText(people);
				Object money = dataMap.get("actmoney");

				holder.money.setText("\uffe5"+ money.toString());

				int screenWidth = getScreenWidth(context);
				int screenHeigth = getScreenHeight(context);

				ViewGroup.LayoutParams lp = holder.imageviews.getLayoutParams();
				// The poster spans the full screen width with a height of width / 1.8, and FIT_XY
				// stretches the image to that box.
				lp.width = screenWidth;
				lp.height = screenHeigth;
				holder.imageviews.setLayoutParams(lp);
				holder.imageviews.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.imageviews.setMaxWidth(screenWidth);
				holder.imageviews.setMaxHeight(screenWidth * 5);
				// A poster is requested only when actpic is present.
				if (dataMap.get("actpic") != null) {

					getPostImage(context, holder.imageviews,
							dataMap.get("actpic").toString());

				}

				lp = holder.head_img.getLayoutParams();
				// The head image is a square one fifth of the screen width, 216 px on a 1080 px
				// screen, cropped to fill.
				lp.width = screenWidth / 5;
				lp.height = screenWidth / 5;
				holder.head_img.setLayoutParams(lp);
				holder.head_img.setScaleType(ImageView.ScaleType.CENTER_CROP);

				if (dataMap.get("PICHEAD") != null) {

					getHeadPicImage(context, holder.head_img,
							dataMap.get("PICHEAD").toString());
					Log.d("bob", "img:" + dataMap.get("PICHEAD").toString());

				}

			}
			return convertView;
		}

		public class ViewHolder {
			public TextView textname;
			public TextView username;
			public TextView hddate;
			public TextView people;
			public TextView money;
			public TextView acti_place;
			public TextView acti_locate;
			public ImageView imageviews;
			public CircleImageView head_img;

			public ViewHolder() {
				this.textname = null;
				this.username = null;
				this.hddate = null;
				this.people = null;
				this.money = null;
				this.acti_place = null;
				this.acti_locate = null;
				this.imageviews = null;
				this.head_img = null;
			}
		}

		/**
		 * Appends without notifying; the caller runs init() and notifyDataSetChanged() after a
		 * whole page is added.
		 */
		public void addItem(Map<String, Object> mapItem) {

			this.list.add(mapItem);
		}

		/**
		 * Replaces the list instead of clearing it and tells the view, so no old row stays shown
		 * while the reload runs.
		 */
		public void clearItem() {
			this.list = new ArrayList<Map<String, Object>>();
			notifyDataSetChanged();
		}
	}

	private class MyOnClickListener implements View.OnClickListener {

		public void onClick(View v) {
			if (v.getId() == R.id.gp_back) {
				MyPublishWorksActivity.this.finish();
			}
		}
	}

	// Gives the list a fixed height instead of measuring its children
	public void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {

			ViewGroup.LayoutParams params = listView.getLayoutParams();

			// Does not depend on the row count. With a divider height of 1 it is 208 * 5 + 1 * 10
			// = 1050 px.
			params.height = (208 * 5) + listView.getDividerHeight() * 10;

			listView.setLayoutParams(params);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, back included, goes to super, which closes the screen on back.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return super.onKeyDown(keyCode, event);

		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Loads one page. The HTTP call is handed to HttpUtils.send with a callback, so the list and
	 * paging fields change in onSuccess, not in onPostExecute.
	 */
	private class dataListTask extends AsyncTask<Void, Void, Void> {

		private Context ctx;
		/**
		 * Stored from the constructor, but the request body reads the activity's iAbsolutePages
		 * field instead.
		 */
		private int iAbsolutePage;
		private List<Map<String, Object>> enterList;
		private String msg;

		public dataListTask(Context ctx, int aPage) {
			this.ctx = ctx;
			this.iAbsolutePage = aPage;

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				RequestParams params2 = new RequestParams();
				params2.addBodyParameter("USER_ID", USER_ID);

				// Page numbers are sent as decimal text, like every other body value here.
				params2.addBodyParameter("currentPage", iAbsolutePages + "");

				params2.addBodyParameter("showCount", recPerPage + "");

				params2.addBodyParameter("DISTCODE", Config.cityDist + "");

				HttpUtils http = new HttpUtils();
				System.out.println(url);
				http.send(HttpRequest.HttpMethod.POST, url, params2,
						new RequestCallBack<String>() {

							@Override
							public void onStart() {
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								System.out.println(url);
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								System.out.println("upload response:"
										+ responseInfo.result);
								enterList = JSONDataForm
										.getDataFromServer(responseInfo.result);


								Map<String, Object> pageMap = JSONDataForm
										.getDataPage(responseInfo.result);

								// Only a result code of "01" updates the page numbers and rows;
								// any other code still clears the loading state below.
								boolean bResultRender = JSONDataForm
										.getDataResult(responseInfo.result)
										.equals("01");
								if (bResultRender) {
									// The server's totalPage and currentPage overwrite the local
									// counters, so a reply may move paging forward or back.
									iTotalPage = Integer.parseInt(pageMap.get(
											"totalPage").toString());
									iAbsolutePages = Integer.parseInt(pageMap
											.get("currentPage").toString());

									// Both branches append every returned row in the server's
									// order.
									if (iAbsolutePages == iTotalPage) {

										for (int i = 0; i < enterList.size(); i++) {
											clia.addItem(enterList.get(i));
										}

									} else {
										for (int i = 0; i < enterList.size(); i++) {
											clia.addItem(enterList.get(i));
										}

									}

									clia.init();
									clia.notifyDataSetChanged();

									setListViewHeightBasedOnChildren(lv);
								}


								// Set even when the result code was not "01", so touch paging is
								// enabled again after any parsed reply.
								loadDataOk = true;
								loadMoreText.setVisibility(View.GONE);
								if (progressDialog != null) {
									progressDialog.dismiss();
									progressDialog = null;
								}

							}

							@Override
							public void onFailure(HttpException error, String msg) {

								// The progress dialog and loading text are cleared here too, so
								// the screen does not stay stuck on a spinner after a network
								// error.
								loadMoreText.setVisibility(View.GONE);
								if (progressDialog != null) {
									progressDialog.dismiss();
									progressDialog = null;
								}

							}
						});

			} catch (Exception ex) {
				// An exception while building or sending the request is only printed, and the list
				// stays as it was.
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is emptied and the load restarts from page 1 on every resume, including the
		// first one after onCreate. iTotalPage and recPerPage keep their previous values until the
		// reply arrives.
		if (clia != null)
			clia.clearItem();
		iAbsolutePages = 1;
		// closes the dialog of an earlier resume whose reply has not come yet
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// A new dialog is created on each resume; the success and failure callbacks dismiss it and
		// set the field back to null.
		progressDialog = CustomProgressDialog2
				.createDialog(MyPublishWorksActivity.this);
		progressDialog.show();
		new dataListTask(MyPublishWorksActivity.this, iAbsolutePages).execute();
	}

}
