/*
 * Shows a paged list fetched from the server for the locally stored user, and opens a detail
 * screen when a row is tapped. onResume runs a DataListTask in REFRESH mode for page 1. The task
 * empties the adapter, cancels any pending request and POSTs currentPage, type, user_id and
 * showCount; the reply callback then appends the parsed rows to DataTiListItemAdapter and updates
 * the page counters. A release at the bottom of the ScrollView, or an idle list showing its last
 * row, starts a LOADMORE task for the next page while iAbsolutePages < iTotalPage. The page
 * counters, loadDataOk, the request handle and the current task are fields shared by these paths.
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
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.velvofen.app.R;
import cn.velvofen.app.activities.ActiInfoActivity;
import cn.velvofen.app.footprint.FootPrintDetailHtmlActivity;
import cn.velvofen.app.show.RaidersDetailHtmlActivity;
import cn.velvofen.app.util.Config;
import cn.velvofen.app.util.CustomProgressDialog2;
import cn.velvofen.app.util.ImageLoaderUtils;
import cn.velvofen.app.util.JSONDataForm;
import cn.velvofen.app.util.ListViewForScrollView;
import cn.velvofen.app.util.UserLocalData;

import com.ralbetor.weipinyou.beans.ScreenInfo;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCollectActivity extends Activity implements AbsListView.OnScrollListener,View.OnClickListener {
	
	/**
	 * Mode markers placed in the first element of each DataListTask argument: REFRESH empties the
	 * adapter before the request, and LOADMORE appends to it.
	 */
	private static final String REFRESH = "OnRefresh";
	private static final String LOADMORE = "OnLoadMore";
	
	/**
	 * Shared client configured in onCreate; every page request goes through it.
	 */
	HttpUtils http;
	
	/**
	 * Handle of the most recent page request, kept so the next task can cancel it while it is
	 * still pending.
	 */
	HttpHandler<String> handler = null;
	
	private BitmapUtils bitmapUtils;

	
	/**
	 * Current 1-based page, sent as currentPage and overwritten from the reply's currentPage on
	 * success. iTotalPage likewise comes from totalPage, and next-page loads start only while
	 * iAbsolutePages < iTotalPage.
	 */
	private int iAbsolutePages = 1;
	private int iTotalPage = 1;
	/**
	 * Rows per page, sent as showCount.
	 */
	private int recPerPage=10;
	private ImageLoaderUtils imageLoader;
	/**
	 * 滚动条位置判断
	 */
	private int visibleLastIndex = 0;
	private TextView loadMoreText;
	private Context mContext;
	private ScreenInfo info;
	private ScrollView scrollView;
	private View nothingCollect;
	private CustomProgressDialog2 progressDialog;
    private UserLocalData userLocalData;
    /**
     * Set true after each successful reply and set false when a touch-triggered load starts, so a
     * release at the bottom cannot start a second touch load while one is pending.
     */
    private boolean loadDataOk = false;
	/**
	 * Counts ACTION_MOVE events since the last accepted release. A release with no preceding move,
	 * such as a plain tap, never triggers paging.
	 */
	private int indexbv = 0;
	private String city = "";
	private String type = "";
	private String userid="";
	/**
	 * Passed as the second element of the refresh arguments in onResume.
	 */
	private String distanceName="all";
	private int  currentType = 0;
	private static final int CITY_DISTANCE = 0;
	private ListViewForScrollView  lv;
	private DataTiListItemAdapter clia;
	private  DataListTask datalist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		 http = null;
		 http = new HttpUtils();
		 // Cache expiry 0 on both settings makes every page request reach the server instead of
		 // reusing an earlier reply.
		 http.configCurrentHttpCacheExpiry(0);// 不缓存数据
		 http.configDefaultHttpCacheExpiry(0);// 不缓存数据
		 http.configRequestThreadPoolSize(10);
		 bitmapUtils = null;
		 bitmapUtils = new BitmapUtils(mContext);
		 bitmapUtils.configDefaultLoadingImage(R.drawable.bg_img);
		 bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_img);
		 // RGB_565 stores two bytes per pixel instead of four for ARGB_8888, halving bitmap memory
		 // at the cost of alpha.
		 bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);// 设置图片的解码类型
		 
		 imageLoader = new ImageLoaderUtils(mContext, bitmapUtils);
		 
		 // 本地用户数据
				DbUtils db = DbUtils.create(mContext);
				try {
					userLocalData = db.findFirst(Selector.from(UserLocalData.class));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				info   = new ScreenInfo(MyCollectActivity.this);
		progressDialog = CustomProgressDialog2
				.createDialog(mContext);
		// Shown before the layout is set; the first reply or failure dismisses it and nulls the
		// field, so later page loads run without a dialog.
		progressDialog.show();
		View v= LayoutInflater.from(this).inflate(R.layout.activity_mycollect, null);
		setContentView(v);
		View back = v.findViewById(R.id.backimg);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyCollectActivity.this.finish();
			}
		});
		// The list, empty view and scroll paging are wired to views of the inflated root, so this
		// runs after setContentView.
		initView(v);
	}
	
	private void initView(View view){
		
		scrollView = (ScrollView) view.findViewById(R.id.myScrollView);
		
		 nothingCollect  = view.findViewById(R.id.nothingcollect);
		 // The adapter starts with an empty list; rows arrive only through addItem in the request
		 // callback.
		 clia=new DataTiListItemAdapter(MyCollectActivity.this, new ArrayList<Map<String, Object>>(), new String[] { "title" });
		 lv = (ListViewForScrollView) view.findViewById(R.id.recommend_listview);
		 lv.setDivider(getResources().getDrawable(R.color.border_gray));
		 lv.setDividerHeight(1);
				/** 解决拖动后黑色背影的问题 */
			lv.setCacheColorHint(Color.parseColor(getResources().getString(		R.color.black)));
				loadMoreText = (TextView) view.findViewById(R.id.load_info);
				lv.setAdapter(clia);
				// Pauses image loading while the list is flung, and keeps loading while it is
				// scrolled by touch.
				lv.setOnScrollListener(new PauseOnScrollListener(bitmapUtils,false,true));
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						// The row map is the one added from the server reply. Its form value picks
						// the detail screen, and object_id is passed under a key specific to each
						// target: sysno, raidersid or track_id. A row whose form is missing or
						// matches none of the three does nothing on tap.
						Map<String, Object> mapData=(Map<String, Object>) clia.getItem(position);
						if(mapData.get("form")!=null){
							String form=mapData.get("form").toString();
							if("活动".equals(form)){
								String sysno=""+mapData.get("object_id");
								Intent intent=new Intent();
								intent.putExtra("sysno", sysno);
								intent.setClass(MyCollectActivity.this, ActiInfoActivity.class);
								startActivity(intent);
							}else if("攻略".equals(form)){
								String sysno=""+mapData.get("object_id");
								Intent intent=new Intent();
								intent.putExtra("raidersid", sysno);
								intent.setClass(MyCollectActivity.this, RaidersDetailHtmlActivity.class);
								startActivity(intent);
							}else if("足迹".equals(form)){
								String sysno=""+mapData.get("object_id");
								Intent intent=new Intent();
								intent.putExtra("track_id", sysno);
								intent.setClass(MyCollectActivity.this, FootPrintDetailHtmlActivity.class);
								startActivity(intent);
							}
						}
					}
				});
				
				// Drives touch-based paging. After a drag ends at the bottom of the scroll view
				// and the previous load has finished, the next page is requested.
				scrollView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(final View v, MotionEvent event) {//监听页面滚动事件，滚动到页面最底部时，自动加载下一页数据

						switch (event.getAction()) {
						case MotionEvent.ACTION_MOVE:
							indexbv++;
							break;
						}
						if (event.getAction() == MotionEvent.ACTION_UP) {

							if (indexbv > 0) {
								if (loadDataOk) {
									indexbv = 0;

									ScrollView sv = (ScrollView) v;
									View view = sv.getChildAt(0);
									// Bottom test: the content child's measured height is at most
									// the scroll offset plus the viewport height. Example: a child
									// of 2000 px with scrollY 1200 and height 800 gives 2000 <=
									// 2000, so the next page is scheduled.
									if (view.getMeasuredHeight() <= sv.getScrollY() + sv.getHeight()) {
										//页面滚动到了最底部

										new Handler().postDelayed(new Runnable() {
											
							                    @Override
							                    public void run() {
							                    	
							                    	// Runs 200 ms after the release. If pages remain, it
							                    	// advances the page, shows the loading text and
							                    	// blocks further touch loads through loadDataOk
							                    	// before starting a LOADMORE task. On the last page
							                    	// it only hides the loading text.
							                    	if (iAbsolutePages < iTotalPage) {
														//加载下一页数据
														iAbsolutePages = iAbsolutePages + 1;

														//显示加载提示
														loadMoreText.setVisibility(View.VISIBLE);
														loadDataOk = false;
														if (datalist != null) {
															// The previous task is cancelled before being
															// replaced; any HTTP request it sent is cancelled
															// separately through handler in the new task.
															datalist.cancel(true);
														}
														datalist = new DataListTask(mContext, iAbsolutePages);
														datalist.execute(new String[][] { { LOADMORE, "" } });
													}else if(iAbsolutePages==iTotalPage){//已是最后一页，隐藏加载提示
														loadMoreText.setVisibility(View.GONE);
													}
							                    }
							                },200);
										
										
									}

								}
							}
						}

						// Returning false leaves the event to the ScrollView, so the scrolling
						// itself is unaffected.
						return false;
					}
				});
	}

	/**
	 * 根据图片地址显示图片
	 * @param context 上下文对象
	 * @param imageview
	 * @param imgUrl
	 */
	public void getHeadPicImage(Context context ,ImageView imageview,String imgUrl){
		// Delegates to the shared ImageLoaderUtils built in onCreate with the activity's
		// BitmapUtils.
		imageLoader.display(imageview, imgUrl);
	}
	
	public void getPostImage(Context context ,ImageView imageview,String imgUrl){
		// Builds a new BitmapUtils on each call, decoding as RGB_565 with the bitmap size capped
		// at the screen size. The callback only defers to the default start and completion
		// behaviour.
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		BitmapDisplayConfig bigPicDisplayConfig = new BitmapDisplayConfig();
		bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		
    	bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(context));
    	
		BitmapLoadCallBack<ImageView> callback= new DefaultBitmapLoadCallBack<ImageView>(){
			/**
			 * 获取图片前调用
			 * @param container
			 * @param uri
			 * @param config
			 */
			@Override
			public void onLoadStarted(ImageView container,
					String uri,
					BitmapDisplayConfig config){
				
				super.onLoadStarted(container,  uri,config);
			}
			/**
			 * 获取图片后
			 * @param container
			 * @param uri
			 * @param bitmap
			 * @param config
			 * @param from
			 */
			@Override
			public void onLoadCompleted(ImageView container,
					String uri,
					Bitmap bitmap,
					BitmapDisplayConfig config,
					BitmapLoadFrom from){
				super.onLoadCompleted(container,  uri,bitmap, config,from);
			}
			
		};
		
		String url=imgUrl;
		bitmapUtils.display(imageview, url,bigPicDisplayConfig ,callback);
	}
	
	@Override
	protected void onResume() {
		// Each return to this screen cancels any running task and reloads from page 1 in REFRESH
		// mode, so the list is rebuilt after coming back from a detail screen.
		if (datalist != null) {
			datalist.cancel(true);
		}
		 iAbsolutePages = 1;
		
		 
			datalist = new DataListTask(mContext, iAbsolutePages);
			datalist.execute(new String[][] { { REFRESH, distanceName } });
		 
		super.onResume();
	}
	
	
	
	/**
	 * Prepares and sends one page request. doInBackground returns once http.send has queued the
	 * request, and all list and view updates happen in its RequestCallBack, which is why
	 * onPostExecute has nothing to do.
	 */
	private class DataListTask extends AsyncTask<String[], Void, Void> {
		private Context ctx;
		private int iAbsolutePage;
		private String msg;
		/**
		 * Rows parsed from the reply in onSuccess.
		 */
		private List<Map<String, Object>> enterList;

		public DataListTask(Context ctx, int iAbsolutePage) {
			this.ctx = ctx;
			this.iAbsolutePage = iAbsolutePage;
		}

		@Override
		protected void onPostExecute(Void result) {
		}

		@Override
		protected Void doInBackground(String[]... params) {
			try {

				// The mode defaults to REFRESH. Each non-null inner array with a non-null first
				// element overwrites it, so the last such array wins. s[1] is read for logging, so
				// each inner array needs two elements; every caller in this class passes two.
				String freshOrLoadMore = REFRESH;
				if (params != null && params.length > 0) {
					for (String[] s : params) {
						if (s != null && s.length > 0) {
							if (s[0] != null) {
								freshOrLoadMore = s[0];

								System.out.println("freshOrLoadMore=========1======"+freshOrLoadMore+"s[1]"+s[1]);
								if (s[1] != null && ""!=(s[1]) && "all"!=(s[1]) ) {
									String s1 = s[1];
								}
								
							}
						}
					}
				}
				System.out.println("freshOrLoadMore=======2========"+freshOrLoadMore);
				// A refresh empties the adapter before the request, so page 1 replaces rather than
				// extends the list. The list is emptied on the UI thread, ahead of the reply.
				if (freshOrLoadMore.equals(REFRESH)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							clia.clearItem();
							clia.notifyDataSetChanged();
						}
					});
				}

				// The previous request is cancelled only while it is still pending, that is, in
				// none of the FAILURE, SUCCESS or CANCELLED states.
				if (handler != null && handler.getState() != HttpHandler.State.FAILURE
						&& handler.getState() != HttpHandler.State.SUCCESS
						&& handler.getState() != HttpHandler.State.CANCELLED) {
					handler.cancel();
				}
				
				RequestParams params1 = new RequestParams();
				
				// currentPage comes from the activity field iAbsolutePages, which a next-page
				// caller has already advanced. The type is fixed at "00".
				params1.addBodyParameter("currentPage", "" + iAbsolutePages);
				params1.addBodyParameter("type", "00");
				// user_id is added only when a local user row was found in onCreate.
				if(userLocalData !=null)
				params1.addBodyParameter("user_id",userLocalData.getUserId());
				params1.addBodyParameter("showCount", ""
						+ recPerPage);
				if(userLocalData !=null)
				{
					System.out.println(Config.Http_URL
							+ Config.web_RRTJ_URL +
							"?currentPage=" + iAbsolutePages + "&type=" + "00"
							+ "&user_id=" + userLocalData.getUserId());
				}
			// The URL is Config.Http_URL followed by Config.web_RRTJ_URL. The returned handle is
			// stored so the next task can cancel it.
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
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							System.out.println("upload response:" +
								responseInfo.result);
							// A result code of "01" is required before the paging state or the
							// rows change. With any other code, enterList still decides the empty
							// view below, but its rows are not added.
							enterList = JSONDataForm.getDataFromServer(responseInfo.result);
							Map<String, Object> pageMap = JSONDataForm.getDataPage(responseInfo.result);
							if(JSONDataForm.getDataResult(responseInfo.result).equals("01"))
							{
								// Paging state is taken from the reply's page map; parseInt throws
								// if either value is not an integer string.
								iTotalPage = Integer.parseInt(pageMap.get("totalPage").toString());
								iAbsolutePages = Integer.parseInt(pageMap.get("currentPage").toString());
								if (iAbsolutePages == iTotalPage) {
									for (int index = 0; index < enterList.size(); index++) {
										clia.addItem(enterList.get(index));	
									}
								} else {
									for (int index = 0; index < enterList.size(); index++) {
										clia.addItem(enterList.get(index));	
									}
								}
								// init rebuilds isSelected with one false entry for each row now
								// in the list.
								clia.init();
								clia.notifyDataSetChanged();
							}
							
							// The empty view shows only when page 1 returned no rows. An empty
							// later page hides it and leaves the earlier rows visible. Example:
							// page 1 with 0 rows shows it, and page 3 with 0 rows hides it.
							if(null!=enterList&&enterList.size()>0){
								nothingCollect.setVisibility(View.GONE);
							}else{
								if(iAbsolutePages==1){
									nothingCollect.setVisibility(View.VISIBLE);
								}else{
									nothingCollect.setVisibility(View.GONE);
								}
								
							}
							
							// Reopens touch-triggered paging whatever the result code was.
							loadDataOk = true;
							loadMoreText.setVisibility(View.GONE);
							if (progressDialog != null) {
								progressDialog.dismiss();
								progressDialog = null;
							}
						}

						@Override
						public void onFailure(HttpException error,
								String msg) {
								
							 // Uses the same page-1 empty-view rule as a success. loadDataOk is
							 // not changed here, so after a failed touch-triggered load it stays
							 // false until a later success, such as the REFRESH from onResume.
							 if(iAbsolutePages==1){
									nothingCollect.setVisibility(View.VISIBLE);
								}else{
									nothingCollect.setVisibility(View.GONE);
								}
								
								loadMoreText.setVisibility(View.GONE);
								if (progressDialog != null) {
									progressDialog.dismiss();
									progressDialog = null;
								}
						}
					});
			} catch (Exception ex) {
				// The same empty-view rule applies, on the UI thread, when building or sending the
				// request throws.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(iAbsolutePages==1){
							nothingCollect.setVisibility(View.VISIBLE);
						}else{
							nothingCollect.setVisibility(View.GONE);
						}
					}
				});
				ex.printStackTrace();
			}
			return null;

		}
	}



	/**
	 * Backs the list with the server's row maps. getView inflates one layout for all three forms
	 * and shows the section that matches the row's form.
	 */
	class DataTiListItemAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public List<Map<String, Object>> list = null;
		private Context context = null;
		private String[] fieldName = null;
		/**
		 * One flag per position, all false, rebuilt by init; it is resized only when init is
		 * called.
		 */
		public HashMap<Integer, Boolean> isSelected;

		public DataTiListItemAdapter(Context c,
				List<Map<String, Object>> list, String[] fieldName) {
			context = c;
			this.list = list;
			this.fieldName = fieldName;
			this.mInflater = LayoutInflater.from(c);
			init();
		}

		public void init() {
			isSelected = new HashMap<Integer, Boolean>();
			for (int i = 0; i < list.size(); i++) {
				isSelected.put(i, false);
			}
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
			// Every row reports id 0; taps use the position and getItem instead.
			return 0;
		}
		
		@Override
		public View getView(int position, View contentview, ViewGroup vg) {
			  // When the parent is a ListViewForScrollView whose isOnMeasure is true, the row is
			  // only inflated or recycled and sized, then returned without binding data or loading
			  // images. In any other case the code falls through to the full binding below.
			  if (vg instanceof ListViewForScrollView) {

				  System.out.println("============getview====ListViewForScrollView==============="+position);
			      if(((ListViewForScrollView)vg).isOnMeasure){
					 
			    	  ViewHolder holder = null;
					if (contentview == null) {
						 holder = new ViewHolder();
						contentview = mInflater.inflate(R.layout.activity_list_item, null);
						 // Row width is info.width and row height two fifths of info.height; with
						 // info.height at 1000, a row is 400 high.
						 AbsListView.LayoutParams param = new AbsListView.LayoutParams(info.width, info.height * 2 /5);
						 contentview.setLayoutParams(param);
						
						holder.title = (TextView) contentview.findViewById(R.id.textname);
						holder.head_img = (CircleImageView) contentview.findViewById(R.id.head_img);
						holder.imageviews = (ImageView) contentview.findViewById(R.id.imageviews);
					
						holder.collect = (TextView)contentview.findViewById(R.id.collects_num);
						
						/*---------- item_activity------------------*/
						
						holder.act_parent = contentview.findViewById(R.id.act_parent);
						
						holder.act_disatance_parent = contentview.findViewById(R.id.act_disatance_parent);
						
						holder.people = (TextView) contentview.findViewById(R.id.people);
						holder.actdate = (TextView) contentview.findViewById(R.id.hddate);
						holder.money = (TextView) contentview.findViewById(R.id.acti_money);
						holder.subtype = (TextView) contentview.findViewById(R.id.act_sub_type);
						holder.acti_place = (TextView) contentview.findViewById(R.id.acti_place);
						holder.acti_locate = (TextView) contentview.findViewById(R.id.acti_locate);
						
						
						/*---------- item_raiders------------------*/
						holder.raider_parent = contentview.findViewById(R.id.raiders_parent);
						holder.category = (TextView) contentview.findViewById(R.id.categoryname);
						holder.distance = (TextView) contentview.findViewById(R.id.distance);
						holder.raiderdate = (TextView) contentview.findViewById(R.id.raiderdate);
						holder.nnt = (TextView) contentview.findViewById(R.id.nnt);
						holder.rcost = (TextView) contentview.findViewById(R.id.rcost);
					
						/*---------- item_footprint------------------*/
						
						holder.foot_parent = contentview.findViewById(R.id.foot_parent);
						holder.footcategory = (TextView) contentview.findViewById(R.id.footcategoryname);
						holder.footdistance = (TextView) contentview.findViewById(R.id.footdistance);
						holder.footdate = (TextView) contentview.findViewById(R.id.footdate);
						holder.footnnt = (TextView) contentview.findViewById(R.id.footnnt);
						holder.footrcost = (TextView) contentview.findViewById(R.id.footrcost);
						
						
						ViewGroup.LayoutParams lp;
					    
						lp = holder.imageviews.getLayoutParams();
						
						lp.width = info.width ;
						
						lp.height = info.height ;
						
						holder.imageviews.setLayoutParams(lp);
						
						holder.imageviews.setScaleType(ImageView.ScaleType.FIT_XY);
						
						holder.imageviews.setMaxWidth(info.width );
						
						holder.imageviews.setMaxHeight(info.height * 2 / 5);
						
						contentview.setTag(holder);
					} else {
						holder = (ViewHolder) contentview.getTag();
					}
					
					return contentview;
			      }else{
			    	  System.out.println("============onlayout==================="+position);
			    	  
			      }
			      }
            // 实际对象

				Map<String, Object> dataMap = list.get(position);
				
				ViewHolder holder = null;
				if (contentview == null) {
					 holder = new ViewHolder();
					contentview = mInflater.inflate(R.layout.activity_list_item, null);
				
					 AbsListView.LayoutParams param = new AbsListView.LayoutParams(info.width, info.height * 2 /5);
					 contentview.setLayoutParams(param);
					
					
					holder.title = (TextView) contentview.findViewById(R.id.textname);
					holder.head_img = (CircleImageView) contentview.findViewById(R.id.head_img);
					holder.imageviews = (ImageView) contentview.findViewById(R.id.imageviews);
				
					holder.collect = (TextView)contentview.findViewById(R.id.collects_num);
					
					/*---------- item_activity------------------*/
					
					holder.act_parent = contentview.findViewById(R.id.act_parent);
					
					holder.act_disatance_parent = contentview.findViewById(R.id.act_disatance_parent);
					
					holder.people = (TextView) contentview.findViewById(R.id.people);
					holder.actdate = (TextView) contentview.findViewById(R.id.hddate);
					holder.money = (TextView) contentview.findViewById(R.id.acti_money);
					holder.subtype = (TextView) contentview.findViewById(R.id.act_sub_type);
					holder.acti_place = (TextView) contentview.findViewById(R.id.acti_place);
					holder.acti_locate = (TextView) contentview.findViewById(R.id.acti_locate);
					
					
					/*---------- item_raiders------------------*/
					holder.raider_parent = contentview.findViewById(R.id.raiders_parent);
					holder.category = (TextView) contentview.findViewById(R.id.categoryname);
					holder.distance = (TextView) contentview.findViewById(R.id.distance);
					holder.raiderdate = (TextView) contentview.findViewById(R.id.raiderdate);
					holder.nnt = (TextView) contentview.findViewById(R.id.nnt);
					holder.rcost = (TextView) contentview.findViewById(R.id.rcost);
				
					/*---------- item_footprint------------------*/
					
					holder.foot_parent = contentview.findViewById(R.id.foot_parent);
					holder.footcategory = (TextView) contentview.findViewById(R.id.footcategoryname);
					holder.footdistance = (TextView) contentview.findViewById(R.id.footdistance);
					holder.footdate = (TextView) contentview.findViewById(R.id.footdate);
					holder.footnnt = (TextView) contentview.findViewById(R.id.footnnt);
					holder.footrcost = (TextView) contentview.findViewById(R.id.footrcost);
					
					contentview.setTag(holder);
				} else {
					holder = (ViewHolder) contentview.getTag();
				}
				
				// A missing title or collect value sets the text to empty, so a recycled row does
				// not keep the previous row's title or count.
				if(dataMap!=null){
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
					ViewGroup.LayoutParams lp;
				    
					lp = holder.imageviews.getLayoutParams();
					
					lp.width = info.width ;
					
					lp.height = info.height ;
					
					holder.imageviews.setLayoutParams(lp);
					
					holder.imageviews.setScaleType(ImageView.ScaleType.FIT_XY);
					
					holder.imageviews.setMaxWidth(info.width );
					
					holder.imageviews.setMaxHeight(info.height * 5 );
					
					
					// Both images go through getPostImage, so each one gets its own BitmapUtils.
					// head_img is a CircleImageView passed where an ImageView is expected.
					if (dataMap.get("picurl") != null) {
						getPostImage(context, holder.imageviews, dataMap.get("picurl").toString());
					} 
					
					if (dataMap.get("pichead") != null) {
						getPostImage(context, holder.head_img, dataMap.get("pichead").toString());
					}  
					
					// 按照展现类型 赋值
					if("活动".equals(dataMap.get("form"))){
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
						Object t=dataMap.get("cost");
						if (t != null) {
							holder.money.setText(""+t.toString());
						} else {
							holder.money.setText("");
						}
						Object t1=dataMap.get("type");
						if (t1 != null) {
							holder.subtype.setText(""+t1.toString());
						} else {
							holder.subtype.setText("");
						}
						Object o = dataMap.get("address");
						if (o != null) {
							holder.acti_place.setText(o.toString());
						} else {
							holder.acti_place.setText("");
						}
						
					}else if("攻略".equals(dataMap.get("form"))){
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
						
					}else if("足迹".equals(dataMap.get("form"))){
						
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

		public void addItem(Map<String, Object> mapData) {
			list.add(mapData);
		}

		public void clearItem() {
			// Replaces the list with a new empty one instead of clearing it, so the list passed to
			// the constructor is left untouched. isSelected keeps its old size until init runs.
			list = new ArrayList<Map<String, Object>>();
		}

		/**
		 * Stored as the row's tag, so a recycled row reuses the views already looked up instead of
		 * calling findViewById again.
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
			
			TextView footcategory;

			TextView footdistance;

			TextView footdate;

			TextView footnnt;

			TextView footrcost;
			
			View foot_parent;

			ImageView footuserImage;

			TextView title;

			TextView collect;

			// 位图的url
			String bgImageUrl;

			ImageView userImage;

			String userImageUrl;

			// 位图的url
			String footbgImageUrl;

			String footuserImageUrl;

			String object_id;

			String user_id;
			
			TextView category;

			TextView distance;

			TextView raiderdate;

			TextView nnt;

			TextView rcost;
			
			View raider_parent;
			
			View act_parent;
			
			View act_disatance_parent;
			
		}

	}



	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last visible row; with firstVisibleItem 6 and 4 visible rows it is 9.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		Log.d("bob",firstVisibleItem+"---"+visibleItemCount+"----"+visibleLastIndex+"---"+iAbsolutePages+"---"+iTotalPage);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When scrolling stops with the last row visible, the next page is loaded after 2 s if
		// iAbsolutePages < iTotalPage. Example: with 10 rows and visibleLastIndex 9,
		// itemsLastIndex is also 9, so the load is scheduled. Unlike the touch path, this path
		// does not check loadDataOk.
		int itemsLastIndex = clia.getCount() - 1;
		Log.d("bob",scrollState+"---"+itemsLastIndex+"----"+visibleLastIndex+"---"+iAbsolutePages+"---"+iTotalPage);
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == itemsLastIndex) {
			new Handler().postDelayed(new Runnable() {
				  
                @Override
                public void run() {
                	
                	if (iAbsolutePages < iTotalPage) {
						iAbsolutePages = iAbsolutePages + 1;
						if (datalist != null) {
							datalist.cancel(true);
						}
						datalist = new DataListTask(mContext,iAbsolutePages);
						datalist.execute(new String[][] { { LOADMORE, "all" } });
					}
                }
            }, 2000);
			}
	}

	@Override
	public void onClick(View view) {
		
	}
	/**
	 * Static helper reading the default display's size through WindowManager.
	 */
	public static int getScreenWidth(Context context) {
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		return display.getWidth();
	}

	public static int getScreenHeight(Context context) {
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		// Returns a third of the display height; a 1920-pixel display gives 640.
		return display.getHeight()/3;
	}
	
}
