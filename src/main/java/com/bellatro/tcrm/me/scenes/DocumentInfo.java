/*
 * Describes one document record that ORMLite stores as a row of the t_document table and that
 * Android can pass between components as a Parcelable. The annotated fields map to columns, and
 * the id, company and timestamp fields come from BaseSync. writeToParcel and
 * CREATOR.createFromParcel are a matched pair: one writes the fields and the other reads them back
 * in the same fixed order.
 */
package com.bellatro.tcrm.me.scenes;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bellatro.tcrm.base.service.BaseSync;

@DatabaseTable(tableName = "t_document")
public class DocumentInfo extends BaseSync implements Parcelable{
	
	public static final int NOTDOWNLOAD = 0;
	public static final int DOWNLOADING = 1;
	public static final int DOWNLOADEND = 2;
	
	@DatabaseField(columnName = "docName")
	private String docName;
	
	@DatabaseField(columnName = "docSize")
	private int docSize;
	
	@DatabaseField(columnName = "docType")
	private String docType;
	
	@DatabaseField(columnName = "docUrl")
	private String docUrl;
	
	@DatabaseField(columnName = "createUserId")
	private String createUserId;
	
	@DatabaseField(columnName = "isdel")
	private String isdel;
	
	@DatabaseField(columnName = "type")
	private int type;
	
	/**
	 * Has no DatabaseField annotation, so it is never stored in t_document and only travels inside
	 * a parcel; an object loaded from the database keeps the int default of 0.
	 */
	private int downloadSate;

	public String getDocName() {
		return docName;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}

	public int getDocSize() {
		return docSize;
	}

	public void setDocSize(int docSize) {
		this.docSize = docSize;
	}

	public String getDocType() {
		return docType;
	}

	public void setDocType(String docType) {
		this.docType = docType;
	}

	public String getDocUrl() {
		return docUrl;
	}

	public void setDocUrl(String docUrl) {
		this.docUrl = docUrl;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public String getIsdel() {
		return isdel;
	}

	public void setIsdel(String isdel) {
		this.isdel = isdel;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	
	public int getDownloadSate() {
		return downloadSate;
	}

	public void setDownloadSate(int downloadSate) {
		this.downloadSate = downloadSate;
	}

	/**
	 * The parcel has no field names, only this write order, so any write that is added, removed or
	 * moved needs the same change in createFromParcel; otherwise every later value lands in the
	 * wrong field or is read as the wrong type.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.docName);
		dest.writeInt(this.docSize);
		dest.writeString(this.docType);
		dest.writeString(this.docUrl);
		dest.writeString(this.companyId);
		dest.writeString(this.createUserId);
		dest.writeString(this.isdel);
		dest.writeLong(this.syncTime);
		dest.writeLong(this.createTime);
		dest.writeLong(this.updateTime);
		dest.writeInt(downloadSate);
		dest.writeInt(type);
	}
	
	public static final Parcelable.Creator<DocumentInfo> CREATOR = new Parcelable.Creator<DocumentInfo>() {

		@Override
		public DocumentInfo[] newArray(int size) {
			return new DocumentInfo[size];
		}

		@Override
		public DocumentInfo createFromParcel(Parcel source) {
			// Builds through the no-arg constructor and sets fields directly, including those
			// inherited from BaseSync, rather than going through the setters.
			DocumentInfo resourceInfo = new DocumentInfo();
			resourceInfo.id = source.readString();
			resourceInfo.docName = source.readString();
			resourceInfo.docSize = source.readInt();
			resourceInfo.docType = source.readString();
			resourceInfo.docUrl = source.readString();
			resourceInfo.companyId = source.readString();
			resourceInfo.createUserId = source.readString();
			resourceInfo.isdel = source.readString();
			resourceInfo.syncTime = source.readLong();
			resourceInfo.createTime = source.readLong();
			resourceInfo.updateTime = source.readLong();
			// downloadSate is read before type because writeToParcel writes them in that order.
			resourceInfo.downloadSate = source.readInt();
			resourceInfo.type = source.readInt();
			return resourceInfo;
		}
	};

}
