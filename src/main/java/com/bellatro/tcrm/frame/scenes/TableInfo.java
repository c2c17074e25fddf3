/*
 * ORMLite entity mapped to the table "table". It holds one count per weekday, a totalCount and a
 * typeName, with a no-argument constructor for ORMLite and an all-fields constructor.
 */
package com.bellatro.tcrm.frame.scenes;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "table")
public class TableInfo {


	@DatabaseField
	private int fridayNum;

	@DatabaseField
	private int mondayNum;

	@DatabaseField
	private int saturdayNum;

	@DatabaseField
	private int sundayNum;

	@DatabaseField
	private int thursdayNum;

	/**
	 * Stored as given; nothing here keeps it equal to the sum of the weekday counts.
	 */
	@DatabaseField
	private int totalCount;

	@DatabaseField
	private int tuesdayNum;

	@DatabaseField
	private String typeName;

	@DatabaseField
	private int wednesdayNum;

	/**
	 * ORMLite needs this no-argument constructor to build rows when querying.
	 */
	public TableInfo() {

	}

	/**
	 * Parameters follow alphabetical field order, not weekday order; for example, the second
	 * argument is mondayNum and the fifth thursdayNum. Because all counts are int, swapped
	 * arguments still compile.
	 */
	public TableInfo(int fridayNum, int mondayNum, int saturdayNum, int sundayNum, int thursdayNum, int totalCount,
			int tuesdayNum, String typeName, int wednesdayNum) {
		super();
		this.fridayNum = fridayNum;
		this.mondayNum = mondayNum;
		this.saturdayNum = saturdayNum;
		this.sundayNum = sundayNum;
		this.thursdayNum = thursdayNum;
		this.totalCount = totalCount;
		this.tuesdayNum = tuesdayNum;
		this.typeName = typeName;
		this.wednesdayNum = wednesdayNum;
	}

	public int getFridayNum() {
		return fridayNum;
	}

	public void setFridayNum(int fridayNum) {
		this.fridayNum = fridayNum;
	}

	public int getMondayNum() {
		return mondayNum;
	}

	public void setMondayNum(int mondayNum) {
		this.mondayNum = mondayNum;
	}

	public int getSaturdayNum() {
		return saturdayNum;
	}

	public void setSaturdayNum(int saturdayNum) {
		this.saturdayNum = saturdayNum;
	}

	public int getSundayNum() {
		return sundayNum;
	}

	public void setSundayNum(int sundayNum) {
		this.sundayNum = sundayNum;
	}

	public int getThursdayNum() {
		return thursdayNum;
	}

	public void setThursdayNum(int thursdayNum) {
		this.thursdayNum = thursdayNum;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getTuesdayNum() {
		return tuesdayNum;
	}

	public void setTuesdayNum(int tuesdayNum) {
		this.tuesdayNum = tuesdayNum;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getWednesdayNum() {
		return wednesdayNum;
	}

	public void setWednesdayNum(int wednesdayNum) {
		this.wednesdayNum = wednesdayNum;
	}

}
