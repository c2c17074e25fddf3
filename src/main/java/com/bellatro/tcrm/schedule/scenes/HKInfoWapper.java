/*
 * Pairs a numeric return code with a list of HKInfo items; retCode is an Integer, so it is null
 * until set, and the list reference is stored as given.
 */
package com.bellatro.tcrm.schedule.scenes;

import java.util.List;

public class HKInfoWapper {

	private Integer retCode;

	private List<HKInfo> data;

	public HKInfoWapper() {
	}

	public HKInfoWapper(Integer retCode, List<HKInfo> data) {
		this.retCode = retCode;
		this.data = data;
	}

	public Integer getRetCode() {
		return retCode;
	}

	public void setRetCode(Integer retCode) {
		this.retCode = retCode;
	}

	public List<HKInfo> getData() {
		return data;
	}

	public void setData(List<HKInfo> data) {
		this.data = data;
	}

}
