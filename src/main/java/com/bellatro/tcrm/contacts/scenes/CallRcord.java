/*
 * Maps a call entry to table t_call and parcels it, adding a customer id and a creation time to
 * the inherited fields. The parcel carries only these two values, and the read side must keep the
 * same order as writeToParcel. Because getFullName returns null and equalsTo returns false,
 * Contacts.equals treats two call records as equal only when they are the same object or share a
 * non-null id.
 */
package com.bellatro.tcrm.contacts.scenes;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 通话记录
 */
@DatabaseTable(tableName = "t_call")
public class CallRcord extends Contacts implements Parcelable{
	/**
	 * Writes customerId and then createTime; createFromParcel reads them back in that order, so
	 * the two must change together.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.customerId);
		dest.writeLong(this.createTime);
	}
	public static final Parcelable.Creator<CallRcord> CREATOR = new Parcelable.Creator<CallRcord>() {

		@Override
		public CallRcord[] newArray(int size) {
			return new CallRcord[size];
		}

		@Override
		public CallRcord createFromParcel(Parcel source) {
			CallRcord mCallRcord = new CallRcord();
			mCallRcord.customerId = source.readString();
			mCallRcord.createTime = source.readLong();
			return mCallRcord;
		}
	};
	/**
	 * 关联的客户
	 */
	@DatabaseField(columnName = "customerId")
	public String customerId = "";

	@DatabaseField(columnName = "createTime")
	public long createTime;

	@Override
	protected boolean equalsTo(Contacts anOther) {
		return false;
	}

	@Override
	public String getFullName() {
		return null;
	}

}
