/*
 * Serializable value holder for one item with an id, image URL, title and product name, filled
 * through the four-argument constructor or the setters; it has no behaviour beyond get and set.
 */
package com.bellatro.tcrm.schedule.scenes;

import java.io.Serializable;

public class HKInfo implements Serializable {

	private String id;

	private String messageImgUrl;

	private String messageTitle;

	private String productName;

	/**
	 * Leaves all four strings null, for code that fills the object through setters.
	 */
	public HKInfo() {
	}

	public HKInfo(String id, String messageImgUrl, String messageTitle, String productName) {
		this.id = id;
		this.messageImgUrl = messageImgUrl;
		this.messageTitle = messageTitle;
		this.productName = productName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMessageImgUrl() {
		return messageImgUrl;
	}

	public void setMessageImgUrl(String messageImgUrl) {
		this.messageImgUrl = messageImgUrl;
	}

	public String getMessageTitle() {
		return messageTitle;
	}

	public void setMessageTitle(String messageTitle) {
		this.messageTitle = messageTitle;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

}
