/*
 * Holds one assignee of an instruction and that person's read and completion state. Only Gson
 * fills it, since there are no setters. The read flag's key is lowercase isread, unlike isRead on
 * Instruct.
 */
package com.bellatro.tcrm.schedule.model;

/**
 * 指令的一个执行人及其阅读、完成情况
 */
public class InstructUser {

	private String userId;

	private String userName;

	/** 1已读 */
	private int isread;

	/** 1已完成 */
	private int finish;

	private long finishTime;

	public InstructUser() {
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public int getIsread() {
		return isread;
	}

	public int getFinish() {
		return finish;
	}

	public long getFinishTime() {
		return finishTime;
	}

}
