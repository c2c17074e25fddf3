/*
 * Maps one row of t_customer_product through ORMLite, linking a Customer and a Product by their id
 * columns and recording a quantity and an amount for that pairing.
 */
package com.bellatro.tcrm.contacts.scenes;

import android.os.Parcel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.bellatro.tcrm.base.service.BaseSync;
import com.bellatro.tcrm.product.scenes.Product;

/**
 * 客户产品关联表实体类
 */
@DatabaseTable(tableName = "t_customer_product")
public class CustomerProduct extends BaseSync {

	/**
	 * Stored as a foreign key: only the referenced id is persisted in this column.
	 */
	@DatabaseField(columnName = "customer_id", foreign = true, foreignColumnName = "id")
	public Customer customer;

	@DatabaseField(columnName = "product_id", foreign = true, foreignColumnName = "id")
	public Product product;

	@DatabaseField(columnName = "product_size")
	public int productSize;

	@DatabaseField(columnName = "product_money")
	public double productMoney;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
