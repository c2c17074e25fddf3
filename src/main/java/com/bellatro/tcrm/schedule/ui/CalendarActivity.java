/*
 * Shows a month calendar with the dates that hold events marked and, below it, the events of the
 * chosen date. Events load in the background into mEvents, keyed by date string. The calendar view
 * is then told which dates carry events. Each date change copies that date's entries into
 * mListObjects, the same list the adapter displays, and sorts them by time. Data reloads on each
 * resume, on each task event from the application bus, and after settings are confirmed. A tap
 * opens a task for editing, and a long press, set up only with delete permission, offers deletion;
 * the server reply arrives through the HttpCallback methods.
 */
package com.bellatro.tcrm.schedule.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ScrollView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.permission.scene.PermissionFunc;
import com.bellatro.tcrm.schedule.scenes.CalendarScene;
import com.bellatro.tcrm.task.scenes.Task;
import com.bellatro.tcrm.task.scenes.TaskList;
import com.bellatro.tcrm.task.scenes.TaskScene;
import com.bellatro.tcrm.task.ui.TaskEditActivity;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.MobclickAgentUtils;
import com.bellatro.tcrm.views.CalendarView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CalendarActivity extends BaseActivity implements CalendarView.OnDateChangeListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, HttpCallback, View.OnClickListener{

    private CalendarView mCalendarView;
    private CalendarEventAdapter mCalenderAdapter;

    private ListView mListView;
    private ScrollView mScrollView;

    /**
     * Milliseconds of the date last reported by the calendar view. It stays 0 until the first
     * report and is handed to the task editor as the default time of a new task.
     */
    private long mCurrentTime;


    private CalendarScene mCalScene;
    private TaskScene mTaskScene;

    private Dialog dialog;

    private SharedPreferences preferences;

    /**
     * Pending setting choices, keyed by setting name with Boolean values, collected by
     * checkboxSelectListener and then written out or dropped in onClick.
     */
    private Map checkboxMap;

    // 当前选中日期的日程数据
    private List<Object> mListObjects = new ArrayList<Object>();

    // 按日期保存的全部日程数据
    private Map<String, List<Object>> mEvents = new TreeMap<String, List<Object>>(
            new Comparator<String>() {
                // Keys are ordered by the time their text parses to, not by string order. Two keys
                // that parse to the same time count as one key.
                public int compare(String lhs, String rhs) {
                    long date1 = DateUtil.parseToChinaDate(lhs);
                    long date2 = DateUtil.parseToChinaDate(rhs);
                    return date1 < date2 ? -1 : (date1 == date2 ? 0 : 1);
                }
            });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so bus events reach this activity for its
        // whole life, including while it is paused.
        NoteApplication.bus.register(this);

        mCalScene = new CalendarScene(this);
        mTaskScene = TaskScene.getInstance(this);

        mCalenderAdapter = new CalendarEventAdapter(this);
        // The adapter holds this very list, not a copy, so later changes to mListObjects appear
        // after notifyDataSetChanged.
        mCalenderAdapter.setCalendarEvent(mListObjects);

        preferences = getSharedPreferences("calendarManger", MODE_PRIVATE);
        checkboxMap = new HashMap();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAllEvents();
    }

    private void initView() {
        setHeaderTitle(R.string.calendar);
        setHeaderLeftButtonAsBack();

        setHeaderRightButton(R.string.new_button);

        mScrollView = (ScrollView) findViewById(R.id.scrollView);

        mListView = (ListView) findViewById(android.R.id.list);
        mListView.setAdapter(mCalenderAdapter);
        mListView.setOnItemClickListener(this);

        // 有删除权限时才设置长按事件
        if (PermissionFunc.hasTaskDelPermission(false))        	
        {
        	mListView.setOnItemLongClickListener(this);
        }

        mCalendarView = (CalendarView) findViewById(R.id.calendarView);
        mCalendarView.setOnDateChangeListener(this);
        mCalendarView.setAllClickListener(lookAllScheduleListener);
    }

    @Override
    protected void onHeaderRightClick() {
        // 新建日程
        if (PermissionFunc.hasTaskAddPermission(true)) {
            Intent intent = new Intent(this, TaskEditActivity.class);
            intent.putExtra("bellatro.intent.extra.TASK_TIME", mCurrentTime);
            intent.putExtra("extra_is_form_schedule", true);
            startActivityWithSlide(intent);
            MobclickAgentUtils.onEvent(this, "NewSchedule", "新建日程");
        }

    }

    private void loadAllEvents() {
        new AsyncTask<Void, Void, Void>() {

            // Built with the comparator of mEvents so that both maps treat keys the same way when
            // the results are copied over.
            private final Map<String, List<Object>> loaded = new TreeMap<String, List<Object>>(
                    ((TreeMap<String, List<Object>>) mEvents).comparator());

            protected void onPreExecute() {
                super.onPreExecute();
                getHelper().showSimpleLoadDialog();
            }

            protected Void doInBackground(Void... voids) {
                // getEvents fills the map passed in, so a fresh map is filled here and swapped into
                // mEvents on the UI thread. Without the clear there, stale dates would stay marked.
                mCalScene.getEvents(getHelper(), loaded);
                return null;
            }

            protected void onPostExecute(Void v) {
                super.onPostExecute(v);
                // onDateChanged reads mEvents on this same thread, so it never sees the map while
                // getEvents is still filling it.
                mEvents.clear();
                mEvents.putAll(loaded);
                callAfterDataLoaded();
                getHelper().dismissSimpleLoadDialog();
            }
        }.execute();
    }

    // 在日历上标记有日程的日期
    private void callAfterDataLoaded() {
        if (mCalendarView != null) {
            mCalendarView.setHasEventDates(mEvents);
        }
    }

    public void onDateChanged(long time) {
        mCurrentTime = time;
        mListObjects.clear();
        mListView.setVisibility(View.GONE);
        // The chosen time becomes a date key. The lookup goes through the map's comparator, so it
        // matches any stored key that parses to the same time.
        String item = DateFormat.format(DateUtil.DATE_PATTERN, time).toString();
        List<Object> objects = mEvents.get(item);
        if (objects != null) {
            // Only Customer and Task entries are copied, and anything else is skipped. This also
            // keeps the sort below from throwing, since CalendarEventOrderByTime rejects other
            // types.
            for (Object object : objects) {
                // 客户对象
                if (object instanceof Customer) {
                    mListObjects.add(object);
                } else if (object instanceof Task) {
                    mListObjects.add(object);
                }
            }
            Collections.sort(mListObjects, new CalendarEventOrderByTime());
        }

        if (mListObjects.size() != 0) {
            // The list sits inside a scroll view, so its height is set from its rows. It is raised
            // only when the rows need more than the current height.
            int listviewHeight = getHelper().getListViewHeightBasedOnChildren(mListView);
            if (listviewHeight > mListView.getHeight()) {
                getHelper().setListViewHeightBasedOnChildren(mListView, listviewHeight);
            }
            mCalenderAdapter.notifyDataSetChanged();

            mListView.setVisibility(View.VISIBLE);
        } else {
            // The adapter must be told even when nothing matched, because the shared list was just
            // cleared and the ListView must stop showing the old date's rows.
            mCalenderAdapter.notifyDataSetChanged();
        }

        // Posted so that the scroll runs after the layout pass caused by the list's new height and
        // visibility; scrolling at once would act on the old layout.
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.scrollTo(0, 0);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
        // pos indexes mListObjects directly, since the adapter shows that same list in the same
        // order.
        Object object = mListObjects.get(pos);

        if (object instanceof Task) {
            final Task task = (Task) object;
            Intent intent = new Intent(this, TaskEditActivity.class);
            intent.putExtra("bellatro.intent.extra.TASK_DATA", task);
            intent.putExtra("extra_is_form_schedule", true);

            // 查询任务所属清单
            TaskList taskList = mTaskScene.getTaskListById(task.getTaskListId());
            if (taskList != null) {
                intent.putExtra("extra_task_list", taskList);
            }
            startActivityWithSlide(intent);
        } else if (object instanceof HashMap) {
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final Object object = mListObjects.get(position);
        if (object instanceof Task) {
            final Task task = (Task) object;
            showDeleteDialog(task);
        }
        // Returning true consumes the long press, so onItemClick does not also open the task.
        return true;
    }

    private void showDeleteDialog(final Task task) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.operation).setItems(R.array.delete_array,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the first entry of delete_array deletes, and any other choice just
                        // closes the dialog. The activity is passed as the callback, so the reply
                        // arrives in onHttpSuccess or onHttpFailtrue.
                        if (which == 0) {
                            mTaskScene.deleteTask(task.id, CalendarActivity.this);
                        }
                    }
                }).show();
    }

    private final View.OnClickListener lookAllScheduleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivityWithSlide(new Intent(CalendarActivity.this, AllScheduleListActivity.class));
        }
    };

    @Subscribe
    public void onBusEvent(BusEvent event) {
        // The view check skips reloads that come before initView has run. Other bus events are
        // ignored.
        if (mCalendarView != null && BusEvent.Task_Bus_Event == event) {
            loadAllEvents();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NoteApplication.bus.unregister(this);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.calendar_fragment;
    }

    @Override
    public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
        // A reply that arrives but reports failure is routed to the failure path, which only logs
        // it.
        if (responseContent.isSuccess()) {
            mTaskScene.deleteTaskBySuccessResponse(responseContent);
        } else {
            onHttpFailtrue(requestId, null, responseContent);
        }
    }

    @Override
    public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
        Logger.d("cxs","onHttpFailtrue:" + (HttpResponseStringInfo)responseContent);
    }

    @Override
    public void onFinish(int requestId) {
    }

    @Override
    public int getRequestId() {
        return 0;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_btn_ok:
                // Each pending choice is written to the calendarManger preferences. The three
                // known keys are also copied into the helper's config under other names and logged
                // as an analytics event, and any other key goes only to the preferences.
                Iterator<Map.Entry<String, Boolean>> iterator = checkboxMap.entrySet().iterator();
                SharedPreferences.Editor editor = preferences.edit();

                while (iterator.hasNext()) {
                    Map.Entry<String, Boolean> entry = iterator.next();

                    editor.putBoolean(entry.getKey(), entry.getValue());

                    if (entry.getKey().equals("displayBirthday")) {
                        getHelper().saveConfig("task_show_birthday", entry.getValue());

                        if (entry.getValue()) {
                            MobclickAgentUtils.onEvent(this, "Showbirthday", "显示生日");
                        } else {
                            MobclickAgentUtils.onEvent(this, "Notshowbirthday", "生日不显示");
                        }
                    } else if (entry.getKey().equals("remindBirthday")) {
                        getHelper().saveConfig("task_birthday_remind", entry.getValue());

                        if (entry.getValue()) {
                            MobclickAgentUtils.onEvent(this, "BirthdayReminder", "生日提醒");
                        } else {
                            MobclickAgentUtils.onEvent(this, "Donotremindbirthday", "生日不提醒");
                        }

                    } else if (entry.getKey().equals("remindCalendar")) {
                        getHelper().saveConfig("task_event_remind", entry.getValue());

                        if (entry.getValue()) {
                            MobclickAgentUtils.onEvent(this, "Calendarreminder", "日程提醒");
                        } else {
                            MobclickAgentUtils.onEvent(this, "Donotremindschedule", "日程不提醒");
                        }
                    }

                }

                // commit writes synchronously, so the values are stored before the reload and the
                // broadcast that follow.
                editor.commit();
                loadAllEvents();

                Intent intent = new Intent();
                intent.setAction("com.bellatro.bnote.calender.config");
                sendBroadcast(intent);

                dialog.dismiss();

                break;
            case R.id.id_btn_cancel:
                // Dropping the pending choices keeps a cancelled edit from being saved by a later
                // confirm.
                checkboxMap.clear();
                dialog.dismiss();
                break;
        }
    }

    /**
     * Records each checkbox change under its setting name. Nothing is saved until the confirm
     * button is pressed.
     */
    private class checkboxSelectListener implements CompoundButton.OnCheckedChangeListener {
        private String name;

        public checkboxSelectListener(String name) {
            this.name = name;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            checkboxMap.put(name, b);
        }
    }

}
