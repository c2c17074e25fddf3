/*
 * Keeps the signed-in account's profile in one shared instance that loads every field from the
 * "profile" preferences store on first access. The setAndSave methods pass values through private
 * setters that reject empty strings or non-positive levels, and write the whole profile back with
 * save() only when the value was accepted. The permission, type, mobile, service phone and VoIP
 * setters write their own key straight away instead. logout() resets the team sync time, clears
 * the stored permission strings and wipes the login fields.
 */
package com.bellatro.tcrm.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.bellatro.tcrm.db.SharePref;
import com.bellatro.tcrm.phonecall.voip.VoipConfig;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.SharedPreferencesUtil;

import java.sql.SQLException;

public class Account {

	/**
	 * Preference keys under which each field is stored in the profile store.
	 */
	private static final String UID = "id";// 帐号ID
	private static final String CID = "cid";// 服务商ID
	private static final String LEVEL = "level";// 帐号类型
	private static final String GROUPID = "group_id";// 团队ID
	private static final String TOKEN = "token";// 与服务器交互Token值
	private static final String DOMAIN = "domain";// 根据的级别显示控制
	private static final String NAME = "name";
	private static final String ACCOUNT_NAME = "accountName";// 帐号手机号
	private static final String EASEMOBUSERNAME = "easemobUserName";// 环信用户名
	private static final String EASEMOBPASSWORD = "easemobPassword";// 环信密码
	private static final String GROUPNAME = "groupName";// 群组名字
	/**
	 * Last key built by getTeamUserSync; it is public and static, so other code reads the same
	 * value.
	 */
	public static String last_teamUser_sync_key = "";
	
	/**
	 * 上一次同步团队成员的时间
	 */
	private static final String LAST_TEAMUSER_SYNC_TIME = "%s_last_TeamUser_sync_time";
	private static final String VOIPCONFIG = "voipConfig";// VoIP功能配置
	private static final String MOBILE = "mobile";// 手机号
	private static final String SERVICETEL = "servicetel";// 服务商电话
	private static final String TYPE = "type";// 帐号类型
	private static final String PERMISSION = "permission";// 是否获取权限
	private String accountName;
	private String uid;
	private String cid;
	private String token;
	private String gid;
	private int level;
	private String domain;
	public String name;
	public String easemobUserName;
	public String easemobPassword;
	public String groupName;
	public String voipConfig;
	public String mobile;
	public String serviceTel;
	public String type;
	private boolean hasPermission = false;// 是否获取权限
	public VoipConfig voipConfigM;
	private Context mContext;
	private SharedPreferencesUtil sharedPreferences;

	/**
	 * The context is kept for every later read and write; each key is read only here, so
	 * afterwards values change only through this object's setters.
	 */
	private Account(Context context) {
		this.mContext = context;
		sharedPreferences = SharedPreferencesUtil.getInstance("profile");
		uid = sharedPreferences.getString(context, UID);
		cid = sharedPreferences.getString(context, CID);
		level = sharedPreferences.getInt(context, LEVEL);
		gid = sharedPreferences.getString(context, GROUPID);
		token = sharedPreferences.getString(context, TOKEN);
		domain=sharedPreferences.getString(context, DOMAIN);
		accountName = sharedPreferences.getString(context, ACCOUNT_NAME);
		easemobUserName = sharedPreferences.getString(context, EASEMOBUSERNAME);
		easemobPassword = sharedPreferences.getString(context, EASEMOBPASSWORD);
		groupName = sharedPreferences.getString(context, GROUPNAME);
		voipConfig = sharedPreferences.getString(context, VOIPCONFIG);
		mobile = sharedPreferences.getString(context, MOBILE);
		serviceTel = sharedPreferences.getString(context, SERVICETEL);
		type = sharedPreferences.getString(context, TYPE);
		hasPermission = sharedPreferences.getBool(context, PERMISSION, false);
		name = sharedPreferences.getString(context, NAME);
	}

	private static Account instance;

	/**
	 * Creates the shared instance with the first context passed in; contexts passed in later calls
	 * are not used.
	 */
	public static Account getAccount(Context context) {
		if (instance == null) {
			instance = new Account(context);
		}
		return instance;
	}

	/**
	 * Empty uid, token, cid, group id or account name, and a level of 0 or less, keep the previous
	 * value, while domain, name, the two messaging credentials and group name are assigned as
	 * given, even when null. save() then writes all of these.
	 */
	public void setAndSaveAccount(String cid, String uid, String groupid,
			String accountName, String token, int level, String cdomain,
			String easemobUserName, String easemobPassword, String groupName,String name) {
		setUid(uid);
		setToken(token);
		setLevel(level);
		setCompanyId(cid);
		setDomain(cdomain);
		setGroupId(groupid);
		setAccountName(accountName);
		setName(name);
		this.easemobUserName = easemobUserName;
		this.easemobPassword = easemobPassword;
		this.groupName = groupName;
		save();
	}

	public String getName() {
		return name;
	}

	/**
	 * Changes only the field; the name reaches storage on the next save().
	 */
	public void setName(String name) {
		this.name = name;
	}

	public boolean isHasPermission() {
		return hasPermission;
	}

	public void setHasPermission(boolean hasPermission) {
		this.hasPermission = hasPermission;
		sharedPreferences.put(mContext, PERMISSION, hasPermission);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
		sharedPreferences.put(mContext, TYPE, type);
	}

	public String getServiceTel() {
		return serviceTel;
	}

	public void setServiceTel(String serviceTel) {
		this.serviceTel = serviceTel;
		sharedPreferences.put(mContext, SERVICETEL, serviceTel);
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
		sharedPreferences.put(mContext, MOBILE, mobile);
	}

	public String getVoipConfig() {
		return voipConfig;
	}

	public void setVoipConfig(String voipConfig) {
		this.voipConfig = voipConfig;
		sharedPreferences.put(mContext, VOIPCONFIG, voipConfig);
	}

	/**
	 * Parses the stored JSON on each call with a new Gson, returning a new VoipConfig, or null
	 * when no config string is set; the voipConfigM field is left alone.
	 */
	public VoipConfig getViopConfigModel() {
		Gson gson = new Gson();
		return gson.fromJson(voipConfig, VoipConfig.class);
	}

	public String getDomain() {
		return domain;
	}

	/**
	 * Like setName, this updates memory only until the next save().
	 */
	public void setDomain(String domain) {
		this.domain = domain;
	}

	/**
	 * Accepts only positive levels; the result tells setAndSaveLevel whether to save.
	 */
	private boolean setLevel(int level) {
		boolean b = level > 0;
		if (b) {
			this.level = level;
		}
		return b;
	}

	public int getLevel() {
		return level;
	}

	public void setAndSaveLevel(int level) {
		if (setLevel(level)) {
			save();
		}
	}

	public String getCompanyId() {
		return cid;
	}

	/**
	 * An empty or null company ID is rejected and the old value kept.
	 */
	private boolean setCompanyId(String cid) {
		boolean b = !TextUtils.isEmpty(cid);
		if (b) {
			this.cid = cid;
		}
		return b;
	}

	public void setAndSaveCid(String cid) {
		if (setCompanyId(cid)) {
			save();
		}
	}

	/**
	 * 
	 * @return 群主ID 用户拥有团队当做群主
	 */
	public String getGroupId() {
		return gid;
	}

	/**
	 * Public, unlike the other checked setters, so callers can change the group ID in memory
	 * without saving.
	 */
	public boolean setGroupId(String gid) {
		boolean b = !TextUtils.isEmpty(gid);
		if (b) {
			this.gid = gid;
		}
		return b;
	}

	public void setAndSaveGroupId(String gid) {
		if (setGroupId(gid)) {
			save();
		}
	}

	public String getUid() {
		return uid;
	}

	private boolean setUid(String uid) {
		boolean b = !TextUtils.isEmpty(uid);
		if (b) {
			this.uid = uid;
		}
		return b;
	}

	public String getAccountName() {
		return accountName;
	}

	private boolean setAccountName(String phone) {
		boolean b = !TextUtils.isEmpty(phone);
		if (b) {
			this.accountName = phone;
		}
		return b;
	}

	/**
	 * save() declares no checked exceptions, so the SQLException here is only part of the
	 * signature that callers must handle.
	 */
	public void setAndSavePhone(String phone) throws SQLException {

		if (setAccountName(phone)) {
			save();
		}
	}

	public String getToken() {
		return token;
	}

	private boolean setToken(String token) {
		boolean b = !TextUtils.isEmpty(token);
		if (b) {
			this.token = token;
		}
		return b;
	}

	public void setAndSaveToken(String token) throws SQLException {
		if (setToken(token)) {
			save();
		}
	}
	

	/**
	 * Order matters: getTeamUserSync builds its key from uid, so the sync time is reset before
	 * delete() clears uid. The reset goes through SharedPreferencesUtil.getInstance() with no name
	 * and the application context, not mContext.
	 */
	public void logout() {
		Logger.d("kami", "Account logout  ");
		SharedPreferencesUtil.getInstance().put(NoteApplication.getInstance(), getTeamUserSync(), Long.valueOf(0L));// 登出的时候置为0L
		SharePref.setFunctionPermission("");
		SharePref.setDataPermission("");
		delete();
	}

	/**
	 * uid and version code are joined with no separator. Uid "42" with versionCode 7 gives
	 * "427_last_TeamUser_sync_time", and without package info it gives
	 * "42_last_TeamUser_sync_time". sharedPreferences keeps referring to the profile instance, so
	 * delete() and later setters still write there.
	 */
	private String getTeamUserSync() {
		sharedPreferences = SharedPreferencesUtil.getInstance("profile");
		PackageInfo pi = null;
		try {
			pi = NoteApplication
					.getInstance()
					.getPackageManager()
					.getPackageInfo(
							NoteApplication.getInstance().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (pi != null) {
			last_teamUser_sync_key = String.format(LAST_TEAMUSER_SYNC_TIME,
					uid + pi.versionCode);
		} else {
			last_teamUser_sync_key = String.format(LAST_TEAMUSER_SYNC_TIME,
					uid);
		}
		return last_teamUser_sync_key;
	}

	/**
	 * Clears uid, token and level in memory and removes the CID, TOKEN and LEVEL keys; the UID
	 * key, the cid field and the other profile keys are left as they are.
	 */
	private void delete() {
		uid = null;
		token = null;
		level = 0;
		sharedPreferences.remove(mContext, CID);
		sharedPreferences.remove(mContext, TOKEN);
		sharedPreferences.remove(mContext, LEVEL);

	}

	/**
	 * Writes the login fields back, null values included; permission, type, mobile, service phone
	 * and VoIP config are not written here because their setters store them directly.
	 */
	private void save() {
		sharedPreferences.put(mContext, UID, uid);
		sharedPreferences.put(mContext, CID, cid);
		sharedPreferences.put(mContext, GROUPID, gid);
		sharedPreferences.put(mContext, TOKEN, token);
		sharedPreferences.put(mContext, LEVEL, level);
		sharedPreferences.put(mContext, DOMAIN, domain);
		sharedPreferences.put(mContext, ACCOUNT_NAME, accountName);
		sharedPreferences.put(mContext, EASEMOBUSERNAME, easemobUserName);
		sharedPreferences.put(mContext, EASEMOBPASSWORD, easemobPassword);
		sharedPreferences.put(mContext, GROUPNAME, groupName);
		sharedPreferences.put(mContext, NAME, name);
	}
}
