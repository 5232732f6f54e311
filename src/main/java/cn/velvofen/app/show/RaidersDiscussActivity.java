/*
 * Shows the paged discussion list for the raider id passed in the intent extra "raider_id" and
 * lets the user post a new entry. onCreate starts a dataListTask for page 1, builds the adapter
 * and ListView, and watches the ScrollView so that letting go after a drag at the bottom asks for
 * the next page. dataListTask posts the page request and, on result code "01", appends the
 * returned row maps to DataTiListItemAdapterDisu and resizes the list. The touch listener and
 * these callbacks share loadDataOk, iAbsolutePages and iTotalPage. Tapping mdetails_userpl opens a
 * FootprintTitleWindow whose submitted text goes to DiscussAddTask, which on success clears the
 * list and reloads page 1.
 */
package cn.velvofen.app.show;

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
import cn.velvofen.app.other.utils.BusinessDate;
import cn.velvofen.app.personal.CircleImageView;
import cn.velvofen.app.util.Config;
import cn.velvofen.app.util.CustomProgressDialog;
import cn.velvofen.app.util.JSONDataForm;
import cn.velvofen.app.util.ListViewForScrollView;
import cn.velvofen.app.footprint.FootprintTitleWindow;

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

public class RaidersDiscussActivity extends Activity {

    /**
     * 1-based page number sent as currentPage; the touch listener raises it, a successful response
     * overwrites it with the server's currentPage, and nextPageFailed lowers it.
     */
    private int iAbsolutePages = 1;
    /**
     * Page count from the server's totalPage; scroll paging stops once iAbsolutePages reaches it,
     * so it stays 1 until a first response arrives.
     */
    private int iTotalPage = 1;
    /**
     * Sent as showCount with each list request; onActivityResult raises it to 15 for later loads.
     */
    private int recPerPage = 5; //每页显示记录数
    private ListViewForScrollView lv;
    private int visibleLastIndex = 0;
    private DataTiListItemAdapterDisu adapter;
    private int visibleItemCount;

    private Handler handler = new Handler();
    /**
     * Gate for scroll loads: false until the first page succeeds, cleared while a next page is in
     * flight, and set again on success or by nextPageFailed.
     */
    private boolean loadDataOk;
    public ScrollView scrollView;
    /**
     * Counts ACTION_MOVE events since the last handled release, so a plain tap with no moves never
     * triggers a load.
     */
    private int moveCount = 0;
    public Context mContext;
    private ImageView mback_ret;

    private LinearLayout mdetails_userpl;
    private ImageView mdetails_userplimg;

    private TextView search_city_txt;
    /**
     * Listing endpoint with raider_id in the query string; a missing extra makes it read
     * raider_id=null through string concatenation.
     */
    public String url;

    /**
     * Read from the intent in onCreate and sent with both the list request and a new post.
     */
    public String raidersid;
    public String sysno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        raidersid = getIntent().getStringExtra("raider_id");
        // requestWindowFeature has to run before setContentView, since Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.jcsh_disu_list);

        mback_ret = (ImageView) findViewById(R.id.Shoplist_back);

        MyOnClickListener onclicklistener = new MyOnClickListener();
        mback_ret.setOnClickListener(onclicklistener);

        mContext = this;

        url = Config.Http_URL + Config.raidersDiscussList + "?raider_id="
                + raidersid;

        mdetails_userplimg = (ImageView) findViewById(R.id.mdetails_userplimg);
        mdetails_userpl = (LinearLayout) findViewById(R.id.mdetails_userpl);
        // One listener handles the back button and this comment bar, telling them apart by view
        // id.
        mdetails_userpl.setOnClickListener(onclicklistener);

        // The response callback writes into adapter, which is assigned a few lines below within
        // this same onCreate.
        new dataListTask(this, iAbsolutePages).execute();
        ArrayList<Map<String, Object>> item = new ArrayList<Map<String, Object>>();
        adapter = new DataTiListItemAdapterDisu(this, item,
                new String[]{"title"});

        lv = (ListViewForScrollView) findViewById(R.id.download_list);
        lv.setDivider(this.getResources().getDrawable(R.color.border_gray));
        lv.setDividerHeight(1); // 分隔线高度
        lv.setCacheColorHint(Color.parseColor(getResources().getString(
                R.color.black)));
        // The adapter must be set before the height call below, because
        // setListViewHeightBasedOnChildren does nothing while the ListView has no adapter.
        lv.setAdapter(adapter);
        // 使listview不能滚动
        setListViewHeightBasedOnChildren(lv);
        // 添加触摸事件回调，外部代码，用来处理触摸事件
        scrollView = (ScrollView) findViewById(R.id.my_sv);
        // Returning false leaves every touch to the ScrollView, so scrolling itself is unaffected;
        // the listener only watches for a release after a drag.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        moveCount++;
                        break;
                }

                // Only a release that follows at least one move is considered; DOWN, MOVE, MOVE,
                // UP gives moveCount 2 and goes on to the bottom check.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (moveCount > 0) {

                        // This returns before moveCount is reset, so moves made while a load is
                        // running still count toward the next release.
                        if (loadDataOk != true) {
                            return false;
                        }

                        // Reset only once a release is actually acted on.
                        moveCount = 0;

                        ScrollView scrollView = (ScrollView) v;
                        View childAt = scrollView.getChildAt(0);// 获取到ScrollView下的第一个子控件
                        // Bottom test: the content height is at most the scroll offset plus the
                        // visible height. A 2000 px child in an 800 px ScrollView counts as at the
                        // bottom once getScrollY() reaches 1200.
                        if (childAt.getMeasuredHeight() <= scrollView
                                .getScrollY() + scrollView.getHeight()) {
                            // 0.2秒后执行run方法
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Loads stop at the server's last page and also at page 4, so
                                    // scrolling fetches at most four pages, 20 rows with
                                    // recPerPage 5.
                                    if (iAbsolutePages < iTotalPage
                                            && iAbsolutePages < 4) {
                                        iAbsolutePages++;
                                        // Clearing loadDataOk blocks further scroll loads until
                                        // the request answers; a failed one steps the page back
                                        // and sets it again.
                                        loadDataOk = false;
                                        new dataListTask(
                                                RaidersDiscussActivity.this,
                                                iAbsolutePages).execute();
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
     * Loads url into view through a new xUtils BitmapUtils, decoding as RGB_565 capped at the
     * screen size; the callback only defers to the default behaviour. The adapter calls this on
     * each getView for a row that has a pichead.
     */
    public void getPostImage(Context ctx, ImageView view, String url) {
        BitmapUtils utils = new BitmapUtils(ctx);
        BitmapDisplayConfig bdc = new BitmapDisplayConfig();
        bdc.setBitmapConfig(Bitmap.Config.RGB_565); // 设置解析的颜色模式，RGB_565模式，占用的内存比ARGB_8888小，不支持透明色
        bdc.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(ctx)); // 设置显示的最大分辨率
        BitmapLoadCallBack<ImageView> callBack = (new DefaultBitmapLoadCallBack<ImageView>() {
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
        });

        System.out.println(url);
        utils.display(view, url, bdc, callBack);
    }

    /**
     * Returns one third of the default display's width in pixels, e.g. 360 on a 1080 px wide
     * display.
     */
    public static int getScreenWidth(Context ctx) {
        WindowManager wm = (WindowManager) ctx
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth(); // deprecated
        return width / 3;
    }

    /**
     * Also measures the display width, not the height, and returns a quarter of it, e.g. 270 on a
     * 1080 px wide display.
     */
    public static int getScreenHeight(Context ctx) {
        WindowManager wm = (WindowManager) ctx
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth(); // deprecated
        return width / 4;
    }

    /**
     * Dispatches by view id: back finishes the activity, the city text opens CityActivity with
     * request code 1, and the comment bar opens the posting window.
     */
    private class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int mID = v.getId();

            if (mID == R.id.Shoplist_back) {
                RaidersDiscussActivity.this.finish();
            } else if (mID == R.id.Search_city_txt) {
                Intent intent = new Intent(RaidersDiscussActivity.this,
                        CityActivity.class);
                // Request code 1 is what onActivityResult matches to reset paging and update the
                // city label.
                startActivityForResult(intent, 1);
            } else if (mID == R.id.mdetails_userpl) {
                FootprintTitleWindow menuWindow = new FootprintTitleWindow(mContext,
                        new FootprintTitleWindow.PopWinCallback() {

                            @Override
                            public void submitData(String data) {
                                // The text typed in the popup is posted by DiscussAddTask, which
                                // reloads the list itself on success.
                                new DiscussAddTask(mContext).execute(data);
                            }
                        });
                // 显示窗口
                menuWindow.showAtLocation(lv,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
            }
        }
    }

    /**
     * Both request codes restart paging from page 1 with 15 rows per page, empty the adapter and
     * reload; resultCode and data are not read. Code 1 also copies Config.cityName into the city
     * label.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 根据上面发送过去的请求吗来区别
        if (requestCode == 1) {
            iAbsolutePages = 1;
            iTotalPage = 1;
            recPerPage = 15;
            adapter.clearItem();
            new dataListTask(this, iAbsolutePages).execute();
            search_city_txt.setText(Config.cityName);
        } else if (requestCode == 2) {
            iAbsolutePages = 1;
            iTotalPage = 1;
            recPerPage = 15;
            adapter.clearItem();
            new dataListTask(this, iAbsolutePages).execute();
        }
    }

    /**
     * Formats epoch milliseconds as yyyy-MM-dd HH:mm:ss in the device's default time zone; 0 gives
     * 1970-01-01 00:00:00 on a UTC device. A null argument throws when unboxed.
     */
    public String refFormatNowDate(Long millis) {
        Date nowTime = new Date(millis.longValue());
        SimpleDateFormat sdFormatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String retStrFormatNowDate = sdFormatter.format(nowTime);

        return retStrFormatNowDate;
    }

    // 去掉html标签
    public static String subStringHTML(String con) {
        // Strips tags and "&nbsp;", removes every period, and turns both quote kinds into ‘. For
        // example, <p>Hi."A"</p> becomes Hi‘A‘. A null argument throws.
        return con.replaceAll("</?[^>]+>", "").replace("&nbsp;", "")
                .replace(".", "").replace("\"", "‘").replace("'", "‘");
    }

    /**
     * Sets a fixed height of ten 104 px rows plus ten dividers instead of measuring children; with
     * the 1 px divider set in onCreate that is 1040 + 10 = 1050 px, whatever the row count.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter != null) {

            // 获取listview的布局参数
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // 设置高度
            // ListView.DividerHeight获取子项间分隔符占用的高度
            params.height = 104 * 10 + listView.getDividerHeight() * 10;
            listView.setLayoutParams(params);
        }
    }

    /**
     * Rows are maps read by the keys discuss, username, createtime and pichead. isSelected mirrors
     * list positions and has to be rebuilt with init after the list changes, as the page response
     * handler does.
     */
    class DataTiListItemAdapterDisu extends BaseAdapter {
        private Context context = null;
        public List<Map<String, Object>> list = null;
        private String[] fieldName = null;
        private LayoutInflater mInflater;
        /**
         * Maps each position to a selection flag; init fills it with false for every current
         * index.
         */
        public HashMap<Integer, Boolean> isSelected;

        public class ViewHolder {
            public TextView textviews = null;
            public TextView username = null;
            public TextView createtime = null;
            public LinearLayout layout = null;
            public CircleImageView head_img = null;

        }

        public DataTiListItemAdapterDisu(Context context,
                                         List<Map<String, Object>> list, String[] fieldName) {
            this.context = context;
            this.list = list;
            this.fieldName = fieldName;
            mInflater = LayoutInflater.from(context);
            init();
        }

        // 初始化集合，默认均为未选中
        public void init() {
            // Replaces the map instead of clearing it, so earlier selections are dropped; calling
            // init after addItem is what gives new positions an entry.
            isSelected = new HashMap<Integer, Boolean>();
            for (int i = 0; i < list.size(); i++) {
                isSelected.put(i, false);
            }
        }

        // 返回一个选中的记录
        public Object getOneSelectedItem() {
            // Scans from position 0 and stops at the first true flag; if the loop runs off the
            // end, i equals list.size() and null is returned. For flags false, true, true it
            // returns list.get(1).
            List<Integer> resultList = new ArrayList<Integer>();
            int i = 0;
            for (i = 0; i < list.size(); i++) {
                if (isSelected.get(i) != true)
                    continue;
                else
                    break;
            }
            if (i >= list.size())
                return null;
            else
                return list.get(i);
        }

        // 得到选中的记录序号
        public List<Integer> getSelectedItemIdx() {
            // Collects every position whose flag is true, in ascending order; an empty list gives
            // an empty result.
            List<Integer> resultList = new ArrayList<Integer>();
            for (int i = 0; i < list.size(); i++) {
                if (isSelected.get(i)) {
                    resultList.add(i);
                }
            }
            return resultList;
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int pos) {
            return list.get(pos);
        }

        public long getItemId(int pos) {
            // Every row reports id 0.
            return 0;
        }

        /**
         * Inflates jcsh_disu_item only when no view is recycled and caches its child views in a
         * ViewHolder tag, which a recycled view reuses. The discuss text is then stripped with
         * subStringHTML, username is shown as is, and createtime and pichead are applied only when
         * present.
         */
        public View getView(final int pos, View v, ViewGroup p) {
            final Map<String, Object> dataMap = list.get(pos);
            ViewHolder tmpHolder = null;
            if (v == null) {
                tmpHolder = new ViewHolder();

                v = mInflater.inflate(R.layout.jcsh_disu_item, null);
                tmpHolder.textviews = (TextView) v
                        .findViewById(R.id.textviews);
                tmpHolder.username = (TextView) v.findViewById(R.id.username);
                tmpHolder.layout = (LinearLayout) v.findViewById(R.id.disulayout);
                tmpHolder.createtime = (TextView) v.findViewById(R.id.cjsj);
                tmpHolder.head_img = (CircleImageView) v.findViewById(R.id.head_img);
                v.setTag(tmpHolder);
            } else {
                tmpHolder = (ViewHolder) v.getTag();
            }
            if (dataMap != null) {

                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // discuss and username are read with toString, so a row lacking either key throws
                // a NullPointerException.
                tmpHolder.textviews.setText(subStringHTML(dataMap.get(
                        "discuss").toString()));
                tmpHolder.username.setText(dataMap.get("username").toString());
                Object createtime = dataMap.get("createtime");
                if (createtime != null) {
                    // createtime must be a decimal millisecond count; Long.parseLong throws
                    // NumberFormatException otherwise.
                    tmpHolder.createtime.setText(refFormatNowDate(Long
                            .parseLong(createtime.toString())));

                }
                Object picobj = dataMap.get("pichead");
                if (picobj != null) {
                    getPostImage(context, tmpHolder.head_img, picobj.toString());
                    Log.d("bob", "img:" + picobj.toString());
                }
            }

            return v;
        }

        /**
         * Appends to the current list without notifying; the caller runs init and
         * notifyDataSetChanged afterwards.
         */
        public void addItem(Map<String, Object> dataMap) {
            list.add(dataMap);
        }

        public void clearItem() {
            // Swaps in a new empty list instead of clearing the old one, so the list first passed
            // to the constructor keeps its contents; views refresh only on the next
            // notifyDataSetChanged.
            list = new ArrayList<Map<String, Object>>();
        }
    }

    /**
     * doInBackground only builds and sends the POST; xUtils HttpUtils.send returns at once and the
     * RequestCallBack methods do the work later, which is why onPostExecute is empty.
     */
    private class dataListTask extends AsyncTask<Void, Void, Void> {

        private List<Map<String, Object>> enterList;
        private String msg;
        private Context ctx;
        /**
         * Page this task was created for; only nextPageFailed reads it, while the request body
         * takes the live iAbsolutePages.
         */
        private int iAbsolutePage;

        public dataListTask(Context context, int iAbsolutePage) {
            this.ctx = context;
            this.iAbsolutePage = iAbsolutePage;
        }

        @Override
        protected void onPostExecute(Void result) {
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {

                // 创建请求参数
                RequestParams params = new RequestParams();
                // currentPage comes from the outer field at send time, which the touch listener
                // has already advanced before starting the task.
                params.addBodyParameter("currentPage", "" + iAbsolutePages);
                params.addBodyParameter("showCount", "" + recPerPage);
                params.addBodyParameter("raider_id", ""
                        + raidersid);

                HttpUtils http = new HttpUtils();
                System.out.println(url);
                http.send(HttpRequest.HttpMethod.POST, url, params,
                        new RequestCallBack<String>() {
                            // This request's own dialog, as a page load and a post may overlap.
                            private CustomProgressDialog progressDialog;

                            @Override
                            public void onStart() {
                                // The dialog is created in onStart, so every later callback
                                // depends on onStart having run first.
                                progressDialog = CustomProgressDialog
                                        .createDialog(RaidersDiscussActivity.this);
                                progressDialog.show();

                            }

                            @Override
                            public void onLoading(long total, long current,
                                                  boolean isUploading) {
                                System.out.println(url);
                            }

                            @Override
                            public void onSuccess(
                                    ResponseInfo<String> responseInfo) {

                                try {

                                    // enterList holds the row maps and pageMap the paging info;
                                    // only the status code "01" from getDataResult is handled as a
                                    // success.
                                    enterList = JSONDataForm
                                            .getDataFromServer(responseInfo.result);
                                    Map<String, Object> pageMap = JSONDataForm
                                            .getDataPage(responseInfo.result);
                                    if (JSONDataForm
                                            .getDataResult(responseInfo.result)
                                            .equals("01")) {

                                        // The server's totalPage and currentPage replace the local
                                        // paging state, so iAbsolutePages follows what was
                                        // actually returned.
                                        iTotalPage = Integer.parseInt(pageMap
                                                .get("totalPage").toString());
                                        iAbsolutePages = Integer.parseInt(pageMap
                                                .get("currentPage").toString());
                                        // Both branches append every returned row in order, so the
                                        // last page is handled like any other.
                                        if (iAbsolutePages == iTotalPage) {

                                            for (int i = 0; i < enterList.size(); i++) {
                                                adapter.addItem(enterList.get(i));
                                            }

                                        } else {

                                            for (int i = 0; i < enterList.size(); i++) {
                                                adapter.addItem(enterList.get(i));
                                            }

                                        }

                                        // init has to follow the appends so isSelected has a false
                                        // entry for each new position; the height is then reset to
                                        // the fixed value and scroll loads are enabled again.
                                        adapter.init();
                                        adapter.notifyDataSetChanged();
                                        setListViewHeightBasedOnChildren(lv);
                                        loadDataOk = true;
                                    } else {
                                        nextPageFailed();
                                    }
                                    // The dialog is dismissed on both the success path and the
                                    // exception path. A result code other than "01" leaves the
                                    // list unchanged.
                                    progressDialog.dismiss();
                                } catch (Exception e) {
                                    // Any parse failure, including a missing or non-numeric
                                    // totalPage, is handled like a failed page.
                                    e.printStackTrace();
                                    nextPageFailed();
                                    progressDialog.dismiss();
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                // A network or HTTP failure rolls back in the same way as an
                                // unexpected result code.
                                nextPageFailed();
                                progressDialog.dismiss();

                            }
                        });
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        /**
         * A next page that did not come steps the page back, so that scrolling asks for it again.
         */
        private void nextPageFailed() {
            // For a task on page 3 that fails, iAbsolutePages goes back to 2 and loadDataOk
            // becomes true, so the next release at the bottom asks for page 3 again. A failure on
            // page 1 changes nothing, leaving loadDataOk as it was.
            if (iAbsolutePage > 1) {
                iAbsolutePages = iAbsolutePage - 1;
                loadDataOk = true;
            }
        }
    }

    /**
     * Posts one new discussion entry, the first string argument, for the current raider id
     * together with the user's name and id from UserDataUtils; like dataListTask it only starts
     * the asynchronous request.
     */
    private class DiscussAddTask extends AsyncTask<String, Void, Void> {

        private List<Map<String, Object>> enterList;
        private String msg;
        private Context ctx;
        private int iAbsolutePage;

        public DiscussAddTask(Context context) {
            this.ctx = context;
        }

        @Override
        protected void onPostExecute(Void result) {
        }

        @Override
        protected Void doInBackground(String... params_all) {
            try {

                // 创建请求参数
                RequestParams params = new RequestParams();

                String discuss = params_all[0];

                params.addBodyParameter("raider_id", raidersid);
                // workid carries the same raider id as raider_id, type is always "1", and
                // createtime is the device's time from BusinessDate.getTodaytime.
                params.addBodyParameter("workid", "" + raidersid);
                params.addBodyParameter("createtime", BusinessDate.getTodaytime());
                params.addBodyParameter("type", "1");
                params.addBodyParameter("discuss", discuss);
                params.addBodyParameter("username",
                        "" + UserDataUtils.initData(RaidersDiscussActivity.this).getUserName());
                params.addBodyParameter("user_id", "" + UserDataUtils.initData(RaidersDiscussActivity.this).getUserId());

                HttpUtils http = new HttpUtils();

                String url = Config.Http_URL + Config.raidersDiscussSend;

                http.send(HttpRequest.HttpMethod.POST, url, params,
                        new RequestCallBack<String>() {
                            private CustomProgressDialog progressDialog;

                            @Override
                            public void onStart() {
                                progressDialog = CustomProgressDialog
                                        .createDialog(RaidersDiscussActivity.this);
                                progressDialog
                                        .setMessage(R.string.loading_submit);
                                progressDialog.show();
                            }

                            @Override
                            public void onLoading(long total, long current,
                                                  boolean isUploading) {
                                String url = Config.Http_URL
                                        + Config.raidersDiscussSend;
                                System.out.println(url);
                            }

                            @Override
                            public void onSuccess(
                                    ResponseInfo<String> responseInfo) {
                                // Dismissed before the response is parsed, so the dialog is
                                // already closed if parsing throws.
                                progressDialog.dismiss();
                                System.out.println("成功");

                                System.out.println("upload response:"
                                        + responseInfo.result);
                                String resultCode = JSONDataForm
                                        .getDataResult(responseInfo.result);

                                // After a successful post the emptied list reloads from page 1.
                                if (resultCode.equals("01")) {
                                    if (adapter != null) {
                                        adapter.clearItem();
                                    }
                                    // iTotalPage is left as it was until the reload's response
                                    // sets it again; the old rows stay on screen until that
                                    // response calls notifyDataSetChanged.
                                    iAbsolutePages = 1;
                                    new dataListTask(
                                            RaidersDiscussActivity.this,
                                            iAbsolutePages).execute();
                                }

                                progressDialog.dismiss();
                            }

                            @Override
                            public void onFailure(HttpException error,
                                                  String msg) {
                                // A failed post only closes the dialog; the list is not reloaded.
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
