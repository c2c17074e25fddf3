/*
 * Holds one month's sales target figures parsed from a JSON object and exposes them through
 * getters and setters. The constructor is the only place the rate is derived: the JSON
 * "completionRate" is read as a double and then converted to the Float that getCompletionRate
 * returns.
 */
package com.bellatro.tcrm.schedule.scenes;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *TODO(商机业绩指标)
 */
public class BussinessTarget implements Serializable {
	private static final long serialVersionUID = -5004669542183978029L;

	// "companyId": "xxxxxxxxxxx", 公司ID
	// "year": 2014, 年份
	// "month": 01, 月份
	// "targetMoney": 10000, 目标金额
	// "completeMoney": 5000, 完成金额
	// "completionRate": 50 完成率

	private String companyId;// 公司ID
	private int year;// 年份
	private int month;// 月份
	private double targetMoney;// 目标金额
	private double completeMoney;// 完成金额
	/**
	 * Raw double read from JSON, kept only as the source for completionRate.
	 */
	private double completionRateD;// 完成率
	private Float completionRate;// 完成率

	public BussinessTarget(JSONObject jsonObject) throws JSONException {
		// With a null object every field keeps its Java default.
		if (jsonObject != null) {
			this.companyId = jsonObject.optString("companyId");
			this.year = jsonObject.optInt("year", 0);
			this.month = jsonObject.optInt("month", 0);
			this.targetMoney = jsonObject.optDouble("targetMoney", 0);
			this.completeMoney = jsonObject.optDouble("completeMoney", 0);
			this.completionRateD = jsonObject.optDouble("completionRate", 0);
			// Goes through the double's decimal text: 50 becomes 50.0, then "50.0", then 50.0f; a
			// missing key gives 0.0f.
			this.completionRate = Float.parseFloat(String.valueOf(completionRateD));
		}
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public double getTargetMoney() {
		return targetMoney;
	}

	public void setTargetMoney(double targetMoney) {
		this.targetMoney = targetMoney;
	}

	public double getCompleteMoney() {
		return completeMoney;
	}

	public void setCompleteMoney(double completeMoney) {
		this.completeMoney = completeMoney;
	}

	public float getCompletionRate() {
		return completionRate;
	}

	public void setCompletionRate(float completionRate) {
		this.completionRate = completionRate;
	}

}
