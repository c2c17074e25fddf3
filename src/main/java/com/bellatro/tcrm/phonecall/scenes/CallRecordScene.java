/*
 * Process-wide access point for call records. It handles local rows through an ORMLite Dao and two
 * server requests posted through JTHttpProxy. The holder class creates the scene once, on the
 * first getInstance, so the helper and Dao come from the context passed that first time. Local
 * queries and updates match on the uid and called columns. A SQLException is printed, and the
 * method then returns null, -1, an empty list or nothing. mAccount, mConnection, getDbHelper and
 * getDefaultHttpResponseHandle are inherited from BaseScene.
 */
package com.bellatro.tcrm.phonecall.scenes;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.base.service.BaseScene;
import com.bellatro.tcrm.db.DatabaseHelper;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.request.JTHttpProxy;
import com.bellatro.tcrm.net.request.JTHttpRequestParams;
import com.bellatro.tcrm.phonecall.model.CallRecordModel;
import com.bellatro.tcrm.utils.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * @see 描述：拨打电话记录业务管理类
 */
public class CallRecordScene extends BaseScene {
	private static Context mContext;

	private Dao<CallRecordModel, String> callRecordModelDao;
	private DatabaseHelper mHelper;

	private static JTHttpProxy mProxy;
	
	private CallRecordScene() {
		super(mContext);
		init();
	}

	/**单例模式*/
	public static CallRecordScene getInstance(Context context) {
		// This must be assigned before the next lines touch SingletonHolder, because the
		// constructor reads mContext while the holder class initialises.
		mContext = context;
		// Replaced on every call, so later server requests use the most recently passed context.
		mProxy = new JTHttpProxy(mContext);
		return SingletonHolder.scene;
	}

	/** 
	 * 静态内部类，持有单例，首次访问时加载
	 */
	private static class SingletonHolder {
		public static CallRecordScene scene = new CallRecordScene();
	}

	private void init() {
		mHelper = getDbHelper(mContext);
		try {
			callRecordModelDao = mHelper.getDAO(CallRecordModel.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 插入一条通话记录
	 */
	public void insertCallRecord(CallRecordModel callRecord) {
		try {
			callRecordModelDao.create(callRecord);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 修改Username和pic
	 */
	public void updateCallRecordNameAndAva(String uid, String called,
			String name, String url) {
		UpdateBuilder<CallRecordModel, String> builder = callRecordModelDao
				.updateBuilder();
		try {
			// Auto-commit is turned off on the inherited connection so that the update is followed
			// by an explicit commit, with a rollback when the update throws.
			callRecordModelDao.setAutoCommit(mConnection, false);
			builder.where().eq("uid", uid).and().eq("called", called);
			builder.updateColumnValue("called_name", name);
			builder.updateColumnValue("avatar_url", url);
			builder.update();
			callRecordModelDao.commit(mConnection);
		} catch (SQLException e) {
			try {
				callRecordModelDao.rollBack(mConnection);
			} catch (SQLException e1) {
				e1.printStackTrace();
				Logger.d("kami", "update callRecordModel rollBack fails");
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * 修改start_time和call_times
	 */
	public void updateCallRecordStartTimeAndTimes(String uid, String called,
			String startTime, Integer times) {
		UpdateBuilder<CallRecordModel, String> builder = callRecordModelDao
				.updateBuilder();
		try {
			callRecordModelDao.setAutoCommit(mConnection, false);
			builder.where().eq("uid", uid).and().eq("called", called);
			builder.updateColumnValue("start_time", startTime);
			builder.updateColumnValue("call_times", times);
			builder.update();
			callRecordModelDao.commit(mConnection);
		} catch (SQLException e) {
			try {
				callRecordModelDao.rollBack(mConnection);
			} catch (SQLException e1) {
				e1.printStackTrace();
				Logger.d("kami", "update callRecordModel rollBack fails");
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据电话查询当前用户的某一条记录
	 */
	public CallRecordModel queryCallRecordByNum(String called) {
		// Returns the first matching row, or null when there is none or the query fails. The uid
		// comes from Account.getAccount with the stored context.
		CallRecordModel callRecord = null;
		QueryBuilder<CallRecordModel, String> builder = callRecordModelDao
				.queryBuilder();
		try {
			builder.where().eq("uid", Account.getAccount(mContext).getUid()).and()
					.eq("called", called);
			callRecord = builder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return callRecord;
	}
	
	/**根据uid和电话删除记录*/
	public int deleteCallRecordByNum(String uid,String called) {
		// Stays -1 only when the delete throws; otherwise it is the number of rows removed, which
		// is 0 when nothing matched.
		int deleteCode = -1;
		DeleteBuilder<CallRecordModel, String> builder = callRecordModelDao
				.deleteBuilder();
		try {
			builder.where().eq("uid", uid).and().eq("called", called);
			deleteCode = builder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return deleteCode;
	}
	
	public void updateCallRecord(CallRecordModel callRecord) {
		try {
			callRecordModelDao.update(callRecord);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 查询对应个人的记录，按start_time倒序，最多500条
	 */
	public List<CallRecordModel> queryAllCallRecord() {
		List<CallRecordModel> callRecords = new ArrayList<CallRecordModel>();
		QueryBuilder<CallRecordModel, String> builder = callRecordModelDao
				.queryBuilder();
		try {
			// The limit applies after the descending sort, so the 500 rows with the greatest
			// start_time for the current uid are returned.
			builder.orderBy("start_time", false).where()
					.eq("uid", mAccount.getUid());
			builder.limit(500L);
			callRecords = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return callRecords;
	}
	
	/**
	 * 根据phoneNo获取该电话号码的拨打详情
	 * **/
	public synchronized void getCallRecordDetail(String phoneNo,HttpCallback callback){
		// synchronized locks the singleton only while the parameters are built and the request is
		// posted.
		JTHttpRequestParams params = new JTHttpRequestParams();
		params.put("token", mAccount.getToken());
		params.put("uid", mAccount.getUid());
		params.put("called", phoneNo);
		
		// The handler from getDefaultHttpResponseHandle passes the server's reply to callback.
		mProxy.post("call/detail", params, getDefaultHttpResponseHandle(callback));
	}
	
	/**
	 * 获取用户剩余的通话时间
	 */
	public void getSurplusTime(HttpCallback callback){
		JTHttpRequestParams params = new JTHttpRequestParams();
		params.put("token", mAccount.getToken());
		params.put("uid", mAccount.getUid());
		
		mProxy.post("call/surplus/time", params, getDefaultHttpResponseHandle(callback));
	}
}
