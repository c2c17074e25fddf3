/*
 * Contract for issuing GET, POST, PUT and DELETE requests; each reports its outcome to the given
 * response handle, and DELETE takes no request parameters.
 */
package com.bellatro.tcrm.net;

import com.bellatro.tcrm.net.request.JTHttpRequestParams;
import com.bellatro.tcrm.net.response.IHttpResponseHandle;

/**
 * <b>HTTP请求接口</b><br>  
 *
 */
public interface IHttpConnectable {
	public void get(String url, JTHttpRequestParams requestParams, IHttpResponseHandle responseHandle);
	public void post(String url, JTHttpRequestParams requestParams, IHttpResponseHandle responseHandle);
	public void put(String url, JTHttpRequestParams requestParams, IHttpResponseHandle responseHandle);
	public void delete(String url, IHttpResponseHandle responseHandle);
}
