/*
 * Combines server calls and local storage. HTTP posts go through JTHttpProxy for push
 * registration, logo checks and call reports, each carrying the account's token and uid. ORMLite
 * DAOs store notifications and TableInfo rows. Every database method is synchronized on the
 * instance, so reads, writes and deletes from different threads run one at a time. Database errors
 * are caught and printed, and each such method returns false or a list instead of throwing.
 */
package com.bellatro.tcrm.frame.scenes;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.bellatro.tcrm.base.service.BaseScene;
import com.bellatro.tcrm.bizcard.scenes.BizcardScene;
import com.bellatro.tcrm.db.DatabaseHelper;
import com.bellatro.tcrm.frame.info.NotifyWithPointInfo;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.request.JTHttpProxy;
import com.bellatro.tcrm.net.request.JTHttpRequestParams;
import com.bellatro.tcrm.utils.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FrameScenes extends BaseScene {
	private static final String TAG = BizcardScene.class.getSimpleName();
	private JTHttpProxy mProxy;
	private DatabaseHelper databaseHelper;
	
	// ###########在此處聲明數據操作對象###################//
	private Dao<NotifyWithPointInfo, String> mDao;
	private Dao<TableInfo, String> tDao;

	
	public FrameScenes(Context context) {
		super(context);
		mContext = context;
		mProxy = new JTHttpProxy(context);
		// If a DAO lookup throws, the error is only printed and the DAO fields stay null.
		try {
			databaseHelper = getDbHelper(context);
			// ###########在此處聲明數據操作對象###################//
			mDao = databaseHelper.getDAO(NotifyWithPointInfo.class);
			tDao = databaseHelper.getDAO(TableInfo.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 向服务器注册当前用户的推送id
	 */
	public void regJPush(String jPushRegId, HttpCallback callback) {
		// token and uid go as plain parameters, while the uid, registration id and platform go
		// inside a JSON data object.
		JTHttpRequestParams params = new JTHttpRequestParams();
		params.put("token", mAccount.getToken());
		params.put("uid", mAccount.getUid());

		HashMap<String,Object> map= new HashMap<String, Object>();
		map.put("uid", mAccount.getUid());
		map.put("registrationId", jPushRegId);
		map.put("platform", "android");
		params.putJsonData("data", map);
		mProxy.post("v11/user/regMsg", params, getDefaultHttpResponseHandle(callback));
	}

	public void checkLogoPic(HttpCallback callback) {
		JTHttpRequestParams params = new JTHttpRequestParams();
		params.put("token", mAccount.getToken());
		params.put("uid", mAccount.getUid());

		mProxy.post("company/checklogo", params, getDefaultHttpResponseHandle(callback));
	} 
	
	
	public synchronized boolean saveNotify(NotifyWithPointInfo notifyInfo) {
		Dao.CreateOrUpdateStatus orupStatus = null;
		try {
			orupStatus = mDao.createOrUpdate(notifyInfo);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// True when the insert or update changed at least one row; false if it threw.
		return orupStatus != null && orupStatus.getNumLinesChanged() > 0;
	}

	public synchronized List<NotifyWithPointInfo> queryNotifyInfos(Integer... pushType) {
		List<NotifyWithPointInfo> infoList = null;
		QueryBuilder<NotifyWithPointInfo, String> queryBuilder = mDao.queryBuilder();
		try {
			// Casting the varargs to Object[] spreads them out as the IN list, so
			// queryNotifyInfos(1, 2) matches rows of type 1 or 2.
			queryBuilder.where().in("notify_push_type", (Object[]) pushType);
			infoList = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Callers always get a list, which is empty when nothing matched or the query failed.
		if (infoList == null || infoList.size() == 0) {
			infoList = new ArrayList<NotifyWithPointInfo>();
		}
		return infoList;
	}
	
	public synchronized List<NotifyWithPointInfo> queryAllNotifyInfos() {
		List<NotifyWithPointInfo> infoList = null;
		// Descending order puts the largest operate time first.
		QueryBuilder<NotifyWithPointInfo, String> queryBuilder = mDao.queryBuilder().orderBy("notify_push_operate_time", false);
		try {
			infoList = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (infoList == null || infoList.size() == 0) {
			infoList = new ArrayList<NotifyWithPointInfo>();
		}
		return infoList;
	}

	public synchronized boolean isNotify(Integer... pushType) {
		List<NotifyWithPointInfo> infoList = null;
		QueryBuilder<NotifyWithPointInfo, String> queryBuilder = mDao.queryBuilder();
		try {
			queryBuilder.where().in("notify_push_type", (Object[]) pushType);
			infoList = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Any matching row makes this true.
		if (infoList == null || infoList.size() == 0) {
			return false;
		}
		Logger.e(TAG, "query------"+pushType[0]);
		
		return true;
	}

	public synchronized boolean deleteNotify(Integer... pushType) {
		// The -1 remains after a failed delete, so both a failure and zero rows removed give
		// false.
		int delTag = -1;
		DeleteBuilder<NotifyWithPointInfo, String> deleteBuilder = mDao.deleteBuilder();
		try {
			deleteBuilder.where().in("notify_push_type", (Object[]) pushType);
			delTag = deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (delTag <= 0) {
			return false;
		}
		Logger.e(TAG, "del---------true");
		return true;
	}
	/**
	 * 根据详情id删除数据
	 */
	public synchronized boolean deleteNotifyById(String detailId) {
		int delTag = -1;
		DeleteBuilder<NotifyWithPointInfo, String> deleteBuilder = mDao.deleteBuilder();
		try {
			deleteBuilder.where().eq("notify_push_detail_id", detailId);
			delTag = deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (delTag <= 0) {
			return false;
		}
		return true;
	}
	
	public synchronized boolean saveTable(List<TableInfo> list) {
		int createdCount = 0;
		try {
			if (list != null) {
				// The whole table is cleared before inserting, so the list replaces all stored
				// rows; an empty list still clears the table.
				DeleteBuilder<TableInfo, String> deleteBuilder = tDao.deleteBuilder();
				deleteBuilder.delete();
				for (TableInfo tableInfo : list) {
					// Adds the rows each create reports; a list of 3 fully inserted gives 3,
					// matching its size.
					createdCount += tDao.create(tableInfo);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// true only when the list is non-empty and every item created exactly one row.
		if (list == null || list.isEmpty() || createdCount != list.size()) {
			return false;
		}
		return true;
		
	}
	
	public synchronized List<TableInfo> getTableList() {
		List<TableInfo> infoList = null;
		try {
			infoList = tDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Null only when the query failed; an empty result is returned as it is.
		if (infoList == null) {
			infoList = new ArrayList<TableInfo>();
		}
		return infoList;
	}

	/**
	 * 接口介绍：团报告
	 */
	public void getTableListOnline(String[] ids, int dateType, HttpCallback callback) {
		JTHttpRequestParams params = new JTHttpRequestParams();
		params.put("token", mAccount.getToken());
		params.put("uid", mAccount.getUid());
		
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("type", dateType);
		// selectedUids is sent only when ids is non-null.
		if (ids!=null) {
			map.put("selectedUids", ids);
		}
		params.putJsonData("data", map);
		
		mProxy.post("v11/callrecord/getCallReport", params, getDefaultHttpResponseHandle(callback));
	}

}
