/*
 * ORMLite maps this class to the table location_info, one row per stored location fix holding
 * coordinates, capture time, coordinate type and address.
 */
package com.bellatro.tcrm.location.scenes;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 地理位置信息：本地保存的定位点，首页打开时上传（LocationScenes.putLocationInfo），成功后清除。
 */
@DatabaseTable(tableName = "location_info")
public class LocationInfo {

	/**
	 * ORMLite fills this key on insert, so new objects leave it unset.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField(columnName = "latitude")
	private double latitude;

	@DatabaseField(columnName = "longitude")
	private double longitude;

	/** 地理位置获取时间 */
	@DatabaseField(columnName = "time")
	private long time;

	/** 坐标类型 */
	@DatabaseField(columnName = "mapType")
	private int mapType;

	/** 定位地址 */
	@DatabaseField(columnName = "address")
	private String address;

	/**
	 * ORMLite needs this no-argument constructor to build objects from rows it reads.
	 */
	public LocationInfo() {
	}
}
