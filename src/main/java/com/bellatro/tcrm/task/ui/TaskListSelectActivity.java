/*
 * Lets the user pick one task list of a business and returns it to the caller as EXTRA_TASK_LIST
 * with RESULT_OK. The business comes from EXTRA_BIZ, and without it the activity finishes at once.
 * showTaskList builds one row per list showing the completed count, the total and a percentage,
 * and each row carries its TaskList as a tag that the click listener reads. The header button
 * opens CreateTaskListActivity. When CREATE_TASK_LISTE_EVENT arrives on the bus, the list carried
 * by that event is returned the same way.
 */
package com.bellatro.tcrm.task.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.permission.scene.PermissionFunc;
import com.bellatro.tcrm.task.scenes.Task;
import com.bellatro.tcrm.task.scenes.TaskList;
import com.bellatro.tcrm.task.scenes.TaskScene;
import com.bellatro.tcrm.utils.DisplayUtil;
import com.bellatro.tcrm.utils.StringUtils;
import com.squareup.otto.Subscribe;

import java.util.List;

public class TaskListSelectActivity extends BaseActivity {
	public static final String EXTRA_BIZ = "extra_biz";
	public static final String EXTRA_TASK_LIST = "extra_task_list";
	
	private LinearLayout mTaskListContainer;
	private TextView mTvEmpty;
	private ScrollView mScrollView;
	
	private Biz mBiz;
	private TaskScene mTaskScene;
	@Override
	protected int getLayoutResource() {
		return R.layout.activity_task_list_select;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration happens before the null check, so the unregister in onDestroy also matches
		// the early-finish path.
		NoteApplication.bus.register(this);
		final Intent intent = getIntent();
		mBiz = intent.getParcelableExtra(EXTRA_BIZ);
		if(mBiz == null){
			finishWithSlide();
			return;
		}
		
		mTaskScene = TaskScene.getInstance(this);
		initView();
	}
	
	private void initView() {
		setHeaderTitle(R.string.task_list);
		setHeaderLeftButtonAsBack();
		setHeaderRightButton(R.string.new_button);
		mScrollView = (ScrollView)findViewById(R.id.scroll_view);
		mTvEmpty = (TextView)findViewById(R.id.tv_empty);
		showTaskList();
	}
	
	private void showTaskList(){
		// The container is created once and reused, and its rows are rebuilt on every call.
		if(mTaskListContainer == null){
			mTaskListContainer = new LinearLayout(this);
			final ViewGroup.LayoutParams lpContainer = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mTaskListContainer.setLayoutParams(lpContainer);
			mTaskListContainer.setPadding(0, 0, 0, DisplayUtil.dip2px(12.0F));
			mTaskListContainer.setOrientation(LinearLayout.VERTICAL);
			mTaskListContainer.setBackgroundColor(getResources().getColor(R.color.app_bgcolor));
		}
		
		mTaskListContainer.removeAllViews();
		// The scroll view is emptied and hidden first. It is shown again only when at least one
		// task list exists.
		mScrollView.removeAllViews();
		mScrollView.setVisibility(View.GONE);
		final List<TaskList> allTaskList = mTaskScene.getTaskListByBizId(mBiz.id);
		for (TaskList taskList : allTaskList) {
			final View itemView = getLayoutInflater().inflate(R.layout.item_task_list_view, mTaskListContainer, false);
			final TextView tvListName = (TextView)itemView.findViewById(R.id.tv_list_name);
			final TextView tvListCompleteness = (TextView)itemView.findViewById(R.id.tv_list_completeness);
			final ImageView imgArrow = (ImageView)itemView.findViewById(R.id.img_arrow);
			imgArrow.setVisibility(View.GONE);
			tvListName.setText(taskList.getName());
			final List<Task> tasks = mTaskScene.getTaskByTaskListId(taskList.id);
			// The count covers tasks whose status is "1". For example, 3 completed out of 4 gives
			// "3 / 4    已完成" followed by StringUtils.formatPercent(3, 4).
			int count = 0;
			for (Task task : tasks) {
				// Because "1" is on the left of equals, a task with a null status counts as not
				// completed instead of throwing.
				if("1".equals(task.getCompleteStatus())){
					count++;
				}
			}
			tvListCompleteness.setText(new StringBuilder().append(count).append(" / ").append(tasks.size()).append("    已完成")
					.append(StringUtils.formatPercent(count, tasks.size())).toString());
			// The click listener reads this tag back to learn which list the row represents.
			itemView.setTag(R.id.tag_bean, taskList);
			itemView.setOnClickListener(taskListClickListener);
			mTaskListContainer.addView(itemView);
		}
		if(!allTaskList.isEmpty()) {
			mScrollView.addView(mTaskListContainer);	
			mScrollView.setVisibility(View.VISIBLE);
		}
		// The empty text shows exactly when no container was added to the scroll view, which means
		// the business has no task lists.
		mTvEmpty.setVisibility(mScrollView.getChildCount() > 0 ? View.GONE : View.VISIBLE);
	}
	
	private View.OnClickListener taskListClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final Intent it = new Intent();
			// The tapped row's TaskList is returned and this screen closes.
			it.putExtra(EXTRA_TASK_LIST, (TaskList)v.getTag(R.id.tag_bean));
			setResult(RESULT_OK, it);
			finishWithSlide();
		}
	};
	
	/**
	 * Bus事件处理
	 * @param event
	 */
	@Subscribe
	public void onBusEvent(BusEvent event) {
		if (event == BusEvent.CREATE_TASK_LISTE_EVENT) {
			final Intent it = new Intent();
			// The new list is read from the data attached to the event constant itself.
			it.putExtra(EXTRA_TASK_LIST, (TaskList)BusEvent.CREATE_TASK_LISTE_EVENT.getData());
			setResult(RESULT_OK, it);
			finishWithSlide();
		}
	}
	
	@Override
	protected void onHeaderRightClick() {
		super.onHeaderRightClick();
		// Creating a list needs the task-list add permission. The business is passed on so the new
		// list belongs to it.
		if(PermissionFunc.hasTaskListAddPermission(true)){
			final Intent it = new Intent(this,CreateTaskListActivity.class);
			it.putExtra(EXTRA_BIZ, mBiz);
			it.putExtra("extra_no_create_new_task", true);
			startActivityWithSlide(it);
		}
	}
	
	
	@Override
	protected void onDestroy() {
		// This unregister matches the bus registration at the start of onCreate.
		super.onDestroy();
		NoteApplication.bus.unregister(this);
	}
}
