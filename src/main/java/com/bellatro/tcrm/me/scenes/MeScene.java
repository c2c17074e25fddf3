/*
 * Covers the user's own area of the app: reading the profile and app version, server calls for
 * profile updates, logout, version checks, daily reports, plans, forms and documents, and local
 * ORMLite tables for reports, plans, documents, training docs, dictionary entries, comments and
 * dynamic forms. Most network calls start from getHttpParams, which adds the inherited account's
 * uid and token, and pass their callback through getDefaultHttpResponseHandle to the shared
 * JTHttpProxy. Each local method first calls a lazy getter, which creates its DAO on first use and
 * records the database connection in mConnection. The two column-update methods use that
 * connection for manual commit and rollback. Version state is kept in SharedPreferences under
 * has_new_version and new_version_url.
 */
package com.bellatro.tcrm.me.scenes;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.DatabaseConnection;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.JTIntent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.app.SyncState;
import com.bellatro.tcrm.base.service.BaseScene;
import com.bellatro.tcrm.biz.scenes.Dict;
import com.bellatro.tcrm.contacts.scenes.Comment;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.DynaForm;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.db.DatabaseHelper;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.request.JTHttpProxy;
import com.bellatro.tcrm.net.request.JTHttpRequestParams;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.sign.ui.LoginActivity;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.SharedPreferencesUtil;
import com.bellatro.tcrm.utils.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class MeScene extends BaseScene {
	
	private final static String TAG=MeScene.class.getSimpleName();
	
	/**
	 * Created once in the constructor; serves every server call here and supplies the base URL for
	 * getTopUrl.
	 */
	private JTHttpProxy mProxy;
	private Context mContext;
	/**
	 * Each DAO stays null until its matching get...Dao method first runs, so every local method
	 * calls that getter before using the field.
	 */
	private Dao<Dict,String> mDictDao;
	private Dao<ReportInfo,String> mReportDao;
	private Dao<DocumentInfo,String> mDocumentDao;
	private Dao<TraindocInfo,String>mTraindocDao;
	private Dao<PlanInfo,String> mPlanDao;
	private Dao<DynaForm,String> mDynaFormDao;
	private Dao<Comment,String> mCommentDao;
    /**
     * Whichever DAO getter last created its DAO overwrites this; the update...ColumnsById methods
     * then run their manual transaction on it.
     */
    private DatabaseConnection mConnection;
	
	public MeScene(Context context){
		super(context);
		mContext=context;
		mProxy = new JTHttpProxy(context);
	}
	
	/**
	 * 获取用户信息
	 * @return
	 */
	public Member getUseryInfo(){
		// Looks the current user up in the contacts store by the account uid; when no row is
		// found, a blank Member is returned instead, so callers never receive null.
		ContactsScene scene = ContactsScene.getInstance(mContext);
		Member mem = scene.queryMemberById(mAccount.getUid());
		if(mem==null){
			mem = new Member();
		}
		return mem;
	}
	
	/**
	 * 获取版本号
	 * @return
	 */
	public String getVersion(){
		// Stays empty when the package lookup throws, so callers get "" rather than null on
		// failure.
		String version = "";
		try {
			PackageManager manager = mContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return version;
	}

	/**
	 * 更新当前用户信息
	 * @param handle
	 * @param avatarUrl
	 */
	public void updateUserInfo(HttpCallback handle,String avatarUrl){
		// The new avatar URL travels as a JSON "user" object next to the standard uid/token
		// parameters.
		JTHttpRequestParams params = getHttpParams();
		Map user = new HashMap ();
		user.put("avatarUrl", avatarUrl);
		params.putJsonData("user",user);
		
		mProxy.post("user/update", params, getDefaultHttpResponseHandle(handle));
	}
	
	public void logout(HttpCallback handle) {
		mProxy.post("user/logout", getHttpParams(), getDefaultHttpResponseHandle(handle));
	}
	
	/**
	 * Sends the caller's version string and the fixed platform "android"; parseVersion reads the
	 * reply.
	 */
	public void detectVersion(HttpCallback handle, String version) {
		JTHttpRequestParams params = getHttpParams();
		Map data = new HashMap();
		data.put("versionNo", version);
		data.put("platform", "android");
		params.putJsonData("data", data);
		
		mProxy.post("version/check", params, getDefaultHttpResponseHandle(handle));
		
	}
	
	public void checkTokenInvalid(HttpCallback handle){
		JTHttpRequestParams params = getHttpParams();
		// Unlike the other calls here, this is a GET; it carries only the uid and token.
		mProxy.get("user/check/account", params, getDefaultHttpResponseHandle(handle));
	}
	
	public boolean hasBeenUpdated() {
		SharedPreferencesUtil spu = SharedPreferencesUtil.getInstance();
		
		// Defaults to false when the flag was never written, so a fresh install reports no pending
		// update.
		return spu.getBool(mContext, "has_new_version", false);
	}
	
	public void clearUpdateTag() {
		SharedPreferencesUtil spu = SharedPreferencesUtil.getInstance();
		
		// Resets the flag to false and the URL to an empty string; clearVersionTag removes both
		// keys instead, and either way hasBeenUpdated then returns false.
		spu.put(mContext, "has_new_version", false);
		spu.put(mContext, "new_version_url", "");
	}
	public String parseVersion(HttpResponseBaseInfo response) {
		boolean hasNewVersion = false;
		String updateUrl = null;
		
		JsonParser parser = new JsonParser();
		// The cast assumes the response came back as a string body holding a JSON object.
		HttpResponseStringInfo sresponse = (HttpResponseStringInfo) response;
		String data = sresponse.getData();
		JsonObject root = parser.parse(data).getAsJsonObject();
		
		// Returns the updateUrl only when hasNew is true; when it is false the result is null, so
		// null means no update is available.
		hasNewVersion = root.get("hasNew").getAsBoolean();
		if (hasNewVersion)
			updateUrl = root.get("updateUrl").getAsString();
		
		return updateUrl;
		
	}
	
	public void clearVersionTag(){
		SharedPreferencesUtil spu = SharedPreferencesUtil.getInstance();
		spu.remove(mContext, "has_new_version");
		spu.remove(mContext, "new_version_url");
	}
	
	public boolean submitReport(HttpCallback handle,String content,long syncTimes,boolean isnew) {
		boolean result = false;
		//先保存到本地
		String resultID= saveReport(content,syncTimes);
		if(!TextUtils.isEmpty(resultID)){
			String url = null;
			JTHttpRequestParams params = getHttpParams();
			Map<String,Object> data = new HashMap<String, Object>();
			data.put("companyId", mAccount.getCompanyId());
			data.put("content", content);
			data.put("createTime", syncTimes);
			data.put("syncTime", syncTimes);
			// The server record reuses the id generated by saveReport, and createTime and syncTime
			// both take syncTimes.
			data.put("id", resultID);
			data.put("uid", mAccount.getUid());
			params.putJsonData("workDaily", data);
			if(isnew){
				url ="workDaily/insert";//新增
			}else{
				url = "workDaily/update";//更新
			}
			mProxy.post(url, params, getDefaultHttpResponseHandle(handle));
			// True means the request was sent, not that the server accepted it; the outcome
			// arrives through the callback.
			result=true;
			}
		return result;
	}
	
	public void submitPlan(HttpCallback handle,String content,long longTime,long planTime,boolean isnew ,String planInfoId) {
		String url = null;
		String resultID="";
		// A new plan gets a fresh UUID and the insert endpoint; an existing one keeps planInfoId
		// and uses update. Nothing is saved locally here, unlike submitReport.
		if(isnew){
			resultID =StringUtils.getUUID();
			url ="workPlan/insert";//新增
		}else{
			url = "workPlan/update";//更新
			resultID=planInfoId;
		}
		JTHttpRequestParams requestParams = getHttpParams();
		Map<String,Object> data = new HashMap<String, Object>();
		data.put("companyId", mAccount.getCompanyId());
		data.put("content", content);
		data.put("createTime", longTime);
		data.put("syncTime", longTime);
		data.put("planDate", planTime);
		data.put("id", resultID);
		data.put("uid", mAccount.getUid());
		requestParams.putJsonData("data", data);
		mProxy.post(url, requestParams, getDefaultHttpResponseHandle(handle));
	}


	public boolean getForm(HttpCallback handle,String code){
		boolean result =false;
		try {
			String url ="form/getForm.json";
			JTHttpRequestParams params = getHttpParams();
			Map<String,Object> data =new HashMap<String,Object>();
			// The form code is sent under the "uid" key, and the token goes both here and in the
			// base parameters.
			data.put("uid", code);
			data.put("token", mAccount.getToken());
			params.putJsonData("data", data);
			mProxy.post(url, params, getDefaultHttpResponseHandle(handle));
			// Only an exception while building or posting the request leaves the result false; the
			// server reply comes through the callback.
			result=true;
		} catch (Exception e) {
		}

		return result;
	}
	
	public String saveReport(String content,long createTime){
		String resultID=null;
		Dao.CreateOrUpdateStatus status=null;
		ReportInfo mInfo = new ReportInfo();
		try {
			getReportDao();
			// Each call builds a new row with a fresh UUID, marked with the Add sync state, so
			// createOrUpdate here always inserts.
			mInfo.id = StringUtils.getUUID();
			mInfo.uid = mAccount.getUid();
			mInfo.companyId = mAccount.getCompanyId();
			mInfo.syncState = SyncState.Add.getRemark();
			mInfo.createTime = createTime;
			mInfo.setContent(content);
			status = mReportDao.createOrUpdate(mInfo);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// The id is returned only when the database reports a changed row; a SQL error leaves
		// status null and yields null.
		if(status!=null&&status.getNumLinesChanged()>0){
			resultID = mInfo.id;
		}else{
			resultID = null;
		}
		return resultID;
	}
	public String savePlan(String content,long createTime){
		String resultID=null;
		Dao.CreateOrUpdateStatus status=null;
		PlanInfo mInfo = new PlanInfo();
		try {
			getPlanDao();
			// Same flow as saveReport, but against the plan table.
			mInfo.id = StringUtils.getUUID();
			mInfo.uid = mAccount.getUid();
			mInfo.companyId = mAccount.getCompanyId();
			mInfo.syncState = SyncState.Add.getRemark();
			mInfo.createTime = createTime;
			mInfo.setContent(content);
			status = mPlanDao.createOrUpdate(mInfo);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(status!=null&&status.getNumLinesChanged()>0){
			resultID = mInfo.id;
		}else{
			resultID = null;
		}
		return resultID;
	}
	
	/**
	 * Lazy initializers: each creates its DAO once from the shared DatabaseHelper and also
	 * replaces mConnection with that helper's connection.
	 */
	private void getReportDao() throws SQLException{
    	if(mReportDao==null){
    		DatabaseHelper dbHelper=getDbHelper(mContext);
    		mReportDao = dbHelper.getDAO(ReportInfo.class);
    		mConnection =  dbHelper.getAdbc();	
    	}
	}
	private void getDocumentDao() throws SQLException{
    	if(mDocumentDao==null){
    		DatabaseHelper dbHelper=getDbHelper(mContext);
    		mDocumentDao = dbHelper.getDAO(DocumentInfo.class);
    		mConnection =  dbHelper.getAdbc();
    		
    	}
	}
	private void getTraindocDao() throws SQLException{
    	if(mTraindocDao==null){
    		DatabaseHelper dbHelper=getDbHelper(mContext);
    		mTraindocDao = dbHelper.getDAO(TraindocInfo.class);
    		mConnection =  dbHelper.getAdbc();
    		
    	}
	}
	private void getCommentDao() throws SQLException{
    	if(mCommentDao==null){
    		DatabaseHelper dbHelper=getDbHelper(mContext);
    		mCommentDao = dbHelper.getDAO(Comment.class);
    		mConnection =  dbHelper.getAdbc();
    		
    	}
	}
	private void getPlanDao() throws SQLException{
    	if(mPlanDao==null){
    		DatabaseHelper dbHelper=getDbHelper(mContext);
    		mPlanDao = dbHelper.getDAO(PlanInfo.class);
    		mConnection =  dbHelper.getAdbc();
    		
    	}
	}
	
	private void getDictDao() throws SQLException{
    	if(mDictDao==null){
    		DatabaseHelper dbHelper=getDbHelper(mContext);
    		mDictDao = dbHelper.getDAO(Dict.class);
    		mConnection =  dbHelper.getAdbc();
    		
    	}
	}
	
	private void getDynaFormDao() throws SQLException{
    	if(mDynaFormDao==null){
    		DatabaseHelper dbHelper=getDbHelper(mContext);
    		mDynaFormDao = dbHelper.getDAO(DynaForm.class);
    		mConnection =  dbHelper.getAdbc();
    		
    	}
	}
	
	public List<ReportInfo> queryReport(){
        List<ReportInfo> list=null;
        try {
        	getReportDao();
            QueryBuilder<ReportInfo, String> qb=mReportDao.queryBuilder();
            // Filters by the current user's uid; the result is null if the query throws, so
            // callers must check for it.
            qb.where().eq("uid", mAccount.getUid());
            list=qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }
	
	public List<DocumentInfo> queryDocument(){
        List<DocumentInfo> list=null;
        try {
        	getDocumentDao();
            QueryBuilder<DocumentInfo, String> qb=mDocumentDao.queryBuilder();
            qb.where().eq("company_id", mAccount.getCompanyId());
            // Passing false to orderBy sorts newest first by createTime.
            qb.orderBy("createTime", false);
            list=qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }
	/**
	 * 根据文件夹id获得下面的文档
	 *@param id
	 *@param handle
	 */
	public void queryDocumentByfolderId(String id,HttpCallback handle){
		
		JTHttpRequestParams params = getHttpParams();
		// folderId is sent as a plain request parameter, not inside a JSON data object like the
		// other posts.
		params.put("folderId", id);
		
		mProxy.post("workdoc/getDocList", params, getDefaultHttpResponseHandle(handle));
		
	}
	
	public List<TraindocInfo> queryTraindoc(){
        List<TraindocInfo> list=null;
        try {
        	getTraindocDao();
            QueryBuilder<TraindocInfo, String> qb=mTraindocDao.queryBuilder();
            qb.where().eq("company_id", mAccount.getCompanyId());
            qb.orderBy("createTime", false);
            list=qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }
	
	public List<DynaForm> queryDynaForm(int formtype){
        List<DynaForm> list=null;
        try {
        	getDynaFormDao();
            QueryBuilder<DynaForm, String> qb=mDynaFormDao.queryBuilder();
            // Matches both the current company and the given form type; unlike the plain queries,
            // this method turns a failed query into an empty list.
            qb.where().eq("company_id", mAccount.getCompanyId()).and().eq("formtype", formtype);
            list=qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if(list==null){
        	list = new ArrayList<DynaForm>();
        }
        return list;
    }
	
	public int deleteDynaForm(int formtype){
		int result=-1;
        try {
        	getDynaFormDao();
            DeleteBuilder<DynaForm, String> deleteBuilder = mDynaFormDao.deleteBuilder();
            deleteBuilder.where().eq("company_id", mAccount.getCompanyId()).and().eq("formtype", formtype);
            // Returns the number of deleted rows, or -1 when the delete throws.
            result = deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }
	
	public List<Comment> queryComment(){
        List<Comment> list=null;
        try {
        	getCommentDao();
            QueryBuilder<Comment, String> qb=mCommentDao.queryBuilder();
            qb.where().eq("uid", mAccount.getUid());
            list=qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }
	
	public List<PlanInfo> queryPlan(){
        List<PlanInfo> list=null;
        try {
        	getPlanDao();
            QueryBuilder<PlanInfo, String> qb= mPlanDao.queryBuilder();
            qb.where().eq("uid", mAccount.getUid());
            list=qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

	public List<Dict> queryDict(){
        List<Dict> list=null;
        try {
        	getDictDao();
            QueryBuilder<Dict,String> qb=mDictDao.queryBuilder();
            qb.where().eq("company_id", mAccount.getCompanyId());
            list=qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }
	
	/**
	 * 获取排行榜网址
	 * @return
	 */
	public String getTopUrl() {
		// The template has two %s slots, filled in order with the account token and uid, so the
		// result is the proxy base URL followed by
		// performance/ranking.htm?token=<token>&uid=<uid>; the values are inserted unescaped.
		StringBuilder builder = new StringBuilder()
				.append(mProxy.getBaseUrl())
				.append("performance/ranking.htm?token=%s&uid=%s");
		
		return String.format(builder.toString(), mAccount.getToken(),
				mAccount.getUid());
	}
	
	private JTHttpRequestParams getHttpParams(){
		// Base parameters for the requests here: the account uid and token.
		JTHttpRequestParams params = new JTHttpRequestParams();
		params.put("uid", mAccount.getUid());
		params.put("token", mAccount.getToken());
		return params;
	}
	
	/**
	 * 注销
	 */
	public void signOut(Context activity){
		// Clears the stored account and application session before opening the login screen.
		Account.getAccount(activity).logout();
		NoteApplication.getInstance().logout(null);
		JTIntent intent = new JTIntent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setClass(activity, LoginActivity.class);
		// NEW_TASK lets a non-Activity context start the screen, and CLEAR_TASK drops the existing
		// back stack so Back cannot return to the signed-in screens.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
	}
	
	
	/**
	 * 查看别人的数据
	 * 
	 * @param uid
	 *            用户标识
	 */
	public void getOthersReportByUid(String uid, HttpCallback handle) {
		// Builds its own parameters rather than calling getHttpParams, adding selectUid for the
		// user whose reports are requested.
		JTHttpRequestParams params = new JTHttpRequestParams();
		params.put("selectUid", uid);
		params.put("uid", mAccount.getUid());
		params.put("token", mAccount.getToken());
		mProxy.post("workDaily/selectByUid", params,
				getDefaultHttpResponseHandle(handle));
	}
	
	/**
	 * 根据id更新日报的指定列，失败时回滚
	 * 
	 * @param columns
	 * @param id
	 * @return
	 */
	public <T> int updateReportColumnsById(Map<String, T> columns, String id) {
        int result=-1;
		try {
        	getReportDao();
            // Turns off auto-commit on the shared connection so the update below is applied only
            // by the explicit commit.
            mReportDao.setAutoCommit(mConnection, false);
            UpdateBuilder<ReportInfo, String> updateBuilder = mReportDao
                    .updateBuilder();
            // 获得MAP的键集合，由这些键来决定修改哪些值
            Set<Entry<String, T>> entrySet = columns.entrySet();
            Iterator<Entry<String, T>> iterator = entrySet.iterator();
            while (iterator.hasNext()) {
                Entry<String, T> entry = iterator.next();
                String columnName = entry.getKey();
                T value = entry.getValue();
                updateBuilder.updateColumnValue(columnName, value);
            }
            updateBuilder.where().eq("id", id);
            // Logs the prepared SQL before running it.
            Logger.d(TAG, updateBuilder.prepareStatementString());
            // 获得更新条数
            result = updateBuilder.update();
            mReportDao.commit(mConnection);
        } catch (SQLException e1) {
            try {
                // On a SQL error the change is rolled back and the method returns -1; a failing
                // rollback is only logged.
                mReportDao.rollBack(mConnection);
            } catch (SQLException e) {
                e.printStackTrace();
                Logger.d(TAG, "update customer rollBack fails");
            }
        }
		return result;
    }
	
	public <T> int updatePlanColumnsById(Map<String, T> columns, String id) {
        int result=-1;
		try {
        	// Initializes the report DAO as well as the plan DAO; mConnection ends up as the
        	// connection from whichever of the two was created last in this call.
        	getReportDao();
        	getPlanDao();
            mPlanDao.setAutoCommit(mConnection, false);
            UpdateBuilder<PlanInfo, String> updateBuilder = mPlanDao
                    .updateBuilder();
            // 获得MAP的键集合，由这些键来决定修改哪些值
            Set<Entry<String, T>> entrySet = columns.entrySet();
            Iterator<Entry<String, T>> iterator = entrySet.iterator();
            while (iterator.hasNext()) {
                Entry<String, T> entry = iterator.next();
                String columnName = entry.getKey();
                T value = entry.getValue();
                updateBuilder.updateColumnValue(columnName, value);
            }
            updateBuilder.where().eq("id", id);
            Logger.d(TAG, updateBuilder.prepareStatementString());
            // 获得更新条数
            result = updateBuilder.update();
            mPlanDao.commit(mConnection);
        } catch (SQLException e1) {
            try {
                mPlanDao.rollBack(mConnection);
            } catch (SQLException e) {
                e.printStackTrace();
                Logger.d(TAG, "update customer rollBack fails");
            }
        }
		return result;
    }
	
	public void deleteReportById(String id){
		try {
			getReportDao();
			// Deletes by primary key; a SQL error is only printed, so callers get no signal of
			// failure.
			mReportDao.deleteById(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void deleteDocumentById(String id){
		try {
			getDocumentDao();
			mDocumentDao.deleteById(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void deleteTraindocById(String id){
		try {
			getTraindocDao();
			mTraindocDao.deleteById(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void deletePlanById(String id){
		try {
			getPlanDao();
			mPlanDao.deleteById(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void updateReport(ReportInfo info){
		try {
			getReportDao();
			// Writes every mapped field of the given object over the row with the same id.
			mReportDao.update(info);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void updateDocument(DocumentInfo info){
		try {
			getDocumentDao();
			mDocumentDao.update(info);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void updateTraindoc(TraindocInfo info) {
		try {
			getTraindocDao();
			mTraindocDao.update(info);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void updatePlan(PlanInfo info){
		try {
			getPlanDao();
			mPlanDao.update(info);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	public void addReport(ReportInfo info){
		try {
			getReportDao();
			// Plain insert; a row whose id already exists makes create throw, and the error is
			// only printed.
			mReportDao.create(info);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	public void addDocument(DocumentInfo info){
		try {
			getDocumentDao();
			mDocumentDao.create(info);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	public void addTraindoc(TraindocInfo info) {
		try {
			getTraindocDao();
			mTraindocDao.create(info);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void addPlan(PlanInfo info){
		try {
			getPlanDao();
			mPlanDao.create(info);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void addDict(Dict info){
		try {
			getDictDao();
			// createIfNotExists skips an entry whose id is already stored, so importing the same
			// dictionary twice adds no duplicates.
			mDictDao.createIfNotExists(info);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void cleanDict(){
		try {
			getDictDao();
			// With no where clause this deletes every dictionary row, whatever its company.
			DeleteBuilder<Dict,String> dd = mDictDao.deleteBuilder();
			dd.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void addDynaForm(DynaForm info){
		try {
			getDynaFormDao();
			mDynaFormDao.create(info);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获得Dict
	 *@param id
	 *@return
	 */
	public Dict queryDictById(String id){
		Dict dict=null;
		try {
			getDictDao();
			QueryBuilder<Dict,String> qb=mDictDao.queryBuilder();
	        // queryForFirst returns null when no row matches the id or when the query throws.
	        qb.where().eq("id", id);
	        dict = qb.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return dict;
	}
	/**
	 * 查询类型为6的所有Dict
	 *@return
	 */
	public List<Dict> queryAllDict(){
		List<Dict> list = null;
		try {
			getDictDao();
			QueryBuilder<Dict,String> qb=mDictDao.queryBuilder();
	        // Same query as queryDictByType(6), returning an empty list instead of null on
	        // failure.
	        qb.where().eq("type", 6);
	        list = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(list == null){
			list = new ArrayList<>();
		}
		return list;
	}
	
	public List<Dict> queryAllFollowType(){
		List<Dict> list = null;
		try {
			getDictDao();
			QueryBuilder<Dict,String> qb=mDictDao.queryBuilder();
	        // Same query as queryDictByType(7).
	        qb.where().eq("type", 7);
	        list = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(list == null){
			list = new ArrayList<>();
		}
		return list;
	}
	
	public List<Dict> queryDictByType(int type){
		List<Dict> list = null;
		try {
			getDictDao();
			QueryBuilder<Dict,String> qb=mDictDao.queryBuilder();
	        // Returns all dictionary rows of the given type, whatever their company, or an empty
	        // list when the query fails.
	        qb.where().eq("type", type);
	        list = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(list == null){
			list = new ArrayList<>();
		}
		return list;
	}
	
	
	
}
