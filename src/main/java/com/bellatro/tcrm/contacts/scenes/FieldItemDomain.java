/*
 * Represents one selectable option of a custom field and carries it across Android parcels.
 * Identity rests on the option id alone: equals and hashCode ignore label, sort and selection. Two
 * items with the same id but different labels or states therefore match in list lookups and
 * collapse into one in hash sets.
 */
package com.bellatro.tcrm.contacts.scenes;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 自定义字段的选项（DynaForm.fieldItems中的一项）
 */
public class FieldItemDomain implements Parcelable {

	/** 选项id */
	private String id;
	/** 所属字段 */
	private String fieldId;
	/** 选项名称 */
	private String label;
	/** 排序 */
	private int sort;
	/** 是否选中 */
	private boolean selected;

	public FieldItemDomain() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getSort() {
		return sort;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * 同一个选项id视为同一项
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof FieldItemDomain)) {
			return false;
		}
		// TextUtils.equals treats two null ids as equal, so two items without ids compare equal.
		return TextUtils.equals(id, ((FieldItemDomain) o).id);
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, consistent with equals treating null ids as equal.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Values are written in a fixed order that createFromParcel reads back position by
		// position.
		dest.writeString(id);
		dest.writeString(fieldId);
		dest.writeString(label);
		dest.writeInt(sort);
		// The flag travels as 1 or 0, and only 1 reads back as true.
		dest.writeInt(selected ? 1 : 0);
	}

	public static final Parcelable.Creator<FieldItemDomain> CREATOR = new Parcelable.Creator<FieldItemDomain>() {

		@Override
		public FieldItemDomain[] newArray(int size) {
			return new FieldItemDomain[size];
		}

		@Override
		public FieldItemDomain createFromParcel(Parcel source) {
			FieldItemDomain item = new FieldItemDomain();
			item.id = source.readString();
			item.fieldId = source.readString();
			item.label = source.readString();
			item.sort = source.readInt();
			item.selected = source.readInt() == 1;
			return item;
		}
	};
}
