/*
 * One step in an approval's history, filled only by Gson: who acted, their remark, the status on
 * ApproveInfo's scale, and when.
 */
package com.bellatro.tcrm.schedule.scenes;

/**
 * 审批流程中的一条记录：处理人、意见、状态和时间
 */
public class ApproveResultInfo {

	private String uid;

	private String content;

	/** 与ApproveInfo的审批状态相同，从1开始 */
	private int approveStatus;

	private long createTime;

	public ApproveResultInfo() {
	}

	public String getUid() {
		return uid;
	}

	public String getContent() {
		return content;
	}

	public int getApproveStatus() {
		return approveStatus;
	}

	public long getCreateTime() {
		return createTime;
	}

}
