/*
 * Computes home-page counts of business opportunities from the local SQLite database. loadBizCount
 * uses ORMLite to count the account's non-deleted Biz rows whose code is between 0 and 6. The
 * other two loaders run raw SQL that left-joins the state rows in t_biz_state to per-code counts
 * from t_biz, so a state with no opportunities still reports 0. loadFunnelDatas also adds up its
 * counts into validBizCount, so getValidBizCount only has a meaning after a funnel load. The
 * service is a single instance that is created lazily.
 */
package com.bellatro.tcrm.index.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.SyncState;
import com.bellatro.tcrm.app.systemConfig.BizState;
import com.bellatro.tcrm.base.service.BaseScene;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.utils.Logger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 首页服务
 */
public class IndexService extends BaseScene {

	private static IndexService instance = null;

	private static final String TAG = IndexService.class.getSimpleName();

	/* 到目前为止为有效的商机数(活动状态) */
	private int validBizCount = 0;

	private IndexService(Context context) {
		super(context);
	}

	/**
	 * Built on the first call, and every later call returns that instance whatever Context it is
	 * given.
	 */
	public static IndexService getInstance(Context context) {
		if (instance == null) {
			instance = new IndexService(context);
		}
		return instance;
	}

	/**
	 * 获取商机数
	 * 
	 * @param context
	 * @return
	 */
	public long loadBizCount(Context context) {
		// Stays 0 if the query throws, so a database error looks the same as having no
		// opportunities.
		long count = 0;
		try {
			Dao<Biz, String> bizDao = getDbHelper(context).getDAO(Biz.class);

			QueryBuilder<Biz, String> builder = bizDao.queryBuilder();
			builder//
					.where()
					.ne("syncState", SyncState.Delete.getRemark())
					.and()
					.eq("uid", Account.getAccount(context).getUid())
					.and()
					// state codes 0 through 6
					.between("code", 0, 6);

			count = builder.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;

	}

	/**
	 * 加载关闭和丢失的商机数
	 * 
	 * @return 关闭和丢失的商机数
	 */
	public HashMap<String, Integer> loadAndSetCloseAndLostBizCount(Context context, String cid, String uid) {
		// A key is set only when its row comes back: the first row is stored as "closed" and the
		// second as "lost", so callers must handle keys that are missing.
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		//我的关闭和丢失
		String sql = getLostAndSuccessCountSQL("t_biz_state", "t_biz", "code", "company_id", "uid");
		SQLiteDatabase db = getDbHelper(context).getReadableDatabase();
		Cursor cursor = null;
		try {
			// Parameters bind in order: company id and uid for the inner count, then company id
			// again to filter the state rows.
			cursor = db.rawQuery(sql,
					new String[] { String.valueOf(cid), String.valueOf(uid), String.valueOf(cid) });
			if (cursor.moveToNext()) {
				map.put("closed", cursor.getInt(0));
			}
			if (cursor.moveToNext()) {
				map.put("lost", cursor.getInt(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return map;
	}

	/**
	 * SQL获取丢失和关闭状态的数目
	 * 
	 * @param mainTable
	 *            主表名
	 * @param joinTable
	 *            关联表名
	 * @param codeRow
	 *            状态码字段名
	 * @param companyIdRow
	 *            机构ID字段名
	 * @param uidColumnName
	 *            UID字段名
	 * @return
	 */
	private String getLostAndSuccessCountSQL(String mainTable, String joinTable, String codeRow, String companyIdRow,
			String uidColumnName) {
		// With the arguments used here, the inner query counts t_biz rows per code for the given
		// company and uid that are not deleted, and the outer query keeps the states with code 6
		// or 7; coalesce turns a state with no match into 0.
		String sql = "SELECT coalesce(b.cnt, 0) FROM %s a LEFT JOIN (SELECT %s, count(1) cnt, %s FROM %s WHERE %s = ?"
				+ " AND %s=? AND syncState <> '" + SyncState.Delete.getRemark() + "' GROUP BY %s) b"
				+ " ON a.%s = b.%s AND a.%s = b.%s WHERE a.%s in (6,7) AND a.%s = ?"; // 注意排除 已删除商机

		sql = String.format(sql, mainTable, codeRow, companyIdRow, joinTable, companyIdRow, uidColumnName,
				codeRow, codeRow, codeRow, companyIdRow, companyIdRow, codeRow, companyIdRow);
		Logger.d(TAG, sql);
		return sql;
	}

	/**
	 * 加载商机漏斗的数据
	 * 
	 * @param context
	 * @return 返回的数据
	 */
	public LinkedHashMap<BizState, Integer> loadFunnelDatas(Context context, String cid, String uid) {
		// Reset first so totals from an earlier call do not carry over.
		validBizCount = 0;
		LinkedHashMap<BizState, Integer> datas = new LinkedHashMap<BizState, Integer>();
		String sql = getEnableBizDataSQL("t_biz_state", "t_biz", "id", "code", "name", "company_id", "uid");
		SQLiteDatabase db = getDbHelper(context).getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql,
					new String[] { String.valueOf(cid), String.valueOf(uid), String.valueOf(cid) });
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("id"));
				int code = cursor.getInt(cursor.getColumnIndex("code"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				// "count" is the alias given to the coalesced count in the SQL.
				int cnt = cursor.getInt(cursor.getColumnIndex("count"));
				BizState bizState = new BizState();
				bizState.id = id;
				bizState.setCode(code);
				bizState.setName(name);
				// LinkedHashMap keeps the order of the cursor rows, which sets the order of the
				// funnel stages.
				datas.put(bizState, cnt);
				// Adds up the counts for codes 1 to 6, for example 3, 0 and 2 give 5.
				validBizCount += cnt;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return datas;
	}

	public int getValidBizCount() {
		return validBizCount;
	}

	/**
	 * SQL 获取晒选后的商机数目
	 * 
	 * @param mainTable
	 *            主表名
	 * @param joinTable
	 *            联接表名
	 * @param idRow
	 *            主见ID列名
	 * @param codeRow
	 *            状态关联ID列名
	 * @param nameRow
	 *            状态名称列名
	 * @param companyIdRow
	 *            机构ID列名
	 * @param uidColumnName
	 *            UID字段名
	 * @return
	 */
	private String getEnableBizDataSQL(String mainTable, String joinTable, String idRow, String codeRow,
			String nameRow, String companyIdRow, String uidColumnName) {
		// Same join shape as the closed and lost query, but it also selects the state's id, code
		// and name and keeps codes 1 to 6, whereas loadBizCount counts codes 0 to 6.
		String sql = "SELECT a.%s, a.%s, a.%s, coalesce(b.cnt, 0) count FROM %s a LEFT JOIN (SELECT %s, count(1) cnt, %s FROM %s WHERE %s = ?"
				+ " AND %s=? AND syncState <> '" + SyncState.Delete.getRemark() + "'"
				+ "GROUP BY %s) b ON a.%s = b.%s AND a.%s = b.%s WHERE a.%s IN (1,2,3,4,5,6) AND a.%s = ?";
		return String.format(sql, idRow, codeRow, nameRow, mainTable, codeRow, companyIdRow, joinTable, companyIdRow,
				uidColumnName, codeRow, codeRow, codeRow, companyIdRow, companyIdRow, codeRow,
				companyIdRow);
	}
}
