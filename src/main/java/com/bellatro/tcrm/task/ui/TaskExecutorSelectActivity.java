/*
 * Lets the user pick task executors from a list of members passed in through the intent, then
 * returns the picked members to the caller. Each row toggles a member's isChecked flag. The
 * header's right button shows how many members the adapter reports as checked. Confirming returns
 * those members under the same extra key that brought the list in.
 */
package com.bellatro.tcrm.task.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.task.adapter.TaskExecutorAdapter;
import com.bellatro.tcrm.utils.ToastUtil;

import java.util.ArrayList;

public class TaskExecutorSelectActivity extends BaseActivity {

	public static final String EXTRA_LIST_MEMBERS = "extra_list_members";

	public ListView mListView;

	public TaskExecutorAdapter mAdapter;

	public ArrayList<Member> mMembers = new ArrayList<Member>();

	public ContactsScene mContactsScene;
	
	@Override
	protected int getLayoutResource() {
		return R.layout.activity_task_executor_select;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This replaces the empty list the field starts with. A missing or empty extra ends the
		// screen at once, and the return stops init from running on a finishing activity.
		mMembers = getIntent().getParcelableArrayListExtra(EXTRA_LIST_MEMBERS);
		if (mMembers == null || mMembers.isEmpty()) {
			ToastUtil.makeText(this, "无法选择执行人");
			finish();
			return;
		}
		init();
	}

	public void init() {
		initView();
		setHeaderTitle("执行人");
		setHeaderLeftButtonAsBack();
		mContactsScene = ContactsScene.getInstance(this);
		mAdapter = new TaskExecutorAdapter(this, mMembers);
		mAdapter.setCheckListener(checkListener);
		mListView.setAdapter(mAdapter);
		// The label starts at whatever count the adapter reports for the incoming list.
		setHeaderRightButton("确定(" + mAdapter.getCheckedMember().size() + ")");
	}

	public void initView() {
		mListView = (ListView) findViewById(R.id.list_view);
	}

	/**
	 * Rows must be CheckedTextViews tagged with their Member. The view is toggled first, and its
	 * new state is then copied into member.isChecked so the adapter's checked count matches what
	 * is on screen.
	 */
	public View.OnClickListener checkListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v instanceof CheckedTextView) {
				CheckedTextView checkedTV = (CheckedTextView) v;
				checkedTV.toggle();
				Object obj = checkedTV.getTag();
				if (obj != null && obj instanceof Member) {
					Member member = (Member) obj;
					member.isChecked = checkedTV.isChecked();
					setHeaderRightButton("确定(" + mAdapter.getCheckedMember().size() + ")");
				}
			}
		}
	};

	@Override
	protected void onHeaderRightClick() {
		// With nothing checked, a tip is shown and the screen stays open.
		if(mAdapter.getCheckedMember().size() <= 0){
			ToastUtil.makeText(this, R.string.select_task_executor_tips);
		}else{
			Intent intent = new Intent();
			// The result uses the input key, so callers read the picked members back under
			// EXTRA_LIST_MEMBERS.
			intent.putParcelableArrayListExtra(EXTRA_LIST_MEMBERS, mAdapter.getCheckedMember());
			setResult(RESULT_OK, intent);
			finishWithSlide();
		}
	}
	
	
}
