/*
 * Robolectric tests that drive the guide screens (category grid, destination pickers, guide list,
 * detail page, day pages and comments) against the Backend that Host provides. Each test seeds a
 * named user, and often guides made through Guides.guide, then builds activities. It follows the
 * intent each screen starts through start, click or clickRow, which first check the target class.
 * Loads are asynchronous, so Host.waitFor polls until adapters, views, toasts or backend tables
 * reach the expected state. Some tests swap a backend route for a lambda that records the
 * currentPage each request sends and chooses an empty, failed or null reply, to check paging and
 * retry behaviour.
 */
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
import android.os.Looper;
import android.view.MotionEvent;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import backend.Backend;
import backend.Host;
import cn.velvofen.app.MainActivity;
import cn.velvofen.app.R;
import cn.velvofen.app.activities.ActSignUp;
import cn.velvofen.app.footprint.FootprintTitleWindow;
import cn.velvofen.app.other.adapter.RaidersBaseAdapter;
import cn.velvofen.app.other.utils.DataFromWeb;
import cn.velvofen.app.util.Config;

import com.lidroid.xutils.BitmapUtils;
import com.ralbetor.weipinyou.beans.ListItem;
import com.ralbetor.weipinyou.fragment.RaidersFirstPageListFragment;
import com.ralbetor.weipinyou.xlistview.XListView;

/**
 * Runs under Robolectric, so activities, dialogs, toasts and popups are simulated in the JVM and
 * inspected through shadowOf.
 */
@RunWith(RobolectricTestRunner.class)
public class RaidersTest {
	/**
	 * Used both as the seeded user's NUMBER and as the argument to Host.start.
	 */
	private static final String DEVICE = "860000000000020";
	/**
	 * Taken anew in each setUp. Tests add rows to its tables and replace its routes for single
	 * requests.
	 */
	private Backend backend;
	/**
	 * Intent from Host.start(DEVICE). Only the first test uses it, to build MainActivity.
	 */
	private Intent main;
	/**
	 * Matches the seeded USER_ID, so guides made with it belong to that user and favourites are
	 * looked up under it in the collect table.
	 */
	private String userId;

	/**
	 * The user row is added to the users table before Host.start(DEVICE) is called.
	 */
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
		// Two published guides in different categories plus an unpublished 自驾游 one. A single 自驾游
		// row later shows that the list filters out both the other category and the unpublished
		// guide.
		Guides.guide(userId, "自驾环岛", "自驾游", "海口", true, 1);
		Guides.guide(userId, "老街美食", "美食游", "青岛", true, 1);
		Guides.guide(userId, "还没发布", "自驾游", "青岛", false, 1);
		MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		home.findViewById(R.id.main_tab_find).performClick();
		RaidersActivity raiders = (RaidersActivity) start(RaidersActivity.class, shadowOf(home).getNextStartedActivity());
		GridView grid = (GridView) raiders.findViewById(R.id.gridview);
		// The category grid has twelve tiles whether or not any guides exist.
		assertEquals(12, grid.getAdapter().getCount());
		View tile = grid.getAdapter().getView(1, null, grid);
		assertEquals("自驾游", ((TextView) tile.findViewById(R.id.categoryitemname)).getText().toString());
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals(R.drawable.radierslist_duxingke,
				shadowOf(((ImageView) first.findViewById(R.id.categoryitemimg)).getDrawable()).getCreatedFromResId());

		// Tapping tile 1 (自驾游) must start RaidersListActivity. The guide list then loads
		// asynchronously, hence the wait.
		grid.performItemClick(tile, 1, 0);
		RaidersListActivity list = (RaidersListActivity) start(RaidersListActivity.class,
				shadowOf(raiders).getNextStartedActivity());
		Host.waitFor(() -> rows(list) == 1);
		assertEquals("自驾环岛", title(list, 0));
	}

	@Test
	public void guideHomeLeftBeforeItsBannerStartsKeepsNoTimer() throws Exception {
		// Background AsyncTasks queue on this executor and run only when runNext is called, so the
		// activity can be paused and stopped before any of them finish.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		ActivityController<RaidersActivity> home = Robolectric.buildActivity(RaidersActivity.class).setup();
		home.pause().stop();
		// the banner's task, queued before the tiles' delayed loads, answers only now
		background.runNext();
		// Idling the main looper delivers the finished task's result to the stopped activity.
		shadowOf(Looper.getMainLooper()).idle();
		// Read by reflection: the scheduledExecutorService field is still null after the late
		// result, so no timer was created.
		assertNull(ReflectionHelpers.getField(home.get(), "scheduledExecutorService"));
	}

	@Test
	public void dialogHandsTheNextDayBack() {
		// dayNum 2 goes in. The assertions below expect 3 back, with the same raider_ID and
		// RESULT_OK.
		RaidersDialog dialog = Robolectric.buildActivity(RaidersDialog.class,
				new Intent().putExtra("raider_ID", "GLPK_1").putExtra("dayNum", 2)).setup().get();
		dialog.findViewById(R.id.nextday).performClick();
		assertTrue(dialog.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		assertEquals(3, shadowOf(dialog).getResultIntent().getIntExtra("dayNum", 0));
		assertEquals("GLPK_1", shadowOf(dialog).getResultIntent().getStringExtra("raider_ID"));
	}

	@Test
	public void destinationReachesTheCityGuides() throws Exception {
		Guides.guide(userId, "日照看海", "自由行", "日照", true, 1);
		Guides.guide(userId, "青岛啤酒", "美食游", "青岛", true, 1);
		// Taken before RaidersActivity is built, so the bound below covers the whole walk to the
		// city list. With eleven tiles at 1.5 s each, the bound is 16500 ms.
		long shown = System.currentTimeMillis();
		RaidersActivity raiders = Robolectric.buildActivity(RaidersActivity.class).setup().get();
		raiders.findViewById(R.id.distance).performClick();
		Activity provinces = start(RaidersDistanceActivity.class, shadowOf(raiders).getNextStartedActivity());
		// Province cell 1 opens the cities of 山东, as the title check confirms.
		Activity cities = start(RaidersDistanceCityActivity.class, click(provinces, 1));
		// the guide home's eleven delayed tiles (1.5 s each) load beside the destinations, not before them
		assertTrue(System.currentTimeMillis() - shown < 11 * 1500);
		assertEquals("山东", ((TextView) cities.findViewById(R.id.activity_title)).getText().toString());
		// City cell 6 is 日照. Only 日照看海 may be listed, not the 青岛 guide.
		RaidersListActivity list = (RaidersListActivity) start(RaidersListActivity.class, click(cities, 6));
		assertEquals("日照", ((TextView) list.findViewById(R.id.activity_title)).getText().toString());
		Host.waitFor(() -> rows(list) == 1);
		assertEquals("日照看海", title(list, 0));
	}

	@Test
	public void listLoadsTheNextPageOnce() throws Exception {
		RaidersListActivity list = twelveGuidesListed();
		// Newest first: the last guide made, 攻略11, heads the first page of ten.
		assertEquals("攻略11", title(list, 0));
		// The footer click loads page two, which adds the remaining two guides (10 + 2 = 12).
		list.findViewById(R.id.xlistview_footer_content).performClick();
		Host.waitFor(() -> rows(list) == 12);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		// A second footer click has nothing left to fetch. Waiting for mLoading to clear, then
		// finding twelve rows with 攻略0 last, shows no page was added twice.
		Host.waitFor(() -> !(Boolean) ReflectionHelpers.getField(
				list.findViewById(R.id.xList), "mLoading"));
		assertEquals(12, rows(list));
		assertEquals("攻略0", title(list, 11));
	}

	@Test
	public void listGetsOverABrokenOrFailedReply() throws Exception {
		RaidersListActivity list = twelveGuidesListed();
		// the next page answers with nothing, then not at all
		List<String> pages = new CopyOnWriteArrayList<String>();
		// From here on every all-guides request is logged by its currentPage. The first gets an
		// empty body and later ones get null.
		backend.route(Config.raidersAll, r -> {
			pages.add(r.get("currentPage"));
			return pages.size() == 1 ? "" : null;
		});
		ListView view = (ListView) list.findViewById(R.id.xList);
		for (int i = 1; i <= 3; i++) {
			int sent = i;
			list.findViewById(R.id.xlistview_footer_content).performClick();
			// Each round waits until the request has arrived and the list's mLoading flag is
			// false, so the next footer click is not ignored as a load in progress.
			Host.waitFor(() -> pages.size() == sent && !(Boolean) ReflectionHelpers.getField(view, "mLoading"));
		}
		// All three tries ask for page 2: a failed page does not move the page counter forward.
		assertEquals(Arrays.asList("2", "2", "2"), pages);

		// dragged down to the top, then pulled down there and let go: a refresh
		for (int pull = 0; pull < 2; pull++) {
			// Fake touch events straight into the list's onTouchEvent: down at y 100, move to y
			// 1100, up at y 1100.
			view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 100, 0));
			view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 1100, 0));
			view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 1100, 0));
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Four requests means the pulls produced exactly one refresh. It also goes unanswered, and
		// the ten rows already shown stay.
		Host.waitFor(() -> pages.size() == 4 && !(Boolean) ReflectionHelpers.getField(view, "mRefreshing"));
		assertEquals(10, rows(list));
	}

	@Test
	public void listDropsAGuideDeletedMeanwhile() throws Exception {
		Guides.guide(userId, "要删的", "自由行", "青岛", true, 1);
		ActivityController<RaidersListActivity> list = Robolectric
				.buildActivity(RaidersListActivity.class, new Intent().putExtra("categoryname", "全部")).setup();
		Host.waitFor(() -> rows(list.get()) == 1);
		// Stopped, then the guides table is emptied, then restarted. Reaching zero rows shows the
		// list reloads when it comes back to the front.
		list.pause().stop();
		backend.table("guides").clear();
		list.restart().resume();
		Host.waitFor(() -> rows(list.get()) == 0);
	}

	@Test
	public void detailShowsTheGuideAndTogglesTheFavourite() throws Exception {
		// Owned by USER_OTHER rather than the seeded user, with one day holding two photos.
		String id = Guides.guide("USER_OTHER", "崂山一日", "摄影游", "青岛", true, 2);
		RaidersListActivity list = Robolectric
				.buildActivity(RaidersListActivity.class, new Intent().putExtra("categoryname", "全部")).setup().get();
		Host.waitFor(() -> rows(list) == 1);
		// getNextStartedActivity removes the intent it returns, so each clickRow call needs its
		// own tap. This intent is kept for opening the detail.
		Intent detailIntent = clickRow(list);
		// another's guide opens for reading, however often it is tapped
		assertFalse(clickRow(list).getBooleanExtra("editable", false));
		RaidersDetailHtmlActivity detail = (RaidersDetailHtmlActivity) start(RaidersDetailHtmlActivity.class, detailIntent);
		assertEquals(View.GONE, detail.findViewById(R.id.mdetails_edit).getVisibility());
		// The WebView's last loaded URL is fetched through Host.read. The page must hold the title
		// and the spot title and text that Guides.guide stored.
		String url = shadowOf((WebView) detail.findViewById(R.id.detail_acti_part1)).getLastLoadedUrl();
		String html = Host.read(url);
		assertTrue(html.contains("崂山一日") && html.contains("景点1") && html.contains("第1天的行程"));

		// The first tap favourites the guide: a collect row for userId whose object_id is the
		// guide id. The second tap removes that row.
		detail.findViewById(R.id.pub_collection).performClick();
		Host.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(id, backend.find("collect", "user_id", userId).get("object_id"));
		detail.findViewById(R.id.pub_collection).performClick();
		Host.waitFor(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(backend.find("collect", "user_id", userId));
	}

	@Test
	public void detailTakesAnEleventhSignUpForAnEventWithoutHeadCountOrCover() throws Exception {
		// An event row with no head-count or cover field, published and created now, plus ten
		// sign-ups under the same ACTIVTY_ID.
		Map<String, Object> act = row(null, "ACTIVTY_ID", "ACTIVTY_A");
		act.put("acttitle", "崂山徒步");
		act.put("ispublish", "1");
		act.put("createtime", System.currentTimeMillis());
		backend.table("acts").add(act);
		for (int i = 0; i < 10; i++) {
			backend.table("act_signups").add(row(null, "ACTIVTY_ID", "ACTIVTY_A"));
		}
		RaidersDetailHtmlActivity detail = Robolectric.buildActivity(RaidersDetailHtmlActivity.class,
				new Intent().putExtra("raidersid", "GLPK_1")).setup().get();
		TextView count = (TextView) detail.findViewById(R.id.details_actpeple);
		// Ten sign-ups and no limit show as 10/不限.
		Host.waitFor(() -> "10/不限".equals(count.getText().toString()));
		detail.findViewById(R.id.mdetails_usercy).performClick();
		Intent signUp = shadowOf(detail).getNextStartedActivity();
		assertEquals(ActSignUp.class.getName(), signUp.getComponent().getClassName());
		// Returning from ActSignUp with result code 100 and no data raises the count to 11 at
		// once, without another load.
		shadowOf(detail).receiveResult(signUp, 100, null);
		assertEquals("11/不限", count.getText().toString());
	}

	@Test
	public void commentsAreListedAndPosted() throws Exception {
		String id = Guides.guide(userId, "八大关", "摄影游", "青岛", true, 1);
		Map<String, Object> comment = new LinkedHashMap<String, Object>();
		comment.put("raider_id", id);
		comment.put("username", "路人");
		// Stored with HTML markup. The row asserted below shows only the text 很实用.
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
		// The comment form is a FootprintTitleWindow popup, fetched as the application's latest
		// popup window.
		FootprintTitleWindow popup = (FootprintTitleWindow) shadowOf(discuss.getApplication()).getLatestPopupWindow();
		((TextView) popup.getContentView().findViewById(R.id.title_et)).setText("收藏了");
		popup.getContentView().findViewById(R.id.confirm).performClick();
		Host.waitFor(() -> comments.getAdapter().getCount() == 2);
		// The new comment is stored second, under the seeded user's NAME 小青.
		assertEquals("小青", backend.table("comments").get(1).get("username"));
	}

	@Test
	public void commentsPageAgainAfterAFailedPage() throws Exception {
		RaidersDiscussActivity discuss = sevenComments();
		ListView comments = (ListView) discuss.findViewById(R.id.download_list);
		// the second page answers with nothing, is refused, then not answered at all
		List<String> pages = new CopyOnWriteArrayList<String>();
		backend.route(Config.raidersDiscussList, r -> {
			pages.add(r.get("currentPage"));
			// Replies in order: first an empty body, then a Backend.fail reply, then null for the
			// third and every later request.
			return pages.size() == 1 ? "" : pages.size() == 2 ? Backend.fail("busy") : null;
		});
		for (int i = 1; i <= 4; i++) {
			int sent = i;
			Host.dragToBottom(discuss, R.id.my_sv);
			// Each drag waits for the request and for loadDataOk to turn true again. Without that,
			// the next drag could fall inside a load still in progress.
			Host.waitFor(() -> pages.size() == sent && (Boolean) ReflectionHelpers.getField(discuss, "loadDataOk"));
		}
		// None of the three bad replies advances the page: all four requests ask for page 2.
		assertEquals(Arrays.asList("2", "2", "2", "2"), pages);
	}

	@Test
	public void commentPostedOnThePageTwoReloadsFromPageOne() throws Exception {
		RaidersDiscussActivity discuss = sevenComments();
		ListView comments = (ListView) discuss.findViewById(R.id.download_list);
		Host.dragToBottom(discuss, R.id.my_sv);
		// Page two brings the last two comments: 5 + 2 = 7.
		Host.waitFor(() -> comments.getAdapter().getCount() == 7);
		post(discuss, "收藏了");
		// Posting reloads from page one, five per page, so the list drops back to 5 rows with 评论0
		// first.
		Host.waitFor(() -> comments.getAdapter().getCount() == 5);
		assertEquals("评论0", commentText(comments, 0));
		Host.dragToBottom(discuss, R.id.my_sv);
		// The next drag loads page two again, now with eight comments in all.
		Host.waitFor(() -> comments.getAdapter().getCount() == 8);
	}

	@Test
	public void commentPostedWhileAPageLoadsLeavesNoDialog() throws Exception {
		RaidersDiscussActivity discuss = sevenComments();
		ListView comments = (ListView) discuss.findViewById(R.id.download_list);
		// the page loads wait until the post has answered
		CountDownLatch posted = new CountDownLatch(1);
		// Every page request blocks on the latch, then serves the comments table five per page
		// from the requested currentPage (default 1).
		backend.route(Config.raidersDiscussList, r -> {
			posted.await();
			return Backend.page(backend.table("comments"), r.getInt("currentPage", 1), 5);
		});
		Host.dragToBottom(discuss, R.id.my_sv);
		// A dialog is on screen while the blocked page load is pending. The post is then made
		// during that load.
		Host.waitFor(() -> loading());
		post(discuss, "收藏了");
		Host.waitFor(() -> backend.table("comments").size() == 8);
		// Released only once the post has stored the eighth comment. Every dialog must then close.
		posted.countDown();
		Host.waitFor(() -> !loading());
	}

	@Test
	public void daysPageShowsTheRowsItCanAndRecyclesThemClean() throws Exception {
		List<Map<String, Object>> contents = new ArrayList<Map<String, Object>>();
		contents.add(row("0", "content", "看日出"));
		// Rows are typed 0 or 1, with either content text or a pic_url_large image link. The spot
		// named untitled below carries contents but no title.
		contents.add(row("1", "pic_url_large", Config.Http_URL + "file/img?path=none.png"));
		contents.add(row("0", "pic_url_large", Config.Http_URL + "file/img?path=none.png"));
		contents.add(row("1", "content", "只有文字"));
		Map<String, Object> spot = row(null, "title", "第1天 栈桥");
		spot.put("contents", contents);
		Map<String, Object> untitled = row(null, "contents", Arrays.asList(row("0", "content", "没有标题")));
		Map<String, Object> pd = new LinkedHashMap<String, Object>();
		pd.put("currentPage", 1);
		pd.put("totalPage", 1);
		// Reply built with Backend.ok around paging info of page 1 of 1. Its listdata holds one
		// item whose counts are the two spots. The same map answers every detail request.
		Map<String, Object> reply = Backend.ok(pd);
		reply.put("listdata", Arrays.asList(row(null, "counts", Arrays.asList(spot, untitled))));
		backend.route(Config.raidersDetail, r -> reply);
		RaidersDetialActivity days = Robolectric.buildActivity(RaidersDetialActivity.class,
				new Intent().putExtra("raider_ID", "GLPK_1")).setup().get();
		ListView view = (ListView) days.findViewById(R.id.xList);
		// Rows sit in the adapter wrapped by the list's HeaderViewListAdapter. The expected count
		// of four comes from that inner adapter.
		android.widget.ListAdapter rows = ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
		Host.waitFor(() -> rows.getCount() > 0);
		assertEquals(4, rows.getCount());

		View picture = rows.getView(2, null, view);
		// Row 1 is text and row 2 a picture. Passing the picture view as convertView must leave
		// the text showing and the image GONE.
		View text = rows.getView(1, picture, view);
		assertEquals("看日出", ((TextView) text.findViewById(R.id.textviews)).getText().toString());
		assertEquals(View.GONE, text.findViewById(R.id.imageviews).getVisibility());
		// Recycling back the other way must clear the text to "" and show the image again.
		picture = rows.getView(2, text, view);
		assertEquals("", ((TextView) picture.findViewById(R.id.textviews)).getText().toString());
		assertEquals(View.VISIBLE, picture.findViewById(R.id.imageviews).getVisibility());
	}

	@Test
	public void categoryWithoutGuidesShowsAnEmptyList() throws Exception {
		Guides.guide(userId, "别的类型", "美食游", "青岛", true, 1);
		RaidersListActivity list = Robolectric
				.buildActivity(RaidersListActivity.class, new Intent().putExtra("categoryname", "探险游")).setup().get();
		// Taken right after setup. Waiting for this dialog to close marks the end of the load for
		// a category with no guides.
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
		// 山东 lists eight cities, and the last, at index 7, is 曲阜.
		assertEquals(8, grid.getAdapter().getCount());
		View last = grid.getAdapter().getView(7, null, grid);
		assertEquals("曲阜", ((TextView) last.findViewById(R.id.categoryitemname)).getText().toString());
	}

	@Test
	public void guideListFragmentShowsEachFieldAndSampleRowsWhenTheRequestFails() throws Exception {
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		RaidersFirstPageListFragment fragment = new RaidersFirstPageListFragment();
		// executePendingTransactions runs the add at once, so the fragment has a view when
		// asserted next.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		assertNotNull(fragment.getView());

		ListItem guide = new ListItem();
		guide.setCity("青岛");
		guide.setTitle("崂山一日");
		// Built straight from one ListItem. Each row shows its city and title in their own views.
		RaidersBaseAdapter adapter = new RaidersBaseAdapter(host, Arrays.asList(guide), new BitmapUtils(host));
		View row = adapter.getView(0, null, null);
		assertEquals("青岛", ((TextView) row.findViewById(R.id.raiders_title_city)).getText().toString());
		assertEquals("崂山一日", ((TextView) row.findViewById(R.id.raiders_title)).getText().toString());

		// a failed refresh brings the sample rows without holding the main thread for their pause
		new DataFromWeb(host, new XListView(host, null), adapter);
		fragment.onRefresh();
		// Records the longest time between two consecutive checks of the condition, so a single
		// long stall shows up as one large gap. The rows must reach 100 with no gap of 3 s or
		// more.
		long[] last = { System.currentTimeMillis() }, longest = { 0 };
		Host.waitFor(() -> {
			longest[0] = Math.max(longest[0], System.currentTimeMillis() - last[0]);
			last[0] = System.currentTimeMillis();
			return adapter.getCount() == 100;
		});
		assertTrue(longest[0] < 3000);
	}

	/** Twelve published guides and the list of all guides, its first page shown. */
	private RaidersListActivity twelveGuidesListed() throws Exception {
		// No photosPerDay are given, so these guides get no day spots.
		for (int i = 0; i < 12; i++) {
			Guides.guide(userId, "攻略" + i, "自由行", "青岛", true);
		}
		RaidersListActivity list = Robolectric
				.buildActivity(RaidersListActivity.class, new Intent().putExtra("categoryname", "全部")).setup().get();
		// Ten rows is the list's first page, leaving two guides for page two.
		Host.waitFor(() -> rows(list) == 10);
		return list;
	}

	/** The comments of a guide with seven of them, 评论0 first, showing the first five. */
	private RaidersDiscussActivity sevenComments() throws Exception {
		String id = Guides.guide(userId, "八大关", "摄影游", "青岛", true, 1);
		for (int i = 0; i < 7; i++) {
			// No createtime is set, so order follows insertion. The first page of five is expected
			// to show.
			Map<String, Object> comment = row(null, "raider_id", id);
			comment.put("username", "路人");
			comment.put("discuss", "评论" + i);
			backend.table("comments").add(comment);
		}
		RaidersDiscussActivity discuss = Robolectric
				.buildActivity(RaidersDiscussActivity.class, new Intent().putExtra("raider_id", id)).setup().get();
		ListView comments = (ListView) discuss.findViewById(R.id.download_list);
		Host.waitFor(() -> comments.getAdapter().getCount() == 5);
		return discuss;
	}

	/**
	 * Opens the comment popup from the discuss screen, fills its text field and confirms. It does
	 * not wait for the post to finish.
	 */
	private static void post(Activity discuss, String text) {
		discuss.findViewById(R.id.mdetails_userpl).performClick();
		FootprintTitleWindow popup = (FootprintTitleWindow) shadowOf(discuss.getApplication()).getLatestPopupWindow();
		((TextView) popup.getContentView().findViewById(R.id.title_et)).setText(text);
		popup.getContentView().findViewById(R.id.confirm).performClick();
	}

	/** Whether a progress dialog is still on screen. */
	private static boolean loading() {
		// Dialogs that were shown and later closed are also returned here, hence the isShowing
		// check on each.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				return true;
			}
		}
		return false;
	}

	private static String commentText(ListView comments, int row) {
		// A fresh row view with no convertView, so no recycled state affects the text read.
		return ((TextView) comments.getAdapter().getView(row, null, comments).findViewById(R.id.textviews)).getText()
				.toString();
	}

	/** A row of a reply: its type (when not null) and one field. */
	private static Map<String, Object> row(String type, String field, Object value) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		// With type null only the field is stored: row(null, "raider_id", id) gives
		// {raider_id=id}, while row("0", "content", "看日出") gives {type=0, content=看日出}.
		if (type != null) {
			row.put("type", type);
		}
		row.put(field, value);
		return row;
	}

	private static Activity start(Class<? extends Activity> type, Intent intent) {
		// Fails the test if the intent targets another screen. Otherwise the activity is built
		// with that intent through setup.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Taps a cell of a destination grid once its cells are there; gives the screen it opens. */
	private static Intent click(Activity activity, int position) {
		GridView grid = (GridView) activity.findViewById(R.id.xList);
		// The cells load asynchronously. Tapping position 6 needs at least seven cells first.
		Host.waitFor(() -> grid.getAdapter().getCount() > position);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static Intent clickRow(RaidersListActivity list) {
		ListView view = (ListView) list.findViewById(R.id.xList);
		// Position 1 counts on the list's own header-wrapping adapter, not the wrapped one that
		// rows and title read.
		view.performItemClick(view.getAdapter().getView(1, null, view), 1, 0);
		return shadowOf(list).getNextStartedActivity();
	}

	private static int rows(RaidersListActivity list) {
		// Only the guide rows are counted, not the header or footer views the list wraps around
		// them.
		return wrapped(list).getCount();
	}

	private static String title(RaidersListActivity list, int row) {
		ListView view = (ListView) list.findViewById(R.id.xList);
		return ((TextView) wrapped(list).getView(row, null, view).findViewById(R.id.textname)).getText().toString();
	}

	private static android.widget.ListAdapter wrapped(RaidersListActivity list) {
		// Casts the list's adapter to HeaderViewListAdapter, which fails if the list was given an
		// adapter without that wrapper.
		return ((HeaderViewListAdapter) ((ListView) list.findViewById(R.id.xList)).getAdapter()).getWrappedAdapter();
	}
}
