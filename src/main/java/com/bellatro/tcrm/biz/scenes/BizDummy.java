/*
 * Carries a flattened view of a business opportunity between Android components as a Parcelable.
 * Money, customer names and product names are plain strings, and the state appears as both an id
 * and a display name. It has no database or JSON annotations, so values come in through the
 * setters or a Parcel. createFromParcel reads fields in the same order writeToParcel writes them,
 * and the two must change together because a Parcel stores values by position only.
 */
package com.bellatro.tcrm.biz.scenes;

import android.os.Parcel;
import android.os.Parcelable;

public class BizDummy implements Parcelable {
	/**
	 * 商机ID
	 */
	private String id;
	/**
	 * 商机名称
	 */
	private String bizName;
	/**
	 * 商机价格
	 */
	private String bizMoney;
	/**
	 * 商机重要度
	 */
	private int important;
	/**
	 * 商机备注
	 */
	private String remark;
	/**
	 * 创建时间
	 */
	private long createTime;
	/**
	 * 更新时间
	 */
	private long updateTime;
	/**
	 * 提醒时间
	 */
	private long remindTime;
	/**
	 * 商机状态ID
	 */
	private int bizstateId;
	/**
	 * 商机状态名称
	 */
	private String bizStateName;
	/**
	 * 商机码
	 */
	private int bizCode;
	/**
	 * 客户集合
	 */
	private String cusNames;
	/**
	 * 公司ID
	 */
	private String companyId;

	/** 商机任务数目 */
	private int taskCount;

	private String productNames;
	/** 商机备注数目 */
	private int remarkCount;
	/** 商机关联产品个数 */
	private int productCount;
	/**
	 * Parcelled last; a new field must go at the same position in both writeToParcel and
	 * createFromParcel.
	 */
	private String uid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBizName() {
		return bizName;
	}

	public void setBizName(String bizName) {
		this.bizName = bizName;
	}

	public String getBizMoney() {
		return bizMoney;
	}

	public void setBizMoney(String bizMoney) {
		this.bizMoney = bizMoney;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getBizstateId() {
		return bizstateId;
	}

	public void setBizstateId(int bizstateId) {
		this.bizstateId = bizstateId;
	}

	public String getBizStateName() {
		return bizStateName;
	}

	public void setBizStateName(String bizStateName) {
		this.bizStateName = bizStateName;
	}

	public String getCusNames() {
		return cusNames;
	}

	public void setCusNames(String cusNames) {
		this.cusNames = cusNames;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	/**
	 * Returns the raw int, whereas Biz.isImportant reduces its value to a boolean that is true
	 * only for 1.
	 */
	public int getImportant() {
		return important;
	}

	public void setImportant(int important) {
		this.important = important;
	}

	public int getTaskCount() {
		return taskCount;
	}

	public void setTaskCount(int taskCount) {
		this.taskCount = taskCount;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public long getRemindTime() {
		return remindTime;
	}

	public void setRemindTime(long remindTime) {
		this.remindTime = remindTime;
	}

	public int getBizCode() {
		return bizCode;
	}

	public String getProductNames() {
		return productNames;
	}

	public void setProductNames(String productNames) {
		this.productNames = productNames;
	}

	/**
	 * 0 means the Parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public int getRemarkCount() {
		return remarkCount;
	}

	public void setRemarkCount(int remarkCount) {
		this.remarkCount = remarkCount;
	}

	public int getProductCount() {
		return productCount;
	}

	public void setProductCount(int productCount) {
		this.productCount = productCount;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Builds an empty BizDummy and assigns private fields directly, which the nested anonymous
	 * class may do. Any field left out here keeps its Java default of null or 0.
	 */
	public static Parcelable.Creator<BizDummy> CREATOR = new Parcelable.Creator<BizDummy>() {

		public BizDummy[] newArray(int size) {
			return new BizDummy[size];
		}

		public BizDummy createFromParcel(Parcel source) {
			BizDummy bizDummy = new BizDummy();
			bizDummy.id = source.readString();
			bizDummy.bizName = source.readString();
			bizDummy.bizMoney = source.readString();
			bizDummy.important = source.readInt();
			bizDummy.remark = source.readString();
			bizDummy.createTime = source.readLong();
			bizDummy.updateTime = source.readLong();
			bizDummy.remindTime = source.readLong();
			bizDummy.bizstateId = source.readInt();
			bizDummy.bizStateName = source.readString();
			bizDummy.cusNames = source.readString();
			bizDummy.companyId = source.readString();
			bizDummy.taskCount = source.readInt();
			bizDummy.productNames = source.readString();
			bizDummy.remarkCount = source.readInt();
			bizDummy.productCount = source.readInt();
			bizDummy.uid = source.readString();
			return bizDummy;
		}
	};

	/**
	 * Writes 17 values in a fixed order that createFromParcel mirrors line for line. Each int or
	 * long must be read back with readInt or readLong at the same position, or every later value
	 * is misread.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(bizName);
		dest.writeString(bizMoney);
		dest.writeInt(important);
		dest.writeString(remark);
		dest.writeLong(createTime);
		dest.writeLong(updateTime);
		dest.writeLong(remindTime);
		dest.writeInt(bizstateId);
		dest.writeString(bizStateName);
		dest.writeString(cusNames);
		dest.writeString(companyId);
		dest.writeInt(taskCount);
		dest.writeString(productNames);
		dest.writeInt(remarkCount);
		dest.writeInt(productCount);
		dest.writeString(uid);
	}

}
