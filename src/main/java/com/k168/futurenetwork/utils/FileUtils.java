/*
 * Static file helpers for the cache and update folders, recursive deletion and size, and UTF-8
 * text reads and writes. I/O errors are printed and swallowed rather than thrown; readFile then
 * returns null.
 */
package com.k168.futurenetwork.utils;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

public class FileUtils {

	/**
	 * 应用缓存目录下的文件夹，不存在则创建。返回的路径保留name的原样(包括结尾的"/")，
	 * 所以getCacheDir(c, "a") + "/" + f 与 getCacheDir(c, "a/") + f 指向同一个文件
	 */
	public static String getCacheDir(Context context, String name) {
		String path = context.getCacheDir().getAbsolutePath() + "/" + name;
		// mkdirs returns false if the folder already exists or cannot be made. Its result is
		// ignored, so the path is returned either way.
		new File(path).mkdirs();
		return path;
	}

	/**
	 * SD卡上存放更新安装包的文件夹，没有SD卡时返回null
	 */
	public static String getUpdateCacheDir(Context context) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		// A fixed folder under the external storage root, created with any missing parents.
		File dir = new File(Environment.getExternalStorageDirectory(), "FutureNetWork/update");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/**
	 * 删除文件或文件夹及其中的全部内容
	 */
	public static void recursiveDelFile(String path) {
		File file = new File(path);
		// listFiles is null for a plain file or a missing path, which ends the recursion. Children
		// go first because File.delete fails on a folder that is not empty.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				recursiveDelFile(child.getAbsolutePath());
			}
		}
		file.delete();
	}

	/**
	 * 文件或文件夹的大小，如"12.5 kb"、"3.2 MB"
	 */
	public static String getDirOrFileSize(File file) {
		// Uses units of 1024. For example, 12,800 bytes prints "12.5 kb", and 1,572,864 bytes is
		// 1536 kb, which reaches 1024 and prints "1.5 MB".
		double kb = getSize(file) / 1024.0;
		DecimalFormat format = new DecimalFormat("0.#");
		if (kb < 1024) {
			return format.format(kb) + " kb";
		}
		return format.format(kb / 1024) + " MB";
	}

	private static long getSize(File file) {
		File[] children = file.listFiles();
		// A file, or a path that is missing or cannot be listed, counts as its length, which is 0
		// when missing.
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += getSize(child);
		}
		return size;
	}

	/**
	 * 读取文本文件(UTF-8)，文件不存在时返回null
	 */
	public static String readFile(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * 字符串写入文件(UTF-8)，覆盖原有内容
	 */
	public static void writeString2File(File file, String str) {
		// The file needs a parent path, and any missing folders above it are created first.
		file.getParentFile().mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// FileOutputStream truncates the file, so the old content is replaced rather than
			// appended to.
			out.write(str.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/**
	 * 创建文件或文件夹(连同上级目录)
	 */
	public static File buildFile(String path, boolean isDirectory) {
		File file = new File(path);
		if (isDirectory) {
			file.mkdirs();
		} else {
			file.getParentFile().mkdirs();
			try {
				// createNewFile leaves an existing file as it is.
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
