/*
 * Checks a remote update endpoint for a newer build, compares its version number with the
 * installed versionCode, and asks the user whether to upgrade. A confirmed upgrade starts
 * UpdateService with the APK URL, the save folder and the file name. apkUrl is shared state: it is
 * set by checkVersion or setApkUrl, and it must be non-empty before showDownloadDialog can start
 * anything. PsdApplication.isDown is set to true when the user confirms and to false when the
 * check request fails.
 */
package com.k168.futurenetwork.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.android.volley.Request;
import com.k168.futurenetwork.PsdApplication;
import com.k168.futurenetwork.model.VersionModel;
import com.k168.futurenetwork.net.ResultCallBack;
import com.k168.futurenetwork.net.ResultParser;
import com.k168.futurenetwork.net.VolleyUtils;
import com.k168.futurenetwork.service.UpdateService;
import com.k168.futurenetwork.view.CustomDialog;

public class VersionUtils {

	private Context context;
	private String apkUrl;
	private String savePath;
	/**
	 * Fixed file name passed to UpdateService as the "saveFileName" extra.
	 */
	private String saveFileName="FutureNetWork.apk";
	public VersionUtils(Context context) {
		super();
		this.context = context;
		// When this is null, showDownloadDialog shows a toast instead of starting a download.
		savePath=FileUtils.getUpdateCacheDir(context);
	}
	/**
	 * Returns null when the package lookup throws NameNotFoundException.
	 */
	public static String getLocalVersionName(Context context){
	  	String localVersion = null;
	  	try {
	  		PackageInfo packageInfo = context.getPackageManager()
	  				.getPackageInfo(context.getPackageName(), 0);
	  		localVersion = packageInfo.versionName;
	  	} catch (NameNotFoundException e) {
	  		e.printStackTrace();
	  	}
	  	return localVersion;
	 }
	/**
	 * Returns -1 on lookup failure, so any server vno of 0 or more then counts as newer.
	 */
	public static int getLocalVersionCode(Context context){
	  	int localVersion = -1;
	  	try {
	  		PackageInfo packageInfo = context.getPackageManager()
	  				.getPackageInfo(context.getPackageName(), 0);
	  		localVersion = packageInfo.versionCode;
	  	} catch (NameNotFoundException e) {
	  		e.printStackTrace();
	  	}
	  	return localVersion;
	 }
	
	public void checkVersion(){
		VolleyUtils.getString(context, "http://update.example/servlet/appUpdate?id=100000", Request.Method.GET, new ResultCallBack() {
			
			@Override
			public void handleSuccess(String str) {
				System.out.println("VersionUtils="+str);
				if (!TextUtils.isEmpty(str)) {
					// the response is wrapped in one extra character on each side
					VersionModel versionModel=ResultParser.parseJSON(str.substring(1, str.length()-1), VersionModel.class);
					if (versionModel!=null) {
						Integer vno=versionModel.getVno();
						int localVno=VersionUtils.getLocalVersionCode(context);
						// For example, server vno 12 against local 11 offers the update, while 11
						// against 11 only shows the up-to-date toast.
						if (vno>localVno) {
							apkUrl=versionModel.getUrl();
							if (apkUrl!=null) {
								// Null content keeps the dialog's default message, and false keeps
								// the cancel button.
								showCustomNoticeDialog(null,false);
							}
						}else {
							UniversalUtils.showToast(context, "当前已是最新版本");
						}
						
					}
				}
			}
			
			@Override
			public void handleError() {
				// Clears the download flag when the version request fails.
				PsdApplication.isDown=false;
			}
		}, false, null);
	}
	
	/**
	 * A forced update adds only the confirm button, and touching outside never dismisses the
	 * dialog.
	 */
	public void showCustomNoticeDialog(String content,boolean isForcedUpdate){
		final CustomDialog dialog=new CustomDialog(context);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle("版本更新提示");
		dialog.setContent("检测到新版本，立即升级？");
		if (!TextUtils.isEmpty(content)) {
			dialog.setContent(content);
		}
		if (!isForcedUpdate) {
			dialog.setLeftButton("取消", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		dialog.setRightButton("确定", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag is raised before the service starts, whether or not a download actually
				// begins.
				PsdApplication.isDown=true;
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		dialog.show();
	}
	
	/**
	 * A null savePath blocks the download with a toast, and an empty apkUrl does nothing at all.
	 */
	public void showDownloadDialog(){
		if (savePath==null) {
			UniversalUtils.showToast(context, "未检测到sd卡无法下载安装包到手机！");
		}else if (!TextUtils.isEmpty(apkUrl)) {
			updateService();
		}
		
	}
	
	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}
	/**
	 * The three extra keys must match the names UpdateService reads.
	 */
	public void updateService(){
		Intent intent=new Intent(context,UpdateService.class);
		intent.putExtra("apkUrl", apkUrl);
		intent.putExtra("savePath", savePath);
		intent.putExtra("saveFileName", saveFileName);
		context.startService(intent);
	}
	
}
