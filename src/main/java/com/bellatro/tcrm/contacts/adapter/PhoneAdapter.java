/*
 * Shows phone number strings, one per row from phone_item, for picking the number to call; getItem
 * returns the number itself.
 */
package com.bellatro.tcrm.contacts.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellatro.tcrm.R;

import java.util.List;

/**
 * 拨号时选择号码的列表
 */
public class PhoneAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mPhones;

	public PhoneAdapter(Context context, List<String> phones) {
		mContext = context;
		mPhones = phones;
	}

	@Override
	public int getCount() {
		return mPhones.size();
	}

	@Override
	public String getItem(int position) {
		return mPhones.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// No holder is used: the TextView is looked up on each bind, and recycled rows are
			// simply given the new number.
			convertView = View.inflate(mContext, R.layout.phone_item, null);
		}
		TextView phoneTv = (TextView) convertView.findViewById(R.id.phone_tv);
		phoneTv.setText(getItem(position));
		return convertView;
	}
}
