/*
 * Static helpers for toasts, username and password checks, relative-time text and MD5 hex strings.
 */
package com.k168.futurenetwork.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.security.MessageDigest;

public class UniversalUtils {

	/**
	 * 显示提示，可在任何线程调用
	 */
	public static void showToast(final Context context, final String msg) {
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		};
		// Runs at once on the main thread and otherwise posts to it, so callers on worker threads
		// get the toast on the main looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}

	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId));
	}

	/**
	 * 用户名只能包含英文、数字和_，长度6-60位
	 */
	public static boolean isCorrectUserName(String userName) {
		// String.matches must match the whole string, and a null argument throws
		// NullPointerException.
		return userName.matches("[A-Za-z0-9_]{6,60}");
	}

	/**
	 * 密码只能包含字母、数字、下划线，长度6-18位
	 */
	public static boolean isCorrectPwd(String pwd) {
		return pwd.matches("[A-Za-z0-9_]{6,18}");
	}

	/**
	 * 距某一时刻(毫秒数字符串)过去了多久，如"5分钟前"、"3小时前"、"2天前"
	 */
	public static String getHoursOrDaysAgo(String millis) {
		// Integer division rounds down: 119 minutes gives "1小时前", and 1,500 minutes gives "1天前". A
		// time in the future gives negative minutes and a minutes text, and a non-numeric string
		// throws NumberFormatException.
		long minutes = (System.currentTimeMillis() - Long.parseLong(millis)) / 60000;
		if (minutes < 60) {
			return minutes + "分钟前";
		}
		if (minutes < 60 * 24) {
			return minutes / 60 + "小时前";
		}
		return minutes / (60 * 24) + "天前";
	}

	/**
	 * 字符串(UTF-8)的MD5，32位十六进制，离线页面以此命名
	 * 
	 * @param lowerCase
	 *            true为小写，false为大写
	 */
	public static String byteMd5(String str, boolean lowerCase) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// %02x pads each byte to two digits, and a negative byte is formatted as unsigned,
				// so -1 gives "ff".
				hex.append(String.format(lowerCase ? "%02x" : "%02X", b));
			}
			return hex.toString();
		} catch (Exception e) {
			// Checked exceptions from the digest lookup or the encoding are rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}
}
