/*
 * Lists the users given an instruction and shows whether each one has read it and whether and when
 * they finished it. Finished users are marked on time or late by comparing their finish time with
 * the deadline passed to the constructor. Each row is rebuilt in full from its InstructUser, which
 * is needed because rows are recycled.
 */
package com.bellatro.tcrm.schedule.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.schedule.model.InstructUser;
import com.bellatro.tcrm.utils.DateUtil;

import java.util.ArrayList;

public class ExecutorsAdapter extends BaseAdapter {

	/**
	 * The deadline, compared directly with each user's finish time, so both must use the same time
	 * unit.
	 */
	long endTime;
	ArrayList<InstructUser> instructers;
	Context context;
	
	public ExecutorsAdapter(Context context,ArrayList<InstructUser> instructers,long endTime)
	{
		this.context = context;
		this.instructers = instructers;
		this.endTime = endTime;
	}
	
	@Override
	public int getCount() {
		return instructers.size();
	}

	@Override
	public InstructUser getItem(int position) {
		return instructers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * setBackground needs a newer API level than some targets, hence the lint suppression.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		InstructUser user = getItem(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_executor, null);
			holder.isread = (TextView) convertView.findViewById(R.id.isread);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.state = (TextView) convertView.findViewById(R.id.state);
			holder.finishTime = (TextView) convertView.findViewById(R.id.finishTime);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only an isread value of exactly 1 counts as read; any other value shows the red unread
		// badge.
		if(user.getIsread()==1)
		{
			holder.isread.setBackground(context.getResources().getDrawable(R.drawable.btn_stroke_shape));
			holder.isread.setTextColor(context.getResources().getColor(R.color.gray));
			holder.isread.setText("已读");
		}
		else{
			holder.isread.setBackground(context.getResources().getDrawable(R.drawable.btn_stroke_red_shape));
			holder.isread.setTextColor(context.getResources().getColor(R.color.red_stroke));
			holder.isread.setText("未读");
		}
		holder.name.setText(user.getUserName());
		if(user.getFinish()==1)
		{
			// A finish time equal to the deadline counts as on time. With endTime 1000, a finish
			// at 1000 is normal and a finish at 1001 is late.
			if(user.getFinishTime()<=endTime)
			{
				holder.state.setTextColor(context.getResources().getColor(R.color.stroke_green));
				holder.state.setText("正常完成");
			}
			else
			{
				holder.state.setTextColor(context.getResources().getColor(R.color.stroke_orange));
				holder.state.setText("过期完成");
			}
			holder.finishTime.setText(DateUtil.formatToMonthAndMinute(user.getFinishTime()));
		}
		else
		{
			holder.state.setTextColor(context.getResources().getColor(R.color.gray));
			// Cleared explicitly so a recycled row does not keep the finish time of another user.
			holder.finishTime.setText("");
			holder.state.setText("未完成");
		}
		return convertView;
	}
	
	class ViewHolder
	{
		TextView isread;
		TextView name;
		TextView state;
		TextView finishTime;
	}
	
}
