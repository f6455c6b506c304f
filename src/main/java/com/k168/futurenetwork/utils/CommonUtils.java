/*
 * Two static helpers: a connectivity check and PNG encoding of a bitmap.
 */
package com.k168.futurenetwork.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;

public class CommonUtils {

	/**
	 * 当前是否有可用的网络连接
	 */
	public static boolean isOpenNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, which is reported as false.
		return info != null && info.isConnected();
	}

	/**
	 * 图片转为PNG字节数组
	 * 
	 * @param needRecycle
	 *            转换后是否回收图片
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 has no effect. Encoding happens before the
		// optional recycle, which would leave the bitmap unusable.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
