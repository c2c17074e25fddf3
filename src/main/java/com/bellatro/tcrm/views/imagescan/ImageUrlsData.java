/*
 * Serializable bundle of image addresses plus the index to open on, passed to the picture viewer
 * as its "data" extra.
 */
package com.bellatro.tcrm.views.imagescan;

import java.io.Serializable;

/**
 * PictureViewActivity 的参数（extra "data"）：图片地址（完整地址或相对图片服务器的路径）与首先显示的位置
 */
public class ImageUrlsData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * May be left null; the viewer then shows no pages.
	 */
	private String[] urls;
	private int position;

	public String[] getUrls() {
		return urls;
	}

	public void setUrls(String[] urls) {
		this.urls = urls;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
