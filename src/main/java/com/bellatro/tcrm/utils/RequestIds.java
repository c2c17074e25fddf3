package com.bellatro.tcrm.utils;

/**
 * Holds the id of the request being sent, for the HttpCallback.getRequestId() of a screen that
 * sends several kinds of request. -1 means none, as HttpHelper reads it.
 */
public class RequestIds {

	private static int uid = -1;

	public static void setUid(int requestId) {
		uid = requestId;
	}

	public static int getUid() {
		return uid;
	}

	public static void removeUid() {
		uid = -1;
	}
}
