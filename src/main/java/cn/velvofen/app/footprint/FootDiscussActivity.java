/*
 * Shows the paginated comment list for one track, whose id comes from the "raider_id" intent
 * extra, and lets the user post a new comment. onCreate builds the list URL, starts dataListTask
 * for page 1 and attaches an empty adapter; a touch listener on the ScrollView asks for the next
 * page when a drag ends at the bottom. dataListTask's HTTP callbacks append rows to the adapter
 * and update the shared page counters iAbsolutePages and iTotalPage, plus the loadDataOk flag that
 * gates further loads. Tapping the comment bar opens FootprintTitleWindow, whose submitted text
 * goes to DiscussAddTask; on success that task clears the list and reloads page 1.
 */
package cn.velvofen.app.footprint;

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

import cn.velvofen.app.R;
import cn.velvofen.app.personal.CircleImageView;
import cn.velvofen.app.show.CityActivity;
import cn.velvofen.app.util.Config;
import cn.velvofen.app.util.CustomProgressDialog;
import cn.velvofen.app.util.JSONDataForm;
import cn.velvofen.app.util.ListViewForScrollView;

import com.ralbetor.weipinyou.data.UserDataUtils;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FootDiscussActivity extends Activity {
	private CustomProgressDialog progressDialog;
	private ListViewForScrollView lv;
	private DataTiListItemAdapterDisu commentAdapter;
	public Context mContext; 
	private ImageView mback_ret;
	private ImageView mdetails_userplimg;
	private LinearLayout mdetails_userpl;
	/**
	 * Current page, starting at 1; after each successful load it is overwritten with the server's
	 * currentPage, and on failure it is stepped back by one.
	 */
	private int iAbsolutePages=1;
	/**
	 * Taken from the server's totalPage. Starting at 1 keeps the scroll check (1 < 1 is false)
	 * from asking for page 2 before the first response arrives.
	 */
	private int iTotalPage=1;
	/**
	 * Page size, sent as showCount: 5 at first, 15 after either onActivityResult branch.
	 */
	private int recPerPage=5;
	public String url;
	private TextView search_city_txt;
	public ScrollView scrollView;
	/**
	 * Starts false, so the scroll listener cannot start a load until a response or failure
	 * callback sets it to true.
	 */
	private  boolean loadDataOk;
	private int visibleLastIndex=0;//最后一个可见条目索引
	private    int visibleItemCount;//当前窗口条目总数
	 private  Handler handler = new Handler(); 
	public String sysno;
	/**
	 * Sent as the track_id query parameter of the list URL, as the raider_id body field of each
	 * list request, and as track_id when a comment is posted.
	 */
	public String trackId;
	// 滑动计数，抬起时大于0才触发加载下一页
	private int moveCount = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			trackId = getIntent().getStringExtra("raider_id"); 
		
		// Must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jcsh_disu_list);
		mback_ret = (ImageView) findViewById(R.id.Shoplist_back);
		MyOnClickListener onclicklistener = new MyOnClickListener();
		mback_ret.setOnClickListener(onclicklistener);
		mContext = this;
		// Built once here; every later list request reuses it, and only the body parameters
		// change.
		url=Config.Http_URL+Config.my_foot_discusslist+"?track_id=" + trackId;
		
		mdetails_userplimg = (ImageView) findViewById(R.id.mdetails_userplimg);
		mdetails_userpl =(LinearLayout) findViewById(R.id.mdetails_userpl); 
		// Opens the comment entry popup; see MyOnClickListener.
		mdetails_userpl.setOnClickListener(onclicklistener);
		
		// The first page is requested before the adapter is built. Its result callbacks run on the
		// main thread, so they cannot run before onCreate returns and commentAdapter is set.
		new dataListTask(FootDiscussActivity.this, iAbsolutePages)
		.execute();
		
	            // The adapter starts with an empty list. getView reads the keys discuss, username,
	            // createtime and pichead, not the field name passed here.
	            commentAdapter = new DataTiListItemAdapterDisu(FootDiscussActivity.this, new ArrayList<Map<String,Object>>(), new String[] {
						"title"});
	            
			lv = (ListViewForScrollView) findViewById(R.id.download_list);
			lv.setDivider(getResources().getDrawable(R.color.border_gray));
			lv.setDividerHeight(1);
			lv.setCacheColorHint(Color.parseColor(getResources().getString(R.color.black)));
			lv.setAdapter(commentAdapter);
			// Gives the list its fixed height; the same call runs again after each page is added.
			setListViewHeightBasedOnChildren(lv);
		
			scrollView = (ScrollView) findViewById(R.id.my_sv);
			// The listener returns false, so the ScrollView still handles the touch and scrolls as
			// usual.
			scrollView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
				    switch(event.getAction()){
					case MotionEvent.ACTION_MOVE:
				// Counts move events; the count goes back to 0 only when a drag is accepted below,
				// so a plain tap (no moves) never loads a page.
				moveCount++;
					break;
					}
				    
			// On ACTION_UP a page load starts only if the finger moved during this
			// gesture, the previous load has finished, and the content is scrolled to the bottom.
			if(event.getAction()==MotionEvent.ACTION_UP){
       if((moveCount>0)&&(loadDataOk)) {
    	   moveCount=0;
    	   View view = ((ScrollView) v).getChildAt(0);
			// The bottom test compares the child's height with the scroll offset plus the
			// viewport. Example: child 2000 px, viewport 800 px, scrollY 1200 → 2000 <= 2000, so
			// the load is scheduled.
			if (view.getMeasuredHeight() <= v.getScrollY()+ v.getHeight()) {
				// Runs the page check 200 ms later on the main thread, because the Handler is
				// created on the thread that delivers touch events.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						// 分页------------------------------------
						if (iAbsolutePages < iTotalPage && iAbsolutePages<4) {
					iAbsolutePages=iAbsolutePages + 1;
					// Cleared before the request, so more drags start nothing until a callback
					// sets it again.
					loadDataOk=false;
					new dataListTask(FootDiscussActivity.this, iAbsolutePages)
				.execute();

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

	
	/**
	 * Loads the picture at picRe into imageView through xUtils BitmapUtils, with a new BitmapUtils
	 * for each call. RGB_565 uses 2 bytes per pixel, and decoding is capped at the screen size.
	 * The callback only forwards to the default behaviour.
	 */
	public void getPostImage(Context cxt, ImageView imageView,String picRe) {
		BitmapUtils bitmapUtils = new BitmapUtils(cxt);
		final BitmapDisplayConfig bigPicDisplayConfig = new BitmapDisplayConfig();

		bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(cxt));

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

		
			String url=picRe;
			  System.out.println(url);
			bitmapUtils.display(imageView,url, bigPicDisplayConfig,
					callback);
	}
	/**
	 * Returns a third of the default display's width, e.g. 240 for a 720-pixel-wide display.
	 */
	public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        return display.getWidth()/3;
    }
	/**
	 * Returns a quarter of the default display's width, e.g. 180 for a 720-pixel-wide display.
	 */
	public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        return display.getWidth()/4;
    }
	
	  @Override
	  protected void onActivityResult(int requestCode, int resultCode,Intent data) {  
		// Request code 1 comes from the CityActivity launch in MyOnClickListener. Paging goes back
		// to page 1 with 15 rows, the adapter is emptied and page 1 is fetched again before the
		// chosen city name is shown.
		if(requestCode == 1){  
			  
		          iAbsolutePages=1;
					iTotalPage=1;
					recPerPage=15;
					commentAdapter.clearItem();
					new dataListTask(FootDiscussActivity.this, iAbsolutePages)
					.execute();
		          search_city_txt.setText(Config.cityName);  
		}else if(requestCode == 2){
			iAbsolutePages=1;
			iTotalPage=1;
			recPerPage=15;
			commentAdapter.clearItem();
			
			
			new dataListTask(FootDiscussActivity.this, iAbsolutePages)
			.execute();
		}
		 
    }  
	
	/**
	 * Formats epoch milliseconds in the device's default time zone; e.g. 0 gives 1970-01-01
	 * 00:00:00 when that zone is UTC.
	 */
	public String refFormatNowDate(Long dtatstr) {
		Date nowTime = new Date(dtatstr);
		SimpleDateFormat sdFormatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String retStrFormatNowDate = sdFormatter.format(nowTime);

		return retStrFormatNowDate;
	}
	  /**
	   * Strips tags, removes "&nbsp;" and every period, and turns straight quotes into ‘. For
	   * example, <p>Hi.&nbsp;"x"</p> becomes Hi‘x‘. con must not be null.
	   */
	  public static String subStringHTML(String con) {
		  
		  String parten = "</?[^>]+>";
	      String replacement = "";
	      con =con.replaceAll(parten, replacement);
	      con = con.replace("&nbsp;", ""); 
	      con = con.replace(".", ""); 
	      con = con.replace("\"", "‘"); 
	      con = con.replace("'", "‘"); 
	      return con; 
	      } 
	
	  /**
	   * doInBackground only queues the xUtils request; every result is handled in the
	   * RequestCallBack methods, which change the activity's shared fields.
	   */
	  private class dataListTask extends AsyncTask<Void, Void, Void> {
			private Context ctx;
			private List<Map<String, Object>> enterList;
			private String msg;
            private int iAbsolutePage;
			
			public dataListTask(Context ctx, int iAbsolutePage) {
				this.ctx = ctx;
				this.iAbsolutePage = iAbsolutePage;
			}

			@Override
			protected void onPostExecute(Void result) {

			}

			@SuppressWarnings({ "deprecation" })
			@Override
			protected Void doInBackground(Void... params) {
				
					    try {
					    	
					    	
						RequestParams params1 = new RequestParams();
						// Sends the activity's iAbsolutePages field, not this task's own
						// iAbsolutePage, so the page requested is whatever the field holds when
						// the request is built.
						params1.addBodyParameter("currentPage", iAbsolutePages+ "");
						params1.addBodyParameter("showCount", recPerPage+ "");
						params1.addBodyParameter("raider_id", trackId+ "");
						
						HttpUtils http = new HttpUtils();
						System.out.println(url);
						http.send(HttpRequest.HttpMethod.POST, url, params1,
								new RequestCallBack<String>() {

									@Override  
									public void onStart() {
										// The dialog is stored in the shared progressDialog field,
										// which onSuccess and onFailure later dismiss.
										progressDialog = CustomProgressDialog
												.createDialog(FootDiscussActivity.this);
										progressDialog.show();
									}

									@Override
									public void onLoading(long total,
											long current,boolean isUploading) {
										System.out.println(url);
									}

									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										try{
										
										// JSONDataForm pulls the row list and the paging map out
										// of the same response string.
										enterList = JSONDataForm.getDataFromServer(responseInfo.result);
										Map<String, Object> pageMap = JSONDataForm.getDataPage(responseInfo.result);
										
											// Any result code other than "01" leaves the list
											// unchanged and loadDataOk false, so no more pages
											// load until another request ends.
											if (JSONDataForm.getDataResult(responseInfo.result).equals("01")) {
												
												
												// The server's page numbers replace the local ones,
												// keeping the scroll check in step with what was
												// actually returned.
												iTotalPage = Integer.parseInt(pageMap.get("totalPage").toString());
												iAbsolutePages = Integer.parseInt(pageMap.get("currentPage").toString());
												
					 
												// Both branches append every row of the page, in
												// order, to the end of the adapter's list.
												if (iAbsolutePages == iTotalPage) {
													
													for (int i = 0; i < enterList.size(); i++) {
														
														commentAdapter.addItem(enterList.get(i));
														
													}
													
												} else{
													for (int i = 0; i < enterList.size(); i++) {
														
														commentAdapter.addItem(enterList.get(i));
														
													}
												}
												// Rebuilds isSelected with false for every row, so
												// the selection resets after each page and covers
												// the new indices.
												commentAdapter.init();
												commentAdapter.notifyDataSetChanged();
												
												 setListViewHeightBasedOnChildren(lv);
											// loadDataOk becomes true again when the result code is
											// "01"; onFailure sets it too, so a failed page is asked
											// for again at the next drag.
											loadDataOk=true;
											
											}
											
											// Also reached for non-"01" codes. A missing or
											// non-numeric totalPage or currentPage throws into the
											// catch below, which only dismisses the dialog.
											progressDialog.dismiss();
									    	}catch(Exception e){
									    		e.printStackTrace();
									    		
									    		progressDialog.dismiss();
									    	}
									}

									@Override
									public void onFailure(HttpException error,
											String msg) {
										progressDialog.dismiss();
										// Steps the page back so the next drag asks for the same
										// page again. Example: page 3 fails → 2, and the next
										// accepted drag requests 3.
										if(iAbsolutePages>1)
											iAbsolutePages--;
										loadDataOk=true;
									}
								});
					    } catch (Exception ex) {
							ex.printStackTrace();
						}
				return null;
			}

		}

	  /**
	   * Sets a fixed height instead of measuring rows: with the divider height of 1 set in
	   * onCreate this gives 1040 + 10 = 1050 px, whatever the row count.
	   */
	  public void setListViewHeightBasedOnChildren(ListView listView) {   
	        // 获取ListView对应的Adapter  
	        ListAdapter listAdapter = listView.getAdapter();   
	        // Without an adapter the height is left as it is.
	        if (listAdapter == null) {  
	            return;  
	        }  
	        int totalHeight = 0;  
	        // 固定高度，不按子项测量
	       totalHeight=1040+listView.getDividerHeight()*10;
	       
	       
	        ViewGroup.LayoutParams params = listView.getLayoutParams();  
	        params.height = totalHeight;
	        listView.setLayoutParams(params);  
	}
	
	  
	  
	  
		/**
		 * Backs the list with a list of string-keyed maps, one per comment. isSelected holds one
		 * flag per row index and is rebuilt by init.
		 */
		class DataTiListItemAdapterDisu extends BaseAdapter {
			public HashMap<Integer, Boolean> isSelected;

			private Context context = null;
			public List<Map<String, Object>> list = null;
			private String[] fieldName = null;
			private LayoutInflater mInflater;

			public DataTiListItemAdapterDisu(Context context, List<Map<String,Object>> dataList, String[] from) {
				this.context = context;
				this.list = dataList;
				this.fieldName = from;
				mInflater = LayoutInflater.from(context);
				init();
			}

			public void init() {
				   isSelected = new HashMap<Integer, Boolean>();
				   for (int i = 0; i < list.size(); i++) {
				    isSelected.put(i, false);                   
				   }
			}
			/**
			 * Returns the first row whose flag is true, or null if none is. init must have run
			 * after the last addItem, so that every index has an entry to unbox.
			 */
			public Object getOneSelectedItem() {
				List<Integer> idxs = new ArrayList<Integer>();
				int i = 0;
				for (; i < list.size(); i++) {
					if(isSelected.get(i)) {
						break;
				   }                   
				}
				if (i < list.size()) {
					return list.get(i);
				}
				else {
					return null;
				}
			}

			/**
			 * Returns the selected indices in ascending order, under the same rule that init has
			 * covered every row.
			 */
			public List<Integer> getSelectedItemIdx() {
				List<Integer> idxs = new ArrayList<Integer>();
				for (int i = 0; i < list.size(); i++) {
					if(isSelected.get(i)) {
						idxs.add(i);
				   }                   
				}
				return idxs;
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
			 * Rows are inflated only when convertView is null; recycled rows reuse the ViewHolder
			 * kept in the view's tag.
			 */
			public View getView(final int position, View convertView, ViewGroup vg) {
               
					final ViewHolder holder;
				
				Map<String, Object> dataMap = list.get(position);
				if(convertView==null){
					holder=new ViewHolder();
					convertView = mInflater.inflate(R.layout.jcsh_disu_item,null);
					holder.textviews = (TextView) convertView.findViewById(R.id.textviews);
					holder.username = (TextView) convertView.findViewById(R.id.username);
					   holder.layout = (LinearLayout)convertView.findViewById(R.id.disulayout);
					   holder.createtime = (TextView) convertView.findViewById(R.id.cjsj); 
					   holder.head_img = (CircleImageView) convertView.findViewById(R.id.head_img);
					  
					   convertView.setTag(holder);

				}else{
					holder=(ViewHolder) convertView.getTag()  ;
				}
				if(dataMap!=null){
				   ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
//      主体内容
					   holder.textviews.setText(subStringHTML(dataMap.get("discuss").toString()));
					   		
					   holder.username.setText(dataMap.get("username").toString());
					  
					   holder.createtime.setText(refFormatNowDate(Long
								.parseLong(dataMap.get("createtime").toString())));   
					   
					     Object obj = dataMap.get("createtime"); 
					     if(obj!=null){
					    	 holder.createtime.setText(refFormatNowDate(Long.parseLong(obj.toString())));   
					    
					     } 
					    // The avatar loads only when pichead is present; its value is used as the
					    // image URL.
					    obj = dataMap.get("pichead"); 
					     if(obj!=null){
					    	 getPostImage(context, holder.head_img, obj.toString());
					    	 Log.d("bob", "img:"+obj.toString());
					     } 
				}
				return convertView;  
			}
			public void addItem(Map<String, Object> dataMap) {
				list.add(dataMap);
			}

			/**
			 * Replaces the list with a new empty one; isSelected stays as it was until init runs
			 * after the next page arrives.
			 */
			public void clearItem() {
				list = new ArrayList<Map<String, Object>>();  
			}
			/**
			 * Caches the row's child views so findViewById runs only when a row is first inflated.
			 */
			public class ViewHolder{
			       public TextView textviews=null;   
				     public TextView username=null;
				     public TextView createtime=null;
				     public LinearLayout layout=null;   
					   public CircleImageView head_img;
 
			}
		}
		
		  

		/**
		 * params[0] is the comment text. It is posted together with trackId and the current user's
		 * id.
		 */
		private class DiscussAddTask extends AsyncTask<String, Void, Void> {
			private Context ctx;
			private List<Map<String, Object>> enterList;
			private String msg;
            private int iAbsolutePage;

			
			public DiscussAddTask(Context ctx) {
				this.ctx = ctx;
			}

			@Override
			protected void onPostExecute(Void result) {

			}


			@Override
			protected Void doInBackground(String... params) {
			
				    try {
				    	
				    	RequestParams params1 = new RequestParams();
				    	String discuss=params[0];
				    	params1.addBodyParameter("track_id", trackId);
				    	// The user id comes from UserDataUtils and is sent as a string.
				    	params1.addBodyParameter("user_id", "" + UserDataUtils.initData(FootDiscussActivity.this).getUserId());
				    	params1.addBodyParameter("discuss", discuss);
				    	
					HttpUtils http = new HttpUtils();
					String url_upload=Config.Http_URL+Config.my_foot_discussSend;
					http.send(HttpRequest.HttpMethod.POST, url_upload, params1,
							new RequestCallBack<String>() {

								@Override
								public void onStart() {
									progressDialog = CustomProgressDialog
											.createDialog(FootDiscussActivity.this);
									// Shows the submit message instead of the default loading
									// text.
									progressDialog.setMessage(R.string.loading_submit);
									
									progressDialog.show();
								}

								@Override
								public void onLoading(long total, long current,
										boolean isUploading) {
									System.out.println(Config.Http_URL+Config.my_foot_discussSend);
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {   
									progressDialog.dismiss(); 
									System.out.println("成功");
									System.out.println("upload response:"+ responseInfo.result);

									    // When the server accepts the comment with code "01", the
									    // list is emptied and page 1 is fetched again so
									    // the new comment shows.
									    if (JSONDataForm.getDataResult(responseInfo.result).equals("01")) {
									    	if(commentAdapter!=null){
						commentAdapter.clearItem();
					}
				// Only the page number is reset; iTotalPage keeps its old value until the reload's
				// response replaces it.
				iAbsolutePages=1;
				new dataListTask(FootDiscussActivity.this, iAbsolutePages)
		.execute();
								    	}

									progressDialog.dismiss();
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									progressDialog.dismiss();

								}
							});
				    } catch (Exception ex) {
						ex.printStackTrace();
					}
				
				    
				return null;
			}
		}
		
		 /**
		  * Dispatches on the clicked view's id to go back, pick a city, or open the comment popup.
		  */
		 private class MyOnClickListener implements View.OnClickListener {
				@Override
				public void onClick(View v) {

					int mID = v.getId();
					if (mID == R.id.Shoplist_back) {

						FootDiscussActivity.this.finish();
						
						
					} else if (mID == R.id.Search_city_txt) {
						// Opens the city picker with request code 1; the result is handled in
						// onActivityResult.
						Intent i0 = new Intent(FootDiscussActivity.this, CityActivity.class);

						
						startActivityForResult(i0,1); 
					} else if (mID == R.id.mdetails_userpl) {

						// The popup hands the entered text back through submitData, which starts a
						// DiscussAddTask with it.
						FootprintTitleWindow popupWindow = new FootprintTitleWindow(mContext,
								new FootprintTitleWindow.PopWinCallback() {

									@Override
									public void submitData(String text) {
										new DiscussAddTask(mContext).execute(text);
									} 

								});
						// Shows the popup at the bottom centre of the window that holds the list.
						popupWindow.showAtLocation(lv, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

					}
					

				}
				
			}  
		
	
	
}
