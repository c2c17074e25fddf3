/*
 * Maps one row of t_task_list through ORMLite and passes it between Android components as a
 * Parcelable. Gson reads and writes its business id under the JSON name businessId. The inherited
 * sync fields and the two own fields go into a Parcel in a fixed order, and CREATOR reads them
 * back in that same order.
 */
package com.bellatro.tcrm.task.scenes;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bellatro.tcrm.base.service.BaseSync;

/**
 * 任务清单（t_task_list），属于一个业务；清单下的任务以 task_list_id 关联。
 * The business id travels as "businessId" on businessTask/saveTaskList and the list sync.
 */
@DatabaseTable(tableName = "t_task_list")
public class TaskList extends BaseSync implements Parcelable {

	/** 清单名称 */
	@DatabaseField(columnName = "name")
	private String name;

	/** 所属业务id */
	@DatabaseField(columnName = "biz_id")
	@SerializedName("businessId")
	private String bizId;

	/**
	 * Used by createFromParcel below, and ORMLite builds rows through a no-argument constructor.
	 */
	public TaskList() {
	}

	public TaskList(Context context) {
		super(context);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBizId() {
		return bizId;
	}

	public void setBizId(String bizId) {
		this.bizId = bizId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of these writes is the parcel format, since CREATOR reads the same nine values
		// in the same order. A field added on one side must be added on the other at the same
		// position.
		dest.writeString(id);
		dest.writeString(uid);
		dest.writeString(companyId);
		dest.writeLong(createTime);
		dest.writeLong(updateTime);
		dest.writeLong(syncTime);
		dest.writeInt(syncState);
		dest.writeString(name);
		dest.writeString(bizId);
	}

	public static final Parcelable.Creator<TaskList> CREATOR = new Parcelable.Creator<TaskList>() {
		@Override
		public TaskList createFromParcel(Parcel source) {
			TaskList taskList = new TaskList();
			taskList.id = source.readString();
			taskList.uid = source.readString();
			taskList.companyId = source.readString();
			taskList.createTime = source.readLong();
			taskList.updateTime = source.readLong();
			taskList.syncTime = source.readLong();
			// syncState travels as an int and comes back through a char cast, so only values 0 to
			// 65535 return unchanged.
			taskList.syncState = (char) source.readInt();
			taskList.name = source.readString();
			taskList.bizId = source.readString();
			return taskList;
		}

		@Override
		public TaskList[] newArray(int size) {
			return new TaskList[size];
		}
	};
}
