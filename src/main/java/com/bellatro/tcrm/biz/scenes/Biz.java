/*
 * Holds one business opportunity record in four forms: a table row stored by ORMLite in t_biz, a
 * Gson JSON object under the @SerializedName keys, a Parcelable passed between Android components,
 * and a plain in-memory object. Annotated fields are database columns. The lists, counts and
 * selection flag live only in memory. The Parcel constructor and writeToParcel must read and write
 * the same fields in the same order, because a Parcel stores values by position only. Equality and
 * hashing use the inherited id alone, so lists and sets match a Biz by id.
 */
package com.bellatro.tcrm.biz.scenes;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bellatro.tcrm.base.service.BaseSync;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.product.scenes.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * 商机实体类
 * 
 */
@DatabaseTable(tableName = "t_biz")
public class Biz extends BaseSync implements Parcelable, Cloneable {
	@DatabaseField(columnName = "charger")
	private String charger;// 负责人

	@DatabaseField(columnName = "name")
	@SerializedName("bizName")
	private String name; // 商机名称

	/**
	 * Starts at -1 until a state is set; the column rejects null, so the default keeps a new row
	 * insertable.
	 */
	@DatabaseField(columnName = "code", canBeNull = false)
	@SerializedName("bizstateId")
	private int bizState = -1;// 商机状态码

	/**
	 * Set only through setOldbizState; nothing in this class copies bizState into it when the
	 * state changes.
	 */
	@DatabaseField(columnName = "oldcode", canBeNull = false)
	@SerializedName("oldBizstateId")
	private int oldbizState = -1;// 原有状态ID

	@DatabaseField(columnName = "price")
	@SerializedName("bizMoney")
	private String price;// 商机价格

	/**
	 * Kept as an int: isImportant treats only 1 as important, setImportant stores 1 or 0, and
	 * BizComparator sorts on the raw value.
	 */
	@DatabaseField(columnName = "important")
	public int important; // 0-普通 1-重要

	@DatabaseField(columnName = "remindTime")
	public long remindTime;
	
	/**
	 * Stored as the string "1" or "0"; isBackup compares against "1", so null or any other value
	 * counts as not a backup.
	 */
	@DatabaseField(columnName = "isBackups", defaultValue = "0")
	private String isBackups = "0";// 本地备份商机 1-是 0-否

	/** 客户集合 */
	private ArrayList<Customer> customers;

	/** 商机备注数目 */
	private int remarkCount;

	/** 商机备注集合 */
	private List<BizRemark> bizRemarks;

	/** 商机任务数目 */
	private int taskCount;

	/**
	 * productNames, remarkCount, taskCount and productCount have no column and are not written to
	 * the Parcel, so a rebuilt or reloaded Biz has null or 0 here until a caller sets them.
	 */
	private String productNames;

	/** 商机关联产品个数 */
	private int productCount;

	/** 商机关联的产品 */
	private List<Product> products;

	@DatabaseField(columnName = "marketId")
	private String marketId;// 市场（区域）ID

	/**
	 * The column is named customField, so queries must use that name rather than extField.
	 */
	@DatabaseField(columnName = "customField")
	private String extField;// 自定义区域信息ID整合成扩展字段,用以查询和显示

	/** 客户名称集合 */
	private String cusNames;

	/**
	 * Starts as an empty string rather than null, so a new Biz stores an empty share list.
	 */
	@DatabaseField(columnName = "shareUids")
	private String shareUserIds = "";
	
	@DatabaseField(columnName = "cids")
	private String cids; //存在多个客户时，先保存客户ID数据

	@DatabaseField(columnName = "firmId")
	private String firmId;
	
	@DatabaseField(columnName = "firmName")
	private String firmName;
	
	@DatabaseField(columnName = "firmIds")
	private String firmIds;
	
	@DatabaseField(columnName = "firmNames")
	private String firmNames;
	
	/**
	 * UI selection flag only; it is neither a column nor parcelled, so it is false again after a
	 * Parcel round trip.
	 */
	private boolean isSelect;

	public Biz() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes, so adding or moving a field in one method
	 * without the other shifts every later read. Each list is created here before readTypedList
	 * fills it, so customers, bizRemarks and products are never null after unparcelling.
	 */
	public Biz(Parcel in) {
		id = in.readString();
		uid = in.readString();
		companyId = in.readString();
		name = in.readString();
		bizState = in.readInt();
		oldbizState = in.readInt();
		charger = in.readString();
		customers = new ArrayList<Customer>();
		in.readTypedList(customers, Customer.CREATOR);
		important = in.readInt();
		price = in.readString();
		updateTime = in.readLong();
		createTime = in.readLong();
		bizRemarks = new ArrayList<BizRemark>();
		in.readTypedList(bizRemarks, BizRemark.CREATOR);
		products = new ArrayList<Product>();
		in.readTypedList(products, Product.CREATOR);

		remindTime = in.readLong();
		marketId = in.readString();
		extField = in.readString();
		cusNames = in.readString();

		shareUserIds = in.readString();
		cids = in.readString();
		
		firmId = in.readString();
		firmName = in.readString();
		firmIds = in.readString();
		firmNames = in.readString();
		
		isBackups = in.readString();
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
	/**
	 * Goes through getIsBackups, so a null flag returns false instead of throwing.
	 */
	public boolean isBackup(){
		return "1".equals(getIsBackups());
	}

	public String getIsBackups() {
		return isBackups;
	}

	public void setIsBackups(String isBackups) {
		this.isBackups = isBackups;
	}

	public String getCharger() {
		return charger;
	}

	public void setCharger(String charger) {
		this.charger = charger;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getBizState() {
		return bizState;
	}

	public void setBizState(int bizState) {
		this.bizState = bizState;
	}

	public int getOldbizState() {
		return oldbizState;
	}

	public void setOldbizState(int oldbizState) {
		this.oldbizState = oldbizState;
	}

	public ArrayList<Customer> getCustomers() {
		return customers;
	}

	public void setCustomers(ArrayList<Customer> customers) {
		this.customers = customers;
	}

	public boolean isImportant() {
		return important == 1;
	}

	public void setImportant(boolean important) {
		this.important = important ? 1 : 0;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getTaskCount() {
		return taskCount;
	}

	public void setTaskCount(int taskCount) {
		this.taskCount = taskCount;
	}

	public List<BizRemark> getBizRemarks() {
		return bizRemarks;
	}

	public void setBizRemarks(List<BizRemark> bizRemarks) {
		this.bizRemarks = bizRemarks;
	}

	public void setProducts(List<Product> products) {
		this.products = products;
	}

	public List<Product> getProducts() {
		return products;
	}

	public String getMarketId() {
		return marketId;
	}

	public void setMarketId(String marketId) {
		this.marketId = marketId;
	}

	public String getExtField() {
		return extField;
	}

	public void setExtField(String extField) {
		this.extField = extField;
	}

	public String getProductNames() {
		return productNames;
	}

	public void setProductNames(String productNames) {
		this.productNames = productNames;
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

	public String getCusNames() {
		return cusNames;
	}

	public void setCusNames(String cusNames) {
		this.cusNames = cusNames;
	}

	public String getShareUserIds() {
		return shareUserIds;
	}

	public void setShareUserIds(String shareUserIds) {
		this.shareUserIds = shareUserIds;
	}

	public String getCids() {
		return cids;
	}

	public void setCids(String cids) {
		this.cids = cids;
	}

	public String getFirmId() {
		return firmId;
	}

	public void setFirmId(String firmId) {
		this.firmId = firmId;
	}
	
	public String getFirmName() {
		return firmName;
	}

	public void setFirmName(String firmName) {
		this.firmName = firmName;
	}

	public String getFirmIds() {
		return firmIds;
	}

	public void setFirmIds(String firmIds) {
		this.firmIds = firmIds;
	}
	
	public String getFirmNames() {
		return firmNames;
	}

	public void setFirmNames(String firmNames) {
		this.firmNames = firmNames;
	}

	/**
	 * Writes the inherited id, uid, companyId, updateTime and createTime with the Biz fields.
	 * syncTime and syncState are not written, so a rebuilt copy does not get them from the Parcel.
	 * Customer, BizRemark and Product must each be Parcelable with a CREATOR for writeTypedList
	 * and readTypedList to work.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(uid);
		dest.writeString(companyId);
		dest.writeString(name);
		dest.writeInt(bizState);
		dest.writeInt(oldbizState);
		dest.writeString(charger);
		dest.writeTypedList(customers);
		dest.writeInt(important);
		dest.writeString(price);
		dest.writeLong(updateTime);
		dest.writeLong(createTime);
		dest.writeTypedList(bizRemarks);
		dest.writeTypedList(products);
		dest.writeLong(remindTime);
		dest.writeString(marketId);
		dest.writeString(extField);
		dest.writeString(cusNames);

		dest.writeString(shareUserIds);
		dest.writeString(cids);
		
		dest.writeString(firmId);
		dest.writeString(firmName);
		dest.writeString(firmIds);
		dest.writeString(firmNames);
		dest.writeString(isBackups);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Same string as the remindTime column name, so queries can refer to the column without
	 * repeating the literal.
	 */
	public static final String COLUMN_REMINDTIME = "remindTime";

	public static Parcelable.Creator<Biz> CREATOR = new Parcelable.Creator<Biz>() {

		public Biz[] newArray(int size) {
			return new Biz[size];
		}

		public Biz createFromParcel(Parcel in) {
			return new Biz(in);
		}

	};

	/**
	 * Uses only id, matching equals; id must be set before a Biz is hashed or compared.
	 */
	@Override
	public int hashCode() {
		return id.hashCode();
	}

	/**
	 * Two Biz objects with the same id are equal even if every other field differs. Because
	 * getClass is compared, an instance of a subclass never equals a plain Biz.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Biz other = (Biz) obj;
		if (!id.equals(other.id))
			return false;
		return true;
	}

	/**
	 * Prints only some of the fields; customers appear through each Customer's own toString.
	 */
	public String toString() {
		return "Biz [charger=" + charger + ", name=" + name + ", bizState="
				+ bizState + ", oldbizState=" + oldbizState + ", customers="
				+ customers + ", important=" + important + ", price=" + price
				+ ", id=" + id + ", uid=" + uid + ", companyId=" + companyId
				+ ", createTime=" + createTime + ", updateTime=" + updateTime
				+", isBackups=" + isBackups + ", syncTime=" + syncTime 
				+ ", syncState=" + syncState + ", remindTime=" + remindTime + "]";
	}
	
	/**
	 * Copies through super.clone, so no field is copied by hand here. Because Biz implements
	 * Cloneable, the checked exception is wrapped in a RuntimeException and callers need no try
	 * block.
	 */
	@Override
	public Biz clone() {
		Biz cloneBiz = null;
		try {
			cloneBiz = (Biz) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e); // should not happen
		}
		return cloneBiz;
	}

}
