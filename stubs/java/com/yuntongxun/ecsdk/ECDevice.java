/*
 * Stand-in for the Yuntongxun VoIP SDK's ECDevice: initialisation is local and succeeds, but there
 * is no VoIP service to log in to, so login reports ECConnectState.CONNECT_FAILED to the connect
 * listener and the app's own fallback paths run. Listeners are called on the main thread.
 */
package com.yuntongxun.ecsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ECDevice {
	public enum ECConnectState {
		CONNECTING,
		CONNECT_SUCCESS,
		CONNECT_FAILED
	}

	/** Whether offline push goes on after a logout; no push service is reached here. */
	public enum NotifyMode {
		IN_NOTIFY,
		NOT_NOTIFY
	}

	public interface InitListener {
		void onInitialized();

		void onError(Exception exception);
	}

	public interface OnECDeviceConnectListener {
		void onConnectState(ECConnectState state, ECError error);
	}

	public interface OnLogoutListener {
		void onLogout();
	}

	private static final Handler sHandler = new Handler(Looper.getMainLooper());
	private static final ECVoIPCallManager sCallManager = new ECVoIPCallManager();
	private static volatile boolean sInitialized;
	private static OnECDeviceConnectListener sConnectListener;

	public static boolean isInitialized() {
		return sInitialized;
	}

	public static void initial(Context context, final InitListener listener) {
		sInitialized = true;
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onInitialized();
				}
			}
		});
	}

	public static void unInitial() {
		sInitialized = false;
	}

	public static void setOnDeviceConnectListener(OnECDeviceConnectListener listener) {
		sConnectListener = listener;
	}

	public static void login(ECInitParams params) {
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				if (sConnectListener != null) {
					sConnectListener.onConnectState(ECConnectState.CONNECT_FAILED,
							new ECError(ECVoIPCallManager.ERROR_NOT_CONNECTED, "未连接"));
				}
			}
		});
	}

	public static void logout(NotifyMode mode, final OnLogoutListener listener) {
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onLogout();
				}
			}
		});
	}

	public static ECVoIPCallManager getECVoIPCallManager() {
		return sCallManager;
	}
}
