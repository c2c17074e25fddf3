/*
 * Stand-in for the Yuntongxun VoIP SDK's ECInitParams: the account an ECDevice.login is for.
 */
package com.yuntongxun.ecsdk;

public class ECInitParams {
	public enum LoginAuthType {
		PASSWORD_AUTH
	}

	String userId;
	String pwd;
	LoginAuthType authType;

	public static ECInitParams createParams() {
		return new ECInitParams();
	}

	public void setUserid(String userId) {
		this.userId = userId;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setAuthType(LoginAuthType authType) {
		this.authType = authType;
	}
}
