/*
 * Shows one customer record as a form built from field definitions and lets the user view, edit or
 * create it, then validates the input and saves it through a chain of server calls. onCreate gets
 * the customer either from the launching intent or from a remote lookup, then initCustomer
 * prepares the record and initData builds one row per field definition and fills it from the
 * record. Each row keeps its field definition and view holder as view tags, so refreshUIData,
 * switchItemView and getAndSaveCustomer all walk the same rows to fill, rewire and read them.
 * Picker rows store the active row in selectHolder before launching a picker, and onActivityResult
 * writes the choice back into that row and into mCustomer or jsonMap, which becomes the record's
 * extField on save. Saving runs getCheckInsert, then an optional avatar upload, then checkCustomer
 * and finally saveCustomer, with the loading dialog handed from one callback to the next.
 */
package com.bellatro.tcrm.contacts.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.app.SyncState;
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.biz.scenes.Dict;
import com.bellatro.tcrm.bizcard.scenes.BizCard;
import com.bellatro.tcrm.checkin.scenes.CheckinInfo;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.contacts.scenes.CustomerEachDomain;
import com.bellatro.tcrm.contacts.scenes.DynaForm;
import com.bellatro.tcrm.contacts.scenes.FieldItemDomain;
import com.bellatro.tcrm.contacts.scenes.Opportunity;
import com.bellatro.tcrm.contacts.scenes.StatisticalPhoneInfo;
import com.bellatro.tcrm.contacts.ui.ItemViewCreateFactory.ViewHolder;
import com.bellatro.tcrm.firm.scenes.Firm;
import com.bellatro.tcrm.firm.ui.ChooseFirmActivity;
import com.bellatro.tcrm.firm.ui.CustomerTypeActivity;
import com.bellatro.tcrm.firm.ui.FirmType;
import com.bellatro.tcrm.frame.scenes.QiniuUploadHelper;
import com.bellatro.tcrm.frame.scenes.QinniuUploadHandler;
import com.bellatro.tcrm.frame.scenes.QinniuUploadRequest;
import com.bellatro.tcrm.me.scenes.MeScene;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.utils.ComparatorUtil;
import com.bellatro.tcrm.utils.DisplayUtil;
import com.bellatro.tcrm.utils.GsonUtil;
import com.bellatro.tcrm.utils.ImageManager;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.MakeCallUtil;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.utils.ToastUtil;
import com.bellatro.tcrm.views.CircleImageView;
import com.bellatro.tcrm.views.JTSelectPhotoDialog;
import com.bellatro.tcrm.views.mapadress.AddressResult;
import com.bellatro.tcrm.views.mapadress.MapAdressActivity;
import com.bellatro.tcrm.widget.CheckCustomerPop;
import com.bellatro.tcrm.widget.CustomerReportPop;
import com.bellatro.tcrm.widget.ShowTimePakerPop;
import com.bellatro.tcrm.widget.timepicker.LimitTimePickPop;
import com.bellatro.tcrm.widget.timepicker.TimeListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑客户
 */
public class CustomerEditActivity extends BaseActivity implements JTSelectPhotoDialog.SelectPhotoAction, CheckCustomerPop.CheckCusPopCallback {

    /**
     * Request kinds for CustomerEditHttpCallback, not activity request codes; they share values
     * with the photo codes below without conflict because the two sets are only ever compared
     * within their own switch.
     */
    private static final int REQUEST_ID_ADD = 0;
    private static final int REQUEST_ID_QUERY = 1;
    private static final int REQUEST_CHECK_CUSTOMER = 2;
    /**
     * Activity request codes handled by the switch in onActivityResult; each must differ from
     * every other code there, so a new picker needs a fresh value (CHOOSE_FIRM uses 711).
     */
    private static final int TAKE_CAPTURE_FROM_CAMERA = 1;// 拍照
    private static final int TAKE_CAPTURE_FROM_GALLERY = 2;// 图库
    private static final int TAKE_CAPTURE_FROM_CORP = 3;// 剪切
    private static final int TAKE_PRODUCTS = 4; // 添加产品
    private static final int CUSTOMER_GROUP = 5; // 客户分组
    private static final int CUSTOMER_TYPE = 6; // 客户分类
    private static final int CHOOSE_FIRM = 711; // 选择企业
    private static final int REQUEST_ID_RADIO = 7; // 单选
    private static final int REQUEST_ID_CHECKBOX = 8; //多选
    private static final int REQUEST_ID_MAP = 9; //地图搜索
    /**
     * Animation pair sent with the camera intent under the ANIM_RESOURCE extra key.
     */
    private static final int[] START_ANIM = { R.anim.in_from_right, R.anim.out_to_left };
    private static final String PLEASE_INPUT = "请输入";
    private static final String PLEASE_SELECT = "请选择";
    /**
     * Extra keys shared with SelectActivity and MapAdressActivity: CHOOSE_DATA carries the field
     * definition being edited, IS_RADIO selects single (true) or multiple (false) choice.
     */
    public static final String IS_RADIO = "is_radio";
    public static final String CHOOSE_DATA = "choose_data";

    /**
     * 是否由所属企业打开
     */
    public final static String IS_FROM_FIRM = "is_from_firm";

    /**
     * 客户对象
     */
    private Customer mCustomer;

    /**
     * 头像部分
     */
    private CircleImageView userAvatar;

    /**
     * Launching intent, kept so initCustomer can still read the business-card, isNew and other
     * extras when it runs later inside the remote lookup callback.
     */
    Intent intent;

    private Context context;

    /**
     * Row whose picker or time popup is currently open; every click handler sets it just before
     * launching, and onActivityResult and the time listeners read it to know which row receives
     * the result, so only one pending picker is supported at a time.
     */
    private ViewHolder selectHolder;

    private String avatarPath;

    private JTSelectPhotoDialog selectPhotoDialog;

    /**
     * File the camera writes its photo into and the crop step then reads from; built from the
     * record's uid and id in initCustomer.
     */
    private String tempPath;

    /**
     * Cropped avatar awaiting upload; a non-null value makes saveCustomer upload it first, while
     * null keeps the existing avatar key.
     */
    private Bitmap takeBmp;

    /**
     * True while the form is editable; changeEditState flips it and isEditAble reads it.
     */
    private boolean isEdit = false;

    /**
     * When true, save forces the new-record path and resets the record's uid to the signed-in
     * account before the check call.
     */
    private boolean addCard = true;

    /**
     * Marks another user's customer shown read-only: the header gets only a title and no right
     * button.
     */
    private boolean isOther = false;

    /**
     * MeScene supplies the base field definitions (queryDynaForm(0)); contactsScene and mScene
     * both come from ContactsScene.getInstance, mScene being used for the check and save calls.
     */
    private MeScene scene;
    private ContactsScene contactsScene;

    /**
     * Definitions in display order: an avatar pseudo-definition (type -1) sorted together with the
     * base definitions, then a type -2 row appended after sorting.
     */
    private List<DynaForm> dynaForms = new ArrayList<>();

    /**
     * Holds one child view per rendered definition; every child carries tag_dyn_form and
     * tag_view_holder tags that the refresh and save loops read back.
     */
    private LinearLayout contentLl;

    /**
     * Current state of the important toggle, loaded from mCustomer.important in fillBaseField and
     * flipped by the toggle's click handler.
     */
    private boolean isSwitch;

    // 是否为新建客户
    private boolean isNew;

    // 头像显示配置
    private DisplayImageOptions options;

    // 从推送消息跳转
    private boolean isFromMsg;

    // 是否是自己客户
    private boolean isOneSelf;

    private ContactsScene mScene;

    // 说明来源（由哪一个页面跳转而来）
    private String mSource;

    /**
     * comTimerPop serves date rows in general; showTimerPop, the limited picker, serves only the
     * birthday row.
     */
    private ShowTimePakerPop comTimerPop;
    private LimitTimePickPop showTimerPop;

    /**
     * extField parsed as a string map, used only to seed jsonMap.
     */
    private Map<String, String> valueMap;
    /**
     * Working custom-field values keyed by field name: choice pickers store item ids here
     * directly, text rows are copied in at save, and the whole map becomes extField, so keys no
     * row writes keep their loaded values across a save.
     */
    Map<String, Object> jsonMap = new HashMap<>();
    /**
     * Address given to the map picker: seeded from the stored address for an existing record and
     * replaced by each map result.
     */
    private AddressResult ar;
    /**
     * Set only after a map result arrives; until then saving copies only the address text and
     * keeps the record's stored coordinates, city and province.
     */
    private boolean addressPicked;
    /**
     * Dictionary entries of type 8, matched against mCustomer.groupId in fillBaseField to show a
     * group name.
     */
    private List<Dict> dicts;

    /**
     * Opportunity history for the record, loaded by loadData and rendered by fillOtherView.
     */
    private List<Opportunity> opps;

    /**
     * Formats opportunity times as yyyy-MM-dd HH:mm:ss in fillOtherView.
     */
    private SimpleDateFormat sdf;

    private List<StatisticalPhoneInfo> calls;

    private List<CheckinInfo> checkIns;

    /**
     * 数据是否来自所属企业
     */
    private boolean isFromFirm;

    // 一键拨号需要的号码
    private String phone;

    /**
     * Firm handed in by the caller; copied into a record that has no firmId of its own, with
     * firmName looked up when only the id is given.
     */
    private String firmId;

    private String firmName;

    /**
     * Group handed in by the caller; its id becomes the groupId of a new record.
     */
    private Dict dict;

    public static String EXTRA_TYPE_FINISH = "extra_type_finish";

    /**
     * Read from the EXTRA_TYPE_FINISH extra in init, defaulting to 0; TYPE_FINISH_BOTTOM is its
     * one named value.
     */
    public int finishType;
    public static final int TYPE_FINISH_BOTTOM = 1;



    /**
     * Layout supplying the content_ll container that initData fills with rows.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_customer_edit_new;
    }

    /**
     * Sets up the scenes and back button, then init loads or fetches the customer and initView
     * creates the photo dialog, time popups and avatar display options used by row handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        scene = new MeScene(context);
        contactsScene = ContactsScene.getInstance(this);
        setHeaderLeftButtonAsBack();
        init();
        initView();

    }

    /**
     * Reads every launch extra, then either takes the customer from the intent or fetches it by
     * CID; initCustomer and initData run only once a customer object exists. In the remote case
     * both run inside the success callback, so the form is built only after a successful response.
     */
    @SuppressLint("SimpleDateFormat")
    private void init() {
        mCustomer = null;
        intent = getIntent();
        firmId = intent.getStringExtra("firmId");
        firmName = intent.getStringExtra("firmName");
        phone = intent.getStringExtra("phone");

        // 是否来自所属企业
        isFromFirm = intent.getBooleanExtra(IS_FROM_FIRM, false);
        isFromMsg = intent.getBooleanExtra("isFromMsg", false);
        // isOneSelf defaults to true, so callers that omit it take the local branch with the
        // CONTACT extra.
        isOneSelf = intent.getBooleanExtra("isOneSelf", true);
        mSource = intent.getStringExtra("bellatro.intent.extra.SOURCE");
        isEdit = intent.getBooleanExtra("bellatro.intent.action.IS_DEIT", false);
        isOther = intent.getBooleanExtra("bellatro.intent.action.CUS_OTHER", false);
        addCard = intent.getBooleanExtra("bellatro.intent.action.IS_NEW_CUSTOMER", false);
        // 完成后的跳转类型
        finishType = intent.getIntExtra(EXTRA_TYPE_FINISH, 0);

        dict = intent.getParcelableExtra("bellatro.intent.action.ADD_FROM_GROUP");
        mScene = ContactsScene.getInstance(CustomerEditActivity.this);
        dicts = new MeScene(CustomerEditActivity.this).queryDictByType(8);

        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        
        // Local branch: a missing CONTACT extra leaves mCustomer null, which initCustomer treats
        // as a new customer.
        if (isOneSelf) {
            mCustomer = intent.getParcelableExtra("bellatro.intent.extra.CONTACT");
            initCustomer();
            initData();
        } else {
            // The dialog opened here is closed in onFinish rather than in the success or failure
            // handler.
            getHelper().showSimpleLoadDialog();
            String cid = intent.getStringExtra("CID");
            contactsScene.getCustomerFromRemoteById(cid, new BaseHttpCallBack(context) {
                @Override
                public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
                    super.onHttpSuccess(requestId, responseContent);
                    HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
                    String data = info.getData();
                    Customer customer = GsonUtil.json2obj(data, Customer.class);
                    try {
                        // The remote record keeps several fields inside its extField JSON string;
                        // they are copied onto the typed fields so the base rows can show them,
                        // with missing keys becoming empty strings through optString.
                        if (customer.extField != null && !customer.extField.equals("")) {
                            JSONObject j = new JSONObject(customer.extField);
                            customer.setOfficePhone(j.optString("officephone","")); // 办公电话
                            customer.setFaxPhone(j.optString("fax","")); //传真
                            customer.phoneType = j.optString("phoneType","");
                            customer.setCompanyWebsite(j.optString("companywebsite","")); //公司网址
                            customer.date = j.optString("date",""); //创建/更新时间
                            customer.setHomePhone(j.optString("homephone",""));//住宅
                            customer.mobileType = j.optString("mobileType","");
                            customer.setJob(j.optString("job",""));
                        }
                        // When the raw response has no extField key at all, a small extField is
                        // built from the typed job, department and email1 values so jsonMap starts
                        // with them.
                        if(!new JSONObject(data).has("extField")){//没有此字段，实时补全extField字段
                            JSONObject json = new JSONObject();
                            try {
                                json.put("job", customer.getJob());
                                json.put("department", customer.getDepartment());
                                json.put("email1", customer.getEmail1st());
                                customer.extField=json.toString();
                            } catch (JSONException e) {
                                 e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mCustomer = customer;
                    initCustomer();
                    initData();
                }

                @Override
                public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
                    super.onHttpFailtrue(requestId, error, responseContent);
                }

                @Override
                public void onFinish(int requestId) {
                    getHelper().dismissSimpleLoadDialog();
                    super.onFinish(requestId);
                }
            });
        }
    }

    /**
     * 初始化客户信息
     */
    private void initCustomer() {
        // A null record means a new customer: it is converted from a business card when one was
        // passed, otherwise built from scratch with a fresh UUID and the account's uid and
        // company, and marked Add. An existing record is marked Update, its address seeds ar and
        // its extField seeds jsonMap.
        if (mCustomer == null) {
            isNew = true;
            BizCard bizCard = intent.getParcelableExtra("bellatro.intent.extra.BIZCARD_DATA");
            if (bizCard != null) {
                mCustomer = BizCard.convertToCustomer(bizCard, new Dict());
            } else {
                Account account = Account.getAccount(CustomerEditActivity.this);
                mCustomer = new Customer();
                mCustomer.id = StringUtils.getUUID();
                mCustomer.uid = account.getUid();
                mCustomer.companyId = account.getCompanyId();

                // 设置一键拨号的号码
                if (!StringUtils.isEmpty(phone)) {
                    mCustomer.setMobilePhone(phone);
                }
            }

            if (dict != null) {
                mCustomer.groupId = dict.id;
            }

            mCustomer.syncState = SyncState.Add.getRemark();
            // A new record gets one timestamp for both creation and update.
            mCustomer.createTime = mCustomer.updateTime = System.currentTimeMillis();
        } else {
            // For an existing record isNew comes from the isNew extra; it decides whether the firm
            // row is selectable and which success path saving takes.
            isNew = intent.getBooleanExtra("isNew", false);
            mCustomer.syncState = SyncState.Update.getRemark();
            mCustomer.updateTime = System.currentTimeMillis();
            Logger.e("kami", mCustomer.extField);

                // ar is built for every existing customer, so the map picker opens at the stored
                // address.
                ar = new AddressResult();
                ar.setAddress(mCustomer.getCompanyAddress());

            if(!TextUtils.isEmpty(mCustomer.latitude)){
                double lat = Double.parseDouble(mCustomer.latitude);
                ar.setLat(lat);
            }
            if(!TextUtils.isEmpty(mCustomer.longitude)){
                double lon = Double.parseDouble(mCustomer.longitude);
                ar.setLon(lon);
            }

            ar.setCity(mCustomer.city);
            ar.setProvince(mCustomer.province);

            // Gson returns null for a null or empty extField, in which case jsonMap stays empty.
            valueMap = new Gson().fromJson(mCustomer.extField, new TypeToken<Map<String, String>>() { }.getType());
            if (valueMap != null) {
                jsonMap.putAll(valueMap);
            }
        }



        // 所属企业Id为空时，使用传入的企业信息
        if(TextUtils.isEmpty(mCustomer.firmId)) {
            // 只有企业Id时，查询企业名称
            if (!TextUtils.isEmpty(firmId) && TextUtils.isEmpty(firmName)) {
                // A firm id without a name is resolved through contactsScene; an unknown id leaves
                // firmName null.
                Firm f = contactsScene.queryFirmById(firmId);
                if (f != null) {
                    firmName = f.getCompanyName();
                }
            }

            // 保存企业Id和名称
            mCustomer.firmId = firmId;
            // This applies to new and existing records alike, but only when the record has no
            // firmId; the intent values are written even when they are null.
            mCustomer.firmName = firmName;
        }

        // Both photo paths depend on the record's uid and id, so they are computed only once the
        // record exists.
        avatarPath = ImageManager.getPhotoPath(CustomerEditActivity.this, "avatar", mCustomer.uid, mCustomer.id);
        tempPath = ImageManager.getPhotoPath(CustomerEditActivity.this, "temp", mCustomer.uid, mCustomer.id);

        loadData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Header modes, checked in order: editable new record, editable existing record, another
        // user's record (title only), and a read-only own record whose Edit button text is emptied
        // when opened from a push message.
        if (isEditAble() && isNew) {
            setHeaderTitle(R.string.new_customer);
            setHeaderRightButton("保存");
        } else if (isEditAble()){
            setHeaderTitle(R.string.edit_customer);
            setHeaderRightButton("保存");
        } else if (isOther){
            setHeaderTitle(R.string.customer_detail);
        } else {
            setHeaderTitle(R.string.customer_detail);
            if(isFromMsg) {
                setHeaderRightButton("");
            } else {
                setHeaderRightButton("编辑");
            }
        }

        // 动态添加头像部分
        DynaForm df = new DynaForm();
        // Type -1 is recognised by switchItemView's type switch as the avatar row.
        df.setType(-1);
        dynaForms.add(df);

        // 客户基础资料
        dynaForms.addAll(scene.queryDynaForm(0));

        // The sort also moves the avatar pseudo-definition according to ComparatorUtil; the type
        // -2 row is appended afterwards, so it always ends the list.
        Collections.sort(dynaForms, new ComparatorUtil());

        DynaForm df2 = new DynaForm();
        df2.setType(-2);
        dynaForms.add(df2);

        contentLl = (LinearLayout) findViewById(R.id.content_ll);
        ItemViewCreateFactory viewFactory = new ItemViewCreateFactory(context) ;
        for (DynaForm d : dynaForms) {
            // The factory may return null for a definition it does not render; such a definition
            // gets no row, and every later loop over contentLl never sees it.
            View v = viewFactory.createView(d) ;
            if(v != null) {
                contentLl.addView(v);
            }
        }

        // Wires and fills every row for the mode chosen above.
        refreshUIData(isEditAble());
    }

    /**
     * 初始化弹窗等视图组件
     */
        private void initView() {
        // The dialog reports a choice back through onCamera and onGallery; the popups and image
        // options here are reached from row handlers.
        selectPhotoDialog = new JTSelectPhotoDialog(CustomerEditActivity.this);
        selectPhotoDialog.setAction(this) ;

            // Birthday picker; both time listeners write the chosen text into selectHolder, so a
            // row must set selectHolder before showing a popup.
            showTimerPop = new LimitTimePickPop(this, new TimeListener() {
                @Override
                public void onShowTime(String date) {
                    selectHolder.ValueEt.setText(date);
                }

                @Override
                public void showDate(int year, int month, int day) {

                }
            },2, true, System.currentTimeMillis());

        comTimerPop = new ShowTimePakerPop(this, new ShowTimePakerPop.TimeListener() {
            @Override
            public void onShowTime(String date) {
                selectHolder.ValueEt.setText(date);
            }
        });

        // The avatar falls back to the user_photo drawable for an empty URL or a failed load, and
        // loaded images are cached in memory.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.user_photo)
                .showImageOnFail(R.drawable.user_photo).cacheInMemory(true).build();
    }

    /**
     * 切换编辑状态
     */
    private void changeEditState() {
        // Rows are refreshed using the old isEdit value and isEdit is flipped only at the end, so
        // isEditAble still reports the previous mode during the refresh.
        if (isEditAble()) {
            refreshUIData(false);
            setHeaderTitle(R.string.customer_detail);
            setHeaderRightButton("编辑");
        } else {
            refreshUIData(true);
            setHeaderRightButton("保存");
            setHeaderTitle(R.string.edit_customer);
            ToastUtil.makeText(context, "切换到编辑状态");
        }

        isEdit = !isEdit ? true : false;
    }

    /**
     * 是否可以编辑
     */
    private boolean isEditAble() {
        // Edit mode follows isEdit.
        if (isEdit) {
            return true;
        }

        return false;
    }

    /**
     * 更新UI视图
     */
    private void refreshUIData(boolean editAble) {
        // Re-runs switchItemView on every row, which resets hints, listeners and focusability and
        // writes stored values from mCustomer and jsonMap back into the rows, so a mode switch
        // shows the stored values again.
        int s = contentLl.getChildCount();
        for (int i = 0; i < s; i++) {
            View chlidItem = contentLl.getChildAt(i);
            if(chlidItem != null) {
                DynaForm fd = (DynaForm) chlidItem.getTag(R.id.tag_dyn_form);
                ViewHolder vholder = (ViewHolder) chlidItem.getTag(R.id.tag_view_holder);
                switchItemView(fd, vholder, editAble);
            }
        }
    }

    // 获取界面所有数据并存储
    public void getAndSaveCustomer() {
        // Validation and copying happen row by row in one pass, so when a later row fails, earlier
        // rows' values are already in mCustomer and jsonMap; the method then returns with the
        // dialog closed and no request sent. Only when every row passes is extField rebuilt and
        // the server check started.
        int s = contentLl.getChildCount();
        for (int i = 0; i< s; i++) {
            View chlidItem = contentLl.getChildAt(i);
            if(chlidItem != null) {
                // 获取每一项的结构对象
                DynaForm df = (DynaForm) chlidItem.getTag(R.id.tag_dyn_form);
                ViewHolder vholder = (ViewHolder) chlidItem.getTag(R.id.tag_view_holder);

                // Rows without a ValueEt skip validation but still reach the copy step below.
                if(vholder.ValueEt != null) {
                    //必填
                    if(df.getIsEmpty()==1){
                        // The required check uses the untrimmed text, so a value made only of
                        // spaces counts as filled.
                        if(TextUtils.isEmpty(vholder.ValueEt.getText().toString())){
                            getHelper().dismissSimpleLoadDialog();
                            ToastUtil.makeText(context, df.getLabel() + "不能为空");
                            return ;
                        }
                    }

                    if("email1".equals(df.getFieldName())) {//邮箱
                        if(!TextUtils.isEmpty(vholder.ValueEt.getText().toString().trim())){
                            // Only a non-empty trimmed email is checked against isValidEmail; an
                            // empty one passes unless the row is required.
                            if(!isValidEmail(vholder.ValueEt.getText().toString().trim())){//检验邮箱是否正确
                                getHelper().dismissSimpleLoadDialog();
                                ToastUtil.makeText(context,df.getLabel() + "格式错误");
                                return;
                            }
                        }
                    }

                    if("chName".equals(df.getFieldName())) {//中文名只能输入20位以内
                        if(!TextUtils.isEmpty(vholder.ValueEt.getText().toString())){
                            // The limit accepts its boundary: 20 characters pass and 21 fail; the
                            // company limit of 25 and the detail-address limit of 100 work the
                            // same way.
                            if(vholder.ValueEt.getText().toString().length() > 20){
                                getHelper().dismissSimpleLoadDialog();
                                ToastUtil.makeText(context,df.getLabel() + "应小于20字符");
                                return;
                            }
                        }
                    }

                    if("mobilephone".equals(df.getFieldName())) {//移动电话 只能输入11位
                        if(!TextUtils.isEmpty(vholder.ValueEt.getText().toString())) {
                            // The mobile number must be exactly 11 characters after trimming, and
                            // any characters count; for example 138 0000 000 keeps its inner
                            // spaces and is 12 long, so it fails.
                            if (vholder.ValueEt.getText().toString().trim().length() != 11) {
                                getHelper().dismissSimpleLoadDialog();
                                ToastUtil.makeText(context, df.getLabel() + "应等于11位");
                                return;
                            }
                        }
                    }

                    if("company".equals(df.getFieldName())) {//公司 应小于25字符
                        if(!TextUtils.isEmpty(vholder.ValueEt.getText().toString())){
                            if(vholder.ValueEt.getText().toString().length() > 25){
                                getHelper().dismissSimpleLoadDialog();
                                ToastUtil.makeText(context,df.getLabel() + "应小于25字符");
                                return;
                            }
                        }
                    }

                    if("companyAddressDetail".equals(df.getFieldName())) {//公司详细地址 应小于100字符
                        if(!TextUtils.isEmpty(vholder.ValueEt.getText().toString())){
                            if(vholder.ValueEt.getText().toString().length() > 100){
                                getHelper().dismissSimpleLoadDialog();
                                ToastUtil.makeText(context,df.getLabel() + "应小于100字符");
                                return;
                            }
                        }
                    }
                }



                // Status 0 rows map to typed Customer fields, status 1 rows to jsonMap; rows with
                // any other status are not copied.
                if (df.getStatus() == 0) {
                    updateCustomerBaseField(df, vholder);
                } else if (df.getStatus() == 1) {
                    updateCustomerCusField(df, vholder);
                }
            }
        }



        // jsonMap now holds the loaded values plus picker and text edits, and replaces the stored
        // extField.
        mCustomer.extField = GsonUtil.obj2json(jsonMap);
        Logger.d("kami", mCustomer.extField);
        alreadyPrepared();
    }
    private boolean  isValidEmail(String mail)  {
        Pattern pattern = Pattern.compile("^[A-Za-z0-9]([\\w\\._]*[a-zA-Z0-9])?@[A-Za-z0-9._-]+\\.([A-Za-z]{2,4})");
        Matcher mc = pattern.matcher(mail);
        return mc.matches();
    }

    /**
     * 更新客户基础字段的值
     */
    private void updateCustomerBaseField(DynaForm df, ViewHolder vholder) {
        // Field names without a branch, such as important, customerTypeId and firmId, are left
        // alone because their values reach mCustomer elsewhere: the toggle's click handler and the
        // picker results in onActivityResult.
        if (vholder.ValueEt != null) {
            Logger.d("kami", "name = " + df.getLabel() + ", String = " + vholder.ValueEt.getText().toString());
        }

        if ("chName".equals(df.getFieldName())) {// 中文姓名
            mCustomer.chineseName = vholder.ValueEt.getText() + "";
        } else if ("enName".equals(df.getFieldName())) {// 英文姓名
            mCustomer.setEnglishName(vholder.ValueEt.getText() + "");
        } else if ("mobilephone".equals(df.getFieldName())) {// 移动电话
            mCustomer.setMobilePhone(vholder.ValueEt.getText().toString().trim() + "");
        } else if ("company".equals(df.getFieldName())) {// 公司
            mCustomer.company = vholder.ValueEt.getText() + "";
        } else if ("email1".equals(df.getFieldName())) {// 邮箱
            mCustomer.setEmail1st(vholder.ValueEt.getText().toString().trim() + "");
        } else if ("job".equals(df.getFieldName())) {// 职位
            mCustomer.setJob(vholder.ValueEt.getText().toString().trim() + "");
        } else if ("companyaddress".equals(df.getFieldName())) {// 公司地址
            mCustomer.setCompanyAddress(vholder.ValueEt.getText() + "");
            // Coordinates, city and province come from ar only after a map result; otherwise the
            // record keeps the values it already had.
            if(ar != null && addressPicked){
                mCustomer.latitude = String.valueOf(ar.getLat());
                mCustomer.longitude = String.valueOf(ar.getLon());
                mCustomer.city = ar.getCity();
                mCustomer.province = ar.getProvince();
            }

        } else if ("companyAddressDetail".equals(df.getFieldName())) {// 公司详细地址
            mCustomer.companyAddressDetail = vholder.ValueEt.getText() + "";
        } else if ("birthday".equals(df.getFieldName())) {// 生日
            mCustomer.setBirthday(vholder.ValueEt.getText().toString());
        } else if ("groupId".equals(df.getFieldName())) {
        }
    }

    /**
     * 更新客户自定义字段的值
     */
    private void updateCustomerCusField(DynaForm df, ViewHolder vholder) {

        // Single and multiple choice rows (types 2 and 3) are skipped because onActivityResult
        // already put their item ids in jsonMap, and copying the text here would store labels
        // instead; every other type stores the row's text, even when empty.
        if (vholder.ValueEt != null) {
            String str = vholder.ValueEt.getText().toString();
            switch (df.getType()) {
                case 2:
                case 3:
                    break;
                default:
                    if (str != null) {
                        jsonMap.put(df.getFieldName(), vholder.ValueEt.getText().toString());
                    }
                    break;
            }
        }
    }

    // 填充其他信息
    private void fillOtherView(DynaForm fd, ViewHolder vholder, boolean editAble) {
        // Clears the opportunity list first so repeated fills do not stack entries; each
        // opportunity with a nonzero time then becomes one 25dp-high line holding the formatted
        // time and an event label for types 1 to 3.
        vholder.customerOppLl.removeAllViews();
        if (mCustomer != null) {
            vholder.customFromTitle.setText(mCustomer.customerFrom);
            vholder.customerOtherTv.setText(mCustomer.ext);
        }

        if (opps == null || opps.size() == 0) {
            return;
        }

        String content = null;
        for (Opportunity opp : opps) {
            TextView tv = new TextView(context);
            if (opp.getOperTime() != 0) {
                switch (opp.getType()) {
                    case 1:
                        content = "客户建立";
                        break;
                    case 2:
                        content = "客户领取";
                        break;
                    case 3:
                        content = "客户放回";
                        break;
                }

                tv.setText(sdf.format(new Date(opp.getOperTime())) + " " + content);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        DisplayUtil.dip2px(25));
                vholder.customerOppLl.addView(tv, param);
            }
        }
    }

    /**
     * 初始化自定义Item的属性
     */
    private void switchItemView(final DynaForm fd,  final ViewHolder vholder, boolean editAble) {
        // Dispatches first on field name for the special base rows (group, type, firm, important,
        // address, detail address), then on definition type. required only decorates hints: a
        // mandatory field gets a required marker, and the chName and company rows also show their
        // length limits.
        Logger.d("kami", "Status = " + fd.status + ",Type = " + fd.getType() + ",name = "
                + fd.getLabel() + ",isEmpty = " + fd.getIsEmpty());
        String required = "";
        if(fd.getIsEmpty()==1) {
            if("chName".equals(fd.getFieldName()))
                required="(必填)";
            else if("company".equals(fd.getFieldName()))
                required="(必填,少于25位)";
            else
                required="(必填)";
        }else{
                if("chName".equals(fd.getFieldName()))
                    required="(少于20位)";
                else if("company".equals(fd.getFieldName()))
                    required="(少于25位)";
                else
                    required="";
        }
        if ("groupId".equals(fd.getFieldName())) {// 分组选择器
            // Picker rows are made non-focusable so a tap opens the picker instead of the
            // keyboard.
            vholder.ValueEt.setFocusable(false);
            vholder.ValueEt.setFocusableInTouchMode(false);

            vholder.TitleTv.setText(fd.getLabel());
            if (editAble) {
                vholder.ValueEt.setHint("请选择" + fd.getLabel()+required);
                vholder.ValueEt.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectHolder = vholder;
                        Intent intent = new Intent(CustomerEditActivity.this, CustomerGroupActivity.class);
                        startSlideUpActivityResult(intent, CUSTOMER_GROUP);
                    }
                });
            } else {
                vholder.ValueEt.setHint("");
                vholder.ValueEt.setOnClickListener(null);
            }

            vholder.ValueEt.setTag(fd);
            fillField(vholder, fd, editAble);

        } else if ("customerTypeId".equals(fd.getFieldName())) {// 客户分类
            vholder.ValueEt.setFocusable(false);
            vholder.ValueEt.setFocusableInTouchMode(false);

            vholder.TitleTv.setText(fd.getLabel());
            if (editAble) {
                vholder.ValueEt.setHint("请选择" + fd.getLabel()+required);
                vholder.ValueEt.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Choosing a type needs a firm, and that firm must have at least one type
                        // in contactsScene; otherwise a toast explains and nothing opens.
                        if(TextUtils.isEmpty(mCustomer.firmId)) {
                            ToastUtil.makeText(context, R.string.please_choose_firm);
                        } else {
                            List<FirmType> fts = contactsScene.queryAllFirmTypeByFirmId(mCustomer.firmId);
                            if (fts == null || fts.size() == 0) {
                                ToastUtil.makeText(context, R.string.please_choose_linkman_type);
                            } else {
                                selectHolder = vholder;
                                Intent intent = new Intent(CustomerEditActivity.this, CustomerTypeActivity.class);
                                intent.putExtra("firmId", mCustomer.firmId);
                                startSlideUpActivityResult(intent, CUSTOMER_TYPE);
                            }
                        }
                    }
                });
            } else {
                vholder.ValueEt.setHint("");
                vholder.ValueEt.setOnClickListener(null);
            }

            vholder.ValueEt.setTag(fd);
            fillField(vholder, fd, editAble);
        } else if ("firmId".equals(fd.getFieldName())) {// 企业选择器
            vholder.ValueEt.setFocusable(false);
            vholder.ValueEt.setFocusableInTouchMode(false);

            vholder.TitleTv.setText(fd.getLabel());
            if (editAble) {
                vholder.ValueEt.setHint("请选择" + fd.getLabel()+required);
                // The firm can be chosen only for a new record not opened from a firm; in other
                // edit cases the row keeps its hint but gets no click listener.
                if (!isNew || isFromFirm) {
                    // 已有客户或由所属企业打开：不让选择
                } else {
                    // 新建：可以选择
                    vholder.ValueEt.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectHolder = vholder;
                            Intent intent = new Intent(CustomerEditActivity.this, ChooseFirmActivity.class);
                            startSlideUpActivityResult(intent, CHOOSE_FIRM);
                        }
                    });
                }
            } else {
                vholder.ValueEt.setHint("");
                vholder.ValueEt.setOnClickListener(null);
            }

            vholder.ValueEt.setTag(fd);
            fillField(vholder, fd, editAble);
        } else if ("important".equals(fd.getFieldName())) {

            vholder.TitleTv.setText(fd.getLabel());

            // The listener is set in both modes and writes the flipped state straight into
            // mCustomer.important, so the toggle takes effect without the save loop.
            vholder.switchIv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    isSwitch = !isSwitch;
                    vholder.switchIv.setImageResource(isSwitch ? R.drawable.open_icon : R.drawable.close_icon);
                    mCustomer.important = isSwitch ? 1 : 0;
                }
            });

            fillField(vholder, fd, editAble);
        } else if ("companyaddress".equals(fd.getFieldName())) {// 公司地址
            // fillField, called just below, hides this icon again when the form is read-only, so
            // the location icon shows only in edit mode.
            vholder.iconView.setImageResource(R.drawable.customer_edit_location);
            vholder.iconView.setVisibility(View.VISIBLE);
            vholder.ValueEt.setFocusable(false);
            vholder.ValueEt.setFocusableInTouchMode(false);

            vholder.TitleTv.setText(fd.getLabel());
            vholder.ValueEt.setTag(fd);
            fillField(vholder, fd, editAble);

            if (editAble) {
                vholder.ValueEt.setHint("请选择" + fd.getLabel()+required);
                OnClickListener click = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectHolder = vholder;
                        DynaForm fd = (DynaForm) v.getTag();

                        // Hiding the keyboard first keeps it from staying over the map screen.
                        if ( getCurrentFocus() != null) {
                            ( (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE) ).
                                    hideSoftInputFromWindow( getCurrentFocus().getWindowToken(), InputMethodManager. HIDE_NOT_ALWAYS) ;
                        }

                        Intent intent = new Intent(context, MapAdressActivity.class);
                        intent.putExtra(CHOOSE_DATA, fd);
                        // Passing ar lets the map open at the stored or last picked address; for a
                        // new record it stays null until a map result arrives.
                        if(ar != null) {
                            intent.putExtra("address",ar);
                        }
                        startActivityForResult(intent, REQUEST_ID_MAP);
                    }
                };
                vholder.ValueEt.setOnClickListener(click);
                vholder.iconView.setOnClickListener(click);
            } else {
                vholder.ValueEt.setHint("");
                vholder.ValueEt.setOnClickListener(null);
                vholder.iconView.setOnClickListener(null);
            }
        } else if("companyAddressDetail".equals(fd.getFieldName())){//公司详细地址
            vholder.TitleTv.setText(fd.getLabel());
            vholder.ValueEt.setTag(fd);
            fillField(vholder, fd, editAble);
            vholder.ValueEt.setGravity(Gravity.CENTER_VERTICAL);
            // The detail address row sets its hint in both modes, keeps the focusability the
            // factory gave it, and always hides its icon.
            vholder.ValueEt.setHint("请选择" + fd.getLabel()+required);
            vholder.iconView.setVisibility(View.GONE);
        } else {
            switch (fd.getType()) {
                // The image URL is the upload base URL plus the stored avatar key, which is what
                // save writes after an upload.
                case -1:// 头像
                    userAvatar = vholder.avatarImage;
                    ImageLoader.getInstance().displayImage(QiniuUploadHelper.QINIU_URL + mCustomer.getAvatarurl(),
                            vholder.avatarImage, options);

                    if (editAble) {
                        vholder.avatarImage.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectPhotoDialog.show();
                            }
                        });
                    } else {
                        vholder.avatarImage.setOnClickListener(null);
                    }

                    break;
                // Date rows: birthday uses the limited picker and every other date row the general
                // one, and both write into selectHolder.
                case 7:

                    vholder.TitleTv.setText(fd.getLabel());

                    vholder.ValueEt.setTag(fd);
                    fillField(vholder, fd, editAble);

                    if (editAble) {
                        vholder.ValueEt.setHint("请输入" + fd.getLabel()+required);
                        OnClickListener click = new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if("birthday".equals(fd.getFieldName())){
                                    selectHolder = vholder;
                                    showTimerPop.show();
                                }else{
                                    selectHolder = vholder;
                                    comTimerPop.show();
                                }
                            }
                        };
                        vholder.ValueEt.setOnClickListener(click);
                        vholder.iconView.setOnClickListener(click);
                    } else {
                        vholder.ValueEt.setHint("");
                        vholder.ValueEt.setOnClickListener(null);
                        vholder.iconView.setOnClickListener(null);
                    }
                    break;
                case 8:
                    break;
                // Single choice: SelectActivity returns one item, handled under REQUEST_ID_RADIO,
                // which stores the item's id in jsonMap.
                case 2:
                    vholder.TitleTv.setText(fd.getLabel());
                    vholder.ValueEt.setTag(fd);
                    fillField(vholder, fd, editAble);
                    if (editAble) {
                        vholder.ValueEt.setHint("请输入" + fd.getLabel()+required);
                        vholder.ValueEt.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DynaForm fd = (DynaForm) v.getTag();
                                selectHolder = vholder;
                                Intent intent = new Intent(context, SelectActivity.class);
                                intent.putExtra(CHOOSE_DATA, fd);
                                intent.putExtra(IS_RADIO, true);
                                startActivityForResult(intent, REQUEST_ID_RADIO);
                            }
                        });
                    } else {
                        vholder.ValueEt.setHint("");
                        vholder.ValueEt.setOnClickListener(null);
                    }

                    break;
                // Multiple choice: the chosen items come back as a list, handled under
                // REQUEST_ID_CHECKBOX.
                case 3:
                    vholder.TitleTv.setText(fd.getLabel());
                    vholder.ValueEt.setTag(fd);
                    fillField(vholder, fd, editAble);
                    if (editAble) {
                        vholder.ValueEt.setHint("请输入" + fd.getLabel()+required);
                        vholder.ValueEt.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DynaForm fd = (DynaForm) v.getTag();
                                selectHolder = vholder;
                                Intent intent = new Intent(context, SelectActivity.class);
                                intent.putExtra(CHOOSE_DATA, fd);
                                intent.putExtra(IS_RADIO, false);
                                startActivityForResult(intent, REQUEST_ID_CHECKBOX);
                            }
                        });
                    } else {
                        vholder.ValueEt.setHint("");
                        vholder.ValueEt.setOnClickListener(null);
                    }

                    break;
                // Plain text rows switch between editable and read-only by toggling focusability
                // rather than the enabled state.
                default:
                    if(vholder.TitleTv != null)
                        vholder.TitleTv.setText(fd.getLabel());

                    if(vholder.ValueEt != null) {
                        vholder.ValueEt.setTag(fd);
                        fillField(vholder, fd, editAble);

                        if (editAble) {
                            vholder.ValueEt.setHint("请输入" + fd.getLabel()+required);
                            vholder.ValueEt.setFocusable(true);
                            vholder.ValueEt.setFocusableInTouchMode(true);
                        } else {
                            vholder.ValueEt.setHint("");
                            vholder.ValueEt.setFocusable(false);
                            vholder.ValueEt.setFocusableInTouchMode(false);
                        }
                    }

                    // A type 9 row in read-only mode with a value gets a call icon that dials
                    // using the signed-in account's mobile, the row's text and the customer id;
                    // the check runs after fillField, so it sees the stored number.
                    if (fd.getType() == 9 && !TextUtils.isEmpty(vholder.ValueEt.getText().toString()) && !editAble) {
                        vholder.iconView.setImageResource(R.drawable.daily_phone);
                        vholder.iconView.setVisibility(View.VISIBLE);
                        vholder.iconView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MakeCallUtil.makeCall(context, getSupportFragmentManager(),
                                        Account.getAccount(context).mobile, vholder.ValueEt.getText().toString(), mCustomer.id);
                            }
                        });
                    } else {
                        // The email row's icon is left to fillBaseField, which shows a mail icon
                        // in read-only mode when an address exists.
                        if("email1".equals(fd.getFieldName())){

                        }else {
                            vholder.iconView.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
        }
    }

    // 填充基础字段
    private void fillBaseField(ViewHolder vh, DynaForm df, boolean editAble) {

        // Each recognised field name copies one Customer value into the row; unrecognised names
        // leave the row untouched.
        if ("chName".equals(df.getFieldName())) {// 中文姓名
            vh.ValueEt.setText(mCustomer.chineseName);
        } else if ("enName".equals(df.getFieldName())) {// 英文姓名
            vh.ValueEt.setText(mCustomer.getEnglishName());
        } else if ("mobilephone".equals(df.getFieldName())) {// 移动电话
            vh.ValueEt.setText(mCustomer.getMobilePhone());
        } else if ("company".equals(df.getFieldName())) {// 公司
            vh.ValueEt.setText(mCustomer.company);
        } else if ("email1".equals(df.getFieldName())) {// 邮箱
            vh.ValueEt.setText(mCustomer.getEmail1st());
            // In read-only mode with an address, the icon opens a mailto: link; when no app can
            // handle it the exception is caught and a toast is shown.
            if(!editAble && !TextUtils.isEmpty(mCustomer.getEmail1st())){
                // 发送邮件
                vh.iconView.setImageResource(R.drawable.follow_3);
                vh.iconView.setVisibility(View.VISIBLE);
                vh.iconView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + mCustomer.getEmail1st()));
                            startActivity(intent);
                        } catch (Exception e) {
                            ToastUtil.makeText(CustomerEditActivity.this, getResources().getString(R.string.no_email_service));
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                vh.iconView.setVisibility(View.GONE);
            }
        } else if ("companyaddress".equals(df.getFieldName())) {// 公司地址
            vh.ValueEt.setText(mCustomer.getCompanyAddress());
        } else if("companyAddressDetail".equals(df.getFieldName())){//公司详细地址
            vh.ValueEt.setText(mCustomer.companyAddressDetail);
        } else if ("groupId".equals(df.getFieldName())) {// 客户分组
            if(mCustomer.groupId != null) {
                // Scans the group dictionary for the stored id; if several entries match, the last
                // one's name is shown, and if none matches the text stays as it was.
                for (Dict d : dicts) {
                    if (d.id.equals(mCustomer.groupId)) {
                        vh.ValueEt.setText(d.getName());
                    }
                }
            }
        } else if ("birthday".equals(df.getFieldName())) {// 生日
            vh.ValueEt.setText(mCustomer.getBirthday());
        } else if ("firmId".equals(df.getFieldName())) {// 所属企业
            // The stored firm name is preferred; the firm is looked up only when just the id is
            // known.
            if(!TextUtils.isEmpty(mCustomer.firmName)) {
                vh.ValueEt.setText(mCustomer.firmName);
            } else if(!TextUtils.isEmpty(mCustomer.firmId)) {
                Firm firm = contactsScene.queryFirmById(mCustomer.firmId);
                if (firm != null) {
                    vh.ValueEt.setText(firm.getCompanyName());
                }
            }
        } else if("customerTypeId".equals(df.getFieldName())){ //客户分类
            if(!TextUtils.isEmpty(mCustomer.customerTypeId)
                    && contactsScene.queryFirmTypeById(mCustomer.customerTypeId) != null) {
                vh.ValueEt.setText(contactsScene.queryFirmTypeById(mCustomer.customerTypeId).getTypeName());
            }
        }else if ("important".equals(df.getFieldName())) {// 关注客户
            // Loads the toggle state from the record so the click handler flips from the right
            // starting value.
            isSwitch = mCustomer.important == 1 ? true : false;
            vh.switchIv.setImageResource(isSwitch ? R.drawable.open_icon : R.drawable.close_icon);
        } else if ("job".equals(df.getFieldName())) {// 职位
            vh.ValueEt.setText(mCustomer.getJob());
        }
    }

    /**
     * For choice rows the stored value is a comma-separated id list, and labels are collected in
     * the order of the definition's fieldItems, not the stored order. Example: items a (Red) and b
     * (Blue) with stored b,a collect Red,Blue, and the trailing comma is cut to show Red,Blue;
     * with no match the text is left unchanged.
     */
    private void fillCustomField(ViewHolder vh, DynaForm df, boolean isEditAble) {
        switch (df.getType()) {
            case 2:
            case 3:
                if (!StringUtils.isEmpty(df.getFieldItems())) {
                    List<FieldItemDomain> fids = new Gson().fromJson(df.getFieldItems(), new TypeToken<List<FieldItemDomain>>() { }.getType());
                    String value = null;
                    if (jsonMap.get(df.getFieldName()) != null) {
                        value = jsonMap.get(df.getFieldName()).toString();

                    }

                    String names = "";
                    if (fids != null && value != null) {
                        String[] vs = value.split(",");
                        for (FieldItemDomain f : fids) {
                            for (String s : vs) {
                                if (s.equals(f.getId())) {
                                    names += f.getLabel() + ",";
                                }
                            }
                        }
                    }

                    if (names.length() > 0) {
                        vh.ValueEt.setText(names.substring(0, names.length() - 1));
                    }
                }
                break;
            default:
                // Other types show the stored string as is; a missing key leaves the row's current
                // text.
                if (jsonMap.get(df.getFieldName()) != null) {
                    String value = jsonMap.get(df.getFieldName()).toString();
                    vh.ValueEt.setText(value);
                }

                break;
        }
    }

    /**
     * Edit mode shows the row's icon and read-only hides it before the field-specific fill, which
     * may change it again (email, address, type 9). Definitions with a status other than 0 or 1
     * get no value.
     */
    private void fillField(ViewHolder vh, DynaForm df, boolean isEditAble) {

        if(vh.iconView != null && isEditAble) {
            vh.iconView.setVisibility(View.VISIBLE);
        } else if(vh.iconView != null && !isEditAble){
            vh.iconView.setVisibility(View.GONE);
        }

        if (df.getStatus() == 0) {
            fillBaseField(vh, df, isEditAble);
        } else if (df.getStatus() == 1) {
            fillCustomField(vh, df, isEditAble);
        }
    }

    /**
     * The crop was requested with return-data, so the cropped image arrives as the data bitmap
     * extra; keeping it in takeBmp is what makes the next save upload a new avatar.
     */
    private void saveUserPhoto(Intent data) {
        takeBmp = null;
        if (data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                takeBmp = (Bitmap) extras.getParcelable("data");
            }
        }

        if (takeBmp != null) {
            userAvatar.setImageBitmap(takeBmp);
        } else {
            Toast.makeText(CustomerEditActivity.this, "no crop photo.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests a square 150 by 150 crop returned inline, with the result coming back under
     * TAKE_CAPTURE_FROM_CORP.
     */
    private void cropPhoto(Uri data) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, TAKE_CAPTURE_FROM_CORP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, so a dismissed picker leaves the row and the record
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The camera wrote its photo into tempPath (see onCamera), so that file, not the
                // result intent, is cropped.
                case TAKE_CAPTURE_FROM_CAMERA:
                    File avatar = new File(tempPath);
                    Uri avatarUri = Uri.fromFile(avatar);
                    cropPhoto(avatarUri);
                    break;
                case TAKE_CAPTURE_FROM_GALLERY:
                    cropPhoto(data.getData());
                    break;
                case TAKE_CAPTURE_FROM_CORP:
                    saveUserPhoto(data);
                    break;
                case TAKE_PRODUCTS://产品
                    break;
                case CUSTOMER_GROUP:
                    // Group and type choices go straight into mCustomer because the save loop has
                    // no copying branch for these rows.
                    Dict dict = data.getParcelableExtra("bellatro.intent.action.CUSTOMER_GROUP");
                    selectHolder.ValueEt.setText(dict.getName());
                    mCustomer.groupId = dict.id;
                    break;
                case CUSTOMER_TYPE:
                    FirmType type = data.getParcelableExtra("type");
                    selectHolder.ValueEt.setText(type.getTypeName());
                    mCustomer.customerTypeId = type.getId();
                    break;
                case REQUEST_ID_RADIO:
                    // The row's definition is read back from the tag set in switchItemView; the
                    // chosen item's id, not its label, is what jsonMap stores.
                    DynaForm dyn1 = (DynaForm) selectHolder.ValueEt.getTag();
                    FieldItemDomain fid = data.getParcelableExtra("dfItem");
                    selectHolder.ValueEt.setText(fid.getLabel());
                    selectHolder.ValueEt.setTag(R.id.tag_data, fid.getId());
                    jsonMap.put(dyn1.getFieldName(), fid.getId());
                    Logger.d("kami", "dyn1 = " + dyn1.getLabel() + ",id = " + fid.getId());
                    break;
                case REQUEST_ID_CHECKBOX:

                    DynaForm dyn2 = (DynaForm) selectHolder.ValueEt.getTag();
                    String lables = "";
                    String ids = "";
                    List<FieldItemDomain> fids = data.getParcelableArrayListExtra("dfItems");

                    // Example: items A (id 1) and B (id 3) give the text A,B and the stored value
                    // 1,3; an empty selection stores an empty string.
                    for (FieldItemDomain f : fids) {
                        lables += f.getLabel() + ",";
                        ids += f.getId() + ",";
                    }

                    if (lables.length() > 0) {
                        lables = lables.substring(0, lables.length() - 1);
                        ids = ids.substring(0, ids.length() - 1);
                    }

                    selectHolder.ValueEt.setText(lables);
                    jsonMap.put(dyn2.getFieldName(), ids);
                    Logger.d("kami", "dyn1 = " + dyn2.getLabel() + ",ids = " + ids);
                    break;
                case REQUEST_ID_MAP:
                    // addressPicked makes the next save copy the new coordinates, city and
                    // province; a blank address shows the place name instead.
                    ar = (AddressResult) data.getSerializableExtra("select_address");
                    addressPicked = true;
                    if(TextUtils.isEmpty(ar.getAddress().trim())) {
                        selectHolder.ValueEt.setText(ar.getName());
                    } else {
                        selectHolder.ValueEt.setText(ar.getAddress());
                    }

                    break;
                case CHOOSE_FIRM:
                    Firm firm = data.getParcelableExtra("firm");
                    selectHolder.ValueEt.setText(firm.getCompanyName());
                    mCustomer.firmId = firm.id;
                    mCustomer.firmName = firm.getCompanyName();

                    // 只有新建时会进入这个页面，同步企业的位置信息
                    mCustomer.latitude = firm.getLatitude();
                    mCustomer.longitude = firm.getLongitude();
                    mCustomer.setCompanyAddress(firm.getCompanyAddress());
                    mCustomer.companyAddressDetail = firm.getCompanyAddressDetail();
                    mCustomer.city = firm.getCity();
                    mCustomer.province = firm.getProvince();
                    break;
            }

        }
    }

    @Override
    public void onCamera() {
        // The camera writes the full photo to tempPath through EXTRA_OUTPUT, and the
        // TAKE_CAPTURE_FROM_CAMERA result then crops that file.
        File avatar = new File(tempPath);
        Uri userUri = Uri.fromFile(avatar);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", START_ANIM);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, userUri);
        startActivityForResult(intent, TAKE_CAPTURE_FROM_CAMERA);
    }

    @Override
    public void onGallery() {
        // Picks from external image storage; the chosen image's URI comes back in the result data
        // and goes to cropPhoto.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, TAKE_CAPTURE_FROM_GALLERY);
    }

    /**
     * Memory cache for an image loader, bounded to 10 MiB (10,485,760 bytes), with each bitmap
     * weighed as row bytes times height. For example a 150 by 150 bitmap at 4 bytes per pixel
     * weighs 600 × 150 = 90,000 bytes, so about 116 of them fit before the least recently used are
     * evicted.
     */
    public class BitmapCache implements com.android.volley.toolbox.ImageLoader.ImageCache {
        private LruCache<String, Bitmap> mCache;

        public BitmapCache() {
            int maxSize = 10 * 1024 * 1024;
            mCache = new LruCache<String, Bitmap>(maxSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }
            };
        }

        @Override
        public Bitmap getBitmap(String url) {
            return mCache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            mCache.put(url, bitmap);
        }
    }

    /**
     * Orders CustomerEachDomain items by ascending creation time, returning -1, 0 or 1 from direct
     * comparisons; elements of any other type throw ClassCastException at the casts.
     */
    class CustomerEachComparator<T> implements Comparator<T> {
        @Override
        public int compare(T t1, T t2) {
            CustomerEachDomain df1 = (CustomerEachDomain) t1;
            CustomerEachDomain df2 = (CustomerEachDomain) t2;

            return df1.getCreatTime() < df2.getCreatTime() ? -1 : (df1.getCreatTime() > df2.getCreatTime() ? 1 : 0);
        }
    }

    @Override
    protected void onHeaderRightClick() {
        // In edit mode the button opens the loading dialog and starts the save chain, whose later
        // steps close or hand on that dialog; otherwise it switches the form to edit mode.
        if (isEditAble()) {
            getHelper().showSimpleLoadDialog();
            getAndSaveCustomer();
        } else {
            changeEditState();
        }
    }

    /**
     * Loads the opportunities and call statistics for the record's id; it runs at the end of
     * initCustomer, once the id is final.
     */
    private void loadData() {
        ContactsScene contactsScene = ContactsScene.getInstance(this);
        opps = contactsScene.queryOppByCustomerId(mCustomer.id);
        calls = contactsScene.queryAllStatisticalPhoneByCustomerId(mCustomer.id);

        Logger.e("chao", "----");

    }

    /**
     * 发起QUERY判断是否能存储客户信息
     */
    private void alreadyPrepared() {
        // First server step: asks whether the record may be inserted. State 0 continues to
        // saveCustomer, states 1 and 2 open a report popup, with or without its left button,
        // showing the server's message, and other states end here; a response without a state key
        // counts as 0.
        mScene.getCheckInsert(mCustomer, new BaseHttpCallBack(CustomerEditActivity.this) {
            // Tells onFinish that a save has taken over the dialog and the header button.
            private boolean saving;

            @Override
            public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
                super.onHttpSuccess(requestId, responseContent);
                // The dialog is closed first and reopened only for state 0, so the popups for
                // states 1 and 2 appear without it.
                getHelper().dismissSimpleLoadDialog();
                HttpResponseStringInfo infoData = (HttpResponseStringInfo) responseContent;
                String data = infoData.getData();
                // 服务器返回的数据，说明了数据存储状态
                if (infoData.getRetCode() == 1 && data != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int repeatDate = 0;
                        String message = "";
                        if(jsonObject.has("state")){
                            repeatDate = Integer.parseInt(jsonObject.getString("state"));
                            message =jsonObject.getString("result");
                        }

                        switch (repeatDate) {
                            case 0:
                                getHelper().showSimpleLoadDialog();
                                saving = true;
                                mCustomer.setIsBackups("0");
                                saveCustomer();
                                break;
                            case 1:
                                new CustomerReportPop(CustomerEditActivity.this, CustomerEditActivity.this).setHaveLeft(true).setTitleMessage(message).showPop(contentLl);
                                break;
                            case 2:
                                new CustomerReportPop(CustomerEditActivity.this, CustomerEditActivity.this).setHaveLeft(false).setTitleMessage(message).showPop(contentLl);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
                getHelper().dismissSimpleLoadDialog();
                // The header button is re-enabled on failure and, unless a save has started, on
                // finish, so another save can be started.
                setOnHeadRightClickEnable(true);
                ToastUtil.makeText(CustomerEditActivity.this, "网络异常，保存失败");
                super.onHttpFailtrue(requestId, error, responseContent);
            }

            @Override
            public void onFinish(int requestId) {
                if (!saving) {
                    getHelper().dismissSimpleLoadDialog();
                    setOnHeadRightClickEnable(true);
                }
                super.onFinish(requestId);
            }

            @Override
            public int getRequestId() {
                return super.getRequestId();
            }
        });
    }

    /**
     * Second step: without a newly cropped avatar the existing avatar key is reused; otherwise the
     * bitmap is uploaded under a fresh UUID and the key from the upload response becomes the
     * avatar. An upload that succeeds with an empty key stops the chain there.
     */
    private void saveCustomer() {
        // 保存客户信息
        if (takeBmp == null) {
            save(mCustomer.getAvatarurl());
        } else {

            QinniuUploadHandler handler =new QinniuUploadHandler(){

                @Override
                public void complete(String paramString, ResponseInfo paramResponseInfo, JSONObject paramJSONObject) {
                    // A failed upload ends the chain with a toast and the dialog closed.
                    if (!paramResponseInfo.isOK()) {
                        Toast.makeText(CustomerEditActivity.this, "图像上传失败", Toast.LENGTH_SHORT).show();
                        getHelper().dismissSimpleLoadDialog();
                    } else {
                        String url = paramJSONObject.optString("key");
                        if (StringUtils.isNotEmpty(url)) {
                            save(url);
                        }
                    }
                }

                @Override
                public void progress(String paramString, double paramDouble) {

                }
            };
            // The UUID names the uploaded object, and the image type tells the upload helper what
            // kind of content it is sending.
            QinniuUploadRequest request = new QinniuUploadRequest(StringUtils.getUUID(), handler, "image");
            getHelper().getQiniuUploadHelper().uploadPicture(takeBmp, request );
        }
    }

    /**
     * Third step: stores the avatar key and, for a record opened as a new card, forces the
     * new-record path with the signed-in account's uid, then starts the customer check.
     */
    private void save(String url) {
        mCustomer.setAvatarurl(url);
        if (addCard) {
            isNew = true;
            mCustomer.uid = Account.getAccount(getBaseContext()).getUid();
        }

        mScene.checkCustomer(mCustomer, new CustomerEditHttpCallback(REQUEST_CHECK_CUSTOMER));
    }

    /**
     * One callback class serves both the customer check and the final save, chosen by the request
     * kind passed to the constructor. A check whose data parses to zero or less starts the save
     * with a new instance of this class; a positive code ends the chain, and this instance's
     * onFinish closes the dialog.
     */
    class CustomerEditHttpCallback extends BaseHttpCallBack {

        private int request;
        private boolean saving;

        public CustomerEditHttpCallback(int request) {
            super(CustomerEditActivity.this.context);
            this.request = request;
        }

        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
            super.onHttpSuccess(requestId, responseContent);
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            switch (request) {
                // Save succeeded: the record goes back to the caller under data with RESULT_OK and
                // the screen closes; a success toast appears except for a new record not opened
                // from a firm.
                case REQUEST_ID_ADD:
                    getHelper().dismissSimpleLoadDialog();
                    mScene.addCustomerSuccess(responseContent);
                    if(isNew) {
                        if (isFromFirm) {
                            // 由所属企业打开新建客户，保存成功直接返回到所属企业
                            Intent data = new Intent();
                            data.putExtra("data", mCustomer);
                            setResult(Activity.RESULT_OK, data);
                            ToastUtil.makeText(context, "保存成功");
                            finish();
                        } else {
                            Intent data = new Intent();
                            data.putExtra("data", mCustomer);
                            setResult(Activity.RESULT_OK, data);
                            finish();
                        }
                    } else {
                        Intent data = new Intent();
                        data.putExtra("data", mCustomer);
                        setResult(Activity.RESULT_OK, data);
                        ToastUtil.makeText(context, "保存成功");
                        // changeEditState runs before finish, flipping the screen back to
                        // read-only as it closes.
                        changeEditState();
                        finish();
                    }
                    //通知分享名片页关闭
                    NoteApplication.bus.post(BusEvent.New_Customer_Close_NameCard);
                    break;
                case REQUEST_CHECK_CUSTOMER:
                    if (info.getRetCode() == 1) {
                        // The check's data string is parsed as an int; for example 0 starts the
                        // save and 1 stops the chain.
                        int code = Integer.parseInt(info.getData());
                        if (code <= 0) {
                            saving = true;
                            mScene.saveCustomer(mCustomer, isNew, new CustomerEditHttpCallback(REQUEST_ID_ADD));
                        }
                    }
                    break;
            }
        }

        @Override
        public void onFinish(int requestId) {
            // Once the check has started the save, the save's own callback closes the dialog.
            if (!saving) {
                getHelper().dismissSimpleLoadDialog();
            }
            super.onFinish(requestId);
        }

        @Override
        public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
            // On failure this instance shows a toast and leaves closing the dialog to onFinish.
            ToastUtil.makeText(CustomerEditActivity.this, "网络异常，保存失败");
            super.onHttpFailtrue(requestId, error, responseContent);
        }
    }

    /**
     * Popup callback that saves anyway with the backup flag set to 1, reopening the dialog and
     * disabling the header button while the chain runs.
     */
    @Override
    public void cancel() {
        getHelper().showSimpleLoadDialog();
        setOnHeadRightClickEnable(false);
        mCustomer.setIsBackups("1");
        saveCustomer();
    }

    /**
     * The other popup choice ends the chain without saving: the dialog closes, the header button
     * is re-enabled and the backup flag returns to 0.
     */
    @Override
    public void submit() {
        getHelper().dismissSimpleLoadDialog();
        setOnHeadRightClickEnable(true);
        mCustomer.setIsBackups("0");
    }
}
