/*
 * Reacts to connectivity broadcasts by reading the mobile and Wi-Fi states, and keeps an
 * "isFirstConnected" flag in the "ConnectivityManager" preferences so the forced-update check runs
 * once per reconnection. The flag is set true when both networks are down and cleared when either
 * one connects, just before the check. The check fetches version data through VolleyUtils, parses
 * it with ResultParser, and for a newer mandatory version finishes every tracked activity and
 * restarts into SplashActivity with the download url.
 */
package com.k168.futurenetwork.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.android.volley.Request;
import com.k168.futurenetwork.PsdApplication;
import com.k168.futurenetwork.activity.SplashActivity;
import com.k168.futurenetwork.model.VersionModel;
import com.k168.futurenetwork.net.ResultCallBack;
import com.k168.futurenetwork.net.ResultParser;
import com.k168.futurenetwork.net.VolleyUtils;
import com.k168.futurenetwork.utils.LogUtils;
import com.k168.futurenetwork.utils.VersionUtils;

/**
 * 监听网络改变
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		// 获取手机的连接服务管理器，这里是连接管理器类
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// 2g，3g连接状态
		NetworkInfo.State mobileState = null;
		// wifi连接状态
		NetworkInfo.State wifiState = null;

		if (mobile != null) {
			mobileState = mobile.getState();
		}
		if (wifi != null) {
			wifiState = wifi.getState();
		}
		LogUtils.d("isFirstConnected = " + isFirstConnected(context));
		// Mobile branch: both NetworkInfo objects must exist, Wi-Fi must be down and mobile up;
		// clearing the flag first stops repeated broadcasts from repeating the check.
		if (wifiState != null && mobileState != null && NetworkInfo.State.CONNECTED != wifiState
				&& NetworkInfo.State.CONNECTED == mobileState) {
			LogUtils.e("手机网络连接成功");
			if (isFirstConnected(context)) {
				setFirstConnected(context, false);
				checkForceUpdate(context);
			}
		} else if (wifiState != null && mobileState != null && NetworkInfo.State.CONNECTED != wifiState
				&& NetworkInfo.State.CONNECTED != mobileState) {
			LogUtils.e("网络未连接");
			// Both networks down: the flag is reset, so whichever network connects next triggers a
			// check. If mobile info is null and Wi-Fi is down, no branch runs and the flag keeps
			// its value.
			setFirstConnected(context, true);
		} else if (wifiState != null && NetworkInfo.State.CONNECTED == wifiState) {
			// Wi-Fi connected wins whatever the mobile state is, and it is the only branch
			// reachable on a device with no mobile NetworkInfo.
			LogUtils.e("无线网络连接成功");
			if (isFirstConnected(context)) {
				setFirstConnected(context, false);
				checkForceUpdate(context);
			}
		}
		LogUtils.i("isFirstConnected = " + isFirstConnected(context));
	}

	private void checkForceUpdate(final Context context) {
		// The last entry of PsdApplication.activities is treated as the top activity; when it is
		// already SplashActivity, no check is made.
		Activity ac = PsdApplication.activities.get(PsdApplication.activities.size() - 1);
		if (ac instanceof SplashActivity) {
			return;
		}
		String url = "http://m.newsportal.example/servlet/appUpdate?id=100000";
		VolleyUtils.getString(context, url, Request.Method.GET, new ResultCallBack() {

			@Override
			public void handleSuccess(String result) {
				LogUtils.i(result);
				if (!TextUtils.isEmpty(result)) {
					// One character is removed from each end before parsing, so a body such as a
					// one-element array "[{...}]" is parsed as the single object "{...}".
					VersionModel versionModel = ResultParser.parseJSON(result.substring(1, result.length() - 1),
							VersionModel.class);
					if (versionModel != null) {
						Integer vno = versionModel.getVno();
						Integer isUpdate = versionModel.getIsUpdate();
						String url = versionModel.getUrl();
						int localVersionCode = VersionUtils.getLocalVersionCode(context);
						// Update only when the server number is higher, isUpdate is exactly 1 and
						// a url is present; for example vno 5, local 4 and isUpdate 1 restart the
						// app, while vno 4 does not.
						if (vno > localVersionCode && isUpdate == 1 && null != url) {
							if (PsdApplication.activities != null && PsdApplication.activities.size() > 0) {
								// Every tracked activity is finished and the list cleared, so
								// SplashActivity becomes the only screen.
								for (Activity activity : PsdApplication.activities) {
									activity.finish();
								}
								PsdApplication.activities.clear();
							}
							Intent intentSplashActivity = new Intent(context, SplashActivity.class);
							intentSplashActivity.putExtra("url", url);
							// A broadcast receiver's context is not an Activity, so Android
							// requires NEW_TASK to start one from it.
							intentSplashActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intentSplashActivity);
						}
					}
				}
			}

			// Failures are ignored; because the flag is already cleared, there is no retry until
			// the network drops and returns.
			@Override
			public void handleError() {
			}
		}, false, null);

	}

	private void setFirstConnected(Context context, boolean isFirstConnected) {
		SharedPreferences sp = context.getSharedPreferences("ConnectivityManager", Context.MODE_PRIVATE);
		// commit writes synchronously, so the isFirstConnected read at the end of onReceive sees
		// the new value.
		sp.edit().putBoolean("isFirstConnected", isFirstConnected).commit();
	}

	public boolean isFirstConnected(Context context) {
		SharedPreferences sp = context.getSharedPreferences("ConnectivityManager", Context.MODE_PRIVATE);
		// Defaults to true, so the very first connected broadcast after install runs the check.
		return sp.getBoolean("isFirstConnected", true);
	}

}
