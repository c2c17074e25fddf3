/*
 * Holds one check-in record: where, when and for what the user signed in, plus optional sign-out
 * coordinates, address, note and time. ORMLite maps it to table t_checkin, and Gson reads the JSON
 * key picUrl into imageUrl. writeToParcel writes the fields inherited from BaseSync first and then
 * this class's own fields. CREATOR.createFromParcel reads them back in the same order and with the
 * same types, so a new field has to be added at the same position in both. equals compares
 * businessId, both coordinates, bizName and address, while hashCode uses businessId alone.
 */
package com.bellatro.tcrm.checkin.scenes;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bellatro.tcrm.base.service.BaseSync;

@DatabaseTable(tableName = "t_checkin")
public class CheckinInfo extends BaseSync {
    @DatabaseField(columnName = "businessId")
    public String businessId; // 对象的id
    @DatabaseField(columnName = "cusid")
    public String customerId;// 客户cusid
    @DatabaseField(columnName = "latitude")
    public double latitude;// 纬度
    @DatabaseField(columnName = "longitude")
    public double longitude;// 经度
    @DatabaseField(columnName = "bizName", dataType = DataType.STRING)
    public String bizName; // 对象名称
    @DatabaseField(columnName = "address", dataType = DataType.STRING)
    public String address;// 地址
    /**
     * CheckinScene compares this value with System.currentTimeMillis, so it is treated as epoch
     * milliseconds.
     */
    @DatabaseField(columnName = "signTime")
    public long signTime; // 签到时间
    @DatabaseField(columnName = "detail", dataType = DataType.STRING)
    public String detail;// 签到备注
    
    @DatabaseField(columnName = "signoutLatitude")
    public double signOutLatitude;// 纬度
    @DatabaseField(columnName = "signoutLongitude")
    public double signOutLongitude;// 经度
    @DatabaseField(columnName = "signoutAddress")
    public String signOutAddress;// 签出地址
    @DatabaseField(columnName = "signoutDetail")
    public String signOutDetail;// 签出备注
    @DatabaseField(columnName = "signoutTime")
    public long signOutTime;// 签出时间

    @DatabaseField(columnName = "addressDetail")
    public String addressDetail;// 地址描述
    /**
     * The column is spelled singoutAddressDetail, unlike the field, so raw queries must use that
     * column name.
     */
    @DatabaseField(columnName = "singoutAddressDetail")
    public String signOutAddressDetail;// 签出地址描述
    /**
     * The JSON key and the column are both picUrl, while the Java field is imageUrl.
     */
    @DatabaseField(columnName = "picUrl")
    @SerializedName("picUrl")
    public String imageUrl;// 图片url
    
    @DatabaseField(columnName = "typeId")
    public String typeId;// 签到类型id
    @DatabaseField(columnName = "firmId")
    public String firmId;// 公司Id
    @DatabaseField(columnName = "firmName")
    public String firmName;// 公司名称
    @DatabaseField(columnName = "typeName")
    public String typeName;// 签到类型
    
    /**
     * Hashes on businessId alone, which equals also compares, so equal objects share a hash code.
     */
    @Override
    public int hashCode() {
        return businessId == null ? 0 : businessId.hashCode();
    }

    /**
     * Calls equals directly on this object's businessId, bizName and address, so those must be
     * non-null here. Notes, times, customer, type, firm and all sign-out fields are ignored, so a
     * record and its signed-out copy compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CheckinInfo other = (CheckinInfo) obj;
        if (!businessId.equals(other.businessId))
            return false;
        if (latitude != other.latitude)
            return false;
        if (longitude != other.longitude)
            return false;
        if (!bizName.equals(other.bizName))
            return false;
        if (!address.equals(other.address))
            return false;
        return true;
    }

    /**
     * Prints the sign-in and sync fields only; sign-out, customer, type and firm values are left
     * out.
     */
    @Override
    public String toString() {
        return "CheckinInfo [businessId=" + businessId + ", latitude="
                + latitude + ", longitude=" + longitude + ", bizName=" + bizName
                + ", address=" + address + ", signTime=" + signTime
                + ", detail=" + detail + ", createTime=" + createTime
                + ", updateTime=" + updateTime + ", syncTime=" + syncTime
                + ", syncState=" + syncState + ", id=" + id + ", uid=" + uid + ",imageUrl="+imageUrl+ "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the wire format: two doubles then a long, and so on. Any change must be
     * mirrored exactly in createFromParcel, or every later field is read wrongly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Inherited BaseSync fields go first; createFromParcel reads them first too.
        dest.writeString(id);
        dest.writeString(uid);
        dest.writeString(companyId);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeLong(syncTime);
        dest.writeString(businessId);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(bizName);
        dest.writeString(address);
        dest.writeLong(signTime);
        dest.writeString(detail);
        dest.writeString(imageUrl);
        dest.writeString(customerId);
        dest.writeDouble(signOutLatitude);
        dest.writeDouble(signOutLongitude);
        dest.writeString(signOutAddress);
        dest.writeString(signOutDetail);
        dest.writeLong(signOutTime);
        
        dest.writeString(addressDetail);
        dest.writeString(signOutAddressDetail);

        dest.writeString(typeId);
        dest.writeString(firmId);
        dest.writeString(firmName);
        dest.writeString(typeName);
    }

    /**
     * Rebuilds a record through the no-arg constructor and assigns each field directly, inherited
     * ones included.
     */
    public static Parcelable.Creator<CheckinInfo> CREATOR = new Parcelable.Creator<CheckinInfo>() {

        @Override
        public CheckinInfo[] newArray(int size) {
            return new CheckinInfo[size];
        }

        @Override
        public CheckinInfo createFromParcel(Parcel source) {
            CheckinInfo info = new CheckinInfo();
            // Reads follow writeToParcel one for one: id, uid, companyId, then the three times.
            info.id = source.readString();
            info.uid = source.readString();
            info.companyId = source.readString();
            info.createTime = source.readLong();
            info.updateTime = source.readLong();
            info.syncTime = source.readLong();
            info.businessId = source.readString();
            info.latitude = source.readDouble();
            info.longitude = source.readDouble();
            info.bizName = source.readString();
            info.address = source.readString();
            info.signTime = source.readLong();
            info.detail = source.readString();
            info.imageUrl = source.readString();
            // customerId comes after imageUrl here, matching where writeToParcel wrote it, not
            // where it is declared.
            info.customerId = source.readString();
            info.signOutLatitude = source.readDouble();
            info.signOutLongitude = source.readDouble();
            info.signOutAddress = source.readString();
            info.signOutDetail = source.readString();
            info.signOutTime = source.readLong();
            
            info.addressDetail = source.readString();
            info.signOutAddressDetail = source.readString();

            info.typeId = source.readString();
            info.firmId = source.readString();
            info.firmName = source.readString();
            info.typeName = source.readString();
            return info;
        }
    };

}
