/*
 * ORMLite entity for table t_dict that is also Parcelable, so one dictionary item can be passed
 * between screens in an Intent. writeToParcel and CREATOR.createFromParcel must keep one field
 * order: id, uid, companyId, type, isDel, name, and then isSelected as an int.
 */
package com.bellatro.tcrm.biz.scenes;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bellatro.tcrm.base.service.BaseSync;

/**
 * 字典项（t_dict）：按 type 分组，6-市场区域，7-跟进类型，8-客户分组。
 * Filled only from dict/sync (keys "4".."8" of the reply), parsed by Gson on the field names id,
 * companyId, type, isDel and name.
 */
@DatabaseTable(tableName = "t_dict")
public class Dict extends BaseSync implements Parcelable {

	/** 字典类型 */
	@DatabaseField(columnName = "type")
	private int type;

	/** 删除标记 */
	@DatabaseField(columnName = "isDel")
	private String isDel;

	/** 名称 */
	@DatabaseField(columnName = "name")
	private String name;

	/** 列表中是否被选中（不入库） */
	public boolean isSelected;

	/**
	 * ORMLite needs a no-argument constructor, and CREATOR uses it too before setting the fields
	 * directly.
	 */
	public Dict() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(uid);
		dest.writeString(companyId);
		dest.writeInt(type);
		dest.writeString(isDel);
		dest.writeString(name);
		// The boolean is written as 1 or 0 and is read back as true only for 1.
		dest.writeInt(isSelected ? 1 : 0);
	}

	public static final Parcelable.Creator<Dict> CREATOR = new Parcelable.Creator<Dict>() {
		@Override
		public Dict createFromParcel(Parcel source) {
			Dict dict = new Dict();
			// Reads in exactly the order writeToParcel wrote; id, uid and companyId are inherited
			// from BaseSync.
			dict.id = source.readString();
			dict.uid = source.readString();
			dict.companyId = source.readString();
			dict.type = source.readInt();
			dict.isDel = source.readString();
			dict.name = source.readString();
			dict.isSelected = source.readInt() == 1;
			return dict;
		}

		@Override
		public Dict[] newArray(int size) {
			return new Dict[size];
		}
	};
}
