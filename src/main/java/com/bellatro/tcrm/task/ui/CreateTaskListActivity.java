/*
 * Lets the user name a new task list for the business record passed in the launching intent, saves
 * it through the task scene and announces it on the app bus. onCreate reads the extras and closes
 * at once if no business was supplied; otherwise it wires the button. A click checks the trimmed
 * name, creates the list, posts the create event carrying it, then either opens the task editor
 * for it or just closes, depending on the no-create flag. The bus registration in onCreate is
 * paired with unregistering in onDestroy.
 */
package com.bellatro.tcrm.task.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.JTIntent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.task.scenes.TaskList;
import com.bellatro.tcrm.task.scenes.TaskScene;
import com.bellatro.tcrm.utils.StringUtils;

public class CreateTaskListActivity extends BaseActivity
{
	public static final String EXTRA_BIZ = "extra_biz";
	public static final String EXTRA_NO_CREATE_NEW_TASK = "extra_no_create_new_task";

	private TaskScene mTaskScene;
	private Biz mBiz;
	private TextView mEditName;
	private Button mBtnCreate;
	private boolean mNoCreateNewTask;

	@Override
	protected int getLayoutResource()
	{
		return R.layout.activity_create_task_list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registration happens before the null check, so the early-finish path still has a
		// matching unregister in onDestroy.
		NoteApplication.bus.register(this);
		mBiz = getIntent().getParcelableExtra(EXTRA_BIZ);
		mNoCreateNewTask = getIntent().getBooleanExtra(EXTRA_NO_CREATE_NEW_TASK, false);

		mTaskScene = TaskScene.getInstance(this);
		// Without a business there is no id to attach the list to, so the screen closes without
		// building its views.
		if (mBiz == null)
		{
			finishWithSlide();
		} else
		{
			initView();
		}
	}

	private void initView()
	{
		setHeaderTitle(R.string.task_list_name);
		setHeaderLeftButtonAsBack();
		mEditName = (TextView) findViewById(R.id.edit_name);
		mBtnCreate = (Button) findViewById(R.id.btn_new_task);
		// With the flag set the button only saves, so its label reads save rather than create
		// task.
		mBtnCreate.setText(mNoCreateNewTask ? R.string.save_button : R.string.create_task);
		mBtnCreate.setOnClickListener(createTaskListClickListener);
	}

	private final View.OnClickListener createTaskListClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (checkData())
			{
				// 创建任务列表
				TaskList newTaskList = new TaskList(CreateTaskListActivity.this);
				newTaskList.setName(mEditName.getText().toString().trim());
				newTaskList.setBizId(mBiz.id);
				// On failure nothing is posted and the screen stays open.
				boolean isSuccess = mTaskScene.createTaskList(newTaskList);
				if (isSuccess)
				{
					// The shared event object is loaded with the new list before posting so
					// subscribers can read it.
					BusEvent.CREATE_TASK_LISTE_EVENT.setData(newTaskList);
					NoteApplication.bus.post(BusEvent.CREATE_TASK_LISTE_EVENT);
					if (!mNoCreateNewTask)
					{
						JTIntent intent = new JTIntent(CreateTaskListActivity.this, TaskEditActivity.class);
						intent.putExtra("bellatro.intent.extra.BIZ_DATA", mBiz);
						intent.putExtra("extra_task_list", newTaskList);
						startActivityWithSlide(intent);
					}
					// Runs in both branches; when the flag is false the editor is started first
					// and this screen closes behind it.
					finishWithSlide();
				}
			}
		}
	};

	private boolean checkData()
	{
		boolean success = true;
		// A name made only of whitespace counts as empty, shows a toast and blocks creation.
		if (StringUtils.isEmpty(mEditName.getText().toString().trim()))
		{
			getHelper().toast(R.string.task_list_error);
			success = false;
		}
		return success;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		NoteApplication.bus.unregister(this);
	}
}
