/*
 * Holder for one business linked to a daily report: an id and a name, both strings, with getters
 * and setters that do no checks.
 */
package com.bellatro.tcrm.me.scenes;

/**
 * 日报关联的商机
 */
public class DailyBusiness {

	private String businessId;

	private String bizName;

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public String getBizName() {
		return bizName;
	}

	public void setBizName(String bizName) {
		this.bizName = bizName;
	}

}
