/*
 * Holds a single creation timestamp for one customer-activity entry.
 */
package com.bellatro.tcrm.contacts.scenes;

/**
 * 客户动态的一项，按创建时间排序
 */
public class CustomerEachDomain {

	private long creatTime;

	public long getCreatTime() {
		return creatTime;
	}
}
