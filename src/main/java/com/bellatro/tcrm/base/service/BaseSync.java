/*
 * Common ORMLite columns for records that sync with the server: a string primary-key id, owner uid
 * and companyId, creation, update and sync times, and a one-character sync state. The no-argument
 * constructor leaves every field at its default for ORMLite and parcel readers. The Context
 * constructor fills a new local record from the current account.
 */
package com.bellatro.tcrm.base.service;

import android.content.Context;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.SyncState;
import com.bellatro.tcrm.utils.StringUtils;

public abstract class  BaseSync implements Parcelable{
	/**
	 * 同步ID
	 */
	@DatabaseField(id = true, columnName = "id", dataType = DataType.STRING)
	public String id;
	/**
	 * 所属用户ID
	 */
	@DatabaseField(columnName = "uid")
	public String uid;
	/**
	 * 所属企业ID
	 */
	@DatabaseField(columnName = "company_id")
	public String companyId;
	/**
	 * 创建时间
	 */
	@DatabaseField(columnName = "createTime")
	public long createTime;
	/**
	 * 更新时间，新增时与创建时间相同
	 */
	@DatabaseField(columnName = "updateTime")
	public long updateTime;
	/**
	 * 同步时间
	 */
	@DatabaseField(dataType = DataType.LONG)
	public long syncTime;
	/**
	 * 同步状态，新增时为 Add
	 */
	@DatabaseField(columnName = "syncState", dataType = DataType.CHAR)
	public char syncState;
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public BaseSync () {
	}
	
	public BaseSync (Context context) {
		// A fresh UUID gives each new record its primary key before it is ever saved.
		this.id = StringUtils.getUUID();
		this.uid = Account.getAccount(context).getUid();
		this.companyId = Account.getAccount(context).getCompanyId();
		this.createTime = this.updateTime = System.currentTimeMillis();
		// The Add state's remark character is what goes into the CHAR syncState column.
		this.syncState = SyncState.Add.getRemark();
	}
	
}
