/*
 * Serializable place record for address lists: names, region and coordinates, plus a selection
 * flag for list display. Coordinates are stored as two doubles, and getLng/setLng convert them to
 * and from the map SDK's LatLng.
 */
package com.bellatro.tcrm.views.mapadress;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;

/**
 * 一个地址：名称、地址、省、市与经纬度（以 double 保存，getLng/setLng 换成地图的 LatLng），
 * 以及在列表中是否被选中。
 */
public class AddressResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String address;
	private String city;
	private String province;
	/**
	 * Latitude and longitude are kept as plain doubles and are combined into a LatLng only on
	 * request.
	 */
	private double lat;
	private double lon;
	/**
	 * Selection state of this row in a list; it has no effect on the address data.
	 */
	private boolean checked;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	/**
	 * Builds a new LatLng on each call, so changing the returned object does not change this
	 * record.
	 */
	public LatLng getLng() {
		return new LatLng(lat, lon);
	}

	/**
	 * Copies both coordinates out of lng, which must not be null.
	 */
	public void setLng(LatLng lng) {
		this.lat = lng.latitude;
		this.lon = lng.longitude;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
