/*
 * Shows a paged, pull-to-refresh list of reports for the user whose id arrives in the intent,
 * loaded through CalendarScene.getWorkDaily. The page counter and noData flag are shared by the
 * refresh listener, the last-item listener and the HTTP callback. A refresh resets to page 1,
 * reaching the list end advances the page until an empty page sets noData, and a failed later page
 * rolls the counter back. Page 1 replaces mList and switches between the list frame and an empty
 * view, while later pages append to it. A selection dialog opens EditWorkDailyActivity, and an OK
 * result with data reloads from page 1.
 */
package com.bellatro.tcrm.schedule.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.me.scenes.ReportInfo;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.schedule.adapter.WordDailyGradeAdapter;
import com.bellatro.tcrm.schedule.scenes.CalendarScene;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.views.WorkDailySelectDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <br>
 * 类描述:其他人的总结 <br>
 */
public class OtherWorkDailyActivity extends BaseActivity {

	public static final String DayKey = "daykey";
	public static final String EXTRA_ID = "extra_id";
	/**
	 * 总结成功
	 */
	public static final int REQUEST_CODE_EDIT_DAILY = 0;
	/**
	 * Name of the private SharedPreferences file that onClick reads to decide whether today's day
	 * summary was already written.
	 */
	public static final String name = "__temp_flag";

	private PullToRefreshListView mPullRefreshListView;
	private LinearLayout ln_empty, ln_empty_other;
	private FrameLayout fm_layout;
	private LinearLayout ln_emt_day, ln_emt_week, ln_emt_month;

	WordDailyGradeAdapter adapter;
	CalendarScene calendarScene;
	DailyWorkOperateListener dailyWorkOperateListener;
	/**
	 * 1-based page counter; onCreate calls loadData(1) directly and leaves this at its initial 1.
	 */
	int page = 1;

	ContactsScene contactsScene;

	List<ReportInfo> mList = new ArrayList<ReportInfo>();

	private Account maccount;
	private int level;

	/**
	 * Taken from the edit result, it chooses which of the two empty views page 1 shows when no
	 * reports come back.
	 */
	private boolean isSelect;

	/**
	 * Becomes true once a later page comes back empty, which stops end-of-list loading until a
	 * refresh or an edit result clears it.
	 */
	private boolean noData = false;
	private Context context;

	// 用户id
	String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before loadData, because the callback touches the adapter, the list
		// and the empty views that initView creates.
		context = this;
		uid = getIntent().getStringExtra(EXTRA_ID);
		calendarScene = new CalendarScene(this);
		contactsScene = ContactsScene.getInstance(this);
		maccount = Account.getAccount(this);
		level = maccount.getLevel();
		initView();
		noData = false;
		loadData(1);
		initDialog();
	}

	private void initView() {
		// When the uid is not among the contacts, the title falls back to a fixed string resource.
		Member member = contactsScene.queryMemberById(uid);
		String title = null;
		if (member != null) {
			title = member.getFullName() + "的总结";
		} else {
			title = this.getResources().getString(R.string.office_work_end);
		}
		setHeaderTitle(title);
		setHeaderLeftButtonAsBack();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The pull-down stamps the current date and time as the last-updated
						// label, then resets page and noData and reloads the first page.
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
						// page is advanced before the request so that onHttpFailtrue can step it
						// back if that page fails.
						if (!noData) {
							page++;
							loadData(page);
						}
					}
				});
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setDividerHeight(0);
		// The adapter gets the same mList that the callback clears and fills, and setList is
		// called on it after each load.
		adapter = new WordDailyGradeAdapter(context, 3, mList);
		dailyWorkOperateListener = new DailyWorkOperateListener(context,
				adapter, mPullRefreshListView, calendarScene);
		dailyWorkOperateListener.setNoUserClickListener();
		actualListView.setAdapter(adapter);

		ln_empty = (LinearLayout) findViewById(R.id.ln_empty);
		ln_empty_other = (LinearLayout) findViewById(R.id.ln_empty_other);
		fm_layout = (FrameLayout) findViewById(R.id.fm_layout);

		ln_emt_day = (LinearLayout) findViewById(R.id.ln_emt_day);
		ln_emt_week = (LinearLayout) findViewById(R.id.ln_emt_week);
		ln_emt_month = (LinearLayout) findViewById(R.id.ln_emt_month);

		// The day, week and month shortcut views start hidden, although onClick also handles their
		// ids.
		ln_emt_day.setVisibility(View.GONE);
		ln_emt_week.setVisibility(View.GONE);
		ln_emt_month.setVisibility(View.GONE);
	}

	WorkDailySelectDialog dialog;

	public void initDialog() {
		dialog = new WorkDailySelectDialog(context);
		dialog.setClick(popOncClickListener);
	}

	View.OnClickListener popOncClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// If the clicked id matches no case, type stays 0 and the editor is still launched
			// with that type.
			int type = 0;
			String key = "";
			switch (v.getId()) {
			// 今日总结
		case R.id.tx_day:
		case R.id.ln_emt_day:
				type = EditWorkDailyActivity.TYPE_DAY;
				// The key joins the logged-in account's uid (not the viewed uid), DayKey and
				// today's date from DateUtil, so the flag is per account and per day.
				key = Account.getAccount(context).getUid()
						+ DayKey
						+ DateUtil.formatToChinaDate(System.currentTimeMillis());
				break;
			// 本周总结（周报）
		case R.id.tx_week:
		case R.id.ln_emt_week:
				type = EditWorkDailyActivity.TYPE_WEEK;
				break;
			// 本月总结（月报）
		case R.id.tx_month:
		case R.id.ln_emt_month:
				type = EditWorkDailyActivity.TYPE_MONTH;
				break;
			}

			// Only day summaries are checked. If the flag under today's key is true, it shows a
			// toast, closes the dialog and does not open the editor.
			if (type == EditWorkDailyActivity.TYPE_DAY) {
				// 已经写过，图省事做个拦截
				boolean isWrite = getSharedPreferences(name,
						Context.MODE_PRIVATE).getBoolean(key, false);
				if (isWrite) {
					Toast.makeText(context,
							getString(R.string.is_write_work_daily),
							Toast.LENGTH_SHORT).show();
					dialog.dismiss();
					return;
				}
			}

			Intent intent = new Intent();
			intent.setClass(OtherWorkDailyActivity.this,
					EditWorkDailyActivity.class);
			intent.putExtra("extra_edit_type", EditWorkDailyActivity.TYPE_NEW);
			intent.putExtra("extra_type", type);
			startSlideActivityResult(intent, REQUEST_CODE_EDIT_DAILY);
			dialog.dismiss();
		}
	};

	/**
	 * The final parameter shadows the page field, so the failure callback can compare the page it
	 * requested with the current counter.
	 */
	private void loadData(final int page) {
		getHelper().showSimpleLoadDialog();

		HttpCallback httpCallback = new HttpCallback() {
			@Override
			public int getRequestId() {
				return 0;
			}

			@Override
			public void onHttpSuccess(int requestId,
					HttpResponseBaseInfo responseContent) {
				// The cast assumes the scene delivers a string response.
				HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
				String data = info.getData();

				try {
					// optJSONArray yields null when "datas" is missing or not an array. On page 1
					// the list is then cleared and the list frame shown, because only a non-null
					// empty array counts as empty.
					JSONArray datas = new JSONObject(data)
							.optJSONArray("datas");
					if (page == 1) {
						mList.clear();
						// Page 1 with zero items shows ln_empty_other if isSelect is set,
						// otherwise ln_empty, and hides the list frame.
						if (datas != null && datas.length() == 0) {
							if (isSelect) {
								ln_empty.setVisibility(View.GONE);
								ln_empty_other.setVisibility(View.VISIBLE);
							} else {
								ln_empty.setVisibility(View.VISIBLE);
								ln_empty_other.setVisibility(View.GONE);
							}
							fm_layout.setVisibility(View.GONE);
						} else {
							ln_empty_other.setVisibility(View.GONE);
							ln_empty.setVisibility(View.GONE);
							fm_layout.setVisibility(View.VISIBLE);
						}
					} else {
						// An empty later page leaves mList as it is, sets noData and shows a
						// no-data toast.
						if (datas != null && datas.length() == 0) {
							noData = true;
							Toast.makeText(context, getString(R.string.no_data),
									Toast.LENGTH_SHORT).show();
						}
					}
					if (datas != null && datas.length() > 0) {
						for (int i = 0; i < datas.length(); i++) {
							mList.add(new ReportInfo(datas.optJSONObject(i)));
						}
					}
					adapter.setList(mList);
				} catch (JSONException e) {
					// A body that is not a JSON object throws before mList is cleared, so the
					// shown list stays as it was.
					e.printStackTrace();
				}
			}

			@Override
			public void onHttpFailtrue(int requestId, Throwable error,
					HttpResponseBaseInfo responseContent) {
				// Example: page 3 fails while the field is still 3, so the field becomes 2 and the
				// next scroll asks for 3 again. If a refresh has meanwhile reset the field to 1,
				// nothing changes. Page 1 is never rolled back.
				if (page > 1 && OtherWorkDailyActivity.this.page == page) {
					OtherWorkDailyActivity.this.page = page - 1;
				}
			}

			@Override
			public void onFinish(int requestId) {
				// Ends the pull-to-refresh animation and closes the load dialog that loadData
				// opened.
				mPullRefreshListView.onRefreshComplete();
				getHelper().dismissSimpleLoadDialog();
			}

		};

		// The request takes an array of user ids, here holding only the viewed user.
		String[] uids = new String[] { uid };
		calendarScene.getWorkDaily(page, uids, -1, httpCallback);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.work_daily_activity;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// It reloads only when the editor returns RESULT_OK with a data intent, and first reads
		// isSelect from it.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_EDIT_DAILY && data != null) {
				isSelect = data.getBooleanExtra("isSelect", false);
				page = 1;
				noData = false;
				loadData(page);
			}
		}
	}

}
