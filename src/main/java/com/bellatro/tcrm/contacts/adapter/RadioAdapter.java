/*
 * Adapter for the option rows of a custom field, each showing a label and a check mark from
 * isSelected. The adapter never changes a selection itself. For check marks to change, the
 * listener has to update the items and call notifyDataSetChanged so getView runs again.
 */
package com.bellatro.tcrm.contacts.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.contacts.scenes.FieldItemDomain;

import java.util.List;

/**
 * 自定义字段的单选/多选列表，点击行时由listener从R.id.text1标签取出选项
 */
public class RadioAdapter extends BaseAdapter {

	private Context mContext;
	private List<FieldItemDomain> mItems;
	private View.OnClickListener mListener;

	public RadioAdapter(Context context, List<FieldItemDomain> items, View.OnClickListener listener) {
		mContext = context;
		mItems = items;
		mListener = listener;
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public FieldItemDomain getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.customer_edit_radio_choose_item, null);
			holder = new Holder();
			holder.labelTv = (TextView) convertView.findViewById(R.id.radio_label_tv);
			holder.checkIv = (ImageView) convertView.findViewById(R.id.radio_check_iv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		FieldItemDomain item = getItem(position);
		holder.labelTv.setText(item.getLabel());
		holder.checkIv.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
		// The keyed tag sits beside the holder in the plain tag, so both survive recycling. It is
		// rewritten on every bind to point at the current item.
		convertView.setTag(R.id.text1, item);
		convertView.setOnClickListener(mListener);
		return convertView;
	}

	private class Holder {
		TextView labelTv;
		ImageView checkIv;
	}
}
