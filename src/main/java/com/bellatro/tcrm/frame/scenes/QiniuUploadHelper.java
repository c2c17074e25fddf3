/*
 * Uploads byte arrays or files through the Qiniu UploadManager using an upload token cached in
 * per-user SharedPreferences. uploadData uses the cached token if there is one, or fetches one
 * from "user/getUploadToken", saves it and retries. doPut starts the upload with a fresh
 * completion handler. That handler retries on a 401 by clearing and refetching the token, and
 * retries other retryable errors by putting again. Both kinds of retry share the request's
 * retryCount, which caps a request at three attempts. The byte-array and file-path paths are
 * parallel copies of the same flow.
 */
package com.bellatro.tcrm.frame.scenes;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.bellatro.tcrm.base.service.BaseScene;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.request.JTHttpProxy;
import com.bellatro.tcrm.net.request.JTHttpRequestParams;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.utils.ActivityHelper;
import com.bellatro.tcrm.utils.IOUtils;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.net.request.BaseProxy;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import org.json.JSONObject;

public final class QiniuUploadHelper extends BaseScene {
	private Context mContext;
	public static final  String IMAGETYPE="image";
	public static String QINIU_URL = System.getProperty("crm.server", "http://s1.cdn.example/");
	private JTHttpProxy mProxy;
	private UploadManager mUploadManager;
	/**
	 * Overwritten by every doPut, so it holds only the most recently built handler.
	 */
	private UpCompletionHandler completeHandler;

	public QiniuUploadHelper(Context c) {
		super(c);
		this.mContext = c;
		mProxy = new JTHttpProxy(mContext);
	}

	public UploadManager getUploadManager() {
		if (mUploadManager == null) {
			// Uploads go to the API server (BASE_URL), which keeps the files and serves them back.
			mUploadManager = new UploadManager(new Configuration.Builder()
					.zone(new FixedZone(new String[] { BaseProxy.BASE_URL.replaceFirst("^https?://", "") })).build());
		}
		return mUploadManager;
	}

	public void uploadPicture(Bitmap b, QinniuUploadRequest request) {
		// Converts the bitmap to bytes through IOUtils and then takes the byte-array upload path.
		uploadData(IOUtils.getBitmapData(b, 90), request);
	}

	/**
	 * With no cached token, one is fetched and saved, and this method calls itself again to reach
	 * doPut. If the fetch fails or retCode is not 1, the request's handler gets a failed
	 * ResponseInfo and no response.
	 */
	public void uploadData(final byte[] data, final QinniuUploadRequest request) {
		if (!tokenIsOk()) {
			regetToken(new HttpCallback() {
				@Override
				public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
					if (responseContent.getRetCode() == 1) {
						HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
						String token = info.getData();
						saveInstance(token);
						uploadData(data, request);
					} else {
						onHttpFailtrue(requestId, null, responseContent);
					}
				}

				@Override
				public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
					if (request.callbackHanler != null) {
						request.callbackHanler.complete(request.key, ResponseInfo.invalidToken("no upload token"), null);
					}
				}

				@Override
				public void onFinish(int requestId) {
					
				}

				@Override
				public int getRequestId() {
					return 0;
				}
			});
		} else {
			doPut(data, request);
		}
	}
	/**
	 * Same token check and fetch-then-retry flow as the byte-array overload, but ends in the
	 * file-path doPut.
	 */
	public void uploadData(final String filePath, final QinniuUploadRequest request) {
		if (!tokenIsOk()) {
			regetToken(new HttpCallback() {
				@Override
				public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
					if (responseContent.getRetCode() == 1) {
						HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
						String token = info.getData();
						saveInstance(token);
						uploadData(filePath, request);
					} else {
						onHttpFailtrue(requestId, null, responseContent);
					}
				}

				@Override
				public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
					if (request.callbackHanler != null) {
						request.callbackHanler.complete(request.key, ResponseInfo.invalidToken("no upload token"), null);
					}
				}

				@Override
				public void onFinish(int requestId) {
					
				}

				@Override
				public int getRequestId() {
					return 0;
				}
			});
		} else {
			doPut(filePath, request);
		}
	}

	/**
	 * Decides the outcome of one put. On success, on a non-retryable error or once retries run
	 * out, the request's listener gets the SDK result. Trace for retryCount starting at 0: the
	 * first 401 raises it to 1 and refetches, a second failure raises it to 2 and retries, and a
	 * third raises it to 3, at which point 3 < 3 fails and the error is delivered.
	 */
	private UpCompletionHandler getUpCompleteHandler(final byte[] data, final QinniuUploadRequest request) {
		completeHandler = new UpCompletionHandler() {
			@Override
			public void complete(final String key, final ResponseInfo info, final JSONObject response) {
					boolean isDoCall = false;
					if(info.isOK()) {
					isDoCall = true;
					} else if (info.statusCode == 401) {
					// The whole per-user token store is cleared first, so a later uploadData call
					// fetches a new token instead of reusing the rejected one.
					QiniuUploadHelper.this.cleanToken();
					request.retryCount++;
					
					if (request.retryCount < 3) {
						// A refreshed token leads straight to doPut, not uploadData. If the
						// refetch fails, the upload's own key, info and response are delivered
						// instead.
						regetToken(new HttpCallback() {
							@Override
							public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
								if (responseContent.getRetCode() == 1) {
									// This info shadows the upload result only inside this block,
									// so the else branch below still passes the upload's
									// ResponseInfo.
									HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
									String token = info.getData();
									Log.e("cxs", "token refreshed");
									saveInstance(token);
									doPut(data, request);
								} else if (request.callbackHanler != null) {
									request.callbackHanler.complete(key, info, response);
								}
							}

							@Override
							public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
								if (request.callbackHanler != null) {
									request.callbackHanler.complete(key, info, response);
								}
							}

							@Override
							public void onFinish(int requestId) {
								
							}

							@Override
							public int getRequestId() {
								return 0;
							}
						});
					} else {
						isDoCall = true;
					}
					} else if (info.needRetry()) {
					// Retryable errors resend with the same token; this counter is shared with the
					// 401 path above.
					request.retryCount++;
					if (request.retryCount < 3) {
						doPut(data, request);
					} else {
						isDoCall = true;
					}
					} else {
					isDoCall = true;
					}
					// Reached with isDoCall false only when a retry has been started, so the
					// listener hears about each request once per outcome.
					if (isDoCall && request.callbackHanler != null) {
					request.callbackHanler.complete(key, info, response);
					}
			}
		};
		return completeHandler;
	}
	/**
	 * Mirror of the byte-array handler; a retry calls the file-path doPut.
	 */
	private UpCompletionHandler getUpCompleteHandler(final String filePath, final QinniuUploadRequest request) {
		completeHandler = new UpCompletionHandler() {
			@Override
			public void complete(final String key, final ResponseInfo info, final JSONObject response) {
					boolean isDoCall = false;
					if(info.isOK()) {
					isDoCall = true;
					} else if (info.statusCode == 401) {
					QiniuUploadHelper.this.cleanToken();
					request.retryCount++;
					
					if (request.retryCount < 3) {
						regetToken(new HttpCallback() {
							@Override
							public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
								if (responseContent.getRetCode() == 1) {
									HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
									String token = info.getData();
									Log.e("cxs", "token refreshed");
									saveInstance(token);
									doPut(filePath, request);
								} else if (request.callbackHanler != null) {
									request.callbackHanler.complete(key, info, response);
								}
							}

							@Override
							public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
								if (request.callbackHanler != null) {
									request.callbackHanler.complete(key, info, response);
								}
							}

							@Override
							public void onFinish(int requestId) {
								
							}

							@Override
							public int getRequestId() {
								return 0;
							}
						});
					} else {
						isDoCall = true;
					}
					} else if (info.needRetry()) {
					request.retryCount++;
					if (request.retryCount < 3) {
						doPut(filePath, request);
					} else {
						isDoCall = true;
					}
					} else {
					isDoCall = true;
					}
					if (isDoCall && request.callbackHanler != null) {
					request.callbackHanler.complete(key, info, response);
					}
			}
		};
		return completeHandler;
	}
	/**
	 * Each put reads the token fresh from preferences and builds a new handler bound to the same
	 * request, so retryCount carries across attempts.
	 */
	void doPut(byte[] data, QinniuUploadRequest request) {
		getUploadManager().put(data, request.key, getLocalToken(), 
				getUpCompleteHandler(data, request),
				request.uploadOptions);
	}
	void doPut(String filePath, QinniuUploadRequest request) {
		getUploadManager().put(filePath, request.key, getLocalToken(), 
				getUpCompleteHandler(filePath, request),
				request.uploadOptions);
	}
	/**
	 * Clears the entire per-user preferences file; in this class that file holds only the token
	 * key.
	 */
	public void cleanToken() {
		mContext.getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * The only check is non-empty after trimming; no expiry is tested.
	 */
	public boolean tokenIsOk() {
		return StringUtils.isNotEmpty(getLocalToken());
	}

	/**
	 * @Description: 重新获取上传令牌
	 */
	public void regetToken(HttpCallback callback) {
		getToken(callback);
	}

	public void getToken(final HttpCallback callback) {
		// 添加基本参数
		JTHttpRequestParams params = new JTHttpRequestParams();

		params.put("token", mAccount.getToken());
		params.put("uid", mAccount.getUid());

		mProxy.get("user/getUploadToken", params, getDefaultHttpResponseHandle(callback));
	}

	public String getLocalToken() {
		// A missing key yields "", which tokenIsOk treats as no token.
		return mContext.getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE).getString(KEY_TOKEN_NAME, "").trim();
	}

	private void saveInstance(String token) {
		mContext.getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE).edit().putString(KEY_TOKEN_NAME, token).commit();
	}

	private static final String KEY_TOKEN_NAME = "token";
	private static final String SHARED_PREFERENCES_NAME = "__local_qiniu_token_";
	
	/**
	 * The file name includes the uid, so each account keeps its own token.
	 */
	private String getSharedPreferencesName() {
		return SHARED_PREFERENCES_NAME + mAccount.getUid();
	}
	public ActivityHelper getActivityHelper() {
		// Requires the helper to be built with a BaseActivity context; any other Context fails the
		// cast.
		return ((BaseActivity) mContext).getHelper();
	}
	
	public String getQiniuUploadUrl(String url){
		// Returns the suffix starting at the first "buy_"; for example, ".../img/buy_12.jpg" gives
		// "buy_12.jpg". Without "buy_", indexOf returns -1 and substring throws.
		return url.substring(url.indexOf("buy_"),url.length());
	}
}
