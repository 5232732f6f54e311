package cn.velvofen.app.show.geek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.Host;
import cn.velvofen.app.MainActivity;
import cn.velvofen.app.R;
import cn.velvofen.app.activities.DiscussActivity;
import cn.velvofen.app.personal.PersonalMyAttentionActivity;
import cn.velvofen.app.show.RaidersDetailHtmlActivity;

@RunWith(RobolectricTestRunner.class)
public class GeekTest {
	private Backend backend;
	private final List<Map<String, Object>> works = new ArrayList<Map<String, Object>>();
	private final Backend.FeedSource source = () -> works;

	@Before
	public void setUp() throws Exception {
		backend = Host.backend();
		backend.feedSources.add(source);
	}

	@After
	public void tearDown() {
		backend.feedSources.remove(source);
	}

	/** Logs the device in; gives its user id on the server. */
	private String user(String device) throws Exception {
		Host.start(device);
		return (String) backend.find("users", "NUMBER", device).get("USER_ID");
	}

	/** The profile of userid as the screens that know only the user open it, loaded. */
	private RRGeekPersonalActivity profile(String userid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RRGeekPersonalActivity.class);
		RRGeekPersonalActivity gp = Robolectric.buildActivity(RRGeekPersonalActivity.class,
				intent.putExtra("userid", userid)).setup().get();
		Host.waitFor(() -> gp.findViewById(R.id.load_info).getVisibility() == View.GONE);
		return gp;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void gridListsTheServersUsersAndPages() throws Exception {
		for (int i = 10; i <= 25; i++) {
			user("8600000000000" + i);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_daren).performClick();
		Host.waitFor(() -> geeks(main) != null && geeks(main).getView() != null);
		RRGeeksActivity fragment = geeks(main);
		GridView grid = (GridView) fragment.getView().findViewById(R.id.download_list);
		Host.waitFor(() -> grid.getAdapter().getCount() == 15);

		grid.setSelection(14);
		Host.waitFor(() -> grid.getLastVisiblePosition() == 14);
		fragment.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Host.waitFor(() -> grid.getAdapter().getCount() == 16);
		Map<?, ?> last = (Map<?, ?>) grid.getAdapter().getItem(15);
		assertEquals(backend.table("users").get(15).get("USER_ID"), last.get("USER_ID"));

		grid.setSelection(0);
		Host.waitFor(() -> grid.getChildCount() > 0 && grid.getFirstVisiblePosition() == 0);
		grid.getChildAt(0).findViewById(R.id.rrgeek_item_layout).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(RRGeekPersonalActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(backend.table("users").get(0).get("USER_ID"), open.getStringExtra("userid"));
	}

	private static RRGeeksActivity geeks(Activity main) {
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
		Map<String, Object> work = new HashMap<String, Object>();
		work.put("form", "攻略");
		work.put("object_id", "GLPK_7");
		work.put("title", "青岛三日");
		work.put("user_id", geek);
		works.add(work);

		RRGeekPersonalActivity gp = profile(geek);
		ListView list = (ListView) gp.findViewById(R.id.personalgeek_listview);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(gp).getNextStartedActivity();
		assertEquals(RaidersDetailHtmlActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("GLPK_7", open.getStringExtra("raidersid"));
	}

	@Test
	public void followThenUnfollowChangesTheRecordAndTheCounts() throws Exception {
		String geek = user("860000000000201");
		String me = user("860000000000202");
		RRGeekPersonalActivity gp = profile(geek);
		assertEquals("0", text(gp, R.id.textdesc));

		gp.findViewById(R.id.item_right).performClick();
		Host.waitFor(() -> "1".equals(text(gp, R.id.textdesc)));
		assertEquals(1, backend.findAll("attention", "geek_id", geek).size());
		assertEquals(me, backend.find("attention", "geek_id", geek).get("user_id"));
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
		assertTrue(backend.table("attention").isEmpty());
	}

	@Test
	public void chatOpensTheConversationWithTheGeek() throws Exception {
		String geek = user("860000000000301");
		user("860000000000302");
		RRGeekPersonalActivity gp = profile(geek);
		gp.findViewById(R.id.mgp_chat).performClick();
		Intent chat = shadowOf(gp).getNextStartedActivity();
		assertEquals("rong", chat.getData().getScheme());
		assertEquals(geek, chat.getData().getQueryParameter("targetId"));
		assertEquals("com.zenralio.im.ConversationActivity",
				gp.getPackageManager().resolveActivity(chat, 0).activityInfo.name);
	}

	@Test
	public void commentsOfAGeekAreThoseOfHisNewestPublishedEvent() throws Exception {
		String geek = user("860000000000601");
		event(geek, "ACTIVTY_OLD", "1", 1000);
		event(geek, "ACTIVTY_NEW", "1", 2000);
		event(geek, "ACTIVTY_DRAFT", "0", 3000);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_daren).performClick();
		Host.waitFor(() -> geeks(main) != null && geeks(main).getView() != null);
		GridView grid = (GridView) geeks(main).getView().findViewById(R.id.download_list);
		Host.waitFor(() -> grid.getChildCount() == 1);
		grid.getChildAt(0).findViewById(R.id.rrgeek_item_layout).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals("ACTIVTY_NEW", open.getStringExtra("sysno"));

		RRGeekPersonalActivity gp = Robolectric.buildActivity(RRGeekPersonalActivity.class, open).setup().get();
		gp.findViewById(R.id.mgp_userpl).performClick();
		Intent comments = shadowOf(gp).getNextStartedActivity();
		assertEquals(DiscussActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("ACTIVTY_NEW", comments.getStringExtra("sysno"));
	}

	private void event(String author, String id, String published, long time) {
		Map<String, Object> act = new HashMap<String, Object>();
		act.put("ACTIVTY_ID", id);
		act.put("userid", author);
		act.put("ispublish", published);
		act.put("createtime", time);
		backend.table("acts").add(act);
	}

	@Test
	public void profileOfAUserWithNoWorksIsEmpty() throws Exception {
		String geek = user("860000000000401");
		RRGeekPersonalActivity gp = profile(geek);
		assertEquals(backend.find("users", "USER_ID", geek).get("NAME"), text(gp, R.id.textviews));
		assertEquals(0, ((ListView) gp.findViewById(R.id.personalgeek_listview)).getAdapter().getCount());
	}

	@Test
	public void topicShowsItsSections() throws Exception {
		String geek = user("860000000000501");
		Map<String, Object> topic = new HashMap<String, Object>();
		topic.put("CUSTOMS_ID", "CUSTOMS_1");
		topic.put("user_id", geek);
		topic.put("counts", Arrays.asList(
				section("第一段", content("0", "content", "栈桥的早晨"),
						content("1", "pic_url_large", backend.imageUrl(backend.saveUpload("a.png", new byte[0])))),
				section("第二段", content("0", "content", "八大关"))));
		backend.table("topics").add(topic);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RRGeekFQInfoActivity.class)
				.putExtra("userid", geek).putExtra("sysno", "CUSTOMS_1").putExtra("title", "青岛");
		RRGeekFQInfoActivity gf = Robolectric.buildActivity(RRGeekFQInfoActivity.class, intent).setup().get();
		ListView list = (ListView) gf.findViewById(R.id.download_list);
		Host.waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals(backend.find("users", "USER_ID", geek).get("USERNAME"), text(gf, R.id.textviews));
		assertEquals("栈桥的早晨", ((Map<?, ?>) list.getItemAtPosition(0)).get("content"));

		list.setSelection(2);
		Host.waitFor(() -> list.getLastVisiblePosition() == 2);
		gf.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Host.waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("八大关", ((Map<?, ?>) list.getItemAtPosition(2)).get("content"));
	}

	private static Map<String, Object> section(String title, Map<?, ?>... contents) {
		Map<String, Object> section = new HashMap<String, Object>();
		section.put("title", title);
		section.put("contents", Arrays.asList(contents));
		return section;
	}

	private static Map<String, Object> content(String type, String key, String value) {
		Map<String, Object> content = new HashMap<String, Object>();
		content.put("type", type);
		content.put(key, value);
		return content;
	}
}
