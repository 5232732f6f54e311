package backend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.ScrollView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part while the app runs under Robolectric: the device (a connected Wi-Fi network, a
 * device id, the permissions the manifest asks for) and the backend stand-in, started once on the
 * port of the "velvofen.server" setting that the app's Config reads.
 */
public final class Host {
	private static Backend backend;

	private Host() {
	}

	/** The running backend stand-in, emptied. */
	public static synchronized Backend backend() throws Exception {
		if (backend == null) {
			backend = new Backend(URI.create(System.getProperty("velvofen.server")).getPort());
			backend.start();
		}
		backend.reset();
		return backend;
	}

	/** Wi-Fi connected, the given device id, every permission of the manifest granted. */
	public static void device(String deviceId) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(permissions);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
	}

	/**
	 * Starts the app as the launcher does, on a device with the given id, until the splash screen
	 * moves on; gives the intent of the screen it opens (the guide on the first run, else the main
	 * screen). The user is then logged in and stored locally.
	 */
	public static Intent start(String deviceId) throws Exception {
		device(deviceId);
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(activityOf(launch), launch).setup().get();
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return shadowOf(splash).getNextStartedActivity();
	}

	@SuppressWarnings("unchecked")
	public static Class<? extends Activity> activityOf(Intent intent) throws ClassNotFoundException {
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}

	/** The page at url as the app's WebView gets it from the backend, read as UTF-8. */
	public static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Drags the screen's scroll view to its bottom and lets go, which loads the next page. */
	public static void dragToBottom(Activity screen, int id) {
		ScrollView view = (ScrollView) screen.findViewById(id);
		view.scrollTo(0, view.getChildAt(0).getMeasuredHeight());
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** Runs the main looper, and lets background work go on, until the condition holds (30 s at most). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
