/*
 * Holds a customer record mapped to table t_customer, serialized with Gson, passed through Parcels
 * and cloneable. The Parcel constructor and writeToParcel exchange the fields in one fixed order,
 * and the constructor uses setters where they exist, so an unparcelled customer has its inherited
 * phone and email arrays filled. The phone and email setters keep those arrays in step with the
 * private fields. equalsTo is the last step of Contacts.equals, matching company, job and at least
 * one shared phone number. convertToBizcard copies the profile fields onto a new BizCard, and
 * clone makes a shallow copy.
 */
package com.bellatro.tcrm.contacts.scenes;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.bizcard.scenes.BizCard;
import com.bellatro.tcrm.product.scenes.Product;
import com.bellatro.tcrm.utils.StringUtils;

import java.util.ArrayList;

/**
 * 客户对象
 *
 */
@DatabaseTable(tableName = "t_customer")
public class Customer extends Contacts implements Parcelable, Cloneable {
	/** 中文名 */
	@SerializedName("chName")
	@DatabaseField(columnName= "chineseName")
	public String chineseName = "";
	/** 公司名称 */
	@DatabaseField(columnName = "company")
	public String company = "";

	/** 名片图片地址 */
	@SerializedName("cardPicUrl")
	@DatabaseField(columnName = "cardPic")
	public String cardPic = "";

	/**
	 * Stored as biz_card_id and sent as businesscardid; convertToBizcard uses it as the card's id
	 * when it is non-empty.
	 */
	@SerializedName("businesscardid")
	@DatabaseField(columnName = "biz_card_id")
	public String nameCardId = "";

	@DatabaseField(columnName = "contactId")
	public String contactId = "";

	/**
	 * 手机号码
	 */
	@SerializedName("mobilephone")
	@DatabaseField(columnName="mobilePhone")
	private String mobilePhone;
	/** 公司电话 */
	@SerializedName("officephone")
	@DatabaseField(columnName = "officePhone")
	private String officePhone;
	/** 第一邮箱 */
	@SerializedName("email1")
	@DatabaseField(columnName = "email1")
	private String email1st;
	/** 传真电话 */
	@SerializedName("fax")
	@DatabaseField(columnName = "faxPhone")
	private String faxPhone = "";
	@DatabaseField(columnName = "avatarUrl")
	private String avatarurl = "";// 头像
    
	/**
	 * 扩展字段 ，升联络
	 */
	@DatabaseField(columnName = "extField")
	public String extField = "";

	/**
	 * Boxed, so it can be null; it is not written to the parcel, so an unparcelled customer has
	 * null here.
	 */
	@DatabaseField(columnName ="regressTime")
	public Long regressTime;//客户回退次数

	/**
	 * 是否被选中 ，用于联系人或客户导入功能
	 */
	public boolean isChoose;

	//phoneType	String	是	否	名片客户：phone_type，用于区分手机号码类型
	@DatabaseField(columnName = "phoneType")
	public String phoneType = "";

	//date	String	是	否	名片日期，对应的名片中的版本号(用于去重判断)
	@DatabaseField(columnName = "date")
	public String date= "";

	//mobileType	String	是	否	名片客户：mobile_type，用于区分第二手机号码类型
	@DatabaseField(columnName = "mobileType")
	public String mobileType = "";
	/**
	 * Stored and parcelled as a string, with "0" as the default.
	 */
	@DatabaseField(columnName = "isBackups")
	public String isBackups = "0";//是否已备份 "1",

	/**
	 * 客户产品列表
	 */
	private ArrayList<Product> products;
	/**
	 * 系统自动获取的手机
	 */
    @DatabaseField(columnName = "ext")
	public String ext;
	
	/** 客户来源 */
	@DatabaseField(columnName = "customerFrom")
	public String customerFrom;
	/** 客户分组 */
	@DatabaseField(columnName = "groupId")
	public String groupId;
	//性别
	@DatabaseField(columnName = "sex")
	public String sex;

	//地址信息
	@DatabaseField(columnName = "province")
	public String province;//省代号
	@DatabaseField(columnName = "country")
	public String country;//国家
	@DatabaseField(columnName = "city")
	public String city;//城市
	//个人主页
	@DatabaseField(columnName = "homepage")
	public String homepage;
	@DatabaseField(columnName = "qq")
	public String qq;
	@DatabaseField(columnName = "companyAddressDetail")
	public String companyAddressDetail;//公司详细地址
	@DatabaseField(columnName = "latitude")
    public String latitude;	//纬度
	@DatabaseField(columnName = "longitude")
    public String longitude;	//经度
	/**
	 *客户关联的客户ID
	 */
	@DatabaseField(columnName = "firmId")
	public String firmId;

	@DatabaseField(columnName ="firmName")
	public String firmName ;//客户名称，根据客户ID
	@DatabaseField(columnName = "customerTypeId")
	public String customerTypeId;//客户类型

	@DatabaseField(columnName = "important")
	public int important;//客户资料完善度

	/**
	 * Neither stored nor parcelled; getComName turns a null value into an empty string.
	 */
	private String comName;

	/**
	 * 默认构造函数
	 */
	public Customer() {
	}

	/**
	 * 外部构造函数
	 *
	 * @param source
	 */
	public Customer(Parcel source) {
		// id,uid,avatarurl,chineseName,englishName,company,companyId,isBackups
		this.id = source.readString();
		// Every read here must match writeToParcel in order and type; adding a field to only one
		// side shifts all the values read after it.
		this.uid = source.readString();
		// Values go through setters, so unparcelling also fills this instance's phones and emails
		// maps.
		this.setAvatarurl(source.readString());
		this.chineseName = source.readString();
		this.setEnglishName(source.readString());
		this.company = source.readString();
		// companyId is inherited and travels right after company, as in writeToParcel.
		this.companyId = source.readString();
		this.isBackups = source.readString();

		this.setDepartment(source.readString());
		this.setJob(source.readString());
		this.setMobilePhone(source.readString());
		this.setHomePhone(source.readString());
		this.setOfficePhone(source.readString());
		this.setFaxPhone(source.readString());
		this.setOtherPhone1st(source.readString());
		this.setOtherPhone2nd(source.readString());
		this.setOtherPhone3rd(source.readString());
		// email1st,email2nd,email3rd,companyWebsite
		this.setEmail1st(source.readString());
		this.setEmail2nd(source.readString());
		this.setEmail3rd(source.readString());
		this.setCompanyWebsite(source.readString());
		// companyAddress
		this.setCompanyAddress(source.readString());
		this.setBirthday(source.readString());
		// createTime,updateTime
		this.createTime = source.readLong();
		// The two timestamps are longs, sitting between the birthday string and cardPic.
		this.updateTime = source.readLong();

		this.cardPic = source.readString();
		this.nameCardId = source.readString();
		this.contactId = source.readString();
		// remark
		this.setRemark(source.readString());

		// products
		this.products = new ArrayList<Product>();
		// Products are read into a fresh list, so an unparcelled customer always has a non-null
		// products list.
		source.readTypedList(products, Product.CREATOR);
		
		this.extField = source.readString();
		this.phoneType = source.readString();
		this.date = source.readString();
		this.mobileType = source.readString();
		this.ext = source.readString();
		
		this.customerFrom = source.readString();
		this.groupId = source.readString();
		this.sex = source.readString();
		this.province = source.readString();
		this.country = source.readString();
		this.city = source.readString();
		this.homepage = source.readString();
		this.qq = source.readString();
		this.companyAddressDetail = source.readString();
		this.latitude = source.readString();
		this.longitude = source.readString();
		this.firmId = source.readString();
		this.firmName = source.readString();
		this.customerTypeId = source.readString();
		// The int for important is the last value, matching the last write in writeToParcel.
		this.important = source.readInt();
	}

	/**
	 * Same id-only hash as Contacts, so id must be non-null here too.
	 */
	@Override
	public int hashCode() {
		return id.hashCode();
	}

	public String getComName () {
		if(comName == null) {
			return "";
		}
		return comName;
	}

	public void setComName (String name) {
		comName = name;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}
	public String getIsBackups() {
		return isBackups;
	}
	public void setIsBackups(String isBackups) {
		this.isBackups = isBackups;
	}

	/**
	 * Also stores the number in this instance's phones map under the mobile label.
	 */
	public void setMobilePhone(String mobile) {
		this.mobilePhone = mobile;
		phones.put(R.string.text_profile_mobile, mobile);
	}

	public String getOfficePhone() {
		return officePhone;
	}

	/**
	 * The office number also goes into the phones array, which equalsTo compares against.
	 */
	public void setOfficePhone(String officePhone) {
		this.officePhone = officePhone;
		phones.put(R.string.text_profile_office_phone, officePhone);
	}

	public String getFaxPhone() {
		return faxPhone;
	}

	/**
	 * The fax number is mirrored under the fax label, which is one of the labels equalsTo scans on
	 * the other customer.
	 */
	public void setFaxPhone(String faxPhone) {
		this.faxPhone = faxPhone;
		phones.put(R.string.text_profile_fax_phone, faxPhone);
	}

	public String getEmail1st() {
		return email1st;
	}

	/**
	 * The first email is stored under the plain email label, not a numbered one.
	 */
	public void setEmail1st(String email) {
		this.email1st = email;
		emails.put(R.string.text_profile_email, email);
	}

	public String getAvatarurl() {
		return avatarurl;
	}

	public void setAvatarurl(String avatarurl) {
		this.avatarurl = avatarurl;
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public ArrayList<Product> getProducts() {
		return this.products;
	}

	public void setProducts(ArrayList<Product> products) {
		this.products = products;
	}

	/**
	 * The Chinese name is the name Contacts.equals compares.
	 */
	@Override
	public String getFullName() {
		return this.chineseName;
	}

	/**
	 * 返回Customer的栓索键
	 *
	 * @return
	 */
	public String getSearchKey() {
		// Builds the name, then a space and the mobile number; for example, "Zhang" with "139"
		// gives "Zhang 139", a missing name gives " 139" with a leading space, and both missing
		// give "".
		String SearchKey = "";
		if (!TextUtils.isEmpty(chineseName)) {
			SearchKey += chineseName;
		}

		String mobile = this.getMobilePhone();
		if (!TextUtils.isEmpty(mobile)) {
			SearchKey += " " + mobile;
		}

		return SearchKey;
	}
	
	@Override
	protected boolean equalsTo(final Contacts anOther) {
    	// The cast holds because Contacts.equals calls this only when both objects have the same
    	// class.
    	Customer c = (Customer)anOther;
    	// A null company or job on this side matches anything on the other side; on the other
    	// side, only an equal value matches.
    	boolean result = company == null || company.equals(c.company);
        if (result) {
        	final String unionName = this.getJob();
            result = unionName == null || unionName.equals(c.getJob());
            if (result) {
            	// One of this customer's numbers must be among the other's phones, compared by value
            	// (indexOfValue compares references); blank ones never match.
            	result = false;
            	// Scans the other customer's phones array, which reflects only its setters,
            	// against this customer's own fields; for example, this mobile "139" matches the
            	// other's office entry "139", and the loop stops at the first match.
            	for (int i = 0; i < c.phones.size() && !result; i++) {
            		String p = c.phones.valueAt(i);
            		result = !TextUtils.isEmpty(p) && (p.equals(mobilePhone) || p.equals(this.getHomePhone()) || p.equals(officePhone) || p.equals(faxPhone) ||
            				p.equals(this.getOtherPhone1st()) || p.equals(this.getOtherPhone2nd()) || p.equals(this.getOtherPhone3rd()));
            	}
            }
        }
        // Stays false when the other customer has no non-empty phone that equals one of this
        // customer's numbers.
        return result;
    }
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 写入打包对象
	 *
	 * @param dest
	 * @param flags
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order defines the parcel layout that Customer(Parcel) reads back.
		dest.writeString(this.id);
		dest.writeString(this.uid);
		// avatarurl
		dest.writeString(this.getAvatarurl());
		// chineseName,englishName,company,companyId,isBackups,department,job
		dest.writeString(this.chineseName);
		dest.writeString(this.getEnglishName());
		dest.writeString(this.company);
		dest.writeString(this.companyId);
		dest.writeString(this.isBackups);

		dest.writeString(this.getDepartment());
		dest.writeString(this.getJob());
		// mobliephone,homephone,officephone,fax,otherphone
		dest.writeString(this.getMobilePhone());
		dest.writeString(this.getHomePhone());
		dest.writeString(this.getOfficePhone());
		dest.writeString(this.getFaxPhone());
		dest.writeString(this.getOtherPhone1st());
		dest.writeString(this.getOtherPhone2nd());
		dest.writeString(this.getOtherPhone3rd());
		// email1st,email2nd,email3rd,companyWebsite
		dest.writeString(this.email1st);
		dest.writeString(this.getEmail2nd());
		dest.writeString(this.getEmail3rd());
		dest.writeString(this.getCompanyWebsite());
		// companyAddress
		dest.writeString(this.getCompanyAddress());
		dest.writeString(this.getBirthday());
		// createTime,updateTime
		dest.writeLong(this.createTime);
		dest.writeLong(this.updateTime);

		dest.writeString(this.cardPic);
		dest.writeString(this.nameCardId);
		dest.writeString(this.contactId);
		// remark
		dest.writeString(this.getRemark());

		// products
		dest.writeTypedList(this.products);
		
		// These strings follow the products list, in the same order the constructor reads them.
		dest.writeString(this.extField);
		dest.writeString(this.phoneType);
		dest.writeString(this.date);
		dest.writeString(this.mobileType);
		dest.writeString(this.ext);
		
		dest.writeString(this.customerFrom);
		dest.writeString(this.groupId);
		dest.writeString(this.sex);
		dest.writeString(this.province);
		dest.writeString(this.country);
		dest.writeString(this.city);
		dest.writeString(this.homepage);
		dest.writeString(this.qq);
		dest.writeString(this.companyAddressDetail);
		dest.writeString(this.latitude);
		dest.writeString(this.longitude);
		dest.writeString(this.firmId);
		dest.writeString(this.firmName);
		dest.writeString(this.customerTypeId);
		// important is the last value written; new fields must be added on both sides at the same
		// place.
		dest.writeInt(this.important);
	}

	/**
	 * 返回CREATOR
	 */
	public final static Parcelable.Creator<Customer> CREATOR = new Parcelable.Creator<Customer>() {
		@Override
		public Customer[] newArray(int size) {
			return new Customer[size];
		}

		@Override
		public Customer createFromParcel(Parcel source) {
			// Delegates to the Parcel constructor, so the field order lives in one place.
			return new Customer(source);
		}
	};

	/**
	 * 转换Customer为名片对象
	 *
	 * @param c
	 * @return
	 */
	public final static BizCard convertToBizcard(final Customer c) {
		BizCard b = new BizCard();
		
		// A customer without a card id gets a fresh UUID on each call, so two conversions give
		// cards with different ids, and c.nameCardId is not updated.
		b.id = TextUtils.isEmpty(c.nameCardId)?StringUtils.getUUID():c.nameCardId;
		b.uid = c.uid;
		// 设置名片的照片地址
		b.setCardPic(c.cardPic);
		b.setChineseName(c.chineseName);
		b.setCompany(c.company);
		b.companyId = c.companyId;
		b.createTime = c.createTime;
		b.updateTime = c.updateTime;
		b.setJob(c.job);
		b.setDepartment(c.department);
		b.setBirthday(c.birthday);
		b.setCompanyAddress(c.companyAddress);
		b.setCompanyWebsite(c.companyWebsite);
		// The first email becomes the card's email address; the second and third map one to one.
		b.setEmailAddress(c.email1st);
		b.setEmail2nd(c.email2nd);
		b.setEmail3rd(c.email3rd);
		b.setEnglishName(c.englishName);
		b.setFaxPhone(c.faxPhone);
		b.setHomePhone(c.homePhone);
		b.setMobilePhone(c.mobilePhone);
		b.setOfficePhone(c.officePhone);
		b.setOtherPhone1st(c.otherPhone1st);
		b.setOtherPhone2nd(c.otherPhone2nd);
		b.setOtherPhone3rd(c.otherPhone3rd);
		// Only profile fields are copied; fields such as city, coordinates, firmId, products,
		// isBackups and extField do not reach the card.
		b.setRemark(c.remark);

		return b;
	}

	@Override
	protected Customer clone() {
		try {
			// The copy is shallow: it shares the products list and the final phones and emails
			// arrays with the original, so phone or email setters on the clone also change the
			// original's arrays.
			return (Customer) super.clone();// 浅复制
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);// 不应该发生，因为我们实现了Cloneable接口
		}
	}

	@Override
	public String toString() {
		return "Customer [chineseName=" + chineseName + ", company=" + company
				+ ", cardPic=" + cardPic + ", nameCardId=" + nameCardId
				+ ", contactId=" + contactId + ", mobilePhone=" + mobilePhone
				+ ", officePhone=" + officePhone + ", email1st=" + email1st
				+ ", faxPhone=" + faxPhone + ", avatarurl=" + avatarurl
				+ ", englishName=" + englishName + ", job=" + job
				+ ", department=" + department + ", homePhone=" + homePhone
				+ ", otherPhone1st=" + otherPhone1st + ", otherPhone2nd="
				+ otherPhone2nd + ", otherPhone3rd=" + otherPhone3rd
				+ ", email2nd=" + email2nd + ", email3rd=" + email3rd
				+ ", companyAddress=" + companyAddress + ", companyWebsite="
				+ companyWebsite + ", birthday=" + birthday + ", remark="
				+ remark + ", id=" + id + ", uid=" + uid + ", companyId="
				+ companyId + ", createTime=" + createTime + ", updateTime="
				+ updateTime + ", syncTime=" + syncTime + ", syncState="
				+ syncState + ", isBackups=" + isBackups + "]";
	}
}
