/*
 * Settings screen that shows the app version, the login state with the user's avatar, and the size
 * of the offline cache, and lets the user log out, check for updates, start an offline download
 * and clear cached data. onStart starts and binds DownloadService and registers DownloadReceiver
 * for local broadcasts, and onStop undoes both, so the service reference and progress updates
 * exist only while the screen is visible. onCreate must call findViewById before
 * calculateOfflineDataSize, because that method writes into tv_offline_data_size. Login state
 * lives in the static PsdApplication.userInfo, which is read here and set to null on logout.
 */
package com.k168.futurenetwork.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.k168.futurenetwork.PsdApplication;
import com.k168.futurenetwork.R;
import com.k168.futurenetwork.dbhelper.SecondPageDBHelper;
import com.k168.futurenetwork.service.DownloadService;
import com.k168.futurenetwork.utils.FileUtils;
import com.k168.futurenetwork.utils.UniversalUtils;
import com.k168.futurenetwork.utils.VersionUtils;
import com.k168.futurenetwork.view.CustomDialog2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 设置页面
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_personal_center;

	private ImageButton titleBarLeftBtn;

	private TextView titlebar_text;
	
	/**
	 * Read once from the launching intent in findViewById; it decides whether updateVersion starts
	 * a version check or only shows a toast.
	 */
	private boolean hasNewVersion;
	
	private TextView tv_version_name;
	
	private ImageView iv_user_icon;
	
	private Button button_logout;
	
	private ImageView iv_red_dot;
	
	private ProgressBar progress;
	
	private TextView tv_percent;
	private TextView tv_offline_data_size;
	
	private DisplayImageOptions options;
	
	/**
	 * Set only between onServiceConnected and onServiceDisconnected, so it is null before binding
	 * finishes, and every use except case 4 in the receiver checks for null first.
	 */
	private DownloadService downloadService;
	/**
	 * Only intents carrying this exact action reach DownloadReceiver through the filter built in
	 * onStart.
	 */
	private final String DOWNLOAD_BROADCAST = "android.intent.action.DOWNLOAD_BROADCAST";
	/**
	 * Created in every onStart and unregistered and cleared in onStop, so it is registered only
	 * while the screen is visible.
	 */
	private DownloadReceiver receiver;
	
	private ServiceConnection serviceConnection = null;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Recomputes the cache size each time the screen comes back to the foreground, so the
		// label reflects changes made while it was hidden.
		calculateOfflineDataSize();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// A fresh connection is built on each onStart, matching the unbind and null-out in onStop.
		serviceConnection = new ServiceConnection() {
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder iBinder) {
				DownloadService.DownloadBinder downloadBinder = (DownloadService.DownloadBinder)iBinder;
				downloadService = downloadBinder.getService();
			}
			
			@Override
			public void onServiceDisconnected(ComponentName name) {
				downloadService = null;
			}
		};
		
		Intent intent = new Intent(this, DownloadService.class);
		// Starting the service before binding means unbinding in onStop does not destroy it, so a
		// running download goes on after the user leaves this screen.
		startService(intent);
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		
		receiver = new DownloadReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(DOWNLOAD_BROADCAST);
		// LocalBroadcastManager delivers only within this process and on the main thread, so the
		// receiver may touch views directly.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// The null checks and resets mean each unbind or unregister runs at most once for each
		// onStart.
		if(serviceConnection != null){
			unbindService(serviceConnection);
			serviceConnection = null;
		}
		
		if(receiver != null){
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
			receiver = null;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_settings);
		
		// Used for both avatar loads (findViewById and onActivityResult), so it must be built
		// before findViewById runs.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_loading)//设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.ic_loading)//设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.ic_loading) //设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory(true)//设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) //是否考虑JPEG图像EXIF参数（旋转，翻转）
		.bitmapConfig(Bitmap.Config.RGB_565) //设置图片的解码类型
		.build();
		findViewById();
		setListener();
		
		calculateOfflineDataSize();
	}
	
	/**
	 * On first use it seeds defaults in the "OfflineSetting" preferences. It then shows the size
	 * of the "Offline" cache directory, falling back to "0 kb" when there is no path or the size
	 * string is empty.
	 */
	private void calculateOfflineDataSize(){
		SharedPreferences sharedPreferences = getSharedPreferences(
				"OfflineSetting",Activity.MODE_PRIVATE);
		// A missing key reads as true, so the defaults are written only once; the flag is saved as
		// false together with them.
		boolean isFirst = sharedPreferences.getBoolean("isFirst", true);
		if(isFirst){
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("isFirst", false);
			editor.putString("codes", "top,mil");
			editor.commit();
		}
		String path = FileUtils.getCacheDir(this, "Offline");
		if(TextUtils.isEmpty(path)){
			tv_offline_data_size.setText("0 kb");
		}else{
			File file = new File(path);
			String size = FileUtils.getDirOrFileSize(file);
			if(TextUtils.isEmpty(size)){
				tv_offline_data_size.setText("0 kb");
			}else{
				tv_offline_data_size.setText(size);
			}
		}
	}

	/**
	 * Sets up the title bar, binds the views, and fills in the version label and the logged-in
	 * state. The version text comes from intent extras, and the login state comes from
	 * PsdApplication.userInfo.
	 */
	protected void findViewById() {
		
		titleBarLeftBtn = (ImageButton) findViewById(R.id.left_btn);
		titlebar_text = (TextView) findViewById(R.id.title_text);
		titleBarLeftBtn.setImageResource(R.drawable.arrow_back);
		titleBarLeftBtn.setVisibility(View.VISIBLE);
		titlebar_text.setText("设置");
		titleBarLeftBtn.setOnClickListener(this);
		
		tv_personal_center = (TextView) findViewById(R.id.tv_personal_center);
		tv_version_name = (TextView) findViewById(R.id.tv_version_name);
		tv_offline_data_size = (TextView) findViewById(R.id.tv_offline_data_size);
		button_logout = (Button) findViewById(R.id.button_logout);
		iv_user_icon = (ImageView) findViewById(R.id.iv_user_icon);
		iv_red_dot = (ImageView) findViewById(R.id.iv_update_red_dot);
		progress = (ProgressBar) findViewById(R.id.progress);
		tv_percent = (TextView) findViewById(R.id.tv_percent);

		hasNewVersion = getIntent().getBooleanExtra("hasNewVersion", false);
		// With a new version, the red dot shows and the label gives the new name; otherwise it
		// gives the installed name. An empty name leaves the label's layout text unchanged.
		if(hasNewVersion){
			iv_red_dot.setVisibility(View.VISIBLE);
			String newVersionName = getIntent().getStringExtra("newVersionName");
			if(!TextUtils.isEmpty(newVersionName)){
				tv_version_name.setText("最新版本  "+newVersionName);
			}
		}else{
			String localVersionName = VersionUtils.getLocalVersionName(this);
			if(!TextUtils.isEmpty(localVersionName)){
				tv_version_name.setText("当前版本  "+localVersionName);
			}
		}
		// A non-null userInfo means logged in. The avatar is fetched only when a uid is present,
		// and ic_loading shows while loading or on failure.
		if(PsdApplication.userInfo != null){
			tv_personal_center.setText("个人中心");
			button_logout.setVisibility(View.VISIBLE);
			if(PsdApplication.userInfo.getUid() != null){
				String url = "http://uc.newsportal.example/avatar.php?size=middle&uid="+PsdApplication.userInfo.getUid();
				ImageLoader.getInstance().displayImage(url, iv_user_icon, options);
			}
		}
	}

	protected void setListener() {
		
	}
	
	/**
	 * Not logged in: opens LoginActivity with request code 100 and a slide animation. Logged in:
	 * opens the same logout confirmation as logout.
	 */
	public void go2PersonalCenter(View view){
		if(PsdApplication.userInfo == null){
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, 100);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}else{
			logout(view);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch tests resultCode, not requestCode. Only 200 refreshes the screen to the
		// logged-in state, repeating the avatar logic from findViewById, and any other result
		// leaves the screen as it was.
		switch (resultCode) {
		case 200:
			tv_personal_center.setText("个人中心");
			button_logout.setVisibility(View.VISIBLE);
			if(PsdApplication.userInfo != null && PsdApplication.userInfo.getUid() != null){
				String url = "http://uc.newsportal.example/avatar.php?size=middle&uid="+PsdApplication.userInfo.getUid();
				ImageLoader.getInstance().displayImage(url, iv_user_icon, options);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Shows a confirmation dialog sized to 90% of the screen width. Cancel only dismisses it;
	 * confirm clears the static userInfo and restores the logged-out label, hidden logout button
	 * and default avatar.
	 */
	public void logout(View view){
		final CustomDialog2 dialog = new CustomDialog2(this);
		
		Window dialogWindow = dialog.getWindow();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// For example, a 1080 px wide display gives a dialog width of (int)(1080 * 0.9) = 972 px.
		p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
		dialogWindow.setAttributes(p);
		
		dialog.setLeftButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setRightButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				PsdApplication.userInfo = null;
				tv_personal_center.setText("立即登录");
				button_logout.setVisibility(View.GONE);
				iv_user_icon.setImageResource(R.drawable.iv_user_icon);
			}
		});
		dialog.show();
	}
	
	/**
	 * With no new version it only shows a toast. Otherwise it starts a VersionUtils check, unless
	 * PsdApplication.isDown is true, in which case it tells the user a download is already
	 * running.
	 */
	public void updateVersion(View view){
		if(!hasNewVersion){
			UniversalUtils.showToast(this, "当前已是最新版本");
		}else{
			if(!PsdApplication.isDown){
				VersionUtils versionUtils = new VersionUtils(this);
				versionUtils.checkVersion();
			}else{
				UniversalUtils.showToast(this, "最新版本已在下载中，请稍等...");
			}
		}
	}
	
	public void offlineSetting(View view){
		Intent intent = new Intent(this, OfflineSettingActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Does nothing if the service has not finished binding yet.
	 */
	public void offlineCache(View view){
		if(downloadService != null){
			downloadService.downloadData();
		}
	}

	public void suggestion(View view){
		Intent intent = new Intent(this, SuggestionActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left_btn:
			finish();
			break;
		}
	}
	
	/**
	 * Refuses while the bound service reports a download in progress. Otherwise it asks for
	 * confirmation; confirming removes the "channel" preference, runs clearAllData and sets the
	 * label straight to "0 kb" instead of measuring the directory again.
	 */
	public void clearOfflineData(View view){
		if(downloadService != null && downloadService.isDownLoading()){
			UniversalUtils.showToast(this, "正在下载离线文件，无法清除缓存！");
		}else{
			final CustomDialog2 dialog = new CustomDialog2(this);
			dialog.setTitle("清除缓存");
			dialog.setContent("您确定要清除缓存吗？");
			
			Window dialogWindow = dialog.getWindow();
			WindowManager m = getWindowManager();
			Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
			WindowManager.LayoutParams p = dialogWindow.getAttributes();
			p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
			dialogWindow.setAttributes(p);
			
			dialog.setLeftButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setRightButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					SharedPreferences sharedPreferences = getSharedPreferences(
							"OfflineSetting",Activity.MODE_PRIVATE);
					if(sharedPreferences != null){
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.remove("channel");
						editor.commit();
					}
					clearAllData();
					tv_offline_data_size.setText("0 kb");
				}
			});
			dialog.show();
		}
	}
	
	/**
	 * Wipes the WebView cache and its databases, the SecondPage table, the app cache directory,
	 * all cookies, the "Offline" directory and the image loader's disk cache. The "Offline"
	 * directory is what calculateOfflineDataSize measures.
	 */
	private void clearAllData(){
        //清除webview缓存
        WebView webView = new WebView(this);
        // The temporary WebView exists only to reach clearCache(true), which also removes disk
        // files; it is destroyed right away.
        webView.clearCache(true);
        webView.destroy();

        //清空SecondPage数据表
		SecondPageDBHelper dbHelper = new SecondPageDBHelper(this);
		dbHelper.truncateTable();
        
        //清除webview相关数据库
        this.deleteDatabase("webview.db");
        this.deleteDatabase("webviewCache.db");

        //清除cache目录数据
        File cacheDir = getCacheDir();
        if (cacheDir != null && cacheDir.exists()) {
			FileUtils.recursiveDelFile(cacheDir.getAbsolutePath());
        }

        //清除cookie
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();

        //清除离线数据
		String offlineCacheDir = FileUtils.getCacheDir(this,"Offline");
		if(!TextUtils.isEmpty(offlineCacheDir)){
			FileUtils.recursiveDelFile(offlineCacheDir);
		}

		//清除ImageLoader磁盘缓存
		ImageLoader.getInstance().clearDiskCache();
	}
	
	/**
	 * Maps the "what" extra to a progress state. 1 updates the percent, 2 shows a message, 3
	 * deletes the file named in "str" and resets, 4 finishes and refreshes the size, 5 shows the
	 * bar and 6 resets. Any other value, including the default -1, is ignored.
	 */
	public class DownloadReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			int what = intent.getIntExtra("what", -1);
			switch(what){
			case 1:
				// A hidden bar is reset to 0 before it is shown, so old progress does not flash.
				// With num = 45 the bar moves to 45 and the text reads "45%"; a num of 0 or a
				// missing num keeps the previous text.
				if(progress.getVisibility() == View.GONE){
					progress.setProgress(0);
					progress.setVisibility(View.VISIBLE);
				}
				int percent = intent.getIntExtra("num", 0);
				if(percent > 0){
					progress.setProgress(percent);
					tv_percent.setText(percent+"%");
				}
				break;
			case 2:
				progress.setVisibility(View.VISIBLE);
				String message = intent.getStringExtra("str");
				if(!TextUtils.isEmpty(message)){
					tv_percent.setText(message);
				}
				break;
			case 3:
				String filePath = intent.getStringExtra("str");
				if(!TextUtils.isEmpty(filePath)){
					File fileTemp = new File(filePath);
					fileTemp.delete();
				}
				
				progress.setVisibility(View.GONE);
				tv_percent.setText("");
				progress.setProgress(0);
				break;
			case 4:
				progress.setVisibility(View.GONE);
				tv_percent.setText("");
				// Recomputes the size here because the finished download has changed the "Offline"
				// directory's contents.
				calculateOfflineDataSize();
				downloadService.setDownloading(false);
				progress.setProgress(0);
				break;
			case 5:
				progress.setVisibility(View.VISIBLE);
				break;
			case 6:
				progress.setVisibility(View.GONE);
				progress.setProgress(0);
				tv_percent.setText("");
				break;
			}
		}
		
	}
}
