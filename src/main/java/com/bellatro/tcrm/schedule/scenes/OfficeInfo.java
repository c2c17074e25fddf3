/*
 * Holds two Integer values, name and img, plus a notify flag for one office entry, with no logic
 * beyond getters and setters; the empty constructor leaves both Integers null.
 */
package com.bellatro.tcrm.schedule.scenes;

public class OfficeInfo {

	private Integer name;

	private Integer img;

	private boolean notify;

	public OfficeInfo() {
	}

	public OfficeInfo(Integer name, Integer img, boolean notify) {
		this.name = name;
		this.img = img;
		this.notify = notify;
	}

	public Integer getName() {
		return name;
	}

	public void setName(Integer name) {
		this.name = name;
	}

	public Integer getImg() {
		return img;
	}

	public void setImg(Integer img) {
		this.img = img;
	}

	public boolean isNotify() {
		return notify;
	}

	public void setNotify(boolean notify) {
		this.notify = notify;
	}

}
