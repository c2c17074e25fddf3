/*
 * An ORMLite entity for the t_department table that can also be passed in a Parcel. contains, in
 * and containsMember answer hierarchy questions by climbing the parent chain through
 * PermissionScene, and they use nodeLevel to stop climbing. member_count and depart_count are not
 * columns, so they travel only in the parcel form.
 */
package com.bellatro.tcrm.permission.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.permission.scene.PermissionScene;

import java.util.Collection;

@DatabaseTable(tableName = "t_department")
public class Department extends DepartStaff implements Parcelable {

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so any change to one must
     * be made in the other; the inherited permission and isCheck are not carried.
     */
    public static final Parcelable.Creator<Department> CREATOR = new Parcelable.Creator<Department>() {

        @Override
        public Department[] newArray(int size) {
            return new Department[size];
        }

        @Override
        public Department createFromParcel(Parcel source) {

            Department d = new Department();
            d.id = source.readString();
            d.uid = source.readString();
            d.companyId = source.readString();
            d.nodeLevel = source.readInt();
            d.sort = source.readInt();
            d.parentId = source.readString();
            d.deptName = source.readString();
            d.create_by = source.readString();
            d.update_by = source.readString();
            d.del_flag = source.readInt();
            d.member_count = source.readLong();
            d.depart_count = source.readLong();
            d.sortDepartName = source.readString();

            return d;
        }
    };
    /*
     * 本地数据库 for SQLite
     */
    @DatabaseField(columnName = "node_level")
    public int nodeLevel;
    @DatabaseField(columnName = "sort")
    public int sort;
    @DatabaseField(columnName = "parent_id")
    public String parentId;
    @DatabaseField(columnName = "dept_name")
    public String deptName;
    @DatabaseField(columnName = "create_by")
    public String create_by;
    @DatabaseField(columnName = "update_by")
    public String update_by;
    @DatabaseField(columnName = "del_flag")
    public int del_flag;
    /**
     * Neither count has a DatabaseField, so both are lost when the row is stored and reloaded
     * locally.
     */
    public long member_count;
    public long depart_count;
    @DatabaseField(columnName = "sort_departname")
    public String sortDepartName;
    /**
     * Holds the Member rows linked to this department; because eager is false, ORMLite loads them
     * when the collection is used, not when the department is read.
     */
    @ForeignCollectionField(eager = false)
    private Collection<Member> members;

    public int getNodeLevel() {
        return nodeLevel;
    }

    public void setNodeLevel(int nodeLevel) {
        this.nodeLevel = nodeLevel;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getCreate_by() {
        return create_by;
    }

    public void setCreate_by(String create_by) {
        this.create_by = create_by;
    }

    public String getUpdate_by() {
        return update_by;
    }

    public void setUpdate_by(String update_by) {
        this.update_by = update_by;
    }

    public int getDel_flag() {
        return del_flag;
    }

    public void setDel_flag(int del_flag) {
        this.del_flag = del_flag;
    }

    public long getMember_count() {
        return member_count;
    }

    public void setMember_count(long member_count) {
        this.member_count = member_count;
    }

    public long getDepart_count() {
        return depart_count;
    }

    public void setDepart_count(long depart_count) {
        this.depart_count = depart_count;
    }

    public String getSortDepartName() {
        return sortDepartName;
    }

    public void setSortDepartName(String sortDepartName) {
        this.sortDepartName = sortDepartName;
    }

    public Collection<Member> getMembers() {
        return members;
    }

    public void setMembers(Collection<Member> members) {
        this.members = members;
    }

    /**
     * Climbs from depart's parent toward the root and returns true when one of those ancestors
     * equals this department; depart itself is never compared. Climbing continues only while the
     * parent's nodeLevel is at least this.nodeLevel. Example: this is at level 2 and depart at
     * level 4, with a level-3 parent that differs, so it recurses (3 >= 2). The next parent is at
     * level 2: a match returns true, otherwise the climb goes on to a level-1 parent, which
     * differs and stops the search because 1 < 2. A null parent gives false.
     */
    public boolean contains(Department depart) {
        boolean result = false;

        PermissionScene permScene = PermissionScene.getInstance(NoteApplication.getInstance());
        Department parentDepart = permScene.queyParentDepartment(depart);
        if (parentDepart != null) {
            if (this.equals(parentDepart)) {
                result = true;
            } else if (parentDepart.nodeLevel >= this.nodeLevel) {
                result = this.contains(parentDepart);
            }
        }

        return result;
    }

    /**
     * The reverse question: true when depart holds this department somewhere below it.
     */
    public boolean in(Department depart) {
        return depart.contains(this);
    }

    /**
     * Looks up the member's department by getOfficeId; true when that department is this one or
     * lies under it, and false when the lookup returns null.
     */
    public boolean containsMember(Member member) {
        boolean result = false;

        PermissionScene permScene = PermissionScene.getInstance(NoteApplication.getInstance());
        Department depart = permScene.queryDepartmentById(member.getOfficeId());
        if (depart != null) {
            if (this.equals(depart)) {
                result = true;
            } else {
                if (this.contains(depart)) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * The write order here is the contract that CREATOR reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(uid);
        dest.writeString(companyId);
        dest.writeInt(nodeLevel);
        dest.writeInt(sort);
        dest.writeString(parentId);
        dest.writeString(deptName);
        dest.writeString(create_by);
        dest.writeString(update_by);
        dest.writeInt(del_flag);
        dest.writeLong(member_count);
        dest.writeLong(depart_count);
        dest.writeString(sortDepartName);
    }
}
