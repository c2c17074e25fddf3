/*
 * Immutable holder: the constructor sets all four fields and only getters follow, so an entry
 * never changes after creation.
 */
package com.bellatro.tcrm.index.scenes;

/**
 * 团队销售漏斗的一项：业务状态code、名称、业务数量、金额合计（getTeamBiz返回的数组元素）
 */
public class TeamBiz {

	private int code;
	private String name;
	private int num;
	/**
	 * Kept as text exactly as passed in.
	 */
	private String total;

	public TeamBiz(int code, String name, int num, String total) {
		this.code = code;
		this.name = name;
		this.num = num;
		this.total = total;
	}

	public int getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public int getNum() {
		return num;
	}

	public String getTotal() {
		return total;
	}
}
