/*
 * Holds the current company's business states, loaded with ORMLite from the BizState table,
 * filtered by the account's company id and ordered by code. getInstance hands out one lazily
 * created instance and resets the shared static context and account on every call, so later
 * queries use the latest caller's account. Reads go through queryBizStates into the cached list.
 * setBizStates sorts the list, replaces the stored rows, and then either keeps the new list or
 * reloads from the database when saving reports failure.
 */
package com.bellatro.tcrm.app.systemConfig;

import android.content.Context;
import android.util.SparseArray;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppConfig {

	private static final String TAG = AppConfig.class.getSimpleName();

	private static Context mContext;
	private static Account mAccount;
	public static String mBizCardPath;
	private SparseArray<BizState> bizStateSparaseArray;
	private List<BizState> bizStates;
	private DatabaseHelper dbHelper;

	private AppConfig() {
		init();
	}

	/**
	 * The static fields are assigned before SingletonHolder is first touched, so the constructor's
	 * initial query already has a context and an account.
	 */
	public static AppConfig getInstance(Context context) {
		mContext = context;
		mAccount = Account.getAccount(context);

		return SingletonHolder.config;
	}

	private void init() {
		queryBizStates();
	}

	private void getDBHelper() {
		if (dbHelper == null) {
			dbHelper = OpenHelperManager.getHelper(mContext,
					DatabaseHelper.class);
		}
	}

	private static class SingletonHolder {
		public static AppConfig config = new AppConfig();
	}

	/**
	 * 获取所有业务状态
	 */
	public List<BizState> getBizStates() {
		if (bizStates == null) {
			queryBizStates();
		}
		return bizStates;
	}

	/**
	 * 获取对应状态码的状态名称
	 * 
	 * @param stateCode 状态码
	 * @return 状态名称，未找到时为空字符串
	 */
	public String getBizStatesName(int stateCode) {
		List<BizState> bizStates = getBizStates();
		if (bizStates == null || bizStates.isEmpty()) {
			return "";
		}

		for (BizState bizState : bizStates) {
			if (bizState.getCode() == stateCode) {
				return bizState.getName();
			}
		}
		return "";
	}

	/**
	 * 保存业务状态
	 * 
	 * @param bizStates
	 */
	public void setBizStates(List<BizState> bizStates) {
		Collections.sort(bizStates, new Comparator<BizState>() {
			// code递增排序
				@Override
				public int compare(BizState bizState1, BizState bizState2) {
					// Subtracting codes gives ascending order; for codes 6 and 2 the result is 4,
					// which places 2 first.
					return bizState1.getCode() - bizState2.getCode();
				}
			});

		int count = saveBizStates(bizStates);
		// A negative count means saving failed, so the cache is reloaded from the database instead
		// of keeping the unsaved list. An empty list also returns -1 after the table was emptied,
		// so the reload then finds no rows.
		if (count < 0) {
			queryBizStates();
			return;
		}
		this.bizStates = bizStates;
	}

	public SparseArray<BizState> getBizStateSparaseArray() {
		createBizStateSparaseArray();
		return bizStateSparaseArray;
	}

	private void createBizStateSparaseArray() {
		// Re-queries on every call, so the map follows the database; because codes are the keys, a
		// later row with a duplicate code replaces an earlier one.
		queryBizStates();
		bizStateSparaseArray = new SparseArray<BizState>();
		for (BizState bizState : bizStates) {
			bizStateSparaseArray.put(bizState.getCode(), bizState);
		}
	}

	private void queryBizStates() {
		getDBHelper();

		try {
			Dao<BizState, String> bizStateDao = dbHelper
					.getDAO(BizState.class);
			QueryBuilder<BizState, String> queryBuilder = bizStateDao
					.queryBuilder();
			queryBuilder.where().eq("company_id", mAccount.getCompanyId());
			queryBuilder.orderBy("code", true);
			bizStates = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private int saveBizStates(List<BizState> bizStates) {
		Dao.CreateOrUpdateStatus status = null;
		getDBHelper();
		try {
			Dao<BizState, String> bizStateDao = dbHelper
					.getDAO(BizState.class);
			// Deletes every row in the table, not only this company's, before writing the new
			// list.
			bizStateDao.deleteBuilder().delete();
			for (BizState bizState : bizStates) {
				status = bizStateDao.createOrUpdate(bizState);
			}
			// The count comes only from the last row's createOrUpdate, e.g. 1. An empty list
			// leaves status null and gives -1.
			if (status != null) {
				return status.getNumLinesChanged();
			}
		} catch (SQLException e) {
			return -1;
		}

		return -1;
	}

}
