/*
 * Wraps an HttpCallback in a JTHttpResponseHandler: the builder holds an optional dialog and an
 * output mode, and build creates the handler from them. On start the handler fixes its output mode
 * per request id and shows the dialog. On success it passes the body through as raw bytes or
 * parses it as a JSON envelope. On failure it maps the status and exception to an error code, and
 * on finish it dismisses the dialog and notifies the callback. All four hooks do nothing when the
 * callback is null.
 */
package com.bellatro.tcrm.net;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.SparseArray;

import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseRawInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.net.response.IHttpResponseHandle;
import com.bellatro.tcrm.net.response.JTHttpResponseHandler;
import com.bellatro.tcrm.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>网络请求助手</b><br>
 * 需要合理处理 Dialog,否则对 Activity 可能会造成内存泄露
 *
 */
public class HttpHelper {
	//缓存当前是否是主线程，未完善
	@SuppressWarnings("unused")
	private static boolean isMainThread;
	public static enum BuildType { 
		/** 未处理，原样输出*/
		BUILD_TYPE_RAW,
		/** String 输出*/
		BUILD_TYPE_STRING
	} 
	
	/**
	 * One builder can produce many handlers: they share its dialog and its per-id type cache,
	 * while each captures the build type current when build is called.
	 */
	public static class ResponseHandlerBuilder { 
		String TAG = this.getClass().getSimpleName();
		/**
		 * Holds only the handler from the most recent build call.
		 */
		private JTHttpResponseHandler mResponesHandler;
		private Activity mActivity;
		/**
		 * Shared by every handler this builder makes; it is shown at start and dismissed at finish
		 * only when the callback is non-null.
		 */
		Dialog mDialog;
		
		/**
		 * Maps request id to the build type first recorded for it; entries are only ever added, so
		 * they last as long as the builder.
		 */
		SparseArray<BuildType> mTypeCache = new SparseArray<BuildType>();
		/**
		 * Without setBuildType, responses are parsed as the JSON string envelope.
		 */
		BuildType mBuildType = BuildType.BUILD_TYPE_STRING;
		
		public ResponseHandlerBuilder setDialog(Dialog dialog){
			mDialog = dialog;
			return this;
		}
		
		public ResponseHandlerBuilder setBuildType(BuildType buildType){
			mBuildType = buildType;
			return this;
		}
		
		public IHttpResponseHandle build(final HttpCallback callback) { 
			mResponesHandler = new JTHttpResponseHandler() { 
				// Stays -1 until onStart reads the callback's id, and stays -1 if the callback is
				// null.
				int requestId = -1;
				BuildType buildType = mBuildType;
				@Override
				public void onStart() {
					if(callback != null){
						requestId = callback.getRequestId();
						if(requestId != -1){
							// The first request with an id records the current build type. Later
							// requests with that id use the cached type for their own response. So
							// setBuildType has no effect on an id that is already cached.
							if(mTypeCache.indexOfKey(requestId) < 0){
								mTypeCache.put(requestId, buildType);
							}else {
								buildType = mTypeCache.get(requestId);
							}
						}
						if(mDialog != null){
							mDialog.show();
						}
					}
				} 
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) { 
					if(callback != null){
						HttpResponseBaseInfo httpResponse = null;
						try {
							// parseResponeContent reads the builder field rather than a parameter,
							// so the field is switched to this handler's type for the call and
							// restored in finally even when parsing throws.
							BuildType previousType = mBuildType;
							mBuildType = buildType;
							try {
								httpResponse = parseResponeContent(responseBody);
							} finally {
								mBuildType = previousType;
							}
							httpResponse.setStatusCode(statusCode);
							httpResponse.setHeaders(headers);
							Logger.d(TAG,"requestId = " + requestId + ",httpResponse = " + httpResponse.toString());
							callback.onHttpSuccess(requestId,httpResponse);
						} catch (JSONException e) { 
							Logger.e(TAG,"requestId = " + requestId + ",httpResponse JSONException= " + e.getMessage());
							// A body that is not valid JSON, or that lacks retCode, is reported as
							// a failure with a server-crash code, keeping the real status and
							// headers.
							httpResponse = createResponeseErrorInfo(statusCode,headers,"client.custom.server.crash");
							callback.onHttpFailtrue(requestId,e, httpResponse);
						} catch (UnsupportedEncodingException e) { 
							Logger.e(TAG,"requestId = " + requestId + ",httpResponse UnsupportedEncodingException= " + e.getMessage());
							httpResponse = createResponeseErrorInfo(statusCode,headers,"client.custom.not.support.UTF_8");
							callback.onHttpFailtrue(requestId,e, httpResponse);
						} 
					}
				}  
				
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) { 
					if(callback != null){
						Logger.d(TAG,"requestId = " + requestId + ",onFailure  statusCode:" + statusCode);
						HttpResponseBaseInfo httpResponse = null;
						//statusCode == 0 示网络不可用
						if(statusCode == 0){
							httpResponse = createResponeseErrorInfo(statusCode,headers,"client.custom.borken.net");
						}else {
							// Example: a 503 whose error is not a timeout matches no branch, so
							// the error message is the empty string.
							String errorCode = "";
							// The socket timeout check comes first, so it reports slow network
							// even when the status is 500 or 404.
							if(error instanceof SocketTimeoutException){
								errorCode = "client.custom.slow.network";
							}else if(statusCode == 500||statusCode == 404 || error instanceof ConnectTimeoutException){
								errorCode = "client.custom.server.crash";
							}
							httpResponse = createResponeseErrorInfo(statusCode,headers,errorCode);
						} 
						callback.onHttpFailtrue(requestId,error, httpResponse);
					}
				}  
				
				@Override
				public void onFinish() {
					if(callback != null){
						// The dialog is closed before the callback's onFinish runs.
						if(mDialog != null && mDialog.isShowing()){
							mDialog.dismiss(); 
						}
						callback.onFinish(requestId);
					}
				}
			}; 
			return mResponesHandler;
		} 
		/**
		 * Reads mBuildType, which the handler sets for the call. STRING decodes the body and fills
		 * retCode, errors or data; RAW keeps the bytes. Parse errors propagate to the caller.
		 */
		final HttpResponseBaseInfo parseResponeContent(byte[] responseBody) throws UnsupportedEncodingException, JSONException{
			HttpResponseBaseInfo httpResponse = null;
			if(mBuildType == BuildType.BUILD_TYPE_STRING){
				// Decoded as UTF-8; getInt then throws JSONException if retCode is missing or not
				// numeric.
				String resultString = new String(responseBody,"utf-8");
				Logger.v(TAG,"服务器响应数据(size=" + responseBody.length +" byte):" + resultString);
				HttpResponseStringInfo httpResponseString = new HttpResponseStringInfo();
				JSONObject result = new JSONObject(resultString);
				int retCode = result.getInt("retCode");
				httpResponseString.setRetCode(retCode);
				switch (retCode){ 
				// retCode 0 is a business error: errors.messages must exist, while errors.id is
				// optional and, when non-empty, is copied onto every message. Example:
				// {"retCode":0,"errors":{"id":"name","messages":["a","b"]}} yields two Error
				// entries, both with id name.
				case 0:
					List<HttpResponseBaseInfo.Error> dataErrors = new ArrayList<HttpResponseBaseInfo.Error>(); 
					JSONObject jsonObject = result.getJSONObject("errors");
					String id = "";
					if(jsonObject.has("id")){
						id = jsonObject.getString("id");
					}
					JSONArray errors = jsonObject.getJSONArray("messages");
					int errorSize = errors.length(); 
					for(int i = 0;i < errorSize;i++) { 
						String msg = errors.getString(i);
						HttpResponseBaseInfo.Error err = new HttpResponseBaseInfo.Error();
						if(!TextUtils.isEmpty(id)){
							err.setId(id);
						}
						err.setMessage(msg); 
						dataErrors.add(err); 
					}
					httpResponseString .setErrors(dataErrors);
					break;
				case 1:
					//成功！为方便处理这里以 String 类型返回，如果是 int 或 long类型则调用方需要自行转换
					String data = result.optString("data");
					httpResponseString.setData(data);
					break;
				} 
				httpResponse = httpResponseString;
			}else if(mBuildType == BuildType.BUILD_TYPE_RAW){
				HttpResponseRawInfo rawResponse = new HttpResponseRawInfo();
				rawResponse.setRaw(responseBody);
				httpResponse = rawResponse;
			}
			
			return httpResponse;
		}
		/**
		 * Builds a failure in the same shape as a retCode 0 response: one Error whose message is
		 * the given client code and which has no id, so callbacks read client and server errors
		 * alike.
		 */
		final HttpResponseBaseInfo createResponeseErrorInfo(int statusCode,Header[] headers,String message) { 
			HttpResponseBaseInfo httpResponse = new HttpResponseBaseInfo(); 
			httpResponse.setStatusCode(statusCode);
			httpResponse.setHeaders(headers);
			httpResponse.setRetCode(0); 
			List<HttpResponseBaseInfo.Error> dataErrors = new ArrayList<HttpResponseBaseInfo.Error>(); 
			HttpResponseBaseInfo.Error err = new HttpResponseBaseInfo.Error();
			err.setMessage(message); 
			dataErrors.add(err); 
			httpResponse .setErrors(dataErrors); 
			Logger.v(httpResponse.toString());
			return httpResponse; 
		}
	}
}
