/*
 * Shows a paged, pull-to-refresh list of footprint entries and opens a detail screen for a tapped
 * row. onResume calls onRefresh, which posts page 1 to the footprint list endpoint and replaces
 * allList with the parsed rows, while onLoadMore posts the next page and appends to allList. After
 * each change allList is copied into the adapter, whose getView reuses row views through
 * ViewHolder and fills them in bindDataToView. currentpagenum is the shared page state: refresh
 * sets it to 1, and load-more raises it, then lowers it again on an empty or failed page. A
 * progress dialog opened in onResume is closed by the refresh callbacks or by onStop.
 */
package cn.velvofen.app.footprint;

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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbetor.weipinyou.beans.ListData;
import com.ralbetor.weipinyou.beans.RaidersListItemBean;
import com.ralbetor.weipinyou.beans.ScreenInfo;
import com.ralbetor.weipinyou.xlistview.XListView;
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

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 足迹列表
 */
public class FootPrintListActivity extends Activity implements XListView.IXListViewListener {

    private static final int showCount = 10;

    private static final String Refresh = "Refresh";

    private static final String LoadMore = "LoadMore";

    private XListView distanceListView;
    private String USER_ID = "";
    private String url = "";
    private String titlename = "";
    private RaidersListAdapter adapter;
    private Context con;
    private TextView per_pubworks_nolist_tip;
    private CustomProgressDialog2 progressDialog;

    /**
     * Page counter for the list request. onRefresh resets it to 1, onLoadMore advances it and
     * steps back again when a page comes back empty or fails.
     */
    private int currentpagenum = 1;
    private ScreenInfo info;
    private String type1 = "";
    String type = "";
    /**
     * Rows fetched so far across pages: refresh clears it and load-more appends to it. The adapter
     * holds its own copy, so changes here show only after adapter.setList and
     * notifyDataSetChanged.
     */
    private List<ListData> allList = new ArrayList<ListData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title decides which request is sent, because onRefresh and onLoadMore compare
        // titlename with "达人足迹" and "我的足迹". It falls back to the "categoryname" extra when
        // "cityname" is missing or empty.
        USER_ID = this.getIntent().getStringExtra("USER_ID");
        titlename = getIntent().getStringExtra("cityname");
        if (titlename == null || "".equals(titlename)) {
            titlename = getIntent().getStringExtra("categoryname");
            // Category names map to type1 "1" or "2", and any other name maps to "0". For "0" the
            // type string is left empty; otherwise it becomes a query fragment, e.g. "优游" gives
            // "&TYPE1=2".
            if ("穷游".equals(titlename))
                type1 = "1";
            else if ("优游".equals(titlename))
                type1 = "2";
            else
                type1 = "0";
            if (!"0".equals(type1)) {
                type = "&TYPE1=" + type1;
            } else {
                type = "";
            }
        }
        con = this;
        info = new ScreenInfo(con);
        // These loaders and lists are used by bindDataToView and by both requests, so they are
        // created before the adapter is bound and before onResume triggers the first request.
        bitMapUtils = new BitmapUtils(con);
        httpUtils = new HttpUtils();
        citylist = new ArrayList<ListData>();
        setContentView(R.layout.activity_raiders_list);
        per_pubworks_nolist_tip = (TextView) findViewById(R.id.per_pubworks_nolist_tip);
        per_pubworks_nolist_tip.setText("还没有自己的足迹，赶快去发布吧");
        TextView titleview = (TextView) findViewById(R.id.activity_title);
        titleview.setText(titlename);

        distanceListView = (XListView) findViewById(R.id.xList);
        distanceListView.setPullRefreshEnable(true);
        distanceListView.setPullLoadEnable(true);
        distanceListView.setXListViewListener(this);
        distanceListView.setDivider(getResources().getDrawable(R.color.white));
        distanceListView.setDividerHeight(1);
        // 设置适配器
        adapter = new RaidersListAdapter();
        list = new ArrayList<ListData>();
        adapter.setList(list);
        distanceListView.setAdapter(adapter);
        distanceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
                // The row is identified through the ViewHolder tag set in getView, because the
                // adapter's getItem returns null and getItemId returns 0.
                ViewHolder holder = (ViewHolder) view.getTag();

                Intent intent = new Intent();
                intent.putExtra("track_id", holder.track_id);
                // The editable extra is set only when USER_ID was passed. It is true only when
                // ispublish equals "0", ignoring case. bindDataToView stores a null ispublish as
                // the text "null", which gives false.
                if (USER_ID != null) {
                    if (holder.ispublish != null && holder.ispublish.length() > 0
                            && ("0").equalsIgnoreCase(holder.ispublish))
                        intent.putExtra("editable", true);
                    else
                        intent.putExtra("editable", false);
                }
                System.out.println("track_id:" + holder.track_id);
                intent.setClass(FootPrintListActivity.this, FootPrintDetailHtmlActivity.class);
                startActivity(intent);
            }
        });
        View backbutton = findViewById(R.id.backimg);
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The request is sent before the dialog is created. Its callbacks dismiss progressDialog
        // only when it is non-null, and onStop nulls it, so a callback that arrives after onStop
        // leaves the dialog alone.
        onRefresh();
        progressDialog = CustomProgressDialog2.createDialog(con);
        progressDialog.show();
        // Each resume hides the empty-list tip, and the refresh callback shows it again when page
        // 1 has no rows.
        per_pubworks_nolist_tip.setVisibility(View.GONE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private List<ListData> list;
    /////////////////////////// 图片加载
    BitmapUtils bitMapUtils;
    /////////////////////////////////////////
    private List<ListData> citylist;
    HttpUtils httpUtils;

    // 下拉刷新
    @Override
    public void onRefresh() {
        // A refresh always restarts at page 1, so the next onLoadMore asks for page 2.
        currentpagenum = 1;
        RequestParams params = new RequestParams();
        // Both titles use the same endpoint and body type "03". Only "我的足迹" also sends the user_id
        // taken from the intent.
        if (titlename.equals("达人足迹")) {
            params.addBodyParameter("type", "03");
            url = Config.Http_URL + Config.footPrintPersonalList + "?currentPage=" + currentpagenum;
        } else if (titlename.equals("我的足迹")) {
            params.addBodyParameter("type", "03");
            params.addBodyParameter("user_id", USER_ID);
            url = Config.Http_URL + Config.footPrintPersonalList + "?currentPage=" + currentpagenum;
        }
        System.out.println("onfresh:USER_ID:" + USER_ID + ",FootPringListActivity:" + url);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                System.out.println("onfresh start:" + url);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String jsonResult = responseInfo.result;
                System.out.println("jsonResult==足迹列表===" + jsonResult);
                try {
                    // allList is cleared before parsing, so a refresh replaces rows instead of
                    // appending to them. setList copies allList, so the adapter has to be handed
                    // the list again after every change.
                    allList.clear();
                    Gson gson = new Gson();
                    Type type = new TypeToken<RaidersListItemBean>() {
                    }.getType();
                    // Gson returns null for an empty body. getListdata then throws, and the catch
                    // closes the refresh header.
                    RaidersListItemBean jsonBean = gson.fromJson(jsonResult, type);
                    List<ListData> datalist = jsonBean.getListdata();
                    System.out.println("-----------" + (datalist == null ? 0 : datalist.size()));
                    if (datalist != null && datalist.size() > 0) {
                        allList.addAll(datalist);
                        adapter.setList(allList);
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty first page brings back the tip that onResume hid.
                        per_pubworks_nolist_tip.setVisibility(View.VISIBLE);
                    }
                    // Both indicators are stopped because either pull may still be showing its
                    // header or footer.
                    if (distanceListView != null) {
                        distanceListView.stopRefresh();
                        distanceListView.stopLoadMore();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    distanceListView.stopRefresh();
                }
                // This sits outside the try block, so the dialog is closed after a successful
                // parse and after a parse error alike.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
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
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // On failure the dialog and the refresh header are closed, and the rows already
                // shown stay as they are.
                distanceListView.stopRefresh();
            }
        });
    }

    // 加载更多
    @Override
    public void onLoadMore() {
        // The page number is advanced before the request is sent. The callbacks undo it when no
        // rows arrive or the request fails, so the next pull asks for the same page again.
        currentpagenum++;
        RequestParams params = new RequestParams();
        if (titlename.equals("达人足迹")) {
            params.addBodyParameter("type", "03");
            url = Config.Http_URL + Config.footPrintPersonalList + "?currentPage=" + currentpagenum;
        } else if (titlename.equals("我的足迹")) {
            params.addBodyParameter("type", "03");
            params.addBodyParameter("user_id", USER_ID);
            url = Config.Http_URL + Config.footPrintPersonalList + "?currentPage=" + currentpagenum;
        }
        System.out.println("onLoadMore:" + url);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String jsonResult = responseInfo.result;
                System.out.println("jsonResult=====" + jsonResult);
                Gson gson = new Gson();
                Type type = new TypeToken<RaidersListItemBean>() {
                }.getType();
                RaidersListItemBean jsonBean = null;
                try {
                    // Parse errors are only logged here, which leaves jsonBean null so the
                    // empty-page path below handles them.
                    jsonBean = gson.fromJson(jsonResult, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An empty or unreadable body counts as a page with no rows.
                List<ListData> datalist = jsonBean == null ? null : jsonBean.getListdata();
                System.out.println("-----------" + (datalist == null ? 0 : datalist.size()));
                // For example, with pages 1 and 2 shown, currentpagenum is 3 during this request.
                // An empty page 3 lowers it to 2, so the next pull asks for page 3 again. The > 0
                // check keeps the counter from going below zero.
                if (datalist != null && datalist.size() > 0) {
                    allList.addAll(datalist);
                    adapter.setList(allList);
                    adapter.notifyDataSetChanged();
                } else if (currentpagenum > 0)
                    currentpagenum--;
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
                // A failed page lowers the counter again, so the same page is requested on the
                // next pull. Only the footer is stopped, and the rows already shown stay.
                currentpagenum--;
                distanceListView.stopLoadMore();
            }
        });
    }

    /**
     * Adapter over a private copy of the rows. Row views are built in getView and filled by the
     * outer bindDataToView.
     */
    class RaidersListAdapter extends BaseAdapter {
        private List<ListData> mlist = new ArrayList<ListData>();

        /**
         * Copies the given rows into mlist instead of keeping the reference. Later changes to the
         * caller's list are not seen until setList is called again, and callers follow it with
         * notifyDataSetChanged.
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
        public View getView(int position, View contentview, ViewGroup parent) {
            System.out.println("getview==================");
            ViewHolder viewholder;
            // A new row is inflated only when no recycled view is passed in. Its child views are
            // looked up once and cached in the ViewHolder stored as the view's tag.
            if (contentview == null) {
                viewholder = new ViewHolder();
                contentview = LayoutInflater.from(con).inflate(R.layout.activity_footprint_listitem,
                        null);
                // Each row is info.width wide and two fifths of info.height tall. For a height of
                // 1920 that is 1920 * 2 / 5 = 768, and integer division rounds down.
                AbsListView.LayoutParams param = new AbsListView.LayoutParams(info.width,
                        info.height * 2 / 5);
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
            // Recycled rows are always rebound, so every field written in bindDataToView replaces
            // the previous row's values.
            bindDataToView(position, viewholder, mlist);
            return contentview;
        }
    }

    /**
     * Fills one row from mlist.get(position). It also stores track_id, ispublish, userid and
     * bgImageUrl in the holder, and the click handler reads back track_id and ispublish.
     */
    private void bindDataToView(int position, ViewHolder viewholder, List<ListData> mlist) {

        System.out.println("pic:" + mlist.get(position).getPicurl());
        bitMapUtils.display(viewholder.bgImage, mlist.get(position).getPicurl());

        System.out.println("mlist===" + mlist.get(position).getCity());

        ListData data = mlist.get(position);

        // Only a head picture URL that starts with "http" is loaded. A null or other value shows
        // the launcher icon, which also replaces any image a recycled row still shows.
        String pichead = data.getPichead();
        if (pichead == null) {
            viewholder.userImage.setImageResource(R.drawable.ic_launcher);
        } else if (pichead.startsWith("http")) {
            getPostImage(con, viewholder.userImage, data.getPichead());
        } else {
            viewholder.userImage.setImageResource(R.drawable.ic_launcher);
        }

        viewholder.username.setText(data.getCjname());

        // customs is shown instead of title whenever it is non-null, even when it is empty.
        viewholder.title.setText(data.getCustoms() != null ? data.getCustoms() : data.getTitle());

        viewholder.date.setText(data.getDate());
        // String concatenation turns a null value into the text "null", so a missing value shows
        // as " null".
        viewholder.nnt.setText(" " + data.getNnt());
        viewholder.category.setText(" " + data.getType());
        viewholder.rcost.setText(" " + data.getCost());

        // A null ispublish is stored as "null", which the click handler treats as not editable.
        viewholder.ispublish = "" + data.ispublish;

        viewholder.track_id = data.getObject_id();

        viewholder.userid = data.getUser_id();
        viewholder.bgImageUrl = data.getPicurl();
    }

    /**
     * 优化查看大图
     */
    public void getPostImage(Context context, ImageView imageview, String imgUrl) {
        // A new BitmapUtils is built on each call, separate from bitMapUtils, which loads the
        // background pictures.
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        BitmapDisplayConfig bigPicDisplayConfig = new BitmapDisplayConfig();
        bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565); // 降低图片质量
        // 图片最大尺寸
        bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(context));

        // Both overrides only call the default behaviour, so the display works the same as with
        // the plain default callback.
        BitmapLoadCallBack<ImageView> callback = new DefaultBitmapLoadCallBack<ImageView>() {
            @Override
            public void onLoadStarted(ImageView container, String uri, BitmapDisplayConfig config) {
                super.onLoadStarted(container, uri, config);
            }

            @Override
            public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
                    BitmapDisplayConfig config, BitmapLoadFrom from) {
                super.onLoadCompleted(container, uri, bitmap, config, from);
            }
        };
        bitmapUtils.display(imageview, imgUrl, bigPicDisplayConfig, callback);
    }

    /**
     * Cached child views plus per-row values. Only track_id and ispublish are read back, by the
     * item click handler.
     */
    class ViewHolder {
        String track_id;
        String userid;
        String userImageUrl;
        String bgImageUrl;
        String ispublish;
        ImageView bgImage;
        ImageView userImage;
        TextView title;
        TextView username;
        TextView distance;
        TextView category;
        TextView date;
        TextView nnt;
        TextView rcost;
    }

    // 解析时间
    private String DateToString(String datetime) {
        // Reads datetime as milliseconds since the epoch and formats it as yyyy-MM-dd in the
        // default time zone. A null or non-numeric input such as "abc" makes parseLong throw, and
        // the method then returns an empty string.
        String dateString = "";
        try {
            System.out.println("datetime=============" + datetime);
            Date d = new Date();
            System.out.println("datetime=============" + d.getTime());
            java.util.Date date = new java.util.Date(Long.parseLong(datetime));
            System.out.println("pasok");
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            dateString = formatter.format(date);
        } catch (Exception e) {
        }
        return dateString;
    }
}
