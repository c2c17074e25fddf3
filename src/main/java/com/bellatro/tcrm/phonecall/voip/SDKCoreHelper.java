/*
 * Process-wide singleton that drives the VoIP SDK and is its listener for initialisation,
 * connection and logout. init stores the context and starts SDK initialisation with this instance
 * as listener. onInitialized then logs in with the current account's VoIP credentials and
 * registers this instance for connection updates. onConnectState records each reported state,
 * which getConnectState returns. onError and onLogout reset that state to CONNECT_FAILED, and
 * onLogout also uninitialises the SDK.
 */
package com.bellatro.tcrm.phonecall.voip;

import android.content.Context;
import android.text.TextUtils;

import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.utils.Logger;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECInitParams;

/**
 * 云通讯SDK帮助类：初始化SDK，用当前帐号的VoIP子帐号（Account.getViopConfigModel）登录，
 * 记录连接状态，登出。
 */
public class SDKCoreHelper implements ECDevice.InitListener, ECDevice.OnECDeviceConnectListener,
		ECDevice.OnLogoutListener {

	private static final String TAG = SDKCoreHelper.class.getSimpleName();

	private static SDKCoreHelper sInstance;

	private Context mContext;
	/**
	 * Starts as CONNECT_FAILED, so getConnectState reports failure until the SDK reports a
	 * connection state.
	 */
	private ECDevice.ECConnectState mConnect = ECDevice.ECConnectState.CONNECT_FAILED;

	private SDKCoreHelper() {
	}

	public static synchronized SDKCoreHelper getInstance() {
		if (sInstance == null) {
			sInstance = new SDKCoreHelper();
		}
		return sInstance;
	}

	/**
	 * 初始化SDK，完成后在onInitialized中登录
	 */
	public static void init(Context context) {
		// The context must be stored before initial is called, because onInitialized reads the
		// account through it.
		getInstance().mContext = context;
		ECDevice.initial(context, getInstance());
	}

	public static ECDevice.ECConnectState getConnectState() {
		return getInstance().mConnect;
	}

	/**
	 * @param isNotice 登出后是否继续接收离线推送
	 */
	public static void logout(boolean isNotice) {
		ECDevice.logout(isNotice ? ECDevice.NotifyMode.IN_NOTIFY : ECDevice.NotifyMode.NOT_NOTIFY, getInstance());
	}

	/**
	 * SDK初始化完成：当前帐号有VoIP子帐号时用它登录，没有时不登录
	 */
	public void onInitialized() {
		VoipConfig config = Account.getAccount(mContext).getViopConfigModel();
		if (config == null || TextUtils.isEmpty(config.voipAccount)) {
			Logger.d(TAG, "no voip account");
			return;
		}
		ECInitParams params = ECInitParams.createParams();
		params.setUserid(config.voipAccount);
		params.setPwd(config.voipPwd);
		params.setAuthType(ECInitParams.LoginAuthType.PASSWORD_AUTH);
		// The listener is registered before login, so the first state the login produces is
		// recorded in mConnect.
		ECDevice.setOnDeviceConnectListener(this);
		ECDevice.login(params);
	}

	public void onError(Exception exception) {
		Logger.e(TAG, "init error " + exception.getMessage());
		mConnect = ECDevice.ECConnectState.CONNECT_FAILED;
	}

	public void onConnectState(ECDevice.ECConnectState state, ECError error) {
		mConnect = state;
	}

	public void onLogout() {
		mConnect = ECDevice.ECConnectState.CONNECT_FAILED;
		ECDevice.unInitial();
	}
}
