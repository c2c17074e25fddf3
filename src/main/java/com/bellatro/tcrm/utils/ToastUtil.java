package com.bellatro.tcrm.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * ToastUtil 吐丝工具类
 */
public class ToastUtil {

    /**
     * 显示短时提示
     * @param ctx     上下文
     * @param message 信息
     */
    public static void makeText(Context ctx, String message) {
        // Short duration. Toast needs a thread with a Looper, normally the main thread.
        Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示短时提示
     *
     * @param ctx    上下文
     */
    public static void makeText(Context ctx, int resourceId) {
        Toast.makeText(ctx, resourceId, Toast.LENGTH_SHORT).show();
    }
}
