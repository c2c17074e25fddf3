/*
 * Adapts the IHttpConnectable calls to the asynchronous loopj client. Each method unwraps the
 * optional request parameters, passes the stored context, and hands the library the handler's
 * getResponseHandler() result. The request then runs in the background and its results arrive
 * through that handler. URLs are sent exactly as given, so JTHttpProxy resolves them before
 * calling in.
 */
package com.bellatro.tcrm.net.request;

import android.content.Context;

import com.bellatro.tcrm.net.IHttpConnectable;
import com.bellatro.tcrm.net.response.IHttpResponseHandle;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * The type http client.
 */
public class JTHttpClient extends AsyncHttpClient implements IHttpConnectable {

    private Context context;
    private static final String TAG = JTHttpProxy.class.getSimpleName();

    /**
     * Instantiates a new http client.
     *
     * @param context the context
     */
    protected JTHttpClient(Context context) {
        // Passed with every request. The library groups requests by this context, which lets them
        // be cancelled together.
        this.context = context;
    }

    /**
     * The handler's getResponseHandler() must return an object that implements
     * ResponseHandlerInterface, such as a JTHttpResponseHandler, or the cast throws
     * ClassCastException. A null handler throws NullPointerException.
     */
    @Override
    public void get(String url, JTHttpRequestParams requestParams,
                    IHttpResponseHandle responseHandler) {
        RequestParams params = null;
        // A null parameter object sends the request with no parameters.
        if (requestParams != null) {
            params = requestParams.getRequestParams();
        }
        printLog(url, params);
        get(context, url, params, (ResponseHandlerInterface) responseHandler.getResponseHandler());
    }

    @Override
    public void post(String url, JTHttpRequestParams requestParams,
                     IHttpResponseHandle responseHandler) {
        RequestParams params = null;
        if (requestParams != null) {
            params = requestParams.getRequestParams();
        }
        printLog(url, params);
        post(context, url, params, (ResponseHandlerInterface) responseHandler.getResponseHandler());
    }

    @Override
    public void put(String url, JTHttpRequestParams requestParams,
                    IHttpResponseHandle responseHandler) {
        RequestParams params = null;
        if (requestParams != null) {
            params = requestParams.getRequestParams();
        }
        printLog(url, params);
        put(context, url, params, (ResponseHandlerInterface) responseHandler.getResponseHandler());
    }

    @Override
    public void delete(String url, IHttpResponseHandle responseHandler) {
        printLog(url, null);
        delete(context, url, (ResponseHandlerInterface) responseHandler.getResponseHandler());
    }

    private void printLog(String url, RequestParams params) {
    }
}
