/*
 * Plain holder of a contract status name and its numeric id; the id is 0 until set.
 */
package com.bellatro.tcrm.schedule.contract.model;

/**
 * 合同状态
 */
public class ContractStatus {

	// 状态名称
	private String statusName;

	/**
	 * 状态id，对应ContractConstant.CONTRACT_STATUS的下标
	 */
	private int statusId = 0;

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public int getStatusId() {
		return statusId;
	}

	public void setStatusId(int statusId) {
		this.statusId = statusId;
	}

}
