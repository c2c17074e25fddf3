/*
 * Keeps one account's local data and the server in step, one category at a time. syncData posts
 * one request per category, built from each local row's syncState and from the last sync time kept
 * in SharedPreferences under a key made of the uid and the app version. HttpCallback routes each
 * reply by request id to a handler. For most categories that handler marks uploaded rows Synced,
 * applies the server's deletions, updates and inserts, stores the new sync time and sets that
 * category's finish flag. After each flag, getAllSynState decides whether dataCallback.onSuccess
 * is due. A token-invalid failure signs the user out and clears sendRequest, which later sync
 * calls check.
 */
package com.bellatro.tcrm.frame.scenes;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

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
 * An instance carries the state of one sync run. It reads the network state once, starts with
 * every finish flag false and both image lists empty, and fills them as requests are built and
 * replies are handled. Nothing in this class resets the flags or clears the lists, so a second
 * syncData on the same instance starts with whatever the first run left behind.
 */
public class SyncDataFix {

    private static final String TAG = SyncDataFix.class.getSimpleName();
    /**
     * Each pattern takes the account key from initKey in place of %s. With key u17, for example,
     * LAST_BIZ_SYNC_TIME becomes u17_last_biz_sync_time. The SharedPreferences entry under that
     * name holds the sycnTime the server returned for the category. The next request for that
     * category sends it back, but only when it is above zero.
     */
    private static final String LAST_BIZCARD_SYNC_TIME = "%s_last_bizcard_sync_time";
    private static final String LAST_BIZ_SYNC_TIME = "%s_last_biz_sync_time";
    private static final String LAST_CUSTOMER_SYNC_TIME = "%s_last_customer_sync_time";
    private static final String LAST_FIRM_SYNC_TIME = "%s_last_firm_sync_time";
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
    private static final String LAST_Traindoc_SYNC_TIME = "%s_last_traindoc_sync_time";
    private static final String LAST_DynaForm_SYNC_TIME = "%s_last_DynaForm_sync_time";
    private static final String LAST_TEAMUSER_SYNC_TIME = "%s_last_TeamUser_sync_time";
    private static final String LAST_FOLLOWRECORD_SYNC_TIME = "%s_last_FollowRecord_sync_time";
    private static final String LAST_BIZ_STATUS_SYNC_TIME = "%s_last_biz_status_sync_time";
	private static final String LAST_BIZ_FORM_SYNC_TIME = "%s_last_biz_form_sync_time";
	private static final String LAST_FORM_SYNC_TIME = "%s_last_form_sync_time";

    /**
     * Request ids tell HttpCallback which handler a reply belongs to. Each sync method passes its
     * own id to getHttpResponseHandle, and onHttpSuccess switches on it. The values must stay
     * distinct: two categories sharing an id would both land in the first matching case and be
     * parsed with the wrong handler.
     */
    private static final int REQUEST_ID_SYNC_BIZ_FORM = 23;
    private static final int REQUEST_ID_SYNC_TEAMUSER = 19;
    private static final int REQUEST_ID_SYNC_BIZ_STATUS = 22;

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
    private static final int REQUEST_ID_SYNC_FOLLOWRECORD = 20;
    private static final int REQUEST_ID_SYNC_TRAINDOC = 21;
    private static final int REQUEST_ID_SYNC_FIRM = 24;
    private static final int REQUEST_ID_SYNC_TASK_LIST = 25;

    /**
     * These are the form types stored on DynaForm rows. syncDynaForm and handleDynaFrom read,
     * delete and write customer forms with 0. hanleBizForm deletes and writes business forms with
     * 1. A delete for one type leaves the other type's rows alone.
     */
    public static final int CUSTOMER_FORMTYPE = 0;
    public static final int BIZ_FORMTYPE = 1;

    /**
     * These are the SharedPreferences keys for each category's last sync time. They are static, so
     * every instance shares them. Each constructor overwrites them through initKey with its own
     * account's uid, and until the first instance is built they hold empty strings.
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
    public static String last_checkin_sync_key = "";
    public static String last_teamUser_sync_key = "";
    public static String last_followRecord_sync_key = "";

    /**
     * These are the image files to upload. addToImageList fills them while the Add and Update rows
     * are sorted: syncCustomer, syncFirm and syncOpportunity add avatars, and syncBizcard adds
     * card pictures. uploadAvatarImage and uploadBizcardImage zip whatever these lists hold when
     * they run, so they have to come after those four syncs.
     */
    private List<File> avatarFileList = new ArrayList<File>();
    private List<File> bizcardFileList = new ArrayList<File>();
    /**
     * There is one finish flag for each category that takes part in getAllSynState. A category's
     * flag is set near the end of its successful handler, after its data and sync time are stored.
     * handleTeamUser is the one exception: it also sets its flag after a caught exception. No code
     * here sets a flag back to false.
     */
    private boolean isSyncReportFinish;
    private boolean isSyncPlanFinish;
    private boolean isSyncBizcardFinish;
    private boolean isSyncBizFinish;
    private boolean isSyncFirmFinish;
    private boolean isSyncCustomerFinish;
    private boolean isSyncTaskFinish;
	private boolean isSyncTaskListFinish;
    private boolean isSyncProductFinish;
    private boolean isSyncBizRemarkFinish;
    private boolean isSyncCallrecordFinish;
    private boolean isSyncTeamUser;
    private boolean isSyncFollowRecord;
    private boolean isSyncDynaForm;
    private boolean isSyncDictFinsh;
    private boolean isSyncOpportunityFinsh;
    private boolean isSyncCommentFinsh;
    /**
     * mAccount is read once in the constructor and supplies the token, the company id and the uid.
     * syncBizStatus, handleTeamUser and the token-failure path fetch the account again through
     * Account.getAccount instead of using this field.
     */
    private Account mAccount;
    private Activity mActivity;
    /**
     * The handlers share one JsonParser and one Gson. The parser turns reply text into trees. Gson
     * maps single elements onto model classes such as Task, Customer or Firm.
     */
    private JsonParser mParser;
    private Gson mGson;
    /**
     * This is the account uid, read once in the constructor. It feeds the sync-time keys, the uid
     * request parameter, the image paths, and the uid written into the customer, firm, business
     * and business card upload maps.
     */
    private String uid;
    private JTHttpProxy mProxy;
    private boolean isSyncBizStatusFinsh;

    /**
     * dataCallback receives onFail when there is no network and on every failed request. It
     * receives onSuccess when the last flagged category finishes, or, in firm-only mode, when the
     * firm reply is applied. Each path checks it for null only at the moment it runs, so set it
     * with setDataCallback before syncData.
     */
    DataCallback dataCallback;
	/**
	 * When this is true, syncData posts only the firm request. handleFirm then reports success as
	 * soon as its own reply is applied, without looking at the other flags.
	 */
	private boolean isOnlySyncFirm;
    private SharedPreferencesUtil mShared = null;
    /**
     * Almost every sync and upload method checks this gate; syncForm does not. onHttpFailtrue
     * turns it off after a user.token.invalid error, and nothing in this class turns it back on.
     * Requests already posted still complete and are handled as usual.
     */
    private boolean sendRequest = true;
    /**
     * The network state is sampled once, at construction. syncData acts on this stored value even
     * if connectivity changes later, so a long-lived instance can post with no network or refuse
     * when the network is available.
     */
    private boolean network = false;

    /**
     * @param activity
     * @param isOnlySyncFirm 是否只同步公司信息
     */
    public SyncDataFix(Activity activity, boolean isOnlySyncFirm) {
        // The Gson, parser, proxy and account are created once per instance, and every sync method
        // and handler reuses them.
        this.mActivity = activity;
        mGson = new Gson();
        mParser = new JsonParser();
        mProxy = new JTHttpProxy(activity);
        mAccount = Account.getAccount(activity);
        mShared = SharedPreferencesUtil.getInstance();
        // uid must be set before initKey runs below, because initKey builds every sync-time key
        // from it. An empty uid would leave keys that differ only by version code.
        uid = mAccount.getUid();
		this.isOnlySyncFirm = isOnlySyncFirm;

        initKey();

        //网络是否可用
        network = HttpUtils.isNetworkAvaiable(mActivity);
    }

    /**
     * initKey builds the account key as the uid followed by the app's version code: uid u1 with
     * versionCode 7 gives u17. If the package lookup throws, the key is the uid alone. Because the
     * version code is part of the key, an app update reads keys that were never written, so the
     * times stored under the previous version are no longer read for any category.
     */
    private void initKey() {

        PackageInfo mPackageInfo = null;
        try {
            mPackageInfo = NoteApplication.getInstance().getPackageManager().getPackageInfo(NoteApplication.getInstance().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String key = mPackageInfo != null ? uid + mPackageInfo.versionCode : uid;

        last_bizcard_sync_key = String.format(LAST_BIZCARD_SYNC_TIME, key);
        last_biz_sync_key = String.format(LAST_BIZ_SYNC_TIME, key);
        last_customer_sync_key = String.format(LAST_CUSTOMER_SYNC_TIME, key);
        last_firm_sync_key = String.format(LAST_FIRM_SYNC_TIME, key);
        last_task_sync_key = String.format(LAST_TASK_SYNC_TIME, key);
        last_task_list_sync_key = String.format(LAST_TASK_LIST_SYNC_TIME, key);
        last_report_sync_key = String.format(LAST_REPORT_SYNC_TIME, key);
        last_plan_sync_key = String.format(LAST_PLAN_SYNC_TIME, key);
        last_product_sync_key = String.format(LAST_PRODUCT_SYNC_TIME, key);
        last_bizremark_sync_key = String.format(LAST_BIZREMARK_SYNC_TIME, key);
        last_sp_sync_key = String.format(LAST_CALLPHONE_SYNC_TIME, key);
        last_checkin_sync_key = String.format(LAST_CHECKIN_SYNC_TIME, key);
        last_Opportunity_sync_key = String.format(LAST_OPPORTUNITY_SYNC_TIME, key);
        last_Comment_sync_key = String.format(LAST_Comment_SYNC_TIME, key);
        last_Document_sync_key = String.format(LAST_Document_SYNC_TIME, key);
        last_DynaForm_sync_key = String.format(LAST_DynaForm_SYNC_TIME, key);
        last_teamUser_sync_key = String.format(LAST_TEAMUSER_SYNC_TIME, key);
        last_followRecord_sync_key = String.format(LAST_FOLLOWRECORD_SYNC_TIME, key);
        last_Biz_status_sync_key = String.format(LAST_BIZ_STATUS_SYNC_TIME, key);
        last_Traindoc_sync_key = String.format(LAST_Traindoc_SYNC_TIME, key);
        last_Biz_form_sync_key = String.format(LAST_BIZ_FORM_SYNC_TIME, key);
		 last_form_sync_key = String.format(LAST_FORM_SYNC_TIME, key);

    }

    /**
     * syncData is the entry point. Without network it reports the shared HTTP error string and
     * posts nothing. Otherwise it posts one request per category in the order below. No step waits
     * for an earlier reply, and each reply is handled on its own thread when it arrives, so no
     * handler can count on another category having been applied first.
     */
    public void syncData() {

        if (!network) {
            if (dataCallback != null) {
                dataCallback.onFail(NoteApplication.getInstance().getResources().getString(R.string.error_message_http));
            }
            return;
        }
		// Firm-only mode posts a single request. handleFirm checks isOnlySyncFirm to decide
		// whether to report success at once.
		if(isOnlySyncFirm){
			syncFirm();
		}else{
			// The team user request is posted first, but like every other request its reply may be
			// handled before or after the rest.
			syncTeamUser();
			// 同步名片
			syncBizcard();

            //同步业务流程
            syncBizStatus();

			// 相关客户
			syncBiz();
			
			//同步业务自定义栏目
			syncBizForm();

			// 联系人
			syncCustomer();

			//公司
			syncFirm();
			
			// 同步任务
			syncTask();
			
			// 同步任务列表
			syncTaskList();

			// 工作日志
			syncReport();

			// 工作计划
			syncPlan();

			// 产品管理
			syncProduct();

			// 业务备注
			syncBizRemark();

			// 通话记录
			syncCallrecord();

			//资源池
			syncOpportunity();

			//同步自定义栏目
			syncForm();

			//评论
			syncComment();

			//字典表信息
			syncDict();
		 
		 //动态表单
			syncDynaForm();

            //写跟进
            syncFollowRecord();

			// 上传头像、名片图片
			uploadAvatarImage();
			// The image uploads come last because the business card, customer, firm and
			// opportunity syncs above fill the file lists these uploads zip. The avatar upload is
			// posted just before this one.
			uploadBizcardImage();

		}
    }
    
    

    /**
     * syncFollowRecord uploads only follow records in the Add state, as insertList. Rows in any
     * other state are not sent, and this category has no delete, update or synced lists.
     * handleFollowRecord applies only the server's downloadInsert, so the rows sent here are not
     * marked Synced by the reply.
     */
    private void syncFollowRecord() {
        if (sendRequest) {
          BizScene bizScene=new BizScene(mActivity);
          List<FollowRecord> followRecords=bizScene.queryFollowRecord();
          long lastSyncTime=mShared.getLong(mActivity, last_followRecord_sync_key);

          Map<String, Object> data=new HashMap<String, Object>();

          List<Map<String, String>> insertList = new ArrayList<Map<String, String>>();

          if (followRecords != null) {
              for (FollowRecord followRecord : followRecords) {

                  if (SyncState.Add.getRemark() == followRecord.syncState){
                      Map<String, String> infoMap = getFollowRecordMap(followRecord);
                      insertList.add(infoMap);
                  }

              }
          }

          data.put("insertList", insertList);
          if (lastSyncTime > 0) {//如果有同步过的时间的话，则带上
              data.put("lastSyncTime", lastSyncTime);
          }
            // Here companyId goes inside the JSON data, not as a separate request parameter;
            // syncProduct and syncBizStatus send it the other way.
            data.put("companyId", mAccount.getCompanyId());
          JTHttpRequestParams httpRequestParams = getHttpParams();
          httpRequestParams.putJsonData("data", data);
          mProxy.post("businessrecord/syncData", httpRequestParams, getHttpResponseHandle(REQUEST_ID_SYNC_FOLLOWRECORD));
        }
    }
    /**
     * syncBizForm asks for the business-type form fields and uploads no local rows. The stored
     * time is sent as syncTime rather than lastSyncTime. hanleBizForm treats a non-empty reply as
     * the full list and replaces every local BIZ_FORMTYPE form with it.
     */
    private void syncBizForm() {
        Logger.d("kami", "syncBizForm");
        if (sendRequest) {
            Map<String, Object> data = new HashMap<String, Object>();
            long lastSyncTime = mShared.getLong(mActivity, last_Biz_form_sync_key);
            if (lastSyncTime > 0) {//如果有同步过的时间的话，则带上
                data.put("syncTime", lastSyncTime);
            }
            data.put("companyId", mAccount.getCompanyId());
            JTHttpRequestParams httpRequestParams = getHttpParams();
            httpRequestParams.putJsonData("data", data);
            mProxy.post("business/form/sync", httpRequestParams, getHttpResponseHandle(REQUEST_ID_SYNC_BIZ_FORM));
        }
    }
    
    /**
     * syncTeamUser sends only the last sync time, with no companyId and no local rows.
     * handleTeamUser replaces departments and members, and refreshes permissions, from the reply.
     */
    private void syncTeamUser() {
        if (sendRequest) {
          long lastSyncTime=mShared.getLong(mActivity, last_teamUser_sync_key);
          Map<String, Object> data=new HashMap<String, Object>();
          if (lastSyncTime>0) {//如果有同步过的时间的话，则带上
              data.put("lastSyncTime", lastSyncTime);
          }
          Logger.d("kami", "lastSyncTime = "+lastSyncTime);
          JTHttpRequestParams httpRequestParams = getHttpParams();
          httpRequestParams.putJsonData("data", data);
          mProxy.post("team/sync/permission", httpRequestParams, getHttpResponseHandle(REQUEST_ID_SYNC_TEAMUSER));
        }
    }

    /**
     * Only customer-type forms are read and sorted. Each row goes into one list by its syncState:
     * Delete and Synced rows as bare ids, Add and Update rows as full maps from getDynaFormMap.
     * Any other state is left out. For example, rows f1 Add, f2 Synced and f3 Delete give
     * insertList [map of f1], syncedList [f2], deleteList [f3] and an empty updateList.
     */
    private void syncDynaForm() {
        if (sendRequest) {
            List<DynaForm> dynaForms = new MeScene(mActivity).queryDynaForm(CUSTOMER_FORMTYPE);
            long lastSyncTime = mShared.getLong(mActivity, last_DynaForm_sync_key);

            Map<String, Object> data = new HashMap<String, Object>();
            List<String> deleteList = new ArrayList<String>();
            List<String> syncedList = new ArrayList<String>();
            List<Map<String, String>> insertList = new ArrayList<Map<String, String>>();
            List<Map<String, String>> updateList = new ArrayList<Map<String, String>>();

            if (dynaForms != null) {
                for (DynaForm dynaForm : dynaForms) {

                    if (SyncState.Delete.getRemark() == dynaForm.syncState) {
                        deleteList.add(dynaForm.id);
                    } else if (SyncState.Add.getRemark() == dynaForm.syncState) {
                        Map<String, String> infoMap = getDynaFormMap(dynaForm);
                        insertList.add(infoMap);
                    } else if (SyncState.Synced.getRemark() == dynaForm.syncState) {
                        syncedList.add(dynaForm.id);
                    } else if (SyncState.Update.getRemark() == dynaForm.syncState) {
                        Map<String, String> infoMap = getDynaFormMap(dynaForm);
                        updateList.add(infoMap);
                    }

                }
            }

            data.put("deleteList", deleteList);
            data.put("insertList", insertList);
            if (lastSyncTime > 0) {//如果有同步过的时间的话，则带上
                data.put("lastSyncTime", lastSyncTime);
            }
            data.put("syncedList", syncedList);
            data.put("updateList", updateList);
            data.put("companyId", mAccount.getCompanyId());
            JTHttpRequestParams httpRequestParams = getHttpParams();
            httpRequestParams.putJsonData("data", data);
            mProxy.post(
                    "form/getfieldform",
                    httpRequestParams,
                    getHttpResponseHandle(REQUEST_ID_SYNC_DYNAFORM));

        }
    }
    
    /**
     * syncForm asks for the form bundle descriptor. It builds its own parameters from the account
     * instead of calling getHttpParams, sends no data, and posts even after sendRequest has been
     * turned off. handleForm then downloads the bundle only when the key in the reply differs from
     * the one stored.
     */
    private void syncForm() {
    		JTHttpRequestParams httpRequestParams = new JTHttpRequestParams();
    		httpRequestParams.put("uid", mAccount.getUid());
    		httpRequestParams.put("token", mAccount.getToken());
    		 mProxy.post(
                     "form/getForm",
                     httpRequestParams,
                     getHttpResponseHandle(REQUEST_ID_SYNC_FORM));
    		
    }

    /**
     * Products only come down from the server. The ids of every local product go into syncedList
     * whatever their syncState, and no product data is uploaded. companyId is sent as a top-level
     * request parameter, outside the JSON data.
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
            if (lastSyncTime > 0) {// 如果有同步过的时间的话，则带上
                data.put("lastSyncTime", lastSyncTime);
            }

            JTHttpRequestParams httpRequestParams = getHttpParams();
            httpRequestParams.putJsonData("data", data);
            httpRequestParams.put("companyId", mAccount.getCompanyId());
            mProxy.post("product/syncData", httpRequestParams,
                    getHttpResponseHandle(REQUEST_ID_SYNC_PRODUCT));
        }
    }

    /**
     * uploadAvatarImage hands avatarFileList to ZipUtils.zipFiles, with temp/avatars.zip as the
     * target and avatars as the folder name, then posts the zip as avatarZipFile. It returns
     * without posting when the uid's avatar directory does not exist or when no customer, firm or
     * opportunity was added or updated. handleUploadAvatar stores the urls that come back.
     */
    private void uploadAvatarImage() {
        if (sendRequest) {
            File avatars = ImageManager.getPhotoFullName("avatar" + File.separator + uid);
            if (!avatars.exists())
                return;
            if (avatarFileList.isEmpty())
                return;

            File avatarZip = null;
            try {
                // The temp directory and the zip file are created when missing. An avatars.zip
                // left from an earlier run is reused as the target.
                File temp = ImageManager.getPhotoFullName("temp");
                avatarZip = new File(temp, "avatars.zip");
                File parentFile = avatarZip.getParentFile();
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }

                if (!avatarZip.exists()) {
                    avatarZip.createNewFile();
                }
                ZipUtils.zipFiles(avatarFileList, avatarZip, "avatars");
            } catch (IOException e) {
                e.printStackTrace();
            }
            JTHttpRequestParams httpRequestParams = getHttpParams();
            httpRequestParams.put("avatarZipFile", avatarZip);
            mProxy.post("customer/uploadAvatarFile", httpRequestParams,
                    getHttpResponseHandle(REQUEST_ID_SYNC_AVATAR));
        }
    }

    /**
     * uploadBizcardImage follows the same steps as uploadAvatarImage for business card pictures.
     * It needs the uid's businessCard directory and a non-empty bizcardFileList, zips to
     * temp/bizcard.zip, and posts the zip as cardZipFile. handleUploadBizCard writes the returned
     * urls into the cards' cardPic column.
     */
    private void uploadBizcardImage() {
        if (sendRequest) {
            File avatars = ImageManager.getPhotoFullName("businessCard" + File.separator + uid);
            if (!avatars.exists())
                return;
            if (bizcardFileList.isEmpty())
                return;

            File bizcardZip = null;
            try {
                File temp = ImageManager.getPhotoFullName("temp");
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
            JTHttpRequestParams httpRequestParams = getHttpParams();
            httpRequestParams.put("cardZipFile", bizcardZip);
            mProxy.post("businesscard/uploadCardFile", httpRequestParams,
                    getHttpResponseHandle(REQUEST_ID_SYNC_BIZ_CARD));
        }
    }

    /**
     * syncReport sorts local work reports into the four lists by syncState, using the same rule as
     * syncDynaForm, and posts them with the last sync time. handleReport later marks the
     * acknowledged rows Synced and applies the server's changes under the report key.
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

                    if (SyncState.Delete.getRemark() == report.syncState) {
                        deleteList.add(report.id);
                    } else if (SyncState.Add.getRemark() == report.syncState) {
                        Map<String, String> infoMap = getReportMap(report);
                        insertList.add(infoMap);
                    } else if (SyncState.Synced.getRemark() == report.syncState) {
                        syncedList.add(report.id);
                    } else if (SyncState.Update.getRemark() == report.syncState) {
                        Map<String, String> infoMap = getReportMap(report);
                        updateList.add(infoMap);
                    }

                }
            }

            data.put("deleteList", deleteList);
            data.put("insertList", insertList);
            if (lastSyncTime > 0) {// 如果有同步过的时间的话，则带上
                data.put("lastSyncTime", lastSyncTime);
            }
            data.put("syncedList", syncedList);
            data.put("updateList", updateList);

            JTHttpRequestParams httpRequestParams = getHttpParams();
            httpRequestParams.putJsonData("data", data);

            mProxy.post("workDaily/sync", httpRequestParams,
                    getHttpResponseHandle(REQUEST_ID_SYNC_REPORT));
        }
    }
    
    /**
     * Comments are read through MeScene here, but handleComment writes their reply through
     * ContactsScene. Sorting follows the same four-list rule as the other syncs, and comment maps
     * carry no companyId.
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
    					
    					if (SyncState.Delete.getRemark() == comment.syncState) {
    						deleteList.add(comment.id);
    					} else if (SyncState.Add.getRemark() == comment.syncState) {
    						Map<String, String> infoMap = getCommenttMap(comment);
    						insertList.add(infoMap);
    					} else if (SyncState.Synced.getRemark() == comment.syncState) {
    						syncedList.add(comment.id);
    					} else if (SyncState.Update.getRemark() == comment.syncState) {
    						Map<String, String> infoMap = getCommenttMap(comment);
    						updateList.add(infoMap);
    					}
    					
    				}
    			}
    			
    			data.put("deleteList", deleteList);
    			data.put("insertList", insertList);
    			if (lastSyncTime > 0) {// 如果有同步过的时间的话，则带上
    				data.put("lastSyncTime", lastSyncTime);
    			}
    			data.put("syncedList", syncedList);
    			data.put("updateList", updateList);
    			
    			JTHttpRequestParams httpRequestParams = getHttpParams();
    			httpRequestParams.putJsonData("data", data);
    			
    			mProxy.post("dailyComment/sync", httpRequestParams,
    					getHttpResponseHandle(REQUEST_ID_SYNC_COMMENT));
    		}
    	}
    
    
    /**
     * Work plans follow the report pattern: four lists by syncState, maps from getPlanMap, and the
     * stored time only when it is above zero.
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

                    if (SyncState.Delete.getRemark() == plan.syncState) {
                        deleteList.add(plan.id);
                    } else if (SyncState.Add.getRemark() == plan.syncState) {
                        Map<String, String> infoMap = getPlanMap(plan);
                        insertList.add(infoMap);
                    } else if (SyncState.Synced.getRemark() == plan.syncState) {
                        syncedList.add(plan.id);
                    } else if (SyncState.Update.getRemark() == plan.syncState) {
                        Map<String, String> infoMap = getPlanMap(plan);
                        updateList.add(infoMap);
                    }

                }
            }

            data.put("deleteList", deleteList);
            data.put("insertList", insertList);
            if (lastSyncTime > 0) {// 如果有同步过的时间的话，则带上
                data.put("lastSyncTime", lastSyncTime);
            }
            data.put("syncedList", syncedList);
            data.put("updateList", updateList);

            JTHttpRequestParams httpRequestParams = getHttpParams();
            httpRequestParams.putJsonData("data", data);

            mProxy.post("workPlan/sync", httpRequestParams,
                    getHttpResponseHandle(REQUEST_ID_SYNC_PLAN));
        }
    }

    /**
     * syncDict sends only companyId, with no sync time and no local rows. handledICT clears the
     * whole local dictionary and reloads it from every reply.
     */
    private void syncDict() {
        if (sendRequest) {
            Map<String, Object> data = new HashMap<String, Object>();

            data.put("companyId", mAccount.getCompanyId());

            JTHttpRequestParams httpRequestParams = getHttpParams();
            httpRequestParams.putJsonData("data", data);

            mProxy.post("dict/sync", httpRequestParams,
                    getHttpResponseHandle(REQUEST_ID_SYNC_DICT));
        }
    }

    /**
     * getReportMap builds a report's upload map. Times become decimal text: a createTime of 1500
     * gives "1500". A null report gives null, but the sync loops only pass rows returned by the
     * query.
     */
    private Map<String, String> getReportMap(ReportInfo report) {
        if (report == null)
            return null;

        Map<String, String> infoMap = new HashMap<String, String>();
        infoMap.put("id", report.id);
        infoMap.put("uid", report.uid);
        infoMap.put("content", report.getContent());
        infoMap.put("createtime", report.createTime + "");
        infoMap.put("updatetime", report.updateTime + "");
        infoMap.put("syncTime", report.syncTime + "");
        infoMap.put("companyId", report.companyId);

        return infoMap;
    }
    
    private Map<String, String> getDocumentMap(DocumentInfo document) {
    	if (document == null)
    		return null;
    	
    	Map<String, String> infoMap = new HashMap<String, String>();
    	infoMap.put("id", document.id);
    	infoMap.put("docName", document.getDocName());
    	infoMap.put("docType", document.getDocType());
    	infoMap.put("docUrl", document.getDocUrl());
    	infoMap.put("docSize", document.getDocSize() + "");
    	infoMap.put("createtime", document.createTime + "");
    	infoMap.put("updatetime", document.updateTime + "");
    	infoMap.put("syncTime", document.syncTime + "");
    	infoMap.put("companyId", document.companyId);
    	
    	return infoMap;
    }
    
    private Map<String, String> getTraindocMap(TraindocInfo document) {
    	if (document == null)
    		return null;
    	
    	Map<String, String> infoMap = new HashMap<String, String>();
    	infoMap.put("id", document.id);
    	infoMap.put("docName", document.getDocName());
    	infoMap.put("docType", document.getDocType());
    	infoMap.put("docUrl", document.getDocUrl());
    	infoMap.put("docSize", document.getDocSize() + "");
    	infoMap.put("createtime", document.createTime + "");
    	infoMap.put("updatetime", document.updateTime + "");
    	infoMap.put("syncTime", document.syncTime + "");
    	infoMap.put("companyId", document.companyId);
    	
    	return infoMap;
    }

    /**
     * Integer fields become text through + "": type 3 gives "3". formType and status are not sent.
     * fieldItems is also turned into text, so a null value would be sent as the four letters null.
     */
    private Map<String, String> getDynaFormMap(DynaForm dynaForm) {
        if (dynaForm == null)
            return null;

        Map<String, String> infoMap = new HashMap<String, String>();
        infoMap.put("id", dynaForm.id);
        infoMap.put("fieldName", dynaForm.getFieldName());
        infoMap.put("label", dynaForm.getLabel());
        infoMap.put("type", dynaForm.getType() + "");
        infoMap.put("isEmpty", dynaForm.getIsEmpty() + "");
        infoMap.put("isDel", dynaForm.getIsDel() + "");
        infoMap.put("isEnabled", dynaForm.getIsEnabled() + "");
        infoMap.put("syncTime", dynaForm.syncTime + "");
        infoMap.put("companyId", dynaForm.companyId);
        infoMap.put("isBase", dynaForm.getIsBase() + "");
        infoMap.put("isUse", dynaForm.getIsUse()+"");
        infoMap.put("fieldItems", dynaForm.getFieldItems()+"");

        return infoMap;
    }

    /**
     * getFollowRecordMap builds the insert map for a new follow record. createTime and followType
     * become text, and the other values are passed as they are, nulls included.
     */
    private Map<String,String> getFollowRecordMap(FollowRecord followRecord){
        if (followRecord==null) {
            return null;
        }
        Map<String, String> infoMap = new HashMap<String, String>();
        infoMap.put("id", followRecord.id);
        infoMap.put("followType", followRecord.getFollowType()+"");
        infoMap.put("followName", followRecord.getFollowName());
        infoMap.put("recordContent", followRecord.getRecordContent());
        infoMap.put("createUserId", followRecord.getCreateUserId());
        infoMap.put("createUserName", followRecord.getCreateUserName());
        infoMap.put("createTime", followRecord.createTime+"");
        infoMap.put("businessId", followRecord.getBusinessId());
        infoMap.put("companyId",followRecord.companyId);
        infoMap.put("address",followRecord.getAddress());
        infoMap.put("picUrl",followRecord.getPicUrl());

        return infoMap;

    }

    /**
     * getCommenttMap sends dailyId, grade and dailyTime along with the common id, uid and time
     * fields. Grade and dailyTime become text, and companyId is not sent for comments.
     */
    private Map<String, String> getCommenttMap(Comment comment) {
    	if (comment == null)
    		return null;
    	
    	Map<String, String> infoMap = new HashMap<String, String>();
    	infoMap.put("id", comment.id);
    	infoMap.put("uid", comment.uid);
    	infoMap.put("dailyId", comment.getDailyId());
    	infoMap.put("grade", comment.getGrade()+"");
    	infoMap.put("comment", comment.getComment());
    	infoMap.put("dailyTime", comment.getDailyTime()+"");
    	infoMap.put("createtime", comment.createTime + "");
    	infoMap.put("updatetime", comment.updateTime + "");
    	infoMap.put("syncTime", comment.syncTime + "");
    	
    	return infoMap;
    }
    

    /**
     * getPlanMap sends the same fields as getReportMap, taken from a plan, including companyId.
     */
    private Map<String, String> getPlanMap(PlanInfo plan) {
        if (plan == null)
            return null;

        Map<String, String> infoMap = new HashMap<String, String>();
        infoMap.put("id", plan.id);
        infoMap.put("uid", plan.uid);
        infoMap.put("content", plan.getContent());
        infoMap.put("createtime", plan.createTime + "");
        infoMap.put("updatetime", plan.updateTime + "");
        infoMap.put("syncTime", plan.syncTime + "");
        infoMap.put("companyId", plan.companyId);

        return infoMap;
    }

    private Map<String, String> getDictMap(Dict dict) {
        if (dict == null)
            return null;

        Map<String, String> infoMap = new HashMap<String, String>();
        infoMap.put("id", dict.id);
        infoMap.put("companyId", dict.companyId);
        infoMap.put("type", dict.companyId);
        infoMap.put("isDel", dict.companyId);
        infoMap.put("name", dict.companyId);

        return infoMap;
    }

    /**
     * syncTask reads every task from the TaskScene singleton and sorts them into the four lists.
     * Each task map carries the related business id and the task list id, so a task uploads
     * together with its links.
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

                    if (SyncState.Delete.getRemark() == task.syncState) {
                        deleteList.add(task.id);
                    } else if (SyncState.Add.getRemark() == task.syncState) {
                        Map<String, String> infoMap = getTaskMap(task);
                        insertList.add(infoMap);
                    } else if (SyncState.Synced.getRemark() == task.syncState) {
                        syncedList.add(task.id);
                    } else if (SyncState.Update.getRemark() == task.syncState) {
                        Map<String, String> infoMap = getTaskMap(task);
                        updateList.add(infoMap);
                    }

                }
            }

            data.put("deleteList", deleteList);
            data.put("insertList", insertList);
            if (lastSyncTime > 0) {// 如果有同步过的时间的话，则带上
                data.put("lastSyncTime", lastSyncTime);
            }
            data.put("syncedList", syncedList);
            data.put("updateList", updateList);

            JTHttpRequestParams httpRequestParams = getHttpParams();
            httpRequestParams.putJsonData("data", data);

            mProxy.post("businessTask/syncData", httpRequestParams,
                    getHttpResponseHandle(REQUEST_ID_SYNC_TASK));
        }
    }

    /**
     * getTaskMap builds a task's upload map. A task with no related Biz sends an empty businessId,
     * not null. The remind and execute times become text: a remind time of 600000 gives "600000".
     */
    private Map<String, String> getTaskMap(Task task) {
        if (task == null)
            return null;

        Map<String, String> infoMap = new HashMap<String, String>();
        infoMap.put("id", task.id);
        infoMap.put("taskDesc", task.getTaskDesc());
        infoMap.put("dutyId", task.getDutyId());
        infoMap.put("executorId", task.getExecutorId());
        infoMap.put("isdel", task.getIsdel());
        infoMap.put("assignId", task.getAssignId());
        Biz biz = task.getRelatedBiz();
        infoMap.put("businessId", biz == null ? "" : biz.id);
        infoMap.put("createtime", task.createTime + "");
        infoMap.put("updatetime", task.updateTime + "");
        infoMap.put("taskRemindTime", task.getRemindTime()+"");
        infoMap.put("taskExecuteTime", task.getTaskTime()+"");
        infoMap.put("companyId", task.companyId);
        infoMap.put("CompleteStatus", task.getCompleteStatus());
        infoMap.put("taskListId", task.getTaskListId());
        return infoMap;
    }
    
	/**
	 * Task lists use the same four-list sorting under their own sync-time key. When the server
	 * deletes a list, handleTaskList also removes that list's tasks.
	 */
	private void syncTaskList() {

		if (sendRequest) {
			TaskScene taskScene = TaskScene.getInstance(mActivity);
			List<TaskList> TaskLists = taskScene.getAllTaskLists();
			long lastSyncTime = mShared
					.getLong(mActivity, last_task_list_sync_key);

			Map<String, Object> data = new HashMap<String, Object>();
			List<String> deleteList = new ArrayList<String>();
			List<String> syncedList = new ArrayList<String>();
			List<Map<String, String>> insertList = new ArrayList<Map<String, String>>();
			List<Map<String, String>> updateList = new ArrayList<Map<String, String>>();

			if (TaskLists != null) {
				for (TaskList taskList : TaskLists) {

					if (SyncState.Delete.getRemark() == taskList.syncState) {
						deleteList.add(taskList.id);
					} else if (SyncState.Add.getRemark() == taskList.syncState) {
						Map<String, String> infoMap = getTaskListMap(taskList);
						insertList.add(infoMap);
					} else if (SyncState.Synced.getRemark() == taskList.syncState) {
						syncedList.add(taskList.id);
					} else if (SyncState.Update.getRemark() == taskList.syncState) {
						Map<String, String> infoMap = getTaskListMap(taskList);
						updateList.add(infoMap);
					}

				}
			}

			data.put("deleteList", deleteList);
			data.put("insertList", insertList);
			if (lastSyncTime > 0) {// 如果有同步过的时间的话，则带上
				data.put("lastSyncTime", lastSyncTime);
			}
			data.put("syncedList", syncedList);
			data.put("updateList", updateList);

			JTHttpRequestParams httpRequestParams = getHttpParams();
			httpRequestParams.putJsonData("data", data);

			mProxy.post("businessTask/syncBizListData", httpRequestParams,
					getHttpResponseHandle(REQUEST_ID_SYNC_TASK_LIST));
		}
	}

	/**
	 * getTaskListMap sends the id, name, owner uid, business id and the two times. There is no
	 * companyId or syncTime.
	 */
	private Map<String, String> getTaskListMap(TaskList taskList) {
		if (taskList == null)
			return null;

		Map<String, String> infoMap = new HashMap<String, String>();
		infoMap.put("id", taskList.id);
		infoMap.put("name", taskList.getName());
		infoMap.put("uid", taskList.uid);
		infoMap.put("businessId", taskList.getBizId());
		infoMap.put("createtime", taskList.createTime + "");
		infoMap.put("updatetime", taskList.updateTime + "");
		return infoMap;
	}
    /**
     * syncBizRemark sorts business remarks into the four lists. Add and Update remarks go through
     * getBizRemarkMap, which needs each remark to carry a Biz.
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

                    if (SyncState.Delete.getRemark() == bizRemark.syncState) {
                        deleteList.add(bizRemark.id);
                    } else if (SyncState.Add.getRemark() == bizRemark.syncState) {
                        Map<String, String> infoMap = getBizRemarkMap(bizRemark);
                        insertList.add(infoMap);
                    } else if (SyncState.Synced.getRemark() == bizRemark.syncState) {
                        syncedList.add(bizRemark.id);
                    } else if (SyncState.Update.getRemark() == bizRemark.syncState) {
                        Map<String, String> infoMap = getBizRemarkMap(bizRemark);
                        updateList.add(infoMap);
                    }

                }
            }

            data.put("deleteList", deleteList);
            data.put("insertList", insertList);
            if (lastSyncTime > 0) {// 如果有同步过的时间的话，则带上
                data.put("lastSyncTime", lastSyncTime);
            }
            data.put("syncedList", syncedList);
            data.put("updateList", updateList);

            JTHttpRequestParams httpRequestParams = getHttpParams();
            httpRequestParams.putJsonData("data", data);

            mProxy.post("v11/remark/syncData", httpRequestParams,
                    getHttpResponseHandle(REQUEST_ID_SYNC_BIZREMARK));
        }
    }

    /**
     * The remark must carry a Biz, because its id is read without a check. handleBizRemark
     * attaches one to every downloaded remark, though that Biz's id is null when the reply had no
     * businessId.
     */
    private Map<String, String> getBizRemarkMap(BizRemark bizRemark) {
        if (bizRemark == null){
            return null;
        } else {
            Map<String, String> data = new HashMap<String, String>();
            data.put("id", bizRemark.id);
            data.put("uid", bizRemark.uid);
            data.put("companyId", bizRemark.companyId);
            data.put("createTime", bizRemark.createTime + "");
            data.put("updateTime", bizRemark.updateTime + "");
            data.put("businessId", bizRemark.getBiz().id);
            data.put("remarkContent", bizRemark.getRemark());
            return data;
        }
    }

    /**
     * Besides the four lists, every Add or Update customer queues its avatar path in
     * avatarFileList, which uploadAvatarImage zips later. Delete and Synced customers queue
     * nothing.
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

                    if (SyncState.Delete.getRemark() == customer.syncState) {
                        deleteList.add(customer.id);
                    } else if (SyncState.Add.getRemark() == customer.syncState) {
                        addToImageList(avatarFileList, "avatar", uid, customer.id);

                        Map<String, String> infoMap = getCustomerMap(customer);
                        insertList.add(infoMap);
                    } else if (SyncState.Synced.getRemark() == customer.syncState) {
                        syncedList.add(customer.id);
                    } else if (SyncState.Update.getRemark() == customer.syncState) {
                        addToImageList(avatarFileList, "avatar", uid, customer.id);
                        Map<String, String> infoMap = getCustomerMap(customer);
                        updateList.add(infoMap);
                    }

                }
            }

            data.put("deleteList", deleteList);
            data.put("insertList", insertList);
            if (lastSyncTime > 0) {// 如果有同步过的时间的话，则带上
                data.put("lastSyncTime", lastSyncTime);
            }
            data.put("syncedList", syncedList);
            data.put("updateList", updateList);

            JTHttpRequestParams httpRequestParams = getHttpParams();
            httpRequestParams.putJsonData("data", data);

            mProxy.post("v11/customer/sync", httpRequestParams,
                    getHttpResponseHandle(REQUEST_ID_SYNC_CUSTOMER));
        }
    }

    /**
     * Firms are sorted like customers and also queue their avatar paths. Their maps are
     * Map<String, Object>, so customerTypeList can be put in as an object instead of being turned
     * into text.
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
            if (lastSyncTime > 0) {// 如果有同步过的时间的话，则带上
                data.put("lastSyncTime", lastSyncTime);
            }
            data.put("syncedList", syncedList);
            data.put("updateList", updateList);

            JTHttpRequestParams httpRequestParams = getHttpParams();
            httpRequestParams.putJsonData("data", data);

            mProxy.post("firm/sync", httpRequestParams,
                    getHttpResponseHandle(REQUEST_ID_SYNC_FIRM));
        }
    }

    /**
     * getCustomerMap sends this instance's account uid, not a field of the customer. The values
     * are passed as they are read, so a missing field goes out as null, and the three times become
     * decimal text.
     */
    public Map<String, String> getCustomerMap(Customer customer) {
        if (customer == null){
            return null;
        } else {
            Map<String, String> infoMap = new HashMap<String, String>();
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
            infoMap.put("createtime", customer.createTime + "");
            infoMap.put("updatetime", customer.updateTime + "");
            infoMap.put("synctime", customer.syncTime + "");
            infoMap.put("companyId", customer.companyId);
            infoMap.put("extField", customer.extField);
            return infoMap;
        }
    }

    /**
     * Optional fields are left out when empty. The address, latitude, longitude, address detail
     * and group id appear only when TextUtils.isEmpty is false for them, and customerTypeList only
     * when it is not null. A firm with no coordinates, for example, sends neither latitude nor
     * longitude.
     */
    public Map<String, Object> getFirmMap (Firm firm) {
        if (firm == null){
            return null;
        } else {
            Map<String, Object> infoMap = new HashMap<String, Object>();
            infoMap.put("id", firm.id);
            infoMap.put("companyName", firm.getCompanyName());
            if(!TextUtils.isEmpty(firm.getCompanyAddress())){
                infoMap.put("companyaddress", firm.getCompanyAddress());
            }
            infoMap.put("remark", firm.getRemark());
            if(!TextUtils.isEmpty(firm.getLatitude())){
                infoMap.put("latitude", firm.getLatitude()+"");
            }
            if(!TextUtils.isEmpty(firm.getLongitude())){
                infoMap.put("longitude",  firm.getLongitude()+"");
            }
            if(!TextUtils.isEmpty(firm.getCompanyAddressDetail())){
                infoMap.put("companyAddressDetail", firm.getCompanyAddressDetail());
            }
            if(!TextUtils.isEmpty(firm.getGroupId())){
                infoMap.put("groupId", firm.getGroupId()+"");
            }
            infoMap.put("uid", uid);
            infoMap.put("createtime", firm.createTime + "");
            infoMap.put("updatetime", firm.updateTime + "");
            infoMap.put("synctime", firm.syncTime + "");
            infoMap.put("companyId", firm.companyId);
            if(firm.getCustomerTypeList()!=null)
            infoMap.put("customerTypeList", firm.getCustomerTypeList());
            return infoMap;
        }
    }

    /**
     * Businesses are sorted into the four lists. Each Add or Update map also queries that
     * business's related customers through getBizMap, so this step runs one extra query per
     * changed business.
     */
    private void syncBiz() {

        if (sendRequest) {
            BizScene bizScene = new BizScene(mActivity);
            List<Biz> bizs = bizScene.queryAllBizs();
            long lastSyncTime = mShared.getLong(mActivity, last_biz_sync_key);

            Map<String, Object> data = new HashMap<String, Object>();
            List<String> deleteList = new ArrayList<String>();
            List<String> syncedList = new ArrayList<String>();
            List<Map<String, String>> insertList = new ArrayList<Map<String, String>>();
            List<Map<String, String>> updateList = new ArrayList<Map<String, String>>();

            if (bizs != null) {
                for (Biz biz : bizs) {

                    if (SyncState.Delete.getRemark() == biz.syncState) {

                        deleteList.add(biz.id);

                    } else if (SyncState.Add.getRemark() == biz.syncState) {

                        Map<String, String> infoMap = getBizMap(biz, bizScene);
                        insertList.add(infoMap);
                    } else if (SyncState.Synced.getRemark() == biz.syncState) {

                        syncedList.add(biz.id);

                    } else if (SyncState.Update.getRemark() == biz.syncState) {

                        Map<String, String> infoMap = getBizMap(biz, bizScene);
                        updateList.add(infoMap);
                    }

                }
            }

            data.put("deleteList", deleteList);
            data.put("insertList", insertList);
            if (lastSyncTime > 0) {// 如果有同步过的时间的话，则带上
                data.put("lastSyncTime", lastSyncTime);
            }
            data.put("syncedList", syncedList);
            data.put("updateList", updateList);

            JTHttpRequestParams httpRequestParams = getHttpParams();
            httpRequestParams.putJsonData("data", data);

            mProxy.post("v11/business/syncData", httpRequestParams,
                    getHttpResponseHandle(REQUEST_ID_SYNC_BIZ));
        }
    }


    /**
     * getBizMap joins the related customer ids into cids. Customers c1 and c2 give c1,c2 once the
     * trailing comma is removed, and no customers give an empty string. The query result is
     * iterated without a null check. assignId is always the signed-in uid, important is 1 or 0,
     * and synchState is the numeric sync state.
     */
    private Map<String, String> getBizMap(Biz biz, BizScene bizScene) {
        if (biz != null) {

            Map<String, String> infoMap = new HashMap<String, String>();

            infoMap.put("uid", uid);
            infoMap.put("id", biz.id);
            infoMap.put("bizName", biz.getName());
            infoMap.put("bizMoney", biz.getPrice());
            infoMap.put("important", biz.isImportant() ? "1" : "0");

            String cid = "";
            List<Customer> customers = bizScene.queryBizRelatedCustomerByBizId(biz.id);
            for (Customer customer : customers) {
                cid = cid + customer.id + ",";
            }
            if (cid.endsWith(",")) {
                cid = cid.substring(0, cid.length() - 1);
            }
            infoMap.put("oldBizstateId", biz.getOldbizState() + "");
            infoMap.put("assignId", mAccount.getUid());
            infoMap.put("marketId", biz.getMarketId());
            infoMap.put("extField", biz.getExtField());
            infoMap.put("shareUserIds", biz.getShareUserIds());
            infoMap.put("companyId", biz.companyId);
            infoMap.put("cids", cid);
            infoMap.put("bizstateId", biz.getBizState() + "");
            infoMap.put("createtime", biz.createTime + "");
            infoMap.put("updatetime", biz.updateTime + "");
            infoMap.put("synchState", biz.syncState + "");

            return infoMap;
        } else {
            return null;
        }

    }

    /**
     * Business cards are sorted into the four lists. Each Add or Update card also queues its
     * picture path in bizcardFileList for uploadBizcardImage.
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
            if (lastSyncTime > 0) {// 如果有同步过的时间的话，则带上
                data.put("lastSyncTime", lastSyncTime);
            }
            data.put("syncedList", syncedList);
            data.put("updateList", updateList);

            JTHttpRequestParams httpRequestParams = getHttpParams();
            httpRequestParams.putJsonData("data", data);

            mProxy.post("businesscard/sync", httpRequestParams,
                    getHttpResponseHandle(REQUEST_ID_SYNC_BIZCARD));
        }
    }

    /**
     * 同步业务流程
     */
    private void syncBizStatus() {
        if (sendRequest) {
            // companyId and newStatus are sent as plain parameters instead of JSON data, with no
            // sync time. handleBizStatus replaces the whole state list with the reply.
            JTHttpRequestParams httpRequestParams = getHttpParams();
            httpRequestParams.put("companyId", Account.getAccount(mActivity).getCompanyId());
            httpRequestParams.put("newStatus", "1");

            mProxy.post("bizstate/syncData", httpRequestParams,
                    getHttpResponseHandle(REQUEST_ID_SYNC_BIZ_STATUS));
        }
    }

    /**
     * The local id is sent under the name appid, not id, together with the current uid and the
     * numeric syncState as synchState.
     */
    private Map<String, String> getBizCardMap(BizCard bizCard) {
        if (bizCard == null) {
            return null;
        }

        Map<String, String> infoMap = new HashMap<String, String>();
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
        infoMap.put("createtime", bizCard.createTime + "");
        infoMap.put("updatetime", bizCard.updateTime + "");
        infoMap.put("synchState", bizCard.syncState + "");

        return infoMap;
    }

    // ********************************************资源池同步*********************************************//
    private void syncOpportunity() {

        // Opportunities are sorted like customers and queue their avatar paths too. companyId is
        // added to data after getHttpParams but before putJsonData, so it is still part of the
        // JSON that is sent.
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

                    if (SyncState.Delete.getRemark() == opportunity.syncState) {
                        deleteList.add(opportunity.id);
                    } else if (SyncState.Add.getRemark() == opportunity.syncState) {
                        addToImageList(avatarFileList, "avatar", uid, opportunity.id);

                        Map<String, String> infoMap = getOpportunityMap(opportunity);
                        insertList.add(infoMap);
                    } else if (SyncState.Synced.getRemark() == opportunity.syncState) {
                        syncedList.add(opportunity.id);
                    } else if (SyncState.Update.getRemark() == opportunity.syncState) {
                        addToImageList(avatarFileList, "avatar", uid, opportunity.id);
                        Map<String, String> infoMap = getOpportunityMap(opportunity);
                        updateList.add(infoMap);
                    }

                }
            }

            data.put("deleteList", deleteList);
            data.put("insertList", insertList);
            if (lastSyncTime > 0) {// 如果有同步过的时间的话，则带上
                data.put("lastSyncTime", lastSyncTime);
            }
            data.put("syncedList", syncedList);
            data.put("updateList", updateList);

            JTHttpRequestParams httpRequestParams = getHttpParams();
            data.put("companyId", mAccount.getCompanyId());
            httpRequestParams.putJsonData("data", data);

            mProxy.post("resourcePoolog/syncData", httpRequestParams,
                    getHttpResponseHandle(REQUEST_ID_SYNC_OPPORTUNITY));
        }
    }

    /**
     * getOpportunityMap sends resourceId, customerId, type and operTime on top of the contact
     * fields. type, operTime and the three times become text.
     */
    private Map<String, String> getOpportunityMap(Opportunity opportunity) {
        if (opportunity == null){
            return null;
        } else {
            Map<String, String> infoMap = new HashMap<String, String>();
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
            infoMap.put("createtime", opportunity.createTime + "");
            infoMap.put("updatetime", opportunity.updateTime + "");
            infoMap.put("synctime", opportunity.syncTime + "");
            infoMap.put("companyId", opportunity.companyId);
            infoMap.put("resourceId", opportunity.getResourceId());
            infoMap.put("customerId", opportunity.getCustomerId());
            infoMap.put("type", opportunity.getType() + "");
            infoMap.put("operTime", opportunity.getOperTime() + "");
            return infoMap;
        }
    }

    /**
     * getHttpParams gives the base parameters for every request except syncForm: the instance's
     * uid and the account's current token. Each call makes a new params object, so the additions
     * made by one sync method do not reach another.
     */
    private JTHttpRequestParams getHttpParams() {
        JTHttpRequestParams httpRequestParams = new JTHttpRequestParams();
        httpRequestParams.put("uid", uid);
        httpRequestParams.put("token", mAccount.getToken());
        return httpRequestParams;
    }

    /**
     * getHttpResponseHandle asks for string-typed responses, which is why every handler can cast
     * the reply to HttpResponseStringInfo. Each request gets a new HttpCallback that carries its
     * id.
     */
    private IHttpResponseHandle getHttpResponseHandle(int whichRequest) {
        HttpHelper.ResponseHandlerBuilder builder = new HttpHelper.ResponseHandlerBuilder();
        builder.setBuildType(HttpHelper.BuildType.BUILD_TYPE_STRING);

        return builder.build(new HttpCallback(whichRequest));
    }

    /**
     * HttpCallback is a per-request callback that routes a reply to its handler. Its sp field is
     * used only by handleForm, to keep the last form bundle key.
     */
    private class HttpCallback extends HttpCallbackAdapter {
        private int requestId;
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance();
        public HttpCallback(int requestId) {
            this.requestId = requestId;
        }

        /**
         * A reply that is not a success goes to onHttpFailtrue with a null error. Each successful
         * reply is handled on a new thread, so database work stays off the callback thread, and
         * handlers other than the form bundle download run one at a time under this instance's
         * lock. The switch uses the requestId passed in, not the field.
         */
        @Override
        public void onHttpSuccess(final int requestId, final HttpResponseBaseInfo responseContent) {
            if (responseContent.isSuccess()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The form bundle download sets no flag, so it stays outside the lock.
                        if (requestId == REQUEST_ID_SYNC_FORM) {
                            handleForm(responseContent);
                            return;
                        }
                        // The lock is on the outer instance. Within one handler, the flag write
                        // and the getAllSynState check therefore do not interleave with another
                        // handler's, and database writes from different categories run one after
                        // another.
                        synchronized (SyncDataFix.this) {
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
                                handleTeamUser(responseContent);
                                break;
                            case REQUEST_ID_SYNC_FORM:
								handleForm(responseContent);
								break;
                            case REQUEST_ID_SYNC_FOLLOWRECORD:
                                handleFollowRecord(responseContent);
                                break;
                            case REQUEST_ID_SYNC_BIZ_STATUS:
                                handleBizStatus(responseContent);
                                break;
                            case REQUEST_ID_SYNC_FIRM:
                                handleFirm(responseContent);
                                break;
                            case REQUEST_ID_SYNC_TASK_LIST:
                                handleTaskList(responseContent);
                                break;
                            case REQUEST_ID_SYNC_BIZ_FORM:
                                hanleBizForm(responseContent);
                                break;
                            default:
                                break;
                        }
                        }
                    }
                }).start();
            } else {
                // The failure path passes no Throwable, so dataCallback.onFail receives a null
                // message for a reply that arrived but was not a success.
                onHttpFailtrue(requestId, null, responseContent);
            }
        }

        /**
         * Replaces all local biz-type forms with the server's list. The returned lastSyncTime is
         * stored once the forms are applied. optLong gives 0 when it is missing, and a stored 0 makes syncBizForm leave
         * syncTime out of its next request. An empty or missing fieldForm leaves the local forms
         * untouched. No finish flag is set, so this reply does not hold back onSuccess.
         */
        private void hanleBizForm(HttpResponseBaseInfo responseContent) {

            if(responseContent.isSuccess()){
                HttpResponseStringInfo responseStringInfo= (HttpResponseStringInfo) responseContent;
                String content=responseStringInfo.getData();
                Logger.d("kami","hanleBizForm: "+content);

                MeScene meScene=new MeScene(mActivity);
                try {
                    JSONObject jsonContent = new JSONObject(content);
                    JSONArray fieldForms = jsonContent.optJSONArray("fieldForm");
                    long lastSyncTime = jsonContent.optLong("lastSyncTime");


                    String id, fieldName, label, companyId,fieldItems ;
                    int  type, isEmpty, isDel, isEnabled, isBase,isUse,status;
                    // Only a non-empty fieldForm deletes the old business forms. The delete runs
                    // before any insert, so a reply is applied as a full replacement.
                    if(fieldForms!=null && fieldForms.length()>0){
                        //先删除，在插入
                        int del = meScene.deleteDynaForm(BIZ_FORMTYPE);
                        // A delete result of -1 returns before the time is stored, so the next
                        // syncBizForm repeats the request with the previous syncTime.
                        if(del == -1) return;
                        for (int i = 0; i < fieldForms.length(); ++i) {

                            JSONObject fJo = fieldForms.getJSONObject(i);
                            DynaForm bizFrom = new DynaForm();
                            // Every field is reset to its default, empty text or 0, before the
                            // element is read. A key missing from one element therefore never
                            // carries over the previous element's value.
                            fieldName = label = "";
                            type = isEmpty = isDel = isEnabled = isBase = isUse =status=0;
                            id = fJo.optString("id");
                            if (fJo.has("fieldName")) {
                                fieldName = fJo.optString("fieldName");
                            }
                            if (fJo.has("label")) {
                                label = fJo.optString("label");
                            }
                            if (fJo.has("type")) {
                                type = fJo.optInt("type");
                            }
                            if (fJo.has("isEmpty")) {
                                isEmpty = fJo.optInt("isEmpty");
                            }
                            if (fJo.has("isDel")) {
                                isDel = fJo.optInt("isDel");
                            }
                            if (fJo.has("isEnabled")) {
                                isEnabled = fJo.optInt("isEnabled");
                            }
                            if (fJo.has("isBase")) {
                                isBase= fJo.optInt("isBase");
                            }
                            if(fJo.has("isUse")) {
                                isUse = fJo.optInt("isUse");
                            }
                            if(fJo.has("status")){
                                status = fJo.optInt("status");
                            }
                            // optString returns an empty string for a missing companyId or
                            // fieldItems, so these two never fail when the key is absent. For
                            // fieldItems it takes the string value itself, without added quotes.
                            companyId = fJo.optString("companyId");
                            fieldItems = fJo.optString("fieldItems");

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
                            bizFrom.syncState = SyncState.Synced.getRemark();

                            meScene.addDynaForm(bizFrom);
                        }
                    }
                    mShared.put(mActivity, last_Biz_form_sync_key, Long.valueOf(lastSyncTime));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }



        /**
         * handleFollowRecord applies only downloadInsert: each record is saved as Synced and
         * stamped with the signed-in uid. The time is read from the sycnTime key, and a reply
         * without that key throws after the inserts, before the time is stored and before
         * isSyncFollowRecord is set.
         */
        private void handleFollowRecord(HttpResponseBaseInfo responseContent) {
            if (responseContent.isSuccess()) {
                HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
                String data = info.getData();
                Logger.d(data, "FollowRecord:"+data);
                JsonObject jsonObject = mParser.parse(data).getAsJsonObject();

                BizScene bizScene = new BizScene(mActivity);
                JsonElement dInsertElement = jsonObject.get("downloadInsert");
                if (dInsertElement != null) {
                    JsonArray downloadInsert = dInsertElement.getAsJsonArray();
                    for (JsonElement element : downloadInsert) {
                        FollowRecord followRecord= mGson.fromJson(element, FollowRecord.class);
                        followRecord.syncState=SyncState.Synced.getRemark();
                        followRecord.uid=mAccount.getUid();
                        bizScene.saveFollowRecordToLocal(followRecord);
                    }
                }

                long syncTime = jsonObject.get("sycnTime").getAsLong();
                mShared.put(mActivity, last_followRecord_sync_key, Long.valueOf(syncTime));

                isSyncFollowRecord = true;
                if (getAllSynState() && dataCallback != null) {
                    dataCallback.onSuccess(null);
                }
            }
        }

        /**
         * handleTeamUser replaces the department and member tables and refreshes permissions from
         * the downloadInsert object. Any exception inside is caught and printed, and
         * isSyncTeamUser is still set afterwards, so a failed reply does not hold back onSuccess.
         */
        private void handleTeamUser(HttpResponseBaseInfo responseContent) {
            
            if (responseContent.isSuccess()) {
                HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
                String data = info.getData();
                Logger.d("kami", "teamUser:" + data);
                ContactsScene contactScene = ContactsScene.getInstance(mActivity);
                try {
					JSONObject json = new JSONObject(data);
					JSONObject jsonload = json.optJSONObject("downloadInsert");
					long syncTime = json.optLong("sycnTime");
					JSONArray depts = jsonload.optJSONArray("deptList");
					int i = 0;
					// A non-empty deptList deletes every department and inserts the new ones in
					// one batch, each with a pinyin sort name. An empty list keeps the current
					// departments.
					if (depts.length() > 0) {
						contactScene.deleteDeparts();
						List<Department> departs = new ArrayList<Department>();
						for (i = 0; i < depts.length(); i++) {
							Department depart = GsonUtil.json2obj(
									depts.getString(i), Department.class);
							depart.sortDepartName = StringUtils
									.getPinYin(depart.deptName);
							departs.add(depart);
						}
						contactScene.insertDeparts(departs);
					}
					// Members are replaced the same way when teamUserList is not empty.
					// Departments are written first, so each member's getDepartMentByDB lookup
					// runs against the updated department rows.
					JSONArray teamUser = jsonload.optJSONArray("teamUserList");
					if (teamUser.length() > 0) {
						contactScene.deleteMember();
						for (i = 0; i < teamUser.length(); i++) {
							Member member = GsonUtil.json2obj(
									teamUser.getString(i), Member.class);
							member.syncState = SyncState.Synced.getRemark();
							// Before storing, each member's updateTime is copied from createTime,
							// its uid is set to the signed-in account and its sort name is taken
							// from the pinyin of the full name.
							member.updateTime = member.createTime;
							member.uid = mAccount.getUid();
							member.sortName = StringUtils.getPinYin(member
									.getFullName());
							member.setDepart(member.getDepartMentByDB());
							contactScene.addMember(member);
						}
					}
					// 功能权限 整体 更新
					JSONArray funcPermissions = jsonload
							.optJSONArray("funcPermissionList");
					// Function permissions are stored as the array's JSON text, replacing the
					// previous value, but only when the key is present in the reply.
					if (funcPermissions != null) {
						Logger.d("kami", "funcPermissions = "
								+ funcPermissions.toString());
						SharePref.setFunctionPermission(funcPermissions
								.toString());
					}
					// 数据权限
					JSONObject dataPermissions = jsonload
							.optJSONObject("dataPermissionList");
					PermissionScene permissionScene = PermissionScene
							.getInstance(mActivity);
					// With new data permissions, both branches clear the stored permissions, apply
					// the new JSON and save it. They differ only in whether the preference is
					// written before or after updateDataPermissions.
					if (dataPermissions != null) {// 数据权限 更新
						Logger.d("kami", "dataPermissions = "
								+ dataPermissions.toString());
						String str = dataPermissions.toString();
						if (TextUtils.isEmpty(SharePref.getDataPermission())) {
							permissionScene.clearPermission();
							SharePref.setDataPermission(str);
							permissionScene.updateDataPermissions(str);
						} else {
							permissionScene.clearPermission();
							permissionScene.updateDataPermissions(str);
							SharePref.setDataPermission(str);
						}
					} else if (depts.length() > 0 || teamUser.length() > 0) {// 部门和人员有更新
						String dataPermission = SharePref.getDataPermission();
						if (!TextUtils.isEmpty(dataPermission)) {
							permissionScene.clearPermission();
							permissionScene.updateDataPermissions(dataPermission);
						}
					}
					Department rootDepartment = contactScene
							.queryRootDepartment();
					int[] counts = contactScene
							.getAllMemberCount(rootDepartment);
					contactScene.getAllDepartsCount(rootDepartment);
					// counts[1] sets the account's permission flag: a value above 1 turns it on,
					// so 2 gives true while 1 or 0 gives false.
					if (counts[1] > 1) {
						Account.getAccount(mActivity).setHasPermission(true);
					} else {
						Account.getAccount(mActivity).setHasPermission(false);
					}
					// The time is written last inside the try, so it only moves forward when every
					// step above succeeded.
					mShared.put(mActivity, last_teamUser_sync_key,
							Long.valueOf(syncTime));
				} catch (Exception e) {
					e.printStackTrace();
				}
                isSyncTeamUser = true;
                if (getAllSynState() && dataCallback != null) {
                    dataCallback.onSuccess(null);
                }
            }
        }

        /**
         * Replaces all local customer-type forms with the server's list, and stores the returned
         * time under last_DynaForm_sync_key, which syncDynaForm reads. lastSyncTime and fieldForm
         * are read without presence checks, as are id, companyId and fieldItems in each element. A
         * reply missing any of them throws.
         */
        private void handleDynaFrom(HttpResponseBaseInfo responseContent) {

            HttpResponseStringInfo responseStringInfo= (HttpResponseStringInfo)responseContent;
            String data=responseStringInfo.getData();
            JsonObject jsob = mParser.parse(data).getAsJsonObject();

            // The time is stored before any form is written, so a later failure in this method
            // still leaves the new time in place.
            long lastSyncTime=jsob.get("lastSyncTime").getAsLong();
            mShared.put(mActivity, last_DynaForm_sync_key, Long.valueOf(lastSyncTime));
            JsonArray jsonArray=jsob.get("fieldForm").getAsJsonArray();
            MeScene meScene=new MeScene(mActivity);
            String id, fieldName, label, companyId,fieldItems ;
            int type, isEmpty, isDel, isEnabled, isBase,isUse,status;
            // Only a non-empty fieldForm triggers the delete. When the delete returns -1 no forms
            // are written, but the time above is already stored and the flag below is still set.
            if(jsonArray!=null && jsonArray.size()>0){
                //先删除，在插入
                int del = meScene.deleteDynaForm(CUSTOMER_FORMTYPE);
                if(del != -1) {
                    for (JsonElement jsonElement : jsonArray) {
                        fieldName = label = "";
                        type = isEmpty = isDel = isEnabled = isBase = isUse = status = 0;
                        DynaForm dynaForm=new DynaForm();
                        JsonObject obj = jsonElement.getAsJsonObject();
                        id = obj.get("id").getAsString();
                        if (obj.has("fieldName")) {
                            fieldName = obj.get("fieldName").getAsString();
                        }
                        if (obj.has("label")) {
                            label = obj.get("label").getAsString();
                        }
                        if (obj.has("type")) {
                            type = obj.get("type").getAsInt();
                        }
                        if (obj.has("isEmpty")) {
                            isEmpty = obj.get("isEmpty").getAsInt();
                        }
                        if (obj.has("isDel")) {
                            isDel = obj.get("isDel").getAsInt();
                        }
                        if (obj.has("isEnabled")) {
                            isEnabled = obj.get("isEnabled").getAsInt();
                        }
                        if (obj.has("isBase")) {
                            isBase = obj.get("isBase").getAsInt();
                        }
                        if (obj.has("isUse")) {
                            isUse = obj.get("isUse").getAsInt();
                        }
                        if(obj.has("status")){
                            status = obj.get("status").getAsInt();
                        }

                        companyId=obj.get("companyId").getAsString();
                        // fieldItems keeps the element's JSON text through toString. An array
                        // arrives as its JSON, and a plain string value keeps its surrounding
                        // quotes, unlike the optString read in hanleBizForm.
                        fieldItems=obj.get("fieldItems").toString();

                        dynaForm.id=id;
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
                        dynaForm.syncState=SyncState.Synced.getRemark();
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
         * handleForm downloads the form bundle only when the server's key is new. With the stored
         * form_key empty or different, say k1 stored and k2 returned, it fetches BASE_URL plus
         * path and unzips it; with k1 stored and k1 returned it does nothing. The key is saved
         * only after loadFile returns, so a failed download or unzip is tried again on the next
         * sync.
         */
        private void handleForm(HttpResponseBaseInfo responseContent){
    			HttpResponseStringInfo responseStringInfo= (HttpResponseStringInfo)responseContent;
    			String data=responseStringInfo.getData();
    			JsonObject jsonObject = mParser.parse(data).getAsJsonObject();
    			String key = jsonObject.get("key").getAsString();
    			String path = jsonObject.get("path").getAsString();
    			String mk = sp.getString(mActivity, "form_key", "");
    			if(mk.equals("") || !mk.equals(key)){
    				
    					String baseurl = JTHttpProxy.BASE_URL;
    					baseurl+=path;
    					try {
    						URL url = new URL(baseurl);
    						URLConnection connection = url.openConnection();
    						InputStream is = connection.getInputStream();
    						Logger.e(TAG, is+"---------is");
    						loadFile(is);
    						sp.put(mActivity, "form_key", key);
    					} catch (MalformedURLException e) {
    						e.printStackTrace();
    					} catch (IOException e) {
    						e.printStackTrace();
    					}
    			} 
    		}
    		
    		/**
    		 * loadFile copies the stream into files/Form/dynaForm.zip in 1024-byte chunks,
    		 * deleting any earlier zip first. Both streams are closed in finally blocks, the
    		 * caller's input stream included, and the zip is then unpacked into the same Form
    		 * directory over the files already there.
    		 */
    		private void loadFile(InputStream is) throws IOException{
    				String dirName = mActivity.getFilesDir().getPath()+"/" + "Form/";
    				File file = new File(dirName);
    				if(!file.exists()){
    					// mkdir creates only this last level; the directory above it is the app
    					// files directory that getFilesDir returned.
    					file.mkdir();
    				}
    				String fileName = "dynaForm.zip";
    				String newFile = dirName+fileName;
    				File f = new File(newFile);
    				if(f.exists()){
    					f.delete();
    				}
    				byte[] bs = new byte[1024];
    				try {
    					OutputStream os = new FileOutputStream(f);
    					try {
    						int len = -1;
    						while( (len = is.read(bs))!=-1){
    							os.write(bs,0,len);
    						}
    					} finally {
    						os.close();
    					}
    				} finally {
    					is.close();
    				}
    				unZipFile(dirName, newFile);
    			
    		}
    		
    		/**
    		 * unZipFile walks each entry with getNextEntry: directories are created, and files are
    		 * deleted and then rewritten byte by byte. bin wraps zin, so each read loop ends at
    		 * the end of the current entry and the next getNextEntry carries on in the same
    		 * stream. Any IOException stops the walk and reaches handleForm's catch, so the key is
    		 * not saved.
    		 */
    		private void unZipFile(String unZipDirName,String zipFilePath) throws IOException{
    			ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFilePath));
    			BufferedInputStream bin = new BufferedInputStream(zin);
    			ZipEntry entry = null;
    			FileOutputStream out = null;
    			BufferedOutputStream bout = null;
				try {
				while((entry=zin.getNextEntry())!=null){
					if(entry.isDirectory()){
						File dir = resolveZipEntry(unZipDirName,entry.getName());
						dir.mkdirs();
					}else{
						File Fout = resolveZipEntry(unZipDirName,entry.getName());
						Fout.delete();
						out = new FileOutputStream(Fout);
						bout = new BufferedOutputStream(out);
						int b;//定义字节，字符
						while((b=bin.read())!=-1){
							bout.write(b);
						}
						// Each entry's streams are closed as soon as it is written. The finally
						// below closes the last buffered stream again and then the zip streams,
						// whether the walk finished or failed partway.
						bout.close();
						out.close();
					}
				}
				} finally {
					try {
						if (bout != null) {
							bout.close();
						}
					} finally {
						bin.close();
						zin.close();
					}
				}
    			
    		}

    		/**
    		 * resolveZipEntry resolves an entry name against the canonical target directory and
    		 * throws unless the result is that directory or lies under it. With base Form, the
    		 * entry a/b.json gives Form/a/b.json, while ../x resolves beside Form and throws. The
    		 * separator is added before startsWith so that a sibling such as Form2 is not taken as
    		 * being inside Form.
    		 */
    		private File resolveZipEntry(String baseDirName, String entryName) throws IOException {
    			File base = new File(baseDirName).getCanonicalFile();
    			File target = new File(base, entryName).getCanonicalFile();
    			if (!target.equals(base) && !target.getPath().startsWith(base.getPath() + File.separator)) {
    				throw new IOException("Zip entry outside target directory: " + entryName);
    			}
    			return target;
    		}
        
        /**
         * Every failed request calls dataCallback.onFail at once, so a run with several failures
         * reports several times. When the reply itself is not a success, only the first error is
         * looked at: user.token.invalid signs the user out and clears sendRequest, so later sync
         * and upload calls return without posting.
         */
        @Override
        public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
            Logger.d("syncStatus", "requestId =" + requestId + ",onHttpFailtrue = " + responseContent.getErrors().toString());
            if (dataCallback != null) {
                dataCallback.onFail(error != null ? error.getMessage() : null);
            }

            boolean handleError = responseContent.isSuccess();

            if (!handleError) {// 存在一个错误
                List<HttpResponseBaseInfo.Error> errors = responseContent.getErrors();
                HttpResponseBaseInfo.Error e = errors.get(0);
                String id = e.getMessgeId();
                if ("user.token.invalid".equals(id)) {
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

        /**
         * The inner handleBizcard applies a business card reply in a fixed order. Rows the server
         * acknowledged in uploadUpdate and uploadInsert are marked Synced first. Then the server's
         * deletions, updates and inserts are applied, each downloaded card converted through
         * BizCardConverters and stored as Synced. Last come the sycnTime and the flag; a missing
         * sycnTime throws after the data changes, so the old time stays and the flag stays unset.
         */
        private void handleBizcard(HttpResponseBaseInfo responseContent) {
            if (responseContent.isSuccess()) {
                HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
                String data = info.getData();
                Logger.d(TAG, data);
                JsonObject jsonObject = mParser.parse(data).getAsJsonObject();
                BizcardScene bizcardScene = new BizcardScene(mActivity);

                // An acknowledged row gets only its syncState column set to Synced.
                JsonElement updateElement = jsonObject.get("uploadUpdate");
                if (updateElement != null) {
                    JsonArray uploadUpdate = updateElement.getAsJsonArray();
                    for (JsonElement element : uploadUpdate) {
                        JsonObject update = element.getAsJsonObject();

                        String id = update.get("id").getAsString();
                        Map<String, Object> updateColumns = new HashMap<String, Object>();
                        updateColumns.put("syncState", SyncState.Synced.getRemark());
                        bizcardScene.updateBizCardColumnsById(updateColumns, id);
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
                        bizcardScene.updateBizCardColumnsById(updateColumns, id);
                    }
                }

                // downloadDelete is a plain array of id strings, while the upload arrays hold
                // objects with an id field.
                JsonElement deleteElement = jsonObject.get("downloadDelete");
                if (deleteElement != null) {
                    JsonArray downloadDelete = deleteElement.getAsJsonArray();
                    for (JsonElement element : downloadDelete) {
                        String id = element.getAsString();
                        bizcardScene.deleteBizcardById(id);
                    }
                }

                JsonElement dUpdateElement = jsonObject.get("downloadUpdate");
                if (dUpdateElement != null) {
                    JsonArray downloadUpdate = dUpdateElement.getAsJsonArray();
                    for (JsonElement element : downloadUpdate) {
                        BizCardConverters converts = mGson.fromJson(element, BizCardConverters.class);
                        BizCard bizcard = converts.getBizCard();
                        bizcard.syncState = SyncState.Synced.getRemark();
                        bizcardScene.updateBizcard(bizcard);
                    }
                }

                JsonElement dInsertElement = jsonObject.get("downloadInsert");
                if (dInsertElement != null) {
                    JsonArray downloadInsert = dInsertElement.getAsJsonArray();
                    for (JsonElement element : downloadInsert) {
                        BizCardConverters converts = mGson.fromJson(element, BizCardConverters.class);
                        BizCard bizcard = converts.getBizCard();
                        bizcard.syncState = SyncState.Synced.getRemark();
                        bizcardScene.addBizcard(bizcard);
                    }
                }

                long syncTime = jsonObject.get("sycnTime").getAsLong();
                mShared.put(mActivity, last_bizcard_sync_key, Long.valueOf(syncTime));

                isSyncBizcardFinish = true;
                if (getAllSynState() && dataCallback != null) {
                    dataCallback.onSuccess(null);
                }
            }
        }

    }

    /**
     * Applies a businesscard/sync reply with this class's handler. SyncDataTask hands its business
     * card reply here.
     */
    void handleBizcard(HttpResponseBaseInfo responseContent) {
        // A fresh HttpCallback is created only to reach the inner handler. This call runs on the
        // caller's thread and does not take the lock that onHttpSuccess holds.
        new HttpCallback(REQUEST_ID_SYNC_BIZCARD).handleBizcard(responseContent);
    }

    /**
     * addToImageList appends the photo path ImageManager gives for the type, uid and row id. The
     * path is added whether or not a file exists there, and a repeated id is added again.
     */
    private void addToImageList(List<File> target, String type, String uid, String id) {
        String path = ImageManager.getPhotoPath(mActivity, type, uid, id);
        File file = new File(path);
        target.add(file);
    }

    /**
     * The reply is an array of objects with id and avatarPicUrl. Each url is written to the
     * cardPic column of the business card with that id. No finish flag is set.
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
     * The reply is an array of objects with id and avatarPicUrl. Each url is written to the
     * avatarUrl column of the customer with that id, including ids that were queued from firms and
     * opportunities. No finish flag is set, so success does not wait for this reply.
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
     * handleReport works in the same order as the business card handler: acknowledged uploads are
     * marked Synced, then downloadDelete ids are removed, downloadUpdate rows updated and
     * downloadInsert rows added, all as Synced, and finally the time and the flag. Reached from
     * onHttpSuccess, it runs under the instance lock.
     */
    public void handleReport(HttpResponseBaseInfo responseContent) {
        if (responseContent.isSuccess()) {
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();
            Logger.d(TAG, data);
            JsonObject jsonObject = mParser.parse(data).getAsJsonObject();

            MeScene meScene = new MeScene(mActivity);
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

            // The time comes from the sycnTime key. A reply without it throws here, after the data
            // changes, so the old time stays stored and isSyncReportFinish stays false.
            long syncTime = jsonObject.get("sycnTime").getAsLong();
            mShared.put(mActivity, last_report_sync_key, Long.valueOf(syncTime));

            isSyncReportFinish = true;
            if (getAllSynState() && dataCallback != null) {
                dataCallback.onSuccess(null);
            }
        }
    }

    /**
     * handlePlan mirrors handleReport for work plans, using the plan sync-time key and
     * isSyncPlanFinish.
     */
    private void handlePlan(HttpResponseBaseInfo responseContent) {
        if (responseContent.isSuccess()) {
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();
            Logger.d(TAG, data);
            JsonObject jsonObject = mParser.parse(data).getAsJsonObject();

            MeScene meScene = new MeScene(mActivity);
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
            mShared.put(mActivity, last_plan_sync_key, Long.valueOf(syncTime));

            isSyncPlanFinish = true;
            if (getAllSynState() && dataCallback != null) {
                dataCallback.onSuccess(null);
            }
        }
    }

    /**
     * handledICT has no isSuccess check of its own and relies on the one in onHttpSuccess. The
     * whole local dictionary is cleared first, then the arrays under the keys "4" to "8" are added
     * as Synced. A key outside that range, such as "3" or "9", is ignored, and a missing key adds
     * nothing. No sync time is stored.
     */
    private void handledICT(HttpResponseBaseInfo responseContent) {
        HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
        String data = info.getData();
        JsonObject jsonObject = mParser.parse(data).getAsJsonObject();
        MeScene meScene = new MeScene(mActivity);
        //先删除本地字典信息
        meScene.cleanDict();
        for (int i = 4; i < 9; i++) {
            JsonElement element = jsonObject.get("" + i);
            if (element != null) {
                JsonArray insert = element.getAsJsonArray();
                for (JsonElement e : insert) {
                    Dict dict = mGson.fromJson(e, Dict.class);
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
     * handleTask applies the task reply in the usual order, then reschedules task reminders
     * through RemindManager. Each downloaded task gets a Biz holding only its businessId, and a
     * remind selection index derived from the gap between its execute time and its remind time.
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
                    Biz biz = getRelatedBiz(element);
                    task.setRelatedBiz(biz);
                    // The offset, taskTime minus remindTime, is matched against
                    // TaskEditActivity.REMIND_OFFSET. A match gives that entry's index, and no
                    // match gives 0.
                    task.setSelectedRemind(getRemindSelection(task.getTaskTime()
                            - task.getRemindTime()));
                    task.syncState = SyncState.Synced.getRemark();
                    taskScene.updateTask(task);

                }
            }

            JsonElement dInsertElement = jsonObject.get("downloadInsert");

            if (dInsertElement != null) {

                JsonArray downloadInsert = dInsertElement.getAsJsonArray();
                Logger.d("kami", "task downloadInsert = " + downloadInsert.toString() + ",size = " + downloadInsert.size());
                for (int i = 0; i < downloadInsert.size(); i++) {
                    JsonElement element = downloadInsert.get(i);
                    // Each insert is wrapped on its own, so one malformed task is logged and
                    // skipped while the rest are still added. Downloaded updates have no such
                    // guard, and one bad update stops the handler.
                    try {
                        Task task = mGson.fromJson(element, Task.class);
                        Logger.d("kami", "task = " + task.getTaskDesc());
                        Biz biz = getRelatedBiz(element);
                        task.setRelatedBiz(biz);
                        task.setSelectedRemind(getRemindSelection(task.getTaskTime()
                                - task.getRemindTime()));
                        task.syncState = SyncState.Synced.getRemark();
                        taskScene.addTask(task);
                    } catch (Exception e) {
                        Logger.d("kami", "task = " + e.toString());
                        e.printStackTrace();
                    }
                }

            }

            long syncTime = jsonObject.get("sycnTime").getAsLong();
            mShared.put(mActivity, last_task_sync_key, Long.valueOf(syncTime));
            // Reminders are rescheduled after the task changes and the new time are stored, so
            // they are built from the updated task table.
            RemindManager.remindEventAtTimeTask(mActivity);
            isSyncTaskFinish = true;
            if (getAllSynState() && dataCallback != null) {
                dataCallback.onSuccess(null);
            }
        }

    }
    
    /**
     * Task list acknowledgements go through the generic updateColumnsById with the task list DAO.
     * A list the server deleted is removed together with its tasks through deleteTaskListAndTask.
     * Downloaded lists are added through createTaskListToLocal, each insert guarded like the task
     * inserts.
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
            mShared.put(mActivity, last_task_list_sync_key, Long.valueOf(syncTime));
            // Task reminders are rescheduled here as well, once the lists and the tasks under them
            // have changed.
            RemindManager.remindEventAtTimeTask(mActivity);
            isSyncTaskListFinish = true;
            if (getAllSynState() && dataCallback != null) {
                dataCallback.onSuccess(null);
            }
        }

    }
    /**
     * Each downloaded remark gets a Biz built from businessId by getRelatedBiz before it is
     * updated or saved. A remark stored from here therefore always has a Biz object, even when the
     * reply had no businessId.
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
                    Biz biz = getRelatedBiz(element);
                    bizRemark.setBiz(biz);
                    bizRemark.syncState = SyncState.Synced.getRemark();
                    bizScene.updateBizRemark(bizRemark);

                }
            }

            JsonElement dInsertElement = jsonObject.get("downloadInsert");
            if (dInsertElement != null) {
                JsonArray downloadInsert = dInsertElement.getAsJsonArray();
                for (JsonElement element : downloadInsert) {
                    BizRemark bizRemark = mGson.fromJson(element, BizRemark.class);
                    Biz biz = getRelatedBiz(element);
                    bizRemark.setBiz(biz);
                    bizRemark.syncState = SyncState.Synced.getRemark();
                    bizScene.saveBizRemarkToLoacal(bizRemark);
                }
            }

            long syncTime = jsonObject.get("sycnTime").getAsLong();
            mShared.put(mActivity, last_bizremark_sync_key, Long.valueOf(syncTime));
            isSyncBizRemarkFinish = true;
            if (getAllSynState() && dataCallback != null) {
                dataCallback.onSuccess(null);
            }
        }
    }

    /**
     * getRelatedBiz always returns a new Biz, with its id set only when the element has
     * businessId. businessId b7 gives a Biz whose id is b7 and nothing else, while a missing key
     * leaves the id null. Only a missing key counts as absent: a JSON null value would make
     * getAsString throw.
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
     * getRemindSelection searches REMIND_OFFSET in order for an exact match of the offset and
     * returns its index. When nothing matches it returns 0, so an unknown offset maps to the same
     * index as the first entry.
     */
    private int getRemindSelection(long remindTime) {
        int length = TaskEditActivity.REMIND_OFFSET.length;
        for (int i = 0; i < length; i++) {
            long time = TaskEditActivity.REMIND_OFFSET[i];
            if (remindTime == time) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Opportunities the server deleted are gathered into one list and removed with a single
     * deleteOpportunityListByIds call. The rest follows the report pattern under the opportunity
     * key.
     */
    public void handleOpportunity(HttpResponseBaseInfo responseContent) {
        if (responseContent.isSuccess()) {
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();
            Logger.d(data, "Opportunity:" + data);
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
            mShared.put(mActivity, last_Opportunity_sync_key, Long.valueOf(syncTime));

            isSyncOpportunityFinsh = true;
            if (getAllSynState() && dataCallback != null) {
                dataCallback.onSuccess(null);
            }
        }
    }
    
    
    /**
     * handleComment writes through ContactsScene, and, like the opportunity handler, it deletes
     * server-removed comments with one batch call.
     */
    private void handleComment(HttpResponseBaseInfo responseContent) {
    	if (responseContent.isSuccess()) {
    		HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
    		String data = info.getData();
    		Logger.d(data, "comment:" + data);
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
		mShared.put(mActivity, last_Comment_sync_key, Long.valueOf(syncTime));

		isSyncCommentFinsh = true;
		if (getAllSynState() && dataCallback != null) {
			dataCallback.onSuccess(null);
		}
		}
	}

    /**
     * Customers removed on the server are deleted in one batch. Each downloaded customer is filled
     * in from its extField JSON before being stored, and the birthday reminders are rescheduled
     * after all changes.
     */
    private void handleCustomer(HttpResponseBaseInfo responseContent) {
        if (responseContent.isSuccess()) {
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            String data = info.getData();
            Logger.d(data, "Customer:" + data);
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
                        // A non-empty extField sets office phone, fax, phone type, website, date,
                        // home phone and mobile type, each to empty text when its key is absent,
                        // so these values come only from extField. Job is taken from it only when
                        // the customer's own job is empty. For example, extField {"fax":"123"}
                        // sets fax to 123 and the office phone to empty text.
                        if (customer.extField != null && !customer.extField.equals("")) {
                            JSONObject j = new JSONObject(customer.extField);
                            customer.setOfficePhone(j.optString("officephone", ""));
                            customer.setFaxPhone(j.optString("fax", ""));
                            customer.phoneType = j.optString("phoneType", "");
                            customer.setCompanyWebsite(j.optString("companywebsite", ""));
                            customer.date = j.optString("date", "");
                            customer.setHomePhone(j.optString("homephone", ""));
                            customer.mobileType = j.optString("mobileType", "");
                            if (TextUtils.isEmpty(customer.getJob())) {
                                customer.setJob(j.optString("job", ""));
                            }
                        }
                        // When the element has no extField key at all, one is built from job,
                        // department and the first email, so the stored customer still carries
                        // extField JSON. A key that is present but empty is left as it is.
                        if (!element.getAsJsonObject().has("extField")) {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("job", customer.getJob());
                                json.put("department", customer.getDepartment());
                                json.put("email1", customer.getEmail1st());
                                customer.extField = json.toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    customer.syncState = SyncState.Synced.getRemark();
                    contactScene.updateCustomer(customer);
                }
            }	


		// Inserts repeat the same extField handling and then go through addCustomer instead of
		// updateCustomer.
		JsonElement dInsertElement = jsonObject.get("downloadInsert");
		if (dInsertElement != null) {
			JsonArray downloadInsert = dInsertElement.getAsJsonArray();
			for (JsonElement element : downloadInsert) {
				Customer customer = mGson.fromJson(element, Customer.class);
				try {
					if(customer.extField != null && !customer.extField.equals("")){
						JSONObject j = new JSONObject(customer.extField);
						customer.setOfficePhone(j.optString("officephone",""));
						customer.setFaxPhone(j.optString("fax",""));
						customer.phoneType = (j.optString("phoneType",""));
						customer.setCompanyWebsite(j.optString("companywebsite",""));
						customer.date = (j.optString("date",""));
						customer.setHomePhone(j.optString("homephone",""));
						customer.mobileType = (j.optString("mobileType",""));
						if(TextUtils.isEmpty(customer.getJob())){
							customer.setJob(j.optString("job",""));
						}
					}
					if(!element.getAsJsonObject().has("extField")){
						JSONObject json = new JSONObject();
						try {
							json.put("job", customer.getJob());
							json.put("department", customer.getDepartment());
							json.put("email1", customer.getEmail1st());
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

            long syncTime = jsonObject.get("sycnTime").getAsLong();
            mShared.put(mActivity, last_customer_sync_key, Long.valueOf(syncTime));

            isSyncCustomerFinish = true;
            // Birthday reminders are rescheduled after the customers are stored; handleFirm does
            // the same after firms.
            RemindManager.remindEventAtTimeBirthDayInfo(mActivity);
            if (getAllSynState() && dataCallback != null) {
                dataCallback.onSuccess(null);
            }
        }
    }

	/**
	 * Besides the usual steps, each downloaded firm's customerTypeList is saved through
	 * addFirmTypes. An SQLException there is printed and the firm itself stays stored.
	 */
	private void handleFirm(HttpResponseBaseInfo responseContent) {
		if (responseContent.isSuccess()) {
			HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
			String data = info.getData();
			Logger.d(data,"Firm:" + data);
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
						Firm	firm = mGson.fromJson(element, Firm.class);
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
						Firm	firm = mGson.fromJson(element, Firm.class);
						firm.syncState = SyncState.Synced.getRemark();
						contactScene.addFirm(firm);
							try {
								contactScene.addFirmTypes(firm.getCustomerTypeList());
							} catch (SQLException throwables) {
								throwables.printStackTrace();
							}
					}
			}

			long syncTime = jsonObject.get("sycnTime").getAsLong();
			mShared.put(mActivity, last_firm_sync_key, Long.valueOf(syncTime));

			isSyncFirmFinish = true;
			RemindManager.remindEventAtTimeBirthDayInfo(mActivity);

			//单独同步公司信息
			if(isOnlySyncFirm){
				// In firm-only mode, the flag set just above reduces this check to dataCallback
				// not being null, so success is reported right away. Otherwise every flag is
				// required.
				if (isSyncFirmFinish && dataCallback != null) {
					dataCallback.onSuccess(null);
				}
			}else{//同步全部信息
				if (getAllSynState() && dataCallback != null) {
					dataCallback.onSuccess(null);
				}
			}

		}
	}




	/**
	 * The reply data is a JSON array of BizState objects, and the whole list replaces the one
	 * AppConfig holds. No sync time is kept, so every run downloads the full list.
	 */
	private void handleBizStatus(HttpResponseBaseInfo responseContent) {
        if (responseContent.isSuccess()) {
            HttpResponseStringInfo responseStringInfo = (HttpResponseStringInfo) responseContent;
            String json = responseStringInfo.getData();
            List<BizState> bizStates = new Gson().fromJson(json, new TypeToken<List<BizState>>() {}.getType());

            AppConfig config = AppConfig.getInstance(mActivity);
            config.setBizStates(bizStates);

            isSyncBizStatusFinsh = true;
            if (getAllSynState() && dataCallback != null) {
                dataCallback.onSuccess(null);
            }
        }

    }







    /**
     * Acknowledged uploads are marked by passing updateBiz a new Biz that has only its id and
     * syncState set; elements without an id are skipped. Downloaded businesses save their customer
     * and product links before the business row itself is updated or added, and business reminders
     * are rescheduled at the end.
     */
    private void handleBiz(HttpResponseBaseInfo responseContent) {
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

                    JsonElement idElement = update.get("id");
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
            if (insertElement != null) {
                JsonArray uploadInsert = insertElement.getAsJsonArray();
                for (JsonElement element : uploadInsert) {
                    JsonObject insert = element.getAsJsonObject();

                    JsonElement idElement = insert.get("id");
                    if (idElement != null) {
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
            mShared.put(mActivity, last_biz_sync_key, Long.valueOf(syncTime));

            isSyncBizFinish = true;
            RemindManager.remindEventAtTimeBiz(mActivity);
            if (getAllSynState() && dataCallback != null) {
                dataCallback.onSuccess(null);
            }

        }
    }

    /**
     * addBizCustomer splits cids on commas into bare Customer objects that share one sync time:
     * c1,c2 gives two customers with ids c1 and c2. They are attached to the business and the
     * links are saved. An empty or missing cids saves nothing, and an SQLException is printed
     * while the caller still stores the business.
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
     * addBizProducts needs all three keys, and the comma lists are matched by position. Ids p1,p2
     * with nums 3,1 and moneys 10.5,2 give p1 with size 3 and money 10.5, and p2 with size 1 and
     * money 2.0. A nums or moneys list shorter than ids throws ArrayIndexOutOfBoundsException, and
     * a non-numeric entry throws NumberFormatException.
     */
    private void addBizProducts(JsonElement element, BizScene bizScene, Biz biz) {
        if (element.getAsJsonObject().get("productIds") != null
                && element.getAsJsonObject().get("productNums") != null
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
     * handleProduct only applies downloads: inserts first, then updates, then deletes. There are
     * no upload acknowledgements, since syncProduct uploads nothing, and products are stored as
     * parsed, without setting syncState.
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

            long syncTime = jsonObject.get("sycnTime").getAsLong();
            mShared.put(mActivity, last_product_sync_key, Long.valueOf(syncTime));

            isSyncProductFinish = true;
            if (getAllSynState() && dataCallback != null) {
                dataCallback.onSuccess(null);
            }
        }

    }

    /**
     * Only call statistics between this week's Monday and Sunday, as DateUtil computes them, are
     * read and sorted into the four lists; older rows are not sent.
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

                    if (SyncState.Delete.getRemark() == sp.syncState) {
                        deleteList.add(sp.id);
                    } else if (SyncState.Add.getRemark() == sp.syncState) {
                        Map<String, String> infoMap = getStatisticalPhoneMap(sp);
                        insertList.add(infoMap);
                    } else if (SyncState.Synced.getRemark() == sp.syncState) {
                        syncedList.add(sp.id);
                    } else if (SyncState.Update.getRemark() == sp.syncState) {
                        Map<String, String> infoMap = getStatisticalPhoneMap(sp);
                        updateList.add(infoMap);
                    }

                }
            }

            data.put("deleteList", deleteList);
            data.put("insertList", insertList);
            if (lastSyncTime > 0) {// 如果有同步过的时间的话，则带上
                data.put("lastSyncTime", lastSyncTime);
            }
            data.put("syncedList", syncedList);
            data.put("updateList", updateList);

            JTHttpRequestParams httpRequestParams = getHttpParams();
            httpRequestParams.putJsonData("data", data);

            mProxy.post("v11/callrecord/syncData", httpRequestParams,
                    getHttpResponseHandle(REQUEST_ID_SYNC_CALLRECORD));
        }
    }


    /**
     * handleCallrecord applies only downloadInsert, saving each record as Synced. Acknowledgements
     * for uploaded records are not read from this reply.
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
            mShared.put(mActivity, last_sp_sync_key, Long.valueOf(syncTime));

            isSyncCallrecordFinish = true;

            if (getAllSynState() && dataCallback != null) {
                dataCallback.onSuccess(null);
            }

        }
    }

    /**
     * getStatisticalPhoneMap sends the id, customer id, mobile, company id and creation time, with
     * the time as decimal text.
     */
    private Map<String, String> getStatisticalPhoneMap(StatisticalPhoneInfo sp) {

        if (sp == null)
            return null;

        Map<String, String> params = new HashMap<String, String>();
        params.put("id", sp.id);
        params.put("customerId", sp.getCustomerId());
        params.put("mobile", sp.getMobile());
        params.put("companyId", sp.getmCompanyId());
        params.put("createTime", sp.createTime + "");

        return params;
    }
    private Map<String, String> getCheckInMap(CheckinInfo ck) {
        if (ck == null) {
            return null;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", ck.id);
        params.put("latitude", ck.latitude + "");
        params.put("longitude", ck.longitude + "");
        params.put("address", ck.address);
        params.put("signTime", ck.signTime + "");
        params.put("detail", ck.detail);
        params.put("businessId", ck.businessId);
        params.put("companyId", ck.companyId);
        return params;
    }

    /**
     * setDataCallback replaces any previous callback. Call it before syncData so that the
     * no-network failure and every later result are reported.
     */
    public void setDataCallback(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    /**
     * True only when all 18 category flags are set. hanleBizForm, handleForm and the two upload
     * handlers set no flag, and success does not wait for them. Every flag is logged on each call.
     * The flags are plain fields, written and checked by handler threads under this instance's lock.
     */
    public boolean getAllSynState() {
    		boolean isAllSyn = true;
    		// This list must match the handlers that set a flag. A new category with a flag has to
    		// be added here, or onSuccess can fire before that category finishes.
    		if (!isSyncBizStatusFinsh || !isSyncBizcardFinish || !isSyncBizFinish || !isSyncFirmFinish
        		|| !isSyncCustomerFinish || !isSyncTaskFinish || !isSyncReportFinish
        		|| !isSyncProductFinish || !isSyncBizRemarkFinish || !isSyncCallrecordFinish
        		|| !isSyncPlanFinish || !isSyncOpportunityFinsh || !isSyncCommentFinsh 
        		|| !isSyncDynaForm || !isSyncFollowRecord || !isSyncDictFinsh || !isSyncTeamUser  || !isSyncTaskListFinish) {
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
