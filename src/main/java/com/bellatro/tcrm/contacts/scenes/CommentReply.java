/*
 * Plain data holder for one reply. It names the sender and the receiver by uid and by display
 * name, and keeps both the raw and the formatted creation time.
 */
package com.bellatro.tcrm.contacts.scenes;

/**
 * 评论的回复（日报评论、计划评论共用）
 */
public class CommentReply {

	public String id;
	/** 回复人 */
	public String fromUid;
	public String fromUserName;
	/** 回复内容 */
	public String replyContent;
	/** 被回复人 */
	public String destUid;
	public String destUserName;
	public long createTime;
	public String showCreateTime;
}
