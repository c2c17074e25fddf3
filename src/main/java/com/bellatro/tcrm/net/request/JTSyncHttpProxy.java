/*
 * Blocking counterpart of JTHttpProxy. Every call resolves the endpoint through getRealUrl and
 * runs it on a JTSyncHttpClient, so the handler has received its callbacks by the time the method
 * returns.
 */
package com.bellatro.tcrm.net.request;

import android.content.Context;

import com.bellatro.tcrm.net.IHttpConnectable;
import com.bellatro.tcrm.net.response.IHttpResponseHandle;

/**
 * 同步请求 网络请求不能在主线程操作
 */
public class JTSyncHttpProxy extends BaseProxy implements IHttpConnectable {

    private JTSyncHttpClient client;

    public JTSyncHttpProxy(Context context) {
        this.mContext = context;
        // No timeouts are set here, so the library's defaults apply rather than the 15 and 30
        // second values that JTHttpProxy sets.
        client = new JTSyncHttpClient(context);
    }

    @Override
    public void get(String url,
                    JTHttpRequestParams params,
                    IHttpResponseHandle responseHandler) {
        String realUrl = getRealUrl(url);
        client.get(realUrl, params, responseHandler);
    }

    @Override
    public void post(String url, JTHttpRequestParams params,
                     IHttpResponseHandle responseHandler) {
        String realUrl = getRealUrl(url);
        client.post(realUrl, params, responseHandler);
    }

    @Override
    public void put(String url, JTHttpRequestParams params,
                    IHttpResponseHandle responseHandler) {
        String realUrl = getRealUrl(url);
        client.put(realUrl, params, responseHandler);
    }

    @Override
    public void delete(String url, IHttpResponseHandle responseHandler) {
        String realUrl = getRealUrl(url);
        client.delete(realUrl, responseHandler);
    }
}
