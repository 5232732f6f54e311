package cn.velvofen.app.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.Backend;
import backend.Host;
import cn.velvofen.app.MainActivity;
import cn.velvofen.app.R;
import cn.velvofen.app.footprint.FootprintTitleWindow;
import cn.velvofen.app.other.adapter.RaidersBaseAdapter;
import cn.velvofen.app.other.utils.DataFromWeb;

import com.lidroid.xutils.BitmapUtils;
import com.ralbetor.weipinyou.beans.ListItem;
import com.ralbetor.weipinyou.fragment.RaidersFirstPageListFragment;
import com.ralbetor.weipinyou.xlistview.XListView;

@RunWith(RobolectricTestRunner.class)
public class RaidersTest {
	private static final String DEVICE = "860000000000020";
	private Backend backend;
	private Intent main;
	private String userId;

	@Before
	public void setUp() throws Exception {
		backend = Host.backend();
		// a user who has named himself, as favourites and comments ask
		Map<String, Object> user = new LinkedHashMap<String, Object>();
		user.put("USER_ID", "USER_ME");
		user.put("NAME", "小青");
		user.put("NUMBER", DEVICE);
		backend.table("users").add(user);
		main = Host.start(DEVICE);
		userId = "USER_ME";
	}

	@Test
	public void discoverTabShowsTheCategoriesAndOneOpensItsGuides() throws Exception {
		Guides.guide(userId, "自驾环岛", "自驾游", "海口", true, 1);
		Guides.guide(userId, "老街美食", "美食游", "青岛", true, 1);
		Guides.guide(userId, "还没发布", "自驾游", "青岛", false, 1);
		MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		home.findViewById(R.id.main_tab_find).performClick();
		RaidersActivity raiders = (RaidersActivity) start(RaidersActivity.class, shadowOf(home).getNextStartedActivity());
		GridView grid = (GridView) raiders.findViewById(R.id.gridview);
		assertEquals(12, grid.getAdapter().getCount());
		View tile = grid.getAdapter().getView(1, null, grid);
		assertEquals("自驾游", ((TextView) tile.findViewById(R.id.categoryitemname)).getText().toString());
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals(R.drawable.radierslist_duxingke,
				shadowOf(((ImageView) first.findViewById(R.id.categoryitemimg)).getDrawable()).getCreatedFromResId());

		grid.performItemClick(tile, 1, 0);
		RaidersListActivity list = (RaidersListActivity) start(RaidersListActivity.class,
				shadowOf(raiders).getNextStartedActivity());
		Host.waitFor(() -> rows(list) == 1);
		assertEquals("自驾环岛", title(list, 0));
	}

	@Test
	public void destinationReachesTheCityGuides() throws Exception {
		Guides.guide(userId, "日照看海", "自由行", "日照", true, 1);
		Guides.guide(userId, "青岛啤酒", "美食游", "青岛", true, 1);
		long shown = System.currentTimeMillis();
		RaidersActivity raiders = Robolectric.buildActivity(RaidersActivity.class).setup().get();
		raiders.findViewById(R.id.distance).performClick();
		Activity provinces = start(RaidersDistanceActivity.class, shadowOf(raiders).getNextStartedActivity());
		Activity cities = start(RaidersDistanceCityActivity.class, click(provinces, 1));
		// the guide home's eleven delayed tiles (1.5 s each) load beside the destinations, not before them
		assertTrue(System.currentTimeMillis() - shown < 11 * 1500);
		assertEquals("山东", ((TextView) cities.findViewById(R.id.activity_title)).getText().toString());
		RaidersListActivity list = (RaidersListActivity) start(RaidersListActivity.class, click(cities, 6));
		assertEquals("日照", ((TextView) list.findViewById(R.id.activity_title)).getText().toString());
		Host.waitFor(() -> rows(list) == 1);
		assertEquals("日照看海", title(list, 0));
	}

	@Test
	public void listLoadsTheNextPageOnce() throws Exception {
		for (int i = 0; i < 12; i++) {
			Guides.guide(userId, "攻略" + i, "自由行", "青岛", true);
		}
		RaidersListActivity list = Robolectric
				.buildActivity(RaidersListActivity.class, new Intent().putExtra("categoryname", "全部")).setup().get();
		Host.waitFor(() -> rows(list) == 10);
		assertEquals("攻略11", title(list, 0));
		list.findViewById(R.id.xlistview_footer_content).performClick();
		Host.waitFor(() -> rows(list) == 12);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		Host.waitFor(() -> !(Boolean) ReflectionHelpers.getField(
				list.findViewById(R.id.xList), "mLoading"));
		assertEquals(12, rows(list));
		assertEquals("攻略0", title(list, 11));
	}

	@Test
	public void detailShowsTheGuideAndTogglesTheFavourite() throws Exception {
		String id = Guides.guide("USER_OTHER", "崂山一日", "摄影游", "青岛", true, 2);
		RaidersListActivity list = Robolectric
				.buildActivity(RaidersListActivity.class, new Intent().putExtra("categoryname", "全部")).setup().get();
		Host.waitFor(() -> rows(list) == 1);
		Intent detailIntent = clickRow(list);
		// another's guide opens for reading, however often it is tapped
		assertFalse(clickRow(list).getBooleanExtra("editable", false));
		RaidersDetailHtmlActivity detail = (RaidersDetailHtmlActivity) start(RaidersDetailHtmlActivity.class, detailIntent);
		assertEquals(View.GONE, detail.findViewById(R.id.mdetails_edit).getVisibility());
		String url = shadowOf((WebView) detail.findViewById(R.id.detail_acti_part1)).getLastLoadedUrl();
		String html = Host.read(url);
		assertTrue(html.contains("崂山一日") && html.contains("景点1") && html.contains("第1天的行程"));

		detail.findViewById(R.id.pub_collection).performClick();
		Host.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(id, backend.find("collect", "user_id", userId).get("object_id"));
		detail.findViewById(R.id.pub_collection).performClick();
		Host.waitFor(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(backend.find("collect", "user_id", userId));
	}

	@Test
	public void commentsAreListedAndPosted() throws Exception {
		String id = Guides.guide(userId, "八大关", "摄影游", "青岛", true, 1);
		Map<String, Object> comment = new LinkedHashMap<String, Object>();
		comment.put("raider_id", id);
		comment.put("username", "路人");
		comment.put("discuss", "<p>很实用</p>");
		comment.put("createtime", 1448159442000L);
		backend.table("comments").add(comment);
		RaidersDetailHtmlActivity detail = Robolectric.buildActivity(RaidersDetailHtmlActivity.class,
				new Intent().putExtra("raidersid", id)).setup().get();
		detail.findViewById(R.id.mdetails_userpl).performClick();
		RaidersDiscussActivity discuss = (RaidersDiscussActivity) start(RaidersDiscussActivity.class,
				shadowOf(detail).getNextStartedActivity());
		ListView comments = (ListView) discuss.findViewById(R.id.download_list);
		Host.waitFor(() -> comments.getAdapter().getCount() == 1);
		View row = comments.getAdapter().getView(0, null, comments);
		assertEquals("很实用", ((TextView) row.findViewById(R.id.textviews)).getText().toString());

		discuss.findViewById(R.id.mdetails_userpl).performClick();
		FootprintTitleWindow popup = (FootprintTitleWindow) shadowOf(discuss.getApplication()).getLatestPopupWindow();
		((TextView) popup.getContentView().findViewById(R.id.title_et)).setText("收藏了");
		popup.getContentView().findViewById(R.id.confirm).performClick();
		Host.waitFor(() -> comments.getAdapter().getCount() == 2);
		assertEquals("小青", backend.table("comments").get(1).get("username"));
	}

	@Test
	public void categoryWithoutGuidesShowsAnEmptyList() throws Exception {
		Guides.guide(userId, "别的类型", "美食游", "青岛", true, 1);
		RaidersListActivity list = Robolectric
				.buildActivity(RaidersListActivity.class, new Intent().putExtra("categoryname", "探险游")).setup().get();
		Dialog loading = ShadowDialog.getLatestDialog();
		Host.waitFor(() -> !loading.isShowing());
		assertEquals(0, rows(list));
	}

	@Test
	public void shandongListsItsEighthCity() throws Exception {
		Activity cities = Robolectric.buildActivity(RaidersDistanceCityActivity.class,
				new Intent().putExtra("provincename", "山东")).setup().get();
		GridView grid = (GridView) cities.findViewById(R.id.xList);
		Host.waitFor(() -> grid.getAdapter().getCount() > 0);
		assertEquals(8, grid.getAdapter().getCount());
		View last = grid.getAdapter().getView(7, null, grid);
		assertEquals("曲阜", ((TextView) last.findViewById(R.id.categoryitemname)).getText().toString());
	}

	@Test
	public void guideListFragmentShowsEachFieldAndSampleRowsWhenTheRequestFails() throws Exception {
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		RaidersFirstPageListFragment fragment = new RaidersFirstPageListFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		assertNotNull(fragment.getView());

		ListItem guide = new ListItem();
		guide.setCity("青岛");
		guide.setTitle("崂山一日");
		RaidersBaseAdapter adapter = new RaidersBaseAdapter(host, Arrays.asList(guide), new BitmapUtils(host));
		View row = adapter.getView(0, null, null);
		assertEquals("青岛", ((TextView) row.findViewById(R.id.raiders_title_city)).getText().toString());
		assertEquals("崂山一日", ((TextView) row.findViewById(R.id.raiders_title)).getText().toString());

		// a failed refresh brings the sample rows without holding the main thread for their pause
		new DataFromWeb(host, new XListView(host, null), adapter);
		fragment.onRefresh();
		long[] last = { System.currentTimeMillis() }, longest = { 0 };
		Host.waitFor(() -> {
			longest[0] = Math.max(longest[0], System.currentTimeMillis() - last[0]);
			last[0] = System.currentTimeMillis();
			return adapter.getCount() == 100;
		});
		assertTrue(longest[0] < 3000);
	}

	private static Activity start(Class<? extends Activity> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Taps a cell of a destination grid once its cells are there; gives the screen it opens. */
	private static Intent click(Activity activity, int position) {
		GridView grid = (GridView) activity.findViewById(R.id.xList);
		Host.waitFor(() -> grid.getAdapter().getCount() > position);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static Intent clickRow(RaidersListActivity list) {
		ListView view = (ListView) list.findViewById(R.id.xList);
		view.performItemClick(view.getAdapter().getView(1, null, view), 1, 0);
		return shadowOf(list).getNextStartedActivity();
	}

	private static int rows(RaidersListActivity list) {
		return wrapped(list).getCount();
	}

	private static String title(RaidersListActivity list, int row) {
		ListView view = (ListView) list.findViewById(R.id.xList);
		return ((TextView) wrapped(list).getView(row, null, view).findViewById(R.id.textname)).getText().toString();
	}

	private static android.widget.ListAdapter wrapped(RaidersListActivity list) {
		return ((HeaderViewListAdapter) ((ListView) list.findViewById(R.id.xList)).getAdapter()).getWrappedAdapter();
	}
}
