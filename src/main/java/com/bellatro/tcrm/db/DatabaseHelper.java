/*
 * Manages the SQLite schema of the local team_crm.db through ORMLite. A fresh database gets every
 * entity table at once in onCreate. An existing one is moved forward by onUpgrade, which runs one
 * private step method for each version it passes. Steps add tables with createTableIfNotExists and
 * columns with ALTER TABLE, and several first check the live schema through checkColumnExist,
 * because a table built from the current entity class can already hold a column that a later step
 * would add. Callers get DAOs from getDAO, which caches one per entity class name, and a shared
 * connection from getAdbc; close shuts the helper, then clears each cached DAO's object cache and
 * open iterator.
 */
package com.bellatro.tcrm.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.bellatro.tcrm.app.systemConfig.BizState;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.biz.scenes.BizProduct;
import com.bellatro.tcrm.biz.scenes.BizRemark;
import com.bellatro.tcrm.biz.scenes.Dict;
import com.bellatro.tcrm.biz.scenes.FollowRecord;
import com.bellatro.tcrm.bizcard.scenes.BizCard;
import com.bellatro.tcrm.checkin.scenes.CheckinInfo;
import com.bellatro.tcrm.contacts.scenes.Comment;
import com.bellatro.tcrm.contacts.scenes.CompanyType;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.contacts.scenes.CustomerBiz;
import com.bellatro.tcrm.contacts.scenes.CustomerProduct;
import com.bellatro.tcrm.contacts.scenes.DynaForm;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.contacts.scenes.Opportunity;
import com.bellatro.tcrm.contacts.scenes.StatisticalPhoneInfo;
import com.bellatro.tcrm.firm.scenes.Firm;
import com.bellatro.tcrm.firm.ui.FirmType;
import com.bellatro.tcrm.frame.info.NotifyWithPointInfo;
import com.bellatro.tcrm.frame.scenes.TableInfo;
import com.bellatro.tcrm.location.scenes.LocationInfo;
import com.bellatro.tcrm.me.scenes.DocumentInfo;
import com.bellatro.tcrm.me.scenes.PlanInfo;
import com.bellatro.tcrm.me.scenes.ReportInfo;
import com.bellatro.tcrm.me.scenes.TraindocInfo;
import com.bellatro.tcrm.permission.model.Department;
import com.bellatro.tcrm.phonecall.model.CallRecordModel;
import com.bellatro.tcrm.product.scenes.Product;
import com.bellatro.tcrm.schedule.contract.model.Contract;
import com.bellatro.tcrm.task.scenes.Task;
import com.bellatro.tcrm.task.scenes.TaskList;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * database helper
 * 
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String TAG = DatabaseHelper.class.getName();
	/**
	 * Cache of DAOs filled lazily by getDAO, keyed by the entity's simple class name, and walked
	 * by close to release each DAO's cache and iterator.
	 */
	private Map<String, Dao<?, ?>> daos = new HashMap<String, Dao<?, ?>>();
	private AndroidDatabaseConnection adbc;

	/**
	 * 数据库名称
	 */
	private static final String DBNAME = "team_crm.db";

	/**
	 * Schema version handed to the open helper; when it exceeds the stored version, onUpgrade runs
	 * one step for each version in between, so a new step needs its own case for the version it
	 * upgrades from.
	 */
	private static final int DBVERSION = 21;

	public DatabaseHelper(Context context) {
		super(context, DBNAME, null, DBVERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// Runs only when the database has no schema yet; it builds the full current schema from
		// the entity classes, so no upgrade step runs on a fresh install.
		Log.i(TAG, "onCreate");
		try {
			// Every table that an upgrade step adds must also be listed here, or new installs will
			// not have it; createTableIfNotExists leaves an existing table untouched.
			TableUtils.createTableIfNotExists(connectionSource, Customer.class);
			TableUtils.createTableIfNotExists(connectionSource, BizState.class);
			TableUtils.createTableIfNotExists(connectionSource, CustomerBiz.class);
			TableUtils.createTableIfNotExists(connectionSource, BizCard.class);
			TableUtils.createTableIfNotExists(connectionSource, CheckinInfo.class);
			TableUtils.createTableIfNotExists(connectionSource, Biz.class);
			TableUtils.createTableIfNotExists(connectionSource, Member.class);
			TableUtils.createTableIfNotExists(connectionSource, Task.class);
			TableUtils.createTableIfNotExists(connectionSource, ReportInfo.class);
			TableUtils.createTableIfNotExists(connectionSource, PlanInfo.class);
			TableUtils.createTableIfNotExists(connectionSource, Product.class);
			TableUtils.createTableIfNotExists(connectionSource, BizProduct.class);
			TableUtils.createTableIfNotExists(connectionSource, BizRemark.class);

			TableUtils.createTableIfNotExists(connectionSource, CustomerProduct.class);
			TableUtils.createTableIfNotExists(connectionSource, StatisticalPhoneInfo.class);
			TableUtils.createTableIfNotExists(connectionSource, Opportunity.class);
			TableUtils.createTableIfNotExists(connectionSource, Comment.class);
			TableUtils.createTableIfNotExists(connectionSource, Dict.class);
			TableUtils.createTableIfNotExists(connectionSource, DocumentInfo.class);
			TableUtils.createTableIfNotExists(connectionSource, DynaForm.class);
			TableUtils.createTableIfNotExists(connectionSource, FollowRecord.class);
			TableUtils.createTableIfNotExists(connectionSource, TraindocInfo.class);
			TableUtils.createTableIfNotExists(connectionSource, NotifyWithPointInfo.class);

			TableUtils.createTableIfNotExists(connectionSource, LocationInfo.class);
			TableUtils.createTableIfNotExists(connectionSource, CallRecordModel.class);
			TableUtils.createTableIfNotExists(connectionSource, Department.class);
			TableUtils.createTableIfNotExists(connectionSource, TableInfo.class);
			TableUtils.createTableIfNotExists(connectionSource, Contract.class);

			TableUtils.createTableIfNotExists(connectionSource, Firm.class);
			TableUtils.createTableIfNotExists(connectionSource, FirmType.class);

			TableUtils.createTableIfNotExists(connectionSource, CompanyType.class);
			
			TableUtils.createTableIfNotExists(connectionSource, TaskList.class);
		} catch (SQLException e) {
			Log.e(TAG, "Can't create database", e);
			// Rethrowing as an unchecked exception makes the open fail; the open helper's
			// surrounding transaction is then not committed, so the next open tries onCreate
			// again.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 数据库升级
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// The loop value i is the version being left, and case i runs the step named for i. For
		// example, oldVersion 18 and newVersion 21 give i = 18, 19, 20, which runs steps 18, 19
		// and 20 in that order. The order matters because later steps alter tables that earlier
		// steps create.
		for (int i = oldVersion; i < newVersion; i++) {
			switch (i) {
			case 3:
				updateDBToVersion3(db);
				break;
			case 4:
				updateDBToVersion4(db);
				break;
			case 5:
				updateDBToVersion5(db);
				break;
			case 6:
				updateDBToVersion6(db);
				break;
			case 7:
				updateDBToVersion7(db);
				break;
			case 8:
				updateDBToVersion8(db);
				break;
			case 9:
				updateDBToVersion9(db);
				break;
			case 10:
				updateDBToVersion10(db);
				break;
			case 11:
				updateDBToVersion11(db);
				break;
			case 12:
				updateDBToVersion12(db);
				break;
			case 13:
				updateDBToVersion13(db);
				break;

			case 14:
				updateDBToVersion14(db);
				break;

			case 15:
				updateDBToVersion15(db);
				break;

			case 16:
				updateDBToVersion16(db);
				break;

			case 17:
				updateDBToVersion17(db);
				break;

			case 18:
				updateDBToVersion18(db);
				break;
			case 19:
				updateDBToVersion19(db);
				break;
			case 20:
				updateDBToVersion20(db);
				break;
			// Values with no case, such as 1 and 2, do nothing, and the loop moves on to the next
			// version.
			default:
				break;
			}
		}
	}

	/**
	 * 数据库版本更新至3,增加crm数据表
	 * 
	 * @param db
	 */
	private void updateDBToVersion3(SQLiteDatabase db) {
		try {
			// The table creations and column additions run in one transaction; if an exception
			// escapes before setTransactionSuccessful, endTransaction in the finally block rolls
			// the work back.
			db.beginTransaction();
			TableUtils.createTableIfNotExists(connectionSource, Product.class);
			TableUtils.createTableIfNotExists(connectionSource, BizProduct.class);
			TableUtils.createTableIfNotExists(connectionSource, BizRemark.class);

			TableUtils.createTableIfNotExists(connectionSource, CustomerProduct.class);
			TableUtils.createTableIfNotExists(connectionSource, PlanInfo.class);
			TableUtils.createTableIfNotExists(connectionSource, StatisticalPhoneInfo.class);
			TableUtils.createTableIfNotExists(connectionSource, Opportunity.class);
			TableUtils.createTableIfNotExists(connectionSource, Comment.class);
			TableUtils.createTableIfNotExists(connectionSource, Dict.class);
			TableUtils.createTableIfNotExists(connectionSource, DocumentInfo.class);
			TableUtils.createTableIfNotExists(connectionSource, DynaForm.class);
			TableUtils.createTableIfNotExists(connectionSource, FollowRecord.class);
			TableUtils.createTableIfNotExists(connectionSource, TraindocInfo.class);
			TableUtils.createTableIfNotExists(connectionSource, NotifyWithPointInfo.class);
			// Existing customer and team member rows get an empty string in each new column
			// through the default clause.
			db.execSQL("ALTER TABLE t_customer ADD city TEXT default ''");
			db.execSQL("ALTER TABLE t_customer ADD country TEXT default ''");
			db.execSQL("ALTER TABLE t_customer ADD groupName TEXT default ''");
			db.execSQL("ALTER TABLE t_customer ADD groupId TEXT default ''");
			db.execSQL("ALTER TABLE t_customer ADD homepage TEXT default ''");
			db.execSQL("ALTER TABLE t_customer ADD qq TEXT default ''");
			db.execSQL("ALTER TABLE t_customer ADD sex TEXT default ''");
			db.execSQL("ALTER TABLE t_customer ADD province TEXT default ''");
			db.execSQL("ALTER TABLE t_team_member ADD groupName TEXT default ''");
			db.setTransactionSuccessful();
		}
		catch (SQLException e) {
			// Only java.sql.SQLException, which TableUtils throws, is caught here. An execSQL
			// failure raises Android's unchecked SQLException, which passes through after the
			// rollback and ends the upgrade.
			e.printStackTrace();
		}
		finally {
			db.endTransaction();
		}
	}

	/**
	 * 数据库版本更新至4,增加定位表
	 * 
	 * @param db
	 */
	private void updateDBToVersion4(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			// The table is created inside its own transaction, which is committed only if creation
			// returns normally.
			TableUtils.createTableIfNotExists(connectionSource, LocationInfo.class);
			db.setTransactionSuccessful();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		finally {
			db.endTransaction();
		}
	}

	/**
	 * 数据库版本更新至5，客户表增加归档状态和回归时间字段
	 * 
	 * @param db
	 */
	private void updateDBToVersion5(SQLiteDatabase db) {
		// These ALTERs have no column check; ALTER TABLE ADD on a column that already exists
		// throws, and the exception leaves onUpgrade.
		db.execSQL("ALTER TABLE t_customer ADD filingStatus NUMBER default 0");
		db.execSQL("ALTER TABLE t_customer ADD regressTime NUMBER default 0");
	}

	/**
	 * 数据库版本更新至6，增加定位表类型
	 * 
	 * @param db
	 */
	private void updateDBToVersion6(SQLiteDatabase db) {
		try {
			// Querying a column that does not exist makes SQLite throw, so reaching close() means
			// mapType is already present. The cursor is closed at once because only the check
			// matters.
			db.query("location_info", new String[] { "mapType" }, null, null, null, null, null).close();
		}
		catch (Exception e) {
			e.printStackTrace();
			// Columns are added only in this missing-column branch, so the notify_table columns
			// are added only when mapType was absent, and neither set is added twice.
			db.execSQL("ALTER TABLE location_info ADD mapType NUMBER default 0");

			db.execSQL("ALTER TABLE notify_table ADD notify_push_main_id TEXT default ''");
			db.execSQL("ALTER TABLE notify_table ADD notify_push_from_id TEXT default ''");
			db.execSQL("ALTER TABLE notify_table ADD notify_push_dest_id TEXT default ''");
			db.execSQL("ALTER TABLE notify_table ADD notify_push_detail_id TEXT default ''");
			db.execSQL("ALTER TABLE notify_table ADD notify_push_operate_time NUMBER default 0");
		}
	}

	/**
	 * 数据库版本更新至7,修改业务表
	 * 
	 * @param db
	 */
	private void updateDBToVersion7(SQLiteDatabase db) {
		// Existing t_biz rows get -1 in oldcode, not 0.
		db.execSQL("ALTER TABLE t_biz ADD oldcode NUMBER default -1");
	}

	/**
	 * 数据库版本更新至8,跟进记录增加图片字段,增加通话记录表
	 * 
	 * @param db
	 */
	private void updateDBToVersion8(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE t_follow_record ADD picUrl TEXT default ''");
		try {
			// The call-record table is created after the picUrl column; a creation error is
			// printed and the upgrade continues to the next step.
			TableUtils.createTableIfNotExists(connectionSource, CallRecordModel.class);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 数据库版本更新至9增加部门信息
	 * 
	 * @param db
	 */
	private void updateDBToVersion9(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE t_team_member ADD departmentId TEXT default ''");
		db.execSQL("ALTER TABLE t_team_member ADD is_root NUMERIC default 0");
		db.execSQL("ALTER TABLE t_team_member ADD permission NUMBER default -1");
		db.execSQL("ALTER TABLE t_team_member ADD sortname TEXT default ''");
		db.execSQL("ALTER TABLE t_team_member ADD depart TEXT default ''");
		// A java.sql.SQLException from either table creation is printed and the upgrade continues.
		// If Department fails, TableInfo is skipped as well.
		try {
			TableUtils.createTableIfNotExists(connectionSource, Department.class);
			TableUtils.createTableIfNotExists(connectionSource, TableInfo.class);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 数据库版本更新到10，增加dynaform更新字段
	 * 
	 * @param db
	 */
	private void updateDBToVersion10(SQLiteDatabase db) {
		// Latitude and longitude are NUMERIC on t_dyna_form but TEXT on t_customer below, so code
		// reading both tables sees different value types.
		db.execSQL("ALTER TABLE t_dyna_form ADD sort NUMBER default 0");
		db.execSQL("ALTER TABLE t_dyna_form ADD formtype NUMBER default 0");
		db.execSQL("ALTER TABLE t_dyna_form ADD status NUMBER default 0");
		db.execSQL("ALTER TABLE t_dyna_form ADD groupId TEXT default ''");
		db.execSQL("ALTER TABLE t_dyna_form ADD companyAddressDetail TEXT default ''");
		db.execSQL("ALTER TABLE t_dyna_form ADD latitude NUMERIC default 0");
		db.execSQL("ALTER TABLE t_dyna_form ADD longitude NUMERIC default 0");

		db.execSQL("ALTER TABLE t_customer ADD latitude TEXT default ''");
		db.execSQL("ALTER TABLE t_customer ADD longitude TEXT default ''");
		db.execSQL("ALTER TABLE t_customer ADD companyAddressDetail TEXT default ''");

		db.execSQL("ALTER TABLE t_biz_product ADD product_size NUMERIC default 0");

		db.execSQL("ALTER TABLE t_biz ADD customField TEXT default ''");

	}

	/**
	 * 数据库版本更新到11,增加产品类表排序字段,业务列表共享字段
	 * 
	 * @param db
	 */
	private void updateDBToVersion11(SQLiteDatabase db) {
		// 产品排序
		db.execSQL("ALTER TABLE t_product ADD product_sort NUMBER default 0");
		// 业务
		db.execSQL("ALTER TABLE t_biz ADD shareUids NUMBER default 0");
		// 签到
		db.execSQL("ALTER TABLE t_checkin ADD cusid TEXT default ''");
		// Check-out position and time columns default to 0 and the text columns to an empty
		// string, so check-ins recorded before this step read as having no check-out.
		db.execSQL("ALTER TABLE t_checkin ADD signoutLatitude NUMERIC default 0");
		db.execSQL("ALTER TABLE t_checkin ADD signoutLongitude NUMERIC default 0");
		db.execSQL("ALTER TABLE t_checkin ADD signoutAddress TEXT default ''");
		db.execSQL("ALTER TABLE t_checkin ADD signoutDetail TEXT default ''");
		db.execSQL("ALTER TABLE t_checkin ADD signoutTime NUMBER default 0");

		try {
			// The contract table is created from the current Contract class, which is why later
			// steps check for its columns before adding them.
			TableUtils.createTableIfNotExists(connectionSource, Contract.class);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 数据库版本升级到12，增加签到详细地址字段
	 */
	private void updateDBToVersion12(SQLiteDatabase db) {
		// Existing t_document rows get type 1 rather than 0.
		db.execSQL("ALTER TABLE t_checkin ADD addressDetail TEXT default ''");
		db.execSQL("ALTER TABLE t_checkin ADD singoutAddressDetail TEXT default ''");
		db.execSQL("ALTER TABLE t_document ADD type NUMBER default 1");
	}

	/**
	 * 数据库版本升级到13，定位地址字段
	 * 
	 * @param db
	 */
	private void updateDBToVersion13(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE location_info ADD address TEXT default ''");
	}

	/**
	 * 数据库版本升级到14，增加客户管理、企业字段
	 * 
	 * @param db
	 */
	private void updateDBToVersion14(SQLiteDatabase db) {
		try {
			// A java.sql.SQLException from either table creation is caught below and skips every
			// ALTER that follows inside this block.
			TableUtils.createTableIfNotExists(connectionSource, Firm.class);
			TableUtils.createTableIfNotExists(connectionSource, FirmType.class);
			// 客户
			db.execSQL("ALTER TABLE t_customer ADD firmId TEXT default ''");
			db.execSQL("ALTER TABLE t_customer ADD firmName TEXT default ''");
			db.execSQL("ALTER TABLE t_customer ADD customerTypeId TEXT default ''");
			// The contract table may have been created by createTableIfNotExists from the current
			// Contract class and may already hold firmId and firmName. ALTER TABLE ADD on a column
			// that already exists fails, so those columns are checked first.
			db.execSQL("ALTER TABLE t_customer ADD important NUMERIC default 0");
			// 合同
			if (!checkColumnExist(db, "contract", "firmId"))
				db.execSQL("ALTER TABLE contract ADD firmId TEXT default ''");
			if (!checkColumnExist(db, "contract", "firmName"))
				db.execSQL("ALTER TABLE contract ADD firmName TEXT default ''");
			// 业务
			db.execSQL("ALTER TABLE t_biz ADD firmId TEXT default ''");
			// These t_biz columns are added without a check, so they must not already exist when
			// this step runs.
			db.execSQL("ALTER TABLE t_biz ADD firmName TEXT default ''");
			db.execSQL("ALTER TABLE t_biz ADD cids TEXT default ''");
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 数据库版本升级到15，签到与企业
	 * 
	 * @param db
	 */
	private void updateDBToVersion15(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE t_checkin ADD firmId TEXT default ''");
		db.execSQL("ALTER TABLE t_checkin ADD typeId TEXT default ''");
		db.execSQL("ALTER TABLE t_checkin ADD typeName TEXT default ''");
		db.execSQL("ALTER TABLE t_checkin ADD firmName TEXT default ''");

	}

	/**
	 * 数据库版本升级到16
	 * 
	 * @param db
	 */
	private void updateDBToVersion16(SQLiteDatabase db) {
		// t_firm is created in step 14 from the current Firm class, so these columns may already
		// be present; adding them again would fail.
		if (!checkColumnExist(db, "t_firm", "isdeal"))
			db.execSQL("ALTER TABLE t_firm ADD isdeal NUMERIC default 0");

		if (!checkColumnExist(db, "t_firm", "firm_status"))
			db.execSQL("ALTER TABLE t_firm ADD firm_status TEXT default ''");
		if (!checkColumnExist(db, "t_firm", "last_checkin_date"))
			db.execSQL("ALTER TABLE t_firm ADD last_checkin_date NUMERIC default 0");
		if (!checkColumnExist(db, "t_firm", "last_call_date"))
			db.execSQL("ALTER TABLE t_firm ADD last_call_date NUMERIC default 0");
		if (!checkColumnExist(db, "t_firm", "business_num"))
			db.execSQL("ALTER TABLE t_firm ADD business_num NUMERIC default 0");
		if (!checkColumnExist(db, "t_firm", "contract_num"))
			db.execSQL("ALTER TABLE t_firm ADD contract_num NUMERIC default 0");
		if (!checkColumnExist(db, "t_firm", "checkin_num"))
			db.execSQL("ALTER TABLE t_firm ADD checkin_num NUMERIC default 0");
		// Unlike the t_firm and contract columns around them, the t_biz columns are not checked
		// first.
		db.execSQL("ALTER TABLE t_biz ADD firmIds TEXT default ''");
		db.execSQL("ALTER TABLE t_biz ADD firmNames TEXT default ''");
		if (!checkColumnExist(db, "contract", "firmIds"))
			db.execSQL("ALTER TABLE contract ADD firmIds TEXT default ''");
		if (!checkColumnExist(db, "contract", "firmNames"))
			db.execSQL("ALTER TABLE contract ADD firmNames TEXT default ''");
		try {
			TableUtils.createTableIfNotExists(connectionSource, CompanyType.class);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 数据库版本升级到17
	 * 
	 * @param db
	 */
	private void updateDBToVersion17(SQLiteDatabase db) {
		// isBackups is a TEXT column whose default is the string '0', so existing rows hold the
		// text 0 rather than a number.
		db.execSQL("ALTER TABLE t_biz ADD isBackups TEXT default '0'");
		db.execSQL("ALTER TABLE t_customer ADD isBackups TEXT default '0'");
		try
		{
			// CompanyType was already requested in step 16; createTableIfNotExists makes this call
			// do nothing when the table exists.
			TableUtils.createTableIfNotExists(connectionSource, CompanyType.class);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

	}

	private void updateDBToVersion18(SQLiteDatabase db) {
		// Existing t_biz_product rows get 0 in product_money.
		db.execSQL("ALTER TABLE t_biz_product ADD product_money DOUBLE default 0");
	}

	/**
	 * 数据库版本升至19
	 * <br>增加合同状态和备注字段
	 * <br>任务表增加任务列表字段
	 * <br>添加任务列表表
	 * <br>添加通知中心的标题字段
	 * <br>添加合同共享用户字段
	 * @param db
	 */
	private void updateDBToVersion19(SQLiteDatabase db) {

		// 合同
		if (!checkColumnExist(db, "contract", "contractStatus"))
			db.execSQL("ALTER TABLE contract ADD contractStatus NUMERIC default 0");
		if (!checkColumnExist(db, "contract", "remark"))
			db.execSQL("ALTER TABLE contract ADD remark TEXT default ''");
		// 任务
		db.execSQL("ALTER TABLE t_task ADD task_list_id TEXT default ''");
		// 通知中心
		db.execSQL("ALTER TABLE notify_table ADD notify_push_title TEXT default ''");
		//合同共享用户
		if (!checkColumnExist(db, "contract", "contract_is_share_user"))
			db.execSQL("ALTER TABLE contract ADD contract_is_share_user NUMERIC default 0");
		// The task list table is created after t_task gains task_list_id; a creation error is
		// printed and the upgrade carries on.
		try {
			TableUtils.createTableIfNotExists(connectionSource, TaskList.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}
	/**
	 * 数据库升至20
	 * <br>添加任务执行人字段
	 * <br>添加合同提醒状态字段
	 */
	private void updateDBToVersion20(SQLiteDatabase db){
		//添加任务执行id
		db.execSQL("ALTER TABLE t_task ADD task_executor_id TEXT default ''");
		//添加合同是否开启提醒
		if (!checkColumnExist(db, "contract", "contract_remind_status"))
			db.execSQL("ALTER TABLE contract ADD contract_remind_status NUMERIC default 0");

	}

	/**
	 * Built on the first call and reused after that; synchronized so that concurrent first calls
	 * build only one connection. It wraps getWritableDatabase, which can trigger onCreate or
	 * onUpgrade if the database is not open yet.
	 */
	public synchronized AndroidDatabaseConnection getAdbc() {
		if (adbc == null) {
			// The second argument opens the connection in read-write mode.
			adbc = new AndroidDatabaseConnection(getWritableDatabase(), true);
		}
		return adbc;
	}

	/**
	 * Returns the cached DAO for clazz, creating it through ORMLite's getDao on the first request.
	 * The key is the simple class name, so classes with the same simple name share one entry. The
	 * cast is unchecked because the map holds DAOs of any type.
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T, ID> Dao<T, ID> getDAO(Class<T> clazz) throws SQLException {
		String className = clazz.getSimpleName();
		if (daos.containsKey(className)) {
			return (Dao<T, ID>) daos.get(className);
		} else {
			Dao<T, ID> dao = super.getDao(clazz);
			daos.put(className, dao);
			return dao;
		}
	}

	/**
	 * Close the database connections and clear any cached DAOs.
	 */
	@Override
	public void close() {
		// The helper is closed first. The DAO objects stay in the map afterwards, so a later
		// getDAO returns these same instances.
		super.close();
		Iterator<String> iterator = daos.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			Dao<?, ?> dao = daos.get(key);
			try {
				// clearObjectCache empties the DAO's object cache, and closeLastIterator closes
				// the iterator left open by its last iteration. A failure on one DAO is printed,
				// and the loop goes on to the next.
				dao.clearObjectCache();
				dao.closeLastIterator();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 检查表里面是否存在这个字段
	 * @param db 数据库
	 * @param tableName 表名
	 * @param columnName 字段名
	 * @return true存在 false不存在
	 */
	private boolean checkColumnExist(SQLiteDatabase db, String tableName
			, String columnName) {
		boolean result = false;
		Cursor cursor = null;
		try {
			// LIMIT 0 returns no rows, but the cursor still carries the table's column names, so
			// getColumnIndex gives -1 exactly when the column is absent. For example, checking
			// contract for firmId returns true once the entity class or step 14 has added that
			// column.
			cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
			result = cursor != null && cursor.getColumnIndex(columnName) != -1;
		} catch (Exception e) {
			// Any error, such as a missing table, is logged and leaves result false, so callers
			// then go on to attempt the ALTER.
			Log.e(TAG, "checkColumnExists1..." + e.getMessage());
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}
}
