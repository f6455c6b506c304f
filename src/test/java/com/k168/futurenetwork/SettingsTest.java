/*
 * Exercises SettingsActivity and the screens it opens: version update, login, logout, register,
 * offline settings, offline cache download and clear, and feedback. startSettings builds a
 * DownloadService and registers its binder with the shadow application before the activity starts,
 * and the field service keeps that instance so a test can read or set its downloading state.
 * Offline choices live in the OfflineSetting preferences, where "codes" holds the channels picked
 * for download and "channel" those already downloaded. Login results come back to settings through
 * receiveResult with code 200, and PsdApplication.userInfo holds the signed-in user across
 * screens.
 */
package com.k168.futurenetwork;

import static com.k168.futurenetwork.HomePageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.k168.futurenetwork.activity.LoginActivity;
import com.k168.futurenetwork.activity.NewMainActivity;
import com.k168.futurenetwork.activity.OfflineSettingActivity;
import com.k168.futurenetwork.activity.RegisterActivity;
import com.k168.futurenetwork.activity.SettingsActivity;
import com.k168.futurenetwork.activity.SuggestionActivity;
import com.k168.futurenetwork.dbhelper.SecondPageDBHelper;
import com.k168.futurenetwork.model.ContentModel;
import com.k168.futurenetwork.model.UserInfo;
import com.k168.futurenetwork.service.DownloadService;
import com.k168.futurenetwork.service.UpdateService;
import com.k168.futurenetwork.utils.FileUtils;
import com.k168.futurenetwork.view.CustomDialog;
import com.k168.futurenetwork.view.CustomDialog2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** The settings screen and the screens it opens. */
public class SettingsTest extends AppTestBase {

	/**
	 * The DownloadService bound into the last settings screen; null until startSettings runs.
	 */
	DownloadService service;

	/** SettingsActivity with DownloadService bound to it, as the phone binds it */
	SettingsActivity startSettings(Intent intent) {
		// The binder is registered before the activity is built so it is found when the activity
		// binds.
		service = Robolectric.buildService(DownloadService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
				service.onBind(null));
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		// Runs pending work so the service connection and the first texts are in place before the
		// caller reads them.
		idleFor(0);
		return settings;
	}

	static String text(SettingsActivity settings, int id) {
		// Reads a TextView by id from the whole settings window.
		return HomePageTest.text(settings.getWindow().getDecorView(), id);
	}

	static Dialog shownDialog() {
		// Throws a NullPointerException when no dialog was shown at all.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	SharedPreferences offlinePrefs() {
		return app.getSharedPreferences("OfflineSetting", 0);
	}

	@Test
	public void newerVersionShowsRedDotsAndSettingsDownloadsIt() throws Exception {
		offerVersion("{\"vno\":2,\"isUpdate\":0,\"url\":\"http://update.example/app/FutureNetWork.apk\",\"version\":\"2.0\"}");
		NewMainActivity main = startMain();
		// A newer vno 2, though not forced, shows a red dot on the main screen once the version
		// answer arrives.
		waitFor(() -> main.findViewById(R.id.iv_red_dot).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.right_btn).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		SettingsActivity settings = startSettings(intent);
		// Settings shows the offered version and its own red dot.
		assertEquals("最新版本  2.0", text(settings, R.id.tv_version_name));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.iv_update_red_dot).getVisibility());

		// The download dialog appears only with mounted storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		settings.findViewById(R.id.version_update).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		Dialog dialog = shownDialog();
		assertEquals("检测到新版本，立即升级？", HomePageTest.text(dialog.getWindow().getDecorView(), R.id.tv_content));
		// Not forced, the dialog shows its left button too.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.button_left).getVisibility());
		// Cleared so the next started service is the one from the dialog.
		shadowOf(app).clearStartedServices();
		dialog.findViewById(R.id.button_right).performClick();
		// Accepting marks a download in progress and starts UpdateService.
		assertTrue(PsdApplication.isDown);
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		// A second click while isDown is set only toasts that the download is under way.
		settings.findViewById(R.id.version_update).performClick();
		assertEquals("最新版本已在下载中，请稍等...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutNewerVersionTheVersionRowSaysLatest() throws Exception {
		SettingsActivity settings = startSettings(new Intent());
		// Without an offer the row shows the current version, 1.0.
		assertEquals("当前版本  1.0", text(settings, R.id.tv_version_name));
		settings.findViewById(R.id.version_update).performClick();
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// Checking directly gives the same toast and opens no dialog.
		new com.k168.futurenetwork.utils.VersionUtils(settings).checkVersion();
		waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ShadowDialog.getLatestDialog());
	}

	LoginActivity openLogin(SettingsActivity settings) {
		settings.findViewById(R.id.layout_personal_center).performClick();
		// The login screen is started for a result so settings can update when it closes.
		Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	void login(LoginActivity login, String account, String password) {
		((EditText) login.findViewById(R.id.et_account)).setText(account);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		// Calls the click handler directly, with no view.
		login.login(null);
	}

	@Test
	public void loginRemembersTheUserAndSettingsShowsThePersonalCenter() throws Exception {
		SettingsActivity settings = startSettings(new Intent());
		LoginActivity login = openLogin(settings);
		// Rules run in order: empty account first, then empty password, then the server's verdict.
		login(login, "", "");
		assertEquals("账户不能为空", ShadowToast.getTextOfLatestToast());
		login(login, "demo_user", "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		login(login, "demo_user", "wrong1");
		waitFor(() -> "用户或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong password leaves the screen open.
		assertFalse(login.isFinishing());

		((CheckBox) login.findViewById(R.id.cb_remember)).setChecked(true);
		login(login, "demo_user", "demo123");
		waitFor(login::isFinishing);
		// Success finishes with result code 200 and sets the user.
		assertEquals(200, shadowOf(login).getResultCode());
		assertEquals("1", PsdApplication.userInfo.getUid());
		SharedPreferences user = app.getSharedPreferences("user", 0);
		// With remember checked the password is kept in the "user" preferences.
		assertEquals("demo123", user.getString("password", null));
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A new login screen fills the account from those preferences.
		assertEquals("demo_user", ((EditText) again.findViewById(R.id.et_account)).getText().toString());
		((CheckBox) again.findViewById(R.id.cb_remember)).setChecked(false);
		login(again, "demo_user", "demo123");
		waitFor(again::isFinishing);
		// Logging in with remember unchecked leaves the stored username as an empty string rather
		// than removing it.
		assertEquals("", user.getString("username", null));

		// Code 200 back in settings switches the row to the personal center and shows logout.
		shadowOf(settings).receiveResult(new Intent(app, LoginActivity.class), 200, null);
		assertEquals("个人中心", text(settings, R.id.tv_personal_center));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.button_logout).getVisibility());
	}

	@Test
	public void logoutDialogClearsTheUser() throws Exception {
		PsdApplication.userInfo = new UserInfo();
		PsdApplication.userInfo.setUid("1");
		SettingsActivity settings = startSettings(new Intent());
		// A set userInfo shows the logout button from the start.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.button_logout).getVisibility());
		// With a user, the row opens the logout dialog instead of the login screen.
		settings.findViewById(R.id.layout_personal_center).performClick();
		Dialog dialog = shownDialog();
		assertTrue(dialog instanceof CustomDialog2);
		assertEquals("退出登录", HomePageTest.text(dialog.getWindow().getDecorView(), R.id.tv_title));
		dialog.findViewById(R.id.button_right).performClick();
		// Confirming clears userInfo and returns the row to the login text.
		assertNull(PsdApplication.userInfo);
		assertEquals("立即登录", text(settings, R.id.tv_personal_center));
		assertEquals(View.GONE, settings.findViewById(R.id.button_logout).getVisibility());
	}

	void register(RegisterActivity register, String account, String pwd, String repeat, String email) {
		((EditText) register.findViewById(R.id.right_register_account)).setText(account);
		((EditText) register.findViewById(R.id.right_register_pwd)).setText(pwd);
		((EditText) register.findViewById(R.id.right_register_repeatpwd)).setText(repeat);
		((EditText) register.findViewById(R.id.right_register_name)).setText(email);
		// Each call fills all four fields, then submits.
		register.findViewById(R.id.right_register_go).performClick();
	}

	@Test
	public void registerChecksEachRuleThenRegistersOnTheServer() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.register(null);
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		// Each row breaks the next rule and names the toast it must raise; rules run in row order,
		// so later fields stay empty. Names need 6 to 60 letters, digits or _: "ab-cdef" fails on
		// the dash, "abcde" on length. Passwords need 6 to 18, so 5 and 19 characters both fail.
		String[][] cases = { { "", "", "", "", "用户名称不能为空！" },
				{ "ab-cdef", "", "", "", "用户名只能包含英文、数字和_，长度6-60位！" },
				{ "abcde", "", "", "", "用户名只能包含英文、数字和_，长度6-60位！" },
				{ "user_01", "", "", "", "登录密码不能为空！" },
				{ "user_01", "12345", "", "", "密码只能包含字母、数字、下划线，长度6-18位！" },
				{ "user_01", "1234567890123456789", "", "", "密码只能包含字母、数字、下划线，长度6-18位！" },
				{ "user_01", "pass_1", "", "", "重复密码不能为空！" },
				{ "user_01", "pass_1", "pass_2", "", "两次输入的密码不一致！" },
				{ "user_01", "pass_1", "pass_1", "", "邮箱不能为空！" } };
		for (String[] c : cases) {
			register(register, c[0], c[1], c[2], c[3]);
			// The account is the failure message, naming the failing row.
			assertEquals(c[0], c[4], ShadowToast.getTextOfLatestToast());
		}
		setNetwork(false);
		register(register, "user_01", "pass_1", "pass_1", "a@b.c");
		// With every field valid, the network check comes next and toasts.
		assertEquals("网络不给力，请调整好您的网络！", ShadowToast.getTextOfLatestToast());
		setNetwork(true);

		register(register, "demo_user", "pass_1", "pass_1", "a@b.c");
		// A name already taken keeps the screen open.
		waitFor(() -> "该用户名已被注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(register.isFinishing());
		// A fresh name from nanoTime each run, so registration never meets one made before.
		String name = "user_" + System.nanoTime();
		register(register, name, "pass_1", "pass_1", "a@b.c");
		waitFor(register::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// The new account then logs in through the login screen opened first.
		login(login, name, "pass_1");
		waitFor(login::isFinishing);
		assertEquals(name, PsdApplication.userInfo.getUsername());
	}

	@Test
	public void offlineSettingStartsFromSavedCodesAndSavesEveryChange() throws Exception {
		offlinePrefs().edit().putString("codes", "edu,mil").commit();
		OfflineSettingActivity setting = Robolectric.buildActivity(OfflineSettingActivity.class).setup().get();
		// Saved codes tick their boxes when the screen opens.
		assertTrue(((CheckBox) setting.findViewById(R.id.cb_edu)).isChecked());
		assertTrue(((CheckBox) setting.findViewById(R.id.cb_mil)).isChecked());
		assertFalse(((CheckBox) setting.findViewById(R.id.cb_pic)).isChecked());
		((CheckBox) setting.findViewById(R.id.cb_baby)).setChecked(true);
		// Each tick is saved at once; adding baby gives "baby,edu,mil".
		assertEquals("baby,edu,mil", offlinePrefs().getString("codes", null));
		for (int id : new int[] { R.id.cb_baby, R.id.cb_edu }) {
			((CheckBox) setting.findViewById(id)).setChecked(false);
		}
		// Unticking removes codes from the list, leaving "mil".
		assertEquals("mil", offlinePrefs().getString("codes", null));
		OfflineSettingActivity single = Robolectric.buildActivity(OfflineSettingActivity.class).setup().get();
		assertTrue(((CheckBox) single.findViewById(R.id.cb_mil)).isChecked());
		((CheckBox) single.findViewById(R.id.cb_mil)).setChecked(false);
		// Unticking the last box removes the key rather than saving an empty string.
		assertNull(offlinePrefs().getString("codes", null));
	}

	@Test
	public void offlineCacheDownloadsAndUnpacksTheChosenChannels() throws Exception {
		SettingsActivity settings = startSettings(new Intent());
		// The codes read "top,mil" here though the test saved none.
		assertEquals("top,mil", offlinePrefs().getString("codes", null));
		assertEquals("0 kb", text(settings, R.id.tv_offline_data_size));
		// A sorted set keeps each step once and in order, however often it is sent.
		java.util.Set<Integer> steps = new java.util.TreeSet<>();
		// the progress reaches the app's own receivers only, not the whole system
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				steps.add(intent.getIntExtra("what", -1));
			}
		}, new IntentFilter("android.intent.action.DOWNLOAD_BROADCAST"));
		// Once the download ends, the downloaded codes are written to "channel".
		settings.findViewById(R.id.offline_caching).performClick();
		waitFor(() -> "top,mil".equals(offlinePrefs().getString("channel", null)));
		// Done means the service is idle and the progress bar hidden.
		waitFor(() -> !service.isDownLoading() && settings.findViewById(R.id.progress).getVisibility() == View.GONE);
		assertEquals("离线下载完毕！", ShadowToast.getTextOfLatestToast());
		// Steps 1, 2, 4 and 5 are sent; 3 never is.
		assertEquals("[1, 2, 4, 5]", steps.toString());
		File list = new File(FileUtils.getCacheDir(app, "Offline/mil"), "mil.json");
		// Each channel is unpacked under Offline/<code>: its list JSON and an images folder.
		assertTrue(FileUtils.readFile(list.getPath()).contains("军事新闻js_37057-1"));
		assertTrue(new File(FileUtils.getCacheDir(app, "Offline/top/images"), "pic2.png").exists());
		// The size row equals the computed size of the whole Offline directory and is no longer
		// zero.
		assertEquals(FileUtils.getDirOrFileSize(new File(FileUtils.getCacheDir(app, "Offline"))),
				text(settings, R.id.tv_offline_data_size));
		assertNotEquals("0 kb", text(settings, R.id.tv_offline_data_size));
	}

	@Test
	public void offlineCacheRefusesWithoutNetworkCodesOrWhileDownloading() throws Exception {
		SettingsActivity settings = startSettings(new Intent());
		setNetwork(false);
		// No network is checked first.
		settings.offlineCache(null);
		assertEquals(app.getString(R.string.check_network), ShadowToast.getTextOfLatestToast());
		setNetwork(true);
		// While marked downloading, both a new download and a clear are refused.
		service.setDownloading(true);
		settings.offlineCache(null);
		assertEquals("已经开始下载离线数据啦！", ShadowToast.getTextOfLatestToast());
		settings.clearOfflineData(null);
		assertEquals("正在下载离线文件，无法清除缓存！", ShadowToast.getTextOfLatestToast());
		service.setDownloading(false);
		offlinePrefs().edit().remove("codes").commit();
		settings.offlineCache(null);
		// Without codes the refusal toast arrives later, so the test waits for it.
		waitFor(() -> "请您到离线设置界面选择要离线的频道".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void clearCacheEmptiesTableFilesAndSize() throws Exception {
		ContentModel row = new ContentModel();
		row.setTITLE("t");
		SecondPageDBHelper table = new SecondPageDBHelper(app);
		// One stored row under "31" and a 2048-byte file, shown as "2 kb".
		table.insertAll(new ArrayList<>(java.util.List.of(row)), "31");
		File cached = new File(FileUtils.getCacheDir(app, "Offline/mil"), "mil.json");
		FileUtils.writeString2File(cached, "x".repeat(2048));
		offlinePrefs().edit().putString("channel", "mil").commit();
		SettingsActivity settings = startSettings(new Intent());
		assertEquals("2 kb", text(settings, R.id.tv_offline_data_size));

		settings.findViewById(R.id.clear_offline_caching).performClick();
		Dialog dialog = shownDialog();
		assertEquals("清除缓存", HomePageTest.text(dialog.getWindow().getDecorView(), R.id.tv_title));
		// Confirming deletes the cached files, empties the table, removes "channel" and resets the
		// size to 0 kb.
		dialog.findViewById(R.id.button_right).performClick();
		assertFalse(cached.exists());
		assertTrue(table.getSecondPageListAll("31").isEmpty());
		assertNull(offlinePrefs().getString("channel", null));
		assertEquals("0 kb", text(settings, R.id.tv_offline_data_size));
	}

	@Test
	public void suggestionRowOpensTheSuggestionScreen() throws Exception {
		SettingsActivity settings = startSettings(new Intent());
		settings.findViewById(R.id.suggestions).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		SuggestionActivity suggestion = Robolectric.buildActivity(SuggestionActivity.class, intent).setup().get();
		// The feedback screen opens with its title and its text shown.
		assertEquals("意见反馈", HomePageTest.text(suggestion.getWindow().getDecorView(), R.id.title_text));
		assertTrue(suggestion.findViewById(R.id.tv_suggestion).isShown());
		// Its left button finishes it.
		suggestion.findViewById(R.id.left_btn).performClick();
		assertTrue(suggestion.isFinishing());
	}
}
