/*
 * Callback contract through which the clients deliver request results. getResponseHandler supplies
 * the object that the clients cast to the library's ResponseHandlerInterface.
 */
package com.bellatro.tcrm.net.response;

import org.apache.http.Header;

public interface IHttpResponseHandle {

    void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                   Throwable error);

    void onCancel();

    void onFinish();

    void onRetry(int retryNo);

    void onStart();

    void onProgress(final int bytesWritten, final int totalSize);

    IHttpResponseHandle getResponseHandler();
}
