/*
 * Carries one contact's birthday reminder across Android parcels, writing and reading its four
 * fields in one fixed order.
 */
package com.bellatro.tcrm.schedule.scenes;

import android.os.Parcel;
import android.os.Parcelable;

public class BirthDayInfo implements Parcelable {
	private static final long serialVersionUID = 1L;
	public String contactId;
	public String displayName;
	public String birthday;
	public long remindTime;

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order (birthday, contactId, displayName, remindTime) must match the reads in the
		// Parcel constructor, since swapping two strings here would silently exchange their
		// values.
		dest.writeString(birthday);
		dest.writeString(contactId);
		dest.writeString(displayName);
		dest.writeLong(remindTime);
	}

	public static Parcelable.Creator<BirthDayInfo> CREATOR = new Parcelable.Creator<BirthDayInfo>() {

		@Override
		public BirthDayInfo[] newArray(int size) {
			return new BirthDayInfo[size];
		}

		@Override
		public BirthDayInfo createFromParcel(Parcel source) {
			return new BirthDayInfo(source);
		}

	};

	public BirthDayInfo(Parcel in) {
		birthday = in.readString();
		contactId = in.readString();
		displayName = in.readString();
		remindTime = in.readLong();
	}

	public BirthDayInfo() {
	}
}
