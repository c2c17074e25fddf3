/*
 * Intent subclass that holds the app's own action names and extra keys as string constants and
 * adds one putExtra overload taking an Object. That overload checks the value's runtime type and
 * forwards it to Intent's CharSequence, Parcelable or Parcelable ArrayList storage, throwing for
 * anything else. Each constructor passes its arguments straight to Intent's matching constructor,
 * so a JTIntent can be passed wherever an Intent is expected.
 */
package com.bellatro.tcrm.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Description: 用于自己系统的一些常用Intent<br>
 */
public class JTIntent extends Intent {
	/**
	 * Key names and string prefixes do not always agree: several EXTRA_ keys use the
	 * bellatro.intent.action. prefix. Only the exact string identifies a key, not its prefix.
	 */
	public static final String EXTRA_OTHER_DETAIL = "bellatro.intent.action.EXTRA_OTHER_DETAIL";

	public static final String ACTION_NEW = "bellatro.intent.action.NEW";

	public static final String ACTION_UPDATE = "bellatro.intent.action.UPDATE";

	public static final String EXTRA_CONTACT_ARRAY = "bellatro.intent.extra.CONTACT_ARRAY";
	public static final String EXTRA_CONTACT_ID = "bellatro.intent.extra.CONTACT_ID";
	public static final String EXTRA_CONTACT_DATA = "bellatro.intent.extra.CONTACT";

	public static final String IS_NEED_EDIT = "bellatro.intent.action.IS_DEIT";

	/**
	 * 是新建客户
	 */
	public static final String IS_NEW_CUSTOMER = "bellatro.intent.action.IS_NEW_CUSTOMER";

	/**
	 * 保存拍照uri
	 */
	public static final String EXTRA_TAKE_PICTURE_URI = "bellatro.intent.action.TAKE_PICTURE_URI";
	
	/**
	 * 拜访时长
	 */
	public static final String EXTRA_CALL_TIME = "bellatro.intent.action.CALL_TIME";

	public static final String EXTRA_OPPORTUNITY_DATA = "bellatro.intent.action.OPPORTUNITY_DATA";
	
	/**
	 * 客户组分组
	 */
	public static final String EXTRA_CUSTOMER_GROUP = "bellatro.intent.action.CUSTOMER_GROUP";
	
	public static final String EXTRA_CUSTOMER_ADD_FROM_GROUP = "bellatro.intent.action.ADD_FROM_GROUP";
	
	/**
	 * 拜访记录
	 */
	public static final String EXTRA_BIZ_FOLLOW = "bellatro.intent.action.BIZ_FOLLOW";
	public static final String EXTRA_BIZ_FOLLOW_PRODUCT = "bellatro.intent.action.BIZ_FOLLOW_PRODUCT";
	public static final String EXTRA_BIZ_FOLLOW_SUBMIT = "bellatro.intent.action.BIZ_FOLLOW_SUBMIT";
	public static final String EXTRA_BIZ_FOLLOW_CHECKIN = "bellatro.intent.action.BIZ_FOLLOW_CHECKIN"; 
	
	public static final String EXTRA_BIZ_FOLLOW_CHECKIN_DATA = "bellatro.intent.action.BIZ_FOLLOW_CHECKIN_DATA"; 

	public static final String EXTRA_OTHER_BIZ_FOLLOW = "bellatro.intent.extra.OTHER_BIZ_FOLLOW";

	/**
	 * 商机状态变化的通知
	 */
	public static final String EXTRA_BIZ_STATUS = "bellatro.intent.action.BIZ_STATUS";

	/**
	 * 客户流转日志
	 */
	public static final String EXTRA_POOL_LOG = "bellatro.intent.action.POOL_LOG";

	/**
	 * Starts with no action, data or extras; these are added later through setters or putExtra.
	 */
	public JTIntent() {
	}

	/**
	 * Intent's copy constructor copies o's action, data, component, categories and extras into the
	 * new instance.
	 */
	public JTIntent(Intent o) {
		super(o);
	}

	public JTIntent(String action) {
		super(action);
	}

	public JTIntent(String action, Uri uri) {
		super(action, uri);
	}

	/**
	 * Explicit intent that targets cls within packageContext's package.
	 */
	public JTIntent(Context packageContext, Class<?> cls) {
		super(packageContext, cls);
	}

	public JTIntent(String action, Uri uri, Context packageContext, Class<?> cls) {
		super(action, uri, packageContext, cls);
	}

	/**
	 * This overloads Intent.putExtra rather than overriding it, so Java picks it only when no
	 * Intent overload fits the argument's static type, such as a value declared as Object. A
	 * String argument goes to Intent's putExtra(String, String) instead. A null value passes none
	 * of the instanceof tests and throws.
	 */
	public void putExtra(String name, Object value) {
		// CharSequence is tested first, so a value that is both a CharSequence and Parcelable is
		// stored as text.
		if (value instanceof CharSequence) {
			CharSequence cha = (CharSequence) value;
			super.putExtra(name, cha);
		} else if (value instanceof Parcelable) {
			Parcelable pa = (Parcelable) value;
			super.putExtra(name, pa);
		} else if (value instanceof ArrayList) {
			// Only the list's own class is checked. Its elements are cast without a check, and
			// nothing here confirms they are Parcelable.
			@SuppressWarnings("unchecked")
			ArrayList<Parcelable> list = (ArrayList<Parcelable>) value;
			super.putParcelableArrayListExtra(name, list);
		} else {
			// Any other type, and null, ends in this unchecked exception instead of being silently
			// dropped.
			throw new RuntimeException("No matching type");
		}
	}

	public static final String EXTRA_PRODUCT_ARRAY = "bellatro.intent.extra.PRODUCT_ARRAY";

	/**
	 * 商机详情数据
	 */
	public static final String EXTRA_BIZ_DATA = "bellatro.intent.extra.BIZ_DATA";

	/**
	 * 名片数据
	 */
	public static final String EXTRA_BIZCARD_DATA = "bellatro.intent.extra.BIZCARD_DATA";
	public static final String EXTRA_BIZCARD_PATH = "bellatro.intent.extra.BIZCARD_PATH";
	/**
	 * 任务数据
	 */
	public static final String EXTRA_TASK_DATA = "bellatro.intent.extra.TASK_DATA";

	/**
	 * 任务时间
	 */
	public static final String EXTRA_TASK_TIME = "bellatro.intent.extra.TASK_TIME";

	/**
	 * 日报日历
	 */
	public static final String EXTRA_REPORT_DATA = "bellatro.intent.extra.REPORT_DATA";

	/**
	 * 计划总结任务日历
	 */
	public static final String EXTRA_PLAN_DATA = "bellatro.intent.extra.PLAN_DATA";

	/**
	 * 任务日历数据数组
	 */
	public static final String EXTRA_PLAN_DATA_ARRAY = "bellatro.intent.extra.PLAN_DATA_ARRAY";

	/**
	 * 报表日历数据数组
	 */
	public static final String EXTRA_REPORT_DATA_ARRAY = "bellatro.intent.extra.REPORT_DATA_ARRAY";

	/**
	 * 商机数据数组
	 */
	public static final String EXTRA_BIZ_DATA_ARRAY = "bellatro.intent.extra.BIZ_DATA_ARRAY";

	/**
	 * 商机编辑状态
	 */
	public static final String EXTRA_BIZ_EDIT_STATUS = "bellatro.intent.extra.BIZ_EDIT_STATUS";

	public static final String EXTRA_BIZ_FILTER_FACTOR = "bellatro.intent.extra.EXTRA_BIZ_FILTER_FACTOR";

	/**
	 * 第一次点击商机
	 */
	public static final String EXTRA_BIZ_IS_FIRST = "bellatro.intent.extra.IS_FIRST";

	/**
	 * 添加商机还是客户
	 */
	public static final String EXTRA_BIZ_FLAG = "bellatro.intent.extra.BIZ_FLAG";
	public static final String EXTRA_BIZ_IS_NEW = "bellatro.intent.extra.IS_NEW";

	public static final String EXTRA_SELECTED_CONTACT_ARRAY = "bellatro.intent.extra.SELECTED_CONTACT_ARRAY";

	public static final String EXTRA_SOURCE = "bellatro.intent.extra.SOURCE";

	/**
	 * 动画id
	 */
	public static final String EXTRA_ANIM_RESOURCE = "bellatro.intent.extra.ANIM_RESOURCE";

	public static final String ADD_CARD = "bellatro.intent.action.ADD_CARD";

	/**
	 * 添加跟进人
	 */
	public static final String EXTRA_CHOICE_CHARGER = "bellatro.intent.extra.CHOICE_CHARGER";
	
	/**
	 * 签到数据
	 */
	public static final String EXTRA_CHECKIN_DATA = "bellatro.intent.extra.CHECKIN_DATA";
	
	public static final String CUSTOMER_OTHER = "bellatro.intent.action.CUS_OTHER";
	
	/**
	 * 动态中商机路径
	 */
	public static final String BIZ_PATH = "bellatro.intent.action.BIZ_PATH";
	public static final String EXTRA_WEB_VIEW_URL = "bellatro.intent.extra.WEB_VIEW_URL";

}
