/*
 * Describes one configurable form field, persisted as a row of t_dyna_form through ORMLite and
 * passed between Android components as a Parcelable. Name, label, type, option items, sort order,
 * location and group are plain columns, and the is* flags and status are stored as ints. Instances
 * are written and rebuilt field by field through writeToParcel and CREATOR. Two forms are treated
 * as the same field when either their name or their id matches.
 */
package com.bellatro.tcrm.contacts.scenes;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "t_dyna_form")
public class DynaForm implements Parcelable{
	
	/**
	 * Because id = true, the primary key is a caller-supplied string rather than a generated
	 * value, so it must be set before the row is created.
	 */
	@DatabaseField(id = true, columnName = "id",dataType = DataType.STRING)
	public String id;
	
	@DatabaseField(columnName = "company_id")
	public String  companyId;
	/**
	 * Stored under the column chineseName although the field is fieldName, so queries against the
	 * table must use the column name.
	 */
	@DatabaseField(columnName = "chineseName")
	private String  fieldName;
	@DatabaseField(columnName = "label")
	private String  label;
	@DatabaseField(columnName = "type")
	private int type;
	@DatabaseField(columnName = "isEmpty")
	private int isEmpty;
	@DatabaseField(columnName = "isDel")
	private int isDel;
	@DatabaseField(columnName = "isEnabled")
	private int isEnabled;
	@DatabaseField(columnName = "isBase")
	private int isBase;
	@DatabaseField(columnName = "isUse")
	private int isUse;
	/**
	 * Holds the field's items as one raw string column; this class never parses it.
	 */
	@DatabaseField(columnName = "fieldItems")
	private String fieldItems;
    /**
     * No columnName is given, so ORMLite names the column after the field, syncTime.
     */
    @DatabaseField(dataType = DataType.LONG)
    public long syncTime;
    @DatabaseField(columnName = "syncState",dataType = DataType.CHAR)
	public char syncState;
	
    /**位置**/
    @DatabaseField(columnName = "sort")
    private int sort;
    @DatabaseField(columnName = "latitude")
    private double latitude;
    @DatabaseField(columnName = "longitude")
    private double longitude;
    /**
     * The column is companyAddressDetail, while the field and its accessors keep the compnay
     * spelling, so callers must use getCompnayAddressDetail and setCompnayAddressDetail.
     */
    @DatabaseField(columnName = "companyAddressDetail")
    private String compnayAddressDetail;
    
    @DatabaseField(columnName = "groupId")
    private String groupId;
    @DatabaseField(columnName = "formtype")
    private int formType;
    @DatabaseField(columnName = "status")
    public int status;
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getIsEmpty() {
		return isEmpty;
	}
	public void setIsEmpty(int isEmpty) {
		this.isEmpty = isEmpty;
	}

	public int getIsDel() {
		return isDel;
	}
	public void setIsDel(int isDel) {
		this.isDel = isDel;
	}
	public int getIsEnabled() {
		return isEnabled;
	}
	public void setIsEnabled(int isEnabled) {
		this.isEnabled = isEnabled;
	}
	public int getIsBase() {
		return isBase;
	}
	public void setIsBase(int isBase) {
		this.isBase = isBase;
	}
	public int getIsUse() {
		return isUse;
	}
	public void setIsUse(int isUse) {
		this.isUse = isUse;
	}
	public String getFieldItems() {
		return fieldItems;
	}
	public void setFieldItems(String fieldItems) {
		this.fieldItems = fieldItems;
	}
	public int getSort() {
		return sort;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public String getCompnayAddressDetail() {
		return compnayAddressDetail;
	}
	public void setCompnayAddressDetail(String compnayAddressDetail) {
		this.compnayAddressDetail = compnayAddressDetail;
	}

	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	
	public int getFormType() {
		return formType;
	}
	public void setFormType(int formType) {
		this.formType = formType;
	}
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(fieldName);
		dest.writeString(label);
		dest.writeInt(type);
		dest.writeInt(isEmpty);
		dest.writeInt(isDel);
		dest.writeInt(isEnabled);
		dest.writeInt(isBase);
		dest.writeInt(isUse);
		dest.writeString(fieldItems);
		dest.writeLong(syncTime);
		dest.writeInt(sort);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeString(compnayAddressDetail);
		dest.writeString(groupId);
		dest.writeInt(status);
	}
	
	/**
	 * Rebuilds a form by reading values in exactly the order writeToParcel wrote them. Swapping
	 * two reads of the same type would silently swap those fields.
	 */
	public static final Creator<DynaForm> CREATOR = new Parcelable.Creator<DynaForm>() {

		@Override
		public DynaForm createFromParcel(Parcel source) {
			DynaForm dynaForm = new DynaForm();
			dynaForm.id = source.readString();
			dynaForm.fieldName = source.readString();
			dynaForm.label = source.readString();
			dynaForm.type = source.readInt();
			dynaForm.isEmpty = source.readInt();
			dynaForm.isDel = source.readInt();
			dynaForm.isEnabled = source.readInt();
			dynaForm.isBase = source.readInt();
			dynaForm.isUse = source.readInt();
			dynaForm.fieldItems = source.readString();
			dynaForm.syncTime = source.readLong();
			dynaForm.sort = source.readInt();
			dynaForm.latitude = source.readDouble();
			dynaForm.longitude = source.readDouble();
			dynaForm.compnayAddressDetail = source.readString();
			dynaForm.groupId = source.readString();
			dynaForm.status = source.readInt();
			return dynaForm;
		}
		@Override
		public DynaForm[] newArray(int size) {
			return new DynaForm[size];
		}
	};
	
	/**
	 * Overloads rather than overrides Object.equals, so code that calls equals(Object), such as
	 * collections, does not use it. It matches when either fieldName or id agree, and
	 * TextUtils.equals treats two nulls as equal. For example, forms (name null, id "a") and (name
	 * null, id "b") count as equal.
	 */
	public boolean equals(DynaForm dynaForm){
		return TextUtils.equals(dynaForm.fieldName, this.fieldName) || TextUtils.equals(dynaForm.id, this.id);
	}
}
