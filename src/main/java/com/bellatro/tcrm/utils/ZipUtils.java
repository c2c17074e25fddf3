/*
 * Writes a list of files into a new zip archive, streaming each one through a single 8 KB buffer
 * and putting it under an optional folder prefix.
 */
package com.bellatro.tcrm.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩工具类
 *
 */
public class ZipUtils {

	private static final int BUFFER_SIZE = 8 * 1024;

	/**
	 * 把文件压缩进 zipFile（覆盖），每个文件在压缩包里放在 folder 目录下，例：avatars/xxx.jpg。
	 * Files that do not exist are left out.
	 */
	public static void zipFiles(List<File> files, File zipFile, String folder) throws IOException {
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			for (File file : files) {
				// Directories and absent paths are skipped, so the archive can hold fewer entries
				// than the list.
				if (!file.isFile()) {
					continue;
				}
				// A null or empty folder puts the file at the archive root, as a.jpg, otherwise as
				// avatars/a.jpg.
				String name = folder == null || folder.length() == 0 ? file.getName() : folder + "/" + file.getName();
				zos.putNextEntry(new ZipEntry(name));
				BufferedInputStream in = new BufferedInputStream(new FileInputStream(file), BUFFER_SIZE);
				try {
					int len;
					while ((len = in.read(buffer)) != -1) {
						zos.write(buffer, 0, len);
					}
				} finally {
					in.close();
				}
				zos.closeEntry();
			}
		} finally {
			// Closing in finally finishes the archive and releases the file even when a read
			// fails.
			zos.close();
		}
	}
}
