/*
 * Task entity that ORMLite stores in t_task, Gson reads from server responses and screens pass to
 * each other as a Parcelable. The parcel carries the sync fields inherited from BaseSync first,
 * then the task's own fields, then the related Biz as a nested parcelable. completeStatus defaults
 * to "0" in both the column and the field initializer. Gson builds tasks through the no-argument
 * constructor, so a response without that value still reads as unfinished.
 */
package com.bellatro.tcrm.task.scenes;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bellatro.tcrm.base.service.BaseSync;
import com.bellatro.tcrm.biz.scenes.Biz;

/**
 * 任务实体类（t_task）。
 * Gson reads the names the task endpoints use (taskDesc, dutyId, executorId, assignId, isdel,
 * taskExecuteTime, taskRemindTime, completeStatus, taskListId, selected_remind); the related
 * business comes as "businessId" and is attached by the caller.
 */
@DatabaseTable(tableName = "t_task")
public class Task extends BaseSync implements Parcelable {

	/** 任务内容 */
	@DatabaseField(columnName = "task_desc")
	@SerializedName("taskDesc")
	private String taskDesc;

	/** 任务执行时间 */
	@DatabaseField(columnName = "task_time")
	@SerializedName("taskExecuteTime")
	private long taskTime;

	/** 提醒时间，-1 为不提醒 */
	@DatabaseField(columnName = "remindTime")
	@SerializedName("taskRemindTime")
	private long remindTime;

	/** 提醒提前时间的选项位置（TaskEditActivity.REMIND_OFFSET） */
	@DatabaseField(columnName = "selected_remind")
	@SerializedName("selected_remind")
	private int selectedRemind;

	/** 执行人id，多个以逗号分隔 */
	@DatabaseField(columnName = "task_executor_id")
	@SerializedName("executorId")
	private String executorId;

	/** 责任人id */
	@DatabaseField(columnName = "duty_id")
	@SerializedName("dutyId")
	private String dutyId;

	/** 分派人id */
	@DatabaseField(columnName = "assign_id")
	@SerializedName("assignId")
	private String assignId;

	/** 删除标记 */
	@DatabaseField(columnName = "is_del")
	@SerializedName("isdel")
	private String isdel;

	/** 完成状态 1-已完成 0-未完成 */
	@DatabaseField(columnName = "completeStatus", defaultValue = "0")
	@SerializedName(value = "completeStatus", alternate = { "CompleteStatus" })
	private String completeStatus = "0";

	/** 所属任务列表id */
	@DatabaseField(columnName = "task_list_id")
	@SerializedName("taskListId")
	private String taskListId;

	/** 关联的业务，可为空 */
	@DatabaseField(columnName = "biz_id", canBeNull = true, foreign = true, foreignAutoRefresh = true, foreignColumnName = "id")
	private Biz relatedBiz;

	/**
	 * Needed by ORMLite and Gson, and used by createFromParcel before the fields are filled.
	 */
	public Task() {
	}

	public String getTaskDesc() {
		return taskDesc;
	}

	public void setTaskDesc(String taskDesc) {
		this.taskDesc = taskDesc;
	}

	public long getTaskTime() {
		return taskTime;
	}

	public void setTaskTime(long taskTime) {
		this.taskTime = taskTime;
	}

	public long getRemindTime() {
		return remindTime;
	}

	public void setRemindTime(long remindTime) {
		this.remindTime = remindTime;
	}

	public int getSelectedRemind() {
		return selectedRemind;
	}

	public void setSelectedRemind(int selectedRemind) {
		this.selectedRemind = selectedRemind;
	}

	public String getExecutorId() {
		return executorId;
	}

	public void setExecutorId(String executorId) {
		this.executorId = executorId;
	}

	public String getDutyId() {
		return dutyId;
	}

	public void setDutyId(String dutyId) {
		this.dutyId = dutyId;
	}

	public String getAssignId() {
		return assignId;
	}

	public void setAssignId(String assignId) {
		this.assignId = assignId;
	}

	public String getIsdel() {
		return isdel;
	}

	public String getCompleteStatus() {
		return completeStatus;
	}

	public void setCompleteStatus(String completeStatus) {
		this.completeStatus = completeStatus;
	}

	public String getTaskListId() {
		return taskListId;
	}

	public void setTaskListId(String taskListId) {
		this.taskListId = taskListId;
	}

	public Biz getRelatedBiz() {
		return relatedBiz;
	}

	public void setRelatedBiz(Biz relatedBiz) {
		this.relatedBiz = relatedBiz;
	}

	@Override
	public int describeContents() {
		// Returns 0 because the parcel holds no file descriptors.
		return 0;
	}

	/**
	 * The order must match createFromParcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(uid);
		dest.writeString(companyId);
		dest.writeLong(createTime);
		dest.writeLong(updateTime);
		dest.writeLong(syncTime);
		dest.writeInt(syncState);
		dest.writeString(taskDesc);
		dest.writeLong(taskTime);
		dest.writeLong(remindTime);
		dest.writeInt(selectedRemind);
		dest.writeString(executorId);
		dest.writeString(dutyId);
		dest.writeString(assignId);
		dest.writeString(isdel);
		dest.writeString(completeStatus);
		dest.writeString(taskListId);
		// A null relatedBiz is written as a null marker and read back as null.
		dest.writeParcelable(relatedBiz, flags);
	}

	/**
	 * Android looks up a public static field with exactly this name to rebuild a Task from a
	 * parcel.
	 */
	public static final Parcelable.Creator<Task> CREATOR = new Parcelable.Creator<Task>() {
		@Override
		public Task createFromParcel(Parcel source) {
			Task task = new Task();
			task.id = source.readString();
			task.uid = source.readString();
			task.companyId = source.readString();
			task.createTime = source.readLong();
			task.updateTime = source.readLong();
			task.syncTime = source.readLong();
			task.syncState = (char) source.readInt();
			task.taskDesc = source.readString();
			task.taskTime = source.readLong();
			task.remindTime = source.readLong();
			task.selectedRemind = source.readInt();
			task.executorId = source.readString();
			task.dutyId = source.readString();
			task.assignId = source.readString();
			task.isdel = source.readString();
			task.completeStatus = source.readString();
			task.taskListId = source.readString();
			// Biz's class loader is passed so the framework can find Biz's CREATOR when
			// unparceling.
			task.relatedBiz = source.readParcelable(Biz.class.getClassLoader());
			return task;
		}

		@Override
		public Task[] newArray(int size) {
			return new Task[size];
		}
	};
}
