/*
 * Builds request URLs for the proxies. A relative endpoint is placed into the server pattern with
 * a ".json" suffix, and every URL gets platform and app-version query parameters read from the
 * installed package.
 */
package com.bellatro.tcrm.net.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.frame.scenes.QiniuUploadHelper;

public abstract class BaseProxy {


    /**
     * 接入的请求服务器基Url地址：系统属性crm.server，未设置时为默认地址（图片、文档和上传地址同此）
     */
    public static String BASE_URL = System.getProperty("crm.server", "http://api.crm.example/");

    /**
     * 图片上传到七牛的Url
     */
    public static String BASE_IMAGE_URL = QiniuUploadHelper.QINIU_URL;
    public static String BASE_WORD_URL = QiniuUploadHelper.QINIU_URL;

    public static final String JSON_SUFFIX=".json";

    /**
     * 接入的请求服务器基Url后的相对地址
     */
    public static String BASE_SERVER_URL = BASE_URL + "%s"+JSON_SUFFIX;

    protected Context mContext = null;

    protected String getRealUrl(String relativeUrl) {
        getVersionName();
        String url;
        Uri uri = Uri.parse(relativeUrl);
        // A URL that already has a scheme is used as given, apart from the appended version query.
        if (uri.isAbsolute()) {
            return addVersionUrl(relativeUrl);
        }
        String endpoint = relativeUrl.replace(JSON_SUFFIX, "");
        url = String.format(BASE_SERVER_URL, endpoint);
        return addVersionUrl(url);
    }

    public String getBaseUrl() {
        getVersionName();
        return addVersionUrl(BASE_URL);
    }

    public String addVersionUrl(String url) {
        // Uses "&" when the URL already has a query, so "a?x=1" becomes
        // "a?x=1&platform=ANDROID&version=..." while "a" becomes "a?platform=ANDROID&version=...".
        return url + (url.contains("?") ? "&" : "?") + "platform=ANDROID&version=" + getVersionName();
    }

    public static String getVersionName() {
        // Stays empty when the package lookup fails, and the version parameter is then sent with
        // no value.
        String localVersionName = "";
        PackageManager packageManager = NoteApplication.getInstance()
                .getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(NoteApplication.getInstance()
                            .getPackageName(),
                    0);
            localVersionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersionName;
    }
}
