/*
 * Shared base for Robolectric app tests. Before each test it clears the app's static state so the
 * test starts as in a new process. After each test it stops the request queue, destroys the image
 * loader and restores the default version offer. waitFor and idleFor drive the main looper while
 * answers arrive on other threads.
 */
package com.k168.futurenetwork;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.k168.futurenetwork.activity.NewMainActivity;
import com.k168.futurenetwork.dbhelper.DBHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the server stand-in, as a phone would: the host's part
 * (idling the main looper while network answers arrive, the network state, building the
 * activities that the app starts) is done here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected Application app;

	@Before
	public void resetProcess() throws Exception {
		// a phone starts each run in a new process: the app's static state starts empty
		PsdApplication.activities.clear();
		PsdApplication.userInfo = null;
		PsdApplication.isDown = false;
		// Uses reflection to null DBHelper's static dbHelper field and LocalBroadcastManager's
		// mInstance. getInstance then builds a new broadcast manager, dropping receivers
		// registered by earlier tests.
		Field db = DBHelper.class.getDeclaredField("dbHelper");
		db.setAccessible(true);
		db.set(null, null);
		Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
		broadcasts.setAccessible(true);
		broadcasts.set(null, null);
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void endProcess() throws Exception {
		// Stops the shared Volley queue's dispatcher threads so they do not outlive the test.
		PsdApplication.queue.stop();
		ImageLoader.getInstance().destroy();
		// Posts stubs/data/version.json again, read relative to the working directory, so a test
		// that changed the offered version does not affect the next one.
		offerVersion(new String(Files.readAllBytes(Paths.get("stubs/data/version.json")), StandardCharsets.UTF_8));
	}

	/** idles the main looper until the condition holds; answers arrive on worker threads */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The deadline is 15 seconds. Each pass runs everything due on the main looper, checks the
		// condition, then sleeps 20 ms so worker threads can deliver.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected void setNetwork(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Sets connected Wi-Fi info when true. Null means no active network, which
		// CommonUtils.isOpenNetwork reports as offline.
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** NewMainActivity as SplashActivity opens it, once its home page has loaded */
	public static NewMainActivity startMain() throws InterruptedException {
		final NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, new Intent()).setup().get();
		waitFor(() -> main.iv_default_loading.getVisibility() == View.GONE);
		return main;
	}

	/** what the pull-to-refresh view hands its listener when the user pulls down or up */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected static void pull(PullToRefreshBase view, boolean down) throws Exception {
		// Reads the private mOnRefreshListener2 field, so only a listener set as an
		// OnRefreshListener2 is found; if the field is null, the call below throws
		// NullPointerException.
		Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		field.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) field.get(view);
		// Puts the view into its refreshing state without the scroll animation, before the
		// callback runs.
		view.setRefreshing(false);
		if (down) {
			listener.onPullDownToRefresh(view);
		} else {
			listener.onPullUpToRefresh(view);
		}
	}

	/** replaces the version that the server stand-in offers */
	protected static void offerVersion(String json) throws Exception {
		// The JSON is posted to the appUpdate endpoint on update.example, which must answer 200
		// for the test to go on.
		HttpURLConnection connection = (HttpURLConnection) new URL("http://update.example/servlet/appUpdate")
				.openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		}
		assertTrue(connection.getResponseCode() == 200);
	}
}
