/*
 * Stand-in for the Yuntongxun VoIP SDK's call manager. A call-back service rings the two phones
 * itself; no phone is rung here, and makeCallBack answers on the main thread as a service that
 * accepted the request (code 200, with the caller and the called number), so the app's own success
 * path runs.
 */
package com.yuntongxun.ecsdk;

import android.os.Handler;
import android.os.Looper;

public class ECVoIPCallManager {
	/** The code ECDevice's login answers with: no VoIP service is connected. */
	public static final int ERROR_NOT_CONNECTED = -1;
	/** The code makeCallBack answers with: the call-back request was accepted. */
	public static final int REQUEST_ACCEPTED = 200;

	public static class CallBackEntity {
		public String caller;
		public String callerSerNum;
		public String called;
		public String calledSerNum;
	}

	public interface OnMakeCallBackListener {
		void onMakeCallback(ECError error, String caller, String called);
	}

	ECVoIPCallManager() {
	}

	public void makeCallBack(final CallBackEntity entity, final OnMakeCallBackListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onMakeCallback(new ECError(REQUEST_ACCEPTED, ""), entity.caller, entity.called);
				}
			}
		});
	}
}
