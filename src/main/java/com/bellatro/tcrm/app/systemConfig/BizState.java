/*
 * Business-state row stored by ORMLite in t_biz_state, adding a numeric code and a display name to
 * the sync fields inherited from BaseSync, and passed between components as a Parcelable. Equality
 * and hashing use only id. The parcel carries id, uid, companyId, code, name and updateTime, so
 * createTime, syncTime, syncState and isCheck are not carried across.
 */
package com.bellatro.tcrm.app.systemConfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bellatro.tcrm.base.service.BaseSync;

/**
 * 业务状态
 */
@DatabaseTable(tableName = "t_biz_state")
public class BizState extends BaseSync implements Parcelable {
	
	public static final int CODE_DONE = 6;
	public static final int CODE_LOST = 7;

	@DatabaseField(columnName = "code")
	private int code;
	@DatabaseField(columnName = "name")
	private String name;

	/**
	 * Not a database column and not parcelled, so it is false again after createFromParcel.
	 */
	public boolean isCheck;

	public BizState() {
	}

	public BizState(int code, String name, String uid) {
		this.code = code;
		this.name = name;
		this.uid = uid;
	}

	/**
	 * Same arguments as the constructor above in a different order, but this one sets id where the
	 * other sets uid.
	 */
	public BizState(String id, int code, String name) {
		this.code = code;
		this.name = name;
		this.id = id;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int hashCode() {
		// Matches equals, which also compares only id.
		return id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BizState other = (BizState) obj;
		if (id == null ? other.id != null : !id.equals(other.id))
			return false;
		return true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order must match the read order in createFromParcel exactly; changing one
		// side alone shifts every later field.
		dest.writeString(id);
		dest.writeString(uid);
		dest.writeString(companyId);
		dest.writeInt(code);
		dest.writeString(name);
		dest.writeLong(updateTime);
	}

	public static final Parcelable.Creator<BizState> CREATOR = new Creator<BizState>() {
		@Override
		public BizState[] newArray(int size) {
			return new BizState[size];
		}

		@Override
		public BizState createFromParcel(Parcel source) {
			BizState bs = new BizState();
			bs.id = source.readString();
			bs.uid = source.readString();
			bs.companyId = source.readString();
			bs.code = source.readInt();
			bs.name = source.readString();
			bs.updateTime = source.readLong();
			return bs;
		}
	};

	@Override
	public String toString() {
		return "BizState [code=" + code + ", name=" + name + ", id=" + id
				+ ", uid=" + uid + ", companyId=" + companyId + ", createTime="
				+ createTime + ", updateTime=" + updateTime + ", syncTime="
				+ syncTime + ", syncState=" + syncState + "]";
	}

}
