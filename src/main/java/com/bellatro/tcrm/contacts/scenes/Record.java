/*
 * Contact-book record row in t_record that ties an operation's type and time to a customer id. It
 * extends Contacts but parcels only its own three fields. The contact hooks give it no full name
 * and never report a match.
 */
package com.bellatro.tcrm.contacts.scenes;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 通讯录记录
 * 
 */
@DatabaseTable(tableName = "t_record")
public class Record extends Contacts implements Parcelable {
    /**
     * 客户编号-外键-客户编号
     */
    @DatabaseField(columnName = "customerId")
    public String customerId = "";

    /**
     * 操作时间
     */
    @DatabaseField(columnName = "operTime")
    public long operTime;

    /**
     * 类型
     */
    @DatabaseField(columnName = "type")
    public int type;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(customerId);
        dest.writeLong(operTime);
        dest.writeInt(type);
    }

    public static final Parcelable.Creator<Record> CREATOR = new Parcelable.Creator<Record>() {

        public Record[] newArray(int size) {
            return new Record[size];
        }

        public Record createFromParcel(Parcel source) {
            Record record = new Record();
            record.customerId = source.readString();
            record.operTime = source.readLong();
            record.type = source.readInt();
            return record;
        }
    };

    @Override
    public String getFullName() {
        return null;
    }

    @Override
    protected boolean equalsTo(Contacts c) {
        return false;
    }

}
