/*
 * Covers the smaller pieces the screens rely on: the share screen, the connectivity receiver,
 * zipping, the Volley helper and the size and time texts. Sharing is checked through the lines
 * logged under WXAPI, the last of which lastWeChatLog returns. The connectivity tests turn on the
 * "isFirstConnected" entry of the ConnectivityManager preferences: a connection while it is true
 * checks the version and clears it, and losing every network sets it again.
 */
package com.k168.futurenetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.GridView;

import com.android.volley.Request;
import com.k168.futurenetwork.activity.NewMainActivity;
import com.k168.futurenetwork.activity.ShareActivity;
import com.k168.futurenetwork.activity.SplashActivity;
import com.k168.futurenetwork.net.ResultCallBack;
import com.k168.futurenetwork.net.VolleyUtils;
import com.k168.futurenetwork.utils.FileUtils;
import com.k168.futurenetwork.utils.UniversalUtils;
import com.k168.futurenetwork.utils.ZipUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;

/** Sharing, network changes, zipping, and the rules the screens rest on. */
public class PartsTest extends AppTestBase {

	/**
	 * Builds a share screen for the given url with fixed title, summary and image extras.
	 */
	ShareActivity share(String url) {
		Intent intent = new Intent(app, ShareActivity.class).putExtra("title", "标题").putExtra("content", "摘要")
				.putExtra("url", url).putExtra("imgUrl", "http://m.newsportal.example/img/pic1.png");
		return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
	}

	static String lastWeChatLog() {
		// Reads the newest line logged under WXAPI; it throws if nothing was logged.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("WXAPI");
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void shareSendsThePageToWeChatFriendsOrMoments() throws Exception {
		ShareActivity friends = share("http://m.portal.example/page");
		GridView grid = friends.findViewById(R.id.layout_share_gv);
		// The grid offers five targets; position 1 is WeChat friends and position 2 Moments.
		assertEquals(5, grid.getAdapter().getCount());
		assertEquals(R.string.wechat, grid.getAdapter().getItem(1));
		grid.performItemClick(null, 1, 1);
		// Scene 0 is the friends send; the thumbnail must be at least one byte, as [1-9][0-9]*
		// allows no zero.
		assertTrue(lastWeChatLog(), lastWeChatLog().matches(
				"sendReq app=" + Constants.WX_APP_ID + " scene=0 title=标题 description=摘要 url=http://m.portal.example/page thumb=[1-9][0-9]* bytes"));
		assertTrue(friends.isFinishing());
		ShareActivity moments = share("http://m.portal.example/page");
		((GridView) moments.findViewById(R.id.layout_share_gv)).performItemClick(null, 2, 2);
		assertTrue(lastWeChatLog().startsWith("sendReq app=" + Constants.WX_APP_ID + " scene=1 "));

		try (ServerSocket silent = new ServerSocket(0)) { // an image server that never answers
			long start = System.currentTimeMillis();
			Intent intent = new Intent(app, ShareActivity.class).putExtra("url", "http://m.portal.example/page")
					.putExtra("imgUrl", "http://localhost:" + silent.getLocalPort() + "/pic1.png");
			ShareActivity slow = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
			// The screen must be ready within five seconds though the image server never answers.
			assertTrue(System.currentTimeMillis() - start < 5000);
			((GridView) slow.findViewById(R.id.layout_share_gv)).performItemClick(null, 1, 1);
			// A non-empty thumbnail is still sent when the image never arrived.
			assertTrue(lastWeChatLog(), lastWeChatLog().matches(".* url=http://m.portal.example/page thumb=[1-9][0-9]* bytes"));
		}
	}

	@Test
	public void shareOtherItemsEmptyUrlAndCancel() throws Exception {
		((GridView) share("u").findViewById(R.id.layout_share_gv)).performItemClick(null, 3, 3);
		assertEquals("此功能正在开发中..", ShadowToast.getTextOfLatestToast());
		((GridView) share("").findViewById(R.id.layout_share_gv)).performItemClick(null, 1, 1);
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
		ShareActivity cancel = share("u");
		cancel.findViewById(R.id.layout_share_cancel).performClick();
		assertTrue(cancel.isFinishing());
	}

	@Test
	public void firstConnectionFindsForcedUpdateAndRestartsSplash() throws Exception {
		NewMainActivity main = startMain();
		offerVersion("{\"vno\":3,\"isUpdate\":1,\"url\":\"http://update.example/app/FutureNetWork.apk\",\"version\":\"3.0\"}");
		// Clears earlier starts so the next one found comes from the broadcast.
		shadowOf(app).clearNextStartedActivities();
		// The first connection checks the version; a forced vno 3 sends the app back to the splash
		// with the apk address, finishes main and empties the activity list.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(SplashActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("http://update.example/app/FutureNetWork.apk", next[0].getStringExtra("url"));
		assertTrue(main.isFinishing());
		assertTrue(PsdApplication.activities.isEmpty());
		assertFalse(app.getSharedPreferences("ConnectivityManager", 0).getBoolean("isFirstConnected", true));
	}

	@Test
	public void laterConnectionsDoNotCheckUntilTheNetworkWasLost() throws Exception {
		NewMainActivity main = startMain();
		// Marks a connection as already seen, so the next broadcast skips the check.
		app.getSharedPreferences("ConnectivityManager", 0).edit().putBoolean("isFirstConnected", false).commit();
		offerVersion("{\"vno\":3,\"isUpdate\":1,\"url\":\"http://update.example/app/FutureNetWork.apk\",\"version\":\"3.0\"}");
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idleFor(1000);
		// A second later main is still open although a forced update is on offer.
		assertFalse(main.isFinishing());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both wifi and mobile are marked disconnected so the receiver finds no network left.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, false, NetworkInfo.State.DISCONNECTED));
		}
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idleFor(0);
		// Losing the network sets the flag again, so the next connection checks the version.
		assertTrue(app.getSharedPreferences("ConnectivityManager", 0).getBoolean("isFirstConnected", false));
	}

	@Test
	public void zipThenUnzipGivesTheSameFilesAtTheSamePaths() throws Exception {
		File source = new File(app.getCacheDir(), "source");
		FileUtils.writeString2File(new File(source, "a.txt"), "first");
		FileUtils.writeString2File(new File(source, "sub/deeper/b.txt"), "second");
		FileUtils.writeString2File(new File(source, "sub/c.txt"), "third");
		// An empty file checks that a zero-length entry comes back as a file.
		FileUtils.writeString2File(new File(source, "sub/empty.txt"), "");
		File zip = new File(app.getCacheDir(), "packed.zip");
		// With an empty second argument the entries unpack as target/a.txt and target/sub/..., not
		// under a folder named source.
		ZipUtils.zip(zip.getPath(), "", source.getPath());
		File target = new File(app.getCacheDir(), "target");
		ZipUtils.unzip(zip.getPath(), target.getPath());
		assertEquals("first", FileUtils.readFile(new File(target, "a.txt").getPath()));
		assertEquals("second", FileUtils.readFile(new File(target, "sub/deeper/b.txt").getPath()));
		assertEquals("third", FileUtils.readFile(new File(target, "sub/c.txt").getPath()));
		assertTrue(new File(target, "sub/empty.txt").isFile());
		assertEquals(0, new File(target, "sub/empty.txt").length());
		// Four files and nothing else; the two sub folders add nothing themselves.
		assertEquals(4, count(target));
	}

	static int count(File dir) {
		int files = 0;
		for (File f : dir.listFiles()) {
			// A directory adds the files below it; every other entry adds one.
			files += f.isDirectory() ? count(f) : 1;
		}
		return files;
	}

	@Test
	public void splashGoesOnWithoutNetworkOrForANewerVersionThatIsNotForced() throws Exception {
		String notForced = "{\"vno\":2,\"isUpdate\":0,\"url\":\"http://update.example/app/FutureNetWork.apk\",\"version\":\"2.0\"}";
		// a newer version that is not forced, an empty answer, then no network at all
		for (String offer : new String[] { notForced, "", null }) {
			// Null stands for no network: nothing is offered and the network is switched off.
			if (offer != null) {
				offerVersion(offer);
			}
			// The network is on for the two offers and off for the null round.
			setNetwork(offer != null);
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			Intent[] next = new Intent[1];
			waitFor(() -> {
				idleFor(100);
				return (next[0] = shadowOf(splash).getNextStartedActivity()) != null;
			});
			assertEquals(NewMainActivity.class.getName(), next[0].getComponent().getClassName());
			// No round may start the update service.
			assertEquals(null, shadowOf(app).getNextStartedService());
		}
	}

	@Test
	public void volleyPutsParamsOnTheUrlAndReportsErrors() throws Exception {
		String[] answer = new String[1];
		ResultCallBack callBack = new ResultCallBack() {
			@Override
			public void handleSuccess(String result) {
				answer[0] = result;
			}

			@Override
			public void handleError() {
				answer[0] = "error";
			}
		};
		HashMap<String, String> params = new HashMap<>();
		params.put("code", "jrgz");
		params.put("pageNo", "2");
		params.put("pageSize", "10");
		// The params are added to a url that already carries isIndex=n; pageNo 2 of size 10 holds
		// items 11 to 20.
		VolleyUtils.getString(app, "http://m.portal.example/servlet/info?isIndex=n", Request.Method.GET, callBack, false, params);
		waitFor(() -> answer[0] != null);
		// So jrgz-12 is in the answer and jrgz-10 is not; the closing quote matches the title
		// jrgz-10 exactly rather than as a prefix.
		assertTrue(answer[0], answer[0].contains("红领巾新闻jrgz-12") && !answer[0].contains("红领巾新闻jrgz-10\""));
		answer[0] = null;
		// A failing address reaches handleError; null params are accepted.
		VolleyUtils.getString(app, "http://m.portal.example/no-such-page", Request.Method.GET, callBack, false, null);
		waitFor(() -> answer[0] != null);
		assertEquals("error", answer[0]);
	}

	@Test
	public void sizeAndTimeTexts() throws Exception {
		File dir = new File(app.getCacheDir(), "sizes");
		assertTrue(dir.mkdirs());
		// An empty directory reads "0 kb".
		assertEquals("0 kb", FileUtils.getDirOrFileSize(dir));
		FileUtils.writeString2File(new File(dir, "a"), "x".repeat(1024));
		FileUtils.writeString2File(new File(dir, "sub/b"), "x".repeat(512));
		// Sizes add up through subdirectories: 1024 + 512 bytes is 1536, shown as 1.5 kb.
		assertEquals("1.5 kb", FileUtils.getDirOrFileSize(dir));
		FileUtils.writeString2File(new File(dir, "big"), "x".repeat(3 * 1024 * 1024));
		// Past a megabyte the unit changes: 3 × 1048576 + 1536 bytes shows as "3 MB", the small
		// files dropping out.
		assertEquals("3 MB", FileUtils.getDirOrFileSize(dir));
		long now = System.currentTimeMillis();
		// Each time is set one second past the whole amount so it falls inside its unit: 5
		// minutes, 3 hours, 2 days ago.
		assertEquals("5分钟前", UniversalUtils.getHoursOrDaysAgo(String.valueOf(now - 5 * 60000 - 1000)));
		assertEquals("3小时前", UniversalUtils.getHoursOrDaysAgo(String.valueOf(now - 3 * 3600000 - 1000)));
		assertEquals("2天前", UniversalUtils.getHoursOrDaysAgo(String.valueOf(now - 2 * 86400000L - 1000)));
	}
}
