/*
 * Packs a file or a directory tree into a zip archive, and extracts an archive into a folder,
 * using the Apache Ant zip classes. zip picks the archive name, then zipDirectory recurses through
 * folders. It adds a directory entry through createZipNode for each subfolder and a data entry
 * through zipFile for each file, all on one shared ZipOutputStream. Packing errors are printed and
 * swallowed. unzip instead rethrows IOException, including when an entry would resolve outside the
 * target folder.
 */
package com.k168.futurenetwork.utils;

import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

public class ZipUtils {
	/**
	 * 压缩文件或文件夹
	 * 
	 * @param zipFileName
	 *            zip包名称,为空时根据源路径生成
	 * @param relativePath
	 *            压缩包内的根目录
	 * @param directory
	 *            源文件目录
	 */
	public static void zip(String zipFileName, String relativePath, String directory) {
		String sourcePath=zipFileName;
		// With no archive name, the source path sets it: the folder "/sd/data" gives
		// "/sd/data.zip" and the file "/sd/a.txt" gives "/sd/a.zip".
		if (TextUtils.isEmpty(sourcePath)) {
			File sourceFile=new File(directory);
			if (sourceFile.isDirectory()) {
				sourcePath=directory+".zip";
			}else if(directory.indexOf(".")>0) {
				sourcePath=directory.substring(0,directory.lastIndexOf("."))+".zip";
			}else {
				sourcePath=directory+".zip";
			}
		}
		
		ZipOutputStream zos = null;
		try {
			zos = new ZipOutputStream(new FileOutputStream(sourcePath));
			// relativePath prefixes every entry name, so "root/" with "x.txt" yields the entry
			// "root/x.txt".
			zipDirectory(zos, relativePath, directory);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zos != null)
				try {
					// Closing the stream also writes the archive's central directory, so it runs
					// even after a failed pack.
					zos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * basePath is the prefix for entries in the archive built up so far, and it grows by one
	 * folder name per recursion level.
	 */
	private static void zipDirectory(ZipOutputStream zos, String basePath,
			String srcPath) {
		File file = new File(srcPath);
		try {
			// 判断是文件还是文件夹
			if (file.isDirectory()) {
				// 获取文件列表
				File[] fileList = file.listFiles();
				// 遍历
				for (int i = 0; i < fileList.length; i++) {
					File childFile = fileList[i];
					if (childFile.isDirectory()) {// 如果是文件夹则递归
						// For example, basePath "root/" and child "img" give "root/img/".
						String nextLevel = basePath + childFile.getName()
								+ File.separator;
						// 在压缩包内创建一个文件夹
						createZipNode(zos, nextLevel);
						zipDirectory(zos, nextLevel, childFile.getPath());
					} else {
						zipFile(zos, childFile, basePath);
					}
				}
			} else {// 如果是文件则压缩
				// A single source file becomes one entry named basePath plus its file name.
				zipFile(zos, file, basePath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static void zipFile(ZipOutputStream zos, File file, String basePath) {
		ZipEntry entry = new ZipEntry(basePath + file.getName());
		InputStream is = null;
		try {
			zos.putNextEntry(entry);
			is = new FileInputStream(file);
			byte[] buf = new byte[2048];
			int len;
			// read returns -1 at end of file, which ends the loop.
			while ((len = is.read(buf, 0, buf.length)) >= 0) {
				zos.write(buf, 0, len);
			}
			zos.flush();
			// Each entry must be closed before the next putNextEntry on the shared stream.
			zos.closeEntry();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	private static void createZipNode(ZipOutputStream zos, String zipNodePath) {
		// A name ending in the separator ("/" on Android) is stored as a directory entry with no
		// data.
		ZipEntry zipEntry = new ZipEntry(zipNodePath);
		try {
			zos.putNextEntry(zipEntry);
			zos.closeEntry();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解压缩file
	 * 
	 * @param zipFilePath
	 *            zip路径
	 * @param path
	 *            指定解压目录,为空时解压到zip同名目录
	 * @throws IOException
	 *             the archive can't be read or written out, or an entry would land outside the
	 *             target folder
	 */
	public static void unzip(String zipFilePath, String path) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		ZipFile zipFile = null;
		try {
			// 创建zip文件对象
			zipFile = new ZipFile(zipFilePath);
			String unzippedPath = null;
			// With no target, "/sd/pack.zip" extracts into "/sd/pack".
			if (path == null || "".equals(path)) {
				unzippedPath = zipFilePath.substring(0,
						zipFilePath.lastIndexOf("."));
			} else {
				unzippedPath = path;
			}
			// every entry must land inside this folder
			String targetFolder = new File(unzippedPath).getCanonicalPath() + File.separator;
			// 遍历zip文件里面的子文件
			Enumeration<?> entries = zipFile.getEntries();
			while (entries != null && entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				// Backslashes become "/" so that entries written with Windows separators map to
				// subfolders.
				String entryPath = unzippedPath + File.separator + entry.getName().replaceAll("\\\\", "/");
				// An entry such as "../x" resolves above targetFolder and throws before any data
				// is written for it. Entries extracted earlier stay on disk.
				if (!new File(entryPath).getCanonicalPath().startsWith(targetFolder)) {
					throw new IOException("zip entry outside the target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					FileUtils.buildFile(entryPath, true);
					continue;
				} else {
					// Only entries with a positive recorded size are copied. Any other entry just
					// gets an empty file created.
					if (entry.getSize() > 0) {
						File file = FileUtils.buildFile(entryPath, false);
						in = zipFile.getInputStream(entry);
						out = new BufferedOutputStream(new FileOutputStream(
								file));
						byte[] byteBuffer = new byte[4096];
						int bytesLeft = 0;

						while ((bytesLeft = in.read(byteBuffer, 0,
								byteBuffer.length)) >= 0) {
							out.write(byteBuffer, 0, bytesLeft);
						}
						out.flush();
						// The streams are closed per entry because the same variables are reused
						// on the next pass. The finally block only covers the last ones.
						out.close();
						in.close();
					} else {
						FileUtils.buildFile(entryPath, false);
						continue;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Rethrown after printing so callers see both read failures and rejected entry paths.
			throw e;
		} finally {
			ZipFile.closeQuietly(zipFile);
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
}
