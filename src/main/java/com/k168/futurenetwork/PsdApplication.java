/*
 * Sets up process-wide state once, when the process starts: a Volley request queue, a static
 * reference to itself, the image loader, a cleared download flag and registration with WeChat.
 * Other code reaches this state through public static fields, so queue, psdApp and the image
 * loader are only usable after onCreate has run. exitApp relies on queue and psdApp to cancel
 * requests tagged with the application, finish every tracked activity and ask the system to stop
 * the package's background processes. The server address constants are all built by appending
 * paths to ServerURL.
 */
package com.k168.futurenetwork;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.k168.futurenetwork.model.UserInfo;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

public class PsdApplication extends Application {

	public static final String SHARED_PREFERENCES_USER = "user";
	private static final String TAG = "PsdApplication";
	public static RequestQueue queue;
	public static PsdApplication psdApp;
	public static boolean isDown = false;
	/**
	 * Stays null until LoginActivity stores the data of a successful login here.
	 */
	public static UserInfo userInfo;
	public static final String  SP_KEY_CODES="codes";//保存验证码
	public static final String SP_OFFLINE_SETTING = "OfflineSetting";
	public static final String ServerURL = "http://m.newsportal.example";
	public static final String VersionURL = ServerURL + "/servlet/appUpdate?id=100000"; //检查版本更新地址
	public static final String WapURL =PsdApplication.ServerURL + "/templateContent.do?actions=query&source=app&url=";// wap页面

	public static final String URL = PsdApplication.ServerURL+"/servlet/info";
	public static final String OfflineURL = PsdApplication.ServerURL+"/servlet/appCacheServlet";
	
	/**
	 * exitApp finishes every Activity in this list and then empties it.
	 */
	public static ArrayList<Activity> activities = new ArrayList<Activity>();
	public void onCreate() {
		super.onCreate();
		
		Log.d(TAG, "------------->   app oncreate   <------------------");
		// The queue and psdApp must both be set before exitApp can run, because it uses both.
		queue  = Volley.newRequestQueue(this); //  获取 请求队列
		psdApp = this;
		
		initImageLoader(getApplicationContext()); //  ImageLoader 初始化
		// Runs at every process start, so an isDownloading value saved as true by an earlier run
		// is not carried into this one.
		resetDownloadingStatus();

		registerWXApp();
	}

	private void registerWXApp() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		IWXAPI api = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID);
		
		// 将该app注册到微信
		api.registerApp(Constants.WX_APP_ID);
	}
	
	public void resetDownloadingStatus() {
		SharedPreferences sp = getSharedPreferences(SP_OFFLINE_SETTING, MODE_PRIVATE);
		// commit writes synchronously, so the flag is already false when onCreate continues.
		sp.edit().putBoolean("isDownloading", false).commit();
	}
	
	
	/**
	 * Must run before any ImageLoader use. It lowers loader threads below normal priority, keeps
	 * one size per image in the memory cache, names disk files by the MD5 of the image URI, caps
	 * the disk cache at 10*1024*1024 = 10,485,760 bytes and serves the most recently queued task
	 * first (LIFO).
	 */
	public static void initImageLoader(Context context) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		        .threadPriority(Thread.NORM_PRIORITY - 2)
		        .denyCacheImageMultipleSizesInMemory()
		        .diskCacheFileNameGenerator(new Md5FileNameGenerator())
		        .diskCacheSize(10*1024*1024)
		        .tasksProcessingOrder(QueueProcessingType.LIFO)
		        .build();
			 
			 ImageLoader.getInstance().init(config);
	}

	
	/**
	 * 退出应用程序
	 */
	public static void exitApp() {
		//关闭所有Activity
		PsdApplication.queue.cancelAll(PsdApplication.psdApp);	//取消请求
		if (activities != null) {
			for (Activity activity : activities) {
				activity.finish();
			}
			activities.clear();
		}
		
		
		ActivityManager activityMgr = (ActivityManager) PsdApplication.psdApp.getSystemService(Context.ACTIVITY_SERVICE);
		// FROYO is API level 8; below it restartPackage is used, from it on
		// killBackgroundProcesses.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			activityMgr.restartPackage(PsdApplication.psdApp.getPackageName());
		} else {
			activityMgr.killBackgroundProcesses(PsdApplication.psdApp.getPackageName());
		}
	}
}
