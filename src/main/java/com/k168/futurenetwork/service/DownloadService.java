/*
 * Bound service that downloads and unpacks offline data. downloadData checks the network and the
 * "isDownloading" flag, then a worker thread requests an index for the selected "codes", expects a
 * URL in reply, downloads that zip into a cache dir, unzips it into the "Offline" cache dir and
 * stores the codes as "channel". The "OfflineSetting" preferences (codes, isDownloading, channel)
 * and the download_percent field are shared state. Progress goes out as local broadcasts whose
 * "what" is 1 percent in "num", 2 status text in "str", 3 failure, 4 done, 5 started, 6 failed or
 * idle. DownloadBinder.getService replays the current state to each newly bound client.
 */
package com.k168.futurenetwork.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.k168.futurenetwork.R;
import com.k168.futurenetwork.utils.CommonUtils;
import com.k168.futurenetwork.utils.FileUtils;
import com.k168.futurenetwork.utils.UniversalUtils;
import com.k168.futurenetwork.utils.ZipUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class DownloadService extends Service {

	/**
	 * When true, the copy loop stops and the partial file is reported with what 3 instead of being
	 * unzipped.
	 */
	private boolean cancelUpdate;

	/**
	 * Last percent broadcast; reset to 0 at the start of each zip download and read by
	 * DownloadBinder to replay progress.
	 */
	private int download_percent;

	/**
	 * Single action for every broadcast here; receivers must register it with
	 * LocalBroadcastManager, because nothing is sent system-wide.
	 */
	private final String DOWNLOAD_BROADCAST = "android.intent.action.DOWNLOAD_BROADCAST";

	private static final String TAG = "DownloadService";

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "onBind");
		// Each bind gets a fresh binder; clients call getService on it to obtain this instance and
		// a state replay.
		return new DownloadBinder();
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		Log.d(TAG, "onRebind");
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.d(TAG, "onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
	}

	public boolean isDownLoading() {
		// Stored in preferences rather than a field, so the flag outlives this instance and is
		// shared with the worker thread.
		SharedPreferences sharedPreferences = getSharedPreferences("OfflineSetting", Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean("isDownloading", false);
	}

	public void setDownloading(boolean isDownloading) {
		SharedPreferences sp = getSharedPreferences("OfflineSetting", Context.MODE_PRIVATE);
		sp.edit().putBoolean("isDownloading", isDownloading).commit();
	}

	/**
	 * Runs only after a successful unzip, so "channel" holds the codes of the last completed
	 * download.
	 */
	private void saveOfflineChannel() {
		SharedPreferences sharedPreferences = getSharedPreferences("OfflineSetting", Context.MODE_PRIVATE);
		String codes = sharedPreferences.getString("codes", null);
		if (!TextUtils.isEmpty(codes)) {
			sharedPreferences.edit().remove("channel").putString("channel", codes).commit();
		}
	}

	public void downloadData() {
		// Both early exits only toast and return; no broadcast is sent and the flag is untouched.
		if (!CommonUtils.isOpenNetwork(DownloadService.this)) {
			UniversalUtils.showToast(DownloadService.this, R.string.check_network);
			return;
		}
		if(isDownLoading()){
			UniversalUtils.showToast(DownloadService.this, "已经开始下载离线数据啦！");
			return;
		}
		// The HTTP calls block, and Android forbids network I/O on the main thread, so all the
		// work runs here.
		new Thread(new Runnable() {
			public SharedPreferences sharedPreferences;

			@Override
			public void run() {
				sharedPreferences = getSharedPreferences("OfflineSetting", Context.MODE_PRIVATE);
				String codes = sharedPreferences.getString("codes", null);
				// No channels chosen: the service stops without ever setting the downloading flag.
				if (TextUtils.isEmpty(codes)) {
					UniversalUtils.showToast(DownloadService.this, "请您到离线设置界面选择要离线的频道");
					stopSelf();
				} else {
					// what 5 is sent before the flag is set, then what 2 while the index request
					// is under way.
					sendBroadcast(5);
					setDownloading(true);
					String url = "http://m.newsportal.example/servlet/appCacheServlet?codes=" + codes;
					Log.i(TAG, url);
					HttpGet httpGet = new HttpGet(url);
					BasicHttpParams httpParameters = new BasicHttpParams();
					// Set the timeout in milliseconds until a connection is
					// established.
					// The default value is zero, that means the timeout is not
					// used.
					int timeoutConnection = 10000;
					HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
					// Set the default socket timeout (SO_TIMEOUT)
					// in milliseconds which is the timeout for waiting for
					// data.
					int timeoutSocket = 10000;
					HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
					HttpClient httpClient = new DefaultHttpClient(httpParameters);
					HttpResponse httpResp = null;
					try {
						sendBroadcast(2, "正在请求数据...");
						httpResp = httpClient.execute(httpGet);
						// Only status 200 is accepted, and its body must itself be the zip URL.
						if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
							Log.i("offlineCache", result);
							// The body is trimmed before the "http" test, so surrounding
							// whitespace or a trailing newline is tolerated.
							if (!TextUtils.isEmpty(result) && result.trim().startsWith("http")) {
								String zipUrl = result.trim();
								if (zipUrl.startsWith("http")) {
									// 获取覆盖更新的路径
									String path = FileUtils.getCacheDir(DownloadService.this, "OfflineZipDir");
									// 下载更新
									downFile(zipUrl, path, "OfflineData" + System.currentTimeMillis() + ".zip");
								}
							} else {
								UniversalUtils.showToast(DownloadService.this, "离线缓存失败！");
								sendBroadcast(6);
								setDownloading(false);
								stopSelf();
							}
						} else {
							UniversalUtils.showToast(DownloadService.this, "离线缓存失败！");
							sendBroadcast(6);
							setDownloading(false);
							Log.i(TAG, "HttpGet方式请求失败");
							stopSelf();
						}
					} catch (IOException e) {
						e.printStackTrace();
						UniversalUtils.showToast(DownloadService.this, "离线缓存失败！");
						// A network error on the index request is reported as what 3, unlike the
						// what 6 used for a bad reply.
						sendBroadcast(3);
						setDownloading(false);
						stopSelf();
					}
				}
			}
		}).start();
	}

	/**
	 * 下载文件
	 * 
	 * @param apkUrl
	 * @param savePath
	 * @param saveFileName
	 */
	private void downFile(String apkUrl, String savePath, String saveFileName) {
		// Built before the try so every catch can report the path with what 3.
		String filePath = savePath + File.separator + saveFileName;
		try {
			BasicHttpParams httpParams = new BasicHttpParams();
			// Connect timeout is 30 s, and a single read may wait up to 10 minutes, against 10 s
			// for the index request.
			HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, 10 * 60 * 1000);
			HttpClient client = new DefaultHttpClient(httpParams);
			HttpGet get = new HttpGet(apkUrl);
			HttpResponse response = client.execute(get);
			HttpEntity entity = response.getEntity();
			// Content length drives the percent; when the server sends none it is negative,
			// percent never reaches 1 and no progress broadcasts are sent.
			long length = entity.getContentLength();
			InputStream is = entity.getContent();
			File tempFile = new File(filePath);
			if (is != null) {
				File file = new File(savePath);
				// 判断文件目录是否存在
				if (!file.exists()) {
					file.mkdirs();
				}
				// 判断文件是否存在，存在则删除
				if (tempFile.exists()) {
					tempFile.delete();
				}

				tempFile.createNewFile();
				BufferedInputStream bis = new BufferedInputStream(is);
				FileOutputStream fos = new FileOutputStream(tempFile);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				int read;
				int count = 0;
				int percent = 0;
				download_percent = 0;
				byte[] buffer = new byte[1024 * 4];
				while ((read = bis.read(buffer)) != -1 && !cancelUpdate) {
					bos.write(buffer, 0, read);
					count += read;
					// Example: 40960 of 4096000 bytes gives 1; a broadcast fires only when the
					// percent rises by at least one point, so there are about 100 at most.
					percent = (int) (((double) count / length) * 100);
					// 每百分之一更新
					if (percent - download_percent >= 1) {
						download_percent = percent;
						sendBroadcast(1, download_percent);
						Log.d(TAG, "percent=" + download_percent);
					}
				}

				bos.flush();
				bos.close();
				fos.flush();
				fos.close();
				is.close();
				bis.close();
			}
			// Cancelled: the path is broadcast with what 3 and the flag cleared, but stopSelf is
			// not called, so the service stays alive.
			if (!cancelUpdate) {
				sendBroadcast(2, "数据处理中...");
				// 解压到缓存目录
				String targetPath = FileUtils.getCacheDir(DownloadService.this, "Offline");
				Log.i("unzip", "start unzip");
				// Success order: unzip, delete the zip, save the channel, clear the flag,
				// broadcast 4, then stop.
				ZipUtils.unzip(filePath, targetPath);
				Log.i("unzip", "unzip complete");
				UniversalUtils.showToast(DownloadService.this, "离线下载完毕！");
				tempFile.delete();
				saveOfflineChannel();
				setDownloading(false);
				sendBroadcast(4);
				Log.i(TAG, "download complete");
				stopSelf();
			} else {
				sendBroadcast(3, filePath);
				setDownloading(false);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			sendBroadcast(3, filePath);
			setDownloading(false);
			stopSelf();
		} catch (IOException e) {
			e.printStackTrace();
			sendBroadcast(3, filePath);
			setDownloading(false);
			stopSelf();
		} catch (Exception e) {
			e.printStackTrace();
			sendBroadcast(3, filePath);
			setDownloading(false);
			stopSelf();
		}
	}

	/**
	 * 发送广播
	 * 
	 * @param what
	 */
	private void sendBroadcast(int what) {
		Intent intent = new Intent(DOWNLOAD_BROADCAST);
		intent.putExtra("what", what);
		// Delivered only within this app's process through the support LocalBroadcastManager.
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void sendBroadcast(int what, String str) {
		Intent intent = new Intent(DOWNLOAD_BROADCAST);
		intent.putExtra("what", what);
		intent.putExtra("str", str);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * 发送广播
	 * 
	 * @param what
	 * @param num
	 */
	private void sendBroadcast(int what, int num) {
		Intent intent = new Intent(DOWNLOAD_BROADCAST);
		intent.putExtra("what", what);
		intent.putExtra("num", num);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * getService broadcasts on every call: status text while a download has not reached 1%, the
	 * stored percent after that, or what 6 when nothing is downloading.
	 */
	public class DownloadBinder extends Binder {
		public DownloadService getService() {
			if (isDownLoading()) {
				if (download_percent == 0) {
					sendBroadcast(2, "正在请求数据...");
				} else {
					sendBroadcast(1, download_percent);
				}
				Log.d(TAG, "send_percent=" + download_percent);
			} else {
				sendBroadcast(6);
			}
			return DownloadService.this;
		}

	}

}
