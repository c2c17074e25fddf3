/*
 * Pairs a year-or-month number with an optional BussinessTarget and turns the number into a
 * labelled string for display.
 */
package com.bellatro.tcrm.schedule.scenes;

import java.io.Serializable;

/**
 * TODO(选择数据的  id标识==作为请求参数 和数据指标  用于影射 {@link BussinessTarget})
 * 
 */
public class DataIndicatorInfo implements Serializable {
	private static final long serialVersionUID = 5431493540277913244L;

	public DataIndicatorInfo(int nowData, boolean isMonth) {
		this.nowData = nowData;
		this.isMonth = isMonth;
	}

	public BussinessTarget bean;
	private int nowData;
	private boolean isMonth;

	private String nowDataStr;

	public int getNowData() {
		return nowData;
	}

	public void setNowData(int nowData) {
		this.nowData = nowData;
	}

	public String getNowDataStr() {
		// Appends "月" when isMonth is true and "年" otherwise, so 3 with isMonth true gives "3月"
		// and 2014 with false gives "2014年"; the stored nowDataStr is not consulted.
		return isMonth() ? new StringBuilder(String.valueOf(getNowData())).append("月").toString() : new StringBuilder(String
				.valueOf(getNowData())).append("年").toString();
	}

	public void setNowDataStr(String nowData) {
		this.nowDataStr = nowData;
	}

	public boolean isMonth() {
		return isMonth;
	}

	public void setMonth(boolean isMonth) {
		this.isMonth = isMonth;
	}

	public BussinessTarget getBean() {
		return bean;
	}

	public void setBean(BussinessTarget bean) {
		this.bean = bean;
	}
}
