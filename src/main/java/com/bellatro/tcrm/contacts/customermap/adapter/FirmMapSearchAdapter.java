/*
 * Shows search results as Firm rows with company name and address. It reuses the item_cusmap
 * layout, hides the bottom action area and sets no distance text. setData swaps in a new list and
 * redraws. Each row carries its Firm under tag_data, so a click handler holding the view can get
 * the firm back.
 */
package com.bellatro.tcrm.contacts.customermap.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.firm.scenes.Firm;

import java.util.List;

public class FirmMapSearchAdapter extends BaseAdapter {

	private List<Firm> firms;
	private Context context;

	public FirmMapSearchAdapter(Context context, List<Firm> firms) {
		this.context = context;
		this.firms = firms;
	}

	/**
	 * getCount calls size() on this list, so it must not be null.
	 */
	public void setData(List<Firm> customerList) {
		this.firms = customerList;
		notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		return firms.size();
	}

	@Override
	public Firm getItem(int position) {
		return firms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Firm firm = getItem(position);
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_cusmap, null);
			holder.cusName = (TextView)convertView.findViewById(R.id.cusName);
			holder.cusAddress = (TextView)convertView.findViewById(R.id.cusAddress);
			holder.cusRange = (TextView)convertView.findViewById(R.id.cusRange);
			holder.bottom_layout = convertView.findViewById(R.id.bottom_layout);
			// Hidden once when the row is inflated. Nothing in this adapter shows it again, so
			// recycled rows stay collapsed.
			holder.bottom_layout.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		convertView.setTag(R.id.tag_data, firm);
        holder.cusName.setText(firm.getCompanyName());
        holder.cusAddress.setText(firm.getCompanyAddress());
		return convertView;
	}

	class ViewHolder {
		TextView cusName;
		TextView cusAddress;
		TextView cusRange;

		View bottom_layout;
	}
}
