/*
 * Business-card record stored in the t_biz_card table through ORMLite, with Gson names for JSON
 * mapping, passed between components as a Parcelable and turned into Customer objects. Each phone
 * and email lives both in a plain field and in the phones or emails SparseArray, keyed by its
 * label's string resource id. The setters write both places, and the getters for home, office,
 * fax, the other phones and all three emails read the array first. CREATOR and writeToParcel must
 * keep the same field order, and equals and hashCode depend on the id alone.
 */
package com.bellatro.tcrm.bizcard.scenes;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.service.BaseSync;
import com.bellatro.tcrm.biz.scenes.Dict;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名片对象
 */
@DatabaseTable(tableName = "t_biz_card")
public class BizCard extends BaseSync {
	//@formatter:off
	public static final Parcelable.Creator<BizCard> CREATOR = new Parcelable.Creator<BizCard>() {

		public BizCard[] newArray(int size) {
			return new BizCard[size];
		}

		// Reads values in exactly the order writeToParcel writes them. Adding or moving a field in
		// one means making the same change in the other; otherwise every later value is read into
		// the wrong field.
		public BizCard createFromParcel(Parcel source) {
			BizCard bc = new BizCard();
			bc.id = source.readString();
			bc.uid = source.readString();

			bc.createTime = source.readLong();
			bc.updateTime = source.readLong();
			bc.syncTime = source.readLong();

			// syncState is written as an int and narrowed back to a char here.
			bc.syncState = (char) source.readInt();
			bc.cardPic = source.readString();

			bc.chineseName = source.readString();
			bc.englishName = source.readString();
			bc.company = source.readString();
			bc.department = source.readString();
			bc.job = source.readString();
			// Phones and emails go through their setters, so the phones and emails arrays are
			// rebuilt; the arrays themselves are never written to the parcel. recognitionStatus is
			// not carried either, so a card read from a parcel keeps its default of -1.
			bc.setMobilePhone(source.readString());
			bc.setHomePhone(source.readString());
			bc.setOfficePhone(source.readString());
			bc.setFaxPhone(source.readString());
			bc.setOtherPhone1st(source.readString());
			bc.setOtherPhone2nd(source.readString());
			bc.setOtherPhone3rd(source.readString());
			bc.setEmailAddress(source.readString());
			bc.setEmail2nd(source.readString());
			bc.setEmail3rd(source.readString());
			bc.homePage = source.readString();
			bc.companyAddress = source.readString();

			bc.birthday = source.readString();
			bc.remark = source.readString();
			bc.qq = source.readString();

			bc.companyWebsite = source.readString();
			// isCustomer travels as the int 1 or 0.
			bc.isCustomer = source.readInt() == 1;
			bc.companyId = source.readString();
			return bc;
		}
	};
	//@formatter:on

	/**电话联系方式，key为对应的字符串资源id*/
	private SparseArray<String> phones = new SparseArray<String>();
	/**邮箱联系方式，key为对应的字符串资源id*/
	private SparseArray<String> emails = new SparseArray<String>();

	/** 原始图片*/
	@SerializedName("cardurl")
	@DatabaseField(columnName = "cardPic")
	private String cardPic;

	/** default = ""*/
	@DatabaseField(columnName = "chineseName")
	private String chineseName = "";

	/** default = ""*/
	@DatabaseField(columnName = "englishName")
	private String englishName = "";

	/** default = ""*/
	@SerializedName("Company")
	@DatabaseField(columnName = "company")
	private String company = "";

	/** default = ""*/
	@SerializedName("Department")
	@DatabaseField(columnName = "department")
	private String department = "";

	/**job default = ""*/
	@SerializedName("Job")
	@DatabaseField(columnName = "job")
	private String job = "";

	/**
	 * Gson and ORMLite fill these fields by reflection, not through the setters. A card built that
	 * way has no phones or emails entry for them until a setter runs, which is why the
	 * array-reading getters fall back to the field.
	 */
	@SerializedName("MobilePhone")
	@DatabaseField(columnName = "mobilePhone")
	private String mobilePhone = "";

	@SerializedName("HomePhone")
	@DatabaseField(columnName = "homePhone")
	private String homePhone = "";

	@SerializedName("OfficePhone")
	@DatabaseField(columnName = "officePhone")
	private String officePhone = "";

	@SerializedName("FaxPhone")
	@DatabaseField(columnName = "faxPhone")
	private String faxPhone = "";

	@SerializedName("OtherPhone1st")
	@DatabaseField(columnName = "otherPhone1st")
	private String otherPhone1st = "";

	@SerializedName("OtherPhone2nd")
	@DatabaseField(columnName = "otherPhone2nd")
	private String otherPhone2nd = "";

	@SerializedName("OtherPhone3rd")
	@DatabaseField(columnName = "otherPhone3rd")
	private String otherPhone3rd = "";

	@SerializedName("EmailAddress")
	@DatabaseField(columnName = "emailAddress")
	private String emailAddress = "";

	@SerializedName("Email2nd")
	@DatabaseField(columnName = "email2nd")
	private String email2nd = "";

	@SerializedName("Email3rd")
	@DatabaseField(columnName = "email3rd")
	private String email3rd = "";

	@SerializedName("HomePage")
	@DatabaseField(columnName = "homePage")
	private String homePage = "";

	@DatabaseField(columnName = "companyWebsite")
	private String companyWebsite = "";

	@SerializedName("CompanyAddress")
	@DatabaseField(columnName = "companyAddress")
	private String companyAddress = "";

	/** default = ""*/
	@DatabaseField(columnName = "birthday")
	private String birthday = "";

	/**备注 default = ""*/
	@DatabaseField(columnName = "remark")
	private String remark = "";

	/**qq号码*/
	@DatabaseField(columnName = "qq")
	private String qq;

	/**是否设置为联系人，非数据库字段*/
	private boolean isCustomer;

	/**识别状态，默认是-1*/
	@DatabaseField(columnName = "localState")
	private int recognitionStatus = -1;

	/**
	 * Joins the Chinese and English names with a space and trims the result. With chineseName "A"
	 * and englishName "" the result is "A", with no trailing space; with both names empty it is
	 * "".
	 */
	public String getFullName() {
		String name = this.chineseName + " " + this.englishName;
		return name.trim();
	}

	public String getCardPic() {
		return this.cardPic;
	}

	public void setCardPic(String cardPic) {
		this.cardPic = cardPic;
	}

	public String getChineseName() {
		return this.chineseName;
	}

	public void setChineseName(String chineseName) {
		this.chineseName = chineseName;
	}

	public String getEnglishName() {
		return this.englishName;
	}

	public void setEnglishName(String englishName) {
		this.englishName = englishName;
	}

	public String getCompany() {
		return this.company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getDepartment() {
		return this.department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getJob() {
		return this.job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public int getRecognitionStatus() {
		return this.recognitionStatus;
	}

	public void setRecognitionStatus(int recognitionStatus) {
		this.recognitionStatus = recognitionStatus;
	}

	/**
	 * Unlike the other phone getters, this one returns the field without consulting phones.
	 */
	public String getMobilePhone() {
		return this.mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
		// Registers the number under its label id so that getPhones lists it. A null number is
		// stored as a null entry under that key.
		this.phones.put(R.string.text_profile_mobile, mobilePhone);
	}

	public String getHomePhone() {
		// Returns the value held in phones and overwrites the field with it. A missing key (a card
		// loaded from the database) gives the field, or "" when the field is null.
		return this.homePhone = phones.get(R.string.text_profile_home_phone, this.homePhone == null ? "" : this.homePhone);
	}

	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
		this.phones.put(R.string.text_profile_home_phone, homePhone);
	}

	public String getOfficePhone() {
		return this.officePhone = phones.get(R.string.text_profile_office_phone, this.officePhone == null ? "" : this.officePhone);
	}

	public void setOfficePhone(String officePhone) {
		this.officePhone = officePhone;
		this.phones.put(R.string.text_profile_office_phone, officePhone);
	}

	public String getFaxPhone() {
		return this.faxPhone = phones.get(R.string.text_profile_fax_phone, this.faxPhone == null ? "" : this.faxPhone);
	}

	public void setFaxPhone(String faxPhone) {
		this.faxPhone = faxPhone;
		this.phones.put(R.string.text_profile_fax_phone, faxPhone);
	}

	public String getOtherPhone1st() {
		return this.otherPhone1st = phones.get(R.string.text_profile_other_phone1, this.otherPhone1st == null ? "" : this.otherPhone1st);
	}

	public void setOtherPhone1st(String otherPhone1st) {
		this.otherPhone1st = otherPhone1st;
		this.phones.put(R.string.text_profile_other_phone1, otherPhone1st);
	}

	public String getOtherPhone2nd() {
		return this.otherPhone2nd = phones.get(R.string.text_profile_other_phone2, this.otherPhone2nd == null ? "" : this.otherPhone2nd);
	}

	public void setOtherPhone2nd(String otherPhone2nd) {
		this.otherPhone2nd = otherPhone2nd;
		this.phones.put(R.string.text_profile_other_phone2, otherPhone2nd);
	}

	public String getOtherPhone3rd() {
		return this.otherPhone3rd = phones.get(R.string.text_profile_other_phone3, this.otherPhone3rd == null ? "" : this.otherPhone3rd);
	}

	public void setOtherPhone3rd(String otherPhone3rd) {
		this.otherPhone3rd = otherPhone3rd;
		this.phones.put(R.string.text_profile_other_phone3, otherPhone3rd);
	}

	public String getEmailAddress() {
		// Same rule as the phone getters: emails first, the field is overwritten, and a missing key
		// gives the field, or "".
		return this.emailAddress = this.emails.get(R.string.text_profile_email, this.emailAddress == null ? "" : this.emailAddress);
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
		this.emails.put(R.string.text_profile_email, emailAddress);
	}

	public String getEmail2nd() {
		return this.email2nd = emails.get(R.string.text_profile_email2, this.email2nd == null ? "" : this.email2nd);
	}

	public void setEmail2nd(String email2nd) {
		this.email2nd = email2nd;
		this.emails.put(R.string.text_profile_email2, email2nd);
	}

	public String getEmail3rd() {
		return this.email3rd = emails.get(R.string.text_profile_email3, this.email3rd == null ? "" : this.email3rd);
	}

	public void setEmail3rd(String email3rd) {
		this.email3rd = email3rd;
		this.emails.put(R.string.text_profile_email3, email3rd);
	}

	public String getHomePage() {
		return this.homePage;
	}

	public void setHomePage(String homePage) {
		this.homePage = homePage;
	}

	public String getCompanyAddress() {
		return this.companyAddress;
	}

	public void setCompanyAddress(String companyAddress) {
		this.companyAddress = companyAddress;
	}

	public String getBirthday() {
		return this.birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getRemark() {
		return this.remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public boolean isCustomer() {
		return this.isCustomer;
	}

	public void setCustomer(boolean isCustomer) {
		this.isCustomer = isCustomer;
	}

	/**
	 * Returns the card's own array rather than a copy, so entries changed through it are seen by
	 * the phone getters that read phones.
	 */
	public SparseArray<String> getPhones() {
		return phones;
	}

	public SparseArray<String> getEmails() {
		return emails;
	}

	public String getQQ() {
		return qq;
	}

	public void setQQ(String qq) {
		this.qq = qq;
	}

	public String getCompanyWebsite() {
		return companyWebsite;
	}

	public void setCompanyWebsite(String companyWebsite) {
		this.companyWebsite = companyWebsite;
	}

	@Override
	public int hashCode() {
		// Needs id to be set. Cards with equal ids give equal hashes, which matches equals.
		return this.id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// The same instance is equal at once. Otherwise the exact runtime class must match, so a
		// subclass instance never equals a plain BizCard, and then the ids decide. This also needs
		// this.id to be set.
		if (this != obj){
			if (obj == null){
				return false;
			}

			if (this.getClass() != obj.getClass()){
				return false;
			}

			BizCard other = (BizCard) obj;
			if (!this.id.equals(other.id)){
				return false;
			}
		}

		return true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match createFromParcel field for field.
		dest.writeString(this.id);
		dest.writeString(this.uid);
		dest.writeLong(this.createTime);
		dest.writeLong(this.updateTime);
		dest.writeLong(this.syncTime);

		dest.writeInt(this.syncState);
		dest.writeString(this.cardPic);
		dest.writeString(this.chineseName);
		dest.writeString(this.englishName);
		dest.writeString(this.company);
		dest.writeString(this.department);
		dest.writeString(this.job);

		dest.writeString(this.mobilePhone);
		dest.writeString(this.homePhone);
		dest.writeString(this.officePhone);
		dest.writeString(this.faxPhone);
		dest.writeString(this.otherPhone1st);
		dest.writeString(this.otherPhone2nd);
		dest.writeString(this.otherPhone3rd);

		dest.writeString(this.emailAddress);
		dest.writeString(this.email2nd);
		dest.writeString(this.email3rd);

		dest.writeString(this.homePage);
		dest.writeString(this.companyAddress);
		dest.writeString(this.birthday);
		dest.writeString(this.remark);
		dest.writeString(this.qq);
		dest.writeString(this.companyWebsite);

		dest.writeInt(isCustomer ? 1 : 0);
		dest.writeString(this.companyId);
	}

	/**
	 * {@link com.bellatro.tcrm.bizcard.scenes.BizCard}对象转为{@link com.bellatro.tcrm.contacts.scenes.Customer}对象
	 * 创建新的联系人
	 */
	public static final Customer convertToCustomer(BizCard bc, Dict dict) {
		// Builds a new Customer whose id is a fresh UUID; the card's id goes into nameCardId so
		// the customer points back to its card. Card values are read straight from the fields, not
		// through the getters, so a value held only in the phones or emails array is not copied.
		Customer c = new Customer();
		c.id = StringUtils.getUUID();
		c.uid = bc.uid;
		c.setAvatarurl(bc.cardPic);
		c.chineseName = bc.chineseName;
		c.company = bc.company;
		c.companyId = bc.companyId;

		c.createTime = bc.createTime;
		c.updateTime = bc.updateTime;
		c.nameCardId = bc.id;
		c.companyAddressDetail = bc.companyAddress;
		c.setJob(bc.job);
		c.setDepartment(bc.department);
		c.setBirthday(bc.birthday);
		c.setCompanyWebsite(bc.companyWebsite);
		c.setEmail1st(bc.emailAddress);
		c.setEmail2nd(bc.email2nd);
		c.setEmail3rd(bc.email3rd);
		c.setEnglishName(bc.englishName);
		c.setFaxPhone(bc.faxPhone);
		c.setHomePhone(bc.homePhone);
		c.setMobilePhone(bc.mobilePhone);
		c.setOfficePhone(bc.officePhone);
		c.setOtherPhone1st(bc.otherPhone1st);
		c.setOtherPhone2nd(bc.otherPhone2nd);
		c.setOtherPhone3rd(bc.otherPhone3rd);
		c.setRemark(bc.remark);
		// With a null dict, the customer's groupId keeps whatever value Customer gives it.
		if (dict != null) {
			c.groupId = dict.id;
		}

		// extField repeats a subset of the values as a JSON string. org.json's put with a null
		// value removes the key, so a null field is left out of the string rather than written as
		// null.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("job", bc.job);
			jsonObject.put("birthday", bc.birthday);
			jsonObject.put("companyaddress", bc.companyAddress);
			jsonObject.put("companywebsite", bc.companyWebsite);
			jsonObject.put("email1", bc.emailAddress);
			jsonObject.put("fax", bc.faxPhone);
			jsonObject.put("homephone", bc.homePhone);
			jsonObject.put("officephone", bc.officePhone);
			jsonObject.put("department", bc.department);
			jsonObject.put("remark", bc.remark);
		} catch (JSONException e) {
			// After a JSONException, the keys put so far are still saved into extField.
			e.printStackTrace();
		}

		c.extField = jsonObject.toString();

		return c;
	}

	/**
	 * 把名片信息转化成 联系人对象
	 * 用于更新联系人对象
	 * @param c 目标修改对象
	 */
	public static final Customer convertToCustomer(BizCard bc, Customer c) {
		// Updates the given customer in place and returns it; its id and groupId are not touched.
		// Unlike the creating overload, it sets cardPic rather than the avatar url, and it writes
		// the address through setCompanyAddress rather than into companyAddressDetail.
		c.uid = bc.uid;
		c.cardPic = bc.cardPic;
		c.chineseName = bc.chineseName;
		c.company = bc.company;
		c.companyId = bc.companyId;

		c.createTime = bc.createTime;
		c.updateTime = bc.updateTime;
		c.nameCardId = bc.id;
		c.setJob(bc.job);
		c.setDepartment(bc.department);
		c.setBirthday(bc.birthday);
		c.setCompanyAddress(bc.companyAddress);
		c.setCompanyWebsite(bc.companyWebsite);
		c.setEmail1st(bc.emailAddress);
		c.setEmail2nd(bc.email2nd);
		c.setEmail3rd(bc.email3rd);
		c.setEnglishName(bc.englishName);
		c.setFaxPhone(bc.faxPhone);
		c.setHomePhone(bc.homePhone);
		c.setMobilePhone(bc.mobilePhone);
		c.setOfficePhone(bc.officePhone);
		c.setOtherPhone1st(bc.otherPhone1st);
		c.setOtherPhone2nd(bc.otherPhone2nd);
		c.setOtherPhone3rd(bc.otherPhone3rd);
		c.setRemark(bc.remark);

		// Builds the same extField JSON as the creating overload and replaces whatever c held
		// before.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("job", bc.job);
			jsonObject.put("birthday", bc.birthday);
			jsonObject.put("companyaddress", bc.companyAddress);
			jsonObject.put("companywebsite", bc.companyWebsite);
			jsonObject.put("email1", bc.emailAddress);
			jsonObject.put("fax", bc.faxPhone);
			jsonObject.put("homephone", bc.homePhone);
			jsonObject.put("officephone", bc.officePhone);
			jsonObject.put("department", bc.department);
			jsonObject.put("remark", bc.remark);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		c.extField = jsonObject.toString();

		return c;
	}

	@Override
	public String toString() {
		return "BizCard [phones=" + phones + ", emails=" + emails + ", cardPic=" + cardPic + ", chineseName=" + chineseName + ", englishName=" + englishName + ", company=" + company + ", department=" + department + ", job=" + job + ", mobilePhone=" + mobilePhone + ", homePhone=" + homePhone + ", officePhone=" + officePhone + ", faxPhone=" + faxPhone
				+ ", otherPhone1st=" + otherPhone1st + ", otherPhone2nd=" + otherPhone2nd + ", otherPhone3rd=" + otherPhone3rd + ", emailAddress=" + emailAddress + ", email2nd=" + email2nd + ", email3rd=" + email3rd + ", homePage=" + homePage + ", companyWebsite=" + companyWebsite + ", companyAddress=" + companyAddress
				+ ", birthday=" + birthday + ", remark=" + remark + ", qq=" + qq + ", isCustomer=" + isCustomer + ", recognitionStatus=" + recognitionStatus + ", id=" + id + ", uid=" + uid + ", companyId=" + companyId + ", createTime=" + createTime + ", updateTime=" + updateTime + ", syncTime=" + syncTime
				+ ", syncState=" + syncState + "]";
	}
}
