/*
 * Stores one link row in t_biz_product that ties a Biz to a Product and records product_size and
 * product_money for that pairing. Both references are foreign columns holding the other row's id.
 * Through foreignAutoRefresh, ORMLite loads the full Biz and Product whenever a link row is read.
 */
package com.bellatro.tcrm.biz.scenes;

import android.os.Parcel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bellatro.tcrm.base.service.BaseSync;
import com.bellatro.tcrm.product.scenes.Product;

/**
 * 商机产品关联表实体类
 */
@DatabaseTable(tableName = "t_biz_product")
public class BizProduct extends BaseSync{
	
	@DatabaseField(columnName = "biz_id", foreign = true, foreignAutoRefresh = true, foreignColumnName = "id")
	public Biz biz;

	@DatabaseField(columnName = "product_id", foreign = true, foreignAutoRefresh = true, foreignColumnName = "id")
	public Product product;
	
	@DatabaseField(columnName = "product_size")
	public int productSize;
	
	/**
	 * Held as a double, whereas Biz keeps its own price as a String.
	 */
	@DatabaseField(columnName = "product_money")
	public double productMoney;
	
	/**
	 * Exposes the inherited id so callers can address the link row directly.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Biz getBiz() {
		return biz;
	}

	public void setBiz(Biz biz) {
		this.biz = biz;
	}

	
	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}
	
	public int getProductSize() {
		return productSize;
	}

	public void setProductSize(int productSize) {
		this.productSize = productSize;
	}
	
	public double getProductMoney() {
		return productMoney;
	}

	public void setProductMoney(double productMoney) {
		this.productMoney = productMoney;
	}




	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

}
