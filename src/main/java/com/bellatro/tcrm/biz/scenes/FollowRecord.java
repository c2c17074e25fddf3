/*
 * Persists one follow-up entry in t_follow_record and moves it between components as a Parcelable.
 * The owning record is referenced by the businessId string rather than an ORMLite foreign column,
 * so it is not loaded along with the entry. Only the nine fields written in writeToParcel survive
 * a Parcel round trip. The inherited id, uid, companyId, updateTime and sync fields are not
 * written, so a rebuilt entry does not get them back.
 */
package com.bellatro.tcrm.biz.scenes;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bellatro.tcrm.base.service.BaseSync;

@DatabaseTable(tableName = "t_follow_record")
public class FollowRecord extends BaseSync implements Parcelable {

	/** 跟进类型 */
	@DatabaseField(columnName = "followType")
	private int followType;

	/** 跟进名称(联系人/客户名称) */
	@DatabaseField(columnName = "followName")
	private String followName;


	/** 跟进内容 */
	@DatabaseField(columnName = "recordContent")
	private String recordContent;

	/** 创建人ID */
	@DatabaseField(columnName = "createUserId")
	private String createUserId;

	/** 创建人名称 */
	@DatabaseField(columnName = "createUserName")
	private String createUserName;

	/** 该条跟进信息属于哪个模块 */
	@DatabaseField(columnName = "businessId")
	private String businessId;

	/** 录音保存地址 */
	@DatabaseField(columnName = "address")
	private String address;

	/** 图片地址列表 */
	@DatabaseField(columnName = "picUrl")
	private String picUrl;

	/**
	 * createTime sits between address and picUrl, and createFromParcel reads it at that same
	 * position; a new field must be added at matching places in both methods.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(followType);
		dest.writeString(followName);
		dest.writeString(recordContent);
		dest.writeString(createUserId);
		dest.writeString(createUserName);
		dest.writeString(businessId);
		dest.writeString(address);
		dest.writeLong(createTime);
		dest.writeString(picUrl);
	}

	/**
	 * Creator here is Parcelable.Creator, usable unqualified because the class implements
	 * Parcelable.
	 */
	public static final Creator<FollowRecord> CREATOR = new Creator<FollowRecord>() {

		@Override
		public FollowRecord[] newArray(int size) {
			return new FollowRecord[size];
		}

		@Override
		public FollowRecord createFromParcel(Parcel source) {
			// Starts from the default constructor, so any field not in the Parcel keeps the value
			// the class and BaseSync give a new object.
			FollowRecord f = new FollowRecord();
			f.followType = source.readInt();
			f.followName = source.readString();
			f.recordContent = source.readString();
			f.createUserId = source.readString();
			f.createUserName = source.readString();
			f.businessId = source.readString();
			f.address = source.readString();
			f.createTime = source.readLong();
			f.picUrl = source.readString();
			return f;
		}
	};

	/**
	 * followType is a bare int; this class defines no codes for its values.
	 */
	public int getFollowType() {
		return followType;
	}

	public void setFollowType(int followType) {
		this.followType = followType;
	}

	public String getFollowName() {
		return followName;
	}

	public void setFollowName(String followName) {
		this.followName = followName;
	}


	public String getRecordContent() {
		return recordContent;
	}

	public void setRecordContent(String recordContent) {
		this.recordContent = recordContent;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public String getCreateUserName() {
		return createUserName;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
}
