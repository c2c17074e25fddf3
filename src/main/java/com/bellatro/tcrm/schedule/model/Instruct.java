/*
 * Holds one instruction. Gson fills the fields from server JSON, and only the fields that have
 * setters change after that. The create screen sets the content, the end time and the chosen
 * members, and InstructScene.sendInstruct turns those into the save request. For isRead and
 * finish, 1 means read or done.
 */
package com.bellatro.tcrm.schedule.model;

import com.bellatro.tcrm.contacts.scenes.Member;

import java.util.ArrayList;

/**
 * 指令。列表和详情由服务器数据经Gson生成；新建时填写内容、截止时间和执行人。
 */
public class Instruct {

	private String id;

	private String content;

	/** 截止时间 */
	private long endTime;

	/** 创建人 */
	private String uid;

	private String createUserName;

	private long createTime;

	/** 1已读 */
	private int isRead;

	/** 1已完成 */
	private int finish;

	private long finishTime;

	/** 新建时选择的执行人，不参与解析 */
	private transient ArrayList<Member> member_list;

	public Instruct() {
	}

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getUid() {
		return uid;
	}

	public String getCreateUserName() {
		return createUserName;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public int getFinish() {
		return finish;
	}

	public long getFinishTime() {
		return finishTime;
	}

	public ArrayList<Member> getMember_list() {
		return member_list;
	}

	public void setMember_list(ArrayList<Member> member_list) {
		this.member_list = member_list;
	}

}
