package com.bellatro.tcrm.schedule.scenes;

import com.bellatro.tcrm.contacts.scenes.CommentReply;

/**
 * 工作计划评论的回复，与日报评论的回复CommentReply相同
 */
public class PlanReplay extends CommentReply {

}
