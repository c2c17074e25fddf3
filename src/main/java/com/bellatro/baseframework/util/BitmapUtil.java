package com.bellatro.baseframework.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类
 */
public class BitmapUtil {

	/** JPEG 压缩质量 */
	private static final int JPEG_QUALITY = 80;

	/**
	 * Re-saves the picture at path as a JPEG in the same file. A null path or a missing file is
	 * left alone.
	 *
	 * @throws IOException when the file is not a picture or cannot be written
	 */
	public static void compressBitmap2JPEG(String path) throws IOException {
		if (path == null || !new File(path).isFile()) {
			return;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			throw new IOException("not a picture: " + path);
		}
		FileOutputStream out = new FileOutputStream(path);
		try {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
				throw new IOException("cannot compress: " + path);
			}
		} finally {
			out.close();
			bitmap.recycle();
		}
	}

	/** Reads the picture at uri, sampled down so its long side is about maxSide at most; null if it can't be read. */
	public static Bitmap decodeScaled(android.content.ContentResolver resolver, android.net.Uri uri, int maxSide) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			java.io.InputStream in = resolver.openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / maxSide);
			options.inJustDecodeBounds = false;
			in = resolver.openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
