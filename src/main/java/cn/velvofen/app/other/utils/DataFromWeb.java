/*
 * Fetches a JSON list by HTTP GET and shows it in a refreshable list view, sharing the view,
 * adapter and last response through static fields. The constructor must run before getJsonFromUrl,
 * because setData writes to the adapter and view stored there. A successful reply is parsed at
 * once. A failed one is replaced by generated sample data, which is built on a worker thread and
 * posted back to the main looper. Either way, setData expects an object whose "list" key holds the
 * items.
 */
package cn.velvofen.app.other.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.velvofen.app.other.adapter.RaidersBaseAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ralbetor.weipinyou.beans.ListItem;
import com.ralbetor.weipinyou.xlistview.XListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataFromWeb {

	private static String json;
	private static XListView listview;
	private static RaidersBaseAdapter adapter;
	private static List<ListItem> lists = new ArrayList<ListItem>();
	private Context con;

	public DataFromWeb(Context con, XListView listview,
			RaidersBaseAdapter adapter) {
		this.listview = listview;
		this.adapter = adapter;
		this.con = con;
	}

	public static void getJsonFromUrl(String url) {
		HttpUtils httpUtils = new HttpUtils();

		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						json = responseInfo.result;
						setData(json);

					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println(msg);
						// On failure, generated sample data is shown instead, so the list still
						// refreshes and stops its spinners.
						// Building it pauses, so it is built off the main thread and handed back.
						new Thread() {
							@Override
							public void run() {
								json = getSampleJson();
								System.out.println(json);
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										setData(json);
									}
								});
							}
						}.start();
					}
				});
	}

	private static void setData(String json) {
		// Parses the top-level object as a map of item lists and keeps only the "list" entry. If
		// that key is absent, lists becomes null and is handed to the adapter as is.
		lists = JSON.parseObject(json,
				new TypeReference<Map<String, List<ListItem>>>() {
				}).get("list");
		adapter.setList(lists);
		adapter.notifyDataSetChanged();
		// Both indicators are stopped, so the spinner ends whichever gesture started the request.
		listview.stopRefresh();
		listview.stopLoadMore();
	}

	// Builds sample data used when the request fails
	private static String getSampleJson() {
		try {
			// An interrupt only prints the trace, and the data is still built.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Map<String, Object> Map = new HashMap<String, Object>();
		List<ListItem> l = new ArrayList<ListItem>();
		// Builds 100 items that are identical apart from their time stamp, which is the current
		// time in yyyy-MM-dd HH:mm:ss form.
		for (int i = 0; i < 100; i++) {
			ListItem item = new ListItem();
			item.setCity("青岛");
			item.setTitle("会当凌绝顶，一览众山小。");
			item.setDescription("会当凌绝顶，一览众山小。会当凌绝顶，一览众山小。会当凌绝顶，一览众山小。"
					+ "会当凌绝顶，一览众山小。会当凌绝顶，一览众山小。会当凌绝顶，一览众山小。会当凌绝顶，一览众山小。"
					+ "会当凌绝顶，一览众山小。会当凌绝顶，一览众山小。会当凌绝顶，一览众山小。会当凌绝顶，一览众山小。");
			item.setCategory("穷游");
			item.setPrice("150/天");
			item.setDays("3天");
			item.setSecondCategory("亲子游");
			item.setImageViewUrl("http://a2.att.hudong.com/18/84/300000176262127483840709328.jpg");
			item.setAuthor("孙燕姿");
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date();
			item.setTime(df.format(date));
			l.add(item);
		}
		// Wrapping the items under "list" lets setData read them back the same way as a server
		// reply.
		Map.put("list", l);
		return JSON.toJSONString(Map);
	}
	
}
