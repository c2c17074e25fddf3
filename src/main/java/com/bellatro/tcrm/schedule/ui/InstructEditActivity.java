/*
 * Composes an instruction and sends it. The user types the content, picks executors in a
 * member-chooser screen and picks a deadline day in a time picker. All of these are gathered into
 * one Instruct object. The header's right button checks the inputs in a fixed order, asks for
 * confirmation in a popup, and then passes the instruct to InstructScene.sendInstruct with this
 * activity as the HTTP callback. The callback methods close the loading dialog, then either finish
 * the screen or show an error toast. The member and department choices are kept between chooser
 * visits and sent back to the chooser each time.
 */
package com.bellatro.tcrm.schedule.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.permission.model.Department;
import com.bellatro.tcrm.permission.ui.InstructMemberChooseActivity;
import com.bellatro.tcrm.schedule.model.Instruct;
import com.bellatro.tcrm.schedule.scenes.InstructScene;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.DisplayUtil;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.utils.ToastUtil;
import com.bellatro.tcrm.widget.CheckVersionPop;
import com.bellatro.tcrm.widget.timepicker.LimitTimePickPop;
import com.bellatro.tcrm.widget.timepicker.TimeListener;

import java.util.ArrayList;

/**
 * 新建指令
 */
public class InstructEditActivity extends BaseActivity implements View.OnClickListener, HttpCallback {

    /**
     * Passed to startSlideUpActivityResult when the chooser opens, and matched in onActivityResult
     * to recognise the chooser's reply.
     */
    public static final int REQUEST_CODE_CHOICE_MEMBER = 1;

    private EditText content;
    private View executor,riqi;
    private TextView required,names,deadline;
    /**
     * Filled in step by step: the end time comes from the picker callback, the member list from
     * the chooser result, and the content only when the user confirms. onHeaderRightClick treats
     * an end time of 0 as no deadline chosen yet.
     */
    Instruct instruct;//指令数据
    private InstructScene meScene;
    /**
     * Built on the first tap of the date row and reused after that, so later taps reopen the same
     * picker.
     */
    private LimitTimePickPop finishTimerPop;//完成日期
    private ScrollView textScroll;
    /**
     * Null until the chooser first returns with RESULT_OK. A null or empty list blocks sending in
     * onHeaderRightClick.
     */
    private ArrayList<Member> member_list;
    private String[] selectedUids;
    /**
     * Only stored so the chooser can be reopened with the previous department selection.
     */
    private ArrayList<Department> dept_list;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_instruct_edit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle("新建指令");
        setHeaderLeftButtonAsBack();
        setHeaderRightButton("发送");
        meScene = new InstructScene(this);
        instruct = new Instruct();
        executor = findViewById(R.id.executor_layout);
        riqi = findViewById(R.id.riqi_layout);
        content = (EditText) findViewById(R.id.content);
        required = (TextView) findViewById(R.id.required);
        names = (TextView) findViewById(R.id.names);
        deadline = (TextView) findViewById(R.id.deadline);
        textScroll = (ScrollView)findViewById(R.id.textScroll);
        content.requestFocus();

        executor.setOnClickListener(InstructEditActivity.this);
        riqi.setOnClickListener(InstructEditActivity.this);

        // The keyboard is opened from a delayed post 200 ms after onCreate, not directly, after
        // the content field has taken focus above.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getHelper().showSoftInputs(content);
            }
        }, 200);
    }

    @Override
    protected void onHeaderRightClick() {
        // The checks run in order and stop at the first failure. The emptiness check trims the
        // text, but the length check does not. For example, "   " fails here, while 149 letters
        // plus two trailing spaces (151 characters) pass here and fail the 150-character check.
        if (TextUtils.isEmpty(content.getText().toString().trim())) {
            ToastUtil.makeText(this, "请填写指令内容");
        } else if (member_list == null || member_list.size() == 0) {
            ToastUtil.makeText(this, "请至少选择一个执行人");
        } else if (instruct.getEndTime() == 0) {
            ToastUtil.makeText(this, "请选择截止日期");
        } else if(content.getText().toString().length()>150){
            ToastUtil.makeText(this, "指令内容超出150字符限制");
        } else {
            // The content is copied into the instruct only when the user confirms, so the text at
            // that moment is what gets sent. The loading dialog opened here is closed in onFinish.
            new CheckVersionPop(this, new CheckVersionPop.SubmitClick() {
                @Override
                public void onClick(View view) {
                    getHelper().showSimpleLoadDialog();
                    instruct.setContent(content.getText().toString());
                    meScene.sendInstruct(instruct, InstructEditActivity.this);
                }
            }).setContentMessage(getResources().getString(R.string.dialog_instruct_tip))
                    .setSubmitText(getResources().getString(R.string.confirm))
                    .setTitleText(getResources().getString(R.string.dialog_title))
                    .showPop();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.executor_layout:
                // Hides the keyboard, then opens the chooser with the current member and
                // department lists so it can preselect them.
                getHelper().hideSoftInput(content);
                Intent intent = new Intent(InstructEditActivity.this, InstructMemberChooseActivity.class);
                intent.putParcelableArrayListExtra("extra_member_array", member_list);
                intent.putParcelableArrayListExtra("extra_dept_array", dept_list);
                startSlideUpActivityResult(intent,REQUEST_CODE_CHOICE_MEMBER);
                break;
            case R.id.riqi_layout://日期
                // This value is used only when the picker is first constructed. On later taps the
                // existing picker is reused, so the time computed here goes unused.
                long limitDate = System.currentTimeMillis();
                getHelper().hideSoftInput(content);
                if (finishTimerPop == null) {
                    finishTimerPop = new LimitTimePickPop(this, new TimeListener() {
                        @Override
                        public void onShowTime(String formatCurrectTime) {
                            Logger.d("devlog", "date = " + formatCurrectTime);
                            deadline.setTextColor(getResources().getColor(R.color.text_dark_color));
                            deadline.setText(formatCurrectTime);
                            // Appends " 23:59:59" to the picked day before parsing, so the
                            // deadline falls at the last second of that day and is never 0 once a
                            // day is picked.
                            instruct.setEndTime(DateUtil.parseStringToChinaDate(formatCurrectTime + " 23:59:59"));
                        }

                        @Override
                        public void showDate(int year, int month, int day) {

                        }
                    }, LimitTimePickPop.Day, false, limitDate);
                }
                finishTimerPop.show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as backing out of the chooser, keeps the previous
        // selection untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CHOICE_MEMBER:
                    // Both lists are replaced wholesale by what the chooser returns, and the
                    // instruct gets the same member list.
                    member_list = data.getParcelableArrayListExtra("extra_member_array");
                    dept_list = data.getParcelableArrayListExtra("extra_dept_array");
                    instruct.setMember_list(member_list);
                    required.setText("");
                    String executors = "";
                    // Joins the full names with commas and no spaces. For example, members A, B
                    // and C become "A,B,C". The names view is rewritten only when at least one
                    // member is returned.
                    if ((member_list != null) && (member_list.size() > 0)) {
                        selectedUids = new String[member_list.size()];
                        for (int i = 0; i < member_list.size(); i++) {
                            Member m = member_list.get(i);
                            if (i == 0) {
                                executors += m.getFullName();
                            } else {
                                executors += "," + m.getFullName();
                            }
                            selectedUids[i] = m.id;
                        }
                        textScroll.setVisibility(View.VISIBLE);
                        // This post is queued before setText below but runs on a later pass of the
                        // UI loop. By then names holds the new text, so getLineCount reflects it.
                        names.post(new Runnable() {
                            @Override
                            public void run() {
                                if (names.getLineCount() > 3) {
                                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) textScroll
                                            .getLayoutParams();
                                    // Caps the scroll area at three 13sp lines plus two 10dp gaps.
                                    // For example, if sp2px(13) gives 39 and dip2px(10) gives 30,
                                    // the height is 39*3 + 30*2 = 177 px. Text of three lines or
                                    // fewer uses WRAP_CONTENT instead.
                                    param.height = DisplayUtil.sp2px(13.0f) * 3 + DisplayUtil.dip2px(10.0f) * 2;
                                    textScroll.setLayoutParams(param);
                                } else {
                                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) textScroll
                                            .getLayoutParams();
                                    param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    textScroll.setLayoutParams(param);
                                }
                                // Replaces the text with StringUtils.autoSplitText's result for
                                // the laid-out view.
                                names.setText(StringUtils.autoSplitText(names));
                            }
                        });
                        names.setText(executors);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        // Hides the keyboard before the screen leaves the foreground, whether to the chooser, the
        // picker flow or elsewhere.
        getHelper().hideSoftInput(content);
        super.onPause();
    }

    @Override
    public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseInfo) {
        HttpResponseStringInfo stringInfo = (HttpResponseStringInfo) responseInfo;
        // Only retCode 1 counts as sent. Any other code is routed to onHttpFailtrue with an empty
        // Throwable, so the user sees the same network-error toast as for a real failure.
        if (stringInfo.getRetCode() == 1) {
            ToastUtil.makeText(this, "指令发送成功！");
            finish();
        } else {
            onHttpFailtrue(requestId, new Throwable(), responseInfo);
        }
    }

    @Override
    public void onHttpFailtrue(int requestId, Throwable throwable, HttpResponseBaseInfo responseInfo) {
        ToastUtil.makeText(this, "网络异常，指令发送失败！");
    }

    @Override
    public void onFinish(int requestId) {
        // Closes the loading dialog opened at confirmation, whatever the outcome.
        getHelper().dismissSimpleLoadDialog();
    }

    @Override
    public int getRequestId() {
        // The handlers above ignore requestId, so this fixed id is not used to tell requests apart
        // here.
        return 0;
    }
}
