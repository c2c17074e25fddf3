/*
 * Stand-in for the Baidu map SDK's SDKInitializer: it keeps the application context for the
 * search stand-ins (GeoCoder, SuggestionSearch); no native map engine is loaded here.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context sContext;

	public static void initialize(Context context) {
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** The context given to initialize, or null before it. */
	public static Context getContext() {
		return sContext;
	}
}
