/*
 * Lists the users returned by a paged POST request made for the locally stored user, shown as
 * square cells in a GridView. onResume clears the adapter, shows a progress dialog and starts
 * dataListTask for page 1. The task's HTTP callback appends the parsed rows to
 * DataTiListItemAdapter, records the page counts, toggles the footer text and dismisses the
 * dialog. When scrolling stops on the last cell, a runnable waits two seconds and asks for the
 * next page while iAbsolutePages is below iTotalPage. The scroll handler, both HTTP callbacks and
 * onActivityResult all read and write the page counters. Tapping a cell opens
 * RRGeekPersonalActivity for that row.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velvofen.app.R;
import cn.velvofen.app.show.CityActivity;
import cn.velvofen.app.show.geek.RRGeekPersonalActivity;
import cn.velvofen.app.util.Config;
import cn.velvofen.app.util.CustomProgressDialog2;
import cn.velvofen.app.util.JSONDataForm;
import cn.velvofen.app.util.RoundAngleImageView;
import cn.velvofen.app.util.UserLocalData;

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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own scroll listener, so the activity itself tracks the last visible cell and decides
 * when to request another page.
 */
public class PersonalMyAttentionActivity extends Activity  implements OnScrollListener {

	private GridView lv; 
	private DataTiListItemAdapter clia; // 数据适配器

	/**
	 * The 1-based page last requested or reported; the scroll handler increments it before each
	 * request, and onSuccess raises it to the server's currentPage.
	 */
	private int iAbsolutePages = 1;
	/**
	 * Total pages reported by the server; starting at 1 means no further page is requested until a
	 * successful reply sets it.
	 */
	private int iTotalPage = 1;
	private int recPerPage = 15;
	private String sSQLWhere = " 1=1 ";

	/**
	 * Set by onScroll and compared with the adapter's last index to detect that the bottom of the
	 * grid is showing.
	 */
	private int visibleLastIndex = 0; // 最后的可视项索引

	/**
	 * Created with the activity on the main thread; used only to delay the load-more check by two
	 * seconds.
	 */
	private Handler handler = new Handler();

	public Context mContext;

	/**
	 * Shown when a reply has no rows; only onResume hides it again.
	 */
	private TextView per_pubworks_nolist_tip;

	/**
	 * Sent unchanged as the "flag" body parameter of every list request.
	 */
	private String flagType = "1";

	/**
	 * Footer text that reads "更多" while more pages remain and is hidden on the last page or after
	 * a failed request.
	 */
	private TextView loadMoreText;
	/**
	 * First row of the local UserLocalData table; stays null when the table is empty or the read
	 * fails, and requests then carry no user_id.
	 */
	private UserLocalData userLocalData;
	/**
	 * At most one dialog is kept; both HTTP callbacks dismiss it and set it to null, so the next
	 * resume shows a fresh one.
	 */
	private CustomProgressDialog2 progressDialog;

	/**
	 * Wires the back controls, reads the local user and binds an empty adapter; no request is made
	 * here because onResume, which always follows onCreate, starts the first load.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_attention_layout);
		mContext = this;
		
		per_pubworks_nolist_tip = (TextView) findViewById(R.id.per_pubworks_nolist_tip);
		
		
		//返回
		View backbutton =  this.findViewById(R.id.backimg);
		backbutton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}
			
		});
		
		View activity_title =  this.findViewById(R.id.activity_title);
		activity_title.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}
			
		});
		
		// The read is synchronous; a DbException is only printed and leaves userLocalData null.
		DbUtils db = DbUtils.create(mContext);
		try {
			userLocalData =  db.findFirst(Selector.from(UserLocalData.class));
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		
		// The adapter starts with an empty list, so the grid stays blank until the first reply
		// arrives.
		clia = new DataTiListItemAdapter(mContext, new ArrayList<Map<String, Object>>(),  new String[]{"title"});

		lv = (GridView) findViewById(R.id.download_list);
		lv.setCacheColorHint(Color.parseColor(this.getResources().getString(R.color.black)));
		// 创建一个linearlayout布局用来包含“加载”字样
		LinearLayout footerParent = new LinearLayout(mContext);

		// 创建一个textview用来显示“加载”字样
		loadMoreText = new TextView(mContext);

		// 设置文字提示
		loadMoreText.setText("加载中");
		// 设置文本居中
		loadMoreText.setGravity(Gravity.CENTER);
		// 设置文本颜色
		loadMoreText.setTextColor(Color.GRAY);
		// Stays hidden until a reply reports that more pages remain.
		loadMoreText.setVisibility(View.GONE);

		// 创建LinearLayout布局参数
		LinearLayout.LayoutParams loadMoreParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		loadMoreParams.setMargins(0, 0, 0, 0);

		// 将文本添加到LinearLayout
		footerParent.addView(loadMoreText);
		loadMoreText.setLayoutParams(loadMoreParams);

		// 设置滑动监听
		lv.setOnScrollListener(this);

		// 绑定数据
		lv.setAdapter(clia);
		clia.notifyDataSetChanged();
		
		
	}
	
	
	/**
	 * Fills the adapter with hard-coded rows keyed username, phone, gznum and view, then calls
	 * init so isSelected has an entry for every row; it does not notify the grid.
	 */
	public void initDate(Context context){
		Map<String, Object> oMap = new HashMap<String, Object>();
		oMap.put("view", R.drawable.s1);
		oMap.put("username", "demo_user01");
		oMap.put("phone", "10000000001");
		oMap.put("gznum", "100");

		Map<String, Object> oMap2 = new HashMap<String, Object>();
		oMap2.put("username", "demo_user02");
		oMap2.put("phone", "10000000002");
		oMap2.put("gznum", "99");
		oMap2.put("view", R.drawable.s2);
		clia.addItem(oMap2);

		Map<String, Object> oMap3 = new HashMap<String, Object>();
		oMap3.put("username", "demo_user03");
		oMap3.put("phone", "10000000002");
		oMap3.put("gznum", "99");
		oMap3.put("view", R.drawable.s3);
		clia.addItem(oMap3);
		
		Map<String, Object> oMap4 = new HashMap<String, Object>();
		oMap4.put("username", "demo_user04");
		oMap4.put("phone", "10000000003");
		oMap4.put("gznum", "79");
		oMap4.put("view", R.drawable.s4);
		clia.addItem(oMap4);
		
		Map<String, Object> oMap5 = new HashMap<String, Object>();
		oMap5.put("username", "demo_user05");
		oMap5.put("phone", "10000000003");
		oMap5.put("gznum", "59");
		oMap5.put("view", R.drawable.s5);
		clia.addItem(oMap5);
		
		Map<String, Object> oMap6 = new HashMap<String, Object>();
		oMap6.put("username", "demo_user06");
		oMap6.put("phone", "10000000004");
		oMap6.put("gznum", "54");
		oMap6.put("view", R.drawable.s6);
		clia.addItem(oMap6);
		
		Map<String, Object> oMap7 = new HashMap<String, Object>();
		oMap7.put("username", "demo_user07");
		oMap7.put("phone", "10000000005");
		oMap7.put("gznum", "50");
		oMap7.put("view", R.drawable.s7);
		clia.addItem(oMap7);
		
		Map<String, Object> oMap8 = new HashMap<String, Object>();
		oMap8.put("username", "demo_user08");
		oMap8.put("phone", "10000000005");
		oMap8.put("gznum", "49");
		oMap8.put("view", R.drawable.s8);
		clia.addItem(oMap8);
		
		Map<String, Object> oMap9 = new HashMap<String, Object>();
		oMap9.put("username", "demo_user09");
		oMap9.put("phone", "10000000005");
		oMap9.put("gznum", "49");
		oMap9.put("view", R.drawable.s9);
		clia.addItem(oMap9);
		
		Map<String, Object> oMap10 = new HashMap<String, Object>();
		oMap10.put("username", "demo_user10");
		oMap10.put("phone", "10000000005");
		oMap10.put("gznum", "45");
		oMap10.put("view", R.drawable.s10);
		clia.addItem(oMap10);
		
		Map<String, Object> oMap11 = new HashMap<String, Object>();
		oMap11.put("username", "demo_user11");
		oMap11.put("phone", "10000000003");
		oMap11.put("gznum", "40");
		oMap11.put("view", R.drawable.s11);
		clia.addItem(oMap11);
		
		Map<String, Object> oMap12 = new HashMap<String, Object>();
		oMap12.put("username", "demo_user12");
		oMap12.put("phone", "10000000003");
		oMap12.put("gznum", "40");
		oMap12.put("view", R.drawable.s12);
		clia.addItem(oMap12);
		

		oMap12.put("view", R.drawable.s10);
		clia.addItem(oMap12);
		
		Map<String, Object> oMap13 = new HashMap<String, Object>();
		oMap13.put("username", "demo_user11");
		oMap13.put("phone", "10000000003");
		oMap13.put("gznum", "40");
		oMap13.put("view", R.drawable.s11);
		clia.addItem(oMap13);
		
		Map<String, Object> oMap14 = new HashMap<String, Object>();
		oMap14.put("username", "demo_user12");
		oMap14.put("phone", "10000000003");
		oMap14.put("gznum", "40");
		oMap14.put("view", R.drawable.s12);
		clia.addItem(oMap14);
		
		clia.init();
	}

	/**
	 * listview 滚动监听事件
	 * 
	 * @param view
	 * @param firstVisibleItem
	 * @param visibleItemCount
	 * @param totalItemCount
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// Example: with the first visible index at 9 and 6 cells visible, visibleLastIndex is 14,
		// the last index of a 15-row list.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	private int visibleItemCount; // 当前窗口可见项总数

	/**
	 * 滚动状态改变时调用
	 * 
	 * @param view
	 * @param scrollState
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With an empty list this is -1, which equals visibleLastIndex when onScroll reported no
		// visible cells, so an idle empty grid also schedules the check.
		int itemsLastIndex = clia.getCount() - 1;

		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == itemsLastIndex) {
			loadMoreText.setText("加载中...");
			loadMoreText.setBackgroundResource(R.color.white);
		
			// The page check runs only when the runnable fires, so a reply arriving during the
			// delay that raises iAbsolutePages to iTotalPage stops the request. Each qualifying
			// idle event posts its own runnable.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 执行加载更多
					if (iAbsolutePages < iTotalPage) {
						// The counter is incremented first so the new task is built with the next
						// page number.
						iAbsolutePages++;
						new dataListTask(mContext, iAbsolutePages).execute();
					}
				}
			}, 2000);
		}

	}

	/**
	 * Creates a new BitmapUtils on each call and loads imgUrl into imageview as RGB_565, capped at
	 * the screen size; the callback only defers to the default behaviour.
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
	 * Returns the default display's width in pixels.
	 */
	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getWidth();
	}

	/**
	 * One sixth of the display width, integer-divided: a width of 1080 gives 180.
	 */
	public static int getScreenWidthD6(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getWidth() / 6;

	}

	public static int getScreenHeightD6(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getWidth() / 6;
	}

	
	/**
	 * Request code 1 is the one MyOnClickListener uses to open CityActivity. Any result code,
	 * including a cancel, resets paging and reloads page 1 with whatever Config.cityDist then
	 * holds.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (requestCode == 1) {
			this.iAbsolutePages = 1;
			this.iTotalPage = 1;
			this.recPerPage = 15;
			clia.clearItem();
			new dataListTask(mContext,iAbsolutePages).execute();
		}
	}

	/**
	 * Runs on first start and on every return to the screen, so the list is always rebuilt from
	 * page 1. iTotalPage keeps its old value until the reply overwrites it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (clia != null) {
			clia.clearItem();
		}
		
		// closes the dialog of an earlier resume whose reply has not come yet
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = CustomProgressDialog2.createDialog(mContext);
		progressDialog.show();
		
		iAbsolutePages = 1;
		new dataListTask(mContext,iAbsolutePages).execute();
		per_pubworks_nolist_tip.setVisibility(View.GONE);
	}

	/**
	 * Backs the grid with a list of row maps and a parallel isSelected map keyed by row index.
	 * After addItem, callers must call init and notifyDataSetChanged themselves.
	 */
	class DataTiListItemAdapter extends BaseAdapter {

		private Context context = null;
		private LayoutInflater mInflater;

		public List<Map<String, Object>> list = null;

		private String[] fieldName = null;

		/**
		 * Holds keys 0 to list.size()-1 after init. addItem does not extend it, and the selection
		 * getters unbox its values, so a missing key fails there.
		 */
		public HashMap<Integer, Boolean> isSelected;


		public DataTiListItemAdapter(Context context, List<Map<String, Object>> list, String[] fieldName) {
			this.context = context;
			this.list = list;
			this.fieldName = fieldName;
			mInflater = LayoutInflater.from(context);
			// Sizes isSelected to the list passed in, which is empty when the activity creates the
			// adapter.
			init();
		}

		/**
		 * Rebuilds the map with every row unselected, discarding any earlier selection.
		 */
		public void init() {
			isSelected = new HashMap<Integer, Boolean>();
			for (int i = 0; i < list.size(); i++) {	
				isSelected.put(i, false);
			}
		}

		/**
		 * Returns the map of the first selected row, or null when no row is selected or the list
		 * is empty.
		 */
		public Object getOneSelectedItem() {
			List<Object> arrList = new ArrayList<Object>();
			int i = 0;
			for (; i < list.size(); ++i) {
				if (isSelected.get(i)) {
					break;
				}
			}
			if (i >= list.size()) {
				return null;
			} else {
				return list.get(i);
			}
		}

		/**
		 * 获取被选择的行的索引
		 * 
		 * @return
		 */
		public List<Integer> getSelectedItemIdx() {
			// Indexes are collected in ascending order.
			List<Integer> selectItemids = new ArrayList<Integer>();
			for (int i = 0; i < list.size(); ++i) {
				if (isSelected.get(i)) {
					selectItemids.add(i);
				}
			}

			return selectItemids;
		}

		/**
		 * listView的条数
		 */
		public int getCount() {
			return list.size();
		}

		/**
		 * 返回列表数据
		 */
		public Object getItem(int pos) {
			return list.get(pos);
		}

		/**
		 * 獲得當前項的Id
		 */
		public long getItemId(int pos) {
			// Every row reports id 0.
			return 0;
		}

		/**
		 * Holds the views of one cell; getView builds a new holder on every call.
		 */
		public class ViewHolder {
			public RelativeLayout rrgeek_item_layout = null;
			public RoundAngleImageView bgimageviews = null;
			public LinearLayout item_left = null;
			public LinearLayout item_right = null;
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
			
			public ViewHolder() {
				// True when a sixth of the width exceeds 120 px, which means a width of at least
				// 726: 1080 gives 180, so true; 720 gives 120, so false.
				if (getScreenWidthD6(mContext) > 120) {
					fullWight = true;
				} else {
					fullWight = false;
				}
			}
		}

	
		/**
		 * Reuses convertView's inflated layout but looks up its views and attaches the listeners
		 * afresh on each call, then fills the text, icons and images from the row map and sizes
		 * the cell.
		 */
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			ViewHolder holder = null;
			final Map<String, Object> dataMap = (Map<String, Object>) list.get(position);
			int currentPos = position % 2;
			// 每次都重新绑定控件和点击事件,保证点击使用当前行的数据
			if (true) {
				holder = new ViewHolder();
										
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.jcsh_rrgeek_item2, null);
				}					
				holder.rrgeek_item_layout = (RelativeLayout) convertView.findViewById(R.id.rrgeek_item_layout);
				holder.bgimageviews = (RoundAngleImageView) convertView.findViewById(R.id.bgimageviews);
				holder.item_left = (LinearLayout) convertView.findViewById(R.id.item_left);
				holder.item_right = (LinearLayout) convertView.findViewById(R.id.item_right);
				holder.texttitle = (TextView) convertView.findViewById(R.id.textviews);
				holder.textdesc = (TextView) convertView.findViewById(R.id.textdesc);
				holder.textpeople = (TextView) convertView.findViewById(R.id.textpeople);
				holder.imageviews = (CircleImageView) convertView.findViewById(R.id.imageviews);
				holder.textpeople2 = (TextView) convertView.findViewById(R.id.textpeople2);
				holder.textpeople3 = (TextView) convertView.findViewById(R.id.textpeople3);
				holder.textpeople4 = (TextView) convertView.findViewById(R.id.textpeople4);
				holder.arrows = (ImageView) convertView.findViewById(R.id.arrows);
				holder.geeklevel_v = (ImageView) convertView.findViewById(R.id.geeklevelv);
				holder.geeklevel_n1 = (ImageView) convertView.findViewById(R.id.geekleveln1);
				holder.geeklevel_n2 = (ImageView) convertView.findViewById(R.id.geekleveln2);
				holder.geeklevel_diamond = (ImageView) convertView.findViewById(R.id.geekleveldiamond);
				
				
				holder.arrows.setFocusable(true);
				holder.arrows.setFocusableInTouchMode(true);
				
				// The listener captures this call's dataMap and position, so a reused view opens
				// the row it now shows.
				holder.rrgeek_item_layout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						Log.e("RRGeeks","item_left.click");
						
						// String.valueOf turns a missing key into the text "null", which is what
						// the next screen then receives.
						String sysno = "" + String.valueOf(dataMap.get("ACTIVTY_ID"));
						String userid = "" + String.valueOf(dataMap.get("USER_ID"));
							
						Intent intent = new Intent();
						intent.putExtra("userid", userid);
						intent.putExtra("sysno", sysno);
						// every user listed here is one this user follows
						intent.putExtra("ISATTENTION", true);
						intent.putExtra("iconTempIndex", position);
						intent.setClass(mContext, RRGeekPersonalActivity.class);
						startActivity(intent);
						
						
					}					
				});
				
				// Taps on the right-hand part are only logged.
				holder.item_right.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
			
						Log.e("RRGeeks","arrows.click");
						
					
						
					}					
				});
				
				convertView.setTag(holder);
								
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (dataMap != null) {
				// NAME must be present, since toString is called on it directly.
				holder.texttitle.setText("" + String.valueOf(dataMap.get("NAME").toString()));
				
				// An absent ATTENTION clears the text, so a reused view does not keep an earlier
				// row's value.
				Object objAtt = dataMap.get("ATTENTION");
				if (objAtt != null) {
					holder.textdesc.setText(""+ dataMap.get("ATTENTION"));
				} else {
					holder.textdesc.setText("");
				}
				
				
				
				Object objLabel = dataMap.get("LABEL");
				// Labels of four characters or fewer are hidden. Example: "摄影，旅行,美食" has its
				// full-width comma turned into ",", splits into three parts and shows "摄影,旅行";
				// "摄影旅行风光" has no comma and shows whole.
				if (objLabel != null && objLabel.toString().length() > 4) {
					String strLabel = objLabel.toString().replace("，", ",");
					String[] labels = strLabel.split(",");
					if (labels.length > 1) {
						holder.textpeople.setText(labels[0] + "," + labels[1]);
					} else {
						holder.textpeople.setText(""+ labels[0]);
					}
				} else {
					holder.textpeople.setText("");
				}
			  
				
				boolean fullWight = holder.fullWight;
	
				// "Y" in any case shows the interesting icon; any other value, or none, shows
				// interest_none.
				Object objIsattention = dataMap.get("isattention");	
				if (objIsattention != null) {
					if (objIsattention.toString().equalsIgnoreCase("Y")) {
						holder.arrows.setImageResource(R.drawable.interesting);
					} else {
						holder.arrows.setImageResource(R.drawable.interest_none);
					}
				} else {
					holder.arrows.setImageResource(R.drawable.interest_none);
				}
		
				
							
				
				// Every row gets the default background first; a picture URL then replaces it.
				if (position == 0) {
					holder.bgimageviews.setImageResource(R.drawable.default_img_bg_small);
				} else if (position == 1) {
					holder.bgimageviews.setImageResource(R.drawable.default_img_bg_small);
				} else if (position == 2) {
					holder.bgimageviews.setImageResource(R.drawable.default_img_bg_small);
				} else if (position == 3) {
					holder.bgimageviews.setImageResource(R.drawable.default_img_bg_small);
				} else if (position == 4) {
					holder.bgimageviews.setImageResource(R.drawable.default_img_bg_small);
				} else if (position == 5) {
					holder.bgimageviews.setImageResource(R.drawable.default_img_bg_small);
				} else {
					holder.bgimageviews.setImageResource(R.drawable.default_img_bg_small);
				}
				
				// The avatar is reset to the default first, so a reused cell does not show the
				// previous row's picture while the new one loads.
				holder.imageviews.setImageDrawable(getResources().getDrawable(R.drawable.default_head_pic));

				// PICHEAD is loaded into the round avatar and picture into the background. Each
				// must be a String, since the cast fails otherwise, and values of one character or
				// fewer are skipped.
				String iconurl = (String)dataMap.get("PICHEAD");			
				if (iconurl != null && iconurl.length() > 1) {
					getPostImage(context, holder.imageviews, iconurl);
				}
				
				String headurl = (String)dataMap.get("picture");			
				if (headurl != null && headurl.length() > 1) {
					getPostImage(context, holder.bgimageviews, headurl);
				}

				// Each cell is a square half the screen wide: a width of 1080 gives 540 by 540.
				int width = getScreenWidth(context) / 2;
				ViewGroup.LayoutParams headparams = holder.rrgeek_item_layout.getLayoutParams();
				headparams.width = width;
				headparams.height = width;
				holder.rrgeek_item_layout.setLayoutParams(headparams);
				
			
				// The avatar is a square half of a sixth of the width: 1080 gives 180, then 90 by
				// 90.
				int w1 = getScreenWidthD6(context) / 2;
				int h1 = getScreenWidthD6(context) / 2;
				ViewGroup.LayoutParams lp = holder.imageviews.getLayoutParams();
				lp.width = w1;
				lp.height = h1;
				holder.imageviews.setLayoutParams(lp);
				holder.imageviews.setScaleType(ScaleType.CENTER_CROP);			
			}

			return convertView;
		}

		
		/**
		 * Appends the row without notifying the grid or extending isSelected.
		 */
		public void addItem(Map<String, Object> map) {
			list.add(map);
		}

		public void clearItem() {
			// The list is replaced, not emptied, so the list passed to the constructor is left
			// untouched; isSelected keeps its old size until init runs. The grid is told at once.
			list = new ArrayList<Map<String, Object>>();
			notifyDataSetChanged();
		}
	}

	/**
	 * 选择城市
	 */
	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			Intent intent;
			// Only a view with id Search_city_txt opens CityActivity, using request code 1 so
			// onActivityResult reloads the list.
			if (arg0.getId() == R.id.Search_city_txt) { // 选择城市

				intent = new Intent(mContext, CityActivity.class);
				PersonalMyAttentionActivity.this.startActivityForResult(intent, 1);
			
			}
		}

	}

	/**
	 * 异步任务:后台加载列表数据
	 */
	private class dataListTask extends AsyncTask<Void, Void, Void> {

		private Context ctx;
		/**
		 * Fixed when the task is built, and independent of later changes to the activity's
		 * counter.
		 */
		private int iAbsolutePage;
		private String msg = "Loading...";

		private List<Map<String, Object>> enterList;

		public dataListTask(Context ctx, int iAbsolutePage) {
			this.ctx = ctx;
			this.iAbsolutePage = iAbsolutePage;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (enterList != null) {
				if (this.iAbsolutePage == 0) {
					clia.list = (enterList);
				} else {
					for (int i = 0; i < enterList.size(); i++) {
						clia.addItem(enterList.get(i));
					}
				}
				clia.init();
				clia.notifyDataSetChanged();

	
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Only builds the request and passes it to HttpUtils.send, which does not wait for the
			// reply; the reply is handled in the callback, outside this method.
			try {

				RequestParams params2 = new RequestParams();
				// The page sent is this task's own iAbsolutePage, so a later task that moves the
				// activity's counter on does not change the page this one asks for.
				params2.addBodyParameter("currentPage", "" + iAbsolutePage);
				// Read when the request is built, so a district changed later applies only to
				// later requests.
				params2.addBodyParameter("DISTCODE", "" + Config.cityDist);
				params2.addBodyParameter("flag", flagType);
				if (userLocalData != null) {
					// Omitted when no local user was read.
					params2.addBodyParameter("user_id", userLocalData.getUserId());
				}
				
				HttpUtils http = new HttpUtils();

				System.out.println(Config.Http_URL + Config.geekList + Config.geekList);
				http.send(HttpMethod.POST, Config.Http_URL + Config.geekList, params2,
						new RequestCallBack<String>() {
							@Override
							public void onStart() {
								System.out.println(Config.Http_URL + Config.geekList);
							}

							@Override
							public void onLoading(long total, long current, boolean isUploading) {
								System.out.println(Config.Http_URL + Config.geekList);
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								System.out.println("成功");
								System.out.println("upload response:RRGeeksActivity:" + responseInfo.result);
								
								// The rows stay with this reply and are added here alone; the task's
								// enterList stays null, so onPostExecute, which may run after this
								// reply, adds none of them again.
								List<Map<String, Object>> enterList = JSONDataForm.getDataFromServer(responseInfo.result);
								// When the result is "01", pages must hold totalPage and
								// currentPage as integer strings, because both are parsed below.
								Map<String, Object> pages = JSONDataForm.getDataPage(responseInfo.result);
								String restr = JSONDataForm.getDataResult(responseInfo.result);

								// The tip is only ever shown here; rows arriving later do not hide
								// it.
								if (enterList == null || enterList.size() < 1) {
									//暂无数据
									per_pubworks_nolist_tip.setVisibility(View.VISIBLE);	
								} 
									
								// "01" means success; any other code only hides the footer and
								// dismisses the dialog.
								if (restr.equals("01")) {

									iTotalPage = Integer.parseInt(pages.get("totalPage").toString());
									// The counter moves up to the server's currentPage, never back,
									// so a late reply to an earlier page does not make the next
									// scroll ask again for a page already loaded.
									iAbsolutePages = Math.max(iAbsolutePages, Integer.parseInt(pages.get("currentPage").toString()));
									// Example: with totalPage 3 and currentPage 3 the rows are
									// added and the footer hidden; with currentPage 2 the rows are
									// added and "更多" is shown.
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

									// Runs after appending so isSelected covers the new rows;
									// every row, old or new, comes back unselected.
									clia.init();
									clia.notifyDataSetChanged();

								} else {
									publishProgress(null);
									loadMoreText.setVisibility(View.GONE);
								}

								// The dialog is closed on every successful reply, whatever the
								// result code.
								if (progressDialog != null) {  
									 progressDialog.dismiss();  
									 progressDialog = null;  
								 } 
								
								
							}

							@Override
							public void onFailure(HttpException exception, String arg1) {
								System.out.println("错误");
								System.out.println(arg1);
								System.out.println(exception.getMessage());
								publishProgress(null);
								loadMoreText.setVisibility(View.GONE);
								
								 if (progressDialog != null) {  
									 progressDialog.dismiss();  
									 progressDialog = null;  
								 }  

							}
						});

			} catch (Exception e) {
				// Only catches errors raised while building or sending the request; the callbacks
				// run later, outside this try.
				e.printStackTrace();
			}

			return null;
		}

	}
}
