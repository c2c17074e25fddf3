/*
 * Wraps either a customer or a firm for the map, depending on which constructor is used, and
 * leaves the other one null. The marker, the distance and the selected flag are filled in later;
 * until then they are null, 0 and false.
 */
package com.bellatro.tcrm.contacts.customermap.model;

import com.baidu.mapapi.map.Marker;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.firm.scenes.Firm;

/**
 * 地图上的一个联系人或企业：标注、与自己的距离（米）和选中状态
 */
public class CusMapModel {

	private Customer customer;
	private Firm firm;
	private Marker marker;
	private double range;
	private boolean select;

	public CusMapModel(Customer customer) {
		this.customer = customer;
	}

	public CusMapModel(Firm firm) {
		this.firm = firm;
	}

	public Customer getCustomer() {
		return customer;
	}

	public Firm getFirm() {
		return firm;
	}

	public Marker getMarker() {
		return marker;
	}

	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	public double getRange() {
		return range;
	}

	public void setRange(double range) {
		this.range = range;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
