/*
 * Drives the guide editor with Robolectric against Host's in-process backend. It covers creating
 * and publishing a guide from the publish center, editing a stored guide and its cover, deleting
 * spot photos, days and whole guides, refusing a save without a title, and the type picker. setUp
 * logs in one fixed device and keeps its user id; stored guides are seeded with Guides.guide and
 * opened through open(). Days are edited in DayStrategyEditor, whose result the tests pass back to
 * the editor by hand with receiveResult. Each confirm dialog is answered with its negative button,
 * which these tests show is the one that goes ahead.
 */
package cn.velvofen.app.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.Host;
import cn.velvofen.app.Album;
import cn.velvofen.app.R;
import cn.velvofen.app.personal.PublishCenterActivity;
import cn.velvofen.app.show.Guides;
import cn.velvofen.app.show.RaidersDetailHtmlActivity;
import cn.velvofen.app.show.RaidersListActivity;
import cn.velvofen.app.util.Config;
import cn.velvofen.app.util.DayModelView;
import cn.velvofen.app.util.ExpandableContentView;

@RunWith(RobolectricTestRunner.class)
public class StrategyEditorTest {
	private static final String DEVICE = "860000000000010";
	private Backend backend;
	/**
	 * The users row id of DEVICE, passed to Guides.guide as the author of seeded guides.
	 */
	private String userId;

	@Before
	public void setUp() throws Exception {
		backend = Host.backend();
		Host.start(DEVICE);
		// Logging in first means every screen built in a test acts as this user.
		userId = (String) backend.find("users", "NUMBER", DEVICE).get("USER_ID");
	}

	@Test
	public void createdGuideWithADayIsPublishedAndListed() throws Exception {
		PublishCenterActivity center = Robolectric.setupActivity(PublishCenterActivity.class);
		center.findViewById(R.id.pub_raiders).performClick();
		StrategyEditorActivity editor = Robolectric
				.buildActivity(StrategyEditorActivity.class, shadowOf(center).getNextStartedActivity()).setup().get();
		fillTopic(editor);
		editor.findViewById(R.id.save).performClick();
		// delete_trip shows once the save has stored the guide; the guides row is read only after
		// that.
		Host.waitFor(() -> editor.findViewById(R.id.delete_trip).getVisibility() == View.VISIBLE);
		Map<String, Object> guide = backend.table("guides").get(0);
		// rdate must equal the date field's text as the picker left it.
		assertEquals(((EditText) editor.findViewById(R.id.date)).getText().toString(), guide.get("rdate"));
		assertEquals("青岛", guide.get("city"));

		editor.findViewById(R.id.new_day).performClick();
		Intent dayIntent = shadowOf(editor).getNextStartedActivity();
		DayStrategyEditor day = Robolectric.buildActivity(DayStrategyEditor.class, dayIntent).setup().get();
		// part1 is the first spot block of the day.
		ExpandableContentView spot = (ExpandableContentView) day.findViewById(R.id.part1);
		spot.titleEt.setText("栈桥");
		spot.contentEt.setText("早上看日出");
		spot.findViewById(R.id.add_img).performClick();
		// Album.pick answers the picker that the add_img click opened, using the named photo.
		Album.pick(day, "photo.png");
		day.findViewById(R.id.save).performClick();
		// Waits for both the spot's server id and the uploaded picture's id, which are set only
		// once the replies arrive.
		Host.waitFor(() -> spot.getContentId() != null && spot.getImgDataList().get(0).getId() != null);
		assertEquals(backend.table("photos").get(0).get("PICTURES_ID"), spot.getImgDataList().get(0).getId());
		day.findViewById(R.id.back).performClick();
		// Hands the day editor's result code and intent back to the guide editor, as returning
		// from it would.
		shadowOf(editor).receiveResult(dayIntent, shadowOf(day).getResultCode(), shadowOf(day).getResultIntent());

		editor.findViewById(R.id.publish).performClick();
		// guide is the live backend row, so the poll sees ispublish change to "1".
		Host.waitFor(() -> "1".equals(guide.get("ispublish")));

		Intent all = new Intent().putExtra("categoryname", "全部");
		RaidersListActivity list = Robolectric.buildActivity(RaidersListActivity.class, all).setup().get();
		Host.waitFor(() -> rows(list) == 1);
		// Collects rows from every feed source the backend holds. The published guide must be the
		// only one, with form 攻略, its raider_id as object_id and its title.
		List<Map<String, Object>> feed = new ArrayList<Map<String, Object>>();
		for (Backend.FeedSource source : backend.feedSources) {
			feed.addAll(source.feedRows());
		}
		assertEquals(1, feed.size());
		assertEquals("攻略", feed.get(0).get("form"));
		assertEquals(guide.get("raider_id"), feed.get(0).get("object_id"));
		assertEquals("青岛三日游", feed.get(0).get("title"));
	}

	@Test
	public void editorSavesChangesAndANewCover() throws Exception {
		// Each trailing number is one day with that many spot photos, as the counts in later tests
		// show; here it is one day with one photo.
		String id = Guides.guide(userId, "旧标题", "美食游", "青岛", false, 1);
		Object cover = backend.find("guides", "raider_id", id).get("picurl");
		Intent mine = new Intent().putExtra("categoryname", "我的攻略").putExtra("USER_ID", userId);
		RaidersListActivity list = Robolectric.buildActivity(RaidersListActivity.class, mine).setup().get();
		Host.waitFor(() -> rows(list) == 1);
		ListView rows = (ListView) list.findViewById(R.id.xList);
		// Position 1 is used because the list has a header row at 0; rows() counts without it.
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 0);
		RaidersDetailHtmlActivity detail = Robolectric
				.buildActivity(RaidersDetailHtmlActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// The edit button shows on this guide, which the logged-in user wrote.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.mdetails_edit).getVisibility());
		detail.findViewById(R.id.mdetails_edit).performClick();
		Intent edit = shadowOf(detail).getNextStartedActivity();
		assertEquals(StrategyEditorActivity.class.getName(), edit.getComponent().getClassName());
		StrategyEditorActivity editor = open(edit);
		EditText title = (EditText) editor.findViewById(R.id.title);
		assertEquals("旧标题", title.getText().toString());
		title.setText("新标题");
		editor.findViewById(R.id.save).performClick();
		// The title is stored in the guide row's customs field.
		Host.waitFor(() -> "新标题".equals(backend.find("guides", "raider_id", id).get("customs")));

		editor.findViewById(R.id.delete_main_photo).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		editor.findViewById(R.id.add_main_photo).performClick();
		Album.pick(editor, "photo.png");
		// The cover URL read before editing must change once the new photo is uploaded.
		Host.waitFor(() -> !cover.equals(backend.find("guides", "raider_id", id).get("picurl")));
	}

	@Test
	public void spotPhotoAndDayAreDeleted() throws Exception {
		// Two days with one photo each, so the photos table starts with 2 rows and the editor
		// shows one tile per day.
		String id = Guides.guide(userId, "两天", "美食游", "青岛", false, 1, 1);
		StrategyEditorActivity editor = open(new Intent().putExtra("sysno", id));
		ViewGroup tiles = (ViewGroup) editor.findViewById(R.id.day_list);
		assertEquals(2, tiles.getChildCount());

		// Selects the first day's tile before edit_day opens it.
		tiles.getChildAt(0).performClick();
		editor.findViewById(R.id.edit_day).performClick();
		Intent dayIntent = shadowOf(editor).getNextStartedActivity();
		DayStrategyEditor day = Robolectric.buildActivity(DayStrategyEditor.class, dayIntent).setup().get();
		ExpandableContentView spot = (ExpandableContentView) day.findViewById(R.id.part1);
		Host.waitFor(() -> spot.getContentId() != null);
		spot.findViewById(R.id.add_img).performClick();
		Album.pick(day, "photo.png");
		ViewGroup strip = (ViewGroup) spot.findViewById(R.id.img_pan);
		// 3 photos in the table: the two seeded plus the new one. The strip has 3 children for two
		// pictures, one more than its picture count, as the next test also shows.
		Host.waitFor(() -> backend.table("photos").size() == 3 && spot.getImgDataList().get(1).getId() != null
				&& strip.getChildCount() == 3);
		// Child 1 is the picture just added; after the confirm, the table drops back to 2 and the
		// spot keeps only its seeded picture.
		strip.getChildAt(1).findViewById(R.id.content_img_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.waitFor(() -> backend.table("photos").size() == 2 && spot.getImgDataList().size() == 1);

		// Selects the second day and deletes it; only day one's spot, with dayno "1", remains.
		tiles.getChildAt(1).performClick();
		editor.findViewById(R.id.delete_day).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.waitFor(() -> tiles.getChildCount() == 1);
		assertEquals(1, backend.findAll("spots", "raider_id", id).size());
		assertEquals("1", backend.findAll("spots", "raider_id", id).get(0).get("dayno"));
	}

	@Test
	public void failedDeleteOfTheFirstPhotoIsShown() throws Exception {
		// One day with two photos; its strip holds 3 children.
		String id = Guides.guide(userId, "两张", "美食游", "青岛", false, 2);
		StrategyEditorActivity editor = open(new Intent().putExtra("sysno", id));
		editor.findViewById(R.id.edit_day).performClick();
		DayStrategyEditor day = Robolectric
				.buildActivity(DayStrategyEditor.class, shadowOf(editor).getNextStartedActivity()).setup().get();
		ExpandableContentView spot = (ExpandableContentView) day.findViewById(R.id.part1);
		ViewGroup strip = (ViewGroup) spot.findViewById(R.id.img_pan);
		Host.waitFor(() -> strip.getChildCount() == 3);
		// The delete route now returns null, so the deletion request gets no usable reply.
		backend.route(Config.WEB_DELETE_SPOT_PHOTO, r -> null);
		strip.getChildAt(0).findViewById(R.id.content_img_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The failure toast shows, and neither the spot's list nor the photos table loses the
		// picture.
		Host.waitFor(() -> "删除失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, spot.getImgDataList().size());
		assertEquals(2, backend.table("photos").size());
	}

	@Test
	public void deletedGuideIsGoneAndTheEditorCloses() throws Exception {
		String id = Guides.guide(userId, "要删的", "美食游", "青岛", true, 1);
		StrategyEditorActivity editor = open(new Intent().putExtra("sysno", id));
		editor.findViewById(R.id.delete_trip).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The editor finishes itself once the deletion is done; guides, spots and photos must all
		// be empty afterwards.
		Host.waitFor(editor::isFinishing);
		assertTrue(backend.table("guides").isEmpty());
		assertTrue(backend.table("spots").isEmpty());
		assertTrue(backend.table("photos").isEmpty());
	}

	@Test
	public void saveWithoutTitleIsRefused() throws Exception {
		StrategyEditorActivity editor = Robolectric.setupActivity(StrategyEditorActivity.class);
		fillTopic(editor);
		((EditText) editor.findViewById(R.id.title)).setText("");
		editor.findViewById(R.id.save).performClick();
		// The toast is asserted straight after the click, so the refusal happens before any
		// request.
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		Host.waitFor(() -> true);
		// No guides row may have been written.
		assertTrue(backend.table("guides").isEmpty());
	}

	@Test
	public void recycledTypeBoxShowsWhetherItsOwnTypeIsChosen() throws Exception {
		StrategyEditorActivity editor = Robolectric.setupActivity(StrategyEditorActivity.class);
		editor.findViewById(R.id.type).performClick();
		View menu = shadowOf(editor.getApplication()).getLatestPopupWindow().getContentView();
		GridView grid = (GridView) menu.findViewById(R.id.item_grid);
		// Position 0 is built fresh and ticked with a click.
		CheckBox box = (CheckBox) grid.getAdapter().getView(0, null, grid);
		box.performClick();
		// scrolled down, the box is reused for the last type, which is not chosen, and back up
		grid.getAdapter().getView(11, box, grid);
		assertFalse(box.isChecked());
		grid.getAdapter().getView(0, box, grid);
		assertTrue(box.isChecked());
		menu.findViewById(R.id.submit_choose).performClick();
		// Submitting writes the chosen type's name into the type field.
		assertEquals("自由行", ((EditText) editor.findViewById(R.id.type)).getText().toString());
	}

	/** The topic of a new guide: cover, title, city from the city list, tomorrow's date, type, people, cost. */
	private static void fillTopic(StrategyEditorActivity editor) throws Exception {
		editor.findViewById(R.id.add_main_photo).performClick();
		Album.pick(editor, "photo.png");
		((EditText) editor.findViewById(R.id.title)).setText("青岛三日游");
		editor.findViewById(R.id.city).performClick();
		// Answers the city list that the click started with RESULT_OK and a cityname extra.
		shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("cityname", "青岛"));
		editor.findViewById(R.id.date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// Calendar.MONTH is zero-based, like the month the listener takes, so it is passed through
		// unchanged.
		shadowOf(picker).getOnDateSetListenerCallback().onDateSet(picker.getDatePicker(),
				tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		((EditText) editor.findViewById(R.id.type)).setText("摄影游, 美食游");
		((EditText) editor.findViewById(R.id.people_count)).setText("4");
		((EditText) editor.findViewById(R.id.cost)).setText("1500");
	}

	/** The editor of a stored guide, loaded. */
	private static StrategyEditorActivity open(Intent intent) {
		StrategyEditorActivity editor = Robolectric.buildActivity(StrategyEditorActivity.class, intent).setup().get();
		// Polls until the first day tile holds its loaded data, so the guide's reply has been
		// applied before the test reads any field.
		Host.waitFor(() -> ((DayModelView) editor.findViewById(R.id.day1)).getDayData() != null);
		return editor;
	}

	private static int rows(RaidersListActivity list) {
		ListView view = (ListView) list.findViewById(R.id.xList);
		// The wrapped adapter's count leaves out the ListView's header and footer rows.
		return ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter().getCount();
	}
}
