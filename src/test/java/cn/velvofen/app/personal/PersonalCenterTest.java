/*
 * Tests the personal centre (the mine tab of the main screen) and the screens it opens, under
 * Robolectric against `Host`'s backend. `setUp` seeds one user row with a name, two
 * comma-separated tags and a blue avatar, plus follow rows. It starts a session for that device,
 * waits for the local user record to get an avatar path, then opens the mine tab on a kept
 * `MainActivity` controller. Tests reach screens through `open`, seed acts, collect rows or feed
 * rows, and assert on lists, started intents and the shared `user` map. Because that map is the
 * row in the backend's users table, saves made through the screens show up in it directly.
 * `published` feeds a backend feed source that only the works test registers; `tearDown` removes
 * it.
 */
package cn.velvofen.app.personal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.Host;
import cn.velvofen.app.MainActivity;
import cn.velvofen.app.R;
import cn.velvofen.app.activities.ActiInfoActivity;
import cn.velvofen.app.activities.PublishActiActivity;
import cn.velvofen.app.footprint.FootPrintDetailHtmlActivity;
import cn.velvofen.app.footprint.FootPrintListActivity;
import cn.velvofen.app.footprint.FootprintEditor;
import cn.velvofen.app.show.Guides;
import cn.velvofen.app.show.RaidersDetailHtmlActivity;
import cn.velvofen.app.show.RaidersListActivity;
import cn.velvofen.app.strategy.StrategyEditorActivity;
import cn.velvofen.app.upload.util.MyHttpUtils;
import cn.velvofen.app.util.Config;
import cn.velvofen.app.util.ImageModel;
import cn.velvofen.app.util.UserLocalData;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.zenralio.im.ConversationListActivity;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {
	private static final String DEVICE = "860000000000013";
	private Backend backend;
	private Context app;
	private Map<String, Object> user;
	/**
	 * Rows for the feed source below. The lambda returns this same list, so rows added after
	 * registration are served without registering again.
	 */
	private final List<Map<String, Object>> published = new ArrayList<Map<String, Object>>();
	private final Backend.FeedSource feed = () -> published;
	/**
	 * Kept as a controller so tests can pause and resume the main screen, which makes it show the
	 * stored user afresh.
	 */
	private ActivityController<MainActivity> main;

	/** A user with a name, two tags, an avatar, one user followed and two followers, logged in on this device. */
	@Before
	public void setUp() throws Exception {
		backend = Host.backend();
		app = RuntimeEnvironment.getApplication();
		user = new LinkedHashMap<String, Object>();
		user.put("USER_ID", "USER_900");
		user.put("NAME", "小周");
		user.put("USERNAME", "周一");
		user.put("NUMBER", DEVICE);
		user.put("VPYCODE", "100900");
		user.put("LABEL", "摄影,美食");
		// A 60×60 blue PNG is saved as an upload and its image URL stored. `centre` later checks
		// the blue on the mine tab.
		user.put("PICHEAD", backend.imageUrl(backend.saveUpload("head.png", png(Color.BLUE))));
		backend.table("users").add(user);
		// The first argument follows the second. USER_900 follows one user, giving `concernCount`
		// "1", and two users follow USER_900, giving `fansCount` "2".
		follow("USER_900", "USER_901");
		follow("USER_902", "USER_900");
		follow("USER_903", "USER_900");
		Host.start(DEVICE);
		// The main screen is built only once the local record has an avatar path, so the head
		// picture is available when the tab shows.
		Host.waitFor(() -> local().getHeadPicPath() != null);
		main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.main_tab_wode).performClick();
		// The mine tab's content appears after the click, so the test waits until the nickname
		// view exists.
		Host.waitFor(() -> main.get().findViewById(R.id.user_nickname) != null);
	}

	@After
	public void tearDown() {
		backend.feedSources.remove(feed);
	}

	@Test
	public void mineTabShowsTheStoredUserAndOpensEachEntry() {
		assertEquals("小周", text(main.get(), R.id.user_nickname));
		assertEquals("1", text(main.get(), R.id.concernCount));
		assertEquals("2", text(main.get(), R.id.fansCount));
		// `LABEL` "摄影,美食" is split at the comma, and each part fills one tag view.
		assertEquals("摄影", text(main.get(), R.id.user_tag1));
		assertEquals("美食", text(main.get(), R.id.user_tag2));
		assertEquals(Color.BLUE, centre((ImageView) main.get().findViewById(R.id.head_pic)));

		// Parallel arrays: clicking `entries[i]` must start `screens[i]`.
		int[] entries = { R.id.my_basic_info, R.id.release, R.id.my_publish, R.id.mytotalactive, R.id.my_strategy,
				R.id.mytotalfootprint, R.id.mycollect, R.id.my_attention };
		Class<?>[] screens = { PersonalInfoDetailsActivity.class, PublishCenterActivity.class,
				PersonalPublishedWorksActivity.class, PersonalTotalActiveActivity.class, RaidersListActivity.class,
				FootPrintListActivity.class, MyCollectActivity.class, PersonalMyAttentionActivity.class };
		for (int i = 0; i < entries.length; i++) {
			assertEquals(screens[i].getName(), open(entries[i]).getComponent().getClassName());
		}
	}

	@Test
	public void publishChooserOpensEachEditor() {
		PublishCenterActivity chooser = Robolectric.buildActivity(PublishCenterActivity.class, open(R.id.release))
				.setup().get();
		// Each choice is checked by the class of the next started activity, so every click must
		// start exactly one screen.
		int[] choices = { R.id.pub_foot, R.id.pub_acti, R.id.pub_raiders };
		Class<?>[] editors = { FootprintEditor.class, PublishActiActivity.class, StrategyEditorActivity.class };
		for (int i = 0; i < choices.length; i++) {
			chooser.findViewById(choices[i]).performClick();
			assertEquals(editors[i].getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void editedNameAndTagsAreSavedAndShownOnReturn() throws Exception {
		PersonalInfoDetailsActivity details = openProfile();
		((EditText) details.findViewById(R.id.nick_name)).setText("阿周");
		details.findViewById(R.id.choose_tag).performClick();
		PopupWindow chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup boxes = (ViewGroup) chooser.getContentView().findViewById(R.id.chooser_root);
		// "美食" is already checked from the stored tags, so clicking it unchecks it, while clicking
		// "户外" checks it. That turns "摄影,美食" into "摄影,户外".
		for (int i = 0; i < boxes.getChildCount(); i++) {
			CheckBox box = (CheckBox) boxes.getChildAt(i);
			if (box.getText().equals("美食") || box.getText().equals("户外")) {
				box.performClick();
			}
		}
		chooser.getContentView().findViewById(R.id.tag_submit).performClick();
		details.findViewById(R.id.save).performClick();
		Host.waitFor(details::isFinishing);

		// `user` is the backend's own row, so these asserts see what the save sent.
		assertEquals("阿周", user.get("NAME"));
		assertEquals("摄影,户外", user.get("LABEL"));
		// Pausing and resuming makes the mine tab show the new name and second tag.
		main.pause().resume();
		assertEquals("阿周", text(main.get(), R.id.user_nickname));
		assertEquals("户外", text(main.get(), R.id.user_tag2));
	}

	@Test
	public void emptyNameIsRefusedBeforeSaving() throws Exception {
		PersonalInfoDetailsActivity details = openProfile();
		((EditText) details.findViewById(R.id.nick_name)).setText("");
		details.findViewById(R.id.save).performClick();

		// The save is refused locally: the screen stays open and the stored name keeps its old
		// value.
		assertEquals("昵称不能为空！", ShadowToast.getTextOfLatestToast());
		assertFalse(details.isFinishing());
		assertEquals("小周", user.get("NAME"));
	}

	@Test
	public void newAvatarFromTheAlbumIsCroppedUploadedAndShown() throws Exception {
		PersonalInfoDetailsActivity details = openProfile();
		details.findViewById(R.id.head_pic_mod).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		// The album returns its picks as `ImageModel`s under `image_list`. The one here points at
		// a green PNG written to a temp file.
		ImageModel picked = new ImageModel();
		picked.setSourcePath(file(png(Color.GREEN)).getPath());
		Intent album = new Intent().putParcelableArrayListExtra("image_list", new ArrayList<ImageModel>(Arrays.asList(picked)));
		ShadowActivity shadow = shadowOf(details);
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, album);

		// the crop screen writes its result where it was told
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		byte[] cropped = png(Color.RED);
		// The crop screen is never run. The test writes a red PNG to the `output` Uri the crop
		// intent carries, then reports success.
		Files.write(new File(((Uri) crop.getParcelableExtra("output")).getPath()).toPath(), cropped);
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
		Host.waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));

		String url = (String) user.get("PICHEAD");
		assertEquals(url, local().getHeadPicUrl());
		// The backend keeps uploads keyed by the `path` query parameter of the image URL. The
		// stored bytes must be exactly the cropped PNG, and the tab must then show red.
		assertArrayEquals(cropped, backend.files.get(Uri.parse(url).getQueryParameter("path")));
		main.pause().resume();
		assertEquals(Color.RED, centre((ImageView) main.get().findViewById(R.id.head_pic)));
	}

	@Test
	public void myWorksListThisUsersPublishedItemsAndOpenOne() throws Exception {
		// Two of the three rows are by USER_900, so the grid shows two. Newest first, "三日游" (time
		// 2000) comes before "湖边徒步" (time 1000).
		published.add(work("活动", "ACTIVTY_1", "USER_900", "湖边徒步", 1000));
		published.add(work("攻略", "GLPK_2", "USER_900", "三日游", 2000));
		published.add(work("活动", "ACTIVTY_3", "USER_901", "别人的活动", 3000));
		backend.feedSources.add(feed);
		ActivityController<PersonalPublishedWorksActivity> works = Robolectric
				.buildActivity(PersonalPublishedWorksActivity.class, open(R.id.my_publish)).setup();
		GridView grid = (GridView) works.get().findViewById(R.id.personalgeek_listview);
		Host.waitFor(() -> grid.getAdapter().getCount() == 2);

		assertEquals("小周", text(works.get(), R.id.textviews));
		assertEquals("三日游", ((Map<?, ?>) grid.getAdapter().getItem(0)).get("title"));
		// An activity row opens the event screen with `sysno`; a guide row opens the guide detail
		// with `raidersid`.
		grid.performItemClick(null, 1, 0);
		Intent opened = shadowOf(works.get()).getNextStartedActivity();
		assertEquals(ActiInfoActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("ACTIVTY_1", opened.getStringExtra("sysno"));
		grid.performItemClick(null, 0, 0);
		opened = shadowOf(works.get()).getNextStartedActivity();
		assertEquals(RaidersDetailHtmlActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("GLPK_2", opened.getStringExtra("raidersid"));

		// coming back loads the list afresh, without the rows twice; footprints stay in 我的足迹
		published.add(work("攻略", "GLPK_4", "USER_900", "海边", 4000));
		published.add(work("足迹", "ZJPK_5", "USER_900", "沙滩", 5000));
		works.pause().stop().restart().start().resume();
		// The test waits for at least three rows but then requires exactly three. Rows kept from
		// before the reload would make the count too high, and so would the new footprint row.
		// "海边" (time 4000) is now newest.
		Host.waitFor(() -> grid.getAdapter().getCount() >= 3);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("海边", ((Map<?, ?>) grid.getAdapter().getItem(0)).get("title"));
	}

	@Test
	public void myCollectionsListThisUsersCollectedItemsPageAndOpenEach() throws Exception {
		// Ten events by another author. USER_900 collects the first nine and USER_901 the tenth,
		// which adds nine of USER_900's eleven collections.
		for (int i = 1; i <= 10; i++) {
			act("ACTIVTY_" + i, "USER_901", "1", i * 1000);
			collect(i < 10 ? "USER_900" : "USER_901", "ACTIVTY_" + i);
		}
		Map<String, Object> footprint = new LinkedHashMap<String, Object>();
		footprint.put("track_id", "ZJPK_1");
		footprint.put("title", "海边");
		footprint.put("ispublish", "1");
		footprint.put("createtime", 20000L);
		backend.table("footprints").add(footprint);
		collect("USER_900", "ZJPK_1");
		String guide = Guides.guide("USER_901", "三日游", "摄影游", "青岛", true);
		collect("USER_900", guide);
		MyCollectActivity collections = Robolectric.buildActivity(MyCollectActivity.class, open(R.id.mycollect))
				.setup().get();
		ListView list = (ListView) collections.findViewById(R.id.recommend_listview);
		// Eleven collections with pages of ten: the first page shows ten rows, and dragging to the
		// bottom loads the eleventh.
		Host.waitFor(() -> list.getAdapter().getCount() == 10);

		// The first three rows in the order the list shows them, each with the screen and extra
		// key it must open.
		String[] ids = { guide, "ZJPK_1", "ACTIVTY_9" };
		String[] extras = { "raidersid", "track_id", "sysno" };
		Class<?>[] screens = { RaidersDetailHtmlActivity.class, FootPrintDetailHtmlActivity.class, ActiInfoActivity.class };
		for (int i = 0; i < ids.length; i++) {
			list.performItemClick(null, i, 0);
			Intent opened = shadowOf(collections).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			assertEquals(ids[i], opened.getStringExtra(extras[i]));
		}
		Host.dragToBottom(collections, R.id.myScrollView);
		Host.waitFor(() -> list.getAdapter().getCount() == 11);
		// The last row loaded is `ACTIVTY_1`, the oldest collected event.
		assertEquals("ACTIVTY_1", row(list, 10).get("object_id"));
	}

	@Test
	public void myEventsListThisUsersEventsPageAndOpenOne() throws Exception {
		ActivityController<PersonalTotalActiveActivity> events = Robolectric
				.buildActivity(PersonalTotalActiveActivity.class, open(R.id.mytotalactive)).setup();
		View none = events.get().findViewById(R.id.per_acti_nolist_tip);
		// The user has no events yet, so the empty tip must show before any rows are seeded.
		Host.waitFor(() -> none.getVisibility() == View.VISIBLE);

		for (int i = 1; i <= 11; i++) {
			// `ACTIVTY_11` is unpublished ("0") yet is listed first, being the newest. USER_901's
			// event must not appear, leaving eleven rows: ten, then one more after the drag.
			act("ACTIVTY_" + i, "USER_900", i < 11 ? "1" : "0", i * 1000);
		}
		act("ACTIVTY_12", "USER_901", "1", 12000);
		events.pause().resume();
		ListView list = (ListView) events.get().findViewById(R.id.download_list);
		Host.waitFor(() -> list.getAdapter().getCount() == 10);
		assertEquals(View.GONE, none.getVisibility());
		list.performItemClick(null, 0, 0);
		Intent opened = shadowOf(events.get()).getNextStartedActivity();
		assertEquals(ActiInfoActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("ACTIVTY_11", opened.getStringExtra("sysno"));
		// Events opened from this list carry `editable` set to true.
		assertTrue(opened.getBooleanExtra("editable", false));
		Host.dragToBottom(events.get(), R.id.mySv);
		Host.waitFor(() -> list.getAdapter().getCount() == 11);
		assertEquals("ACTIVTY_1", row(list, 10).get("object_id"));
	}

	@Test
	public void myPublishedEventsListThisUsersEventsPageAndOpenOneInTheEditor() throws Exception {
		for (int i = 1; i <= 6; i++) {
			act("ACTIVTY_" + i, "USER_900", "1", i * 1000);
		}
		act("ACTIVTY_7", "USER_901", "1", 7000);
		// nothing in the app starts this screen
		Intent intent = new Intent(app, MyPublishWorksActivity.class).putExtra("USER_ID", "USER_900");
		MyPublishWorksActivity works = Robolectric.buildActivity(MyPublishWorksActivity.class, intent).setup().get();
		ListView list = (ListView) works.findViewById(R.id.download_list);
		// Six events by USER_900 and pages of five: the first page has five rows, and the drag
		// adds the sixth.
		Host.waitFor(() -> list.getAdapter().getCount() == 5);

		list.performItemClick(null, 0, 0);
		Intent opened = shadowOf(works).getNextStartedActivity();
		assertEquals(PublishActiActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("ACTIVTY_6", opened.getStringExtra("sysno"));
		Host.dragToBottom(works, R.id.mySv);
		Host.waitFor(() -> list.getAdapter().getCount() == 6);
		// Rows in this list carry the event id under `ACTIVTY_ID` rather than `object_id`.
		assertEquals("ACTIVTY_1", row(list, 5).get("ACTIVTY_ID"));

		// the back key closes the screen
		works.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		works.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(works.isFinishing());
	}

	@Test
	public void myListsReloadedInVainShowNoOldRow() throws Exception {
		act("ACTIVTY_1", "USER_900", "1", 1000);
		Intent events = new Intent(app, MyPublishWorksActivity.class).putExtra("USER_ID", "USER_900");
		List<ActivityController<? extends Activity>> screens = Arrays.asList(
				Robolectric.buildActivity(MyPublishWorksActivity.class, events).setup(),
				Robolectric.buildActivity(PersonalTotalActiveActivity.class, open(R.id.mytotalactive)).setup(),
				Robolectric.buildActivity(PersonalPublishedWorksActivity.class, open(R.id.my_publish)).setup());
		int[] lists = { R.id.download_list, R.id.download_list, R.id.personalgeek_listview };
		// Parallel to `screens` and `lists`: `paths[i]` is the endpoint whose failure reloads
		// screen i in vain.
		String[] paths = { Config.my_total_active, Config.my_total_MineActive, Config.my_works };
		for (int i = 0; i < lists.length; i++) {
			AbsListView list = (AbsListView) screens.get(i).get().findViewById(lists[i]);
			Host.waitFor(() -> list.getAdapter().getCount() == 1);
			backend.route(paths[i], r -> null);
			screens.get(i).pause().resume();
			// Checked straight after the resume. The old row must be gone before the failed answer
			// arrives, and the loading dialog must close before the next screen is tried.
			assertEquals(0, list.getCount());
			Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void aFollowedUserWithoutTagsShowsNoneInAReusedCell() throws Exception {
		for (String id : new String[] { "USER_901", "USER_904" }) {
			Map<String, Object> followed = new LinkedHashMap<String, Object>();
			followed.put("USER_ID", id);
			followed.put("NAME", "达人" + id);
			backend.table("users").add(followed);
		}
		// Only USER_901 has tags. USER_904 has no `LABEL`, and USER_900 follows both, one follow
		// coming from `setUp`.
		backend.find("users", "USER_ID", "USER_901").put("LABEL", "摄影,美食");
		follow("USER_900", "USER_904");
		PersonalMyAttentionActivity mine = Robolectric
				.buildActivity(PersonalMyAttentionActivity.class, open(R.id.my_attention)).setup().get();
		GridView grid = (GridView) mine.findViewById(R.id.download_list);
		Host.waitFor(() -> grid.getAdapter().getCount() == 2);

		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("摄影,美食", ((TextView) cell.findViewById(R.id.textpeople)).getText().toString());
		// the grid hands the cell on to the next user as it scrolls
		grid.getAdapter().getView(1, cell, grid);
		// Handing the tagged cell on to the untagged user must clear its tag text rather than
		// leave "摄影,美食".
		assertEquals("", ((TextView) cell.findViewById(R.id.textpeople)).getText().toString());
	}

	@Test
	public void conversationEntryOpensTheConversationList() {
		main.get().findViewById(R.id.head_friends).performClick();
		Intent list = shadowOf(main.get()).getNextStartedActivity();
		// Resolved through the package manager, so the check holds whether the intent names its
		// class or not. Building the screen afterwards checks that it starts with that intent.
		assertEquals(ConversationListActivity.class.getName(),
				app.getPackageManager().resolveActivity(list, 0).activityInfo.name);
		Robolectric.buildActivity(ConversationListActivity.class, list).setup();
	}

	/** Clicks an entry of the mine tab; gives the screen it starts. */
	private Intent open(int entry) {
		main.get().findViewById(entry).performClick();
		// Each click must start a screen; this returns the intent that the click started.
		return shadowOf(main.get()).getNextStartedActivity();
	}

	/** The profile screen from the mine tab, once the server's record is shown. */
	private PersonalInfoDetailsActivity openProfile() {
		PersonalInfoDetailsActivity details = Robolectric
				.buildActivity(PersonalInfoDetailsActivity.class, open(R.id.my_basic_info)).setup().get();
		// Waits until the profile shows the server's name, so edits are not overwritten by a late
		// load.
		Host.waitFor(() -> text(details, R.id.nick_name).equals("小周"));
		return details;
	}

	private UserLocalData local() {
		try {
			// Reads the first local user record through xUtils `DbUtils`. A checked failure
			// becomes an `AssertionError`, so polling lambdas can call this.
			return DbUtils.create(app).findFirst(Selector.from(UserLocalData.class));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private void follow(String follower, String followed) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("user_id", follower);
		// Follow rows store the follower as `user_id` and the followed user as `geek_id`.
		row.put("geek_id", followed);
		backend.table("attention").add(row);
	}

	/** An event of the author with the fields its editor stores. */
	private void act(String id, String author, String published, long time) {
		Map<String, Object> act = new LinkedHashMap<String, Object>();
		// Keys and values alternate, and the loop steps by two. `createtime` is added apart from
		// the others because it is a `long`, not a string.
		String[] fields = { "ACTIVTY_ID", id, "acttitle", "活动" + id, "actdata", "2015.11.1", "enddate", "2015.11.2",
				"actmoney", "50", "zs", "10", "userid", author, "ispublish", published };
		for (int i = 0; i < fields.length; i += 2) {
			act.put(fields[i], fields[i + 1]);
		}
		act.put("createtime", time);
		backend.table("acts").add(act);
	}

	/** The user collects the item, as the detail screens' collect button does. */
	private static void collect(String user, String id) throws Exception {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("userid", user);
		fields.put("typeid", id);
		// Posts through the app's own HTTP helper to the same endpoint the collect button uses,
		// with no file attached.
		MyHttpUtils.uploadFile(Config.Http_URL + Config.web_rrhd_acti_save, fields, null);
	}

	private static Map<?, ?> row(ListView list, int position) {
		return (Map<?, ?>) list.getAdapter().getItem(position);
	}

	private Map<String, Object> work(String form, String id, String author, String title, long time) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("form", form);
		row.put("object_id", id);
		row.put("user_id", author);
		row.put("title", title);
		// Each work row gets its own grey PNG upload, so `picurl` always points at a stored image.
		row.put("picurl", backend.imageUrl(backend.saveUpload("w.png", png(Color.GRAY))));
		row.put("createtime", time);
		return row;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int centre(ImageView view) {
		// Samples the pixel at the middle of the shown bitmap. This assumes the view holds a
		// `BitmapDrawable`.
		Bitmap bm = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return bm.getPixel(bm.getWidth() / 2, bm.getHeight() / 2);
	}

	private static byte[] png(int color) {
		// A 60×60 image filled with one colour, so the middle pixel of any scaled copy keeps that
		// colour.
		Bitmap bm = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static File file(byte[] data) throws Exception {
		// A temp file holding the bytes. The try-with-resources closes the stream before the path
		// is used.
		File f = File.createTempFile("pic", ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
		return f;
	}
}
