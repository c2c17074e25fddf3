/*
 * Syncs the signed-in user's team data from the server and stores it locally: departments,
 * members, function permissions and data permissions. syncTeamUser posts the last stored sync time
 * to "team/sync/permission", and HttpCallback receives the reply. For a successful reply,
 * handleTeamUser runs on a new thread. It replaces departments and members through ContactsScene,
 * saves permissions through SharePref and PermissionScene, sets the account's hasPermission flag
 * and records the server's sync time. Results go to the optional DataCallback, which must be set
 * with setTeamUserListCallback before syncTeamUser to receive them.
 */
package com.bellatro.tcrm.frame.scenes;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.app.SyncState;
import com.bellatro.tcrm.base.service.BaseScene;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.db.SharePref;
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
import com.bellatro.tcrm.utils.GsonUtil;
import com.bellatro.tcrm.utils.HttpUtils;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.SharedPreferencesUtil;
import com.bellatro.tcrm.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PermissionScenes extends BaseScene{
	/**
	 * Filled with uid plus versionCode; for example, uid "42" and versionCode 7 give
	 * "427_last_TeamUser_sync_time".
	 */
	private static final String LAST_TEAMUSER_SYNC_TIME = "%s_last_TeamUser_sync_time";
	private static final int REQUEST_ID_SYNC_TEAMUSER = 19;
	private JTHttpProxy mProxy;
	/**
	 * Static, so each new instance overwrites the key seen by every other instance.
	 */
	public static String last_teamUser_sync_key="";
	private String uid;
	private SharedPreferencesUtil mShared;
	private Context context;
	/**
	 * Optional listener; every use below is null-checked, so leaving it unset silently drops
	 * results.
	 */
	DataCallback teamUserListCallback;
	public PermissionScenes(Context context) {
		super(context);
		this.context = context;
		this.mContext = context;
		mProxy = new JTHttpProxy(context);
		// The uid is read once here and reused for both the preference key and every request's
		// parameters.
		uid = mAccount.getUid();
		mShared = SharedPreferencesUtil.getInstance();
		PackageInfo pinfo = null;
		
		try {
			// If the lookup fails, pinfo stays null and the key falls back to the uid alone.
			pinfo = NoteApplication.getInstance().getPackageManager().getPackageInfo(NoteApplication.getInstance().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// the sync key is per user and per app version
		String keyPrefix = uid;
		if(pinfo != null) {
			keyPrefix = uid + pinfo.versionCode;
		}
		last_teamUser_sync_key =String.format(LAST_TEAMUSER_SYNC_TIME, keyPrefix); 
	}

	/**
	 * With a network, this sends a request carrying lastSyncTime only when the stored value is
	 * positive; otherwise the data map goes empty. Without a network, it reports onFail with the
	 * HTTP error string, sends nothing and never calls onFinish.
	 */
	public void syncTeamUser(){
		boolean isNetOk = HttpUtils.isNetworkAvaiable(context);
		if(isNetOk){
			long lastSyncTime=mShared.getLong(context,last_teamUser_sync_key);
			Map<String,Object> data=new HashMap<String, Object>();
			if (lastSyncTime>0) {
				data.put("lastSyncTime",lastSyncTime);
			}
			Logger.d("kami", "lastSyncTime = "+lastSyncTime);
			JTHttpRequestParams params=getHttpParams();
			params.putJsonData("data", data);
			// The handle is built as a string type, which handleTeamUser relies on when it casts
			// the reply to HttpResponseStringInfo.
			mProxy.post("team/sync/permission", params, getHttpResponseHandle(REQUEST_ID_SYNC_TEAMUSER));
		}else {
			if (teamUserListCallback!=null) {
				teamUserListCallback.onFail(context.getResources().getString(R.string.error_message_http));
			}
		}
	}
	public void setTeamUserListCallback(DataCallback back){
		this.teamUserListCallback=back;
	}
	/**
	 * Each request carries the stored uid and the account's current token.
	 */
	private JTHttpRequestParams getHttpParams() {
		JTHttpRequestParams params=new JTHttpRequestParams();
		params.put("uid", uid);
		params.put("token", mAccount.getToken());
		return params;
	}
	private IHttpResponseHandle getHttpResponseHandle(int whichRequest) {
		HttpHelper.ResponseHandlerBuilder builder = new HttpHelper.ResponseHandlerBuilder();
		// The string build type is required for the HttpResponseStringInfo cast in handleTeamUser.
		builder.setBuildType(HttpHelper.BuildType.BUILD_TYPE_STRING);
		
		return builder.build(new HttpCallback(whichRequest));
	}
	/**
	 * Routes the sync reply to handleTeamUser or to the listener's onFail, and forwards onFinish;
	 * the requestId it stores is not consulted.
	 */
	private class HttpCallback extends HttpCallbackAdapter{
		private int requestId;
		
		public HttpCallback(int requestId) {
			this.requestId = requestId;
		}
		
		@Override
		public void onHttpSuccess(int requestId, final HttpResponseBaseInfo responseContent) {
			
			if(responseContent.isSuccess()){
				// The thread is started and not joined, so this callback returns, and onFinish can
				// fire, before the parsing and database writes finish.
				Thread t = new Thread(){
					@Override
					public void run() {
						handleTeamUser(responseContent);
						super.run();
					};
				};
				t.start();
			}else {
				if (teamUserListCallback!=null) {
					// The server answered, but isSuccess is false.
					teamUserListCallback.onFail("获取权限失败");
				}
			}
		}
		@Override
		public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
			if (teamUserListCallback!=null) {
				teamUserListCallback.onFail(responseContent.getErrors().toString());
			}
		}
		@Override
		public void onFinish(int requestId) {
			if (teamUserListCallback!=null) {
				teamUserListCallback.onFinish();
			}
			super.onFinish(requestId);
		}
	}
	/**
	 * Order matters here: departments are inserted before members, because each member resolves
	 * its department from the database through getDepartMentByDB.
	 */
	private void handleTeamUser(HttpResponseBaseInfo responseContent) {
		if(responseContent.isSuccess()){
			HttpResponseStringInfo responseStringInfo =(HttpResponseStringInfo)responseContent;
			String data = responseStringInfo.getData();
			Logger.d("kami", "teamUser:"+data);
			ContactsScene contactScene = ContactsScene.getInstance(context);
			try{
				JSONObject json = new JSONObject(data);
				
				JSONObject jsonload = json.optJSONObject("downloadInsert");
				// The reply key is read exactly as "sycnTime"; optLong gives 0 when it is absent.
				long syncTime = json.optLong("sycnTime");
				JSONArray depts = jsonload.optJSONArray("deptList");
				int i;
				// Existing departments are deleted only when the reply has some, so an empty list
				// keeps the local ones.
				if(depts.length() > 0 ){
					contactScene.deleteDeparts();
					List<Department> departs = new ArrayList<Department>();
					for(i = 0; i < depts.length(); ++i){
						Department depart = GsonUtil.json2obj(depts.getString(i), Department.class);
						// The pinyin of the department name is stored for sorting.
						depart.sortDepartName=StringUtils.getPinYin(depart.deptName);
						departs.add(depart);
					}
					contactScene.insertDeparts(departs);
				}
				
				JSONArray teamUser = jsonload.optJSONArray("teamUserList");
				if(teamUser.length() > 0){
					// As with departments, an empty member list leaves the stored members
					// untouched.
					contactScene.deleteMember();
					for(i = 0; i < teamUser.length(); ++i){
						Member member = GsonUtil.json2obj(teamUser.getString(i), Member.class);
						// Server members are marked Synced, stamped with the current uid, and
						// given updateTime equal to createTime.
						member.syncState = SyncState.Synced.getRemark();
						member.updateTime = member.createTime;
						member.uid=mAccount.getUid();
						member.sortName=StringUtils.getPinYin(member.getFullName());
						member.setDepart(member.getDepartMentByDB());
						contactScene.addMember(member);
					}
				}
				JSONArray funcPermissions=jsonload.optJSONArray("funcPermissionList");
				//功能权限
				if (funcPermissions!=null) {
					Logger.d("kami","funcPermissions = "+funcPermissions.toString() );
					// The raw JSON array text is saved as-is.
					SharePref.setFunctionPermission(funcPermissions.toString());
				}
				//数据权限
				JSONObject dataPermissions=jsonload.optJSONObject("dataPermissionList");
				PermissionScene permissionScene =PermissionScene.getInstance(context);
				if (dataPermissions!=null) {
					Logger.d("kami","dataPermissions = "+dataPermissions.toString() );
					String str=dataPermissions.toString();
					// Both branches clear, save and apply the same string; they differ only in
					// whether SharePref is written before or after updateDataPermissions.
					if (TextUtils.isEmpty(SharePref.getDataPermission())) {
						permissionScene.clearPermission();
						//更新本地最新权限
						SharePref.setDataPermission(str);
						permissionScene.updateDataPermissions(str);
					}else {
						//清除权限
						permissionScene.clearPermission();
						//更新本地最新权限
						permissionScene.updateDataPermissions(str);
						SharePref.setDataPermission(str);
					}
				}else {
					// When the reply has no data permissions but departments or members were
					// replaced, the cached permission string is applied again to the refreshed
					// data.
					if (depts.length() > 0 || teamUser.length() > 0) {
						String dataPermission=SharePref.getDataPermission();
						//更新本地最新权限
						if (!TextUtils.isEmpty(dataPermission)) {
							//清除权限
							permissionScene.clearPermission();
							permissionScene.updateDataPermissions(dataPermission);
						}
					}
				}
				
				Department root = contactScene.queryRootDepartment();
				int counts[] = contactScene.getAllMemberCount(root);
				// The return value is not used here.
				contactScene.getAllDepartsCount(root);

				// hasPermission is true only when the second element of the counts array exceeds
				// 1.
				if(counts[1] > 1){
					Account.getAccount(context).setHasPermission(true);
				}else{
					Account.getAccount(context).setHasPermission(false);
				}
				// The sync time is written last, so any exception above leaves the previous time
				// and the next sync sends it again.
				mShared.put(context, last_teamUser_sync_key, syncTime);
			}catch(Exception e){
				// Any JSON or database failure above ends up here, and the data is only partly
				// replaced.
				e.printStackTrace();
				if (teamUserListCallback!=null) {
					// This runs on the worker thread, and onFail touches views, so it is posted to
					// the main thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							teamUserListCallback.onFail("获取权限失败");
						}
					});
				}
				return;
			}
			//回掉不是ui线程当前线程
			if (teamUserListCallback!=null) {
				// This runs only when the block above did not throw, so onSuccess means
				// everything was stored.
				teamUserListCallback.onSuccess(null);
			}
		}
	}
	
}
