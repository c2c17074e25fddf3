package com.bellatro.tcrm;

public final class BuildConfig {

	/**
	 * 值为false是正式环境。值为true是开发环境。
	 */
	public static final boolean DEBUG = false;

}
