/*
 * Shows tasks in a sticky-header list grouped by the local calendar day of each task's time.
 * getHeaderId turns a task time into the millisecond value of that day's midnight, so adjacent
 * tasks on one day share a header. The header title comes from DateUtil. Each row shows the time,
 * the description and any related business, with a checkbox for completion status "1". Clicking
 * the checkbox updates the task, redraws the list and saves the task through TaskScene. The task
 * list is held by reference, and its order decides both row order and which rows fall under one
 * header.
 */
package com.bellatro.tcrm.schedule.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.task.scenes.Task;
import com.bellatro.tcrm.task.scenes.TaskScene;
import com.bellatro.tcrm.utils.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class AllScheduleListAdapter extends BaseAdapter implements StickyListHeadersAdapter{
	private Context mContext;
	private List<Task> mList;

	private int mGrayColor;
	private int mBlackColor;

	public AllScheduleListAdapter(Context mContext, List<Task> mList) {
		this.mContext = mContext;
		this.mList = mList;
		
		Resources resources = mContext.getResources();
		mGrayColor = resources.getColor(R.color.gray_A4A4A4);
		mBlackColor = resources.getColor(R.color.gray_333333);
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Task getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TaskHolder taskHolder;
		if (convertView == null) {
			taskHolder = new TaskHolder();
			convertView = View.inflate(mContext, R.layout.item_task_event, null);
			taskHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.task_check);
			taskHolder.mTvDate = (TextView) convertView.findViewById(R.id.task_date);
			taskHolder.mTvDesc = (TextView) convertView.findViewById(R.id.task_desc);
			taskHolder.mTvBiz = (TextView) convertView.findViewById(R.id.task_biz);
			
			convertView.setTag(taskHolder);
		} else {
			taskHolder = (TaskHolder) convertView.getTag();
		}
		
		taskHolder.bind(position);
		return convertView;
	}
	
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderHolder headerHolder;
		if (convertView == null) {
			headerHolder = new HeaderHolder();
			convertView = View.inflate(mContext, R.layout.item_task_header_title, null);
			headerHolder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			
			convertView.setTag(headerHolder);
		} else {
			headerHolder = (HeaderHolder) convertView.getTag();
		}
		
		headerHolder.bind(position);
		return convertView;
	}
	
	@Override
	public long getHeaderId(int position) {
        // For example, tasks at 09:10 and at 14:35 on the same day both reduce to that day's
        // 00:00:00.000 in the default time zone, so they get the same header id.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(getItem(position).getTaskTime()));
        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH);
        int d = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(y, m, d, 0, 0, 0);
        // set(y, m, d, h, min, s) leaves the millisecond field taken from the current time.
        // Without this line, two tasks on one day could get ids that differ by up to 999.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime().getTime();
	}

	private class HeaderHolder {
		private TextView mTvTitle;
		
		public void bind(int position) {
			final Task task = getItem(position);
			mTvTitle.setText(DateUtil.formatDateAndWeek(task.getTaskTime()));
		}
	}
	
	private class TaskHolder {
		private CheckBox mCheckBox;
		private TextView mTvDate;
		private TextView mTvDesc;
		private TextView mTvBiz;
		
		public void bind(int position) {
			final Task task = getItem(position);
			long time = task.getTaskTime();
			// Shows the hour without padding and the minutes as two digits, such as 9:05. The date
			// itself appears only in the header.
			String format = "k:mm";
			CharSequence str = DateFormat.format(format, time);
			mTvDate.setText(str.toString());
			mTvDesc.setText(task.getTaskDesc());
			
			final Biz relatedBiz = task.getRelatedBiz();
			if (relatedBiz != null) {
				mTvBiz.setVisibility(View.VISIBLE);
				mTvBiz.setText("业务：" + relatedBiz.getName());
			} else {
				mTvBiz.setVisibility(View.GONE);
			}

			// The task is stored on the checkbox so the shared listener acts on the row's current
			// task even after the row is recycled.
			mCheckBox.setTag(task);
			mCheckBox.setOnClickListener(taskStatusChangeClickListener);
			// Status "1" means complete, which turns the row gray and strikes through the
			// description. Any other value, including "0", is drawn in black.
			if (task.getCompleteStatus().equals("1")) {
				setTextViewStyle(mTvDate, mGrayColor, Paint.ANTI_ALIAS_FLAG);
				setTextViewStyle(mTvDesc, mGrayColor, Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
				setTextViewStyle(mTvBiz, mGrayColor, Paint.ANTI_ALIAS_FLAG);
			} else {
				setTextViewStyle(mTvDate, mBlackColor, Paint.ANTI_ALIAS_FLAG);
				setTextViewStyle(mTvDesc, mBlackColor, Paint.ANTI_ALIAS_FLAG);
				setTextViewStyle(mTvBiz, mBlackColor, Paint.ANTI_ALIAS_FLAG);
			}
			mCheckBox.setChecked(task.getCompleteStatus().equals("1"));
		}
	}

	private void setTextViewStyle(TextView textView, int textColor, int flag) {
		textView.setTextColor(textColor);
		// setFlags replaces every paint flag, so the incomplete branch also removes a
		// strike-through left over on a recycled row.
		textView.getPaint().setFlags(flag);
		textView.invalidate();
	}
	
	private View.OnClickListener taskStatusChangeClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			CheckBox checkBox = (CheckBox) v;
			boolean isChecked = checkBox.isChecked();
			final Task task = (Task) checkBox.getTag();
			task.setCompleteStatus(isChecked ? "1" : "0");
			// Notifying first restyles the row at once. Saving through TaskScene follows on the
			// same click.
			AllScheduleListAdapter.this.notifyDataSetChanged();
			
			TaskScene.getInstance(mContext).updateTask(task);
		}
	};
}
