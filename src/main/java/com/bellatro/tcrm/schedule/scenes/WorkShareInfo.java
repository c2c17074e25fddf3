/*
 * Parses a shared work post from JSON, including a comma-separated list of picture URLs and its
 * comments. Each comment can render itself into a TextView as "name: text" or "name回复dest: text",
 * with UserNameSpan marking the user names. The spanned text is built on the first render and
 * cached for later calls.
 */
package com.bellatro.tcrm.schedule.scenes;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.TextView;

import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.widget.UserNameSpan;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkShareInfo{

	public String  id;
	public String content;
	public long createTime;
	public String showCreateTime;
	public String uid;
	public String userName;
	public String avatarUrl;
	public String department;
	public String companyId;
	public int publicStatus;
	public String picUrl;
	public String[] picUrlList;
	
	/**
	 * 新建存留言 comment
	 */
	public List<WorkShareComments> mList = new ArrayList<WorkShareComments>();
	public WorkShareInfo(Context mContext,JSONObject mObject) throws JSONException {
		
		this.id = mObject.optString("id");
		this.content = mObject.optString("content");
		this.createTime = mObject.optLong("createTime", 0);
		this.showCreateTime = DateUtil.formatToDate(this.createTime);
		this.uid = mObject.optString("uid");
		this.userName = mObject.optString("userName");
		this.avatarUrl = mObject.optString("avatarUrl");
		this.department = mObject.optString("department");
		this.companyId = mObject.optString("companyId");
		this.picUrl = mObject.optString("picUrl");
		// If "picUrl" is missing, optString gives "", and splitting "" yields a one-element array
		// holding "", not an empty array. An input of "a.jpg,b.jpg" gives two entries.
		this.picUrlList = this.picUrl.split(",");
		this.publicStatus = mObject.optInt("publicStatus");
		
		JSONArray array = mObject.optJSONArray("workShareComments");
		if(null!=array && array.length()>0){
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				WorkShareComments workShareComments = new WorkShareComments();
				workShareComments.id = object.optString("id");
				workShareComments.workShareId = object.optString("workShareId");
				workShareComments.fromUid = object.optString("fromUid");
				workShareComments.fromUserName = object.optString("fromUserName");
				workShareComments.commentContent = object.optString("commentContent");
				// Unlike the post itself, a comment keeps createTime as the raw string.
				workShareComments.createTime = object.optString("createTime");
				workShareComments.companyId = object.optString("companyId");
				workShareComments.destUid = object.optString("destUid");
				workShareComments.destUserName = object.optString("destUserName");
				
				this.mList.add(workShareComments);
			}
		}
	}
	
	public static class WorkShareComments{
		
		public String id;
		public String workShareId;
		public String fromUid;
		public String fromUserName;
		public String commentContent;
		public String createTime;
		public String companyId;
		public String destUid;
		public String destUserName;
		
		 /**
		  * The text is built once and reused, so later changes to the name or content fields do
		  * not show up in later calls.
		  */
		 private SpannableString mShowCommentInfo;
		 
		 public void showCommentInfo(TextView textview) {
	            if (mShowCommentInfo == null) {
	                // A non-empty destUid selects the reply form, which names both users.
	                if (StringUtils.isNotEmpty(destUid)) {
	                    mShowCommentInfo = new SpannableString(fromUserName + "回复" + destUserName + ": " + commentContent);
	                    UserNameSpan commenterSpan = new UserNameSpan(fromUid, fromUserName);
	                    int startIndex = 0;
	                    int endIndex = startIndex + fromUserName.length();
	                    mShowCommentInfo.setSpan(commenterSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

	                    UserNameSpan destSpan = new UserNameSpan(destUid, destUserName);
	                    // Adding 2 skips the two characters of "回复". For "Ann回复Bo: hi", the
	                    // commenter span covers 0 to 3 and the dest span covers 5 to 9, which is
	                    // "Bo: ".
	                    startIndex = endIndex + 2;
	                    endIndex = startIndex + (destUserName + ": ").length();
	                    mShowCommentInfo.setSpan(destSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	                } else {
	                    mShowCommentInfo = new SpannableString(fromUserName + ": " + commentContent);
	                    UserNameSpan commenterSpan = new UserNameSpan(fromUid, fromUserName);
	                    // In the plain form, the span covers the name plus ": ".
	                    mShowCommentInfo.setSpan(commenterSpan, 0, (fromUserName + ": ").length(),
	                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	                }
	            }
	            // The colour is set on every call, not only when the text is first built.
	            textview.setTextColor(Color.BLACK);
	            textview.setText(mShowCommentInfo);
	        }
	}

}
