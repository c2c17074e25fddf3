/*
 * Shows the tasks of one task list, split into not-completed and completed groups that a
 * TaskAdapter renders from two lists this activity fills and refills. init reads the intent extras
 * and fills both lists through filterTask, and initView then builds the list view, adapter and
 * footer from them. The footer is attached only when completed tasks exist, and tapping it calls
 * showCompleteTask on the adapter. Deleting or checking off a task goes through TaskScene with an
 * HTTP callback that posts Task_Bus_Event on the shared bus, and onBusEvent reloads both lists
 * when that event arrives. In only-look mode the add button, the delete menu and editing are
 * turned off, and the tasks passed in EXTRA_TASK are shown when present.
 */
package com.bellatro.tcrm.task.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.JTIntent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.app.SyncState;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.net.HttpCallbackAdapter;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.permission.scene.PermissionFunc;
import com.bellatro.tcrm.task.adapter.TaskAdapter;
import com.bellatro.tcrm.task.scenes.Task;
import com.bellatro.tcrm.task.scenes.TaskList;
import com.bellatro.tcrm.task.scenes.TaskScene;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class TaskListInsideTaskActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, TaskAdapter.CompleteTaskListener {
	
	public static final String EXTRA_BIZ = "extra_biz";
	public static final String EXTRA_TASK_LIST = "extra_task_list";
	public static final String EXTRA_TASK = "extra_task";
	public static final String EXTRA_IS_ONLY_LOOk = "extra_is_only_look";
	private RelativeLayout mNoTaskContainer;
	private LinearLayout mListViewContainer;
	private TextView mTvEmpty;
	
	private Biz mBiz;
	private TaskScene mTaskScene;
	private TaskList mTaskList;
	/*是否是第一次进入，用于判断只含完成的任务*/
	private boolean isFirst = false;
	/**
	 * True when the screen is read-only; it is read from EXTRA_IS_ONLY_LOOk and passed on to the
	 * adapter.
	 */
	public boolean mIsOnlyLook;
	
	private ListView mListView;
	private LinearLayout mFooterView;
	private LayoutInflater inflater;

	/**
	 * These same list objects are handed to the TaskAdapter constructor, and every later update
	 * clears and refills them in place before notifyDataSetChanged.
	 */
	private ArrayList<Task> mNoCompletedTasks;
	private ArrayList<Task> mCompletedTasks;
	private TaskAdapter mTaskAdapter;
	/**
	 * Tasks supplied through EXTRA_TASK; they are used instead of the stored tasks only in
	 * only-look mode.
	 */
	private List<Task> mTask;

	/** 待完成任务的长按点击菜单分组id */
	private static final int TASK_MENU_GROUP_ID = 101;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run before initView, because initView reads mTaskList and the two lists that
		// init fills.
		init();
		initView();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.biz_task_activity;
	}

	private void init() {
		NoteApplication.bus.register(this);
		mTaskScene = TaskScene.getInstance(this);
		
		final Intent intent = getIntent();
		mBiz = intent.getParcelableExtra(EXTRA_BIZ);
		mTaskList = intent.getParcelableExtra(EXTRA_TASK_LIST);
		// While isFirst is true, bus refreshes and listen leave the completed group folded. It
		// becomes false once the footer is tapped.
		isFirst = intent.getBooleanExtra("bellatro.intent.extra.IS_FIRST", false);
		mIsOnlyLook = intent.getBooleanExtra(EXTRA_IS_ONLY_LOOk,false);
		mTask = intent.getParcelableArrayListExtra(EXTRA_TASK);
		List<Task> tasks;
		// Outside only-look mode, or when no tasks were passed, tasks come from the store by
		// mTaskList.id. initView also calls mTaskList.getName() in both modes, so EXTRA_TASK_LIST
		// must be present.
		if(mIsOnlyLook && (mTask != null)){
			tasks = mTask;
		}else{
			tasks = mTaskScene.getTaskByTaskListId(mTaskList.id);
		}
		
		mNoCompletedTasks = new ArrayList<Task>();
		mCompletedTasks = new ArrayList<Task>();
		
		filterTask(tasks);

    }
	
	private void initView() {
		
		setHeaderTitle(mTaskList.getName());
		setHeaderLeftButtonAsBack();
		if(!mIsOnlyLook){
			setHeaderRightButton(R.string.new_button);
		}
		
		mTvEmpty = (TextView)findViewById(R.id.no_task_tip);
		mTvEmpty.setText(getString(R.string.task_list_no_task));
		mListViewContainer = (LinearLayout)findViewById(R.id.task_list_container);
		
		
		mNoTaskContainer = (RelativeLayout)findViewById(R.id.no_task_container);
		
		mListView = (ListView)findViewById(R.id.tasks);
		mTaskAdapter = new TaskAdapter(this,mNoCompletedTasks,mCompletedTasks);
		mTaskAdapter.setOnlyLook(mIsOnlyLook);
		inflater = LayoutInflater.from(this);
		// The footer is kept in a field so that onItemClick and listen can remove the same view
		// and add it again later.
		mFooterView = (LinearLayout)inflater.inflate(R.layout.task_footer_view, null, false);
		// onItemClick checks getFooterViewsCount to tell whether this footer is still attached.
		if (mCompletedTasks.size() > 0) {
			mListView.addFooterView(mFooterView);
		}
		// Completion changes made on the adapter's rows come back through listen.
		mTaskAdapter.setCompleteTaskListener(this);
		mListView.setAdapter(mTaskAdapter);
		mListView.setOnItemClickListener(this);
		// The long-press delete menu is registered only when editing is allowed and the delete
		// permission check passes.
		if(!mIsOnlyLook){
			if(PermissionFunc.hasTaskDelPermission(false)) {
				registerForContextMenu(mListView);
			}
		}
		
		View newTask = findViewById(R.id.new_task);
		if(mIsOnlyLook){
			newTask.setVisibility(View.INVISIBLE);
		}
		newTask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onHeaderRightClick();
			}
		});
		// The empty-state container replaces the list only when both groups are empty.
		toggleNoTaskContainer(mNoCompletedTasks.size() <= 0 && mCompletedTasks.size() <= 0);
	}
	
	private void toggleNoTaskContainer(boolean show) {
		mNoTaskContainer.setVisibility(show ? View.VISIBLE : View.GONE);
		mListViewContainer.setVisibility(!show ? View.VISIBLE : View.GONE);
	}
	/**
	 * Bus事件处理
	 * @param event
	 */
	@Subscribe
	public void onBusEvent(BusEvent event) {
		// The lists are rebuilt from the same source that init used. The completed group is then
		// unfolded unless the screen is still in its first, folded state.
		if (event == BusEvent.Task_Bus_Event) {
			mNoCompletedTasks.clear();
			mCompletedTasks.clear();
			List<Task> tasks = new ArrayList<Task>();
			if(mIsOnlyLook && (mTask != null)){
				tasks.addAll(mTask);
			}else{
				tasks = mTaskScene.getTaskByTaskListId(mTaskList.id);
			}
			filterTask(tasks);
			mTaskAdapter.notifyDataSetChanged();
			if(!isFirst){
				mTaskAdapter.showCompleteTask();
			}
			toggleNoTaskContainer(mNoCompletedTasks.size() <= 0 && mCompletedTasks.size() <= 0);
		}
	}
	
	/**
	 * 任务过滤
	 * @param dest
	 */
	private void filterTask(List<Task> dest) {
		// Both lists are cleared first, so repeated calls never duplicate tasks. The loop walks a
		// copy of dest.
		mNoCompletedTasks.clear();
		mCompletedTasks.clear();
		List<Task> tasks = new ArrayList<Task>(dest);
		for (int i = 0,size = tasks.size(); i < size; i++) {
			Task task = tasks.get(i);
			// Only a status of "1" counts as completed, and any other value counts as not
			// completed. A null status would throw here.
			if (task.getCompleteStatus().equals("1")) {
				mCompletedTasks.add(task);
			} else {
				mNoCompletedTasks.add(task);
			}
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Both items use TASK_MENU_GROUP_ID so that onContextItemSelected can pass over items from
		// other menus.
		menu.add(TASK_MENU_GROUP_ID, R.id.delete, 0, R.string.delete);
		menu.add(TASK_MENU_GROUP_ID, R.id.cancel, 0, R.string.cancel);
		menu.setHeaderTitle(R.string.operation);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Returning false for items of other groups lets other handlers process them.
		if (item.getGroupId() != TASK_MENU_GROUP_ID) {
			return false;
		}
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		case R.id.delete:
			deleteTask(info);
			break;
		// Cancel only closes the menu; the item is still reported as handled.
		case R.id.cancel:
			break;
		default:
			return super.onContextItemSelected(item);
		}
		
		return true;
	}
	
	private void deleteTask(AdapterView.AdapterContextMenuInfo info) {
		// Uses the task tagged on the pressed row; rows without a task, such as the footer, are ignored.
		final Object obj = info.targetView.getTag(R.id.tag_data);
		if (!(obj instanceof Task)) {
			return;
		}
		final Task task = (Task) obj;
		// The lists are not changed here. They refresh only after the server confirms, through
		// DelTaskCallbak posting Task_Bus_Event.
		mTaskScene.deleteTask(task.id, new DelTaskCallbak());
	}
	
	@Override
	protected void onHeaderRightClick() {
		super.onHeaderRightClick();
		// A new task is created inside the current business and task list.
		if(PermissionFunc.hasTaskAddPermission(true)){
			JTIntent intent = new JTIntent(this, TaskEditActivity.class);
			intent.putExtra("bellatro.intent.extra.BIZ_DATA", mBiz);
			intent.putExtra(EXTRA_TASK_LIST, mTaskList);
			startActivityWithSlide(intent);
		}
	}
	
	/**
	 * The task list extra is looked up from the task's own taskListId rather than taken from
	 * mTaskList.
	 */
	private void gotoEditTask(View view) {
		Object obj = view.getTag(R.id.tag_data);
		if(obj == null || !(obj instanceof Task)){
			return;
		}
		final Task task = (Task) obj;
		JTIntent intent = new JTIntent(this, TaskEditActivity.class);
		intent.putExtra("bellatro.intent.extra.BIZ_DATA", mBiz);
		intent.putExtra("bellatro.intent.extra.TASK_DATA", task);
		intent.putExtra(EXTRA_TASK_LIST, mTaskScene.getTaskListById(task.getTaskListId()));
		startActivityWithSlide(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int headerViewsCount = mListView.getHeaderViewsCount();
		final int footerViewPosition = position - headerViewsCount;
		// The footer sits right after the not-completed rows. With 1 header and 3 not-completed
		// tasks, the footer is at position 4. Tapping it removes the footer and unfolds the
		// completed tasks. Once the footer is removed, that position holds a completed task.
		if (mListView.getFooterViewsCount() > 0 && footerViewPosition == mNoCompletedTasks.size()) {
			// After the footer is removed, isFirst is cleared so that later bus refreshes keep the
			// completed group shown.
			mListView.removeFooterView(mFooterView);
			mTaskAdapter.showCompleteTask();
			isFirst = false;
		}else{
			// In only-look mode, tapping a task row does nothing.
			if(!mIsOnlyLook){
				gotoEditTask(view);
			}
		}

	}

	/**
	 * The local copy is removed first and the event is posted after, so onBusEvent reloads lists
	 * that no longer contain the deleted task.
	 */
	private class DelTaskCallbak extends HttpCallbackAdapter {

		@Override
		public void onHttpSuccess(int requestId,
				HttpResponseBaseInfo responseContent) {
			mTaskScene.deleteTaskBySuccessResponse(responseContent);
			NoteApplication.bus.post(BusEvent.Task_Bus_Event);
		}
	}
	
	/**
	 * The callback holds the task so that its id is available when the save response arrives.
	 */
	private class UpdateTaskCallbak extends HttpCallbackAdapter {
		private Task task;
		public UpdateTaskCallbak(Task task) {
			this.task = task;
		}
		@Override
		public void onHttpSuccess(int requestId,
				HttpResponseBaseInfo responseContent) {
			mTaskScene.saveTaskSuccess(responseContent,task.id);
			NoteApplication.bus.post(BusEvent.Task_Bus_Event);
		}
		
	}

	@Override
	public void listen(Task task) {
		// The task is marked Synced before saving. The layout below changes only when saveTask
		// reports success.
		task.syncState = SyncState.Synced.getRemark();
		final boolean success = mTaskScene.saveTask(task, new UpdateTaskCallbak(task), false);
		if(success){
			// While the completed group is still folded, the footer is removed when no completed
			// tasks remain. Otherwise it is removed and added again, which leaves exactly one
			// footer attached even if none was attached before.
			if (isFirst) {
				if (mCompletedTasks.size() <= 0) {
					mListView.removeFooterView(mFooterView);
				} else {
					mListView.removeFooterView(mFooterView);
					mListView.addFooterView(mFooterView);
				}
			}else{
				mTaskAdapter.showCompleteTask();
			}
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// These calls undo the bus registration from init and the context-menu registration from
		// initView.
		super.onDestroy();
		NoteApplication.bus.unregister(this);
		unregisterForContextMenu(mListView);
	}
	
}
