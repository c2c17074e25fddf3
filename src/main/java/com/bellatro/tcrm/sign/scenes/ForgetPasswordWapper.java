/*
 * Serializable wrapper that carries the list of account entries returned by the verify step. The
 * whole list can then be passed between activities as one intent extra, after GsonUtil fills it
 * from the response JSON.
 */
package com.bellatro.tcrm.sign.scenes;

import java.io.Serializable;
import java.util.List;

/**
 * 找回密码信息包装类
 * 
 */

public class ForgetPasswordWapper implements Serializable {

	private List<ForgetPasswordInfo> userCompanyList;

	public ForgetPasswordWapper() {
	}
	
	/**
	 * 构造方法
	 */
	public ForgetPasswordWapper(List<ForgetPasswordInfo> userCompanyList) {
		super();
		this.userCompanyList = userCompanyList;
	}
	
	/**
	 * 获取密码信息列表
	 * @return
	 */
	public List<ForgetPasswordInfo> getUserCompanyList() {
		return userCompanyList;
	}
	
	/**
	 * 设置密码信息列表
	 * @param userCompanyList
	 */
	public void setUserCompanyList(List<ForgetPasswordInfo> userCompanyList) {
		this.userCompanyList = userCompanyList;
	}
	
	
	
}
