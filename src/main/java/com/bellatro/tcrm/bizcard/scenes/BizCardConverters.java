/*
 * Holds a recognised card's values under lower-case field names and copies them into a new BizCard
 * through getBizCard. Phones and emails go through BizCard's setters, so the new card's phones and
 * emails arrays hold them as well. Only the fields read in getBizCard reach the card.
 */
package com.bellatro.tcrm.bizcard.scenes;

import android.text.TextUtils;

import com.bellatro.tcrm.utils.StringUtils;

/**识别名片对象，用于转换为{@link BizCard}
 */
public class BizCardConverters {

    /**中文名*/
    private String chName = "";
    /**英文名*/
    private String enName = "";

    /** 性别 */
    private int sex = 1;
    /** 生日*/
    private String birthday = "";
    /**邮箱联系方式 */
    private String email1 = "";
    private String email2 = "";
    private String email3 = "";

    /** 公司名*/
    private String company = "";
    /**部门*/
    private String department = "";
    /** 职务 default = ""*/
    private String job = "";
    /**手机号码*/
    private String mobilephone = "";
    /**家庭电话*/
    private String homephone = "";
    /**办公电话*/
    private String officephone = "";
    /**传真*/
    private String fax = "";
    /**其他电话1*/
    private String otherphone1st = "";
    /**其他电话2*/
    private String otherphone2nd = "";
    /**其他电话3*/
    private String otherphone3rd = "";

    /**公司网址*/
    private String companywebsite = "";
    /**公司地址*/
    private String companyaddress = "";
    /**主页*/
    private String homepage = "";

    /**备注*/
    private String remark = "";

    /**头像地址*/
    private String avatarurl = "";
    /**名片原图地址*/
    private String cardurl = "";

    private String id;
    private String uid;
    /**公司主键*/
    private String companyId = "";
    private long createtime;
    private long updatetime;

    /**qq号码*/
    private String qq;

    private String country;
    private String province;
    private String city;
    private String postcode;

    /**
     * When id is null or empty, a UUID is generated and stored back into this object, so later
     * calls on the same instance give cards with the same id.
     */
    public BizCard getBizCard() {
        BizCard bizcard = new BizCard();
        if (TextUtils.isEmpty(this.id)) {
            this.id = StringUtils.getUUID();
        }
        bizcard.id = this.id;
        bizcard.uid = this.uid;
        bizcard.companyId = this.companyId;
        // createtime and updatetime are 0 when never set, and the card then gets 0 as well.
        bizcard.createTime = this.createtime;
        bizcard.updateTime = this.updatetime;
        bizcard.setChineseName(this.chName);
        bizcard.setEnglishName(this.enName);
        bizcard.setBirthday(this.birthday);
        bizcard.setQQ(this.qq);
        bizcard.setEmailAddress(this.email1);
        bizcard.setEmail2nd(this.email2);
        bizcard.setEmail3rd(this.email3);
        bizcard.setCompany(this.company);
        bizcard.setDepartment(this.department);
        bizcard.setJob(this.job);
        // Each phone setter writes both the field and its phones entry, so a value passed in as ""
        // still creates an entry under its label id.
        bizcard.setMobilePhone(this.mobilephone);
        bizcard.setHomePhone(this.homephone);
        bizcard.setOfficePhone(this.officephone);
        bizcard.setFaxPhone(this.fax);
        bizcard.setOtherPhone1st(this.otherphone1st);
        bizcard.setOtherPhone2nd(this.otherphone2nd);
        bizcard.setOtherPhone3rd(this.otherphone3rd);
        bizcard.setCardPic(this.cardurl);
        bizcard.setHomePage(this.homepage);
        bizcard.setRemark(this.remark);
        bizcard.setCompanyAddress(this.companyaddress);
        bizcard.setCompanyWebsite(this.companywebsite);
        return bizcard;
    }
}
