/*
 * Listener for one upload: complete receives the final key, SDK result and reply JSON, and
 * progress reports the percent done.
 */
package com.bellatro.tcrm.frame.scenes;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface QinniuUploadHandler {
	
	public void complete(String key, ResponseInfo info, JSONObject response);
	public void progress(String key, double percent);
}
