/*
 * Binds each Member of a caller-owned list to a CheckedTextView, drawing its check from
 * Member.isChecked. getCheckedMember collects the flagged members in list order. The adapter never
 * changes the flag itself.
 */
package com.bellatro.tcrm.task.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.contacts.scenes.Member;

import java.util.ArrayList;

/**
 * 任务执行人选择列表。Each row is a CheckedTextView tagged with its Member; the click listener set
 * by the screen toggles it and writes Member.isChecked.
 */
public class TaskExecutorAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Member> mMembers;
	private View.OnClickListener mCheckListener;

	public TaskExecutorAdapter(Context context, ArrayList<Member> members) {
		mContext = context;
		mMembers = members;
	}

	public void setCheckListener(View.OnClickListener checkListener) {
		mCheckListener = checkListener;
	}

	/** 已选中的执行人 */
	public ArrayList<Member> getCheckedMember() {
		// Builds a new list on each call; it is empty when no member is flagged.
		ArrayList<Member> checked = new ArrayList<Member>();
		for (Member member : mMembers) {
			if (member.isChecked) {
				checked.add(member);
			}
		}
		return checked;
	}

	@Override
	public int getCount() {
		return mMembers.size();
	}

	@Override
	public Member getItem(int position) {
		return mMembers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_task_executor, null);
		}
		// Looked up on every bind, since no holder is kept.
		CheckedTextView checkedTV = (CheckedTextView) convertView.findViewById(R.id.ctv_executor);
		Member member = getItem(position);
		checkedTV.setText(member.getName());
		checkedTV.setChecked(member.isChecked);
		checkedTV.setTag(member);
		// Set again on each bind, so rows drawn before setCheckListener keep the listener they had
		// until they are rebound.
		checkedTV.setOnClickListener(mCheckListener);
		return convertView;
	}
}
