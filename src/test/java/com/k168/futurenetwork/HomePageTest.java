/*
 * Checks the home page online and from its cached home.json, and the article screen it opens. The
 * static text helper walks a chain of ids and reads the TextView at the end, and
 * assertHomeSections reads one known title from each section so the online and cached runs are
 * held to the same result. focusPage finds a focus picture by the slot tag its page view carries,
 * since the pager keeps only a few pages as children. Articles open in WebViewActivity through an
 * address built on TEMPLATE with the article address in its url parameter, and the page's share
 * button and login bridge are checked from there.
 */
package com.k168.futurenetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.k168.futurenetwork.activity.NewMainActivity;
import com.k168.futurenetwork.activity.ShareActivity;
import com.k168.futurenetwork.activity.WebViewActivity;
import com.k168.futurenetwork.appinterface.JavaScriptInterface;
import com.k168.futurenetwork.utils.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

/** The home page, online and offline, and the article page. */
public class HomePageTest extends AppTestBase {

	/**
	 * Prefix of every article address the screens hand to WebViewActivity; the article's own
	 * address follows in the url query parameter.
	 */
	static final String TEMPLATE = "http://m.portal.example/templateContent.do?actions=query&source=app&url=";

	static String text(View root, int... ids) {
		// Each id is looked up under the view found before it, so text(home, A, B) reads B inside
		// A; with no ids the root itself is read. The last view must be a TextView, or the cast
		// throws.
		View view = root;
		for (int id : ids) {
			view = view.findViewById(id);
		}
		return ((TextView) view).getText().toString();
	}

	static void assertHomeSections(View home, String focusTitle) {
		// Only the focus title is passed in; every other title must match the served home data in
		// both the online and the cached run.
		assertEquals(focusTitle, text(home, R.id.focus_picture, R.id.description));
		View tab1 = home.findViewById(R.id.primaryAndMiddleSchool);
		assertEquals(View.VISIBLE, tab1.getVisibility());
		assertEquals("幼儿", text(tab1, R.id.radioButton));
		assertEquals(2, ((ViewPager) tab1.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertEquals("幼儿新闻baby-1", text(tab1, R.id.viewpager, R.id.description1));
		assertEquals("中学新闻hjly_tt-1", text(home, R.id.child_item, R.id.viewpager, R.id.description1));
		assertEquals("未来独家新闻wldj-1", text(home, R.id.future_exclusive_item, R.id.viewpager, R.id.tv_title));
		assertEquals("视频新闻video-2", text(home, R.id.video_des2));
		assertEquals("教育新闻jyzxxx-3", text(home, R.id.layout_education, R.id.tv1));
		assertEquals("娱乐新闻yl_37061-5", text(home, R.id.layout_entertainment, R.id.tv3));
		assertEquals("图文新闻tuwen-2的内容摘要", text(home, R.id.tv_summary_single_graphic2));
		assertEquals("专题新闻bottom-1", text(home, R.id.tv_bottom));
	}

	@Test
	public void homePageShowsEverySectionCachesItAndReloadsOnPull() throws Exception {
		NewMainActivity main = startMain();
		assertHomeSections(main.findViewById(R.id.fragment), "头条新闻top-2");
		// The first indicator dot is on and the second off, as the focus pager starts on slot 0.
		assertTrue(main.findViewById(R.id.dot1).isEnabled());
		assertFalse(main.findViewById(R.id.dot2).isEnabled());
		// Loading online writes home.json into the Offline cache, which the offline test reads
		// back.
		assertTrue(new File(FileUtils.getCacheDir(app, "Offline"), "home.json").exists());

		PullToRefreshScrollView scrollView = main.findViewById(R.id.refresh_scrollView);
		pull(scrollView, true);
		// Pulling from the top sets the sub-label to the time since the last update, here 0
		// minutes.
		assertEquals("最后更新：0分钟前",
				text(scrollView, com.handmark.pulltorefresh.library.R.id.pull_to_refresh_sub_text));
		waitFor(() -> !scrollView.isRefreshing());
	}

	/** the focus picture of the given slot, 0 to 3, among the pages the pager holds */
	static View focusPage(ViewPager focus, int slot) {
		for (int i = 0; i < focus.getChildCount(); i++) {
			// The equals call is false for an untagged or non-Integer tag, so such children are
			// skipped; null comes back when the slot is not among the pages held.
			if (Integer.valueOf(slot).equals(focus.getChildAt(i).getTag(R.id.view_pager_index))) {
				return focus.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void withoutNetworkHomePageFillsFromCachedHomeJson() throws Exception {
		// The first online start writes home.json, which is then edited so the offline run can be
		// told apart from a fresh download.
		startMain();
		File cache = new File(FileUtils.getCacheDir(app, "Offline"), "home.json");
		String json = FileUtils.readFile(cache.getPath());
		FileUtils.writeString2File(cache, json.replace("头条新闻top-2", "缓存的焦点新闻"));
		setNetwork(false);
		NewMainActivity main = startMain();
		// The changed focus title shows the offline start reads the cached file.
		assertHomeSections(main.findViewById(R.id.fragment), "缓存的焦点新闻");

		// a shorter list (31 entries) with a null focus entry, and an article address with its own query
		JsonObject home = JsonParser.parseString(json).getAsJsonObject();
		// Entry i of the copy is entry i of the original, except entry 4, which becomes JSON null.
		JsonArray shorter = new JsonArray();
		for (int i = 0; i < 31; i++) {
			shorter.add(i == 4 ? JsonNull.INSTANCE : home.getAsJsonArray("data").get(i));
		}
		String article = "http://m.newsportal.example/article/2.html?from=app&page=2";
		// Entry 1 backs focus slot 0, so slot s reads entry s + 1 and slot 3 meets the null entry
		// 4.
		shorter.get(1).getAsJsonObject().addProperty("URL", article);
		home.add("data", shorter);
		FileUtils.writeString2File(cache, home.toString());
		NewMainActivity partial = startMain();
		// Even with the shorter list the future_exclusive section still shows.
		assertEquals(View.VISIBLE, partial.findViewById(R.id.future_exclusive_item).getVisibility());
		ViewPager focus = partial.findViewById(R.id.focus_picture).findViewById(R.id.viewpager);
		// Item 403 shows slot 3 and lights dot4.
		focus.setCurrentItem(403, false);
		assertTrue(partial.findViewById(R.id.dot4).isEnabled());
		focusPage(focus, 3).performClick();
		// Clicking the slot built from the null entry starts no activity.
		assertEquals(null, shadowOf(partial).getNextStartedActivity());
		focus.setCurrentItem(400, false);
		focusPage(focus, 0).performClick();
		// The article address comes back whole from the url parameter, its own query included, so
		// it is encoded when wrapped; otherwise &page=2 would split off.
		assertEquals(article, Uri.parse(shadowOf(partial).getNextStartedActivity().getStringExtra("url")).getQueryParameter("url"));
	}

	@Test
	public void articleOpensInWebViewAndSharesItsExtras() throws Exception {
		NewMainActivity main = startMain();
		main.findViewById(R.id.video_layout1).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("视频新闻video-1", intent.getStringExtra("title"));
		assertEquals("视频新闻video-1的内容摘要", intent.getStringExtra("content"));
		assertTrue(intent.getStringExtra("imgUrl").startsWith("http://m.newsportal.example/img/"));
		String url = intent.getStringExtra("url");
		// The url is passed as the failure message so a mismatch shows the address.
		assertTrue(url, url.startsWith(TEMPLATE));
		assertTrue(url, Uri.parse(url).getQueryParameter("url").startsWith("http://m.newsportal.example/article/"));

		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		// The page loads exactly the address it was given, and its title bar shows the title
		// extra.
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals("视频新闻video-1", text(page.getWindow().getDecorView(), R.id.title_text));
		page.findViewById(R.id.right_btn).performClick();
		Intent share = shadowOf(page).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		// The share screen gets the same four extras the article screen was started with.
		for (String key : new String[] { "title", "content", "url", "imgUrl" }) {
			assertEquals(intent.getStringExtra(key), share.getStringExtra(key));
		}
	}

	@Test
	public void focusPicturesAndTabItemsOpenTheirArticles() throws Exception {
		NewMainActivity main = startMain();
		ViewPager focus = main.findViewById(R.id.focus_picture).findViewById(R.id.viewpager);
		// Slot 0 shows the top-2 focus item, the same title the home checks expect.
		focusPage(focus, 0).performClick();
		assertEquals("头条新闻top-2", shadowOf(main).getNextStartedActivity().getStringExtra("title"));

		main.findViewById(R.id.primaryAndMiddleSchool).findViewById(R.id.tv2).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("幼儿新闻baby-4", intent.getStringExtra("title"));
		// The second item of the first tab opens baby-4, whose article address is article/9.html.
		assertEquals("http://m.newsportal.example/article/9.html", Uri.parse(intent.getStringExtra("url")).getQueryParameter("url"));
	}

	@Test
	public void pageLoginBridgeSetsTheUser() throws Exception {
		Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", TEMPLATE + "x");
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		// The page registers its bridge under the name "JavaScriptInterface".
		JavaScriptInterface bridge = (JavaScriptInterface) shadowOf((WebView) page.findViewById(R.id.webView))
				.getJavascriptInterface("JavaScriptInterface");
		// The argument is split at the comma: "12" becomes the uid and "alice" the username.
		bridge.login("12,alice");
		assertEquals("12", PsdApplication.userInfo.getUid());
		assertEquals("alice", PsdApplication.userInfo.getUsername());
	}
}
