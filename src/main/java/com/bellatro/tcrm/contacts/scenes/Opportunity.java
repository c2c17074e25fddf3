/*
 * Stores a public-pool lead in t_resource through ORMLite and also passes it between Android
 * components as a Parcelable. Contact fields shared with Contacts (English name, department, job,
 * website, address, remark) are reached through inherited accessors, while lead-specific columns
 * live here. The six fields without @DatabaseField (source, code, message, platform, level,
 * version) get no database column but still travel through the parcel. Two leads count as the same
 * contact when their mobile numbers match.
 */
package com.bellatro.tcrm.contacts.scenes;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 公海线索（t_resource）
 * 公海列表中的线索与本地保存的线索操作记录（建立/领取/放回）共用此对象
 */
@DatabaseTable(tableName = "t_resource")
public class Opportunity extends Contacts implements Parcelable {

	/** 中文名 */
	@DatabaseField(columnName = "userName")
	private String userName = "";

	/** 公司 */
	@DatabaseField(columnName = "company")
	private String company = "";

	/** 手机号码 */
	@DatabaseField(columnName = "mobilephone")
	private String mobile = "";

	/** 邮箱 */
	@DatabaseField(columnName = "email")
	private String email = "";

	/** 名片图片 */
	@DatabaseField(columnName = "cardPic")
	private String cardPic = "";

	/** 头像 */
	@DatabaseField(columnName = "avatar")
	private String avatarurl = "";

	/** 领取后对应的客户id */
	@DatabaseField(columnName = "customerId")
	private String customerId = "";

	/** 线索id */
	@DatabaseField(columnName = "resourceId")
	private String resourceId = "";

	/** 操作类型 1建立 2领取 3放回 */
	@DatabaseField(columnName = "type")
	private int type;

	/** 操作时间 */
	@DatabaseField(columnName = "operTime")
	private long operTime;

	/** 状态 1已领取 */
	@DatabaseField(columnName = "status")
	private int status;

	/** 删除标记 */
	@DatabaseField(columnName = "isDel")
	private String isDel = "";

	/** 客户来源 */
	private String customerFrom = "";
	/** 客户代号 */
	private String customerCode = "";
	/** 信息 */
	private String message = "";
	/** 客户平台 */
	private String customerPlatform = "";
	/** 客户级别 */
	private String customerLevel = "";
	/** 版本 */
	private String version = "";

	/**
	 * ORMLite needs a no-argument constructor to build rows, and CREATOR uses it before filling
	 * fields one by one.
	 */
	public Opportunity() {
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCardPic() {
		return cardPic;
	}

	public String getAvatarurl() {
		return avatarurl;
	}

	public String getCustomerId() {
		return customerId;
	}

	public String getResourceId() {
		return resourceId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getOperTime() {
		return operTime;
	}

	public void setOperTime(long operTime) {
		this.operTime = operTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getCustomerFrom() {
		return customerFrom;
	}

	public void setCustomerFrom(String customerFrom) {
		this.customerFrom = customerFrom;
	}

	public String getCustomerCode() {
		return customerCode;
	}

	public void setCustomerCode(String customerCode) {
		this.customerCode = customerCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCustomerPlatform() {
		return customerPlatform;
	}

	public void setCustomerPlatform(String customerPlatform) {
		this.customerPlatform = customerPlatform;
	}

	public String getCustomerLevel() {
		return customerLevel;
	}

	public void setCustomerLevel(String customerLevel) {
		this.customerLevel = customerLevel;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public String getFullName() {
		return userName;
	}

	@Override
	protected boolean equalsTo(Contacts anOther) {
		Opportunity o = (Opportunity) anOther;
		return TextUtils.equals(mobile, o.mobile);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// 顺序与CREATOR读取顺序一致
		dest.writeString(id);
		dest.writeString(uid);
		dest.writeString(companyId);
		dest.writeLong(createTime);
		dest.writeLong(updateTime);
		dest.writeLong(syncTime);
		// syncState is written as an int and is cast back to char when read.
		dest.writeInt(syncState);
		dest.writeString(userName);
		dest.writeString(getEnglishName());
		dest.writeString(company);
		dest.writeString(getDepartment());
		dest.writeString(getJob());
		dest.writeString(mobile);
		dest.writeString(email);
		dest.writeString(getCompanyWebsite());
		dest.writeString(getCompanyAddress());
		dest.writeString(getRemark());
		dest.writeString(cardPic);
		dest.writeString(avatarurl);
		dest.writeString(customerId);
		dest.writeString(resourceId);
		dest.writeInt(type);
		dest.writeLong(operTime);
		dest.writeInt(status);
		dest.writeString(isDel);
		dest.writeString(customerFrom);
		dest.writeString(customerCode);
		dest.writeString(message);
		dest.writeString(customerPlatform);
		dest.writeString(customerLevel);
		dest.writeString(version);
	}

	/**
	 * Android looks up this static CREATOR field by name to rebuild parceled leads.
	 */
	public static final Parcelable.Creator<Opportunity> CREATOR = new Parcelable.Creator<Opportunity>() {

		@Override
		public Opportunity[] newArray(int size) {
			return new Opportunity[size];
		}

		@Override
		public Opportunity createFromParcel(Parcel source) {
			Opportunity o = new Opportunity();
			o.id = source.readString();
			o.uid = source.readString();
			o.companyId = source.readString();
			o.createTime = source.readLong();
			o.updateTime = source.readLong();
			o.syncTime = source.readLong();
			o.syncState = (char) source.readInt();
			o.userName = source.readString();
			// Contact fields go through setters because they live in the parent class rather than
			// here.
			o.setEnglishName(source.readString());
			o.company = source.readString();
			o.setDepartment(source.readString());
			o.setJob(source.readString());
			o.mobile = source.readString();
			o.email = source.readString();
			o.setCompanyWebsite(source.readString());
			o.setCompanyAddress(source.readString());
			o.setRemark(source.readString());
			o.cardPic = source.readString();
			o.avatarurl = source.readString();
			o.customerId = source.readString();
			o.resourceId = source.readString();
			o.type = source.readInt();
			o.operTime = source.readLong();
			o.status = source.readInt();
			o.isDel = source.readString();
			o.customerFrom = source.readString();
			o.customerCode = source.readString();
			o.message = source.readString();
			o.customerPlatform = source.readString();
			o.customerLevel = source.readString();
			o.version = source.readString();
			return o;
		}
	};
}
