/*
 * Launch screen that shows the installed version name, then decides between an update prompt and
 * the main screen. Without network it goes to the main screen. A "url" intent extra opens the
 * download dialog directly. Otherwise it queries the update endpoint with Volley and compares the
 * returned version number with the installed one. Every path that does not show the download
 * dialog ends in go2MainView.
 */
package com.k168.futurenetwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import com.android.volley.Request;
import com.k168.futurenetwork.R;
import com.k168.futurenetwork.model.VersionModel;
import com.k168.futurenetwork.net.ResultCallBack;
import com.k168.futurenetwork.net.ResultParser;
import com.k168.futurenetwork.net.VolleyUtils;
import com.k168.futurenetwork.utils.CommonUtils;
import com.k168.futurenetwork.utils.FileUtils;
import com.k168.futurenetwork.utils.LogUtils;
import com.k168.futurenetwork.utils.VersionUtils;

public class SplashActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.psd_splash);

		String versionName = VersionUtils.getLocalVersionName(this);
		TextView version_name = (TextView) findViewById(R.id.version_name);
		version_name.setText(versionName);
		checkVersion();
	}

	/**
	 * Waits 1500 ms, deletes the "OfflineZipDir" cache directory if it has a path, then opens
	 * NewMainActivity and finishes, so Back does not return to the splash.
	 */
	private void go2MainView() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				//每次启动新闻app的时候都判定是否存在本地离线资源文件夹，存在则递归全部删除
				String path = FileUtils.getCacheDir(SplashActivity.this, "OfflineZipDir");
				if(!TextUtils.isEmpty(path)){
					FileUtils.recursiveDelFile(path);
				}

				Intent intent = new Intent(SplashActivity.this, NewMainActivity.class);
				startActivity(intent);
				finish();
			}
		}, 1500);
	}
	
	public void checkVersion(){

		if(!CommonUtils.isOpenNetwork(this)){
			go2MainView();
		}else{
			// An incoming apk url skips the version query and shows the download dialog at once;
			// go2MainView is not called on this path.
			String url = getIntent().getStringExtra("url");
			if(!TextUtils.isEmpty(url)){
				VersionUtils versionUtils = new VersionUtils(SplashActivity.this);
				versionUtils.setApkUrl(url);
				versionUtils.showDownloadDialog();
			}else{
				VolleyUtils.getString(SplashActivity.this,"http://m.newsportal.example/servlet/appUpdate?id=100000", Request.Method.GET,new ResultCallBack() {
					
					@Override
					public void handleSuccess(String response) {
						LogUtils.i(response);
						
						if(!TextUtils.isEmpty(response)){
							// Drops the first and last characters of the response before parsing,
							// so a 10-character response passes its 8 inner characters to the JSON
							// parser.
							VersionModel versionModel = ResultParser.parseJSON(response.substring(1, response.length()-1), VersionModel.class);
							if(versionModel != null){
								Integer vno = versionModel.getVno();
								Integer isUpdate = versionModel.getIsUpdate();
								String url = versionModel.getUrl();
								
								int localVersionCode = VersionUtils.getLocalVersionCode(SplashActivity.this);

								// All conditions must hold. For example, vno 12 against local 11
								// with isUpdate 1 and a url shows the dialog; isUpdate 0 or vno 11
								// goes to the main screen.
								if(vno != null && isUpdate != null && (vno > localVersionCode) && (isUpdate == 1) && (url != null)){
									VersionUtils versionUtils = new VersionUtils(SplashActivity.this);
									versionUtils.setApkUrl(url);
									versionUtils.showDownloadDialog();
								}else{
									go2MainView();
								}
							}else{
								go2MainView();
							}
						}else{
							go2MainView();
						}
					}
			
					@Override
					public void handleError() {
						go2MainView();
					}
				}, false, null);
			}
		}
	}

}
