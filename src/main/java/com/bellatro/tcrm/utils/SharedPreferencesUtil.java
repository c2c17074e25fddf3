/*
 * Wraps Android SharedPreferences so callers can store and read String, Long, boolean and int
 * values with one call each, remove a key, or clear everything. getInstance caches one object per
 * name in a static map, but every accessor goes through the private get(Context, int), which opens
 * the file named by SHARE_PREF_FILE_NAME with the given mode. The shorter overloads fill in MODE
 * and a default value, then delegate to the overload that takes an explicit mode. Writes use
 * commit, so they run synchronously and report success as a boolean.
 */
package com.bellatro.tcrm.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * SharedPreferences工具类
 */
public class SharedPreferencesUtil {
    private static String SHARE_PREF_FILE_NAME = "9tong_SharePres";
    private static SharedPreferencesUtil instance;
    /**
     * Cache of instances keyed by the name passed to getInstance; a repeated name returns the same
     * object. It is a plain HashMap with no locking.
     */
    private static Map<String, SharedPreferencesUtil> mSharedPreferencesUtils = new HashMap<String, SharedPreferencesUtil>();
    /**
     * Default mode passed to getSharedPreferences by every overload that takes no explicit mode.
     */
    private static final int MODE = Context.MODE_MULTI_PROCESS;

    private SharedPreferencesUtil() {
    }

    public static final String SHARE_KEY_TABLE = "share_key_table";
    public static final String SHARE_KEY_LOGO_TIME = "logo_time";
    public static final String SHARE_KEY_CHECK_VERSION_TIME = "check_version_time";

    /**
     * Looks the name up in the cache and creates and stores a new instance on a miss. The static
     * field instance is overwritten on each call with whichever object is returned, and the name
     * only picks the cached object.
     */
    public static SharedPreferencesUtil getInstance(String sharePrefName) {
        if (mSharedPreferencesUtils.containsKey(sharePrefName)) {
            instance = mSharedPreferencesUtils.get(sharePrefName);
        } else {
            instance = new SharedPreferencesUtil();
            mSharedPreferencesUtils.put(sharePrefName, instance);
        }
        return instance;
    }

    public static SharedPreferencesUtil getInstance() {
        return getInstance(SHARE_PREF_FILE_NAME);
    }

    private SharedPreferences get(Context context) {
        return get(context, MODE);
    }

    /**
     * The mode parameter shadows the MODE constant, so callers of the four-argument overloads
     * choose the mode here.
     */
    private SharedPreferences get(Context context, int MODE) {
        return context.getSharedPreferences(SHARE_PREF_FILE_NAME, MODE);
    }

    public boolean put(Context context, final String key, String value) {
        return put(context, key, value, MODE);
    }

    public boolean put(Context context, String key, String value, int MODE) {
        final SharedPreferences.Editor editor = get(context, MODE).edit();
        editor.putString(key, value);
        // commit writes synchronously and returns false if the write failed; the put overloads
        // pass that result back.
        return editor.commit();
    }

    /**
     * A missing key yields the empty string rather than null.
     */
    public String getString(Context context, final String key) {
        return getString(context, key, "");
    }

    public String getString(Context context, final String key, final String default_value) {
        return getString(context, key, MODE, default_value);
    }

    public String getString(Context context, final String key, int MODE, final String default_value) {
        return get(context, MODE).getString(key, default_value);
    }

    public boolean put(Context context, final String key, final Long value) {
        return put(context, key, value, MODE);
    }

    public boolean put(Context context, final String key, final Long value, int MODE) {
        final SharedPreferences.Editor editor = get(context, MODE).edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    /**
     * A missing key yields 0.
     */
    public long getLong(Context context, final String key) {
        return getLong(context, key, MODE, 0l);
    }

    public long getLong(Context context, final String key, final long default_value) {
        return getLong(context, key, MODE, default_value);
    }

    public long getLong(Context context, final String key, int MODE, final long default_value) {
        return get(context, MODE).getLong(key, default_value);
    }

    public boolean put(Context context, final String key, final boolean value) {
        return put(context, key, value, MODE);
    }

    public boolean put(Context context, final String key, final boolean value, int MODE) {
        final SharedPreferences.Editor editor = get(context, MODE).edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }


    /**
     * A missing key yields false; the three-argument form lets the caller pick another default.
     */
    public boolean getBool(Context context, final String key) {
        return getBool(context, key, false);
    }

    public boolean getBool(Context context, final String key, final boolean default_value) {
        return getBool(context, MODE, key, default_value);
    }

    /**
     * Argument order differs from getString and getLong: here and in getInt, the mode comes before
     * the key.
     */
    public boolean getBool(Context context, int MODE, final String key, final boolean default_value) {
        return get(context, MODE).getBoolean(key, default_value);
    }

    public boolean put(Context context, final String key, final int value) {
        return put(context, key, value, MODE);
    }

    public boolean put(Context context, final String key, final int value, int MODE) {
        final SharedPreferences.Editor editor = get(context, MODE).edit();
        editor.putInt(key, value);
        return editor.commit();
    }


    /**
     * A missing key yields 0.
     */
    public int getInt(Context context, final String key) {
        return getInt(context, key, 0);
    }

    public int getInt(Context context, final String key, final int default_value) {
        return getInt(context, MODE, key, default_value);
    }

    public int getInt(Context context, int MODE, final String key, final int default_value) {
        return get(context, MODE).getInt(key, default_value);
    }

    public void remove(Context context, String key) {
        remove(context, MODE, key);
    }

    /**
     * Removes one key with a synchronous commit; a key that is absent leaves the stored values as
     * they were.
     */
    public void remove(Context context, int MODE, String key) {
        get(context, MODE).edit().remove(key).commit();
    }

    /**
     * Removes every key in the file opened with the default MODE and returns the commit result.
     */
    public boolean clear(Context context) {
        return get(context).edit().clear().commit();
    }

    /**
     * 名片扫描记录最后版本的时间
     */
    public static void savePicCheckTime(Context context, Long time) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARE_PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
    }
}
