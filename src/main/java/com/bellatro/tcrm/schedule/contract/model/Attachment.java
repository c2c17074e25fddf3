/*
 * Attachment record passed between screens as a Parcelable. writeToParcel and createFromParcel use
 * one fixed field order, so they must change together. downloadSate is transient, but it still
 * travels in the parcel.
 */
package com.bellatro.tcrm.schedule.contract.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 附件：合同附件和日报附件
 */
public class Attachment implements Parcelable {

	private String id;

	/** 文件名 */
	private String fileName;

	/** 文件大小（字节） */
	private float fileSize;

	/** 文件后缀，如doc、pdf */
	private String docType;

	/** 文件地址 */
	private String fileUrl;

	/** 文件类型，1为上传的文件 */
	private int fileType;

	private long createTime;

	/** 下载状态 0未下载 1下载中 2已下载，不参与解析 */
	private transient int downloadSate;

	/**
	 * CREATOR uses this empty constructor and then assigns the fields directly.
	 */
	public Attachment() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public float getFileSize() {
		return fileSize;
	}

	public void setFileSize(float fileSize) {
		this.fileSize = fileSize;
	}

	public String getDocType() {
		return docType;
	}

	public void setDocType(String docType) {
		this.docType = docType;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public int getFileType() {
		return fileType;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getDownloadSate() {
		return downloadSate;
	}

	public void setDownloadSate(int downloadSate) {
		this.downloadSate = downloadSate;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(fileName);
		// fileSize is a float, which holds whole byte counts exactly only up to 16,777,216 (2^24).
		dest.writeFloat(fileSize);
		dest.writeString(docType);
		dest.writeString(fileUrl);
		dest.writeInt(fileType);
		dest.writeLong(createTime);
		// The download state is written to the parcel although the field is transient, so the
		// receiving screen sees whether the file is not downloaded, downloading or downloaded.
		dest.writeInt(downloadSate);
	}

	public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {

		@Override
		public Attachment createFromParcel(Parcel source) {
			Attachment attachment = new Attachment();
			attachment.id = source.readString();
			attachment.fileName = source.readString();
			attachment.fileSize = source.readFloat();
			attachment.docType = source.readString();
			attachment.fileUrl = source.readString();
			attachment.fileType = source.readInt();
			attachment.createTime = source.readLong();
			// Reads the fields in the same order writeToParcel wrote them.
			attachment.downloadSate = source.readInt();
			return attachment;
		}

		@Override
		public Attachment[] newArray(int size) {
			return new Attachment[size];
		}
	};
}
