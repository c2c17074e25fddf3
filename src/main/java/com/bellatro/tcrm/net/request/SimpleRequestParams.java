/*
 * Request parameters preloaded with the account's token and uid, plus an optional map sent as JSON
 * under "data".
 */
package com.bellatro.tcrm.net.request;

import android.content.Context;

import com.bellatro.tcrm.app.Account;

import java.util.HashMap;

public class SimpleRequestParams extends JTHttpRequestParams  {

    private HashMap<String, Object> mData;

    /**
     * Private, so instances come only from the factory and always carry token and uid.
     */
    private SimpleRequestParams() {}

    public static SimpleRequestParams getSimpleRequestParams(Context context) {
        SimpleRequestParams params = new SimpleRequestParams();
        Account account = Account.getAccount(context);
        params.put("token", account.getToken());
        params.put("uid", account.getUid());
        return params;
    }

    public void addData(String key, Object value) {
        if (mData == null) {
            mData = new HashMap<String, Object>();
        }
        mData.put(key, value);
    }

    /**
     * Call this after the last addData. If addData was never called, the map is null and no "data"
     * key is added.
     */
    public void commitData() {
        putJsonData("data", mData);
    }

}
