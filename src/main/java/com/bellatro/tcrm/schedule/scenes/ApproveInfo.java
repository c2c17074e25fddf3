/*
 * Carries one approval request both ways. Gson builds it from server data, and
 * ApproveStartActivity fills it through the setters before submitting. Which optional fields are
 * set depends on approvalType: money only for reimbursement and loans, area only for business
 * trips, and start, end and days only for the timed types. Being Serializable lets it travel in an
 * Intent extra.
 */
package com.bellatro.tcrm.schedule.scenes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 审批内容，由服务器返回的审批数据经Gson生成，也由新建审批页填写后提交
 */
public class ApproveInfo implements Serializable {

	private String id;

	/** 审批类型 1请假 2报销 3出差 4借款 5普通 6物品领用 */
	private int approvalType;

	/**
	 * Boxed, so null means no time was entered; the start screen sets the times only for the leave
	 * and business-trip types.
	 */
	private Long startTime;

	private Long endTime;

	/** 事由或类型 */
	private String content;

	/** 时长（天） */
	private String days;

	/** 附件图片，逗号分隔 */
	private String picUrl;

	/** 详情 */
	private String datail;

	/** 金额 */
	private Double money;

	/** 出差地点 */
	private String area;

	/** 审批人 */
	private List<String> approveUserIds = new ArrayList<String>();

	/** 申请人 */
	private String uid;

	/** 审批状态 1申请审批 2审批中 3审批通过 4拒绝 5已撤销 */
	private int approvalStatus;

	private long createTime;

	public ApproveInfo() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getApprovalType() {
		return approvalType;
	}

	public void setApprovalType(int approvalType) {
		this.approvalType = approvalType;
	}

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Long getEndTime() {
		return endTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getDatail() {
		return datail;
	}

	public void setDatail(String datail) {
		this.datail = datail;
	}

	public Double getMoney() {
		return money;
	}

	public void setMoney(Double money) {
		this.money = money;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public List<String> getApproveUserIds() {
		return approveUserIds;
	}

	public void setApproveUserIds(List<String> approveUserIds) {
		this.approveUserIds = approveUserIds;
	}

	public String getUid() {
		return uid;
	}

	public int getApprovalStatus() {
		return approvalStatus;
	}

	public long getCreateTime() {
		return createTime;
	}

}
