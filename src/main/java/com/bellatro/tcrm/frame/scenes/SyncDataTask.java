/*
 * Runs a two-way sync of the local CRM records with the server. onPreExecute notes whether a
 * network is up. doInBackground then posts one request per record type, built from rows sorted by
 * sync state plus the last sync time saved under per-user, per-version keys. HttpCallback routes
 * each reply by request id to a handler that, for most types, marks uploaded rows synced, applies
 * server deletes, updates and inserts, saves the new sync time and sets a finish flag. Once
 * getAllSynState finds every flag set, dataCallback gets onSuccess; failures reach onFail, and an
 * invalid token signs out and stops later posts.
 */
package com.bellatro.tcrm.frame.scenes;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.app.SyncState;
import com.bellatro.tcrm.app.systemConfig.AppConfig;
import com.bellatro.tcrm.app.systemConfig.BizState;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.biz.scenes.BizRemark;
import com.bellatro.tcrm.biz.scenes.BizScene;
import com.bellatro.tcrm.biz.scenes.Dict;
import com.bellatro.tcrm.biz.scenes.FollowRecord;
import com.bellatro.tcrm.bizcard.scenes.BizCard;
import com.bellatro.tcrm.bizcard.scenes.BizCardConverters;
import com.bellatro.tcrm.bizcard.scenes.BizcardScene;
import com.bellatro.tcrm.checkin.scenes.CheckinInfo;
import com.bellatro.tcrm.contacts.scenes.Comment;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.contacts.scenes.DynaForm;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.contacts.scenes.Opportunity;
import com.bellatro.tcrm.contacts.scenes.StatisticalPhoneInfo;
import com.bellatro.tcrm.db.SharePref;
import com.bellatro.tcrm.firm.scenes.Firm;
import com.bellatro.tcrm.me.scenes.DocumentInfo;
import com.bellatro.tcrm.me.scenes.MeScene;
import com.bellatro.tcrm.me.scenes.PlanInfo;
import com.bellatro.tcrm.me.scenes.ReportInfo;
import com.bellatro.tcrm.me.scenes.TraindocInfo;
import com.bellatro.tcrm.net.DataCallback;
import com.bellatro.tcrm.net.HttpCallbackAdapter;
import com.bellatro.tcrm.net.HttpHelper;
import com.bellatro.tcrm.net.request.JTHttpProxy;
import com.bellatro.tcrm.net.request.JTHttpRequestParams;
import com.bellatro.tcrm.net.request.JTSyncHttpProxy;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.net.response.IHttpResponseHandle;
import com.bellatro.tcrm.permission.model.Department;
import com.bellatro.tcrm.permission.scene.PermissionScene;
import com.bellatro.tcrm.product.scenes.Product;
import com.bellatro.tcrm.product.scenes.ProductScene;
import com.bellatro.tcrm.schedule.scenes.RemindManager;
import com.bellatro.tcrm.task.scenes.Task;
import com.bellatro.tcrm.task.scenes.TaskList;
import com.bellatro.tcrm.task.scenes.TaskScene;
import com.bellatro.tcrm.task.ui.TaskEditActivity;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.GsonUtil;
import com.bellatro.tcrm.utils.HttpUtils;
import com.bellatro.tcrm.utils.ImageManager;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.SharedPreferencesUtil;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.utils.ZipUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared with Integer progress and result types, but no progress is published and doInBackground
 * returns null, so results only leave through dataCallback, sendRequest and the local database. As
 * an AsyncTask an instance executes once, and none of the finish flags below is ever reset, so a
 * new sync needs a new instance.
 */
public class SyncDataTask extends AsyncTask<Void, Integer, Integer> {
    private static final String TAG = SyncDataTask.class.getSimpleName();
    /**
     * Each id is passed to getHttpResponseHandle for one post and selects the matching case in
     * HttpCallback.onHttpSuccess, so the values must stay distinct. A successful reply carrying an
     * id with no case in that switch is accepted and silently ignored, and sets no flag.
     */
    private static final int REQUEST_ID_SYNC_BIZCARD = 1;
    private static final int REQUEST_ID_SYNC_BIZ = 2;
    private static final int REQUEST_ID_SYNC_CUSTOMER = 3;
    private static final int REQUEST_ID_SYNC_TASK = 4;
    private static final int REQUEST_ID_SYNC_REPORT = 5;
    private static final int REQUEST_ID_SYNC_AVATAR = 6;
    private static final int REQUEST_ID_SYNC_BIZ_CARD = 7;
    private static final int REQUEST_ID_SYNC_PRODUCT = 8;
    private static final int REQUEST_ID_SYNC_BIZREMARK = 9;
    private static final int REQUEST_ID_SYNC_CALLRECORD = 10;
    private static final int REQUEST_ID_SYNC_CHECKIN = 11;
    private static final int REQUEST_ID_SYNC_PLAN = 12;
    private static final int REQUEST_ID_SYNC_OPPORTUNITY = 13;
    private static final int REQUEST_ID_SYNC_FORM = 14;
    private static final int REQUEST_ID_SYNC_COMMENT = 15;
    private static final int REQUEST_ID_SYNC_DICT = 16;
    private static final int REQUEST_ID_SYNC_DOCUMENT = 17;
    private static final int REQUEST_ID_SYNC_DYNAFORM = 18;
    private static final int REQUEST_ID_SYNC_TEAMUSER = 19;
    private static final int REQUEST_ID_SYNC_FOLLOWRECORD = 20;
    private static final int REQUEST_ID_SYNC_TRAINDOC = 21;
    private static final int REQUEST_ID_SYNC_BIZ_STATUS = 22;
    private static final int REQUEST_ID_SYNC_BIZ_FORM = 23;
    private static final int REQUEST_ID_SYNC_FIRM = 24;
    private static final int REQUEST_ID_SYNC_TASK_LIST = 25;

    /**
     * Templates for the preference keys that store each type's last server sync time. initKey
     * fills %s with the uid followed directly by the version code, so uid u7 with version code 42
     * yields u742_last_biz_sync_time.
     */
    private static final String LAST_BIZCARD_SYNC_TIME = "%s_last_bizcard_sync_time";
    private static final String LAST_BIZ_SYNC_TIME = "%s_last_biz_sync_time";
    private static final String LAST_CUSTOMER_SYNC_TIME = "%s_last_customer_sync_time";
    private static final String LAST_TASK_SYNC_TIME = "%s_last_task_sync_time";
    private static final String LAST_TASK_LIST_SYNC_TIME = "%s_last_task_list_sync_time";
    private static final String LAST_REPORT_SYNC_TIME = "%s_last_report_sync_time";
    private static final String LAST_PLAN_SYNC_TIME = "%s_last_plan_sync_time";
    private static final String LAST_PRODUCT_SYNC_TIME = "%s_last_product_sync_time";
    private static final String LAST_BIZREMARK_SYNC_TIME = "%s_last_bizremark_sync_time";
    private static final String LAST_CALLPHONE_SYNC_TIME = "%s_last_callphone_sync_time";
    private static final String LAST_CHECKIN_SYNC_TIME = "%s_last_checkin_sync_time";
    private static final String LAST_OPPORTUNITY_SYNC_TIME = "%s_last_opportunity_sync_time";
    private static final String LAST_Comment_SYNC_TIME = "%s_last_comment_sync_time";
    private static final String LAST_Document_SYNC_TIME = "%s_last_DocumentInfo_sync_time";
    private static final String LAST_DynaForm_SYNC_TIME = "%s_last_DynaForm_sync_time";
    private static final String LAST_TEAMUSER_SYNC_TIME = "%s_last_TeamUser_sync_time";
    private static final String LAST_FOLLOWRECORD_SYNC_TIME = "%s_last_FollowRecord_sync_time";
    private static final String LAST_Traindoc_SYNC_TIME = "%s_last_traindoc_sync_time";
    private static final String LAST_BIZ_STATUS_SYNC_TIME = "%s_last_biz_status_sync_time";
    private static final String LAST_BIZ_FORM_SYNC_TIME = "%s_last_biz_form_sync_time";
    private static final String LAST_FORM_SYNC_TIME = "%s_last_form_sync_time";
    private static final String LAST_FIRM_SYNC_TIME = "%s_last_firm_sync_time";

    /**
     * Rebuilt by initKey in every constructor call. Being static, they always hold the keys of the
     * most recently created task, and each sync method and its matching reply handler must read
     * and write the same key for incremental sync to work.
     */
    public static String last_bizcard_sync_key = "";
    public static String last_biz_sync_key = "";
    public static String last_customer_sync_key = "";
    public static String last_firm_sync_key = "";
    public static String last_task_sync_key = "";
    public static String last_task_list_sync_key = "";
    public static String last_report_sync_key = "";
    public static String last_plan_sync_key = "";
    public static String last_product_sync_key = "";
    public static String last_Opportunity_sync_key = "";
    public static String last_Comment_sync_key = "";
    public static String last_Document_sync_key = "";
    public static String last_DynaForm_sync_key = "";
    public static String last_Traindoc_sync_key = "";
    public static String last_Biz_status_sync_key = "";
    public static String last_Biz_form_sync_key = "";
    public static String last_form_sync_key = "";
    public static String last_bizremark_sync_key = "";
    public static String last_sp_sync_key = "";
    public static String last_checkin_sync_key= "";
    public static String last_teamUser_sync_key = "";
    public static String last_followRecord_sync_key = "";
    /**
     * Form-type values stored on DynaForm rows. syncDynaForm and handleDynaFrom only touch type 0
     * rows and hanleBizForm only type 1 rows, so deleting and refilling one set leaves the other
     * set in place.
     */
    public static final int CUSTOMER_FORMTYPE = 0;
    public static final int BIZ_FORMTYPE = 1;
    private Activity mActivity;
    /**
     * Sends every post of this task; one instance serves all requests, and each request gets its
     * own HttpCallback through getHttpResponseHandle.
     */
    private JTSyncHttpProxy mProxy;
    private Gson mGson;
    // 同步联系人 联系人的图像匹配
    private List<File> avatarFileList = new ArrayList<File>();
    /**
     * Holds the business-card photo paths that syncBizcard collects for cards in Add or Update
     * state; uploadBizcardImage zips them, just as uploadAvatarImage zips avatarFileList, which
     * syncCustomer, syncFirm and syncOpportunity fill. Both lists only grow during one run and are
     * never cleared.
     */
    private List<File> bizcardFileList = new ArrayList<File>();
    /**
     * Shared by the reply handlers to turn each reply's data string into a Gson tree before fields
     * are read or mapped with mGson.
     */
    private JsonParser mParser;
    /**
     * Store for the per-type sync times: each sync method reads its key before posting and the
     * matching handler writes the server's time back under it.
     */
    private SharedPreferencesUtil mShared = null;
    private Account mAccount;
    /**
     * Read once from the account in the constructor. It goes into the sync-time keys, several
     * upload maps, the photo folder paths and the base params, so a later account change does not
     * reach a running task.
     */
    private String uid;
    /**
     * One flag per reply type, set only by that type's handler after it has applied a successful
     * reply; getAllSynState needs all eighteen before dataCallback.onSuccess fires. The biz-form,
     * form-package and image-upload replies set no flag, so they never hold up or trigger success.
     */
    private boolean isSyncBizcardFinish;
    private boolean isSyncBizFinish;
    private boolean isSyncCustomerFinish;
    private boolean isSyncFirmFinish;
    private boolean isSyncTaskFinish;
    private boolean isSyncTaskListFinish;
    private boolean isSyncReportFinish;
    private boolean isSyncProductFinish;
    private boolean isSyncBizRemarkFinish;
    private boolean isSyncCallrecordFinish;
    private boolean isSyncPlanFinish;
    private boolean isSyncOpportunityFinsh;
    private boolean isSyncCommentFinsh;
    private boolean isSyncDynaForm;
    private boolean isSyncFollowRecord;
    private boolean isSyncTeamUser;
    private boolean isSyncDictFinsh;
    private boolean isSyncBizStatusFinsh;
    /**
     * Receives onFail for a missing network or a failed request and onSuccess once all flags are
     * set. While it is null those outcomes are dropped, so it has to be set before execute.
     */
    DataCallback dataCallback;
    /**
     * Cleared when a reply reports user.token.invalid. Each sync and upload method except syncForm
     * checks it before posting, so posts built after that point are skipped, and onPostExecute
     * shows a toast when it is false.
     */
    private boolean sendRequest = true;
    /**
     * Set in onPreExecute and read by distributeSyncEvent. It starts false, so no request is
     * posted unless onPreExecute found a network; otherwise dataCallback gets the network error
     * message.
     */
    private boolean network = false;
    /**
     * When true only the firm sync runs, and handleFirm reports success on its own flag, because
     * getAllSynState can never pass when the other requests are not sent.
     */
    private boolean isOnlySyncFirm;

    /**
     * Needs a signed-in account: uid and token come from Account.getAccount, and initKey rebuilds
     * every static key from that uid. The onlySyncFirm argument selects the firm-only path in
     * distributeSyncEvent and the firm-only success check in handleFirm.
     */
    public SyncDataTask(Activity activity, boolean onlySyncFirm) {
        this.mActivity = activity;
        mGson = new Gson();
        mParser = new JsonParser();
        mProxy = new JTSyncHttpProxy(activity);
        mAccount = Account.getAccount(activity);
        mShared = SharedPreferencesUtil.getInstance();
        uid = mAccount.getUid();
        isOnlySyncFirm = onlySyncFirm;
        initKey();
    }

    /**
     * Builds every sync-time key from the uid plus the installed version code, so each app version
     * reads and writes its own set of stored sync times and never sees the times saved by another
     * version.
     */
    private void initKey(){
        PackageInfo info = null;
        try {
            info = NoteApplication.getInstance().getPackageManager().
                    getPackageInfo(NoteApplication.getInstance().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the package info cannot be read, the suffix is the uid alone, e.g.
        // u7_last_biz_sync_time rather than u742_last_biz_sync_time, which is a different key with
        // its own stored time.
        String str = uid;
        if(info != null){
            str = uid+info.versionCode;
        }
        last_bizcard_sync_key = String.format(LAST_BIZCARD_SYNC_TIME, str);
        last_biz_sync_key = String.format(LAST_BIZ_SYNC_TIME, str);
        last_customer_sync_key = String.format(LAST_CUSTOMER_SYNC_TIME, str);
        last_firm_sync_key = String.format(LAST_FIRM_SYNC_TIME, str);
        last_task_sync_key = String.format(LAST_TASK_SYNC_TIME, str);
        last_task_list_sync_key = String.format(LAST_TASK_LIST_SYNC_TIME, str);
        last_report_sync_key = String.format(LAST_REPORT_SYNC_TIME, str);
        last_plan_sync_key = String.format(LAST_PLAN_SYNC_TIME, str);
        last_product_sync_key = String.format(LAST_PRODUCT_SYNC_TIME, str);
        last_bizremark_sync_key = String.format(LAST_BIZREMARK_SYNC_TIME,str);
        last_sp_sync_key = String.format(LAST_CALLPHONE_SYNC_TIME, str);
        last_checkin_sync_key = String.format(LAST_CHECKIN_SYNC_TIME, str);
        last_Opportunity_sync_key = String.format(LAST_OPPORTUNITY_SYNC_TIME,str);
        last_Comment_sync_key = String.format(LAST_Comment_SYNC_TIME,str);
        last_Document_sync_key = String.format(LAST_Document_SYNC_TIME,str);
        last_DynaForm_sync_key = String.format(LAST_DynaForm_SYNC_TIME,str);
        last_teamUser_sync_key = String.format(LAST_TEAMUSER_SYNC_TIME,str);
        last_followRecord_sync_key= String.format(LAST_FOLLOWRECORD_SYNC_TIME,str);
        last_Biz_status_sync_key = String.format(LAST_BIZ_STATUS_SYNC_TIME, str);
        last_Traindoc_sync_key = String.format(LAST_Traindoc_SYNC_TIME,str);
        last_Biz_form_sync_key = String.format(LAST_BIZ_FORM_SYNC_TIME, str);
        last_form_sync_key = String.format(LAST_FORM_SYNC_TIME, str);
    }

    /**
     * Returns null, so onPostExecute always gets a null result; everything this task produces is
     * reported through dataCallback or written locally by the reply handlers.
     */
    @Override
    protected Integer doInBackground(Void... params) {
        distributeSyncEvent();
        return null;
    }

    // 分发同步事件
    private void distributeSyncEvent() {
        // network comes from onPreExecute, which the AsyncTask runs on the UI thread before this
        // method, so the flag is settled by the time it is read here in the background.
        if (network) {
            // In firm-only mode just the firm request is posted; no image lists are filled for
            // upload, because the upload methods are not called on this path.
            if (isOnlySyncFirm) {// 只同步企业
                syncFirm();
            }else{

                // Posts go out in this order. The two image uploads must stay last: syncBizcard,
                // syncCustomer, syncFirm and syncOpportunity fill the file lists they zip, and
                // with an empty list they post nothing.
                syncTeamUser();
                syncBizcard();
                syncBizStatus();
                syncBiz();
                syncBizForm();
                syncCustomer();//联系人
                syncFirm();//企业
                syncTask();//任务
                syncTaskList();
                syncReport();//日报
                syncPlan();
                syncProduct();
                syncBizRemark();
                syncCallrecord();
                syncOpportunity();
                syncForm();
                syncComment();
                syncDict();
                syncDynaForm();
                syncFollowRecord();
                uploadAvatarImage();
                uploadBizcardImage();
            }
        } else{
            // This is the only report of a missing network. dataCallback.onSuccess can then never
            // fire for this task, because no request is posted and so no reply sets a finish flag.
            if (dataCallback != null) {
                dataCallback.onFail(NoteApplication.getInstance().getResources().
                        getString(R.string.error_message_http));
            }
        }
    }

    /**
     * Uploads only follow records whose state is Add; rows in any other state go in no list.
     * handleFollowRecord reads just downloadInsert and sycnTime from the reply, so the uploaded
     * rows are not marked synced by this task.
     */
    private void syncFollowRecord() {
        if (sendRequest) {
            BizScene bizScene = new BizScene(mActivity);
            List<FollowRecord>	followRecords = bizScene.queryFollowRecord();
            long lastSyncTime = mShared.getLong(mActivity, last_followRecord_sync_key);

            Map<String, Object> data = new HashMap<String, Object>();
            List<String> deleteList = new ArrayList<String>();
            List<Map<String, String>> insertList = new ArrayList<Map<String, String>>();

            // A null query result simply sends an empty insertList, so the server still returns
            // its own new records.
            if (followRecords != null) {
                for (FollowRecord followRecord : followRecords) {
                    if (SyncState.Add.getRemark() ==  followRecord.syncState) {
                        Map<String, String> infoMap = getFollowRecordMap(followRecord);
                        insertList.add(infoMap);
                    }

                }
            }
            data.put("insertList", insertList);
            // A stored time of 0 or less leaves lastSyncTime out of the request, and every
            // incremental sync method here follows the same rule; the handler later saves the
            // server's sycnTime under the same key for the next run.
            if (lastSyncTime > 0) {
                data.put("lastSyncTime", lastSyncTime);
            }

            data.put("companyId", mAccount.getCompanyId());
            JTHttpRequestParams params = getHttpParams();
            params.putJsonData("data", data);
            mProxy.post("businessrecord/syncData", params, getHttpResponseHandle(REQUEST_ID_SYNC_FOLLOWRECORD));
        }
    }

    /**
     * Asks for the business-type form fields. Unlike the other methods it sends the stored time
     * under syncTime, and it sends no local rows, since hanleBizForm replaces the whole type-1
     * field set from the reply.
     */
    private void syncBizForm() {
        Logger.d("kami", "syncBizForm");
        if (sendRequest) {
            Map<String, Object> data = new HashMap<String, Object>();
            long lastSyncTime = mShared.getLong(mActivity,last_Biz_form_sync_key);
            if (lastSyncTime > 0) {
                data.put("syncTime", lastSyncTime);
            }
            data.put("companyId", mAccount.getCompanyId());
            JTHttpRequestParams params = getHttpParams();
            params.putJsonData("data",data);
            mProxy.post("business/form/sync",params,getHttpResponseHandle(REQUEST_ID_SYNC_BIZ_FORM));
        }
    }

    /**
     * Requests departments, members and permissions changed since the stored time; only
     * lastSyncTime goes in data, without companyId. The reply is handled on a separate thread by
     * handleTeamUser.
     */
    private void syncTeamUser() {
        if (sendRequest) {
            long lastSyncTime = mShared.getLong(mActivity, last_teamUser_sync_key);
            Map<String, Object> data = new HashMap<String, Object>();
            if (lastSyncTime > 0) {
                data.put("lastSyncTime", lastSyncTime);
            }
            Logger.d("kami","lastSyncTime = " + lastSyncTime);
            JTHttpRequestParams params = getHttpParams();
            params.putJsonData("data", data);
            mProxy.post("team/sync/permission", params, getHttpResponseHandle(REQUEST_ID_SYNC_TEAMUSER));
        }
    }

    /**
     * Sorts each local customer-type form field by syncState: Delete rows send only their id, Add
     * and Update rows send the full map from getDynaFormMap, and Synced rows send their id so the
     * server can compare what the device holds. Rows in any other state go in no list, and all
     * four lists are sent even when empty.
     */
    private void syncDynaForm() {
        if (sendRequest) {
            List<DynaForm> dynaForms =new MeScene(mActivity).queryDynaForm(CUSTOMER_FORMTYPE);
            long lastSyncTime = mShared.getLong(mActivity, last_DynaForm_sync_key);

            Map<String, Object> data = new HashMap<String, Object>();
            List<String> deleteList = new ArrayList<String>();
            List<String> syncedList = new ArrayList<String>();
            List<Map<String, String>> insertList = new ArrayList<Map<String, String>>();
            List<Map<String, String>> updateList = new ArrayList<Map<String, String>>();
            if (dynaForms != null) {
                for (DynaForm dynaForm : dynaForms) {
                    if (SyncState.Delete.getRemark() ==  dynaForm.syncState) {
                        deleteList.add(dynaForm.id);
                    } else if (SyncState.Add.getRemark() ==  dynaForm.syncState) {
                        Map<String, String> infoMap = getDynaFormMap(dynaForm);
                        insertList.add(infoMap);
                    } else if (SyncState.Synced.getRemark() ==  dynaForm.syncState) {
                        syncedList.add(dynaForm.id);
                    } else if (SyncState.Update.getRemark() ==  dynaForm.syncState) {
                        Map<String, String> infoMap = getDynaFormMap(dynaForm);
                        updateList.add(infoMap);
                    }
                }
            }
            data.put("deleteList", deleteList);
            data.put("insertList", insertList);
            if (lastSyncTime > 0) {
                data.put("lastSyncTime", lastSyncTime);
            }
            data.put("syncedList", syncedList);
            data.put("updateList", updateList);
            data.put("companyId", mAccount.getCompanyId());
            JTHttpRequestParams params = getHttpParams();
            params.putJsonData("data", data);
            // The reply goes to handleDynaFrom, which replaces all type-0 fields whenever the
            // server sends at least one.
            mProxy.post("form/getfieldform", params, getHttpResponseHandle(REQUEST_ID_SYNC_DYNAFORM));
        }
    }

    /**
     * Unlike the other sync methods this one has no sendRequest check and builds its own uid and
     * token params instead of calling getHttpParams. handleForm uses the returned key and path to
     * decide whether to download the form package.
     */
    private void syncForm() {
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("uid",mAccount.getUid());
        params.put("token", mAccount.getToken());
        mProxy.post("form/getForm",params,getHttpResponseHandle(REQUEST_ID_SYNC_FORM));
    }

    /**
     * Uploads no product data: the ids of all local products go in syncedList whatever their
     * state, and companyId is sent as its own param rather than inside data. handleProduct applies
     * the server's inserts, updates and deletes.
     */
    private void syncProduct() {
        if (sendRequest) {
            ProductScene proScene = new ProductScene(mActivity);
            List<Product> products = proScene.queryProducts();
            long lastSyncTime = mShared.getLong(mActivity, last_product_sync_key);

            Map<String, Object> data = new HashMap<String, Object>();
            List<String> syncedList = new ArrayList<String>();
            if (products != null) {
                for (Product product : products) {
                    syncedList.add(product.id);
                }
            }

            data.put("syncedList", syncedList);
            if (lastSyncTime > 0) {
                data.put("lastSyncTime", lastSyncTime);
            }

            JTHttpRequestParams params = getHttpParams();
            params.putJsonData("data", data);
            // Placed on the request params, not in the data map, so the server receives it next to
            // uid and token.
            params.put("companyId", mAccount.getCompanyId());
            mProxy.post("product/syncData", params, getHttpResponseHandle(REQUEST_ID_SYNC_PRODUCT));
        }
    }

    private void uploadAvatarImage() {
        if (sendRequest) {
            File avatars = ImageManager.getPhotoFullName("avatar" + File.separator + uid);
            // Needs both the user's avatar folder and at least one collected path. The list holds
            // a path for every customer, firm or opportunity in Add or Update state, whether or
            // not a photo exists at that path.
            if (avatars.exists() && avatarFileList.isEmpty() == false) {
                File avatarZip = null;
                try {
                    // The archive always goes to temp/avatars.zip and is reused across runs; the
                    // parent folder is created when missing, and createNewFile only runs when the
                    // file does not exist yet.
                    File temp = ImageManager.getPhotoFullName("temp");
                    avatarZip = new File(temp, "avatars.zip");
                    File parentFile = avatarZip.getParentFile();
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    if (!avatarZip.exists()) {
                        avatarZip.createNewFile();
                    }
                    // An IOException while creating or zipping is only logged. avatarZip is
                    // already set by then, so the post below still goes out with the file as it
                    // stands.
                    ZipUtils.zipFiles(avatarFileList, avatarZip, "avatars");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                JTHttpRequestParams params = getHttpParams();
                params.put("avatarZipFile", avatarZip);
                // handleUploadAvatar writes the returned picture URLs back onto customer rows by
                // id.
                mProxy.post("customer/uploadAvatarFile", params, getHttpResponseHandle(REQUEST_ID_SYNC_AVATAR));
            }
        }
    }

    private void uploadBizcardImage() {
        if (sendRequest) {
            File avatars = ImageManager.getPhotoFullName("businessCard" + File.separator + uid);
            // Same rule as uploadAvatarImage, with the businessCard folder and the paths
            // syncBizcard collected; the returned URLs go to handleUploadBizCard.
            if (avatars.exists() && bizcardFileList.isEmpty() == false) {
                File bizcardZip = null;
                try {
                    File temp = ImageManager.getPhotoFullName("temp");
                    // Written to temp/bizcard.zip, next to the avatar archive in the same temp
                    // folder.
                    bizcardZip = new File(temp, "bizcard.zip");
                    File parentFile = bizcardZip.getParentFile();
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    if (!bizcardZip.exists()) {
                        bizcardZip.createNewFile();
                    }
                    ZipUtils.zipFiles(bizcardFileList, bizcardZip, "avatars");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                JTHttpRequestParams params = getHttpParams();
                params.put("cardZipFile", bizcardZip);
                mProxy.post("businesscard/uploadCardFile", params, getHttpResponseHandle(REQUEST_ID_SYNC_BIZ_CARD));
            }
        }
    }

    /**
     * Same four-list split as syncDynaForm over every local report; no companyId is added.
     * handleReport marks the uploaded ids synced and then applies the server's changes.
     */
    private void syncReport() {
        if (sendRequest) {

            MeScene meScene = new MeScene(mActivity);
            List<ReportInfo> reports = meScene.queryReport();
            long lastSyncTime = mShared.getLong(mActivity, last_report_sync_key);

            Map<String, Object> data = new HashMap<String, Object>();
            List<String> deleteList = new ArrayList<String>();
            List<String> syncedList = new ArrayList<String>();
            List<Map<String, String>> insertList = new ArrayList<Map<String, String>>();
            List<Map<String, String>> updateList = new ArrayList<Map<String, String>>();
            if (reports != null) {
                for (ReportInfo report : reports) {
                    if (SyncState.Delete.getRemark() ==  report.syncState) {
                        deleteList.add(report.id);
                    } else if (SyncState.Add.getRemark() ==  report.syncState) {
                        Map<String, String> infoMap = getReportMap(report);
                        insertList.add(infoMap);
                    } else if (SyncState.Synced.getRemark() ==  report.syncState) {
                        syncedList.add(report.id);
                    } else if (SyncState.Update.getRemark() ==  report.syncState) {
                        Map<String, String> infoMap = getReportMap(report);
                        updateList.add(infoMap);
                    }
                }
            }

            data.put("deleteList", deleteList);
            data.put("insertList", insertList);
            if (lastSyncTime > 0) {
                data.put("lastSyncTime", lastSyncTime);
            }
            data.put("syncedList", syncedList);
            data.put("updateList", updateList);

            JTHttpRequestParams params = getHttpParams();
            params.putJsonData("data", data);
            mProxy.post("workDaily/sync", params, getHttpResponseHandle(REQUEST_ID_SYNC_REPORT));
        }
    }
    
    /**
     * Same four-list split for daily comments read through MeScene; the reply goes to
     * handleComment, which writes its changes through ContactsScene.
     */
    private void syncComment() {
        if (sendRequest) {
            MeScene meScene = new MeScene(mActivity);
            List<Comment> comments = meScene.queryComment();
            long lastSyncTime = mShared.getLong(mActivity, last_Comment_sync_key);

            Map<String, Object> data = new HashMap<String, Object>();
            List<String> deleteList = new ArrayList<String>();
            List<String> syncedList = new ArrayList<String>();
            List<Map<String, String>> insertList = new ArrayList<Map<String, String>>();
            List<Map<String, String>> updateList = new ArrayList<Map<String, String>>();
            if (comments != null) {
                for (Comment comment : comments) {
                    if (SyncState.Delete.getRemark() ==  comment.syncState) {
                        deleteList.add(comment.id);
                    } else if (SyncState.Add.getRemark() ==  comment.syncState) {
                        Map<String, String> infoMap = getCommenttMap(comment);
                        insertList.add(infoMap);
                    } else if (SyncState.Synced.getRemark() ==  comment.syncState) {
                        syncedList.add(comment.id);
                    } else if (SyncState.Update.getRemark() ==  comment.syncState) {
                        Map<String, String> infoMap = getCommenttMap(comment);
                        updateList.add(infoMap);
                    }
                }
            }

            data.put("deleteList", deleteList);
            data.put("insertList", insertList);
            if (lastSyncTime > 0) {
                data.put("lastSyncTime", lastSyncTime);
            }
            data.put("syncedList", syncedList);
            data.put("updateList", updateList);

            JTHttpRequestParams params = getHttpParams();
            params.putJsonData("data", data);
            mProxy.post("dailyComment/sync", params, getHttpResponseHandle(REQUEST_ID_SYNC_COMMENT));
        }
    }

    /**
     * Same four-list split for work plans; handlePlan applies the reply in the same order as
     * handleReport.
     */
    private void syncPlan() {
        if (sendRequest) {

            MeScene meScene = new MeScene(mActivity);
            List<PlanInfo> plans = meScene.queryPlan();
            long lastSyncTime = mShared.getLong(mActivity, last_plan_sync_key);

            Map<String, Object> data = new HashMap<String, Object>();
            List<String> deleteList = new ArrayList<String>();
            List<String> syncedList = new ArrayList<String>();
            List<Map<String, String>> insertList = new ArrayList<Map<String, String>>();
            List<Map<String, String>> updateList = new ArrayList<Map<String, String>>();
            if (plans != null) {
                for (PlanInfo plan : plans) {
                    if (SyncState.Delete.getRemark() ==  plan.syncState) {
                        deleteList.add(plan.id);
                    } else if (SyncState.Add.getRemark() ==  plan.syncState) {
                        Map<String, String> infoMap = getPlanMap(plan);
                        insertList.add(infoMap);
                    } else if (SyncState.Synced.getRemark() ==  plan.syncState) {
                        syncedList.add(plan.id);
                    } else if (SyncState.Update.getRemark() ==  plan.syncState) {
                        Map<String, String> infoMap = getPlanMap(plan);
                        updateList.add(infoMap);
                    }
                }
            }

            data.put("deleteList", deleteList);
            data.put("insertList", insertList);
            if (lastSyncTime > 0) {
                data.put("lastSyncTime", lastSyncTime);
            }
            data.put("syncedList", syncedList);
            data.put("updateList", updateList);

            JTHttpRequestParams params = getHttpParams();
            params.putJsonData("data", data);
            mProxy.post("workPlan/sync", params, getHttpResponseHandle(REQUEST_ID_SYNC_PLAN));
        }
    }
    
    /**
     * Sends only the company id and no local rows or sync time; handledICT clears the local
     * dictionary and refills it from the reply, so every run downloads the full set.
     */
    private void syncDict() {
        if (sendRequest) {

            Map<String, Object> data = new HashMap<String, Object>();

            data.put("companyId", mAccount.getCompanyId());
            JTHttpRequestParams params = getHttpParams();
            params.putJsonData("data", data);
            mProxy.post("dict/sync", params, getHttpResponseHandle(REQUEST_ID_SYNC_DICT));
        }
    }

    /**
     * Builds one report's upload map. Numeric times go as decimal strings, so a createTime of 42
     * becomes "42". A null report yields null.
     */
    private Map<String, String> getReportMap(ReportInfo report) {
        Map<String, String> infoMap = null;
        if (report == null) {
            infoMap = null;
        } else {
            infoMap = new HashMap<String, String>();
            infoMap.put("id", report.id);
            infoMap.put("uid", report.uid);
            infoMap.put("content", report.getContent());
            infoMap.put("createtime", String.valueOf(report.createTime));
            infoMap.put("updatetime", String.valueOf(report.updateTime));
            infoMap.put("syncTime", String.valueOf(report.syncTime));
            infoMap.put("companyId", report.companyId);
        }

        return infoMap;
    }

    private Map<String, String> getDocumentMap(DocumentInfo document) {
        Map<String, String> infoMap = null;
        if (document == null) {
            infoMap = null;
        } else {
            infoMap = new HashMap<String, String>();
            infoMap.put("id", document.id);
            infoMap.put("docName", document.getDocName());
            infoMap.put("docType", document.getDocType());
            infoMap.put("docUrl", document.getDocUrl());
            infoMap.put("docSize", String.valueOf(document.getDocSize()));
            infoMap.put("createtime", String.valueOf(document.createTime));
            infoMap.put("updatetime", String.valueOf(document.updateTime));
            infoMap.put("syncTime", String.valueOf(document.syncTime));
            infoMap.put("companyId", document.companyId);
        }
        return infoMap;
    }
    
    private Map<String, String> getTraindocMap(TraindocInfo document) {
        Map<String, String> infoMap = null;
        if (document == null) {
            infoMap = null;
        } else {
            infoMap = new HashMap<String, String>();
            infoMap.put("id", document.id);
            infoMap.put("docName", document.getDocName());
            infoMap.put("docType", document.getDocType());
            infoMap.put("docUrl", document.getDocUrl());
            infoMap.put("docSize", String.valueOf(document.getDocSize()));
            infoMap.put("createtime", String.valueOf(document.createTime));
            infoMap.put("updatetime", String.valueOf(document.updateTime));
            infoMap.put("syncTime", String.valueOf(document.syncTime));
            infoMap.put("companyId", document.companyId);
        }
        return infoMap;
    }
    
    /**
     * Builds one form field's upload map; flags and the type are sent as decimal text, so an
     * isEnabled of 1 becomes "1". The formType is not sent, since only type-0 fields are uploaded.
     */
    private Map<String, String> getDynaFormMap(DynaForm dynaForm) {
        Map<String, String> infoMap = null;
        if (dynaForm == null) {
            infoMap = null;
        } else {
            infoMap = new HashMap<String, String>();
            infoMap.put("id", dynaForm.id);
            infoMap.put("fieldName", dynaForm.getFieldName());
            infoMap.put("label", dynaForm.getLabel());
            infoMap.put("type", String.valueOf(dynaForm.getType()));
            infoMap.put("isEmpty", String.valueOf(dynaForm.getIsEmpty()));
            infoMap.put("isDel", String.valueOf(dynaForm.getIsDel()));
            infoMap.put("isEnabled", String.valueOf(dynaForm.getIsEnabled()));
            infoMap.put("syncTime", String.valueOf(dynaForm.syncTime));
            infoMap.put("companyId", dynaForm.companyId);
            infoMap.put("isBase",String.valueOf(dynaForm.getIsBase()));
            infoMap.put("isUse",String.valueOf(dynaForm.getIsUse()));
            infoMap.put("fieldItems",String.valueOf(dynaForm.getFieldItems()));
        }
        return infoMap;
    }
    
    /**
     * Builds one follow record's map. Unlike most maps here it carries no uid, update time or sync
     * time, only createTime next to the record fields.
     */
    private Map<String, String> getFollowRecordMap(FollowRecord followRecord) {
        Map<String, String> infoMap = null;
        if (followRecord == null) {
            infoMap = null;
        } else {
            infoMap = new HashMap<String, String>();
            infoMap.put("id", followRecord.id);
            infoMap.put("followType", String.valueOf(followRecord.getFollowType()));
            infoMap.put("followName", followRecord.getFollowName());
            infoMap.put("recordContent", followRecord.getRecordContent());
            infoMap.put("createUserId", followRecord.getCreateUserId());
            infoMap.put("createUserName", followRecord.getCreateUserName());
            infoMap.put("createTime",String.valueOf(followRecord.createTime));
            infoMap.put("businessId",followRecord.getBusinessId());
            infoMap.put("companyId", followRecord.companyId);
            infoMap.put("address", followRecord.getAddress());
            infoMap.put("picUrl", followRecord.getPicUrl());
        }
        return infoMap;
    }
    
    /**
     * Uses a raw Map, so the puts are not type-checked. dailyTime is turned into text by string
     * concatenation, and no companyId is sent.
     */
    private Map<String, String> getCommenttMap(Comment comment) {
        Map infoMap = null;
        if (comment == null) {
            infoMap = null;
        } else {
            infoMap = new HashMap<String, String>();
            infoMap.put("id", comment.id);
            infoMap.put("uid", comment.uid);
            infoMap.put("dailyId", comment.getDailyId());
            infoMap.put("grade", String.valueOf(comment.getGrade()));
            infoMap.put("comment", comment.getComment());
            infoMap.put("dailyTime", "" + comment.getDailyTime());
            infoMap.put("createtime", String.valueOf(comment.createTime));
            infoMap.put("updatetime", String.valueOf(comment.updateTime));
            infoMap.put("syncTime", String.valueOf(comment.syncTime));
        }

        return infoMap;
    }

    /**
     * Builds one plan's map with the same keys as getReportMap, so the server can treat plans and
     * reports alike.
     */
    private Map<String, String> getPlanMap(PlanInfo plan) {
        Map<String, String> infoMap = null;
        if (plan == null) {
            infoMap = null;
        } else {
            infoMap = new HashMap<String, String>();
            infoMap.put("id", plan.id);
            infoMap.put("uid", plan.uid);
            infoMap.put("content", plan.getContent());
            infoMap.put("createtime", String.valueOf(plan.createTime));
            infoMap.put("updatetime", String.valueOf(plan.updateTime));
            infoMap.put("syncTime", String.valueOf(plan.syncTime));
            infoMap.put("companyId", plan.companyId);
        }

        return infoMap;
    }
    
    private Map<String, String> getDictMap(Dict dict) {
        Map<String, String> infoMap = null;
        if (dict == null) {
            infoMap = null;
        } else {
            infoMap = new HashMap<String, String>();
            infoMap.put("id", dict.id);
            infoMap.put("companyId", dict.companyId);
            infoMap.put("type", dict.companyId);
            infoMap.put("isDel", dict.companyId);
            infoMap.put("name", dict.companyId);
        }

        return infoMap;
    }
    
    /**
     * Same four-list split over every local task; the reply goes to handleTask, which also
     * reschedules task reminders once it has applied the changes.
     */
    private void syncTask() {
        if (sendRequest) {
            TaskScene taskScene = TaskScene.getInstance(mActivity);
            List<Task> tasks = taskScene.queryAllTasks();
            long lastSyncTime = mShared.getLong(mActivity, last_task_sync_key);
            
            Map<String, Object> data = new HashMap<String, Object>();
            List<String> deleteList = new ArrayList<String>();
            List<String> syncedList = new ArrayList<String>();
            List<Map<String, String>> insertList = new ArrayList<Map<String, String>>();
            List<Map<String, String>> updateList = new ArrayList<Map<String, String>>();
            if (tasks != null) {
                for (Task task : tasks) {
                    if (SyncState.Delete.getRemark() ==  task.syncState) {
                        deleteList.add(task.id);
                    } else if (SyncState.Add.getRemark() ==  task.syncState) {
                        Map<String, String> infoMap = getTaskMap(task);
                        insertList.add(infoMap);
                    } else if (SyncState.Synced.getRemark() ==  task.syncState) {
                        syncedList.add(task.id);
                    } else if (SyncState.Update.getRemark() ==  task.syncState) {
                        Map<String, String> infoMap = getTaskMap(task);
                        updateList.add(infoMap);
                    }
                }
            }
            
            data.put("deleteList", deleteList);
            data.put("insertList", insertList);
            if (lastSyncTime > 0) {
                data.put("lastSyncTime", lastSyncTime);
            }
            data.put("syncedList", syncedList);
            data.put("updateList", updateList);
            
            JTHttpRequestParams params = getHttpParams();
            params.putJsonData("data", data);
            mProxy.post("businessTask/syncData", params, getHttpResponseHandle(REQUEST_ID_SYNC_TASK));
        }
    }

    /**
     * Builds one task's map. businessId is an empty string when the task has no related business,
     * and both the remind time and the execute time go as decimal text.
     */
    private Map<String, String> getTaskMap(Task task) {
        Map<String, String> infoMap = null;
        if (task == null) {
            infoMap = null;
        } else {
            infoMap = new HashMap<String, String>();
            infoMap.put("id", task.id);
            infoMap.put("taskDesc", task.getTaskDesc());
            infoMap.put("dutyId", task.getDutyId());
            infoMap.put("executorId", task.getExecutorId());
            infoMap.put("isdel", task.getIsdel());
            infoMap.put("assignId", task.getAssignId());
            Biz biz = task.getRelatedBiz();
            infoMap.put("businessId", biz == null ? "" : biz.id);
            infoMap.put("createtime", String.valueOf(task.createTime));
            infoMap.put("updatetime", String.valueOf(task.updateTime));
            infoMap.put("taskRemindTime", String.valueOf(task.getRemindTime()));
            infoMap.put("taskExecuteTime", String.valueOf(task.getTaskTime()));
            infoMap.put("companyId", task.companyId);
            infoMap.put("CompleteStatus", task.getCompleteStatus());
            infoMap.put("taskListId", task.getTaskListId());
        }

        return infoMap;
    }

    /**
     * Same four-list split over every local task list; handleTaskList applies the reply, and a
     * list deleted on the server also removes its tasks locally.
     */
    private void syncTaskList() {
        if (sendRequest) {
            TaskScene taskScene = TaskScene.getInstance(mActivity);
            List<TaskList> TaskLists = taskScene.getAllTaskLists();
            long lastSyncTime = mShared.getLong(mActivity, last_task_list_sync_key);

            Map<String, Object> data = new HashMap<String, Object>();
            List<String> deleteList = new ArrayList<String>();
            List<String> syncedList = new ArrayList<String>();
            List<Map<String, String>> insertList = new ArrayList<Map<String, String>>();
            List<Map<String, String>> updateList = new ArrayList<Map<String, String>>();
            if (TaskLists != null) {
                for (TaskList taskList : TaskLists) {
                    if (SyncState.Delete.getRemark() ==  taskList.syncState) {
                        deleteList.add(taskList.id);
                    } else if (SyncState.Add.getRemark() ==  taskList.syncState) {
                        Map<String, String> infoMap = getTaskListMap(taskList);
                        insertList.add(infoMap);
                    } else if (SyncState.Synced.getRemark() ==  taskList.syncState) {
                        syncedList.add(taskList.id);
                    } else if (SyncState.Update.getRemark() ==  taskList.syncState) {
                        Map<String, String> infoMap = getTaskListMap(taskList);
                        updateList.add(infoMap);
                    }
                }
            }

            data.put("deleteList", deleteList);
            data.put("insertList", insertList);
            if (lastSyncTime > 0) {
                data.put("lastSyncTime", lastSyncTime);
            }
            data.put("syncedList", syncedList);
            data.put("updateList", updateList);

            JTHttpRequestParams params = getHttpParams();
            params.putJsonData("data", data);
            mProxy.post("businessTask/syncBizListData", params, getHttpResponseHandle(REQUEST_ID_SYNC_TASK_LIST));
        }
    }

    /**
     * Task-list maps carry no companyId or syncTime, only the ids, name, business id and the two
     * times.
     */
    private Map<String, String> getTaskListMap(TaskList taskList) {
        Map<String, String> infoMap = null;
        if (taskList == null) {
            infoMap = null;
        } else {
            infoMap = new HashMap<String, String>();
            infoMap.put("id", taskList.id);
            infoMap.put("name", taskList.getName());
            infoMap.put("uid", taskList.uid);
            infoMap.put("businessId", taskList.getBizId());
            infoMap.put("createtime", String.valueOf(taskList.createTime));
            infoMap.put("updatetime", String.valueOf(taskList.updateTime));
        }

        return infoMap;
    }

    /**
     * Same four-list split over every local business remark; handleBizRemark applies the reply.
     */
    private void syncBizRemark() {
        if (sendRequest) {
            BizScene bizScene = new BizScene(mActivity);
            List<BizRemark> bizRemarks = bizScene.queryAllBizRemarks();
            long lastSyncTime = mShared.getLong(mActivity, last_bizremark_sync_key);
            
            Map<String, Object> data = new HashMap<String, Object>();
            List<String> deleteList = new ArrayList<String>();
            List<String> syncedList = new ArrayList<String>();
            List<Map<String, String>> insertList = new ArrayList<Map<String, String>>();
            List<Map<String, String>> updateList = new ArrayList<Map<String, String>>();
        
            if (bizRemarks != null) {
                for (BizRemark bizRemark : bizRemarks) {
                    if (SyncState.Delete.getRemark() ==  bizRemark.syncState) {
                        deleteList.add(bizRemark.id);
                    } else if (SyncState.Add.getRemark() ==  bizRemark.syncState) {
                        Map<String, String> infoMap = getBizRemarkMap(bizRemark);
                        insertList.add(infoMap);
                    } else if (SyncState.Synced.getRemark() ==  bizRemark.syncState) {
                        syncedList.add(bizRemark.id);
                    } else if (SyncState.Update.getRemark() ==  bizRemark.syncState) {
                        Map<String, String> infoMap = getBizRemarkMap(bizRemark);
                        updateList.add(infoMap);
                    }
                }
            }
            
            data.put("deleteList", deleteList);
            data.put("insertList", insertList);
            if (lastSyncTime > 0) {
                data.put("lastSyncTime", lastSyncTime);
            }
            data.put("syncedList", syncedList);
            data.put("updateList", updateList);
            
            JTHttpRequestParams params = getHttpParams();
            params.putJsonData("data", data);
            mProxy.post("v11/remark/syncData", params, getHttpResponseHandle(REQUEST_ID_SYNC_BIZREMARK));
        }
    }

    /**
     * Expects getBiz() to return a business, since its id is read directly for businessId.
     */
    private Map<String, String> getBizRemarkMap(BizRemark bizRemark) {
        Map<String, String> data = null;
        if (bizRemark == null) {
            data = null;
        } else {
            data = new HashMap<String, String>();
            data.put("id", bizRemark.id);
            data.put("uid", bizRemark.uid);
            data.put("companyId", bizRemark.companyId);
            data.put("createTime", String.valueOf(bizRemark.createTime));
            data.put("updateTime", String.valueOf(bizRemark.updateTime));
            data.put("businessId", bizRemark.getBiz().id);
            data.put("remarkContent", bizRemark.getRemark());
        }
        return data;
    }

    /**
     * Same four-list split over every local customer. Add and Update rows also add their avatar
     * path to avatarFileList, which uploadAvatarImage zips later in the same run.
     */
    private void syncCustomer() {
        if (sendRequest) {
            ContactsScene contactScene = ContactsScene.getInstance(mActivity);
            List<Customer> customers = contactScene.queryAllCustomers();
            long lastSyncTime = mShared.getLong(mActivity, last_customer_sync_key);
            
            Map<String, Object> data = new HashMap<String, Object>();
            List<String> deleteList = new ArrayList<String>();
            List<String> syncedList = new ArrayList<String>();
            List<Map<String, String>> insertList = new ArrayList<Map<String, String>>();
            List<Map<String, String>> updateList = new ArrayList<Map<String, String>>();
            if (customers != null) {
                for (Customer customer : customers) {
                    if (SyncState.Delete.getRemark() ==  customer.syncState) {
                        deleteList.add(customer.id);
                    } else if (SyncState.Add.getRemark() ==  customer.syncState) {
                        addToImageList(avatarFileList, "avatar", uid, customer.id);
                        Map<String, String> infoMap = getCustomerMap(customer);
                        insertList.add(infoMap);
                    } else if (SyncState.Synced.getRemark() ==  customer.syncState) {
                        syncedList.add(customer.id);
                    } else if (SyncState.Update.getRemark() ==  customer.syncState) {
                        addToImageList(avatarFileList, "avatar", uid, customer.id);
                        Map<String, String> infoMap = getCustomerMap(customer);
                        updateList.add(infoMap);
                    }
                }
            }
            
            data.put("deleteList", deleteList);
            data.put("insertList", insertList);
            if (lastSyncTime > 0) {
                data.put("lastSyncTime", lastSyncTime);
            }
            data.put("syncedList", syncedList);
            data.put("updateList", updateList);
            
            JTHttpRequestParams params = getHttpParams();
            params.putJsonData("data", data);
            mProxy.post("v11/customer/sync", params, getHttpResponseHandle(REQUEST_ID_SYNC_CUSTOMER));
        }
    }

    /**
     * Same four-list split over every local firm, with avatar paths collected for Add and Update
     * rows. The insert and update lists hold Map<String, Object> because getFirmMap can add the
     * customer-type list as a non-string value.
     */
    private void syncFirm() {
        if (sendRequest) {
            ContactsScene contactScene = ContactsScene.getInstance(mActivity);
            List<Firm> firms = contactScene.queryAllFirm();
            long lastSyncTime = mShared.getLong(mActivity, last_firm_sync_key);

            Map<String, Object> data = new HashMap<String, Object>();
            List<String> deleteList = new ArrayList<String>();
            List<String> syncedList = new ArrayList<String>();
            List<Map<String, Object>> insertList = new ArrayList<Map<String, Object>>();
            List<Map<String, Object>> updateList = new ArrayList<Map<String, Object>>();
            if (firms != null) {
                for (Firm firm : firms) {
                    if (SyncState.Delete.getRemark() == firm.syncState) {
                        deleteList.add(firm.id);
                    } else if (SyncState.Add.getRemark() == firm.syncState) {
                        addToImageList(avatarFileList, "avatar", uid, firm.id);
                        Map<String, Object> infoMap = getFirmMap(firm);
                        insertList.add(infoMap);
                    } else if (SyncState.Synced.getRemark() == firm.syncState) {
                        syncedList.add(firm.id);
                    } else if (SyncState.Update.getRemark() == firm.syncState) {
                        addToImageList(avatarFileList, "avatar", uid, firm.id);
                        Map<String, Object> infoMap = getFirmMap(firm);
                        updateList.add(infoMap);
                    }
                }
            }

            data.put("deleteList", deleteList);
            data.put("insertList", insertList);
            if (lastSyncTime > 0) {
                data.put("lastSyncTime", lastSyncTime);
            }
            data.put("syncedList", syncedList);
            data.put("updateList", updateList);

            JTHttpRequestParams params = getHttpParams();
            params.putJsonData("data", data);
            mProxy.post("firm/sync", params, getHttpResponseHandle(REQUEST_ID_SYNC_FIRM));
        }
    }

    /**
     * Builds a customer's upload map. uid is this task's uid rather than a field of the customer,
     * and cardPic and nameCardId go out as cardPicUrl and businesscardid.
     */
    public Map<String, String> getCustomerMap(Customer customer) {
        Map<String, String> infoMap = null;
        if (customer == null) {
            infoMap = null;
        } else {
            infoMap = new HashMap<String, String>();
            infoMap.put("id", customer.id);
            infoMap.put("chName", customer.chineseName);
            infoMap.put("enName", customer.getEnglishName());
            infoMap.put("birthday", customer.getBirthday());
            infoMap.put("email1", customer.getEmail1st());
            infoMap.put("email2", customer.getEmail2nd());
            infoMap.put("email3", customer.getEmail3rd());
            infoMap.put("company", customer.company);
            infoMap.put("department", customer.getDepartment());
            infoMap.put("job", customer.getJob());
            infoMap.put("mobilephone", customer.getMobilePhone());
            infoMap.put("homephone", customer.getHomePhone());
            infoMap.put("officephone", customer.getOfficePhone());
            infoMap.put("fax", customer.getFaxPhone());
            infoMap.put("otherphone1st", customer.getOtherPhone1st());
            infoMap.put("otherphone2nd", customer.getOtherPhone2nd());
            infoMap.put("otherphone3rd", customer.getOtherPhone3rd());
            infoMap.put("companywebsite", customer.getCompanyWebsite());
            infoMap.put("companyaddress", customer.getCompanyAddress());
            infoMap.put("remark", customer.getRemark());
            infoMap.put("avatarurl", customer.getAvatarurl());
            infoMap.put("cardPicUrl", customer.cardPic);
            infoMap.put("businesscardid", customer.nameCardId);
            infoMap.put("uid", uid);
            infoMap.put("createtime", String.valueOf(customer.createTime));
            infoMap.put("updatetime", String.valueOf(customer.updateTime));
            infoMap.put("synctime", String.valueOf(customer.syncTime));
            infoMap.put("companyId", customer.companyId);
            infoMap.put("extField",customer.extField);
        }

        return infoMap;
    }

    public Map<String, Object> getFirmMap(Firm firm) {
        Map<String, Object> infoMap = null;
        if (firm == null) {
            infoMap = null;
        } else {
            infoMap = new HashMap<String, Object>();
            infoMap.put("id", firm.id);
            infoMap.put("companyName", firm.getCompanyName());

            // Address, latitude, longitude, address detail and group id are only sent when
            // non-empty, so a firm with an empty address sends no companyaddress key at all rather
            // than an empty value.
            if (!TextUtils.isEmpty(firm.getCompanyAddress())) {
                infoMap.put("companyaddress", firm.getCompanyAddress());
            }

            infoMap.put("remark", firm.getRemark());

            if (!TextUtils.isEmpty(firm.getLatitude())) {
                infoMap.put("latitude", firm.getLatitude() + "");
            }

            if (!TextUtils.isEmpty(firm.getLongitude())) {
                infoMap.put("longitude", firm.getLongitude() + "");
            }

            if (!TextUtils.isEmpty(firm.getCompanyAddressDetail())) {
                infoMap.put("companyAddressDetail", firm.getCompanyAddressDetail());
            }

            if (!TextUtils.isEmpty(firm.getGroupId())) {
                infoMap.put("groupId", firm.getGroupId() + "");
            }

            infoMap.put("uid", uid);
            infoMap.put("createtime", String.valueOf(firm.createTime));
            infoMap.put("updatetime", String.valueOf(firm.updateTime));
            infoMap.put("synctime", String.valueOf(firm.syncTime));
            infoMap.put("companyId", firm.companyId);
            // customerTypeList goes in as the list object itself, which is why this map's values
            // are Object; a null list leaves the key out.
            if (firm.getCustomerTypeList() != null) {
                infoMap.put("customerTypeList", firm.getCustomerTypeList());
            }
        }

        return infoMap;
    }

    /**
     * Same four-list split over every local business; both insert and update maps come from
     * getBizMap, which also looks up each business's related customers.
     */
    private void syncBiz() {
        if (sendRequest) {
            BizScene bizScene = new BizScene(mActivity);
            List<Biz> bizs = bizScene.queryAllBizs();
            long lastSyncTime = mShared.getLong(mActivity,last_biz_sync_key);
            Map<String, Object> data = new HashMap<String, Object>();
            List<String> deleteList = new ArrayList<String>();
            List<String> syncedList = new ArrayList<String>();
            List<Map<String, String>> insertList = new ArrayList<Map<String, String>>();
            List<Map<String, String>> updateList = new ArrayList<Map<String, String>>();
            if (null != bizs) {
                for (Biz biz : bizs) {
                    if(SyncState.Delete.getRemark() == biz.syncState){
                        deleteList.add(biz.id);
                    }else if(SyncState.Add.getRemark() == biz.syncState){
                        Map<String,String> infoMap = getBizMap(biz,bizScene);
                        insertList.add(infoMap);
                    }else if(SyncState.Synced.getRemark() == biz.syncState){
                        syncedList.add(biz.id);
                    }else if(SyncState.Update.getRemark() == biz.syncState){
                        Map<String,String> infoMap = getBizMap(biz,bizScene);
                        updateList.add(infoMap);
                    }
                }
            }

            data.put("deleteList", deleteList);
            data.put("insertList", insertList);
            if(lastSyncTime > 0) {
                data.put("lastSyncTime", lastSyncTime);
            }
            data.put("syncedList", syncedList);
            data.put("updateList", updateList);
            JTHttpRequestParams params = getHttpParams();
            params.putJsonData("data", data);
            mProxy.post("v11/business/syncData", params, getHttpResponseHandle(REQUEST_ID_SYNC_BIZ));
        }
    }

    private Map<String,String> getBizMap(Biz biz,BizScene bizScene){
        if(biz != null){
            Map<String,String> infoMap = new HashMap<String,String>();
            infoMap.put("uid", uid);
            infoMap.put("id", biz.id);
            infoMap.put("bizName", biz.getName());
            infoMap.put("bizMoney", biz.getPrice());
            infoMap.put("important", (biz.isImportant() ? "1" : "0"));
            // Joins the related customer ids with commas and drops the trailing comma: customers
            // c1 and c2 give "c1,c2", and no customers give an empty string. The query result must
            // not be null for the loop.
            String cid = "";
            List<Customer>	customers = bizScene.queryBizRelatedCustomerByBizId(biz.id);
            for(Customer customer : customers){
                cid+=customer.id+",";
            }
            if(cid.endsWith(",")){
                cid = cid.substring(0,cid.length()-1);
            }
            infoMap.put("oldBizstateId", biz.getOldbizState()+"");
            // assignId is always the signed-in user, whatever the business itself stored.
            infoMap.put("assignId", mAccount.getUid());
            infoMap.put("marketId", biz.getMarketId());
            infoMap.put("extField", biz.getExtField());
            infoMap.put("shareUserIds", biz.getShareUserIds());
            infoMap.put("companyId", biz.companyId);
            infoMap.put("cids", cid);
            infoMap.put("bizstateId", String.valueOf(biz.getBizState()));
            infoMap.put("createtime", String.valueOf(biz.createTime));
            infoMap.put("updatetime", String.valueOf(biz.updateTime));
            // synchState carries the row's raw sync state, so the server sees whether the map came
            // from an Add or an Update row.
            infoMap.put("synchState", String.valueOf(biz.syncState));
            return infoMap;
        }
        return null;
    }

    /**
     * Same four-list split over every local business card; Add and Update cards also add their
     * photo path to bizcardFileList for uploadBizcardImage.
     */
    private void syncBizcard() {
        if (sendRequest) {
            BizcardScene bizcardScene = new BizcardScene(mActivity);
            List<BizCard> bizcards = bizcardScene.queryAllBizcard();
            long lastSyncTime = mShared.getLong(mActivity, last_bizcard_sync_key);
            
            Map<String, Object> data = new HashMap<String, Object>();
            List<String> deleteList = new ArrayList<String>();
            List<String> syncedList = new ArrayList<String>();
            List<Map<String, String>> insertList = new ArrayList<Map<String, String>>();
            List<Map<String, String>> updateList = new ArrayList<Map<String, String>>();
            if (bizcards != null) {
                for (BizCard bizCard : bizcards) {
                    if (SyncState.Delete.getRemark() == bizCard.syncState) {
                        deleteList.add(bizCard.id);
                    } else if (SyncState.Add.getRemark() == bizCard.syncState) {
                        addToImageList(bizcardFileList, "businessCard", uid, bizCard.id);
                        Map<String, String> infoMap = getBizCardMap(bizCard);
                        insertList.add(infoMap);
                    } else if (SyncState.Synced.getRemark() == bizCard.syncState) {
                        syncedList.add(bizCard.id);
                    } else if (SyncState.Update.getRemark() == bizCard.syncState) {
                        addToImageList(bizcardFileList, "businessCard", uid, bizCard.id);
                        Map<String, String> infoMap = getBizCardMap(bizCard);
                        updateList.add(infoMap);
                    }
                }
            }
            
            data.put("deleteList", deleteList);
            data.put("insertList", insertList);
            if (lastSyncTime > 0) {
                data.put("lastSyncTime", lastSyncTime);
            }
            data.put("syncedList", syncedList);
            data.put("updateList", updateList);
            
            JTHttpRequestParams params = getHttpParams();
            params.putJsonData("data", data);
            mProxy.post("businesscard/sync", params, getHttpResponseHandle(REQUEST_ID_SYNC_BIZCARD));
        }
    }

    /**
     * Sends companyId and newStatus as plain params, not inside data, and no sync time;
     * handleBizStatus replaces the whole state list in AppConfig with the reply.
     */
    private void syncBizStatus() {
        if (sendRequest) {
            JTHttpRequestParams params = getHttpParams();
            params.put("companyId", Account.getAccount(mActivity).getCompanyId());
            params.put("newStatus", "1");
            mProxy.post("bizstate/syncData", params, getHttpResponseHandle(REQUEST_ID_SYNC_BIZ_STATUS));
        }
    }

    /**
     * The card id is sent under appid, not id, and the row's raw sync state under synchState.
     */
    private Map<String, String> getBizCardMap(BizCard bizCard) {
        Map<String, String> infoMap = null;
        if (bizCard == null) {
            infoMap = null;
        } else {
            infoMap = new HashMap<String, String>();
            infoMap.put("uid", uid);
            infoMap.put("appid", bizCard.id);
            infoMap.put("chName", bizCard.getChineseName());
            infoMap.put("enName", bizCard.getEnglishName());
            infoMap.put("birthday", bizCard.getBirthday());
            infoMap.put("cardUrl", bizCard.getCardPic());
            infoMap.put("email1st", bizCard.getEmailAddress());
            infoMap.put("email2nd", bizCard.getEmail2nd());
            infoMap.put("email3rd", bizCard.getEmail3rd());
            infoMap.put("company", bizCard.getCompany());
            infoMap.put("department", bizCard.getDepartment());
            infoMap.put("job", bizCard.getJob());
            infoMap.put("mobilephone", bizCard.getMobilePhone());
            infoMap.put("homephone", bizCard.getHomePhone());
            infoMap.put("officephone", bizCard.getOfficePhone());
            infoMap.put("fax", bizCard.getFaxPhone());
            infoMap.put("otherPhone1st", bizCard.getOtherPhone1st());
            infoMap.put("otherPhone2nd", bizCard.getOtherPhone2nd());
            infoMap.put("otherPhone3rd", bizCard.getOtherPhone3rd());
            infoMap.put("companyAddress", bizCard.getCompanyAddress());
            
            infoMap.put("createtime", String.valueOf(bizCard.createTime));
            infoMap.put("updatetime", String.valueOf(bizCard.updateTime));
            infoMap.put("synchState", String.valueOf(bizCard.syncState));
        }
        
        return infoMap;
    }

    /**
     * Same four-list split over every local opportunity, with avatar paths collected for Add and
     * Update rows.
     */
    private void syncOpportunity() {
        if (sendRequest) {
            ContactsScene contactScene = ContactsScene.getInstance(mActivity);
            List<Opportunity> opportunitys = contactScene.queryAllOpportunity();
            long lastSyncTime = mShared.getLong(mActivity, last_Opportunity_sync_key);
            
            Map<String, Object> data = new HashMap<String, Object>();
            List<String> deleteList = new ArrayList<String>();
            List<String> syncedList = new ArrayList<String>();
            List<Map<String, String>> insertList = new ArrayList<Map<String, String>>();
            List<Map<String, String>> updateList = new ArrayList<Map<String, String>>();
            if (opportunitys != null) {
                for (Opportunity opportunity : opportunitys) {
                    if (SyncState.Delete.getRemark() ==  opportunity.syncState) {
                        deleteList.add(opportunity.id);
                    } else if (SyncState.Add.getRemark() ==  opportunity.syncState) {
                        addToImageList(avatarFileList, "avatar", uid, opportunity.id);
                        Map<String, String> infoMap = getOpportunityMap(opportunity);
                        insertList.add(infoMap);
                    } else if (SyncState.Synced.getRemark() ==  opportunity.syncState) {
                        syncedList.add(opportunity.id);
                    } else if (SyncState.Update.getRemark() ==  opportunity.syncState) {
                        addToImageList(avatarFileList, "avatar", uid, opportunity.id);
                        Map<String, String> infoMap = getOpportunityMap(opportunity);
                        updateList.add(infoMap);
                    }
                }
            }
            
            data.put("deleteList", deleteList);
            data.put("insertList", insertList);
            if (lastSyncTime > 0) {
                data.put("lastSyncTime", lastSyncTime);
            }
            data.put("syncedList", syncedList);
            data.put("updateList", updateList);
            
            JTHttpRequestParams params = getHttpParams();
            // Added after getHttpParams but before putJsonData, so companyId still lands inside
            // data.
            data.put("companyId", mAccount.getCompanyId());
            params.putJsonData("data", data);
            mProxy.post("resourcePoolog/syncData", params, getHttpResponseHandle(REQUEST_ID_SYNC_OPPORTUNITY));
        }
    }

    /**
     * Builds one opportunity's map; type and operTime are sent as decimal text and uid comes from
     * this task.
     */
    private Map<String, String> getOpportunityMap(Opportunity opportunity) {
        Map<String, String> infoMap = null;
        if (opportunity == null) {
            infoMap = null;
        } else {
            infoMap = new HashMap<String, String>();
            infoMap.put("id", opportunity.id);
            infoMap.put("userName", opportunity.getUserName());
            infoMap.put("englishName", opportunity.getEnglishName());
            infoMap.put("email", opportunity.getEmail());
            infoMap.put("company", opportunity.getCompany());
            infoMap.put("department", opportunity.getDepartment());
            infoMap.put("job", opportunity.getJob());
            infoMap.put("mobile", opportunity.getMobile());
            infoMap.put("companywebsite", opportunity.getCompanyWebsite());
            infoMap.put("companyaddress", opportunity.getCompanyAddress());
            infoMap.put("remark", opportunity.getRemark());
            infoMap.put("avatarurl", opportunity.getAvatarurl());
            infoMap.put("uid", uid);
            infoMap.put("createtime", String.valueOf(opportunity.createTime));
            infoMap.put("updatetime", String.valueOf(opportunity.updateTime));
            infoMap.put("synctime", String.valueOf(opportunity.syncTime));
            infoMap.put("companyId", opportunity.companyId);
            infoMap.put("resourceId", opportunity.getResourceId());
            infoMap.put("customerId", opportunity.getCustomerId());
            infoMap.put("type", String.valueOf(opportunity.getType()));
            infoMap.put("operTime", String.valueOf(opportunity.getOperTime()));
        }

        return infoMap;
    }

    /**
     * Runs on the UI thread before doInBackground, so the network check is done once per task and
     * not repeated for each request.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        network = HttpUtils.isNetworkAvaiable(mActivity);
    }

    /**
     * Sees sendRequest as it stands when doInBackground has returned; only then does a token
     * failure produce the toast telling the user the account is signed in on another device.
     */
    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (!sendRequest) {
            Toast.makeText(mActivity, "您的账号已在其他设备登录", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    /**
     * Base params for nearly every post: uid from the constructor and the account's current token.
     */
    private JTHttpRequestParams getHttpParams() {
        JTHttpRequestParams params = new JTHttpRequestParams();
        params.put("uid", uid);
        params.put("token", mAccount.getToken());

        return params;
    }

    /**
     * Every handle is built as a string type, which is why each handler casts the reply to
     * HttpResponseStringInfo and parses getData() itself.
     */
    private IHttpResponseHandle getHttpResponseHandle(int whichRequest) {
        HttpHelper.ResponseHandlerBuilder builder = new HttpHelper.ResponseHandlerBuilder();
        builder.setBuildType(HttpHelper.BuildType.BUILD_TYPE_STRING);

        return builder.build(new HttpCallback(whichRequest));
    }

    /**
     * One instance per request, holding the id passed to getHttpResponseHandle; its handlers read
     * and write the enclosing task's fields and flags.
     */
    private class HttpCallback extends HttpCallbackAdapter {
        /**
         * Used only by handleForm, to remember the key of the last form package that was fully
         * downloaded.
         */
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance();
        private int requestId;

        public HttpCallback(int requestId) {
            this.requestId = requestId;
        }

        /**
         * Only replies whose isSuccess is true reach a handler; the switch dispatches on the
         * requestId argument.
         */
        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
            if(responseContent.isSuccess()) {
                switch (requestId) {
                    case REQUEST_ID_SYNC_BIZCARD:
                        handleBizcard(responseContent);
                        break;
                    case REQUEST_ID_SYNC_BIZ:
                        handleBiz(responseContent);
                        break;
                    case REQUEST_ID_SYNC_CUSTOMER:
                        handleCustomer(responseContent);
                        break;
                    case REQUEST_ID_SYNC_TASK:
                        handleTask(responseContent);
                        break;
                    case REQUEST_ID_SYNC_REPORT:
                        handleReport(responseContent);
                        break;
                    case REQUEST_ID_SYNC_AVATAR:
                        handleUploadAvatar(responseContent);
                        break;
                    case REQUEST_ID_SYNC_BIZ_CARD:
                        handleUploadBizCard(responseContent);
                        break;
                    case REQUEST_ID_SYNC_PRODUCT:
                        handleProduct(responseContent);
                        break;
                    case REQUEST_ID_SYNC_BIZREMARK:
                        handleBizRemark(responseContent);
                        break;
                    case REQUEST_ID_SYNC_CALLRECORD:
                        handleCallrecord(responseContent);
                        break;
                    case REQUEST_ID_SYNC_PLAN:
                        handlePlan(responseContent);
                        break;
                    case REQUEST_ID_SYNC_OPPORTUNITY:
                        handleOpportunity(responseContent);
                        break;
                    case REQUEST_ID_SYNC_FORM:
                        handleForm(responseContent);
                        break;
                    case REQUEST_ID_SYNC_COMMENT:
                        handleComment(responseContent);
                        break;
                    case REQUEST_ID_SYNC_DICT:
                        handledICT(responseContent);
                        break;
                    case REQUEST_ID_SYNC_DYNAFORM:
                        handleDynaFrom(responseContent);
                        break;
                    case REQUEST_ID_SYNC_TEAMUSER:
                        // handleTeamUser runs on a new thread, so this method returns at once, and
                        // the team-user flag and any onSuccess it triggers come later from that
                        // thread.
                        Thread t = new Thread(){
                            @Override
                            public void run() {
                                handleTeamUser(responseContent);
                                super.run();
                            }
                        };
                        t.start();
                        break;
                    case REQUEST_ID_SYNC_FOLLOWRECORD:
                        handleFollowRecord(responseContent);
                        break;
                    case REQUEST_ID_SYNC_BIZ_STATUS:
                        handleBizStatus(responseContent);
                        break;
                    case REQUEST_ID_SYNC_BIZ_FORM:
                        hanleBizForm(responseContent);
                        break;
                    case REQUEST_ID_SYNC_FIRM:
                        handleFirm(responseContent);
                        break;
                    case REQUEST_ID_SYNC_TASK_LIST:
                        handleTaskList(responseContent);
                        break;
                }
            }else{
                // A reply that arrived but reports failure goes to onHttpFailtrue with a null
                // error, so dataCallback.onFail receives null as the message.
                onHttpFailtrue(requestId, null, responseContent);
            }
        }
        
        /**
         * Replaces every business-type dynamic form field (BIZ_FORMTYPE) with
         * the server's "fieldForm" list. The sync time is saved once the list is applied, also when
         * the list is empty, but not when the local delete fails. optLong gives 0 when
         * "lastSyncTime" is missing, and a stored 0 makes syncBizForm omit syncTime next time.
         */
        private void hanleBizForm(HttpResponseBaseInfo responseContent) {
            if(responseContent.isSuccess()) {
                HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
                String data = info.getData();
                Logger.d("kami",new StringBuilder("hanleBizForm: ").append(data).toString());
                MeScene meScene = new MeScene(mActivity);
                try {
                    // The reply must be a JSON object; a parse failure lands in the catch below,
                    // leaving both the stored fields and the sync time unchanged.
                    JSONObject json = new JSONObject(data);
                    JSONArray jsonArray = json.optJSONArray("fieldForm");
                    long syncTime = json.optLong("lastSyncTime");
                    if(jsonArray != null && jsonArray.length() > 0 ) {
                        int del = meScene.deleteDynaForm(BIZ_FORMTYPE);
                        // A delete result of -1 skips the inserts and the sync time, so the old
                        // fields stay in place and are fetched again next time.
                        if(del != -1){
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                DynaForm bizFrom = new DynaForm();
                                String id = obj.optString("id");
                                // The has() guards keep the defaults, empty text or 0, for fields
                                // the server omits; an object without isUse stores 0.
                                String fieldName = "";if(obj.has("fieldName")){fieldName = obj.optString("fieldName");}
                                String label = "";if(obj.has("label")){label = obj.optString("label");}
                                int type = 0;if(obj.has("type")){type = obj.optInt("type");}
                                int isEmpty = 0;if(obj.has("isEmpty")){isEmpty = obj.optInt("isEmpty");}
                                int isDel = 0;if(obj.has("isDel")){isDel = obj.optInt("isDel");}
                                int isEnabled = 0;if(obj.has("isEnabled")){isEnabled = obj.optInt("isEnabled");}
                                int isBase = 0;if(obj.has("isBase")){isBase = obj.optInt("isBase");}
                                int isUse = 0;if(obj.has("isUse")){isUse = obj.optInt("isUse");}
                                int status = 0;if(obj.has("status")){status = obj.optInt("status");}
                                // optString yields an empty string when companyId or fieldItems is
                                // missing.
                                String companyId = obj.optString("companyId");
                                String fieldItems = obj.optString("fieldItems");
                                bizFrom.id = id;
                                bizFrom.setFieldName(fieldName);
                                bizFrom.setLabel(label);
                                bizFrom.setType(type);
                                bizFrom.setIsEmpty(isEmpty);
                                bizFrom.setIsDel(isDel);
                                bizFrom.setIsEnabled(isEnabled);
                                bizFrom.setIsBase(isBase);
                                bizFrom.setIsUse(isUse);
                                bizFrom.setStatus(status);
                                bizFrom.companyId = companyId;

                                bizFrom.setFormType(BIZ_FORMTYPE);
                                bizFrom.setFieldItems(fieldItems);
                                // Stored as Synced; syncDynaForm does not upload these rows, since
                                // it reads only type-0 fields.
                                bizFrom.syncState = SyncState.Synced.getRemark();
                                meScene.addDynaForm(bizFrom);
                            }
                        } else {
                            return;
                        }

                    }
                    mShared.put(mActivity, last_Biz_form_sync_key, syncTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        /**
         * Only server inserts are applied, each stored as Synced and owned by the signed-in user.
         * The reply has no upload acks here, so this handler leaves the local Add rows as they
         * were.
         */
        private void handleFollowRecord(HttpResponseBaseInfo responseContent) {
            if(responseContent.isSuccess()) {
                HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
                String data = info.getData();
                Logger.d(data, "FollowRecord:" + data);
                JsonObject jsonObject = mParser.parse(data).getAsJsonObject();
                BizScene bizScene = new BizScene(mActivity);

                JsonElement dInsertElement = jsonObject.get("downloadInsert");
                if(dInsertElement != null) {
                    JsonArray downloadInsert = dInsertElement.getAsJsonArray();
                    for(JsonElement element : downloadInsert) {
                        FollowRecord followRecord = mGson.fromJson(element, FollowRecord.class);
                        followRecord.syncState = SyncState.Synced.getRemark();
                        followRecord.uid = mAccount.getUid();
                        bizScene.saveFollowRecordToLocal(followRecord);

                    }
                }

                // The reply must carry sycnTime; without it this call throws before the time or
                // the flag is stored.
                long syncTime = jsonObject.get("sycnTime").getAsLong();
                mShared.put(mActivity, last_followRecord_sync_key, syncTime);
                isSyncFollowRecord = true;
                if (getAllSynState() && dataCallback != null) {
                    dataCallback.onSuccess(null);
                }
            }
        }

        private void handleTeamUser(HttpResponseBaseInfo responseContent) {
            if(responseContent.isSuccess()) {
                HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
                String data = info.getData();
                Logger.d("kami", new StringBuilder("teamUser:").append(data).toString());
                ContactsScene contactScene = ContactsScene.getInstance(mActivity);
                try {
                    // Any exception in this block, including a missing downloadInsert object or a
                    // missing deptList or teamUserList array, is caught and logged. The sync time
                    // is then not saved, but the flag below is still set.
                    JSONObject json = new JSONObject(data);
                    JSONObject jsonload = json.optJSONObject("downloadInsert");
                    // optLong gives 0 when sycnTime is missing, and a stored 0 makes syncTeamUser
                    // leave lastSyncTime out next time.
                    long syncTime = json.optLong("sycnTime");
                    JSONArray depts = jsonload.optJSONArray("deptList");
                    int i = 0;
                    // Departments and members are only replaced when the reply has at least one of
                    // them, so an empty list keeps the local rows.
                    if(depts.length() > 0 ) {
                        contactScene.deleteDeparts();//删除该公司下所有部门
                        List<Department> departs = new ArrayList<Department>();
                        for(i=0;i<depts.length();i++){
                            Department depart = GsonUtil.json2obj(depts.getString(i), Department.class);
                            // A pinyin form of the name is stored to sort departments by.
                            depart.sortDepartName = StringUtils.getPinYin(depart.deptName);
                            departs.add(depart);
                        }
                        contactScene.insertDeparts(departs);
                    }

                    JSONArray teamUser = jsonload.optJSONArray("teamUserList");
                    if(teamUser.length() > 0){
                        contactScene.deleteMember();//删除该公司的所有成员
                        for(i=0;i<teamUser.length();i++){
                            Member member = GsonUtil.json2obj(teamUser.getString(i),Member.class);
                            member.syncState = SyncState.Synced.getRemark();
                            // Members from the server get updateTime equal to createTime, are
                            // marked Synced and owned by the signed-in user.
                            member.updateTime = member.createTime;
                            member.uid = mAccount.getUid();
                            // The member's sort key is the pinyin of the full name, built the same
                            // way as the department sort key above.
                            member.sortName = StringUtils.getPinYin(member.getFullName());
                            //将部门名字存入member。
                            member.setDepart(member.getDepartMentByDB());
                            contactScene.addMember(member);

                        }
                    }
                    JSONArray funcPermissions = jsonload.optJSONArray("funcPermissionList");
                    if(funcPermissions != null){
                        Logger.d("kami", "funcPermissions = " + funcPermissions.toString());
                        // Function permissions are stored as the raw JSON array text whenever the
                        // reply has the list, even an empty one.
                        SharePref.setFunctionPermission(funcPermissions.toString());
                    }

                    JSONObject dataPermissions = jsonload.optJSONObject("dataPermissionList");
                    PermissionScene permissionScene = PermissionScene.getInstance(mActivity);
                    // When the server sends data permissions, the local ones are cleared, rebuilt
                    // from that text and the text is saved; both branches do the same three steps,
                    // in a different order.
                    if(dataPermissions != null) {
                        Logger.d("kami", "dataPermissions = " + dataPermissions.toString());
                        String str = dataPermissions.toString();
                        if(TextUtils.isEmpty(SharePref.getDataPermission())) {
                            permissionScene.clearPermission();
                            SharePref.setDataPermission(str);
                            permissionScene.updateDataPermissions(str);
                        }else {
                            permissionScene.clearPermission();
                            permissionScene.updateDataPermissions(str);
                            SharePref.setDataPermission(str);
                        }
                    }else {
                        // Without new data permissions but with changed departments or members,
                        // the saved permission text is applied again after clearing, if any text
                        // is saved.
                        if(depts.length() > 0 || teamUser.length() > 0) {
                            String dataPermission = SharePref.getDataPermission();
                            if (!TextUtils.isEmpty(dataPermission)) {
                                permissionScene.clearPermission();
                                permissionScene.updateDataPermissions(dataPermission);
                            }
                        }
                    }
                    // The counts are taken from the rebuilt tables, so they reflect this reply's
                    // departments and members.
                    Department rootDepartment = contactScene.queryRootDepartment();
                    int []counts =  contactScene.getAllMemberCount(rootDepartment);
                    int dcount = contactScene.getAllDepartsCount(rootDepartment);
                    // hasPermission is true only when the second count from getAllMemberCount for
                    // the root department is above 1.
                    if (counts[1] >1) {
                        Account.getAccount(mActivity).setHasPermission(true);
                    }else {
                        Account.getAccount(mActivity).setHasPermission(false);
                    }

                    // Saved last inside the try, so the time only advances after everything above
                    // succeeded.
                    mShared.put(mActivity, last_teamUser_sync_key, syncTime);
                }catch (Exception e) {
                    e.printStackTrace();
                }
                isSyncTeamUser = true;
                if (getAllSynState() && dataCallback != null) {
                    dataCallback.onSuccess(null);
                }
            }
        }

        /**
         * Has no isSuccess check of its own and relies on onHttpSuccess. The sync time is saved
         * before the field list is applied, so it is stored even when the delete returns -1 and no
         * fields are inserted.
         */
        private void handleDynaFrom(HttpResponseBaseInfo responseContent) {
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();
            JsonObject jsob = mParser.parse(data).getAsJsonObject();
            long syncTime = jsob.get("lastSyncTime").getAsLong();
            mShared.put(mActivity,last_DynaForm_sync_key,syncTime);
            // fieldForm, and each item's id, companyId and fieldItems, must be present; a missing
            // one throws out of this handler before the flag is set.
            JsonArray jsonArray = jsob.get("fieldForm").getAsJsonArray();
            MeScene meScene = new MeScene(mActivity);
            if(jsonArray != null && jsonArray.size() >0 ) {
                int del = meScene.deleteDynaForm(CUSTOMER_FORMTYPE);
                // A delete result of -1 skips the inserts, so the old type-0 fields stay in place.
                if(del != -1){
                    for (JsonElement jsonElement : jsonArray) {
                        DynaForm dynaForm = new DynaForm();
                        JsonObject obj = jsonElement.getAsJsonObject();
                        String id = obj.get("id").getAsString();
                        String fieldName = "";if(obj.has("fieldName")){fieldName = obj.get("fieldName").getAsString();}
                        String label = "";if(obj.has("label")){label = obj.get("label").getAsString();}
                        int type = 0;if(obj.has("type")){type = obj.get("type").getAsInt();}
                        int isEmpty = 0;if(obj.has("isEmpty")){isEmpty = obj.get("isEmpty").getAsInt();}
                        int isDel = 0;if(obj.has("isDel")){isDel = obj.get("isDel").getAsInt();}
                        int isEnabled = 0;if(obj.has("isEnabled")){isEnabled = obj.get("isEnabled").getAsInt();}
                        int isBase = 0;if(obj.has("isBase")){isBase = obj.get("isBase").getAsInt();}
                        int isUse = 0;if(obj.has("isUse")){isUse = obj.get("isUse").getAsInt();}
                        int status = 0;if(obj.has("status")){status = obj.get("status").getAsInt();}
                        String companyId = obj.get("companyId").getAsString();
                        // toString keeps the element's JSON text, so an array of items is stored
                        // as its JSON form rather than as a plain string.
                        String fieldItems = obj.get("fieldItems").toString();
                        dynaForm.id = id;
                        dynaForm.setFieldName(fieldName);
                        dynaForm.setLabel(label);
                        dynaForm.setType(type);
                        dynaForm.setIsEmpty(isEmpty);
                        dynaForm.setIsDel(isDel);
                        dynaForm.setIsEnabled(isEnabled);
                        dynaForm.setIsBase(isBase);
                        dynaForm.setIsUse(isUse);
                        dynaForm.companyId = companyId;

                        dynaForm.setFormType(CUSTOMER_FORMTYPE);
                        dynaForm.setFieldItems(fieldItems);
                        dynaForm.setStatus(status);
                        dynaForm.syncState = SyncState.Synced.getRemark();
                        meScene.addDynaForm(dynaForm);
                    }
                }

            }
            isSyncDynaForm = true;
            if (getAllSynState() && dataCallback != null) {
                dataCallback.onSuccess(null);
            }

        }

        /**
         * key and path are both required in the reply. Only when the stored form_key is empty or
         * differs from key is the package fetched from BASE_URL plus path.
         */
        private void handleForm(HttpResponseBaseInfo responseContent) {
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();
            JsonObject jsonObject = mParser.parse(data).getAsJsonObject();
            String key = jsonObject.get("key").getAsString();
            String path = jsonObject.get("path").getAsString();
            String mk = sp.getString(mActivity,"form_key","");
            // 表单包的 key 变化时才重新下载
            if(mk.equals("") || !mk.equals(key)) {
                String baseurl = JTHttpProxy.BASE_URL;
                baseurl += path;
                try {
                    // path is appended to BASE_URL as given, so it must supply any separator and
                    // the rest of the file's location.
                    URL url = new URL(baseurl);
                    URLConnection connection = url.openConnection();
                    InputStream is = connection.getInputStream();
                    Logger.e(TAG,is+"---------is");
                    loadFile(is);
                    // form_key is saved only after loadFile returns, so a failed download or unzip
                    // leaves the old key and is retried on the next sync.
                    sp.put(mActivity,"form_key",key);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Writes the stream to Form/dynaForm.zip under the app's files directory, replacing any
         * earlier copy, then unpacks it into the same folder; the zip stays there afterwards.
         */
        private void loadFile(InputStream is) throws IOException {
            String dirName = mActivity.getFilesDir().getPath() + "/Form/";
            File file = new File(dirName);
            if (!file.exists()){
                // mkdir creates just this one level, which is enough because the files directory
                // itself exists.
                file.mkdir();
            }
            String fileName = "dynaForm.zip";
            String newFile = dirName+fileName;
            File f = new File(newFile);
            if (f.exists()){
                f.delete();
            }
            // Copies in 1 KB chunks until read returns -1 at the end of the stream, writing only
            // the len bytes each read filled.
            byte [] bs = new byte[1024];
            OutputStream os = new FileOutputStream(f);
            while (true){
                int len = is.read(bs);
                if (len == -1){
                    break;
                }
                os.write(bs,0,len);
            }
            os.close();
            is.close();
            unZipFile(dirName, newFile);
        }

        /**
         * Reads go through bin, which draws from zin's current entry, so each copy loop ends where
         * that entry ends and getNextEntry moves on to the next one.
         */
        private void unZipFile(String unZipDirName, String zipFilePath) throws IOException {
            ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFilePath));
            BufferedInputStream bin = new BufferedInputStream(zin);
            ZipEntry entry = null;
            while ((entry = zin.getNextEntry()) != null){
                File target = resolveEntry(unZipDirName, entry.getName());
                // Entries that would land outside the target folder are skipped without being
                // read.
                if (target == null){
                    continue;
                }
                if (entry.isDirectory()){
                    // Directory entries only create folders; file entries replace any existing
                    // file of the same name.
                    target.mkdirs();
                }else {
                    File Fout = target;
                    Fout.delete();
                    FileOutputStream out = new FileOutputStream(Fout);
                    BufferedOutputStream bout = new BufferedOutputStream(out);
                    int b = 0;
                    // Copies one byte at a time; the buffered streams on both sides keep this from
                    // becoming one system call per byte.
                    while ((b=bin.read()) != -1){
                        bout.write(b);
                    }
                    bout.close();
                    out.close();
                }
            }
            bin.close();
            zin.close();
        }

        /**
         * Resolves an entry name against the folder with canonical paths and returns null unless
         * the result is the folder itself or lies inside it: with folder /x/Form, entry a/b.json
         * gives /x/Form/a/b.json and is kept, while ../c gives /x/c and is dropped.
         */
        private File resolveEntry(String unZipDirName, String entryName) throws IOException {
            String basePath = new File(unZipDirName).getCanonicalPath();
            File target = new File(unZipDirName, entryName);
            String targetPath = target.getCanonicalPath();
            // The separator is appended before startsWith so that a sibling such as /x/Form2 does
            // not pass as inside /x/Form.
            if (targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator)) {
                return target;
            }
            return null;
        }

        /**
         * Reports every failure to dataCallback first, then looks at the reply's first error.
         * responseContent must be non-null, and a failed reply must carry at least one error for
         * get(0).
         */
        @Override
        public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
            Logger.d("syncStatus", "requestId =" + requestId + ",onHttpFailtrue = " + responseContent.getErrors().toString());

            if (dataCallback != null) {
                // The message is null whenever no Throwable came with the failure, as for a reply
                // that reached onHttpSuccess but reported failure.
                dataCallback.onFail(error != null ? error.getMessage() : null);
            }

            if(!responseContent.isSuccess()){
                List<HttpResponseBaseInfo.Error> errors = responseContent.getErrors();
                HttpResponseBaseInfo.Error e = errors.get(0);
                String id = e.getMessgeId();
                // An invalid token signs the user out and clears sendRequest, so any sync method
                // that runs afterwards posts nothing and onPostExecute can show the toast.
                if("user.token.invalid".equals(id)){
                    MeScene mMeScene = new MeScene(mActivity);
                    mMeScene.signOut(mActivity);
                    sendRequest = false;
                }
            }
        }

        @Override
        public int getRequestId() {
            return requestId;
        }

    }

    /**
     * Applies the business card reply with SyncDataFix's handler, which holds the same logic.
     */
    private void handleBizcard(HttpResponseBaseInfo responseContent) {
        new SyncDataFix(mActivity, false).handleBizcard(responseContent);
        isSyncBizcardFinish = true;
        if (getAllSynState() && dataCallback != null) {
            dataCallback.onSuccess(null);
        }
    }

    /**
     * The reply data is a JSON array of BizState objects, which replaces the whole list held by
     * AppConfig.
     */
    private void handleBizStatus(HttpResponseBaseInfo responseContent) {
        if (responseContent.isSuccess()) {
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String json = info.getData();
            // The TypeToken keeps the element type, so Gson builds BizState objects rather than
            // generic maps.
            List<BizState> bizStates = new Gson().fromJson(json, new TypeToken<List<BizState>>(){}.getType());
            AppConfig config = AppConfig.getInstance(mActivity);
            config.setBizStates(bizStates);
            isSyncBizStatusFinsh = true;
            if (getAllSynState() && dataCallback != null) {
                dataCallback.onSuccess(null);
            }
        }
    }

    /**
     * Applies server inserts, then updates, then deletes by id. There are no upload acks because
     * syncProduct uploads no product data. Each section that is present must be an array.
     */
    private void handleProduct(HttpResponseBaseInfo responseContent) {
        if (responseContent.isSuccess()) {
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();
            Logger.d(TAG, data);
            
            JsonObject jsonObject = mParser.parse(data).getAsJsonObject();
            
            JsonElement insertElement = jsonObject.get("downloadInsert");
            if (insertElement != null) {
                ProductScene productScene = new ProductScene(mActivity);
                JsonArray uploadInsert = insertElement.getAsJsonArray();
                for (JsonElement element : uploadInsert) {
                    JsonObject insert = element.getAsJsonObject();
                    Product product = mGson.fromJson(insert, Product.class);
                    productScene.addProduct(product);
                }
            }
            
            JsonElement updateElement = jsonObject.get("downloadUpdate");
            if (updateElement != null) {
                ProductScene productScene = new ProductScene(mActivity);
                JsonArray uploadupdate = updateElement.getAsJsonArray();
                for (JsonElement element : uploadupdate) {
                    JsonObject update = element.getAsJsonObject();
                    Product product = mGson.fromJson(update, Product.class);
                    productScene.updateProduct(product);
                }
            }
            
            JsonElement deleteElement = jsonObject.get("downloadDelete");
            if (deleteElement != null) {
                ProductScene productScene = new ProductScene(mActivity);
                JsonArray deletes = deleteElement.getAsJsonArray();
                for (JsonElement element : deletes) {
                    String productId = element.getAsString();
                    productScene.deleteProduct(productId);
                }
            }
            
            // The new time is saved only after all three sections were applied.
            long syncTime = jsonObject.get("sycnTime").getAsLong();
            mShared.put(mActivity, last_product_sync_key, syncTime);
            isSyncProductFinish = true;
            if (getAllSynState() && dataCallback != null) {
                dataCallback.onSuccess(null);
            }
        }
    }

    /**
     * Only server inserts are applied, each stored as Synced; this handler does not mark the
     * records the device uploaded.
     */
    private void handleCallrecord(HttpResponseBaseInfo responseContent) {
        if (responseContent.isSuccess()) {
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();
            Logger.d(TAG, data);
            
            JsonObject jsonObject = mParser.parse(data).getAsJsonObject();
            
            JsonElement insertElement = jsonObject.get("downloadInsert");
            if (insertElement != null) {
                ContactsScene contactsScene = ContactsScene.getInstance(mActivity);
                JsonArray uploadInsert = insertElement.getAsJsonArray();
                for (JsonElement element : uploadInsert) {
                    JsonObject insert = element.getAsJsonObject();
                    StatisticalPhoneInfo sp = mGson.fromJson(insert, StatisticalPhoneInfo.class);
                    sp.syncState = SyncState.Synced.getRemark();
                    contactsScene.saveStatisticalPhoneToLocal(sp);
                }
            }

            long syncTime = jsonObject.get("sycnTime").getAsLong();
            mShared.put(mActivity, last_sp_sync_key, syncTime);
            isSyncCallrecordFinish = true;
            if (getAllSynState() && dataCallback != null) {
                dataCallback.onSuccess(null);
            }
        }
    }

    /**
     * Works in a fixed order: upload acks for updates and inserts mark those ids Synced, then
     * server deletes, then server updates and inserts, then the new sync time and the business
     * reminders.
     */
    private void handleBiz(HttpResponseBaseInfo responseContent) {
        if(responseContent.isSuccess()) {
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();
            JsonObject jsonObject = mParser.parse(data).getAsJsonObject();
            BizScene bizScene = new BizScene(mActivity);

            JsonElement updateElement = jsonObject.get("uploadUpdate");
            if(updateElement != null) {
                JsonArray uploadUpdate = updateElement.getAsJsonArray();
                for(JsonElement element : uploadUpdate) {
                    JsonObject update = element.getAsJsonObject();
                    JsonElement idElement = update.get("id");
                    // Acks without an id are skipped; for the rest a Biz holding only the id and
                    // the Synced state is passed to updateBiz.
                    if (idElement != null) {
                        String id = idElement.getAsString();
                        Biz biz = new Biz();
                        biz.id = id;
                        biz.syncState = SyncState.Synced.getRemark();
                        bizScene.updateBiz(biz);
                    }
                }
            }

            JsonElement insertElement = jsonObject.get("uploadInsert");
            if(insertElement != null) {
                JsonArray uploadInsert = insertElement.getAsJsonArray();
                for(JsonElement element : uploadInsert) {
                    JsonObject insert = element.getAsJsonObject();
                    JsonElement idElement = insert.get("id");
                    if(idElement != null) {
                        String id = idElement.getAsString();
                        Biz card = new Biz();
                        card.id = id;
                        card.syncState = SyncState.Synced.getRemark();
                        bizScene.updateBiz(card);
                    }
                }
            }

            JsonElement deleteElement = jsonObject.get("downloadDelete");
            if (deleteElement != null) {
                JsonArray downloadDelete = deleteElement.getAsJsonArray();
                for (JsonElement element : downloadDelete) {
                    String id = element.getAsString();
                    bizScene.deleteBizById(id);
                }
            }

            JsonElement dUpdateElement = jsonObject.get("downloadUpdate");
            if (dUpdateElement != null) {
                JsonArray downloadUpdate = dUpdateElement.getAsJsonArray();
                for (JsonElement element : downloadUpdate) {
                    // The related customers and products are saved from the cids and productIds
                    // fields of the same JSON element before the business itself is written.
                    Biz biz = mGson.fromJson(element, Biz.class);
                    addBizCustomer(element, bizScene, biz);
                    addBizProducts(element, bizScene, biz);
                    biz.syncState = SyncState.Synced.getRemark();
                    bizScene.updateBiz(biz);
                }
            }

            JsonElement dInsertElement = jsonObject.get("downloadInsert");
            if (dInsertElement != null) {
                JsonArray downloadInsert = dInsertElement.getAsJsonArray();
                for (JsonElement element : downloadInsert) {
                    Biz biz = mGson.fromJson(element, Biz.class);
                    addBizCustomer(element, bizScene, biz);
                    addBizProducts(element, bizScene, biz);
                    biz.syncState = SyncState.Synced.getRemark();
                    bizScene.addBiz(biz);
                }
            }

            long syncTime = jsonObject.get("sycnTime").getAsLong();
            mShared.put(mActivity, last_biz_sync_key, syncTime);
            isSyncBizFinish = true;
            // Business reminders are rescheduled after every applied reply, whether or not
            // anything changed.
            RemindManager.remindEventAtTimeBiz(mActivity);
            if (getAllSynState() && dataCallback != null) {
                dataCallback.onSuccess(null);
            }
        }
    }

    /**
     * Turns the comma list in cids into customer stubs and saves the links: cids "c1,c2" gives two
     * customers with ids c1 and c2, both stamped with the current time. An empty or missing cids
     * saves nothing, and a SQLException is only logged.
     */
    private void addBizCustomer(JsonElement element, BizScene bizScene, Biz biz) {
        if (element.getAsJsonObject().get("cids") != null) {
            String customerIds = element.getAsJsonObject().get("cids").getAsString();
            long syncTime = System.currentTimeMillis();
            if (!TextUtils.isEmpty(customerIds)) {
                String[] cIdArray = customerIds.split(",");
                ArrayList<Customer> customers = new ArrayList<Customer>();
                for (String cid : cIdArray) {
                    Customer customer = new Customer();
                    customer.id = cid;
                    customer.syncTime = syncTime;
                    customers.add(customer);
                }
                biz.setCustomers(customers);
                try {
                    bizScene.saveBizCustomer(biz, uid);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Needs all three comma lists, matched by position: ids "p1,p2", nums "3,1" and moneys
     * "10.5,2" give p1 with size 3 and money 10.5, and p2 with size 1 and money 2.0. The nums and
     * moneys lists need at least as many entries as ids, and each must parse as a number, or this
     * throws.
     */
    private void addBizProducts(JsonElement element, BizScene bizScene, Biz biz) {
        if (element.getAsJsonObject().get("productIds") != null && element.getAsJsonObject().get("productNums") != null
                && element.getAsJsonObject().get("productMoneys") != null) {

            String productIds_json = element.getAsJsonObject().get("productIds").getAsString();
            String productNums_json = element.getAsJsonObject().get("productNums").getAsString();
            String productMoneys_json = element.getAsJsonObject().get("productMoneys").getAsString();
            long syncTime = System.currentTimeMillis();
            if (!TextUtils.isEmpty(productIds_json)) {
                String[] cIdArray = productIds_json.split(",");
                String[] cNumArray = productNums_json.split(",");
                String[] cMoneyArray = productMoneys_json.split(",");
                ArrayList<Product> products = new ArrayList<Product>();
                for (int i = 0; i < cIdArray.length; i++) {
                    Product product = new Product();
                    product.id = cIdArray[i];
                    product.setSize(Integer.parseInt(cNumArray[i]));
                    product.setMoney(Double.parseDouble(cMoneyArray[i]));
                    product.syncTime = syncTime;
                    products.add(product);
                }
                biz.setProducts(products);
                try {
                    bizScene.saveBizProduct(biz, uid);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The reply is a JSON array of objects with id and avatarPicUrl; each URL is written to the
     * cardPic column of the card with that id.
     */
    public void handleUploadBizCard(HttpResponseBaseInfo responseContent) {
        if (responseContent.isSuccess()) {
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();
            Logger.d(TAG, data);
            
            JsonArray jsonArray = mParser.parse(data).getAsJsonArray();
            
            BizcardScene bizcardScene = new BizcardScene(mActivity);
            for (JsonElement jsonElement : jsonArray) {
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                String id = jsonObject.get("id").getAsString();
                String bizcardUrl = jsonObject.get("avatarPicUrl").getAsString();
                Map<String, String> columns = new HashMap<String, String>();
                columns.put("cardPic", bizcardUrl);
                bizcardScene.updateBizCardColumnsById(columns, id);
            }
        }
    }

    /**
     * Same reply shape as handleUploadBizCard; each URL goes to the avatarUrl column of the
     * customer row with that id.
     */
    public void handleUploadAvatar(HttpResponseBaseInfo responseContent) {
        if (responseContent.isSuccess()) {
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();
            
            JsonArray jsonArray = mParser.parse(data).getAsJsonArray();
            
            ContactsScene contactsScene = ContactsScene.getInstance(mActivity);
            for (JsonElement jsonElement : jsonArray) {
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                String id = jsonObject.get("id").getAsString();
                String avatarUrl = jsonObject.get("avatarPicUrl").getAsString();
                Map<String, String> columns = new HashMap<String, String>();
                columns.put("avatarUrl", avatarUrl);
                contactsScene.updateCustomerColumnsById(columns, id);
            }
        }
    }

    /**
     * Works in the same fixed order as handleBiz: acks mark uploaded ids Synced, then server
     * deletes, updates and inserts, then the sync time and the flag.
     */
    public void handleReport(HttpResponseBaseInfo responseContent) {
        if (responseContent.isSuccess()) {
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();
            Logger.d(TAG, data);
            
            JsonObject jsonObject = mParser.parse(data).getAsJsonObject();
            
            MeScene meScene = new MeScene(mActivity);

            // 上传了修改或者添加的报告
            JsonElement updateElement = jsonObject.get("uploadUpdate");
            if (updateElement != null) {
                for (JsonElement element : updateElement.getAsJsonArray()) {
                    JsonObject update = element.getAsJsonObject();
                    String id = update.get("id").getAsString();
                    Map<String, Object> updateColumns = new HashMap<String, Object>();
                    updateColumns.put("syncState", SyncState.Synced.getRemark());
                    meScene.updateReportColumnsById(updateColumns, id);
                }
            }

            JsonElement insertElement = jsonObject.get("uploadInsert");
            if (insertElement != null) {
                for (JsonElement element : insertElement.getAsJsonArray()) {
                    JsonObject insert = element.getAsJsonObject();
                    String id = insert.get("id").getAsString();
                    Map<String, Object> updateColumns = new HashMap<String, Object>();
                    updateColumns.put("syncState", SyncState.Synced.getRemark());
                    meScene.updateReportColumnsById(updateColumns, id);
                }
            }
            
            // Server deletes run before the downloaded updates and inserts, so an id listed in
            // both ends up written back.
            JsonElement deleteElement = jsonObject.get("downloadDelete");
            if (deleteElement != null) {
                for (JsonElement element : deleteElement.getAsJsonArray()) {
                    String id = element.getAsString();
                    meScene.deleteReportById(id);
                }
            }
            
            JsonElement dUpdateElement = jsonObject.get("downloadUpdate");
            if (dUpdateElement != null) {
                for (JsonElement element : dUpdateElement.getAsJsonArray()) {
                    ReportInfo report = mGson.fromJson(element, ReportInfo.class);
                    report.syncState = SyncState.Synced.getRemark();
                    meScene.updateReport(report);
                }
            }
            
            JsonElement dInsertElement = jsonObject.get("downloadInsert");
            if (dInsertElement != null) {
                for (JsonElement element : dInsertElement.getAsJsonArray()) {
                    ReportInfo report = mGson.fromJson(element, ReportInfo.class);
                    report.syncState = SyncState.Synced.getRemark();
                    meScene.addReport(report);
                }
            }
            
            long syncTime = jsonObject.get("sycnTime").getAsLong();
            mShared.put(mActivity, last_report_sync_key, syncTime);
            isSyncReportFinish = true;
            if (getAllSynState() && dataCallback != null) {
                dataCallback.onSuccess(null);
            }
        }
    }
    
    /**
     * Same steps as handleReport, applied to plans, with the time saved under the plan key.
     */
    private void handlePlan(HttpResponseBaseInfo responseContent) {
        if (responseContent.isSuccess()) {
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();
            Logger.d(TAG, data);
            
            JsonObject jsonObject = mParser.parse(data).getAsJsonObject();
            
            MeScene meScene = new MeScene(mActivity);

            // 上传了修改或者添加的计划
            JsonElement updateElement = jsonObject.get("uploadUpdate");
            if (updateElement != null) {
                for (JsonElement element : updateElement.getAsJsonArray()) {
                    JsonObject update = element.getAsJsonObject();
                    String id = update.get("id").getAsString();
                    Map<String, Object> updateColumns = new HashMap<String, Object>();
                    updateColumns.put("syncState", SyncState.Synced.getRemark());
                    meScene.updatePlanColumnsById(updateColumns, id);
                }
            }

            JsonElement insertElement = jsonObject.get("uploadInsert");
            if (insertElement != null) {

                for (JsonElement element : insertElement.getAsJsonArray()) {
                    JsonObject insert = element.getAsJsonObject();
                    String id = insert.get("id").getAsString();
                    Map<String, Object> updateColumns = new HashMap<String, Object>();
                    updateColumns.put("syncState", SyncState.Synced.getRemark());
                    meScene.updatePlanColumnsById(updateColumns, id);
                }
            }
            
            JsonElement deleteElement = jsonObject.get("downloadDelete");
            if (deleteElement != null) {

                for (JsonElement element : deleteElement.getAsJsonArray()) {
                    String id = element.getAsString();
                    meScene.deletePlanById(id);
                }
            }
            
            JsonElement dUpdateElement = jsonObject.get("downloadUpdate");
            if (dUpdateElement != null) {

                for (JsonElement element : dUpdateElement.getAsJsonArray()) {
                    PlanInfo plan = mGson.fromJson(element, PlanInfo.class);
                    plan.syncState = SyncState.Synced.getRemark();
                    meScene.updatePlan(plan);
                }
            }
            
            JsonElement dInsertElement = jsonObject.get("downloadInsert");
            if (dInsertElement != null) {

                for (JsonElement element : dInsertElement.getAsJsonArray()) {
                    PlanInfo plan = mGson.fromJson(element, PlanInfo.class);
                    plan.syncState = SyncState.Synced.getRemark();
                    meScene.addPlan(plan);
                }
            }
            
            long syncTime = jsonObject.get("sycnTime").getAsLong();
            mShared.put(mActivity, last_plan_sync_key, syncTime);
            isSyncPlanFinish = true;
            if (getAllSynState() && dataCallback != null) {
                dataCallback.onSuccess(null);
            }
        }
    }
    
    /**
     * Runs without its own isSuccess check. The whole local dictionary is cleared first, then
     * refilled from the arrays under the keys "4" through "8"; a missing key is skipped. No sync
     * time is stored.
     */
    private void handledICT(HttpResponseBaseInfo responseContent) {
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();
            
            JsonObject jsonObject = mParser.parse(data).getAsJsonObject();
            
            MeScene meScene = new MeScene(mActivity);

            meScene.cleanDict();
            
            for (int i = 4; i < 9; i++) {
                JsonElement element = jsonObject.get(String.valueOf(i));
                if (element != null) {
                    JsonArray insert = element.getAsJsonArray();
                    for (JsonElement ele : insert) {
                        Dict dict = mGson.fromJson(ele, Dict.class);
                        dict.syncState = SyncState.Synced.getRemark();
                        meScene.addDict(dict);
                    }
                }
                
            }
            isSyncDictFinsh = true;
            if (getAllSynState() && dataCallback != null) {
                dataCallback.onSuccess(null);
            }
    }
    
    /**
     * Same fixed order as handleReport; each server task also gets its related business and remind
     * selection before it is saved, and task reminders are rescheduled at the end.
     */
    public void handleTask(HttpResponseBaseInfo responseContent) {
        Logger.e("kami", "handleTask");
        if (responseContent.isSuccess()) {
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();
            
            JsonObject jsonObject = mParser.parse(data).getAsJsonObject();
            
            TaskScene taskScene = TaskScene.getInstance(mActivity);

            JsonElement updateElement = jsonObject.get("uploadUpdate");
            if (updateElement != null) {
                JsonArray uploadUpdate = updateElement.getAsJsonArray();
                for (JsonElement element : uploadUpdate) {
                    JsonObject update = element.getAsJsonObject();
                    String id = update.get("id").getAsString();
                    Map<String, Object> updateColumns = new HashMap<String, Object>();
                    updateColumns.put("syncState", SyncState.Synced.getRemark());
                    taskScene.updateTaskColumnsById(updateColumns, id);
                }
            }
            
            JsonElement insertElement = jsonObject.get("uploadInsert");
            if (insertElement != null) {
                JsonArray uploadInsert = insertElement.getAsJsonArray();
                for (JsonElement element : uploadInsert) {
                    JsonObject insert = element.getAsJsonObject();
                    String id = insert.get("id").getAsString();
                    Map<String, Object> updateColumns = new HashMap<String, Object>();
                    updateColumns.put("syncState", SyncState.Synced.getRemark());
                    taskScene.updateTaskColumnsById(updateColumns, id);
                }
            }
            
            JsonElement deleteElement = jsonObject.get("downloadDelete");
            if (deleteElement != null) {
                JsonArray downloadDelete = deleteElement.getAsJsonArray();
                for (JsonElement element : downloadDelete) {
                    String id = element.getAsString();
                    taskScene.deleteTaskById(id);
                }
            }
            
            JsonElement dUpdateElement = jsonObject.get("downloadUpdate");
            if (dUpdateElement != null) {
                JsonArray downloadUpdate = dUpdateElement.getAsJsonArray();
                for (JsonElement element : downloadUpdate) {
                    Task task = mGson.fromJson(element, Task.class);
                    Biz relatedBiz = getRelatedBiz(element);
                    task.setRelatedBiz(relatedBiz);
                    // The gap between execute time and remind time picks the remind option: a task
                    // time of 5000 and a remind time of 2000 give 3000, the index of the
                    // REMIND_OFFSET entry equal to 3000, or 0 if none matches.
                    task.setSelectedRemind(getRemindSelection(task.getTaskTime() - task.getRemindTime()));
                    task.syncState = SyncState.Synced.getRemark();
                    taskScene.updateTask(task);
                }
            }

            JsonElement dInsertElement = jsonObject.get("downloadInsert");
            if (dInsertElement != null) {
                JsonArray downloadInsert = dInsertElement.getAsJsonArray();
                Logger.d("kami", "task downloadInsert = " + downloadInsert.toString() + ",size = " + downloadInsert.size());
                for(int i = 0; i< downloadInsert.size(); i++){
                    JsonElement element = downloadInsert.get(i);
                    // Each inserted task is parsed and saved in its own try, so one bad element is
                    // logged and the rest still go in; updates have no such guard.
                    try
                    {
                    Task task = mGson.fromJson(element, Task.class);
                        Logger.d("kami", "task = " + task.getTaskDesc());
                    Biz relatedBiz = getRelatedBiz(element);
                    task.setRelatedBiz(relatedBiz);
                    task.setSelectedRemind(getRemindSelection(task.getTaskTime() - task.getRemindTime()));
                    task.syncState = SyncState.Synced.getRemark();
                    taskScene.addTask(task);
                }catch (Exception e){
                        Logger.d("kami", "task = " + e.toString());
                        e.printStackTrace();
                    }
                }
            }

            long syncTime = jsonObject.get("sycnTime").getAsLong();
            mShared.put(mActivity, last_task_sync_key, syncTime);
            RemindManager.remindEventAtTimeTask(mActivity);
            isSyncTaskFinish = true;
            if (getAllSynState() && dataCallback != null) {
                dataCallback.onSuccess(null);
            }
        }
    }

    /**
     * Same fixed order for task lists, writing acks through the task-list DAO; a server delete
     * removes the list together with its tasks.
     */
    public void handleTaskList(HttpResponseBaseInfo responseContent) {
        Logger.e("kami", "handleTaskList");
        if (responseContent.isSuccess()) {
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();

            JsonObject jsonObject = mParser.parse(data).getAsJsonObject();
            TaskScene taskScene = TaskScene.getInstance(mActivity);

            JsonElement updateElement = jsonObject.get("uploadUpdate");
            if (updateElement != null) {
                JsonArray uploadUpdate = updateElement.getAsJsonArray();
                for (JsonElement element : uploadUpdate) {
                    JsonObject update = element.getAsJsonObject();
                    String id = update.get("id").getAsString();
                    Map<String, Object> updateColumns = new HashMap<String, Object>();
                    updateColumns.put("syncState", SyncState.Synced.getRemark());
                    taskScene.updateColumnsById(taskScene.mTaskListDao, updateColumns, id);
                }
            }

            JsonElement insertElement = jsonObject.get("uploadInsert");
            if (insertElement != null) {
                JsonArray uploadInsert = insertElement.getAsJsonArray();
                for (JsonElement element : uploadInsert) {
                    JsonObject insert = element.getAsJsonObject();
                    String id = insert.get("id").getAsString();
                    Map<String, Object> updateColumns = new HashMap<String, Object>();
                    updateColumns.put("syncState", SyncState.Synced.getRemark());
                    taskScene.updateColumnsById(taskScene.mTaskListDao, updateColumns, id);
                }
            }

            JsonElement deleteElement = jsonObject.get("downloadDelete");
            if (deleteElement != null) {
                JsonArray downloadDelete = deleteElement.getAsJsonArray();
                for (JsonElement element : downloadDelete) {
                    String id = element.getAsString();
                    taskScene.deleteTaskListAndTask(id);
                }
            }

            JsonElement dUpdateElement = jsonObject.get("downloadUpdate");
            if (dUpdateElement != null) {
                JsonArray downloadUpdate = dUpdateElement.getAsJsonArray();
                for (JsonElement element : downloadUpdate) {
                    TaskList taskList = mGson.fromJson(element, TaskList.class);
                    taskList.syncState = SyncState.Synced.getRemark();
                    taskScene.updateTaskList(taskList);
                }
            }

            JsonElement dInsertElement = jsonObject.get("downloadInsert");
            if (dInsertElement != null) {
                JsonArray downloadInsert = dInsertElement.getAsJsonArray();
                Logger.d("kami", "taskList downloadInsert = " + downloadInsert.toString() + ",size = " + downloadInsert.size());
                for (int i = 0; i < downloadInsert.size(); i++) {
                    JsonElement element = downloadInsert.get(i);
                    try {
                        TaskList taskList = mGson.fromJson(element, TaskList.class);
                        taskList.syncState = SyncState.Synced.getRemark();
                        taskScene.createTaskListToLocal(taskList);
                    } catch (Exception e) {
                        Logger.d("kami", "taskList = " + e.toString());
                        e.printStackTrace();
                    }
                }
            }

            long syncTime = jsonObject.get("sycnTime").getAsLong();
            mShared.put(mActivity, last_task_list_sync_key, syncTime);
            // Task reminders are rescheduled here too, since deleting a list also deletes its
            // tasks.
            RemindManager.remindEventAtTimeTask(mActivity);
            isSyncTaskListFinish = true;
            if (getAllSynState() && dataCallback != null) {
                dataCallback.onSuccess(null);
            }
        }
    }

    /**
     * Same fixed order for business remarks; each server remark is linked to a business stub built
     * from its businessId.
     */
    public void handleBizRemark(HttpResponseBaseInfo responseContent) {
        if (responseContent.isSuccess()) {
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();
            
            JsonObject jsonObject = mParser.parse(data).getAsJsonObject();
            
            BizScene bizScene = new BizScene(mActivity);

            JsonElement updateElement = jsonObject.get("uploadUpdate");
            if (updateElement != null) {
                JsonArray uploadUpdate = updateElement.getAsJsonArray();
                for (JsonElement element : uploadUpdate) {
                    JsonObject update = element.getAsJsonObject();
                    String id = update.get("id").getAsString();
                    Map<String, Object> updateColumns = new HashMap<String, Object>();
                    updateColumns.put("syncState", SyncState.Synced.getRemark());
                    bizScene.updateBizRemarkColumnsById(updateColumns, id);
                }
            }
            
            JsonElement insertElement = jsonObject.get("uploadInsert");
            if (insertElement != null) {
                JsonArray uploadInsert = insertElement.getAsJsonArray();
                for (JsonElement element : uploadInsert) {
                    JsonObject insert = element.getAsJsonObject();
                    String id = insert.get("id").getAsString();
                    Map<String, Object> updateColumns = new HashMap<String, Object>();
                    updateColumns.put("syncState", SyncState.Synced.getRemark());
                    bizScene.updateBizRemarkColumnsById(updateColumns, id);
                }
            }
            
            JsonElement deleteElement = jsonObject.get("downloadDelete");
            if (deleteElement != null) {
                JsonArray downloadDelete = deleteElement.getAsJsonArray();
                for (JsonElement element : downloadDelete) {
                    String id = element.getAsString();
                    bizScene.deleteBizRemarkToLocal(id);
                }
            }
            
            JsonElement dUpdateElement = jsonObject.get("downloadUpdate");
            if (dUpdateElement != null) {
                JsonArray downloadUpdate = dUpdateElement.getAsJsonArray();
                for (JsonElement element : downloadUpdate) {
                    BizRemark bizRemark = mGson.fromJson(element, BizRemark.class);
                    Biz relatedBiz = getRelatedBiz(element);
                    bizRemark.setBiz(relatedBiz);
                    bizRemark.syncState = SyncState.Synced.getRemark();
                    bizScene.updateBizRemark(bizRemark);
                }
            }

            JsonElement dInsertElement = jsonObject.get("downloadInsert");
            if (dInsertElement != null) {
                JsonArray downloadInsert = dInsertElement.getAsJsonArray();
                for (JsonElement element : downloadInsert) {
                    BizRemark bizRemark = mGson.fromJson(element, BizRemark.class);
                    Biz relatedBiz = getRelatedBiz(element);
                    bizRemark.setBiz(relatedBiz);
                    bizRemark.syncState = SyncState.Synced.getRemark();
                    bizScene.saveBizRemarkToLoacal(bizRemark);
                }
            }
            long syncTime = jsonObject.get("sycnTime").getAsLong();
            mShared.put(mActivity, last_bizremark_sync_key, syncTime);
            isSyncBizRemarkFinish = true;
            if (getAllSynState() && dataCallback != null) {
                dataCallback.onSuccess(null);
            }
        }
    }

    /**
     * Always returns a Biz; when the element has no businessId the stub keeps whatever id Biz
     * starts with, so callers never receive null here.
     */
    private Biz getRelatedBiz(JsonElement element) {
        Biz biz = new Biz();
        if (element.getAsJsonObject().get("businessId") != null) {
            String bizId = element.getAsJsonObject().get("businessId").getAsString();
            biz.id = bizId;
        }
        return biz;
    }
    
    /**
     * 根据提醒时间值获取对应的提醒时间选择列表的索引
     * @param remindTime 提醒时间
     * @return 选择列表的索引，没有匹配时为 0
     */
    private int getRemindSelection(long remindTime) {
        int length = TaskEditActivity.REMIND_OFFSET.length;
        // The first matching offset wins, so a value listed twice maps to its lower index.
        for(int i=0; i<length; i++) {
            long time = TaskEditActivity.REMIND_OFFSET[i];
            if(remindTime == time) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Same fixed order for opportunities; server deletes are gathered into one list and removed in
     * a single call.
     */
    public void handleOpportunity(HttpResponseBaseInfo responseContent) {
        if (responseContent.isSuccess()) {
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();
            
            Logger.d(data, new StringBuilder("Opportunity:").append(data).toString());
            JsonObject jsonObject = mParser.parse(data).getAsJsonObject();
            
            ContactsScene contactScene = ContactsScene.getInstance(mActivity);

            JsonElement updateElement = jsonObject.get("uploadUpdate");
            if (updateElement != null) {
                JsonArray uploadUpdate = updateElement.getAsJsonArray();
                for (JsonElement element : uploadUpdate) {
                    JsonObject update = element.getAsJsonObject();
                    String id = update.get("id").getAsString();
                    Map<String, Object> updateColumns = new HashMap<String, Object>();
                    updateColumns.put("syncState", SyncState.Synced.getRemark());
                    contactScene.updateOpportunityColumnsById(updateColumns, id);
                }
            }
            
            JsonElement insertElement = jsonObject.get("uploadInsert");
            if (insertElement != null) {
                JsonArray uploadInsert = insertElement.getAsJsonArray();
                for (JsonElement element : uploadInsert) {
                    JsonObject insert = element.getAsJsonObject();
                    String id = insert.get("id").getAsString();
                    Map<String, Object> updateColumns = new HashMap<String, Object>();
                    updateColumns.put("syncState", SyncState.Synced.getRemark());
                    contactScene.updateOpportunityColumnsById(updateColumns, id);
                }
            }
            
            JsonElement deleteElement = jsonObject.get("downloadDelete");
            if (deleteElement != null) {
                JsonArray downloadDelete = deleteElement.getAsJsonArray();
                List<String> idArray = new ArrayList<String>();
                for (JsonElement element : downloadDelete) {
                    String id = element.getAsString();
                    idArray.add(id);
                }
                contactScene.deleteOpportunityListByIds(idArray);
            }
            
            JsonElement dUpdateElement = jsonObject.get("downloadUpdate");
            if (dUpdateElement != null) {
                JsonArray downloadUpdate = dUpdateElement.getAsJsonArray();
                for (JsonElement element : downloadUpdate) {
                    Opportunity opportunity = mGson.fromJson(element, Opportunity.class);
                    opportunity.syncState = SyncState.Synced.getRemark();
                    contactScene.updateOpportunity(opportunity);
                }
            }

            JsonElement dInsertElement = jsonObject.get("downloadInsert");
            if (dInsertElement != null) {
                JsonArray downloadInsert = dInsertElement.getAsJsonArray();
                for (JsonElement element : downloadInsert) {
                    Opportunity opportunity = mGson.fromJson(element, Opportunity.class);
                    opportunity.syncState = SyncState.Synced.getRemark();
                    contactScene.addOpportunity(opportunity);
                }
            }
            long syncTime = jsonObject.get("sycnTime").getAsLong();
            mShared.put(mActivity, last_Opportunity_sync_key, syncTime);
            isSyncOpportunityFinsh = true;
            if (getAllSynState() && dataCallback != null) {
                dataCallback.onSuccess(null);
            }
        }
    }
    
    /**
     * Same fixed order for comments, with deletes batched into one call like handleOpportunity.
     */
    private void handleComment(HttpResponseBaseInfo responseContent) {
        if (responseContent.isSuccess()) {
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();
            
            Logger.d(data, new StringBuilder("comment:").append(data).toString());
            JsonObject jsonObject = mParser.parse(data).getAsJsonObject();
            
            ContactsScene contactScene = ContactsScene.getInstance(mActivity);

            JsonElement updateElement = jsonObject.get("uploadUpdate");
            if (updateElement != null) {
                JsonArray uploadUpdate = updateElement.getAsJsonArray();
                for (JsonElement element : uploadUpdate) {
                    JsonObject update = element.getAsJsonObject();
                    String id = update.get("id").getAsString();
                    Map<String, Object> updateColumns = new HashMap<String, Object>();
                    updateColumns.put("syncState", SyncState.Synced.getRemark());
                    contactScene.updateCommentColumnsById(updateColumns, id);
                }
            }
            
            JsonElement insertElement = jsonObject.get("uploadInsert");
            if (insertElement != null) {
                JsonArray uploadInsert = insertElement.getAsJsonArray();
                for (JsonElement element : uploadInsert) {
                    JsonObject insert = element.getAsJsonObject();
                    String id = insert.get("id").getAsString();
                    Map<String, Object> updateColumns = new HashMap<String, Object>();
                    updateColumns.put("syncState", SyncState.Synced.getRemark());
                    contactScene.updateCommentColumnsById(updateColumns, id);
                }
            }
            
            JsonElement deleteElement = jsonObject.get("downloadDelete");
            if (deleteElement != null) {
                JsonArray downloadDelete = deleteElement.getAsJsonArray();
                List<String> idArray = new ArrayList<String>();
                for (JsonElement element : downloadDelete) {
                    String id = element.getAsString();
                    idArray.add(id);
                }
                contactScene.deleteCommentListByIds(idArray);
            }
            
            JsonElement dUpdateElement = jsonObject.get("downloadUpdate");
            if (dUpdateElement != null) {
                JsonArray downloadUpdate = dUpdateElement.getAsJsonArray();
                for (JsonElement element : downloadUpdate) {
                    Comment comment = mGson.fromJson(element, Comment.class);
                    comment.syncState = SyncState.Synced.getRemark();
                    contactScene.updateComment(comment);
                }
            }

            JsonElement dInsertElement = jsonObject.get("downloadInsert");
            if (dInsertElement != null) {
                JsonArray downloadInsert = dInsertElement.getAsJsonArray();
                for (JsonElement element : downloadInsert) {
                    Comment comment = mGson.fromJson(element, Comment.class);
                    comment.syncState = SyncState.Synced.getRemark();
                    contactScene.addComment(comment);
                }
            }
            long syncTime = jsonObject.get("sycnTime").getAsLong();
            mShared.put(mActivity, last_Comment_sync_key, syncTime);
            isSyncCommentFinsh = true;
            if (getAllSynState() && dataCallback != null) {
                dataCallback.onSuccess(null);
            }
        }
    }
    
    /**
     * Same fixed order for customers. Server updates and inserts also unpack extField into
     * separate fields, and birthday reminders are rescheduled at the end.
     */
    private void handleCustomer(HttpResponseBaseInfo responseContent) {
        if (responseContent.isSuccess()) {
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();
            
            Logger.d(data, new StringBuilder("Customer:").append(data).toString());
            JsonObject jsonObject = mParser.parse(data).getAsJsonObject();
            
            ContactsScene contactScene = ContactsScene.getInstance(mActivity);

            JsonElement updateElement = jsonObject.get("uploadUpdate");
            if (updateElement != null) {
                JsonArray uploadUpdate = updateElement.getAsJsonArray();
                for (JsonElement element : uploadUpdate) {
                    JsonObject update = element.getAsJsonObject();
                    String id = update.get("id").getAsString();
                    Map<String, Object> updateColumns = new HashMap<String, Object>();
                    updateColumns.put("syncState", SyncState.Synced.getRemark());
                    contactScene.updateCustomerColumnsById(updateColumns, id);
                }
            }
            
            JsonElement insertElement = jsonObject.get("uploadInsert");
            if (insertElement != null) {
                JsonArray uploadInsert = insertElement.getAsJsonArray();
                for (JsonElement element : uploadInsert) {
                    JsonObject insert = element.getAsJsonObject();
                    String id = insert.get("id").getAsString();
                    Map<String, Object> updateColumns = new HashMap<String, Object>();
                    updateColumns.put("syncState", SyncState.Synced.getRemark());
                    contactScene.updateCustomerColumnsById(updateColumns, id);
                }
            }
            
            JsonElement deleteElement = jsonObject.get("downloadDelete");
            if (deleteElement != null) {
                JsonArray downloadDelete = deleteElement.getAsJsonArray();
                List<String> idArray = new ArrayList<String>();
                for (JsonElement element : downloadDelete) {
                    String id = element.getAsString();
                    idArray.add(id);
                }
                contactScene.deleteCustomerListByIds(idArray);
            }
            
            JsonElement dUpdateElement = jsonObject.get("downloadUpdate");
            if (dUpdateElement != null) {
                JsonArray downloadUpdate = dUpdateElement.getAsJsonArray();
                for (JsonElement element : downloadUpdate) {
                    Customer customer = mGson.fromJson(element, Customer.class);
                    try {
                        // A non-empty extField is read as JSON and overwrites office phone, fax,
                        // phone type, website, date, home phone and mobile type, with "" for any
                        // absent key; job is only filled when empty. Example:
                        // {"fax":"1","job":"A"} with no job sets fax 1, job A and the rest to "".
                        // Invalid JSON throws at the constructor, so none of these fields are set.
                        if (customer.extField != null && !customer.extField.equals("")) {
                            JSONObject j = new JSONObject(customer.extField);
                            customer.setOfficePhone(j.optString("officephone",""));
                            customer.setFaxPhone(j.optString("fax",""));
                            customer.phoneType = j.optString("phoneType","");
                            customer.setCompanyWebsite(j.optString("companywebsite",""));
                            customer.date = j.optString("date","");
                            customer.setHomePhone(j.optString("homephone",""));
                            customer.mobileType = j.optString("mobileType","");
                            if (TextUtils.isEmpty(customer.getJob())) {
                                customer.setJob(j.optString("job",""));
                            }
                        }
                        // Only when the JSON element has no extField key at all is one built from
                        // job, department and email1; an empty extField string does not trigger
                        // this. org.json drops a key whose value is null.
                        if(!element.getAsJsonObject().has("extField")){
                            JSONObject json=new JSONObject();
                            try {
                                json.put("job",customer.getJob());
                                json.put("department",customer.getDepartment());
                                json.put("email1",customer.getEmail1st());
                                customer.extField = json.toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Saved as Synced even when extField parsing failed, with whatever fields Gson
                    // mapped.
                    customer.syncState = SyncState.Synced.getRemark();
                    contactScene.updateCustomer(customer);
                }
            }

            JsonElement dInsertElement = jsonObject.get("downloadInsert");
            if (dInsertElement != null) {
                JsonArray downloadInsert = dInsertElement.getAsJsonArray();
                for (JsonElement element : downloadInsert) {
                    // Inserts go through the same extField unpacking as the updates above before
                    // addCustomer stores them.
                    Customer customer = mGson.fromJson(element, Customer.class);
                    try {
                        if (customer.extField != null && !customer.extField.equals("")) {
                            JSONObject j = new JSONObject(customer.extField);
                            customer.setOfficePhone(j.optString("officephone",""));
                            customer.setFaxPhone(j.optString("fax",""));
                            customer.phoneType = j.optString("phoneType","");
                            customer.setCompanyWebsite(j.optString("companywebsite",""));
                            customer.date = j.optString("date","");
                            customer.setHomePhone(j.optString("homephone",""));
                            customer.mobileType = j.optString("mobileType","");
                            if (TextUtils.isEmpty(customer.getJob())) {
                                customer.setJob(j.optString("job",""));
                            }
                        }
                        if(!element.getAsJsonObject().has("extField")){
                            JSONObject json=new JSONObject();
                            try {
                                json.put("job",customer.getJob());
                                json.put("department",customer.getDepartment());
                                json.put("email1",customer.getEmail1st());
                                customer.extField = json.toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    customer.syncState = SyncState.Synced.getRemark();
                    contactScene.addCustomer(customer);
                }
            }
            // Saved after both download sections, so the next run asks only for changes after this
            // reply.
            long syncTime = jsonObject.get("sycnTime").getAsLong();
            mShared.put(mActivity, last_customer_sync_key, syncTime);
            isSyncCustomerFinish = true;
            RemindManager.remindEventAtTimeBirthDayInfo(mActivity);
            if (getAllSynState() && dataCallback != null) {
                dataCallback.onSuccess(null);
            }
        }
    }

    /**
     * Same fixed order for firms; each server firm's customer-type list is also saved, with a
     * SQLException only logged.
     */
    private void handleFirm(HttpResponseBaseInfo responseContent) {
        if (responseContent.isSuccess()) {
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();

            Logger.d(data, new StringBuilder("Firm:").append(data).toString());
            JsonObject jsonObject = mParser.parse(data).getAsJsonObject();

            ContactsScene contactScene = ContactsScene.getInstance(mActivity);

            JsonElement updateElement = jsonObject.get("uploadUpdate");
            if (updateElement != null) {
                JsonArray uploadUpdate = updateElement.getAsJsonArray();
                for (JsonElement element : uploadUpdate) {
                    JsonObject update = element.getAsJsonObject();
                    String id = update.get("id").getAsString();
                    Map<String, Object> updateColumns = new HashMap<String, Object>();
                    updateColumns.put("syncState", SyncState.Synced.getRemark());
                    contactScene.updateFirmColumnsById(updateColumns, id);
                }
            }

            JsonElement insertElement = jsonObject.get("uploadInsert");
            if (insertElement != null) {
                JsonArray uploadInsert = insertElement.getAsJsonArray();
                for (JsonElement element : uploadInsert) {
                    JsonObject insert = element.getAsJsonObject();
                    String id = insert.get("id").getAsString();
                    Map<String, Object> updateColumns = new HashMap<String, Object>();
                    updateColumns.put("syncState", SyncState.Synced.getRemark());
                    contactScene.updateFirmColumnsById(updateColumns, id);
                }
            }

            JsonElement deleteElement = jsonObject.get("downloadDelete");
            if (deleteElement != null) {
                JsonArray downloadDelete = deleteElement.getAsJsonArray();
                List<String> idArray = new ArrayList<String>();
                for (JsonElement element : downloadDelete) {
                    String id = element.getAsString();
                    idArray.add(id);
                }
                contactScene.deleteFirmListByIds(idArray);
            }

            JsonElement dUpdateElement = jsonObject.get("downloadUpdate");
            if (dUpdateElement != null) {
                JsonArray downloadUpdate = dUpdateElement.getAsJsonArray();
                for (JsonElement element : downloadUpdate) {
                    Firm firm = mGson.fromJson(element, Firm.class);
                    firm.syncState = SyncState.Synced.getRemark();
                    contactScene.updateFirm(firm);
                    try {
                        contactScene.addFirmTypes(firm.getCustomerTypeList());
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }

            JsonElement dInsertElement = jsonObject.get("downloadInsert");
            if (dInsertElement != null) {
                JsonArray downloadInsert = dInsertElement.getAsJsonArray();
                for (JsonElement element : downloadInsert) {
                    Firm firm = mGson.fromJson(element, Firm.class);
                    firm.syncState = SyncState.Synced.getRemark();
                    contactScene.addFirm(firm);
                    try {
                        contactScene.addFirmTypes(firm.getCustomerTypeList());
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
            long syncTime = jsonObject.get("sycnTime").getAsLong();
            mShared.put(mActivity, last_firm_sync_key, syncTime);
            isSyncFirmFinish = true;
            RemindManager.remindEventAtTimeBirthDayInfo(mActivity);
            // In firm-only mode the firm flag alone decides success, since the other requests were
            // never sent.
            if (isOnlySyncFirm) {
                if (isSyncFirmFinish && dataCallback != null) {
                    dataCallback.onSuccess(null);
                }
            }else{
                if (getAllSynState() && dataCallback != null) {
                    dataCallback.onSuccess(null);
                }
            }
        }
    }

    /**
     * Adds the photo path ImageManager gives for this type, uid and id, without checking that the
     * file exists.
     */
    private void addToImageList(List<File> target, String type, String uid, String id) {
        String path = ImageManager.getPhotoPath(mActivity, type, uid, id);
        File file = new File(path);
        target.add(file);
    }
    
    /**
     * Same four-list split, but only over the call records returned for the range from
     * DateUtil.getMondayOfThisWeek to getSundayOfThisWeek.
     */
    private void syncCallrecord() {
        if (sendRequest) {
            ContactsScene contactsScene = ContactsScene.getInstance(mActivity);
            List<StatisticalPhoneInfo> callphones = contactsScene.queryAllStatisticalPhone(DateUtil.getMondayOfThisWeek(),DateUtil.getSundayOfThisWeek());
            long lastSyncTime = mShared.getLong(mActivity, last_sp_sync_key);
            
            Map<String, Object> data = new HashMap<String, Object>();
            List<String> deleteList = new ArrayList<String>();
            List<String> syncedList = new ArrayList<String>();
            List<Map<String, String>> insertList = new ArrayList<Map<String, String>>();
            List<Map<String, String>> updateList = new ArrayList<Map<String, String>>();
            if (callphones != null) {
                for (StatisticalPhoneInfo sp : callphones) {
                    if (SyncState.Delete.getRemark() ==  sp.syncState) {
                        deleteList.add(sp.id);
                    } else if (SyncState.Add.getRemark() ==  sp.syncState) {
                        Map<String, String> infoMap = getStatisticalPhoneMap(sp);
                        insertList.add(infoMap);
                    } else if (SyncState.Synced.getRemark() ==  sp.syncState) {
                        syncedList.add(sp.id);
                    } else if (SyncState.Update.getRemark() ==  sp.syncState) {
                        Map<String, String> infoMap = getStatisticalPhoneMap(sp);
                        updateList.add(infoMap);
                    }
                }
            }

            data.put("deleteList", deleteList);
            data.put("insertList", insertList);
            if (lastSyncTime > 0) {
                data.put("lastSyncTime", lastSyncTime);
            }
            data.put("syncedList", syncedList);
            data.put("updateList", updateList);

            JTHttpRequestParams params = getHttpParams();
            params.putJsonData("data", data);
            mProxy.post("v11/callrecord/syncData", params, getHttpResponseHandle(REQUEST_ID_SYNC_CALLRECORD));
        }
    }
    
    /**
     * Builds one call record's map; the company id comes from getmCompanyId and createTime goes as
     * decimal text.
     */
    private Map<String, String> getStatisticalPhoneMap(StatisticalPhoneInfo sp) {
        Map<String, String> params = null;
        if (sp == null) {
            params = null;
        } else {
            params = new HashMap<String, String>();
            params.put("id", sp.id);
            params.put("customerId", sp.getCustomerId());
            params.put("mobile", sp.getMobile());
            params.put("companyId", sp.getmCompanyId());
            params.put("createTime", String.valueOf(sp.createTime));
        }
        return params;
    }
    
    private Map<String, String> getCheckInMap(CheckinInfo ck) {
        Map<String, String> params = null;
        if (ck == null) {
            params = null;
        } else {
            params = new HashMap<String, String>();
            params.put("id", ck.id);
            params.put("latitude", String.valueOf(ck.latitude));
            params.put("longitude", String.valueOf(ck.longitude));
            params.put("address", ck.address);
            params.put("signTime", String.valueOf(ck.signTime));
            params.put("detail", ck.detail);
            params.put("businessId", ck.businessId);
            params.put("companyId", ck.companyId);
        }
        return params;
    }

    /**
     * Call before execute so the network failure and early replies can reach the callback.
     */
    public void setDataCallback(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }
    
    /**
     * Returns true only when all eighteen finish flags are set, logging every flag on each call;
     * in firm-only mode it never returns true.
     */
    public boolean getAllSynState() {
        boolean isAllSyn = true;
        if (isSyncBizStatusFinsh == false || isSyncBizcardFinish == false || isSyncBizFinish == false ||
                isSyncFirmFinish == false || isSyncCustomerFinish == false || isSyncTaskFinish == false || isSyncReportFinish == false
                || isSyncProductFinish == false || isSyncBizRemarkFinish == false || isSyncCallrecordFinish == false
                || isSyncPlanFinish == false || isSyncOpportunityFinsh == false || isSyncCommentFinsh == false || isSyncDynaForm == false
                || isSyncFollowRecord == false || isSyncDictFinsh == false || isSyncTeamUser == false || isSyncTaskListFinish == false) {
            isAllSyn = false;
        }
        Logger.e("syncStatus", "--------------------------start--------------------------------");
        Logger.e("syncStatus", "isSyncBizStatusFinsh:" + isSyncBizStatusFinsh);
        Logger.e("syncStatus", "isSyncBizcardFinish:" + isSyncBizcardFinish);
        Logger.e("syncStatus", "isSyncBizFinish:" + isSyncBizFinish);
        Logger.e("syncStatus", "isSyncFirmFinish:" + isSyncFirmFinish);
        Logger.e("syncStatus", "isSyncCustomerFinish:" + isSyncCustomerFinish);
        Logger.e("syncStatus", "isSyncTaskFinish:" + isSyncTaskFinish);
        Logger.e("syncStatus", "isSyncReportFinish:" + isSyncReportFinish);
        Logger.e("syncStatus", "isSyncProductFinish:" + isSyncProductFinish);
        Logger.e("syncStatus", "isSyncBizRemarkFinish:" + isSyncBizRemarkFinish);
        Logger.e("syncStatus", "isSyncCallrecordFinish:" + isSyncCallrecordFinish);
        Logger.e("syncStatus", "isSyncPlanFinish:" + isSyncPlanFinish);
        Logger.e("syncStatus", "isSyncOpportunityFinsh:" + isSyncOpportunityFinsh);
        Logger.e("syncStatus", "isSyncCommentFinsh:" + isSyncCommentFinsh);
        Logger.e("syncStatus", "isSyncDynaForm:" + isSyncDynaForm);
        Logger.e("syncStatus", "isSyncFollowRecord:" + isSyncFollowRecord);
        Logger.e("syncStatus", "isSyncDictFinsh:" + isSyncDictFinsh);
        Logger.e("syncStatus", "isSyncTeamUser:" + isSyncTeamUser);
        Logger.e("syncStatus", "isSyncTaskListFinish:" + isSyncTaskListFinish);
        Logger.e("syncStatus", "--------------------------end---------------------------------");
        return isAllSyn;
    }
}
