/*
 * Encodes a bitmap to JPEG in an in-memory stream and returns the bytes; JPEG keeps no
 * transparency.
 */
package com.bellatro.tcrm.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * IO 工具类
 *
 */
public class IOUtils {

	/**
	 * 图片按 JPEG 压缩后的数据，quality 0-100
	 */
	public static byte[] getBitmapData(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}
}
