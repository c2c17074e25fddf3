package com.bellatro.tcrm.phonecall.voip;

/**
 * 云通讯子帐号配置，登录返回的subAccount（JSON），保存在Account.voipConfig中。
 * voipAccount/voipPwd log the device in to the VoIP service (SDKCoreHelper).
 */
public class VoipConfig {

	/** 子帐号id */
	public String subAccountSid;

	/** 子帐号令牌 */
	public String subToken;

	/** VoIP帐号 */
	public String voipAccount;

	/** VoIP密码 */
	public String voipPwd;
}
