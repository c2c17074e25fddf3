/*
 * Tracks one picture being uploaded through a QiniuUploadHelper and mirrors its upload state onto
 * a ViewHolder's mask, progress bar, retry label and delete button. setViewHolder must run before
 * any state change, because stateChange writes to the holder without checking it. startUpload or
 * startUploadFromFile call start to build a QinniuUploadRequest whose handler updates state,
 * progress and url, then pass the bitmap or file path to the helper. Taps on the mask retry a
 * failed upload, and taps on delete cancel any upload in flight and report the deletion through
 * the UploadCallback.
 */
package com.bellatro.tcrm.frame.info;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellatro.tcrm.frame.scenes.QiniuUploadHelper;
import com.bellatro.tcrm.frame.scenes.QinniuUploadHandler;
import com.bellatro.tcrm.frame.scenes.QinniuUploadRequest;
import com.bellatro.tcrm.utils.StringUtils;
import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public class ImageItem {

	/**
	 * Remote key of the uploaded image, filled from the upload response's key field on success.
	 */
	private String url;

	private View tagView;

	private ViewHolder viewHolder;

	private int state;

	private Bitmap bmp;

	private String filePath;

	private UploadCallback callback;

	/**
	 * Identifier passed to the request and reported back through the complete and delete
	 * callbacks.
	 */
	private String key;

	private QinniuUploadRequest request;

	private QiniuUploadHelper qinniuHelper;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public View getTagView() {
		return tagView;
	}

	public void setTagView(View tagView) {
		this.tagView = tagView;
	}

	public ViewHolder getViewHolder() {
		return viewHolder;
	}

	public ImageItem(String key, QiniuUploadHelper qinniuHelper) {
		super();
		this.key = key;
		this.qinniuHelper = qinniuHelper;
	}

	public void setViewHolder(ViewHolder holder) {
		this.viewHolder = holder;
		// Only a failed item reacts. The retry uploads from filePath when one is set, otherwise it
		// re-sends bmp, and it reuses the callback from the previous attempt.
		holder.imageMask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (state == UPLOAD_FAILED) {
					if (StringUtils.isNotEmpty(filePath)) {
						startUploadFromFile(callback);
					} else {
						startUpload(callback);
					}
				}
			}
		});
		holder.imageDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An upload in flight is cancelled and marked failed before the deletion is
				// reported; in other states the deletion goes straight to the callback.
				if (state == UPLOADING) {
					request.cancell();
					state = UPLOAD_FAILED;
				}
				if (callback != null) {
					callback.delete(key);
				}
			}
		});
	}

	public int getState() {
		return state;
	}

	public static final int UPLOAD_START = 0;
	public static final int UPLOADING = 1;
	public static final int UPLOAD_SUCCESS = 2;
	public static final int UPLOAD_FAILED = 3;
	public static final int UPLOAD_NOEDIT = 4;

	/**
	 * Unlike assigning state directly, this also refreshes the holder's views.
	 */
	public void setState(int state) {
		this.state = state;
		stateChange();
	}

	public Bitmap getBmp() {
		return bmp;
	}

	public void setBmp(Bitmap bmp) {
		this.bmp = bmp;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public QinniuUploadRequest getRequest() {
		return request;
	}

	public void stateChange() {
		// UPLOAD_FAILED leaves the mask as it was, so after an upload the mask stays visible and
		// remains the tap target for retry. Unknown values change nothing.
		switch (state) {
			case UPLOAD_START:
			case UPLOADING:
				viewHolder.retry.setVisibility(View.GONE);
				viewHolder.imageMask.setVisibility(View.VISIBLE);
				viewHolder.probar.setVisibility(View.VISIBLE);
				viewHolder.imageDelete.setVisibility(View.VISIBLE);
				// Shows a small starting value before real progress arrives.
				viewHolder.probar.setProgress(10);
				break;
			case UPLOAD_SUCCESS:
				viewHolder.retry.setVisibility(View.GONE);
				viewHolder.imageMask.setVisibility(View.GONE);
				viewHolder.probar.setVisibility(View.GONE);
				viewHolder.imageDelete.setVisibility(View.VISIBLE);
				break;
			case UPLOAD_FAILED:
				viewHolder.retry.setVisibility(View.VISIBLE);
				viewHolder.probar.setProgress(0);
				viewHolder.probar.setVisibility(View.GONE);
				viewHolder.imageDelete.setVisibility(View.VISIBLE);
				break;
			case UPLOAD_NOEDIT:
				viewHolder.retry.setVisibility(View.GONE);
				viewHolder.imageMask.setVisibility(View.GONE);
				viewHolder.probar.setVisibility(View.GONE);
				viewHolder.imageDelete.setVisibility(View.GONE);
				break;
		}
	}

	public void setCallback(UploadCallback callback) {
		this.callback = callback;
	}

	/**
	 * Only prepares the request and marks the item as uploading. Nothing is sent until request is
	 * passed to the helper, as startUpload and startUploadFromFile do.
	 */
	public void start(final UploadCallback callback) {
		this.callback = callback;
		this.state = UPLOADING;
		stateChange();
		QinniuUploadHandler hander = new QinniuUploadHandler() {
			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				if (info.isOK()) {
					state = UPLOAD_SUCCESS;
					stateChange();
					// url is set before the callback runs, so callbacks see the new value.
					url = response.optString("key");
				} else {
					state = UPLOAD_FAILED;
					stateChange();
				}
				if (callback != null) {
					// Reports this item's own key rather than the handler's key argument, along
					// with the final state.
					callback.complete(ImageItem.this.key, state, url);
				}
			}

			@Override
			public void progress(String key, double percent) {
				// percent is a fraction, so 0.425 becomes 42 on the bar.
				viewHolder.probar.setProgress((int) (percent * 100));
				if (callback != null) {
					callback.progress(key, percent);
				}
			}
		};
		request = new QinniuUploadRequest(key, hander, "image");
	}

	public void startUpload(UploadCallback callback) {
		start(callback);
		qinniuHelper.uploadPicture(bmp, request);
	}

	public void startUploadFromFile(UploadCallback callback) {
		start(callback);
		qinniuHelper.uploadData(filePath, request);
	}

	/**
	 * Relies on a request created by an earlier start.
	 */
	public void cancell() {
		request.cancell();
		this.state = UPLOAD_FAILED;
		stateChange();
	}

	public class ViewHolder {
		public ImageView imageView;
		public ImageView imageDelete;
		public TextView retry;
		public ProgressBar probar;
		public ImageView imageMask;
	}

	public interface UploadCallback {
		void complete(String key, int state, String url);

		void progress(String key, double progress);

		void delete(String key);
	}
}
