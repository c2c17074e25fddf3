/*
 * Keeps tasks and task lists in a local ORMLite database and mirrors changes to a remote service
 * through the HTTP proxy. saveTask, deleteTask and createTaskList write locally first, and only a
 * local write that changes a row leads to a businessTask request. Deletion has two stages: rows
 * are first marked with the Delete sync state, which the filtered queries exclude, and are removed
 * physically later through deleteTaskBySuccessResponse or the deleteTaskList success callback.
 * Writes on the shared connection switch auto-commit off, commit on success and roll back on
 * SQLException.
 */
package com.bellatro.tcrm.task.scenes;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.Toast;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.app.SyncState;
import com.bellatro.tcrm.base.service.BaseScene;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.db.DatabaseHelper;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.HttpCallbackAdapter;
import com.bellatro.tcrm.net.request.JTHttpProxy;
import com.bellatro.tcrm.net.request.JTHttpRequestParams;
import com.bellatro.tcrm.net.request.SimpleRequestParams;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class TaskScene extends BaseScene {
	private static final String TAG = TaskScene.class.getSimpleName();
	/**
	 * Set on every getInstance call and read by the private constructor, so the context from the
	 * first call builds the DAOs and proxy; later calls only replace the context used by
	 * isHaveCursor and the SimpleRequestParams builders.
	 */
	private static Context mContext;

	private JTHttpProxy mProxy;

	private DatabaseHelper mDBHelper;

	/**
	 * Shared by every transactional method below, each of which turns auto-commit off on it before
	 * writing and then commits or rolls back.
	 */
	private AndroidDatabaseConnection mConnection;

	public Dao<Task, String> mTaskDao;
	public Dao<Biz, String> mBizDao;
	public Dao<TaskList, String> mTaskListDao;

	/**
	 * The holder class is initialised on first use, which runs the constructor with the context
	 * just stored; afterwards the same instance is returned.
	 */
	public static TaskScene getInstance(Context context) {
		mContext = context;
		return SingletonHolder.scene;
	}

	private static class SingletonHolder {
		public static TaskScene scene = new TaskScene();
	}

	/**
	 * Reads mContext rather than a parameter, so it relies on getInstance having stored the
	 * context first. Fields are assigned in order, so an SQLException leaves every field after the
	 * failing step null.
	 */
	private TaskScene() {
		super(mContext);
		try {

			this.mDBHelper = getDbHelper(mContext);
			this.mProxy = new JTHttpProxy(mContext);
			this.mConnection = mDBHelper.getAdbc();
			this.mTaskDao = mDBHelper.getDAO(Task.class);
			this.mBizDao = mDBHelper.getDAO(Biz.class);
			this.mTaskListDao = mDBHelper.getDao(TaskList.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取所有任务
	 */
	public List<Task> queryAllTasks() {
		// Returns every task row, including ones marked Delete, or null if the query throws.
		List<Task> tasks = null;
		try {
			QueryBuilder<Task, String> builder = mTaskDao.queryBuilder();
			tasks = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return tasks;
	}
	
	/**
	 * 获取任务
	 */
	public List<Task> queryTasks() {
		// Returns null rather than an empty list when the query fails.
		List<Task> tasks = null;
		try {
			QueryBuilder<Task, String> builder = mTaskDao.queryBuilder();
			// The uid must match a whole entry of the comma-separated executor field, e.g. uid "12"
			// in "5,12". Rows in the Delete state are excluded.
			Where<Task, String> where = builder.where();
			String uid = mAccount.getUid();
			where.and(where.or(where.eq("task_executor_id", new SelectArg(uid)), where.like("task_executor_id", new SelectArg(uid + ",%")),
					where.like("task_executor_id", new SelectArg("%," + uid)), where.like("task_executor_id", new SelectArg("%," + uid + ",%"))),
					where.ne("syncState", SyncState.Delete.getRemark()));
			tasks = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return tasks;
	}

	/**
	 * Returns the non-deleted tasks of one business. When a task's related Biz is not filled in, a
	 * placeholder Biz holding only the id is built from biz_id read by a raw query on t_task. If
	 * the ORM query throws, the empty list created up front is returned.
	 */
	public List<Task> queryTasksByBizId(String bizId) {
		Cursor cursor = null;
		List<Task> tasks = new ArrayList<Task>();
		try {
			QueryBuilder<Task, String> builder = mTaskDao.queryBuilder();
			builder.where().eq("biz_id", bizId).and().ne("syncState", SyncState.Delete.getRemark());
			Logger.d(TAG, builder.prepareStatementString());
			tasks = builder.query();
			for (Task t : tasks) {
				if (t.getRelatedBiz() == null) {
					Biz biz = new Biz();
					SQLiteDatabase db = mDBHelper.getReadableDatabase();
					// Only one cursor is open at a time: the previous task's cursor is closed
					// before the next query, and the finally block closes the last one.
					if (cursor != null) {
						cursor.close();
					}
					cursor = db.query("t_task", new String[] { "biz_id" }, "id = ?", new String[] { t.id }, null, null, null);
					if (cursor != null) {
						// The filter is on the id key, so at most one row is expected; if several
						// rows came back, the last biz_id would win.
						while (cursor.moveToNext()) {
							biz.id = cursor.getString(0);
						}
					}
					t.setRelatedBiz(biz);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return tasks;
	}

	public int queryTaskCountByBizId(String bizId) {
		// -1 signals that counting failed, which keeps it distinct from a real count of zero.
		int count = -1;
		try {
			QueryBuilder<Task, String> builder = mTaskDao.queryBuilder();
			// Counts only tasks due now or later: task_time is compared with the current epoch
			// milliseconds, so a task whose time equals now still counts.
			builder.where().eq("biz_id", bizId).and().ge("task_time", System.currentTimeMillis()).and().ne("syncState", SyncState.Delete.getRemark());
			Logger.d(TAG, builder.prepareStatementString());
			count = (int) builder.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Plain upsert under the DAO's current auto-commit setting, with no server sync and no bus
	 * event.
	 */
	public void addTask(Task task) {
		try {
			mTaskDao.createOrUpdate(task);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// 先保存在本地，根据保存结果决定是否同步到远程服务器
	public boolean saveTask(Task task, HttpCallback callback, boolean isNew) {
		// Stamps ownership from the current account before saving: assigner, uid and company
		// always come from the account, while duty and executor ids are only defaulted when empty.
		task.setAssignId(mAccount.getUid());
		if (StringUtils.isEmpty(task.getDutyId())) {
			task.setDutyId(mAccount.getUid());// 任务当前责任人默认为创建人
		}
		if (StringUtils.isEmpty(task.getExecutorId())) {
			task.setExecutorId(mAccount.getUid());// 任务当前执行人默认为创建人
		}
		task.uid = mAccount.getUid();
		task.companyId = mAccount.getCompanyId();
		// The bus event and the remote call happen only when the local upsert changed a row; the
		// return value reflects the local write alone, because the HTTP result arrives later
		// through the callback.
		boolean ret = saveTaskToLocal(task);
		if (ret) {
			NoteApplication.bus.post(BusEvent.Task_Bus_Event);
			saveTaskToRemote(task, callback, isNew);
		}
		return ret;
	}
	public boolean isHaveCursor(){
		// 查询系统日历账户
		ContentResolver resolver = mContext.getContentResolver();

		// Returns true when the system calendar provider lists at least one calendar; otherwise it
		// shows a long toast asking the user to add a calendar account and returns false.
		Cursor query = resolver.query(Uri.parse("content://com.android.calendar/calendars"), null, null,
		        null, null);

		// A null cursor is handled the same way as an empty one, and either cursor is closed
		// before returning.
		if (query != null && query.getCount() > 0) {

		      query.moveToLast();

		      query.getString(query.getColumnIndex("_id"));

		      query.close();
		      return true;

		    } else {

		      if (query != null) {
		        query.close();
		      }
		      Toast.makeText(mContext, "没有账户，请先添加日历账户!", Toast.LENGTH_LONG).show();
		      return false;

		    }
	}
	/**
	 * Success means createOrUpdate ran and changed at least one line; an SQLException rolls back
	 * and yields false because status stays null.
	 */
	private boolean saveTaskToLocal(Task task) {
		Dao.CreateOrUpdateStatus status = null;
		try {
			mTaskDao.setAutoCommit(mConnection, false);
			status = mTaskDao.createOrUpdate(task);
			mTaskDao.commit(mConnection);
		} catch (SQLException e) {
			e.printStackTrace();
			if (mTaskDao != null) {
				try {
					mTaskDao.rollBack(mConnection);
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
		}
		return status != null && status.getNumLinesChanged() > 0 ? true : false;
	}

	private void saveTaskToRemote(Task task, HttpCallback callback, boolean isNew) {
		// isNew picks the endpoint: save for a new task, update otherwise.
		String url = "businessTask/save";
		if (!isNew) {
			url = "businessTask/update";
		}
		JTHttpRequestParams params = new JTHttpRequestParams();
		params.put("token", mAccount.getToken());
		params.put("uid", mAccount.getUid());
		params.putJsonData("data", getRequestParams(task));
		mProxy.post(url, params, getDefaultHttpResponseHandle(callback));
	}

	/**
	 * Maps task fields to the server's JSON keys. businessId becomes an empty string when no Biz
	 * is linked, and companyId comes from the account rather than from the task.
	 */
	private Map<String, Object> getRequestParams(Task task) {
		Map<String, Object> json = new HashMap<String, Object>();
		json.put("id", task.id);
		json.put("taskDesc", task.getTaskDesc());
		json.put("dutyId", task.getDutyId());
		json.put("executorId", task.getExecutorId());
		json.put("assignId", task.getAssignId());
		json.put("createTime", task.createTime);
		json.put("selected_remind", task.getSelectedRemind());
		json.put("updateTime", task.updateTime);
		json.put("taskRemindTime", task.getRemindTime());
		Biz biz = task.getRelatedBiz();
		json.put("businessId", biz == null ? "" : biz.id);// 关联的商机id，可为空
		json.put("taskExecuteTime", task.getTaskTime());
		json.put("companyId", mAccount.getCompanyId());
		json.put("completeStatus", task.getCompleteStatus());
		json.put("taskListId", task.getTaskListId());
		return json;
	}

	/**
	 * Applies each map entry as a column-to-value assignment on the task with the given id, inside
	 * one transaction. Example: {syncState: Delete remark, updateTime: now} returns 1 for an
	 * existing id and 0 for an unknown one; -1 means an SQLException occurred and the transaction
	 * was rolled back.
	 */
	public <T> int updateTaskColumnsById(Map<String, T> map, String id) {
		int result = -1;
		try {
			mTaskDao.setAutoCommit(mConnection, false);
			UpdateBuilder<Task, String> updateBuilder = mTaskDao.updateBuilder();
			Set<Entry<String, T>> columnMap = map.entrySet();
			Iterator<Entry<String, T>> iterator = columnMap.iterator();
			while (iterator.hasNext()) {
				Entry<String, T> columnsEntry = iterator.next();
				String key = columnsEntry.getKey();
				T value = columnsEntry.getValue();
				updateBuilder.updateColumnValue(key, value);
			}
			updateBuilder.where().eq("id", id);
			Logger.d(TAG, updateBuilder.prepareStatementString());
			result = updateBuilder.update();
			mTaskDao.commit(mConnection);
		} catch (SQLException e1) {
			try {
				mTaskDao.rollBack(mConnection);
			} catch (SQLException e) {
				e.printStackTrace();
				Logger.d(TAG, "update customer rollBack fails");
			}
		}
		return result;
	}
	
	/**
	 * Same as updateTaskColumnsById but matches on biz_id, so every task of that business is
	 * updated and the count can exceed one.
	 */
	public <T> int updateTaskColumnsByBizId(Map<String, T> map, String bizId) {
		int result = -1;
		try {
			mTaskDao.setAutoCommit(mConnection, false);
			UpdateBuilder<Task, String> updateBuilder = mTaskDao.updateBuilder();
			Set<Entry<String, T>> columnMap = map.entrySet();
			Iterator<Entry<String, T>> iterator = columnMap.iterator();
			while (iterator.hasNext()) {
				Entry<String, T> columnsEntry = iterator.next();
				String key = columnsEntry.getKey();
				T value = columnsEntry.getValue();
				updateBuilder.updateColumnValue(key, value);
			}
			updateBuilder.where().eq("biz_id", bizId);
			Logger.d(TAG, updateBuilder.prepareStatementString());
			result = updateBuilder.update();
			mTaskDao.commit(mConnection);
		} catch (SQLException e1) {
			try {
				mTaskDao.rollBack(mConnection);
			} catch (SQLException e) {
				e.printStackTrace();
				Logger.d(TAG, "update customer rollBack fails");
			}
		}
		return result;
	}

	/**
	 * Writes every field of the task by its id; returns rows changed, 0 when the id is absent, or
	 * -1 after a rollback.
	 */
	public int updateTask(Task task) {
		int result = -1;
		try {
			mTaskDao.setAutoCommit(mConnection, false);
			result = mTaskDao.update(task);
			mTaskDao.commit(mConnection);
		} catch (SQLException e1) {
			try {
				mTaskDao.rollBack(mConnection);
			} catch (SQLException e) {
				e.printStackTrace();
				Logger.d(TAG, "update customer rollBack fails");
			}
		}
		return result;
	}

	/**
	 * Marks the task Synced and refreshes updateTime; the response content is not read.
	 */
	public void saveTaskSuccess(HttpResponseBaseInfo responseContent, String id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("syncState", SyncState.Synced.getRemark());
		map.put("updateTime", System.currentTimeMillis());
		updateTaskColumnsById(map, id);
	}
	/**
	 * Marks the task Delete locally first; listeners are notified and the server delete is sent
	 * only if a row was marked.
	 */
	public boolean deleteTask(String id, HttpCallback callback) {
		boolean ret = deleteTaskByIdForL(id);
		if (ret) {
			NoteApplication.bus.post(BusEvent.Task_Bus_Event);
			JTHttpRequestParams params = new JTHttpRequestParams();
			params.put("token", mAccount.getToken());
			params.put("uid", mAccount.getUid());
			params.put("id", id);
			mProxy.post("businessTask/delete", params, getDefaultHttpResponseHandle(callback));
		}
		return ret;
	}
	// 逻辑删除
	public boolean deleteTaskByIdForL(String id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("syncState", SyncState.Delete.getRemark());
		map.put("updateTime", System.currentTimeMillis());
		int result = updateTaskColumnsById(map, id);
		if (result > 0) {
			return true;
		} else {
			return false;
		}
	}
	// 真实删除
	public int deleteTaskById(String id) {
		// Physical delete by primary key. Returns rows removed, or 0 after a rollback, whereas the
		// update methods report -1 on failure.
		int result = -1;
		try {
			mTaskDao.setAutoCommit(mConnection, false);
			result = mTaskDao.deleteById(id);
			mTaskDao.commit(mConnection);
		} catch (SQLException e1) {
			result = 0;
			try {
				mTaskDao.rollBack(mConnection);
			} catch (SQLException e) {
				e.printStackTrace();
				Logger.d(TAG, "update customer rollBack fails");
			}
		}
		return result;
	}
	public void deleteTaskBySuccessResponse(HttpResponseBaseInfo responseContent) {
		// The id comes from parsing the server response, so the row removed is the one the
		// response names.
		String id = getIdByParseJson(responseContent);
		deleteTaskById(id);
	}

	/**
	 * Physically removes all tasks of one business in a single DELETE, whatever their sync state.
	 */
	public int deleteTaskByBizId(String bizId) {
		int result = -1;
		try {
			mTaskDao.setAutoCommit(mConnection, false);
			DeleteBuilder<Task, String> deleteBuilder = mTaskDao.deleteBuilder();
			deleteBuilder.where().eq("biz_id", bizId);
			result = deleteBuilder.delete();
			mTaskDao.commit(mConnection);
		} catch (SQLException e1) {
			result = 0;
			try {
				mTaskDao.rollBack(mConnection);
			} catch (SQLException e) {
				e.printStackTrace();
				Logger.d(TAG, "update customer rollBack fails");
			}
		}
		return result;
	}
	/********************************************* 任务列表 ***********************************************/

	/**
	 * 获取所有任务列表数据
	 */
	public List<TaskList> getAllTaskLists() {
		// Never returns null: a failed query yields an empty list. Rows marked Delete are
		// included.
		List<TaskList> taskLists = null;
		try {
			QueryBuilder<TaskList, String> queryBuilder = mTaskListDao.queryBuilder();
			taskLists = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (null == taskLists) {
			taskLists = new ArrayList<TaskList>();
		}
		return taskLists;
	}
	/**
	 * 根据商机id查询任务列表
	 * @param bizId
	 */
	public List<TaskList> getTaskListByBizId(String bizId) {
		// Returns only the non-deleted lists of the business; an empty result covers both no rows
		// and a failed query.
		List<TaskList> taskLists = null;
		QueryBuilder<TaskList, String> queryBuilder = mTaskListDao.queryBuilder();
		try {
			taskLists = queryBuilder.where().eq("biz_id", bizId).and().ne("syncState", SyncState.Delete.getRemark()).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (null == taskLists) {
			taskLists = new ArrayList<TaskList>();
		}
		return taskLists;
	}

	/**
	 * 根据任务列表id查询属于该列表的任务
	 * @param taskListId
	 */
	public List<Task> getTaskByTaskListId(String taskListId) {
		// Tasks already marked Delete are left out, so deleteTaskListAndTaskForLogic does not mark
		// them again.
		List<Task> tasks = null;
		QueryBuilder<Task, String> queryBuilder = mTaskDao.queryBuilder();
		try {
			tasks = queryBuilder.where().eq("task_list_id", taskListId).and().ne("syncState", SyncState.Delete.getRemark()).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (null == tasks) {
			tasks = new ArrayList<Task>();
		}
		return tasks;
	}
	
	/**
	 * 保存新建的任务列表
	 * @param taskList
	 */
	public boolean createTaskListToLocal(TaskList taskList) {
		// create only inserts, so a failing insert, such as one with an existing id, rolls back
		// and returns false.
		int result = 0;
		try {
			mTaskListDao.setAutoCommit(mConnection, false);
			result = mTaskListDao.create(taskList);
			mTaskListDao.commit(mConnection);
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				mTaskListDao.rollBack(mConnection);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
		return result > 0 ? true : false;
	}

	/**
	 * 将新建的任务列表传至远程服务器
	 * @param taskList
	 */
	public void createToaskListRemote(final TaskList taskList) {
		// The fields are added one by one and commitData is called after the last addData, before
		// the post.
		SimpleRequestParams params = SimpleRequestParams.getSimpleRequestParams(mContext);
		params.addData("id", taskList.id);
		params.addData("name", taskList.getName());
		params.addData("uid", taskList.uid);
		params.addData("businessId", taskList.getBizId());
		params.addData("createTime", taskList.createTime);
		params.commitData();
		mProxy.post("businessTask/saveTaskList", params, getDefaultHttpResponseHandle(new HttpCallbackAdapter() {
			@Override
			public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
				// On success the local list is marked Synced with a fresh updateTime; on failure
				// it keeps the sync state it was created with.
				Map<String, Object> columns = new HashMap<>();
				columns.put("syncState", SyncState.Synced.getRemark());
				columns.put("updateTime", System.currentTimeMillis());
				updateColumnsById(mTaskListDao, columns, taskList.id);
			}
		}));
	}

	/**
	 * 新建任务列表
	 * @param taskList
	 */
	public boolean createTaskList(TaskList taskList) {
		// The remote request is sent only when the local insert succeeded; the return value
		// reflects the local insert alone.
		boolean result = createTaskListToLocal(taskList);
		if (result) {
			createToaskListRemote(taskList);
		}
		return result;
	}

	/**
	 * 更新任务列表信息
	 * @param taskList
	 */
	public int updateTaskList(TaskList taskList) {
		// Returns rows changed, or -1 after a rollback.
		int result = -1;
		try {
			mTaskListDao.setAutoCommit(mConnection, false);
			result = mTaskListDao.update(taskList);
			mTaskListDao.commit(mConnection);
		} catch (SQLException e1) {
			try {
				mTaskListDao.rollBack(mConnection);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 根据id获取任务列表信息
	 * @param id
	 */
	public TaskList getTaskListById(String id) {
		TaskList taskList= null;
		// A null or empty id skips the lookup and returns null, as do an unknown id and a query
		// failure.
		if (StringUtils.isNotEmpty(id)) {
			try {
				taskList = mTaskListDao.queryForId(id);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return taskList;
	}

	/**
	 * 根据任务列表id删除任务和任务列表
	 * @param taskListId
	 */
	public void deleteTaskListAndTask(String taskListId) {
		// 删除改列表
		try {
			// Runs as two separate transactions: the list row is removed first, and a failure
			// there is only logged, so the task deletion still runs.
			mTaskListDao.setAutoCommit(mConnection, false);
			mTaskListDao.deleteById(taskListId);
			mTaskListDao.commit(mConnection);
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				mTaskListDao.rollBack(mConnection);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}

		// 删除改列表下所有的任务
		try {
			// Tasks are found by task_list_id whatever their sync state, so logically deleted ones
			// are removed too.
			List<Task> tasks = mTaskDao.queryForEq("task_list_id", new SelectArg(taskListId));
			// When no task belongs to the list, the task DAO's transaction is not touched.
			if (tasks != null && !tasks.isEmpty()) {
				mTaskDao.setAutoCommit(mConnection, false);
				mTaskDao.delete(tasks);
				mTaskDao.commit(mConnection);
			}
		} catch (SQLException e) {
			try {
				mTaskDao.rollBack(mConnection);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * 借助SyncState作逻辑删除
	 * @param taskListId
	 */
	public void deleteTaskListAndTaskForLogic(String taskListId) {
		// Marks the list Delete, marks each of its visible tasks Delete in its own transaction,
		// then asks the server to delete; the rows are physically removed only in that request's
		// success callback.
		Map<String, Object> columns = new HashMap<>();
		columns.put("syncState", SyncState.Delete.getRemark());
		columns.put("updateTime", System.currentTimeMillis());
		updateColumnsById(mTaskListDao, columns, taskListId);

		// 删除该列表所包含的任务
		List<Task> taskList = getTaskByTaskListId(taskListId);
		for (Task task : taskList) {
			deleteTaskByIdForL(task.id);
		}
		deleteTaskListAndTaskRemote(taskListId);
	}
	
	/**
	 * 远程删除任务列表和任务
	 * @param taskListId
	 */
	public void deleteTaskListAndTaskRemote(final String taskListId) {
		// On success the list and all tasks pointing at it are removed locally; on failure the
		// rows stay marked Delete.
		SimpleRequestParams params = SimpleRequestParams.getSimpleRequestParams(mContext);
		params.addData("id", taskListId);
		params.commitData();
		mProxy.post("businessTask/deleteTaskList", params, getDefaultHttpResponseHandle(new HttpCallbackAdapter() {
			@Override
			public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
				deleteTaskListAndTask(taskListId);
			}
		}));

	}

	/**
	 * 获取商机下所有的任务列表
	 * @param id
	 * @param callback
	 */
	public void getTaskById(String id, HttpCallback callback) {
		// Only posts the request: the task lists of the business reach the caller's callback, and
		// nothing is stored locally here.
		JTHttpRequestParams params = new JTHttpRequestParams();
		params.put("token", mAccount.getToken());
		params.put("uid", mAccount.getUid());
		params.put("businessId", id);
		mProxy.post("businessTask/getTaskList", params, getDefaultHttpResponseHandle(callback));
	}
	
}
