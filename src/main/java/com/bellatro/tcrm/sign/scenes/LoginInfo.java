/*
 * Plain holder for the three login fields, settable either through the constructor or one by one.
 */
package com.bellatro.tcrm.sign.scenes;

/**
 * 登录信息：公司域名、帐号、密码
 */
public class LoginInfo {

	private String domain;
	private String account;
	private String password;

	/**
	 * Leaves all three fields null until the setters are called.
	 */
	public LoginInfo() {
	}

	public LoginInfo(String domain, String account, String password) {
		this.domain = domain;
		this.account = account;
		this.password = password;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
