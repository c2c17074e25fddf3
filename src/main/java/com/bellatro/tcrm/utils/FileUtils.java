/*
 * Creates, deletes, sizes and writes files and directories. Deletion and size both walk the tree
 * depth-first through deleteRecursively and sizeOf. These treat a missing path as already deleted
 * (true) or empty (0).
 */
package com.bellatro.tcrm.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 文件工具类
 *
 */
public class FileUtils {

	/**
	 * The directory at path, created when missing. When it cannot be created (no external
	 * storage), the same path under the app's own cache directory is used instead.
	 */
	public static File getImageCacheDir(Context context, String path) {
		File dir = new File(path);
		if (!dir.exists() && !dir.mkdirs()) {
			dir = new File(context.getCacheDir(), path);
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 清除目录下的所有文件（目录本身保留）
	 */
	public static void deleteDirectory(String path) {
		File dir = new File(path);
		// listFiles gives null for a missing path or a plain file, so both make this a no-op.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			deleteRecursively(f);
		}
	}

	/**
	 * 删除文件夹及其中的所有文件
	 */
	public static void deleteFolder(String path) {
		deleteRecursively(new File(path));
	}

	/**
	 * 删除文件；null 或不存在时返回 false
	 */
	public static boolean deleteFile(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		return file.exists() && file.delete();
	}

	/**
	 * Deletes the file, or the directory with all it holds.
	 *
	 * @throws IOException when something could not be deleted
	 */
	public static void delete(File file) throws IOException {
		if (!deleteRecursively(file)) {
			throw new IOException("cannot delete " + file.getAbsolutePath());
		}
	}

	private static boolean deleteRecursively(File file) {
		if (!file.exists()) {
			return true;
		}
		boolean ok = true;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				// The &= keeps going after a failure so every other child is still removed, while
				// remembering that one failed. Children go first because a non-empty directory
				// cannot be deleted.
				ok &= deleteRecursively(child);
			}
		}
		return file.delete() && ok;
	}

	/**
	 * 文件或文件夹（含其中所有文件）的大小，字节；不存在时为 0
	 */
	public static long getFileSize(String path) {
		return sizeOf(new File(path));
	}

	private static long sizeOf(File file) {
		if (!file.exists()) {
			return 0;
		}
		File[] children = file.listFiles();
		// A null child list marks a plain file, whose length is its size; a directory's own entry
		// is not counted.
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += sizeOf(child);
		}
		return size;
	}

	/**
	 * 文件大小的可读形式，例：0B、512B、1.5KB、2.25MB、1.02GB
	 */
	public static String FormatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#0.##");
		// Thresholds are binary: 1536 gives 1.5KB and 2048 gives 2KB, since "#0.##" drops trailing
		// zeros.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024d) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024d * 1024)) + "MB";
		}
		return df.format(size / (1024d * 1024 * 1024)) + "GB";
	}

	/**
	 * 把数据写入文件（覆盖），返回该文件；写入失败时删除该文件并返回 null
	 */
	public static File byte2File(byte[] data, String path) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
			// Closing inside try makes a failed close count as a failed write. Nulling out keeps
			// finally from closing it twice.
			out.close();
			out = null;
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}
}
