/*
 * ORMLite entity and Parcelable for a client status type. queryParentCompanyType reads rows whose
 * pid is null, empty or "0" as groups, and fills each group's itemList with the rows whose pid is
 * that group's id. itemList, choosed and chooseName are screen state only and have no column.
 */
package com.bellatro.tcrm.contacts.scenes;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户状态类型（t_company_type），两级：pid为空的是分组，其下的子项是可选的状态
 */
@DatabaseTable(tableName = "t_company_type")
public class CompanyType implements Parcelable {

	@DatabaseField(id = true, columnName = "id")
	private String id;

	/** 类型名称 */
	@DatabaseField(columnName = "type_name")
	private String type_name;

	/** 父类型id */
	@DatabaseField(columnName = "pid")
	private String pid;

	@DatabaseField(columnName = "sort")
	private int sort;

	@DatabaseField(columnName = "create_time")
	private long create_time;

	@DatabaseField(columnName = "company_id")
	private String company_id;

	/** 子类型 */
	private List<CompanyType> itemList = new ArrayList<CompanyType>();

	/** 是否选中 */
	private boolean choosed;

	/** 分组下选中子项的名称 */
	private String chooseName;

	/**
	 * ORMLite and createFromParcel both need this no-argument constructor.
	 */
	public CompanyType() {
	}

	public String getId() {
		return id;
	}

	public String getType_name() {
		return type_name;
	}

	public List<CompanyType> getItemList() {
		return itemList;
	}

	public boolean isChoosed() {
		return choosed;
	}

	public void setChoosed(boolean choosed) {
		this.choosed = choosed;
	}

	public String getChooseName() {
		return chooseName;
	}

	public void setChooseName(String chooseName) {
		this.chooseName = chooseName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Same order as createFromParcel. itemList is not written, so an unparcelled copy starts
		// with an empty list. choosed is written as 1 or 0 because Parcel lacks writeBoolean on
		// older API levels.
		dest.writeString(id);
		dest.writeString(type_name);
		dest.writeString(pid);
		dest.writeInt(sort);
		dest.writeLong(create_time);
		dest.writeString(company_id);
		dest.writeInt(choosed ? 1 : 0);
		dest.writeString(chooseName);
	}

	public static final Parcelable.Creator<CompanyType> CREATOR = new Parcelable.Creator<CompanyType>() {

		@Override
		public CompanyType[] newArray(int size) {
			return new CompanyType[size];
		}

		@Override
		public CompanyType createFromParcel(Parcel source) {
			CompanyType ct = new CompanyType();
			ct.id = source.readString();
			ct.type_name = source.readString();
			ct.pid = source.readString();
			ct.sort = source.readInt();
			ct.create_time = source.readLong();
			ct.company_id = source.readString();
			// Any value other than 1 reads as false.
			ct.choosed = source.readInt() == 1;
			ct.chooseName = source.readString();
			return ct;
		}
	};
}
