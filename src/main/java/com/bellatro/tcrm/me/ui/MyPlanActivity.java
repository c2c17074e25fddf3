/*
 * Shows a month calendar of daily work plans, and the plan text for the picked day, for either the
 * signed-in user or a contact passed in the launching Intent. If a contact extra is present, its
 * plan list also comes from the Intent and is indexed by day at once. Otherwise QueryPlanTask
 * loads the member and plans off the main thread and gives the day-keyed map to the calendar when
 * it finishes. Picking a date looks up that map to fill or hide the content panel. For the user's
 * own plans, the header button and taps on the text open EditablePlanActivity, and a successful
 * result from it triggers a fresh load.
 */
package com.bellatro.tcrm.me.ui;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.contacts.scenes.Contacts;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.me.scenes.MeScene;
import com.bellatro.tcrm.me.scenes.PlanInfo;
import com.bellatro.tcrm.me.ui.view.CalendarView;
import com.bellatro.tcrm.me.ui.view.CalendarView.OnDateChangeListener;
import com.bellatro.tcrm.permission.scene.PermissionFunc;
import com.bellatro.tcrm.utils.DateUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人计划查看
 */
public class MyPlanActivity extends BaseActivity implements OnClickListener, OnLongClickListener {

	private static final String TAG = MyPlanActivity.class.getSimpleName();

	private CalendarView mCalendarView;
	private TextView mName;
	private TextView mDate;
	private TextView mContent;
	private LinearLayout mContentLayout;

	/**
	 * Set only when a day is selected; used as the day for a new plan and for the same-day check.
	 */
	private long mSelectedTime;
	/**
	 * Plans keyed by a day string formatted with DateUtil.DATE_PATTERN; the calendar's markers and
	 * the selection lookup both rely on this key.
	 */
	private Map<String, PlanInfo> mPlansMap;
	private Contacts mContacts;

	private ContactsScene mContactsScene;
	private MeScene mMeScene;
	private Member mMember;

	private boolean mForSelf; // 是否查看自己的计划

	private static final int REQUEST_CODE_WRITE_PLAN = 1;

	private String uid;
	/**
	 * The user's own plans, filled only by QueryPlanTask; onHeaderRightClick walks this list to
	 * find a plan on the selected day.
	 */
	private List<PlanInfo> plans;

	private OnDateChangeListener dateChange = new OnDateChangeListener() {
		@Override
		public void onDateChanged(long date) {
			// A change that leaves no day selected only hides the panel and keeps the previous
			// mSelectedTime.
			if (!mCalendarView.hasSelected()) {

				mContentLayout.setVisibility(View.GONE);
			} else {
				mContentLayout.setVisibility(View.VISIBLE);
				mSelectedTime = date;
				String reportDate = DateFormat.format(DateUtil.DATE_PATTERN, date).toString();
				PlanInfo plan = mPlansMap.get(reportDate);
				if (plan != null) {	
					String name = mMember.getFullName();
					mName.setText(name);
					mDate.setText(reportDate);
					mContent.setText(plan.getContent());
					// The plan is stored as the view's tag so onClick can open it for editing
					// without another lookup.
					mContent.setTag(plan);

				} else {
					// No plan on that day: the panel stays hidden and the header button is made
					// clickable so a plan can be written for the picked day.
					mContentLayout.setVisibility(View.GONE);
					TextView rightButton = getRightButtonView();
					if(rightButton != null) {
						rightButton.setClickable(true);
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run before initView, which reads mForSelf and mContacts.
		init();
		initView();
	}

	private void init() {
		mMeScene = new MeScene(this);
		uid =Account.getAccount(this).getUid();
		mContactsScene = ContactsScene.getInstance(this);
		mContacts = (Contacts) getIntent().getParcelableExtra("bellatro.intent.extra.CONTACT");
		if (mContacts != null) {
			mForSelf = false;
			mMember =  (Member)mContacts;
			List<PlanInfo> plans = getIntent().getParcelableArrayListExtra("bellatro.intent.extra.PLAN_DATA_ARRAY");
			mPlansMap = createEventsByPlans(plans);
		} else {
			mForSelf = true;
			// The task starts before the views exist; this works because onPostExecute runs on the
			// main thread only after onCreate has returned.
			new QueryPlanTask().execute();
		}
	}

	private void initView() {
		setHeaderLeftButtonAsBack();
		mName = (TextView) findViewById(R.id.name);
		mDate = (TextView) findViewById(R.id.date);
		mContent = (TextView) findViewById(R.id.content);
		mContentLayout = (LinearLayout) findViewById(R.id.content_no_emty);
		mContent.setMovementMethod(new ScrollingMovementMethod());
		if (mForSelf) {
			setHeaderTitle(R.string.me_daily_plan);
			setHeaderRightButton(R.string.new_button);
			mContent.setOnClickListener(this);
			mContent.setOnLongClickListener(this);
		} else {
			setHeaderTitle(mContacts.getFullName() + "的工作计划");
		}

		mCalendarView = (CalendarView) findViewById(R.id.report_calendar);
		mCalendarView.setOnDateChangeListener(dateChange);
		// For the user's own plans the map is still empty here; QueryPlanTask fills the calendar
		// once loading ends.
		if (mPlansMap != null && mPlansMap.size() > 0) {
			mCalendarView.setEventsByPlan(mPlansMap);
		}
	}

	/**
	 * Keys each plan by the day of its createTime, so two plans on the same day share one key and
	 * the later one in the list wins. For example, plans made at 09:00 and 17:00 on one day leave
	 * a single entry holding the 17:00 plan.
	 */
	private Map<String, PlanInfo> createEventsByPlans(List<PlanInfo> plans) {
		Map<String, PlanInfo> events = new HashMap<String, PlanInfo>();
		for (PlanInfo plan : plans) {
			long time = plan.createTime;
			String key = DateFormat.format(DateUtil.DATE_PATTERN, time).toString();
			events.put(key, plan);
		}
		return events;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK leaves the calendar as it is; a saved plan reloads
		// everything through QueryPlanTask.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_WRITE_PLAN:
					new QueryPlanTask().execute();
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void onHeaderRightClick() {
			// The add-permission check comes first; then any plan already on the selected day
			// blocks a second one, and a toast names that day.
			if(PermissionFunc.hasWorkplanAddPermission(true)){
				for (PlanInfo plan : plans) {
					if (isSameDay(plan.createTime)) {
						final String date = DateFormat.format("yyyy-MM-dd", mSelectedTime).toString();
						Toast.makeText(this, date+"已提交过计划了！", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				gotoEditablePlanActivity(null);
			}
	
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.my_plan;
	}

	@Override
	public void onClick(View v) {
		if(PermissionFunc.hasWorkplanEditPermission(true)){
			TextView tv = getReportContentView(v);
			// The tag stays null until a day with a plan has been shown, so tapping empty text
			// does nothing.
			PlanInfo plan = (PlanInfo) tv.getTag();
			if (plan != null) {
				gotoEditablePlanActivity(plan);
			}
		}
	}

	private void gotoEditablePlanActivity(PlanInfo report) {
		Intent intent = new Intent(this, EditablePlanActivity.class);
		if (report != null) {
			intent.putExtra(EditablePlanActivity.EXTRA_EDIT_TYPE, EditablePlanActivity.TYPE_UPDATE);
			intent.putExtra(EditablePlanActivity.EXTRA_ID, report.id);
			intent.putExtra(EditablePlanActivity.EXTRA_CONTENT, report.getContent());
			intent.putExtra(EditablePlanActivity.EXTRA_TIME, report.createTime);
		} else {
			// A new plan takes the selected day's time, which is 0 while no day has been picked.
			intent.putExtra(EditablePlanActivity.EXTRA_TIME, mSelectedTime);
		}
		intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", slide_start_anim);
		startActivityForResult(intent, REQUEST_CODE_WRITE_PLAN);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onLongClick(View v) {
		TextView tv = getReportContentView(v);
		String content = tv.getText().toString();

		if (!TextUtils.isEmpty(content)) {
			// 复制到剪切板
			ClipboardManager clipManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

			// ClipData and setPrimaryClip exist only from Honeycomb on; older releases use the
			// plain-text setText call.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				ClipData clipData = ClipData.newPlainText(null, content);
				clipManager.setPrimaryClip(clipData);
			} else {
				clipManager.setText(content);
			}

			Toast.makeText(this, "内容已经复制到剪切板", Toast.LENGTH_SHORT).show();
		}
		// Returning true consumes the long press, so the click listener does not also fire.
		return true;
	}

	/**
	 * A container is expected to hold the text as its second child. Any other view yields a fresh
	 * empty TextView, so callers get no text and no tag rather than null.
	 */
	private TextView getReportContentView(View v) {
		TextView tv;
		if (v instanceof ViewGroup) {
			tv = (TextView) ((ViewGroup) v).getChildAt(1);
		} else if (v instanceof TextView) {
			tv = (TextView) v;
		} else {
			tv = new TextView(this);
		}
		return tv;
	}
	
	/**
	 * Compares the local year, month and day of both times, not millisecond ranges. For example,
	 * 23:50 and 00:10 of the next day differ in monthDay and give false.
	 */
	private boolean isSameDay(long when) {
		Time t1 = new Time();
		t1.set(when);
		final int year1 = t1.year;
		final int month1 = t1.month;
		final int day1 = t1.monthDay;
		t1.set(mSelectedTime);
		final int year2 = t1.year;
		final int month2 = t1.month;
		final int day2 = t1.monthDay;

		return year1 == year2 && month1 == month2 && day1 == day2;
	}

	/**
	 * Runs the ContactsScene and MeScene queries off the main thread; onPreExecute and
	 * onPostExecute bracket them with the loading dialog.
	 */
	private class QueryPlanTask extends AsyncTask<Void, Integer, Map<String, PlanInfo>> {

		@Override
		protected Map<String, PlanInfo> doInBackground(Void... params) {
			// Sets mMember here so the date listener can show the user's full name.
			mMember = mContactsScene.queryMemberById(uid);
			plans =mMeScene.queryPlan();
			return MyPlanActivity.this.createEventsByPlans(plans);
		}

		@Override
		protected void onPreExecute() {
			getHelper().showSimpleLoadDialog();
		}

		@Override
		protected void onPostExecute(Map<String, PlanInfo> result) {
			// mPlansMap is replaced before setEventsByPlan, so later date lookups match the
			// markers the calendar draws.
			mPlansMap = result;
			mContentLayout.setVisibility(View.VISIBLE);
			mCalendarView.setEventsByPlan(mPlansMap);
			getHelper().dismissSimpleLoadDialog();
		}
	}
}
