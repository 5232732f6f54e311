/*
 * Shows a grid of user cards fetched page by page from the server with an HTTP POST, and keeps the
 * paging state in fragment fields. Each resume clears the adapter, shows a progress dialog and
 * runs dataListTask for page 1. The task only queues the request; its HttpUtils callback parses
 * the reply with JSONDataForm, updates iTotalPage and iAbsolutePages, appends the rows to the
 * adapter and dismisses the dialog. When scrolling stops with the last row on screen, a Runnable
 * posted two seconds later requests the next page while pages remain. The adapter binds each row's
 * map to a cell, loads head and background images through BitmapUtils and opens
 * RRGeekPersonalActivity on tap, while a result for request code 1 resets paging and reloads.
 */
package cn.velvofen.app.show.geek;

import android.app.Fragment;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velvofen.app.R;
import cn.velvofen.app.personal.CircleImageView;
import cn.velvofen.app.show.CityActivity;
import cn.velvofen.app.util.Config;
import cn.velvofen.app.util.CustomProgressDialog2;
import cn.velvofen.app.util.JSONDataForm;
import cn.velvofen.app.util.RoundAngleImageView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own grid scroll listener: onScroll keeps the index of the last visible cell, and
 * onScrollStateChanged compares it with the adapter's last index to decide when to page.
 */
public class RRGeeksActivity extends Fragment implements
        AbsListView.OnScrollListener {
    /**
     * 1-based page last requested; raised to the server's currentPage by each successful response,
     * never lowered by a late one.
     */
    private int iAbsolutePages = 1;
    /**
     * Total page count from the latest successful reply. Because the scroll check is
     * iAbsolutePages < iTotalPage, the starting value of 1 blocks any scroll-triggered request
     * until a reply reports more than one page.
     */
    private int iTotalPage = 1;
    private int recPerPage = 15;
    /**
     * Shown by onResume, then dismissed and nulled by whichever HTTP callback comes first, so
     * later page replies find it null and skip it.
     */
    private CustomProgressDialog2 progressDialog;
    public Context mContext;
    /**
     * Adapter whose list is the grid's data; the HTTP callback appends to it, and clearItem swaps
     * it out on resume and on a city result.
     */
    private DataTiListItemAdapter clia;
    private String sSQLWhere = " 1=1 ";
    private int visibleItemCount;
    /**
     * Adapter index of the last cell on screen, refreshed by every onScroll; 0 until the first
     * scroll event.
     */
    private int visibleLastIndex = 0;

    private GridView lv;

    private UserLocalData userLocalData;

    private TextView loadMoreText;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * fragment; the delayed page request below runs there.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater
                .inflate(R.layout.jcsh_rrgeek_search, container, false);
        // Must be set here because onResume, the tasks, the ViewHolder width check and the city
        // intent all read mContext, and onResume always follows onCreateView.
        mContext = getActivity();

        // 获取用户信息
        DbUtils db = DbUtils.create(mContext);
        // Takes the first stored user row. If the query fails, the exception is only printed,
        // userLocalData stays null and requests are sent without user_id.
        try {
            userLocalData = db.findFirst(Selector.from(UserLocalData.class));
        } catch (DbException e1) {
            e1.printStackTrace();
        }

        // Starts with an empty mutable list because addItem appends to that same list in place.
        clia = new DataTiListItemAdapter(mContext, new ArrayList<Map<String, Object>>(),
                new String[] { "title" });

        lv = (GridView) v.findViewById(R.id.download_list);
        lv.setCacheColorHint(Color.parseColor( getResources().getString(R.color.black)));
        LinearLayout footerParent = new LinearLayout(mContext);
        loadMoreText = new TextView(mContext);
        loadMoreText.setText("加载中");
        loadMoreText.setGravity(Gravity.CENTER);
        loadMoreText.setTextColor(Color.GRAY);
        // Starts hidden. The HTTP callbacks show it with 更多 when more pages remain, and hide it on
        // the last page, on a non-01 result or on failure.
        loadMoreText.setVisibility(View.GONE);
        LinearLayout.LayoutParams loadMoreParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        loadMoreParams.setMargins(0, 0, 0, 0);

        footerParent.addView(loadMoreText);
        loadMoreText.setLayoutParams(loadMoreParams);

        // Registering the fragment itself is what feeds onScroll and onScrollStateChanged below.
        lv.setOnScrollListener(this);

        lv.setAdapter(clia);

        clia.notifyDataSetChanged();

        return v;
    }

    /**
     * Appends fixed sample rows, each a map with username, phone, gznum and a drawable id under
     * view, then rebuilds the selection map. getView reads other keys such as NAME, so each of
     * these rows shows null as its title.
     */
    public void initDate(Context context) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("view", R.drawable.s1);
        map.put("username", "user01");
        map.put("phone", "10000000001");
        map.put("gznum", "100");

        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("username", "user02");
        map1.put("phone", "1000000002");
        map1.put("gznum", "99");
        map1.put("view", R.drawable.s2);
        clia.addItem(map1);

        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("username", "user03");
        map2.put("phone", "1000000002");
        map2.put("gznum", "99");
        map2.put("view", R.drawable.s3);
        clia.addItem(map2);

        Map<String, Object> map3 = new HashMap<String, Object>();
        map3.put("username", "user04");
        map3.put("phone", "1000000003");
        map3.put("gznum", "79");
        map3.put("view", R.drawable.s4);
        clia.addItem(map3);

        Map<String, Object> map4 = new HashMap<String, Object>();
        map4.put("username", "user05");
        map4.put("phone", "1000000003");
        map4.put("gznum", "59");
        map4.put("view", R.drawable.s5);
        clia.addItem(map4);
        Map<String, Object> map5 = new HashMap<String, Object>();
        map5.put("username", "user06");
        map5.put("phone", "1000000004");
        map5.put("gznum", "54");
        map5.put("view", R.drawable.s6);
        clia.addItem(map5);
        Map<String, Object> map6 = new HashMap<String, Object>();
        map6.put("username", "user07");
        map6.put("phone", "1000000005");
        map6.put("gznum", "50");
        map6.put("view", R.drawable.s7);
        clia.addItem(map6);
        Map<String, Object> map7 = new HashMap<String, Object>();
        map7.put("username", "user08");
        map7.put("phone", "1000000005");
        map7.put("gznum", "49");
        map7.put("view", R.drawable.s8);
        clia.addItem(map7);
        Map<String, Object> map8 = new HashMap<String, Object>();
        map8.put("username", "user09");
        map8.put("phone", "1000000005");
        map8.put("gznum", "49");
        map8.put("view", R.drawable.s9);
        clia.addItem(map8);

        Map<String, Object> map9 = new HashMap<String, Object>();
        map9.put("username", "user10");
        map9.put("phone", "1000000005");
        map9.put("gznum", "45");
        map9.put("view", R.drawable.s10);
        clia.addItem(map9);

        Map<String, Object> map10 = new HashMap<String, Object>();
        map10.put("username", "user11");
        map10.put("phone", "1000000003");
        map10.put("gznum", "40");
        map10.put("view", R.drawable.s11);
        clia.addItem(map10);

        Map<String, Object> map11 = new HashMap<String, Object>();
        map11.put("username", "user12");
        map11.put("phone", "1000000003");
        map11.put("gznum", "40");
        map11.put("view", R.drawable.s12);
        clia.addItem(map11);

        // map11 was already added, so this put also changes the entry added just before; both list
        // slots now hold the same map, with view set to s10.
        map11.put("view", R.drawable.s10);
        clia.addItem(map11);

        map10 = new HashMap<String, Object>();
        map10.put("username", "user11");
        map10.put("phone", "1000000003");
        map10.put("gznum", "40");
        map10.put("view", R.drawable.s11);
        clia.addItem(map10);

        map11 = new HashMap<String, Object>();
        map11.put("username", "user12");
        map11.put("phone", "1000000003");
        map11.put("gznum", "40");
        map11.put("view", R.drawable.s12);
        clia.addItem(map11);

        // Must follow the appends. isSelected needs a key for every index, since
        // getOneSelectedItem and getSelectedItemIdx unbox its values and a missing key would throw
        // NullPointerException.
        clia.init();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        this.visibleItemCount = visibleItemCount;
        // Example: first visible 12 with 4 cells shown gives 15; an empty grid reporting 0 and 0
        // gives -1.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // On an empty adapter this is -1.
        int itemsLastIndex = clia.getCount() - 1; //数据集最后一项的索引  

        // Passes only once a drag or fling has ended and the last data row is the last visible
        // cell; the text changes at once, and the request waits two seconds.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == itemsLastIndex) {
            //如果是自动加载,可以在这里放置异步加载数据的代码  
            loadMoreText.setText("加载中...");
            loadMoreText.setBackgroundResource(R.color.white);

            // The page check sits inside the Runnable, so it reads the counts as they stand after
            // the delay. Each qualifying idle event posts its own Runnable, and each one that runs
            // while pages remain advances the page by one.
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (iAbsolutePages < iTotalPage) {
                        iAbsolutePages++;
                        // The counter is raised before the task starts, so the task sends the new
                        // page. Example: with page 1 of 3 shown, this requests page 2 and
                        // iAbsolutePages is already 2.
                        new dataListTask(mContext, iAbsolutePages).execute();

                    }
                }
            }, 2000);
        }

    }

    /**
     * 分页获取达人列表
     */
    private class dataListTask extends AsyncTask<Void, Void, Void> {
        private Context ctx;
        private String msg = "Loading...";
        /**
         * Page given by the caller and sent in the request; onPostExecute uses it to choose
         * between replacing and appending.
         */
        private int iAbsolutePage;

        private List<Map<String, Object>> enterList;

        /**
         * The page is copied into the task, so later changes to iAbsolutePages do not alter the
         * page this task sends.
         */
        public dataListTask(Context ctx, int iAbsolutePages) {
            this.ctx = ctx;

            this.iAbsolutePage = iAbsolutePages;

        }

        @Override
        protected void onPostExecute(Void result) {

            if (enterList != null) {

                // Page 0 replaces the adapter's list with this batch and any other page appends
                // it; either way init follows, so the selection map matches the new size.
                if (iAbsolutePage == 0) {
                    clia.list = enterList;
                }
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

            // Builds the POST form and hands it to HttpUtils. All reply handling happens in the
            // callbacks, which update views and the fragment's paging fields directly.
            try {

                // 1.创建RequestParams对象，用于存放请求参数
                RequestParams params2 = new RequestParams();

                // 2.将请求参数添加到RequestParams对象
                params2.addBodyParameter("currentPage", "" + iAbsolutePage);
                // Config.cityDist is read when the request is built, so a change to it applies
                // from the next request on.
                params2.addBodyParameter("DISTCODE", "" + Config.cityDist);
                params2.addBodyParameter("flag", "" + "0");

                // Sent only when a local user row was loaded in onCreateView.
                if (userLocalData != null)
                    params2.addBodyParameter("user_id", userLocalData.getUserId());

                // 3.创建HttpUtils请求服务器对象,并传入请求连接
                HttpUtils http = new HttpUtils();
                System.out.println(Config.Http_URL + Config.geekList + Config.geekList);
                http.send(HttpRequest.HttpMethod.POST, Config.Http_URL + Config.geekList,
                        params2, new RequestCallBack<String>() {
                            @Override
                            public void onStart() {
                                System.out.println(Config.Http_URL
                                        + Config.geekList);
                            }

                            @Override
                            public void onLoading(long total, long current,
                                    boolean isUploading) {
                                System.out.println(Config.Http_URL
                                        + Config.geekList);
                            }

                            @Override
                            public void onSuccess(
                                    ResponseInfo<String> responseInfo) {
                                System.out.println("成功");
                                System.out.println("upload response:RRGeeksActivity:"
                                        + responseInfo.result);

                                // the rows stay with this reply, so onPostExecute, which may run
                                // after it, adds none of them again
                                List<Map<String, Object>> enterList = JSONDataForm
                                        .getDataFromServer(responseInfo.result);
                                // Carries the paging fields. totalPage and currentPage must both
                                // be present and numeric, since parseInt below throws otherwise.
                                Map<String, Object> pageMap = JSONDataForm
                                        .getDataPage(responseInfo.result);

                                // Only the result code "01" is taken as data; any other code hides
                                // the footer and appends nothing.
                                if (JSONDataForm.getDataResult(
                                        responseInfo.result).equals("01")) {
                                    iTotalPage = Integer.parseInt(pageMap.get(
                                            "totalPage").toString());

                                    // Example: with the counter at 3, a reply for page 2 leaves it
                                    // at 3; a reply for page 3 while the counter is 2 raises it to
                                    // 3.
                                    iAbsolutePages = Math.max(iAbsolutePages, Integer.parseInt(pageMap
                                            .get("currentPage").toString()));
                                    // Both branches append the same rows. They differ only in the
                                    // footer, which is hidden on the last page and shown with 更多
                                    // otherwise.
                                    if (iAbsolutePages == iTotalPage) {
                                        for (int i = 0; i < enterList.size(); i++) {
                                            clia.addItem(enterList.get(i));
                                        }

                                        loadMoreText.setVisibility(View.GONE);
                                    }
                                    else {
                                        for (int i = 0; i < enterList.size(); i++) {
                                            clia.addItem(enterList.get(i));
                                        }

                                        loadMoreText.setText("更多");
                                        loadMoreText
                                                .setBackgroundResource(R.color.white);
                                        loadMoreText.setVisibility(View.VISIBLE);
                                    }

                                    // init resizes the selection map to the new row count, then
                                    // notify redraws the grid with the appended rows.
                                    clia.init();
                                    clia.notifyDataSetChanged();

                                }
                                else {
                                    publishProgress(null);
                                    //就隐藏  
                                    loadMoreText.setVisibility(View.GONE);

                                }

                                // Runs for every successful reply, whatever its result code.
                                // Nulling the field lets onResume and later replies tell that no
                                // dialog is open.
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                            }

                            // Handles network or server errors the same way as a non-01 result:
                            // nothing is appended, the footer is hidden and any open dialog is
                            // closed.
                            @Override
                            public void onFailure(HttpException error,
                                    String msg) {
                                System.out.println("错误");
                                System.out.println(msg);
                                System.out.println(error.getMessage());

                                publishProgress(null);
                                //就隐藏  
                                loadMoreText.setVisibility(View.GONE);
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                            }
                        });

            }
            catch (Exception ex) {
                // Covers only exceptions thrown while building and queuing the request; the
                // callbacks run later, outside this try.
                ex.printStackTrace();

            }

            // HttpUtils.send does not wait for the reply, so this returns as soon as the request
            // is queued.
            return null;
        }

    }

    /**
     * Backs the grid with a list of row maps plus isSelected, a map from row index to a selected
     * flag. Code that changes list must call init afterwards to keep the flags in step, and
     * notifyDataSetChanged to redraw.
     */
    class DataTiListItemAdapter extends BaseAdapter {
        private Context context = null;

        /**
         * Public so dataListTask can swap in a whole new list; getCount and getView always read
         * whichever list is current.
         */
        public List<Map<String, Object>> list = null;
        private LayoutInflater mInflater;
        private String[] fieldName = null;

        public DataTiListItemAdapter(Context context, List<Map<String, Object>> list,
                String[] from) {
            this.context = context;
            this.list = list;
            this.fieldName = from;

            mInflater = LayoutInflater.from(context);
            init();
        }

        /**
         * After init, keys run from 0 to list size minus one; addItem and clearItem do not update
         * it.
         */
        public HashMap<Integer, Boolean> isSelected;

        public void init() {
            isSelected = new HashMap<Integer, Boolean>();
            for (int i = 0; i < list.size(); i++) {
                isSelected.put(i, false);
            }
        }

        /**
         * Returns the first row whose flag is true, or null when none is selected or the list is
         * empty.
         */
        public Object getOneSelectedItem() {
            ArrayList<Map<String, Object>> item = new ArrayList<Map<String, Object>>();
            int i = 0;
            for (; i < list.size(); i++) {
                if (isSelected.get(i)) {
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
         * Indices come out in ascending order; an empty list gives an empty result.
         */
        public List<Integer> getSelectedItemIdx() {
            List<Integer> idxs = new ArrayList<Integer>();
            for (int i = 0; i < list.size(); i++) {
                if (isSelected.get(i)) {
                    idxs.add(i);
                }
            }

            return idxs;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        /**
         * Every row reports id 0.
         */
        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * Holds one cell's view references; the constructor sets fullWight from the screen width.
         */
        public class ViewHolder {
            public RelativeLayout rrgeek_item_layout = null;
            public RoundAngleImageView bgimageviews = null;
            public LinearLayout item_left = null;
            public LinearLayout item_right = null;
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

            public boolean fullWight = false;

            public ViewHolder() {
                // getScreenWidthD6 divides the width by 6 with integer division, so this holds
                // from 726 pixels wide. Example: 720 gives 120 and stays false; 1080 gives 180 and
                // sets true.
                if (getScreenWidthD6(mContext) > 120) {
                    fullWight = true;
                }
            }
        }

        /**
         * Reuses convertView only to skip inflation. Every call makes a new ViewHolder, looks up
         * all child views again and sets fresh listeners that capture this row's map and position.
         * It then fills in text, icons, images and sizes.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holds the incoming view so the inflate check still sees whether the grid passed one,
            // even after convertView is reassigned.
            final View temView = convertView;

            final Map<String, Object> dataMap = list.get(position);

            ViewHolder holder = null;
            boolean fullWight = false;

            // 每次都重新绑定控件和点击事件，避免复用视图时点击到旧数据
            if (true) {
                holder = new ViewHolder();

                if (temView == null) {
                    convertView = mInflater.inflate(
                            R.layout.jcsh_rrgeek_item2, null);
                }

                holder.rrgeek_item_layout = (RelativeLayout) convertView
                        .findViewById(R.id.rrgeek_item_layout);
                holder.bgimageviews = (RoundAngleImageView) convertView
                        .findViewById(R.id.bgimageviews);

                holder.item_left = (LinearLayout) convertView.findViewById(R.id.item_left);
                holder.item_right = (LinearLayout) convertView.findViewById(R.id.item_right);

                holder.texttitle = (TextView) convertView
                        .findViewById(R.id.textviews);

                holder.textdesc = (TextView) convertView
                        .findViewById(R.id.textdesc);

                holder.textpeople = (TextView) convertView
                        .findViewById(R.id.textpeople);

                holder.imageviews = (CircleImageView) convertView
                        .findViewById(R.id.imageviews);

                holder.textpeople2 = (TextView) convertView
                        .findViewById(R.id.textpeople2);
                holder.textpeople3 = (TextView) convertView
                        .findViewById(R.id.textpeople3);
                holder.textpeople4 = (TextView) convertView
                        .findViewById(R.id.textpeople4);

                holder.arrows = (ImageView) convertView
                        .findViewById(R.id.arrows);

                holder.geeklevel_v = (ImageView) convertView
                        .findViewById(R.id.geeklevelv);
                holder.geeklevel_n1 = (ImageView) convertView
                        .findViewById(R.id.geekleveln1);
                holder.geeklevel_n2 = (ImageView) convertView
                        .findViewById(R.id.geekleveln2);
                holder.geeklevel_diamond = (ImageView) convertView
                        .findViewById(R.id.geekleveldiamond);

                holder.arrows.setFocusable(true);
                holder.arrows.setFocusableInTouchMode(true);

                holder.rrgeek_item_layout
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Log.e("RRGeeks", "item_left.click");
                                Intent intent = new Intent();

                                // String.valueOf turns a missing key into the text null, so a row
                                // without ACTIVTY_ID or USER_ID sends "null" rather than an empty
                                // string.
                                String sysno = "" + String.valueOf(dataMap.get("ACTIVTY_ID"));
                                String userid = "" + String.valueOf(dataMap.get("USER_ID"));

                                // isattention is compared to Y ignoring case; any other
                                // value or a missing key is sent as false.
                                Object isatt = dataMap.get("isattention");

                                if (isatt != null && isatt.toString().equalsIgnoreCase("Y")) {
                                    intent.putExtra("ISATTENTION", true);
                                }
                                else {
                                    intent.putExtra("ISATTENTION", false);
                                }
                                intent.putExtra("userid", userid);
                                intent.putExtra("sysno", sysno);
                                // The row's grid position goes along as iconTempIndex.
                                intent.putExtra("iconTempIndex", position);
                                intent.setClass(mContext, RRGeekPersonalActivity.class);
                                startActivity(intent);
                            }
                        });

                // The right half only logs; its listener does not start the profile screen.
                holder.item_right.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Log.e("RRGeeks", "arrows.click");

                    }

                });

                convertView.setTag(holder);

                int i = position % 2;
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (dataMap != null) {

                // A missing NAME shows the text null, because string concatenation turns null into
                // "null".
                holder.texttitle.setText("" + dataMap.get("NAME"));
                if (dataMap.get("ATTENTION") != null)
                    holder.textdesc.setText("" + dataMap.get("ATTENTION"));
                else
                    holder.textdesc.setText("");

                Object o = dataMap.get("LABEL");
                // Labels of 4 characters or fewer show nothing. Longer ones have full-width commas
                // turned into ASCII commas and show at most the first two parts. Example:
                // run,swim,read becomes run,swim, while a label with no comma shows whole.
                if (o != null && o.toString().length() > 4) {
                    String s = o.toString().replace("，", ",");
                    String[] splits = s.split(",");
                    if (splits.length > 1)
                        holder.textpeople.setText(splits[0] + "," + splits[1]);
                    else
                        holder.textpeople.setText("" + splits[0]);
                }
                else
                    holder.textpeople.setText("");

                fullWight = holder.fullWight;

                Object objIsattention = dataMap.get("isattention");

                // The same case-insensitive Y test as the click handler picks which of two icons
                // the arrow shows.
                if (objIsattention != null
                        && objIsattention.toString()
                                .equalsIgnoreCase("Y")) {
                    holder.arrows.setImageResource(R.drawable.interesting);
                }
                else {
                    holder.arrows
                            .setImageResource(R.drawable.interest_none);
                }

                // Every branch sets the same placeholder, so each cell shows it until the remote
                // background loads.
                if (position == 0)
                    holder.bgimageviews
                            .setImageResource(R.drawable.default_img_bg_small);
                else if (position == 1)
                    holder.bgimageviews
                            .setImageResource(R.drawable.default_img_bg_small);
                else if (position == 2)
                    holder.bgimageviews
                            .setImageResource(R.drawable.default_img_bg_small);
                else if (position == 3)
                    holder.bgimageviews
                            .setImageResource(R.drawable.default_img_bg_small);
                else if (position == 4)
                    holder.bgimageviews
                            .setImageResource(R.drawable.default_img_bg_small);
                else if (position == 5)
                    holder.bgimageviews
                            .setImageResource(R.drawable.default_img_bg_small);
                else
                    holder.bgimageviews
                            .setImageResource(R.drawable.default_img_bg_small);

                // Reset first, because a recycled cell would otherwise keep the previous row's
                // head image when this row has no usable PICHEAD.
                holder.imageviews.setImageDrawable(getResources().getDrawable(
                        R.drawable.default_head_pic));

                // PICHEAD must be a String or absent, since the cast throws for other types; a URL
                // of one character or less keeps the default head.
                String iconurl = (String) dataMap.get("PICHEAD");
                if (iconurl != null && iconurl.length() > 1)
                    getPostImage(context, holder.imageviews, iconurl);

                // 获取背景图片路径

                Object picture = dataMap.get("PICTURE");

                // The upper-case key wins; the lower-case one is read only when PICTURE is absent
                // or null.
                if (picture == null)
                    picture = dataMap.get("picture");

                String headurl = "" + picture;
                if (headurl != null && headurl.length() > 1)
                    getPostImage(context, holder.bgimageviews, headurl);

                // Each cell is a square half the screen wide; on a 1080-pixel screen the layout
                // gets 540 by 540.
                int i = getScreenWidth(context) / 2;

                ViewGroup.LayoutParams layoutParams = holder.rrgeek_item_layout.getLayoutParams();
                layoutParams.width = i;
                layoutParams.height = i;
                holder.rrgeek_item_layout
                        .setLayoutParams(layoutParams);

                // The head image is a square of width/6/2 with integer division: 1080 gives 180,
                // then 90 pixels.
                i = getScreenWidthD6(context) / 2;
                int height = getScreenWidthD6(context) / 2;

                ViewGroup.LayoutParams lp = holder.imageviews
                        .getLayoutParams();
                lp.width = i;
                lp.height = height;
                holder.imageviews.setLayoutParams(lp);
                holder.imageviews.setScaleType(ImageView.ScaleType.CENTER_CROP);

            }

            return convertView;
        }

        /**
         * Appends only; callers must then call init and notifyDataSetChanged, as the HTTP callback
         * does.
         */
        public void addItem(Map<String, Object> it) {
            list.add(it);
        }

        public void clearItem() {
            // Swaps in a new empty list and tells the grid; the selection map is not refreshed here.
            list = new ArrayList<Map<String, Object>>();
            notifyDataSetChanged();
        }

    }

    /**
     * Opens the city chooser with request code 1, the code that onActivityResult answers by
     * reloading page 1.
     */
    private class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // 选择地址
            if (v.getId() == R.id.Search_city_txt) {
                Intent intent = new Intent(mContext, CityActivity.class);
                startActivityForResult(intent, 1);
            }

        }

    }

    /**
     * 取图片
     */
    public void getPostImage(final Context context, ImageView imageview,
            String imgUrl) {
        // A new BitmapUtils is made for each call. It loads and sets the image asynchronously, so
        // getView returns before the picture appears.
        BitmapUtils bitmapUtils = new BitmapUtils(context);

        BitmapDisplayConfig bigPicDisplayConfig = new BitmapDisplayConfig();
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving memory at the
        // cost of alpha; the max size caps decoding at the screen size.
        bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
        bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils
                .getScreenSize(context));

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

        System.out.println(imgUrl);
        bitmapUtils.display(imageview, imgUrl, bigPicDisplayConfig, callback);
    }

    /**
     * 获得屏幕的宽度
     */
    @SuppressWarnings("deprecation")
    public static int getScreenWidth(Context context) {
        // Returns the default display's width in pixels through the deprecated Display.getWidth,
        // hence the suppression.
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display display = manager.getDefaultDisplay();

        return display.getWidth();
    }

    @SuppressWarnings("deprecation")
    public static int getScreenWidthD6(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display display = manager.getDefaultDisplay();

        // Integer division: 1080 gives 180, 1000 gives 166.
        return display.getWidth() / 6;
    }

    @SuppressWarnings("deprecation")
    public static int getScreenHeightD6(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display display = manager.getDefaultDisplay();

        return display.getWidth() / 6;
    }

    /**
     * Only request code 1 is handled, and it runs whatever resultCode and data hold. It resets
     * paging, empties the grid and fetches page 1 without a progress dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 1:
                iAbsolutePages = 1;
                iTotalPage = 1;
                recPerPage = 15;
                clia.clearItem();
                new dataListTask(mContext, iAbsolutePages).execute();
                break;
        }
    }

    /**
     * Every resume discards the loaded rows and starts again from page 1, so returning to the
     * fragment always shows a fresh first page.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (clia != null) {
            clia.clearItem();
        }

        // The dialog stays up until the request's success or failure callback dismisses it; the
        // dialog of an earlier resume whose reply has not come yet is closed first.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = CustomProgressDialog2.createDialog(mContext);
        progressDialog.show();

        // iTotalPage keeps its old value; the page-1 reply overwrites it.
        iAbsolutePages = 1;
        new dataListTask(mContext, iAbsolutePages).execute();
    }
}
