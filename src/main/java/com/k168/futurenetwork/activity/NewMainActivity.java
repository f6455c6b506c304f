/*
 * Runs the app's main screen: one fragment container shows either the home fragment or a secondary
 * page fragment built from channel arguments, chosen by four footer tabs and a slide-out left
 * menu. This activity is the click listener for every control. onClick restyles the title bar and
 * footer for the choice, then calls changePage, which swaps the fragment. While the views are
 * being bound, a remote version check runs; a newer version sets flags that go to the settings
 * screen. A network-change receiver is registered in onResume and unregistered in onPause. The
 * back key first closes the menu, then needs two presses within three seconds to exit.
 */
package com.k168.futurenetwork.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.k168.futurenetwork.PsdApplication;
import com.k168.futurenetwork.R;
import com.k168.futurenetwork.fragment.HomePageFragment;
import com.k168.futurenetwork.fragment.SecondaryPageFragment;
import com.k168.futurenetwork.model.VersionModel;
import com.k168.futurenetwork.net.ResultCallBack;
import com.k168.futurenetwork.net.ResultParser;
import com.k168.futurenetwork.net.VolleyUtils;
import com.k168.futurenetwork.receiver.NetworkChangeReceiver;
import com.k168.futurenetwork.utils.CommonUtils;
import com.k168.futurenetwork.utils.LogUtils;
import com.k168.futurenetwork.utils.UniversalUtils;
import com.k168.futurenetwork.utils.VersionUtils;

/**
 * Registered as the single OnClickListener for the title buttons, the footer tabs, the menu
 * backdrop and every menu row, so onClick dispatches on the view id.
 */
public class NewMainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Set in onCreate and used by changePage. Any page switch before onCreate has finished would
	 * find it null.
	 */
	private FragmentManager fragmentManager;// mainActivity的切换，主要用于切换tab
	private ImageButton main_left_bt, titleBar_right_btn;
	private LinearLayout layout_left, tv0, tv2, tv3, tv4, tv5, tv6, tv7, tv8,
			tv9, tv10, tv11, tv12;
	private TextView tv_pic, tv_edu, tv_ent, tv_sports, tv_tech, tv_mil,
			tv_society, tv_psy, tv_health, tv_music, tv_food;
	private TextView titleBar_text;
	private LinearLayout button1, button2, button3, button4;
	private TextView footer_tv1, footer_tv2, footer_tv3, footer_tv4;
	private ImageView footer_img1, footer_img2, footer_img3, footer_img4;
	private View footer_line1, footer_line2, footer_line3, footer_line4;
	private View titleBar_line;
	/**
	 * Time in milliseconds of the last back press that showed the "press again" toast. It stays
	 * zero until the first such press, and onKeyDown treats zero as "no earlier press".
	 */
	private long endKeyDownTime;
	private boolean exitConfirmed;
	public ImageView iv_default_loading;
	private NetworkChangeReceiver receiver;
	/**
	 * Set only by the success callback of checkVersion. It stays false (and newVersionName null)
	 * when there is no network, the request fails or the remote code is not higher.
	 */
	private boolean hasNewVersion;
	private ImageView iv_red_dot; // 有新版本则显示小红点
	private String newVersionName;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PsdApplication.activities.remove(this);// 从activity管理器删除当前activity
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new receiver instance is created on each resume. It is paired with the unregister in
		// onPause, which needs the instance stored here.
		initReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null bundle means the activity is being recreated. It hands off to the splash
		// screen and returns before setContentView, so no views are bound and the activity is not
		// added to the manager.
		if (savedInstanceState != null) {
			// 恢复状态时回到启动页重新开始
			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
			this.finish();
			return;
		}
		setContentView(R.layout.new_main);
		PsdApplication.activities.add(this);// 添加当前activity到activity管理器
		findViewById();// 找到布局文件中的控件

		fragmentManager = getSupportFragmentManager();
		// The first page is added without a back stack entry. changePage later removes whatever
		// sits in R.id.fragment, so it replaces this one too.
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.slide_in_right,
				R.anim.slide_out_left);
		HomePageFragment homePageFragment = new HomePageFragment();
		fragmentTransaction.add(R.id.fragment, homePageFragment);
		fragmentTransaction.commit();

	}

	/**
	 * 初始化广播接收器
	 */
	private void initReceiver() {
		// Listens for the connectivity-change broadcast; the handling lives in
		// NetworkChangeReceiver.
		receiver = new NetworkChangeReceiver();
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		this.registerReceiver(receiver, filter);
		LogUtils.d("注册网络状态监听");
	}

	/**
	 * A private no-argument overload, separate from the framework's findViewById(int). It binds
	 * the title and footer views and then runs the setup steps. Those steps use fields bound above
	 * them: iv_red_dot is needed by the version callback, and the footer views by initFooter.
	 */
	private void findViewById() {
		main_left_bt = (ImageButton) findViewById(R.id.left_btn);
		titleBar_right_btn = (ImageButton) findViewById(R.id.right_btn);
		iv_red_dot = (ImageView) findViewById(R.id.iv_red_dot);

		main_left_bt.setVisibility(View.VISIBLE);
		titleBar_right_btn.setVisibility(View.VISIBLE);
		main_left_bt.setOnClickListener(this);
		titleBar_right_btn.setOnClickListener(this);

		titleBar_text = (TextView) findViewById(R.id.title_text);
		titleBar_line = findViewById(R.id.titleBar_line);

		footer_line1 = findViewById(R.id.footer_line1);
		footer_line2 = findViewById(R.id.footer_line2);
		footer_line3 = findViewById(R.id.footer_line3);
		footer_line4 = findViewById(R.id.footer_line4);

		footer_img1 = (ImageView) findViewById(R.id.footer_img1);
		footer_img2 = (ImageView) findViewById(R.id.footer_img2);
		footer_img3 = (ImageView) findViewById(R.id.footer_img3);
		footer_img4 = (ImageView) findViewById(R.id.footer_img4);

		footer_tv1 = (TextView) findViewById(R.id.footer_tv1);
		footer_tv2 = (TextView) findViewById(R.id.footer_tv2);
		footer_tv3 = (TextView) findViewById(R.id.footer_tv3);
		footer_tv4 = (TextView) findViewById(R.id.footer_tv4);
		iv_default_loading = (ImageView) this
				.findViewById(R.id.iv_default_loading);
		/**
		 * 检查版本更新
		 */
		checkVersion();
		/**
		 * 初始化底部页签
		 */
		initFooter();
		initLeftPage();
		initFooterMenu();
	}

	/**
	 * Sends no request when CommonUtils reports no open network. The GET response arrives through
	 * the ResultCallBack, and only the success path changes state.
	 */
	public void checkVersion() {
		// 检查版本更新
		if (CommonUtils.isOpenNetwork(NewMainActivity.this)) {
			VolleyUtils.getString(NewMainActivity.this, "http://m.news-app.example/servlet/appUpdate?id=100000",
					Request.Method.GET, new ResultCallBack() {

						@Override
						public void handleSuccess(String result) {

							System.out.println("VersionUtils=" + result);

							if (!TextUtils.isEmpty(result)) {
								// 去掉返回内容首尾的包裹字符
								result = result.substring(1, result.length() - 1);
								VersionModel versionModel = ResultParser
										.parseJSON(result, VersionModel.class);
								if (versionModel != null) {
									Integer vno = versionModel.getVno(); // 新版本的versioncode
									int localVersionCode = VersionUtils
											.getLocalVersionCode(NewMainActivity.this);
									// Compares the remote version code with the installed one. For
									// example, a remote value of 12 against a local value of 11
									// sets the flags and shows the red dot, while 11 against 11
									// leaves everything unchanged.
									if (vno > localVersionCode) {
										hasNewVersion = true;
										newVersionName = versionModel
												.getVersion();
										iv_red_dot.setVisibility(View.VISIBLE);
									}
								}
							}

						}

						// Errors are ignored, so the red dot stays hidden and the flags keep their
						// defaults.
						@Override
						public void handleError() {

						}
					}, false, null);
		}
	}

	/**
	 * 初始化底部的4个页签
	 */
	private void initFooter() {
		// Resets the title line to the default colour and every tab to its unselected state:
		// drawable line backgrounds, plain icons and grey text. It is used at startup and for menu
		// choices, so no footer tab looks selected.
		titleBar_line.setBackgroundColor(Color.parseColor("#2bb2a3"));
		// 底部页签线条
		footer_line1.setBackgroundResource(R.drawable.footer_line_bg1);
		footer_line2.setBackgroundResource(R.drawable.footer_line_bg2);
		footer_line3.setBackgroundResource(R.drawable.footer_line_bg3);
		footer_line4.setBackgroundResource(R.drawable.footer_line_bg4);
		// 底部页签logo
		footer_img1.setBackgroundResource(R.drawable.ico1);
		footer_img2.setBackgroundResource(R.drawable.ico2);
		footer_img3.setBackgroundResource(R.drawable.ico3);
		footer_img4.setBackgroundResource(R.drawable.ico4);

		// 底部文字
		footer_tv1.setTextColor(Color.parseColor("#666666"));
		footer_tv2.setTextColor(Color.parseColor("#666666"));
		footer_tv3.setTextColor(Color.parseColor("#666666"));
		footer_tv4.setTextColor(Color.parseColor("#666666"));

	}

	/**
	 * 点击之后初始化底部页签
	 */
	private void initFooter2() {
		// Same reset as initFooter, except the tab lines get a flat grey colour instead of their
		// drawables. Each footer tab case calls it first to clear the previous highlight, then
		// colours its own tab.
		titleBar_line.setBackgroundColor(Color.parseColor("#2bb2a3"));
		// 底部页签logo
		footer_img1.setBackgroundResource(R.drawable.ico1);
		footer_img2.setBackgroundResource(R.drawable.ico2);
		footer_img3.setBackgroundResource(R.drawable.ico3);
		footer_img4.setBackgroundResource(R.drawable.ico4);

		// 底部文字
		footer_tv1.setTextColor(Color.parseColor("#666666"));
		footer_tv2.setTextColor(Color.parseColor("#666666"));
		footer_tv3.setTextColor(Color.parseColor("#666666"));
		footer_tv4.setTextColor(Color.parseColor("#666666"));

		// 底部页签线条
		footer_line2.setBackgroundColor(Color.parseColor("#eeeeee"));
		footer_line3.setBackgroundColor(Color.parseColor("#eeeeee"));
		footer_line1.setBackgroundColor(Color.parseColor("#eeeeee"));
		footer_line4.setBackgroundColor(Color.parseColor("#eeeeee"));

	}

	/**
	 * 绑定底部4个页签的点击事件(页签按钮)
	 */
	private void initFooterMenu() {
		button1 = (LinearLayout) findViewById(R.id.button1);
		button2 = (LinearLayout) findViewById(R.id.button2);
		button3 = (LinearLayout) findViewById(R.id.button3);
		button4 = (LinearLayout) findViewById(R.id.button4);

		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);
		button4.setOnClickListener(this);

	}

	private void initLeftPage() {
		layout_left = (LinearLayout) findViewById(R.id.layout_left);
		// The menu layout is also its own click target. A tap that lands on it outside a row
		// reaches onClick and hides the menu.
		layout_left.setOnClickListener(this);// 给侧拉栏设置点击事件
		tv0 = (LinearLayout) findViewById(R.id.left_layout0);// 未来网
		tv2 = (LinearLayout) findViewById(R.id.left_layout2);// 图片
		tv3 = (LinearLayout) findViewById(R.id.left_layout3);// 教育
		tv4 = (LinearLayout) findViewById(R.id.left_layout4);// 娱乐
		tv5 = (LinearLayout) findViewById(R.id.left_layout5); // 体育
		tv6 = (LinearLayout) findViewById(R.id.left_layout6); // 科技
		tv7 = (LinearLayout) findViewById(R.id.left_layout7); // 军事
		tv8 = (LinearLayout) findViewById(R.id.left_layout8); // 社会
		tv9 = (LinearLayout) findViewById(R.id.left_layout9); // 心理
		tv10 = (LinearLayout) findViewById(R.id.left_layout10); // 健康
		tv11 = (LinearLayout) findViewById(R.id.left_layout11); // 音乐
		tv12 = (LinearLayout) findViewById(R.id.left_layout12); // 美食

		tv_pic = (TextView) findViewById(R.id.tv_pic);
		tv_edu = (TextView) findViewById(R.id.tv_edu);
		tv_ent = (TextView) findViewById(R.id.tv_ent);
		tv_sports = (TextView) findViewById(R.id.tv_sports);
		tv_tech = (TextView) findViewById(R.id.tv_tech);
		tv_mil = (TextView) findViewById(R.id.tv_mil);
		tv_society = (TextView) findViewById(R.id.tv_society);
		tv_psy = (TextView) findViewById(R.id.tv_psy);
		tv_health = (TextView) findViewById(R.id.tv_health);
		tv_music = (TextView) findViewById(R.id.tv_music);
		tv_food = (TextView) findViewById(R.id.tv_food);

		tv0.setOnClickListener(this);
		tv2.setOnClickListener(this);
		tv3.setOnClickListener(this);
		tv4.setOnClickListener(this);
		tv5.setOnClickListener(this);
		tv6.setOnClickListener(this);
		tv7.setOnClickListener(this);
		tv8.setOnClickListener(this);
		tv9.setOnClickListener(this);
		tv10.setOnClickListener(this);
		tv11.setOnClickListener(this);
		tv12.setOnClickListener(this);
	}

	/**
	 * 根据离线设置更新侧拉菜单的显示状态
	 */
	private void setOfflineFlag() {
		// Codes tested against the saved offline setting, in the same order as the menu rows.
		// "top" has no matching text view, so a match on it changes nothing.
		String[] channels = new String[] { "top", "pic", "edu", "ent", "sports",
				"tech", "mil", "society", "psy", "health", "music", "food" };
		// 离线设置
		SharedPreferences offlineSharedPreferences = getSharedPreferences(
				"OfflineSetting", MODE_PRIVATE);
		// Null when no offline channels were ever saved. In that case, and for an empty string,
		// only the default colours below are applied.
		String offlineChannels = offlineSharedPreferences.getString("channel",
				null);
		// 先全块设置为默认颜色
		ColorStateList colorStateList = getResources().getColorStateList(
				R.color.sl_left_menu_text_color);
		tv_pic.setTextColor(colorStateList);
		tv_edu.setTextColor(colorStateList);
		tv_ent.setTextColor(colorStateList);
		tv_sports.setTextColor(colorStateList);
		tv_tech.setTextColor(colorStateList);
		tv_mil.setTextColor(colorStateList);
		tv_society.setTextColor(colorStateList);
		tv_psy.setTextColor(colorStateList);
		tv_health.setTextColor(colorStateList);
		tv_music.setTextColor(colorStateList);
		tv_food.setTextColor(colorStateList);
		// 如果已有栏目，标记颜色
		if (!TextUtils.isEmpty(offlineChannels)) {
			int color = Color.parseColor("#fa9640");
			for (int i = 0; i < channels.length; i++) {
				String code = channels[i];
				// This is a substring test on the whole stored string, not a split. For example, a
				// stored value "pic;edu" highlights the pic and edu rows in orange.
				if (offlineChannels.contains(channels[i])) {
					if (code.equals("pic")) {
						tv_pic.setTextColor(color);
					} else if (code.equals("edu")) {
						tv_edu.setTextColor(color);
					} else if (code.equals("ent")) {
						tv_ent.setTextColor(color);
					} else if (code.equals("sports")) {
						tv_sports.setTextColor(color);
					} else if (code.equals("tech")) {
						tv_tech.setTextColor(color);
					} else if (code.equals("mil")) {
						tv_mil.setTextColor(color);
					} else if (code.equals("society")) {
						tv_society.setTextColor(color);
					} else if (code.equals("psy")) {
						tv_psy.setTextColor(color);
					} else if (code.equals("health")) {
						tv_health.setTextColor(color);
					} else if (code.equals("music")) {
						tv_music.setTextColor(color);
					} else if (code.equals("food")) {
						tv_food.setTextColor(color);
					}
				}

			}
		}
	}

	/**
	 * 更新 ，属于哪个栏目、属于哪个二级栏目、属于哪个menuId、是否有焦点图标志、当切换到一级页面后隐藏侧拉菜单
	 * 
	 * @param page
	 *            属于哪个栏目
	 * @param subjectID
	 *            属于哪个二级栏目
	 * @param menuId
	 *            属于哪个menuId，栏目编号
	 * @param imgCode
	 *            焦点图栏目代码
	 * @param hasFocus
	 *            是否有焦点图标志
	 */
	private void changePage(int page, String menuId, String subjectID,
			String imgCode, boolean hasFocus) {
		// 当切换到一级页面后，隐藏侧拉菜单
		if (page == 0 || page > 4) {
			layout_left.setVisibility(View.GONE);
		}
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		Fragment fragment;
		// The home fragment gets no arguments and no custom slide animation. Every other page gets
		// the animation and an argument bundle.
		if (page == 0) {
			fragment = new HomePageFragment();
		} else {
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_right,
					R.anim.slide_out_left);
			fragment = new SecondaryPageFragment();
			Bundle bundle = new Bundle();
			// The four values reach the fragment only through this bundle, under these keys.
			// hasFocus is true for footer tabs and false for menu entries.
			bundle.putBoolean("hasFocusImg", hasFocus);
			bundle.putString("menuId", menuId);
			bundle.putString("code", subjectID);
			bundle.putString("imgCode", imgCode);
			fragment.setArguments(bundle);
		}
		// Removing the current fragment before adding keeps at most one fragment in the container.
		// Nothing is added to the back stack, so the back key never returns to an earlier page.
		Fragment frag = fragmentManager.findFragmentById(R.id.fragment);
		if (frag != null) {
			fragmentTransaction.remove(frag);
		}
		fragmentTransaction.add(R.id.fragment, fragment);
		fragmentTransaction.commit();
	}

	@Override
	public void onClick(View v) {
		String menuId;
		String code;
		String imgCode;
		switch (v.getId()) {
		case R.id.left_btn:// 侧拉菜单按钮
			// 显示侧拉菜单之前根据离线情况更新菜单的色调
			setOfflineFlag();
			layout_left.setVisibility(View.VISIBLE);
			break;
		case R.id.button1:// 底部切换栏目1
			titleBar_text.setText("幼儿");
			// 底部页签初始化
			initFooter2();
			// 点击文字变色，logo变色
			footer_img1.setBackgroundResource(R.drawable.ico1_focus);
			footer_line1.setBackgroundColor(Color.parseColor("#ff488b"));
			footer_tv1.setTextColor(Color.parseColor("#ff488b"));
			titleBar_line.setBackgroundColor(Color.parseColor("#ff488b"));
			menuId = "31";
			code = "baby;jrjj;czxjy;zbhy;yqmm";
			imgCode = "baby";
			// Each footer case passes its tab index 1 to 4, a menu id, one or more sub-channel
			// codes joined by semicolons, and a focus-image code.
			changePage(1, menuId, code, imgCode, true);
			break;
		case R.id.button2:
			titleBar_text.setText("小学");
			initFooter2();
			footer_img2.setBackgroundResource(R.drawable.ico2_focus);
			footer_line2.setBackgroundColor(Color.parseColor("#fa9640"));
			footer_tv2.setTextColor(Color.parseColor("#fa9640"));
			titleBar_line.setBackgroundColor(Color.parseColor("#fa9640"));
			menuId = "32";
			code = "klcb_zx";
			imgCode = "klcb";
			changePage(2, menuId, code, imgCode, true);
			break;
		case R.id.button3:
			titleBar_text.setText("中学");
			initFooter2();
			footer_img3.setBackgroundResource(R.drawable.ico3_focus);
			footer_line3.setBackgroundColor(Color.parseColor("#29adff"));
			footer_tv3.setTextColor(Color.parseColor("#29adff"));
			titleBar_line.setBackgroundColor(Color.parseColor("#29adff"));
			menuId = "33";
			code = "hjly_tt";
			imgCode = "hjly";
			changePage(3, menuId, code, imgCode, true);
			break;
		case R.id.button4:
			titleBar_text.setText("红领巾");
			initFooter2();
			footer_img4.setBackgroundResource(R.drawable.ico4_focus);
			footer_line4.setBackgroundColor(Color.parseColor("#fd5954"));
			footer_tv4.setTextColor(Color.parseColor("#fd5954"));
			titleBar_line.setBackgroundColor(Color.parseColor("#fd5954"));
			menuId = "34";
			code = "jrgz";
			imgCode = "jjh";
			changePage(4, menuId, code, imgCode, true);
			break;
		case R.id.left_layout0:
			titleBar_text.setText("未来网");
			// Menu entries reset the footer, so no tab stays highlighted once a menu channel is
			// open.
			initFooter();
			titleBar_line.setBackgroundColor(Color.parseColor("#2bb2a3"));
			// Page 0 builds a HomePageFragment, so the empty strings and the true flag are not
			// used.
			changePage(0, "", "", "", true);
			break;
		case R.id.left_layout2:
			titleBar_text.setText("图片");
			initFooter();
			menuId = "35";
			code = "rtph;mlxy;qwqs;tptt";
			// Menu entries use pages 6 to 16. Only the value being above 4 matters to changePage,
			// which hides the menu and builds a secondary page. The channel code is passed as the
			// focus-image code, with focus images off.
			changePage(6, menuId, code, "pic", false);
			break;
		case R.id.left_layout3:
			titleBar_text.setText("教育");
			initFooter();
			menuId = "36";
			code = "jyzxxx;jxzxcz;jyzxgz";
			changePage(7, menuId, code, "edu", false);
			break;
		case R.id.left_layout4:
			titleBar_text.setText("娱乐");
			initFooter();
			menuId = "37";
			code = "yl_37061";
			changePage(8, menuId, code, "ent", false);
			break;
		case R.id.left_layout5:
			titleBar_text.setText("体育");
			initFooter();
			menuId = "38";
			code = "ty_37053";
			changePage(9, menuId, code, "sports", false);
			break;
		case R.id.left_layout6:
			titleBar_text.setText("科技");
			initFooter();
			menuId = "39";
			code = "kj_37055";
			changePage(10, menuId, code, "tech", false);
			break;
		case R.id.left_layout7:
			titleBar_text.setText("军事");
			initFooter();
			menuId = "40";
			code = "js_37057";
			changePage(11, menuId, code, "mil", false);
			break;
		case R.id.left_layout8:
			titleBar_text.setText("社会");
			initFooter();
			menuId = "41";
			code = "travel";
			changePage(12, menuId, code, "society", false);
			break;
		case R.id.left_layout9:
			titleBar_text.setText("心理");
			initFooter();
			menuId = "42";
			code = "xl_news";
			changePage(13, menuId, code, "psy", false);
			break;
		case R.id.left_layout10:
			titleBar_text.setText("健康");
			initFooter();
			menuId = "43";
			code = "jk_jkcz;jk_bl;jk_knl";
			changePage(14, menuId, code, "health", false);
			break;
		case R.id.left_layout11:
			titleBar_text.setText("音乐");
			initFooter();
			menuId = "44";
			code = "ttxw";
			changePage(15, menuId, code, "music", false);
			break;
		case R.id.left_layout12:
			titleBar_text.setText("美食");
			initFooter();
			menuId = "45";
			code = "shipin_new;shipin_hcz";
			changePage(16, menuId, code, "food", false);
			break;
		case R.id.layout_left:
			// Only hides the menu; the tap does not reach the views under the menu.
			if (View.VISIBLE == layout_left.getVisibility()) {
				layout_left.setVisibility(View.GONE);
			}
			break;
		case R.id.right_btn:
			// 更多按钮
			Intent intent = new Intent(this, SettingsActivity.class);
			// Passes the result of the version check. If no newer version was found, the extras
			// are false and null.
			intent.putExtra("hasNewVersion", hasNewVersion);
			intent.putExtra("newVersionName", newVersionName);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super.onKeyDown is reached only when exit is confirmed. Every other call returns false
		// without calling it.
		boolean handled = false;
		// Any key, not only back, closes an open menu, and that press counts toward nothing else.
		if (View.VISIBLE == layout_left.getVisibility()) {
			layout_left.setVisibility(View.GONE);
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				long currentKeyDownTime = System.currentTimeMillis();
				// The first back press shows the toast and starts the timer. For example, with a
				// press stored at 10000 ms, a press at 12500 ms (a gap of 2500 ms) confirms exit.
				// A press at 14000 ms (a gap of 4000 ms) shows the toast again and restarts the
				// timer at 14000.
				if (0 == endKeyDownTime) {
					UniversalUtils.showToast(this, "再按一次退出程序");
					endKeyDownTime = System.currentTimeMillis();
					exitConfirmed = false;
				} else {
					if ((currentKeyDownTime - endKeyDownTime) < 3000) {
						exitConfirmed = true;
					} else {
						UniversalUtils.showToast(this, "再按一次退出程序");
						endKeyDownTime = System.currentTimeMillis();
						exitConfirmed = false;
					}
				}
			}
			// exitConfirmed is only changed by back presses. Once it has been set to true, it is
			// never cleared anywhere in this class.
			if (exitConfirmed) {
				// Exits through the application class before the default key handling runs.
				PsdApplication.exitApp();// 退出程序
				handled = super.onKeyDown(keyCode, event);
			}
		}
		return handled;
	}

}
