/*
 * Holds the current Easemob account, an in-memory friend map and a notifier for chat
 * notifications, and shares them through a static instance set by the constructor. onInit must run
 * first: it keeps the context that getPreferences needs, loads the saved id and password from
 * private preferences, and starts an Easemob login when both are present. setHXId and setPassword
 * write through to those preferences, so the next onInit sees the same state. logout clears the
 * stored password, drops the friend map and cancels the chat notification.
 */
package com.bellatro.tcrm.hx;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.bellatro.tcrm.hx.domain.User;

import java.util.HashMap;
import java.util.Map;

/**
 * 环信(Easemob)帮助类：保存当前环信帐号和密码、内存中的好友列表和消息通知。
 * The account is kept in its own preferences so that isLogined survives a restart; logout clears
 * the password and the friend list.
 */
public class TcrmHXSDKHelper {

	private static final String PREF_NAME = "hx_sdk_helper";
	private static final String PREF_USERNAME = "username";
	private static final String PREF_PWD = "pwd";

	/**
	 * Holds the most recently constructed helper, so getInstance returns null until the
	 * constructor has run.
	 */
	private static TcrmHXSDKHelper instance;

	private Context appContext;
	private String hxId;
	private String password;
	private Map<String, User> contactList;
	private HXNotifier notifier;

	/**
	 * NoteApplication creates the one instance; getInstance returns it.
	 */
	public TcrmHXSDKHelper() {
		instance = this;
	}

	public static TcrmHXSDKHelper getInstance() {
		return instance;
	}

	/**
	 * Must run before setHXId, setPassword or logout, because getPreferences reads appContext,
	 * which only this method sets.
	 */
	public synchronized void onInit(Context context) {
		appContext = context;
		SharedPreferences preferences = getPreferences();
		hxId = preferences.getString(PREF_USERNAME, null);
		password = preferences.getString(PREF_PWD, null);
		notifier = new HXNotifier(context);
		// 已保存帐号时自动登录环信，如同SDK重启后的自动登录
		if (isLogined()) {
			EMChatManager.getInstance().login(hxId, password, null);
		}
	}

	public Map<String, User> getContactList() {
		// The map is created lazily. After logout sets it to null, the next call returns a fresh
		// empty map rather than null.
		if (contactList == null) {
			contactList = new HashMap<String, User>();
		}
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	public String getHXId() {
		return hxId;
	}

	public void setHXId(String hxId) {
		this.hxId = hxId;
		// commit writes synchronously, so the new id is stored before this returns.
		getPreferences().edit().putString(PREF_USERNAME, hxId).commit();
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
		getPreferences().edit().putString(PREF_PWD, password).commit();
	}

	/**
	 * 已保存环信帐号和密码即视为已登录
	 */
	public boolean isLogined() {
		return hxId != null && password != null;
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

	/**
	 * 退出环信：清除密码、好友列表和通知后回调onSuccess（callback可以为null）。
	 */
	public void logout(EMCallBack callback) {
		// Storing null removes the saved password, so isLogined is false now and after the next
		// onInit. hxId and the saved id are kept.
		setPassword(null);
		setContactList(null);
		if (notifier != null) {
			notifier.reset();
		}
		if (callback != null) {
			// The callback runs at once on the caller's thread, after the local state is cleared.
			callback.onSuccess();
		}
	}

	private SharedPreferences getPreferences() {
		return appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 新消息通知：reset清除已显示的聊天消息通知
	 */
	public static class HXNotifier {
		/** 聊天消息通知的id */
		public static final int NOTIFY_ID = 341;

		private final NotificationManager notificationManager;

		HXNotifier(Context context) {
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		public void reset() {
			// Cancels only the notification posted under NOTIFY_ID; other notifications of the app
			// stay.
			notificationManager.cancel(NOTIFY_ID);
		}
	}
}
