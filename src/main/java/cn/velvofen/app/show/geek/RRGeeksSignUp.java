/*
 * Shows a grid of users signed up for one activity and loads them a page at a time. onCreate
 * starts a dataListTask for page 1 and then builds the shared adapter clia. The task's request
 * callback appends the parsed rows to clia, stores the total page count, and shows or hides
 * loadMoreText. When scrolling stops on the last tile, a delayed runnable requests the next page
 * while pages remain. Returning from the request-code-1 screen resets the counters, empties the
 * adapter and reloads page 1.
 */
package cn.velvofen.app.show.geek;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

/**
 * Grid of users signed up for the activity named by the "ACTIVTY_ID" extra; rows come a page at a
 * time from POST requests, and tiles are sized from the display width.
 */
public class RRGeeksSignUp extends Activity implements AbsListView.OnScrollListener {// Activity 表示一个包含单一屏幕的用户界面接口
	/**
	 * Shared by the grid, the scroll handler and the request callbacks; its list is what the grid
	 * draws. It is assigned just after the first task starts, and that task's callbacks read it.
	 */
	private DataTiListItemAdapter clia;
	/**
	 * Set in onCreate; each ViewHolder reads it to measure the display, so no holder may be built
	 * before onCreate assigns it.
	 */
	public Context contextRRLV;
	private ImageView mback_ret;
	
	/**
	 * One-based number of the last page requested. The scroll runnable advances it,
	 * onActivityResult resets it, and the callback compares it with iTotalPage.
	 */
	private int iAbsolutePages=1;
	/**
	 * Replaced by the reply's totalPage on a "01" result. Starting at 1 means no second page is
	 * requested until a reply raises it.
	 */
	private int iTotalPage = 1;
	/**
	 * Sent as showCount with every request.
	 */
	private int recPerPage = 15;
	private String sSQLWhere = " 1=1 ";
	private GridView lv; // 系统的 GridView类
	private TextView loadMoreText;
	private ProgressDialog progressDialog;
	/**
	 * Written by onScroll and compared in onScrollStateChanged with the adapter's last index.
	 */
	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount; // 当前窗口中可见条目
	private Handler handler = new Handler();
	/**
	 * Taken from the "ACTIVTY_ID" extra and posted with each page request; getStringExtra yields
	 * null when the extra is absent.
	 */
	String ACTIVTY_ID="";
	@Override
	// Activity的创建时调用
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, so this call has to stay ahead
		// of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.jcsh_rrgeek_signup);
		mback_ret=(ImageView)findViewById(R.id.gp_back);
		MyOnClickListener mycl = new MyOnClickListener();
		mback_ret.setOnClickListener(mycl);
		contextRRLV = this;//用于viewlistener
		
		Intent intent = this.getIntent();
		ACTIVTY_ID=intent.getStringExtra("ACTIVTY_ID");
		// activity_id
		
		 mycl = new MyOnClickListener();
		// Page 1 is requested here, before clia exists. Its reply is handled in a callback, which
		// reads clia only when the reply arrives.
		dataListTask datalistTasks = new dataListTask(this,
				iAbsolutePages);
		datalistTasks.execute();
		clia = new DataTiListItemAdapter(this, new ArrayList<Map<String, Object>>(),
				new String[] { "title" });

		lv = (GridView) this.findViewById(R.id.download_list);// 组件里找到 GridView

		lv.setCacheColorHint(Color.parseColor(this.getResources().getString(
				R.color.black)));

		// loadMoreText sits in its own LinearLayout and starts hidden. The request callback later
		// sets it to "更多" when more pages remain, or hides it on the last page or an error.
		LinearLayout footerParent = new LinearLayout(this);
		this.loadMoreText = new TextView(this);
		this.loadMoreText.setText("加载中");
		this.loadMoreText.setGravity(Gravity.CENTER);
		this.loadMoreText.setTextColor(android.graphics.Color.GRAY);
		LinearLayout.LayoutParams loadMoreParams;
		this.loadMoreText.setVisibility(TextView.GONE);

		loadMoreParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		loadMoreParams.setMargins(0, 0, 0, 0); // 4个参数按顺序分别是左上右下

		footerParent.addView(loadMoreText);// 扔到parent
		this.loadMoreText.setLayoutParams(loadMoreParams);
		// With this listener registered, onScroll and onScrollStateChanged drive the paging.
		lv.setOnScrollListener(this);
		lv.setAdapter(clia);
		clia.notifyDataSetChanged();
	}

	@Override
	public void onScroll(AbsListView arg0, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible 6 with 12 visible gives index 17. With an empty grid it gives 0 +
		// 0 - 1 = -1.
		int visibleLastIdx = firstVisibleItem + visibleItemCount - 1; // 最后的可视项索引
		this.visibleItemCount = visibleItemCount;
		this.visibleLastIndex = visibleLastIdx;
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int scrollState) {
		// For an empty adapter this is -1, which matches the -1 from onScroll on an empty grid, so
		// an idle event can still schedule a load.
		int itemsLastIndex = clia.getCount() - 1; // 数据集最后一项的索引
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& this.visibleLastIndex == itemsLastIndex) {

			this.loadMoreText.setText("加载中...");
			this.loadMoreText.setBackgroundResource(R.color.white);

			// Runs on the main thread after 2000 ms and, only while the page counter is below
			// iTotalPage, advances it and loads that page, so it never passes the last page.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (iAbsolutePages < iTotalPage) {
						iAbsolutePages++;
						new dataListTask(RRGeeksSignUp.this, iAbsolutePages).execute();
					}
				}
			}, 2000);
		}
	}

	/**
	 * Shows imgUrl in imageview using a new BitmapUtils for each call. Images are decoded as
	 * RGB_565 (2 bytes per pixel) and capped at the screen size; the callback only defers to the
	 * default behaviour.
	 */
	public void getPostImage(Context tmpcontext, ImageView imageview, String imgUrl) {
		BitmapUtils bitmapUtils = new BitmapUtils(tmpcontext);
		BitmapDisplayConfig bigPicDisplayConfig = new BitmapDisplayConfig();
		bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(tmpcontext));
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
		String url = imgUrl;
		System.out.println(url);
		// 加载网络图片
		bitmapUtils.display(imageview, url, bigPicDisplayConfig, callback);
	}

	/**
	 * Returns a sixth of the display width by integer division, e.g. 720 px gives 120 and 725 px
	 * also gives 120. getView uses it for both sides of each tile.
	 */
	public static int getScreenWidthD6(Context tmpcontext) {

		WindowManager wm = (WindowManager) tmpcontext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth()/6;
		return width;
	}

	public static int getScreenHeight(Context tmpcontext) {

		WindowManager wm = (WindowManager) tmpcontext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int height = display.getWidth()/6;
		return height;
	}

	/**
	 * Holds the rows as maps and a per-index isSelected flag map. init must rebuild that map after
	 * rows are added.
	 */
	class DataTiListItemAdapter extends BaseAdapter {// 列表元素的容器类，与 SimpleAdapter
		// 列表元素的容器类，与下面 coverList的元素类型是对应，相当于一个 list的元素分量， SimpleAdapter
		public HashMap<Integer, Boolean> isSelected;
		// 用来控制 CheckBox
		// 的选中状态,为了维持
		// CheckBox 的选择状态
		private Context context = null; // SimpleAdapter 的一个常量成员
		public List<Map<String, Object>> list = null; // 用于存放 List
		// 里每一个元素以 Object
		// 形式存在的变量列表
		private String[] fieldName = null; // 需要显示的 List
		// 里的元素域列表
		private LayoutInflater mInflater;

		public class ViewHolder {
			public TextView texttitle = null;
			public TextView textdesc = null;
			public TextView textpeople = null;
			public TextView textpeople2 = null;
			public TextView textpeople3 = null;
			public TextView textpeople4 = null;
			public ImageView imageviews = null;
			public ImageView arrows = null;
			public ImageView geeklevel_v = null;
			public ImageView geeklevel_n1 = null;
			public ImageView geeklevel_n2 = null;
			public ImageView geeklevel_diamond = null;
			
			public boolean fullWight = false;

			/**
			 * fullWight becomes true only when a sixth of the width exceeds 120, i.e. displays at
			 * least 726 px wide (726 / 6 = 121).
			 */
			public ViewHolder() {
				if (getScreenWidthD6(contextRRLV) > 120)
					this.fullWight = true;
			}
		}

		// 结构函数
		public DataTiListItemAdapter(Context context,
				List<Map<String, Object>> list, String[] from) {
			this.context = context;
			this.list = list;
			this.fieldName = from;
			this.mInflater = LayoutInflater.from(context);
			init();
		}

		/**
		 * Rebuilds the flags with false for every current index. Since it runs after each page is
		 * added, any selection is cleared whenever rows grow.
		 */
		public void init() {// 为map表设置默认值
			isSelected = new HashMap<Integer, Boolean>();
			for (int i = 0; i < list.size(); i++) {
				isSelected.put(i, false);
			}
		}

		/**
		 * Returns the first row whose flag is true, or null when none is set or the list is empty.
		 * Every index below list.size() needs an entry, which only init provides; rows added since
		 * the last init have none and unboxing a missing entry throws.
		 */
		public Object getOneSelectedItem() {
			// 抽取所有已经选中打CheckBox的Item
			List<Object> group = new ArrayList<Object>();
			int i = 0;
			while (i < list.size() && isSelected.get(i) == false)
				i++;

			if (i >= list.size())
				return null;
			else {
				return list.get(i);
			}
		}

		/**
		 * Returns, in ascending order, the indices whose flag is true. It has the same requirement
		 * that init has covered every index.
		 */
		public List<Integer> getSelectedItemIdx() {
			// 抽取所有已经选中打CheckBox的Item
			List<Integer> group = new ArrayList<Integer>();
			for (int i = 0; i < list.size(); i++)
				group.add(i);

			List<Integer> selectedList = new ArrayList<Integer>();
			for (Integer e : group) {
				if (isSelected.get(e.intValue()))
					selectedList.add(e);
			}

			return selectedList;
		}

		@Override
		public int getCount() { // 重写从 BaseAdapter 根基类继承而来类中的抽象 api
			return list.size();
		}

		@Override
		public Object getItem(int arg0) { // 重写从 BaseAdapter根基类继承而来类中的抽象 api
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) { // 重写从 BaseAdapter根基类继承而来类中的抽象 api
			// Every row reports id 0.
			return 0;
		}

		/**
		 * A new ViewHolder is made on every call. A layout is inflated only when no recycled view
		 * is passed, and its two children are looked up again each time. Each row must carry a
		 * "username" value, since toString is called on it directly.
		 */
		@Override
		public View getView(int position, View view, ViewGroup vg) {
			// 重写从 BaseAdapter
			// 根基类继承而来类中的抽象 api view
			// 是当前在屏幕上被射击的项对象
			Map<String, Object> dataMap = list.get(position);
			ViewHolder holder = null;
			
			// 每次都重新创建 ViewHolder 并重新查找控件
			if (true) {
				holder = new ViewHolder();
				if (view == null) {
					view = mInflater.inflate(R.layout.jcsh_rrgeek_signup_item, null);
				}
				holder.imageviews = (ImageView) view.findViewById(R.id.signup_item_image);
				holder.texttitle = (TextView) view.findViewById(R.id.signup_item_text);

				view.setTag(holder);
			} else {// 不是第一次加载，则直接取出布局并显示
				holder = (ViewHolder) view.getTag();
			}

			if (dataMap != null) {
				holder.texttitle.setText(""
						+ dataMap.get("username").toString());

				// The default picture is set first, so a recycled tile never keeps the previous
				// user's photo. It also stays shown while loading or when the row has no usable
				// URL.
				Drawable d = getResources().getDrawable(
						R.drawable.default_head_pic);
				holder.imageviews.setImageDrawable(d);
				String iconurl = (String) dataMap.get("PICHEAD");
				// Values of length 0 or 1 are skipped, so only longer strings start a network
				// load.
				if (iconurl != null && iconurl.length() > 1) {
					getPostImage(context, holder.imageviews, iconurl);
				}

				// The tile is made square at a sixth of the display width, e.g. 1080 px gives 180
				// × 180 with FIT_XY stretching the image to fill it.
				int keywidth = getScreenWidthD6(context);
				int keyHeight=getScreenWidthD6(context);
				ViewGroup.LayoutParams mLayoutParams = holder.imageviews
						.getLayoutParams();

				mLayoutParams.width = keywidth;
				mLayoutParams.height = keyHeight;

				holder.imageviews.setLayoutParams(mLayoutParams);

				holder.imageviews.setScaleType(ImageView.ScaleType.FIT_XY);

				holder.imageviews.setMaxWidth(keywidth);
				holder.imageviews.setMaxHeight(keywidth*5);
			} // if null

			return view;
		}

		/**
		 * Appends without adding a flag for the new index; callers run init afterwards.
		 */
		public void addItem(Map<String, Object> dataMap) {
			list.add(dataMap);
		}

		/**
		 * Swaps in a new empty list without notifying the grid. The grid picks up the change at
		 * the next notifyDataSetChanged.
		 */
		public void clearItem() {
			this.list = new ArrayList<Map<String, Object>>();
		}
	}

	/**
	 * Requests one page of sign-ups for ACTIVTY_ID. The network reply, not doInBackground's
	 * return, is where the rows are added.
	 */
	private class dataListTask extends AsyncTask<Void, Void, Void> {
		private List<Map<String, Object>> enterList;
		private Context ctx;
		/**
		 * The page this task asks for, sent as currentPage.
		 */
		private int iAbsolutePage = 0;

		private String msg = "Loading...";

		public dataListTask(Context ctx, int iAbsolutePage) {
			this.ctx = ctx;
			this.iAbsolutePage = iAbsolutePage;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A page number of 0 would replace the adapter's rows; callers pass 1 or more, so rows
			// are appended.
			if (enterList != null) {
				if (iAbsolutePage == 0)
					clia.list = enterList;
				else {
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
			try {
				// The body carries the activity id, the page number and the page size.
				RequestParams params1 = new RequestParams();
				params1.addBodyParameter("ACTIVTY_ID",
						ACTIVTY_ID);
				params1.addBodyParameter("currentPage", "" + iAbsolutePage);
				params1.addBodyParameter("showCount", "" + recPerPage);

				HttpUtils http = new HttpUtils();


				System.out.println(Config.Http_URL+Config.web_RRHD_USERCJ_LIST);

				// POST to the configured base URL plus the list path; the outcome arrives in the
				// callback below.
				http.send(HttpRequest.HttpMethod.POST, Config.Http_URL+Config.web_RRHD_USERCJ_LIST, params1,
						new RequestCallBack<String>() {

							@Override
							public void onStart() {
								System.out.println(Config.Http_URL+Config.web_RRHD_USERCJ_LIST);
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								System.out.println(Config.Http_URL+Config.web_RRHD_USERCJ_LIST);
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								System.out.println("成功");
								System.out.println("upload response:"
										+ responseInfo.result);
								// the rows stay with this reply, so onPostExecute, which may run
								// after it, adds none of them again
								List<Map<String, Object>> enterList = JSONDataForm.getDataFromServer(
										responseInfo.result);
								JSONDataForm.getDataPage(
										responseInfo.result);
								// Only a result code of "01" is treated as a page of rows. Any
								// other code just hides the footer.
								if ((JSONDataForm.getDataResult(responseInfo.result)).equals("01")) {
									iTotalPage = Integer.parseInt(JSONDataForm.getDataPage(
											responseInfo.result).get("totalPage").toString());
									// This compares the activity's counter, not this task's page.
									// Example with totalPage 3: after page 1 the footer shows
									// "更多", and after page 3 it is hidden.
									if (iAbsolutePages == iTotalPage) {
										for (int i = 0; i < enterList.size(); i++) {
											clia.addItem(enterList.get(i));
										}
										loadMoreText.setVisibility(TextView.GONE);
									} else {
										for (int i = 0; i < enterList.size(); i++) {
											clia.addItem(enterList.get(i));
										}

										loadMoreText.setText("更多");
										loadMoreText
												.setBackgroundResource(R.color.white);
										loadMoreText.setVisibility(TextView.VISIBLE);
									}
									// Flags are rebuilt over the grown list before the grid is
									// told to redraw, so the selection lookups find an entry for
									// each new row.
									clia.init();
									clia.notifyDataSetChanged();
								} else {
									publishProgress((Void[]) null);
									loadMoreText.setVisibility(TextView.GONE);
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								// A failed request is logged and the footer hidden. iAbsolutePages
								// keeps the value it was advanced to.
								System.out.println("错误");
								System.out.println(msg);
								System.out.println(error.getMessage());
								publishProgress((Void[]) null);
								loadMoreText.setVisibility(TextView.GONE);
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * The back icon closes the screen. The Search_city_txt id opens CityActivity with request code
	 * 1, which onActivityResult handles; onCreate registers this listener only on the back icon.
	 */
	private class MyOnClickListener implements View.OnClickListener {  
        @Override  
        public void onClick(View v) {  
            int mID = v.getId();  
            if(mID==R.id.gp_back){
            	RRGeeksSignUp.this.finish();
            }																					
            else if(mID==R.id.Search_city_txt){				
  	          //Location
                Intent intent0 = new Intent(RRGeeksSignUp.this,CityActivity.class);
    			startActivityForResult(intent0,1);
            }					
            
        }  
    }  
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode and data are not checked, so any return from request 1, including a cancel,
		// reloads from page 1.
		if (requestCode == 1){ 
            iAbsolutePages = 1;
    		iTotalPage = 1;
    		recPerPage = 15;

    		// Emptying the list before page 1 is fetched keeps the reply's rows from being
    		// appended after the old ones.
    		clia.clearItem();
    		 dataListTask datalistTasks = new dataListTask(this,
    				iAbsolutePages);
    		datalistTasks.execute();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// every key goes to super, which closes the screen on back
		if (keyCode == KeyEvent.KEYCODE_BACK) {

		 return super.onKeyDown(keyCode, event);
		}

		return super.onKeyDown(keyCode, event); 
	}    

}
