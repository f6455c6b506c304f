/*
 * Downloads an APK on a worker thread, reports progress in an ongoing notification, then opens the
 * system installer on the saved file. The finally block clears the notification, resets
 * PsdApplication.isDown and stops the service, whether or not the download succeeded.
 */
package com.k168.futurenetwork.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.k168.futurenetwork.PsdApplication;
import com.k168.futurenetwork.R;
import com.k168.futurenetwork.utils.UniversalUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包(apkUrl)到savePath/saveFileName，通知栏显示进度，完成后打开安装界面
 */
public class UpdateService extends Service {

	private static final int NOTIFICATION_ID = 1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent must carry apkUrl, savePath and saveFileName. START_NOT_STICKY means a killed
		// service is not restarted with a null intent.
		final String apkUrl = intent.getStringExtra("apkUrl");
		final File apkFile = new File(intent.getStringExtra("savePath"), intent.getStringExtra("saveFileName"));
		new Thread(new Runnable() {
			@Override
			public void run() {
				NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				try {
					download(apkUrl, apkFile, manager);
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				} catch (IOException e) {
					e.printStackTrace();
					// Only IOException is caught. showToast posts to the main looper because this
					// code runs on the worker thread.
					UniversalUtils.showToast(UpdateService.this, "新版本下载失败！");
				} finally {
					manager.cancel(NOTIFICATION_ID);
					PsdApplication.isDown = false;
					stopSelf();
				}
			}
		}).start();
		return START_NOT_STICKY;
	}

	private void download(String apkUrl, File apkFile, NotificationManager manager) throws IOException {
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_progressbar);
		views.setTextViewText(R.id.textView_name, getString(R.string.app_name) + " 正在下载新版本");
		HttpURLConnection connection = (HttpURLConnection) new URL(apkUrl).openConnection();
		// The length is -1 when the server sends none, and the percent then stays 0 for the whole
		// download.
		long length = connection.getContentLength();
		apkFile.getParentFile().mkdirs();
		InputStream in = connection.getInputStream();
		OutputStream out = new FileOutputStream(apkFile);
		try {
			byte[] buffer = new byte[4096];
			long count = 0;
			int lastPercent = -1;
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				count += read;
				// Multiplied in long before dividing, so large files do not overflow. For example,
				// 3,000,000 of 6,000,000 bytes gives 50.
				int percent = length > 0 ? (int) (count * 100 / length) : 0;
				// The notification is rebuilt only when the whole percent changes, at most 101
				// times, rather than once per 4096-byte chunk.
				if (percent != lastPercent) {
					lastPercent = percent;
					views.setProgressBar(R.id.progressbar, 100, percent, false);
					views.setTextViewText(R.id.percent, percent + "%");
					manager.notify(NOTIFICATION_ID, new Notification.Builder(this).setSmallIcon(R.drawable.icon)
							.setContent(views).setOngoing(true).build());
				}
			}
		} finally {
			out.close();
			in.close();
		}
	}
}
