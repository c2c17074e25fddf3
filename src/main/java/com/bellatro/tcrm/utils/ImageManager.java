/*
 * Builds image paths and URLs and loads and saves pictures for the app. Local paths live under
 * Constants.TEAM_NOTE_CACHE_PATH, relative server paths get BaseProxy.BASE_IMAGE_URL in front, and
 * QN_HOST paths can carry resize parameters. displayImage prefers a cached local file and
 * otherwise hands a full URL to the shared ImageLoader. The instance methods and the two inner
 * Runnables fetch or save bitmaps off the calling thread and report back through a Handler
 * Message: what 0 carries a Bitmap and what 1 carries a Boolean save result.
 */
package com.bellatro.tcrm.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bellatro.tcrm.app.Constants;
import com.bellatro.tcrm.net.request.BaseProxy;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class ImageManager {
	private static final String TAG= "ImageManager";

	/**
	 * Read once from the "crm.server" system property, with the default used when it is unset;
	 * every QN_HOST-based path and URL below is this value followed directly by the path.
	 */
	public static String QN_HOST= System.getProperty("crm.server", "http://images.cdn.example/");

	/**
	 * WHAT, W and H are both the URL fragments and the keys that getQnImgPath reads from its
	 * params map.
	 */
	public static final String WHAT= "imageView2/1/";

	public static final String W= "w/";

	public static final String H= "h/";

	/**
	 * 获取相册上传图片的文件名
	 * @param path
	 * @return
	 */
	public static File getPhotoFullName(String path) {
		// Adds a separator only when the path lacks a leading slash or backslash, so "a.jpg" and
		// "/a.jpg" both resolve to TEAM_NOTE_CACHE_PATH + "/a.jpg".
		if (!path.startsWith("/") && !path.startsWith("\\")) {
			path= File.separator + path;
		}

		return new File(Constants.TEAM_NOTE_CACHE_PATH + path);
	}

	/**
	 * 获取上传图片的文件名
	 * @param ctx
	 * @param postType 每个界面的标识
	 * @return
	 */
	public static final String getPhotoPath(Context ctx, String postType, String weichatId, String imageFullName) {
		// Cache directory is nested per screen (postType) and then per weichatId; the Logger.d
		// call below is a no-op because Logger's methods have empty bodies.
		String path= Constants.TEAM_NOTE_CACHE_PATH + File.separator + postType + File.separator + weichatId;
		File dir= FileUtils.getImageCacheDir(ctx, path);

		String fullName= dir.getAbsolutePath() + File.separator + imageFullName;
		Logger.d(TAG, fullName);
		return fullName;
	}

	public static final void displayImage(String photoPath, String imageUrl, ImageView imageView) {
		displayImage(photoPath, imageUrl, imageView, null);
	}

	public static final boolean displayImage(String photoPath, String imageUrl, ImageView imageView, DisplayImageOptions options) {
		String url;
		// 当图片已存在时，优先显示本地文件路径中的图片
		if (!TextUtils.isEmpty(photoPath) && new File(photoPath).exists()) {
			url= "file://" + photoPath;
		} else {
			if (TextUtils.isEmpty(imageUrl)) {
				return false;
			}
			url= getImageUrl(imageUrl);
		}

		ImageLoader.getInstance().displayImage(url, imageView, options);
		return true;
	}
	
	/** 相对地址补全为完整的图片地址 */
	private static String getImageUrl(String imageUrl) {
		// Only the path of a relative URI is kept, so "img/a.png?x=1" becomes BASE_IMAGE_URL +
		// "img/a.png" and its query is dropped; absolute URLs are returned unchanged.
		Uri uri= Uri.parse(imageUrl);
		if (!uri.isAbsolute()) {
			imageUrl= BaseProxy.BASE_IMAGE_URL + uri.getPath();
		}
		return imageUrl;
	}

	/**
	 * 清除临时文件路径中的所有文件
	 * @param ctx
	 */
	public static final void cleanTempPath(Context ctx) {
		String path= Constants.TEAM_NOTE_CACHE_PATH + File.separator + "temp";

		// 清除临时缓存
		FileUtils.deleteDirectory(path);
	}

	/**
	 * With params {"w/":100, "h/":50} and imgPath "a.jpg" this gives QN_HOST +
	 * "a.jpg?imageView2/1/h/50/w/100"; with only "w/":100 it gives "...?imageView2/1/w/100"; a
	 * null map gives the bare QN_HOST + "a.jpg".
	 */
	public static String getQnImgPath(String imgPath, Map<String, Integer> params) {
		if (params == null) {
			return QN_HOST + imgPath;
		} else {
			if (params.get(H) == null) {
				return QN_HOST + imgPath + "?" + WHAT + W + params.get(W);
			} else if (params.get(W) == null) {
				return QN_HOST + imgPath + "?" + WHAT + H + params.get(H);
			} else {
				return QN_HOST + imgPath + "?" + WHAT + H + params.get(H) + "/" + W + params.get(W);
			}
		}
	}

	/**
	 * Returns true only for HTTP 200; any other status, a malformed URL or an I/O error gives
	 * false.
	 */
	public static boolean checkImgUrl(String url) {
		url= QN_HOST + url;
		HttpURLConnection conn;
		try {
			conn= (HttpURLConnection) new URL(url).openConnection();
			int code= conn.getResponseCode();
			conn.disconnect();
			if (200 != code) {
				return false;
			} else {
				return true;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Returns the whole body for a 200 response and null for any other status; readStream closes
	 * the stream.
	 */
	public byte[] getImage(String path) throws Exception {
		URL url= new URL(path);
		HttpURLConnection conn= (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		InputStream inputStream= conn.getInputStream();
		byte[] btImg= null;
		int imgCode= conn.getResponseCode();
		if (200 == imgCode) {
			btImg= readStream(inputStream);
		} else {
			inputStream.close();
		}
		conn.disconnect();
		return btImg;
	}

	/**
	 * Returns an open stream only for a 200 response, else null; the caller must read and close
	 * it.
	 */
	public InputStream getImageStream(String path) throws Exception {
		URL url= new URL(path);
		HttpURLConnection conn= (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		InputStream in= null;
		int imgCode= conn.getResponseCode();
		if (200 == imgCode) {
			in= conn.getInputStream();
		}
		return in;
	}

	/**
	 * Copies in 1 KB chunks until read returns -1, then closes the input stream as well, so the
	 * caller must not reuse it.
	 */
	public static byte[] readStream(InputStream inputStream) throws Exception {
		ByteArrayOutputStream bout= new ByteArrayOutputStream();
		byte[] buffer= new byte[1024];
		int len= 0;
		while ((len= inputStream.read(buffer)) != -1) {
			bout.write(buffer, 0, len);
		}
		bout.close();
		inputStream.close();

		return bout.toByteArray();
	}

	public boolean saveFile(Bitmap bm, String picName) throws IOException {
		// mkdir creates only the last directory level, so the parent of TEAM_NOTE_CACHE_PATH must
		// already exist.
		File f= new File(Constants.TEAM_NOTE_CACHE_PATH);
		if (!f.exists()) {
			f.mkdir();
		}
		File myCaptureFile= new File(Constants.TEAM_NOTE_CACHE_PATH, picName);
		BufferedOutputStream bos= new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		// JPEG at quality 80; the returned flag is the compress result, not a check of the written
		// file.
		boolean flag= bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bos.flush();
		bos.close();
		return flag;
	}

	/**
	 * Inner (non-static) class, so it needs an ImageManager instance to call getImage and
	 * getImageStream. The Bitmap in the what 0 message comes from decoding getImageStream's stream
	 * and may be null; on any exception no message is sent.
	 */
	public class PicLoadRunnable implements Runnable {

		private String filePath;
		private Handler handler;

		public PicLoadRunnable(String filePath, Handler handler) {
			// QN_HOST is prepended here, so filePath must be a path relative to that host.
			this.filePath= QN_HOST + filePath;
			this.handler= handler;
		}

		@Override
		public void run() {
			byte[] data= null;
			try {
				data= getImage(this.filePath);
				Bitmap mBitmap= null;
				if (data != null) {
					mBitmap= BitmapFactory.decodeByteArray(data, 0, data.length);
				}

				mBitmap= BitmapFactory.decodeStream(getImageStream(this.filePath));
				Message msg= this.handler.obtainMessage();
				msg.what= 0;
				msg.obj= mBitmap;
				msg.sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts what 1 with the Boolean from saveFile to the Handler; if saveFile throws, no message
	 * is sent, so the Handler gets no failure notice.
	 */
	public class SavePicRunnable implements Runnable {

		private Bitmap bitmap;
		private String picName;
		private Handler handler;

		public SavePicRunnable(Bitmap bitmap, String picName, Handler handler) {
			this.bitmap= bitmap;
			this.picName= picName;
			this.handler= handler;
		}

		@Override
		public void run() {
			try {
				boolean isSuccess= saveFile(this.bitmap, this.picName);
				Message message= this.handler.obtainMessage();
				message.obj= isSuccess;
				message.what= 1;
				message.sendToTarget();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
}
