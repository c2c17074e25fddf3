/*
 * Stand-in for the Yuntongxun VoIP SDK's ECError: the code and message of an SDK answer (200 is
 * success).
 */
package com.yuntongxun.ecsdk;

public class ECError {
	public final int errorCode;
	public final String errorMsg;

	public ECError(int errorCode, String errorMsg) {
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	@Override
	public String toString() {
		return "ECError{errorCode=" + errorCode + ", errorMsg=" + errorMsg + "}";
	}
}
