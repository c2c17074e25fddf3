/*
 * Runs check-in operations for the signed-in account: posting a new check-in or a sign-out,
 * fetching the list and the types, saving a record locally, and checking the sign-in cooldown.
 * Every request sends the account token and uid as parameters. Posts also send a JSON data map
 * built from a CheckinInfo, and responses reach the caller's HttpCallback through
 * getDefaultHttpResponseHandle. saveCheckin stores the sign-in time in a static field that
 * recheckinValidate reads, so the cooldown covers all instances in the process. The DAO is created
 * in the constructor; if that fails, saveCheckinToLocal returns false.
 */
package com.bellatro.tcrm.checkin.scenes;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.bellatro.tcrm.base.service.BaseScene;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.request.JTHttpProxy;
import com.bellatro.tcrm.net.request.JTHttpRequestParams;
import com.bellatro.tcrm.utils.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 签到scene
 *
 */
public class CheckinScene extends BaseScene {

    private static final String TAG = CheckinScene.class.getSimpleName();
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, the cooldown window.
     */
    private static final int RECHECKIN_SAFE_TIME = 30 * 60 * 1000; // 30分钟重复签到

    private Dao<CheckinInfo, String> checkinDao;
    private Context mContext;
    private JTHttpProxy mProxy;
    /**
     * Static and 0 until the first saveCheckin, so before that the elapsed time is huge and
     * recheckinValidate returns 0.
     */
    private static long checkinTime;

    public CheckinScene(Context context) {
        super(context);
        this.mContext = context;
        mProxy = new JTHttpProxy(context);
        try {
            // On failure the error is only printed and checkinDao stays null, which
            // saveCheckinToLocal checks.
            checkinDao = getDbHelper(context).getDAO(CheckinInfo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 once 30 minutes have passed since the last sign-in. Otherwise it returns the whole
     * minutes elapsed, so any sign-in under a minute ago also yields 0.
     */
    public int recheckinValidate() {

        long checkinTimeOffset = System.currentTimeMillis() - checkinTime;
        int min = 0;
        if (checkinTimeOffset >= RECHECKIN_SAFE_TIME) {
            return 0;
        } else {
            // Example: a sign-in 750,000 ms ago gives 750000 / 1000 / 60 = 12 with integer
            // division.
            min = (int) (checkinTimeOffset / 1000 / 60);
            return min;
        }
    }

    /**
     * 保存签到信息
     */
    public void saveCheckin(final CheckinInfo checkedIn,
                            final HttpCallback callback) {

        // The cooldown time is set before the post and regardless of its result, so a failed
        // upload still starts the 30-minute window.
        checkinTime = checkedIn.signTime;
        savecheckinToRemote(checkedIn, callback);
    }

    /**
     * Returns true only if createOrUpdate reports at least one changed line; a missing DAO or an
     * SQLException gives false.
     */
    public boolean saveCheckinToLocal(CheckinInfo checkedIn) {
        boolean actionState = false;
        if (checkinDao == null) {
            return actionState;
        }
        Dao.CreateOrUpdateStatus status = null;
        try {
            // Auto-commit is turned off on the inherited connection so the write is committed
            // explicitly, or rolled back if it throws.
            checkinDao.setAutoCommit(mConnection, false);
            status = checkinDao.createOrUpdate(checkedIn);
            checkinDao.commit(mConnection);
        } catch (SQLException e) {
            e.printStackTrace();
            status = null;
            try {
                checkinDao.rollBack(mConnection);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        }
        if (status != null && status.getNumLinesChanged() > 0) {
            actionState = true;
        }
        return actionState;
    }

    /**
     * 服务器上保存签到信息
     */
    private void savecheckinToRemote(CheckinInfo checkedIn, HttpCallback callback) {
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());

        Map<String, Object> jsonMap = new HashMap<String, Object>();
        jsonMap.put("id", checkedIn.id);
        // companyId comes from the account, not from the record's own companyId.
        jsonMap.put("companyId", mAccount.getCompanyId());
        // Coordinates are sent as decimal strings, while signTime goes as a number.
        jsonMap.put("latitude", checkedIn.latitude + "");
        jsonMap.put("longitude", checkedIn.longitude + "");
        jsonMap.put("address", checkedIn.address);
        jsonMap.put("businessId", checkedIn.businessId);
        jsonMap.put("signTime", checkedIn.signTime);
        jsonMap.put("detail", checkedIn.detail);
        jsonMap.put("customerId", checkedIn.customerId);
        jsonMap.put("mapType", 1);

        jsonMap.put("addressDetail", checkedIn.addressDetail);
        jsonMap.put("typeId", checkedIn.typeId);
        jsonMap.put("firmId", checkedIn.firmId);

        // picUrl is sent only when imageUrl is non-empty, so the key is absent otherwise.
        if (StringUtils.isNotEmpty(checkedIn.imageUrl)) {
            jsonMap.put("picUrl", checkedIn.imageUrl);
        }

        params.putJsonData("data", jsonMap);
        mProxy.post("checkIn/save", params,
                getDefaultHttpResponseHandle(callback));
    }

    /**
     * 签到退
     */
    public void signoutCheckin(CheckinInfo checkinInfo, HttpCallback callback) {
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        Map<String, Object> jsonMap = new HashMap<String, Object>();
        // The server record is matched by id alone; businessId is not sent on sign-out.
        jsonMap.put("id", checkinInfo.id);
        jsonMap.put("signOutLatitude", checkinInfo.signOutLatitude+"");
        jsonMap.put("signOutLongitude", checkinInfo.signOutLongitude+"");
        jsonMap.put("signOutAddress", checkinInfo.signOutAddress);
        jsonMap.put("signOutDetail", checkinInfo.signOutDetail);
        // signTime is resent with the sign-out data, unchanged from the record.
        jsonMap.put("signTime", checkinInfo.signTime);
        jsonMap.put("signOutAddressDetail", checkinInfo.signOutAddressDetail);
        params.putJsonData("data", jsonMap);
        mProxy.post("checkIn/out", params,
                getDefaultHttpResponseHandle(callback));
    }

    /**
     * Sends no paging or filter parameters, only the token and uid.
     */
    public void getCheckinList(HttpCallback callback) {
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        mProxy.get("checkIn/list", params, getDefaultHttpResponseHandle(callback));
    }
    
    public void getCheckinType(HttpCallback callback) {
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("token", mAccount.getToken());
        params.put("uid", mAccount.getUid());
        mProxy.get("checkIn/typeList", params, getDefaultHttpResponseHandle(callback));
    }

    /**
     * Builds one Address per record and skips any that contains() finds already present, which
     * depends on Address.equals. The list is kept in the order of first appearance.
     */
    protected void callAfterQuerying(List<CheckinInfo> checkedInfos) {
        ArrayList<Address> addresses = new ArrayList<Address>();
        for (CheckinInfo checkinInfo : checkedInfos) {
            Address address = new Address();
            address.setLat(checkinInfo.latitude);
            address.setLon(checkinInfo.longitude);
            address.setAddress(checkinInfo.address);
            if (!addresses.contains(address)) {
                addresses.add(address);
            }
        }
        if (addresses.size() != 1) {
        }
    }

}
