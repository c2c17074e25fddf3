/*
 * Stand-in for the Yuntongxun VoIP SDK's call manager: there is no VoIP service to ask for a
 * call-back, so makeCallBack answers on the main thread with a failure ("not connected").
 */
package com.yuntongxun.ecsdk;

import android.os.Handler;
import android.os.Looper;

public class ECVoIPCallManager {
	/** The code makeCallBack answers with: no VoIP service is connected. */
	public static final int ERROR_NOT_CONNECTED = -1;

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
					listener.onMakeCallback(new ECError(ERROR_NOT_CONNECTED, "未连接"), entity.caller, entity.called);
				}
			}
		});
	}
}
