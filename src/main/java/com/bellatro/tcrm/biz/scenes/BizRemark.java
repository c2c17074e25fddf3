/*
 * Stores one remark text for a business opportunity in t_biz_remark, linked to its Biz through a
 * nullable foreign column, and passes it between components as a Parcelable. writeToParcel and
 * CREATOR share one order: the inherited id, uid, companyId, the three timestamps and the sync
 * state come first, then the nested Biz and the text.
 */
package com.bellatro.tcrm.biz.scenes;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bellatro.tcrm.base.service.BaseSync;

/**
 * 商机备注实体类
 */
@DatabaseTable(tableName = "t_biz_remark")
public class BizRemark extends BaseSync {

	private static final String TAG = BizRemark.class.getSimpleName();

	public BizRemark() {
	}

	/**
	 * A remark may exist without an owning Biz; when one is set, foreignAutoRefresh loads it each
	 * time the remark is read.
	 */
	@DatabaseField(columnName = "biz_id", canBeNull = true, foreign = true, foreignAutoRefresh = true, foreignColumnName = "id")
	private Biz biz;

	/** 备注内容 */
	@DatabaseField(columnName = "remarkContent")
	private String remarkContent;

	public Biz getBiz() {
		return biz;
	}

	public void setBiz(Biz biz) {
		this.biz = biz;
	}

	/**
	 * The accessors are named remark while the field and column are remarkContent.
	 */
	public String getRemark() {
		return remarkContent;
	}

	public void setRemark(String remark) {
		this.remarkContent = remark;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(uid);
		dest.writeString(companyId);
		dest.writeLong(createTime);
		dest.writeLong(updateTime);
		dest.writeLong(syncTime);
		dest.writeInt(syncState);

		dest.writeParcelable(biz, flags);
		dest.writeString(remarkContent);
	}

	public static Parcelable.Creator<BizRemark> CREATOR = new Parcelable.Creator<BizRemark>() {
		public BizRemark createFromParcel(Parcel source) {
			BizRemark bizRemark = new BizRemark();
			bizRemark.id = source.readString();
			bizRemark.uid = source.readString();
			bizRemark.companyId = source.readString();
			bizRemark.createTime = source.readLong();
			bizRemark.updateTime = source.readLong();
			bizRemark.syncTime = source.readLong();
			// The value written with writeInt is cast back to char on read.
			bizRemark.syncState = (char) source.readInt();

			// Biz's class loader lets the Parcel locate Biz.CREATOR; a null biz written by
			// writeParcelable reads back as null.
			bizRemark.biz = source.readParcelable(Biz.class.getClassLoader());
			bizRemark.remarkContent = source.readString();
			return bizRemark;
		}

		public BizRemark[] newArray(int size) {
			return new BizRemark[size];
		}
	};
}
