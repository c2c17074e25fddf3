/*
 * Shows a paged, pull-to-refresh list of work plans for the user id passed in the intent, with the
 * passed name as the header title. loadData requests a page through
 * CalendarScene.getWorkPlansById, and the inner callback reads the page field to decide whether to
 * replace mList or append to it. A pull-down resets to page 1, while reaching the list end loads
 * the next page until an empty page sets noData. The header right button opens
 * EditablePlanActivity, and any return carrying its request code reloads page 1.
 */
package com.bellatro.tcrm.schedule.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.me.ui.EditablePlanActivity;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.schedule.adapter.WorkPlanAdapter;
import com.bellatro.tcrm.schedule.scenes.CalendarScene;
import com.bellatro.tcrm.schedule.scenes.WorkPlanInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：其他人的计划 <br>
 */
public class OtherWorkPlanActivity extends BaseActivity {

	public static final String EXTRA_ID = "extra_id";
	public static final String EXTRA_NAME = "extra_name";

	/** 计划成功 */
	public static final int REQUEST_CODE_EDIT_PLAN = 0;

	private PullToRefreshListView mPullRefreshListView;
	private WorkPlanAdapter adapter;
	private CalendarScene calendarScene;
	private WorkPlanOperateListener dailyWorkOperateListener;

	private String userName;
	private String uid;

	List<WorkPlanInfo> mList = new ArrayList<WorkPlanInfo>();
	/**
	 * Set to 1 in onCreate before the first load.
	 */
	private int page;
	/**
	 * Set when a later page comes back empty, so end-of-list loading stops; refresh and edit
	 * returns clear it.
	 */
	private boolean noData;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_work_plan;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The load dialog is shown only here; onFinish closes it after each request, including
		// later refresh and scroll loads.
		getHelper().showSimpleLoadDialog();
		uid = getIntent().getStringExtra(EXTRA_ID);
		userName = getIntent().getStringExtra(EXTRA_NAME);
		calendarScene = new CalendarScene(this);
		initView();
		// page is set before the first load, and the listeners can only change it later, once the
		// user pulls or scrolls.
		page = 1;
		loadData(page);

	}

	private void initView() {
		setHeaderTitle(userName);
		setHeaderRightButton(R.string.plan_write);
		setHeaderLeftButtonAsBack();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The pull-down stamps the current date and time as the last-updated
						// label, then resets the page counter and noData and reloads from page 1.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Do work to refresh the list here.
						page = 1;
						noData = false;
						loadData(page);
					}

				});
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// page is advanced before the request, and the callback reads the advanced
						// value to append instead of clearing.
						if (!noData) {
							page++;
							loadData(page);
						}
					}
				});
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setDividerHeight(0);
		// The adapter shares mList, which the callback fills and then hands back through setList.
		adapter = new WorkPlanAdapter(this, 3, mList);
		dailyWorkOperateListener = new WorkPlanOperateListener(this, adapter,
				mPullRefreshListView, calendarScene);
		dailyWorkOperateListener.setAllPlanClickListener();
		actualListView.setAdapter(adapter);
	}

	/**
	 * 描述：加载数据
	 */
	private void loadData(final int page) {
		// The argument picks the requested page, but the callback checks the page field. Every
		// caller passes that field, so the two match unless the field changes before the response.
		calendarScene.getWorkPlansById(page, uid, new WorkPlanHttpCallBack(
				this));
	}

	@Override
	protected void onHeaderRightClick() {
		Intent intent = new Intent(this, EditablePlanActivity.class);
		intent.putExtra("extra_edit_type", EditablePlanActivity.TYPE_NEW);
		// The editor gets the current time along with the new-plan edit type.
		intent.putExtra("extra_time", System.currentTimeMillis());
		startSlideActivityResult(intent, REQUEST_CODE_EDIT_PLAN);

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked, so returning from the editor by any means reloads page
		// 1.
		if (requestCode == REQUEST_CODE_EDIT_PLAN) {
			page = 1;
			noData = false;
			loadData(page);
		}
	}
	private class WorkPlanHttpCallBack extends BaseHttpCallBack {

		public WorkPlanHttpCallBack(Context context) {
			super(context);
		}

		@Override
		public void onHttpSuccess(int requestId,
				HttpResponseBaseInfo responseContent) {
			super.onHttpSuccess(requestId, responseContent);
			HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
			String data = info.getData();
			// A null body skips the update entirely, leaving the list and noData unchanged.
			if (data != null) {
				try {
					JSONArray datas = new JSONObject(data)
							.optJSONArray("datas");
					// On page 1 the list is cleared before new items are appended. On a later
					// page, a non-null empty array marks noData.
					if (page == 1) {
						mList.clear();
					} else {
						if (datas != null && datas.length() == 0) {
							noData = true;
						}
					}
					if (datas != null && datas.length() > 0) {
						for (int i = 0; i < datas.length(); i++) {
							mList.add(new WorkPlanInfo(datas.optJSONObject(i)));
						}
					}
					adapter.setList(mList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFinish(int requestId) {
			// Ends the pull-to-refresh animation and closes the load dialog opened in onCreate.
			super.onFinish(requestId);
			mPullRefreshListView.onRefreshComplete();
			getHelper().dismissSimpleLoadDialog();
		}
	}

}
