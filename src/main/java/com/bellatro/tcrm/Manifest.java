/*
 * String names of the app's custom permissions, kept as constants in a nested permission class so
 * code can refer to them instead of repeating the literal names.
 */
package com.bellatro.tcrm;

/**
 * com.bellatro.tcrm.permission权限申明
 */
public final class Manifest {
    public static final class permission {
        /**
         * 应用程序接收消息权限申明
         */
        public static final String RECEIVE_MSG = "com.bellatro.tcrm.permission.RECEIVE_MSG";
        /**
         * 应用程序接收极光消息权限申明
         */
        public static final String JPUSH_MESSAGE = "com.bellatro.tcrm.permission.JPUSH_MESSAGE";
        /**
         * 应用程序来电切换请求权限申明
         */
        public static final String INCOMING_CALL = "com.bellatro.tcrm.permission.INCOMING_CALL";
    }
}
