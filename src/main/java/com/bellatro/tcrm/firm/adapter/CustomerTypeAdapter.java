/*
 * Supplies list rows for FirmType entries, showing each type name and giving every row the same
 * click listener. The row position is stored as a tag under R.id.text1, so the shared listener can
 * tell which row was clicked.
 */
package com.bellatro.tcrm.firm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.firm.ui.FirmType;

import java.util.List;

/**
 * 选择联系人类型的列表，点击行时由listener从R.id.text1标签取出行号
 */
public class CustomerTypeAdapter extends BaseAdapter {

	private Context context;
	private List<FirmType> list;
	private View.OnClickListener listener;

	public CustomerTypeAdapter(Context context, List<FirmType> list, View.OnClickListener listener) {
		this.context = context;
		this.list = list;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public FirmType getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled view is passed in. Reused rows have their
			// text, tag and listener set again below, so no state from a previous position
			// remains.
			convertView = View.inflate(context, R.layout.customer_type_item, null);
		}
		TextView nameTv = (TextView) convertView.findViewById(R.id.text1);
		nameTv.setText(getItem(position).getTypeName());
		// The tag is set on the row itself, not on the TextView, so the listener must read it from
		// the clicked row view.
		convertView.setTag(R.id.text1, position);
		convertView.setOnClickListener(listener);
		return convertView;
	}
}
