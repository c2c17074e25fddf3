/*
 * Screen for creating, editing or viewing a task, optionally linked to a business, a task
 * category, one or more executors and a reminder offset. init reads the intent, decides new versus
 * existing and editable versus read-only, and creates the working Task. initView then fills and
 * wires the form, and the pickers report back through onActivityResult. saveTask validates the
 * form, copies the form values into the task, and hands it to TaskScene with this activity as the
 * HTTP callback. For a new task linked to a business it also saves a follow-up record and posts it
 * on the application bus.
 */
package com.bellatro.tcrm.task.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.Constants;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.app.SyncState;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.biz.scenes.BizScene;
import com.bellatro.tcrm.biz.scenes.FollowRecord;
import com.bellatro.tcrm.biz.ui.RelatedBizActivity;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.me.scenes.MeScene;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.permission.scene.PermissionFunc;
import com.bellatro.tcrm.schedule.scenes.RemindManager;
import com.bellatro.tcrm.task.scenes.Task;
import com.bellatro.tcrm.task.scenes.TaskList;
import com.bellatro.tcrm.task.scenes.TaskScene;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.utils.ToastUtil;
import com.bellatro.tcrm.widget.timepicker.TimeListener;
import com.bellatro.tcrm.widget.timepicker.TimePickPop;
import com.bellatro.tcrm.widget.timepicker.WheelMain;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is passed to mScene.saveTask as the HttpCallback, so responses to task saves
 * come back to onHttpSuccess and onHttpFailtrue below.
 */
public class TaskEditActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, HttpCallback {
    private static final String TAG = TaskEditActivity.class.getSimpleName();

    public static final String EXTRA_TASK_LIST = "extra_task_list";
    /**
     * Format used to show the task time in mTaskTime; saveTask parses that displayed text back, so
     * the text field is the source of the saved time.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd kk:mm";

    /**请求码: 关联业务*/
    private final static int REQUEST_CODE_RELATED_BIZ   = 0;
    /** 请求码: 任务分类选择 */
    public static final int REQUEST_TASK_LIST_SELECT  = 1;
    /**请求码: 任务分派选择*/
    private final static int REQUEST_TASK_EXECUTOR   = 2;

    /**关联新增跟进记录*/
    private BizScene bizsence;

    /** 默认任务提醒提前时间 */
    public static final long[] REMIND_OFFSET = {
        -1, 0, 5L * 60L * 1000L, 15L * 60L * 1000L, 30L * 60L * 1000L,
        60L * 60L * 1000L, 2L * 60L * 60L * 1000L,
        6L * 60L * 60L * 1000L, 24L * 60L * 60L * 1000L,
        2L * 24L * 60L * 60L * 1000L, 7L * 24L * 60L * 60L * 1000L
    };
    private static final long MSEC_UNIT = 60 * 1000L;

    /**
     * Set from the intent or from TaskListSelectActivity, and cleared whenever the related
     * business is removed or replaced; it is only copied into the task on save when non-null.
     */
    private TaskList mTaskList;
    private EditText mTaskDesc;

    private LinearLayout mLlTaskList;
    private ImageView mImgTaskListArrow;

    private WheelMain mTimePicker;
    private TextView mTaskTime;
    private ImageView mImgArrowBiz;
    private ImageView mImgArrowTime;
    private ImageView mImgArrowRemind;

    private TextView mRelatedBizTxt;
    private Button delRelBizBtn;
    private Spinner mRemindOffsetTimeSelector;
    private TextView mTvTaskList;

    /**
     * Category choice depends on a business: without mBiz only a toast is shown, otherwise the
     * business goes along as "extra_biz" and the choice returns under REQUEST_TASK_LIST_SELECT.
     */
    private final View.OnClickListener taskListClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mBiz == null) {
                getHelper().toast("请先选择关联的业务");
            } else {
                Intent i = new Intent(TaskEditActivity.this, TaskListSelectActivity.class);
                i.putExtra("extra_biz", mBiz);
                startSlideActivityResult(i, REQUEST_TASK_LIST_SELECT);
            }
        }
    };

    //提醒提前时间
    private long mRemindOffsetTime;

    /**
     * After init this is never null: it comes either from the intent or from a freshly built Task.
     */
    private Task mTask;
    private TaskScene mScene;

    /**
     * Comes from the intent, from the task's own link in edit mode, or from RelatedBizActivity;
     * null means no business is linked.
     */
    private Biz mBiz;
    private Account maccount;

    /** 是否新建 */
    private boolean isNew;
    /** 是否由日程进入 */
    public static final String EXTRA_IS_FROM_SCHEDULE = "extra_is_form_schedule";
    private boolean isFromSchedule;
    
    /**设置执行人*/
    private TextView mTvTaskExecutor;

    /**
     * Epoch milliseconds used as the time of a new task; defaults to the current time when the
     * intent carries none.
     */
    private long mExcuteTime;

    /**
     * Built on the first tap of the time field and reused after that.
     */
    private TimePickPop remindTimerPop;
    private ImageView mImgArrowTaskExecutor;

    /** 联系人数据源 */
    private ContactsScene mContactsScene;
    /** 用户信息 */
    private Member userInfo;
    
    /** 是否能编辑 */
    private boolean isCanEdit = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before initView, which reads mTask, isNew, mBiz and userInfo. notEdit runs
        // last so that it overrides the visibility and enabled states initView sets.
        init();

        initView();
        if(!isCanEdit){
            notEdit();
        }
        
    }
    
    /**不可编辑*/
    private void notEdit(){
        // Read-only mode hides the save button and the arrows and disables every input, including
        // ones initView has enabled.
        setHeaderTitle("查看任务");
        setOnHeadRightClickGone();
        mTaskDesc.setEnabled(false);
        mImgArrowTime.setVisibility(View.GONE);
        mTaskTime.setEnabled(false);
        mImgArrowRemind.setVisibility(View.GONE);
        mRemindOffsetTimeSelector.setEnabled(false);
        mImgArrowTaskExecutor.setVisibility(View.GONE);
        mTvTaskExecutor.setEnabled(false);
        mImgArrowBiz.setVisibility(View.GONE);
        delRelBizBtn.setVisibility(View.GONE);
        mRelatedBizTxt.setEnabled(false);
        mImgTaskListArrow.setVisibility(View.GONE);
        mLlTaskList.setEnabled(false);
    }

    private void init() {
        Intent intent = getIntent();
        mTaskList = intent.getParcelableExtra(EXTRA_TASK_LIST);
        mTask = intent.getParcelableExtra("bellatro.intent.extra.TASK_DATA");
        mExcuteTime = intent.getLongExtra("bellatro.intent.extra.TASK_TIME",
                System.currentTimeMillis());
        isFromSchedule = intent.getBooleanExtra(EXTRA_IS_FROM_SCHEDULE, false);

        mScene = TaskScene.getInstance(this);
        maccount = Account.getAccount(this);
        bizsence=new BizScene(this);
        mContactsScene = ContactsScene.getInstance(this);
        MeScene meScene = new MeScene(this);
        userInfo = meScene.getUseryInfo();
        // Editing is allowed for a new task, or when the current user's uid equals the task's
        // assign id; any other existing task opens read-only.
        if (!(mTask == null||userInfo.uid.equals(mTask.getAssignId()))) {
            isCanEdit = false;
        }

        // 订阅业务事件
        NoteApplication.bus.register(this);

        mBiz = intent.getParcelableExtra("bellatro.intent.extra.BIZ_DATA");
        // A new task gets a fresh UUID, the Add sync state, the time taken from the intent, and
        // equal create and update stamps. An existing task is marked for Update and its update
        // stamp is refreshed.
        if (mTask == null) {
            isNew = true;
            mTask = new Task();
            mTask.id = StringUtils.getUUID();
            mTask.syncState = SyncState.Add.getRemark();
            mTask.setTaskTime(mExcuteTime);
            mTask.createTime = mTask.updateTime = System.currentTimeMillis();
        } else {
            isNew = false;
            mTask.syncState = SyncState.Update.getRemark();
            mTask.updateTime = System.currentTimeMillis();
        }
    }

    private void initView() {
        setHeaderLeftButtonAsBack();
        setHeaderRightButton(R.string.save_button);

        mLlTaskList = (LinearLayout) findViewById(R.id.ll_task_list);
        mTvTaskList = (TextView) findViewById(R.id.tv_task_list);
        mImgTaskListArrow = (ImageView) findViewById(R.id.img_task_list_arrow);

        mRemindOffsetTimeSelector = (Spinner) findViewById(R.id.remind_offset_time);
        mRelatedBizTxt = (TextView) findViewById(R.id.tvBizCustomers);

        mTaskDesc = (EditText) findViewById(R.id.task_biz_desc_edit);
        mTaskTime = (TextView) findViewById(R.id.task_time);

        mImgArrowBiz = (ImageView) findViewById(R.id.img_arrow);
        mImgArrowTime = (ImageView) findViewById(R.id.arrow_time);
        mImgArrowRemind = (ImageView) findViewById(R.id.arrow_remind);
        delRelBizBtn = (Button) findViewById(R.id.del_rel_biz_btn);
        delRelBizBtn.setOnClickListener(this);
        
        mTvTaskExecutor = (TextView) findViewById(R.id.tv_task_executor);
        mImgArrowTaskExecutor = (ImageView) findViewById(R.id.img_arrow_task_executor);
        
        mRemindOffsetTimeSelector.setOnItemSelectedListener(this);
        mTaskTime.setOnClickListener(this);
        if (mTaskList != null) {
            mTvTaskList.setText(mTaskList.getName());
        }
        mLlTaskList.setOnClickListener(taskListClickListener);

        // Outside the schedule entry, an existing task shows the category arrow, while a new task
        // opened with a preset category has that row locked by removing its click listener.
        if (!isFromSchedule) {
            if (!isNew) {
                mImgTaskListArrow.setVisibility(View.VISIBLE);
            } else if (mTaskList != null) {
                mImgTaskListArrow.setVisibility(View.GONE);
                mLlTaskList.setOnClickListener(null);
            }
        }

        if (mBiz != null) {
            mImgArrowBiz.setVisibility(View.GONE);
        } else {
            mImgArrowBiz.setVisibility(View.VISIBLE);
        }

        if (isNew) {
            setHeaderTitle(R.string.task_title_new);

            String date = DateFormat.format(DATE_PATTERN, mTask.getTaskTime()).toString();

            mTaskTime.setText(date);

            // A business passed in for a new task is fixed: its text is disabled and the delete
            // button hidden. The executor defaults to the business uid, shown with the charger
            // name, and the executor picker is wired.
            if (mBiz != null) {
                mRelatedBizTxt.setEnabled(false);
                mRelatedBizTxt.setText(mBiz.getName());
                mRelatedBizTxt.setOnClickListener(null);
                delRelBizBtn.setVisibility(View.GONE);
                
                mTask.setExecutorId(mBiz.uid);
                mTvTaskExecutor.setText(mBiz.getCharger());
                mImgArrowTaskExecutor.setVisibility(View.VISIBLE);
                mTvTaskExecutor.setOnClickListener(selectTaskExecutorClickListener);
            } else {
                mRelatedBizTxt.setOnClickListener(this);
                delRelBizBtn.setVisibility(View.GONE);
                mTask.setExecutorId(userInfo.uid);
                mTvTaskExecutor.setText(userInfo.getName());
            }
        } else {
            setHeaderTitle(R.string.task_title_edit);
            mTaskDesc.setText(mTask.getTaskDesc());
            final long time = mTask.getTaskTime();
            final String date = DateFormat.format(DATE_PATTERN, time).toString();
            mTaskTime.setText(date);

            final Biz biz = mTask.getRelatedBiz();
            mRelatedBizTxt.setOnClickListener(this);
            // A business from the intent overrides the task's own link and locks the field.
            // Otherwise the task's stored business becomes mBiz and can be removed with the delete
            // button.
            if (mBiz != null) {
                mRelatedBizTxt.setText(mBiz.getName());
                mRelatedBizTxt.setOnClickListener(null);
            } else {
                if (biz != null) {
                    mBiz = biz;
                    mRelatedBizTxt.setText(biz.getName());
                    delRelBizBtn.setVisibility(View.VISIBLE);
                }
            }

            // Restores the saved spinner index; onItemSelected derives mRemindOffsetTime from it.
            final int position = mTask.getSelectedRemind();
            mRemindOffsetTimeSelector.setSelection(position);
            
            // The executor id can hold several comma-separated ids, so the names are resolved as
            // one joined text.
            mTvTaskExecutor.setText(mContactsScene.getMultipleNameText(mTask
                    .getExecutorId()));
            
            // From a schedule, executors can only be changed when the task has a related business;
            // from any other entry they can always be changed.
            if(!isFromSchedule){
                mTvTaskExecutor.setOnClickListener(selectTaskExecutorClickListener);
                mImgArrowTaskExecutor.setVisibility(View.VISIBLE);
            }else{
                if(mTask.getRelatedBiz()!=null){
                    mTvTaskExecutor.setOnClickListener(selectTaskExecutorClickListener);
                    mImgArrowTaskExecutor.setVisibility(View.VISIBLE);
                }
            }

        }
        // Runs after the branches above so that the schedule-specific visibility overrides them.
        fromSchedultIsShowTaskList();
        // Puts the cursor at the end of any loaded description.
        mTaskDesc.setSelection(mTaskDesc.getText().toString().length());
    }

    /**日程新增任务的显示*/
    private void fromSchedultIsShowTaskList(){
        // Only applies to schedule entry. With a business, the category row and the executor
        // picker are shown and enabled; without one, they are hidden or disabled. It is called
        // again whenever the business changes.
        if(isFromSchedule){
            if(mBiz!=null){
                mLlTaskList.setVisibility(View.VISIBLE);
                mTvTaskExecutor.setOnClickListener(selectTaskExecutorClickListener);
                mImgArrowTaskExecutor.setVisibility(View.VISIBLE);
                mTvTaskExecutor.setEnabled(true);
            }else{
                mLlTaskList.setVisibility(View.GONE);
                mImgArrowTaskExecutor.setVisibility(View.GONE);
                mTvTaskExecutor.setEnabled(false);
            }
        }
    }
    
    @Override
    protected void onHeaderRightClick() {
        // A new task needs the add permission and an existing one the edit permission; without it,
        // nothing is saved.
        if (isNew) {
            if (PermissionFunc.hasTaskAddPermission(true)) {
                saveTask();
            }
        } else {
            if (PermissionFunc.hasTaskEditPermission(true)) {
                saveTask();
            }
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.task_new;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.task_time:
                createTimePickerDialog();
                break;

            case R.id.tvBizCustomers:
                {
                    // The picker receives slide animation resources and returns its choice through
                    // REQUEST_CODE_RELATED_BIZ.
                    Intent intent = new Intent(this, RelatedBizActivity.class);
                    intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE",
                            new int[] { R.anim.in_from_right, R.anim.out_to_left });
                    startActivityForResult(intent, REQUEST_CODE_RELATED_BIZ);
                }
                break;
                
            case R.id.del_rel_biz_btn :
                // Removing the business also drops the category, since categories are picked per
                // business, and resets the executor to the current user.
                mBiz = null;
                mRelatedBizTxt.setText("");
                delRelBizBtn.setVisibility(View.GONE);
                mTvTaskList.setText("");
                mTaskList = null;

                // Reapplies the schedule visibility now that mBiz is null.
                fromSchedultIsShowTaskList();
                mTask.setExecutorId(userInfo.uid);
                mTvTaskExecutor.setText(userInfo.getName());
                break;

            default:
                break;

        }
    }

    /** 保存任务 */
    private void saveTask() {
        if (validate()) {
            // The time is read back from the displayed text, which either initView or the time
            // picker has set.
            String time = mTaskTime.getText().toString();
            String desc = mTaskDesc.getText().toString();
            final long taskTime = DateUtil.parseToChinaDate(DateUtil.MIDDLE_DATE_TIME_PATTERN,time);
            long remindTime;

            // REMIND_OFFSET values are milliseconds, and -1 keeps remindTime at -1. For example, a
            // task at 10:00 with the 15-minute entry (900000 ms) gets a reminder at 9:45, and the
            // 0 entry reminds at the task time itself.
            if (mRemindOffsetTime == -1) {
                remindTime = -1;
            } else {
                remindTime = taskTime - mRemindOffsetTime;
            }

            // When no category is selected, the task keeps whatever category id it already had.
            if (mTaskList != null) {
                mTask.setTaskListId(mTaskList.id);
            }
            mTask.setTaskTime(taskTime);
            mTask.setTaskDesc(desc);
            mTask.setRemindTime(remindTime);
            // A null mBiz stores the task with no related business.
            mTask.setRelatedBiz(mBiz);

            // The server reply arrives later in onHttpSuccess or onHttpFailtrue; this flag only
            // decides whether the screen closes or shows the failure toast.
            boolean success = mScene.saveTask(mTask, this, isNew);
            
            if (success){
                //新建任务关联业务产生跟进记录
                if(mBiz != null && isNew){
                    FollowRecord followRecord =new FollowRecord();
                    followRecord.id = StringUtils.getUUID();
                    followRecord.setFollowName("新增任务");
                    followRecord.setFollowType(Constants.BusinessFollowOpTypeCode_NewTask);
                    followRecord.setBusinessId(mBiz.id);
                    followRecord.setCreateUserId(maccount.getUid());
                    followRecord.setCreateUserName(userInfo.getName());
                    followRecord.createTime=System.currentTimeMillis();

                    JSONObject js=new JSONObject();
                    try {
                        js.put("destName",desc);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    followRecord.setRecordContent(js.toString());
                    
                    // This save reports to the inner callback, which acts only on an invalid-token
                    // error.
                    bizsence.saveFollowRecord(followRecord, callback);
                    //发布新增任务跟进记录
                    BusEvent.Follow_Record_Bus_Event.data = followRecord;
                    NoteApplication.bus.post(BusEvent.Follow_Record_Bus_Event);
                }
                // The screen closes after a successful save whether or not a follow-up record was
                // made.
                onBackPressed();
            }else{
                Toast.makeText(this, "任务保存失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** 校验
     * @return 是否通过 */
    private boolean validate() {
        // Fails on an empty description or an empty executor id; the latter happens after a new
        // business is chosen, since that clears the executor. On success it also copies the
        // description into the task.
        boolean return_= false;
        String desc = mTaskDesc.getText().toString();
        if (TextUtils.isEmpty(desc)) {
            Toast.makeText(this, R.string.task_content_cannot_be_empty, Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isEmpty(mTask.getExecutorId())) {
            ToastUtil.makeText(this, R.string.select_task_executor_tips);
        } else {
            mTask.setTaskDesc(desc);
            return_=true;
        }
        return return_;
    }

    private void createTimePickerDialog() {

        if (remindTimerPop == null) {
            remindTimerPop = new TimePickPop(this, new TimeListener() {
                @Override
                public void showDate(int year, int month, int day) {

                }

                @Override
                public void onShowTime(String result) {
                    Logger.d("dev", "date = " + result);
                    // The picked text replaces the displayed time, and saveTask later parses it.
                    mTaskTime.setText(result);
                }
            }, TimePickPop.Minute);
        }
        remindTimerPop.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled pickers change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //关联业务
                case REQUEST_CODE_RELATED_BIZ :
                    // A newly picked business invalidates the category and executor, so both are
                    // cleared, and validate blocks saving until an executor is chosen again.
                    mBiz = data.getExtras().getParcelable("bellatro.intent.extra.BIZ_DATA");
                    if (mBiz != null) {
                        delRelBizBtn.setVisibility(View.VISIBLE);
                        mRelatedBizTxt.setText(mBiz.getName());
                    }else{
                        delRelBizBtn.setVisibility(View.GONE);
                    }
                    mTvTaskList.setText("");
                    mTaskList = null;
                    
                    fromSchedultIsShowTaskList();
                    mTask.setExecutorId("");
                    mTvTaskExecutor.setText("");
                    break;

                //任务分类选择
                case REQUEST_TASK_LIST_SELECT :
                    mTaskList = data.getParcelableExtra(EXTRA_TASK_LIST);
                    if (mTaskList != null) {
                        mTvTaskList.setText(mTaskList.getName());
                    }
                    break;

                //选择任务执行人
                case REQUEST_TASK_EXECUTOR : {
                    // Selected ids are joined with commas, so members a, b and c give "a,b,c". An
                    // empty or missing list gives "", which validate rejects.
                    ArrayList<Member> members = data
                            .getParcelableArrayListExtra("extra_list_members");
                    String executorId = "";
                    if (members != null && !members.isEmpty()) {
                        for (int i = 0; i < members.size(); i++) {
                            executorId += members.get(i).id
                                    + (i == members.size() - 1 ? "" : ",");
                        }
                    }
                    //任务执行人
                    mTask.setExecutorId(executorId);
                    mTvTaskExecutor.setText(mContactsScene.getMultipleNameText(members));
                }
                    break;

                default :
                    break;
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes REMIND_OFFSET, so the spinner must not offer more than its 11 entries.
        // The index is stored for restoring the spinner, and the offset is stored for saveTask.
        mTask.setSelectedRemind(position);
        mRemindOffsetTime = REMIND_OFFSET[position];
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    protected void onDestroy() {
        // Matches the bus registration done in init.
        NoteApplication.bus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {

        // When the server accepts the task, the save is completed locally for this task id and the
        // scheduled reminders are refreshed. A business-level failure goes to the failure handler
        // with no throwable.
        if (responseContent.isSuccess()) {
            mScene.saveTaskSuccess(responseContent, mTask.id);
            //刷新下任务提醒
            RemindManager.remindEventAtTimeTask(this);
        } else {
            onHttpFailtrue(requestId, null, responseContent);
        }
    }

    @Override
    public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {

        // Only the first error's message id is checked. An invalid token means the account is
        // signed in elsewhere, so every activity is closed and the user is signed out.
        if (!responseContent.isSuccess()) {
            HttpResponseBaseInfo.Error e = responseContent.getErrors().get(0);
            String id = e.getMessgeId();
            // 被踢下线
            if("user.token.invalid".equals(id)){
                Toast.makeText(this, "您的账号已在其他设备登录", Toast.LENGTH_LONG).show();
                getNoteApplication().closeAllActivity();//杀死所有的Activity
                MeScene mMeScene=new MeScene(this);
                mMeScene.signOut(this);
            }
        }
    }

    @Override
    public void onFinish(int requestId) {
        
    }

    @Override
    public int getRequestId() {
        // Both this callback and the inner one report request id 0.
        return 0;
    }
    
    /**
     * Receives the follow-up record save; a successful reply needs no action.
     */
    HttpCallback callback=new HttpCallback() {

        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
            if(!responseContent.isSuccess()){
                onHttpFailtrue(requestId, null, responseContent);
            }
            
        }

        @Override
        public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
            
            // Applies the same invalid-token handling as the outer callback, but with a string
            // resource for the message.
            HttpResponseBaseInfo.Error e = responseContent.getErrors().get(0);
            String id = e.getMessgeId();
            if("user.token.invalid".equals(id)){
                Toast.makeText(TaskEditActivity.this, R.string.account_has_been_registered, Toast.LENGTH_LONG).show();
                getNoteApplication().closeAllActivity();//杀死所有的Activity
                MeScene mMeScene=new MeScene(TaskEditActivity.this);
                mMeScene.signOut(TaskEditActivity.this);
            }
       
        }
        
        @Override
        public void onFinish(int requestId) {
            
        }

        @Override
        public int getRequestId() {
            return 0;
        }

    };

    private final View.OnClickListener selectTaskExecutorClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Without a business, no executor list is opened.
            if (mBiz != null) {
                String uids = mBiz.uid;

                // Candidates are the business uid plus its share user ids; for example, uid u1
                // with shares "u2,u3" gives u1, u2 and u3.
                if (StringUtils.isNotEmpty(mBiz.getShareUserIds())) {
                    uids += "," + mBiz.getShareUserIds();
                }
                String[] uidArray = uids.split(",");

                ArrayList<Member> members = (ArrayList<Member>) mContactsScene
                        .queryMemberByIds(uidArray);

                //执行人选中状态
                String checkedUids = mTask.getExecutorId();
                // Members whose id appears in the task's current comma-separated executor ids
                // arrive pre-checked in the picker.
                if (StringUtils.isNotEmpty(checkedUids)) {
                    final String[] checkedUidArray = checkedUids.split(",");
                    for (Member member : members) {
                        for (int i = 0; i < checkedUidArray.length; i++) {
                            if (checkedUidArray[i].equals(member.id)) {
                                member.isChecked = true;
                                break;
                            }
                        }
                    }
                }

                Intent intent = new Intent(TaskEditActivity.this,
                        TaskExecutorSelectActivity.class);
                intent.putParcelableArrayListExtra(
                        "extra_list_members", members);
                startSlideActivityResult(intent, REQUEST_TASK_EXECUTOR);
            }
        }
    };

    private AdapterView.OnItemSelectedListener emptyItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
}
