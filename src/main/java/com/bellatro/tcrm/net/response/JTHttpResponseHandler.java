/*
 * Base handler whose getResponseHandler returns itself. This satisfies the clients' cast, because
 * the class extends AsyncHttpResponseHandler.
 */
package com.bellatro.tcrm.net.response;

import com.loopj.android.http.AsyncHttpResponseHandler;

public abstract class JTHttpResponseHandler extends AsyncHttpResponseHandler
        implements IHttpResponseHandle {

    final public  IHttpResponseHandle getResponseHandler(){
        return this;
    }
}
