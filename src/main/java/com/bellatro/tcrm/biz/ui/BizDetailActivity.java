/*
 * Shows one business record, lets the user act on it, and lists its follow records. onCreate
 * either takes the Biz passed in the intent or, when only an id is given, fetches it from the
 * server. It then calls initView, which finds the views, runs initData to load dictionaries, form
 * definitions, task and remark counts and the remote follow records, builds the dynamic form rows,
 * and finally calls bindData to fill the header. The ownership flags isOneSelf, isShareOrTeam and
 * mIsOnlyLook must be settled before initView runs, because they decide which controls are shown
 * and which clicks onClick honours. Changes made in other screens come back through
 * onActivityResult or through Otto bus events handled in onBusEvent, so the bus registration in
 * onCreate must stay paired with the unregistration in onDestroy.
 */
package com.bellatro.tcrm.biz.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.DensityUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.Constants;
import com.bellatro.tcrm.app.JTIntent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.app.SyncState;
import com.bellatro.tcrm.app.constant.ContractConstant;
import com.bellatro.tcrm.app.systemConfig.AppConfig;
import com.bellatro.tcrm.app.systemConfig.BizState;
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.biz.adapter.RecordPicAdapter;
import com.bellatro.tcrm.biz.adapter.popAdapter;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.biz.scenes.BizRemark;
import com.bellatro.tcrm.biz.scenes.BizScene;
import com.bellatro.tcrm.biz.scenes.Dict;
import com.bellatro.tcrm.biz.scenes.FollowRecord;
import com.bellatro.tcrm.checkin.ui.CheckinActivity;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.contacts.scenes.DynaForm;
import com.bellatro.tcrm.contacts.scenes.FieldItemDomain;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.contacts.ui.CustomerEditActivity;
import com.bellatro.tcrm.firm.scenes.Firm;
import com.bellatro.tcrm.firm.ui.FirmDetailActivity;
import com.bellatro.tcrm.me.scenes.MeScene;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.permission.scene.PermissionFunc;
import com.bellatro.tcrm.permission.scene.PermissionScene;
import com.bellatro.tcrm.permission.ui.BizChangeChooseActivity;
import com.bellatro.tcrm.product.scenes.Product;
import com.bellatro.tcrm.product.ui.ProductsChoiceActivity;
import com.bellatro.tcrm.schedule.contract.model.Contract;
import com.bellatro.tcrm.schedule.contract.scenes.ContractScenes;
import com.bellatro.tcrm.schedule.contract.ui.ContractActivity;
import com.bellatro.tcrm.schedule.ui.WorkDailyActivity;
import com.bellatro.tcrm.task.scenes.Task;
import com.bellatro.tcrm.task.scenes.TaskList;
import com.bellatro.tcrm.task.ui.TaskListActivity;
import com.bellatro.tcrm.utils.ComparatorUtil;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.DisplayUtil;
import com.bellatro.tcrm.utils.GsonUtil;
import com.bellatro.tcrm.utils.ImageManager;
import com.bellatro.tcrm.utils.JSONUtils;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.NumberUtils;
import com.bellatro.tcrm.utils.ShowDialogCallback;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.utils.ToastUtil;
import com.bellatro.tcrm.views.GridViewInScrollView;
import com.bellatro.tcrm.views.imagescan.ImageUrlsData;
import com.bellatro.tcrm.views.imagescan.PictureViewActivity;
import com.bellatro.tcrm.widget.RightPop;
import com.bellatro.tcrm.widget.timepicker.JudgeDate;
import com.bellatro.tcrm.widget.timepicker.ScreenInfo;
import com.bellatro.tcrm.widget.timepicker.WheelMain;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for four sources: the counter and button rows (OnClickListener), the
 * follow-type popup list (OnItemClickListener), a market selector that writes the market id into
 * mBiz (OnItemSelectedListener), and the header "more" menu (RightPop.Response, answered in
 * onResult).
 */
public class BizDetailActivity extends BaseActivity implements OnClickListener,OnItemSelectedListener,OnItemClickListener,RightPop.Response
{
    /**
     * Holds the same object as this. It is set first thing in onCreate so that anonymous listeners
     * and inflation calls can use it without qualifying the outer class.
     */
    private Context context;
    private static final String TAG = BizDetailActivity.class.getSimpleName();

    /**
     * The reminder pickers in selectReMindDate and createTimePickerDialog both read this view's
     * text and write their chosen time back into it.
     */
    private TextView remind_date;

    /**
     * Maps a business state code to its BizState and is loaded from AppConfig in initData.
     * bindData and the CHOICE_STATUS result both look states up by code, so a code that is absent
     * from the array yields null.
     */
    private SparseArray<BizState> bizStateArray;

    /**
     * These are market dictionary entries loaded in initData. fillMarket scans them for an id
     * equal to mBiz.getMarketId().
     */
    private List<Dict> dicts;
    /**
     * These are the follow types shown in the follow-type popup. The quick-record path copies the
     * name of the first entry into each record it creates.
     */
    private List<Dict> follows;

    /**
     * Set to "" rather than null when the extra is absent, so the isNotEmpty test in onCreate
     * alone decides whether the record is fetched from the server.
     */
    public String mBizId;
    /**
     * 业务
     */
    private Biz           mBiz;

    /**
     * Starts from the "isOneSelf" extra (default true). After a network fetch it is recomputed by
     * comparing the current user's uid with mBiz.uid. Only when it is true do the header menu, the
     * re-create button, the star toggle and check-in respond.
     */
    private boolean isOneSelf = true;
    /**
     * Read from the "isShare" extra. After a network fetch it is forced to true when the viewer is
     * not the owner and the screen was not opened in look-only mode.
     */
    private boolean isShareOrTeam = false;
    public boolean mIsOnlyLook;
    /**
     * Hides the order-money row in initView. After a network fetch it is also set when the
     * previous screen reported by getPAN() is WorkDailyActivity and the viewer is not the owner.
     */
    private boolean mIsFromShareBizList;

    /**
     * Created in initData. getRemarkCount and getTaskCount dereference it, so initData must create
     * it before calling them.
     */
    private BizScene mBizScene;
    /**
     * Obtained in onCreate, before initView. setCustomers uses it to resolve each customer id
     * through a local lookup.
     */
    private ContactsScene mContactsScene;


    /**
     * 增加空数据容器
     */
    private LinearLayout isEmty, addRow;

    private LinearLayout task_count_container; // 跟进任务
    private LinearLayout mLlMoney; // 订单金额
    private LinearLayout mLlContract; // 所属合同的个数容器

    /** 跟进任务数量 */
    private int mTaskCount;

    /**
     * Filled by a local query on the business id in getRemarkCount. Only its size is used on this
     * screen.
     */
    private List<BizRemark> mRemarks;
    private int mRemarkCount;

    /** 转移业务选中的成员 */
    private Member mMember;

    /** 所属合同的个数 */
    private TextView mTvContractCount;
    private TextView bizCustomerCountTxt;
    private TextView bizRemarkCountTxt;

    /**
     * 业务参数
     */
    private TextView bizNameTxt;
    private TextView bizPriceTxt;
    private TextView linePop;
    private ImageView imgStar;
    private View llPop;
    private TextView bizStateTxt;
    private LinearLayout mLlCutomer;//业务所属客户
    private LinearLayout llCtmContainer;//业务动态表单容器

    private TextView bizTaskCountTxt;
    private Account maccount;
    /**
     * Replaced by a fresh list on every successful getBizRecord response. Follow-record bus events
     * append to it, and refreshUi sorts it in place before drawing.
     */
    private List<FollowRecord> records = new ArrayList<FollowRecord>();

    /**
     * The position in this array is what onResult receives: 0 opens the editor and 1 starts a
     * transfer.
     */
    private static final String[] POP_MORE = { "编辑业务", "转移业务"};
    // 自定义字段名 -> 字段值
    private Map<String, String> valueMap;
    /**
     * Supplies the creator name stamped on follow records made from this screen.
     */
    private Member userInfo;

    /**
     * Holds the tasks counted for the task badge. getTaskCount either copies mTask into this list
     * or replaces the list with a local query result.
     */
    private ArrayList<Task> mTasks = new ArrayList<>();
    /**
     * Kept as a field so that onItemClick can dismiss the follow-type popup after an item is
     * chosen.
     */
    private PopupWindow popupWindow;

    // 扩展字段
    private List<DynaForm> bizFroms;
    /**
     * Comes from the same ContactsScene.getInstance call as mContactsScene. Member, firm and
     * share-user lookups in the form and record rows go through it.
     */
    private ContactsScene mcontactSence;
    /**
     * Assigned only inside setQuickRecord, which runs for owners and team/share viewers. For other
     * viewers it stays null.
     */
    private EditText etQuickRecord;

    public static final String EXTRA_BIZ_ID = "extra_biz_id";
    /**
     * A boolean extra that this screen reads and forwards unchanged to the contract screen.
     */
    public static final String EXTRA_IS_FROM_SHARE_BIZ_LIST = "extra_is_from_share_biz_list"; //是否来自于共享业务
    public static final String EXTRA_ORTHERBIZ_CHAGERNAME = "extra_ortherbiz_chagername"; //工作圈的chager的name

    /**
     * A boolean extra that this screen reads and forwards unchanged to the task list and the
     * contract screen.
     */
    public static final String EXTRA_IS_ONLY_LOOk = "extra_is_only_look";

    /**
     * Both lists are filled only by a network fetch, from the "taskList" and "tasks" arrays in the
     * response. They are passed on to TaskListActivity. When mTask is present, getTaskCount uses
     * it instead of the local task table.
     */
    private ArrayList<TaskList> mTaskList;
    private ArrayList<Task> mTask;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;

        mContactsScene = ContactsScene.getInstance(BizDetailActivity.this);

        mIsFromShareBizList = getIntent().getBooleanExtra(EXTRA_IS_FROM_SHARE_BIZ_LIST, false);
        // Registering here, before any branch runs, means even a screen that is still fetching its
        // data receives bus events. The matching unregister call is in onDestroy.
        NoteApplication.bus.register(this);
        Intent intent = getIntent();
        isOneSelf = intent.getBooleanExtra("isOneSelf", true);
        isShareOrTeam = intent.getBooleanExtra("isShare", false);
        mIsOnlyLook = intent.getBooleanExtra(EXTRA_IS_ONLY_LOOk, false);
        // A record passed in the intent takes priority over EXTRA_BIZ_ID. When both are present,
        // the id is ignored and no network call is made.
        mBiz = (Biz) intent.getParcelableExtra("bellatro.intent.extra.BIZ_DATA");
        mBizId = intent.getStringExtra(EXTRA_BIZ_ID);
        mBizId = mBizId == null ? "" : mBizId;
        // If there is neither a record nor an id, neither branch runs and none of the views or
        // data are initialised.
        if (mBiz != null)
        {
            initView();
        }else if(StringUtils.isNotEmpty(mBizId)){
            initViewFromNet();
        }
    }
    
    /**
     * Rebuilds mBiz's customer list from its comma-separated cids by looking up each id locally
     * and keeping only the hits. For example, cids "a,b,c" where b is unknown locally gives
     * customers [a, c]. If cids is empty, the existing customer list is left untouched.
     */
    private void setCustomers(){
        if(StringUtils.isNotEmpty(mBiz.getCids())){
            ArrayList<Customer> customers = new ArrayList<Customer>();
            String[] split = mBiz.getCids().split(",");
            for (int i = 0; i < split.length; i++)
            {
                Customer customer = mContactsScene.queryCustomersById(split[i]);
                if(customer != null)
                {
                    customers.add(customer);
                }
            }
            mBiz.setCustomers(customers);
        } 
    }

    /**
     * 从网络获取业务详情
     */
    private void initViewFromNet(){
        getHelper().showSimpleLoadDialog();
        final BizScene bizScene = new BizScene(BizDetailActivity.this);
        bizScene.getBizDetail(mBizId, new BaseHttpCallBack(this){

            @Override
            public void onHttpSuccess(int requestId,
                    HttpResponseBaseInfo responseContent)
            {
                HttpResponseStringInfo response = (HttpResponseStringInfo) responseContent;
                // If the response reports failure, nothing in this block runs; the only effect is
                // the dialog dismissal in onFinish.
                if(response.isSuccess()){
                    String data = response.getData();
                    // A successful response with empty data is taken to mean the record was
                    // deleted: the user sees a toast and the screen closes.
                    if(StringUtils.isNotEmpty(data)){
                        mBiz = GsonUtil.json2obj(data, Biz.class);
                        // Ownership is decided by the fetched record here, overriding the
                        // "isOneSelf" extra that was read in onCreate.
                        isOneSelf = getHelper().getCurrentUser().getUid().equals(mBiz.uid);
                        if (!mIsOnlyLook && !isOneSelf)
                        {
                            isShareOrTeam = true;
                        }
                        if(getPAN().equals(WorkDailyActivity.class.getName()) && !isOneSelf){
                            mIsFromShareBizList = true;
                        }
                        // The same response also carries the task lists. Each array is parsed only
                        // if its string is non-empty, so mTaskList and mTask stay null otherwise.
                        JSONObject jsonData = response.getDataToJSONObject();
                        String taskListStr = JSONUtils.getString(jsonData, "taskList", "");
                        if(StringUtils.isNotEmpty(taskListStr)){
                            mTaskList = new Gson().fromJson(taskListStr, new TypeToken<ArrayList<TaskList>>() {}.getType());
                        }
                        String taskStr = JSONUtils.getString(jsonData, "tasks", "");
                        if(StringUtils.isNotEmpty(taskStr)){
                            mTask = new Gson().fromJson(taskStr, new TypeToken<ArrayList<Task>>() {}.getType());
                        }
                        // initView runs only here, after all the flags and task lists are settled.
                        initView();
                    }else{
                        getHelper().toast("该业务已被删除");
                        finishWithSlide();
                    }
                }
            }
            
            @Override
            public void onFinish(int requestId)
            {
                getHelper().dismissSimpleLoadDialog();
            }
            
            @Override
            public void onHttpFailtrue(int requestId, Throwable error,
                    HttpResponseBaseInfo responseContent)
            {
                // On a failed request the user sees a toast and the screen closes, so no unbound
                // detail page is left showing.
                super.onHttpFailtrue(requestId, error, responseContent);
                getHelper().toast("获取业务详情失败");
                finishWithSlide();
            }
        });
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.biz_detail_for_self;
    }

    /**
     * Order matters in this method. Every view must be found before initData, addCustomLayout and
     * handleCutomerView use them. addCustomLayout needs the bizFroms list that initData prepares.
     * bindData runs last, once bizStateArray and the counts are loaded.
     */
    private void initView()
    {
        setHeaderTitle(R.string.biz_detail);
        setHeaderLeftButtonAsBack();

        mLlMoney = (LinearLayout) findViewById(R.id.ll_money);
        // The money row is hidden only when the screen was reached from the shared-business list.
        mLlMoney.setVisibility(mIsFromShareBizList ? View.GONE : View.VISIBLE);

        bizNameTxt = (TextView) findViewById(R.id.biz_name);
        bizPriceTxt = (TextView) findViewById(R.id.biz_charger_text);
        bizTaskCountTxt = (TextView) findViewById(R.id.biz_task_count);
        bizCustomerCountTxt = (TextView) findViewById(R.id.biz_customer_count);
        bizRemarkCountTxt = (TextView) findViewById(R.id.biz_remark_count);


        linePop = (TextView) findViewById(R.id.line_pop);
        mLlContract = (LinearLayout) findViewById(R.id.contract_count_container);
        mTvContractCount = (TextView) findViewById(R.id.contract_count);
        // The contract counter opens the contract list for every viewer. The flags passed along
        // are set in contractClickListener.
        mLlContract.setOnClickListener(contractClickListener);

        bizStateTxt = (TextView) findViewById(R.id.tv_status);
        imgStar = (ImageView) findViewById(R.id.img_star);

        isEmty = (LinearLayout) findViewById(R.id.is_emty);
        addRow = (LinearLayout) findViewById(R.id.add_row);

        mLlCutomer = (LinearLayout) findViewById(R.id.ll_customer);

        llPop = findViewById(R.id.ll_pop);
        llCtmContainer = (LinearLayout) findViewById(R.id.ll_ctm_container);

        task_count_container = (LinearLayout) findViewById(R.id.task_count_container);
        // The task, customer, remark and follow-type rows are registered for every viewer. onClick
        // lets exactly these four through when the viewer is not the owner.
        task_count_container.setOnClickListener(this);
        findViewById(R.id.customer_count_container).setOnClickListener(this);
        findViewById(R.id.remark_count_container).setOnClickListener(this);
        findViewById(R.id.follow_type).setOnClickListener(this);

        initData();
        addCustomLayout();
        handleCutomerView();

        // Used by addRecord for picture grids. It expects the clicked view to carry the URL array
        // as its tag and the picture index under the R.id.account_input key, and it opens the
        // picture viewer at that index.
        onClickImageListener = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String[] urls = (String[]) v.getTag();
                int position = (Integer) v.getTag(R.id.account_input);
                if (StringUtils.isNotEmpty(urls))
                {
                    ImageUrlsData data = new ImageUrlsData();
                    data.setUrls(urls);
                    data.setPosition(position);
                    Intent intent = new Intent(BizDetailActivity.this, PictureViewActivity.class);
                    intent.putExtra("data", data);
                    BizDetailActivity.this.startActivity( intent );
                }
            }
        };
        // The status row is wired for every viewer, not only the owner. Its result comes back
        // under CHOICE_STATUS.
        findViewById(R.id.ll_biz_status).setOnClickListener(selectBizStateClickListener);

        // There are three visibility modes. Owners get the header menu, quick record, re-create,
        // star and check-in. Team or share viewers get quick record and the follow-type row, but
        // not re-create. Everyone else has re-create, the divider and the follow-type row hidden.
        if (isOneSelf)
        {// 自己的业务
            setHeaderRightButtonImg(R.drawable.msg_more);
            linePop.setVisibility(View.VISIBLE);
            llPop.setVisibility(View.VISIBLE);
            setQuickRecord();
            findViewById(R.id.biz_next_again).setOnClickListener(this);
            findViewById(R.id.ll_import).setOnClickListener(this);
            findViewById(R.id.checkin_biz).setOnClickListener(this);
            findViewById(R.id.ll_biz_detail).setOnClickListener(this);
        }
        else
        {
            if (isShareOrTeam)
            {// 团队或者共享
                findViewById(R.id.biz_next_again).setVisibility(View.GONE);
                linePop.setVisibility(View.VISIBLE);
                llPop.setVisibility(View.VISIBLE);
                setQuickRecord();
            }
            else
            {// 他人业务
                // Both branches apply the same three hides, so for non-team viewers look-only mode
                // changes nothing on this screen.
                if (mIsOnlyLook)
                {// 只是查看
                    findViewById(R.id.biz_next_again).setVisibility(View.GONE);
                    linePop.setVisibility(View.GONE);
                    llPop.setVisibility(View.GONE);
                }
                else
                {
                    findViewById(R.id.biz_next_again).setVisibility(View.GONE);
                    linePop.setVisibility(View.GONE);
                    llPop.setVisibility(View.GONE);
                }
            }

        }
        bindData();
    }
    
    /**
     * The customer row is visible in three cases: the current user owns the business, or the owner
     * is among the members the user has permission over, or the business's share id string
     * contains the user's uid and the user may view shared-business contacts. In every other case
     * the row is gone. The share test uses String.contains on the comma-joined id list.
     */
    private void handleCutomerView(){//处理业务所属客户的显示与隐藏
        mLlCutomer.setVisibility(
                !mBiz.uid.equals(Account.getAccount(this).getUid()) 
                && !PermissionScene.getInstance(this).getAllPermissionMemberUids().contains(mBiz.uid)
                && !(mBiz.getShareUserIds().contains(Account.getAccount(this).getUid()) 
                        && PermissionFunc.hasLookShareBizContactPermission(false))
                ? View.GONE : View.VISIBLE);
    }

    /**
     * Lets the user add a follow record by typing text and pressing Enter.
     */
    private void setQuickRecord()
    {
        etQuickRecord = (EditText) findViewById(R.id.et_quick_record);
        etQuickRecord.setOnKeyListener(new OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only the key-up of Enter is handled and consumed; all other key events fall
                // through to the EditText by returning false. Blank text after trimming produces a
                // prompt toast and creates no record.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)
                {
                    // 回车键（软键盘键盘）
                    if (TextUtils.isEmpty(etQuickRecord.getText().toString().trim()))
                    {
                        ToastUtil.makeText(context, "请输入跟进记录内容");
                    }
                    else
                    {
                        // Hides the soft keyboard using the window token of the view that
                        // currently has focus.
                        InputMethodManager imm = (InputMethodManager) etQuickRecord.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        // The record gets a fresh UUID, follow type 7, this business's id, the
                        // current user as creator, the first follow type's name if any exists, the
                        // trimmed text, and the current time.
                        FollowRecord followRecord = new FollowRecord();
                        followRecord.id = StringUtils.getUUID();
                        followRecord.setFollowType(7);
                        followRecord.setBusinessId(mBiz.id);
                        followRecord.setCreateUserId(maccount.getUid());
                        followRecord.setCreateUserName(userInfo.getName());
                        if (follows != null && follows.size() != 0)
                        {
                            followRecord.setFollowName(follows.get(0).getName());
                        }
                        followRecord.setRecordContent(etQuickRecord.getText().toString().trim());
                        followRecord.createTime = System.currentTimeMillis();
                        // The server save is not awaited. The record is pushed into the list
                        // immediately through the bus event, and this activity receives that event
                        // itself in onBusEvent.
                        mBizScene.saveFollowRecord(followRecord, new BaseHttpCallBack(BizDetailActivity.this));
                        BusEvent.Follow_Record_Bus_Event.data = followRecord;
                        NoteApplication.bus.post(BusEvent.Follow_Record_Bus_Event);
                        // The text is cleared only after the record has been built and posted,
                        // since the record content is read from the field.
                        etQuickRecord.setText("");
                    }
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * 获取业务的自定义字段值（extField解析为字段名到值的映射）
     */
    private void getBizCustomField()
    {
        valueMap = new Gson().fromJson(mBiz.getExtField(), new TypeToken<Map<String, String>>()
        {
        }.getType());
    }

    /**
     * 对动态表单字段进行处理
     */
    private void initBizForm()
    {
        // Walks the list backwards so that removing index i does not shift the entries still to be
        // visited. For example, with five entries where indices 1 and 3 match, index 3 is removed
        // first and index 1 still points at the same entry.
        int l = bizFroms.size() - 1;
        for (int i = l; i >= 0; i--)
        {
            // 重点关注、业务名称、业务状态和金额是另取值的，这里要移除
            if (bizFroms.get(i).getFieldName().equals("important") || bizFroms.get(i).getFieldName().equals("bizName")
                    || bizFroms.get(i).getFieldName().equals("bizstateId") || bizFroms.get(i).getFieldName().equals("bizMoney"))
            {
                Logger.d("kami", bizFroms.get(i).getFieldName());
                bizFroms.remove(i);
            }
        }
        // The sort runs after filtering, so ComparatorUtil only ever sees the rows that will be
        // drawn.
        Collections.sort(bizFroms, new ComparatorUtil());
    }

    /**
     * 处理动态添加表单标签
     */
    private void addCustomLayout()
    {
        // The container is cleared first, so this method can run again after an edit returns
        // (REQUEST_CODE_SAVE) without duplicating rows.
        llCtmContainer.removeAllViews();
        int s = bizFroms.size();
        for (int i = 0; i < s; i++)
        {
            DynaForm df = bizFroms.get(i);
            // A status of 0 marks a base field and 1 marks a custom field; entries with any other
            // status are skipped. The cids base field is never drawn here. Passing i and s lets
            // the fill methods leave out the separator after the last row.
            if (df.getStatus() == 0 && !"cids".equals(df.getFieldName()))
            {
                fillBaseField(df, i, s);
            }
            else if (df.getStatus() == 1)
            {
                fillCusField(df, i, s);
            }
        }
    }

    /**
     * 填充基础字段
     * 
     * @param df
     * @param i
     * @param s
     */
    private void fillBaseField(final DynaForm df, int i, int s)
    {
        // 空白条
        if (df.getType() == Constants.FORM_TYPE_DIVIDER)
        {
            // A spacer is drawn only between rows and never first or last. For example, with s = 5
            // it can appear only for i = 1, 2 or 3.
            if (i > 0 && i < s - 1)
            {
                View v = View.inflate(context, R.layout.activity_edit_item_divider, null);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(10));
                llCtmContainer.addView(v, param);
            }
        }
        else if ("productName".equals(df.getFieldName()))
        {// 业务所属产品
            View v = View.inflate(context, R.layout.biz_product_item, null);
            TextView productTitleTv = (TextView) v.findViewById(R.id.txt_bizform_title);
            LinearLayout productContentLl = (LinearLayout) v.findViewById(R.id.product_content_ll);
            productTitleTv.setText(df.getLabel());
            addProduct(productContentLl);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                    );
            llCtmContainer.addView(v, param);
            View line = new View(context);
            line.setBackgroundColor(getResources().getColor(R.color.app_bgcolor));
            if (i != s - 1)
            {
                LinearLayout.LayoutParams line_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                llCtmContainer.addView(line, line_param);
            }
        }
        else if("firmId".equals(df.getFieldName()))
        {// 所属企业
            View v = View.inflate(context, R.layout.biz_product_item, null);
            TextView productTitleTv = (TextView) v.findViewById(R.id.txt_bizform_title);
            LinearLayout productContentLl = (LinearLayout) v.findViewById(R.id.product_content_ll);
            productTitleTv.setText(df.getLabel());
            if (!TextUtils.isEmpty(mBiz.getFirmNames()))
                addFirm(productContentLl);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                    );
            llCtmContainer.addView(v, param);
            View line = new View(context);
            line.setBackgroundColor(getResources().getColor(R.color.app_bgcolor));
            if (i != s - 1)
            {
                LinearLayout.LayoutParams line_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                llCtmContainer.addView(line, line_param);
            }
        }
        else
        {
            LinearLayout.LayoutParams param;
            View v = View.inflate(context, R.layout.biz_form_item, null);
            View line = new View(context);
            line.setBackgroundColor(getResources().getColor(R.color.app_bgcolor));
            TextView title = (TextView) v.findViewById(R.id.txt_bizform_title);
            TextView content = (TextView) v.findViewById(R.id.txt_bizform_content);
            title.setText(df.getLabel());
            if (df.getFieldName().equals("cids"))
            {// 业务所属客户
                String cutomerNames = getCustomersName();
                // This installs a no-op listener, which makes the content view clickable. The
                // branches below replace it when the customer can actually be opened.
                if (!TextUtils.isEmpty(cutomerNames) || !TextUtils.isEmpty(mBiz.getCusNames()))
                {
                    content.setOnClickListener(new OnClickListener(){
                        @Override
                        public void onClick(View v) {}
                    });
                }
                // Owners see the names of the locally resolved Customer objects, and tapping opens
                // the first customer. Other viewers see the server-provided cusNames, and tapping
                // passes the raw cids string with the "other customer" flag instead of an object.
                if(isOneSelf){
                    content.setText(getCustomersName());
                    ImageView imgArrow = (ImageView) v.findViewById(R.id.form_arrow);
                    if(mBiz.getCustomers() !=null && mBiz.getCustomers().size() > 0){
                        imgArrow.setVisibility(View.VISIBLE);
                        content.setOnClickListener(new OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                if(PermissionFunc.hasCustomerViewPermission(true)){
                                    Intent intent = new Intent();
                                    Customer customer = mBiz.getCustomers().get(0);
                                    intent.setClass(context, CustomerEditActivity.class);
                                    intent.putExtra("bellatro.intent.extra.CONTACT", customer);
                                    startActivityWithSlide(intent);
                                }
                            }
                        });
                        
                    }else
                    {
                        imgArrow.setVisibility(View.GONE);
                    }
                }else
                {
                    content.setText(mBiz.getCusNames());
                    ImageView imgArrow = (ImageView) v.findViewById(R.id.form_arrow);
                    if (!TextUtils.isEmpty(mBiz.getCids()))
                    {
                        imgArrow.setVisibility(View.VISIBLE);
                        content.setOnClickListener(new OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                if(PermissionFunc.hasCustomerViewPermission(true)){
                                    Intent intent = new Intent();
                                    intent.setClass(context, CustomerEditActivity.class);
                                    intent.putExtra("isOneSelf", isOneSelf);
                                    intent.putExtra("bellatro.intent.action.CUS_OTHER", true);
                                    intent.putExtra("CID", mBiz.getCids());
                                    startActivityWithSlide(intent);
                                }
                            }
                        });
                    }else
                    {
                        imgArrow.setVisibility(View.GONE);
                    }
                }
            }
            else if (df.getFieldName().equals("marketId"))
            {// 市场Id ---> 查询出市场名称 （===> 参见Dict表）
                fillMarket(content);
            }
            else if (df.getFieldName().equals("uid"))
            {// 负责人
                // If no charger name is set, it is filled from the local member with mBiz.uid, and
                // the result is written back into mBiz so later binds reuse it.
                if (TextUtils.isEmpty(mBiz.getCharger()))
                {
                    Member member = mBizScene.getMemberById(mBiz.uid);
                    if (member != null)
                    {
                        mBiz.setCharger(member.getFullName());
                    }
                }
                content.setText(mBiz.getCharger());
            }
            else if (df.getFieldName().equals("shareUser"))
            {
                // Share user ids are resolved locally and joined with commas, and the trailing
                // comma is trimmed. For example, members A and B build "A,B," and display "A,B".
                // Ids that are not found locally are skipped.
                if (!TextUtils.isEmpty(mBiz.getShareUserIds()))
                {
                    String[] shareUids = mBiz.getShareUserIds().split(",");
                    List<Member> members = mcontactSence.queryMemberByIds(shareUids);
                    String names = "";
                    for (Member m : members)
                    {
                        names += m.getName() + ",";
                    }
                    if (StringUtils.isNotEmpty(names))
                    {
                        names = names.substring(0, names.length() - 1);
                    }
                    content.setText(names);
                }
            }
            else if (df.getFieldName().equals("firmId"))
            {// 企业
                if (!TextUtils.isEmpty(mBiz.getFirmName()))
                {
                    content.setText(mBiz.getFirmName());
                }
                // Team or share viewers open the firm by id. For other viewers the local Firm
                // object is passed when found; if not, FirmDetailActivity starts without either
                // extra.
                content.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(context,FirmDetailActivity.class);
                        if(isShareOrTeam){
                            intent.putExtra("firmId", mBiz.getFirmId());
                        }else{
                            Firm firm = mcontactSence.queryFirmById(mBiz.getFirmId());
                            if(firm != null)
                                intent.putExtra("bellatro.intent.extra.CONTACT", firm);
                        }
                        startActivity(intent);
                    }
                });
            }
            // Ordinary rows are 45dp tall. Each one is followed by a 1px separator unless it is
            // the last form entry.
            param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(45));
            llCtmContainer.addView(v, param);
            if (i != s - 1)
            {
                LinearLayout.LayoutParams line_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                llCtmContainer.addView(line, line_param);
            }
        }
    }

    /**
     * 填充市场
     * 
     * @param et
     */
    private void fillMarket(TextView et)
    {
        for (Dict dict : dicts)
        {
            if (dict.id.equals(mBiz.getMarketId()))
            {
                et.setText(dict.getName());
            }
        }
    }

    /**
     * 填充自定义字段
     * 
     * @param df
     * @param i
     * @param s
     */
    private void fillCusField(DynaForm df, int i, int s)
    {
        LinearLayout.LayoutParams param;
        View v = View.inflate(context, R.layout.biz_form_item, null);
        View line = new View(context);
        line.setBackgroundColor(getResources().getColor(R.color.app_bgcolor));
        TextView title = (TextView) v.findViewById(R.id.txt_bizform_title);
        TextView content = (TextView) v.findViewById(R.id.txt_bizform_content);
        title.setText(df.getLabel());
        if (valueMap != null)
            if (valueMap.containsKey(df.getFieldName()))
            {
                // A radio or checkbox value is a comma-separated list of option ids, which are
                // mapped to labels through the field's fieldItems JSON. Labels come out in
                // fieldItems order, not value order. For example, items [1:A, 2:B] with value
                // "2,1" display "A,B".
                if (Constants.FORM_TYPE_RADIO == df.getType() || Constants.FORM_TYPE_CHECKBOX == df.getType())
                {// 多选/单选
                    if (!StringUtils.isEmpty(df.getFieldItems()))
                    {
                        List<FieldItemDomain> fids = new Gson()
                        .fromJson(df.getFieldItems(), new TypeToken<List<FieldItemDomain>>()
                        {
                        }.getType());
                        String value = valueMap.get(df.getFieldName()).toString();
                        String names = "";
                        if (fids != null && value != null)
                        {
                            String[] vs = value.split(",");
                            for (FieldItemDomain f : fids)
                            {
                                for (String str : vs)
                                {
                                    if (str.equals(f.getId()))
                                    {
                                        names += f.getLabel() + ",";
                                    }
                                }
                            }
                        }
                        // The trailing comma is dropped. If no id matched any option, the content
                        // stays empty.
                        if (names.length() > 0)
                            content.setText(names.substring(0, names.length() - 1));
                    }
                }
                else
                {// String || int
                    content.setText(valueMap.get(df.getFieldName()).toString());
                }
            }

        param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(45));
        llCtmContainer.addView(v, param);
        if (i != s - 1)
        {
            LinearLayout.LayoutParams line_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            llCtmContainer.addView(line, line_param);
        }
    }

    /**
     * 填充产品信息
     */
    private void addProduct(LinearLayout productContentLl)
    {
        if (mBiz.getProducts() == null || productContentLl == null)
            return;
        productContentLl.removeAllViews();
        int s = mBiz.getProducts().size();
        for (int i = 0; i < s; i++)
        {
            final Product product = mBiz.getProducts().get(i);
            View itemView = View.inflate(context, R.layout.biz_product_contain_item, null);
            TextView nameTv = (TextView) itemView.findViewById(R.id.product_name_tv);
            TextView countTv = (TextView) itemView.findViewById(R.id.product_count_tv);
            TextView tvMoney = (TextView) itemView.findViewById(R.id.tv_product_money);
            nameTv.setText(product.getName());
            if (product.getSize() > 0)
            {
                countTv.setText("x" + product.getSize());
            }

            if (product.getMoney() > 0)
            {
                tvMoney.setText(NumberUtils.toThousandString(product.getMoney()) + "元");
            }

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
                    DisplayUtil.dip2px(45));
            productContentLl.addView(itemView, param);
            if (i != s - 1)
            {
                View line = new View(context);
                line.setBackgroundColor(getResources().getColor(R.color.app_bgcolor));
                LinearLayout.LayoutParams line_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);
                productContentLl.addView(line, line_param);
            }
        }
    }
    /**
     * 填充企业信息
     */
    private void addFirm(LinearLayout firmContentLl)
    {
        if (mBiz.getFirmNames() == null || firmContentLl == null)
            return;
        String[] names = mBiz.getFirmNames().split(",");
        String[] ids = null;
        if(mBiz.getFirmIds() != null)
        ids = mBiz.getFirmIds().split(",");
        firmContentLl.removeAllViews();
        int s = names.length;
        for (int i = 0; i < s; i++)
        {
            final String name = names[i];
            final String id = ids == null?"":ids[i];
            View itemView = View.inflate(context, R.layout.biz_product_contain_item, null);
            TextView nameTv = (TextView) itemView.findViewById(R.id.product_name_tv);
            nameTv.setText(name);
            itemView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    // The firm is looked up when the row is tapped, not when it is built. If it is
                    // not found locally, FirmDetailActivity opens without a contact extra.
                    Firm f = mcontactSence.queryFirmById(id);
                    Intent intent = new Intent(context,FirmDetailActivity.class);
                    if(f != null){
                        intent.putExtra("bellatro.intent.extra.CONTACT", f);
                    }
                    startActivity(intent);
                }
            });
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
                    DisplayUtil.dip2px(45));
            firmContentLl.addView(itemView, param);
            if (i != s - 1)
            {
                View line = new View(context);
                line.setBackgroundColor(getResources().getColor(R.color.app_bgcolor));
                LinearLayout.LayoutParams line_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);
                firmContentLl.addView(line, line_param);
            }
        }
    }

    /**
     * Joins the full names of mBiz's customers with commas. For example, [X, Y] gives "X,Y", while
     * a null or empty list gives "".
     */
    private String getCustomersName(){
        List<Customer> customers = mBiz.getCustomers();
        String customerNames = "";
        if(customers != null){
            for (Customer customer : customers)
            {
                customerNames += customer.getFullName() + ",";
            }
            if(customerNames.endsWith(",")){
                customerNames = customerNames.substring(0, customerNames.length() - 1 );
            }
        }
        return customerNames;
    }
    
    /**
     * Rebuilds every record row from scratch after sorting records newest first. This is why a
     * single appended record still causes all rows to be re-inflated.
     */
    private void refreshUi()
    {
        addRow.removeAllViews();
        Collections.sort(records, new SortByTime());
        if (records != null && records.size() > 0)
        {
            for (int i = 0; i < records.size(); i++)
            {
                addRecord(records.get(i));
            }
            isEmty.setVisibility(View.VISIBLE);
        }
        else
        {
            isEmty.setVisibility(View.GONE);
        }

    }

    /**
     * Orders records by createTime in descending order. If o2 is newer than o1 it returns 1, so o2
     * sorts first; for example, times 200 and 100 give the order 200, 100. Equal times return 0,
     * and Collections.sort keeps their existing order.
     */
    class SortByTime implements Comparator<FollowRecord>
    {
        public SortByTime()
        {
        }

        @Override
        public int compare(FollowRecord o1, FollowRecord o2)
        {
            Date o2Date = new Date(o2.createTime);
            Date o1Date = new Date(o1.createTime);
            if (o2Date.after(o1Date))
                return 1;
            else if (o2Date.before(o1Date))
                return -1;
            else
                return 0;
        }
    }

    /**
     * Assigned in initView and handed to each RecordPicAdapter in addRecord.
     */
    private OnClickListener onClickImageListener;

    /**
     * Inflates one row for a record: avatar, creator name, follow-type label, optional picture
     * grid, type-specific content text and date. System record types keep a JSON object in
     * recordContent, read through the keys destName, sourceName, name and visitTime.
     */
    private void addRecord(FollowRecord followRecord)
    {
        String imgUrls[];

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(R.layout.item_add_follow, null);
        ImageView userIcon = (ImageView) view.findViewById(R.id.user_icon);
        View contentLayout = view.findViewById(R.id.contentLayout);
        TextView name = (TextView) view.findViewById(R.id.tv_name);
        TextView type = (TextView) view.findViewById(R.id.tv_type);
        final TextView content = (TextView) view.findViewById(R.id.tv_content);
        TextView date = (TextView) view.findViewById(R.id.follow_date);
        GridViewInScrollView gv = (GridViewInScrollView) view.findViewById(R.id.gridView1);
        String userId = followRecord.getCreateUserId();
        Member member = mcontactSence.queryMemberById(userId);
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.showImageForEmptyUri(R.drawable.user_photo);
        builder.showImageOnFail(R.drawable.user_photo);
        builder.showImageOnLoading(R.drawable.user_photo);
        DisplayImageOptions  mOptions = builder.build();
        // Falls back to the default photo when the creator is not a known member, or when
        // displayImage reports that it did not display the image.
        boolean isDisplay = false;
        if (member != null)
            isDisplay = ImageManager.displayImage("", member.getAvatarUrl(), userIcon, mOptions);
        if (!isDisplay)
        {
            userIcon.setImageResource(R.drawable.user_photo);
        }
        name.setText(followRecord.getCreateUserName());
        // A recordContent that is not valid JSON throws inside this block. The exception is
        // caught, and the row is still added with whatever was set before the failure.
        try
        {
            // The grid is hidden by default and shown only when picUrl holds comma-separated
            // picture URLs.
            gv.setVisibility(View.GONE);
            type.setText(followRecord.getFollowName());

            if (!StringUtils.isEmpty(followRecord.getPicUrl()))
            {
                gv.setVisibility(View.VISIBLE);
                imgUrls = followRecord.getPicUrl().split(",");
                RecordPicAdapter adapter = new RecordPicAdapter(context, imgUrls);
                adapter.setOnClickImageListener(onClickImageListener);
                gv.setAdapter(adapter);
            }
            // Most system types below follow the same pattern. With no pictures and no content,
            // the whole content area is hidden. If the expected JSON key is absent, the area is
            // hidden when there are no pictures; otherwise only the text is hidden so the pictures
            // stay visible. Check-in also appends the address to the type label.
            if (followRecord.getFollowType() == Constants.BusinessFollowOpTypeCode_CheckIn)
            {
                type.setText(followRecord.getFollowName() + " " + followRecord.getAddress());
                if (StringUtils.isEmpty(followRecord.getPicUrl()) && TextUtils.isEmpty(followRecord.getRecordContent()))
                {
                    contentLayout.setVisibility(View.GONE);
                }else
                {
                    JSONObject jsonObject = new JSONObject(followRecord.getRecordContent());
                    if (jsonObject.has("destName") && !TextUtils.isEmpty(jsonObject.getString("destName")))
                    {
                        content.setText(jsonObject.getString("destName"));
                    }
                    else
                    {
                        if (StringUtils.isEmpty(followRecord.getPicUrl()))
                        {
                            contentLayout.setVisibility(View.GONE);
                        }
                        else
                        {
                            content.setVisibility(View.GONE);
                        }
                    }
                }
            }
            else if (followRecord.getFollowType() == Constants.BusinessFollowOpTypeCode_DutyChange)
            {
                if (StringUtils.isEmpty(followRecord.getPicUrl()) && TextUtils.isEmpty(followRecord.getRecordContent()))
                {
                    contentLayout.setVisibility(View.GONE);
                }else
                {
                    JSONObject jsonObject = new JSONObject(followRecord.getRecordContent());
                    if (jsonObject.has("destName") && !TextUtils.isEmpty(jsonObject.getString("destName")))
                    {
                        content.setText("业务的负责人变更为   " + jsonObject.getString("destName"));
                    }
                    else
                    {
                        if (StringUtils.isEmpty(followRecord.getPicUrl()))
                        {
                            contentLayout.setVisibility(View.GONE);
                        }
                        else
                        {
                            content.setVisibility(View.GONE);
                        }
                    }
                }
            }
            else if (followRecord.getFollowType() == Constants.BusinessFollowOpTypeCode_StateChange)
            {
                if (StringUtils.isEmpty(followRecord.getPicUrl()) && TextUtils.isEmpty(followRecord.getRecordContent()))
                {
                    contentLayout.setVisibility(View.GONE);
                }else
                {
                    JSONObject jsonObject = new JSONObject(followRecord.getRecordContent());
                    // A state change is described only when both the old (sourceName) and new
                    // (destName) names are present.
                    if (jsonObject.has("sourceName") && jsonObject.has("destName"))
                    {
                        content.setText("业务状态由  " + jsonObject.getString("sourceName") + " 变为  " + jsonObject.getString("destName"));
                    }
                    else
                    {
                        if (StringUtils.isEmpty(followRecord.getPicUrl()))
                        {
                            contentLayout.setVisibility(View.GONE);
                        }
                        else
                        {
                            content.setVisibility(View.GONE);
                        }
                    }
                }
            }
            else if (followRecord.getFollowType() == Constants.BusinessFollowOpTypeCode_UnImportant)
            {
                content.setText("业务取消了 重点关注");
            }
            else if (followRecord.getFollowType() == Constants.BusinessFollowOpTypeCode_Important)
            {
                content.setText("业务设为  重点关注");
            }
            else if (followRecord.getFollowType() == Constants.BusinessFollowOpTypeCode_NewTask)
            {
                if (StringUtils.isEmpty(followRecord.getPicUrl()) && TextUtils.isEmpty(followRecord.getRecordContent()))
                {
                    contentLayout.setVisibility(View.GONE);
                }else
                {
                    JSONObject jsonObject = new JSONObject(followRecord.getRecordContent());
                    if (jsonObject.has("destName"))
                    {
                        content.setText("新增了一个任务   " + jsonObject.getString("destName"));
                    }
                    else
                    {
                        if (StringUtils.isEmpty(followRecord.getPicUrl()))
                        {
                            contentLayout.setVisibility(View.GONE);
                        }
                        else
                        {
                            content.setVisibility(View.GONE);
                        }
                    }
                }
            }
            else if (followRecord.getFollowType() == Constants.BusinessFollowOpTypeCode_RelateCustomer)
            {
                if (StringUtils.isEmpty(followRecord.getPicUrl()) && TextUtils.isEmpty(followRecord.getRecordContent()))
                {
                    contentLayout.setVisibility(View.GONE);
                }else
                {
                    JSONObject jsonObject = new JSONObject(followRecord.getRecordContent());
                    if (jsonObject.has("destName"))
                    {
                        content.setText("关联了客户   " + jsonObject.getString("destName"));
                    }
                    else
                    {
                        if (StringUtils.isEmpty(followRecord.getPicUrl()))
                        {
                            contentLayout.setVisibility(View.GONE);
                        }
                        else
                        {
                            content.setVisibility(View.GONE);
                        }
                    }
                }
            }
            else if (followRecord.getFollowType() == Constants.BusinessFollowOpTypeCode_NewBusiness)
            {
                if (StringUtils.isEmpty(followRecord.getPicUrl()) && TextUtils.isEmpty(followRecord.getRecordContent()))
                {
                    contentLayout.setVisibility(View.GONE);
                }else
                {
                    JSONObject jsonObject = new JSONObject(followRecord.getRecordContent());
                    if (jsonObject.has("destName"))
                    {
                        content.setText("新建了业务   " + jsonObject.getString("destName"));
                    }
                    else
                    {
                        if (StringUtils.isEmpty(followRecord.getPicUrl()))
                        {
                            contentLayout.setVisibility(View.GONE);
                        }
                        else
                        {
                            content.setVisibility(View.GONE);
                        }
                    }
                }
            }
            else if (followRecord.getFollowType() == Constants.BusinessFollowOpTypeCode_SignOut)
            {
                type.setText(followRecord.getFollowName() + " " + followRecord.getAddress());
                if (StringUtils.isEmpty(followRecord.getPicUrl()) && TextUtils.isEmpty(followRecord.getRecordContent()))
                {
                    contentLayout.setVisibility(View.GONE);
                }else
                {
                    JSONObject jsonObject = new JSONObject(followRecord.getRecordContent());
                    String detail = "";
                    String vistTime = "";
                    if (jsonObject.has("destName"))
                    {
                        detail = jsonObject.getString("destName");
                    }
                    if(jsonObject.has("visitTime"))
                    {
                        vistTime = jsonObject.getString("visitTime");
                    }
                    if(TextUtils.isEmpty(vistTime))
                    {vistTime = "0";}
                    if (TextUtils.isEmpty(detail))
                    {
                        content.setText("本次拜访时间为:" + vistTime + "分钟");
                    }
                    else
                    {
                        content.setText(detail + "\n本次拜访时间为:" + vistTime + "分钟");
                    }

                }

            }
            else if (followRecord.getFollowType() == Constants.BusinessFollowOpTypeCode_ShareBusiness)
            {
                if (StringUtils.isEmpty(followRecord.getPicUrl()) && TextUtils.isEmpty(followRecord.getRecordContent()))
                {
                    contentLayout.setVisibility(View.GONE);
                }else
                {
                    JSONObject jsonObject = new JSONObject(followRecord.getRecordContent());
                    if (jsonObject.has("destName"))
                    {
                        String shareNames = jsonObject.getString("destName");
                        content.setText("业务共享成员为 " + shareNames);
                    }
                    else
                    {
                        if (StringUtils.isEmpty(followRecord.getPicUrl()))
                        {
                            contentLayout.setVisibility(View.GONE);
                        }
                        else
                        {
                            content.setVisibility(View.GONE);
                        }
                    }
                }

            }
            else if (followRecord.getFollowType() == Constants.BusinessFollowOpTypeCode_NewContract)
            {
                if (StringUtils.isEmpty(followRecord.getPicUrl()) && TextUtils.isEmpty(followRecord.getRecordContent()))
                {
                    contentLayout.setVisibility(View.GONE);
                }else
                {
                    JSONObject jsonObject = new JSONObject(followRecord.getRecordContent());
                    if (jsonObject.has("destName"))
                    {
                        String contractName = jsonObject.getString("destName");
                        content.setText("新建了合同 " + contractName);
                    }else
                    {
                        if (StringUtils.isEmpty(followRecord.getPicUrl()))
                        {
                            contentLayout.setVisibility(View.GONE);
                        }
                        else
                        {
                            content.setVisibility(View.GONE);
                        }
                    }
                }
            }
            else if (followRecord.getFollowType() == Constants.BusinessFollowOpTypeCode_ContractStateChange)
            {
                if (StringUtils.isEmpty(followRecord.getPicUrl()) && TextUtils.isEmpty(followRecord.getRecordContent()))
                {
                    contentLayout.setVisibility(View.GONE);
                }else
                {
                    JSONObject jsonObject = new JSONObject(followRecord.getRecordContent());
                    // A contract state change needs all three keys: name, sourceName and destName.
                    // It reads as the contract name followed by its old and new status.
                    if (jsonObject.has("name") && jsonObject.has("destName") && jsonObject.has("sourceName"))
                    {
                        String contractName = jsonObject.getString("name");
                        String newStatus = jsonObject.getString("destName");
                        String oldStatus = jsonObject.getString("sourceName");
                        content.setText(contractName + " 由 " + oldStatus + " 变为 " + newStatus);
                    }else
                    {
                        if (StringUtils.isEmpty(followRecord.getPicUrl()))
                        {
                            contentLayout.setVisibility(View.GONE);
                        }
                        else
                        {
                            content.setVisibility(View.GONE);
                        }
                    }
                }
            }
            else
            {// 普通跟进记录
                // An ordinary follow record shows its plain text. When there are pictures but no
                // text, only the text view is hidden.
                if (StringUtils.isEmpty(followRecord.getPicUrl()) && TextUtils.isEmpty(followRecord.getRecordContent()))
                {
                    contentLayout.setVisibility(View.GONE);
                }
                else
                {
                    if (!TextUtils.isEmpty(followRecord.getRecordContent()))
                        content.setText(followRecord.getRecordContent());
                    else
                    {
                        content.setVisibility(View.GONE);
                    }
                }

            }
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        // Long-pressing the content offers to copy the text it currently displays. Returning false
        // leaves the event unconsumed.
        content.setOnLongClickListener(new OnLongClickListener()
        {

            @Override
            public boolean onLongClick(View v)
            {
                showCopyDialog(content.getText().toString());
                return false;
            }
        });
        date.setText(DateUtil.formatToMillDate(followRecord.createTime));
        addRow.addView(view);
    }

    /**
     * Shows a one-item dialog; choosing item 0 copies the given text to the clipboard and confirms
     * with a toast.
     */
    public void showCopyDialog(final String content)
    {
        final String[] items = { "复制" };
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener()
        {
            void copy()
            {
                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardManager != null)
                {
                    clipboardManager.setText(content);
                    Toast.makeText(context, "复制成功！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                if (which == 0)
                {
                    copy();// 复制文字
                }
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    @Override
    protected void onHeaderRightClick()
    {
        // The popup is anchored to the header's right button and reports the chosen POP_MORE index
        // back through onResult.
        new RightPop(context, getRightButtonImgView(), POP_MORE, this).showPop();
    }

    /**
     * Runs once from initView. mBizScene is created before the two count queries that use it.
     * getBizRecord is asynchronous, so its rows arrive later. getBizCustomField and initBizForm
     * must finish before initView calls addCustomLayout.
     */
    private void initData()
    {
        MeScene meScene = new MeScene(this);
        mBizScene = new BizScene(this);
        mcontactSence = ContactsScene.getInstance(this);
        getRemarkCount();
        getTaskCount();
        dicts = meScene.queryAllDict();
        userInfo = meScene.getUseryInfo();
        maccount = Account.getAccount(this);
        follows = meScene.queryAllFollowType();
        bizFroms = meScene.queryDynaForm(1);
        
        bizStateArray = AppConfig.getInstance(this).getBizStateSparaseArray();
        getBizRecord();
        getBizCustomField();
        // 数据处理
        initBizForm();
        setCustomers();
    }

    private void getBizRecord()
    {
        // The follow records come from the server for this business id. The same response also
        // carries the contract count.
        mBizScene.getOthersFollowByUid(mBiz.id, new BaseHttpCallBack(this)
        {
            @Override
            public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent)
            {
                Gson mGson = new Gson();
                // The list is replaced rather than appended to. Any record added by a bus event
                // before this response arrives is dropped when the response lands.
                records = new ArrayList<FollowRecord>();
                HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
                JSONObject data = info.getDataToJSONObject();
                int contractNum = 0;
                JSONArray recordList = JSONUtils.getJSONArray(data, "businessRecordList", JSONUtils.EMPTY_JSONARRAY);
                for (int i = 0; i < recordList.length(); i++)
                {
                    try
                    {
                        // Each element is converted to a string and parsed with Gson. Only
                        // getJSONObject can throw the caught JSONException, and in that case the
                        // element is skipped while the rest are kept.
                        FollowRecord followRecord = mGson.fromJson(recordList.getJSONObject(i).toString(), FollowRecord.class);
                        records.add(followRecord);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                // Defaults to 0 when the key is absent. The count is stored only as the text of
                // mTvContractCount.
                contractNum = JSONUtils.getInt(data, "contractNum", 0);
                mTvContractCount.setText(contractNum + "");
                refreshUi();
                super.onHttpSuccess(requestId, responseContent);
            }

            @Override
            public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent)
            {
                super.onHttpFailtrue(requestId, error, responseContent);
            }

        });

    }

    /**
     * An Otto subscriber. Each BusEvent is a shared constant compared by identity, and its payload
     * is carried in the constant's data field, which the poster sets just before posting.
     */
    @Subscribe
    public void onBusEvent(BusEvent event)
    {
        // 非自己的业务只处理任务和跟进记录的事件
        if (!isOneSelf && event != BusEvent.Task_Bus_Event && event != BusEvent.Follow_Record_Bus_Event){
            return;
        }
        if (event == BusEvent.Biz_Edit_Event)
        {// 业务修改
            // An edited record replaces mBiz and the header is rebound. The dynamic form rows are
            // not redrawn on this path.
            mBiz = (Biz) event.data;
            bindData();
        }
        else if (event == BusEvent.Biz_Move_Event)
        {// 业务转移

        }
        else if (event == BusEvent.Task_Bus_Event)
        {// 跟进任务刷新数量
            // The count must be recomputed before it is shown, because bizTaskCountTxt only
            // reflects mTaskCount.
            getTaskCount();
            bizTaskCountTxt.setText(mTaskCount + "");
        }
        else if (event == BusEvent.Biz_Remark_Event)
        {
            getRemarkCount();
            bizRemarkCountTxt.setText(mRemarkCount + "");
        }
        else if (event == BusEvent.Follow_Record_Bus_Event)
        {// 添加跟进记录通知刷新UI
            FollowRecord followRecord = (FollowRecord) event.data;
            // Also receives the records this screen posts itself from quick record and the star
            // toggle, which is how they appear in the list without a refetch.
            records.add(followRecord);
            refreshUi();
            // A new-contract record bumps the displayed count by parsing its current text. If the
            // text is not an integer, the count is left unchanged.
            if (followRecord.getFollowType() == Constants.BusinessFollowOpTypeCode_NewContract)
            {
                int contractNum = 0;
                try
                {
                    contractNum = Integer.valueOf(mTvContractCount.getText().toString().trim());
                    contractNum++;
                    mTvContractCount.setText(contractNum + "");
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
            }
        }else if(event == BusEvent.Customer_Edit_Event){
            Customer customer = (Customer) event.data;
            // The change is applied only when the edited customer matches the first linked
            // customer. The customer list then becomes just that customer, and the header is
            // rebound.
            if(mBiz.getCustomers().size() != 0 && customer.id.equals(mBiz.getCustomers().get(0).id)){
                ArrayList<Customer> customers = new ArrayList<Customer>();
                customers.add(customer);
                mBiz.setCustomers(customers);
                bindData();
            }
        }
    }

    /**
     * 获取跟进任务相关数据
     */
    private void getTaskCount()
    {
        if (mBiz != null)
        {
            if(mTask != null){
                mTasks.clear();
                mTasks.addAll(mTask);
            }else{
                mTasks = mBizScene.queryTask(mBiz.id);
            }
            mTaskCount = mTasks == null ? 0 : mTasks.size();
        }
    }

    /**
     * 获取业务备注相关数据
     */
    private void getRemarkCount()
    {
        // Counts remarks from the local store only. Nothing happens while mBiz is null.
        if (mBiz != null)
        {
            mRemarks = mBizScene.queryBizRemarksByBizId(mBiz.id);
            mRemarkCount = mRemarks == null ? 0 : mRemarks.size();
        }
    }

    /**
     * Writes the header fields from mBiz and the cached counts. It is safe to call repeatedly, and
     * the edit and customer events do so.
     */
    private void bindData()
    {
        bizNameTxt.setText(mBiz.getName());
        int code = mBiz.getBizState();
        Logger.e(TAG, code + "~");
        // The state text is "code,name"; for example, code 3 with name X shows "3,X". An unknown
        // code, or a state with an empty name, clears the text.
        BizState bizState = bizStateArray.get(code);
        if (bizState != null && !StringUtils.isEmpty(bizState.getName()))
        {
            bizStateTxt.setText(bizState.getCode() + "," + bizState.getName());
        }
        else
        {
            bizStateTxt.setText("");
        }
        // An empty price displays "0.00" instead of a blank.
        if(TextUtils.isEmpty(mBiz.getPrice()))
        {
            bizPriceTxt.setText("0.00");
        }else
        {
            bizPriceTxt.setText(mBiz.getPrice());
        }

        bizTaskCountTxt.setText(mTaskCount + "");
        // Non-owners see an empty remark counter, even though they can still open the remark list.
        bizRemarkCountTxt.setText(isOneSelf ? mRemarkCount + "" : "");

        // The customer count is the number of comma-separated ids; for example, "a,b" shows 2. An
        // empty cids string shows 0.
        if(!TextUtils.isEmpty(mBiz.getCids())){
            String[] cs = mBiz.getCids().split(",");
            bizCustomerCountTxt.setText(cs.length + "");
        }else{
            bizCustomerCountTxt.setText("0");
        }

        imgStar.setSelected(mBiz.isImportant());
    }

    /**
     * Looks up a single market dictionary entry by id. A null or empty id, or an id with no entry,
     * gives "".
     */
    private String getMarketName(String marketId)
    {
        MeScene meScene = new MeScene(this);
        Dict dict = null;
        if (marketId != null && !marketId.equals(""))
            dict = meScene.queryDictById(marketId);
        return dict == null ? "" : dict.getName();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unregisters from the bus, pairing with the registration in onCreate.
        NoteApplication.bus.unregister(this);
    }

    /**
     * onActivityResult routes on these request codes. Each must stay distinct.
     */
    private final static int REQUEST_CODE_SAVE = 3;
    private final static int REQUEST_CODE_CUSTOMER = 4;
    private final static int CHOICE_MEMBER = 100;
    private final static int CHOICE_PRODUCT = 111;
    private final static int CHOICE_STATUS = 112;
    private final static int REQUEST_CODE_BIZ_CHECKIN = 113;
    private final static int REQUEST_CODE_BIZ_FOLLOW_SUBMIT = 114;

    /**
     * Exists only while the time-picker dialog is open; both of its buttons set it back to null.
     */
    private WheelMain mTimePicker;

    @Override
    public void onClick(View v)
    {
        Intent intent;
        // Non-owners only get the task list, the follow type popup, the related customer list and
        // the remarks. Every other click is ignored unless the business belongs to the current user.
        if (isOneSelf || v.getId() == R.id.task_count_container || v.getId() == R.id.follow_type || v.getId() == R.id.customer_count_container || v.getId() == R.id.remark_count_container)
        {
            switch (v.getId())
            {
                // Opens the product chooser with a copy of the current products and the record
                // itself. The result comes back under CHOICE_PRODUCT.
                case R.id.ln_biz_product:
                    intent = new JTIntent(this, ProductsChoiceActivity.class);
                    intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", slide_start_anim);
                    if (mBiz.getProducts() != null)
                    {
                        intent.putParcelableArrayListExtra("bellatro.intent.extra.PRODUCT_ARRAY", new ArrayList<Product>(mBiz.getProducts()));
                    }
                    intent.putExtra("bellatro.intent.action.BIZ_FOLLOW_PRODUCT", mBiz);
                    startActivityForResult(intent, CHOICE_PRODUCT);
                    break;

                case R.id.task_count_container:
                    // Opens the task list only if the user has task-list permission. The server
                    // task lists are passed as they are, including when they are null.
                    if (PermissionFunc.hasTaskListPermission(true))
                    {
                        intent = new JTIntent(this, TaskListActivity.class);
                        intent.putExtra("bellatro.intent.extra.BIZ_DATA", mBiz);
                        intent.putExtra("bellatro.intent.extra.IS_FIRST", true);
                        intent.putExtra(EXTRA_IS_ONLY_LOOk, mIsOnlyLook);
                        intent.putParcelableArrayListExtra("extra_task_list", mTaskList);
                        intent.putParcelableArrayListExtra("extra_task", mTask);
                        startActivityWithSlide(intent);
                        
                    }
                    break;
                case R.id.remark_count_container:
                    // Own remarks are kept locally and editable; another member's are read from the server.
                    if (isOneSelf)
                    {
                        intent = new JTIntent(this, BizRemarkListActivity.class);
                        intent.putExtra(BizRemarkListActivity.EXTRA_BIZ_DATA, mBiz);
                    }
                    else
                    {
                        intent = new JTIntent(this, OrtherBizRemarkListActivity.class);
                        intent.putExtra(OrtherBizRemarkListActivity.EXTRA_BIZ_ID, mBiz.id);
                    }
                    startActivityWithSlide(intent);
                    break;
                // The detail row opens the same menu as the header's right button.
                case R.id.ll_biz_detail:
                    onHeaderRightClick();
                    break;
                // The star and mBiz are flipped before saving, so the UI changes even if saveBiz
                // returns false. A follow record for the change is created and posted only when
                // saveBiz reports success.
                case R.id.ll_import:
                    FollowRecord followRecord = new FollowRecord();
                    if (mBiz.isImportant())
                    {
                        imgStar.setSelected(false);
                        mBiz.setImportant(false);
                        followRecord.setFollowType(Constants.BusinessFollowOpTypeCode_UnImportant);
                    }
                    else
                    {
                        imgStar.setSelected(true);
                        mBiz.setImportant(true);
                        followRecord.setFollowType(Constants.BusinessFollowOpTypeCode_Important);
                    }
                    // The REQUEST_UPDATE_IMPORTANT callback merges the server's reply into mBiz
                    // through saveToRemoteResponse.
                    boolean success = mBizScene.saveBiz(mBiz, new BizDetailHttpCallback(
                            BizDetailHttpCallback.REQUEST_UPDATE_IMPORTANT), BizEditActivity.CreateType.UPDATE_FOR_SELF, null);
                    if (success)
                    {
                        try
                        {
                            followRecord.id = StringUtils.getUUID();
                            followRecord.setBusinessId(mBiz.id);
                            followRecord.setCreateUserId(maccount.getUid());
                            followRecord.setCreateUserName(userInfo.getName());
                            followRecord.setFollowName(getResources().getString(R.string.record_import_change));
                            followRecord.createTime = System.currentTimeMillis();
                            mBizScene.saveFollowRecord(followRecord, new BaseHttpCallBack(BizDetailActivity.this));
                            BusEvent.Follow_Record_Bus_Event.data = followRecord;
                            NoteApplication.bus.post(BusEvent.Follow_Record_Bus_Event);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    }
                    break;
                case R.id.customer_count_container:
                    intent = new JTIntent(this, RelativeCustomerListActivity.class);
                    intent.putExtra("firmId", mBiz.getFirmId());
                    intent.putParcelableArrayListExtra("cids", mBiz.getCustomers());
                    intent.putExtra("bizId", mBiz.id);
                    // This evaluates to isShareOrTeam || !isOneSelf. It is false only for an owner
                    // who is not viewing as team or share.
                    intent.putExtra("isShare", !isShareOrTeam&&isOneSelf ? false: true);
                    startActivityForResult(intent, REQUEST_CODE_CUSTOMER);
                    
                    break;
                // Re-creating reuses this record's fields under a new UUID, with sync state Add
                // and fresh create and update times, and opens the editor as a new record. Because
                // mBiz itself is mutated in place, this screen finishes right away.
                case R.id.biz_next_again://再建一个
                    if (PermissionFunc.hasBusinessAddPermission(true))
                    {
                        intent = new JTIntent(this,BizEditActivity.class);
                        mBiz.id = StringUtils.getUUID();
                        mBiz.syncState = SyncState.Add.getRemark();
                        mBiz.createTime = mBiz.updateTime = System.currentTimeMillis();
                        intent.putExtra("bellatro.intent.extra.BIZ_DATA", mBiz);
                        intent.putExtra("bellatro.intent.extra.IS_NEW", true);
                        startActivity(intent);
                        finish();
                    }
                    break;
                case R.id.checkin_biz:
                    if (PermissionFunc.hasCheckinAddPermission(true))
                    {
                        intent = new JTIntent(this, CheckinActivity.class);
                        intent.putExtra("bellatro.intent.action.BIZ_FOLLOW_CHECKIN_DATA", mBiz);
                        // The check-in screen's result sets address, which later follow-type
                        // submissions pass on.
                        startSlideActivityResult(intent, REQUEST_CODE_BIZ_CHECKIN);
                    }
                    break;
                case R.id.follow_type:
                    showPopupWindow(v);
                    // etQuickRecord is null here for viewers who never ran setQuickRecord.
                    getHelper().hideSoftInput(etQuickRecord);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A bottom-anchored, full-width dialog with preset reminder choices. Each preset writes a
     * string resource into remind_date; the custom choice opens createTimePickerDialog instead.
     */
    private void selectReMindDate()
    {
        final Dialog dialog = new Dialog(this, R.style.transparent);
        View view = LayoutInflater.from(this).inflate(R.layout.item_remind_date, null);
        TextView cancel = (TextView) view.findViewById(R.id.biz_remind_cancel);
        TextView one_hour = (TextView) view.findViewById(R.id.one_hour);
        TextView three_hour = (TextView) view.findViewById(R.id.three_hour);
        TextView five_hour = (TextView) view.findViewById(R.id.five_hour);
        TextView self_config = (TextView) view.findViewById(R.id.self_config);
        one_hour.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                remind_date.setText(R.string.biz_customer_text2);

            }
        });
        three_hour.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                remind_date.setText(R.string.biz_customer_text3);
            }
        });
        five_hour.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                remind_date.setText(R.string.biz_customer_text4);
            }
        });
        self_config.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                createTimePickerDialog();

            }
        });
        // The window is sized, placed and animated before the content is set and the dialog is
        // shown.
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        cancel.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        window.setWindowAnimations(R.style.mystyle); // 添加动画
        dialog.setContentView(view);
        dialog.show();

    }

    /**
     * 显示跟进类型
     */
    private void showPopupWindow(View v)
    {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_listview, null);
        ListView listView = (ListView) view.findViewById(R.id.list_pop);
        popAdapter popAdapter = new popAdapter(this, follows);
        listView.setAdapter(popAdapter);
        listView.setOnItemClickListener(this);
        popupWindow = new PopupWindow(view, DensityUtil.dip2px(this, 145), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_coner));
        backgroundAlpha(0.5f);// 添加透明度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                backgroundAlpha(1f);
            }
        });

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The popup sits at the decor view's bottom-left, 20dp in from the left edge, and is
        // raised by the height of the tapped view.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.LEFT, DisplayUtil.dip2px(20), v.getHeight());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only RESULT_OK results are handled; cancelled returns change nothing.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case REQUEST_CODE_SAVE:// 从编辑界面返回
                    // The editor returns the saved record. The custom-field map and the form rows
                    // are rebuilt from it, and the contract reminder check runs for its state.
                    mBiz = data.getParcelableExtra("bellatro.intent.extra.BIZ_DATA");
                    getBizCustomField();
                    addCustomLayout();
                    statusRemind(mBiz.getBizState());

                    break;
                case REQUEST_CODE_CUSTOMER://客户列表返回
                    // Only an owner who is not in team or share mode can change the linked
                    // customers. The new cids are saved locally, the counter is updated, an edit
                    // event is posted (which rebinds this screen as well), and the record is sent
                    // to the server.
                    if (!isShareOrTeam&&isOneSelf)
                    {
                        String cids = data.getStringExtra("cids");
                        if (cids != null)
                        {
                            mBiz.setCids(cids);
                            mBizScene.updateBizCids(mBiz);
                            String[] strs=cids.split(",");
                            bizCustomerCountTxt.setText(strs.length+"");
                            BusEvent.Biz_Edit_Event.data = mBiz;
                            NoteApplication.bus.post(BusEvent.Biz_Edit_Event);
                            mBizScene.saveBiz(mBiz, new BizDetailHttpCallback(
                                    BizDetailHttpCallback.REQUEST_UPDATE_IMPORTANT), BizEditActivity.CreateType.UPDATE_FOR_SELF, null);
                        }

                    }
                    break;
                case CHOICE_MEMBER:
                    choiceMember(data);
                    break;
                case CHOICE_STATUS:
                    BizState bizState = (BizState) data.getParcelableExtra("bizState");
                    // The chosen state's name is looked up by its code in bizStateArray, so the
                    // code must be present there.
                    bizStateTxt.setText(bizState.getCode() + "," + bizStateArray.get(bizState.getCode()).getName());
                    statusRemind(bizState.getCode());
                    break;
                case REQUEST_CODE_BIZ_CHECKIN:
                    address = data.getStringExtra("bellatro.intent.action.BIZ_FOLLOW_CHECKIN");
                    break;
            }
        }
    }

    /**
     * Fetches every contract of this business as one page of size Integer.MAX_VALUE. It then shows
     * a non-cancelable notice for the first contract whose remind status equals stateCode and
     * whose contract status is below 6; the break stops after that first match.
     */
    private void statusRemind(int stateCode)
    {
        ContractScenes contractScenes = new ContractScenes(BizDetailActivity.this);
        contractScenes.getBizContractList(1, Integer.MAX_VALUE, mBiz.id, null, new BaseHttpCallBack(BizDetailActivity.this)
        {
            @Override
            public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent)
            {
                super.onHttpSuccess(requestId, responseContent);

                HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
                String data = info.getData();
                if (data != null)
                {
                    try
                    {
                        JSONArray datas = new JSONObject(data).optJSONArray("datas");
                        if (datas != null && datas.length() > 0)
                        {
                            List<Contract> contracts = new ArrayList<Contract>();
                            for (int i = 0; i < datas.length(); i++)
                            {
                                JSONObject jsonb = datas.optJSONObject(i);
                                Contract contract = GsonUtil.json2obj(jsonb.toString(), Contract.class);
                                contracts.add(contract);
                            }
                            for (final Contract contract : contracts)
                            {
                                if (contract.getContractRemindStatus() == stateCode && contract.getContractStatus() < 6)
                                {
                                    // The dialog is built inside runOnUiThread so it is shown on
                                    // the main thread, whichever thread runs the callback.
                                    runOnUiThread(new Runnable(){
                                        public void run(){
                                            AlertDialog alertDialog = new AlertDialog.Builder(BizDetailActivity.this).setMessage("关联的合同“" + contract.getContractName() + "”在“" + ContractConstant.getContractStatusText(contract.getContractStatus()) + "”状态").setPositiveButton("我知道了", new DialogInterface.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which)
                                                {
                                                    dialog.dismiss();
                                                }
                                            }).create();
                                            alertDialog.setCancelable(false);
                                            alertDialog.setCanceledOnTouchOutside(false);
                                            alertDialog.show();
                                        }
                                    });
                                    break;
                                }
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent)
            {
                super.onHttpFailtrue(requestId, error, responseContent);
            }
        });
    }

    /**
     * Takes the first member chosen in BizChangeChooseActivity. Choosing the current owner only
     * produces a toast. Otherwise two dialogs follow: the first confirms the transfer, and the
     * second answer decides isFollowUp, which is sent as "1" or "0".
     */
    private void choiceMember(Intent data)
    {
        List<Member> ms = data.getParcelableArrayListExtra("extra_member_array");
        if (ms != null && ms.size() != 0)
        {
            mMember = ms.get(0);
        }
        if (mMember != null)
        {
            String name = mMember.getFullName();
            if (!mMember.id.equals(mBiz.uid))
            {
                String message = getString(R.string.biz_transform_to, name);
                String positiveBtn = getString(R.string.confirm);
                String negativeBtn = getString(R.string.cancel);
                getHelper().showDialog(null, message, positiveBtn, negativeBtn, new ShowDialogCallback()
                {
                    @Override
                    public void callback(boolean state)
                    {
                        if (state)
                        {
                            getHelper().showDialog(null, getString(R.string.is_follow_up),getString(R.string.follow_up), getString(R.string.cancel), new ShowDialogCallback()
                            {

                                @Override
                                public void callback(boolean state)
                                {
                                    shiftBiz(state);
                                }
                            });
                        }
                    }

                    public void shiftBiz(boolean isFollowUp)
                    {
                        // Marks the record with SyncState.Delete's remark and sets the new charger
                        // name and owner uid before saving.
                        mBiz.syncState = SyncState.Delete.getRemark();
                        mBiz.setCharger(mMember.getFullName());
                        mBiz.uid = mMember.id;
                        // The new owner is removed from the share list (first match only) and the
                        // list is rebuilt from the looked-up members. For example, share ids
                        // "a,b,c" with new owner b become "a,c". Ids not found locally drop out.
                        String[] shareUids = mBiz.getShareUserIds().split(",");
                        List<Member> shareMember = mcontactSence.queryMemberByIds(shareUids);
                        if(shareMember != null && shareMember.size() > 0){
                            for (int i = 0;i < shareMember.size() ; i++)
                            {
                               if(shareMember.get(i).id.equals(mMember.id)){
                                   shareMember.remove(i);
                                   break;
                               }
                            }
                        }
                        String sus = "";
                        for (Member m : shareMember)
                        {
                            sus += m.id + ",";
                        }
                        if (sus.length() > 0)
                            sus = sus.substring(0, sus.length() - 1);
                        mBiz.setShareUserIds(sus);
                        // The loading dialog shown here is dismissed, and the screen is closed, in
                        // BizDetailHttpCallback.onFinish for REQUEST_SHIFT_BIZ.
                        getHelper().showSimpleLoadDialog();
                        mBizScene.saveBiz(mBiz, new BizDetailHttpCallback(
                                BizDetailHttpCallback.REQUEST_SHIFT_BIZ), BizEditActivity.CreateType.UPDATE_FOR_OTHER,isFollowUp?"1":"0");
                    }
                });
            }
            else
            {
                getHelper().toast("不能转移业务给自己");
            }

        }
    }

    /**
     * The response is routed by a request kind fixed when the callback is constructed, not by the
     * requestId passed back by the network layer.
     */
    private class BizDetailHttpCallback extends BaseHttpCallBack
    {
        public static final int REQUEST_SHIFT_BIZ = 1;
        public static final int REQUEST_UPDATE_IMPORTANT = 0;

        private int request;

        public BizDetailHttpCallback(int request)
        {
            super(BizDetailActivity.this);
            this.request = request;
        }

        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent)
        {
            super.onHttpSuccess(requestId, responseContent);
            switch (request)
            {
                case REQUEST_UPDATE_IMPORTANT:
                    if (responseContent.isSuccess())
                    {
                        // A successful star or customer save is written back into mBiz through
                        // saveToRemoteResponse.
                        mBizScene.saveToRemoteResponse(responseContent, mBiz, BizEditActivity.CreateType.UPDATE_FOR_SELF);
                    }
                    break;
                case REQUEST_SHIFT_BIZ:// 转移业务
                    if (responseContent.isSuccess())
                    {
                        ToastUtil.makeText(context, "转移成功");
                    }
                    else
                    {
                        ToastUtil.makeText(context, "转移失败");
                    }
                    break;
            }
        }

        @Override
        public void onFinish(int requestId)
        {
            super.onFinish(requestId);
            // A transfer always ends the screen after the request finishes, whether it succeeded
            // or failed; the toast in onHttpSuccess reports which.
            if (request == REQUEST_SHIFT_BIZ)
            {// 转移业务
                getHelper().dismissSimpleLoadDialog();
                finishWithSlide();
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // The selected item's view carries its Dict as the view tag, and its id becomes mBiz's
        // market id.
        Dict dict = (Dict) view.getTag();
        mBiz.setMarketId(dict.id);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {

    }

    /**
     * Sets the alpha of the whole activity window: 0.5 dims it behind the popup and 1 restores it.
     */
    public void backgroundAlpha(float bgAlpha)
    {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Opens the status picker with the current record. The chosen state returns under
     * CHOICE_STATUS.
     */
    private final OnClickListener selectBizStateClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Intent intent = new JTIntent(BizDetailActivity.this, SelectBizStatusActivity.class);
            intent.putExtra("bellatro.intent.action.BIZ_STATUS", mBiz);
            startActivityForResult(intent, CHOICE_STATUS);
        }
    };

    /**
     * Stays empty until a check-in result arrives. onItemClick forwards it with each follow-type
     * submission.
     */
    private String address = "";

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The list item view carries its follow type Dict under R.id.tag_data. The popup is
        // dismissed before the follow-type screen opens.
        Dict follow = (Dict) view.getTag(R.id.tag_data);
        if (popupWindow != null && popupWindow.isShowing())
        {
            popupWindow.dismiss();
        }
        Intent intent = new Intent(this, FollowTypeActivity.class);
        intent.putExtra("biz_follow_type", follow);
        intent.putExtra("biz_follow_business_id", mBiz.id);
        intent.putExtra("biz_follow_business_address", address);
        startSlideActivityResult(intent, REQUEST_CODE_BIZ_FOLLOW_SUBMIT);
    }

    private final OnClickListener contractClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent(BizDetailActivity.this, ContractActivity.class);
            // This flag is false for owners and equals isShareOrTeam for everyone else.
            intent.putExtra("extra_is_only_edit_status", isOneSelf ? false : isShareOrTeam);
            intent.putExtra(EXTRA_IS_ONLY_LOOk, mIsOnlyLook);
            intent.putExtra(EXTRA_IS_FROM_SHARE_BIZ_LIST, mIsFromShareBizList);
            intent.putExtra("extra_biz", mBiz);
            startActivityWithSlide(intent);
        }
    };

    /**
     * Opens a wheel date-time picker that starts from remind_date's text when that text parses as
     * "yyyy-MM-dd HH:mm", and from the current time otherwise. Confirming writes the picked time
     * back into remind_date.
     */
    private void createTimePickerDialog()
    {
        View timePickerView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.timepicker, null);

        ScreenInfo screenInfo = new ScreenInfo(this);
        mTimePicker = new WheelMain(timePickerView, true);
        // The wheel is given the screen height before it is initialised.
        mTimePicker.screenheight = screenInfo.getHeight();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

        String time = remind_date.getText().toString();
        Calendar calendar = Calendar.getInstance();

        if (JudgeDate.isDate(time, "yyyy-MM-dd HH:mm"))
        {
            try
            {
                calendar.setTime(dateFormat.parse(time));
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }

        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, and the value is passed to initDateTimePicker unchanged.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        mTimePicker.initDateTimePicker(year, month, day, hour, min);
        new AlertDialog.Builder(this).setTitle("选择时间").setView(timePickerView).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                remind_date.setText(mTimePicker.getTime());
                mTimePicker = null;
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                mTimePicker = null;
            }
        }).show();

    }

    @Override
    public void onResult(int position)
    {
        // Position 0 opens the editor when the user has edit permission, and the result returns
        // under REQUEST_CODE_SAVE. Any other position opens the member chooser for a transfer
        // without a permission check, and the result returns under CHOICE_MEMBER.
        if (position == 0)
        {
            if(PermissionFunc.hasBusinessEditPermission(true)){
                Intent intent = new Intent(this,BizEditActivity.class);
                intent.putExtra("bellatro.intent.extra.BIZ_DATA", mBiz);
                Logger.d("kami", "biz = " + mBiz);
                startActivityForResult(intent, REQUEST_CODE_SAVE);
            }
        }
        else
        {
            
            Intent intent = new JTIntent(this, BizChangeChooseActivity.class);
            startActivityForResult(intent, CHOICE_MEMBER);
        }
    }
}
