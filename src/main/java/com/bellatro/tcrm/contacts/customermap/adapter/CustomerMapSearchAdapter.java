/*
 * Search results for the contact map. Each row shows a customer's full name and company address in
 * item_cusmap, and keeps the customer under R.id.tag_data for the click handler. setData swaps in
 * a new list and refreshes.
 */
package com.bellatro.tcrm.contacts.customermap.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.contacts.scenes.Customer;

import java.util.List;

/**
 * 联系人地图的搜索结果，与FirmMapSearchAdapter一样复用item_cusmap并隐藏底部操作栏
 */
public class CustomerMapSearchAdapter extends BaseAdapter {

	private List<Customer> customers;
	private Context context;

	public CustomerMapSearchAdapter(Context context, List<Customer> customers) {
		this.context = context;
		this.customers = customers;
	}

	/**
	 * The new list replaces the old one rather than being merged into it.
	 */
	public void setData(List<Customer> customerList) {
		this.customers = customerList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return customers.size();
	}

	@Override
	public Customer getItem(int position) {
		return customers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Customer customer = getItem(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_cusmap, null);
			holder.cusName = (TextView) convertView.findViewById(R.id.cusName);
			holder.cusAddress = (TextView) convertView.findViewById(R.id.cusAddress);
			holder.bottom_layout = convertView.findViewById(R.id.bottom_layout);
			// Hidden once when the row is inflated. Nothing here shows it again, so recycled rows
			// keep it hidden.
			holder.bottom_layout.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rewritten on every bind, so a recycled row always points to the customer it now shows.
		convertView.setTag(R.id.tag_data, customer);
		holder.cusName.setText(customer.getFullName());
		holder.cusAddress.setText(customer.getCompanyAddress());
		return convertView;
	}

	class ViewHolder {
		TextView cusName;
		TextView cusAddress;
		View bottom_layout;
	}
}
