/*
 * Shows tasks from two caller-owned lists as a single list, mapping positions past the unfinished
 * list into the completed list. Ticking a task's check box writes "1" or "0" into that Task,
 * redraws, and hands the task to the listener. A row's gray color and strike-through follow the
 * same status. Read-only mode disables the box, and completed rows are counted only after
 * showCompleteTask.
 */
package com.bellatro.tcrm.task.adapter;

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
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.task.scenes.Task;

import java.util.ArrayList;

/**
 * 业务任务列表：先列出未完成的任务，已完成的任务在 showCompleteTask() 之后接在后面显示。
 * Both lists belong to the caller and are refilled there; a row's id is its position, which for
 * the unfinished rows is the index in the unfinished list.
 */
public class TaskAdapter extends BaseAdapter {

	/** 任务完成状态切换回调 */
	public interface CompleteTaskListener {
		void listen(Task task);
	}

	private static final String DATE_PATTERN = "yyyy-MM-dd kk:mm";

	private Context mContext;
	private ArrayList<Task> mNoCompletedTasks;
	private ArrayList<Task> mCompletedTasks;
	/**
	 * Only showCompleteTask sets this, and nothing in the adapter clears it again.
	 */
	private boolean mShowCompleted;
	private boolean mIsOnlyLook;
	private CompleteTaskListener mListener;
	private ContactsScene mContactsScene;

	private int mGrayColor;
	private int mBlackColor;

	public TaskAdapter(Context context, ArrayList<Task> noCompletedTasks, ArrayList<Task> completedTasks) {
		mContext = context;
		mNoCompletedTasks = noCompletedTasks;
		mCompletedTasks = completedTasks;
		mContactsScene = ContactsScene.getInstance(context);
		Resources resources = context.getResources();
		mGrayColor = resources.getColor(R.color.gray_A4A4A4);
		mBlackColor = resources.getColor(R.color.gray_333333);
	}

	/** 只读时不能切换完成状态 */
	public void setOnlyLook(boolean isOnlyLook) {
		mIsOnlyLook = isOnlyLook;
	}

	public void setCompleteTaskListener(CompleteTaskListener listener) {
		mListener = listener;
	}

	/** 展开已完成的任务 */
	public void showCompleteTask() {
		mShowCompleted = true;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// With 3 unfinished and 2 completed tasks this returns 3 before showCompleteTask and 5
		// after.
		return mNoCompletedTasks.size() + (mShowCompleted ? mCompletedTasks.size() : 0);
	}

	@Override
	public Task getItem(int position) {
		int size = mNoCompletedTasks.size();
		// With 3 unfinished tasks, position 4 maps to completed index 4 - 3 = 1.
		return position < size ? mNoCompletedTasks.get(position) : mCompletedTasks.get(position - size);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_task, null);
			holder.check = (CheckBox) convertView.findViewById(R.id.task_check);
			holder.desc = (TextView) convertView.findViewById(R.id.task_desc);
			holder.date = (TextView) convertView.findViewById(R.id.task_date);
			holder.executor = (TextView) convertView.findViewById(R.id.task_executor);
			// Keeps row clicks going to the ListView while the box stays clickable.
			holder.check.setFocusable(false);
			// One listener serves all rows; it finds its task through the box's tag, which getView
			// resets on each bind because recycled boxes move between tasks.
			holder.check.setOnClickListener(completeClickListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Task task = getItem(position);
		// Any status other than "1", including null, is drawn as unfinished.
		boolean completed = "1".equals(task.getCompleteStatus());
		holder.desc.setText(task.getTaskDesc());
		holder.date.setText(DateFormat.format(DATE_PATTERN, task.getTaskTime()).toString());
		holder.executor.setText(mContactsScene.getMultipleNameText(task.getExecutorId()));
		holder.check.setTag(task);
		holder.check.setChecked(completed);
		// In read-only mode the box still shows the status but cannot be tapped.
		holder.check.setEnabled(!mIsOnlyLook);
		int color = completed ? mGrayColor : mBlackColor;
		holder.desc.setTextColor(color);
		holder.date.setTextColor(color);
		holder.executor.setTextColor(color);
		// Flags are set on every bind because a recycled TextView keeps the previous row's
		// strike-through.
		holder.desc.getPaint().setFlags(completed ? Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG : Paint.ANTI_ALIAS_FLAG);
		holder.desc.invalidate();

		// Stored under a keyed tag because the plain tag already holds the ViewHolder.
		convertView.setTag(R.id.tag_data, task);
		return convertView;
	}

	private final View.OnClickListener completeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CheckBox checkBox = (CheckBox) v;
			Task task = (Task) checkBox.getTag();
			// The click has already toggled the box, so isChecked is the new state; the task stays
			// in whichever list holds it, and only its drawing changes.
			task.setCompleteStatus(checkBox.isChecked() ? "1" : "0");
			notifyDataSetChanged();
			if (mListener != null) {
				mListener.listen(task);
			}
		}
	};

	private static class ViewHolder {
		CheckBox check;
		TextView desc;
		TextView date;
		TextView executor;
	}
}
