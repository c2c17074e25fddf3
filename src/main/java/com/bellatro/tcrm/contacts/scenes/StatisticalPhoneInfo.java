/*
 * Stores a phone number against a customer id and a branch company id in t_statistical_phone, on
 * top of the sync fields from BaseSync. Apart from accessors, it only moves itself through a
 * Parcel. writeToParcel writes the inherited id, uid, companyId, timestamps and sync state, then
 * the three own fields, and CREATOR reads them back in the same order.
 */
package com.bellatro.tcrm.contacts.scenes;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bellatro.tcrm.base.service.BaseSync;

/**
 * 供应商电话统计类
 * 
 */
@DatabaseTable(tableName = "t_statistical_phone")
public class StatisticalPhoneInfo extends BaseSync {

	/** 供应商编号  **/
	@DatabaseField(columnName = "customerId")
    private String customerId;

    /** 供应商电话 **/
    @DatabaseField(columnName = "mobile")
    private String mobile;

    /** 分公司Id **/
    @DatabaseField(columnName = "companyId")
    private String mcompanyId;
    
	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * Accessor names use mCompanyId for the field mcompanyId, which maps to column companyId. It
	 * is separate from the inherited companyId field, and both go into the parcel.
	 */
	public String getmCompanyId() {
		return mcompanyId;
	}

	public void setmCompanyId(String mCompanyId) {
		this.mcompanyId = mCompanyId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
        dest.writeString(uid);
        dest.writeString(companyId);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeLong(syncTime);
        // The char syncState is written as its int code and cast back on read, so for example 'A'
        // travels as 65 and returns as 'A'.
        dest.writeInt(syncState);
        dest.writeString(customerId);
        dest.writeString(mobile);
        dest.writeString(mcompanyId);
	}

	public static Parcelable.Creator<StatisticalPhoneInfo> CREATOR = new Parcelable.Creator<StatisticalPhoneInfo>() {

		public StatisticalPhoneInfo[] newArray(int size) {
			return new StatisticalPhoneInfo[size];
		}

		public StatisticalPhoneInfo createFromParcel(Parcel source) {
			// Reads must mirror writeToParcel exactly. Swapping two readString calls would
			// silently swap, say, customerId and mobile.
			StatisticalPhoneInfo statisticalPhoneInfo = new StatisticalPhoneInfo();
			statisticalPhoneInfo.id = source.readString();
			statisticalPhoneInfo.uid = source.readString();
			statisticalPhoneInfo.companyId = source.readString();
			statisticalPhoneInfo.createTime = source.readLong();
			statisticalPhoneInfo.updateTime = source.readLong();
			statisticalPhoneInfo.syncTime = source.readLong();
			statisticalPhoneInfo.syncState = (char) source.readInt();
			statisticalPhoneInfo.customerId = source.readString();
			statisticalPhoneInfo.mobile = source.readString();
			statisticalPhoneInfo.mcompanyId = source.readString();
			return statisticalPhoneInfo;
		}
	};

}
