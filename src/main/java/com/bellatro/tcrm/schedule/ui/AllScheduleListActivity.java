/*
 * Lists every task from TaskScene in a sticky-header list. The tasks are reloaded on each resume
 * by an AsyncTask that queries and sorts off the main thread while a loading dialog shows.
 * mTaskList is the same list instance the adapter holds, so results are copied into it in place,
 * followed by notifyDataSetChanged. Tapping a row opens TaskEditActivity with the task and its
 * TaskList, and sticky headers fade as they are pushed off.
 */
package com.bellatro.tcrm.schedule.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.schedule.adapter.AllScheduleListAdapter;
import com.bellatro.tcrm.task.scenes.Task;
import com.bellatro.tcrm.task.scenes.TaskList;
import com.bellatro.tcrm.task.scenes.TaskScene;
import com.bellatro.tcrm.task.ui.TaskEditActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class AllScheduleListActivity extends BaseActivity implements StickyListHeadersListView.OnStickyHeaderOffsetChangedListener, StickyListHeadersListView.OnStickyHeaderChangedListener, AdapterView.OnItemClickListener {

    private StickyListHeadersListView mStickyListView;
    private TaskScene mTaskScene;
    private AllScheduleListAdapter mAdapter;
    /**
     * The adapter is given this exact instance, so it must be mutated in place and never
     * reassigned.
     */
    private List<Task> mTaskList = new ArrayList<>();

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_all_schedule;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        setHeaderTitle("日程列表");
        setHeaderLeftButtonAsBack();
        setOnHeadRightClickGone();
        mStickyListView = (StickyListHeadersListView) findViewById(R.id.sticky_list);
        mStickyListView.setOnItemClickListener(this);
        mStickyListView.setOnStickyHeaderChangedListener(this);
        mStickyListView.setOnStickyHeaderOffsetChangedListener(this);
        mStickyListView.setDrawingListUnderStickyHeader(true);
        mStickyListView.setAreHeadersSticky(true);

        mTaskScene = TaskScene.getInstance(this);
        mAdapter = new AllScheduleListAdapter(this, mTaskList);
        mStickyListView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume lets changes made in TaskEditActivity appear when the user
        // returns.
        loadAllTask();
    }

    private void loadAllTask() {
        new AsyncTask<Void, Void, List<Task>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                getHelper().showSimpleLoadDialog();
            }

            @Override
            protected List<Task> doInBackground(Void... params) {
                // The query and the sort both run on the background thread. Only the copy into
                // mTaskList happens on the UI thread, in onPostExecute.
                List<Task> tempList = mTaskScene.queryTasks();
                if (tempList != null) {
                    // 对任务的执行时间进行排序，按时间前后排序
                    sortTask(tempList);
                }
                return tempList;
            }

            @Override
            protected void onPostExecute(List<Task> tempList) {
                super.onPostExecute(tempList);
                // Cleared before filling, so a null result leaves the list empty rather than
                // stale.
                mTaskList.clear();
                if (tempList != null) {
                    mTaskList.addAll(tempList);
                }
                mAdapter.notifyDataSetChanged();
                getHelper().dismissSimpleLoadDialog();
            }
        }.execute();
    }

    /**
     * 对任务的执行时间进行排序，按时间前后排序
     *
     * @param list 要被排序的集合
     */
    private void sortTask(List<Task> list) {
        Comparator<Task> comparator = new Comparator<Task>() {
            @Override
            public int compare(Task lhs, Task rhs) {
                // Calendar.getInstance uses the device's default time zone, so tasks are grouped
                // into days by local time.
                Calendar calendar1 = Calendar.getInstance();
                calendar1.setTime(new Date(lhs.getTaskTime()));
                int year1 = calendar1.get(Calendar.YEAR);
                int month1 = calendar1.get(Calendar.MONTH) + 1;
                int day1 = calendar1.get(Calendar.DAY_OF_MONTH);

                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTime(new Date(rhs.getTaskTime()));
                int year2 = calendar2.get(Calendar.YEAR);
                int month2 = calendar2.get(Calendar.MONTH) + 1;
                int day2 = calendar2.get(Calendar.DAY_OF_MONTH);

                // 对日期进行比较如果年份相同就比较月份，月份相同就比较日份，日份相同就比较具体时间
                if (year1 == year2) {
                    if (month1 == month2) {
                        if (day1 == day2) {
                            // Explicit comparisons are used instead of subtracting the long
                            // timestamps, which could overflow when narrowed to int.
                            if (rhs.getTaskTime() > lhs.getTaskTime()) {
                                return -1;
                            } else if (rhs.getTaskTime() == lhs.getTaskTime()) {
                                return 0;
                            } else {
                                return 1;
                            }
                        } else {
                            return day2 - day1;
                        }
                    } else {
                        return month2 - month1;
                    }
                } else {
                    return year2 - year1;
                }
            }
        };
        // Collections.sort is stable, so tasks with equal timestamps keep the order queryTasks
        // returned.
        Collections.sort(list, comparator);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Task task = mTaskList.get(position);
        Intent intent = new Intent(this, TaskEditActivity.class);
        intent.putExtra("bellatro.intent.extra.TASK_DATA", task);
        intent.putExtra("extra_is_form_schedule", true);
        TaskList taskList = mTaskScene.getTaskListById(task.getTaskListId());
        // extra_task_list is attached only when a TaskList is found for the task's list id.
        if (taskList != null) {
            intent.putExtra("extra_task_list", taskList);
        }
        startActivityWithSlide(intent);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The header fades in proportion to its offset. An offset of 10 on a 40-pixel header
            // gives an alpha of 1 - 0.25 = 0.75.
            header.setAlpha(1 - (float) offset / header.getMeasuredHeight());
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {
        // When a new header becomes sticky, it is reset to fully opaque, undoing any fade left
        // from the offset listener.
        header.setAlpha(1);
    }
}
