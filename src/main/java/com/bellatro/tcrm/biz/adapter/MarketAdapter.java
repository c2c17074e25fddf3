/*
 * Shows each Dict by its name in a single-TextView row, such as for a spinner list; mdicts must
 * not be null, since getCount calls size on it directly.
 */
package com.bellatro.tcrm.biz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.biz.scenes.Dict;

import java.util.List;

public class MarketAdapter extends BaseAdapter {

	private List<Dict> mdicts;
	private LayoutInflater mInflater;
	private Context mContext;

	public MarketAdapter(Context context, List<Dict> dicts) {
		this.mContext = context;
		this.mdicts = dicts;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mdicts.size();
	}

	@Override
	public Dict getItem(int position) {
		return mdicts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text;
		// The row layout's root is itself the TextView, so a recycled view is cast and reused as
		// is; the Dict is stored as its tag so that handlers can read it back.
		if (convertView == null) {
			text = (TextView) mInflater.inflate(
					R.layout.biz_state_spinner_row, parent, false);
		} else {
			text = (TextView) convertView;
		}
		Dict dict = getItem(position);
		text.setText(dict.getName());
		text.setTag(dict);
		return text;
	}

}
