/*
 * Drives the geek screens with Robolectric against the in-process backend from Host: the geek grid
 * on the main screen's tab, the sign-up grid of an event, a geek's profile with its works, follow
 * and chat buttons, and the section list of a topic. Each test seeds backend tables or the works
 * list, then builds the activity. It polls with Host.waitFor until a reply has reached the views,
 * then checks adapters, started intents and stored rows. Paging is driven by scrolling to the last
 * loaded row and calling the screen's onScrollStateChanged with SCROLL_STATE_IDLE; the first grid
 * page here holds 15 rows. setUp and tearDown add and remove this test's feed source around every
 * test.
 */
package cn.velvofen.app.show.geek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.Backend;
import backend.Host;
import cn.velvofen.app.MainActivity;
import cn.velvofen.app.R;
import cn.velvofen.app.activities.DiscussActivity;
import cn.velvofen.app.personal.PersonalMyAttentionActivity;
import cn.velvofen.app.show.RaidersDetailHtmlActivity;
import cn.velvofen.app.util.Config;

@RunWith(RobolectricTestRunner.class)
public class GeekTest {
	/**
	 * Set in setUp before each test; every seed and every check below goes through it.
	 */
	private Backend backend;
	/**
	 * JUnit builds a new instance for each test, so each test starts with an empty list; rows
	 * added here become works that the backend's feed returns.
	 */
	private final List<Map<String, Object>> works = new ArrayList<Map<String, Object>>();
	/**
	 * Returns the live list, not rows taken at registration, so works added after setUp still
	 * reach the backend.
	 */
	private final Backend.FeedSource source = () -> works;

	@Before
	public void setUp() throws Exception {
		backend = Host.backend();
		// Registered before any screen is built, so the first feed request already sees this
		// test's works.
		backend.feedSources.add(source);
	}

	@After
	public void tearDown() {
		// Takes the source back out so it does not stay in the backend's feedSources after this
		// test.
		backend.feedSources.remove(source);
	}

	/** Logs the device in; gives its user id on the server. */
	private String user(String device) throws Exception {
		Host.start(device);
		// Reads back the row whose NUMBER is the device string that Host.start registered, and
		// casts its USER_ID to String.
		return (String) backend.find("users", "NUMBER", device).get("USER_ID");
	}

	/** The profile of userid as the screens that know only the user open it, loaded. */
	private RRGeekPersonalActivity profile(String userid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RRGeekPersonalActivity.class);
		// setup() takes the activity through create, start and resume before the wait below.
		RRGeekPersonalActivity gp = Robolectric.buildActivity(RRGeekPersonalActivity.class,
				intent.putExtra("userid", userid)).setup().get();
		// the follow icon shows once the reply is in
		Host.waitFor(() -> gp.findViewById(R.id.arrows).getVisibility() == View.VISIBLE);
		return gp;
	}

	private static String text(Activity a, int id) {
		// The id must name a TextView in that activity's layout, or the cast throws
		// ClassCastException.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void gridListsTheServersUsersAndPages() throws Exception {
		// i runs from 10 to 25, which gives 16 users with device strings 860000000000010 to
		// 860000000000025. That is one more than the first page of 15, so exactly one row comes
		// with the second page.
		for (int i = 10; i <= 25; i++) {
			user("8600000000000" + i);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		RRGeeksActivity fragment = geekTab(main);
		GridView grid = (GridView) fragment.getView().findViewById(R.id.download_list);
		Host.waitFor(() -> grid.getAdapter().getCount() == 15);

		// Scrolling to row 14, the last loaded one, leaves that row visible for the idle call
		// below.
		grid.setSelection(14);
		Host.waitFor(() -> grid.getLastVisiblePosition() == 14);
		// Called directly to stand for the user's scroll coming to rest.
		fragment.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Host.waitFor(() -> grid.getAdapter().getCount() == 16);
		Map<?, ?> last = (Map<?, ?>) grid.getAdapter().getItem(15);
		// The grid keeps the users table's order, so the 16th grid row, index 15, is table row 15.
		assertEquals(backend.table("users").get(15).get("USER_ID"), last.get("USER_ID"));

		// Back to the top, so that child view 0 is adapter position 0, the first user.
		grid.setSelection(0);
		Host.waitFor(() -> grid.getChildCount() > 0 && grid.getFirstVisiblePosition() == 0);
		grid.getChildAt(0).findViewById(R.id.rrgeek_item_layout).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(RRGeekPersonalActivity.class.getName(), open.getComponent().getClassName());
		// The started intent carries the tapped user's id under "userid", the extra the profile
		// test helper also uses.
		assertEquals(backend.table("users").get(0).get("USER_ID"), open.getStringExtra("userid"));
	}

	@Test
	public void reusedCellsShowTheirOwnGeekAndTwoStopsLoadEachPageOnce() throws Exception {
		// One logged-in user plus 30 added below makes 31 users in all.
		user("860000000000701");
		for (int i = 2; i <= 31; i++) {
			Map<String, Object> geek = new HashMap<String, Object>();
			geek.put("USER_ID", "USER_G" + i);
			geek.put("NAME", "达人" + i);
			backend.table("users").add(geek);
		}
		// Only the first user gets tags; USER_G2, at position 1, has no LABEL.
		backend.table("users").get(0).put("LABEL", "摄影,美食");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		RRGeeksActivity fragment = geekTab(main);
		GridView grid = (GridView) fragment.getView().findViewById(R.id.download_list);
		Host.waitFor(() -> grid.getAdapter().getCount() == 15);

		// a cell handed on to a geek without tags shows none
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("摄影,美食", ((TextView) cell.findViewById(R.id.textpeople)).getText().toString());
		// Handing the same cell to position 1 must clear the tags text left by position 0.
		grid.getAdapter().getView(1, cell, grid);
		assertEquals("", ((TextView) cell.findViewById(R.id.textpeople)).getText().toString());

		grid.setSelection(14);
		Host.waitFor(() -> grid.getLastVisiblePosition() == 14);
		// Two idle calls in a row at the same bottom; if each started its own load of one page,
		// that page's rows would be appended twice.
		fragment.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		fragment.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Waits for at least 31 rather than exactly 31, so a duplicated page would still end the
		// wait and then fail the asserts below.
		Host.waitFor(() -> grid.getAdapter().getCount() >= 31);
		Set<Object> ids = new HashSet<Object>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			ids.add(((Map<?, ?>) grid.getAdapter().getItem(i)).get("USER_ID"));
		}
		// 31 distinct ids together with a count of 31 mean every user appears once and none is
		// repeated.
		assertEquals(31, ids.size());
		assertEquals(31, grid.getAdapter().getCount());
	}

	@Test
	public void resumingWhileTheGridLoadsLeavesNoDialogUp() throws Exception {
		user("860000000000801");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		geekTab(main.get());
		// Two pause and resume rounds right after the tab opens, while its first page may still be
		// loading.
		main.pause().resume().pause().resume();
		// Checks every dialog Robolectric recorded as shown, so a loading dialog opened during any
		// resume must have been dismissed.
		Host.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	@Test
	public void signUpsLoadTheNextPageAtTheBottomAndBackCloses() throws Exception {
		// 16 sign-ups for one event, one more than the first page of 15.
		for (int i = 1; i <= 16; i++) {
			Map<String, Object> signUp = new HashMap<String, Object>();
			signUp.put("ACTIVTY_ID", "ACTIVTY_1");
			signUp.put("userid", "USER_S" + i);
			signUp.put("username", "报名" + i);
			backend.table("act_signups").add(signUp);
		}
		// as the event screen opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RRGeeksSignUp.class)
				.putExtra("ACTIVTY_ID", "ACTIVTY_1");
		RRGeeksSignUp signUps = Robolectric.buildActivity(RRGeeksSignUp.class, intent).setup().get();
		GridView grid = (GridView) signUps.findViewById(R.id.download_list);
		// Same paging as the geek grid: 15 rows, a scroll to row 14, an idle call, then the 16th
		// row.
		Host.waitFor(() -> grid.getAdapter().getCount() == 15);
		grid.setSelection(14);
		Host.waitFor(() -> grid.getLastVisiblePosition() == 14);
		signUps.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Host.waitFor(() -> grid.getAdapter().getCount() == 16);
		assertEquals("报名16", ((Map<?, ?>) grid.getAdapter().getItem(15)).get("username"));

		// Both halves of the back key go through dispatchKeyEvent, in the order a device sends
		// them.
		signUps.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		signUps.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(signUps.isFinishing());
	}

	/** Opens the geek tab of main; gives the tab once its view is made. */
	private static RRGeeksActivity geekTab(Activity main) {
		main.findViewById(R.id.main_tab_daren).performClick();
		// Polls both that the fragment is attached and that its view exists, since getView() is
		// null until the fragment's view is created; geeks() is looked up anew on each poll.
		Host.waitFor(() -> geeks(main) != null && geeks(main).getView() != null);
		return geeks(main);
	}

	private static RRGeeksActivity geeks(Activity main) {
		// Scans the framework fragment manager's list and returns the first RRGeeksActivity, or
		// null while none is attached yet.
		for (Fragment f : main.getFragmentManager().getFragments()) {
			if (f instanceof RRGeeksActivity) {
				return (RRGeeksActivity) f;
			}
		}
		return null;
	}

	@Test
	public void profileShowsTheGeeksWorksAndOpensOne() throws Exception {
		String geek = user("860000000000101");
		// One work of the geek, keyed as feed rows are: form, object_id, title and user_id.
		Map<String, Object> work = new HashMap<String, Object>();
		work.put("form", "攻略");
		work.put("object_id", "GLPK_7");
		work.put("title", "青岛三日");
		work.put("user_id", geek);
		works.add(work);

		RRGeekPersonalActivity gp = profile(geek);
		ListView list = (ListView) gp.findViewById(R.id.personalgeek_listview);
		assertEquals(1, list.getAdapter().getCount());
		// A null view is enough here; the list's item click listener is called for position 0.
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(gp).getNextStartedActivity();
		assertEquals(RaidersDetailHtmlActivity.class.getName(), open.getComponent().getClassName());
		// The work's object_id is passed on as "raidersid".
		assertEquals("GLPK_7", open.getStringExtra("raidersid"));
	}

	@Test
	public void followThenUnfollowChangesTheRecordAndTheCounts() throws Exception {
		String geek = user("860000000000201");
		// me logs in after the geek, so the follow below is made by me.
		String me = user("860000000000202");
		RRGeekPersonalActivity gp = profile(geek);
		// textdesc holds the geek's follower count, which is 0 before any follow.
		assertEquals("0", text(gp, R.id.textdesc));

		gp.findViewById(R.id.item_right).performClick();
		Host.waitFor(() -> "1".equals(text(gp, R.id.textdesc)));
		// There is exactly one attention row for the geek, and its user_id is me.
		assertEquals(1, backend.findAll("attention", "geek_id", geek).size());
		assertEquals(me, backend.find("attention", "geek_id", geek).get("user_id"));
		// My followed list, built while me is still logged in, must list the geek and open his
		// profile.
		PersonalMyAttentionActivity mine = Robolectric.setupActivity(PersonalMyAttentionActivity.class);
		GridView followed = (GridView) mine.findViewById(R.id.download_list);
		Host.waitFor(() -> followed.getAdapter().getCount() == 1);
		assertEquals(geek, ((Map<?, ?>) followed.getAdapter().getItem(0)).get("USER_ID"));
		Host.waitFor(() -> followed.getChildCount() == 1);
		followed.getChildAt(0).findViewById(R.id.rrgeek_item_layout).performClick();
		Intent open = shadowOf(mine).getNextStartedActivity();
		assertEquals(RRGeekPersonalActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(geek, open.getStringExtra("userid"));

		// a profile opened again knows it is followed: the first tap leaves
		RRGeekPersonalActivity again = profile(geek);
		assertEquals("1", text(again, R.id.textdesc));
		again.findViewById(R.id.item_right).performClick();
		Host.waitFor(() -> "0".equals(text(again, R.id.textdesc)));
		// After the unfollow the attention table holds no row at all, not just none for this geek.
		assertTrue(backend.table("attention").isEmpty());
	}

	@Test
	public void chatOpensTheConversationWithTheGeek() throws Exception {
		String geek = user("860000000000301");
		// The second user logs in last, so the chat starts from that user's session.
		user("860000000000302");
		RRGeekPersonalActivity gp = profile(geek);
		gp.findViewById(R.id.mgp_chat).performClick();
		Intent chat = shadowOf(gp).getNextStartedActivity();
		// The conversation URI's scheme is checked, and its targetId query parameter must be the
		// geek's id.
		assertEquals("rong", chat.getData().getScheme());
		assertEquals(geek, chat.getData().getQueryParameter("targetId"));
		// The URI must resolve through the package manager to the named conversation activity.
		assertEquals("com.zenralio.im.ConversationActivity",
				gp.getPackageManager().resolveActivity(chat, 0).activityInfo.name);
	}

	@Test
	public void commentsOfAGeekAreThoseOfHisNewestPublishedEvent() throws Exception {
		String geek = user("860000000000601");
		// Two published events (ispublish "1") at times 1000 and 2000, and an unpublished one at
		// 3000. The newest published one is ACTIVTY_NEW, even though the draft is newer.
		event(geek, "ACTIVTY_OLD", "1", 1000);
		event(geek, "ACTIVTY_NEW", "1", 2000);
		event(geek, "ACTIVTY_DRAFT", "0", 3000);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) geekTab(main).getView().findViewById(R.id.download_list);
		Host.waitFor(() -> grid.getChildCount() == 1);
		grid.getChildAt(0).findViewById(R.id.rrgeek_item_layout).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals("ACTIVTY_NEW", open.getStringExtra("sysno"));

		// The profile is built from the intent the grid started, so sysno flows from the grid to
		// the profile and on to the comments.
		RRGeekPersonalActivity gp = Robolectric.buildActivity(RRGeekPersonalActivity.class, open).setup().get();
		gp.findViewById(R.id.mgp_userpl).performClick();
		Intent comments = shadowOf(gp).getNextStartedActivity();
		assertEquals(DiscussActivity.class.getName(), comments.getComponent().getClassName());
		// The comments screen gets the same event id under "sysno".
		assertEquals("ACTIVTY_NEW", comments.getStringExtra("sysno"));
	}

	/**
	 * Adds one acts row; published is the string "1" or "0", and time is the createtime that
	 * orders the author's events.
	 */
	private void event(String author, String id, String published, long time) {
		Map<String, Object> act = new HashMap<String, Object>();
		act.put("ACTIVTY_ID", id);
		act.put("userid", author);
		act.put("ispublish", published);
		act.put("createtime", time);
		backend.table("acts").add(act);
	}

	@Test
	public void profileOfAMissingUserShowsNoRecord() throws Exception {
		AtomicBoolean answered = new AtomicBoolean();
		// Replaces the detail route so that every call fails and sets the flag, whatever the
		// userid.
		backend.route(Config.newGeekerDetailInfo, r -> {
			answered.set(true);
			return Backend.fail("no such user");
		});
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RRGeekPersonalActivity.class);
		RRGeekPersonalActivity gp = Robolectric.buildActivity(RRGeekPersonalActivity.class,
				intent.putExtra("userid", "USER_GONE")).setup().get();
		// First waits for the request to reach the backend, then for the fixed second below.
		Host.waitFor(answered::get);
		// a second for the reply to reach the screen
		long settled = System.currentTimeMillis() + 1000;
		Host.waitFor(() -> System.currentTimeMillis() > settled);
		// With the failed reply, the title still shows the loading text.
		assertEquals("努力加载中...", text(gp, R.id.textviews));
	}

	@Test
	public void profileOfAUserWithNoWorksIsEmpty() throws Exception {
		String geek = user("860000000000401");
		RRGeekPersonalActivity gp = profile(geek);
		// The title shows the users row's NAME, and the works list is empty.
		assertEquals(backend.find("users", "USER_ID", geek).get("NAME"), text(gp, R.id.textviews));
		assertEquals(0, ((ListView) gp.findViewById(R.id.personalgeek_listview)).getAdapter().getCount());
	}

	@Test
	public void topicShowsItsSections() throws Exception {
		String geek = user("860000000000501");
		Map<String, Object> topic = new HashMap<String, Object>();
		topic.put("CUSTOMS_ID", "CUSTOMS_1");
		topic.put("user_id", geek);
		// Two sections: the first holds a text content and a picture content, the second holds one
		// text content. The picture URL comes from an empty upload saved on the backend.
		topic.put("counts", Arrays.asList(
				section("第一段", content("0", "content", "栈桥的早晨"),
						content("1", "pic_url_large", backend.imageUrl(backend.saveUpload("a.png", new byte[0])))),
				section("第二段", content("0", "content", "八大关"))));
		backend.table("topics").add(topic);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RRGeekFQInfoActivity.class)
				.putExtra("userid", geek).putExtra("sysno", "CUSTOMS_1").putExtra("title", "青岛");
		RRGeekFQInfoActivity gf = Robolectric.buildActivity(RRGeekFQInfoActivity.class, intent).setup().get();
		ListView list = (ListView) gf.findViewById(R.id.download_list);
		// Three rows: the first section's two contents plus the footer row, which the empty-topic
		// test shows as a count of 1.
		Host.waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals(backend.find("users", "USER_ID", geek).get("USERNAME"), text(gf, R.id.textviews));
		assertEquals("栈桥的早晨", ((Map<?, ?>) list.getItemAtPosition(0)).get("content"));

		// Row 2 is the footer, the last row, so the idle call finds the bottom.
		list.setSelection(2);
		Host.waitFor(() -> list.getLastVisiblePosition() == 2);
		gf.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The second section adds its one content, giving 4 rows; the new row lands at position 2,
		// ahead of the footer.
		Host.waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("八大关", ((Map<?, ?>) list.getItemAtPosition(2)).get("content"));
	}

	@Test
	public void topicRowsShowOnlyTheirOwnTextOrPicture() throws Exception {
		String geek = user("860000000000901");
		String picture = backend.imageUrl(backend.saveUpload("a.png", new byte[0]));
		Map<String, Object> topic = new HashMap<String, Object>();
		topic.put("CUSTOMS_ID", "CUSTOMS_2");
		topic.put("user_id", geek);
		// The contents pair type "0" with text and type "1" with a picture, then the reverse.
		topic.put("counts", Arrays.asList(section("第一段", content("0", "content", "栈桥"),
				content("1", "pic_url_large", picture), content("0", "pic_url_large", picture),
				content("1", "content", "八大关"))));
		backend.table("topics").add(topic);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RRGeekFQInfoActivity.class)
				.putExtra("userid", geek).putExtra("sysno", "CUSTOMS_2");
		RRGeekFQInfoActivity gf = Robolectric.buildActivity(RRGeekFQInfoActivity.class, intent).setup().get();
		ListView list = (ListView) gf.findViewById(R.id.download_list);
		Host.waitFor(() -> list.getAdapter().getCount() == 3);
		// Position 0 is the text and position 1 is the picture.
		assertEquals("栈桥", ((Map<?, ?>) list.getItemAtPosition(0)).get("content"));
		assertEquals(picture, ((Map<?, ?>) list.getItemAtPosition(1)).get("pic_url_large"));

		// the list hands a picture row on to a text row and back as it scrolls
		View row = list.getAdapter().getView(1, null, list);
		// Position 0 is text, so the reused picture row must hide its image view.
		list.getAdapter().getView(0, row, list);
		assertEquals(View.GONE, row.findViewById(R.id.imageviews).getVisibility());
		list.getAdapter().getView(1, row, list);
		// Back on the picture row, the text left by position 0 is cleared and the image shows
		// again.
		assertEquals("", ((TextView) row.findViewById(R.id.textviews)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.imageviews).getVisibility());
	}

	@Test
	public void topicWithNoSectionsShowsNone() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RRGeekFQInfoActivity.class)
				.putExtra("userid", user("860000000001001")).putExtra("sysno", "CUSTOMS_NONE");
		RRGeekFQInfoActivity gf = Robolectric.buildActivity(RRGeekFQInfoActivity.class, intent).setup().get();
		ListView list = (ListView) gf.findViewById(R.id.download_list);
		// the only row is the footer, whose text goes once the reply is in
		ViewGroup footer = (ViewGroup) list.getAdapter().getView(0, null, list);
		// Polls on the footer's first child, whose hiding marks the reply as handled.
		Host.waitFor(() -> footer.getChildAt(0).getVisibility() == View.GONE);
		assertEquals(1, list.getAdapter().getCount());
	}

	/**
	 * One section map: its title and its contents as a list.
	 */
	private static Map<String, Object> section(String title, Map<?, ?>... contents) {
		Map<String, Object> section = new HashMap<String, Object>();
		section.put("title", title);
		section.put("contents", Arrays.asList(contents));
		return section;
	}

	/**
	 * One content map: its type plus a single key, "content" for text or "pic_url_large" for a
	 * picture.
	 */
	private static Map<String, Object> content(String type, String key, String value) {
		Map<String, Object> content = new HashMap<String, Object>();
		content.put("type", type);
		content.put(key, value);
		return content;
	}
}
