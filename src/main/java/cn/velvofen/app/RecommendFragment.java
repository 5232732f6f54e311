/*
 * Shows a paged feed of recommended items, each an activity, a guide or a footprint, fetched from
 * the server by POST and filtered by all cities, the local city or a city picked from a list. A
 * filter click, a picker result or a drag to the bottom of the scroll view creates a DataListTask,
 * which sends the request through the shared HttpUtils; the reply callback fills
 * DataTiListItemAdapter, whose getView binds rows. The fields iAbsolutePages, iTotalPage,
 * currentType and loadDataOk carry paging state between the touch handler, the tasks and the reply
 * callbacks. A local broadcast keeps the local-city label in step with Config.cityName.
 */
package cn.velvofen.app;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.velvofen.app.activities.ActiInfoActivity;
import cn.velvofen.app.city.CityListActivity;
import cn.velvofen.app.footprint.FootPrintDetailHtmlActivity;
import cn.velvofen.app.personal.CircleImageView;
import cn.velvofen.app.show.RaidersDetailHtmlActivity;
import cn.velvofen.app.util.Config;
import cn.velvofen.app.util.CustomProgressDialog2;
import cn.velvofen.app.util.ImageLoaderUtils;
import cn.velvofen.app.util.JSONDataForm;
import cn.velvofen.app.util.ListViewForScrollView;

import com.ralbetor.weipinyou.beans.ScreenInfo;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecommendFragment extends Fragment implements AbsListView.OnScrollListener,
		View.OnClickListener {
	/**
	 * Mode markers passed as the first element of a task's argument array: REFRESH replaces the
	 * list with page 1, LOADMORE appends the next page.
	 */
	private final static String REFRESH = "OnRefresh";
	private final static String LOADMORE = "OnLoadMore";
	/**
	 * One-based page last asked for or confirmed: reset to 1 by each refresh, advanced by a drag
	 * to the bottom, overwritten by the server's currentPage on success, and stepped back when a
	 * load-more fails.
	 */
	private int iAbsolutePages = 1;
	/**
	 * Page count reported by the server; until the first reply it stays 1, so no extra page can be
	 * requested.
	 */
	private int iTotalPage = 1;
	/**
	 * Sent as showCount with every request.
	 */
	private int recPerPage = 10;
	private CustomProgressDialog2 progressDialog;
	private View nodata;
	/**
	 * Starts false, so no drag can trigger a load until the first reply or failure has arrived.
	 */
	private boolean loadDataOk;
	private TextView loadMoreText;
	private int visibleLastIndex = 0;
	/**
	 * Request code for the city picker, matched again in onActivityResult.
	 */
	private static final int CITY_DISTANCE = 0;
	private MyBroadCastReciver broadcast;
	private ScrollView scrollView;
	LocalBroadcastManager broadcastManager;
	private ImageView buttonlocal;
	private ImageView buttonAll;
	private ImageView buttonDistance;
	private TextView textLocal;
	private TextView textDistance;
	private int moveCount = 0;
	private String city = "";
	private String type = "";
	private String userid = "";
	private String distanceName = "all";
	/**
	 * Active filter: 0 for all cities, 1 for the local label's city, 2 for the picked city label;
	 * the touch handler reads it to rebuild the filter when loading the next page.
	 */
	private int currentType = 0;
	private Context mContext;
	private ImageLoaderUtils imageLoader;
	private BitmapUtils bitmapUtils;
	HttpUtils http;
	private ScreenInfo info;
	

	private ListViewForScrollView lv;
	private DataTiListItemAdapter feedAdapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		System.out.println("onActivityCreated===============");
		// Registered here and unregistered in onDetach, so the label updates only while the
		// fragment is attached.
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zenralio.city.location");
		broadcast = new MyBroadCastReciver();
		broadcastManager.registerReceiver(broadcast, intentFilter);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDetach() {
		System.out.println("===detach====");

		broadcastManager.unregisterReceiver(broadcast);
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("oncreateview===============iAbsolutePages"
				+ iAbsolutePages);
		// Starts every new view hierarchy at page 1, even when the fragment instance and its
		// fields outlive an earlier view.
		iAbsolutePages = 1;

		mContext = getActivity();
		// Must run before initView: initView hands bitmapUtils to the scroll listener and the
		// first DataListTask sends through http.
		setXutilsParams();
		info = new ScreenInfo(mContext);
		// Shown until the first reply or failure, whose callback dismisses it and drops the
		// reference so later loads show no dialog.
		progressDialog = CustomProgressDialog2.createDialog(mContext);
		progressDialog.show();
		View v = inflater.inflate(R.layout.activity_recommend, container, false);
		nodata = v.findViewById(R.id.nodata);
		buttonlocal = (ImageView) v.findViewById(R.id.city_local);
		buttonAll = (ImageView) v.findViewById(R.id.city_all);
		buttonAll.setImageResource(R.drawable.all_selected);
		buttonDistance = (ImageView) v.findViewById(R.id.city_distance);
		textLocal = (TextView) v.findViewById(R.id.city_local_text);
		textLocal.setText(Config.cityName);
		textDistance = (TextView) v.findViewById(R.id.city_distance_text);
		buttonlocal.setOnClickListener(this);
		buttonAll.setOnClickListener(this);
		buttonDistance.setOnClickListener(this);
		textLocal.setOnClickListener(this);
		textDistance.setOnClickListener(this);
		initView(v);

		return v;
	}

	private void initView(View v) {
		scrollView = (ScrollView) v.findViewById(R.id.myScrollView);
		// The adapter owns its list; the field-name array is stored but never read by the adapter
		// code.
		feedAdapter = new DataTiListItemAdapter(mContext, new ArrayList(),
				new String[] { "title" });

		lv = (ListViewForScrollView) v.findViewById(R.id.recommend_listview);

		loadMoreText = (TextView) v.findViewById(R.id.load_info);

		// Cancelling any earlier task before replacing it keeps only one task held in datalist.
		if (datalist != null)
			datalist.cancel(true);
		datalist = new DataListTask(mContext, iAbsolutePages);
		datalist.execute(new String[][] { { REFRESH, "all" } });
		lv.setAdapter(feedAdapter);
		PauseOnScrollListener mOnScrollListener = new PauseOnScrollListener(
				bitmapUtils, false, true);

		lv.setOnScrollListener(mOnScrollListener);
		// Opens the detail screen that matches the item's form value, passing its object_id under
		// the extra key that screen reads; an item whose form is missing or matches none of the
		// three values does nothing.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Map<String, Object> mapData = (Map<String, Object>) feedAdapter
						.getItem(position);
				if (mapData.get("form") != null) {
					String form = mapData.get("form").toString();
					if ("活动".equals(form)) {
						String sysno = mapData.get("object_id") + "";
						String title = mapData.get("title") + "";
						Intent intent = new Intent();
						intent.putExtra("sysno", sysno);
						intent.putExtra("title", title);
						intent.setClass(getActivity(), ActiInfoActivity.class);
						startActivity(intent);

					} else if ("攻略".equals(form)) {
						String sysno = mapData.get("object_id") + "";

						Intent intent = new Intent();
						intent.putExtra("raidersid", sysno);
						intent.setClass(getActivity(),
								RaidersDetailHtmlActivity.class);
						startActivity(intent);
					} else if ("足迹".equals(form)) {
						String sysno = mapData.get("object_id") + "";

						Intent intent = new Intent();
						intent.putExtra("track_id", sysno);
						intent.setClass(getActivity(),
								FootPrintDetailHtmlActivity.class);
						startActivity(intent);
					}
				}
			}

		});
		// Pagination is driven by drags on the outer ScrollView, since the list inside it is laid
		// out at full height and does not scroll by itself.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Counting moves separates a drag from a plain tap: an ACTION_UP with no move
				// before it never loads a page.
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					moveCount++;
					break;

				default:
					break;
				}

				// Load the next page once a drag ends at the bottom of the scroll view
				if (event.getAction() == MotionEvent.ACTION_UP && moveCount > 0
						&& loadDataOk) {
					moveCount = 0;
					// The scroll view's single child holds all content; the bottom is reached when
					// its height fits within scrollY plus the visible height, for example a 2000
					// px child, a 800 px view and scrollY 1200 give 2000 <= 2000.
					View view = ((ScrollView) v).getChildAt(0);
					if (view.getMeasuredHeight() <= v.getScrollY()
							+ v.getHeight()) {
						Handler handler = new Handler();
						// The load runs 200 ms after the finger lifts, on a Handler bound to the
						// touch thread.
						handler.postDelayed(new Runnable() {

							public void run() {

								// Example: with page 2 of 3 loaded, the page moves to 3 and a
								// LOADMORE is sent; at page 3 of 3 only the loading text is
								// hidden.
								if (iAbsolutePages < iTotalPage) {
									iAbsolutePages++;
									loadMoreText.setVisibility(View.VISIBLE);
									// Clearing the flag blocks further drag-triggered loads until
									// the reply or its failure sets it again.
									loadDataOk = false;
									if (datalist != null)
										datalist.cancel(true);

									String cityname = "";
									// Rebuilds the same filter that the active mode used for its
									// refresh, so the appended page matches the rows already
									// shown.
									switch (currentType) {
									case 0:
										cityname = "all";
										break;
									case 1:
										cityname = textLocal.getText()
												.toString();
										break;

									case 2:
										cityname = textDistance.getText()
												.toString();
										break;
									}

									datalist = new DataListTask(mContext,
											iAbsolutePages);
									datalist.execute(new String[][] { {
											LOADMORE, cityname } });
								} else if (iAbsolutePages == iTotalPage) {
									loadMoreText.setVisibility(View.GONE);
								}
							}
						}, 200);

					}
				}
				return false;
			}
		});

	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	/** 异步获取图片数据 */
	public void getPostImage(Context context, ImageView imageview,
			String imgUrl) {

		// Creates a BitmapUtils for each call and loads the URL into the view, decoding at RGB_565
		// (two bytes per pixel) and capped at the screen size; the callback overrides only
		// delegate to the defaults.
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		BitmapDisplayConfig bigPicDisplayConfig = new BitmapDisplayConfig();
		bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(context));
		bitmapUtils.display(imageview, imgUrl, bigPicDisplayConfig,
				new DefaultBitmapLoadCallBack<ImageView>() {
					@Override

					public void onLoadStarted(ImageView container, String uri,
							BitmapDisplayConfig config) {
						super.onLoadStarted(container, uri, config);
					}

					@Override
					public void onLoadCompleted(ImageView container,
							String uri, Bitmap bitmap,
							BitmapDisplayConfig config, BitmapLoadFrom from) {
						super.onLoadCompleted(container, uri, bitmap, config,
								from);
					}

					@Override
					public void onLoadFailed(ImageView container, String uri,
							Drawable drawable) {
						super.onLoadFailed(container, uri, drawable);
					}

				});

	}

	/**
	 * 获取当前屏幕的长与宽
	 */
	public static int getScreenWidth(Context context) {
		// Width in pixels of the default display of the given context.
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		return display.getWidth();
	}

	/**
	 * Returns one third of the default display's height, in pixels.
	 */
	public static int getScreenHeight(Context context) {
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		return display.getHeight() / 3;
	}

	/**
	 * Receives the location broadcast and copies Config.cityName into the local label; it reads
	 * the name from Config, not from the intent, and only touches the label once the view exists.
	 */
	class MyBroadCastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("=======getbroadcast=========" + Config.cityName);

			if (intent != null && intent.getAction() != null) {
				if ("com.zenralio.city.location".equals(intent.getAction())) {

					if (textLocal != null) {
						textLocal.setText(Config.cityName);
					}
				}

			}

		}

	}

	/**
	 * Request in flight, shared by all tasks so a new task can cancel a previous request that has
	 * not yet finished.
	 */
	HttpHandler<String> handler = null;
	/**
	 * Most recent task; each new load cancels it before replacing it.
	 */
	private DataListTask datalist;

	/**
	 * Computes the last visible position, for example 3 + 4 - 1 = 6 when items 3 to 6 are on
	 * screen, and logs it with the paging state.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 当前可见的最后一项
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		Log.d("bob", firstVisibleItem + "---" + visibleItemCount + "----"
				+ visibleLastIndex + "---" + iAbsolutePages + "---"
				+ iTotalPage);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Holds the feed rows as maps of server fields and binds each one into a row whose activity,
	 * guide or footprint section is shown according to its form value.
	 */
	class DataTiListItemAdapter extends BaseAdapter {
		private Context context = null;
		public List<Map<String, Object>> list = null;
		private String[] fieldName = null;
		private LayoutInflater mInflater;

		/**
		 * Caches a row's child views once per inflated row, stored as the row's tag, so recycled
		 * rows skip the findViewById lookups.
		 */
		public class ViewHolder {
			public TextView username = null;
			public TextView actdate = null;
			public TextView people = null;
			public TextView money = null;
			public TextView subtype = null;
			public TextView acti_place = null;
			public TextView acti_locate = null;
			public ImageView imageviews = null;
			public CircleImageView head_img = null;
			TextView collect;
			TextView title;
			String object_id;
			String user_id;
			TextView category;
			TextView distance;
			ImageView userImage;
			String userImageUrl;
			String bgImageUrl;
			TextView raiderdate;
			TextView nnt;
			TextView rcost;
			TextView footcategory;
			TextView footdistance;
			TextView footdate;
			TextView footnnt;
			TextView footrcost;
			ImageView footuserImage;
			View foot_parent;
			View act_disatance_parent;
			View act_parent;
			View raider_parent;
		}

		/**
		 * Appends without notifying; callers call notifyDataSetChanged after a batch.
		 */
		public void addItem(Map<String, Object> mapdata) {
			list.add(mapdata);
		}

		/**
		 * Replaces the list with a new empty one instead of emptying the one passed to the
		 * constructor.
		 */
		public void clearItem() {
			list = new ArrayList();
		}

		public DataTiListItemAdapter(Context context,
				List<Map<String, Object>> items, String[] from) {
			this.context = context;
			this.list = items;
			this.fieldName = from;
			this.mInflater = LayoutInflater.from(context);
		}

		/**
		 * Appends every item of the given list to the current one.
		 */
		public void init(List<Map<String, Object>> items) {
			this.list.addAll(items);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * Every row reports id 0.
		 */
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Returns a row for the position: during a measure pass of the full-height list it returns
		 * an unbound row, otherwise it binds the item's fields and images.
		 */
		public View getView(int position, View contentview, ViewGroup parent) {
			System.out.println("============getview==================="
					+ position);
			ViewHolder holder;

			// During a measure pass only the item layout is needed, not its data
			if (parent instanceof ListViewForScrollView) {
				System.out
						.println("============getview====ListViewForScrollView==============="
								+ position);
				// In a measure pass only the row's size matters, so the data is not read and no
				// image load is started for that call.
				if (((ListViewForScrollView) parent).isOnMeasure) {

					if (contentview == null) {
						holder = new ViewHolder();
						contentview = mInflater.inflate(
								R.layout.activity_list_item, null);
						// Each row is info.width wide and two fifths of info.height tall, for
						// example 768 px when info.height is 1920.
						AbsListView.LayoutParams param = new AbsListView.LayoutParams(
								info.width, info.height * 2 / 5);
						contentview.setLayoutParams(param);
						holder.title = (TextView) contentview
								.findViewById(R.id.textname);
						holder.head_img = (CircleImageView) contentview
								.findViewById(R.id.head_img);
						holder.imageviews = (ImageView) contentview
								.findViewById(R.id.imageviews);

						holder.collect = (TextView) contentview
								.findViewById(R.id.collects_num);
						holder.act_parent = contentview
								.findViewById(R.id.act_parent);
						holder.act_disatance_parent = contentview
								.findViewById(R.id.act_disatance_parent);

						holder.people = (TextView) contentview
								.findViewById(R.id.people);
						holder.actdate = (TextView) contentview
								.findViewById(R.id.hddate);
						holder.money = (TextView) contentview
								.findViewById(R.id.acti_money);
						holder.subtype = (TextView) contentview
								.findViewById(R.id.act_sub_type);
						holder.acti_place = (TextView) contentview
								.findViewById(R.id.acti_place);
						holder.acti_locate = (TextView) contentview
								.findViewById(R.id.acti_locate);

						holder.raider_parent = contentview
								.findViewById(R.id.raiders_parent);
						holder.category = (TextView) contentview
								.findViewById(R.id.categoryname);
						holder.distance = (TextView) contentview
								.findViewById(R.id.distance);
						holder.raiderdate = (TextView) contentview
								.findViewById(R.id.raiderdate);
						holder.nnt = (TextView) contentview.findViewById(R.id.nnt);
						holder.rcost = (TextView) contentview
								.findViewById(R.id.rcost);
						holder.foot_parent = contentview
								.findViewById(R.id.foot_parent);
						holder.footcategory = (TextView) contentview
								.findViewById(R.id.footcategoryname);
						holder.footdistance = (TextView) contentview
								.findViewById(R.id.footdistance);
						holder.footdate = (TextView) contentview
								.findViewById(R.id.footdate);
						holder.footnnt = (TextView) contentview
								.findViewById(R.id.footnnt);
						holder.footrcost = (TextView) contentview
								.findViewById(R.id.footrcost);

						// The image view is given the full info size but a maximum height of two
						// fifths of it, matching the row height.
						ViewGroup.LayoutParams lp = holder.imageviews
								.getLayoutParams();
						lp.width = info.width;
						lp.height = info.height;
						holder.imageviews.setLayoutParams(lp);
						holder.imageviews
								.setScaleType(ImageView.ScaleType.FIT_XY);

						holder.imageviews.setMaxWidth(info.width);
						holder.imageviews
								.setMaxHeight((info.height * 2 / 5));
						contentview.setTag(holder);

					} else {
						holder = (ViewHolder) contentview.getTag();

					}
					return contentview;

				}
				System.out
						.println("============onlayout==================="
								+ position);
			}

			// Read before the view is built; a position past the end of the list throws here.
			Map<String, Object> dataMap = list
					.get(position);

			if (contentview == null) {
				holder = new ViewHolder();
				contentview = mInflater.inflate(R.layout.activity_list_item,
						null);
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(
						info.width, info.height * 2 / 5);

				contentview.setLayoutParams(param);
				holder.title = (TextView) contentview
						.findViewById(R.id.textname);
				holder.head_img = (CircleImageView) contentview
						.findViewById(R.id.head_img);
				holder.imageviews = (ImageView) contentview
						.findViewById(R.id.imageviews);

				holder.collect = (TextView) contentview
						.findViewById(R.id.collects_num);
				holder.act_parent = contentview.findViewById(R.id.act_parent);
				holder.act_disatance_parent = contentview
						.findViewById(R.id.act_disatance_parent);

				holder.people = (TextView) contentview.findViewById(R.id.people);
				holder.actdate = (TextView) contentview.findViewById(R.id.hddate);
				holder.money = (TextView) contentview
						.findViewById(R.id.acti_money);
				holder.subtype = (TextView) contentview
						.findViewById(R.id.act_sub_type);
				holder.acti_place = (TextView) contentview
						.findViewById(R.id.acti_place);
				holder.acti_locate = (TextView) contentview
						.findViewById(R.id.acti_locate);
				holder.raider_parent = contentview
						.findViewById(R.id.raiders_parent);
				holder.category = (TextView) contentview
						.findViewById(R.id.categoryname);
				holder.distance = (TextView) contentview
						.findViewById(R.id.distance);
				holder.raiderdate = (TextView) contentview
						.findViewById(R.id.raiderdate);
				holder.nnt = (TextView) contentview.findViewById(R.id.nnt);
				holder.rcost = (TextView) contentview.findViewById(R.id.rcost);

				holder.foot_parent = contentview
						.findViewById(R.id.foot_parent);
				holder.footcategory = (TextView) contentview
						.findViewById(R.id.footcategoryname);
				holder.footdistance = (TextView) contentview
						.findViewById(R.id.footdistance);
				holder.footdate = (TextView) contentview
						.findViewById(R.id.footdate);
				holder.footnnt = (TextView) contentview.findViewById(R.id.footnnt);
				holder.footrcost = (TextView) contentview
						.findViewById(R.id.footrcost);
				ViewGroup.LayoutParams lp = holder.imageviews.getLayoutParams();
				lp.width = info.width;
				lp.height = info.height;
				holder.imageviews.setLayoutParams(lp);
				holder.imageviews.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.imageviews.setMaxWidth(info.width);
				holder.imageviews.setMaxHeight(info.height * 2 / 5);
				contentview.setTag(holder);

			} else {
				holder = (ViewHolder) contentview.getTag();
			}
			// Example: position 25 is on page 25 / 10 + 1 = 3, so it is bound only once
			// iAbsolutePages is 3 or more; with a smaller page the row keeps whatever it showed
			// before.
			System.out.println("============getview====UPDATE==============="
					+ position);

			// Bind the items of every page loaded so far (10 items per page)
			if ((position / 10 + 1) <= iAbsolutePages) {
				// Missing title, collect and user_id values are cleared so a recycled row does not
				// show an earlier item's text, while object_id keeps its old value when absent.
				if (dataMap != null) {
					if (dataMap.get("object_id") != null)
						holder.object_id = dataMap.get("object_id").toString();
					if (dataMap.get("title") != null)
						holder.title.setText(dataMap.get("title").toString());
					else
						holder.title.setText("");
					if (dataMap.get("collect") != null)
						holder.collect
								.setText(dataMap.get("collect").toString());
					else
						holder.collect.setText("");
					if (dataMap.get("user_id") != null)
						holder.user_id = dataMap.get("user_id").toString();
					else
						holder.user_id = "";
					// Each bind starts a new image load for the row's big picture and avatar, even
					// if the row already shows them.
					if (dataMap.get("picurl") != null)
						getPostImage(context, holder.imageviews,
								dataMap.get("picurl").toString());
					if (dataMap.get("pichead") != null)
						getPostImage(context, holder.head_img,
								dataMap.get("pichead").toString());
					// Exactly one detail section stays visible per form value; rows with another
					// form keep the visibility they had when recycled.
					if ("活动".equals(dataMap.get("form"))) {
						holder.act_parent.setVisibility(View.VISIBLE);
						holder.act_disatance_parent
								.setVisibility(View.VISIBLE);
						holder.raider_parent.setVisibility(View.GONE);
						holder.foot_parent.setVisibility(View.GONE);
						if (dataMap.get("date") != null) {
							holder.actdate.setText(dataMap.get("date")
									.toString());
						}
						if (dataMap.get("nnt") != null) {
							holder.people.setText(dataMap.get("nnt")
									.toString());
						}
						// In the activity section, cost, type and address are cleared when absent,
						// while date and nnt keep earlier text.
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
							holder.category.setText(dataMap.get("type")
									.toString());
						}
						if (dataMap.get("date") != null) {
							holder.raiderdate.setText(dataMap.get("date")
									.toString());
						}
						if (dataMap.get("nnt") != null) {
							holder.nnt.setText(dataMap.get("nnt").toString());
						}

						if (dataMap.get("cost") != null) {
							holder.rcost.setText(dataMap.get("cost")
									.toString());
						}

					} else if ("足迹".equals(dataMap.get("form"))) {
						holder.act_parent.setVisibility(View.GONE);
						holder.foot_parent.setVisibility(View.VISIBLE);
						holder.raider_parent.setVisibility(View.GONE);
						holder.act_disatance_parent.setVisibility(View.GONE);
						if (dataMap.get("type") != null) {
							holder.footcategory.setText(dataMap.get("type")
									.toString());
						}
						if (dataMap.get("date") != null) {
							holder.footdate.setText(dataMap.get("date")
									.toString());
						}
						if (dataMap.get("nnt") != null) {
							holder.footnnt.setText(dataMap.get("nnt")
									.toString());
						}

						if (dataMap.get("cost") != null) {
							holder.footrcost.setText(dataMap.get("cost")
									.toString());
						}
					}
				}
			}
			return contentview;

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picker closed without returning data gives a null intent and leaves the current filter
		// untouched.
		if (data != null) {
			switch (requestCode) {

			// The result of the city picker started from the city_distance click. The picked name
			// becomes the label text and drives a REFRESH of its first page; a cancelled picker
			// leaves the filter as it was.
			case CITY_DISTANCE:

				// Only a returned city name switches the filter to mode 2 and reloads from page 1.
				if (data.getStringExtra("cityname") != null) {

					textDistance.setText(data.getStringExtra("cityname")
							.toString());
					currentType = 2;
					iAbsolutePages = 1;
					if (datalist != null)
						datalist.cancel(true);
					datalist = new DataListTask(mContext, iAbsolutePages);
					datalist.execute(new String[][] { { REFRESH,
							data.getStringExtra("cityname").toString() } });
				}
				break;

			}

		}

	}

	@Override
	public void onClick(View v) {
		// Recreates the HTTP and bitmap helpers on every click before any new task uses them.
		setXutilsParams();
		// Only the three icon ids change the icons; clicks on the two text labels leave them as
		// they are.
		CityImageSelect(v.getId());
		switch (v.getId()) {
		// Refreshes with whatever the local label shows, which the location broadcast may have
		// replaced since creation.
		case R.id.city_local_text:
			iAbsolutePages = 1;
			currentType = 1;
			iAbsolutePages = 1;
			if (datalist != null)
				datalist.cancel(true);
			datalist = new DataListTask(mContext, iAbsolutePages);
			datalist.execute(new String[][] { { REFRESH,
					((TextView) v).getText().toString() } });

			break;

		// Copies the latest Config.cityName into the label first, then refreshes with that same
		// name.
		case R.id.city_local:
			currentType = 1;
			textLocal.setText(Config.cityName);
			if (datalist != null)
				datalist.cancel(true);
			iAbsolutePages = 1;
			datalist = new DataListTask(mContext, iAbsolutePages);
			datalist.execute(new String[][] { { REFRESH,
					Config.cityName } });
			break;
		// Only opens the picker; the mode and list change when its result arrives.
		case R.id.city_distance:
			Intent intent = new Intent();
			intent.setClass(getActivity(), CityListActivity.class);
			startActivityForResult(intent, CITY_DISTANCE);

			break;

		// Refreshes with the city already on the label without opening the picker again.
		case R.id.city_distance_text:
			currentType = 2;
			iAbsolutePages = 1;
			if (datalist != null)
				datalist.cancel(true);
			datalist = new DataListTask(mContext, iAbsolutePages);
			datalist.execute(new String[][] { { REFRESH,
					((TextView) v).getText().toString() } });
			break;

		// Passes "all", which the task turns into a request without a city parameter.
		case R.id.city_all:
			currentType = 0;
			if (datalist != null)
				datalist.cancel(true);
			iAbsolutePages = 1;
			datalist = new DataListTask(mContext, iAbsolutePages);
			datalist.execute(new String[][] { { REFRESH, "all" } });
			break;

		}
	}

	/**
	 * Replaces the HTTP client and the image helpers used by later requests and by the scroll
	 * listener set up afterwards.
	 */
	private void setXutilsParams() {

		http = null;

		http = new HttpUtils();
		// 设置当前请求的缓存时间
		http.configCurrentHttpCacheExpiry(0);
		// An expiry of 0 keeps replies from being served out of the HTTP cache, so every page is
		// fetched fresh.
		http.configDefaultHttpCacheExpiry(0);
		// Allows up to 10 requests at once in this client's thread pool.
		http.configRequestThreadPoolSize(10);
		bitmapUtils = null;
		bitmapUtils = new BitmapUtils(mContext);
		bitmapUtils.configDefaultLoadingImage(R.drawable.bg_img);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_img);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		imageLoader = null;
		imageLoader = new ImageLoaderUtils(mContext, bitmapUtils);
	}

	/**
	 * Marks the chosen icon as selected and the other two as unselected, for the three icon ids
	 * only.
	 */
	private void CityImageSelect(int id) {
		switch (id) {

		case R.id.city_local:
			buttonAll.setImageResource(R.drawable.all_unselected);
			buttonlocal.setImageResource(R.drawable.local_selected);
			buttonDistance.setImageResource(R.drawable.distance_unselected);
			break;
		case R.id.city_all:
			buttonAll.setImageResource(R.drawable.all_selected);
			buttonlocal.setImageResource(R.drawable.local_unselected);
			buttonDistance.setImageResource(R.drawable.distance_unselected);
			break;
		case R.id.city_distance:
			buttonAll.setImageResource(R.drawable.all_unselected);
			buttonlocal.setImageResource(R.drawable.local_unselected);
			buttonDistance.setImageResource(R.drawable.distance_selected);
			break;
		}
	}

	

	/**
	 * Reads the mode and city filter from its arguments, then posts the page request; all list,
	 * paging and visibility updates happen in the request callbacks, not in onPostExecute.
	 */
	private class DataListTask extends AsyncTask<String[], Void, Void> {

		private Context ctx;

		private String msg;
		private List<Map<String, Object>> enterList;
		/**
		 * Page given at creation; the request itself sends the fragment's current iAbsolutePages.
		 */
		private int iAbsolutePage;
		/**
		 * Set only for REFRESH; tells the callbacks whether to empty the list first and whether a
		 * failure should step the page back.
		 */
		private boolean refresh;

		public DataListTask(Context ctx, int iAbsolutePage) {

			this.ctx = ctx;
			this.iAbsolutePage = iAbsolutePage;
		}

		/**
		 * Left empty because the work finishes in the HTTP callbacks.
		 */
		@Override
		protected void onPostExecute(Void result) {

		}

		@Override
		protected Void doInBackground(String[]... params) {
			// Any exception while building or sending the request is caught below, which sets the
			// empty-view visibility and prints the stack trace.
			try {

				String freshOrLoadMore = REFRESH;
				String city = "";
				if (params != null && params.length > 0) {

					// The last non-null entry sets the mode; a second element other than the empty
					// or "all" value becomes the city filter.
					for (String[] s : params) {
						if (s != null && s.length > 0) {

							if (s[0] != null) {
								freshOrLoadMore = s[0];
								System.out
										.println("freshOrLoadMore=========1======"
												+ freshOrLoadMore
												+ "s[1]"
												+ s[1]);
								if (s[1] != null && "" != s[1]
										&& "all" != s[1]) {
									city = s[1];
								}
							}

						}
					}
				}
				System.out.println("freshOrLoadMore=======2========"
						+ freshOrLoadMore);
				// REFRESH empties the adapter when the reply comes; LOADMORE keeps the existing rows
				// and appends.
				if (freshOrLoadMore.equals(REFRESH)) {
					refresh = true;
				}
				// Cancels a previous request still pending, so an older reply cannot land after
				// this one.
				if (handler != null
						&& handler.getState() != HttpHandler.State.FAILURE
						&& handler.getState() != HttpHandler.State.SUCCESS
						&& handler.getState() != HttpHandler.State.CANCELLED) {
					handler.cancel();

				}

				RequestParams params1 = new RequestParams();
				// Sends the fragment's current page, which the caller has already set to 1 or
				// advanced by one.
				params1.addBodyParameter("currentPage", iAbsolutePages + "");

				params1.addBodyParameter("type", type);

				// Leaving out the city parameter is how the all-cities filter asks for every city.
				if (!"".equals(city))
					params1.addBodyParameter("city", city);

				params1.addBodyParameter("showCount", recPerPage + "");
				System.out.println(Config.Http_URL + Config.web_RRTJ_URL);
				// Posts asynchronously; the task returns at once and the list changes only when
				// the reply arrives.
				handler = http.send(HttpRequest.HttpMethod.POST, Config.Http_URL
						+ Config.web_RRTJ_URL, params1,
						new RequestCallBack<String>() {

							@Override
							public void onStart() {

							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								System.out.println("upload response:"
										+ responseInfo.result);
								// A refresh empties the adapter before parsing, so even a reply
								// with an error code leaves the list empty.
								if (refresh) {
									feedAdapter.clearItem();
									feedAdapter.notifyDataSetChanged();
								}
								enterList = JSONDataForm
										.getDataFromServer(responseInfo.result);

								Map<String, Object> pageMap = JSONDataForm
										.getDataPage(responseInfo.result);
								// Paging and rows are read only when the result code is "01"; any
								// other code counts as no data.
								if (JSONDataForm.getDataResult(
										responseInfo.result).equals("01")) {
									// Example: a reply with totalPage 4 and currentPage 2 sets
									// iTotalPage to 4 and iAbsolutePages to 2, then appends the
									// rows because 2 <= 4.
									iTotalPage = Integer.parseInt(pageMap.get(
											"totalPage").toString());
									iAbsolutePages = Integer.parseInt(pageMap
											.get("currentPage").toString());
									if (iAbsolutePages <= iTotalPage)
										for (int i = 0; i < enterList.size(); i++) {
											feedAdapter.addItem(enterList.get(i));
										}
									feedAdapter.notifyDataSetChanged();
									nodata.setVisibility(View.GONE);
								} else {

									// The empty view appears only when page 1 brought no data; a
									// later page with no data keeps the rows already shown.
									if (1 == iAbsolutePages) {

										nodata.setVisibility(View.VISIBLE);
									} else {

										nodata.setVisibility(View.GONE);
									}
								}

								// Re-arms the scroll-to-bottom trigger; onFailure re-arms it
								// too, after stepping the page back.
								loadDataOk = true;
								loadMoreText.setVisibility(View.GONE);
								// Dismissed at most once, after the first reply; the field is
								// cleared so later replies skip this block.
								if (progressDialog != null) {
									progressDialog.dismiss();
									progressDialog = null;
								}

							}

							@Override
							public void onFailure(HttpException error, String msg) {
								// Failing on page 1 shows the empty view; a failed later page
								// leaves the list visible.
								if (1 == iAbsolutePages) {
									nodata.setVisibility(View.VISIBLE);
								} else {

									nodata.setVisibility(View.GONE);
								}
								loadMoreText.setVisibility(View.GONE);
								if (progressDialog != null) {
									progressDialog.dismiss();
									progressDialog = null;
								}
								// A failed next page is asked for again at the next drag.
								if (!refresh)
									iAbsolutePages--;
								loadDataOk = true;

							}
						});

			} catch (Exception ex) {
				// The exception path changes only the empty view; it leaves loadDataOk as it was.
				if (1 == iAbsolutePages) {
					nodata.setVisibility(View.VISIBLE);

				} else {
					nodata.setVisibility(View.GONE);
				}
				ex.printStackTrace();
			}

			return null;

		}
	}
}
