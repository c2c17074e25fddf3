/*
 * Callback for a data result: success with a payload, failure with a message, then finish.
 */
package com.bellatro.tcrm.net;

/**
 * <b>数据回调</b><br>
 * 
 **/
public interface DataCallback {
	public  void onSuccess(Object data);
	public  void onFail(String errorMsg);
	public void onFinish();
}
