/*
 * Describes one customer firm as a row of the t_firm table through ORMLite annotations, and as a
 * Parcelable so it can travel in Intents. Inherited fields such as id, uid, companyId, the three
 * timestamps and the sync state are written and read together with its own fields. writeToParcel
 * and CREATOR.createFromParcel must handle the same fields in the same order, because a Parcel
 * carries no field names. The customer list, the two type lists and uName are neither table
 * columns nor parcelled, so they are not carried through storage or transfer and must be set again
 * where they are needed.
 */
package com.bellatro.tcrm.firm.scenes;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bellatro.tcrm.base.service.BaseSync;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.firm.ui.FirmType;

import java.util.List;

/**
 * 客户信息实体类
 */
@DatabaseTable(tableName = "t_firm")
public class Firm extends BaseSync {
    /**
     * Company name is the value ChooseFirmActivity searches and sorts by, and the one
     * TeamContactsAdapter shows in each row.
     */
    @DatabaseField(columnName = "company_name")
    private String companyName;

    @DatabaseField(columnName = "company_address")
    private String companyAddress;

    /**
     * Fields whose annotation gives no columnName are stored under ORMLite's default column name,
     * the field's own name.
     */
    @DatabaseField
    private String remark;

    /**
     * Kept as a String, unlike isdeal which is an int; the parcel methods use writeString and
     * readString for it, so the field type and those calls must change together.
     */
    @DatabaseField
    private String isdel;

    /**
     * Coordinates are kept as text, not numbers, in both the table and the parcel.
     */
    @DatabaseField
    private String latitude;

    @DatabaseField
    private String longitude;

    @DatabaseField(columnName = "company_address_detail")
    private String companyAddressDetail;

    @DatabaseField(columnName = "group_id")
    private String groupId;

    @DatabaseField
    private String city;

    @DatabaseField
    private String province;

    /**
     * TeamContactsAdapter shows the deal icon only when this equals 1.
     */
    @DatabaseField
    private int isdeal;

    @DatabaseField(columnName = "firm_status")
    private String firmStatus;

    /**
     * Primitive long, so a firm never given a date holds 0 rather than null.
     */
    @DatabaseField(columnName = "last_checkin_date")
    private long lastCheckInDate;

    @DatabaseField(columnName = "last_call_date")
    private long lastCallDate;

    /**
     * Primitive counters default to 0 and are parcelled with writeInt and readInt.
     */
    @DatabaseField(columnName = "business_num")
    private int businessNum;

    @DatabaseField(columnName = "contract_num")
    private int contractNum;

    @DatabaseField(columnName = "checkin_num")
    private int checkinNum;

    private List<Customer> customerList;
    private List<FirmType> customerTypeList;
    private List<FirmType> typeList;

    /**
     * Grouping name that TeamContactsAdapter reads for its headers; it stays null until setUName
     * is called, including on firms built by createFromParcel.
     */
    private String uName;

    /**
     * Rebuilds a Firm by reading values in exactly the order writeToParcel writes them; changing
     * one side without the other shifts every later value into the wrong field.
     */
    public static final Parcelable.Creator<Firm> CREATOR = new Creator<Firm>() {
        public Firm[] newArray(int size) {
            return new Firm[size];
        }

        public Firm createFromParcel(Parcel source) {
            Firm info = new Firm();
            info.id = source.readString();
            info.uid = source.readString();
            info.companyId = source.readString();
            info.createTime = source.readLong();
            info.updateTime = source.readLong();
            info.syncTime = source.readLong();
            // syncState is a char that writeToParcel writes with writeInt, so it is read back as
            // an int and narrowed; any char fits in an int, so the value survives the round trip.
            info.syncState = (char) source.readInt();
            info.companyName = source.readString();
            info.companyAddress = source.readString();
            info.remark = source.readString();
            info.isdel = source.readString();
            info.latitude = source.readString();
            info.longitude = source.readString();
            info.companyAddressDetail = source.readString();
            info.groupId = source.readString();
            info.city = source.readString();
            info.province = source.readString();
            info.isdeal = source.readInt();
            info.firmStatus = source.readString();
            // The three counters come before the two dates here, matching writeToParcel rather
            // than the order in which the fields are declared.
            info.businessNum = source.readInt();
            info.contractNum = source.readInt();
            info.checkinNum = source.readInt();
            info.lastCheckInDate = source.readLong();
            info.lastCallDate = source.readLong();
            return info;
        }
    };

    public String getUName() {
        return uName;
    }

    public void setUName(String uName) {
        this.uName = uName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getIsdel() {
        return isdel;
    }

    public void setIsdel(String isdel) {
        this.isdel = isdel;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getCompanyAddressDetail() {
        return companyAddressDetail;
    }

    public void setCompanyAddressDetail(String companyAddressDetail) {
        this.companyAddressDetail = companyAddressDetail;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public List<FirmType> getCustomerTypeList() {
        return customerTypeList;
    }

    public void setCustomerTypeList(List<FirmType> customerTypeList) {
        this.customerTypeList = customerTypeList;
    }

    public List<FirmType> getTypeList() {
        return typeList;
    }

    public void setTypeList(List<FirmType> typeList) {
        this.typeList = typeList;
    }

    public List<Customer> getCustomerList() {
        return customerList;
    }

    public void setCustomerList(List<Customer> customerList) {
        this.customerList = customerList;
    }

    public int getIsdeal() {
        return isdeal;
    }

    public void setIsdeal(int isdeal) {
        this.isdeal = isdeal;
    }

    public String getFirmStatus() {
        return firmStatus;
    }

    public void setFirmStatus(String firmStatus) {
        this.firmStatus = firmStatus;
    }

    public long getLastCheckInDate() {
        return lastCheckInDate;
    }

    public void setLastCheckInDate(long lastCheckInDate) {
        this.lastCheckInDate = lastCheckInDate;
    }

    public long getLastCallDate() {
        return lastCallDate;
    }

    public void setLastCallDate(long lastCallDate) {
        this.lastCallDate = lastCallDate;
    }

    public int getBusinessNum() {
        return businessNum;
    }

    public void setBusinessNum(int businessNum) {
        this.businessNum = businessNum;
    }

    public int getContractNum() {
        return contractNum;
    }

    public void setContractNum(int contractNum) {
        this.contractNum = contractNum;
    }

    public int getCheckinNum() {
        return checkinNum;
    }

    public void setCheckinNum(int checkinNum) {
        this.checkinNum = checkinNum;
    }


    /**
     * Writes inherited fields first, then this class's own fields; the list fields and uName are
     * left out.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(uid);
        dest.writeString(companyId);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeLong(syncTime);
        // The char widens to int here, and createFromParcel casts it back.
        dest.writeInt(syncState);
        dest.writeString(companyName);
        dest.writeString(companyAddress);
        dest.writeString(remark);
        dest.writeString(isdel);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(companyAddressDetail);
        dest.writeString(groupId);
        dest.writeString(city);
        dest.writeString(province);
        dest.writeInt(isdeal);
        dest.writeString(firmStatus);
        dest.writeInt(businessNum);
        dest.writeInt(contractNum);
        dest.writeInt(checkinNum);
        dest.writeLong(lastCheckInDate);
        dest.writeLong(lastCallDate);
    }
}
