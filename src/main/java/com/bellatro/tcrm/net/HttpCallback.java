/*
 * Receives the outcome of one HTTP request, keyed by the request id that the callback itself
 * supplies through getRequestId.
 */
package com.bellatro.tcrm.net;

import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;

/**
 * <b>网络请求回调</b><br>
 *
 */
public interface HttpCallback {
    public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent);

    public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent);

    public void onFinish(int requestId);

    public int getRequestId();
}
