/*
 * Only getters exist, so unless the fields are filled reflectively, hasNew reads false and both
 * strings read null.
 */
package com.bellatro.tcrm.me.scenes;

/**
 * 版本检查结果（version/check的data）：是否有新版本、下载地址、更新内容
 */
public class VersionInfo {

	private boolean hasNew;
	private String updateUrl;
	private String content;

	public boolean getHasNew() {
		return hasNew;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public String getContent() {
		return content;
	}
}
