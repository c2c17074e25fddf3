/*
 * Entry point for asynchronous requests. Each call turns the caller's endpoint into a full
 * versioned URL through getRealUrl, then passes it with the params and handler to a JTHttpClient
 * that this proxy owns. That client returns at once and reports through the handler.
 */
package com.bellatro.tcrm.net.request;

import android.content.Context;

import com.bellatro.tcrm.net.IHttpConnectable;
import com.bellatro.tcrm.net.response.IHttpResponseHandle;

import org.apache.http.params.HttpConnectionParams;

public class JTHttpProxy extends BaseProxy implements IHttpConnectable {

    private JTHttpClient client;
    private static final String TAG = JTHttpProxy.class.getSimpleName();

    public JTHttpProxy(Context context) {
        this.mContext = context;
        client = new JTHttpClient(context);
        // Sets a 15,000 ms connect timeout and a 30,000 ms socket read timeout on the underlying
        // Apache client, so they apply to every request this proxy sends.
        int timeoutConnection = 15 * 1000;
        int timeoutSocket = 30 * 1000;
        HttpConnectionParams.setConnectionTimeout(client.getHttpClient().getParams(),
                timeoutConnection);
        HttpConnectionParams.setSoTimeout(client.getHttpClient().getParams(), timeoutSocket);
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
        // DELETE takes no parameters, so any data must be part of the URL.
        String realUrl = getRealUrl(url);
        client.delete(realUrl, responseHandler);
    }
}
