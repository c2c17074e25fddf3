/*
 * Immutable row of the city grouping holding province, city and the count that queryCityGroups
 * reads. It is Serializable, so it can travel in an Intent or Bundle.
 */
package com.bellatro.tcrm.contacts.customermap.model;

import java.io.Serializable;

/**
 * 按城市统计的联系人（或企业）数量
 */
public class CustomerGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private String province;
	private String city;
	private int count;

	public CustomerGroup(String province, String city, int count) {
		this.province = province;
		this.city = city;
		this.count = count;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public int getCount() {
		return count;
	}
}
