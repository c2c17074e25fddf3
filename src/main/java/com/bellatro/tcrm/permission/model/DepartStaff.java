/*
 * Adds a root flag, a permission value and a checked state to Contacts; is_root and permission are
 * stored as SQLite columns, and isCheck lives only in memory.
 */
package com.bellatro.tcrm.permission.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.bellatro.tcrm.contacts.scenes.Contacts;

public class DepartStaff extends Contacts {

    /**
     * The parcel form carries only permission, written and read as a single int in matching order.
     */
    public static final Parcelable.Creator<DepartStaff> CREATOR = new Parcelable.Creator<DepartStaff>() {

        @Override
        public DepartStaff[] newArray(int size) {
            return new DepartStaff[size];
        }

        @Override
        public DepartStaff createFromParcel(Parcel source) {
            DepartStaff m = new DepartStaff();
            m.permission = source.readInt();

            return m;
        }

    };
    /*
     * 本地数据库 for SQLite
     */
    @DatabaseField(columnName = "is_root")
    public boolean is_root = false;// 是否无依赖的根节点

    /**
     * -1 is the value before any permission has been set.
     */
    @DatabaseField(columnName = "permission")
    public int permission = -1;
    /**
     * Not a database column; ChooseMemberAdapter reads it to choose the checked or unchecked icon.
     */
    public boolean isCheck;

    @Override
    public String getFullName() {
        return null;
    }

    @Override
    protected boolean equalsTo(Contacts obj) {
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(permission);
    }


}
