/*
 * Represents a comment on a work plan and carries it through an Android Parcel. The id, uid,
 * createTime and updateTime written alongside the plan fields come from BaseSync. writeToParcel
 * and the CREATOR must keep the same field order, since the parcel carries no keys.
 */
package com.bellatro.tcrm.schedule.scenes;

import android.os.Parcel;
import android.os.Parcelable;

import com.bellatro.tcrm.base.service.BaseSync;

import java.util.List;

/**
 * 工作计划的反馈
 * 
 */
public class PlanComment extends BaseSync implements Parcelable {

	public String planId = "";// 计划ID
	public double grade = 0;// 评分
	public String comment = "";// 评论
	public String createBy = "";// 评论人
	public long planTime;// 时间
	/**
	 * Neither replies nor showCreateTime is written to the parcel, so a copy rebuilt by the
	 * CREATOR has both null.
	 */
	public List<PlanReplay> replies;
	public String showCreateTime;

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public double getGrade() {
		return grade;
	}

	/**
	 * Takes an int while grade is a double, so a fractional score can only be set by writing the
	 * public field directly.
	 */
	public void setGrade(int grade) {
		this.grade = grade;
	}

	public String getCreateBy() {
		return createBy;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	public String getPlanId() {
		return planId;
	}

	public void setPlanId(String planId) {
		this.planId = planId;
	}

	public long getPlanTime() {
		return planTime;
	}

	public void setPlanTime(long planTime) {
		this.planTime = planTime;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(uid);
		dest.writeString(planId);
		dest.writeDouble(grade);
		dest.writeString(comment);
		dest.writeLong(planTime);
		dest.writeLong(createTime);
		dest.writeLong(updateTime);
		dest.writeString(createBy);
	}

	public static final Parcelable.Creator<PlanComment> CREATOR = new Parcelable.Creator<PlanComment>() {

		@Override
		public PlanComment[] newArray(int size) {
			return new PlanComment[size];
		}

		@Override
		public PlanComment createFromParcel(Parcel source) {
			// Starts from the implicit no-argument constructor, so any field not read below keeps
			// its initial value.
			PlanComment comment = new PlanComment();
			comment.id = source.readString();
			comment.uid = source.readString();
			comment.planId = source.readString();
			comment.grade = source.readDouble();
			comment.comment = source.readString();
			comment.planTime = source.readLong();
			comment.createTime = source.readLong();
			comment.updateTime = source.readLong();
			comment.createBy = source.readString();
			return comment;
		}
	};
}
