/*
 * Shows completed instructions the user sent, with content, creation time, an unread marker and a
 * completion badge. The sender name and the colored side line are hidden on every row. The badge
 * is orange when the finish time is past the deadline and green otherwise.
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

public class MySendDoneAdapter extends BaseAdapter {
	Context context;
	ArrayList<Instruct> instructs;

	public MySendDoneAdapter(Context _context, ArrayList<Instruct> _instructs) {
		this.context = _context;
		this.instructs = _instructs;
	}

	public void setData(ArrayList<Instruct> _instructs) {
		this.instructs = _instructs;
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

		// Both views are hidden on every bind, so they take no space in this list even though the
		// shared item layout contains them.
		vh.vline.setVisibility(View.GONE);
		vh.sender.setVisibility(View.GONE);

		vh.content.setText(iu.getContent());

		vh.createTime.setText("创建于 "
				+ DateUtil.convertDateToFormat(iu.getCreateTime()));
		if (iu.getIsRead() == 1) {
			vh.read.setVisibility(View.GONE);
		} else {
			vh.read.setVisibility(View.VISIBLE);
		}

		// Only a finish strictly after the deadline counts as late. End 1000 with finish 1000
		// falls to the green "completed normally" branch, and finish 1001 gives the orange
		// "completed late" badge, which matches the received-done list.
		if (iu.getEndTime() < iu.getFinishTime()) {
			// 过期完成
			vh.state.setTextColor(context.getResources().getColor(
					R.color.stroke_orange));
			vh.state.setBackground(context.getResources().getDrawable(
					R.drawable.btn_stroke_orange_shape));
			vh.state.setText("过期完成");
		} else {
			// 正常完成
			vh.state.setTextColor(context.getResources().getColor(
					R.color.stroke_green));
			vh.state.setBackground(context.getResources().getDrawable(
					R.drawable.btn_stroke_green_shape));
			vh.state.setText("正常完成");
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
