/*
 * Runs the splash screen and the update service. The splash reads the version answer set up by
 * offerVersion: with no forced update it clears OfflineZipDir and moves on to NewMainActivity, and
 * with a forced one it starts UpdateService with the apk address and stays. The service is then
 * run by hand on the started intent, and the shared flag PsdApplication.isDown marks a download in
 * progress until it ends, whether it succeeds or fails.
 */
package com.k168.futurenetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.k168.futurenetwork.activity.NewMainActivity;
import com.k168.futurenetwork.activity.SplashActivity;
import com.k168.futurenetwork.service.UpdateService;
import com.k168.futurenetwork.utils.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The splash screen and the forced update. */
public class LaunchTest extends AppTestBase {

	@Test
	public void splashShowsVersionClearsZipCacheAndOpensMain() throws Exception {
		// A leftover zip that the splash must remove.
		File stale = new File(FileUtils.getCacheDir(app, "OfflineZipDir"), "old.zip");
		assertTrue(stale.createNewFile());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals("1.0", ((TextView) splash.findViewById(R.id.version_name)).getText().toString());
		Intent[] next = new Intent[1];
		// Polls in 100 ms steps, each running the looper, until the splash starts its next
		// activity; the one-element array lets the lambda hand the intent out.
		waitFor(() -> {
			idleFor(100);
			return (next[0] = shadowOf(splash).getNextStartedActivity()) != null;
		});
		assertEquals(NewMainActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertFalse(stale.exists());
	}

	@Test
	public void forcedUpdateDownloadsTheApkAndOpensTheInstaller() throws Exception {
		offerVersion("{\"vno\":2,\"isUpdate\":1,\"url\":\"http://update.example/app/FutureNetWork.apk\",\"version\":\"2.0\"}");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent[] service = new Intent[1];
		waitFor(() -> (service[0] = shadowOf(app).getNextStartedService()) != null);
		assertEquals("http://update.example/app/FutureNetWork.apk", service[0].getStringExtra("apkUrl"));
		// Two seconds on, the splash has still opened nothing: a forced update keeps it waiting.
		idleFor(2000);
		assertNull(shadowOf(splash).getNextStartedActivity());

		// The service is created by hand on the intent the splash started, with isDown set first
		// as a download in progress.
		PsdApplication.isDown = true;
		Robolectric.buildService(UpdateService.class, service[0]).create().startCommand(0, 1);
		Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		// The saved apk must have the same length as the served file.
		assertEquals(new File("stubs/data/app/FutureNetWork.apk").length(), apk.length());
		// The flag goes back to false once the installer has been opened.
		waitFor(() -> !PsdApplication.isDown);
	}

	@Test
	public void failedApkDownloadToastsAndEndsTheDownloadState() throws Exception {
		PsdApplication.isDown = true;
		Intent intent = new Intent(app, UpdateService.class).putExtra("apkUrl", "http://update.example/app/missing.apk")
				.putExtra("savePath", app.getCacheDir().getPath()).putExtra("saveFileName", "FutureNetWork.apk");
		Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
		// On a missing file the service both clears isDown and toasts failure, and no installer is
		// opened.
		waitFor(() -> !PsdApplication.isDown && "新版本下载失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void forcedUpdateWithoutSdCardToasts() throws Exception {
		Intent intent = new Intent(app, SplashActivity.class).putExtra("url", "http://update.example/app/FutureNetWork.apk");
		// Given an update address without mounted storage, the splash only toasts and starts no
		// service.
		Robolectric.buildActivity(SplashActivity.class, intent).setup();
		assertEquals("未检测到sd卡无法下载安装包到手机！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
	}
}
