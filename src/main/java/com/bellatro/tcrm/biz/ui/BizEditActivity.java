/*
 * Builds and runs a screen that creates or edits one business record (Biz). Each dynamic form
 * definition becomes an input row. init reads the Intent and prepares mBiz, createType and a
 * snapshot of the starting values. initData builds the rows through switchItemView, and checkField
 * prefills them. Picker screens return through onActivityResult, which writes into mBiz, jsonMap
 * and the EditText held in nowEt. The save button validates every row in etList and copies its
 * value out. It then asks the server for a duplicate check in alreadyPrepared. goToSave persists
 * the record, and saveFollowRecord logs what changed against the snapshot.
 */
package com.bellatro.tcrm.biz.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.Constants;
import com.bellatro.tcrm.app.JTIntent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.app.SyncState;
import com.bellatro.tcrm.app.systemConfig.AppConfig;
import com.bellatro.tcrm.app.systemConfig.BizState;
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.biz.scenes.BizScene;
import com.bellatro.tcrm.biz.scenes.Dict;
import com.bellatro.tcrm.biz.scenes.FollowRecord;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.contacts.scenes.DynaForm;
import com.bellatro.tcrm.contacts.scenes.FieldItemDomain;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.contacts.ui.ChooseCustomerActivity;
import com.bellatro.tcrm.contacts.ui.SelectActivity;
import com.bellatro.tcrm.firm.scenes.Firm;
import com.bellatro.tcrm.firm.ui.ChooseFirmActivity;
import com.bellatro.tcrm.me.scenes.MeScene;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.permission.model.Department;
import com.bellatro.tcrm.permission.ui.ShareBizUserChooseActivity;
import com.bellatro.tcrm.product.scenes.Product;
import com.bellatro.tcrm.product.ui.ProductsChoiceActivity;
import com.bellatro.tcrm.utils.ComparatorUtil;
import com.bellatro.tcrm.utils.DisplayUtil;
import com.bellatro.tcrm.utils.GsonUtil;
import com.bellatro.tcrm.utils.HttpUtils;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.MobclickAgentUtils;
import com.bellatro.tcrm.utils.NumberUtils;
import com.bellatro.tcrm.utils.ShowDialogCallback;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.utils.ToastUtil;
import com.bellatro.tcrm.widget.CheckCustomerPop;
import com.bellatro.tcrm.widget.CustomerReportPop;
import com.bellatro.tcrm.widget.ShowTimePakerPop;
import com.umeng.socialize.utils.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CheckCustomerPop.CheckCusPopCallback so that the duplicate-check popup opened in
 * alreadyPrepared can call back into cancel() and submit(). Those two methods decide whether the
 * record is saved with its backup flag set.
 */
public class BizEditActivity extends BaseActivity implements CheckCustomerPop.CheckCusPopCallback {


    /**
     * init always starts with a SELF variant. choiceMember switches to the matching OTHER variant
     * once the user confirms handing the record to another member. save() then refuses either
     * OTHER variant without a network. The value is passed on to BizScene.saveBiz and to
     * saveToRemoteResponse.
     */
    public enum CreateType {
        CREATE_FOR_SELF, CREATE_FOR_OTHER, UPDATE_FOR_SELF, UPDATE_FOR_OTHER
    }

    /**
     * Request codes for the pickers launched from the rows' click handlers. onActivityResult
     * switches on these codes to decide where each result is written.
     */
    private static final int CHOICE_PRODUCT = 111;

    private static final int CHOICE_STATUS = 112;

    private static final int CHOICE_FIRM = 113;

    private static final int CHOICE_RELATECUS = 113;

    private static final int REQUEST_ID_BIZ_ADD = 0x01;


    /**
     * Extra keys read by SelectActivity: the DynaForm whose items are offered, and whether one
     * item (radio) or several (checkbox) may be chosen.
     */
    public static final String CHOOSE_DATA = "choose_data";
    public static final String IS_RADIO = "is_radio";

    private final static int REQUEST_ID_CHECKBOX = 8;
    private final static int REQUEST_ID_RADIO = 7;
    /**
     * Hint prefixes. Every hint is built as prefix + field label + the required suffix chosen in
     * switchItemView.
     */
    private static final String PLEASE_SELECT = "请选择";
    private static final String PLEASE_INPUT = "请输入";
    private static final int CHOICE_MEMBER = 100;
    private static final int CHOICE_CUSTOEMR = 110;
    public static final int REQUEST_CODE_CHOICE_MEMBER = 1;

    /**
     * Set once in init. Changed only by choiceMember after the user confirms a new charger.
     */
    private CreateType createType;

    private EditText mBizNameEdit;
    /**
     * Target of the most recent radio, checkbox, share-user or date picker. Each click handler
     * sets it before the picker opens, and the picker's result is later written into it by
     * onActivityResult or by the time picker callback.
     */
    private EditText nowEt;
    private EditText firmEt;
    private EditText customerEt;
    private Spinner tvActivity;
    private BizScene mScene;
    private Biz mBiz;
    private String mSource;
    private TextView mBizStateSp;
    private TextView mBizCustomersText;
    private List<BizState> mBizStates;
    private Account maccount;
    private TextView bizProduct;
    private EditText mBizPriceEdit;
    private ImageView mSwitchIv;
    private EditText mBizChargerText;
    private boolean isSwitch;
    private Member mMember;
    private LinearLayout contentLl;
    private Member userInfo;
    private MeScene scene;
    private ContactsScene mcontactSence;
    private List<Dict> dicts;
    private String firmId;
    private Context context;
    private EditText statusEt;
    /**
     * Filled only by setReleatedCustomers. Ids are appended with a comma between them, and the
     * value is cleared only when the customer list is empty.
     */
    private String mReleatedCustomerIds = "";
    /**
     * Snapshot fields captured in init before any edit. currentBiz stays null for a brand-new
     * record. saveFollowRecord compares these values with mBiz after a save to decide which change
     * records to write.
     */
    private Biz currentBiz;
    private String currentMember = "";
    private String currentRelateCustomer = "";
    private String customerId;
    private int currentStatus;
    private List<DynaForm> dynaForms;
    /**
     * Every input EditText in form order, each tagged with its DynaForm. onHeaderRightClick walks
     * this list to validate fields and copy their values out. Rows without an EditText are not in
     * it: the important switch, products, related customers and dividers.
     */
    private List<EditText> etList;
    private TextView relatedCusContentTv;
    private ImageView cusIv;
    private LinearLayout relatedCusContentLl;
    private ImageView iv;
    private LinearLayout productContentLl;
    private TextView productContentTv;
    private ShowTimePakerPop showTimerPop;
    /**
     * True when the Intent asks for a new record. Such a record hides the charger row, and save()
     * assigns it to the signed-in account.
     */
    private boolean isNew;

    private Map<String, String> valueMap;
    /**
     * Custom (status 1) field values keyed by field name. init seeds it from the Biz ext field
     * JSON. Picker results and saveCusField update it. onHeaderRightClick serialises it back into
     * the ext field.
     */
    private Map<String, Object> jsonMap = new HashMap<String, Object>();
    private SparseArray<BizState> bizStateArray;
    private boolean currentImport;
    /**
     * The current share selection. It is passed to ShareBizUserChooseActivity and replaced by that
     * screen's result. fillBaseField seeds member_list from the stored share ids and starts
     * dept_list empty.
     */
    private ArrayList<Member> member_list;
    private ArrayList<Department> dept_list;
    /**
     * Share user ids as loaded in init. saveFollowRecord writes a share record only when the saved
     * ids are non-empty and differ from this value.
     */
    private String shareUserIds = "";
    private EditText shareUserValueEt;
    private String shareUserNames = "";
    private String productLable;
    /**
     * Customer id preset by the caller. When it is non-empty, init adds that customer to a new Biz
     * and the related-customer row gets no click handler.
     */
    private String cusId;
    private String cusLable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Call order matters. init sets mBiz, createType and dicts. initView reads createType and
        // creates contentLl and the time picker. initData builds rows that rely on all of them.
        super.onCreate(savedInstanceState);
        context = this;
        scene = new MeScene(context);
        mcontactSence = ContactsScene.getInstance(this);
        etList = new ArrayList<EditText>();
        dynaForms = new ArrayList<DynaForm>();
        init();
        initView();
        initData();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.biz_edit;
    }

    private void initData() {
        // Loads the form definitions of kind 1 and sorts them with ComparatorUtil, so rows appear
        // in that order. The firmId row is never added. The uid (charger) row is skipped for new
        // records, because save() sets owner and charger from the signed-in account in that case.
        dynaForms.addAll(scene.queryDynaForm(1));
        Collections.sort(dynaForms, new ComparatorUtil());
        for (DynaForm d : dynaForms) {
            if (!"firmId".equals(d.getFieldName()) && !(isNew && "uid".equals(d.getFieldName())))
                contentLl.addView(switchItemView(d));
        }
    }

    /**
     * Inflates the row layout that matches the field's type and fieldName, wires its picker if it
     * has one, and prefills it through checkField. Several branches also keep their views in
     * activity fields (statusEt, mBizChargerText, firmEt, mBizPriceEdit, shareUserValueEt, and the
     * product and customer containers). onActivityResult and validate use those fields later.
     */
    private View switchItemView(final DynaForm fd) {
        View v = null;
        String required = "";
        // getIsEmpty() == 1 marks a required field, and both branches give it the same suffix. An
        // optional bizName gets its own suffix instead. The 25-character limit on bizName is
        // enforced separately in onHeaderRightClick.
        if (fd.getIsEmpty() == 1) {
            if ("bizName".equals(fd.getFieldName())) {
                required = "(必填)";
            } else {
                required = "(必填)";
            }
        } else {
            if ("bizName".equals(fd.getFieldName())) {
                required = "(少于25位)";
            }
        }
        switch (fd.getType()) {
            // default is written first, but Java still checks every case label. This plain text
            // row is used only for types that no case matches.
            default:
                v = View.inflate(context, R.layout.activity_edit_item_edittext, null);
                TextView tv = (TextView) v.findViewById(R.id.edit_title_tv);
                EditText et = (EditText) v.findViewById(R.id.edit_value_et);
                tv.setText(fd.getLabel());
                et.setTag(fd);
                checkField(et, fd);
                etList.add(et);
                et.setHint(PLEASE_INPUT + fd.getLabel() + required);
                et.getText();
                break;
            case Constants.FORM_TYPE_RADIO:
                // The important flag is a toggle image rather than an input, so it is not added to
                // etList. Each tap flips isSwitch and mBiz together, and save() copies isSwitch
                // into mBiz again before saving.
                if ("important".equals(fd.getFieldName())) {
                    v = View.inflate(context, R.layout.activity_biz_edit_impront, null);
                    TextView radioTitleTv = (TextView) v.findViewById(R.id.radio_title_tv);
                    radioTitleTv.setText(fd.getLabel());
                    mSwitchIv = (ImageView) v.findViewById(R.id.switch_iv);
                    isSwitch = mBiz.isImportant();
                    mSwitchIv.setImageResource(isSwitch ? R.drawable.open_icon : R.drawable.close_icon);
                    mSwitchIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isSwitch = !isSwitch;
                            mSwitchIv.setImageResource(isSwitch ? R.drawable.open_icon : R.drawable.close_icon);
                            mBiz.setImportant(isSwitch);
                            MobclickAgentUtils.onEvent(BizEditActivity.this, "Keyreminder", "重点提醒");
                        }
                    });
                } else if ("bizstateId".equals(fd.getFieldName())) {
                    v = View.inflate(context, R.layout.activity_edit_item_radio, null);
                    TextView radioTitleTv = (TextView) v.findViewById(R.id.radio_title_tv);
                    statusEt = (EditText) v.findViewById(R.id.radio_value_et);
                    radioTitleTv.setText(fd.getLabel());
                    statusEt.setHint(PLEASE_SELECT + fd.getLabel() + required);
                    statusEt.setTag(fd);
                    statusEt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the whole Biz so the status screen can see the current state.
                            // The chosen BizState comes back under CHOICE_STATUS.
                            Intent intent = new JTIntent(BizEditActivity.this, SelectBizStatusActivity.class);
                            intent.putExtra("bellatro.intent.action.BIZ_STATUS", mBiz);
                            intent.putExtra("bellatro.intent.extra.BIZ_EDIT_STATUS", "BizEditActivity");
                            startActivityForResult(intent, CHOICE_STATUS);
                        }
                    });
                    etList.add(statusEt);
                    checkField(statusEt, fd);
                } else if ("cids".equals(fd.getFieldName())) {
                    v = View.inflate(context, R.layout.activity_edit_item_product, null);
                    TextView relatedCusTitleTv = (TextView) v.findViewById(R.id.radio_title_tv);
                    relatedCusContentTv = (TextView) v.findViewById(R.id.textproduct_value_et);
                    relatedCusContentLl = (LinearLayout) v.findViewById(R.id.product_content_ll);
                    cusIv = (ImageView) v.findViewById(R.id.imageView1);
                    relatedCusTitleTv.setText(fd.getLabel());
                    cusLable = fd.getLabel();
                    // The customer chooser is attached only when no customer was preset through
                    // the Intent. It receives the firm id and the current customers. The row shows
                    // its list through addRelCus. This row holds no EditText, so it never enters
                    // etList and its value travels in mBiz.getCustomers().
                    if (TextUtils.isEmpty(cusId))
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                JTIntent intent = new JTIntent(BizEditActivity.this.context, ChooseCustomerActivity.class);
                                intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", slide_start_anim);
                                intent.putExtra("firmId", mBiz.getFirmId());
                                intent.putParcelableArrayListExtra("customers", mBiz.getCustomers());
                                startActivityForResult(intent, CHOICE_CUSTOEMR);
                            }
                        });
                    addRelCus();
                } else if ("uid".equals(fd.getFieldName())) {
                    v = View.inflate(context, R.layout.activity_edit_item_radio, null);
                    TextView radioTitleTv = (TextView) v.findViewById(R.id.radio_title_tv);
                    // The charger row hides its arrow and gets no click handler here. Its text is
                    // prefilled from mBiz.getCharger(). validate() then requires it and copies it
                    // back into mBiz.
                    mBizChargerText = (EditText) v.findViewById(R.id.radio_value_et);
                    ImageView arrow = (ImageView) v.findViewById(R.id.imageView1);
                    radioTitleTv.setText(fd.getLabel());
                    mBizChargerText.setHint(PLEASE_SELECT + fd.getLabel() + required);
                    mBizChargerText.setTag(fd);
                    arrow.setVisibility(View.GONE);
                    etList.add(mBizChargerText);
                    checkField(mBizChargerText, fd);
                } else if ("firmId".equals(fd.getFieldName())) {
                    v = View.inflate(context, R.layout.activity_edit_item_radio, null);
                    TextView radioTitleTv = (TextView) v.findViewById(R.id.radio_title_tv);
                    firmEt = (EditText) v.findViewById(R.id.radio_value_et);
                    radioTitleTv.setText(fd.getLabel());
                    firmEt.setHint(PLEASE_SELECT + fd.getLabel() + required);
                    firmEt.setTag(fd);
                    // The firm picker is attached only when no firm id came with the Intent. A
                    // preset firm is therefore fixed for this screen.
                    if (TextUtils.isEmpty(firmId)) {
                        firmEt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, ChooseFirmActivity.class);
                                startActivityForResult(intent, CHOICE_FIRM);
                            }
                        });
                    }
                    etList.add(firmEt);
                    checkField(firmEt, fd);
                } else {
                    v = View.inflate(context, R.layout.activity_edit_item_radio, null);
                    TextView radioTitleTv = (TextView) v.findViewById(R.id.radio_title_tv);
                    final EditText radioValueEt = (EditText) v.findViewById(R.id.radio_value_et);
                    // Market items come from the dictionary list loaded in init rather than from
                    // the form definition. They are written into fd as JSON before checkField
                    // runs, so initRadioType can map the stored market id to its label. For
                    // example, a dict {id 5, name N} becomes item {fieldId marketId, id 5, label
                    // N}.
                    if ("marketId".equals(fd.getFieldName())) {
                        List<FieldItemDomain> fids = new ArrayList<FieldItemDomain>();
                        for (Dict d : dicts) {
                            FieldItemDomain fid = new FieldItemDomain();
                            fid.setFieldId(fd.getFieldName());
                            fid.setId(d.id);
                            fid.setLabel(d.getName());
                            fids.add(fid);
                        }
                        fd.setFieldItems(GsonUtil.obj2json(fids));
                    }
                    radioTitleTv.setText(fd.getLabel());
                    radioValueEt.setHint(PLEASE_SELECT + fd.getLabel() + required);
                    radioValueEt.setTag(fd);
                    etList.add(radioValueEt);
                    checkField(radioValueEt, fd);
                    radioValueEt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // The DynaForm is read back from the view tag that was set above. The
                            // picker result is shown in this row because nowEt is pointed at it
                            // first.
                            final DynaForm fd = (DynaForm) v.getTag();
                            nowEt = radioValueEt;
                            Intent intent = new Intent(context, SelectActivity.class);
                            intent.putExtra(CHOOSE_DATA, fd);
                            intent.putExtra(IS_RADIO, true);
                            startActivityForResult(intent, REQUEST_ID_RADIO);
                        }
                    });
                }
                break;
            case Constants.FORM_TYPE_CHECKBOX:
                if ("productName".equals(fd.getFieldName())) {
                    v = View.inflate(context, R.layout.activity_edit_item_product, null);
                    TextView productTitleTv = (TextView) v.findViewById(R.id.radio_title_tv);
                    productContentTv = (TextView) v.findViewById(R.id.textproduct_value_et);
                    productContentLl = (LinearLayout) v.findViewById(R.id.product_content_ll);
                    iv = (ImageView) v.findViewById(R.id.imageView1);
                    productTitleTv.setText(fd.getLabel());
                    productLable = fd.getLabel();
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The current product list and the Biz are both sent, so the product
                            // screen can show the existing selection. The result returns under
                            // CHOICE_PRODUCT and is redrawn by addProduct.
                            JTIntent intent = new JTIntent(BizEditActivity.this.context, ProductsChoiceActivity.class);
                            intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", slide_start_anim);
                            if (mBiz.getProducts() != null)
                                intent.putExtra("bellatro.intent.extra.PRODUCT_ARRAY", mBiz.getProducts());
                            intent.putExtra("bellatro.intent.action.BIZ_FOLLOW_PRODUCT", mBiz);
                            startActivityForResult(intent, CHOICE_PRODUCT);
                        }
                    });
                    addProduct();
                } else if ("shareUser".equals(fd.getFieldName())) {
                    v = View.inflate(context, R.layout.activity_edit_item_checkbox, null);
                    TextView checkboxTitleTv = (TextView) v.findViewById(R.id.checkbox_title_tv);
                    shareUserValueEt = (EditText) v.findViewById(R.id.checkbox_value_et);
                    checkboxTitleTv.setText(fd.getLabel());
                    shareUserValueEt.setHint(PLEASE_SELECT + fd.getLabel() + required);
                    shareUserValueEt.setTag(fd);
                    etList.add(shareUserValueEt);
                    checkField(shareUserValueEt, fd);
                    shareUserValueEt.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                            // Sends the current member and department selections so the chooser
                            // opens with them. The result comes back under
                            // REQUEST_CODE_CHOICE_MEMBER and is applied by setShareUser.
                            nowEt = shareUserValueEt;
                            Intent intent = new Intent(context, ShareBizUserChooseActivity.class);
                            intent.putParcelableArrayListExtra("extra_member_array", member_list);
                            intent.putParcelableArrayListExtra("extra_dept_array", dept_list);
                            startSlideUpActivityResult(intent, REQUEST_CODE_CHOICE_MEMBER);
                        }
                    });

                } else {
                    v = View.inflate(context, R.layout.activity_edit_item_checkbox, null);
                    TextView checkboxTitleTv = (TextView) v.findViewById(R.id.checkbox_title_tv);
                    final EditText checkboxValueEt = (EditText) v.findViewById(R.id.checkbox_value_et);
                    checkboxTitleTv.setText(fd.getLabel());
                    checkboxValueEt.setHint(PLEASE_SELECT + fd.getLabel() + required);
                    checkboxValueEt.setTag(fd);
                    etList.add(checkboxValueEt);
                    checkField(checkboxValueEt, fd);
                    checkboxValueEt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            final DynaForm fd = (DynaForm) v.getTag();
                            nowEt = checkboxValueEt;
                            Intent intent = new Intent(context, SelectActivity.class);
                            intent.putExtra(CHOOSE_DATA, fd);
                            intent.putExtra(IS_RADIO, false);
                            startActivityForResult(intent, REQUEST_ID_CHECKBOX);
                        }
                    });

                }
                break;
            case Constants.FORM_TYPE_TEXTAREA:
                v = View.inflate(context, R.layout.activity_edit_item_text_area, null);
                TextView textAreaTitletv = (TextView) v.findViewById(R.id.textarea_title_tv);
                EditText textAreaTitleEt = (EditText) v.findViewById(R.id.textarea_value_et);
                textAreaTitletv.setText(fd.getLabel());
                textAreaTitleEt.setHint(PLEASE_INPUT + fd.getLabel() + required);
                textAreaTitleEt.setTag(fd);
                checkField(textAreaTitleEt, fd);
                etList.add(textAreaTitleEt);
                textAreaTitleEt.getText();
                break;
            case Constants.FORM_TYPE_INT:
                v = View.inflate(context, R.layout.activity_edit_item_int, null);
                TextView intTitletv = (TextView) v.findViewById(R.id.int_title_tv);
                EditText intTitleEt = (EditText) v.findViewById(R.id.int_value_et);
                intTitletv.setText(fd.getLabel());
                intTitleEt.setHint(PLEASE_INPUT + fd.getLabel() + required);
                intTitleEt.setTag(fd);
                checkField(intTitleEt, fd);
                etList.add(intTitleEt);
                intTitleEt.getText();
                break;
            case Constants.FORM_TYPE_NUM:
                if ("bizMoney".equals(fd.getFieldName())) {
                    v = View.inflate(context, R.layout.activity_edit_item_num, null);
                    TextView numTitletv = (TextView) v.findViewById(R.id.num_title_tv);
                    mBizPriceEdit = (EditText) v.findViewById(R.id.num_value_et);
                    numTitletv.setText(fd.getLabel());
                    mBizPriceEdit.setHint(PLEASE_INPUT + fd.getLabel() + required);
                    mBizPriceEdit.setTag(fd);
                    View numYuanTv = v.findViewById(R.id.num_yuan_tv);
                    numYuanTv.setVisibility(View.VISIBLE);
                    // Money field that limits input to two decimal places. It is the only row
                    // whose EditText is kept in mBizPriceEdit.
                    mBizPriceEdit.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // keep at most two digits after the decimal point
                            final String temp = mBizPriceEdit.getText().toString();
                            // Returns when there is no dot (-1) or when the dot is the first
                            // character (0).
                            int posDot = temp.indexOf(".");
                            if (posDot <= 0) return;
                            // Trims extra decimals one character at a time. For "12.345", posDot
                            // is 2 and 6 - 2 - 1 = 3, which is more than 2, so delete(5, 6)
                            // removes the final "5" and leaves "12.34". Deleting from the Editable
                            // fires this watcher again, so a longer pasted fraction is cut down
                            // one character per call until two decimals remain.
                            if (temp.length() - posDot - 1 > 2) {
                                mBizPriceEdit.getText().delete(posDot + 3, posDot + 4);
                            }
                        }
                    });
                    EditText numTitleEt = mBizPriceEdit;
                    etList.add(numTitleEt);
                    checkField(numTitleEt, fd);

                } else {
                    v = View.inflate(context, R.layout.activity_edit_item_num, null);
                    TextView numTitletv = (TextView) v.findViewById(R.id.num_title_tv);
                    EditText numTitleEt = (EditText) v.findViewById(R.id.num_value_et);
                    numTitletv.setText(fd.getLabel());
                    numTitleEt.setHint(PLEASE_INPUT + fd.getLabel() + required);
                    numTitleEt.setTag(fd);
                    checkField(numTitleEt, fd);
                    etList.add(numTitleEt);
                }
                break;
            case Constants.FORM_TYPE_DATE:
                v = View.inflate(context, R.layout.activity_edit_item_date, null);
                TextView dateTitleTv = (TextView) v.findViewById(R.id.date_title_tv);
                final EditText dateValueEt = (EditText) v.findViewById(R.id.date_value_et);
                dateTitleTv.setText(fd.getLabel());
                dateValueEt.setHint(PLEASE_SELECT + fd.getLabel() + required);
                dateValueEt.setTag(fd);
                checkField(dateValueEt, fd);
                etList.add(dateValueEt);
                // Points nowEt at this row before showing the shared time picker. The picker's
                // callback in initView writes the chosen date into nowEt.
                dateValueEt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        nowEt = dateValueEt;
                        showTimerPop.show();
                    }
                });
                break;
            case Constants.FORM_TYPE_DIVIDER:
                // A divider has no EditText and no tag, so it takes part in neither validation nor
                // saving.
                v = View.inflate(context, R.layout.activity_edit_item_divider, null);
                break;
            case Constants.FORM_TYPE_PHONE:
                v = View.inflate(context, R.layout.activity_edit_item_phone, null);
                TextView phoneTitletv = (TextView) v.findViewById(R.id.phone_title_tv);
                EditText phoneTitleEt = (EditText) v.findViewById(R.id.phone_value_et);
                phoneTitletv.setText(fd.getLabel());
                phoneTitleEt.setHint(PLEASE_INPUT + fd.getLabel() + required);
                phoneTitleEt.setTag(fd);
                checkField(phoneTitleEt, fd);
                etList.add(phoneTitleEt);
                phoneTitleEt.getText();
                break;
        }
        return v;
    }

    /**
     * Shows the placeholder text and arrow when there are no products, and the product list
     * otherwise. It then rebuilds the list from mBiz.getProducts(). It runs when the row is built
     * and again after the product picker returns.
     */
    private void addProduct() {
        if (mBiz.getProducts() == null || mBiz.getProducts().size() <= 0) {
            productContentTv.setVisibility(View.VISIBLE);
            iv.setVisibility(View.VISIBLE);
            productContentTv.setText("请选择" + productLable);
            productContentLl.setVisibility(View.GONE);
        } else {
            productContentTv.setVisibility(View.GONE);
            productContentLl.setVisibility(View.VISIBLE);
            iv.setVisibility(View.GONE);
        }

        if (mBiz.getProducts() == null)

            return;
        if (productContentLl == null) return;
        productContentLl.removeAllViews();
        int s = mBiz.getProducts().size();
        for (int i = 0; i < s; i++) {
            Product p = mBiz.getProducts().get(i);
            View itemView = View.inflate(context, R.layout.biz_product_contain_item, null);
            TextView nameTv = (TextView) itemView.findViewById(R.id.product_name_tv);
            TextView countTv = (TextView) itemView.findViewById(R.id.product_count_tv);
            TextView tvMoney = (TextView) itemView.findViewById(R.id.tv_product_money);
            nameTv.setText(p.getName());
            // Quantity and money are shown only when they are positive. Money is formatted by
            // NumberUtils.toThousandString, followed by the unit text.
            if (p.getSize() > 0)
                countTv.setText("x" + p.getSize());
            if (p.getMoney() > 0) tvMoney.setText(NumberUtils.toThousandString(p.getMoney()) + "元");

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(45));
            productContentLl.addView(itemView, param);

            // A 1px separator goes between rows but not after the last one. For example, three
            // products give three 45dp rows and two lines.
            if (i != s - 1) {
                View line = new View(context);
                line.setBackgroundColor(getResources().getColor(R.color.app_bgcolor));
                LinearLayout.LayoutParams line_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                productContentLl.addView(line, line_param);
            }
        }

        Logger.e("wen", productContentLl.getHeight() + "-----");
    }

    /**
     * Mirrors addProduct for related customers. It switches between the placeholder and the list,
     * then redraws one row per customer with the full name and job. It runs when the row is built
     * and after the customer chooser returns.
     */
    private void addRelCus() {
        if (mBiz.getCustomers() == null || mBiz.getCustomers().size() <= 0) {
            relatedCusContentTv.setVisibility(View.VISIBLE);
            cusIv.setVisibility(View.VISIBLE);
            relatedCusContentTv.setText("请选择" + cusLable);
            relatedCusContentLl.setVisibility(View.GONE);
        } else {
            relatedCusContentTv.setVisibility(View.GONE);
            relatedCusContentLl.setVisibility(View.VISIBLE);
            cusIv.setVisibility(View.GONE);
        }
        if (mBiz.getCustomers() == null) return;
        if (relatedCusContentLl == null) return;
        relatedCusContentLl.removeAllViews();
        int s = mBiz.getCustomers().size();
        for (int i = 0; i < s; i++) {
            Customer c = mBiz.getCustomers().get(i);
            View itemView = View.inflate(context, R.layout.activity_edit_item_product_count, null);
            TextView nameTv = (TextView) itemView.findViewById(R.id.product_name_tv);
            TextView countTv = (TextView) itemView.findViewById(R.id.product_count_tv);
            // A null entry still gets an empty row, which keeps the row count equal to the list
            // size.
            if (c != null) {
                nameTv.setSingleLine(true);
                nameTv.setEllipsize(TextUtils.TruncateAt.END);
                nameTv.setText(c.getFullName());
                countTv.setText(c.getJob());
            }
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(45));
            relatedCusContentLl.addView(itemView, param);

            if (i != s - 1) {
                View line = new View(context);
                line.setBackgroundColor(getResources().getColor(R.color.app_bgcolor));
                LinearLayout.LayoutParams line_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                relatedCusContentLl.addView(line, line_param);
            }
        }

        Logger.e("wen", relatedCusContentLl.getHeight() + "-----");
    }




    /**
     * Fills a built-in (status 0) field from the matching Biz property. Some branches have empty
     * bodies because their values are drawn elsewhere, such as products in addProduct. A field
     * name that matches no branch leaves the field empty.
     */
    private void fillBaseField(EditText et, DynaForm df) {
        if ("bizName".equals(df.getFieldName())) {
            et.setText(mBiz.getName());
        } else if ("bizMoney".equals(df.getFieldName())) {
            et.setText(mBiz.getPrice());

        } else if ("bizstateId".equals(df.getFieldName())) {
            // Walks every status, and each match overwrites the text, so the last state whose code
            // equals the Biz state wins. statusEt is the same EditText that is passed in for this
            // field.
            for (BizState bs : mBizStates) {
                if (bs.getCode() == mBiz.getBizState()) {
                    statusEt.setText(bs.getName());
                }
            }
        } else if ("uid".equals(df.getFieldName())) {
            et.setText(mBiz.getCharger());
        } else if ("cids".equals(df.getFieldName())) {
            List<Customer> cs = mBiz.getCustomers();
            if (cs != null && cs.size() > 0) {
                et.setText(cs.get(0).chineseName);
            }
        } else if ("marketId".equals(df.getFieldName())) {
            initRadioType(df.getFieldItems(), et);
        } else if ("productName".equals(df.getFieldName())) {
        } else if ("firmId".equals(df.getFieldName())) {
            firmEt.setText(mBiz.getFirmName());
        } else if ("shareUser".equals(df.getFieldName())) {
            // Splits the stored comma-separated ids and queries those members. It refills
            // member_list and clears dept_list so the share chooser opens with them selected. It
            // shows their names joined by commas: members A and B give "A,B". shareUserNames keeps
            // the same text for the share follow record.
            if (!TextUtils.isEmpty(mBiz.getShareUserIds())) {
                String[] shareUids = mBiz.getShareUserIds().split(",");
                List<Member> members = mcontactSence.queryMemberByIds(shareUids);
                if (member_list == null)
                    member_list = new ArrayList<Member>();
                member_list.clear();
                member_list.addAll(members);
                if (dept_list == null)
                    dept_list = new ArrayList<Department>();
                dept_list.clear();
                String names = "";
                for (Member m : members) {
                    names += m.getName() + ",";
                }
                if (names.length() > 0)
                    names = names.substring(0, names.length() - 1);
                shareUserNames = names;
                et.setText(names);
            }
        }
    }


    /**
     * Fills a custom (status 1) field from jsonMap and does nothing when the key is absent. For
     * radio and checkbox fields the stored value is a comma-separated list of item ids, which is
     * mapped back to labels. Other types show the stored value as text.
     */
    private void fillCusField(EditText ctv, DynaForm df) {
        if (jsonMap == null || !jsonMap.containsKey(df.getFieldName())) return;
        if (Constants.FORM_TYPE_RADIO == df.getType() || Constants.FORM_TYPE_CHECKBOX == df.getType()) {
            if (!StringUtils.isEmpty(df.getFieldItems())) {
                Gson gs = new Gson();
                Type type = new TypeToken<List<FieldItemDomain>>() {
                }.getType();
                List<FieldItemDomain> fids = gs.fromJson(df.getFieldItems(), type);

                String value = jsonMap.get(df.getFieldName()).toString();
                String[] vs;
                String names = "";
                if (fids != null && value != null) {
                    vs = value.split(",");
                    // Labels follow the order of the item list, not the order of the stored ids.
                    // With items [a: Red, b: Blue] and value "b,a", the field shows "Red,Blue".
                    // Unknown ids are skipped.
                    for (FieldItemDomain f : fids) {
                        for (String s : vs)
                            if (s.equals(f.getId()))
                                names += f.getLabel() + ",";
                    }
                }
                if (names.length() > 0)
                    ctv.setText(names.substring(0, names.length() - 1));
            }
        } else {
            ctv.setText(jsonMap.get(df.getFieldName()).toString());
        }
    }

    /**
     * Dispatches on where the value lives: status 0 is a Biz property and status 1 is an entry in
     * jsonMap. Any other status leaves the field empty.
     */
    private void checkField(EditText ctv, DynaForm fd) {
        if (fd.getStatus() == 0) {
            fillBaseField(ctv, fd);
        } else if (fd.getStatus() == 1) {
            fillCusField(ctv, fd);
        }
    }


    /**
     * Parses the field's item JSON and shows the label of the item whose id equals the Biz market
     * id. If several items match, the last one wins. With no match, the text is left unchanged.
     */
    private void initRadioType(String fieldItems, EditText dtv) {
        if (!StringUtils.isEmpty(fieldItems)) {
            Gson gs = new Gson();
            Type type = new TypeToken<List<FieldItemDomain>>() {
            }.getType();
            List<FieldItemDomain> fids = gs.fromJson(fieldItems, type);

            FieldItemDomain fid = null;
            if (fids != null)
                for (FieldItemDomain f : fids) {
                    if (f.getId().equals(mBiz.getMarketId()))
                        fid = f;
                }
            if (fid != null)
                dtv.setText(fid.getLabel());

        }

    }


    /**
     * Reads the Intent, prepares mBiz and createType, and captures the snapshot that
     * saveFollowRecord compares against. It also loads the status list, the user info and the
     * dictionaries that the rows use later.
     */
    private void init() {
        mScene = new BizScene(this);
        maccount = Account.getAccount(this);
        mBizStates = AppConfig.getInstance(this).getBizStates();
        MeScene meScene = new MeScene(this);
        userInfo = meScene.getUseryInfo();
        dicts = meScene.queryAllDict();
        Intent intent = getIntent();
        mSource = intent.getStringExtra("bellatro.intent.extra.SOURCE");
        mBiz = intent.getParcelableExtra("bellatro.intent.extra.BIZ_DATA");
        firmId = intent.getStringExtra("firmId");
        cusId = intent.getStringExtra("cusId");
        Logger.e("wen", firmId + "--" + cusId);
        isNew = intent.getBooleanExtra("bellatro.intent.extra.IS_NEW", false);

        bizStateArray = AppConfig.getInstance(this).getBizStateSparaseArray();
        // A passed-in Biz with an id is either edited in place or, with the IS_NEW flag, used as a
        // template. A template gets a fresh id, fresh creation and update times and the current
        // user as owner. Only the edit case sets currentBiz.
        if (mBiz != null && !TextUtils.isEmpty(mBiz.id)) {
            if (!isNew) {
                currentBiz = mBiz;
                createType = CreateType.UPDATE_FOR_SELF;
            } else {
                createType = CreateType.CREATE_FOR_SELF;
                mBiz.id = StringUtils.getUUID();
                mBiz.syncState = SyncState.Add.getRemark();
                mBiz.uid = Account.getAccount(this).getUid();
                mBiz.createTime = mBiz.updateTime = System.currentTimeMillis();
            }
            // Snapshot of related customers: full names joined with spaces, plus the first
            // customer's id. The id later becomes destId of the related-customer follow record.
            List<Customer> customers = mBiz.getCustomers();
            String names = "";
            if (customers != null && customers.size() > 0) {
                for (Customer customer : customers) {
                    names += customer.getFullName() + " ";
                }
                customerId = customers.get(0).id;
            }
            currentRelateCustomer = names.trim();
            currentStatus = mBiz.getBizState();
            currentMember = mBiz.uid;
            currentImport = mBiz.isImportant();
            shareUserIds = mBiz.getShareUserIds();
            // Runs after both sub-cases, so syncState ends as the update remark here whichever
            // sub-case ran.
            mBiz.syncState = SyncState.Update.getRemark();
            // The ext field holds custom field values as a JSON object of strings. It is copied
            // into jsonMap only when it parses to a non-null map.
            valueMap = new Gson().fromJson(mBiz.getExtField(), new TypeToken<Map<String, String>>() {
            }.getType());
            if (valueMap != null) jsonMap.putAll(valueMap);
        } else {
            // No usable Biz was passed in, so a fresh one is made with a new id, the add sync
            // state, the signed-in user as owner and the current time.
            mBiz = new Biz();
            mBiz.id = StringUtils.getUUID();
            mBiz.syncState = SyncState.Add.getRemark();
            mBiz.uid = Account.getAccount(this).getUid();
            mBiz.createTime = mBiz.updateTime = System.currentTimeMillis();
            if (!TextUtils.isEmpty(firmId)) {
                // A preset firm id also fixes the firm name from the local firm record.
                Firm firm = mcontactSence.queryFirmById(firmId);
                mBiz.setFirmId(firmId);
                mBiz.setFirmName(firm.getCompanyName());
            }
            // The preset customer is added only when it is found and has a full name. The customer
            // list is created if the Biz has none yet.
            Customer c = mcontactSence.queryCustomersById(cusId);
            if (c != null && !TextUtils.isEmpty(c.getFullName()))
                if (mBiz.getCustomers() != null) {
                    mBiz.getCustomers().add(c);
                } else {
                    ArrayList<Customer> cs = new ArrayList<Customer>();
                    cs.add(c);
                    mBiz.setCustomers(cs);
                }
            // For a non-new record, setting currentBiz stops saveFollowRecord from writing a
            // new-business record.
            if (!isNew) {
                currentBiz = mBiz;
                createType = CreateType.UPDATE_FOR_SELF;
            } else {
                createType = CreateType.CREATE_FOR_SELF;
            }
            // The charger name comes from the member matching the owner uid, when one is found.
            Member member = mScene.getMemberById(mBiz.uid);
            if (member != null) {
                mBiz.setCharger(member.getName());
            }
        }
    }

    private void initView() {
        setHeaderLeftButtonAsBack();
        setHeaderRightButton(R.string.save_button);
        contentLl = (LinearLayout) findViewById(R.id.content_ll);
        // The shared date picker always writes into nowEt, which the date row's click handler sets
        // just before showing it.
        showTimerPop = new ShowTimePakerPop(this, new ShowTimePakerPop.TimeListener() {

            @Override
            public void onShowTime(String date) {
                nowEt.setText(date);
            }
        });

        // Only SELF variants can exist at this point, because choiceMember has not run yet.
        if (createType == CreateType.CREATE_FOR_SELF) {
            setHeaderTitle(R.string.new_biz);
        } else if (createType == CreateType.UPDATE_FOR_SELF) {
            setHeaderTitle(R.string.title_edit_biz);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from cancelled pickers are ignored, so the field and the Biz keep their earlier
        // values.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ID_CHECKBOX:
                    // Joins the chosen items' labels for display and their ids for storage. For
                    // items A (id 3) and B (id 7), the row shows "A,B" and jsonMap stores "3,7"
                    // under the field name. An empty choice clears both.
                    DynaForm df = data.getParcelableExtra("df");
                    String lables = "";
                    String ids = "";
                    List<FieldItemDomain> fids = data.getParcelableArrayListExtra("dfItems");
                    for (FieldItemDomain f : fids) {
                        lables += f.getLabel() + ",";
                        ids += f.getId() + ",";
                    }
                    nowEt.setText(lables.length() > 0 ? lables.substring(0, lables.lastIndexOf(",")) : "");
                    jsonMap.put(df.getFieldName(), ids.length() > 0 ? ids.substring(0, ids.lastIndexOf(",")) : "");
                    break;
                case REQUEST_ID_RADIO:
                    df = data.getParcelableExtra("df");
                    FieldItemDomain fid = data.getParcelableExtra("dfItem");
                    // A market choice is stored on the Biz itself. Any other radio choice is
                    // stored in jsonMap by field name. The label goes into the row either way.
                    if ("marketId".equals(fid.getFieldId())) {
                        mBiz.setMarketId(fid.getId());
                    } else {
                        jsonMap.put(df.getFieldName(), fid.getId());
                    }
                    nowEt.setText(fid.getLabel());
                    break;

                case REQUEST_CODE_CHOICE_MEMBER: {
                    // Hides the soft keyboard one second after the share chooser returns, using
                    // the window token of whatever view then has focus. If no view is focused,
                    // nothing happens.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            View focus = getCurrentFocus();
                            if (focus != null)
                                getHelper().getInputMethodManager().hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }, 1000);
                    member_list = data.getParcelableArrayListExtra("extra_member_array");
                    dept_list = data.getParcelableArrayListExtra("extra_dept_array");
                    setShareUser();
                    break;
                }
                case CHOICE_MEMBER: {
                    choiceMember(data);
                    break;
                }
                case CHOICE_CUSTOEMR:
                    // Replaces the related customers and stores their ids comma-joined. For
                    // example, customers with ids 1 and 2 give cids "1,2".
                    ArrayList<Customer> customers = data.getParcelableArrayListExtra("bellatro.intent.extra.CONTACT_ARRAY");
                    mBiz.setCustomers(customers);
                    String cids = "";
                    if (customers != null && !customers.isEmpty()) {
                        for (int i = 0; i < customers.size(); i++) {
                            cids += customers.get(i).id + (i == customers.size() - 1 ? "" : ",");
                        }
                    }

                    mBiz.setCids(cids);
                    Logger.d("juno", "biz =  " + mBiz + ",customers = " + customers);
                    // Collects each distinct firm of the chosen customers. Customers in firms F1,
                    // F1 and F2 give firmIds "F1,F2". A missing firm name is looked up locally. If
                    // that lookup finds nothing, the id is still added but the name is not, so the
                    // two lists can differ in length.
                    String firmIds = "";
                    String names = "";
                    List<String> emtIds = new ArrayList<String>();
                    for (Customer c : customers) {
                        if (!TextUtils.isEmpty(c.firmId) && !(emtIds.contains(c.firmId))) {
                            if (TextUtils.isEmpty(c.firmName)) {
                                Firm f = mcontactSence.queryFirmById(c.firmId);
                                if (f != null && !TextUtils.isEmpty(f.id)) {
                                    c.firmName = f.getCompanyName();
                                    names += c.firmName + ",";
                                }
                            } else {
                                names += c.firmName + ",";
                            }
                            firmIds += c.firmId + ",";
                            emtIds.add(c.firmId);
                        }
                    }
                    if (!TextUtils.isEmpty(firmIds)) {
                        firmIds = firmIds.substring(0, firmIds.length() - 1);
                    }
                    if (!TextUtils.isEmpty(names)) {
                        names = names.substring(0, names.length() - 1);
                    }

                    mBiz.setFirmIds(firmIds);
                    mBiz.setFirmNames(names);

                    addRelCus();
                    break;
                case CHOICE_PRODUCT:
                    ArrayList<Product> products = data.getParcelableArrayListExtra("bellatro.intent.extra.PRODUCT_ARRAY");
                    mBiz.setProducts(products);

                    Logger.d("juno", "biz =  " + mBiz + ",products = " + products);

                    addProduct();
                    if (iv != null) iv.setVisibility(View.GONE);
                    break;

                // Old state is recorded for the change: when the record had no state yet
                // (currentStatus <= 0), the old state is set to the new code. Otherwise it is the
                // state captured in init.
                case CHOICE_STATUS:
                    BizState bizState = (BizState) data.getParcelableExtra("bizState");
                    if (statusEt != null) statusEt.setText(bizState.getName());
                    if (currentStatus <= 0)
                        mBiz.setOldbizState(bizState.getCode());
                    else
                        mBiz.setOldbizState(currentStatus);
                    mBiz.setBizState(bizState.getCode());
                    break;
                case CHOICE_FIRM:
                    // The firm's id and company name go into the Biz and its name is shown in the
                    // firm row. A null result changes nothing.
                    Firm firm = (Firm) data.getParcelableExtra("firm");
                    if (firm != null) {
                        mBiz.setFirmId(firm.id);
                        mBiz.setFirmName(firm.getCompanyName());
                        firmEt.setText(firm.getCompanyName());
                    }
                    break;
            }
        }
    }

    /**
     * Writes the share selection into mBiz, shareUserNames and the share row. Members with ids u1
     * and u2 named A and B give ids "u1,u2" and the text "A,B". Departments in dept_list are not
     * written here. An empty or null selection clears all three.
     */
    private void setShareUser() {
        if (member_list != null && member_list.size() > 0) {
            String selectedUids = "";
            String selectedNames = "";
            for (int i = 0; i < member_list.size(); i++) {
                Member m = member_list.get(i);
                selectedUids += m.id + ",";
                selectedNames += m.getName() + ",";
            }
            selectedUids = selectedUids.substring(0, selectedUids.length() - 1);
            selectedNames = selectedNames.substring(0, selectedNames.length() - 1);
            shareUserNames = selectedNames;
            mBiz.setShareUserIds(selectedUids);
            shareUserValueEt.setText(selectedNames);
        } else {
            shareUserNames = "";
            mBiz.setShareUserIds("");
            shareUserValueEt.setText("");
        }
    }

    /**
     * Handles a charger choice. Only a member different from the current owner triggers a
     * confirmation dialog, and nothing changes unless the user confirms.
     */
    private void choiceMember(Intent data) {

        // Only the first returned member is used. If the list is empty or missing, mMember keeps
        // any earlier choice.
        List<Member> ms = data.getParcelableArrayListExtra("extra_member_array");
        if (ms != null && ms.size() != 0) {
            mMember = ms.get(0);
        }
        if (mMember != null) {
            final String name = mMember.getFullName();
            if (!mMember.id.equals(mBiz.uid)) {
                String message = getString(R.string.biz_transform_to, name);
                String positiveBtn = getString(R.string.confirm);
                String negativeBtn = getString(R.string.cancel);
                getHelper().showDialog(null, message, positiveBtn, negativeBtn, new ShowDialogCallback() {

                    @Override
                    public void callback(boolean state) {
                        if (state) {
                            if (mBizChargerText != null) mBizChargerText.setText(name);
                            // Confirming moves the record to the OTHER variant of createType. When
                            // editing, it also sets the delete sync state. After this, save()
                            // requires a network connection.
                            if (createType == CreateType.CREATE_FOR_SELF)
                                createType = CreateType.CREATE_FOR_OTHER;
                            else if (createType == CreateType.UPDATE_FOR_SELF) {
                                createType = CreateType.UPDATE_FOR_OTHER;
                                mBiz.syncState = SyncState.Delete.getRemark();
                            }
                            mBiz.setCharger(mMember.getFullName());
                            mBiz.uid = mMember.id;
                            // The new charger is removed from the share list so they are not also
                            // a share user. The share field and the Biz share ids are then
                            // refreshed, and the loop stops after the first match.
                            if (member_list != null && member_list.size() > 0) {
                                for (int i = 0; i < member_list.size(); i++) {
                                    if (member_list.get(i).id.equals(mMember.id)) {
                                        member_list.remove(i);
                                        setShareUser();
                                        break;
                                    }
                                }
                            }

                        }
                    }
                });
            }
        }
    }

    /**
     * Save button handler. It shows the loading dialog, then validates and collects every row
     * before save() runs.
     */
    @Override
    protected void onHeaderRightClick() {
        getHelper().showSimpleLoadDialog();

        // Walks the fields in form order and stops at the first required field that is empty, or
        // at a bizName longer than 25 characters. It hides the dialog and shows a toast. Fields
        // before the failing one have already been copied into mBiz and jsonMap by then.
        for (EditText et : etList) {
            DynaForm df = (DynaForm) et.getTag();
            if (df.getIsEmpty() == 1 && TextUtils.isEmpty(et.getText().toString())) {
                getHelper().dismissSimpleLoadDialog();
                ToastUtil.makeText(context, df.getLabel() + "不能为空");
                return;
            } else if ("bizName".equals(df.getFieldName()) && et.getText().toString().length() > 25) {
                getHelper().dismissSimpleLoadDialog();
                ToastUtil.makeText(context, "业务名称长度应小于25个字符");
                return;
            }
            Logger.d("juno", "status = " + df.status + ",name = " + df.getLabel());
            if (df.getStatus() == 0) {
                saveBaseField(df, et);
            } else if (df.getStatus() == 1) {
                saveCusField(df, et);
            }
        }
        // Custom values are serialised only after every row has been copied, so the ext field
        // holds the full set.
        mBiz.setExtField(GsonUtil.obj2json(jsonMap));
        save();
    }

    /**
     * Only name, money and charger are copied from text. Status, customers, market and products
     * are written into mBiz directly by their pickers.
     */
    private void saveBaseField(DynaForm df, EditText et) {
        if ("bizName".equals(df.getFieldName())) {
            mBiz.setName(et.getText().toString());
        } else if ("bizMoney".equals(df.getFieldName())) {
            mBiz.setPrice(et.getText().toString());
        } else if ("bizstateId".equals(df.getFieldName())) {
        } else if ("uid".equals(df.getFieldName())) {
            mBiz.setCharger(et.getText().toString());
        } else if ("cids".equals(df.getFieldName())) {

        } else if ("marketId".equals(df.getFieldName())) {
        } else if ("productName".equals(df.getFieldName())) {
        }
    }

    /**
     * Copies a custom field's text into jsonMap. Radio and checkbox rows show labels, while their
     * ids were already stored by onActivityResult, so they are skipped here.
     */
    private void saveCusField(DynaForm df, EditText et) {
        if (et == null) return;
        Logger.d("juno", "status = " + df.status + ",name = " + df.getLabel() + ",et = " + et.getText());
        Editable str = et.getText();
        switch (df.getType()) {
            case Constants.FORM_TYPE_RADIO:
                break;
            case Constants.FORM_TYPE_CHECKBOX:
                break;
            default:
                if (str != null)
                    jsonMap.put(df.getFieldName(), str.toString());
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishWithSlide();
    }

    /**
     * Runs after all rows are collected. It checks the charger, refuses to assign the record to
     * another member without a network, and then starts the server duplicate check.
     */
    private void save() {
        if (!validate()) {
            getHelper().dismissSimpleLoadDialog();
            return;
        }

        if ((createType == CreateType.CREATE_FOR_OTHER || createType == CreateType.UPDATE_FOR_OTHER)
                && !HttpUtils.isNetworkAvaiable(this)) {
            getHelper().dismissSimpleLoadDialog();
            Toast.makeText(this, R.string.biz_assign_only_net, Toast.LENGTH_SHORT).show();
        } else {
            // The save button stays disabled while the check and the save run. It is re-enabled on
            // failure or when the request finishes.
            setOnHeadRightClickEnable(false);

            mBiz.setImportant(isSwitch);

            // New records always end up owned and charged to the signed-in account, whatever the
            // rows held.
            if (isNew) {
                mBiz.uid = Account.getAccount(context).getUid();
                mBiz.setCharger(Account.getAccount(context).getName());
            }

            alreadyPrepared();
        }
    }

    /**
     * Persists mBiz through BizScene and reports the outcome. saveBiz returns a success flag
     * directly, and the server reply arrives later in BizEditHttpCallback.
     */
    private void goToSave() {
        boolean success = mScene.saveBiz(mBiz, new BizEditHttpCallback(), createType, null);
        if (success) {
            getHelper().dismissSimpleLoadDialog();
            Toast.makeText(this, R.string.biz_save_success, Toast.LENGTH_SHORT).show();
            // Follow records are written only after a successful save. The saved Biz is returned
            // to the caller in the result Intent under the same key it was read from.
            saveFollowRecord();
            Intent intent = getIntent();
            intent.putExtra("bellatro.intent.extra.BIZ_DATA", mBiz);
            setResult(RESULT_OK, intent);
            finishWithSlide();
        } else {
            setOnHeadRightClickEnable(true);
            getHelper().dismissSimpleLoadDialog();
            Toast.makeText(this, R.string.biz_save_failure, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the server whether this Biz duplicates an existing one before saving. The reply's state
     * decides whether to save at once or to show a popup whose callbacks are cancel() and
     * submit().
     */
    private void alreadyPrepared() {
        mScene.getCheckBusiness(mBiz, new BaseHttpCallBack(context) {
            @Override
            public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
                super.onHttpSuccess(requestId, responseContent);
                getHelper().dismissSimpleLoadDialog();


                HttpResponseStringInfo infoData = (HttpResponseStringInfo) responseContent;
                String data = infoData.getData();
                // Expects a retCode of 1 and JSON data holding "state" and "result". When "state"
                // is absent, repeatDate stays 0, so the record is saved without a popup. Other
                // retCodes or null data lead to no action here.
                if (infoData.getRetCode() == 1 && data != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int repeatDate = 0;
                        String message = "";
                        if (jsonObject.has("state")) {
                            repeatDate = Integer.parseInt(jsonObject.getString("state"));
                            message = jsonObject.getString("result");
                        }
                        Log.d("++++++++++++++++++++++++++++++", repeatDate + "");
                        // State 0 saves with the backup flag "0". States 1 and 2 show the server's
                        // message in a popup, with or without its left button. Any other state
                        // does nothing.
                        switch (repeatDate) {
                            case 0:
                                getHelper().showSimpleLoadDialog();
                                setOnHeadRightClickEnable(false);
                                mBiz.setIsBackups("0");
                                goToSave();
                                break;
                            case 1:
                                new CustomerReportPop(BizEditActivity.this, BizEditActivity.this).setHaveLeft(true).setTitleMessage(message).showPop(contentLl);
                                break;
                            case 2:
                                new CustomerReportPop(BizEditActivity.this, BizEditActivity.this).setHaveLeft(false).setTitleMessage(message).showPop(contentLl);
                                break;
                            default:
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
                setOnHeadRightClickEnable(true);
                ToastUtil.makeText(BizEditActivity.this, "网络异常，保存失败");
                super.onHttpFailtrue(requestId, error, responseContent);
            }

            @Override
            public void onFinish(int requestId) {
                getHelper().dismissSimpleLoadDialog();
                setOnHeadRightClickEnable(true);
                super.onFinish(requestId);
            }

            @Override
            public int getRequestId() {
                return super.getRequestId();
            }
        });
    }

    /**
     * Compares the saved Biz with the snapshot from init and writes a FollowRecord for each kind
     * of change. Each record is saved through BizScene and posted on the app bus through the
     * shared Follow_Record_Bus_Event. A completed state also marks the related firms as dealt.
     */
    private void saveFollowRecord() {
        // Charger change: written when the owner uid differs from the snapshot on an edited
        // record. destId and destName name the new charger.
        if (!currentMember.equals(mBiz.uid) && !isNew) {
            FollowRecord followRecord = new FollowRecord();
            followRecord.id = StringUtils.getUUID();
            followRecord.setFollowType(Constants.BusinessFollowOpTypeCode_DutyChange);
            followRecord.setBusinessId(mBiz.id);
            followRecord.setCreateUserId(maccount.getUid());
            followRecord.setCreateUserName(userInfo.getName());
            followRecord.setFollowName(getResources().getString(R.string.record_charge_change));
            followRecord.createTime = System.currentTimeMillis();
            JSONObject js = new JSONObject();
            try {
                js.put("destId", mBiz.uid);
                js.put("destName", mBiz.getCharger());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            followRecord.setRecordContent(js.toString());
            mScene.saveFollowRecord(followRecord, new BaseHttpCallBack(this));
            BusEvent.Follow_Record_Bus_Event.data = followRecord;
            NoteApplication.bus.post(BusEvent.Follow_Record_Bus_Event);
        }
        // Share change: written when the saved share ids are non-empty and differ from those
        // loaded in init. Clearing all share users therefore writes no record.
        if ((!TextUtils.isEmpty(mBiz.getShareUserIds()) && !mBiz.getShareUserIds().equals(shareUserIds))) {
            FollowRecord followRecord = new FollowRecord();
            followRecord.id = StringUtils.getUUID();
            followRecord.setFollowType(Constants.BusinessFollowOpTypeCode_ShareBusiness);
            followRecord.setBusinessId(mBiz.id);
            followRecord.setCreateUserId(maccount.getUid());
            followRecord.setCreateUserName(userInfo.getName());
            followRecord.setFollowName(getResources().getString(R.string.record_sharebiz_change));
            followRecord.createTime = System.currentTimeMillis();
            JSONObject js = new JSONObject();
            try {
                js.put("destId", mBiz.getShareUserIds());
                js.put("destName", shareUserNames);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            followRecord.setRecordContent(js.toString());
            mScene.saveFollowRecord(followRecord, new BaseHttpCallBack(this));
            BusEvent.Follow_Record_Bus_Event.data = followRecord;
            NoteApplication.bus.post(BusEvent.Follow_Record_Bus_Event);
        }
        // New business: written when no record existed before. The snapshot is then reset so the
        // checks below compare against a blank start. Customers now count as a change, the state
        // does not, and the important flag counts only if it is set.
        if (currentBiz == null) {
            FollowRecord followRecord = new FollowRecord();
            followRecord.id = StringUtils.getUUID();
            followRecord.setFollowType(Constants.BusinessFollowOpTypeCode_NewBusiness);
            followRecord.setBusinessId(mBiz.id);
            followRecord.setCreateUserId(maccount.getUid());
            followRecord.setCreateUserName(userInfo.getName());
            followRecord.setFollowName(getResources().getString(R.string.record_newbiz_change));
            followRecord.createTime = System.currentTimeMillis();
            JSONObject js = new JSONObject();
            try {
                js.put("destId", mBiz.id);
                js.put("destName", mBiz.getName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            followRecord.setRecordContent(js.toString());
            mScene.saveFollowRecord(followRecord, new BaseHttpCallBack(this));
            BusEvent.Follow_Record_Bus_Event.data = followRecord;
            NoteApplication.bus.post(BusEvent.Follow_Record_Bus_Event);
            currentBiz = new Biz();
            currentRelateCustomer = "";
            currentStatus = mBiz.getBizState();
            currentMember = Account.getAccount(getBaseContext()).getUid();
            currentImport = false;

        }
        List<Customer> customers = mBiz.getCustomers();
        String names = "";
        if (customers != null && customers.size() > 0) {
            for (Customer customer : customers) {
                names += customer.getFullName() + " ";
            }
        }
        // Related customers are compared as space-joined full names. For example, a snapshot of "A
        // B" against the current "A" writes a record with destName "A".
        if (!currentRelateCustomer.equals(names.trim())) {
            FollowRecord followRecord = new FollowRecord();
            followRecord.id = StringUtils.getUUID();
            followRecord.setFollowType(Constants.BusinessFollowOpTypeCode_RelateCustomer);
            followRecord.setBusinessId(mBiz.id);
            followRecord.setCreateUserId(maccount.getUid());
            followRecord.setCreateUserName(userInfo.getName());
            followRecord.setFollowName(getResources().getString(R.string.record_relatecus_change));
            followRecord.createTime = System.currentTimeMillis();
            JSONObject js = new JSONObject();
            try {
                js.put("destId", customerId);
                js.put("destName", names.trim());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            followRecord.setRecordContent(js.toString());
            mScene.saveFollowRecord(followRecord, new BaseHttpCallBack(this));
            BusEvent.Follow_Record_Bus_Event.data = followRecord;
            NoteApplication.bus.post(BusEvent.Follow_Record_Bus_Event);
        }
        // States are stored as codes starting at 1, and the name list is indexed by code - 1. A
        // code beyond the list returns at once, which also skips the important and completed-firm
        // steps below. Moving from code 2 to code 3 records sourceId 1 and destId 2, with names
        // taken from list entries 1 and 2.
        if (currentStatus != mBiz.getBizState()) {
            if (currentStatus - 1 >= mBizStates.size() || mBiz.getBizState() - 1 >= mBizStates.size()) {
                return;
            }
            FollowRecord followRecord = new FollowRecord();
            followRecord.id = StringUtils.getUUID();
            followRecord.setFollowType(Constants.BusinessFollowOpTypeCode_StateChange);
            followRecord.setBusinessId(mBiz.id);
            followRecord.setCreateUserId(maccount.getUid());
            followRecord.setCreateUserName(userInfo.getName());
            followRecord.setFollowName(getResources().getString(R.string.record_state_change));
            followRecord.createTime = System.currentTimeMillis();
            JSONObject js = new JSONObject();
            try {
                js.put("destId", mBiz.getBizState() - 1);
                js.put("sourceId", currentStatus - 1);
                if (currentStatus >= 1)
                    js.put("sourceName", mBizStates.get(currentStatus - 1).getName());
                if (mBiz.getBizState() >= 1)
                    js.put("destName", mBizStates.get(mBiz.getBizState() - 1).getName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            followRecord.setRecordContent(js.toString());
            mScene.saveFollowRecord(followRecord, new BaseHttpCallBack(this));
            BusEvent.Follow_Record_Bus_Event.data = followRecord;
            NoteApplication.bus.post(BusEvent.Follow_Record_Bus_Event);
        }
        // Writes an important or unimportant record when the flag differs from the snapshot. This
        // record carries no content JSON.
        if (currentImport != mBiz.isImportant()) {
            FollowRecord followRecord = new FollowRecord();
            if (mBiz.isImportant()) {
                mBiz.setImportant(true);
                followRecord.setFollowType(Constants.BusinessFollowOpTypeCode_Important);
            } else {
                mBiz.setImportant(false);
                followRecord.setFollowType(Constants.BusinessFollowOpTypeCode_UnImportant);
            }
            try {
                followRecord.id = StringUtils.getUUID();
                followRecord.setBusinessId(mBiz.id);
                followRecord.setCreateUserId(maccount.getUid());
                followRecord.setCreateUserName(userInfo.getName());
                followRecord.setFollowName(getResources().getString(R.string.record_import_change));
                followRecord.createTime = System.currentTimeMillis();
                mScene.saveFollowRecord(followRecord, new BaseHttpCallBack(this));
                BusEvent.Follow_Record_Bus_Event.data = followRecord;
                NoteApplication.bus.post(BusEvent.Follow_Record_Bus_Event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // For a completed business, firm ids are taken from firmIds, then firmId, then companyId,
        // and split on commas. Each firm found locally is marked as dealt and saved. Every
        // successful local save posts a Biz_Edit_Event.
        if (mBiz.getBizState() == BizState.CODE_DONE) {
            String firmId = mBiz.getFirmIds();
            if (firmId == null || firmId.isEmpty())
                firmId = mBiz.getFirmId();
            if (firmId == null || firmId.isEmpty())
                firmId = mBiz.companyId;
            for (String id : firmId.split(",")) {
                Firm firm = mcontactSence.queryFirmById(id);
                if (firm == null) continue;
                firm.setIsdeal(1);
                if (mcontactSence.saveToLocal(firm))
                    NoteApplication.bus.post(BusEvent.Biz_Edit_Event);
            }
        }
    }

    /**
     * Handles the server reply to saveBiz. Only a successful response is passed to
     * saveToRemoteResponse, together with the createType and the first customer id captured in
     * init.
     */
    private class BizEditHttpCallback extends BaseHttpCallBack {

        public BizEditHttpCallback() {
            super(BizEditActivity.this);
        }

        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
            super.onHttpSuccess(requestId, responseContent);
            if (responseContent.isSuccess()) {
                mScene.saveToRemoteResponse(responseContent, mBiz, createType, customerId);
            }
        }
    }

    /**
     * Checks the charger text only when the charger row exists, and copies a non-empty value into
     * mBiz. New records skip this check because that row is not built for them.
     */
    private boolean validate() {
        boolean success = true;
        if (mBizChargerText != null) {
            String charger = mBizChargerText.getText().toString();
            if (TextUtils.isEmpty(charger)) {
                Toast.makeText(this, R.string.biz_person_in_charge_cant_be_empty, Toast.LENGTH_SHORT).show();
                success = false;
            } else {
                mBiz.setCharger(charger);
            }
        }

        return success;
    }

    /**
     * Shows the related customers' names one per line in mBizCustomersText and appends their ids
     * to mReleatedCustomerIds. The leading newline is removed, so customers A and B show "A" and
     * "B" on two lines.
     */
    private void setReleatedCustomers() {
        String customerNames = "";
        List<Customer> customers = mBiz.getCustomers();
        for (Customer customer : customers) {
            customerNames += "\n" + customer.getFullName();
            if (!TextUtils.isEmpty(mReleatedCustomerIds)) {
                mReleatedCustomerIds += ",";
            }
            mReleatedCustomerIds += customer.id;
        }

        if (customers.size() <= 0) {
            mReleatedCustomerIds = "";
        }

        if (customerNames.length() > 0) {
            customerNames = customerNames.substring(1);
        }
        mBizCustomersText.setText(customerNames);
    }

    /**
     * Flips isSwitch and swaps the switch image's background between the open and closed icons.
     */
    public void onImageChange(View v) {
        isSwitch = !isSwitch;
        mSwitchIv.setBackgroundResource(isSwitch ? R.drawable.open_icon : R.drawable.close_icon);
    }

    /**
     * Popup callback that saves anyway with the backup flag "1". It shows the dialog and disables
     * the button again because alreadyPrepared hid them when the reply arrived.
     */
    @Override
    public void cancel() {
        getHelper().showSimpleLoadDialog();
        setOnHeadRightClickEnable(false);
        mBiz.setIsBackups("1");
        goToSave();
    }

    /**
     * Popup callback that does not save. It hides the dialog, re-enables the save button and
     * resets the backup flag to "0", so the user can edit and tap save again.
     */
    @Override
    public void submit() {
        getHelper().dismissSimpleLoadDialog();
        setOnHeadRightClickEnable(true);
        mBiz.setIsBackups("0");
    }
}
