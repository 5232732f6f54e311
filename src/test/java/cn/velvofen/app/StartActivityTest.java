/*
 * Robolectric tests of StartActivity, the launch screen that logs the device in and decides where
 * the app goes next. Host.start runs that flow for a device number and returns the intent of the
 * next screen. Tests check a first and a repeated start, an offered update that is downloaded, a
 * back press before the server answers, and an unreachable server. Config.Http_URL is static, so
 * the test that changes it restores it in a finally block.
 */
package cn.velvofen.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import backend.Backend;
import backend.Host;
import cn.velvofen.app.util.Config;
import cn.velvofen.app.util.UserLocalData;
import io.rong.imkit.RongIM;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	/**
	 * The same device number is used by every test, so a repeated start must match the earlier
	 * user.
	 */
	private static final String DEVICE = "860000000000001";
	private Backend backend;
	private Context app;

	@Before
	public void setUp() throws Exception {
		backend = Host.backend();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void firstStartLogsTheDeviceInAndShowsTheGuide() throws Exception {
		Intent next = Host.start(DEVICE);

		// The backend user is found by NUMBER; the local database record must carry the same
		// USER_ID and number.
		Map<String, Object> user = backend.find("users", "NUMBER", DEVICE);
		UserLocalData local = DbUtils.create(app).findFirst(Selector.from(UserLocalData.class));
		assertEquals(user.get("USER_ID"), local.getUserId());
		assertEquals(DEVICE, local.getNumber());
		// Login is also expected to have set a send-message listener on the RongIM instance, read
		// here by reflection.
		assertNotNull(ReflectionHelpers.getField(RongIM.getInstance(), "sendMessageListener"));
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(3);
		guide.findViewById(R.id.enter).performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void laterStartGoesStraightToTheMainScreen() throws Exception {
		Host.start(DEVICE);
		// A second start with the same number leads straight to MainActivity and must not add a
		// second user row.
		Intent next = Host.start(DEVICE);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, backend.table("users").size());
	}

	@Test
	public void newerServerVersionOffersTheUpdateAndDownloadsIt() throws Exception {
		File apk = File.createTempFile("update", ".apk");
		Files.write(apk.toPath(), new byte[] { 1, 2, 3, 4 });
		// Backend settings give the file served as the update, a version of "2" and the
		// description that becomes the dialog message.
		backend.settings.put("apk", apk.getPath());
		backend.settings.put("version", "2");
		backend.settings.put("describe", "修复若干问题");
		// Only sets the device number, so StartActivity can be built directly and its update
		// dialog observed.
		Host.device(DEVICE);
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修复若干问题", shadowOf(offer).getMessage());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// the stand-in's file is not a signed package, so the install is refused and the app goes on
		Host.waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
		// The downloaded file is stored under the app's external downloads directory as
		// Config.apkName, and must match the served bytes exactly.
		File saved = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), Config.apkName);
		assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(saved.toPath()));
		assertEquals("程序更新失败!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backBeforeTheServerAnswersOpensNothing() throws Exception {
		Host.device(DEVICE);
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		// Back is pressed at once. The test then waits until the login result is stored in
		// mUserLocalData, and runs the main looper on for two seconds so any delayed start would
		// have fired.
		start.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.waitFor(() -> ReflectionHelpers.getField(start, "mUserLocalData") != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(start).peekNextStartedActivity());
	}

	@Test
	public void unreachableServerShowsTheErrorAndGoesOn() throws Exception {
		String server = Config.Http_URL;
		// Points the static server URL at a local address so every request fails.
		Config.Http_URL = "http://localhost:1/";
		try {
			Intent next = Host.start(DEVICE);
			assertEquals("无法连接至服务器，请先检查网络!", ShadowToast.getTextOfLatestToast());
			// Even after the connection error toast, the flow still moves on to the guide.
			assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		} finally {
			Config.Http_URL = server;
		}
	}
}
