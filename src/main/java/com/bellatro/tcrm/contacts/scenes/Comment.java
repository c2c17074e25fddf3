/*
 * ORMLite entity and Parcelable for a report comment. Its columns map to its own fields plus those
 * inherited from BaseSync; replies and showCreateTime are plain fields kept out of the table.
 */
package com.bellatro.tcrm.contacts.scenes;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bellatro.tcrm.base.service.BaseSync;

import java.util.List;

/**
 * 日报的评论（t_comment）
 */
@DatabaseTable(tableName = "t_comment")
public class Comment extends BaseSync implements Parcelable {

	@DatabaseField(columnName = "dailyId")
	public String dailyId = "";// 日报ID
	@DatabaseField(columnName = "grade")
	public double grade = 0;// 评分
	@DatabaseField(columnName = "comment")
	public String comment = "";// 评论
	@DatabaseField(columnName = "createBy")
	public String createBy = "";// 评论人
	@DatabaseField(columnName = "dailyTime")
	public long dailyTime;// 日报时间
	/**
	 * Neither a column nor written to the parcel, so it is null after a comment is read back.
	 */
	public List<CommentReply> replies;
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
	 * Takes an int but stores it in the double field, so fractional grades only come from direct
	 * field access or the parcel.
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

	public String getDailyId() {
		return dailyId;
	}

	public void setDailyId(String dailyId) {
		this.dailyId = dailyId;
	}

	public long getDailyTime() {
		return dailyTime;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match createFromParcel exactly; a new field has to be written and
		// read at the same position in both.
		dest.writeString(id);
		dest.writeString(uid);
		dest.writeString(dailyId);
		dest.writeDouble(grade);
		dest.writeString(comment);
		dest.writeLong(dailyTime);
		dest.writeLong(createTime);
		dest.writeLong(updateTime);
		dest.writeString(createBy);
	}

	public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {

		@Override
		public Comment[] newArray(int size) {
			return new Comment[size];
		}

		@Override
		public Comment createFromParcel(Parcel source) {
			// Starts from the default constructor, so any field not in the parcel keeps its
			// default; replies, for example, stays null.
			Comment comment = new Comment();
			comment.id = source.readString();
			comment.uid = source.readString();
			comment.dailyId = source.readString();
			comment.grade = source.readDouble();
			comment.comment = source.readString();
			comment.dailyTime = source.readLong();
			comment.createTime = source.readLong();
			comment.updateTime = source.readLong();
			comment.createBy = source.readString();
			return comment;
		}
	};
}
