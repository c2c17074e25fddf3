/*
 * Shows the details of one sent instruct, fetched by the id passed in the launching Intent.
 * onCreate calls initData, which reads the extras and starts the request, before initView looks up
 * the views. On success the response fills the executor list, lowers the unread count in SharePref
 * when this visit reads or finishes the instruct, posts a bus event for the list and tab screens,
 * and sets the status badge from the finish flag and times. On failure, a retry panel replaces the
 * content and fetches the same id again.
 */
package com.bellatro.tcrm.schedule.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.db.SharePref;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.schedule.adapter.ExecutorsAdapter;
import com.bellatro.tcrm.schedule.model.Instruct;
import com.bellatro.tcrm.schedule.model.InstructUser;
import com.bellatro.tcrm.schedule.scenes.InstructScene;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.GsonUtil;
import com.bellatro.tcrm.views.ListViewInScrollView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySendInstructDetailActivity extends BaseActivity implements HttpCallback {
    private String id;
    private InstructScene mScene;
    private View scrollview;
    private View emptyLn;
    private TextView finishState;
    private ImageView emptyIcon;
    private TextView emptyTv;
    private TextView createTime;
    private TextView content;
    private ListViewInScrollView executors;
    private TextView endTime;
    private ContactsScene contactScene;
    private ExecutorsAdapter adapter;
    private ArrayList<InstructUser> instructUsers;
    /**
     * Row index of this instruct in the list that opened it, sent back as the bus event tag so
     * that list can update the row.
     */
    private int position;
    /**
     * True when opened from the done list and false otherwise, which decides which bus event is
     * posted.
     */
    private boolean completion;
    /**
     * Server time forwarded by the list; it defaults to 0 when the extra is absent, and then an
     * unfinished instruct with a non-negative end time shows as in progress.
     */
    private long currentTime;
    /**
     * 0 means the instruct was unread when opened, so this visit accounts for it in the unread
     * count.
     */
    private int isread;

/**
    * 重写父类方法
    */
    @Override
    protected int getLayoutResource()
    {
        return R.layout.activity_sendinstruct_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Dismissed in onFinish after the detail request completes.
        getHelper().showSimpleLoadDialog();
        mScene = new InstructScene(this);
        contactScene = ContactsScene.getInstance(this);
        instructUsers = new ArrayList<InstructUser>();
        setHeaderTitle("指令详情");
        setHeaderLeftButtonAsBack();
        initData();
        initView();
    }
    
    private void initView()
    {
        emptyLn = findViewById(R.id.ln_empty_instruct);
        emptyIcon = (ImageView) findViewById(R.id.empty_icon);
        emptyTv = (TextView) findViewById(R.id.empty_tv);
        createTime = (TextView)findViewById(R.id.ctime);
        content = (TextView)findViewById(R.id.content);
        executors = (ListViewInScrollView)findViewById(R.id.executors);
        endTime = (TextView)findViewById(R.id.end_time);
        finishState = (TextView)findViewById(R.id.finish_state);
        scrollview = findViewById(R.id.scrollview);
    }

    private void initData()
    {
        id = getIntent().getStringExtra("id");
        position = getIntent().getIntExtra("position", 0);
        isread = getIntent().getIntExtra("isread", 0);
        completion = getIntent().getBooleanExtra("completion", false);
        currentTime = getIntent().getLongExtra("currentTime", 0);
        mScene.getMySendInstructDetail(id, this);
    }

    @SuppressLint("NewApi")
    @Override
    public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent)
    {
        HttpResponseStringInfo info = (HttpResponseStringInfo)responseContent;
        if(info.getRetCode() == 1)
        {
            String data = info.getData();
            // The content is shown and the retry panel hidden before parsing, so a parse error
            // still leaves the content area visible.
            scrollview.setVisibility(View.VISIBLE);
            emptyLn.setVisibility(View.GONE);
            try
            {
                JSONObject json = new JSONObject(data);
                // The same data string is read twice: once for the processUserList array of
                // executors and once mapped whole to an Instruct by Gson.
                JSONArray userList = json.optJSONArray("processUserList");
                Instruct instruct = GsonUtil.json2obj(data.toString(), Instruct.class);
                if (userList != null && userList.length() > 0)
                {
                    for (int i = 0; i < userList.length(); i++)
                    {
                        InstructUser instructUser = GsonUtil.json2obj((userList.optJSONObject(i).toString()),
                                InstructUser.class);
                        instructUsers.add(instructUser);
                    }
                    // The adapter is created only when executors exist, and it gets the end time
                    // so each executor can be compared against it.
                    adapter = new ExecutorsAdapter(this, instructUsers,instruct.getEndTime());
                    executors.setAdapter(adapter);
                }
                // Opening an unread done instruct counts as reading it: the count drops by one but
                // never below zero, and the posted event makes the done list mark the row read and
                // the tab activity redraw its dot.
                if(isread == 0 && completion == true)
                {
                    if(SharePref.getInstructSendDianNum() > 0)
                    {
                        SharePref.setInstructSendDianNum(SharePref.getInstructSendDianNum() - 1);
                    }
                    BusEvent.Instruct_SendBus_Event.setTag(position);
                    NoteApplication.bus.post(BusEvent.Instruct_SendBus_Event);
                }
                // When the server reports finished for an instruct opened from the undone list,
                // the count drops if it was unread, and the finish event makes the done list
                // reload page 1 and the tab activity redraw its dot.
                if(completion == false && instruct.getFinish() == 1)
                {
                    if(isread == 0)
                    {
                        if(SharePref.getInstructSendDianNum() > 0)
                        {
                            SharePref.setInstructSendDianNum(SharePref.getInstructSendDianNum() - 1);
                        }
                    }
                    // The tag is set on the shared enum constant right before posting, so
                    // subscribers read the position from the event itself.
                    BusEvent.Instruct_SendFinish_Event.setTag(position);
                    NoteApplication.bus.post(BusEvent.Instruct_SendFinish_Event);
                }

                createTime.setText("创建于 " + DateUtil.convertDateToFormat(instruct.getCreateTime()));
                content.setText(instruct.getContent());
                endTime.setText(DateUtil.formatToChinaDate(instruct.getEndTime()));
                if(instruct.getFinish() == 0)
                {
                    // For an unfinished instruct, expiry is judged against the server time from
                    // the list; for example, end time 1000 and current time 2000 gives the orange
                    // expired badge.
                    if(instruct.getEndTime() < currentTime)
                    {
                        finishState.setBackground(getResources().getDrawable(R.drawable.bg_solid_orange_shape));
                        finishState.setTextColor(getResources().getColor(R.color.white));
                        finishState.setText("已过期");
                    }else
                    {
                        finishState.setBackground(getResources().getDrawable(R.drawable.bg_solid_green_shape));
                        finishState.setTextColor(getResources().getColor(R.color.white));
                        finishState.setText("执行中");
                    }
                }else
                {
                    // For a finished instruct, an end time earlier than the finish time means it
                    // was finished late, shown with the orange outline; otherwise the green
                    // outline shows a normal finish.
                    if(instruct.getEndTime() < instruct.getFinishTime())
                    {
                        finishState.setBackground(getResources().getDrawable(R.drawable.btn_stroke_orange_shape));
                        finishState.setTextColor(getResources().getColor(R.color.stroke_orange));
                        finishState.setText("过期完成");
                    }else
                    {
                        finishState.setBackground(getResources().getDrawable(R.drawable.btn_stroke_green_shape));
                        finishState.setTextColor(getResources().getColor(R.color.stroke_green));
                        finishState.setText("正常完成");
                    }
                }


            } catch (JSONException e)
            {
                // A parse error is only logged, so the loading dialog still closes in onFinish but
                // no retry panel appears.
                e.printStackTrace();
            }
        }else
        {
            onHttpFailtrue(requestId, new Throwable(), responseContent);
        }
    }

    @Override
    public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent)
    {
        emptyIcon.setImageResource(R.drawable.refresh_icon);
        emptyTv.setText(getResources().getString(R.string.instruct_nonetwork));
        emptyLn.setVisibility(View.VISIBLE);
        scrollview.setVisibility(View.GONE);
        // The retry panel asks again for the same id and shows the loading dialog, which onFinish
        // then dismisses.
        emptyLn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getHelper().showSimpleLoadDialog();
                mScene.getMySendInstructDetail(id,MySendInstructDetailActivity.this);
            }
        });
    }

    @Override
    public void onFinish(int requestId)
    {
        getHelper().dismissSimpleLoadDialog();
    }

    @Override
    public int getRequestId() {
        return 0;
    }
}
