/*
 * Maps one work plan row in the t_plan table, adding a content column to the fields inherited from
 * BaseSync. The class is also Parcelable, so a plan can be passed between Android components.
 * writeToParcel and the CREATOR must read and write fields in the same order.
 */
package com.bellatro.tcrm.me.scenes;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bellatro.tcrm.base.service.BaseSync;

/**
 * This class represents workPlan
 * table "t_plan"
 */
@DatabaseTable(tableName = "t_plan")
public class PlanInfo extends BaseSync{
	
	private final static String TAG = PlanInfo.class.getSimpleName();
	
	
	@DatabaseField(columnName="content")
	private String content;
	
	
	public String getContent() {
		return content;
	}


	public void setContent(String content) {
		this.content = content;
	}


	/**
	 * Rebuilds a plan by reading fields in exactly the order writeToParcel writes them; a mismatch
	 * would shift every later field.
	 */
	public static final Parcelable.Creator<PlanInfo> CREATOR = new Parcelable.Creator<PlanInfo>() {

		@Override
		public PlanInfo[] newArray(int size) {
			return new PlanInfo[size];
		}

		@Override
		public PlanInfo createFromParcel(Parcel source) {
			PlanInfo info = new PlanInfo();
			info.id = source.readString();
			info.uid = source.readString();
			info.companyId = source.readString();
			info.content = source.readString();
			info.createTime = source.readLong();
			info.updateTime = source.readLong();
			info.syncTime = source.readLong();
			// syncState is written as an int and narrowed back to char here, so the round trip
			// keeps its value.
			info.syncState = (char) source.readInt();
			return info;
		}

	};



	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order: id, uid, companyId, content, the three timestamps, then syncState.
		dest.writeString(id);
		dest.writeString(uid);
		dest.writeString(companyId);
		dest.writeString(content);
		dest.writeLong(createTime);
		dest.writeLong(updateTime);
		dest.writeLong(syncTime);
		dest.writeInt(syncState);
	}


	@Override
	public String toString() {
		return "PlanInfo [content=" + content + ", id=" + id + ", uid=" + uid
				+ ", companyId=" + companyId + ", createTime=" + createTime
				+ ", updateTime=" + updateTime + ", syncTime=" + syncTime
				+ ", syncState=" + syncState + "]";
	}
	
}
