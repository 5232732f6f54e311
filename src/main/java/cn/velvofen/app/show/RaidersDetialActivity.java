/*
 * Shows one raider entry as a paged list. onCreate reads the header fields from the launching
 * Intent, builds the ListView with a footer and starts a dataListTask for page 1. Each task POSTs
 * raider_ID and currentPage, flattens the nested "counts" and "contents" arrays of the response
 * into row maps of type 0 (text) or 1 (image), appends them to the adapter and updates iTotalPage
 * and iAbsolutePages from the response. When scrolling stops with the footer as the last visible
 * row, a delayed Runnable starts the next page's task while pages remain. Row 0 also shows the
 * header block of author, title, date and images.
 */
package cn.velvofen.app.show;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.velvofen.app.R;
import cn.velvofen.app.util.Config;
import cn.velvofen.app.util.JSONDataForm;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RaidersDetialActivity extends Activity implements AbsListView.OnScrollListener {
	/**
	 * One-based number of the page last requested or loaded. onScrollStateChanged increments it
	 * before asking for the next page, and a successful response overwrites it with the server's
	 * currentPage.
	 */
	private int iAbsolutePages = 1;

	/**
	 * Starts at 1, so the check iAbsolutePages < iTotalPage is false and no further page is
	 * requested until a response sets this from totalPage.
	 */
	private int iTotalPage = 1;// 总页数
	private int recPerPage = 1;// 每页记录条数
	private String sSQLWhere = " 1=1 ";
	private DataTiListItemAdapter adapter;
	private ListView lv;

	public String url;
	public String title;
	public String type;
	private String userid;
	/**
	 * The header fields from here to detaildate come from the launching Intent and are drawn only
	 * in list row 0.
	 */
	private String detailimageurl;
	private String userimageurl;
	private String username;
	private String detailtitle;
	private String detaildate;
	/**
	 * Sent as the raider_ID body parameter of every page request and passed to the discussion
	 * screen.
	 */
	private String raider_ID;

	private TextView loadMoreText;

	/**
	 * Counts the footer row. For example, firstVisibleItem 5 with 4 visible rows gives 8.
	 */
	private int visibleLastIndex = 0; // 最后的可视项索引

	private int visibleItemCount;// 当前窗口可见项总数

	private ImageView mback_ret;
	private ProgressDialog progressDialog;
	private Tencent mTencent;
	private IWXAPI mApi;

	private ImageView pinglun;// 评论按钮
	private ImageView publish;// 发布按钮
	private ImageView share;

	private BitmapUtils bitmapUtils;
	public Context con;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing extra is null. A null raider_ID is sent as the text "null", because
		// doInBackground appends "" to it.
		this.raider_ID = intent.getStringExtra("raider_ID");
		this.username = intent.getStringExtra("username");
		this.userid = intent.getStringExtra("userid");
		this.detailtitle = intent.getStringExtra("title");
		this.detailimageurl = intent.getStringExtra("detailimageurl");
		System.out.println("detailimageurl===" + detailimageurl);
		this.userimageurl = intent.getStringExtra("userimageurl");
		this.detaildate = intent.getStringExtra("time");

		// requestWindowFeature must run before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_raiders_detail);
		this.mback_ret = (ImageView) findViewById(R.id.backimg);
		MyOnClickListener onclicklistener = new MyOnClickListener();
		this.mback_ret.setOnClickListener(onclicklistener);

		// The network callbacks use con for their Toasts, so it is set before the first task
		// starts.
		con = this;
		// 获取BitmapUtils实例
		bitmapUtils = new BitmapUtils(con);

		// 请求数据
		new dataListTask(this, iAbsolutePages).execute();

		// 绑定数据
		adapter = new DataTiListItemAdapter(this, new ArrayList<Map<String, Object>>(), new String[] { "title" });
		this.lv = ((ListView) findViewById(R.id.xList));
		this.lv.setDivider(getResources().getDrawable(R.color.white));
		this.lv.setDividerHeight(1);
		this.lv.setCacheColorHint(Color.parseColor(getResources().getString(R.color.black)));

		// The ListView counts the footer as one extra row after the adapter's items.
		// onScrollStateChanged relies on this to detect the bottom of the list.
		LinearLayout footerParent = new LinearLayout(this);
		loadMoreText = new TextView(this);
		loadMoreText.setText("更多");
		loadMoreText.setGravity(Gravity.CENTER);
		loadMoreText.setTextColor(Color.GRAY);
		LinearLayout.LayoutParams footerTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		footerTextParams.setMargins(0, 0, 0, 0);
		footerParent.addView(loadMoreText);
		loadMoreText.setLayoutParams(footerTextParams);

		// addFooterView is called before setAdapter, which older Android versions require.
		this.lv.addFooterView(footerParent);
		this.lv.setOnScrollListener(this);
		this.lv.setAdapter(adapter);

		this.pinglun = ((ImageView) findViewById(R.id.discuss));
		pinglun.setOnClickListener(onclicklistener);
		this.publish = ((ImageView) findViewById(R.id.publish));
		publish.setOnClickListener(onclicklistener);
		this.share = (ImageView) findViewById(R.id.share);
		share.setOnClickListener(onclicklistener);

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 计算最后可见条目的索引
		this.visibleItemCount = visibleItemCount;
		// Stored so that onScrollStateChanged can compare it against the footer position once
		// scrolling stops.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// lastIndex is the footer's position. With 10 rows, itemsLastIndex is 9 and the footer
		// sits at 10. A load starts only when scrolling goes idle while the footer is the last
		// visible row.
		int itemsLastIndex = adapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
			// 滚动到底部时延迟加载下一页
			loadMoreText.setText("加载中...");
			loadMoreText.setBackgroundResource(R.color.white);

			// The footer shows the loading text during the 2000 ms delay. The page bound is
			// checked when the Runnable runs, not when it is posted.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (iAbsolutePages < iTotalPage) {
						// The counter moves ahead before the request is made. A successful
						// response then resets it to the server's currentPage.
						iAbsolutePages++;
						// 加载下一页
						new dataListTask(RaidersDetialActivity.this, iAbsolutePages).execute();
					}
				}
			}, 2000);

		}
	}

	/**
	 * Loads imgUrl into image with a new BitmapUtils. It decodes as RGB_565 (2 bytes per pixel)
	 * and caps the size at the screen size.
	 */
	public void getPostImage(Context context, ImageView image, String imgUrl) {
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		BitmapDisplayConfig bigPicDisplayConfig = new BitmapDisplayConfig();
		bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(context));
		// 只在图片地址仍与视图标签一致时显示，避免复用的条目显示错图
		BitmapLoadCallBack<ImageView> back = new DefaultBitmapLoadCallBack<ImageView>() {
			@Override
			public void onLoadStarted(ImageView container, String uri, BitmapDisplayConfig config) {
				// The tag holds the URL that getView last set for this ImageView. A recycled row
				// whose tag now names another URL skips the load-start display for this one.
				String spt = container.getTag().toString();
				if (spt.equals(uri)) {
					super.onLoadStarted(container, uri, config);
				}
			}

			@Override
			public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				String spt = container.getTag().toString();
				System.out.println("spt" + spt);
				System.out.println("uri" + uri);
				// The bitmap is shown only if the tag still equals uri. Otherwise the placeholder,
				// or a newer image, stays in place.
				if (spt.equals(uri)) {
					super.onLoadCompleted(container, uri, bitmap, config, from);
				}
			}

		};
		String url = imgUrl;
		System.out.println(url);
		bitmapUtils.display(image, url, bigPicDisplayConfig, back);
	}

	/**
	 * One instance handles clicks from the back, comment, publish and share images, and dispatches
	 * on the view id.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backimg:
				RaidersDetialActivity.this.finish();
				break;
			case R.id.discuss:
				Intent intent = new Intent();
				intent.setClass(RaidersDetialActivity.this, RaidersDiscussActivity.class);
				// The extra key here is the lowercase raider_id, which differs from the raider_ID
				// key read in onCreate.
				intent.putExtra("raider_id", raider_ID);
				RaidersDetialActivity.this.startActivity(intent);
				break;
			case R.id.publish:
				 intent = new Intent();
				break;
			}
		}
	}

	/**
	 * Created on the UI thread while the Activity is constructed, so Runnables posted to it run on
	 * the main looper.
	 */
	private Handler handler = new Handler();

	/**
	 * Fetches one page. doInBackground only hands the request to xUtils HttpUtils, and the
	 * response is handled in the RequestCallBack.
	 */
	private class dataListTask extends AsyncTask<Void, Void, Void> {

		/**
		 * The page number sent as the currentPage form field.
		 */
		private int iAbsolutePage;
		private String msg;
		private Context ctx;
		/**
		 * Holds the rows parsed from the latest response. It is cleared and refilled each time,
		 * then copied into the adapter.
		 */
		private List<Map<String, Object>> enterList;

		public dataListTask(Context ctx, int page) {
			this.ctx = ctx;
			this.iAbsolutePage = page;
		}

		@Override
		protected void onPostExecute(Void result) {
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				RequestParams requestParams = new RequestParams();
				requestParams.addBodyParameter("raider_ID", raider_ID + "");
				requestParams.addBodyParameter("currentPage", iAbsolutePage + "");
				System.out.println("RadiersDetail:" + raider_ID);
				HttpUtils http = new HttpUtils();
				System.out.println(Config.Http_URL+Config.raidersDetail);
				http.send(HttpRequest.HttpMethod.POST, Config.Http_URL+Config.raidersDetail , requestParams,
						new RequestCallBack<String>() {
							@Override
							public void onStart() {
								showDialog(R.string.str_loading_init);
								System.out.println(Config.Http_URL + Config.web_RWFQ_info_URL);
							}

							@Override
							public void onLoading(long total, long current, boolean isUploading) {
								System.out.println(Config.Http_URL + Config.web_RWFQ_info_URL);
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								System.out.println("成功");
								System.out.println(responseInfo.result);
								try {
									// The expected response is an object whose listdata array
									// holds objects with a counts array. Each counts entry has a
									// title and a contents array of rows.
									JSONObject jsonz = JSONObject.parseObject(responseInfo.result);
									String strz = (jsonz.get("listdata")).toString();
									String content = "";
									JSONArray countsz = JSONArray.parseArray(strz);
									// An empty listdata array shows a Toast and closes the screen.
									// A missing listdata makes toString throw, which the catch
									// below handles by hiding the footer.
									if (countsz != null && countsz.size() == 0) {
										Toast.makeText(con, "无数据", Toast.LENGTH_SHORT).show();
										RaidersDetialActivity.this.finish();

									} else {
										// Each pass overwrites content, so only the last listdata
										// entry's counts value is parsed below.
										for (int z = 0; z < countsz.size(); z++) {
											JSONObject object = (JSONObject) countsz.get(z);
											content = object.get("counts").toString();
										}
										System.out.println(content);
										JSONArray countszn = JSONArray.parseArray(content);
										List<Map<String, Object>> enterListout = new ArrayList<Map<String, Object>>();
										// Each counts entry becomes a title row, followed by its
										// kept content rows, all in one flat list. For example,
										// two entries with 3 kept rows each give 8 rows.
										for (int zz = 0; zz < countszn.size(); zz++) {
											Map<String, Object> mapout = new HashMap<String, Object>();

											JSONObject jsonlist = (JSONObject) countszn.get(zz);
											title = jsonlist.getString("title");
											mapout.put("content", title);
											// The title row uses type 0 with the title under
											// "content", so getView draws it as plain text.
											mapout.put("type", 0);
											if (title != null)
												enterListout.add(mapout);

											content = jsonlist.get("contents").toString();
											System.out.println(new StringBuilder("upload response:").append(content)
													.toString());
											JSONArray succlists = JSONArray.parseArray(content);

											for (int i = 0; i < succlists.size(); i++) {
												Map<String, Object> maps = new HashMap<String, Object>();
												JSONObject jsonone = (JSONObject) succlists.get(i);
												// maps is replaced by a map of every field of the
												// row as fastjson parses it.
												maps = JSON.parseObject(jsonone.toJSONString());
												// Only type "0" (text) and "1" (image) rows are
												// kept, because getView renders nothing else, and each
												// only with the field that getView shows.
												if (!maps.get("type").toString().equals("1")
														&& !maps.get("type").toString().equals("0"))
													continue;
												// An image row is dropped when pic_url_large is
												// missing, and also when it is the literal text
												// "null".
												if (maps.get("type").toString().equals("0") && maps.get("content") != null) {
													enterListout.add(maps);
												} else if (maps.get("type").toString().equals("1") && maps.get("pic_url_large") != null
														&& !maps.get("pic_url_large").toString().equals("null")) {
													enterListout.add(maps);
												}
											}
										}
										if (enterList == null)
											enterList = new ArrayList<Map<String, Object>>();
										enterList.clear();
										enterList.addAll(enterListout);
										// The page info and the result code are read from the same
										// raw response. Rows reach the adapter only when the
										// result code equals "01".
										Map<String, Object> pageMap = JSONDataForm.getDataPage(responseInfo.result);
										String restr = JSONDataForm.getDataResult(responseInfo.result);
										if (restr.equals("01")) {
											// Both values are parsed as ints. A non-numeric value
											// throws and falls into the catch, which hides the
											// footer.
											iTotalPage = Integer.parseInt(pageMap.get("totalPage").toString());
											iAbsolutePages = Integer.parseInt(pageMap.get("currentPage").toString());

											// Both branches append the same rows. On the last page
											// the footer is hidden; otherwise it is reset to its
											// idle text and shown.
											if (iAbsolutePages == iTotalPage) {
												for (int j = 0; j < enterList.size(); j++) {
													adapter.addItem(enterList.get(j));
												}
												loadMoreText.setVisibility(View.GONE);
											} else {
												for (int m = 0; m < enterList.size(); m++) {
													adapter.addItem(enterList.get(m));
												}
												loadMoreText.setText("更多");
												loadMoreText.setBackgroundResource(R.color.white);
												loadMoreText.setVisibility(View.VISIBLE);
											}

											// init rebuilds isSelected with a false entry for
											// every row, including the ones just appended, before
											// the list is redrawn.
											adapter.init();
											adapter.notifyDataSetChanged();
										} else {
											publishProgress((Void[]) null);
											loadMoreText.setVisibility(View.GONE);
										}

									}
								} catch (Exception e) {
									e.printStackTrace();
									publishProgress((Void[]) null);
									loadMoreText.setVisibility(View.GONE);
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								showDialog(R.string.str_loading_init);
								System.out.println("错误");
								System.out.println(msg);
								System.out.println(error.getMessage());
								publishProgress((Void[]) null);
								loadMoreText.setVisibility(View.GONE);
							}

						});
			} catch (Exception e) {
				// Only errors thrown while building or sending the request reach this catch. The
				// response is handled later, inside the callback.
				e.printStackTrace();
				Toast.makeText(con, "无数据", Toast.LENGTH_SHORT).show();
				RaidersDetialActivity.this.finish();
			}
			return null;
		}
	}

	/**
	 * The screen width minus 10 pixels, used as the width of each image row.
	 */
	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();
		return display.getWidth() - 10;
	}

	/**
	 * One third of the screen height, used as the height of each image row. For example, 1920
	 * gives 640.
	 */
	public static int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();
		return display.getHeight() / 3;
	}

	/**
	 * Each row is a map holding "type" plus either "content" or "pic_url_large". The list passed
	 * in is used directly and grows through addItem.
	 */
	class DataTiListItemAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		public List<Map<String, Object>> list = null;
		private String[] fieldName = null;
		private Context context = null;

		public DataTiListItemAdapter(Context context, List<Map<String, Object>> list, String[] sclFilter) {
			this.context = context;
			this.list = list;
			this.fieldName = sclFilter;
			this.mInflater = LayoutInflater.from(context);
			init();
		}

		/**
		 * Maps each row position to false. init is run again after rows are added, so it covers
		 * the new positions.
		 */
		public HashMap<Integer, Boolean> isSelected;

		// 初始化isSelected的数据
		public void init() {
			isSelected = new HashMap<Integer, Boolean>();
			for (int i = 0; i < list.size(); i++) {
				isSelected.put(i, false);
			}
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * One layout serves every row. The header block is shown only at position 0 and hidden
		 * elsewhere, because a recycled view may have been row 0 before.
		 */
		public View getView(int position, View view, ViewGroup convertView) {
			ViewHolder holder;
			System.out.println("postion=========" + position);
			Map<String, Object> map = list.get(position);
			if (view == null) {
				System.out.println("======viewnull postion=========" + position);
				holder = new ViewHolder();
				view = this.mInflater.inflate(R.layout.activity_raiders_detail_firstitem, null);
				holder.textviews = (TextView) view.findViewById(R.id.textviews);
				holder.imageviews = (ImageView) view.findViewById(R.id.imageviews);
				// 作者
				holder.user = (TextView) view.findViewById(R.id.username);
				// 粉丝数量
				holder.fansnum = (TextView) view.findViewById(R.id.fansnum);
				// 大V标识
				holder.darenflag = (LinearLayout) view.findViewById(R.id.superContainer);
				// 标题
				holder.content_title = (TextView) view.findViewById(R.id.content_title);
				// 日期
				holder.content_date = (TextView) view.findViewById(R.id.content_date);

				// 标题图片
				holder.content_top_image = (ImageView) view.findViewById(R.id.content_top_image);

				// 作者头像
				holder.user_image = (ImageView) view.findViewById(R.id.userimg);
				// 识别第一个条目
				holder.top = view.findViewById(R.id.firsttop);
				// 标题背景图片
				holder.bgimgurl = detailimageurl;
				// 作者头像
				holder.userimgurl = userimageurl;
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			if (map != null) {
				if (position == 0) {
					holder.top.setVisibility(View.VISIBLE);
					holder.user.setText(username);
					holder.content_title.setText(detailtitle);
					holder.content_date.setText(detaildate);
					System.out.println("detapoti==========" + detailimageurl);
					// Header images use the activity's shared bitmapUtils. Body images instead go
					// through getPostImage with its tag check.
					if (detailimageurl != null) {

						bitmapUtils.display(holder.content_top_image, detailimageurl);
						System.out.println("detailimageurl not null" + detailimageurl);
					}
					if (userimageurl != null) {
						bitmapUtils.display(holder.user_image, userimageurl);

					}
				} else {
					holder.top.setVisibility(View.GONE);
				}
				// Type "0" rows need a non-null "content" and type "1" rows need "pic_url_large",
				// which the filter in onSuccess ensures.
				// A recycled row may have been of the other type, so each type clears the other
				// type's view.
				if (map.get("type").toString().equals("0")) {
					holder.textviews.setText(map.get("content").toString());
					holder.imageviews.setVisibility(View.GONE);
				} else if (map.get("type").toString().equals("1")) {
					holder.textviews.setText("");
					holder.imageviews.setVisibility(View.VISIBLE);

					// On a 1080x1920 screen this gives an image box of 1070x640 pixels, stretched
					// with FIT_XY.
					int wdith = getScreenWidth(context);
					int height = getScreenHeight(context);
					ViewGroup.LayoutParams lp = holder.imageviews.getLayoutParams();
					lp.width = wdith;
					lp.height = height;
					holder.imageviews.setLayoutParams(lp);
					holder.imageviews.setScaleType(ImageView.ScaleType.FIT_XY);
					holder.imageviews.setMaxWidth(wdith);
					holder.imageviews.setMaxHeight(wdith * 5);
					// The tag must be set before getPostImage runs, because its callbacks compare
					// the tag with the URL being loaded.
					holder.imageviews.setTag(map.get("pic_url_large").toString());
					// The placeholder shows until the download finishes, and also stays if the row
					// is recycled for another URL first.
					holder.imageviews.setImageResource(R.drawable.tip_icon);
					getPostImage(context, holder.imageviews, map.get("pic_url_large").toString());

				}
			}
			return view;
		}

		/**
		 * Appends without notifying the list. The caller runs init and notifyDataSetChanged after
		 * each batch.
		 */
		public void addItem(Map<String, Object> item) {
			list.add(item);
		}
	}

	/**
	 * Stored on each row view with setTag, so a recycled row reuses its child views without
	 * calling findViewById again.
	 */
	class ViewHolder {
		TextView textviews;
		ImageView imageviews;
		TextView user;
		TextView fansnum;
		LinearLayout darenflag;
		TextView content_title;
		TextView content_date;

		ImageView content_top_image;
		ImageView user_image;

		View top;
		String bgimgurl;
		String userimgurl;

	}
}
