/*
 * Mutable boolean holder that inner classes can change through a final reference.
 */
package com.bellatro.tcrm.contacts.scenes;

/**
 * 可在匿名回调中修改的布尔值
 */
public class BooleanInfo {

	private boolean success;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
