/*
 * Shrinks a picked scan image to at most 1280 pixels on its longer side, JPEG-encodes it and
 * writes the bytes back over the image's path. It also copies a content URI into a file and checks
 * whether a named process or service is running. The image routine reads the source twice through
 * the ContentResolver: first for dimensions only, then to decode a subsampled bitmap, and it
 * recycles the bitmaps it holds before returning. Write failures and Errors such as running out of
 * memory are printed rather than rethrown.
 */
package com.bellatro.tcrm.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 工具类
 *
 */
public class Utils {

    /**
     * 扫描名片图片的尺寸
     */
    private static final int SCAN_CARD_PICTURE_SIZE = 1280;

    /**
     * 获取按一定压缩比例的缩放后的指定路径下图片数据
     * @param imageUri 图片的路径地址
     * @return byte[] 缩放后的图片数据
     * @throws java.io.FileNotFoundException 图片不存在
     * @throws java.io.IOException IO异常
     */
    public static byte[] getScaleScanCardPictureData(Uri imageUri, Context ctx) throws FileNotFoundException, IOException {
        byte[] data = null;
        Bitmap options = null;
        Bitmap bitmap = null;
        try {
            if (imageUri != null) {
                BitmapFactory.Options newOpts = new BitmapFactory.Options();
                newOpts.inJustDecodeBounds = true;// 只读边,不读内容
                InputStream boundsIn = ctx.getContentResolver().openInputStream(imageUri);
                try {
                    // With inJustDecodeBounds set, decoding returns null and only fills outWidth
                    // and outHeight. The stream is closed here because the full decode below needs
                    // a fresh one.
                    options = BitmapFactory.decodeStream(boundsIn, null, newOpts);
                } finally {
                    if (boundsIn != null) boundsIn.close();
                }
                int w = newOpts.outWidth;
                int h = newOpts.outHeight;
                // h now holds the longer side, so the sample rate is based on whichever dimension
                // is larger.
                h = w > h ? w : h;
                newOpts.inJustDecodeBounds = false;

                // Truncating division: for a 4000x3000 image, 4000/1280 = 3.125 gives 3, which
                // BitmapFactory rounds down to a power of two, so the image decodes at 2000x1500.
                // A longer side under 2560 gives 0 or 1, and both decode at full size.
                int be = (int) (h / (float) SCAN_CARD_PICTURE_SIZE);
                newOpts.inSampleSize = be;// 设置采样率
                InputStream dataIn = ctx.getContentResolver().openInputStream(imageUri);
                try {
                    options = BitmapFactory.decodeStream(dataIn, null, newOpts);
                } finally {
                    if (dataIn != null) dataIn.close();
                }
                if (options != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    w = options.getWidth();
                    h = options.getHeight();
                    Matrix matrix = new Matrix();
                    float scale = 1;
                    // Scaling happens only when the longer side exceeds 1280, and it brings that
                    // side to 1280. For example, 2000x1500 gives 0.64 and 1280x960. A square image
                    // is scaled the same way.
                    if (Math.max(w, h) > SCAN_CARD_PICTURE_SIZE) {
                        if (w > h) {
                            scale = (float) SCAN_CARD_PICTURE_SIZE / w;
                        } else {
                            scale = (float) SCAN_CARD_PICTURE_SIZE / h;
                        }
                    }
                    if (h > w) {
                        matrix.postRotate(-90);
                    }
                    matrix.postScale(scale, scale);
                    // Uses the computed scale directly rather than the matrix. For the 2000x1500
                    // decode this yields 1280x960; with scale 1 the size is unchanged.
                    bitmap = Bitmap.createScaledBitmap(options, (int) (w * scale), (int) (h * scale), false);
                    // JPEG at quality 90; the returned array holds this encoding.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                    data = baos.toByteArray();

                    FileOutputStream outputStream;
                    try {
	                    // Overwrites the file at the URI's path with the compressed bytes. A write
	                    // failure is printed, and the bytes are still returned.
	                    outputStream = new FileOutputStream(new File(imageUri.getPath()), false);
	                    outputStream.write(data);
	                    outputStream.close();
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Error e) {
            e.printStackTrace();
        } finally {
            // Runs on every path so both decoded bitmaps are freed; the isRecycled checks keep the
            // same bitmap from being recycled twice.
            if (options != null && !options.isRecycled()) {
                options.recycle();
                options = null;
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
        }
        // Null when imageUri is null, when decoding fails, or when an Error occurs before
        // compression.
        return data;
    }

	/**
	 * 将image转换成临时文件
	 * @param imageUri
	 * @param mediaFile
	 * @param ctx
	 */
	public static void saveUriToFile(Uri imageUri, File mediaFile, Context ctx) {
		// Copies the URI's content into mediaFile in 256-byte chunks. Any failure is printed,
		// possibly leaving a partial file, and nothing is reported to the caller.
		InputStream is = null;
		OutputStream os = null;
		try {
			is = ctx.getContentResolver().openInputStream(imageUri);
			os = new FileOutputStream(mediaFile);
			byte[] data = new byte[256];
			int len = 0;
			while ((len = is.read(data)) != -1) {
				os.write(data, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each stream is closed in its own try, so a failure closing one still lets the other
			// close.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

    /**
     * Compares each running process name for an exact match and logs every hit. It keeps scanning
     * after a match, and the result is true if any process matches.
     */
    public static boolean isProessRunning(Context ctx, String proessName) {
        boolean isRunning = false;
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> lists = am.getRunningAppProcesses();
        for (RunningAppProcessInfo info : lists) {//枚举进程
            if (info.processName.equals(proessName)) {
                Logger.e("LocationService", "info.processName = " + info.processName + " ,------------------proessName  = " + proessName);
                isRunning = true;
            }
        }

        return isRunning;
    }

    public static boolean isServiceRunning(Context ctx, String mClassName) {
        boolean isRunning = false;
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no cap on how many running services are returned.
        List<RunningServiceInfo> lists = am.getRunningServices(Integer.MAX_VALUE);
        for (RunningServiceInfo info : lists) {//枚举服务
            // Exact match on the fully qualified class name; the first hit returns true at once.
            if (info.service.getClassName().equals(mClassName)) {
                return true;
            }
        }
        return isRunning;
    }

}
