/*
 * Team roster member stored in t_team_member, extending DepartStaff with name, numbers, e-mail,
 * group, company domain, avatar, department and sort key. Most string fields start as empty
 * strings rather than null. The setters for mobile, telephone, fax and email also put the value in
 * the inherited phones or emails map under a label resource id. equalsTo matches another contact
 * by scanning its phone values against this member's mobile and office phone. The whole object,
 * inherited contact fields included, travels through writeToParcel and CREATOR in one fixed order.
 */
package com.bellatro.tcrm.contacts.scenes;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.permission.model.DepartStaff;
import com.bellatro.tcrm.permission.model.Department;
import com.bellatro.tcrm.permission.scene.PermissionScene;

/**
 * 通讯录联系人
 * 
 */
@DatabaseTable(tableName = "t_team_member")
public class Member extends DepartStaff implements Cloneable, Parcelable {

    /**
	 * 所在组ID
	 */
    @DatabaseField(columnName = "groupId")
    private String groupId = "";

    /**
     * 公司域
     */
    @DatabaseField(columnName = "companyDomain")
    private String companyDomain = "";

    /**
     * 真实姓名
     */
    @DatabaseField(columnName = "name")
    private String name = "";

    /**
     * 手机
     */
    @DatabaseField(columnName = "mobile")
    private String mobile = "";

    /**
     * 座机
     */
    @DatabaseField(columnName = "telephone")
    private String telephone = "";

    /**
     * 个人邮箱
     */
    @DatabaseField(columnName = "email")
    private String email = "";

    /**
     * 性别
     */
    @DatabaseField(columnName = "sex")
    private int sex = 1;

    /**
     * 级别
     */
    @DatabaseField(columnName = "level")
    private int level = 0;

    /**
     * 最后更新时间 服务器返回的时间
     */
    @DatabaseField(columnName = "lastUpdateTime")
    private long lastUpdateTime = 0;

    /**
     * 传真
     */
    @DatabaseField(columnName = "fax")
    private String fax = "";

    /**
     * 头像url
     */
    @DatabaseField(columnName = "avatarUrl")
    private String avatarUrl = "";

    /**
     * 环信id
     */
    @DatabaseField(columnName = "easemobUserName")
    private String easemobUserName = "";

    /**
     * Display name of the group. It is stored and parceled separately from groupId.
     */
    @DatabaseField(columnName = "groupName")
    private String groupName = "";

    /**所属部门id**/
    @DatabaseField(columnName = "departmentId")
    private String officeId = "";

    /**所属部门**/
    @DatabaseField(columnName = "depart", foreign = true, foreignAutoRefresh = true)
    private Department depart;

    public boolean isChecked;

    /**
     * Sort key stored in column sortname. This class only stores and copies it and never computes
     * it.
     */
    @DatabaseField(columnName = "sortname")
    public String sortName = "";

    public String getSortName() {
        return sortName;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }

    public String getName() {
        return name;
    }
    
    public String getEasemobUserName() {
		return easemobUserName;
	}

	public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
        // Also records the number in the inherited phones map under the mobile label's resource
        // id. equalsTo called on another member scans this map, so assigning the field directly
        // would leave the number out of that match.
        this.phones.put(R.string.text_profile_mobile, mobile);
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
        // Mirrors the number into phones under the office-phone label, in the same way as
        // setMobile. The telephone field itself is also one of the two values equalsTo compares
        // against.
        this.phones.put(R.string.text_profile_office_phone, telephone);
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
        // Mirrors the address into the inherited emails map under the email label id, replacing
        // any earlier value held for that label.
        this.emails.put(R.string.text_profile_email, email);
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getCompanyId() {
        return companyId;
    }

    /**
     * companyId is inherited; this class declares no field of that name.
     */
    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompanyDomain() {
        return companyDomain;
    }

    public void setCompanyDomain(String companyDomain) {
        this.companyDomain = companyDomain;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
        // The fax goes into phones under its own label. On the other side of equalsTo it therefore
        // counts as a match when it equals that member's mobile or telephone.
        this.phones.put(R.string.text_profile_fax_phone, fax);
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getOfficeId() {
        return officeId;
    }

    public void setOfficeId(String officeId) {
        // officeId is stored in column departmentId and is the key getDepartMentByDB looks up.
        this.officeId = officeId;
    }

    public Department getDepart() {
        return depart;
    }

    public void setDepart(Department depart) {
        this.depart = depart;
    }

    @Override
    public String getFullName() {
        String fullName = "";
        if (!TextUtils.isEmpty(this.name))
            fullName += this.name;
        String englishName = this.getEnglishName();
        if (!TextUtils.isEmpty(englishName)) {
            fullName += " " + englishName;
        }
        return fullName;
    }

    @Override
    protected boolean equalsTo(Contacts c) {
    	// Numbers are compared by value (indexOfValue compares references); blank ones never match.
    	for (int i = 0; i < c.phones.size(); i++) {
    		String p = c.phones.valueAt(i);
    		if (!TextUtils.isEmpty(p) && (p.equals(mobile) || p.equals(telephone))) {
    			return true;
    		}
    	}
    	return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(uid);
        dest.writeString(groupId);
        dest.writeString(companyId);
        dest.writeString(companyDomain);
        dest.writeInt(level);
        dest.writeInt(sex);
        dest.writeString(avatarUrl);
        dest.writeString(easemobUserName);
        dest.writeString(name);
        dest.writeString(getEnglishName());
        dest.writeString(mobile);
        dest.writeString(getHomePhone());
        dest.writeString(telephone);
        dest.writeString(fax);
        dest.writeString(getOtherPhone1st());
        dest.writeString(getOtherPhone2nd());
        dest.writeString(getOtherPhone3rd());
        dest.writeString(email);
        dest.writeString(getEmail2nd());
        dest.writeString(getEmail3rd());
        dest.writeString(getDepartment());
        dest.writeString(getJob());
        dest.writeString(getCompanyWebsite());
        dest.writeString(getCompanyAddress());
        dest.writeString(getBirthday());
        dest.writeLong(lastUpdateTime);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeString(getRemark());
        dest.writeString(groupName);
        dest.writeString(officeId);
        dest.writeString(sortName);
        dest.writeInt(permission);
        dest.writeInt(isChecked ? 1 : 0);
    }

    public static final Parcelable.Creator<Member> CREATOR = new Parcelable.Creator<Member>() {

        public Member[] newArray(int size) {
            return new Member[size];
        }

        public Member createFromParcel(Parcel source) {
            // Uses setters for the name and contact fields instead of direct assignment so that
            // the phones and emails maps are refilled on the copy. For example, setMobile puts the
            // mobile under its label, where equalsTo can see it.
            Member member = new Member();
            member.id = source.readString();
            member.uid = source.readString();
            member.groupId = source.readString();
            member.companyId = source.readString();
            member.companyDomain = source.readString();
            member.level = source.readInt();
            member.sex = source.readInt();
            member.avatarUrl = source.readString();
            member.easemobUserName = source.readString();
            member.setName(source.readString());
            member.setEnglishName(source.readString());
            member.setMobile(source.readString());
            member.setHomePhone(source.readString());
            member.setTelephone(source.readString());
            member.setFax(source.readString());
            member.setOtherPhone1st(source.readString());
            member.setOtherPhone2nd(source.readString());
            member.setOtherPhone3rd(source.readString());
            member.setEmail(source.readString());
            member.setEmail2nd(source.readString());
            member.setEmail3rd(source.readString());
            member.setDepartment(source.readString());
            member.setJob(source.readString());
            member.setCompanyWebsite(source.readString());
            member.setCompanyAddress(source.readString());
            member.setBirthday(source.readString());
            member.lastUpdateTime = source.readLong();
            member.createTime = source.readLong();
            member.updateTime = source.readLong();
            member.setRemark(source.readString());
            member.setGroupName(source.readString());
            member.setOfficeId(source.readString());
            member.setSortName(source.readString());
            member.permission = source.readInt();
            // Any value other than 1 reads back as unchecked.
            member.isChecked = source.readInt() == 1 ? true : false;
            return member;
        }
    };

    /**
     * Queries the department by officeId through the PermissionScene singleton on every call. The
     * result comes from that store, independent of the depart field that ORMLite fills from the
     * foreign column.
     */
    public Department getDepartMentByDB() {
        PermissionScene permScene = PermissionScene.getInstance(NoteApplication.getInstance());
        return permScene.queryDepartmentById(this.getOfficeId());
    }

    @Override
    public String toString() {
        return "Member [groupId=" + groupId + ", companyDomain=" + companyDomain + ", name=" + name + ", mobile=" + mobile + ", telephone=" + telephone + ", email=" + email + ", sex=" + sex + ", level=" + level + ", lastUpdateTime=" + lastUpdateTime + ", fax=" + fax + ", avatarUrl=" + avatarUrl
                + ", englishName=" + englishName + ", job=" + job + ", department=" + department + ", homePhone=" + homePhone + ", otherPhone1st=" + otherPhone1st + ", otherPhone2nd=" + otherPhone2nd + ", otherPhone3rd=" + otherPhone3rd + ", email2nd=" + email2nd + ", email3rd=" + email3rd + ", companyAddress="
                + companyAddress + ", companyWebsite=" + companyWebsite + ", birthday=" + birthday + ", remark=" + remark + ", id=" + id + ", uid=" + uid + ", companyId=" + companyId + ", createTime=" + createTime + ", updateTime=" + updateTime + ", syncTime=" + syncTime + ", syncState=" + syncState
                + ", officeId=" + officeId + "]";
    }

}
