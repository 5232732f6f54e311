/*
 * Shows a paged list of travel guides fetched from the server, with pull-to-refresh and load-more
 * supplied by XListView, and opens a guide's detail page when a row is tapped. The title passed in
 * the launching Intent decides which endpoint and body parameters each request uses. onRefresh
 * resets to page one and replaces the shared allList, while onLoadMore asks for the next page and
 * appends to it. After each reply the adapter copies allList and binds rows through
 * bindDataToView. Because onResume calls onRefresh, page one is reloaded every time the screen
 * comes back to the front, and the progress dialog it shows is dismissed by the refresh callbacks
 * or by onStop.
 */
package cn.velvofen.app.show;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velvofen.app.R;
import cn.velvofen.app.util.Config;
import cn.velvofen.app.util.CustomProgressDialog2;
import cn.velvofen.app.util.UserLocalData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbetor.weipinyou.beans.ListData;
import com.ralbetor.weipinyou.beans.RaidersListItemBean;
import com.ralbetor.weipinyou.beans.ScreenInfo;
import com.ralbetor.weipinyou.xlistview.XListView;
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

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RaidersListActivity extends Activity implements XListView.IXListViewListener {
	HttpUtils httpUtils;
	private String user_id="";
	private String url="";
	private String titlename="";
	/**
	 * Page requested most recently, sent as currentPage in the URL; onRefresh sets it to 1,
	 * onLoadMore raises it, and an empty or failed load-more lowers it again.
	 */
	private int currentpagenum=1;
	private static final String LoadMore = "LoadMore";
	private static final String Refresh = "Refresh";
	private static final int showCount = 10;
	BitmapUtils bitMapUtils;
	List<ListData>list;
	private List<ListData>citylist;
	private XListView distanceListView;
	private RaidersListAdapter adapter;
	private ScreenInfo info;
	private Context con;
	private CustomProgressDialog2 progressDialog;
	private String type1 = "";
	String type="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user_id=getIntent().getStringExtra("USER_ID");
		titlename=getIntent().getStringExtra("categoryname");
		if(titlename==null) titlename=getIntent().getStringExtra("cityname"); // a destination's city
		// Maps the title to a type code, and only a non-zero code produces a query fragment; for
		// example, "穷游" gives type1 "1" and type "&TYPE1=1", while any unlisted title gives "0"
		// and an empty type.
		if("穷游".equals(titlename)){
			type1 = "1";
		}else if("优游".equals(titlename)){
			type1 = "2";
		}else if("热点".equals(titlename)){
			type1 = "0";
		}else if("最新".equals(titlename)){
			type1 = "0";
		}else{
			type1 = "0";
		}
		if(!"0".equals(type1)){
			type = "&TYPE1="+type1;
		}else{
			type = "";
		}
		con=this;
		info = new ScreenInfo(con);
		bitMapUtils = new BitmapUtils(con);
		httpUtils=new HttpUtils();
		citylist=new ArrayList<ListData>();
		setContentView(R.layout.activity_raiders_list);
		TextView titleview= (TextView) findViewById(R.id.activity_title);
		titleview.setText(titlename);
		distanceListView = (XListView) findViewById(R.id.xList);
		distanceListView.setPullRefreshEnable(true);
		distanceListView.setPullLoadEnable(true);
		distanceListView.setXListViewListener(this);
		distanceListView.setDivider(getResources().getDrawable(R.color.white));
		distanceListView.setDividerHeight(1);
		adapter = new RaidersListAdapter();
		 list = new ArrayList<ListData>();
		adapter.setList(list);
		distanceListView.setAdapter(adapter);
		distanceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int postion,long arg3) {
				// The row's ViewHolder is read from its tag; its raidersid was filled in by
				// bindDataToView the last time this row view was bound.
				ViewHolder holder=(ViewHolder)view.getTag();
				Intent intent=new Intent();
				intent.putExtra("raidersid", holder.raidersid);
				//未传入user_id时，从Sqlite中读取本地保存的UserId；传入时攻略可编辑
				DbUtils db = DbUtils.create(con);
				// With no USER_ID extra, the first locally stored UserLocalData row supplies
				// user_id, and any exception while reading it is printed while user_id keeps its
				// old value. With the extra present, the detail page is told the guide may be
				// edited.
				if(getIntent().getStringExtra("USER_ID")==null){
					UserLocalData ud;
					try {
						ud = db.findFirst(Selector.from(UserLocalData.class));
						user_id=ud.getUserId();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					intent.putExtra("editable", true);
				}
			
				
				System.out.println("raidersid:"+holder.raidersid);
				intent.setClass(RaidersListActivity.this, RaidersDetailHtmlActivity.class);
				startActivity(intent);
			}
		});
		
		View backbutton = findViewById(R.id.backimg);
		backbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				RaidersListActivity.this.finish();
			}
		});
		
		
		titleview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				RaidersListActivity.this.finish();
			}
		});
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Called on every resume, so coming back from a detail page reloads page one and replaces
		// whatever pages had been appended.
		onRefresh();
		// The dialog is created after the request is sent; the refresh callbacks dismiss it and
		// set the field to null, which is why they check for null first.
		progressDialog = CustomProgressDialog2.createDialog(con);
		progressDialog.show();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Dismissing here keeps the dialog's window from outliving the activity when the user
		// leaves before any reply arrives.
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog=null;
		}
	}
	/**
	 * Holds every row loaded since the last refresh and is shared by both request paths: refresh
	 * clears and refills it, load-more appends to it.
	 */
	private List<ListData>allList=new ArrayList<ListData>();
	@Override
	public void onRefresh() {
		currentpagenum=1;
		RequestParams params1 = new RequestParams();
		// Picks the endpoint from the title: "全部" posts type 02, "我的攻略" also posts the user_id,
		// and any other title is sent as rtype. The same choice is repeated in onLoadMore so that
		// both paths page through one list.
		if(titlename.equals("全部")){
			params1.addBodyParameter("type", "02");
			url = Config.Http_URL+Config.raidersAll+"?currentPage="+currentpagenum;
		}else if(titlename.equals("我的攻略")){
			params1.addBodyParameter("type", "02");
			params1.addBodyParameter("user_id", user_id);
			url = Config.Http_URL+Config.radiersListByUID+"?currentPage="+currentpagenum;
		}else{
			params1.addBodyParameter("rtype", ""+titlename);
			url = Config.Http_URL+Config.radiersListByType+"?currentPage="+currentpagenum;
		}
		System.out.println("onfresh:" + url);
		httpUtils.send(HttpRequest.HttpMethod.POST,url,params1,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// The url field is rewritten by each new request, so these log lines show
						// the latest URL, not necessarily the one this callback belongs to.
						System.out.println("onfresh start:" + url);
						
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonResult = responseInfo.result;
						System.out.println("jsonResult====="+jsonResult);
						try {
							// allList is cleared before parsing, but the adapter keeps its own
							// copy, so an unparseable response or one without a list leaves the rows
							// already on screen unchanged; an empty list empties the screen.
							allList.clear();
							Gson gson = new Gson();
							Type type = new TypeToken<RaidersListItemBean>() {
							}.getType();
							RaidersListItemBean jsonBean = gson.fromJson(jsonResult, type);
							List<ListData>datalist=jsonBean.getListdata();
							System.out.println("-----------"+(datalist!=null?datalist.size():0));
							if(datalist!=null){
								allList.addAll(datalist);
								adapter.setList(allList);
								adapter.notifyDataSetChanged();
							}
							// Both indicators are stopped because this reply ends whichever
							// gesture is showing, and the null check guards against the list view
							// not being set.
							if (distanceListView != null) {
								distanceListView.stopRefresh();
								distanceListView.stopLoadMore();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs after the try block, so the dialog closes even when parsing throws.
						if(progressDialog!=null){
							progressDialog.dismiss();
							progressDialog=null;
						}
					
					}
					@Override
					public void onStart() {
						System.out.println("onfresh onstart:" + url);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println("onfresh onFailure:" + url);
						System.out.println("错误");
						System.out.println(msg);
						System.out.println(error.getMessage());
						// Only the refresh indicator is stopped; currentpagenum is already 1, so a
						// later refresh or load-more needs no page correction.
						distanceListView.stopRefresh();
						if(progressDialog!=null){
							progressDialog.dismiss();
							progressDialog=null;
						}
					}
				});
	}

	@Override
	public void onLoadMore() {
		// Raised before sending, so the first load-more after a refresh asks for page 2, for
		// example "?currentPage=2".
		currentpagenum++;
		RequestParams params1 = new RequestParams();
		if(titlename.equals("全部")){
			params1.addBodyParameter("type", "02");
			url = Config.Http_URL+Config.raidersAll+"?currentPage="+currentpagenum;
		}else if(titlename.equals("我的攻略")){
			params1.addBodyParameter("type", "02");
			params1.addBodyParameter("user_id", user_id);
			url = Config.Http_URL+Config.radiersListByUID+"?currentPage="+currentpagenum;
		}else{
			params1.addBodyParameter("rtype", ""+titlename);
			url = Config.Http_URL+Config.radiersListByType+"?currentPage="+currentpagenum;
		}
		System.out.println("onLoadMore:" + url);
		httpUtils.send(HttpRequest.HttpMethod.POST,url,params1,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonResult = responseInfo.result;
						System.out.println("jsonResult====="+jsonResult);
						Gson gson = new Gson();
						Type type = new TypeToken<RaidersListItemBean>() {
						}.getType();
						// An empty or broken reply counts as an empty page.
						RaidersListItemBean jsonBean = null;
						try {
							jsonBean = gson.fromJson(jsonResult, type);
						} catch (Exception e) {
							e.printStackTrace();
						}
						List<ListData>datalist=jsonBean!=null?jsonBean.getListdata():null;
						System.out.println("-----------"+(datalist!=null?datalist.size():0));
						// A page with rows is appended and the adapter is handed the whole list
						// again. An empty page steps the counter back, so after an empty page 3
						// the counter returns to 2 and the next load-more asks for page 3 again.
						if(datalist!=null&&datalist.size()>0){
							allList.addAll(datalist);
							adapter.setList(allList);
							adapter.notifyDataSetChanged();
						}else{
							if(currentpagenum>0){
								currentpagenum--;
							}
						}
						if (distanceListView != null) {
							distanceListView.stopRefresh();
							distanceListView.stopLoadMore();
						}
					}
					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The page did not come, so the next load asks for it again.
						currentpagenum--;
						distanceListView.stopLoadMore();
					}
				});
	}
	class RaidersListAdapter extends BaseAdapter {
		private List<ListData> mlist=new ArrayList<ListData>();
		/**
		 * Copies the given rows into mlist instead of keeping a reference, so the caller must call
		 * notifyDataSetChanged afterwards for the change to show.
		 */
		public void setList(List<ListData> list) {
			System.out.println("RaidersListAdapter=====setlist");
			mlist.clear();
			mlist.addAll(list);
		}
		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View contentview, ViewGroup arg2) {
			System.out.println("getview==================");
			ViewHolder viewholder;
			// A new view is inflated only when none is being recycled. Its holder is stored as the
			// tag so that recycled views skip the findViewById calls and the click listener can
			// read raidersid.
			if (contentview == null) {
				viewholder = new ViewHolder();
				contentview = LayoutInflater.from(con).inflate(R.layout.activity_raiders_listitem, null);
				// Each row spans the screen width and is two fifths of the screen height; for
				// example, a 1920-pixel-high screen gives 768-pixel rows.
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(info.width,info.height*2/5);
				contentview.setLayoutParams(param);
				viewholder.bgImage = (ImageView) contentview.findViewById(R.id.imageviews);
				viewholder.userImage = (ImageView) contentview.findViewById(R.id.head_img);		
				viewholder.title = (TextView) contentview.findViewById(R.id.textname);
				viewholder.category = (TextView) contentview.findViewById(R.id.categoryname);
				viewholder.username = (TextView) contentview.findViewById(R.id.username);
				viewholder.distance = (TextView) contentview.findViewById(R.id.distance);
				viewholder.date = (TextView) contentview.findViewById(R.id.hddate);
				viewholder.nnt = (TextView) contentview.findViewById(R.id.nnt);
				viewholder.rcost = (TextView) contentview.findViewById(R.id.rcost);
				contentview.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) contentview.getTag();
			}
			bindDataToView(position, viewholder, mlist);
			return contentview;	
			}
		}
	/**
	 * Per-row view cache, plus data copied from the bound ListData so a click can find the guide's
	 * id without looking it up in the list.
	 */
	class ViewHolder{
		String bgImageUrl;
		String userImageUrl;
		ImageView bgImage;
		ImageView userImage;
		TextView title;
		TextView username;
		TextView distance;
		TextView date;
		String userid;
		TextView category;
		TextView nnt;
		TextView rcost;
		String raidersid;
	}
	private void bindDataToView(int position, ViewHolder viewholder,List<ListData>mlist) {
		System.out.println("pic:"+mlist.get(position).getPicurl());
		bitMapUtils.display(viewholder.bgImage, mlist.get(position).getPicurl());
		ListData data = mlist.get(position);
		String pichead = data.getPichead();
		// Any head URL that does not start with "http", or a missing one, resets the image to the
		// launcher icon, so a recycled row does not keep the previous row's picture.
		if(pichead==null){
			viewholder.userImage.setImageResource(R.drawable.ic_launcher);
		}else{
			if(pichead.startsWith("http")){
				getPostImage(con, viewholder.userImage,data.getPichead());
			}else{
				viewholder.userImage.setImageResource(R.drawable.ic_launcher);
			}
		}
		// Each field prefers one source value and falls back to another: customs over title, rdate
		// over date, rcost over cost, and raider_id over object_id for the id used on click.
		viewholder.title.setText(data.getCustoms()!=null? data.getCustoms():data.getTitle());
		String rdate = data.getRdate();
		if(rdate!=null&&rdate.length()>0){
			viewholder.date.setText(data.getRdate());
		}else{
			viewholder.date.setText(data.getDate());
		}
			
		viewholder.nnt.setText(" "+data.getNnt()+"人");
		String rtype = data.getRtype();
		if(rtype!=null&&rtype.length()>0){
			// Only the first category is shown, after full-width commas are turned into ASCII
			// ones; for example, "穷游，优游" becomes "穷游,优游" and displays as " 穷游". If rtype is empty
			// and type is null, the exception is caught and "自由行" is shown instead.
			viewholder.category.setText(" "+rtype.replace("，", ",").split(",")[0]);
		}else{
			try {
				viewholder.category.setText(" "+data.getType().replace("，", ",").split(",")[0]);
			} catch (Exception e) {
				viewholder.category.setText("自由行");
				e.printStackTrace();
			}
		}
		String rcost = data.getRcost();
		if(rcost!=null&&rcost.length()>0){
			viewholder.rcost.setText(" "+data.getRcost());
		}else{
			viewholder.rcost.setText(" "+data.getCost());
		}
		String raider_id = data.getRaider_id();
		if(raider_id!=null&&raider_id.length()>0){
			viewholder.raidersid = data.getRaider_id();
		}else{
			viewholder.raidersid = data.getObject_id();
		}
		viewholder.bgImageUrl=data.getPicurlg();
		
	}
	/**
	 * Loads a head image with its own BitmapUtils instance, decoding as RGB_565 (two bytes per
	 * pixel) and capped at the screen size. The callback only passes through to the default
	 * behaviour.
	 */
	public void getPostImage(Context context,ImageView imageview,String imgUrl){
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		
		BitmapDisplayConfig bigPicDisplayConfig = new BitmapDisplayConfig();
		bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(context));
		BitmapLoadCallBack<ImageView> callback = new DefaultBitmapLoadCallBack<ImageView>(){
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
		
		bitmapUtils.display(imageview, imgUrl, bigPicDisplayConfig,callback);
	}
	/**
	 * Treats the string as milliseconds since the epoch and formats it as yyyy-MM-dd; if parsing
	 * fails, the exception is swallowed and the empty string is returned.
	 */
	private String DateToString(String datetime) {
		String dateString = "";
		try {
			System.out.println("datetime============="+datetime);
			Date d=new Date();
			System.out.println("datetime============="+d.getTime());
			long dateInt = Long.parseLong(datetime);
			Date date = new Date(dateInt);
			System.out.println("pasok");
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			dateString = formatter.format(date);

		} catch (Exception e) {

		}
		return dateString;
	}	
}
