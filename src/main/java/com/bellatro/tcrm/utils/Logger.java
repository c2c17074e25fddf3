/*
 * Logging facade whose methods all have empty bodies, so every call is a no-op whatever the debug
 * flag says. Callers can keep their log statements, and output would only appear if these bodies
 * were filled in. validateNull turns a null message into the text "null".
 */
package com.bellatro.tcrm.utils;

import android.content.Context;

/**
 * 输出日志帮助类
 *
 */
public class Logger {

    public static final boolean debug = false;

    public static final String TAG_TIME = "time";
    public static final String TAG_HTTP = "http";

    public static void println(String msg) {
    }

    public static void i(String tag, String msg) {
    }

    public static void d(String tag, String msg) {
    }

    public static void v(String msg) {
        v(null, msg);
    }

    public static void v(String tag, String msg) {
    }

    public static void e(String tag, String msg) {
    }

    public static void t(Context ctx, String msg) {
    }

    private static String validateNull(String msg) {
        return msg == null ? "null" : msg;
    }

    public static void w(String tag, String msg) {
    }

    public static void printStackTrace(Throwable e) {
    }

}
