/*
 * Describes one push notification both as an ORMLite row in notify_table and as an object Gson can
 * parse. It holds a type, timestamps and related ids that FrameScenes filters, sorts and deletes
 * by. It implements Parcelable and reports no special contents.
 */
package com.bellatro.tcrm.frame.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="notify_table")
public class NotifyWithPointInfo implements Parcelable{

	/**
	 * Assigned by ORMLite on insert; both constructors leave it at 0.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * Read from the JSON key title. The other fields have no SerializedName, so Gson matches them
	 * by field name.
	 */
	@SerializedName("title")
	@DatabaseField(columnName="notify_push_title")
	private String pushTitle;
	@DatabaseField(columnName="notify_push_content")
	private String pushContent;
	/**
	 * FrameScenes selects and deletes rows by this column's value.
	 */
	@DatabaseField(columnName="notify_push_type")
	private int pushType ;
	@DatabaseField(columnName="notify_push_time")
	private long pushTime;
	@DatabaseField(columnName="notify_push_main_id")
	private String mainId;
	@DatabaseField(columnName="notify_push_from_id")
	private String fromId;
	@DatabaseField(columnName="notify_push_dest_id")
	private String destId;
	/**
	 * deleteNotifyById removes rows by matching this column.
	 */
	@DatabaseField(columnName="notify_push_detail_id")
	private String detailId;
	/**
	 * queryAllNotifyInfos lists rows in descending order of this value.
	 */
	@DatabaseField(columnName="notify_push_operate_time")
	private long operateTime;

	public String getPushTitle() {
		return pushTitle;
	}

	public void setPushTitle(String pushTitle) {
		this.pushTitle = pushTitle;
	}

	/**
	 * No-argument constructor, which ORMLite uses to build the rows it reads.
	 */
	public NotifyWithPointInfo() {
		super();
	}

	/**
	 * Leaves pushTitle and id unset; pushTitle can be filled later through setPushTitle.
	 */
	public NotifyWithPointInfo( String pushContent,
			int pushType, long pushTime, String mainId,
			String fromId,String destId, String detailId,long operateTime) {
		super();
		this.pushContent = pushContent;
		this.pushType = pushType;
		this.pushTime = pushTime;
		this.mainId = mainId;
		this.fromId = fromId;
		this.destId = destId;
		this.detailId = detailId;
		this.operateTime = operateTime;
	}

	public String getPushContent() {
		return pushContent;
	}

	public void setPushContent(String pushContent) {
		this.pushContent = pushContent;
	}

	public int getPushType() {
		return pushType;
	}

	public void setPushType(int pushType) {
		this.pushType = pushType;
	}

	public long getPushTime() {
		return pushTime;
	}

	public void setPushTime(long pushTime) {
		this.pushTime = pushTime;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getDestId() {
		return destId;
	}

	public void setDestId(String destId) {
		this.destId = destId;
	}
	public String getMainId() {
		return mainId;
	}

	public void setMainId(String mainId) {
		this.mainId = mainId;
	}

	public String getDetailId() {
		return detailId;
	}

	public void setDetailId(String detailId) {
		this.detailId = detailId;
	}

	public long getOperateTime() {
		return operateTime;
	}

	public void setOperateTime(long operateTime) {
		this.operateTime = operateTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

}
