/*
 * Drives the footprint screens end to end under Robolectric against the in-process `Backend` that
 * `Host` provides, then checks both the widgets and the backend tables. `setUp` takes that backend
 * and the main-screen intent that `Host.start` returns for a fixed device id. Most tests build
 * their data through the real screens. `create` makes a footprint in the editor: it uses
 * `newEditor` and `addPhotos` for each place, saves it, and can publish it. `myFootprints` and
 * `openDetail` then reach the list and the detail screen from the mine tab. The remaining tests
 * seed backend tables directly, or use `backend.route` to replace an endpoint's answer so they can
 * observe retries.
 */
package cn.velvofen.app.footprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.Host;
import cn.velvofen.app.Album;
import cn.velvofen.app.MainActivity;
import cn.velvofen.app.R;
import cn.velvofen.app.activities.ActSignUp;
import cn.velvofen.app.bean.ActInfo;
import cn.velvofen.app.personal.PublishCenterActivity;
import cn.velvofen.app.util.Config;
import cn.velvofen.app.util.ExpandablePartView;

@RunWith(RobolectricTestRunner.class)
public class FootprintTest {
	/**
	 * Device id handed to `Host.start` in `setUp`; the detail test calls it again after the stored
	 * user is renamed.
	 */
	private static final String DEVICE = "860000000000011";
	private Backend backend;
	private Intent main;

	@Before
	public void setUp() throws Exception {
		backend = Host.backend();
		main = Host.start(DEVICE);
	}

	@Test
	public void createWithTwoPlacesPublishAndFindInMyFootprintsAndTheFeed() throws Exception {
		// The first place gets two photos and the second gets one, so the photos table ends with 2
		// + 1 = 3 rows.
		String trackId = create(true, "栈桥", "八大关");

		assertEquals(2, backend.findAll("footprint_places", "track_id", trackId).size());
		assertEquals(3, backend.table("photos").size());
		FootPrintListActivity list = myFootprints();
		assertEquals("青岛两日", ((TextView) row(list).findViewById(R.id.textname)).getText().toString());
		// The main screen's feed loads asynchronously, so the test polls until exactly one row
		// (the published footprint) is in its adapter.
		ListView feed = (ListView) Robolectric.buildActivity(MainActivity.class, main).setup().get()
				.findViewById(R.id.recommend_listview);
		Host.waitFor(() -> feed.getAdapter().getCount() == 1);
		Map<?, ?> feedRow = (Map<?, ?>) feed.getAdapter().getItem(0);
		assertEquals(trackId, feedRow.get("object_id"));
		assertEquals("足迹", feedRow.get("form"));
	}

	@Test
	public void detailShowsThePlacesCollectsAndSignsUpForTheLinkedEvent() throws Exception {
		String trackId = create(true, "栈桥", "八大关");
		// a user who has named himself may collect
		backend.table("users").get(0).put("NAME", "小周");
		main = Host.start(DEVICE);
		// the event the detail screen links: the newest one published
		Map<String, Object> act = new java.util.LinkedHashMap<String, Object>();
		// Keys and values alternate, so the loop below steps by two. Each key `fields[i]` takes
		// `fields[i + 1]` as its value, and an odd-length array would overrun.
		String[] fields = { "ACTIVTY_ID", "ACTIVTY_9", "acttitle", "海边露营", "zs", "10", "ispublish", "1", "actpic", "" };
		for (int i = 0; i < fields.length; i += 2) {
			act.put(fields[i], fields[i + 1]);
		}
		act.put("createtime", 1L);
		backend.table("acts").add(act);
		FootPrintDetailHtmlActivity detail = openDetail();

		// The linked event's title shows only once the detail screen's request for the newest
		// published event returns.
		Host.waitFor(() -> "海边露营".equals(text(detail, R.id.details_acttitle)));
		// The sign-up entry passes the event as an `ActInfo` whose sysno is the `ACTIVTY_ID`
		// seeded above.
		detail.findViewById(R.id.mdetails_usercy).performClick();
		Intent signUp = shadowOf(detail).getNextStartedActivity();
		assertEquals(ActSignUp.class.getName(), signUp.getComponent().getClassName());
		assertEquals("ACTIVTY_9", ((ActInfo) signUp.getSerializableExtra("actinfo")).getSysno());
		// The places are rendered in a WebView. The test reads the page at the loaded URL and
		// checks that it carries this footprint's track id and both place titles with images.
		String url = shadowOf((android.webkit.WebView) detail.findViewById(R.id.detail_acti_part1)).getLastLoadedUrl();
		String page = Host.read(url);
		assertTrue(url.endsWith("?track_id=" + trackId));
		assertTrue(page.contains("栈桥") && page.contains("八大关") && page.contains("<img"));
		// Collecting succeeds only because the user was given a name above. The resulting collect
		// row points at the track id.
		detail.findViewById(R.id.pub_collection).performClick();
		Host.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(trackId, backend.table("collect").get(0).get("object_id"));
	}

	@Test
	public void linkedEventWithoutHeadCountOrCoverTakesAnEleventhSignUp() throws Exception {
		// The event has no `zs` or `actpic`, so its head count shows "不限" in place of a limit;
		// with ten sign-ups seeded the label reads "10/不限".
		create(true, "栈桥");
		Map<String, Object> act = new LinkedHashMap<String, Object>();
		act.put("ACTIVTY_ID", "ACTIVTY_9");
		act.put("acttitle", "海边露营");
		act.put("ispublish", "1");
		backend.table("acts").add(act);
		for (int i = 0; i < 10; i++) {
			Map<String, Object> s = new LinkedHashMap<String, Object>();
			s.put("ACTIVTY_ID", "ACTIVTY_9");
			backend.table("act_signups").add(s);
		}
		FootPrintDetailHtmlActivity detail = openDetail();
		Host.waitFor(() -> "10/不限".equals(text(detail, R.id.details_actpeple)));

		detail.findViewById(R.id.mdetails_usercy).performClick();
		Intent signUp = shadowOf(detail).getNextStartedActivity();
		assertEquals(ActSignUp.class.getName(), signUp.getComponent().getClassName());
		// A result code of 100 from the sign-up screen is what the detail screen answers by
		// raising its count to 11.
		shadowOf(detail).receiveResult(signUp, 100, null);
		assertEquals("11/不限", text(detail, R.id.details_actpeple));
	}

	@Test
	public void commentOnIt() throws Exception {
		create(true, "栈桥");
		FootPrintDetailHtmlActivity detail = openDetail();
		// The screen a started intent names is not launched by Robolectric, so the discussion
		// screen is built by hand from that intent; later tests do the same.
		detail.findViewById(R.id.mdetails_userpl).performClick();
		FootDiscussActivity discuss = Robolectric
				.buildActivity(FootDiscussActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();

		// On the discussion screen the same id opens a popup, whose text field and confirm button
		// post the comment.
		discuss.findViewById(R.id.mdetails_userpl).performClick();
		PopupWindow popup = latestPopup();
		((EditText) popup.getContentView().findViewById(R.id.title_et)).setText("风景很好");
		popup.getContentView().findViewById(R.id.confirm).performClick();
		ListView comments = (ListView) discuss.findViewById(R.id.download_list);
		Host.waitFor(() -> comments.getAdapter().getCount() == 1);
		TextView text = (TextView) comments.getAdapter().getView(0, null, comments).findViewById(R.id.textviews);
		assertEquals("风景很好", text.getText().toString());
	}

	@Test
	public void editAPlaceAndAddItAPhoto() throws Exception {
		// Left unpublished: the footprint still appears in the user's own list, which `openDetail`
		// relies on.
		String trackId = create(false, "栈桥", "八大关");
		FootPrintDetailHtmlActivity detail = openDetail();
		detail.findViewById(R.id.mdetails_edit).performClick();
		FootprintEditor editor = Robolectric
				.buildActivity(FootprintEditor.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		ExpandablePartView first = (ExpandablePartView) editor.findViewById(R.id.part1);
		// The editor fills the first place from the server asynchronously. The test waits for both
		// its content id and its title before touching it.
		Host.waitFor(() -> first.getContentId() != null && "栈桥".equals(first.titleEt.getText().toString()));

		first.findViewById(R.id.expand_img).performClick();
		first.titleEt.setText("栈桥回澜阁");
		editor.findViewById(R.id.save).performClick();
		Host.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// After the edit is saved, one more photo goes to the same place. That takes the photos
		// table from 3 to 4 rows and this place's own photos from 2 to 3.
		first.findViewById(R.id.add_img).performClick();
		Album.pick(editor, "c.png");
		Host.waitFor(() -> backend.table("photos").size() == 4);

		Map<String, Object> place = backend.findAll("footprint_places", "track_id", trackId).get(0);
		assertEquals("栈桥回澜阁", place.get("title"));
		// Photos are linked to their place by `part_id`, which holds the place's `trackinfo_id`.
		assertEquals(3, backend.findAll("photos", "part_id", place.get("trackinfo_id")).size());
	}

	@Test
	public void deleteAPhotoInThePreview() throws Exception {
		FootprintEditor editor = newEditor();
		ExpandablePartView part = addPhotos(editor, "a.png", "b.png");
		((GridView) part.findViewById(R.id.img_pan)).performItemClick(null, 1, 0);
		Intent preview = shadowOf(editor).getNextStartedActivityForResult().intent;
		PreviewGellary gallery = Robolectric.buildActivity(PreviewGellary.class, preview).setup().get();

		gallery.findViewById(R.id.delete).performClick();
		// In this dialog the negative button is the one that deletes. Idling the main looper
		// afterwards lets the posted dismissal and list update run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		gallery.findViewById(R.id.cancel).performClick();
		// The preview's result is handed back by hand, since the preview was built apart from the
		// editor. Only `a.png` should remain.
		shadowOf(editor).receiveResult(preview, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		assertEquals(1, part.getImgDataList().size());
		assertTrue(part.getImgDataList().get(0).getSourcePath().endsWith("a.png"));
	}

	@Test
	public void publishingWithoutASavedPlaceIsRefused() throws Exception {
		FootprintEditor editor = newEditor();
		addPhotos(editor, "a.png");
		// A photo alone is not a place: without a saved place, publishing stops at the toast,
		// before the title popup, and no footprint is stored.
		editor.findViewById(R.id.publish).performClick();

		assertEquals("至少有一个地点的信息!", ShadowToast.getTextOfLatestToast());
		assertFalse(latestPopup() instanceof FootprintTitleWindow);
		assertTrue(backend.table("footprints").isEmpty());
	}

	@Test
	public void aFailedOrEmptyPageOfMyFootprintsIsAskedForAgain() throws Exception {
		// Seeded directly for the logged-in user, so the list has one row and a footer to click.
		Map<String, Object> fp = new LinkedHashMap<String, Object>();
		fp.put("track_id", "ZJPK_1");
		fp.put("user_id", backend.table("users").get(0).get("USER_ID"));
		fp.put("title", "青岛两日");
		backend.table("footprints").add(fp);
		ListView rows = (ListView) myFootprints().findViewById(R.id.xList);
		// Synchronized because the route handler appends to it while the test polls it.
		List<String> pages = Collections.synchronizedList(new ArrayList<String>());
		// the first next page comes back empty, then the server is out of reach
		backend.route(Config.footPrintPersonalList, r -> {
			pages.add(r.get("currentPage"));
			// The first request gets an empty body. Every later request gets `null`, which the
			// existing comment reads as the server being out of reach.
			return pages.size() == 1 ? "" : null;
		});
		View loading = rows.findViewById(R.id.xlistview_footer_progressbar);
		// Each footer click must ask for page 2 again: neither the empty answer nor the failures
		// may advance the page counter. Each round waits for the footer spinner to hide before
		// clicking again.
		for (int i = 1; i <= 3; i++) {
			int asked = i;
			rows.findViewById(R.id.xlistview_footer_content).performClick();
			Host.waitFor(() -> pages.size() == asked && loading.getVisibility() == View.GONE);
		}
		assertEquals(Arrays.asList("2", "2", "2"), pages);

		// a pull to refresh that fails closes its header
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// A down, a 1000-pixel move and an up make a pull gesture long enough to start a refresh.
		// That refresh is the fourth request, and its failure must hide the header spinner.
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 1000, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 1000, 0));
		View refreshing = rows.findViewById(R.id.xlistview_header_progressbar);
		assertEquals(View.VISIBLE, refreshing.getVisibility());
		Host.waitFor(() -> pages.size() == 4 && refreshing.getVisibility() == View.GONE);
	}

	@Test
	public void aCommentPageThatFailsIsAskedForAgainAtTheNextDrag() throws Exception {
		// Six comments, of which the first page shows five. This leaves a second page to ask for.
		for (int i = 0; i < 6; i++) {
			Map<String, Object> comment = new LinkedHashMap<String, Object>();
			comment.put("track_id", "ZJPK_1");
			comment.put("user_id", backend.table("users").get(0).get("USER_ID"));
			comment.put("discuss", "评论" + i);
			comment.put("createtime", (long) i);
			backend.table("footprint_discuss").add(comment);
		}
		FootDiscussActivity discuss = Robolectric
				.buildActivity(FootDiscussActivity.class, new Intent().putExtra("raider_id", "ZJPK_1")).setup().get();
		ListView comments = (ListView) discuss.findViewById(R.id.download_list);
		Host.waitFor(() -> comments.getAdapter().getCount() == 5);
		List<String> pages = Collections.synchronizedList(new ArrayList<String>());
		// Every later page request fails, with `null` as the answer.
		backend.route(Config.my_foot_discusslist, r -> {
			pages.add(r.get("currentPage"));
			return null;
		});
		Host.dragToBottom(discuss, R.id.my_sv);
		Host.waitFor(() -> pages.size() == 1);
		// Runs the posted work so the loading dialog exists. The test then waits for it to close
		// before dragging again; the second drag must repeat page 2.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog loading = ShadowDialog.getLatestDialog();
		Host.waitFor(() -> !loading.isShowing());
		Host.dragToBottom(discuss, R.id.my_sv);
		Host.waitFor(() -> pages.size() == 2);
		assertEquals(Arrays.asList("2", "2"), pages);
	}

	@Test
	public void aPlaceWithoutAPictureListOpensInTheEditor() throws Exception {
		Map<String, Object> place = new LinkedHashMap<String, Object>();
		place.put("trackinfo_id", "ZJDD_1");
		place.put("title", "栈桥");
		// An empty picture list must give the place no images rather than one blank entry.
		place.put("listpic", "");
		Map<String, Object> found = new LinkedHashMap<String, Object>();
		found.put("listcontent", Collections.singletonList(place));
		// The editor is opened with a sysno, so it loads the footprint through this route. The
		// route answers with a single place under `listcontent`.
		backend.route(Config.WEB_FIND_FOOTPRINT_BY_ID, r -> Backend.ok(found));
		FootprintEditor editor = Robolectric
				.buildActivity(FootprintEditor.class, new Intent().putExtra("sysno", "ZJPK_1")).setup().get();
		ExpandablePartView first = (ExpandablePartView) editor.findViewById(R.id.part1);
		Host.waitFor(() -> "栈桥".equals(first.titleEt.getText().toString()));
		assertTrue(first.getImgDataList().isEmpty());
	}

	/** A footprint made in the editor, one place a title with a photo (two on the first), published or not. */
	private String create(boolean publish, String... places) throws Exception {
		// Each place is saved in turn. The loop relies on every save moving the editor's private
		// `currentPart` to a fresh part, which is what the wait below checks.
		FootprintEditor editor = newEditor();
		for (int i = 0; i < places.length; i++) {
			// The first place gets `a.png` and `b.png`; later places get one photo each, named
			// `c1.png`, `c2.png` and so on.
			ExpandablePartView part = i == 0 ? addPhotos(editor, "a.png", "b.png") : addPhotos(editor, "c" + i + ".png");
			part.titleEt.setText(places[i]);
			part.contentEt.setText(places[i] + "的海");
			editor.findViewById(R.id.save).performClick();
			Host.waitFor(() -> ReflectionHelpers.getField(editor, "currentPart") != part);
		}
		// The new footprint must be the first row of the footprints table, so this assumes no
		// footprint was stored before the call.
		String trackId = (String) backend.table("footprints").get(0).get("track_id");
		if (publish) {
			// Publishing asks for a title in a popup. Confirming it finishes the editor, and the
			// wait below relies on that.
			editor.findViewById(R.id.publish).performClick();
			PopupWindow popup = latestPopup();
			((EditText) popup.getContentView().findViewById(R.id.title_et)).setText("青岛两日");
			popup.getContentView().findViewById(R.id.confirm).performClick();
			Host.waitFor(editor::isFinishing);
		}
		return trackId;
	}

	/**
	 * The editor is reached through the publish centre's entry, so it receives the same intent the
	 * app builds.
	 */
	private FootprintEditor newEditor() {
		PublishCenterActivity center = Robolectric.setupActivity(PublishCenterActivity.class);
		center.findViewById(R.id.pub_foot).performClick();
		return Robolectric.buildActivity(FootprintEditor.class, shadowOf(center).getNextStartedActivity()).setup().get();
	}

	/** Adds photos to the current place through its add cell and the album picker. */
	private ExpandablePartView addPhotos(FootprintEditor editor, String... names) throws Exception {
		ExpandablePartView part = ReflectionHelpers.getField(editor, "currentPart");
		((GridView) part.findViewById(R.id.img_pan)).performItemClick(null, part.getImgDataList().size(), 0);
		Album.pick(editor, names);
		return part;
	}

	/**
	 * Popups are tracked on the application's shadow, so this returns whichever popup opened most
	 * recently anywhere.
	 */
	private PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** My footprints, from the personal centre tab of the main screen. */
	private FootPrintListActivity myFootprints() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		((RadioGroup) home.findViewById(R.id.main_tab_group)).check(R.id.main_tab_wode);
		// Idling lets the tab switch show the mine content before its entry is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.mytotalfootprint).performClick();
		FootPrintListActivity list = Robolectric
				.buildActivity(FootPrintListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.xList);
		// The list counts header and footer views, so a data row exists only when the total
		// exceeds both.
		Host.waitFor(() -> rows.getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
		return list;
	}

	private android.view.View row(FootPrintListActivity list) {
		ListView rows = (ListView) list.findViewById(R.id.xList);
		// The adapter includes the list's headers, so the first data row sits at
		// `getHeaderViewsCount()`.
		return rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
	}

	/** The first of my footprints, opened from the list. */
	private FootPrintDetailHtmlActivity openDetail() {
		FootPrintListActivity list = myFootprints();
		ListView rows = (ListView) list.findViewById(R.id.xList);
		rows.performItemClick(row(list), rows.getHeaderViewsCount(), 0);
		return Robolectric.buildActivity(FootPrintDetailHtmlActivity.class, shadowOf(list).getNextStartedActivity())
				.setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
