/*
 * Plain data holder for one call in a person's call detail list, filled either by the full
 * constructor or by the no-argument constructor and setters. Times are boxed Long and the duration
 * is a boxed Integer, so any of them can be null.
 */
package com.bellatro.tcrm.phonecall.model;

public class CallRecordDetailForPersonModel {
	private String id;
	private String caller;
	private String called;
	/**
	 * When null, CallRecordDetailAdapter falls back to createTime for the row's day, and shows a
	 * red fixed label in place of a duration.
	 */
	private Long startTime;
	private Long endTime;
	private String byeType;
	private String recordUrl;
	private String companyId;
	/**
	 * Shown by the adapter through DateUtil.formatTimeDuration only when present; otherwise the
	 * duration cell stays empty.
	 */
	private Integer callDuration;
	/**
	 * The adapter unboxes this to a long whenever startTime is null, so it must be set for such
	 * records.
	 */
	private Long createTime;
	public CallRecordDetailForPersonModel() {
	}
	
	/** 
	* 创建一个新的实例 CallRecordDetailForPersonModel.
	*/
	public CallRecordDetailForPersonModel(String id, String caller,
			String called, Long startTime, Long endTime, String byeType,
			String recordUrl, String companyId, Integer callDuration,
			Long createTime) {
		super();
		this.id = id;
		this.caller = caller;
		this.called = called;
		this.startTime = startTime;
		this.endTime = endTime;
		this.byeType = byeType;
		this.recordUrl = recordUrl;
		this.companyId = companyId;
		this.callDuration = callDuration;
		this.createTime = createTime;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCaller() {
		return caller;
	}
	public void setCaller(String caller) {
		this.caller = caller;
	}
	public String getCalled() {
		return called;
	}
	public void setCalled(String called) {
		this.called = called;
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
	public String getByeType() {
		return byeType;
	}
	public void setByeType(String byeType) {
		this.byeType = byeType;
	}
	public String getRecordUrl() {
		return recordUrl;
	}
	public void setRecordUrl(String recordUrl) {
		this.recordUrl = recordUrl;
	}
	public String getCompanyId() {
		return companyId;
	}
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
	public Integer getCallDuration() {
		return callDuration;
	}
	public void setCallDuration(Integer callDuration) {
		this.callDuration = callDuration;
	}
	public Long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}
	
}
