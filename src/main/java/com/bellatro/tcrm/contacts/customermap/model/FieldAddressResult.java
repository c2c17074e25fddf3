/*
 * Reads one track point from a JSON object; getLng turns the stored latitude and longitude into a
 * map LatLng. The checked flag is set later by callers.
 */
package com.bellatro.tcrm.contacts.customermap.model;

import com.baidu.mapapi.model.LatLng;

import org.json.JSONObject;

/**
 * 外勤轨迹中的一个定位点
 */
public class FieldAddressResult {

	private double lat;
	private double lon;
	private String address;
	/** 定位时间 */
	private long positionTime;
	/** 定位来源 */
	private String sourceType;
	private boolean checked;

	public FieldAddressResult(JSONObject json) {
		// A null object leaves every field at its Java default, 0 or a null string. A present
		// object with missing keys gives 0 and empty strings instead.
		if (json != null) {
			lat = json.optDouble("latitude", 0);
			lon = json.optDouble("longitude", 0);
			address = json.optString("address", "");
			positionTime = json.optLong("positionTime", 0);
			sourceType = json.optString("sourceType", "");
		}
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public LatLng getLng() {
		return new LatLng(lat, lon);
	}

	public String getAddress() {
		return address;
	}

	public long getPositionTime() {
		return positionTime;
	}

	public String getSourceType() {
		return sourceType;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
