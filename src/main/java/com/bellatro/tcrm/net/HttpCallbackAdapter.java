/*
 * Implements every HttpCallback hook as a no-op, so callers override only the ones they need.
 */
package com.bellatro.tcrm.net;

import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;

/**
 * <b>网络请求回调</b><br>
 *
 */
public class HttpCallbackAdapter implements HttpCallback {
	@Override
	public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {}
	@Override
	public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {}
	@Override
	public void onFinish(int requestId) {}
	@Override
	public int getRequestId() {
		
		// Returning 0 rather than -1 means HttpHelper handlers cache a build type under id 0 for
		// every adapter that keeps this default.
		return 0;
	}

}
