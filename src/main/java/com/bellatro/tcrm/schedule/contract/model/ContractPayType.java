/*
 * Holds one payment method as a display name plus a numeric id, with the id defaulting to 0 when
 * never set.
 */
package com.bellatro.tcrm.schedule.contract.model;

/**
 * 付款方式
 */
public class ContractPayType {

	// 付款方式名称
	private String paytypeName;
	/**
	 * 付款方式id ps:0为默认其他
	 */
	private int paytypeId = 0;

	public String getPaytypeName() {
		return paytypeName;
	}

	public void setPaytypeName(String paytypeName) {
		this.paytypeName = paytypeName;
	}

	public int getPaytypeId() {
		return paytypeId;
	}

	public void setPaytypeId(int paytypeId) {
		this.paytypeId = paytypeId;
	}


}
