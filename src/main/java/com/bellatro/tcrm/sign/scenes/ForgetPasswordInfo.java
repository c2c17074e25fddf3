/*
 * Holds one company entry for an account found during password recovery; with no setters or
 * constructor arguments, its fields can only be filled by reflective deserialization.
 */
package com.bellatro.tcrm.sign.scenes;

import java.io.Serializable;

/**
 * 找回密码时帐号所在的一个公司（verifyUser返回的userCompanyList中的一项）
 */
public class ForgetPasswordInfo implements Serializable {

	/** 用户id，重置密码时提交 */
	private String id;
	private String companyName;
	private String companyDomain;
	private String account;
	private String name;

	public String getId() {
		return id;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getCompanyDomain() {
		return companyDomain;
	}

	public String getAccount() {
		return account;
	}

	public String getName() {
		return name;
	}
}
