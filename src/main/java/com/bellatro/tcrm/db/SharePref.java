/*
 * Stores per-account app state in one private SharedPreferences file: work-plan drafts, permission
 * strings, member and department counts, per-module sync times and badge counts, token validity,
 * and reminder settings. Every key starts with the current account's uid and "-", so several
 * accounts can share the file without reading each other's values. Each public getter goes through
 * getSharepref() and each setter through getEditor(). Both refresh the static userId from Account
 * before the key is built, because Java evaluates a call's target before its arguments. The
 * SharedPreferences and Editor are created lazily once and then reused, and every setter commits
 * synchronously.
 */
package com.bellatro.tcrm.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.NoteApplication;

import java.util.List;

public class SharePref {

	/**
	 * Opened lazily on the first getSharepref() call and kept for the life of the process.
	 */
	private static SharedPreferences sp;
	/**
	 * One Editor is shared by all setters. Each setter commits right after its put, so no edits
	 * stay pending between calls.
	 */
	private static Editor editor;
	/**
	 * Name of the preferences file that holds every key written here, for all accounts.
	 */
	private static String sharep = "SHARE_PREF";
	/**
	 * Uid of the current account, used as the prefix of every key. It is overwritten on each
	 * getSharepref() call, so its value here only matters before the first call.
	 */
	private static String userId = "";

	/**
	 * Keys for per-module sync times (long values). The matching _NUM keys below hold int counts,
	 * so each module's time and count never share a key, which would make the typed read throw
	 * ClassCastException.
	 */
	public static final String WORK_SHARE_DIAN = "work_share_dian";
	public static final String WORK_PLAN_DIAN = "work_plan_dian";
	public static final String WORK_DAILY_DIAN = "work_daily_dian";
	public static final String NEED_APPROVE_DIAN = "need_approve_dian";
	public static final String MY_APPROVE_DIAN = "my_approve_dian";
	public static final String WORK_DOC = "work_doc";
	public static final String INSTRUCT_SEND = "INSTRUCT_SEND";
	public static final String INSTRUCT_RECV = "INSTRUCT_RECV";

	/**
	 * Keys for per-module int counts, read and written by the *DianNum methods.
	 */
	public static final String WORK_SHARE_DIAN_NUM = "work_share_dian_num";
	public static final String WORK_PLAN_DIAN_NUM = "work_plan_dian_num";
	public static final String WORK_DAILY_DIAN_NUM = "work_daily_dian_num";
	public static final String NEED_APPROVE_DIAN_NUM = "need_approve_dian_num";
	public static final String MY_APPROVE_DIAN_NUM = "my_approve_dian_num";
	public static final String WORK_DOC_NUM = "work_doc_num";
	public static final String INSTRUCT_SEND_NUM = "instruct_send_num";
	public static final String INSTRUCT_RECV_NUM = "instruct_recv_num";

	/**
	 * Keys for reminder values. BIRTH_REMIND also gets a contact uid appended directly after it.
	 */
	public static final String USER_REMIND = "user_remind";
	public static final String CONTRACT_REMIND = "contract_remind";
	public static final String BIRTH_REMIND = "birth_remind";

	public static final String OFFICE_NEW_MESSAGE = "office_new_message";

	/**
	 * @Title: getSharepref
	 * @Description: 获取SharedPreferences
	 * @return SharedPreferences
	 */
	private static SharedPreferences getSharepref() {
		// Only the file handle is cached. The account lookup below still runs on every call.
		if (sp == null) {
			sp = NoteApplication.getInstance().getSharedPreferences(sharep,
					Context.MODE_PRIVATE);
		}

		// Runs on every call, even when sp is already cached. After an account switch, later reads
		// and writes therefore use the new account's keys.
		userId = Account.getAccount(
				NoteApplication.getInstance().getApplicationContext()).getUid();

		return sp;
	}

	/**
	 * @Title: getEditor
	 * @Description: 获取editor
	 * @return Editor
	 */
	private static Editor getEditor() {
		// getSharepref() re-reads the uid, so writes go under the account that is current now.
		SharedPreferences prefs = getSharepref();
		// prefs.edit() is called only once. Later calls go through getSharepref() only to refresh
		// userId.
		if (editor == null) {
			editor = prefs.edit();
		}
		return editor;
	}

	// ===========日工作计划start===========
	public static final String TYPE_DAY = "TYPE_DAY";
	public static final String TYPE_DAY_BIZ_IDS = "type_day_biz_ids";
	public static final String TYPE_DAY_WHO_LOOK_UIDS = "type_day_who_look_uids";

	public static final String TYPE_WEEK = "TYPE_WEEK";
	public static final String TYPE_WEEK_BIZ_IDS = "type_week_biz_ids";
	public static final String TYPE_WEEK_WHO_LOOK_UIDS = "type_week_who_look_uids";

	public static final String TYPE_MONTH = "TYPE_MONTH";
	public static final String TYPE_MONTH_BIZ_IDS = "type_month_biz_ids";
	public static final String TYPE_MONTH_WHO_LOOK_UIDS = "type_month_who_look_uids";

	public static final String DATA_PERMISSION = "DATA_PERMISSION";
	public static final String FUNCTION_PERMISSION = "FUNCTION_PERMISSION";

	/**
	 * Prefixes for the count keys. The setters and getters below add "-" and an id after them.
	 */
	public static final String ALLMEMBER = "allmember";
	public static final String ALLDEPART = "alldepart";
	public static final String PERMMEMBER = "permmember";
	public static final String PERMDEPART = "permdepart";

	public static final String TYPE_PLAN = "TYPE_PLAN";

	/**
	 * Key for the token-validity flag; getTokenValid() returns false until a value has been stored
	 * for the account.
	 */
	public static final String TOKENVALID = "TOKEN_VALID";

	/**
	 * For uid "u7" this reads key "u7-TYPE_DAY" and returns "" when nothing has been stored yet.
	 */
	public static String getDayWorkContent() {
		return getSharepref().getString(userId + "-" + TYPE_DAY, "");
	}

	/**
	 * Returns the comma-joined string written by setDayWork, or "" if none.
	 */
	public static String getDayWorkBizIds() {
		return getSharepref().getString(userId + "-" + TYPE_DAY_BIZ_IDS, "");
	}

	public static String getDayWorkWhoLookUids() {
		return getSharepref().getString(userId + "-" + TYPE_DAY_WHO_LOOK_UIDS,
				"");
	}

	public static String getWeekWorkContent() {
		return getSharepref().getString(userId + "-" + TYPE_WEEK, "");
	}

	public static String getWeekWorkBizIds() {
		return getSharepref().getString(userId + "-" + TYPE_WEEK_BIZ_IDS, "");
	}

	public static String getWeekWorkWhoLookUids() {
		return getSharepref()
				.getString(userId + "-" + TYPE_WEEK_WHO_LOOK_UIDS, "");
	}

	public static String getMonthWorkContent() {
		return getSharepref().getString(userId + "-" + TYPE_MONTH, "");
	}

	public static String getMonthWorkBizIds() {
		return getSharepref().getString(userId + "-" + TYPE_MONTH_BIZ_IDS, "");
	}

	public static String getMonthWorkWhoLookUids() {
		return getSharepref().getString(userId + "-" + TYPE_MONTH_WHO_LOOK_UIDS,
				"");
	}

	public static String getDataPermission() {
		return getSharepref().getString(userId + "-" + DATA_PERMISSION, "");
	}

	public static String getFunctionPermission() {
		return getSharepref().getString(userId + "-" + FUNCTION_PERMISSION, "");
	}

	/**
	 * Defaults to false, so an account with no stored flag is treated as having no valid token.
	 */
	public static boolean getTokenValid() {
		return getSharepref().getBoolean(userId + "-" + TOKENVALID, false);
	}

	public static void setTokenValid(boolean isValid) {
		getEditor().putBoolean(userId + "-" + TOKENVALID, isValid).commit();
	}

	/**
	 * Writes three keys with three separate commits: content, joined business ids, joined viewer
	 * uids. A failure partway can leave only some of them updated.
	 */
	public static void setDayWork(String content, List<String> bizIds,
			List<String> whoLookUids) {
		// Null content is stored as "", the same value the getter returns when nothing is stored.
		content = content == null ? "" : content;
		getEditor().putString(userId + "-" + TYPE_DAY, content).commit();
		String s = "";
		// A null list leaves s as "", the same result as an empty list.
		if (bizIds != null) {
			for (int i = 0; i < bizIds.size(); i++) {
				// Adds a comma after every element except the last: ["a","b","c"] becomes "a,b,c",
				// and ["a"] becomes "a".
				s += bizIds.get(i) + (i < bizIds.size() - 1 ? "," : "");
			}
		}
		getEditor().putString(userId + "-" + TYPE_DAY_BIZ_IDS, s).commit();
		// Cleared so the viewer uid list does not append to the business id string.
		s = "";
		if (whoLookUids != null) {
			for (int i = 0; i < whoLookUids.size(); i++) {
				s += whoLookUids.get(i)
						+ (i < whoLookUids.size() - 1 ? "," : "");
			}
		}
		getEditor().putString(userId + "-" + TYPE_DAY_WHO_LOOK_UIDS, s).commit();
	}

	/**
	 * Same layout as setDayWork, written under the TYPE_WEEK keys that the getWeekWork* methods
	 * read.
	 */
	public static void setWeekWork(String content, List<String> bizIds,
			List<String> whoLookUids) {
		content = content == null ? "" : content;
		getEditor().putString(userId + "-" + TYPE_WEEK, content).commit();
		String s = "";
		if (bizIds != null) {
			for (int i = 0; i < bizIds.size(); i++) {
				s += bizIds.get(i) + (i < bizIds.size() - 1 ? "," : "");
			}
		}
		getEditor().putString(userId + "-" + TYPE_WEEK_BIZ_IDS, s).commit();
		s = "";
		if (whoLookUids != null) {
			for (int i = 0; i < whoLookUids.size(); i++) {
				s += whoLookUids.get(i)
						+ (i < whoLookUids.size() - 1 ? "," : "");
			}
		}
		getEditor().putString(userId + "-" + TYPE_WEEK_WHO_LOOK_UIDS, s)
				.commit();
	}

	/**
	 * Same layout as setDayWork, written under the TYPE_MONTH keys that the getMonthWork* methods
	 * read.
	 */
	public static void setMonthWork(String content, List<String> bizIds,
			List<String> whoLookUids) {
		content = content == null ? "" : content;
		getEditor().putString(userId + "-" + TYPE_MONTH, content).commit();
		String s = "";
		if (bizIds != null) {
			for (int i = 0; i < bizIds.size(); i++) {
				s += bizIds.get(i) + (i < bizIds.size() - 1 ? "," : "");
			}
		}
		getEditor().putString(userId + "-" + TYPE_MONTH_BIZ_IDS, s).commit();
		s = "";
		if (whoLookUids != null) {
			for (int i = 0; i < whoLookUids.size(); i++) {
				s += whoLookUids.get(i)
						+ (i < whoLookUids.size() - 1 ? "," : "");
			}
		}
		getEditor().putString(userId + "-" + TYPE_MONTH_WHO_LOOK_UIDS, s)
				.commit();
	}

	/**
	 * Unlike the work setters, the string is stored as passed, with no null-to-"" step.
	 */
	public static void setDataPermission(String s) {
		getEditor().putString(userId + "-" + DATA_PERMISSION, s).commit();
	}

	public static void setFunctionPermission(String s) {
		getEditor().putString(userId + "-" + FUNCTION_PERMISSION, s).commit();
	}

	/**
	 * Keys carry an id suffix: for uid "u7" and id "d3" the key is "u7-allmember-d3".
	 * getAllMemberCount must be given the same id to read it back.
	 */
	public static void setAllMemberCount(String member_id,
			long all_member_count) {
		getEditor().putLong(userId + "-" + ALLMEMBER + "-" + member_id,
				all_member_count).commit();
	}

	public static void setAllDepartCount(String departId,
			long all_depart_count) {
		// Key is userId-alldepart-departId, matching getAllDepartCount.
		getEditor().putLong(userId + "-" + ALLDEPART + "-" + departId,
				all_depart_count).commit();
	}

	public static void setPermMemberCount(String departId,
			long perm_member_count) {
		getEditor().putLong(userId + "-" + PERMMEMBER + "-" + departId,
				perm_member_count).commit();
	}

	public static void setPermDepartCount(String departId,
			long perm_depart_count) {
		getEditor().putLong(userId + "-" + PERMDEPART + "-" + departId,
				perm_depart_count).commit();
	}

	/**
	 * Returns 0 when no count has been stored for this account and id.
	 */
	public static long getAllMemberCount(String departId) {
		return getSharepref().getLong(
				userId + "-" + ALLMEMBER + "-" + departId, 0);
	}

	public static long getAllDepartCount(String departId) {
		return getSharepref().getLong(
				userId + "-" + ALLDEPART + "-" + departId, 0);
	}

	public static long getPermMemberCount(String departId) {
		return getSharepref().getLong(
				userId + "-" + PERMMEMBER + "-" + departId, 0);
	}

	public static long getPermDepartCount(String departId) {
		return getSharepref().getLong(
				userId + "-" + PERMDEPART + "-" + departId, 0);
	}

	/**
	 * One plan string per account; each call replaces the previous one.
	 */
	public static void setWorkPlan(String s) {
		getEditor().putString(userId + "-" + TYPE_PLAN, s).commit();
	}

	public static String getWorkPlan() {
		return getSharepref().getString(userId + "-" + TYPE_PLAN, "");
	}

	/**
	 * Each sync-time getter returns 0 when no time has been stored for the current account.
	 */
	public static long getWorkShareDianSyncTime() {
		return getSharepref().getLong(userId + "-" + WORK_SHARE_DIAN, 0);
	}

	public static long getWorkPlanDianSyncTime() {
		return getSharepref().getLong(userId + "-" + WORK_PLAN_DIAN, 0);
	}

	public static long getWorkDailyDianSyncTime() {
		return getSharepref().getLong(userId + "-" + WORK_DAILY_DIAN, 0);
	}

	public static long getApproveDianSyncTime() {
		return getSharepref().getLong(userId + "-" + MY_APPROVE_DIAN, 0);
	}

	public static long getNeedApproveDianSyncTime() {
		return getSharepref().getLong(userId + "-" + NEED_APPROVE_DIAN, 0);
	}

	public static long getWorkDocDianSyncTime() {
		return getSharepref().getLong(userId + "-" + WORK_DOC, 0);
	}

	public static long getInstructSendSyncTime() {
		return getSharepref().getLong(userId + "-" + INSTRUCT_SEND, 0);
	}

	public static long getInstructRecvSyncTime() {
		return getSharepref().getLong(userId + "-" + INSTRUCT_RECV, 0);
	}

	/**
	 * Sync-time setters overwrite the single long stored under the module key.
	 */
	public static void setWorkShareDianSyncTime(long time) {
		getEditor().putLong(userId + "-" + WORK_SHARE_DIAN, time).commit();
	}

	public static void setWorkPlanDianSyncTime(long time) {
		getEditor().putLong(userId + "-" + WORK_PLAN_DIAN, time).commit();
	}

	public static void setWorkDailyDianSyncTime(long time) {
		getEditor().putLong(userId + "-" + WORK_DAILY_DIAN, time).commit();
	}

	public static void setApproveDianSyncTime(long time) {
		getEditor().putLong(userId + "-" + MY_APPROVE_DIAN, time).commit();
	}

	public static void setNeedApproveDianSyncTime(long time) {
		getEditor().putLong(userId + "-" + NEED_APPROVE_DIAN, time).commit();
	}

	public static void setWorkDocDianSyncTime(long time) {
		getEditor().putLong(userId + "-" + WORK_DOC, time).commit();
	}

	public static void setInstructSendSyncTime(long time) {
		getEditor().putLong(userId + "-" + INSTRUCT_SEND, time).commit();
	}

	public static void setInstructRecvSyncTime(long time) {
		getEditor().putLong(userId + "-" + INSTRUCT_RECV, time).commit();
	}

	/**
	 * Count getters return 0 when no count has been stored for the current account.
	 */
	public static int getWorkShareDianNum() {
		return getSharepref().getInt(userId + "-" + WORK_SHARE_DIAN_NUM, 0);
	}

	public static int getWorkPlanDianNum() {
		return getSharepref().getInt(userId + "-" + WORK_PLAN_DIAN_NUM, 0);
	}

	public static int getWorkDailyDianNum() {
		return getSharepref().getInt(userId + "-" + WORK_DAILY_DIAN_NUM, 0);
	}

	public static int getApproveDianNum() {
		return getSharepref().getInt(userId + "-" + MY_APPROVE_DIAN_NUM, 0);
	}

	public static int getNeedApproveDianNum() {
		return getSharepref().getInt(userId + "-" + NEED_APPROVE_DIAN_NUM, 0);
	}

	public static int getWorkDocDianNum() {
		return getSharepref().getInt(userId + "-" + WORK_DOC_NUM, 0);
	}

	public static int getInstructSendDianNum() {
		return getSharepref().getInt(userId + "-" + INSTRUCT_SEND_NUM, 0);
	}

	public static int getInstructRecvDianNum() {
		return getSharepref().getInt(userId + "-" + INSTRUCT_RECV_NUM, 0);
	}

	/**
	 * Count setters store the int as given and replace the previous value.
	 */
	public static void setInstructRecvDianNum(int num) {
		getEditor().putInt(userId + "-" + INSTRUCT_RECV_NUM, num).commit();
	}

	public static void setInstructSendDianNum(int num) {
		getEditor().putInt(userId + "-" + INSTRUCT_SEND_NUM, num).commit();
	}

	public static void setWorkShareDianNum(int num) {
		getEditor().putInt(userId + "-" + WORK_SHARE_DIAN_NUM, num).commit();
	}

	public static void setWorkPlanDianNum(int num) {
		getEditor().putInt(userId + "-" + WORK_PLAN_DIAN_NUM, num).commit();
	}

	public static void setWorkDailyDianNum(int num) {
		getEditor().putInt(userId + "-" + WORK_DAILY_DIAN_NUM, num).commit();
	}

	public static void setApproveDianNum(int num) {
		getEditor().putInt(userId + "-" + MY_APPROVE_DIAN_NUM, num).commit();
	}

	public static void setNeedApproveDianNum(int num) {
		getEditor().putInt(userId + "-" + NEED_APPROVE_DIAN_NUM, num).commit();
	}

	public static void setWorkDocDianNum(int num) {
		getEditor().putInt(userId + "-" + WORK_DOC_NUM, num).commit();
	}

	/**
	 * No "-" separates BIRTH_REMIND from the contact uid: for account "u7" and contact "42" the
	 * key is "u7-birth_remind42". getBirthRemind builds the same key.
	 */
	public static void setBirthRemind(String uid, boolean isRemind) {
		getEditor().putBoolean(userId + "-" + BIRTH_REMIND + uid, isRemind)
				.commit();
	}

	/**
	 * Defaults to false when the flag has never been set for the account.
	 */
	public static boolean getOfficeNewMessage() {
		return getSharepref().getBoolean(
				userId + "-" + OFFICE_NEW_MESSAGE, false);
	}

	public static void setOfficeNewMessage(boolean officeNewMessage) {
		getEditor().putBoolean(userId + "-" + OFFICE_NEW_MESSAGE,
				officeNewMessage).commit();;
	}

	/**
	 * Only contractTime is written, under one key per account, so each call replaces the previous
	 * value.
	 */
	public static void setContractRemindTime(String remindInfo, long contractTime) {
		getEditor().putLong(userId + "-" + CONTRACT_REMIND, contractTime)
				.commit();
	}

	/**
	 * Returns 0 when no contract time has been stored.
	 */
	public static long getContractRemindTime() {
		return getSharepref().getLong(userId + "-" + CONTRACT_REMIND, 0);
	}

	public static void setUserRemind(long userRemindDate) {
		getEditor().putLong(userId + "-" + USER_REMIND, userRemindDate)
				.commit();
	}

	/**
	 * Returns 0 when setUserRemind has not been called for the current account.
	 */
	public static long getUserRemind() {
		return getSharepref().getLong(userId + "-" + USER_REMIND, 0);
	}

	/**
	 * Defaults to false, so a contact with no stored setting reads as having no birthday reminder.
	 */
	public static boolean getBirthRemind(String uid) {
		return getSharepref().getBoolean(userId + "-" + BIRTH_REMIND + uid,
				false);
	}
}
