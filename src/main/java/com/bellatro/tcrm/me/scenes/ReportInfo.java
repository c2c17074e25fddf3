/*
 * Models a daily report row of the t_report table and builds it either from a server JSON object
 * or from a Parcel. The JSON constructor fills the scalar fields, then nests comments with their
 * replies, business links, viewer uids and attachments into lists. The Parcel path restores only a
 * fixed set of scalar fields through CREATOR, in the same order writeToParcel writes them. Only
 * content, telTotal and checkinTotal carry column annotations here, so the display fields and
 * lists live in memory only.
 */
package com.bellatro.tcrm.me.scenes;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bellatro.tcrm.base.service.BaseSync;
import com.bellatro.tcrm.contacts.scenes.Comment;
import com.bellatro.tcrm.contacts.scenes.CommentReply;
import com.bellatro.tcrm.schedule.contract.model.Attachment;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.JSONUtils;
import com.bellatro.tcrm.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "t_report")
public class ReportInfo extends BaseSync{

	private static final String TAG = ReportInfo.class.getSimpleName();

	/**
	 * Reads values in exactly the order writeToParcel writes them; a new field must go at the same
	 * position in both places, or every later value shifts.
	 */
	public static final Parcelable.Creator<ReportInfo> CREATOR = new Parcelable.Creator<ReportInfo>() {
		@Override
		public ReportInfo[] newArray(int size) {
			return new ReportInfo[size];
		}

		@Override
		public ReportInfo createFromParcel(Parcel source) {
			ReportInfo mReprotInfo = new ReportInfo();
			mReprotInfo.id = source.readString();
			mReprotInfo.uid = source.readString();
			mReprotInfo.companyId = source.readString();
			mReprotInfo.content = source.readString();
			mReprotInfo.createTime = source.readLong();
			mReprotInfo.updateTime = source.readLong();
			mReprotInfo.syncTime = source.readLong();
			// syncState goes into the parcel as an int and comes back narrowed to char.
			mReprotInfo.syncState = (char) source.readInt();
			mReprotInfo.telTotal = source.readInt();
			mReprotInfo.checkinTotal = source.readInt();
			// Names, avatar, department, comments, business, viewer uids and attachments are not
			// in the parcel, so a rebuilt report has null strings, a null comments list and empty
			// lists for them.
			mReprotInfo.dailyComment = source.readString();
			return mReprotInfo;
		}
	};

	@DatabaseField(columnName = "content")
	public String content;
    public String showCreateTime;
    public String userName;
    public String avatarUrl;
    public String department;

    public float commentGrade;
    public String comment;
    public boolean isShowComment;
    public int dailyType;
    @DatabaseField(columnName = "telTotal")
    public int telTotal;
    @DatabaseField(columnName = "checkinTotal")
    public int checkinTotal;
    /**
     * Stays null, not empty, when the JSON has no comment entries.
     */
    public List<Comment> comments;
    /**
     * These lists start empty from their initializers, so the parcel path and the constructor's
     * clear and add calls always have a list to work on.
     */
    public ArrayList<DailyBusiness> mDailyBusiness=new ArrayList<DailyBusiness>();
    public int isRole;
    public ArrayList<String> mWhoLookUids = new ArrayList<String>();
	public ArrayList<Attachment> mAttachments = new ArrayList<Attachment>();
    public String dailyComment;
    
    public ReportInfo() {
		super();
	}

	/**
	 * Missing string keys become empty strings and missing numbers become 0 through the opt
	 * readers, so a sparse object still yields a report; dailyComment is not read from JSON.
	 */
	public ReportInfo(JSONObject jsonObj) throws JSONException {
		this.id = jsonObj.optString("id");
		this.content = jsonObj.optString("content");
		this.createTime = jsonObj.optLong("createTime", 0);
        // The report's createTime is formatted as given, whereas comment and reply times below are
        // divided by 1000 first, e.g. 1500000000000 becomes 1500000000.
        this.showCreateTime = DateUtil.convertDateToFormat(createTime);
		this.uid = jsonObj.optString("uid");
        this.userName = jsonObj.optString("userName");
        this.avatarUrl = jsonObj.optString("avatarUrl");
        this.department = jsonObj.optString("department");
		this.companyId = jsonObj.optString("companyId");
		this.syncTime = jsonObj.optLong("syncTime", 0L);
		this.updateTime = jsonObj.optLong("updateTime", 0L);
		this.dailyType = jsonObj.optInt("dailyType");
        this.telTotal = jsonObj.optInt("telTotal");
        this.checkinTotal = jsonObj.optInt("checkinTotal");
        JSONArray comments_Array = jsonObj.optJSONArray("dailayComments");
        // An absent or empty array leaves comments null rather than an empty list.
        if(comments_Array != null && comments_Array.length() > 0){
            comments = new ArrayList<Comment>();

            for(int i=0; i<comments_Array.length(); i++) {
                JSONObject jsonObject = comments_Array.optJSONObject(i);
                Comment comment = new Comment();

                comment.id = jsonObject.optString("id");
                comment.uid = jsonObject.optString("uid");
                comment.dailyId = jsonObject.optString("dailyId");
                // optDouble gives NaN when grade is missing.
                comment.grade = jsonObject.optDouble("grade");
                comment.comment = jsonObject.optString("comment");
                comment.dailyTime = jsonObject.optLong("dailyTime", 0);
                comment.syncTime = jsonObject.optLong("syncTime", 0);
                comment.createTime = jsonObject.optLong("createTime", 0);
                comment.updateTime = jsonObject.optLong("updateTime", 0);
                comment.showCreateTime = DateUtil.convertTimeToFormat(comment.createTime / 1000);
                comment.createBy = jsonObject.optString("createBy");

                JSONArray replies = jsonObject.optJSONArray("replies");
                // Like comments, replies stays null when the array is absent or empty.
                if(replies != null && replies.length() > 0) {
                	comment.replies = new ArrayList<CommentReply>();
                	
                    for(int j=0; j<replies.length(); j++) {
                        JSONObject reply_josn = replies.optJSONObject(j);
                        CommentReply reply = new CommentReply();

                        reply.id = reply_josn.optString("id");
                        reply.fromUid = reply_josn.optString("fromUid");
                        reply.fromUserName = reply_josn.optString("fromUserName");
                        reply.replyContent = reply_josn.optString("replyContent");
                        reply.destUid = reply_josn.optString("destUid");
                        reply.destUserName = reply_josn.optString("destUserName");
                        reply.createTime = reply_josn.optLong("createTime");
                        reply.showCreateTime = DateUtil.convertTimeToFormat(reply.createTime / 1000);

                        comment.replies.add(reply);
                    }
                }

                comments.add(comment);
            }
        }

		// Cleared before refilling; on a freshly built object the list is already empty.
		mDailyBusiness.clear();
		JSONArray dailyBusiness = JSONUtils.getJSONArray(jsonObj, "dailyBusiness", JSONUtils.EMPTY_JSONARRAY);
		for (int i = 0; i < dailyBusiness.length(); i++) {
			JSONObject jsonObject = dailyBusiness.optJSONObject(i);
			if (jsonObject != null) {
				String businessId = JSONUtils.getString(jsonObject, "id", "");
				String bizName = JSONUtils.getString(jsonObject, "bizName", "");
				// Keeps an entry only when both id and bizName are non-empty, e.g. an entry with
				// id 7 and an empty bizName is dropped.
				if (StringUtils.isNotEmpty(businessId) && StringUtils.isNotEmpty(bizName)) {
					DailyBusiness item = new DailyBusiness();
					item.setBusinessId(businessId);
					item.setBizName(bizName);
					mDailyBusiness.add(item);
				}
			}
		}

		mWhoLookUids.clear();
		JSONArray selectedUids = JSONUtils.getJSONArray(jsonObj, "selectedUids", JSONUtils.EMPTY_JSONARRAY);
		for (int i = 0; i < selectedUids.length(); i++) {
			String uid = selectedUids.optString(i);
			// Blank entries in selectedUids are skipped, so the list holds only non-empty uids.
			if (StringUtils.isNotEmpty(uid)) {
				mWhoLookUids.add(uid);
			}
		}
		
		
		// isRole takes 1 when the key is absent, per the fallback passed in.
		isRole = JSONUtils.getInt(jsonObj, "isRole", 1);

		mAttachments.clear();
		// Unlike business entries, attachments are not filtered: every object element is added,
		// with empty strings and 0 for missing keys.
		JSONArray docArray = JSONUtils.getJSONArray(jsonObj, "dailyDocument", JSONUtils.EMPTY_JSONARRAY);
		for (int i = 0; i < docArray.length(); i++) {
			JSONObject jsonObject = docArray.optJSONObject(i);
			if (jsonObject != null) {
				String id = JSONUtils.getString(jsonObject, "id", "");
				String name = JSONUtils.getString(jsonObject, "docName", "");
				double docSize = JSONUtils.getDouble(jsonObject, "docSize", 0.0);
                // docSize arrives as a double and is narrowed to float for the attachment.
                float size = (float)docSize;
				String docType = JSONUtils.getString(jsonObject, "docType", "");
				String docUrl = JSONUtils.getString(jsonObject, "docUrl", "");

				Attachment item = new Attachment();
				item.setId(id);
				item.setFileName(name);
				item.setFileSize(size);
				item.setDocType(docType);
				item.setFileUrl(docUrl);
				mAttachments.add(item);
			}
		}
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getTelTotal() {
		return telTotal;
	}

	public void setTelTotal(int telTotal) {
		this.telTotal = telTotal;
	}

	public int getCheckinTotal() {
		return checkinTotal;
	}

	public void setCheckinTotal(int checkinTotal) {
		this.checkinTotal = checkinTotal;
	}

	public String getDailyComment() {
		return dailyComment;
	}

	public void setDailyComment(String dailyComment) {
		this.dailyComment = dailyComment;
	}

	/**
	 * 0 means the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(uid);
		dest.writeString(companyId);
		dest.writeString(content);
		dest.writeLong(createTime);
		dest.writeLong(updateTime);
		dest.writeLong(syncTime);
		// The char syncState widens to int here; CREATOR casts it back.
		dest.writeInt(syncState);		
		dest.writeInt(telTotal);
		dest.writeInt(checkinTotal);
		dest.writeString(dailyComment);
	}
	
	/**
	 * Lists only the synced scalar fields, not the counts, comments or attachments.
	 */
	@Override
    public String toString() {
        return "ReportInfo [content=" + content + ", id=" + id + ", uid="
        		+ uid + ", companyId=" + companyId + ", createTime="
        		+ createTime + ", updateTime=" + updateTime
                + ", syncTime=" + syncTime + ", syncState=" + syncState + "]";
    }
}
