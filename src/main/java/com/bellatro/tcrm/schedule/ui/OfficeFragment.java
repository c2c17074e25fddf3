/*
 * Builds the office home grid of fifteen entries, each a title, an icon and a red-dot flag, where
 * the grid position decides which screen a tap opens. Dot flags are computed from SharePref
 * counters and recomputed when bus events announce new counts. CalendarScene queries ask the
 * server for messages newer than the time stored under HAS_NEW and for fresh dot counts. The
 * new-message button and the header's right image both open the message list. The bus stays
 * registered from onCreate to onDestroy, so events can arrive while no view exists, which is why
 * the handlers check the views and the adapter for null.
 */
package com.bellatro.tcrm.schedule.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.base.ui.BaseFragmentWithTitleBar;
import com.bellatro.tcrm.db.SharePref;
import com.bellatro.tcrm.frame.scenes.FrameScenes;
import com.bellatro.tcrm.me.ui.TeamDataActivity;
import com.bellatro.tcrm.permission.scene.PermissionFunc;
import com.bellatro.tcrm.schedule.adapter.OfficeAdapter;
import com.bellatro.tcrm.schedule.contract.ui.ContractActivity;
import com.bellatro.tcrm.schedule.scenes.CalendarScene;
import com.bellatro.tcrm.schedule.scenes.OfficeHttpCallBack;
import com.bellatro.tcrm.schedule.scenes.OfficeInfo;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.MobclickAgentUtils;
import com.bellatro.tcrm.utils.SharedPreferencesUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

// 其他/办公模块
public class OfficeFragment extends BaseFragmentWithTitleBar implements View.OnClickListener {
    private Context context;
    private GridView officeGv;
    private List<OfficeInfo> list;
    private OfficeAdapter adapter;
    private FrameScenes scenes;
    private CalendarScene calendarScene;
    private Button messageHasNewBtn;
    /**
     * Request id given to OfficeHttpCallBack for the new-message query.
     */
    private static final int REQUEST_HAS_NEW = 0;
    /**
     * Name of the SharedPreferences store that holds the HAS_NEW time.
     */
    public static final String CHECK_DATE = "checkDate";
    /**
     * Key of the time, in milliseconds, from which new messages are requested.
     */
    public static final String HAS_NEW = "hasNew";
    private SharedPreferencesUtil sharedPreferencesUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        scenes = new FrameScenes(mActivity);
        calendarScene = new CalendarScene(mActivity);
        sharedPreferencesUtil = SharedPreferencesUtil.getInstance(CHECK_DATE);
        NoteApplication.bus.register(this);
        initData();
    }

    private void initData() {
        // This order is the grid order; the click switch and every list.get index used for red
        // dots depend on it, so moving or inserting an entry means updating both. For example,
        // index 6 is approval and index 11 is instruct management.
        list = new ArrayList<OfficeInfo>();
        list.add(new OfficeInfo(R.string.office_work_share, R.drawable.office_1, false));
        list.add(new OfficeInfo(R.string.office_work_plan, R.drawable.office_2, false));
        list.add(new OfficeInfo(R.string.office_work_end, R.drawable.office_3, false));
        list.add(new OfficeInfo(R.string.office_work_word, R.drawable.office_4, false));
        list.add(new OfficeInfo(R.string.office_work_schedule, R.drawable.office_6, false));
        list.add(new OfficeInfo(R.string.office_work_day, R.drawable.office_7, false));
        list.add(new OfficeInfo(R.string.office_work_approve, R.drawable.office_9, false));
        list.add(new OfficeInfo(R.string.office_work_hk, R.drawable.office_10, false));
        list.add(new OfficeInfo(R.string.office_work_sales, R.drawable.office_11, false));
        list.add(new OfficeInfo(R.string.office_work_report, R.drawable.report_forms, false));
        list.add(new OfficeInfo(R.string.office_work_contract, R.drawable.report_contract, false));
        list.add(new OfficeInfo(R.string.office_work_instruct, R.drawable.instruct_manager_icon, false));
        list.add(new OfficeInfo(R.string.office_work_business_plan, R.drawable.business_plan_icon, false));
        list.add(new OfficeInfo(R.string.office_work_visit_plan, R.drawable.visit_plan_icon, false));
        list.add(new OfficeInfo(R.string.office_work_business_indicators, R.drawable.business_indicators_icon, false));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = super.onCreateView(inflater, container, bundle);
        initView(view);
        setHeaderRightImage(R.drawable.msg_more);
        adapter = new OfficeAdapter(mActivity, list);

        // Grid taps go through this listener, which reads the entry's position from the tapped
        // view's tag under R.id.name_tv.
        adapter.officeClickListener = officeClickListener;

        officeGv.setAdapter(adapter);

        // An entry shows a dot when its counter is above zero; approval and instructs each add two
        // counters, so 0 + 2 still shows a dot.
        list.get(0).setNotify(SharePref.getWorkShareDianNum() > 0);
        list.get(1).setNotify(SharePref.getWorkPlanDianNum() > 0);
        list.get(2).setNotify(SharePref.getWorkDailyDianNum() > 0);
        list.get(6).setNotify(SharePref.getApproveDianNum() + SharePref.getNeedApproveDianNum() > 0);
        list.get(3).setNotify(SharePref.getWorkDocDianNum() > 0);
        list.get(11).setNotify((SharePref.getInstructRecvDianNum() + SharePref.getInstructSendDianNum() > 0));
        adapter.setDataChange(list);
        // Called here because jpushEvent returns early until the button and the adapter exist.
        jpushEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks again for new messages on every resume; if HAS_NEW was never stored, the current
        // time is sent as the start.
        calendarScene.hasNewList(sharedPreferencesUtil.getLong(mActivity,
                HAS_NEW, System.currentTimeMillis()), new OfficeHttpCallBack(REQUEST_HAS_NEW));
    }

    private void jpushEvent() {
        // A push event can come over the bus before onCreateView has created the button and the
        // adapter, so nothing is queried until then.
        if (null == messageHasNewBtn || null == calendarScene || null == list || null == adapter) {
            return;
        }
        Logger.e("office", "----in");
        // On first use HAS_NEW is missing and reads as 0, so it is seeded with the current time,
        // and only messages after first use count as new.
        if (sharedPreferencesUtil.getLong(mActivity, HAS_NEW, 0L) == 0L) {
            sharedPreferencesUtil.put(mActivity, HAS_NEW, Long.valueOf(System.currentTimeMillis()));
        }
        calendarScene.hasNewList(sharedPreferencesUtil.getLong(mActivity,
                HAS_NEW, System.currentTimeMillis()), new OfficeHttpCallBack(REQUEST_HAS_NEW));
        // Also requests the per-entry red-dot counts.
        calendarScene.hasNewPointList(new OfficeHttpCallBack(OfficeHttpCallBack.REQUEST_NEW_POINT));
    }

    private View.OnClickListener officeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag(R.id.name_tv);
            Intent intent = null;
            // Cases 0 to 10 open their screen only when the matching PermissionFunc check passes;
            // cases 11 to 14 open without a check.
            switch (position) {
                case 0:
                    // 工作分享
                    if (PermissionFunc.hasWorkshareListPermission(true)) {
                        intent = new Intent(context, WorkShareActivity.class);
                        context.startActivity(intent);
                        // 记下最近一次小红点查询的时间
                        SharePref.setWorkShareDianSyncTime(System.currentTimeMillis());
                        // The sync time is stored before the dot query is sent; the plan, daily
                        // and document entries repeat these two steps in the same order.
                        calendarScene.hasNewPointList(new OfficeHttpCallBack(OfficeHttpCallBack.REQUEST_NEW_POINT));
                    }

                    break;
                case 1:
                    // 我的工作计划
                    if (PermissionFunc.hasWorkplanListPermission(true)) {
                        intent = new Intent(context, WorkPlanListActivity.class);
                        context.startActivity(intent);
                        // 记下最近一次小红点查询的时间
                        SharePref.setWorkPlanDianSyncTime(System.currentTimeMillis());
                        calendarScene.hasNewPointList(new OfficeHttpCallBack(OfficeHttpCallBack.REQUEST_NEW_POINT));
                        MobclickAgentUtils.onEvent(context, "Myworkplan", "我的工作计划");
                    }

                    break;
                case 2:
                    // 我的工作日报
                    if (PermissionFunc.hasWorkdailyListPermission(true)) {
                        intent = new Intent(context, WorkDailyActivity.class);
                        context.startActivity(intent);
                        // 记下最近一次小红点查询的时间
                        SharePref.setWorkDailyDianSyncTime(System.currentTimeMillis());
                        calendarScene.hasNewPointList(new OfficeHttpCallBack(OfficeHttpCallBack.REQUEST_NEW_POINT));
                    }

                    break;
                case 3:
                    // 我的工作文档
                    if (PermissionFunc.hasWorkdocListPermission(true)) {
                        intent = new Intent(context, MyDocumentActivity.class);
                        context.startActivity(intent);
                        MobclickAgentUtils.onEvent(context, "Myworkdocuments", "我的工作文档");
                        // 记下最近一次小红点查询的时间
                        SharePref.setWorkDocDianSyncTime(System.currentTimeMillis());
                        calendarScene.hasNewPointList(new OfficeHttpCallBack(OfficeHttpCallBack.REQUEST_NEW_POINT));
                    }
                    break;
                case 4:
                     //日程
                    if (PermissionFunc.hasCalendarListPermission(true)) {
                        intent = new Intent(context, CalendarActivity.class);
                        context.startActivity(intent);
                        MobclickAgentUtils.onEvent(context, "Schedule", "日程");
                    }
                    break;
                case 5:
                    // 考勤
                    if (PermissionFunc.hasAttendanceAddPermission(true)) {
                        intent = new Intent(context, AttendanceActivity.class);
                        context.startActivity(intent);
                    }
                    break;
                case 6:
                    // 审批
                    if (PermissionFunc.hasApproveListPermission(true)) {
                        intent = new Intent(context, ApproveActivity.class);
                        context.startActivity(intent);
                    }
                    break;
                case 7:
                    // Entry 7 is gated by the customer-list permission and opens HKListActivity.
                    if (PermissionFunc.hasgetCustomerListPermission(true)) {
                        intent = new Intent(context, HKListActivity.class);
                        context.startActivity(intent);
                    }
                    break;
                case 8:
                    // 销售业绩评估
                    if (PermissionFunc.hasSaleassessListPermission(true)) {
                        intent = new Intent(context, SalesPerTableActivity.class);
                        context.startActivity(intent);
                        MobclickAgentUtils.onEvent(context, "SaleEvaluate", "销售业绩评估");
                    }
                    break;
                case 9:
                    // 团队销售报表
                    if (PermissionFunc.hasTeamsaleListPermission(true)) {
                        intent = new Intent(context, TeamDataActivity.class);
                        context.startActivity(intent);
                        MobclickAgentUtils.onEvent(context, "TeamSalesReport", "团队销售报表");
                    }
                    break;
                case 10:
                    //合同管理
                    if (PermissionFunc.hasContractListPermission(true)) {
                        intent = new Intent(context, ContractActivity.class);
                        context.startActivity(intent);
                        MobclickAgentUtils.onEvent(context, "Contract", "合同管理");
                    }
                    break;
                case 11:
                    //指令管理
                    intent = new Intent(context, InstructActivity.class);
                    context.startActivity(intent);
                    break;
                case 12:
                    //业务计划
                    intent = new Intent(context, BusinessPlansListActivity.class);
                    // Business plans and visit plans share one list screen; this extra is true
                    // here and false in case 13.
                    intent.putExtra("bussiness_plan_type", true);
                    context.startActivity(intent);
                    break;
                case 13:
                    //拜访计划
                    intent = new Intent(context, BusinessPlansListActivity.class);
                    intent.putExtra("bussiness_plan_type", false);
                    context.startActivity(intent);
                    break;
                case 14:
                    //业务指标
                    intent = new Intent(context, BusinessIndicatorsActivity.class);
                    context.startActivity(intent);
                    break;
            }
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    protected void onHeaderRightClick() {
        super.onHeaderRightClick();
        Intent intent = new Intent(getActivity(), MessagePushListActivity.class);
        // Only this path sets has_history; the new-message button opens the same list without it.
        intent.putExtra("has_history", true);
        startActivity(intent);
        MobclickAgentUtils.onEvent(getActivity(), "MessageHistory", "办公OA，消息历史");
    }

    private void initView(View view) {
        setHeaderTitle(R.string.main_buttom_bar_schedule);
        officeGv = (GridView) view.findViewById(R.id.office_gv);
        messageHasNewBtn = (Button) view.findViewById(R.id.message_has_new_btn);
        // The fragment's own onClick handles this button.
        messageHasNewBtn.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate; without it the bus would keep calling into a
        // destroyed fragment.
        NoteApplication.bus.unregister(this);
        super.onDestroy();
    }

    @Override
    protected int getLayoutResource() {

        return R.layout.office_new_fragment;
    }

    @Override
    public void refreshUI() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.message_has_new_btn:
                // The message list reads its start time from HAS_NEW until it has fetched once, and
                // moves HAS_NEW to the fetch time itself, so the mark is left as it is here.
                startActivity(new Intent(getActivity(), MessagePushListActivity.class));
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onBusEvent(BusEvent busEvent) {
        // A push event reruns the message and dot queries; a dot event recomputes the same six
        // flags that onCreateView sets, from the current counters.
        if (busEvent == BusEvent.Jpush_Bus_Event) {
            jpushEvent();
        } else if (busEvent == BusEvent.Dian_Bus_Event) {
            list.get(0).setNotify(SharePref.getWorkShareDianNum() > 0);
            list.get(1).setNotify(SharePref.getWorkPlanDianNum() > 0);
            list.get(2).setNotify(SharePref.getWorkDailyDianNum() > 0);
            list.get(6).setNotify(SharePref.getApproveDianNum() + SharePref.getNeedApproveDianNum() > 0);
            list.get(3).setNotify(SharePref.getWorkDocDianNum() > 0);
            list.get(11).setNotify(SharePref.getInstructRecvDianNum() + SharePref.getInstructSendDianNum() > 0);
            // list exists from onCreate, but the adapter only after onCreateView, so the refresh
            // is skipped while no view has been built.
            if (null != adapter) {
                adapter.setDataChange(list);
            }
        } else if (busEvent == BusEvent.Office_Msg_Bus_Event) {
            if (null == messageHasNewBtn) {
                return;
            }
            // The button's visibility follows the stored new-message flag.
            if (SharePref.getOfficeNewMessage()) {
                messageHasNewBtn.setVisibility(View.VISIBLE);
            } else {
                messageHasNewBtn.setVisibility(View.GONE);
            }
        } else if (busEvent == BusEvent.Instruct_RecvBus_Event ||
                busEvent == BusEvent.Instruct_SendBus_Event ||
                busEvent == BusEvent.Instruct_SendFinish_Event) {
            // Instruct receive, send and finish events change only entry 11, which uses the sum of
            // its received and sent counters.
            list.get(11).setNotify(SharePref.getInstructRecvDianNum() + SharePref.getInstructSendDianNum() > 0);
            if (null != adapter) {
                adapter.setDataChange(list);
            }
        }
    }
}
