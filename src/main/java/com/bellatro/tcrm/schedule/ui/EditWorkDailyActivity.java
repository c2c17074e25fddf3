/*
 * Lets the user write a new daily, weekly or monthly work report, or edit an existing one, and
 * submit it to the server. onCreate reads the report kind, edit mode, text, time and id lists from
 * the Intent, then initView builds the screen; for new reports it swaps in the draft saved for
 * that kind. Two rows open pickers whose results, via onActivityResult, replace the viewer and
 * related-business lists. The header save button sends everything through CalendarScene, while
 * onPause keeps writing a draft until a successful new submission turns that off.
 */
package com.bellatro.tcrm.schedule.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.db.SharePref;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.permission.model.Department;
import com.bellatro.tcrm.permission.scene.PermissionScene;
import com.bellatro.tcrm.permission.ui.IndexChooseActivity;
import com.bellatro.tcrm.schedule.scenes.CalendarScene;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑工作日报Activity
 */
public class EditWorkDailyActivity extends BaseActivity {
    /**
     * Intent extra keys read in onCreate; the callers must use these keys and the TYPE_* values
     * below.
     */
    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_EDIT_TYPE = "extra_edit_type";
    public static final String EXTRA_CONTENT = "extra_content";
    public static final String EXTRA_TIME = "extra_time";
    public static final String EXTRA_WHO_LOOK_UIDS = "extra_who_look_uids";
    public static final String EXTRA_RELATE_BIZ_IDS = "extra_relate_biz_ids";
    /** 日报编辑类型--日报 */
    public static final int TYPE_DAY = 1;
    /** 日报编辑类型--周报 */
    public static final int TYPE_WEEK = 2;
    /** 日报编辑类型--月报 */
    public static final int TYPE_MONTH = 3;
    /** 新建日报的编辑类型 */
    public static final int TYPE_NEW = 1;
    /** 修改日报的编辑类型 */
    public static final int TYPE_UPDATE = 2;
    /** 编辑对应工作日报的ID */
    public static final String EXTRA_ID = "extra_id";
    /** 请求码 选择“谁可以看” */
    public static final int REQUEST_CODE_CHOOSE_WHO_LOOK = 0;
    /** 请求码 选择“关联业务” */
    public static final int REQUEST_CODE_CHOOSE_RELATE_BIZ = 1;

    /** “关联业务” */
    private LinearLayout mLlRelateBiz;
    /**
     * Row that opens the member/department picker for "who can look".
     */
    private LinearLayout mLlWhoLook;
    /** “谁可以看”成员数量 */
    private TextView mTvWhoLookCount;
    /** “关联业务”成员数量 */
    private TextView mTvRelateBizCount;
    /**
     * Viewer uids sent with the save request and stored in the draft; never null after onCreate.
     */
    private ArrayList<String> mWhoLookUids;
    /**
     * Related-business ids, sent and stored the same way as the viewer uids; never null after
     * onCreate.
     */
    private ArrayList<String> mRelateBizIds;
    private PermissionScene mPermissionScene;
    /**
     * Turned off after a successful new submission so the following onPause does not write back
     * the draft that was just cleared.
     */
    private boolean mIsSaveSharePref = true;

    /**
     * One of TYPE_DAY, TYPE_WEEK or TYPE_MONTH, or 0 when the extra is missing, in which case no
     * switch case in this class matches.
     */
    public int type;
    public int type_edit;
    CalendarScene calendarScene;
    private EditText edContent;
    String hint = "";
    private String content, workDailyid;
    /**
     * Original creation time of an edited report; it is shown on screen and sent as the creation
     * time in updates.
     */
    private long creatTime;
    private TextView txTime;
    /**
     * Set to the current time when the view is built; new reports send it as both creation and
     * update time, while edits send it as the update time.
     */
    long time;
    private Context context;
    private Handler handler;
    /**
     * Member objects for the viewer uids, passed to the picker so it can preselect them; uids with
     * no matching member are left out, so this list can be shorter than mWhoLookUids.
     */
    private ArrayList<Member> member_list = new ArrayList<>();
    /**
     * Only filled from the picker's result and handed back to it on the next open; its entries
     * never add uids to mWhoLookUids.
     */
    private ArrayList<Department> dept_list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPermissionScene = PermissionScene.getInstance(this);
        type = getIntent().getIntExtra(EXTRA_TYPE, 0);
        type_edit = getIntent().getIntExtra(EXTRA_EDIT_TYPE, TYPE_NEW);
        content = getIntent().getStringExtra(EXTRA_CONTENT);
        creatTime = getIntent().getLongExtra(EXTRA_TIME, 0);
        workDailyid = getIntent().getStringExtra(EXTRA_ID);
        mWhoLookUids = getIntent().getStringArrayListExtra(EXTRA_WHO_LOOK_UIDS);
        // Falls back to an empty list so the later clear, add and size calls work.
        mWhoLookUids = mWhoLookUids == null ? new ArrayList<String>() : mWhoLookUids;
        for (String uid : mWhoLookUids) {
            Member m = mPermissionScene.getMemberById(uid);
            if (m != null) {
                member_list.add(m);
            }
        }
        mRelateBizIds = getIntent().getStringArrayListExtra(EXTRA_RELATE_BIZ_IDS);
        mRelateBizIds = mRelateBizIds == null ? new ArrayList<String>() : mRelateBizIds;
        handler = new Handler();
        calendarScene = new CalendarScene(this);
        context = this;
        // Must run last, because initView reads the type, edit mode, content, lists and handler
        // set above.
        initView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves both lists and counts as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHOOSE_WHO_LOOK) {
                // Both lists are replaced by the picker's result, and the uid list is rebuilt from
                // members only, so a selected department adds nothing to the count.
                member_list = data.getParcelableArrayListExtra("extra_member_array");
                dept_list = data.getParcelableArrayListExtra("extra_dept_array");
                mWhoLookUids.clear();
                for (Member m : member_list) {
                    mWhoLookUids.add(m.id);
                }
                mTvWhoLookCount.setText(mWhoLookUids.size() + "");
            } else if (requestCode == REQUEST_CODE_CHOOSE_RELATE_BIZ) {
                // Replaced wholesale by the picker's selection.
                mRelateBizIds = data.getStringArrayListExtra("extra_select_biz_ids");
                mTvRelateBizCount.setText(mRelateBizIds.size() + "");
            }
        }
    }

    /**
     * 没有数据的情况下(当前编辑的是“新建”状态并且没有数据更新时)初始化SharePref关联业务数据和谁可以看数据，
     * 以便“新建日报”对应的日报分类（日报、周报和月报）键入下次播入上次最后更新保存时的数据
     */
    private void initSharePrefContent(String strBizIds, String strWhoLookUids) {
        // Replaces the lists taken from the Intent with the stored comma-joined values, e.g. "a,b"
        // becomes [a, b]; an empty value leaves the list empty.
        mRelateBizIds.clear();
        if (StringUtils.isNotEmpty(strBizIds)) {
            String[] bizIds = strBizIds.split(",");
            for (int i = 0; i < bizIds.length; i++) {
                mRelateBizIds.add(bizIds[i]);
            }
        }
        mWhoLookUids.clear();
        if (StringUtils.isNotEmpty(strWhoLookUids)) {
            String[] whoLookUids = strWhoLookUids.split(",");
            for (int i = 0; i < whoLookUids.length; i++) {
                mWhoLookUids.add(whoLookUids[i]);
            }
        }

        // Rebuilt so the picker preselects the restored viewers.
        member_list.clear();
        for (String uid : mWhoLookUids) {
            Member m = mPermissionScene.getMemberById(uid);
            if (m != null) {
                member_list.add(m);
            }
        }
    }

    private void initView() {
        String title = "";

        switch (type) {
            case TYPE_DAY:
                title = getString(R.string.new_daily_day);
                hint = getString(R.string.new_write_daily_day);
                // Only new reports load the draft, and it overrides any content passed in the
                // Intent; edits keep the values from the Intent.
                if (type_edit != TYPE_UPDATE) {
                    //只有新建状态下才进行SharePref数据的填入
                    content = SharePref.getDayWorkContent();
                    initSharePrefContent(SharePref.getDayWorkBizIds(), SharePref.getDayWorkWhoLookUids());
                }
                break;
            case TYPE_WEEK:
                title = getString(R.string.new_daily_week);
                hint = getString(R.string.new_write_daily_week);
                if (type_edit != TYPE_UPDATE) {
                    //只有新建状态下才进行SharePref数据的填入
                    content = SharePref.getWeekWorkContent();
                    initSharePrefContent(SharePref.getWeekWorkBizIds(), SharePref.getWeekWorkWhoLookUids());
                }
                break;
            case TYPE_MONTH:
                title = getString(R.string.new_daily_month);
                hint = getString(R.string.new_write_daily_month);
                if (type_edit != TYPE_UPDATE) {
                    //只有新建状态下才进行SharePref数据的填入
                    content = SharePref.getMonthWorkContent();
                    initSharePrefContent(SharePref.getMonthWorkBizIds(), SharePref.getMonthWorkWhoLookUids());
                }
                break;
        }

        mLlRelateBiz = (LinearLayout) findViewById(R.id.ll_relate_biz);
        mLlWhoLook = (LinearLayout) findViewById(R.id.ll_who_look);

        mLlRelateBiz.setOnClickListener(relateBizClickListener);
        mLlWhoLook.setOnClickListener(whoLookClickListener);

        mTvRelateBizCount = (TextView) findViewById(R.id.tv_relate_biz_count);
        mTvWhoLookCount = (TextView) findViewById(R.id.tv_who_look_count);

        // Counts are set after the draft load so they show the restored lists.
        mTvRelateBizCount.setText(mRelateBizIds.size() + "");
        mTvWhoLookCount.setText(mWhoLookUids.size() + "");

        setHeaderTitle(title);
        setHeaderLeftButtonAsBack();
        setHeaderRightButton(R.string.save_button);

        txTime = (TextView) findViewById(R.id.tx_daily_time);
        time = System.currentTimeMillis();
        txTime.setText(DateUtil.formatToChinaDate(time));
        edContent = (EditText) findViewById(R.id.ed_content);
        edContent.setHint(hint);
        // Puts the cursor after any prefilled text.
        if (!content.isEmpty()) {
            edContent.setText(content);
            edContent.setSelection(content.length());
        }
        // Shows the soft keyboard on the content field 200 ms after setup rather than right away.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getHelper().showSoftInputs(edContent);
            }
        }, 200);

        // Edits show the original creation time, while time still holds now for the update field.
        if (type_edit == TYPE_UPDATE) {
            txTime.setText(DateUtil.formatToChinaDate(creatTime));
        }
    }

    private final View.OnClickListener relateBizClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(EditWorkDailyActivity.this, SelectBizActivity.class);
            // Passes the current ids so the picker can preselect them.
            intent.putExtra("extra_select_biz_ids", mRelateBizIds);
            startSlideActivityResult(intent, REQUEST_CODE_CHOOSE_RELATE_BIZ);
        }
    };

    private final View.OnClickListener whoLookClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intentChoose = new Intent(EditWorkDailyActivity.this, IndexChooseActivity.class);
            // Sends the current selection back for preselection; the flags allow every member to
            // be listed and allow finishing with no member chosen.
            intentChoose.putParcelableArrayListExtra("extra_member_array", member_list);
            intentChoose.putParcelableArrayListExtra("extra_dept_array", dept_list);
            intentChoose.putExtra("extra_is_show_all_member", true);
            intentChoose.putExtra("extra_must_select_member", false);
            startSlideActivityResult(intentChoose, REQUEST_CODE_CHOOSE_WHO_LOOK);
        }
    };

    // 提交修改结果
    @Override
    protected void onHeaderRightClick() {
        // Trimmed text; blank or whitespace-only input is rejected by showing the hint as a toast,
        // and nothing is sent.
        String content = edContent.getText().toString().trim();
        if (StringUtils.isEmpty(content)) {
            Toast.makeText(context, hint, Toast.LENGTH_SHORT).show();
        } else {
            getHelper().hideSoftInput(edContent);
            getHelper().showSimpleLoadDialog(R.string.share_save);

            HttpCallback httpCallback = new HttpCallback() {

                @Override
                public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
                    // A return code of 1 counts as success; any other code shows the first server
                    // error message, or a generic failure text.
                    if (responseContent.getRetCode() == 1) {
                        //编辑结束后要进行SharePref中用户最后编辑的数据进行销毁操作
                        if (type_edit == TYPE_NEW) {
                            // Set before finish(), because finishing triggers onPause, which would
                            // otherwise save the draft again.
                            mIsSaveSharePref = false;
                            switch (type) {
                                case TYPE_DAY:
                                    // Day reports also store a true flag in the "__temp_flag"
                                    // preferences, under a key built from the user uid, "daykey"
                                    // and today's formatted date.
                                    getSharedPreferences("__temp_flag", Context.MODE_PRIVATE).edit().putBoolean(
                                            new StringBuilder().append(
                                            Account.getAccount(context).getUid()).append("daykey").append(
                                                    DateUtil.formatToChinaDate(System.currentTimeMillis())).toString(), true).commit();
                                    // Clears the draft for this kind so the next new report starts
                                    // empty.
                                    SharePref.setDayWork(null, null, null);
                                    break;
                                case TYPE_WEEK:
                                    SharePref.setWeekWork(null, null, null);
                                    break;
                                case TYPE_MONTH:
                                    SharePref.setMonthWork(null, null, null);
                                    break;
                            }
                        }

                        // Clears the field before finishing.
                        edContent.setText("");
                        //返回编辑结果标识，通知调用方是否需要重新请求数据
                        setResult(RESULT_OK, new Intent());
                        finish();
                    } else {
                        List<HttpResponseBaseInfo.Error> errors = responseContent.getErrors();
                        HttpResponseBaseInfo.Error e = errors != null && !errors.isEmpty() ? errors.get(0) : null;
                        if (e != null) {
                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context,
                                    getString(R.string.share_save_faild), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
                    Toast.makeText(context,
                            getString(R.string.share_save_faild), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish(int requestId) {
                    // Runs after success or failure, so the loading dialog is always dismissed.
                    getHelper().dismissSimpleLoadDialog();
                }

                @Override
                public int getRequestId() {
                    return 0;
                }
            };

            if (type_edit == TYPE_NEW) {
                // New reports get a fresh UUID as their id.
                calendarScene.pushWorkDaily(StringUtils.getUUID(), content, String.valueOf(time), String.valueOf(time), Account.getAccount(context).getCompanyId(),
                        type, mRelateBizIds, mWhoLookUids, httpCallback);
            } else {
                // Updates send the existing id and the original creation time, plus now as the
                // update time.
                calendarScene.updateWorkDaily(workDailyid, content, String.valueOf(creatTime), String.valueOf(time), Account.getAccount(context).getCompanyId(),
                        type, mRelateBizIds, mWhoLookUids, httpCallback);
            }
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.edit_work_daily_activity;
    }

    @Override
    protected void onPause() {
        //保存修改内容到SharePref，以便下次进入“新建”状态的时候可以自动填入上次编辑的内容
        if (mIsSaveSharePref) {
            if (type_edit != TYPE_UPDATE) {
                switch (type) {
                    case TYPE_DAY:
                        SharePref.setDayWork(edContent.getText().toString().trim(), mRelateBizIds, mWhoLookUids);
                        break;
                    case TYPE_WEEK:
                        SharePref.setWeekWork(edContent.getText().toString().trim(), mRelateBizIds, mWhoLookUids);
                        break;
                    case TYPE_MONTH:
                        SharePref.setMonthWork(edContent.getText().toString().trim(), mRelateBizIds, mWhoLookUids);
                        break;
                }
            }
        }

        // Hides the keyboard so it does not stay up over the next screen.
        getHelper().hideSoftInput(edContent);
        super.onPause();
    }
}
