/*
 * Shows a paged list of activities fetched by POST from Config.Http_URL plus my_total_MineActive,
 * and opens ActiInfoActivity for a tapped row. onResume and onActivityResult clear the adapter and
 * start a dataListTask for page 1. A pull-up at the bottom of the enclosing ScrollView asks for
 * the next page. The touch handler and the HTTP callbacks share the counters iAbsolutePages and
 * iTotalPage and the loadDataOk flag: the request reads the page from the field, and the callbacks
 * either overwrite it from the server reply or roll it back. Each row shows text from its map plus
 * a post image and a round head image, both loaded by xUtils BitmapUtils.
 */
package cn.velvofen.app.activities;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.velvofen.app.R;
import cn.velvofen.app.personal.CircleImageView;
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

public  class ActiFragment extends Fragment  implements
		AbsListView.OnScrollListener{
	public ScrollView scrollView;
	private TextView loadMoreText;//底部状态信息文本
	/**
	 * Page last requested or confirmed. It is incremented before a pull-up request, replaced by
	 * the server's currentPage on success, and set back one on failure.
	 */
	private int iAbsolutePages=1;	//当前是第几页
	/**
	 * Taken from the server's totalPage; while it is 1, the pull-up handler never requests another
	 * page.
	 */
	private int iTotalPage=1;		//总一共多少页
	private int recPerPage=5;	//每一页的数据条数
	private CustomProgressDialog2 progressDialog; 
	private ListViewForScrollView lv;
	private DataTiListItemAdapter clia;
	private Context mContext;
	private String sSQLWhere=" 1=1 ";
	
	/**
	 * Set in onCreateView and read by dataListTask when it sends the request.
	 */
	public  String  url;
	public  String  type;
	public  String  title ;
	public String subid;
	/**
	 * Computed in onScroll and compared with the adapter count in onScrollStateChanged.
	 */
	private int visibleLastIndex = 0;   //最后的可视项索引  
	private int visibleItemCount;       // 当前窗口可见项总数  
	private  Handler handler=new Handler();
	/**
	 * Defaults to false, so no pull-up load can start until the first request's callback sets it
	 * true. It is set false when a pull-up starts a request, so a second release cannot start
	 * another before the reply.
	 */
	private  boolean  loadDataOk;//加载多页数据状态.
	 /**
	  * Counts ACTION_MOVE events since the last accepted release, so a plain tap with no movement
	  * never loads a page.
	  */
	 private int moveCount=0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		  // Kept for the adapter, the progress dialog and every dataListTask; onResume relies on
		  // it being set here first.
		  mContext = getActivity(); 
		  View v = inflater.inflate(R.layout.acti_list, container, false);
		  url=Config.Http_URL+Config.my_total_MineActive;
	        clia = new DataTiListItemAdapter(
	      			mContext,new ArrayList<Map<String,Object>>(),
	      			new String[]{"title"});	      
	 	   lv = (ListViewForScrollView) v.findViewById(R.id.download_list);
	 	    lv.setDivider(getResources().getDrawable(R.color.white));
	 	    lv.setDividerHeight(1);
	 	    lv.setCacheColorHint(Color.parseColor(getResources().getString(R.color.black))); 
		    loadMoreText=(TextView) v.findViewById(R.id.load_info);
		  lv.setAdapter(clia);
		   // Gives the list a fixed height before any data arrives, because it sits inside a
		   // ScrollView.
		   setListViewHeightBasedOnChildren(lv);
		   lv.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
				@SuppressWarnings("unchecked")
				public void onItemClick(AdapterView<?> parent, View view, int position, 
				      long id) { 
				    // Reads the row map by position; "" + null yields the text "null", so a row
				    // without object_id sends sysno "null".
				    Map<String, Object> mapData=(Map<String, Object>)clia.getItem(position);
					String sysno="" + mapData.get("object_id") ;
					String title="" + mapData.get("title") ;
					Intent  intent =new Intent();
					intent.putExtra("sysno",sysno );
					intent.putExtra("subid",subid);
					// Always tags the detail request with the fixed type ACTIVTY_ID, whatever the
					// row's own "type" value is.
					intent.putExtra("type","ACTIVTY_ID");
					intent.putExtra("title",title);
					intent.setClass(mContext, ActiInfoActivity.class);
					startActivity(intent); 
		    } }); 
	    scrollView = (ScrollView)v.findViewById(R.id.mySv);  
	    scrollView.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(final View v, MotionEvent event) {
	            switch (event.getAction()) {
	                case MotionEvent.ACTION_MOVE:
	                { 
	                    // Moves are counted on every event, but the counter is only reset inside
	                    // the accepted-release branch below.
	                    moveCount++;
	                    break;
	                }
	            }
	            if (event.getAction() == MotionEvent.ACTION_UP) {
	            	
	                // Loads only after a drag, and only when no earlier request is still waiting
	                // for its callback.
	                if (moveCount >0 &&loadDataOk) {
	                   
	                    moveCount = 0;
	                	View view = ((ScrollView) v).getChildAt(0);
                        // At the bottom when the content height fits within scroll offset plus
                        // viewport. Example: content 2000, viewport 800, scrollY 1200 gives 2000
                        // <= 2000, so a load is scheduled.
                        if (view.getMeasuredHeight() <= v.getScrollY() + v.getHeight()) {    
                        	
                        	 // Runs the page check 200 ms after the release.
                        	 new Handler().postDelayed(new Runnable(){    
	                                public void run() {    
	                      	 // Pull-up loading stops at page 4 even when the server reports more
	                      	 // pages: from page 3 it moves to 4, and at 4 nothing more is
	                      	 // requested.
	                      	 if (iAbsolutePages < iTotalPage && iAbsolutePages < 4) {     
	                  	            ++iAbsolutePages;     
	                  	            loadMoreText.setVisibility(View.VISIBLE);  
	                  	            // Blocks further pull-ups until this request's onSuccess or
	                  	            // onFailure sets the flag back.
	                  	            loadDataOk=false;
	                  	            new dataListTask(mContext,iAbsolutePages).execute();     
	                      	  }else if(iAbsolutePages==iTotalPage) {
	                      		loadMoreText.setVisibility(View.GONE); 
	                      	  }
	                      	             
	                                }    
	                            }, 200);   
	                    			
	                    }    
	                    
	                }
	            	}
	            // Returning false leaves the event unconsumed, so the ScrollView still scrolls
	            // normally.
	            return false;
	        }
	    });
			return v;
		}
	/*
	 * 这个类为动态循环读取数据
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;    
        // Example: first visible row 3 with 4 rows visible gives a last visible index of 6.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1; 
		
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The check passes only when visibleLastIndex equals getCount(), one past the adapter's
		// last index. With 10 rows it must be 10.
		int itemsLastIndex = clia.getCount() - 1;    //数据集最后一项的索引  
		int lastIndex = itemsLastIndex + 1;
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == lastIndex){    
            //如果是自动加载,可以在这里放置异步加载数据的代码  
			handler.postDelayed(new Runnable(){  
                public void run() {  
                	   if(iAbsolutePages<iTotalPage ) {
    	    		 	 ++iAbsolutePages;
    	    		 	 new dataListTask(mContext,iAbsolutePages).execute();
                	   }
                                
         }  
     }, 2000);    
			  
			
		} 
	}

	
	public void getPostImage(Context context,ImageView  imageview,String imgUrl)
	{
		// A new BitmapUtils is built on each call, so this runs once per row bind.
		BitmapUtils bitmapUtils = new BitmapUtils(context); 
    	
    	BitmapDisplayConfig bigPicDisplayConfig = new BitmapDisplayConfig(); 
    	// RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha, which suits opaque post
    	// pictures.
    	bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565); 
    	// Decoded bitmaps are limited to the screen size.
    	bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(context));  
    	
    	// Both overrides only call super, so loading behaves like the default callback.
    	BitmapLoadCallBack<ImageView> callback = new DefaultBitmapLoadCallBack<ImageView>()
    	{
    	 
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
    	// A relative path is sent through the image endpoint. Example: "a.jpg" becomes Http_URL +
    	// web_IMG_URL + "?path=uploadFiles/uploadShrinkage/a.jpg"; a value starting with "http" is
    	// used unchanged.
    	String url = (imgUrl.startsWith("http"))?imgUrl:(Config.Http_URL + Config.web_IMG_URL+"?path="+"uploadFiles/uploadShrinkage/")+imgUrl;
    	System.out.println(url);
    	bitmapUtils.display(imageview,url,bigPicDisplayConfig,callback);
	 

	}
	
	
	
	public void getHeadPicImage(Context context,ImageView  imageview,String imgUrl)
	{
		BitmapUtils bitmapUtils = new BitmapUtils(context); 
    	
    	BitmapDisplayConfig bigPicDisplayConfig = new BitmapDisplayConfig(); 
    	// ARGB_8888 keeps alpha, unlike the post picture's RGB_565.
    	bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.ARGB_8888); 
    	bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(context));  
    	
    	BitmapLoadCallBack<ImageView> callback = new DefaultBitmapLoadCallBack<ImageView>()
    	{
    	 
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
    	// Unlike getPostImage, the head image URL gets no prefix and must be complete.
    	bitmapUtils.display(imageview,imgUrl,bigPicDisplayConfig,callback);
		
	}
	
	 public static int getScreenWidth(Context context)
	    {    
	         WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	         Display display = manager.getDefaultDisplay();
	         
	         return display.getWidth();  
	    }
	    public static int getScreenHeight(Context context)
	    {
	         WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	         Display display = manager.getDefaultDisplay();
	         // The height is derived from the screen width, not the screen height, giving a 1.4:1
	         // box. Example: width 1080 gives (int)771.43 = 771.
	         return (int) (display.getWidth()/1.4) ;
	    }


	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		    
			// Request codes 1 and 2 do the same thing: restart at page 1 with an empty list. Old
			// rows stay on screen until onSuccess calls notifyDataSetChanged.
			if(requestCode==1)
			{
				
				iAbsolutePages=1;
				iTotalPage=1;
				recPerPage=15;
				clia. clearItem();
				new dataListTask(mContext,iAbsolutePages).execute(); 
			}	
			if(requestCode==2){
				iAbsolutePages=1;
				iTotalPage=1;
				recPerPage=15;
				clia. clearItem();
				new dataListTask(mContext,iAbsolutePages).execute(); 
			}
	}
	
	/**
	 * 自定义Adapter--DataTiListItemAdapter (扩展BaseAdapter)
	 * 1）init方法：
	 * 2）getCount方法：
	 * 3）getItem方法：
	 * 4）getItemId方法：
	 * 5）getView(int position, View convertView, ViewGroup parent)方法:当加载每一列时候系统调用此方法
	 * 6）addItem方法：从外部加入DataAdapter对象中
	 */
	class DataTiListItemAdapter extends BaseAdapter{

		private Context context = null;
		/**
		 * Holds one flag per list index; it is rebuilt by init.
		 */
		public HashMap<Integer, Boolean> isSelected;
		public List<Map<String, Object>> list = null;
		private String[] fieldName = null;
		 private LayoutInflater mInflater;
		
		public DataTiListItemAdapter(Context context, List<Map<String, Object>> list, String[] from ){
		this.context = context;
			this.list = list;
			this.fieldName = from;
			this.mInflater = LayoutInflater.from(context);
			init();
		}
		
		/**
		 * Rebuilds every flag as false, so it discards any selection. It must run after rows are
		 * added so every index has a key; the task calls it after each page.
		 */
		public void init(){
			isSelected = new HashMap<Integer, Boolean>();
			for(int i=0; i<list.size(); i++){
				isSelected.put(i, false); 
			}
			}
		/**
		 * 返回第一个被选择的对象，如果没有选择则返回null
		 */
		public Object getOneSelectedItem(){
			List<Integer> itemIndex = new ArrayList<Integer>();
			 int i = 0;
			for(i=0; i<list.size(); i++){
				// Stops at the first selected index. isSelected.get(i) is unboxed, so each index
				// needs a key from init.
				if(isSelected.get(i))break;
			}
			// When nothing is selected, the loop ends with i equal to the size and null is
			// returned.
			if(i>=list.size())return null;
			
			return list.get(i);
		}
		
		public List<Integer> getSelectedItemIdx(){
			List<Integer> itemIndex = new ArrayList<Integer>();
			 for(int i=0; i<list.size(); i++){
				// Collects the indexes of all selected rows in ascending order.
				if(isSelected.get(i)){
				    itemIndex.add(i);
				}
			}
			return itemIndex;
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
			// Every row gets id 0, so the click handler works from position instead.
			return 0;
		}

		@Override
		//利用系统init初始化每一列之后，系统会调用getView(i)对第i列赋值
		public View getView(int position, View convertView, ViewGroup parent) {
			   Map<String, Object> dataMap = list.get(position);
			    
				ViewHolder holder = null ;
						
				
				// A new row finds its child views once and stores them in the tag; a recycled row
				// reuses them from getTag.
				if(convertView==null){
					holder = new ViewHolder();
					 if (convertView == null) {
					 convertView = mInflater.inflate(R.layout.acti_list_item, null);
					 }
		
			        holder.textname = (TextView) convertView.findViewById(R.id.textname);
			        holder.people = (TextView) convertView.findViewById(R.id.people);
			        holder.hddate =(TextView)convertView.findViewById(R.id.hddate);
			        holder.money = (TextView) convertView.findViewById(R.id.acti_money);
			        holder.subtype=(TextView) convertView.findViewById(R.id.act_sub_type);
			        holder.acti_place=(TextView) convertView.findViewById(R.id.acti_place);
			        holder.acti_locate=(TextView) convertView.findViewById(R.id.acti_locate);
			        holder.imageviews=(ImageView) convertView.findViewById(R.id.imageviews);
			        holder.head_img=(CircleImageView) convertView.findViewById(R.id.head_img);
			        
								
					convertView.setTag(holder);
										
				}else{
					holder = (ViewHolder) convertView.getTag();
				}
				
				if(dataMap!=null){
					
					Object oValue = dataMap.get("title");
						 if(oValue!=null) holder.textname.setText(oValue.toString());
				     oValue = dataMap.get("date");
						
					 if(oValue!=null) holder.hddate.setText(oValue.toString());
					 
					     // A missing participant count is shown as "/".
					     oValue = dataMap.get("nnt");
					     if(oValue==null) oValue="/";
					 holder.people.setText(""+oValue);
					
					 oValue = dataMap.get("cost");
					 // Missing values are set to "" so a recycled row does not keep the previous
					 // row's text.
					 if(oValue!=null) holder.money.setText(""+oValue);
					 else  holder.money.setText("") ;
					
					oValue = dataMap.get("type");
					if(oValue!=null) holder.subtype.setText(""+oValue.toString());
					else  holder.subtype.setText("") ;
					
					oValue = dataMap.get("address");
					 if(oValue!=null)  holder.acti_place.setText(oValue.toString());
					 else holder.acti_place.setText("");
					
					 oValue = dataMap.get("city");
					 if(oValue!=null)   holder.acti_locate.setText(oValue.toString());
					 else   holder.acti_locate.setText("");
					
					//设置列表项图片大小
					int iWidth=ActiFragment.getScreenWidth(context);
					int iHeigth=ActiFragment.getScreenHeight(context);
					ViewGroup.LayoutParams lp = holder.imageviews.getLayoutParams();
					lp.width=iWidth;
					lp.height=iHeigth;
					holder.imageviews.setLayoutParams(lp);
					// FIT_XY stretches the picture to fill that box exactly.
					holder.imageviews.setScaleType(ImageView.ScaleType.FIT_XY); 
					holder.imageviews.setMaxWidth(iWidth); 
					holder.imageviews.setMaxHeight(iWidth*5);
					//显示图片
					if(dataMap.get("picurl")!=null)
					getPostImage(context,holder.imageviews,dataMap.get("picurl").toString());
					//图片头像
					if(dataMap.get("pichead")!=null)
					getHeadPicImage(context,holder.head_img,dataMap.get("pichead").toString());
							
				}
						
				return convertView;
		}
		
		
		
		/**
		 * Only appends the row; the caller must then call init and notifyDataSetChanged, as
		 * onSuccess does.
		 */
		public void addItem(Map<String, Object> objTiClientSocial){
			list.add(objTiClientSocial);
		}	
		public void clearItem() {
			// Swaps in a new empty list rather than emptying the current one; isSelected keeps its
			// old keys until init runs.
			list = new ArrayList<Map<String, Object>>();
		}

		public class ViewHolder {
			public TextView textname = null ;
			public TextView username=null;
			public TextView hddate=null;
			public TextView people=null;
			public TextView money = null;
			public TextView subtype=null;
			public TextView acti_place=null;
			public TextView acti_locate=null;
			public ImageView imageviews=null;
			public CircleImageView head_img=null;
		    }

	}
	 /**
	  * Ignores the child rows: the height is always 1040 plus ten divider heights, so with the
	  * divider height of 1 set in onCreateView it is 1050 px.
	  */
	 public void setListViewHeightBasedOnChildren(ListView listView) {  
	        ListAdapter listAdapter = listView.getAdapter();   
	        // With no adapter set, the layout is left unchanged.
	        if (listAdapter == null) {  
	             // pre-condition  
	             return;  
	        }   
	          
	        int totalHeight = 1040;
	        
	        ViewGroup.LayoutParams params = listView.getLayoutParams();  
	        params.height = totalHeight
	                + (listView.getDividerHeight() * (10));  
	        listView.setLayoutParams(params); 
	        }  
	@Override
	public void onResume() {
		    super.onResume();  
		      
			// Clears the rows and redraws at once, so a return to this screen starts from an empty
			// list.
			if(clia!=null){
		       clia.clearItem();
		       clia.notifyDataSetChanged();
			}
		     //清空列表     
		     iAbsolutePages=1;
			 if(progressDialog!=null) progressDialog.dismiss();	// the previous load's dialog, still showing
			 // This dialog is dismissed and nulled by whichever callback finishes the request.
			 progressDialog = CustomProgressDialog2.createDialog(mContext);
			 progressDialog.show();
	        // iTotalPage is not reset here; onSuccess replaces it from the reply.
	        new dataListTask(mContext,iAbsolutePages).execute();
	     
		
	}
	/**
	 * Opens ActiInfoActivity with subid and title when the clicked view has id mdetails_userplimg;
	 * unlike a row click, it sends no sysno.
	 */
	private class MyOnClickListener implements View.OnClickListener{

		public void onClick(View v) {
			if(v.getId()==R.id.mdetails_userplimg){ 
				   Intent intent8 = new Intent(mContext, ActiInfoActivity.class);
				   intent8.putExtra("subid", subid);
				   intent8.putExtra("title", title);
					startActivity(intent8);
				 
			}	
		}
		
	}
	 // 加载文章列表Item.  
    private class dataListTask extends AsyncTask<Void, Void, Void>{    
    	private Context ctx;
    	/**
    	 * The page this task was created for; the callbacks use it to roll iAbsolutePages back
    	 * when a load fails.
    	 */
    	private int iAbsolutePage;
    	private List<Map<String, Object>> enterList;
    	private String msg;
    	
    	public dataListTask(Context  ctx,int iAbsolutePage)
    	{
    		this.ctx=ctx;
    		this.iAbsolutePage=iAbsolutePage;
    	}
		/**
		 * Left empty because send returns before the reply; all results are handled in the request
		 * callbacks.
		 */
		@Override
		protected void onPostExecute(Void result) {
			

		}
		@Override
		protected Void doInBackground(Void... params) {
				      try{ 
				         RequestParams params1=new RequestParams();    
				            // currentPage is read from the field iAbsolutePages, which every
				            // caller sets just before creating the task.
				            params1.addBodyParameter("type", "01");
				            params1.addBodyParameter("currentPage", iAbsolutePages+"");
				            params1.addBodyParameter("DISTCODE", Config.cityDist+"");
				      
				            HttpUtils http = new HttpUtils();
				            System.out.println(url);
				            // xUtils send is asynchronous, so doInBackground returns right after
				            // the request is queued.
				            http.send(HttpRequest.HttpMethod.POST,url,
				            params1,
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
				            public void onSuccess(ResponseInfo<String> responseInfo) {
				                System.out.println("upload response:ActiActivity:"+responseInfo.result);
				                // Row maps and paging info are parsed from the same response text.
				                enterList =JSONDataForm.getDataFromServer(responseInfo.result);
			                    Map<String, Object> pageMap =JSONDataForm.getDataPage(responseInfo.result);
			                   // Only result "01" updates the paging and the list. Any other
			                   // result puts the page back, re-enables loading and hides the footer and dialog.
			                   if(JSONDataForm.getDataResult(responseInfo.result).equals("01")){
			                    iTotalPage=Integer.parseInt(pageMap.get("totalPage").toString());
			                   // Takes the server's currentPage when there are several pages, and
			                   // forces page 1 otherwise. Example: totalPage 3 and currentPage 2
			                   // set the counters to 3 and 2.
			                   if(iTotalPage!=1)
			                    { iAbsolutePages=Integer.parseInt(pageMap.get("currentPage").toString());
			                    }else{
			                	iAbsolutePages=1; 
			                    }
				                if(iAbsolutePages==iTotalPage) {
			                      for(int i=0;i<enterList.size();i++) 
			                    	  clia.addItem(enterList.get(i)); 
				                } else{
			                      for(int i=0;i<enterList.size();i++)
			                    	  clia.addItem(enterList.get(i)); 
				                   }
				                // New rows are appended to the end, then init gives each index a
				                // flag before the redraw.
				                clia.init();
				                 clia.notifyDataSetChanged();
				                // Sets the same fixed height again, whatever the number of rows.
				                setListViewHeightBasedOnChildren(lv);
				                
			                     
			                   }else{
			                	   iAbsolutePages=iAbsolutePage-1;	// asked for again at the next pull-up
			                   }
			                   // Re-enables loading whether or not the reply succeeded.
			                   loadDataOk=true;
				               loadMoreText.setVisibility(View.GONE);
				              //取消加载对话框
							   if(progressDialog!=null)
							   {
								   progressDialog.dismiss();
								   // Nulled so that onResume does not dismiss the same dialog a
								   // second time.
								   progressDialog=null;
							   }
				                }
				            
				            @Override
				            public void onFailure(HttpException error, String msg) {
				            	// Rolls back like a reply other than "01": a failed page-3 request
				            	// leaves iAbsolutePages at 2.
				            	iAbsolutePages=iAbsolutePage-1;
				            	loadDataOk=true;
				            	loadMoreText.setVisibility(View.GONE);
				            	
				            	 //取消加载对话框
								 if(progressDialog!=null)
								  {
									   progressDialog.dismiss();
									   progressDialog=null;
								   }
				            			    	    
				            }
				    });
					
					
				        }catch(Exception ex) {
				        		   	
				        	// Catches only what is thrown while building and queuing the request;
				        	// a failed reply arrives in onFailure instead.
				        	ex.printStackTrace();
				        	
			     }
				                return null;

			    }
		}
	
}
