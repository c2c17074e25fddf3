/*
 * Shows follow-up types from a list of Dict entries as item_follow rows, each with an icon and the
 * entry's name. Rows are reused through a ViewHolder, and each row carries its Dict under tag_data
 * for click handling.
 */
package com.bellatro.tcrm.biz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Constants;
import com.bellatro.tcrm.biz.scenes.Dict;

import java.util.List;

/**
 * 跟进的适配器
 *
 */
public class popAdapter extends BaseAdapter {
	private List<Dict> follows;
	private Context context;
	

	public popAdapter(Context context, List<Dict> follows) {
		this.follows = follows;
		this.context = context;
	}

	@Override
	public int getCount() {
		return follows.size();
	}

	@Override
	public Dict getItem(int position) {
		return follows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_follow, null);
			viewHolder.icon = (ImageView)convertView.findViewById(R.id.follow_icon);
			viewHolder.followType = (TextView) convertView.findViewById(R.id.follow_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.followType.setText(follows.get(position).getName());
		// The icon is picked by position, so bizFollowImages needs at least as many entries as the
		// list, in the same order.
		viewHolder.icon.setBackgroundResource(Constants.bizFollowImages[position]);
		// Lets a click handler get the Dict for this row from the view itself.
		convertView.setTag(R.id.tag_data, follows.get(position));
		return convertView;
	}

	class ViewHolder {
		private ImageView icon;
		private TextView followType;


	}

}
