/*
 * Plain holder for a phone contact's id, display name, phone, email and customer flag; toString
 * prints them all.
 */
package com.bellatro.tcrm.contacts.scenes;

public class Contact {
	public String id;
	public String displayName = "";
	/** 手机号码 */
    public String phone = "";
	public String email = "";
	public boolean isCustomer;
	
	@Override
	public String toString() {
		return "Contact [id=" + id + ", displayName=" + displayName
				+ ", phone=" + phone + ", email=" + email + ", isCustomer="
				+ isCustomer + "]";
	}
}
