/*
 * Shows push notifications. On creation it asks CalendarScene for messages newer than a timestamp
 * kept in shared preferences. The callback replaces the shown list with the server's result,
 * followed by the notifications stored through FrameScenes when the launching intent sets
 * HAS_HISTORY. The new notifications are saved locally, except business-opportunity and contract
 * types, and the stored timestamps move to the current time. Tapping a row opens a detail screen
 * chosen by push type. The header button opens the notice composer when the send-notice permission
 * check passes.
 */
package com.bellatro.tcrm.schedule.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.Constants;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.biz.ui.BizDetailActivity;
import com.bellatro.tcrm.db.SharePref;
import com.bellatro.tcrm.frame.info.NotifyWithPointInfo;
import com.bellatro.tcrm.frame.scenes.FrameScenes;
import com.bellatro.tcrm.message.ui.SendNoticeActivity;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.permission.scene.PermissionFunc;
import com.bellatro.tcrm.schedule.adapter.MessagePushListAdapter;
import com.bellatro.tcrm.schedule.contract.ui.ContractDetailActivity;
import com.bellatro.tcrm.schedule.scenes.CalendarScene;
import com.bellatro.tcrm.utils.SharedPreferencesUtil;
import com.bellatro.tcrm.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息推送通知列表展现界面
 */
public class MessagePushListActivity extends BaseActivity implements AdapterView.OnItemClickListener {


    private ListView lv;

    /**
     * Never reassigned, only cleared and refilled. The positions passed to onItemClick index
     * straight into it.
     */
    private List<NotifyWithPointInfo> list = new ArrayList<NotifyWithPointInfo>();
    private MessagePushListAdapter adapter;
    private Context context;
    private FrameScenes scenes;
    private TextView txtEmpty;
    private CalendarScene calendarScene;
    private SharedPreferencesUtil sharedPreferencesUtil;
    /**
     * Name passed to SharedPreferencesUtil.getInstance. GET_DATE and the literal "hasNew" are
     * timestamp keys inside it.
     */
    private static final String CHECK_DATE = "checkDate";
    private static final String GET_DATE = "getDate";
    /**
     * Intent extra key. It is read once in onCreate into hasHistory.
     */
    public static final String HAS_HISTORY="has_history";
    private boolean hasHistory=false;

    /**
     * 刷新消息
     */
    private final BaseHttpCallBack httpCallBack = new BaseHttpCallBack(this) {
        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseInfo) {
            HttpResponseStringInfo stringInfo = (HttpResponseStringInfo) responseInfo;
            // Any other retCode leaves the list as it was, and this method shows no message for
            // it.
            if (stringInfo.getRetCode() == 1) {
                SharePref.setOfficeNewMessage(false);
                NoteApplication.bus.post(BusEvent.Office_Msg_Bus_Event);
                // Both timestamps are set to now, so the next fetch in onCreate starts from this
                // moment.
                sharedPreferencesUtil.put(context, "hasNew", System.currentTimeMillis());
                sharedPreferencesUtil.put(context, "getDate", System.currentTimeMillis());
                List<NotifyWithPointInfo> result = new Gson().fromJson(stringInfo.getData(),
                        new TypeToken<List<NotifyWithPointInfo>>() {
                        }.getType());
                list.clear();
                list.addAll(result);
                // History is queried before the loop below saves the fresh results. The fresh
                // items therefore appear only once, at the top, followed by the items stored
                // earlier.
                if(hasHistory){
                    list.addAll(scenes.queryAllNotifyInfos());
                }
                // Only the server results are saved. Business-share, business-shift and
                // contract-status notifications are shown but never stored, so they do not come
                // back through history.
                for (NotifyWithPointInfo notifyInfo : result) {
                    int type = notifyInfo.getPushType();
                    if (type == Constants.PUSH_TYPE_BIZ_SHARE||type==Constants.PUSH_TYPE_BIZ_SHIFT||type == Constants.PUSH_TYPE_CONTRACT_STATUS_CHANGE) {//业务机会与合同消息不保存
                    } else {
                        scenes.saveNotify(notifyInfo);
                    }
                }
                // Swaps between the list and the empty-text view depending on whether anything is
                // left to show, history included.
                if (list.size() == 0) {
                    lv.setVisibility(View.GONE);
                    txtEmpty.setVisibility(View.VISIBLE);
                } else {
                    lv.setVisibility(View.VISIBLE);
                    txtEmpty.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onHttpFailtrue(int requestId, Throwable throwable, HttpResponseBaseInfo responseInfo) {
            getHelper().dismissSimpleLoadDialog();
            getHelper().toast("消息获取失败");
        }

        @Override
        public void onFinish(int requestId) {
            getHelper().dismissSimpleLoadDialog();

        }
    };

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_message_push_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(R.string.message);
        setHeaderLeftButtonAsBack();
        // 发通知（需要 notice:add 权限）
        setHeaderRightButton(R.string.notice_send);
        hasHistory=getIntent().getBooleanExtra(HAS_HISTORY,false);
        context = this;
        scenes = new FrameScenes(context);
        calendarScene = new CalendarScene(context);
        sharedPreferencesUtil = SharedPreferencesUtil.getInstance(CHECK_DATE);
        // Fetches messages newer than the stored getDate timestamp, falling back to the stored
        // hasNew value when getDate is absent. The callback uses lv, txtEmpty and adapter, which
        // initView sets below.
        calendarScene.getNewList(sharedPreferencesUtil.getLong(context, GET_DATE, sharedPreferencesUtil.getLong(context, "hasNew")), httpCallBack);
        getHelper().showSimpleLoadDialog();
        initView();
    }


    @Override
    protected void onHeaderRightClick() {
        if (PermissionFunc.hasSendNoticePermission(true)) {
            startActivity(new Intent(this, SendNoticeActivity.class));
        }
    }

    private void initView() {
        lv = (ListView) findViewById(R.id.listView1);
        txtEmpty = (TextView) findViewById(R.id.txtEmpty);

        adapter = new MessagePushListAdapter(context, list);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each target screen receives the notification's main id under "id". Some cases add extra
        // keys for the same id.
        NotifyWithPointInfo info = list.get(position);
        int type = info.getPushType();
        Intent intent = new Intent();
        intent.putExtra("id", info.getMainId());

        switch (type) {
            case Constants.PUSH_TYPE_MY_APPROVE:
                intent.setClass(context, MyApproveDatailActivity.class);
                // When pushContent is not empty it must hold an integer, because Integer.valueOf
                // throws NumberFormatException otherwise.
                if (!StringUtils.isEmpty(info.getPushContent())) {
                    intent.putExtra("type", Integer.valueOf(info.getPushContent()));
                }
                break;
            case Constants.PUSH_TYPE_WORK_SHARE_COMMENT:
                intent.setClass(context, WorkShareDetailActivity.class);
                break;
            case Constants.PUSH_TYPE_WORK_RESULT_COMMENT:
            case Constants.PUSH_TYPE_WORK_RESULT_REPLY:
                intent.setClass(context, WorkDailyDetailActivity.class);
                break;
            case Constants.PUSH_TYPE_APPROVE_SUCCESS:
            case Constants.PUSH_TYPE_APPROVE_FAILED:
                if (!StringUtils.isEmpty(info.getPushContent())) {
                    intent.putExtra("type", Integer.valueOf(info.getPushContent()));
                }
                intent.setClass(context, MySendApproveDatailActivity.class);
                break;
            case Constants.PUSH_TYPE_PLAN_RESULT_COMMENT:
            case Constants.PUSH_TYPE_PLAN_RESULT_REPLY:
                intent.setClass(context, WorkPlanDetailActivity.class);
                break;
            case Constants.PUSH_TYPE_BIZ_SHARE:
            case Constants.PUSH_TYPE_BIZ_SHIFT:
                intent.putExtra("extra_biz_id", info.getMainId());
                intent.setClass(context, BizDetailActivity.class);
                break;
            case Constants.PUSH_TYPE_CONTRACT_STATUS_CHANGE:
                intent.setClass(context, ContractDetailActivity.class);//合同详情页
                intent.putExtra("extra_contract_id", info.getMainId());
                break;
            // Push types not listed above do nothing when tapped.
            default:
                return;
        }
        // Reached only for the handled types, each of which has set its target class.
        startActivityWithSlide(intent);
    }
}
