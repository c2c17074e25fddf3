/*
 * Shows unfinished instructions the user sent, with content, creation time and a state badge; the
 * sender, the side line and the unread marker are hidden on every row. A row is "in progress"
 * while its end time is at or after the currentTime given with the data, and "expired" once that
 * time has passed. The time changes only through setData.
 */
package com.bellatro.tcrm.schedule.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.schedule.model.Instruct;
import com.bellatro.tcrm.utils.DateUtil;

import java.util.ArrayList;

public class MySendUnDoneAdapter extends BaseAdapter {
	Context context;
	ArrayList<Instruct> instructs;
	/**
	 * Reference time in the same unit as the instruction end times, shared by every row.
	 */
	long currentTime;

	public MySendUnDoneAdapter(Context _context,
			ArrayList<Instruct> _instructs, long ct) {
		this.context = _context;
		this.instructs = _instructs;
		this.currentTime = ct;
	}

	public void setData(ArrayList<Instruct> _instructs, long ct) {
		this.instructs = _instructs;
		this.currentTime = ct;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.instructs.size();
	}

	@Override
	public Instruct getItem(int index) {
		return this.instructs.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		// A fresh row is inflated on each call and convertView is not used.
		View view = View.inflate(context, R.layout.item_instruct, null);
		Instruct iu = getItem(index);

		InstructHolder vh;
		if (view != null) {
			vh = new InstructHolder();
			vh.sender = (TextView) view.findViewById(R.id.sender);
			vh.state = (TextView) view.findViewById(R.id.state);
			vh.content = (TextView) view.findViewById(R.id.content);
			vh.createTime = (TextView) view.findViewById(R.id.ctime);
			vh.read = (ImageView) view.findViewById(R.id.read);
			vh.vline = view.findViewById(R.id.vline);
			view.setTag(vh);
		} else {
			vh = (InstructHolder) view.getTag();
		}

		vh.vline.setVisibility(View.GONE);
		vh.sender.setVisibility(View.GONE);

		vh.content.setText(iu.getContent());

		vh.createTime.setText("创建于 "
				+ DateUtil.convertDateToFormat(iu.getCreateTime()));
		// The unread marker stays hidden whatever isRead holds.
		vh.read.setVisibility(View.GONE);
		// End 5000 with currentTime 5000 shows "in progress" on solid green; with currentTime 5001
		// it shows "expired" on solid orange.
		if (iu.getEndTime() >= currentTime) {
			vh.state.setTextColor(context.getResources().getColor(R.color.white));
			vh.state.setBackground(context.getResources().getDrawable(R.drawable.bg_solid_green_shape));
			vh.state.setText("执行中");
		} else {
			vh.state.setTextColor(context.getResources().getColor(R.color.white));
			vh.state.setBackground(context.getResources().getDrawable(R.drawable.bg_solid_orange_shape));
			vh.state.setText("已过期");
		}

		return view;
	}

	class InstructHolder {
		TextView sender;
		TextView state;
		TextView content;
		TextView createTime;
		ImageView read;
		View vline;
	}
}
