/*
 * Robolectric tests of the events screens: the feed tab, the detail screen, collecting, signing
 * up, sign-up lists, comments with paging, failing requests, deleting paragraph photos, and
 * publishing and editing an event. setUp puts a named user into the backend's users table and
 * starts the app with that user's device number, so every screen acts as USER_900. seed writes an
 * event with one paragraph and one photo into the acts, act_parts and photos tables. Screens that
 * another screen starts are built by hand from the captured intent. Their result code and data are
 * then handed back through receiveResult, because Robolectric doesn't run started activities by
 * itself.
 */
package cn.velvofen.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import backend.Backend;
import backend.Host;
import cn.velvofen.app.Album;
import cn.velvofen.app.MainActivity;
import cn.velvofen.app.R;
import cn.velvofen.app.personal.PublishCenterActivity;
import cn.velvofen.app.show.geek.RRGeeksSignUp;
import cn.velvofen.app.util.Config;
import cn.velvofen.app.util.ExpandableContentView;
import cn.velvofen.app.util.VerificationCode;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
	/**
	 * Owner of every seeded event; rows in the collect, act_signups and discuss tables are matched
	 * against it.
	 */
	private static final String USER = "USER_900";
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Host.backend();
		// a user who has named himself may collect, comment and sign up
		Map<String, Object> user = new LinkedHashMap<String, Object>();
		user.put("USER_ID", USER);
		user.put("NAME", "小明");
		user.put("NUMBER", "860000000000801");
		user.put("VPYCODE", "100900");
		backend.table("users").add(user);
		// The device number equals the row's NUMBER, the field by which the backend's users table
		// is looked up.
		Host.start("860000000000801");
	}

	@Test
	public void feedShowsPublishedEventsAndOpensOne() throws Exception {
		seed("ACTIVTY_A", "崂山徒步", "1");
		// This second event has ispublish "0", so the feed must show only the first one.
		seed("ACTIVTY_B", "未发布", "0");
		ListView feed = eventsFeed();
		Host.waitFor(() -> feed.getAdapter().getCount() == 1);

		assertEquals("崂山徒步", text(feed.getAdapter().getView(0, null, feed), R.id.textname));
		// Clicks position 0 with no view; the started intent must carry the event id under
		// "sysno".
		feed.performItemClick(null, 0, 0);
		Intent detail = shadowOf((Activity) feed.getContext()).getNextStartedActivity();
		assertEquals(ActiInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("ACTIVTY_A", detail.getStringExtra("sysno"));
	}

	@Test
	public void detailShowsTheFieldsAndThePage() throws Exception {
		ActiInfoActivity detail = detail(seed("ACTIVTY_A", "崂山徒步", "1"));

		// actdata and enddate are joined with a dash: 2015.11.1 and 2015.11.2 give
		// "2015.11.1-2015.11.2".
		assertEquals("2015.11.1-2015.11.2", text(detail, R.id.details_actdata));
		// Shown as sign-ups over zs: no sign-ups and zs "10" give "0/10".
		assertEquals("0/10", text(detail, R.id.details_actpeple));
		// Host.read returns the page behind the WebView's last URL. It must hold the title, the
		// paragraph text and an img tag for the paragraph photo.
		String page = Host.read(shadowOf((WebView) detail.findViewById(R.id.detail_acti_part1)).getLastLoadedUrl());
		assertTrue(page.contains("崂山徒步") && page.contains("九点在山门集合") && page.contains("<img"));
	}

	@Test
	public void detailPageKeepsItsHeightWhenTheScreenComesBack() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActiInfoActivity.class)
				.putExtra("sysno", seed("ACTIVTY_A", "崂山徒步", "1"));
		ActivityController<ActiInfoActivity> screen = Robolectric.buildActivity(ActiInfoActivity.class, intent).setup();
		WebView page = (WebView) screen.get().findViewById(R.id.detail_acti_part1);
		// Two full round trips through pause, stop, restart, start and resume, each after a
		// finished load.
		for (int i = 0; i < 2; i++) {
			// the page is loaded again on each return; the host's WebView reports no progress itself
			shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
			screen.pause().stop().restart().start().resume();
		}
		// After both returns, the outer layout's height must still equal the WebView's height.
		assertEquals(page.getLayoutParams().height,
				screen.get().findViewById(R.id.detail_layout).getLayoutParams().height);
	}

	@Test
	public void eventWithoutHeadCountOrCoverOpensAndTakesASignUp() throws Exception {
		// Edits the stored event row itself, so the detail screen opened next sees it without zs
		// and actpic.
		Map<String, Object> act = backend.find("acts", "ACTIVTY_ID", seed("ACTIVTY_A", "崂山徒步", "1"));
		act.remove("zs");
		act.remove("actpic");
		ActiInfoActivity detail = detail("ACTIVTY_A");
		// With no zs, the limit part of the count reads 不限.
		assertEquals("0/不限", text(detail, R.id.details_actpeple));
		signUp(detail);
		assertEquals("1/不限", text(detail, R.id.details_actpeple));
	}

	@Test
	public void collectAndUncollect() throws Exception {
		ActiInfoActivity detail = detail(seed("ACTIVTY_A", "崂山徒步", "1"));
		detail.findViewById(R.id.pub_collection).performClick();
		Host.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// Collecting writes a collect row pairing USER with the event id as object_id.
		assertEquals("ACTIVTY_A", backend.findAll("collect", "user_id", USER).get(0).get("object_id"));

		// A second click on the same button undoes the collect and empties the table.
		detail.findViewById(R.id.pub_collection).performClick();
		Host.waitFor(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(backend.table("collect").isEmpty());
	}

	@Test
	public void signUpRaisesTheCount() throws Exception {
		ActiInfoActivity detail = detail(seed("ACTIVTY_A", "崂山徒步", "1"));
		signUp(detail);
		assertEquals("1/10", text(detail, R.id.details_actpeple));
		// The sign-up row keeps the real name typed into the form.
		assertEquals("王小明", backend.findAll("act_signups", "ACTIVTY_ID", "ACTIVTY_A").get(0).get("realname"));
	}

	@Test
	public void eventWithNoHeadCountTakesAnEleventhSignUp() throws Exception {
		seed("ACTIVTY_A", "崂山徒步", "1");
		// Stores 不限 as the head count, then adds ten sign-ups by other users, so the eleventh must
		// still be accepted.
		backend.find("acts", "ACTIVTY_ID", "ACTIVTY_A").put("zs", "不限");
		for (int i = 0; i < 10; i++) {
			Map<String, Object> s = new LinkedHashMap<String, Object>();
			s.put("ACTIVTY_ID", "ACTIVTY_A");
			s.put("userid", "USER_" + i);
			backend.table("act_signups").add(s);
		}
		ActiInfoActivity detail = detail("ACTIVTY_A");
		assertEquals("10/不限", text(detail, R.id.details_actpeple));
		signUp(detail);
		assertEquals("11/不限", text(detail, R.id.details_actpeple));
		assertEquals(11, backend.findAll("act_signups", "ACTIVTY_ID", "ACTIVTY_A").size());
	}

	/** Signs the user up for the event of the detail screen, as 王小明, and hands the result back. */
	private static void signUp(ActiInfoActivity detail) {
		// Opens ActSignUp for a result; its intent is taken from the shadow to build that screen.
		detail.findViewById(R.id.mdetails_usercy).performClick();
		ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
		ActSignUp signUp = Robolectric.buildActivity(ActSignUp.class, started.intent).setup().get();
		assertEquals("崂山徒步", text(signUp, R.id.act_name));

		// Fills in a valid name and phone plus the code from VerificationCode.getOriginalCode,
		// then saves.
		fill(signUp, "王小明", "13800000000", VerificationCode.getOriginalCode());
		Host.waitFor(signUp::isFinishing);
		// Hands back only the result code with null data; the detail screen then shows the new
		// count.
		shadowOf(detail).receiveResult(started.intent, shadowOf(signUp).getResultCode(), null);
	}

	@Test
	public void signUpWithoutNameOrPhoneIsRefused() throws Exception {
		ActiInfoActivity detail = detail(seed("ACTIVTY_A", "崂山徒步", "1"));
		detail.findViewById(R.id.mdetails_usercy).performClick();
		ActSignUp signUp = Robolectric.buildActivity(ActSignUp.class, shadowOf(detail).getNextStartedActivity())
				.setup().get();

		// An empty name is refused first, then an empty phone; each gives its own toast and the
		// form stays open.
		fill(signUp, "", "13800000000", VerificationCode.getOriginalCode());
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		fill(signUp, "王小明", "", VerificationCode.getOriginalCode());
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(signUp.isFinishing());
	}

	@Test
	public void signUpListsShowWhoSignedUp() throws Exception {
		ActiInfoActivity detail = detail(seed("ACTIVTY_A", "崂山徒步", "1"));
		// The sign-up row is added after the detail screen has loaded; both lists read it when
		// they open.
		Map<String, Object> s = new LinkedHashMap<String, Object>();
		s.put("ACTIVTY_ID", "ACTIVTY_A");
		s.put("userid", USER);
		s.put("username", "小明");
		s.put("gjm", "0001");
		s.put("cjsj", "2015-11-01 10:00");
		backend.table("act_signups").add(s);

		detail.findViewById(R.id.baomingbiao).performClick();
		RRGeeksSignUp grid = Robolectric.buildActivity(RRGeeksSignUp.class, shadowOf(detail).getNextStartedActivity())
				.setup().get();
		// The grid screen from baomingbiao shows one tile carrying the username.
		AdapterView<?> tiles = (AdapterView<?>) grid.findViewById(R.id.download_list);
		Host.waitFor(() -> tiles.getAdapter().getCount() == 1);
		assertEquals("小明", text(tiles.getAdapter().getView(0, null, tiles), R.id.signup_item_text));

		detail.findViewById(R.id.details_usernamebm).performClick();
		ActiUserActivity users = Robolectric
				.buildActivity(ActiUserActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) users.findViewById(R.id.download_list);
		// This list reports two entries for the single sign-up, and its first row shows the gjm
		// value.
		Host.waitFor(() -> rows.getAdapter().getCount() == 2);
		assertEquals("0001", text(rows.getAdapter().getView(0, null, rows), R.id.textname));
	}

	@Test
	public void commentsListAndPost() throws Exception {
		ActiInfoActivity detail = detail(seed("ACTIVTY_A", "崂山徒步", "1"));
		Map<String, Object> comment = new LinkedHashMap<String, Object>();
		// kind and workid tie the comment to this event. The stored HTML <p>好玩</p> is shown as
		// plain 好玩.
		comment.put("kind", Config.web_RRHD_disu);
		comment.put("workid", "ACTIVTY_A");
		comment.put("discuss", "<p>好玩</p>");
		comment.put("username", "老王");
		comment.put("createtime", 1448159442000L);
		backend.table("discuss").add(comment);
		detail.findViewById(R.id.mdetails_userpl).performClick();
		DiscussActivity discuss = Robolectric
				.buildActivity(DiscussActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		ListView list = (ListView) discuss.findViewById(R.id.download_list);
		Host.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("好玩", text(list.getAdapter().getView(0, null, list), R.id.textviews));

		// A comment posted from the popup appears first, at row 0, and the count rises to 2.
		discuss.findViewById(R.id.mdetails_userpl).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) popup.getContentView().findViewById(R.id.title_et)).setText("一起去");
		popup.getContentView().findViewById(R.id.confirm).performClick();
		Host.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("一起去", text(list.getAdapter().getView(0, null, list), R.id.textviews));

		// the comment screen, started for request 2
		discuss.findViewById(R.id.mdetails_userplimg).performClick();
		ShadowActivity.IntentForResult started = shadowOf(discuss).getNextStartedActivityForResult();
		DiscussInfoActivity write = Robolectric.buildActivity(DiscussInfoActivity.class, started.intent).setup().get();
		((EditText) write.findViewById(R.id.edit_text)).setText("算我一个");
		write.findViewById(R.id.mdetails_userdz).performClick();
		Host.waitFor(write::isFinishing);
		// Passing the result back makes the list reload to three comments; the new one is stored
		// with USER as userid.
		shadowOf(discuss).receiveResult(started.intent, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
		Host.waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals(USER, backend.find("discuss", "discuss", "算我一个").get("userid"));
	}

	@Test
	public void commentPostedOnTheSecondPageReloadsTheFirst() throws Exception {
		seed("ACTIVTY_A", "崂山徒步", "1");
		// Six comments against a page of five: the first load shows 5 and one drag brings the
		// sixth.
		for (int i = 1; i <= 6; i++) {
			Map<String, Object> comment = new LinkedHashMap<String, Object>();
			comment.put("kind", Config.web_RRHD_disu);
			comment.put("workid", "ACTIVTY_A");
			comment.put("discuss", "评论" + i);
			comment.put("username", "老王");
			comment.put("createtime", 1448159442000L + i);
			backend.table("discuss").add(comment);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscussActivity.class)
				.putExtra("sysno", "ACTIVTY_A").putExtra("type", "ACTIVTY_ID");
		DiscussActivity discuss = Robolectric.buildActivity(DiscussActivity.class, intent).setup().get();
		ListView list = (ListView) discuss.findViewById(R.id.download_list);
		Host.waitFor(() -> list.getAdapter().getCount() == 5);
		Host.dragToBottom(discuss, R.id.my_sv);
		Host.waitFor(() -> list.getAdapter().getCount() == 6);

		discuss.findViewById(R.id.mdetails_userpl).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) popup.getContentView().findViewById(R.id.title_et)).setText("一起去");
		popup.getContentView().findViewById(R.id.confirm).performClick();
		// After posting, the list reloads only its first page and replaces the rows: seven
		// comments, newest first, page of 5.
		Host.waitFor(() -> list.getAdapter().getCount() > 0
				&& "一起去".equals(text(list.getAdapter().getView(0, null, list), R.id.textviews)));
		assertEquals(5, list.getAdapter().getCount());
	}

	@Test
	public void requestsThatFailSaySo() throws Exception {
		String id = seed("ACTIVTY_A", "崂山徒步", "1");
		// Each route answering null makes that request fail, so its screen reports the error.
		backend.route(Config.web_RRHD_disu_add, r -> null);
		backend.route(Config.web_RRHD_info_URL, r -> null);
		backend.route(Config.web_RRHD_USERCJ_LIST, r -> null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscussInfoActivity.class)
				.putExtra("sysno", id).putExtra("type", "ACTIVTY_ID");
		DiscussInfoActivity write = Robolectric.buildActivity(DiscussInfoActivity.class, intent).setup().get();
		((EditText) write.findViewById(R.id.edit_text)).setText("算我一个");
		write.findViewById(R.id.mdetails_userdz).performClick();
		// A failed post shows 数据提交失败 and leaves the screen open.
		Host.waitFor(() -> "数据提交失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(write.isFinishing());

		// the detail and the list of who signed up
		for (Class<? extends Activity> screen : List.of(ActiInfoActivity.class, ActiUserActivity.class)) {
			// Clears the toast so the previous screen's message can't satisfy the next wait.
			ShadowToast.reset();
			Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("sysno", id))
					.setup();
			Host.waitFor(() -> "加载数据失败".equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	@Test
	public void aNextPageThatFailsIsAskedForAgain() throws Exception {
		// Eleven published events and six comments on ACTIVTY_0, so each list has exactly one row
		// on its second page.
		for (int i = 0; i < 11; i++) {
			seed("ACTIVTY_" + i, "活动" + i, "1");
		}
		for (int i = 0; i < 6; i++) {
			Map<String, Object> comment = new LinkedHashMap<String, Object>();
			comment.put("kind", Config.web_RRHD_disu);
			comment.put("workid", "ACTIVTY_0");
			comment.put("discuss", "评论" + i);
			comment.put("username", "老王");
			backend.table("discuss").add(comment);
		}
		// the feed shows 10 events a page, the comments 5
		Activity feed = feedAlone().get();
		ListView events = (ListView) feed.findViewById(R.id.download_list);
		Host.waitFor(() -> events.getAdapter().getCount() == 10);
		pullUpTwice(feed, R.id.mySv, Config.my_total_MineActive);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscussActivity.class)
				.putExtra("sysno", "ACTIVTY_0").putExtra("type", "ACTIVTY_ID");
		DiscussActivity discuss = Robolectric.buildActivity(DiscussActivity.class, intent).setup().get();
		ListView comments = (ListView) discuss.findViewById(R.id.download_list);
		Host.waitFor(() -> comments.getAdapter().getCount() == 5);
		pullUpTwice(discuss, R.id.my_sv, Config.web_RRHD_disu);
	}

	/** Pulls the screen up for its second page, which fails, and again until that page is asked for once more. */
	private void pullUpTwice(Activity screen, int scroll, String path) {
		// A thread-safe list, since the route handler adds to it while the test reads it.
		List<String> asked = new CopyOnWriteArrayList<String>();
		backend.route(path, r -> {
			asked.add(r.get("currentPage"));
			return null;
		});
		Host.dragToBottom(screen, scroll);
		Host.waitFor(() -> asked.size() == 1);
		// Drags again on every check until a second request has been recorded, rather than
		// dragging only once.
		Host.waitFor(() -> {
			Host.dragToBottom(screen, scroll);
			return asked.size() >= 2;
		});
		// The retry asks for page 2 again, so the failed page didn't move the counter.
		assertEquals("2", asked.get(1));
	}

	@Test
	public void feedResumedWhileItLoadsLeavesNoDialogOpen() throws Exception {
		// The latch holds the feed request open while the screen is paused and resumed mid-load.
		// Once it is released, no shown dialog may remain open.
		CountDownLatch slow = new CountDownLatch(1);
		backend.route(Config.my_total_MineActive, r -> {
			// Blocks until countDown. If the handler ran on the test's own thread, setup would
			// never return.
			slow.await();
			return null;
		});
		ActivityController<Activity> feed = feedAlone();
		feed.pause().resume();
		slow.countDown();
		Host.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	/** A screen that shows the events feed alone, its first load started. */
	private static ActivityController<Activity> feedAlone() {
		// A bare Activity hosts the fragment. commitNow attaches it before returning, so its first
		// load has already started.
		ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
		host.get().getFragmentManager().beginTransaction().add(android.R.id.content, new ActiFragment()).commitNow();
		return host;
	}

	@Test
	public void aFailedDeleteOfTheFirstPhotoClosesItsDialog() throws Exception {
		// Copies the seeded photo row under a new id, PIC_2, giving the paragraph two photos; the
		// copy keeps the stored row unchanged.
		Map<String, Object> second = new LinkedHashMap<String, Object>(
				backend.find("photos", "part_id", "CONTENT_" + seed("ACTIVTY_A", "崂山徒步", "1")));
		second.put("PICTURES_ID", "PIC_2");
		backend.table("photos").add(second);
		// The delete request fails from here on.
		backend.route(Config.WEB_DELTE_PART_PHOTO, r -> null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActContentPartActivity.class)
				.putExtra("ACTIVITY_ID", "ACTIVTY_A");
		ActContentPartActivity parts = Robolectric.buildActivity(ActContentPartActivity.class, intent).setup().get();
		ExpandableContentView part = (ExpandableContentView) parts.findViewById(R.id.act_part1);
		// Waits for the loading dialog to close before touching the paragraph.
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		part.findViewById(R.id.expand_img).performClick();
		((ViewGroup) part.findViewById(R.id.img_pan)).getChildAt(0).findViewById(R.id.content_img_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// After the failed delete both photos are still listed, and the dialog has closed.
		assertEquals(2, part.getImgDataList().size());
	}

	@Test
	public void createWithACoverAndAParagraphPublishAndFindInTheFeed() throws Exception {
		PublishCenterActivity center = Robolectric.setupActivity(PublishCenterActivity.class);
		center.findViewById(R.id.pub_acti).performClick();
		PublishActiActivity editor = Robolectric
				.buildActivity(PublishActiActivity.class, shadowOf(center).getNextStartedActivity()).setup().get();
		editor.findViewById(R.id.add_main_photo).performClick();
		// Album.pick answers the open image picker with the named file.
		Album.pick(editor, "cover.png");
		((EditText) editor.findViewById(R.id.details_acttitle)).setText("海边露营");
		pickOption(editor, R.id.details_acttype, 0);
		pickOption(editor, R.id.details_actcycle, 0);
		pickDateTime(editor, R.id.details_actdate);
		pickDateTime(editor, R.id.details_acttime);
		((EditText) editor.findViewById(R.id.details_actscope)).setText("石老人");
		((EditText) editor.findViewById(R.id.total_people)).setText("20");
		editor.findViewById(R.id.act_publish).performClick();
		// Saving the event starts the paragraph screen for request code 7.
		Host.waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult().requestCode == 7);

		ActContentPartActivity parts = Robolectric.buildActivity(ActContentPartActivity.class,
				shadowOf(editor).getNextStartedActivityForResult().intent).setup().get();
		ExpandableContentView part = (ExpandableContentView) parts.findViewById(R.id.act_part1);
		part.titleEt.setText("集合");
		part.contentEt.setText("下午三点在石老人集合");
		part.findViewById(R.id.add_img).performClick();
		Album.pick(parts, "part.png", "second.png");
		parts.findViewById(R.id.save).performClick();
		// Waits until the paragraph has a content id and the second photo has an id, meaning both
		// were saved.
		Host.waitFor(() -> part.getContentId() != null && part.getImgDataList().get(1).getId() != null);
		// a saved photo deleted: the progress dialog closes when the delete ends
		part.findViewById(R.id.expand_img).performClick();
		((ViewGroup) part.findViewById(R.id.img_pan)).getChildAt(1).findViewById(R.id.content_img_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown.isShowing());
		}
		parts.findViewById(R.id.act_part_publish).performClick();
		Host.waitFor(parts::isFinishing);

		Map<String, Object> act = backend.table("acts").get(0);
		// Publishing from the paragraph screen turns ispublish to "1", so the event reaches both
		// feeds.
		assertEquals("1", act.get("ispublish"));
		assertEquals(1, backend.findAll("photos", "part_id", part.getContentId()).size());
		ListView feed = eventsFeed();
		Host.waitFor(() -> feed.getAdapter().getCount() == 1);
		assertEquals("海边露营", text(feed.getAdapter().getView(0, null, feed), R.id.textname));
		ListView home = (ListView) Robolectric.buildActivity(MainActivity.class).setup().get()
				.findViewById(R.id.recommend_listview);
		Host.waitFor(() -> home.getAdapter().getCount() == 1);
		// The home feed row's object_id is the new event's ACTIVTY_ID.
		assertEquals(act.get("ACTIVTY_ID"), ((Map<?, ?>) home.getAdapter().getItem(0)).get("object_id"));
	}

	@Test
	public void editIt() throws Exception {
		// Seeded unpublished. The editable extra gives the detail screen its edit button.
		seed("ACTIVTY_A", "崂山徒步", "0");
		Intent mine = new Intent(RuntimeEnvironment.getApplication(), ActiInfoActivity.class);
		mine.putExtra("sysno", "ACTIVTY_A");
		mine.putExtra("editable", true);
		ActiInfoActivity detail = Robolectric.buildActivity(ActiInfoActivity.class, mine).setup().get();
		detail.findViewById(R.id.mdetails_edit).performClick();
		PublishActiActivity editor = Robolectric
				.buildActivity(PublishActiActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		Host.waitFor(() -> "崂山徒步".equals(text(editor, R.id.details_acttitle))
				&& editor.findViewById(R.id.main_photo).getVisibility() == View.VISIBLE);

		((EditText) editor.findViewById(R.id.details_acttitle)).setText("崂山夜爬");
		editor.findViewById(R.id.act_publish).performClick();
		Host.waitFor(() -> "崂山夜爬".equals(backend.table("acts").get(0).get("acttitle")));
		// Changing the title leaves the other stored fields, such as actdata, as they were.
		assertEquals("2015.11.1", backend.table("acts").get(0).get("actdata"));

		// a new cover goes up at once
		Object cover = backend.table("acts").get(0).get("actpic");
		editor.findViewById(R.id.add_main_photo).performClick();
		Album.pick(editor, "new-cover.png");
		// The new cover replaces actpic without pressing publish.
		Host.waitFor(() -> !cover.equals(backend.table("acts").get(0).get("actpic")));
	}

	@Test
	public void editorsDialogShowsItsOwnSaveAfterTheParagraphScreen() throws Exception {
		seed("ACTIVTY_A", "崂山徒步", "0");
		Intent edit = new Intent(RuntimeEnvironment.getApplication(), PublishActiActivity.class).putExtra("sysno",
				"ACTIVTY_A");
		PublishActiActivity editor = Robolectric.buildActivity(PublishActiActivity.class, edit).setup().get();
		Host.waitFor(() -> "崂山徒步".equals(text(editor, R.id.details_acttitle))
				&& editor.findViewById(R.id.main_photo).getVisibility() == View.VISIBLE);
		// the paragraph screen makes a dialog of its own
		editor.findViewById(R.id.edit_part).performClick();
		// The paragraph screen's loading dialog becomes the latest dialog; the test waits for it
		// to close before saving.
		Robolectric.buildActivity(ActContentPartActivity.class, shadowOf(editor).getNextStartedActivityForResult().intent)
				.setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		Host.waitFor(() -> !loading.isShowing());

		editor.findViewById(R.id.act_publish).performClick();
		// The latest dialog must now be the editor's own saving dialog, with its message and,
		// after the success toast, its success view.
		Dialog saving = ShadowDialog.getLatestDialog();
		assertEquals("正在修改数据...", ((TextView) saving.findViewById(R.id.message)).getText().toString());
		Host.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("主题修改成功"));
		assertEquals(View.VISIBLE, saving.findViewById(R.id.success).getVisibility());
	}

	/** An event of the signed-in user with a cover and one paragraph that has a photo. */
	private String seed(String id, String title, String published) {
		Map<String, Object> act = new LinkedHashMap<String, Object>();
		// Alternating key and value entries, copied in pairs by the loop below. actpic is the URL
		// of a one-byte upload.
		String[] fields = { "ACTIVTY_ID", id, "acttitle", title, "subtype", "户外", "datetype", "单次", "actdata",
				"2015.11.1", "enddate", "2015.11.2", "acttime", "9:00", "endtime", "17:00", "actmoney", "免费", "zs",
				"10", "city", "青岛", "address", "崂山", "distcode", "370200000000", "username", "小明", "userid", USER,
				"ispublish", published, "actpic", backend.imageUrl(backend.saveUpload("c.png", new byte[] { 1 })) };
		for (int i = 0; i < fields.length; i += 2) {
			act.put(fields[i], fields[i + 1]);
		}
		act.put("createtime", System.currentTimeMillis());
		backend.table("acts").add(act);
		Map<String, Object> part = new LinkedHashMap<String, Object>();
		part.put("content_id", "CONTENT_" + id);
		part.put("ACTIVTY_ID", id);
		part.put("acttitle", "集合");
		part.put("actcontent", "九点在山门集合");
		backend.table("act_parts").add(part);
		Map<String, Object> photo = new LinkedHashMap<String, Object>();
		photo.put("PICTURES_ID", "PIC_" + id);
		photo.put("part_id", "CONTENT_" + id);
		// The paragraph photo reuses the cover's image URL.
		photo.put("imgpath", act.get("actpic"));
		backend.table("photos").add(photo);
		return id;
	}

	/** The events tab of the main screen, its list once shown. */
	private ListView eventsFeed() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		((RadioGroup) main.findViewById(R.id.main_tab_group)).check(R.id.main_tab_huodong);
		// Runs the pending tab switch so the events fragment exists before the search.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		for (Fragment f : main.getFragmentManager().getFragments()) {
			if (f instanceof ActiFragment) {
				return (ListView) f.getView().findViewById(R.id.download_list);
			}
		}
		// Fails when the tab switch produced no ActiFragment.
		throw new AssertionError("no events tab");
	}

	/** The detail screen of the event, its fields loaded. */
	private ActiInfoActivity detail(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActiInfoActivity.class);
		intent.putExtra("sysno", id);
		ActiInfoActivity detail = Robolectric.buildActivity(ActiInfoActivity.class, intent).setup().get();
		// The count holds a slash only once the event's fields have loaded.
		Host.waitFor(() -> text(detail, R.id.details_actpeple).contains("/"));
		return detail;
	}

	private static void fill(ActSignUp signUp, String name, String phone, String code) {
		((EditText) signUp.findViewById(R.id.user_name)).setText(name);
		((EditText) signUp.findViewById(R.id.act_phone)).setText(phone);
		((EditText) signUp.findViewById(R.id.ver_code)).setText(code);
		signUp.findViewById(R.id.save).performClick();
	}

	private static void pickOption(Activity editor, int field, int position) {
		editor.findViewById(field).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) menu.getContentView().findViewById(R.id.option_list)).performItemClick(null, position, 0);
	}

	/** Opens the date or time picker of the field and takes what it offers. */
	private static void pickDateTime(Activity editor, int field) {
		editor.findViewById(field).performClick();
		Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
		PublishActiDateActivity picker = Robolectric.buildActivity(PublishActiDateActivity.class, intent).setup().get();
		// Accepts what the picker offers and feeds its result code and data back to the editor.
		picker.findViewById(R.id.set).performClick();
		shadowOf(editor).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
