/*
 * Robolectric tests of the home feed that MainActivity shows in its first tab. Each test first
 * publishes feed items into a list that a feed source hands to the backend, then opens the main
 * screen. It waits until the recommend list shows an expected row count, then checks titles,
 * paging, city filters, row clicks or the empty view. Items must be published before openHome,
 * because the feed is loaded when the screen opens. The shadow geocoder below resolves every
 * position to the locality 青岛市, so location-based filtering gives a fixed city.
 */
package cn.velvofen.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.Backend;
import backend.Host;
import cn.velvofen.app.activities.ActiInfoActivity;
import cn.velvofen.app.city.CityListActivity;
import cn.velvofen.app.footprint.FootPrintDetailHtmlActivity;
import cn.velvofen.app.show.RaidersDetailHtmlActivity;

/**
 * The Config shadow swaps in HostGeocoder for Geocoder in every test of this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecommendFragmentTest.HostGeocoder.class)
public class RecommendFragmentTest {
	private Backend backend;
	/**
	 * Holds the items each test publishes; the feed source reads it whenever the backend asks for
	 * the feed.
	 */
	private final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	/**
	 * Returns the live list itself, so rows published after registration are still seen by later
	 * requests.
	 */
	private final Backend.FeedSource published = () -> items;
	private MainActivity main;
	private View home;

	/** The host's geocoder: every position lies in 青岛. */
	@Implements(Geocoder.class)
	public static class HostGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Ignores the coordinates and maxResults and always answers with this one address.
			Address address = new Address(Locale.CHINA);
			address.setLocality("青岛市");
			return Collections.singletonList(address);
		}
	}

	@Before
	public void setUp() throws Exception {
		backend = Host.backend();
		// Registered for this test only; tearDown removes it so this instance's items don't
		// outlive the test.
		backend.feedSources.add(published);
		Host.start("860000000000007");
	}

	@After
	public void tearDown() {
		backend.feedSources.remove(published);
	}

	/**
	 * Builds one feed row whose fields derive from form, city and n. For example, publish("攻略",
	 * "北京", 11) gives object_id "攻略11", title "攻略北京11" and createtime 1011.
	 */
	private void publish(String form, String city, int n) {
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("form", form);
		item.put("object_id", form + n);
		item.put("title", form + city + n);
		item.put("city", city);
		item.put("createtime", 1000L + n);
		items.add(item);
	}

	/** Opens the main screen, whose first tab is the feed, until the feed shows rows rows. */
	private ListView openHome(int rows) {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		home = main.getFragmentManager().findFragmentById(R.id.fragment_content).getView();
		return showing(rows);
	}

	/**
	 * Waits for both the adapter count and the laid-out child count, because title() reads child
	 * views and an adapter can hold rows not yet laid out.
	 */
	private ListView showing(int rows) {
		ListView list = (ListView) home.findViewById(R.id.recommend_listview);
		Host.waitFor(() -> list.getAdapter().getCount() == rows && list.getChildCount() == rows);
		return list;
	}

	private String title(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.textname)).getText().toString();
	}

	private TextView text(int id) {
		return (TextView) home.findViewById(id);
	}

	@Test
	public void feedListsThePublishedItemsAndLoadsTheNextPageAtTheBottom() {
		// Twelve items against a first page of ten rows. Rows come newest createtime first, so row
		// 0 is n = 11.
		for (int i = 0; i < 12; i++) {
			publish("攻略", "北京", i);
		}
		ListView list = openHome(10);
		assertEquals("攻略北京11", title(list, 0));

		ScrollView scroll = (ScrollView) home.findViewById(R.id.myScrollView);
		// Scrolls to the bottom of the content, then sends a move and an up touch so the scroll
		// view treats it as a finished drag and asks for the next page.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// Page two adds the last two items, n = 1 and n = 0, so row 11 ends at 攻略北京0.
		showing(12);
		assertEquals("攻略北京11", title(list, 0));
		assertEquals("攻略北京0", title(list, 11));
		// The loading footer must be hidden again once the page has arrived.
		assertEquals(View.GONE, home.findViewById(R.id.load_info).getVisibility());
		// a row of the first page laid out anew still shows its item
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("攻略北京11", ((TextView) first.findViewById(R.id.textname)).getText().toString());
	}

	@Test
	public void nextPageThatFailsIsAskedForAgainAtTheNextDrag() {
		for (int i = 0; i < 12; i++) {
			publish("攻略", "北京", i);
		}
		openHome(10);
		List<String> pages = Collections.synchronizedList(new ArrayList<String>());
		// From here on, the feed URL answers with null, so every further page request fails and
		// only its currentPage is recorded.
		backend.route(cn.velvofen.app.util.Config.web_RRTJ_URL, r -> {
			pages.add(r.get("currentPage"));
			return null;
		});
		View loading = home.findViewById(R.id.load_info);
		Host.dragToBottom(main, R.id.myScrollView);
		// Waits for the loading indicator to hide before dragging again, so the second drag
		// doesn't land while the first request is still pending.
		Host.waitFor(() -> pages.size() == 1 && loading.getVisibility() == View.GONE);
		Host.dragToBottom(main, R.id.myScrollView);
		Host.waitFor(() -> pages.size() == 2);
		// Both requests ask for page 2, so a failed page must not advance the page counter.
		assertEquals(Arrays.asList("2", "2"), pages);
	}

	@Test
	public void localFilterSendsTheLocatedCity() {
		// Config.cityName is static and shared across tests, so it is emptied first to start
		// without a chosen city.
		cn.velvofen.app.util.Config.cityName = "";
		publish("足迹", "北京", 1);
		publish("足迹", "青岛", 2);
		openHome(2);

		// The coordinates don't affect the result: HostGeocoder answers 青岛市 for any fix, and the
		// label shows 青岛.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(36.07);
		fix.setLongitude(120.38);
		LocationManager location = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(location).simulateLocation(fix);
		Host.waitFor(() -> "青岛".equals(text(R.id.city_local_text).getText().toString()));

		home.findViewById(R.id.city_local).performClick();
		// The local filter reloads the feed with only the row whose city is 青岛.
		assertEquals("足迹青岛2", title(showing(1), 0));
	}

	@Test
	public void cityPickedInTheListFiltersTheFeed() {
		publish("活动", "北京", 1);
		publish("活动", "青岛", 2);
		openHome(2);

		home.findViewById(R.id.city_distance).performClick();
		// Robolectric doesn't run started activities, so the picker is built from the captured
		// intent and its result is fed back through receiveResult.
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		CityListActivity picker = Robolectric.buildActivity(CityListActivity.class, pick.intent).setup().get();
		ListView cities = picker.getListView();
		// The position is looked up in the resource array rather than hard-coded, so the array
		// order can change.
		int beijing = Arrays.asList(picker.getResources().getStringArray(R.array.city_names)).indexOf("北京");
		cities.performItemClick(null, beijing, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

		assertEquals("活动北京1", title(showing(1), 0));
		assertEquals("北京", text(R.id.city_distance_text).getText().toString());
		// the guide editor reaches the same picker through its action
		assertEquals(CityListActivity.class.getName(), main.getPackageManager()
				.resolveActivity(new Intent("com.zenralio.citylist"), 0).activityInfo.name);
	}

	@Test
	public void rowOpensTheDetailScreenOfItsForm() {
		publish("活动", "青岛", 3);
		publish("攻略", "青岛", 2);
		publish("足迹", "青岛", 1);
		ListView list = openHome(3);
		// Each entry holds the detail class, the extra key and the expected id. Row order follows
		// createtime, so 活动3 (1003) comes first.
		String[][] expected = { { ActiInfoActivity.class.getName(), "sysno", "活动3" },
				{ RaidersDetailHtmlActivity.class.getName(), "raidersid", "攻略2" },
				{ FootPrintDetailHtmlActivity.class.getName(), "track_id", "足迹1" } };
		for (int row = 0; row < 3; row++) {
			list.performItemClick(list.getChildAt(row), row, 0);
			Intent detail = shadowOf(main).getNextStartedActivity();
			assertEquals(expected[row][0], detail.getComponent().getClassName());
			assertEquals(expected[row][2], detail.getStringExtra(expected[row][1]));
		}
	}

	@Test
	public void serverWithNothingToShowGivesTheEmptyView() {
		// Waits for zero rows, then for the no-data view to become visible.
		openHome(0);
		View empty = home.findViewById(R.id.nodata);
		Host.waitFor(() -> empty.getVisibility() == View.VISIBLE);
	}
}
