/*
 * Join row stored in t_customer_biz that links one Customer to one Biz. Each side is a foreign
 * column holding the target's id, and ORMLite loads the referenced object when a row is read.
 */
package com.bellatro.tcrm.contacts.scenes;

import android.os.Parcel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bellatro.tcrm.base.service.BaseSync;
import com.bellatro.tcrm.biz.scenes.Biz;

/** 联系人业务**/
@DatabaseTable(tableName = "t_customer_biz")
public class CustomerBiz extends BaseSync {

	/** 联系人**/
	@DatabaseField(columnName = "customer_id", foreign = true, foreignAutoRefresh = true, foreignColumnName = "id")
	public Customer customer;

	/** 业务**/
	@DatabaseField(columnName = "biz_id", foreign = true, foreignAutoRefresh = true, foreignColumnName = "id")
	public Biz biz;

	public CustomerBiz() {
		super();
	}

	/**
	 * Sets only the two ends of the link. Inherited sync fields are left as the BaseSync
	 * constructor sets them.
	 */
	public CustomerBiz(Customer customer, Biz biz) {
		this.customer = customer;
		this.biz = biz;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

}
