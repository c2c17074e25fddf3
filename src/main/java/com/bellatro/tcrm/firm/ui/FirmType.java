/*
 * Persists a company's contact type in t_firm_type through ORMLite and parcels it for passing
 * between screens. The count and customer list are transient display data with no database column.
 * Only count goes into the parcel, so a parceled copy comes back with a null customer list.
 */
package com.bellatro.tcrm.firm.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bellatro.tcrm.contacts.scenes.Customer;

import java.util.List;

/**
 * 企业的联系人类型（t_firm_type），随企业同步（customerTypeList）
 */
@DatabaseTable(tableName = "t_firm_type")
public class FirmType implements Parcelable {

	/**
	 * id = true makes this string the table's primary key. ORMLite does not generate it, so it has
	 * to be set before the type is saved.
	 */
	@DatabaseField(id = true, columnName = "id")
	private String id;

	/** 类型名称 */
	@DatabaseField(columnName = "typeName")
	private String typeName;

	/** 所属企业id */
	@DatabaseField(columnName = "firmId")
	private String firmId;

	/** 删除标记 1已删除 */
	@DatabaseField(columnName = "isdel")
	private int isdel;

	/** 该类型下的联系人数量（仅用于显示） */
	private transient int count;

	/** 该类型下的联系人（仅用于显示） */
	private transient List<Customer> customer;

	public FirmType() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public void setFirmId(String firmId) {
		this.firmId = firmId;
	}

	public void setIsdel(int isdel) {
		this.isdel = isdel;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<Customer> getCustomer() {
		return customer;
	}

	public void setCustomer(List<Customer> customer) {
		this.customer = customer;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(typeName);
		dest.writeString(firmId);
		dest.writeInt(isdel);
		dest.writeInt(count);
	}

	public static final Parcelable.Creator<FirmType> CREATOR = new Parcelable.Creator<FirmType>() {

		@Override
		public FirmType[] newArray(int size) {
			return new FirmType[size];
		}

		@Override
		public FirmType createFromParcel(Parcel source) {
			FirmType ft = new FirmType();
			ft.id = source.readString();
			ft.typeName = source.readString();
			ft.firmId = source.readString();
			ft.isdel = source.readInt();
			ft.count = source.readInt();
			return ft;
		}
	};
}
