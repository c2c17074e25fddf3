/*
 * Shows a list of departments as dept_item rows, styling each by whether it is first, last or
 * both, and labelling it with its name followed by its member count in parentheses. Every row
 * shares one click listener, which finds the clicked row through a keyed position tag.
 */
package com.bellatro.tcrm.contacts.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.permission.model.Department;

import java.util.List;

public class TeamUserDeptAdapter extends BaseAdapter {

	private List<Department> list;
	private Context context;
	private View.OnClickListener deptItemOnClick;

	public TeamUserDeptAdapter(Context context, List<Department> list,
			View.OnClickListener deptItemOnClick) {
		this.context = context;
		this.list = list;
		this.deptItemOnClick = deptItemOnClick;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Department getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Department depart = getItem(position);
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.dept_item, null);
			holder = new Holder();
			holder.arrowIv = (ImageView) convertView.findViewById(R.id.arrow_iv);
			holder.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Example with three entries: position 0 has no arrow and light green text, 1 a green
		// arrow and light green text, 2 a gray arrow and green text; a single entry matches both
		// ends and gets no arrow with green text.
		if (position == 0 && position == list.size() - 1) {
			holder.arrowIv.setVisibility(View.GONE);
			holder.titleTv.setTextColor(context.getResources().getColor(
					R.color.text_green_color));
		} else if (position == 0) {
			holder.arrowIv.setVisibility(View.GONE);
			holder.titleTv.setTextColor(context.getResources().getColor(
					R.color.text_light_green_color));
		} else if (position == list.size() - 1) {
			holder.arrowIv.setVisibility(View.VISIBLE);
			holder.arrowIv.setImageResource(R.drawable.arrow_right_gray);
			holder.titleTv.setTextColor(context.getResources().getColor(
					R.color.text_green_color));
		} else {
			holder.arrowIv.setVisibility(View.VISIBLE);
			holder.arrowIv.setImageResource(R.drawable.arrow_right_green);
			holder.titleTv.setTextColor(context.getResources().getColor(
					R.color.text_light_green_color));
		}
		// Reads the count through getMember_count, producing a label such as name(12).
		holder.titleTv.setText(depart.deptName + "(" + depart.getMember_count()
				+ ")");
		// A keyed tag is stored apart from the Holder tag set with setTag(Object), so
		// deptItemOnClick can read the position without disturbing view reuse.
		convertView.setTag(R.id.title_tv, position);
		convertView.setOnClickListener(deptItemOnClick);
		return convertView;
	}

	private class Holder {
		TextView titleTv;
		ImageView arrowIv;
	}
}
