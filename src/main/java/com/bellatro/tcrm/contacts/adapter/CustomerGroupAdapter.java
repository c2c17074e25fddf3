/*
 * Plain list of Dict entries that shows each entry's name from item_group_list. The list passed in
 * is held as given, and the fields are protected so CustomerGroupListAdapter can reuse them.
 */
package com.bellatro.tcrm.contacts.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.biz.scenes.Dict;

import java.util.List;

/**
 * 客户分组（字典类型8）列表
 */
public class CustomerGroupAdapter extends BaseAdapter {

	protected Context mContext;
	protected List<Dict> mDicts;

	public CustomerGroupAdapter(Context context, List<Dict> dicts) {
		mContext = context;
		mDicts = dicts;
	}

	@Override
	public int getCount() {
		return mDicts.size();
	}

	@Override
	public Dict getItem(int position) {
		return mDicts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids follow the list order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Views are recycled without a holder, so findViewById runs on every bind.
			convertView = View.inflate(mContext, R.layout.item_group_list, null);
		}
		TextView nameTv = (TextView) convertView.findViewById(R.id.group_name);
		nameTv.setText(getItem(position).getName());
		return convertView;
	}
}
