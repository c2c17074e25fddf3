/*
 * Abstract base for contact records that are stored with ORMLite and serialized with Gson, adding
 * profile fields on top of BaseSync. Besides these fields, each instance keeps two SparseArrays of
 * phones and emails, keyed by profile label string resource ids. The arrays are prefilled with
 * empty strings, and the phone and email setters keep them in step with the fields. Values that
 * Gson or ORMLite write straight into fields skip the setters, so the arrays keep their empty
 * entries for those values. Subclasses supply getFullName and equalsTo, which equals uses when the
 * ids do not settle the question, while hashCode uses the id alone.
 */
package com.bellatro.tcrm.contacts.scenes;

import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.service.BaseSync;

public abstract class Contacts extends BaseSync {
	@SerializedName("enName")
	@DatabaseField(columnName = "englishname")
	protected String englishName = "";
	@DatabaseField(columnName = "job")
	protected String job = "";
	@DatabaseField(columnName = "department")
	protected String department = "";
	/** 家庭电话 */
	@SerializedName("homephone")
	@DatabaseField(columnName = "homePhone")
	protected String homePhone = "";
	/** 其他电话1 */
	@SerializedName("otherphone1st")
	@DatabaseField(columnName = "otherPhone1st")
	protected String otherPhone1st = "";
	/** 其他电话2 */
	@SerializedName("otherphone2nd")
	@DatabaseField(columnName = "otherPhone2nd")
	protected String otherPhone2nd = "";
	/** 其他电话3 */
	@SerializedName("otherphone3rd")
	@DatabaseField(columnName = "otherPhone3rd")
	protected String otherPhone3rd = "";
	/** 其他邮箱2 */
	@SerializedName("email2")
	@DatabaseField(columnName = "email2nd")
	protected String email2nd = "";
	/** 其他邮箱3 */
	@SerializedName("email3")
	@DatabaseField(columnName = "email3rd")
	protected String email3rd = "";
	/** 公司地址 */
	@SerializedName("companyaddress")
	@DatabaseField(columnName = "companyAddress")
	protected String companyAddress = "";
	/** 公司网址 */
	@SerializedName("companywebsite")
	@DatabaseField(columnName = "companyWebsite")
	protected String companyWebsite = "";
	/** 生日 */
	@DatabaseField(columnName = "birthday")
	protected String birthday = "";
	/** 备注 */
	@DatabaseField(columnName = "remark")
	protected String remark = "";

	/** 需要格式化显示的电话列表 */
	protected final SparseArray<String> phones = new SparseArray<String>();
	/** 需要格式化显示的邮箱列表 */
	protected final SparseArray<String> emails = new SparseArray<String>();
	
	{
		//需要显示的资料字段列表
		phones.put(R.string.text_profile_mobile,"");
		// Every instance gets its own seven phone labels and three email labels, each holding an
		// empty string, so a list built from these arrays shows every label before any setter
		// runs; SparseArray iterates in ascending key order, so the order follows the resource id
		// values, not the order of these puts.
		phones.put(R.string.text_profile_home_phone,"");
		phones.put(R.string.text_profile_office_phone,"");
		phones.put(R.string.text_profile_fax_phone,"");
		phones.put(R.string.text_profile_other_phone1,"");
		phones.put(R.string.text_profile_other_phone2,"");
		phones.put(R.string.text_profile_other_phone3,"");

		emails.put(R.string.text_profile_email,"");
		emails.put(R.string.text_profile_email2,"");
		emails.put(R.string.text_profile_email3,"");
	}
	
	public String getEnglishName() {
		return englishName;
	}

	public void setEnglishName(String englishName) {
		this.englishName = englishName;
	}

	public String getHomePhone() {
		return homePhone;
	}

	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
		// This writes the value into this instance's own map.
		phones.put(R.string.text_profile_home_phone, homePhone);
	}

	public String getOtherPhone1st() {
		return otherPhone1st;
	}

	/**
	 * Each other-phone setter mirrors its value into the phones array under its own label; the
	 * mobile, office and fax labels are filled only by a subclass.
	 */
	public void setOtherPhone1st(String otherPhone1st) {
		this.otherPhone1st = otherPhone1st;
		phones.put(R.string.text_profile_other_phone1, otherPhone1st);
	}

	public String getOtherPhone2nd() {
		return otherPhone2nd;
	}

	public void setOtherPhone2nd(String otherPhone2nd) {
		this.otherPhone2nd = otherPhone2nd;
		phones.put(R.string.text_profile_other_phone2, otherPhone2nd);
	}

	public String getOtherPhone3rd() {
		return otherPhone3rd;
	}

	public void setOtherPhone3rd(String otherPhone3rd) {
		this.otherPhone3rd = otherPhone3rd;
		phones.put(R.string.text_profile_other_phone3, otherPhone3rd);
	}

	public String getEmail2nd() {
		return email2nd;
	}
	
	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	/**
	 * Mirrors into the emails array under the second-email label; the first-email label has no
	 * setter at this level.
	 */
	public void setEmail2nd(String email2nd) {
		this.email2nd = email2nd;
		emails.put(R.string.text_profile_email2, email2nd);
	}

	public String getEmail3rd() {
		return email3rd;
	}

	public void setEmail3rd(String email3rd) {
		this.email3rd = email3rd;
		emails.put(R.string.text_profile_email3, email3rd);
	}

	public String getCompanyAddress() {
		return companyAddress;
	}

	/**
	 * Address, website, birthday, remark, job and department are not mirrored into either array.
	 */
	public void setCompanyAddress(String companyAddress) {
		this.companyAddress = companyAddress;
	}

	public String getCompanyWebsite() {
		return companyWebsite;
	}

	public void setCompanyWebsite(String companyWebsite) {
		this.companyWebsite = companyWebsite;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Returns this instance's map itself. Its values are whatever this instance's setters stored
	 * last.
	 */
	public SparseArray<String> getPhones() {
		return phones;
	}

	/**
	 * Returns the live array, so changes a caller makes show up in this instance.
	 */
	public SparseArray<String> getEmails() {
		return emails;
	}

    /**
     * Name that equals compares, trimmed, when the ids do not match; a null here on the receiving
     * side counts as a match.
     */
    public abstract String getFullName();

	/**
	 * Hashes by id alone, so id must be non-null before the object is hashed or put into a
	 * hash-based collection.
	 */
	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		boolean result = this == obj;
		// Objects of different concrete classes are never equal, which lets equalsTo cast its
		// argument to its own class.
		if (!result && obj != null && getClass() == obj.getClass()) {
			final Contacts other = (Contacts) obj;
			// A matching non-null id decides equality without looking at names or other fields.
			if (id != null && id.equals(other.id)) {
				result = true;
			} else {
				String name = getFullName();
				String otherName = other.getFullName();
				// Names match after trimming, so "Zhang " equals "Zhang"; if only the other
				// object's name is null, trim throws a NullPointerException.
				result = name == null || (name.trim()).equals(otherName.trim());
				// compare the remaining fields only if the names match
				if (result) {
					result = equalsTo(other);
				}
			}
		}
		return result;
	}

	/**
	 * Called only when the two objects are of the same class, their ids do not settle equality and
	 * their names already match.
	 */
	protected abstract boolean equalsTo(final Contacts anOther);
}
