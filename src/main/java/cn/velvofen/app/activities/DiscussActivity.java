/*
 * Shows a paged list of comments for one item, chooses its list and add endpoints from the suffix
 * of the "type" extra, and lets a user with stored profile data post new comments. onCreate reads
 * the first stored UserLocalData row, starts a dataListTask for page 1, and a touch listener on
 * the outer ScrollView requests later pages when a drag ends at the bottom. Each dataListTask
 * sends the page request through xUtils HttpUtils; its callback appends rows to the shared
 * adapter, updates iAbsolutePages and iTotalPage, and sets loadDataOk back to true, which gates
 * further paging. A successful DiscussAddTask post, or a return from DiscussInfoActivity with
 * request code 2, clears the adapter and reloads from page 1.
 */
package cn.velvofen.app.activities;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.velvofen.app.R;
import cn.velvofen.app.personal.CircleImageView;
import cn.velvofen.app.personal.PersonalInfoDetailsActivity;
import cn.velvofen.app.show.CityActivity;
import cn.velvofen.app.util.Config;
import cn.velvofen.app.util.CustomProgressDialog;
import cn.velvofen.app.util.JSONDataForm;
import cn.velvofen.app.util.ListViewForScrollView;
import cn.velvofen.app.footprint.FootprintTitleWindow;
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
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscussActivity extends Activity {
	private int iAbsolutePages = 1; // 当前页处于第几页
	private int iTotalPage = 1;		//总页数 
	private int recPerPage = 5; 	//每页显示记录数
	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount; // 当前窗口可见项总数
	public Context mContext;

	/**
	 * Starts false and is set true only in dataListTask callbacks, so the scroll listener cannot
	 * page before the first response arrives.
	 */
	private boolean loadDataOk;

	private CustomProgressDialog progressDialog;
	private Handler handler = new Handler();
	/**
	 * List endpoint chosen in onCreate from the type suffix; it stays null when no suffix matches.
	 */
	public String url ;
	private String addUrl;
	private String saveUrl = Config.Http_URL + Config.web_rrhd_acti_save;
	private ImageView mback_ret;
	private TextView search_city_txt;
	private ListViewForScrollView lv;// 评论listview
	private DataTiListItemAdapterDisu cliadisu;

	private ImageView mdetails_userplimg;
	private LinearLayout mdetails_userpl;
	private UserLocalData userLocalData;
	
	public String type;
	public String sysno;
	public ScrollView scrollView;

	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		this.setContentView(R.layout.jcsh_disu_list);
		
		// 返回点击键
		mback_ret = (ImageView) findViewById(R.id.Shoplist_back);
	    MyOnClickListener onclicklistener = new MyOnClickListener();
	    mback_ret.setOnClickListener(onclicklistener);
	    
	    mContext = this; 
	    
	    // If the query throws, userLocalData stays null, and the comment button then sends the
	    // user to the profile screen instead of opening the input popup.
	    DbUtils db = DbUtils.create(this);
		try {
			userLocalData = db.findFirst(Selector.from(UserLocalData.class));
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		
		//取出传过来的类型
		Intent intent = getIntent();
		sysno = intent.getStringExtra("sysno");
		type = intent.getStringExtra("type");
		//日日乐游
		if(type.endsWith("SCENIC_ID")){
			url = Config.Http_URL+Config.web_RRLV_disu;
			addUrl = Config.Http_URL+Config.web_RRLV_disu_add;
		}
		//日日美味
		if(type.endsWith("DELICACY_ID")){
			url = Config.Http_URL+Config.web_RRMW_disu;
			addUrl = Config.Http_URL+Config.web_RRMW_disu_add;
		}
		//我府仟仟
		if(type.endsWith("CUSTOMS_ID")){
			url = Config.Http_URL+Config.web_RWFQ_disu;
			addUrl = Config.Http_URL+Config.web_RWFQ_disu_add;
		}
		//日日互动
		if(type.endsWith("ACTIVTY_ID")){
			url = Config.Http_URL+Config.web_RRHD_disu;
			addUrl = Config.Http_URL+Config.web_RRHD_disu_add;
		}
		
		mdetails_userplimg = (ImageView) findViewById(R.id.mdetails_userplimg);
		mdetails_userpl = (LinearLayout) findViewById(R.id.mdetails_userpl);
		mdetails_userpl.setOnClickListener(onclicklistener);
		// Request code 2 makes onActivityResult reload from page 1 when DiscussInfoActivity
		// returns, whatever its result code.
		mdetails_userplimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(DiscussActivity.this, DiscussInfoActivity.class);
				i.putExtra("sysno", sysno);
				i.putExtra("type", type);
				startActivityForResult(i, 2);
			}
		});
		
		//评论列表初始化
		dataListTask dlt = new dataListTask(this, iAbsolutePages);
		dlt.execute();
		cliadisu = new DataTiListItemAdapterDisu(this, new ArrayList<Map<String, Object>>(),new String[] { "title" });
		
		// 界面初始化评论listview+++++++++++++++++++++++++++++++++++++++++++
		lv = (ListViewForScrollView) findViewById(R.id.download_list);
		lv.setDivider(this.getResources().getDrawable(R.color.border_gray));
		lv.setDividerHeight(1);
		lv.setCacheColorHint(Color.parseColor(getResources().getString(R.color.black)));  
		lv.setAdapter(cliadisu);
		// Gives the list a fixed height rather than one measured from its rows, because it sits
		// inside the ScrollView.
		setListViewHeightBasedOnChildren(lv);
		//滑到底部时加载下一页
		scrollView = (ScrollView) findViewById(R.id.my_sv);
		// Counts ACTION_MOVE events so that a plain tap with no drag never triggers paging;
		// returning false leaves normal scrolling to the ScrollView.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {

					case MotionEvent.ACTION_MOVE:
						moveCount++;
					}

					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (moveCount > 0 && loadDataOk) {
							moveCount = 0;

							ScrollView scrollView = (ScrollView) v;
							View view = scrollView.getChildAt(0);

							// Bottom test: the child's full height is no more than the scroll
							// offset plus the visible height. For example, a child 2000 px tall
							// with scrollY 1200 and a view 800 px high gives 2000 <= 2000, so the
							// next page is requested.
							if (view.getMeasuredHeight() <= scrollView
									.getScrollY() + scrollView.getHeight())// 这句话是判断是否滑到底部
							{
								// Waits 200 ms on the main thread before deciding, then checks the
								// page limits again inside run.
								new Handler().postDelayed(new Runnable() {
									
									public void run() {
										// Scrolling advances only while below the server's total
										// and below 4, so it fetches at most four pages; at 5 rows
										// per page that is 20 rows, or 60 after a reload sets
										// recPerPage to 15.
										if (iAbsolutePages < iTotalPage && iAbsolutePages < 4) {
											iAbsolutePages++;

											// This blocks further paging until the response or
											// its failure sets it back to true.
											loadDataOk = false;
											// 新的一页的数据
											dataListTask dlt = new dataListTask(DiscussActivity.this, DiscussActivity.this.iAbsolutePages);
											dlt.execute();

										}
									}
								}, 200);
							}

						}
					}
					return false;
			}

		});
	}

	//滑动事件计数
	private int moveCount = 0;
	
	/**
	 *  取图片
	 */
	public void getPostImage(Context context,ImageView img,String imgs){
		
		// A new BitmapUtils is made on every call; images decode as ARGB_8888 and are capped at
		// the screen size, and the callback only defers to the default behaviour.
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		BitmapDisplayConfig bigPicDisplayConfig = new BitmapDisplayConfig();
		
		bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.ARGB_8888);
		bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(context));
		BitmapLoadCallBack<ImageView> loadCallBack = new DefaultBitmapLoadCallBack<ImageView>() {
			@Override
			public void onLoadStarted(ImageView container,
					String uri, BitmapDisplayConfig config) {
				super.onLoadStarted(container, uri, config);
			}

			@Override
			public void onLoadCompleted(ImageView container,
					String uri, Bitmap bitmap,
					BitmapDisplayConfig config, BitmapLoadFrom from) {
				super.onLoadCompleted(container, uri, bitmap, config, from);
				
			}
		};
		
		// 使用BitmapUtils加载图片
		bitmapUtils.display(img
				, imgs,bigPicDisplayConfig,loadCallBack);
	}
	
	/**
	 * Returns a third of the display width, for example 360 for a 1080 px wide screen.
	 */
	public static int getScreenWidth(Context context)
	{
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getWidth() /3;
	}
	
	/**
	 * Derived from the display width too, a quarter of it: 270 for a 1080 px wide screen.
	 */
	public static int getScreenHeight(Context context)
	{
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getWidth() /4;
	}
	

	// 定义按钮响应事件
	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Dispatches on the clicked view's id; the back image finishes the activity and
			// request code 1 is the city picker's reload path in onActivityResult.
			int mID = v.getId();
			if (mID == R.id.Shoplist_back) {
				finish();
			}else if (mID == R.id.Search_city_txt) {
				Intent intent0 = new Intent(DiscussActivity.this,CityActivity.class);
			    startActivityForResult(intent0, 1);	
			    
			} else if (mID == R.id.mdetails_userpl) {
				// Posting needs stored data with both a non-null vpyCode and a non-null user name;
				// otherwise the profile screen opens with whatever userLocalData holds, possibly
				// null.
				if(userLocalData != null && userLocalData.getVpyCode() != null && userLocalData.getUserName() != null){
					// The popup hands the typed text to submitData, which runs DiscussAddTask with
					// it as the single argument.
					FootprintTitleWindow popupWindow = new FootprintTitleWindow(mContext, new FootprintTitleWindow.PopWinCallback(){
						@Override
						public void submitData(String data){
							new DiscussAddTask(mContext).execute(data);
						}
					});
					popupWindow.showAtLocation(lv, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);					
				}else{
					Toast.makeText(DiscussActivity.this, "请先编辑个人信息!", Toast.LENGTH_SHORT).show();
					Intent pi = new Intent(DiscussActivity.this,PersonalInfoDetailsActivity.class);
					pi.putExtra("USER_LOCAL_DATA",userLocalData);
					startActivity(pi);
				}

			}
		}
	}

	/**
	 * Holds the comment rows as maps plus a parallel isSelected map keyed by position. Because
	 * isSelected.get(i) is unboxed, init must run after the list grows, or a missing key throws in
	 * the selection methods.
	 */
	class DataTiListItemAdapterDisu extends BaseAdapter {
		private Context context = null; // 上下文,由父类填进来

		public List<Map<String, Object>> list = null; // content的数组

		private LayoutInflater mInflater;

		private String[] fieldName = null;

		public HashMap<Integer, Boolean> isSelected;// 各项的选中状态

		/**
		 * Rebuilds every flag as false, so any selection is lost; the page callback calls it after
		 * each append.
		 */
		public void init() {

			isSelected = new HashMap<Integer, Boolean>();

			for (int i = 0; i < list.size(); i++) {

				// 初始化数据

				isSelected.put(i, false);

			}

		}
		
		/**
		 * Returns the first selected row, or null when none is selected; with flags {0:false,
		 * 1:true, 2:true} it returns row 1.
		 */
		public Object getOneSelectedItem(){
			int i = 0;
			
			for(i = 0; i < list.size() ; ++i) {
				if(isSelected.get(i)){
					break;
				}
			}

			if(i >= list.size()) {
				return null;
			}
			return this.list.get(i);
		}
		
		/**
		 * Gives selected positions in ascending order, and an empty list when nothing is selected.
		 */
		public List<Integer> getSelectedItemIdx(){
			List<Integer> retIdxList = new ArrayList<Integer>();
			for(int i = 0; i < list.size() ; ++i) {
				if(isSelected.get(i)){
					retIdxList.add(i);
				}
			}
			return retIdxList;
		}
		

		public DataTiListItemAdapterDisu(Context ctx,List<Map<String, Object>> data, String[] from) {
			context = ctx;
			this.list = data;
			this.fieldName = from;
			this.mInflater = LayoutInflater.from(ctx);
			init();
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Inflates a row and caches its views in a ViewHolder tag the first time, then reuses the
		 * holder for recycled views.
		 */
		public View getView(int position, View convertView, ViewGroup vg) {
			Map<String, Object> mapping = list.get(position);
			// 判断convertView是否为空
			ViewHolder holder = null;

			if (null == convertView) {
				holder = new ViewHolder();
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.jcsh_disu_item,
							null);
				}
				holder.textviews = (TextView) convertView
						.findViewById(R.id.textviews);
				holder.username = (TextView) convertView
						.findViewById(R.id.username);
				holder.layout = (LinearLayout) convertView
						.findViewById(R.id.disulayout);
				holder.cjsj = (TextView) convertView.findViewById(R.id.cjsj);
				
				//获取图片
				holder.head_img = (CircleImageView) convertView.findViewById(R.id.head_img);
				
				convertView.setTag(holder);

				int i = position % 2;

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if (null != mapping) {
				// "discuss" and "username" are read with toString, so every row map must contain
				// both keys.
				holder.textviews.setText(subStringHTML(mapping.get("discuss").toString())); // 评价内容
				holder.username.setText(mapping.get("username").toString());// 用户名

				Object cjsj = mapping.get("createtime");// 创建时间

				// 日期格式化
				if (cjsj != null) {
					// "createtime" must be a whole number of milliseconds since the epoch; "0"
					// shows as 1970-01-01 00:00:00 on a device set to UTC.
					holder.cjsj.setText(refFormatNowDate(Long.parseLong(cjsj
							.toString())));
				}
				
				Object picobj = mapping.get("pichead");
				if(picobj!=null){
					getPostImage(context,holder.head_img, picobj.toString());
					Log.d("bob", "img:" + picobj.toString());
				}
				

			}

			return convertView; 
		}

		public class ViewHolder {
			public TextView textviews = null;
			public TextView username = null;
			public TextView cjsj = null;
			public LinearLayout layout = null;
			public CircleImageView head_img = null;

		}

		// 续最新数据添加到缓存集合
		public void addItem(Map<String, Object> itemMap) {
			// Only appends; the caller must call notifyDataSetChanged for the list to redraw.
			list.add(itemMap);
		}

		// 清空缓存集合
		public void clearItem() {
			// The old rows stay on screen until notifyDataSetChanged() is called.
			list  = new ArrayList<Map<String, Object>>();
		}

	}

	/**
	 * The background step only sends the HTTP request; all results are handled in the
	 * RequestCallBack, and onPostExecute does nothing.
	 */
	private class dataListTask extends AsyncTask<Void, Void, Void> {
		private Context ctx;

		private String msg;

		private int iAbsolutePage;
		
		private List<Map<String, Object>> enterList;

		public dataListTask(Context ctx, int iAbsolutePages) {
			// 保存上下文
			this.ctx = ctx;
			// Kept so that a failed request can roll back: if page 3 fails, iAbsolutePages becomes
			// 2 and the next pull-up asks for page 3 again.
			this.iAbsolutePage = iAbsolutePages;
		}

		@Override
		protected void onPostExecute(Void v) {
			
		}
		

		@Override
		protected Void doInBackground(Void... logins) {
			try {
				RequestParams params = new RequestParams();
				// Sends the outer field, not the value passed to the constructor; the two match
				// because every caller passes that field.
				params.addBodyParameter("currentPage", "" +DiscussActivity.this.iAbsolutePages);
				params.addBodyParameter("showCount", ""+DiscussActivity.this.recPerPage);
				// The type string itself is the parameter name with sysno as its value, and sysno
				// is also always sent under ACTIVTY_ID.
				params.addBodyParameter(type, "" + DiscussActivity.this.sysno);
				params.addBodyParameter("ACTIVTY_ID", DiscussActivity.this.sysno);
				HttpUtils http = new HttpUtils();
				System.out.println(DiscussActivity.this.url);
				http.send(HttpRequest.HttpMethod.POST,DiscussActivity.this.url, params,
						new RequestCallBack<String>() {

							@Override
							public void onStart() {
								// progressDialog is a shared field that DiscussAddTask also
								// writes, so the latest request owns the dialog that gets
								// dismissed.
								progressDialog = CustomProgressDialog.createDialog(DiscussActivity.this);
								progressDialog.show();
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								System.out.println(DiscussActivity.this.url);
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								enterList = JSONDataForm.getDataFromServer(responseInfo.result);
								Map<String, Object> pageMap = JSONDataForm.getDataPage(responseInfo.result);
								
								//调用服务器数据接口后判断状态
								if (JSONDataForm.getDataResult(responseInfo.result).equals("01")) {
									// The server's totalPage and currentPage overwrite the local
									// counters, replacing the page number the scroll listener
									// advanced.
									iTotalPage = Integer.parseInt(pageMap.get("totalPage").toString());
									iAbsolutePages = Integer.parseInt(pageMap.get("currentPage").toString());
									
									//当前页为最后一页时：
									if(iAbsolutePages == iTotalPage){
										for(int i=0;i<enterList.size();i++)
											cliadisu.addItem(enterList.get(i));			
									}else{
										for(int i=0;i<enterList.size();i++)
											cliadisu.addItem(enterList.get(i));	
									}
										
									//初始化适配器，更新数据
									cliadisu.init();
									//必须使用notifyDataSetChanged()方法通知更新内容
									cliadisu.notifyDataSetChanged();
									//重新设置LIST的高度
									setListViewHeightBasedOnChildren(lv);
									
									loadDataOk = true;
								}else{
									// the page is asked for again at the next pull-up
									iAbsolutePages = iAbsolutePage - 1;
									loadDataOk = true;
								}
								progressDialog.dismiss();
							}

							

							@Override
							public void onFailure(HttpException error, String msg) {
								// A transport failure gets the same rollback as a non-"01" result,
								// and the dialog is closed.
								iAbsolutePages = iAbsolutePage - 1;
								loadDataOk = true;
								progressDialog.dismiss();
							}							

						});

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}
	}
	
	//Activity启动返回后调用
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Both codes reset paging to page 1, clear the rows and start a fresh load; code 1
			// also shows Config.cityName in the city text.
			if (requestCode == 1) {
				iAbsolutePages = 1;
				iTotalPage = 1;
				// Reloads ask for 15 rows per page instead of the starting 5, so later pages are
				// larger too.
				recPerPage = 15;
				cliadisu.clearItem();
				cliadisu.notifyDataSetChanged();
				dataListTask dlt = new dataListTask(DiscussActivity.this,
						iAbsolutePages);
				dlt.execute();
				search_city_txt.setText(Config.cityName);
			}else if(requestCode == 2){//添加评论
				iAbsolutePages = 1;
				iTotalPage = 1;
				recPerPage = 15;
				cliadisu.clearItem();
				cliadisu.notifyDataSetChanged();
				dataListTask dlt = new dataListTask(this,
						iAbsolutePages);
				dlt.execute();
			}
		}
	/**
	 * 格式化时间
	 */
	public String refFormatNowDate(Long dtatstr) {
		// Formats in the device's default time zone with a 24-hour pattern, building a new
		// formatter on each call.
		Date nowTime = new Date(dtatstr);
		SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String retStrFormatNowDate = sdFormatter.format(nowTime);
		return retStrFormatNowDate;
	}

	//去除HTML
	public static String subStringHTML(String con){
		// This strips tags and "&nbsp;", removes every period, and turns both quote kinds into ‘.
		// For example, <p>It's ok.</p> becomes It‘s ok.
		return con.replaceAll("</?[^>]+>", "")
					.replace("&nbsp;", "")
						.replace(".", "")
							.replace("\"", "‘")
								.replace("'", "‘");
	}
	/*
	 *按固定高度设置LISTVIEW的高度
	 *listView 监听控件
	 */
    public void setListViewHeightBasedOnChildren(ListView listView) {   
        // 获取ListView对应的Adapter   
        ListAdapter listAdapter = listView.getAdapter();   
        // Without an adapter the height is left unchanged.
        if (listAdapter == null) {   
            return;   
        }else{
        	ViewGroup.LayoutParams params = listView.getLayoutParams();
        	// The height ignores the row count: 1040 px plus ten divider heights, so with a 1 px
        	// divider it is always 1050.
        	int totalHeight =  (1040);
     	    params.height = totalHeight + (listView.getDividerHeight() * (10));
        	listView.setLayoutParams(params);
        }
    }   	    	
	
	/**
	 * 添加评论
	 */
	private class DiscussAddTask extends AsyncTask<String, Void, Void> { 
		private Context ctx; 
		private String msg; 
		private int iAbsolutePage; 
		private List<Map<String, Object>> enterList; 
		
		public DiscussAddTask(Context ctx) {
			// 保存上下文
			this.ctx = ctx;
		}

		@Override
		protected void onPostExecute(Void v) {
		}
		

		@Override
		protected Void doInBackground(String... params) {
			try {
				RequestParams params1 = new RequestParams();
				// Only the first argument is used; it is the text from the input popup.
				String discuss = params[0];
				
				params1.addBodyParameter("workid", "" + DiscussActivity.this.sysno);
				params1.addBodyParameter("discuss", discuss);
				// Username and user id are sent only when stored user data exists; the comment
				// text and item id are always sent.
				if(userLocalData != null){
					params1.addBodyParameter("username", "" + userLocalData.getUserName());
					params1.addBodyParameter("userid", "" + userLocalData.getUserId());
					Log.d("bob", "head-pic-url:"+ userLocalData.getUserName() +"--"+ userLocalData.getUserId() + ",discuss:" + discuss + ",sysno:" + DiscussActivity.this.sysno);
				}
				
				HttpUtils http = new HttpUtils();
				String url = addUrl;
				http.send(HttpRequest.HttpMethod.POST,url, params1,
						new RequestCallBack<String>() {

							@Override
							public void onStart() {
								progressDialog = CustomProgressDialog.createDialog(DiscussActivity.this);
								progressDialog.setMessage(R.string.loading_submit);
								progressDialog.show();
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								System.out.println(Config.Http_URL+Config.web_RRHD_disu_add);
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								progressDialog.dismiss();
								System.out.println("成功");
								System.out.println("upload response:"
										+ responseInfo.result);
								// After a successful post the rows are cleared and the list
								// reloads from page 1.
								if (JSONDataForm.getDataResult(responseInfo.result).equals("01")) {
									if(cliadisu != null){
										cliadisu.clearItem();
										cliadisu.notifyDataSetChanged();
									}
									
									// Only the page number is reset here; iTotalPage and
									// recPerPage keep their current values, unlike the reset in
									// onActivityResult.
									iAbsolutePages = 1;
									dataListTask dlt = new dataListTask(DiscussActivity.this,
											iAbsolutePages);
									dlt.execute();
								}
								progressDialog.dismiss();
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								// On failure the list is left as it was and only the dialog is
								// closed.
								progressDialog.dismiss();
							}
						});

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			return null;
		}
	}

}
