/*
 * Shows the tasks of one business opportunity in two parts. Loose tasks, those with no task list
 * id, are split into pending and completed and fed to a TaskAdapter. Task lists are shown as
 * summary rows with a completion count. In look-only mode all data comes from intent extras;
 * otherwise it comes from TaskScene queries by the biz id. The activity registers on the Otto bus
 * in init and unregisters in onDestroy. Task_Bus_Event rebuilds everything, while
 * CREATE_TASK_LISTE_EVENT only rebuilds the list rows. Task lists are deleted by long press, and
 * loose tasks through a context menu.
 */
package com.bellatro.tcrm.task.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bellatro.baseframework.app.JTSelectableDialog;
import com.bellatro.baseframework.app.SelectableAdapter;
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
import com.bellatro.tcrm.task.adapter.TaskAdapter.CompleteTaskListener;
import com.bellatro.tcrm.task.scenes.Task;
import com.bellatro.tcrm.task.scenes.TaskList;
import com.bellatro.tcrm.task.scenes.TaskScene;
import com.bellatro.tcrm.utils.StringUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: TaskListActivity
 * @Description: 商机详细中任务列表页面
 */
public class TaskListActivity extends BaseActivity implements OnItemClickListener, CompleteTaskListener {

	// 日志输出标志
	private static final String TAG = TaskListActivity.class.getSimpleName();

	/**
	 * The adapter holds the two lists below by reference. They are cleared and refilled in place,
	 * so notifyDataSetChanged is enough to show new contents.
	 */
	private TaskAdapter mTaskAdapter;

	/**
	 * Holds only tasks with an empty task list id; filterTask fills this list and the completed
	 * one.
	 */
	private ArrayList<Task> mNoCompletedTasks; // 待完成任务列表

	private ArrayList<Task> mCompletedTasks; // 已完成任务列表

	private Biz mBiz; // 商机数据

	public static final String EXTRA_TASK_LIST = "extra_task_list";

	public static final String EXTRA_TASK = "extra_task";

	public static final String EXTRA_IS_ONLY_LOOk = "extra_is_only_look";

	/**
	 * Look-only mode reads data from extras. It hides the new buttons, skips the context menu and
	 * long-press delete, and item clicks do not open the editor.
	 */
	public boolean mIsOnlyLook;

	/**
	 * mTask and mTaskList are only read when mIsOnlyLook is true; otherwise TaskScene supplies the
	 * data.
	 */
	private List<Task> mTask;

	private List<TaskList> mTaskList;

	private TaskScene mTaskScene;

	/**
	 * While true, completed tasks stay behind the footer row. Clicking the footer clears it, and
	 * once it is false, refreshes and completion changes call showCompleteTask.
	 */
	private boolean isFirst = false;
	private ListView mListView;
	private LinearLayout mFooterView;
	/**
	 * Both containers come from the same layout. The first becomes a ListView header when loose
	 * tasks exist, and the second goes into mScrollTaskList when there are none.
	 */
	private LinearLayout mTaskListHeaderView;
	private LinearLayout mTaskListScrollView;
	private LayoutInflater inflater;
	private JTSelectableDialog mCreateDialog;

	/**
	 * The order must match positions 0 and 1 in the create dialog's switch.
	 */
	private final static Integer[] CREATE_DIALOG_LABLES = { R.string.create_task, R.string.create_task_list };

	private LinearLayout mListViewContainer;
	private RelativeLayout mNoTaskContainer;
	private ScrollView mScrollTaskList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run first, because initView reads mBiz and the filtered lists.
		init();
		initView();
	}

	private void init() {
		NoteApplication.bus.register(this);
		mTaskScene = TaskScene.getInstance(this);
		Intent intent = getIntent();
		// Outside look-only mode mBiz must be present, since mBiz.id is read straight away.
		mBiz = (Biz) intent.getParcelableExtra("bellatro.intent.extra.BIZ_DATA");
		isFirst = intent.getBooleanExtra("bellatro.intent.extra.IS_FIRST", false);
		mIsOnlyLook = intent.getBooleanExtra(EXTRA_IS_ONLY_LOOk, false);
		mTaskList = intent.getParcelableArrayListExtra(EXTRA_TASK_LIST);
		mTask = intent.getParcelableArrayListExtra(EXTRA_TASK);
		List<Task> tasks = new ArrayList<Task>();
		// Look-only mode copies the passed tasks; otherwise every task of the biz is queried.
		if (mIsOnlyLook && mTask != null) {
			tasks.addAll(mTask);
		} else {
			tasks = mTaskScene.queryTasksByBizId(mBiz.id);
		}
		mNoCompletedTasks = new ArrayList<Task>();
		mCompletedTasks = new ArrayList<Task>();
		filterTask(tasks);
	}

	private void initView() {
		setHeaderTitle(R.string.task);
		setHeaderLeftButtonAsBack();
		if (!mIsOnlyLook) {
			setHeaderRightButton(R.string.new_button);
		}
		mListViewContainer = (LinearLayout) findViewById(R.id.task_list_container);
		mNoTaskContainer = (RelativeLayout) findViewById(R.id.no_task_container);
		mScrollTaskList = (ScrollView) findViewById(R.id.scroll_task_list);
		mListView = (ListView) findViewById(R.id.tasks);
		mTaskAdapter = new TaskAdapter(this, mNoCompletedTasks, mCompletedTasks);
		mTaskAdapter.setOnlyLook(mIsOnlyLook);

		inflater = LayoutInflater.from(this);
		mFooterView = (LinearLayout) inflater.inflate(R.layout.task_footer_view, null, false);

		// The footer is only added when completed tasks exist at creation time.
		if (mCompletedTasks.size() > 0) {
			mListView.addFooterView(mFooterView);
		}
		mTaskAdapter.setCompleteTaskListener(this);
		mListView.setAdapter(mTaskAdapter);
		mListView.setOnItemClickListener(this);
		if (!mIsOnlyLook) {
			// The context menu, and with it loose-task deletion, is only registered when the user
			// has task delete permission.
			if (PermissionFunc.hasTaskDelPermission(false)) {
				registerForContextMenu(mListView);
			}
		}

		View newTask = findViewById(R.id.new_task);
		if (mIsOnlyLook) {
			// INVISIBLE rather than GONE keeps the button's space in the layout.
			newTask.setVisibility(View.INVISIBLE);
		}
		newTask.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (PermissionFunc.hasTaskAddPermission(true)) {
					JTIntent intent = new JTIntent(TaskListActivity.this, TaskEditActivity.class);
					intent.putExtra("bellatro.intent.extra.BIZ_DATA", mBiz);
					startActivityWithSlide(intent);
				}
			}
		});
		mTaskListHeaderView = (LinearLayout) getLayoutInflater().inflate(R.layout.item_task_list_header_view, null, false);
		mTaskListScrollView = (LinearLayout) getLayoutInflater().inflate(R.layout.item_task_list_header_view, null, false);
		// This must come before toggleNoTaskContainer, which reads the scroll view visibility that
		// showTaskList sets.
		showTaskList();
		// Passes true only when both loose-task lists are empty.
		toggleNoTaskContainer(mNoCompletedTasks.size() > 0 || mCompletedTasks.size() > 0 ? false : true);
	}

	/**
	 * 显示任务清单
	 */
	private void showTaskList() {
		// Clears all earlier rows and the header so repeated calls from bus events never duplicate
		// rows. The scroll view stays hidden until rows are placed in it.
		mTaskListHeaderView.removeAllViews();
		mTaskListScrollView.removeAllViews();
		mListView.removeHeaderView(mTaskListHeaderView);
		mScrollTaskList.removeAllViews();
		mScrollTaskList.setVisibility(View.GONE);
		List<TaskList> allTaskList = new ArrayList<TaskList>();
		if (mIsOnlyLook && mTaskList != null) {
			allTaskList.addAll(mTaskList);
		} else {
			allTaskList = mTaskScene.getTaskListByBizId(mBiz.id);
		}
		for (TaskList taskList : allTaskList) {
			View itemView = getLayoutInflater().inflate(R.layout.item_task_list_view, null, false);
			TextView tvListName = (TextView) itemView.findViewById(R.id.tv_list_name);
			TextView tvListCompleteness = (TextView) itemView.findViewById(R.id.tv_list_completeness);
			tvListName.setText(taskList.getName());
			List<Task> tasks = new ArrayList<Task>();
			// Look-only mode picks the passed tasks whose task list id equals this list's id, so
			// both extras are needed.
			if (mIsOnlyLook && mTaskList != null && mTask != null) {
				for (Task task : mTask) {
					if (taskList.id.equals(task.getTaskListId())) {
						tasks.add(task);
					}
				}
			} else {
				tasks = mTaskScene.getTaskByTaskListId(taskList.id);
			}
			int count = 0;
			for (Task task : tasks) {
				// Status "1" counts as completed, the same test filterTask uses. For example, 3
				// done out of 4 gives "3 / 4    已完成" followed by StringUtils.formatPercent(3, 4).
				if ("1".equals(task.getCompleteStatus())) {
					count++;
				}
			}
			tvListCompleteness.setText(new StringBuilder().append(count).append(" / ").append(tasks.size()).append("    已完成").append(StringUtils.formatPercent(count, tasks.size())).toString());
			// These tags carry the list and its tasks to the open and delete listeners.
			itemView.setTag(R.id.tag_bean, taskList);
			itemView.setTag(R.id.tag_data, tasks);
			itemView.setOnClickListener(openTaskListClickListener);
			if (!mIsOnlyLook) {
				itemView.setOnLongClickListener(deleteTaskListClickListener);
			}
			// With no loose tasks, list rows go to the standalone scroll view; otherwise they sit
			// above the tasks as a ListView header.
			if (mNoCompletedTasks.isEmpty() && mCompletedTasks.isEmpty()) {
				mTaskListScrollView.addView(itemView);
			} else {
				mTaskListHeaderView.addView(itemView);
			}
		}
		if (!allTaskList.isEmpty()) {
			// Only one container received rows, so its child count decides which one is shown.
			if(mTaskListScrollView.getChildCount() > 0){
				mScrollTaskList.addView(mTaskListScrollView);
				mScrollTaskList.setVisibility(View.VISIBLE);
			}else{
				mListView.addHeaderView(mTaskListHeaderView);
				mTaskAdapter.notifyDataSetChanged();
			}
		}
	}

	private void toggleNoTaskContainer(boolean show) {
		// The placeholder appears only when there are no loose tasks and the scroll view is
		// hidden, meaning no task lists either. With lists but no loose tasks, the list container
		// is hidden and only the scroll view shows.
		mNoTaskContainer.setVisibility(show && mScrollTaskList.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
		mListViewContainer.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	private OnClickListener openTaskListClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Object obj = v.getTag(R.id.tag_bean);
			if (obj != null && obj instanceof TaskList) {
				TaskList taskList = (TaskList) obj;
				@SuppressWarnings("unchecked")
				ArrayList<Task> task = (ArrayList<Task>) v.getTag(R.id.tag_data);
				if (taskList != null && mBiz != null) {
					Intent intent = new Intent(TaskListActivity.this, TaskListInsideTaskActivity.class);
					intent.putExtra(EXTRA_TASK_LIST, taskList);
					intent.putParcelableArrayListExtra(EXTRA_TASK, task);
					intent.putExtra("extra_biz", mBiz);
					intent.putExtra(EXTRA_IS_ONLY_LOOk, mIsOnlyLook);
					// The inner screen is always opened with IS_FIRST set to true.
					intent.putExtra("bellatro.intent.extra.IS_FIRST", true);
					startActivityWithSlide(intent);
				}
			}
		}
	};
	
	/**
	 * Returning true consumes the long press, so the row's click listener does not also open the
	 * list.
	 */
	private OnLongClickListener deleteTaskListClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(final View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(TaskListActivity.this);
			builder.setMessage("确定删除该清单及清单下的全部任务吗？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Permission is checked after the user confirms, not before the dialog opens.
					if (PermissionFunc.hasTaskListDelPermission(true)) {
						Object obj = v.getTag(R.id.tag_bean);
						if (obj != null && obj instanceof TaskList) {
							TaskList taskList = (TaskList) obj;
							mTaskScene.deleteTaskListAndTaskForLogic(taskList.id);
							// This activity is itself subscribed, so the event also triggers its
							// own full refresh through onBusEvent.
							NoteApplication.bus.post(BusEvent.Task_Bus_Event);
						}
					}
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			return true;
		}
	};

	/**
	 * 任务或清单变化时刷新列表
	 */
	@Subscribe
	public void onBusEvent(BusEvent event) {
		// A full refresh reloads and refilters the tasks and notifies the adapter. Once the footer
		// has been used, completed tasks stay shown; then the list rows and the placeholder are
		// rebuilt.
		if (event == BusEvent.Task_Bus_Event) {
			mNoCompletedTasks.clear();
			mCompletedTasks.clear();
			List<Task> tasks = new ArrayList<Task>();
			if (mIsOnlyLook && mTask != null) {
				tasks.addAll(mTask);
			} else {
				tasks = mTaskScene.queryTasksByBizId(mBiz.id);
			}
			filterTask(tasks);
			mTaskAdapter.notifyDataSetChanged();
			if (!isFirst) {
				mTaskAdapter.showCompleteTask();
			}
			showTaskList();
			toggleNoTaskContainer(mNoCompletedTasks.size() > 0 || mCompletedTasks.size() > 0 ? false : true);
		} else if(event == BusEvent.CREATE_TASK_LISTE_EVENT){
			showTaskList();
			toggleNoTaskContainer(mNoCompletedTasks.size() > 0 || mCompletedTasks.size() > 0 ? false : true);
		}
	};

	/**
	 * Clears both lists and refills them from a copy of the input. Tasks with a task list id are
	 * skipped because they appear under their list rows. For example, tasks with (list id, status)
	 * of ("", "1"), ("", "0") and ("L1", "1") give one completed task, one pending task, and one
	 * task left out.
	 */
	private void filterTask(List<Task> dest) {
		mNoCompletedTasks.clear();
		mCompletedTasks.clear();
		List<Task> tasks = new ArrayList<Task>(dest);
		int size = tasks.size();
		for (int i = 0; i < size; i++) {
			Task task = tasks.get(i);
			if (StringUtils.isEmpty(task.getTaskListId())) {
				if (task.getCompleteStatus().equals("1")) {
					mCompletedTasks.add(task);
				} else {
					mNoCompletedTasks.add(task);
				}
			}
		}
	}

	/**
	 * The group id separates this activity's menu items from others in onContextItemSelected.
	 */
	private static final int TASK_MENU_GROUP_ID = 101;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {

		menu.add(TASK_MENU_GROUP_ID, R.id.delete, 0, R.string.delete);
		menu.add(TASK_MENU_GROUP_ID, R.id.cancel, 0, R.string.cancel);
		menu.setHeaderTitle(R.string.operation);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean status = false;
		// Items from other groups return false and are left to other handlers.
		if (item.getGroupId() == TASK_MENU_GROUP_ID) {
			status = true;

			AdapterContextMenuInfo menuInfo = ((AdapterContextMenuInfo) item.getMenuInfo());
			switch (item.getItemId()) {
			case R.id.delete:
				deleteTask(menuInfo);
				break;
			// Cancel does nothing but still reports the item as handled.
			case R.id.cancel:
				break;

			default:
				status = super.onContextItemSelected(item);
				break;
			}
		}
		return status;
	}

	private void deleteTask(AdapterContextMenuInfo menuInfo) {
		// The adapter row id is the row's position in the adapter, so completed rows delete their
		// own task; the footer (id -1) has no task and is ignored.
		int pos = (int) menuInfo.id;
		if (pos < 0 || pos >= mTaskAdapter.getCount()) {
			return;
		}
		Task task = mTaskAdapter.getItem(pos);
		// Deletion goes through the network call. Local removal happens in DelTaskCallbak when the
		// server reports success.
		mTaskScene.deleteTask(task.id, new DelTaskCallbak());
	}

	private class DelTaskCallbak extends HttpCallbackAdapter {
		@Override
		public void onHttpSuccess(int requestId, com.bellatro.tcrm.net.response.HttpResponseBaseInfo responseContent) {
			mTaskScene.deleteTaskBySuccessResponse(responseContent);
		}
	}

	@Override
	protected void onHeaderRightClick() {
		// The dialog is built once on first use and then reused.
		if (mCreateDialog == null) {
			SelectableAdapter<Integer> adapter = new SelectableAdapter<Integer>(this, CREATE_DIALOG_LABLES);
			mCreateDialog = new JTSelectableDialog(this);
			mCreateDialog.setListAdapter(adapter);
			mCreateDialog.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					switch (position) {
					case 0:
						if (PermissionFunc.hasTaskAddPermission(true)) {
							JTIntent intent = new JTIntent(TaskListActivity.this, TaskEditActivity.class);
							intent.putExtra("bellatro.intent.extra.BIZ_DATA", mBiz);
							startActivityWithSlide(intent);
						}
						break;
					case 1:
						if (PermissionFunc.hasTaskListAddPermission(true)) {
							Intent it = new Intent(TaskListActivity.this, CreateTaskListActivity.class);
							it.putExtra("extra_biz", mBiz);
							startActivityWithSlide(it);
						}
						break;
					default:
						break;
					}
					// The dialog closes after any choice, even when the permission check fails.
					mCreateDialog.dismiss();
				}
			});
		}
		mCreateDialog.show();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.biz_task_activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions count header views, so the header count is subtracted to get an adapter
		// position. With one list header, position 3 becomes 2. The footer matches when pos equals
		// the pending count, i.e. the row just after the pending tasks.
		int pos = position - mListView.getHeaderViewsCount();
		if (view == mFooterView && pos == mNoCompletedTasks.size()) {
			// Shows completed tasks for good; isFirst = false keeps them visible through later
			// refreshes.
			mListView.removeFooterView(mFooterView);
			mTaskAdapter.showCompleteTask();
			isFirst = false;
		} else {
			if (!mIsOnlyLook) {
				// Only rows tagged with a Task under tag_data open the editor, together with the
				// task's list looked up by id.
				Object obj = view.getTag(R.id.tag_data);
				if (obj != null && obj instanceof Task) {
					Task t = (Task) obj;
					JTIntent intent = new JTIntent(this, TaskEditActivity.class);
					intent.putExtra("bellatro.intent.extra.BIZ_DATA", mBiz);
					intent.putExtra("bellatro.intent.extra.TASK_DATA", t);
					intent.putExtra(EXTRA_TASK_LIST, mTaskScene.getTaskListById(t.getTaskListId()));
					startActivityWithSlide(intent);
				}
			}
		}
	}

	@Override
	public void listen(Task t) {
		t.syncState = SyncState.Synced.getRemark();
		boolean verify = mTaskScene.saveTask(t, new UpdateTaskCallbak(t), false);
		if (verify) {
			if (isFirst) {
				if (mCompletedTasks.size() <= 0) {
					mListView.removeFooterView(mFooterView);
				} else {
					mListView.removeFooterView(mFooterView);
					mListView.addFooterView(mFooterView);
				}
			} else {
				mTaskAdapter.showCompleteTask();
			}
		}

	}

	private class UpdateTaskCallbak extends HttpCallbackAdapter {

		private Task task;

		public UpdateTaskCallbak(Task task) {
			this.task = task;
		}

		@Override
		public void onHttpSuccess(final int requestId, final HttpResponseBaseInfo responseContent) {
			// The task is kept so the success handler can pass its id along with the response.
			mTaskScene.saveTaskSuccess(responseContent, this.task.id);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops bus events from reaching a destroyed activity.
		NoteApplication.bus.unregister(this);
		unregisterForContextMenu(mListView);
	}

}
