/*
 * Shows completed instructions the user received, one row each, with sender, content, creation
 * time, an unread marker and a completion badge. The badge and the colored side line are green
 * when the instruction finished by its deadline and orange when it finished late. setData swaps in
 * a new list and triggers a redraw.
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

public class MyRecvDoneAdapter extends BaseAdapter {
	Context context;
	ArrayList<Instruct> instructs;

	public MyRecvDoneAdapter(Context _context, ArrayList<Instruct> _instructs) {
		this.context = _context;
		this.instructs = _instructs;
	}

	/**
	 * Stores the new list reference without copying it, then asks the list view to rebind every
	 * row.
	 */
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
		// A fresh row is inflated on each call and convertView is not used, so every row gets its
		// own new holder.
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

		vh.sender.setText(iu.getCreateUserName());

		vh.content.setText(iu.getContent());

		// The prefix reads "Created at ".
		vh.createTime.setText("创建于 " + DateUtil.convertDateToFormat(iu.getCreateTime()));
		
		// The marker is hidden only when isRead is exactly 1; any other value shows it.
		if(iu.getIsRead() == 1){
			vh.read.setVisibility(View.GONE);
		}else{
			vh.read.setVisibility(View.VISIBLE);
		}
		
		// Finishing exactly at the deadline counts as on time. End 1000 with finish 1000 gives the
		// green "completed normally" badge, while finish 1001 gives the orange "completed late"
		// one.
		if (iu.getFinishTime() <= iu.getEndTime()) {
			// 正常完成
			vh.vline.setBackgroundColor(context.getResources().getColor(R.color.stroke_green));
			vh.state.setTextColor(context.getResources().getColor(R.color.stroke_green));
			// View.setBackground needs API 16, which is why this method carries the NewApi
			// suppression.
			vh.state.setBackground(context.getResources().getDrawable(R.drawable.btn_stroke_green_shape));
			vh.state.setText("正常完成");
		} else {
			// 过期完成
			vh.vline.setBackgroundColor(context.getResources().getColor(R.color.stroke_orange));
			vh.state.setTextColor(context.getResources().getColor(R.color.stroke_orange));
			vh.state.setBackground(context.getResources().getDrawable(R.drawable.btn_stroke_orange_shape));
			vh.state.setText("过期完成");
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
