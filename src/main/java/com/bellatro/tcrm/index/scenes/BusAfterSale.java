/*
 * Data holder for one row of the after-sale funnel. Every field has a getter and a setter with no
 * checks, so values come back exactly as set, including null text or a zero count.
 */
package com.bellatro.tcrm.index.scenes;

/**
 * 首页售后漏斗的一行：售后状态及其业务数量、占比、最近更新的业务、金额
 */
public class BusAfterSale {

	/** 业务状态code（大于7为售后状态） */
	private int status;
	/** 状态序号的背景图 */
	private int noBgColor;
	private String statusText;
	private long count;
	/** 最近更新的业务名称 */
	private String newContent;
	/**
	 * Stored as ready-made text; nothing here derives it from count.
	 */
	private String percent;
	/**
	 * A money total kept as a double, separate from the item count.
	 */
	private double totalMoney;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getNoBgColor() {
		return noBgColor;
	}

	public void setNoBgColor(int noBgColor) {
		this.noBgColor = noBgColor;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public String getNewContent() {
		return newContent;
	}

	public void setNewContent(String newContent) {
		this.newContent = newContent;
	}

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public double getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(double totalMoney) {
		this.totalMoney = totalMoney;
	}
}
