/*
 * Drives the main screen through Robolectric to check the channel lists, the side menu and the
 * back key. The helpers at the top read what is on screen: shown lets pending work settle before
 * asking the fragment manager for the fragment in the main container, adapter unwraps the channel
 * list's adapter, and waitForRows polls until that adapter holds an exact row count. Online tests
 * load pages and check what was stored. Offline tests first prepare a cache or stored rows while
 * online, switch the network off, then start a fresh activity that must fill itself from what was
 * kept.
 */
package com.k168.futurenetwork;

import static com.k168.futurenetwork.HomePageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.k168.futurenetwork.activity.NewMainActivity;
import com.k168.futurenetwork.adapter.SecondaryPageAdapter;
import com.k168.futurenetwork.dbhelper.SecondPageDBHelper;
import com.k168.futurenetwork.fragment.HomePageFragment;
import com.k168.futurenetwork.fragment.SecondaryPageFragment;
import com.k168.futurenetwork.utils.FileUtils;
import com.k168.futurenetwork.utils.UniversalUtils;
import com.k168.futurenetwork.utils.ZipUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Channel lists online and offline, the side menu and leaving the app. */
public class ChannelTest extends AppTestBase {

	/** the fragment on screen once the switch and its animations are done */
	static Fragment shown(NewMainActivity main) {
		// Idles 500 ms first so the fragment transaction and its animations have run; asking
		// straight after a click can return the fragment that is being replaced.
		idleFor(500);
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment);
	}

	/** the adapter of the channel list on screen, or null while there is none */
	static SecondaryPageAdapter adapter(NewMainActivity main) {
		PullToRefreshListView list = main.findViewById(R.id.listView);
		// The pull-to-refresh list carries header and footer views, so ListView hands back its
		// adapter wrapped in a HeaderViewListAdapter; the channel's own SecondaryPageAdapter is
		// the wrapped one. Null comes back while the current fragment has no listView, as on the
		// home page.
		return list == null ? null
				: (SecondaryPageAdapter) ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	static void waitForRows(NewMainActivity main, int rows) throws InterruptedException {
		// Needs both a list and an exact count, so a wait for 10 rows keeps polling while 12 are
		// shown instead of passing early.
		waitFor(() -> adapter(main) != null && adapter(main).getCount() == rows);
	}

	@Test
	public void footerTabListsPagesOfItsChannelAndStoresPageOne() throws Exception {
		NewMainActivity main = startMain();
		PsdApplication.queue.stop(); // a network slower than the switch: no answer until it has ended
		// With the queue stopped, the checks before it restarts see only what the click itself
		// set: the title, the tab colours and the title bar line.
		main.findViewById(R.id.button1).performClick();
		assertEquals("幼儿", text(main.getWindow().getDecorView(), R.id.title_text));
		// The chosen tab's text takes the same colour as the title bar line, while the other tabs
		// stay #666666.
		assertEquals(Color.parseColor("#ff488b"), ((TextView) main.findViewById(R.id.footer_tv1)).getCurrentTextColor());
		assertEquals(Color.parseColor("#666666"), ((TextView) main.findViewById(R.id.footer_tv2)).getCurrentTextColor());
		assertEquals(Color.parseColor("#ff488b"), ((ColorDrawable) main.findViewById(R.id.titleBar_line).getBackground()).getColor());
		assertTrue(shown(main) instanceof SecondaryPageFragment);
		PsdApplication.queue.start();
		waitForRows(main, 10);
		assertEquals("幼儿新闻baby-1", adapter(main).getItem(0).getTITLE());
		waitFor(() -> "幼儿新闻baby-1".equals(text(main.findViewById(R.id.listView), R.id.description)));
		// Page one is stored under key "31" for this channel: ten rows, the same as the first
		// answer.
		assertEquals(10, new SecondPageDBHelper(app).getSecondPageListAll("31").size());

		PullToRefreshListView list = main.findViewById(R.id.listView);
		// Pulling from the end (false) appends the next page: 10 rows plus a second page of 2
		// gives 12, the last being yqmm-2.
		pull(list, false);
		waitForRows(main, 12);
		assertEquals("幼儿新闻yqmm-2", adapter(main).getItem(11).getTITLE());
		// Pulling from the start (true) reloads page one, so the list drops back from 12 rows to
		// 10.
		pull(list, true);
		ListView rows = list.getRefreshableView();
		waitFor(() -> {
			// the list is told of every change of its rows at once: a layout in between would throw
			assertEquals(rows.getAdapter().getCount(), rows.getCount());
			return adapter(main).getCount() == 10;
		});
		// The test ends only once the refresh indicator has cleared after the reload.
		waitFor(() -> !list.isRefreshing());
	}

	@Test
	public void sideMenuItemsSwitchChannelsAndItemZeroReturnsHome() throws Exception {
		NewMainActivity main = startMain();
		main.findViewById(R.id.left_btn).performClick();
		main.findViewById(R.id.left_layout3).performClick();
		assertEquals("教育", text(main.getWindow().getDecorView(), R.id.title_text));
		assertEquals(Color.parseColor("#666666"), ((TextView) main.findViewById(R.id.footer_tv3)).getCurrentTextColor());
		assertEquals(Color.parseColor("#2bb2a3"), ((ColorDrawable) main.findViewById(R.id.titleBar_line).getBackground()).getColor());
		// A menu item closes the side menu as it switches channel.
		assertEquals(View.GONE, main.findViewById(R.id.layout_left).getVisibility());
		waitForRows(main, 7);
		assertEquals("教育新闻jyzxgz-1", adapter(main).getItem(6).getTITLE());
		main.findViewById(R.id.left_layout0).performClick();
		assertEquals("未来网", text(main.getWindow().getDecorView(), R.id.title_text));
		// Item zero swaps the home fragment back in.
		assertTrue(shown(main) instanceof HomePageFragment);
		View focus = main.findViewById(R.id.focus_picture);
		waitFor(() -> "头条新闻top-2".equals(text(focus, R.id.description)));
		ViewPager pager = focus.findViewById(R.id.viewpager);
		// The focus pager starts at item 400 and holds three child pages: the current one and one
		// on each side, as a ViewPager keeps by default.
		assertEquals(400, pager.getCurrentItem());
		assertEquals(3, pager.getChildCount());
	}

	@Test
	public void offlineChannelReadsTheDownloadedCacheAndOpensCachedPages() throws Exception {
		String zipUrl;
		// The offline endpoint answers with the address of the zip for the requested codes, read
		// as the whole body in UTF-8.
		try (InputStream in = new URL(PsdApplication.OfflineURL + "?codes=baby").openStream()) {
			zipUrl = new String(in.readAllBytes(), "UTF-8");
		}
		File zip = new File(app.getCacheDir(), "baby.zip");
		try (InputStream in = new URL(zipUrl).openStream()) {
			Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// Unpacking into the Offline cache directory puts the files where the offline channel
		// reads them, before the network is switched off.
		ZipUtils.unzip(zip.getPath(), FileUtils.getCacheDir(app, "Offline"));
		setNetwork(false);
		// A fresh activity is built after the switch so it starts with no network at all.
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, new Intent()).setup().get();
		main.findViewById(R.id.button1).performClick();
		idleFor(0);
		// The cache holds 12 rows, not the 10 an online first page gives.
		waitForRows(main, 12);
		waitFor(() -> "幼儿新闻baby-1".equals(text(main.findViewById(R.id.listView), R.id.description)));

		// Opening a cached row hands WebViewActivity a file address, not the web one: the page
		// file inside Offline/baby is named by byteMd5 of the article address plus ".html".
		adapter(main).getView(0, null, null).performClick();
		String url = shadowOf(main).getNextStartedActivity().getStringExtra("url");
		String page = "Offline/baby/" + UniversalUtils.byteMd5("http://m.newsportal.example/article/6.html", true) + ".html";
		assertEquals("file:///" + FileUtils.getCacheDir(app, page), url);
	}

	@Test
	public void offlineChannelWithoutCacheShowsItsStoredRows() throws Exception {
		NewMainActivity online = startMain();
		online.findViewById(R.id.button2).performClick();
		waitForRows(online, 10);
		// Waits until the online visit has written klcbImg.json before the network is cut.
		waitFor(() -> new File(FileUtils.getCacheDir(app, "Offline"), "klcbImg.json").exists());
		setNetwork(false);
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, new Intent()).setup().get();
		main.findViewById(R.id.button2).performClick();
		idleFor(0);
		// With no unpacked cache for this channel, the new activity still shows the ten rows the
		// online visit stored.
		waitForRows(main, 10);
		assertEquals("小学新闻klcb_zx-1", adapter(main).getItem(0).getTITLE());
		waitFor(() -> "小学新闻klcb_zx-1".equals(text(main.findViewById(R.id.listView), R.id.description)));
	}

	@Test
	public void sideMenuMarksCachedChannelsAndClosesOnOverlayOrKey() throws Exception {
		// The "channel" entry lists the channels already cached; the menu paints those items
		// #fa9640 and leaves the rest white.
		app.getSharedPreferences("OfflineSetting", 0).edit().putString("channel", "top,mil,edu").commit();
		NewMainActivity main = startMain();
		View menu = main.findViewById(R.id.layout_left);
		main.findViewById(R.id.left_btn).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals(Color.parseColor("#fa9640"), ((TextView) main.findViewById(R.id.tv_mil)).getCurrentTextColor());
		assertEquals(Color.parseColor("#fa9640"), ((TextView) main.findViewById(R.id.tv_edu)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.tv_pic)).getCurrentTextColor());
		// A click on the menu layout itself, the overlay around its items, closes it.
		menu.performClick();
		assertEquals(View.GONE, menu.getVisibility());
		main.findViewById(R.id.left_btn).performClick();
		// With the menu open, back only closes it: onKeyDown returns false and the activity stays.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.GONE, menu.getVisibility());
		assertFalse(main.isFinishing());
		// a later download saves other channels: the same screen's menu marks only those
		app.getSharedPreferences("OfflineSetting", 0).edit().putString("channel", "pic").commit();
		// Reopening reads the entry again, so pic turns marked while mil and edu go back to white.
		main.findViewById(R.id.left_btn).performClick();
		assertEquals(Color.parseColor("#fa9640"), ((TextView) main.findViewById(R.id.tv_pic)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.tv_mil)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.tv_edu)).getCurrentTextColor());
	}

	@Test
	public void backTwiceWithinThreeSecondsLeavesTheApp() throws Exception {
		NewMainActivity main = startMain();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back only shows the "press again to exit" toast.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The second, straight after, finishes the activity and empties PsdApplication.activities.
		assertTrue(main.isFinishing());
		assertTrue(PsdApplication.activities.isEmpty());
	}
}
