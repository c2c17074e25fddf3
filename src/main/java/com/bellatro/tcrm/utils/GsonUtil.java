package com.bellatro.tcrm.utils;

import com.google.gson.Gson;

/**
 * JSON 与对象互转
 *
 */
public class GsonUtil {

	private static final Gson GSON = new Gson();

	/**
	 * JSON text to an object of the class; null text gives null.
	 */
	public static <T> T json2obj(String json, Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}

	public static String obj2json(Object obj) {
		return GSON.toJson(obj);
	}
}
