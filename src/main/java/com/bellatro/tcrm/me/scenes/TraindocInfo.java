/*
 * Holds one training document record of the t_traindoc table, with name, size, type, URL, creator
 * and delete flag as columns on top of the fields inherited from BaseSync, and moves it between
 * components as a Parcelable. writeToParcel and CREATOR must list the same eleven values in the
 * same order, since a Parcel is read back by position.
 */
package com.bellatro.tcrm.me.scenes;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bellatro.tcrm.base.service.BaseSync;

@DatabaseTable(tableName = "t_traindoc")
public class TraindocInfo extends BaseSync implements Parcelable {
    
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
    
    /**
     * The delete flag is stored as text rather than as a boolean.
     */
    @DatabaseField(columnName = "isdel")
    private String isdel;
    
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Inherited id and companyId are interleaved with this class's own fields and the three
        // timestamps go last; CREATOR must mirror this sequence exactly.
        dest.writeString(id);
        dest.writeString(docName);
        dest.writeInt(docSize);
        dest.writeString(docType);
        dest.writeString(docUrl);
        dest.writeString(companyId);
        dest.writeString(createUserId);
        dest.writeString(isdel);

        dest.writeLong(syncTime);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
    }
    
    public static final Creator<TraindocInfo> CREATOR = new Creator<TraindocInfo>() {
        
        @Override
        public TraindocInfo[] newArray(int size) {
        
            return new TraindocInfo[size];
        }
        
        @Override
        public TraindocInfo createFromParcel(Parcel source) {
            
            TraindocInfo d = new TraindocInfo();
            
            // Each read assigns the private fields directly, bypassing the setters, in the order
            // writeToParcel used.
            d.id = source.readString();
            d.docName = source.readString();
            d.docSize = source.readInt();
            d.docType = source.readString();
            d.docUrl = source.readString();
            d.companyId = source.readString();
            d.createUserId = source.readString();
            d.isdel = source.readString();
            d.syncTime = source.readLong();
            d.createTime = source.readLong();
            d.updateTime = source.readLong();
            return d;
        }
    };
}
