/*
 * Lists the works a user has published, two per row in a grid nested in a scroll view, under a
 * header with the user's name, follow count, tags and avatar. onResume shows a progress dialog,
 * loads the avatar from the first locally stored user record, clears the adapter and starts
 * dataListTask for page 1. That task POSTs to the works URL; its success callback fills the
 * header, appends the page's rows to DataTiListItemAdapter, resizes the grid and dismisses the
 * dialog. Later pages load when a drag in the scroll view ends at the bottom; tapping a cell opens
 * a detail screen chosen by its rtype.
 */
package cn.velvofen.app.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.velvofen.app.R;
import cn.velvofen.app.activities.ActiInfoActivity;
import cn.velvofen.app.activities.DiscussActivity;
import cn.velvofen.app.show.RaidersDetailHtmlActivity;
import cn.velvofen.app.util.Config;
import cn.velvofen.app.util.CustomProgressDialog2;
import cn.velvofen.app.util.JSONDataForm;
import cn.velvofen.app.util.MyBitmapUtils;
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
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import io.rong.imkit.RongIM;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class PersonalPublishedWorksActivity extends Activity {

	public Context mContext;
	private ImageView mback_ret;
	private TextView back_text;
	private ImageView mgp_chat, mdetails_share, mdetails_userpl;
	private MyOnClickListener onclicklistener;
	private CustomProgressDialog2 progressDialog;// 自定义的加载动画效果

	/**
	 * userid and sysno come from the launching intent; username stays empty until a page response
	 * supplies USERNAME, and the chat button depends on it.
	 */
	String userid="",username="",sysno="";
	Integer iconTempIndex=0;
	
	private HeadViewHolder headViewHolder;
	private DataTiListItemAdapter clia;
	String city="", url="",type="",subid="";
	private UserLocalData userLocalData;
	private Bitmap userHeadIcon;
	/**
	 * Pagination state: iAbsolutePages is the last page requested (1-based), and iTotalPage is
	 * replaced by totalPage from each successful response, so no further pages are requested until
	 * one arrives.
	 */
	private int iAbsolutePages = 1;
	private int iTotalPage = 1;
	private int recPerPage = 15;
	/**
	 * Set true when a success callback finishes and false just before a scroll-triggered load, so
	 * a second drag to the bottom can't queue the same page twice.
	 */
	private boolean loadDataOk;//加载结束
	/**
	 * Updated by the grid's onScroll as first visible position plus visible count minus one.
	 */
	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount; // 当前窗口可见项总数

	public ScrollView scrollView;
	private GridView lv;
	private TextView loadMoreText;
	
	private TextView per_pubworks_nolist_tip;//无数据提示
	private Handler handler = new Handler();
	/**
	 * Counts ACTION_MOVE events since the last accepted release, so a plain tap on the scroll view
	 * never loads a page.
	 */
	private int indexbv = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 自定标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 加载布局
		setContentView(R.layout.activity_personal_pubworks_list);
		this.mContext = this;

		// The works query is keyed by userid; sysno is passed on unchanged to DiscussActivity by
		// the comment button.
		Intent intent = getIntent();
		userid = intent.getStringExtra("userid");
		sysno = intent.getStringExtra("sysno");
		iconTempIndex=intent.getIntExtra("iconTempIndex",0);
		
		// HeadViewHolder's constructor reads mContext, so it must be built after mContext is
		// assigned above.
		headViewHolder = new HeadViewHolder();
		headViewHolder.texttitle=(TextView)findViewById(R.id.textviews);
		headViewHolder.textdesc=(TextView)findViewById(R.id.textdesc);
		headViewHolder.textpeople=(TextView)findViewById(R.id.textpeople);
		headViewHolder.textpeople2=(TextView)findViewById(R.id.textpeople2);
		headViewHolder.textpeople3=(TextView)findViewById(R.id.textpeople3);
		headViewHolder.textpeople4=(TextView)findViewById(R.id.textpeople4);
		
		headViewHolder.imageviews=(CircleImageView)findViewById(R.id.imageviews);
		headViewHolder.arrows=(ImageView)findViewById(R.id.arrows);
		headViewHolder.geeklevel_v=(ImageView)findViewById(R.id.geeklevelv);
		headViewHolder.geeklevel_n1=(ImageView)findViewById(R.id.geekleveln1);
		headViewHolder.geeklevel_n2=(ImageView)findViewById(R.id.geekleveln2);
		headViewHolder.geeklevel_diamond=(ImageView)findViewById(R.id.geekleveldiamond);

		headViewHolder.texttitle.setText("努力加载中...");
		headViewHolder.arrows.setVisibility(View.INVISIBLE);
		
		per_pubworks_nolist_tip=(TextView)findViewById(R.id.per_pubworks_nolist_tip);

		// The user id goes into the query string here and is sent again as the userid body field
		// in dataListTask.
		url=Config.Http_URL+Config.my_works+"?USER_ID="+userid;
		System.out.println("gp_url:"+url);
		// The adapter starts empty; rows are appended only by dataListTask's success callback.
		clia = new DataTiListItemAdapter(this, new ArrayList<Map<String, Object>>(), new String[] { "title"});
		lv = (GridView) findViewById(R.id.personalgeek_listview);
		lv.setCacheColorHint(Color.parseColor(getResources().getString(R.color.black)));
		loadMoreText=(TextView)findViewById(R.id.load_info);
	    
		lv.setAdapter(clia);
		
		// Gives the grid an explicit height from its row count, because it sits inside a
		// ScrollView and must be tall enough to show every row.
		setListViewHeightBasedOnChildren(lv);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						try {
							// Rows are the maps returned by JSONDataForm, so sysno and rtype are
							// read by key; a missing rtype throws inside the try and no screen
							// opens.
							Map<String, Object> mapData = (Map<String, Object>)clia.getItem(position);
			    			String sysno="" + mapData.get("sysno");
			    			
			    			Intent intent = new Intent();
			    			intent.putExtra("userid",userid);
							intent.putExtra("sysno",sysno);
							System.out.println("ttt:"+mapData.get("rtype")+"---sysno:"+sysno);
							// 攻略 rows open RaidersDetailHtmlActivity and 活动 rows open
							// ActiInfoActivity, both with editable set; any other rtype leaves the
							// intent without a target class.
							String type=mapData.get("rtype").toString();
							if(type.equals("攻略")){
								intent.putExtra("editable",true); 
								intent.putExtra("raidersid", sysno);
								intent.setClass(mContext, RaidersDetailHtmlActivity.class);
							}
							else if(type.equals("活动")){
								intent.putExtra("editable",true); 
								intent.putExtra("sysno", sysno);
								intent.putExtra("subid",subid);
								intent.putExtra("type","ACTIVTY_ID");
								intent.setClass(mContext, ActiInfoActivity.class);
							}
							
							startActivity(intent);
							
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
		


		//加载滚动结束
		scrollView = (ScrollView)this.findViewById(R.id.sview_gp);
		// Drives paging for the scroll view: moves are counted, and on release the code checks
		// whether the viewport has reached the end of the content.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					indexbv++;
					break;
				default:
				}
				// The counter is reset only when a load is allowed, so moves made while a page is
				// still loading still count toward the next release.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if(indexbv > 0 && loadDataOk){
					indexbv = 0;
					//取控件ScrollView里的第一个子控件
					ScrollView temp = (ScrollView) v;
					View view = (View) temp.getChildAt(0);
					// At the bottom when the content height is no more than scroll offset plus
					// viewport height, e.g. content 3000, scrollY 1800, height 1200 gives 3000 <=
					// 3000.
					if (view.getMeasuredHeight() <= temp.getScrollY()+ temp.getHeight()) {
						// The 200 ms delay runs the page check after the release is handled; on
						// the last page the loading text is simply hidden.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								if (iAbsolutePages < iTotalPage) {
									iAbsolutePages ++;
									loadMoreText.setVisibility(View.VISIBLE);
									loadDataOk = false;
									//加载
									new dataListTask(PersonalPublishedWorksActivity.this,iAbsolutePages).execute();
								} else{
									if (iAbsolutePages == iTotalPage) {
										loadMoreText.setVisibility(View.GONE);
									}
								}
							}
						},200);
					}
					}
				}
				// Returning false lets the ScrollView perform its own scrolling on every event.
				return false;
			}
		});





		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当不滚动时(停止时)
				int itemsLastIndex = clia.getCount() - 1; // 数据集最后一项的索引
				int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
				// Only an idle state whose last visible position equals the adapter count
				// schedules a load here.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Unlike the scroll view path, this load neither clears loadDataOk nor
							// shows the loading text.
							if (iAbsolutePages < iTotalPage) {
								iAbsolutePages ++;
								//启动异步加载
								new dataListTask(PersonalPublishedWorksActivity.this,iAbsolutePages).execute();
							}
						}
					}, 2000);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleCount, int totalItemCount) {
				visibleItemCount = visibleCount;
				// For example, 6 items shown from position 4 gives a last visible index of 9.
				visibleLastIndex = firstVisibleItem + visibleCount - 1;
			}
		});

		 

		// 注册按钮事件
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

	@Override
	protected void onResume() {
		super.onResume();
		// 从本地读取我的圈账号
		DbUtils db = DbUtils.create(mContext);
		// The dialog is dismissed by onSuccess, onFailure or onStop, whichever comes first. Each
		// one nulls the field so the others skip it; a dialog still up from a resume without a
		// stop in between is closed here.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = CustomProgressDialog2.createDialog(mContext);
		progressDialog.show();
		try {
			// Uses the first UserLocalData row; if the table is empty the null access is caught
			// below and userHeadIcon keeps its earlier value.
			userLocalData = db.findFirst(Selector.from(UserLocalData.class));
			String realImgPath = userLocalData.getHeadPicPath();
			System.out.println("headfile:" + realImgPath);
			// A stored path to an existing file is decoded as a 200 by 200 thumbnail; a null or
			// missing path falls back to the launcher icon.
			if (realImgPath != null) {
				File file = new File(realImgPath);
				if (file.exists()) {
					userHeadIcon = MyBitmapUtils.getImageThumbnail(realImgPath, 200,
							200);
				} else {
					userHeadIcon = BitmapFactory.decodeResource(getResources(),
							R.drawable.ic_launcher);
				}
			} else {
				userHeadIcon = BitmapFactory.decodeResource(
						getResources(), R.drawable.ic_launcher);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
		// Each resume reloads from page 1: the empty tip is hidden, the adapter gets a fresh list,
		// and the page counter is reset before the task starts.
		per_pubworks_nolist_tip.setVisibility(View.GONE);
		//启动异步加载
		clia.clearItem();
		iAbsolutePages = 1;
		new dataListTask(PersonalPublishedWorksActivity.this,iAbsolutePages).execute();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Nulling the field tells the success and failure callbacks that the dialog is already
		// gone.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Uses the full display width; the adapter halves it to size each grid cell.
	 */
	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		return display.getWidth();
	}
	/**
	 * Returns a quarter of the display height, not the full height;
	 * setListViewHeightBasedOnChildren scales it by 4/3 to get one row's height.
	 */
	public static int getScreenHeight(Context context) { WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE); Display display =wm.getDefaultDisplay(); return display.getHeight()/4; }
	/**
	 * Both helpers return one sixth of a display dimension, e.g. 1080 / 6 = 180; they size the
	 * header avatar and set HeadViewHolder.fullWight.
	 */
	public static int getScreenWidthD6(Context context) { WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); Display display = wm.getDefaultDisplay(); return display.getWidth()/6; } public static int getScreenHeightD6(Context context) { WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE); Display display =wm.getDefaultDisplay(); return display.getHeight()/6; }

	
	/*********************************************************** 攻略列表填充项 ****************************************************************/
	class DataTiListItemAdapter extends BaseAdapter {
		/**
		 * Holds one Boolean per list index and is rebuilt by init, so init must run after the list
		 * grows or unboxing a missing entry fails.
		 */
		public HashMap<Integer, Boolean> isSelected;// 各项的选中状态
		private Context context = null;
		public List<Map<String, Object>> list = null;
		private String[] fieldName = null;
		private LayoutInflater mInflater;

		public DataTiListItemAdapter(Context ctx,
				List<Map<String, Object>> listData, String[] from) {
			context = ctx;
			list = listData;
			fieldName = from;

			mInflater = LayoutInflater.from(context);

			this.init();
		}

		// 初始化isSelected的数据
		public void init() {
			// Replaces the whole map, so every earlier selection is cleared, not just entries for
			// new rows.
			isSelected = new HashMap<Integer, Boolean>();
			for (int i = 0; i < list.size(); i++) {
				isSelected.put(i, false);

			}
		}

		/*************************
		 * 功能：遍历所有项中，被选中的项 返回：被选中的项的内容
		 *************************/
		public Object getOneSelectedItem() {
			// Returns the row at the lowest selected index, or null when nothing is selected or
			// the list is empty.
			List<Integer> l = new ArrayList<Integer>();
			int i = 0;
			for (; i < list.size(); i++) {
				if (isSelected.get(i)) {
					break;
				}
			}
			if (i >= list.size()) {
				return null;
			}
			return list.get(i);

		}

		/*************************
		 * 功能：遍历所有项中，被选中的项 返回：被选中的项的索引
		 *************************/
		public List<Integer> getSelectedItemIdx() {
			List<Integer> l = new ArrayList<Integer>();

			// Collects selected indices in ascending order; an empty list means nothing is
			// selected.
			for (int i = 0; i < list.size(); i++) {
				if (isSelected.get(i)) {
					l.add(i);
				}
			}

			return l;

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
			// Every position reports id 0, so item ids cannot tell rows apart.
			return 0;
		}
		
		public class ViewHolder {
			public RelativeLayout pubworks_item_layout = null;
			public ImageView head_img = null;
			public TextView textname = null;
			public TextView works_type = null;
			public TextView hddate = null;
			public ImageView imageviews = null;
			public TextView acti_money = null;// 活动
			public TextView people = null;
			public TextView acti_locate = null;
			public TextView acti_place = null;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Each call builds a fresh holder and looks up its views again; a recycled convertView
			// is reused only to avoid inflating.
			Map<String, Object> dataMap = list.get(position);

			ViewHolder holder = null;
			if (0 == 0) {
				holder = new ViewHolder();
				if (convertView == null)
					convertView = mInflater.inflate(
							R.layout.acti_pubworks_list_item, null);
				holder.head_img = (ImageView) convertView
						.findViewById(R.id.head_img);
				holder.pubworks_item_layout = (RelativeLayout) convertView
						.findViewById(R.id.pubworks_item_layout);
				holder.textname = (TextView) convertView
						.findViewById(R.id.textname);
				holder.works_type = (TextView) convertView
						.findViewById(R.id.works_type);
				holder.hddate = (TextView) convertView
						.findViewById(R.id.hddate);
				holder.imageviews = (ImageView) convertView
						.findViewById(R.id.imageviews);
				
				// Every cell shows the avatar loaded in onResume, whichever work it lists.
				holder.head_img.setImageBitmap(userHeadIcon);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (dataMap != null) {
				holder.textname.setText(dataMap.get("title").toString());
				int screenWidth=getScreenWidth(context);
				int screenHeight=getScreenHeight(context);
				// Cells are square at half the screen width, e.g. 1080 wide gives 540 by 540,
				// giving two columns.
				ViewGroup.LayoutParams lp1 =holder.pubworks_item_layout.getLayoutParams();
				lp1.width = screenWidth/2;
				lp1.height = screenWidth/2;
				holder.pubworks_item_layout.setLayoutParams(lp1);
				holder.imageviews.setScaleType(ImageView.ScaleType.FIT_XY);
				Object obj_type=dataMap.get("type");
				// Rows with a type key get a fixed label for SCENIC, DELICACY or CUSTOMS, and any
				// other value keeps the label's previous text; rows without it show rtype
				// directly.
				if(obj_type!=null){//景点、美食、攻略
				String type=dataMap.get("type").toString();
				if(type.equals("SCENIC")){
					holder.works_type.setText("人文风情");
				}
				else if(type.equals("DELICACY")){
					holder.works_type.setText("美食美味");
				}
				else if(type.equals("CUSTOMS")){
					holder.works_type.setText("旅行攻略");
				}
				}
				else{//活动
					String type=dataMap.get("rtype").toString();
					holder.works_type.setText(type);
				}

				System.out.println(dataMap.get("title"));
				System.out.println("gp_img:"+dataMap.get("picurl"));
				// Image source order is imgpath, then picurl, then picurlg; a row with none of
				// them gets no image request.
				if(dataMap.get("imgpath")==null){
					if(dataMap.get("picurl")==null)
						{
						if(dataMap.get("picurlg")!=null)
							getPostImage(context, holder.imageviews,
									dataMap.get("picurlg").toString());
						}
					else
					getPostImage(context, holder.imageviews,
							dataMap.get("picurl").toString());
				}
				else{
					
					getPostImage(context, holder.imageviews,
							dataMap.get("imgpath").toString());
				}
			}

			return convertView;
		}
		public void addItem(Map<String, Object> c) {
			list.add(c);
		}

		public void clearItem() {
			// Assigns a new list instead of clearing the old one, then notifies so the grid shows
			// no rows.
			list = new ArrayList<Map<String, Object>>();
			notifyDataSetChanged();
		}

	}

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
		
		public boolean fullWight=false;

		public HeadViewHolder() { 
			// Integer division means widths of 726 and up set the flag: 720 / 6 = 120 fails, 1080
			// / 6 = 180 passes.
			if(getScreenWidthD6(mContext)>120)
				this.fullWight=true;
		}
	}

	/*********************************************************** 异步加载 ****************************************************************/
	private class dataListTask extends AsyncTask<Void, Void, Void> {
		private List<Map<String, Object>> enterList;
		private String msg;
		private Context ctx;
		private int iAbsolutePage;

		/**
		 * The constructor keeps ctx for screen-size lookups in the callback.
		 */
		public dataListTask(Context ctx,int iAbsolutePage) {
			this.ctx = ctx;
			this.iAbsolutePage=iAbsolutePage;
		}

		@Override
		protected void onPostExecute(Void result) {
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// 参数信息
				final RequestParams params1 = new RequestParams();
				// currentPage reads the activity's iAbsolutePages field, so it carries the page
				// number current when the background step runs.
				params1.addBodyParameter("currentPage", "" + iAbsolutePages);// 页数
				params1.addBodyParameter("DISTCODE", "" + Config.cityDist);// 分区
				params1.addBodyParameter("userid", userid);
				// type is initialised non-null and never reassigned, so subid is always sent.
				if (type != null) {
					params1.addBodyParameter("subid", subid);
				}
				// 开始采用xUtils类库发送请求
				HttpUtils http = new HttpUtils();
				System.out.println(url);
				http.send(HttpRequest.HttpMethod.POST, url, params1,
						new RequestCallBack<String>() {

							@Override
							public void onStart() {
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								System.out.println("geekpersonal:"+url);
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								System.out.println("upload response:RRGeekPersonalActivity:" + responseInfo.result);
								// 转换json对象
								enterList = JSONDataForm.getDataFromServer(
										responseInfo.result, "listdata");
								String restr=JSONDataForm.getDataResult(responseInfo.result);
								// pd holds the page count and this user's name, follow count and tags for the header
								Map<String, Object> pd = JSONDataForm.getDataPage(responseInfo.result);
								if (pd != null) {
									// totalPage must be numeric text, or parseInt throws and the
									// rest of this callback is skipped.
									iTotalPage = Integer.parseInt(pd.get("totalPage").toString());
									username = "" + pd.get("USERNAME");
									headViewHolder.texttitle.setText("" + pd.get("NAME"));
									headViewHolder.textdesc.setText("" + pd.get("ATTENTION"));
									TextView[] tagViews = { headViewHolder.textpeople, headViewHolder.textpeople2, headViewHolder.textpeople3, headViewHolder.textpeople4 };
									// Up to four comma-separated tags fill the tag views in order;
									// extra tags are dropped, and with fewer, the remaining views
									// keep their text, e.g. "a,b" fills only the first two.
									String[] labels = ("" + pd.get("LABEL")).split(",");
									for (int i = 0; i < labels.length && i < tagViews.length; i++) {
										tagViews[i].setText(labels[i]);
									}
									headViewHolder.imageviews.setImageBitmap(userHeadIcon);
								}
								
								int screenWidthd6=getScreenWidthD6(ctx);
								// Both values come from getScreenWidthD6, so the avatar's height
								// is one sixth of the screen width, with max height five times
								// that.
								int screenHeightd6=getScreenWidthD6(ctx);
								
								ViewGroup.LayoutParams lp = headViewHolder.imageviews.getLayoutParams();
								lp.height=screenHeightd6;
								headViewHolder.imageviews.setLayoutParams(lp);
								
								headViewHolder.imageviews.setScaleType(ImageView.ScaleType.CENTER_CROP);
								headViewHolder.imageviews.setMaxWidth(screenWidthd6);
								headViewHolder.imageviews.setMaxHeight(screenWidthd6*5);

								// An empty or missing list shows the no-data tip whatever the page
								// number, so an empty later page also shows it.
								if (enterList == null|| enterList.size() < 1) {
									per_pubworks_nolist_tip.setVisibility(View.VISIBLE);
								} else {
									// Rows are added only for result codes 01 or 02; init then
									// resizes the selection map to the longer list before notify
									// and the grid resize.
									if (restr.equals("02") || restr.equals("01")) {
										for (int i = 0; i < enterList.size(); i++) {
											// 添加项
											clia.addItem(enterList.get(i));
										}
										clia.init();
										clia.notifyDataSetChanged();
										setListViewHeightBasedOnChildren(lv);
									} else {
										publishProgress(null);
									}
								}
								// Reached on every success, empty or not, so the next drag to the
								// bottom can request another page.
								loadDataOk = true;
								loadMoreText.setVisibility(View.GONE);
								if (progressDialog != null) {
									progressDialog.dismiss();
									progressDialog = null;
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								// On failure the loading text and dialog are cleared, but
								// loadDataOk stays as it was.
								showDialog(R.string.str_loading_init);
								System.out.println("错误");
								System.out.println(msg);
								System.out.println(error.getMessage());
								publishProgress(null);
								loadMoreText.setVisibility(View.GONE);
								if (progressDialog != null) {
									progressDialog.dismiss();
									progressDialog = null;
								}
							}
						});

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}
	}

	
	/*********************************************************** 获取缩略图 ****************************************************************/
	public void getPostImage(Context context, ImageView imageview, String imgUrl) {
		// A new BitmapUtils is made per call, and each cell binding issues one display request.
		BitmapUtils bitmapUtils = new BitmapUtils(context);

		BitmapDisplayConfig bigPicDisplayConfig = new BitmapDisplayConfig();
		
		// RGB_565 stores two bytes per pixel and no alpha, and decoding is capped at the screen
		// size.
		bigPicDisplayConfig
				.setBitmapConfig(android.graphics.Bitmap.Config.RGB_565);
		bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(context));
		// 加载后的回调处理
		BitmapLoadCallBack<ImageView> privateCallback;
		privateCallback = new DefaultBitmapLoadCallBack<ImageView>() {
			@Override
			public void onLoadStarted(ImageView container, String uri,
					BitmapDisplayConfig config) {
				super.onLoadStarted(container, uri, config);

			}

			@Override
			public void onLoadCompleted(ImageView container, String uri,
					Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				super.onLoadCompleted(container, uri, bitmap, config, from); // 这里的super会在imageView上显示bitmap
			}
		};
		// The callback only defers to the default one, which places the finished bitmap into the
		// view.
		bitmapUtils.display(imageview, imgUrl, bigPicDisplayConfig, privateCallback);
	}

	private int QR_WIDTH = 500, QR_HEIGHT = 500;

	private void createImage(ImageView imageview, String text) {
		try {
			// 需要引入core包
			QRCodeWriter writer = new QRCodeWriter();
			// The first encode, without hints, is used only to log the matrix size.
			BitMatrix martix = writer.encode(text, BarcodeFormat.QR_CODE,
					QR_WIDTH, QR_HEIGHT);
			System.out.println("w:" + martix.getWidth() + "h:"
					+ martix.getHeight());

			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// The second encode sets the character set to utf-8; this matrix is the one drawn.
			BitMatrix bitMatrix = new QRCodeWriter().encode(text,
					BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (bitMatrix.get(x, y)) {
						// Pixels are row-major, so module (3, 2) lands at 2 * 500 + 3 = 1003; set
						// modules are opaque black and the rest opaque white.
						pixels[y * QR_WIDTH + x] = 0xff000000;
					} else {
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}
				}
			}
			// 500 by 500 ARGB_8888 pixels take about 1 MB for the bitmap.
			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);

			imageview.setImageBitmap(bitmap);

		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	// 自定义按钮响应
	private class MyOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			int mID = v.getId();
			// The back icon and the back text both close the screen; the share icon does nothing.
			if (mID == R.id.gp_back) {
				finish();
			}
			if (mID == R.id.back_text) {
				finish();
			} else if (mID == R.id.mgp_share) {
				// 分享暂无操作
			}

			else if (mID == R.id.mgp_userpl) {

				// The comment screen gets the sysno from the launching intent together with the
				// ACTIVTY_ID type.
				Intent intent1 = new Intent();
				intent1.putExtra("sysno", sysno);
				intent1.putExtra("type", "ACTIVTY_ID");
				intent1.setClass(PersonalPublishedWorksActivity.this,
						DiscussActivity.class);
				startActivity(intent1);
			} else if (mID == R.id.mgp_chat) {
				// The chat opens only after a successful page response has filled username.
				if (username != "") {
					RongIM.getInstance().startPrivateChat(
							PersonalPublishedWorksActivity.this, userid, username);
				}
			}
		}
	}
	
	/**
	 * 用于GridView高度自适应,这样就不用从新写一个自定义GridView的类
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(GridView listView) {  
	    ListAdapter listAdapter = listView.getAdapter();   
	    if (listAdapter == null) {  
	        return;  
	    }  
	      
	    int totalHeight = 0; 
	    int rowNub=0;
	    // Rows are the item count divided by two, rounded up, e.g. 5 items give 3 rows.
	    rowNub = listView.getAdapter().getCount();
	    // 每行两列，奇数项多占一行
	    rowNub = ((rowNub / 2) + (rowNub % 2 > 0 ? 1 : 0)) ;  
		// Each row is a third of the screen height, e.g. a 1920 high screen gives 480 * 4 / 3 =
		// 640 per row and 1920 for 3 rows.
		totalHeight =rowNub*(getScreenHeight(mContext)*4/3);
		
	    ViewGroup.LayoutParams params = listView.getLayoutParams();
	    
	    params.height = totalHeight;  
	    listView.setLayoutParams(params);  
	}  
}
