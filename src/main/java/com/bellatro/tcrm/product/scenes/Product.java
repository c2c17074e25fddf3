/*
 * Product record that is stored in t_product, read from JSON through the serialized names, and
 * passed between screens as a Parcelable. writeToParcel writes the inherited sync fields first,
 * then the product columns, then size and money. createFromParcel reads them back in exactly that
 * order, so the two lists must change together. Identity rests on id alone.
 */
package com.bellatro.tcrm.product.scenes;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bellatro.tcrm.base.service.BaseSync;

/**
 * 产品实体类（t_product），由 product/syncData 下载，按公司区分。
 * size and money are not columns: they carry the quantity and price chosen for one business
 * (stored in t_biz_product) while a product travels with a Biz.
 */
@DatabaseTable(tableName = "t_product")
public class Product extends BaseSync implements Parcelable {

	/** 产品名称 */
	@DatabaseField(columnName = "product_name")
	@SerializedName("productName")
	private String name;

	/** 产品描述 */
	@DatabaseField(columnName = "product_desc")
	@SerializedName("productDesc")
	private String desc;

	/** 产品图片 */
	@DatabaseField(columnName = "product_pic_url")
	@SerializedName("productPicUrl")
	private String picUrl;

	/** 排序 */
	@DatabaseField(columnName = "product_sort")
	@SerializedName("productSort")
	private int sort;

	/** 购买数量 */
	private int size;

	/** 现场价 */
	private double money;

	public Product() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public int getSort() {
		return sort;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	/**
	 * Equality and hashing use only id, so a product picked earlier matches the same product in a
	 * freshly loaded list.
	 */
	@Override
	public int hashCode() {
		// A null id hashes to 0, which matches equals, where two products with null ids are equal.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		Product other = (Product) obj;
		// Products with the same id are equal even when their chosen values differ, e.g. one with
		// size 3 and one with size 0.
		return id == null ? other.id == null : id.equals(other.id);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the parcel layout that CREATOR reads; adding, removing or reordering
		// one field shifts every later value on the reading side.
		dest.writeString(id);
		dest.writeString(uid);
		dest.writeString(companyId);
		dest.writeLong(createTime);
		dest.writeLong(updateTime);
		dest.writeString(name);
		dest.writeString(desc);
		dest.writeString(picUrl);
		dest.writeInt(sort);
		// size and money are written even though they are not database columns, so the chosen
		// quantity and price survive the trip to another screen.
		dest.writeInt(size);
		dest.writeDouble(money);
	}

	public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
		@Override
		public Product createFromParcel(Parcel source) {
			Product p = new Product();
			p.id = source.readString();
			p.uid = source.readString();
			p.companyId = source.readString();
			p.createTime = source.readLong();
			p.updateTime = source.readLong();
			p.name = source.readString();
			p.desc = source.readString();
			p.picUrl = source.readString();
			p.sort = source.readInt();
			p.size = source.readInt();
			p.money = source.readDouble();
			return p;
		}

		@Override
		public Product[] newArray(int size) {
			return new Product[size];
		}
	};
}
