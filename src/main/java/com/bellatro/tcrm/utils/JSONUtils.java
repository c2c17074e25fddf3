/*
 * Null-safe JSON readers: each getter returns the caller's default when the JSONObject is null or
 * has no keys, and otherwise defers to the matching org.json opt method. The array and object
 * getters replace a null default with the shared EMPTY_JSONARRAY or EMPTY_JSONOBJECT, so they
 * never return null. getObject is the one getter that can return null, when both the key and the
 * default are missing.
 */
package com.bellatro.tcrm.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON 工具类
 *
 */
public class JSONUtils {

	public static final JSONArray EMPTY_JSONARRAY = new JSONArray();
	public static final JSONObject EMPTY_JSONOBJECT = new JSONObject();
	
	public static boolean isEmpty(JSONArray json) {
		return json == null || json.length() == 0;
	}
	
	public static boolean isNotEmpty(JSONArray json) {
		return json != null && json.length() > 0;
	}
	public static boolean isEmpty(JSONObject json) {
		return json == null || json.length() == 0;
	}
	
	public static boolean isNotEmpty(JSONObject json) {
		return json != null && json.length() > 0;
	}
	
	/**
	 * optJSONArray gives null when the key is missing or holds a non-array, so both cases fall
	 * back to the default.
	 */
	public static JSONArray getJSONArray(JSONObject json, String name, JSONArray defaultValue) {
		defaultValue = defaultValue == null ? EMPTY_JSONARRAY : defaultValue;
		if (isNotEmpty(json)) {
			JSONArray value = json.optJSONArray(name);
			if (value != null) {
				defaultValue = value;
			}
		}
		return defaultValue;
	}
	
	public static JSONObject getJSONObject(JSONObject json, String name, JSONObject defaultValue) {
		defaultValue = defaultValue == null ? EMPTY_JSONOBJECT : defaultValue;
		if (isNotEmpty(json)) {
			JSONObject value = json.optJSONObject(name);
			if (value != null) {
				defaultValue = value;
			}
		}
		return defaultValue;
	}

	public static String getString(JSONObject json, String name, String defaultValue) {
		// A null default becomes "", so this never returns null; org.json's optString turns
		// non-string values such as 5 into "5".
		defaultValue = defaultValue == null ? "" : defaultValue;
		return isNotEmpty(json) ? json.optString(name, defaultValue) : defaultValue;
	}

	/**
	 * org.json's optInt also parses numeric strings, so "12" gives 12; a value it cannot convert
	 * gives defaultValue.
	 */
	public static int getInt(JSONObject json, String name, int defaultValue) {
		return isNotEmpty(json) ? json.optInt(name, defaultValue) : defaultValue;
	}
	
	public static long getLong(JSONObject json, String name, long defaultValue) {
		return isNotEmpty(json) ? json.optLong(name, defaultValue) : defaultValue;
	}

	public static double getDouble(JSONObject json, String name, double defaultValue) {
		return isNotEmpty(json) ? json.optDouble(name, defaultValue) : defaultValue;
	}

	public static boolean getBoolean(JSONObject json, String name, boolean defaultValue) {
		return isNotEmpty(json) ? json.optBoolean(name, defaultValue) : defaultValue;
	}

	public static Object getObject(JSONObject json, String name, Object defaultValue) {
		if (isNotEmpty(json)) {
			Object value = json.opt(name);
			if (value != null) {
				defaultValue = value;
			}
		}
		return defaultValue;
	}
}
