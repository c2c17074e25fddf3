/*
 * Binds a person's call records to list rows and groups the rows by calendar day. getView reuses
 * or inflates a row with a Holder and clears reused views. It then compares the row's time with
 * the previous row's time. A new day gets showLongLine, which shows the date and clears the
 * divider's padding; a same-day row gets showShortLine, which hides the date and pads the divider.
 * The grouping assumes that same-day records sit next to each other in the list.
 */
package com.bellatro.tcrm.phonecall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.phonecall.model.CallRecordDetailForPersonModel;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.DisplayUtil;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.StringUtils;

import java.util.List;

public class CallRecordDetailAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference and read on every getView, so after changing it the owner must call
	 * notifyDataSetChanged for the rows to update.
	 */
	private List<CallRecordDetailForPersonModel> list;
	private long beforeDate;

	public CallRecordDetailAdapter(Context context,
			List<CallRecordDetailForPersonModel> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CallRecordDetailForPersonModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder viewHolder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.call_record_detail_item, null);
			viewHolder = new Holder();
			viewHolder.dateTv = (TextView) convertView.findViewById(R.id.date_tv);
			viewHolder.startTimeTv = (TextView) convertView.findViewById(R.id.start_time_tv);
			viewHolder.timeDurationTv = (TextView) convertView.findViewById(R.id.time_duration_tv);
			viewHolder.longLine = convertView.findViewById(R.id.long_line);
			// The Holder is stored in the row view's tag, so the four view lookups run only when a
			// row view is first inflated.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (Holder) convertView.getTag();
			// A reused row still carries the previous item's texts and divider padding. Without
			// this reset, a record with neither a start nor a create time would show the old date
			// and clock time. Visibility and text colour need no reset because both show methods
			// set them on every bind.
			cleanHolder(viewHolder);
		}

		CallRecordDetailForPersonModel item = getItem(position);
		
		// The listener does nothing, but setting it makes the row view clickable, so taps are
		// taken by the row itself.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// The start time decides the day, and the create time is the fallback when there is no
		// start time.
		long time;
		if (item.getStartTime()==null) {
			 time=item.getCreateTime();
		}else {
			time=item.getStartTime();
		}
		// Example: if the row above started at 18:00 and this row at 09:30 on the same date, the
		// short form is used. A different date, or position 0, gives the long form with the date
		// shown.
		if (position>=1) {
			CallRecordDetailForPersonModel itemBefore=getItem(position-1);
			long timeBefore;
			if (itemBefore.getStartTime()==null) {
				timeBefore=itemBefore.getCreateTime();
			}else {
				timeBefore=itemBefore.getStartTime();
			}
			
			if(DateUtil.isSameDay(timeBefore,time)){
				showShortLine(viewHolder,item);
			}else{
				showLongLine(viewHolder,item);
			}
		} else {
			showLongLine(viewHolder,item);
		}
		
		return convertView;
	}

	
	/**
	 * Opens a day group: the date is visible and the divider padding is zero. With no start time,
	 * the create time fills the date and clock fields and the duration cell gets a fixed red
	 * label. Otherwise the start time and duration fill them, in black.
	 */
	private void showLongLine(Holder viewHolder, CallRecordDetailForPersonModel item) {
		viewHolder.dateTv.setVisibility(View.VISIBLE);
		viewHolder.longLine.setPadding(0, 0, 0, 0);
		if(StringUtils.isEmpty(item.getStartTime())){
			if(!StringUtils.isEmpty(item.getCreateTime())){
				viewHolder.dateTv.setText(DateUtil.getDateDetail(item.getCreateTime()));
				viewHolder.startTimeTv.setText(DateUtil.formatToHourAndMinute(item.getCreateTime()));
			}
			viewHolder.timeDurationTv.setText("未接通");
			viewHolder.timeDurationTv.setTextColor(context.getResources().getColor(R.color.red));
		}else{
			viewHolder.timeDurationTv.setTextColor(context.getResources().getColor(R.color.black));
			viewHolder.dateTv.setText(DateUtil.getDateDetail(item.getStartTime()));
			viewHolder.startTimeTv.setText(DateUtil.formatToHourAndMinute(item.getStartTime()));
			if(!StringUtils.isEmpty(item.getCallDuration())){
				viewHolder.timeDurationTv.setText(DateUtil.formatTimeDuration(item.getCallDuration()));
			}
		}
	}

	/**
	 * Continues a day group with the same fields as showLongLine. The date is INVISIBLE, which
	 * keeps its space so the columns stay aligned, and the divider gets a left padding from
	 * DisplayUtil.dip2px(45.0F).
	 */
	private void showShortLine(Holder viewHolder,CallRecordDetailForPersonModel item) {
		viewHolder.dateTv.setVisibility(View.INVISIBLE);
		int left=DisplayUtil.dip2px(45.0F);
		Logger.d("kami", "left = "+left);
		viewHolder.longLine.setPadding(left, 0, 0, 0);
		
		if(StringUtils.isEmpty(item.getStartTime())){
			if(!StringUtils.isEmpty(item.getCreateTime())){
				viewHolder.dateTv.setText(DateUtil.getDateDetail(item.getCreateTime()));
				viewHolder.startTimeTv.setText(DateUtil.formatToHourAndMinute(item.getCreateTime()));
			}
			viewHolder.timeDurationTv.setText("未接通");
			viewHolder.timeDurationTv.setTextColor(context.getResources().getColor(R.color.red));
		}else{
			viewHolder.timeDurationTv.setTextColor(context.getResources().getColor(R.color.black));
			viewHolder.dateTv.setText(DateUtil.getDateDetail(item.getStartTime()));
			viewHolder.startTimeTv.setText(DateUtil.formatToHourAndMinute(item.getStartTime()));
			if(!StringUtils.isEmpty(item.getCallDuration())){
				viewHolder.timeDurationTv.setText(DateUtil.formatTimeDuration(item.getCallDuration()));
			}
		}
	}

	private void cleanHolder(Holder viewHolder) {
		viewHolder.dateTv.setText("");
		viewHolder.longLine.setPadding(0, 0, 0, 0);
		viewHolder.startTimeTv.setText("");
		viewHolder.timeDurationTv.setText("");
	}
	
	private class Holder {
		TextView dateTv;
		TextView startTimeTv;
		TextView timeDurationTv;
		View longLine;
	}
	
}
