/*
 * Builds a work plan record from a JSON object, filling the id, uid, company and timestamp fields
 * inherited from BaseSync along with its own display fields. The nested "planComments" array
 * becomes PlanComment objects, and each comment's "replies" array becomes PlanReplay objects, so
 * the whole comment tree is parsed once at construction. Keys that are absent become empty strings
 * or the given zero defaults. Display times are derived from the raw timestamps through DateUtil.
 * The remaining methods are plain accessors.
 */
package com.bellatro.tcrm.schedule.scenes;

import android.os.Parcel;

import com.bellatro.tcrm.base.service.BaseSync;
import com.bellatro.tcrm.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkPlanInfo extends BaseSync {

	public String content;
	/**
	 * planComment, commentGrade, comment and isShowComment are never set by the constructor, so
	 * they hold null, 0 or false until a setter or direct field write changes them.
	 */
	public String planComment;
	public String userName;
	public String avatarUrl;
	public String showCreateTime;
	public String department;
	public float commentGrade;// 计划评论评分
	public String comment;// 计划评论
	public List<PlanComment> comments;
	public long planDate;
	public boolean isShowComment;

	public WorkPlanInfo(JSONObject mObject) throws JSONException {

		this.id = mObject.optString("id");
		this.content = mObject.optString("content");
		this.createTime = mObject.optLong("createTime", 0);
		// The raw createTime is passed unchanged here, while the comment and reply timestamps
		// below are divided by 1000 and sent to a different DateUtil method.
		this.showCreateTime = DateUtil.convertDateToFormat(this.createTime);
		this.uid = mObject.optString("uid");
		this.userName = mObject.optString("userName");
		this.avatarUrl = mObject.optString("avatarUrl");
		this.department = mObject.optString("department");
		this.companyId = mObject.optString("companyId");
		this.syncTime = mObject.optLong("syncTime", 0);
		this.updateTime = mObject.optLong("updateTime", 0);
		
		this.planDate = mObject.optLong("planDate", 0);

		JSONArray comments_Array = mObject.optJSONArray("planComments");
		// comments is left null, not empty, when "planComments" is absent or has no entries, so
		// callers of getComments must handle null.
		if (null != comments_Array && comments_Array.length() > 0) {
			comments = new ArrayList<PlanComment>();
			for (int i = 0; i < comments_Array.length(); i++) {
				JSONObject mComments = comments_Array.optJSONObject(i);
				PlanComment mComment = new PlanComment();
				mComment.id = mComments.optString("id");
				mComment.uid = mComments.optString("uid");
				mComment.planId = mComments.optString("planId");
				// optDouble yields NaN, not 0, when "grade" is absent.
				mComment.grade = mComments.optDouble("grade");
				mComment.comment = mComments.optString("comment");
				mComment.planTime = mComments.optLong("planTime", 0);
				mComment.syncTime = mComments.optLong("syncTime", 0);
				mComment.createTime = mComments.optLong("createTime", 0);
				mComment.updateTime = mComments.optLong("updateTime", 0);
				mComment.showCreateTime = DateUtil
						.convertTimeToFormat(mComment.createTime / 1000);
				mComment.createBy = mComments.optString("createBy");

				JSONArray replies = mComments.optJSONArray("replies");
				// As with comments, replies stays null when the array is absent or empty.
				if (null != replies && replies.length() > 0) {
					mComment.replies = new ArrayList<PlanReplay>();
					for (int j = 0; j < replies.length(); j++) {
						JSONObject replies_josn = replies.optJSONObject(j);
						PlanReplay mPlanRelay = new PlanReplay();
						mPlanRelay.id = replies_josn.optString("id");
						mPlanRelay.fromUid = replies_josn.optString("fromUid");
						mPlanRelay.fromUserName = replies_josn
								.optString("fromUserName");
						mPlanRelay.replyContent = replies_josn
								.optString("replyContent");
						mPlanRelay.destUid = replies_josn.optString("destUid");
						mPlanRelay.destUserName = replies_josn
								.optString("destUserName");
						mPlanRelay.createTime = replies_josn
								.optLong("createTime");
						mPlanRelay.showCreateTime = DateUtil
								.convertTimeToFormat(mPlanRelay.createTime / 1000);

						mComment.replies.add(mPlanRelay);
					}

				}
				comments.add(mComment);

			}
		}

	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPlanComment() {
		return planComment;
	}

	public void setPlanComment(String planComment) {
		this.planComment = planComment;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getShowCreateTime() {
		return showCreateTime;
	}

	public void setShowCreateTime(String showCreateTime) {
		this.showCreateTime = showCreateTime;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public float getCommentGrade() {
		return commentGrade;
	}

	public void setCommentGrade(float commentGrade) {
		this.commentGrade = commentGrade;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public List<PlanComment> getComments() {
		return comments;
	}

	public void setComments(List<PlanComment> comments) {
		this.comments = comments;
	}

	public boolean isShowComment() {
		return isShowComment;
	}

	public void setShowComment(boolean isShowComment) {
		this.isShowComment = isShowComment;
	}

	/**
	 * Leaves dest untouched, so no field of this object is written into the parcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

}
