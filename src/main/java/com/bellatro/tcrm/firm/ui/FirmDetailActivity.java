/*
 * Shows one firm's details: name, owner, status names, address, creation date, remark, a contact
 * list grouped by contact type, and biz, contract and check-in counts. The firm arrives as a
 * Parcelable intent extra or, when only an id is passed, is fetched over HTTP and drawn once
 * FirmDetailHttpCallback succeeds. initData rebuilds the grouped contact lists from
 * ContactsScene's local queries. setData then fills the views and starts the contract and check-in
 * requests, and the adapter is told to redraw; activity results, bus events and the type filter
 * repeat parts of that sequence. New contacts come from a three-choice dialog: manual entry, a
 * camera shot of a business card sent to BizcardScene for parsing, or the card folder.
 */
package com.bellatro.tcrm.firm.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellatro.baseframework.app.JTSelectableDialog;
import com.bellatro.baseframework.app.SelectableAdapter;
import com.bellatro.baseframework.util.BitmapUtil;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.Constants;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.biz.scenes.BizScene;
import com.bellatro.tcrm.biz.scenes.Dict;
import com.bellatro.tcrm.biz.ui.BizEditActivity;
import com.bellatro.tcrm.bizcard.scenes.BizCard;
import com.bellatro.tcrm.bizcard.scenes.BizcardScene;
import com.bellatro.tcrm.bizcard.ui.BizcardEditActivity;
import com.bellatro.tcrm.checkin.scenes.CheckinInfo;
import com.bellatro.tcrm.checkin.ui.CheckinActivity;
import com.bellatro.tcrm.checkin.ui.ChekinListActivity;
import com.bellatro.tcrm.contacts.scenes.CompanyType;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.contacts.ui.BaseContactsListFragment;
import com.bellatro.tcrm.contacts.ui.CustomerEditActivity;
import com.bellatro.tcrm.contacts.ui.NameCardActivity;
import com.bellatro.tcrm.firm.adapter.LinkmanGroupAdapter;
import com.bellatro.tcrm.firm.scenes.Firm;
import com.bellatro.tcrm.me.scenes.MeScene;
import com.bellatro.tcrm.net.HttpCallback;
import com.bellatro.tcrm.net.HttpCallbackAdapter;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.permission.scene.PermissionFunc;
import com.bellatro.tcrm.schedule.contract.model.Contract;
import com.bellatro.tcrm.schedule.contract.ui.ContractActivity;
import com.bellatro.tcrm.schedule.contract.ui.ContractDetailActivity;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.GsonUtil;
import com.bellatro.tcrm.utils.ImageManager;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.MobclickAgentUtils;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.utils.Utils;
import com.bellatro.tcrm.views.ListViewInScrollView;
import com.bellatro.tcrm.widget.ChooseLinkmanTypePop;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 公司详情页
 */
public class FirmDetailActivity extends BaseActivity implements View.OnClickListener, ChooseLinkmanTypePop.Response, BaseContactsListFragment.BizCardCallback {

    @Override
    protected int getLayoutResource() { return R.layout.activity_firm_detail; }

    /**
     * Request code for FirmEditActivity; its result may replace firm, or close this screen when
     * the returned "finish" extra is true.
     */
    private static final int            REQUEST_CODE_EDIT        = 0;

    /**
     * Request code for CustomerEditActivity, opened by manual entry or after a scanned card; on OK
     * the contact groups are rebuilt.
     */
    private static final int            REQUEST_CODE_ADD_LINKMAN = 1;

    /** 合同请求 */
    private static final int            REQUEST_HT_LIST          = 2;

    /** 签到请求 */
    private static final int            REQUEST_CHECKIN_LIST     = 3;
    /**
     * Tag for the firm fetch started in onCreate when only firmId is given; it routes
     * FirmDetailHttpCallback rather than an activity result.
     */
    private static final int            REQUEST_FIRM_DETAIL      = 4;

    /**
     * Header fields filled by setData; countTv shows either the total contact count or, after a
     * type filter, the chosen type name with its size.
     */
    private TextView firmNameTv, firmStatusTv, firmAddressTv, firmDetailAddressTv, firmCreateTimeTv, firmOwnerTv, firmRemarkTv,countTv;

    /**
     * emtLl is the empty-state view swapped with linkmanLv; firmCountlLl and newLl hold the count
     * rows and create buttons, hidden in one initView branch.
     */
    private LinearLayout chooseLinkmanTypeLl, emtLl,firmCountlLl, newLl;
    private Button editBtn, addLinkmanBtn, newCustomerBtn, newBizBtn, newHtBtn, newCheckinBtn;
    private ListViewInScrollView linkmanLv;
    /**
     * Clickable count rows drawn by initCount as a label followed by a number in a second style.
     */
    private TextView bizCountTv,checkinCountTv,htCountTv;

    /**
     * Anchor view handed to ChooseLinkmanTypePop when the type picker opens.
     */
    private View view;

    /**
     * Firm being shown; null until the detail fetch returns when only an id was passed, and
     * replaced by edit results and that fetch.
     */
    private Firm firm;
    /**
     * Sent by turnToActivity as the ADD_FROM_GROUP extra.
     */
    public Dict di;
    /**
     * Bound to linkmanTypeList itself, so that list is changed in place and notifyDataSetChanged
     * must follow each rebuild.
     */
    private LinkmanGroupAdapter groupAdapter;

    /**
     * Groups on screen: after initData, the blank-id group of untyped contacts followed by typed
     * groups, each kept only if it has contacts; onResult can narrow it to one group.
     */
    private List<FirmType> linkmanTypeList       = new ArrayList<FirmType>();
    /**
     * Every group built by initData, empty ones included, for the type picker. It holds the same
     * FirmType objects as linkmanTypeList, so setCustomer calls made in initData show through both
     * lists.
     */
    private List<FirmType> linkmanTypeAllList       = new ArrayList<FirmType>();

    /**
     * All contacts of the firm from the local store; decides the empty view and the total count.
     */
    private List<Customer> customerList      = new ArrayList<Customer>();
    /**
     * Parsed from the check-in and contract responses; null until those requests succeed, then
     * passed to the list screens on click.
     */
    private List<CheckinInfo> checkins;
    private List<Contract> contracts;
    private List<Dict> dicts;
    
    private BizScene bizScene;
    private MeScene meScene;

    private Context context;

    // 联系人场景
    private ContactsScene mContactsScene;
    /**
     * Intent extra key; it defaults to true, and false hides the edit and add-contact buttons.
     * onCreate forces false when the firm must be fetched by id.
     */
    public static final String IS_MYSELF = "IS_MYSELF";
    private boolean isMyself;
    /**
     * Chooses the header title and, with firm, whether the count row and create buttons or the
     * add-contact button are shown.
     */
    private boolean isFromFirmList;
    
    private String firmId;

    /**
     * Taken from NoteApplication at creation; setBizCardInfo forwards to it only when it is
     * non-null.
     */
    private NameCardActivity.BizCard2Callback bizCard2Callback;

    /**
     * Labels of the add-contact dialog; their order must match positions 0, 1 and 2 handled in
     * listener.
     */
    private final static Integer[]      CREATE_DIALOG_LABLES        = { R.string.customer_create_from_input, R.string.customer_create_from_bizcard, R.string.customer_create_from_bizcard_folder };

    private JTSelectableDialog mSelectDialog;

    /**
     * Scrolled back to the top shortly after initView.
     */
    private ScrollView sv;
    
    /** 新建商机 */
    private static final int REQUEST_NEW_BIZ = 115;
    /** 新建合同 */
    private static final int REQUEST_NEW_HT = 116;
    /** 新建签到 */
    private static final int REQUEST_NEW_CHECKIN = 117;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any data loads so bus events reach onBusEvent; onDestroy unregisters
        // it.
        NoteApplication.bus.register(this);

        context = this;
        mContactsScene = ContactsScene.getInstance(context);
        bizScene = new BizScene(context);
        meScene = new MeScene(this);
        
        mSelectDialog = new JTSelectableDialog(context);
        bizCard2Callback = NoteApplication.getInstance().bizCard2Callback;

        // The Parcelable firm takes precedence; firmId is only used when no firm was passed.
        firm = (Firm) getIntent().getParcelableExtra("bellatro.intent.extra.CONTACT");
        firmId = getIntent().getStringExtra("firmId");
        isMyself = getIntent().getBooleanExtra(IS_MYSELF, true);
        isFromFirmList = getIntent().getBooleanExtra("isFromFirmList", false);
        // Runs before initView so the group lists exist when the adapter is created and setData
        // runs; with a null firm it changes nothing.
        initData();
        // Only an id is known, so the firm is requested; the REQUEST_FIRM_DETAIL branch of
        // FirmDetailHttpCallback later runs initData and setData.
        if(firm == null && !TextUtils.isEmpty(firmId)) {
        	getHelper().showSimpleLoadDialog();
        	isMyself = false;
        	mContactsScene.getFirmDetail(firmId, new FirmDetailHttpCallback(REQUEST_FIRM_DETAIL));
        }
        initView();
    }
    
    private void initView() {
		// A passed firm opened from the firm list gets the firm title; every other case, including
		// a fetch by id, gets the company title.
		if(firm != null && isFromFirmList) {
			setHeaderTitle(R.string.firm_detail);
		} else {
			setHeaderTitle(R.string.company_detail);
		}
		setHeaderLeftButtonAsBack();
		
    	view = findViewById(R.id.include);
    	
        firmNameTv = (TextView) findViewById(R.id.firm_name_tv);
        firmStatusTv = (TextView) findViewById(R.id.firm_status_tv);

        firmOwnerTv = (TextView) findViewById(R.id.firm_owner_tv);
        firmAddressTv = (TextView) findViewById(R.id.firm_address_tv);
        firmDetailAddressTv = (TextView) findViewById(R.id.firm_detail_address_tv);
        firmCreateTimeTv = (TextView) findViewById(R.id.firm_create_time_tv);

        countTv = (TextView) findViewById(R.id.count_tv);
        firmRemarkTv = (TextView) findViewById(R.id.remark_tv);
        
        chooseLinkmanTypeLl = (LinearLayout) findViewById(R.id.choose_linkman_type_ll);
        emtLl =  (LinearLayout) findViewById(R.id.emt_ll);

        editBtn = (Button) findViewById(R.id.edit_btn);
        addLinkmanBtn = (Button) findViewById(R.id.add_linkman_btn);
        
        sv = (ScrollView) findViewById(R.id.scrollView1);
        
        newLl = (LinearLayout) findViewById(R.id.new_ll);
        newCustomerBtn = (Button) findViewById(R.id.new_customer_btn);
        newBizBtn = (Button) findViewById(R.id.new_biz_btn);
        newHtBtn = (Button) findViewById(R.id.new_ht_btn);
        newCheckinBtn = (Button) findViewById(R.id.new_checkin_btn);
        
        bizCountTv = (TextView) findViewById(R.id.biz_count_tv);
        htCountTv = (TextView) findViewById(R.id.ht_count_tv);
        checkinCountTv = (TextView) findViewById(R.id.checkin_count_tv);
        
        firmCountlLl = (LinearLayout) findViewById(R.id.firm_count_ll);
        
        // A passed firm not from the firm list shows the add-contact button instead of the count
        // row and create buttons. A firm fetched by id is still null here, so it takes the else
        // branch.
        if(firm != null && !isFromFirmList) {
        	firmCountlLl.setVisibility(View.GONE);
        	newLl.setVisibility(View.GONE);
        	addLinkmanBtn.setVisibility(View.VISIBLE);
        } else {
        	firmCountlLl.setVisibility(View.VISIBLE);
        	newLl.setVisibility(View.VISIBLE);
        	addLinkmanBtn.setVisibility(View.GONE);
        }
        // The type picker stays hidden while no groups exist; edit results and the detail fetch
        // set its visibility again.
        if(linkmanTypeAllList.size() == 0) {
        	chooseLinkmanTypeLl.setVisibility(View.GONE);
        } 
                
        
        chooseLinkmanTypeLl.setOnClickListener(this);
        editBtn.setOnClickListener(this);
        addLinkmanBtn.setOnClickListener(this);
        newCustomerBtn.setOnClickListener(this);
        newBizBtn.setOnClickListener(this);
        newHtBtn.setOnClickListener(this);
        newCheckinBtn.setOnClickListener(this);
        
        bizCountTv.setOnClickListener(this);
        htCountTv.setOnClickListener(this);
        checkinCountTv.setOnClickListener(this);

        // Comes after the branch above so a non-owner view hides these buttons even where that
        // branch showed addLinkmanBtn.
        if (!isMyself) {
            editBtn.setVisibility(View.GONE);
            addLinkmanBtn.setVisibility(View.GONE);
        }
        emtLl = (LinearLayout) findViewById(R.id.emt_ll);
        linkmanLv = (ListViewInScrollView) findViewById(R.id.linkman_lv);
        groupAdapter = new LinkmanGroupAdapter(context, linkmanTypeList);
        linkmanLv.setAdapter(groupAdapter);

        showLinkmanListOrEmpty();

        // Without a firm the fields stay blank until the detail fetch calls setData.
        if (firm != null) {
        	setData();
        }
        
        // Posts a scroll to the top on the main thread 200 ms later, after the views filled above
        // have been laid out.
        new Handler().postDelayed(new Runnable(){  
            public void run() {  
            		sv.scrollTo(0,0);
            }  
         }, 200); 

        // Wires the add-contact dialog: labels come from CREATE_DIALOG_LABLES and clicks go to
        // listener.
        SelectableAdapter<Integer> adapter = new SelectableAdapter<Integer>(context, CREATE_DIALOG_LABLES);
        mSelectDialog.setListAdapter(adapter);
        mSelectDialog.setOnItemClickListener(listener);
    }
    
    /**
     * Copies firm fields into the views, counts bizs from local data, and starts the contract and
     * check-in list requests. Those two counts are drawn first from htCount and checkinCount, then
     * redrawn from the list sizes when the responses arrive.
     */
    private void setData() {
        firmNameTv.setText(firm.getCompanyName());
        // The owner is looked up only for a non-empty uid; otherwise the owner text keeps its
        // previous value.
        if(!TextUtils.isEmpty(firm.uid)) {
        	firmOwnerTv.setText(mContactsScene.queryMemberById(firm.uid).getName());
        }
        firmAddressTv.setText(firm.getCompanyAddress());
        firmDetailAddressTv.setText(firm.getCompanyAddressDetail());
        firmCreateTimeTv.setText(DateUtil.formatToChinaDate(firm.createTime));
        firmRemarkTv.setText(firm.getRemark());
        countTv.setText(String.format(getString(R.string.all_), customerList.size()));
        // firmStatus is a comma-separated list of company type ids. Each id found locally adds its
        // type name and unknown ids are skipped: for "3,7,9" where only 3 and 9 resolve to "A" and
        // "B", names builds "A,B," and the trailing comma is then cut.
        if(!TextUtils.isEmpty(firm.getFirmStatus())) {
        	String[] ids = firm.getFirmStatus().split(",");
        	String names = "";
        	for(String id : ids) {
        		CompanyType ct = mContactsScene.queryItemCompanyTypeById(id);
        		if(ct != null) {
        			names = names + ct.getType_name() + ",";
        		}
        	}
        	// 去掉末尾的逗号
        	if(names.length() > 0) {
        		names = names.substring(0, names.length() -1);
        	}
        	firmStatusTv.setText(names);
        } else {
        	firmStatusTv.setText("");
        }
        
        // A null query result keeps the previous bizCount rather than resetting it.
        List<Biz> bizs = bizScene.queryBizsByFirm(firm.id);
        if(bizs != null) {
        	bizCount = bizs.size();
        }
        // One loading dialog covers both requests; each FirmDetailHttpCallback dismisses it in
        // onFinish.
        getHelper().showSimpleLoadDialog();
        mContactsScene.getContractListByFirmId(firm.id, new FirmDetailHttpCallback(REQUEST_HT_LIST));
        mContactsScene.getCheckinListByFirmId(firm.id, new FirmDetailHttpCallback(REQUEST_CHECKIN_LIST));
        
        initCount(getString(R.string.biz), bizCount + "", bizCountTv);
        initCount(getString(R.string.contract), htCount + "", htCountTv);
        initCount(getString(R.string.checkin), checkinCount + "", checkinCountTv);
        
    }
    
    /**
     * Draws label+count with the label in text_content style and the number in text_green_content.
     * For "Contract" and "3" the text is "Contract3", with spans over 0 to 8 and 8 to 9. If either
     * string is empty the view is left unchanged.
     */
    private void initCount(String type,String count,TextView tv) {
    	if(StringUtils.isNotEmpty(type) && StringUtils.isNotEmpty(count)) {
    		String text = type + count;
    		SpannableString bizSpannableString = new SpannableString(text);
    		bizSpannableString.setSpan(new TextAppearanceSpan(this, R.style.text_content), 0,type.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    		bizSpannableString.setSpan(new TextAppearanceSpan(this, R.style.text_green_content), type.length(),text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    		tv.setText(bizSpannableString, TextView.BufferType.SPANNABLE);
    	}

    }
    /**
     * Rebuilds the contact groups for the current firm from local queries; does nothing while firm
     * is null. Callers must then redraw through setData, showLinkmanListOrEmpty or
     * notifyDataSetChanged.
     */
    private void initData() {
    	if(firm != null) {
    		List<FirmType> delList = new ArrayList<FirmType>();
        	firm.setCustomerTypeList(mContactsScene.queryFirmTypeByFirmId(firm.id));
        	customerList.clear();
        	customerList.addAll(mContactsScene.queryCustomersByFirmId(firm.id));
            dicts = meScene.queryDictByType(8);
        	linkmanTypeList.clear();
        	// Blank-id entry at index 0 collects contacts without a customerTypeId and acts as the
        	// "all" entry in the picker.
        	FirmType t = new FirmType();
        	t.setTypeName("");
        	linkmanTypeList.add(t);
        	linkmanTypeList.addAll(mContactsScene.queryAllFirmTypeByFirmId(firm.id));
        	linkmanTypeAllList.clear();
        	// Copied before empty groups are removed, so the picker still lists types that have no
        	// contacts.
        	linkmanTypeAllList.addAll(linkmanTypeList);
        	if(linkmanTypeAllList.size() >0) {
        		// The "all" entry's count is the total number of contacts, not only the untyped
        		// ones it holds.
        		if(TextUtils.isEmpty(linkmanTypeAllList.get(0).getId())) {
        			linkmanTypeAllList.get(0).setCount(customerList.size());
        		}
        	}
        	// In each group, contacts with important == 1 come first, then the rest, each part in
        	// customerList order. Groups left empty are collected and removed after the loop,
        	// because removing inside the index loop would shift later entries.
        	for(int i =0; i<linkmanTypeList.size();i++) {
        		List<Customer> cs = new ArrayList<Customer>();
        		List<Customer> importentCs = new ArrayList<Customer>();
        		for(Customer c : customerList) {
        			// The i == 0 test keeps untyped contacts in the leading blank group only, even
        			// if another group also had a blank id.
        			if(TextUtils.isEmpty(linkmanTypeList.get(i).getId())&&i==0 && TextUtils.isEmpty(c.customerTypeId)) {
        				if(c.important == 1) {
        					importentCs.add(c);
        				} else {
        					cs.add(c);
        				}
        			}else if(!TextUtils.isEmpty(linkmanTypeList.get(i).getId())&&linkmanTypeList.get(i).getId().equals(c.customerTypeId)) {
        				if(c.important == 1) {
    					importentCs.add(c);
    					} else {
        					cs.add(c);
    					}
        			}
        		}
        		importentCs.addAll(cs);
        		if(importentCs != null && importentCs.size() > 0) {
        			linkmanTypeList.get(i).setCustomer(importentCs);
        		} else {
        			delList.add(linkmanTypeList.get(i));
        		}
        	}
        	linkmanTypeList.removeAll(delList);
			
		}
    }
    /** Shows the contact list when the firm has contacts, else the empty view. */
    private void showLinkmanListOrEmpty() {
        if (customerList.size() > 0) {
            emtLl.setVisibility(View.GONE);
            linkmanLv.setVisibility(View.VISIBLE);
        } else {
            linkmanLv.setVisibility(View.GONE);
            emtLl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; cancelled screens leave the page as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_EDIT:
                    // The edit screen returns the updated firm; a "finish" extra set to true
                    // closes this page instead of refreshing it.
                    firm = (Firm) data.getParcelableExtra("bellatro.intent.extra.CONTACT");
                    boolean isFinish = data.getBooleanExtra("finish", false);
                    if (isFinish) {
                        finish();
                        return;
                    }
                    initData();
                  setData();
                  showLinkmanListOrEmpty();
                  groupAdapter.notifyDataSetChanged();
                  // Group types may have changed, so the picker is shown or hidden again to match.
                  if(linkmanTypeAllList.size() == 0) {
                  	chooseLinkmanTypeLl.setVisibility(View.GONE);
                  }else {
                  	chooseLinkmanTypeLl.setVisibility(View.VISIBLE);
                  }
                    break;

                case REQUEST_CODE_ADD_LINKMAN:
                	// A contact was added: groups are rebuilt and the total count redrawn, but
                	// header fields are left as they were.
                	initData();
                    if (customerList.size() > 0) {
                    	emtLl.setVisibility(View.GONE);
                    	linkmanLv.setVisibility(View.VISIBLE);
                    	countTv.setText(String.format(getString(R.string.all_), customerList.size()));
                    } else {
                    	linkmanLv.setVisibility(View.GONE);
                    	emtLl.setVisibility(View.VISIBLE);
                    }
                	groupAdapter.notifyDataSetChanged();
                    break;
                //更新firm联系人数
                case Constants.REQUEST_CODE_ADD_CARD:
                	initData();
                	if (customerList.size() > 0) {
                    	emtLl.setVisibility(View.GONE);
                    	linkmanLv.setVisibility(View.VISIBLE);
                    	countTv.setText(String.format(getString(R.string.all_), customerList.size()));
                    } else {
                    	linkmanLv.setVisibility(View.GONE);
                    	emtLl.setVisibility(View.VISIBLE);
                    }
                	groupAdapter.notifyDataSetChanged();
                	break;
                 
                // 扫描名片
                case Constants.TAKE_CAPTURE_FROM_CAMERA_BIZCARD:
                    // The photo was written to mCardPath by scandCard; the callback type decides
                    // whether the card editor or the customer editor opens after parsing.
                    procedureFromCamera(new ParseBizcardCallback(BIZCARD_CARD), this);
                    break;
                // 扫描名片新建客户
                case Constants.TAKE_CAPTURE_FROM_CAMERA_CUSTOMER:
                    procedureFromCamera(new ParseBizcardCallback(BIZCARD_CUS), this);
                    break;
                // 从相册选择
                case Constants.TAKE_CAPTURE_FROM_GALLERY_BIZCARD:
                    // The picked image is copied to mCardPath and parsed the same way as a camera
                    // shot.
                    procedureFromGallery(data, new ParseBizcardCallback(BIZCARD_CARD), mCardPath);
                    break;
                
                case REQUEST_NEW_BIZ:
                	// A new biz is counted from local data, so no request is needed.
                	List<Biz> bizs = bizScene.queryBizsByFirm(firm.id);
                    if(bizs != null) {
                    	bizCount = bizs.size();
                    }
                    initCount(getString(R.string.biz), bizCount + "", bizCountTv);
                    break;
                    
                case REQUEST_NEW_HT:
                	// The new contract and check-in screens get no firm extra; on return their
                	// lists are fetched again for this firm.
                	if (firm == null) break;
                	getHelper().showSimpleLoadDialog();
                    mContactsScene.getContractListByFirmId(firm.id, new FirmDetailHttpCallback(REQUEST_HT_LIST));
                    break;
                case REQUEST_NEW_CHECKIN:
                	if (firm == null) break;
                	getHelper().showSimpleLoadDialog();
                	mContactsScene.getCheckinListByFirmId(firm.id, new FirmDetailHttpCallback(REQUEST_CHECKIN_LIST));
                	break;
                case 100:
                	initData();
                	setData();
                	break;
            }
        }
    }

    /**
     * Handles clicks on the buttons and count rows registered in initView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Creating a contact needs a loaded firm and add permission; the permission check is
            // made with its boolean argument set to true.
            case R.id.new_customer_btn:
                if (firm == null) break;
            	if (PermissionFunc.hasCustomerAddPermission(true)) {	
            		mSelectDialog.show();	
            		MobclickAgentUtils.onEvent(context, "ContactNewCustomer", "联系人新建客户");
            	}
                break;    
            case R.id.edit_btn:
                turnToEdit();
                break;
            case R.id.biz_count_tv:
                if (firm == null) break;
            	Intent bizIntent = new Intent(context, FirmBizListActivity.class);
            	bizIntent.putExtra("firmId", firm.id);
            	startActivity(bizIntent);
            	break;
            // Passes the contracts list from the last successful request; it is null until then.
            case R.id.ht_count_tv:
            	Intent htIntent = new Intent(context, ContractActivity.class);
        		htIntent.putParcelableArrayListExtra("contracts", (ArrayList<Contract>) contracts);
        		htIntent.putExtra("fromFirm", true);
        		startActivity(htIntent);
            	break;
            case R.id.checkin_count_tv:
            	Intent checkinIntent = new Intent(context, ChekinListActivity.class);
            	checkinIntent.putParcelableArrayListExtra("checkins", (ArrayList<CheckinInfo>) checkins);
            	checkinIntent.putExtra("fromFirm", true);
            	startActivity(checkinIntent);
            	break;

            case R.id.add_linkman_btn:
            	if (PermissionFunc.hasCustomerAddPermission(true)) {	
            		mSelectDialog.show();	
            		MobclickAgentUtils.onEvent(context, "ContactNewCustomer", "联系人新建客户");
            	}
                break;
            case R.id.choose_linkman_type_ll:
            	// The picker opens only when initData built at least one group.
            	if(linkmanTypeAllList.size() != 0) {
            		new ChooseLinkmanTypePop(context,view, linkmanTypeAllList, this).showPop();
            	}
            	break;
            case R.id.new_biz_btn:
                if (firm == null) break;
            	Intent newBizIntent = new Intent(context, BizEditActivity.class);
        		newBizIntent.putExtra("bellatro.intent.extra.IS_NEW", true);
        		newBizIntent.putExtra("firmId", firm.id);
        		startActivityForResult(newBizIntent,REQUEST_NEW_BIZ);
            	break;
            	
            // Opens a blank contract; REQUEST_NEW_HT refreshes the contract count on return.
            case R.id.new_ht_btn:
            	Intent newHtIntent = new Intent(context, ContractDetailActivity.class);
                newHtIntent.putExtra(ContractDetailActivity.CONTRACT_STATE, ContractDetailActivity.CONTRACT_NEW);
        		startActivityForResult(newHtIntent,REQUEST_NEW_HT);
            	break;
            case R.id.new_checkin_btn:
            	Intent newCheckinIntent = new Intent(context, CheckinActivity.class);
        		startActivityForResult(newCheckinIntent,REQUEST_NEW_CHECKIN);
            	break;
        }
    }

    /**
     * Opens the firm editor on the current firm; its result is handled under REQUEST_CODE_EDIT.
     */
    private void turnToEdit() {
        Intent intent = new Intent(context, FirmEditActivity.class);
        intent.putExtra("bellatro.intent.extra.CONTACT", firm);
        intent.putExtra("is_edit", true);
        intent.putExtra("isfromfirmlist", true);
        startActivityForResult(intent, REQUEST_CODE_EDIT);
    }

    /**
     * Callback from ChooseLinkmanTypePop with an index into linkmanTypeAllList. The blank-id entry
     * restores every group through a full rebuild; any other entry replaces the shown list with
     * that one group.
     */
    @Override
    public void onResult(int position) {
    	FirmType ft = linkmanTypeAllList.get(position);
    	if(TextUtils.isEmpty(ft.getId())) {
    		initData();
    		setData();
    		showLinkmanListOrEmpty();
            groupAdapter.notifyDataSetChanged();
    		
    	}else {
    		// Cleared in place so the adapter keeps the same list; the next initData refills it.
    		linkmanTypeList.clear();
    		linkmanTypeList.add(ft);
    		// countTv shows the type name with its size, e.g. a type "VIP" holding 2 contacts
    		// shows "VIP（2）", or 0 when the group has no contact list.
    		if(ft.getCustomer() == null) {
    			countTv.setText(ft.getTypeName() + "（" + 0 +"）");
    		} else {
    			countTv.setText(ft.getTypeName() + "（" + ft.getCustomer().size() +"）");
    		}
    		if(ft.getCustomer() != null) {
    			emtLl.setVisibility(View.GONE);
            	linkmanLv.setVisibility(View.VISIBLE);
            	groupAdapter.notifyDataSetChanged();
        	} else {
        		linkmanLv.setVisibility(View.GONE);
            	emtLl.setVisibility(View.VISIBLE);
        	}
    	}
    }

    /**
     * Starts cls with request code 8, marked as a shortcut edit, and passes di as the
     * ADD_FROM_GROUP extra.
     */
    private void turnToActivity(Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("bellatro.intent.extra.SOURCE", "Shortcut");
        intent.putExtra("bellatro.intent.action.IS_DEIT", true);
        intent.putExtra("bellatro.intent.action.ADD_FROM_GROUP", di);
        startActivityForResult(intent, 8);
    }

  

    /**
     * Launches the system camera writing to a new file under the account's businessCard photo
     * path, named by a fresh UUID. The UUID and path go into mCardId and mCardPath before launch,
     * because procedureFromCamera reads the file from mCardPath and parseBizcradSuccess tags the
     * card with mCardId. isNewCustomer picks the request code and so which editor opens later.
     */
    private void scandCard(boolean isNewCustomer) {
        // bizcard
        String mTempBizcardId = StringUtils.getUUID();
        final String mBizcardPath = ImageManager.getPhotoPath(this,"businessCard", Account.getAccount(this).getUid(), mTempBizcardId);

        File bizcardFile = new File(mBizcardPath);
        Uri bizcardUri = Uri.fromFile(bizcardFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", slide_start_anim);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, bizcardUri);
        mCardId = mTempBizcardId;
        mCardPath = mBizcardPath;
        if (isNewCustomer){
        	startActivityForResult(intent, Constants.TAKE_CAPTURE_FROM_CAMERA_CUSTOMER);
        } else {
        	startActivityForResult(intent, Constants.TAKE_CAPTURE_FROM_CAMERA_BIZCARD);
        }
    }
    /**
     * Request types for ParseBizcardCallback: BIZCARD_CARD opens the card editor, BIZCARD_CUS
     * opens a new-contact editor for this firm.
     */
    private final static int            BIZCARD_CARD            = 0;

    private final static int            BIZCARD_CUS             = 1;

    private String  mCardId;
    private String  mCardPath;
    /**
     * Counts shown in the count rows; bizCount is set from local queries.
     */
    private int bizCount, htCount, checkinCount;
    @Override
    public void setBizCardInfo(String CardId, String CardPath, boolean isNewC, Dict dict) {
    	
    	if (bizCard2Callback != null) {
    		bizCard2Callback.setBizCardInfo2(CardId, CardPath, isNewC, dict);
    	}
    }

    /**
     * Compresses the captured photo at mCardPath to JPEG, then sends scaled image bytes to
     * analyzeBizcard with callBack. An IOException from compression is only logged and processing
     * goes on. A missing file shows a toast, and any error while reading or sending shows a
     * network error toast.
     */
    public void procedureFromCamera(HttpCallback callBack, Context context) {
    	Logger.e("FirmDetail", mCardPath+"");
    	try {
			BitmapUtil.compressBitmap2JPEG(mCardPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
        if (mCardPath != null) {
            File cardFile = new File(mCardPath);
            if (cardFile != null && cardFile.exists()) {
                try {
                    Uri uri = Uri.parse("file://" + mCardPath);
                    byte[] file = Utils.getScaleScanCardPictureData(uri, this);
                    getHelper().showSimpleLoadDialog();
                    new BizcardScene(this).analyzeBizcard(file, callBack);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, getResources().getString(R.string.bad_net_try_again_later), Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(context, R.string.error_system_camera_take_photo_no_saved, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Copies the image at data.getData() into imagePath, then scales and sends it as
     * procedureFromCamera does. A null Uri shows a no-photo toast; an error while scaling or
     * sending shows a parse-failed toast.
     */
    public void procedureFromGallery(Intent data, HttpCallback callBack, String imagePath) {
        Uri uri = data.getData();
        if (uri != null) {
            File file = new File(imagePath);
            Utils.saveUriToFile(uri, file, this);

            try {
                byte[] card = Utils.getScaleScanCardPictureData(Uri.fromFile(file),this);
                getHelper().showSimpleLoadDialog();
                new BizcardScene(this).analyzeBizcard(card, callBack);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "名片解析失败，请重试", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.error_system_gallery_select_photo_no_saved, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Receives the card parse response and opens the editor matching the request type given at
     * construction. Success for either type and any failure both dismiss the loading dialog shown
     * before analyzeBizcard.
     */
    public class ParseBizcardCallback extends HttpCallbackAdapter {
        private int request;

        public ParseBizcardCallback(int request) {
            this.request = request;
        }

        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
            // Switches on the type stored by the constructor, not on requestId.
            switch (request) {
                case BIZCARD_CARD:
                    getHelper().dismissSimpleLoadDialog();
                    parseBizcradSuccess(responseContent, BIZCARD_CARD);
                    break;
                case BIZCARD_CUS:
                    getHelper().dismissSimpleLoadDialog();
                    parseBizcradSuccess(responseContent, BIZCARD_CUS);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
            getHelper().dismissSimpleLoadDialog();
            Toast.makeText(context, R.string.bad_net_try_again_later, Toast.LENGTH_SHORT).show();
        }

        /**
         * Builds a BizCard from the response, tagged with mCardId. A recognition status of 0 shows
         * a failure toast, but the editor still opens with the card as returned.
         */
        private void parseBizcradSuccess(HttpResponseBaseInfo responseContent, int type) {
            BizCard bizcard = new BizcardScene(context).bizcardResponseSuccess(responseContent, mCardId);
            if (bizcard.getRecognitionStatus() == 0) {
                Toast.makeText(context, R.string.scan_biz_card_failure, Toast.LENGTH_SHORT).show();
            }
            // A new contact opens CustomerEditActivity linked to this firm by id and name, with
            // its result under REQUEST_CODE_ADD_LINKMAN. Other types open BizcardEditActivity,
            // with its result under REQUEST_CODE_ADD_CARD.
            if (type == BIZCARD_CUS) {

                Intent intent = new Intent(context, CustomerEditActivity.class);
                intent.putExtra("bellatro.intent.extra.BIZCARD_DATA", bizcard);
                intent.putExtra("bellatro.intent.action.IS_DEIT", true);
                intent.putExtra("firmId", firm.id);
                intent.putExtra("firmName", firm.getCompanyName());
                startSlideActivityResult(intent, REQUEST_CODE_ADD_LINKMAN);
            } else {
            	Intent intent = new Intent(context, BizcardEditActivity.class);
            	intent.putExtra("bellatro.intent.extra.BIZCARD_DATA", bizcard);
            	if (type == BIZCARD_CARD) {
            		intent.putExtra("bellatro.intent.action.IS_NEW_CUSTOMER", false);
            	}
    			startActivityForResult(intent, Constants.REQUEST_CODE_ADD_CARD);
    	    	overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        }

    }

    /**
     * Receives events posted on NoteApplication.bus. Finish_Edit_Cus rebuilds the groups and
     * header fields; New_Customer_Close_NameCard rebuilds the groups and the total count only.
     */
    @Subscribe
    public void onBusEvent(BusEvent event) {
        if (event == BusEvent.Finish_Edit_Cus) {
        	initData();
	           setData();
	           groupAdapter.notifyDataSetChanged();
        } else if (event == BusEvent.New_Customer_Close_NameCard) {
        	initData();
            if (customerList.size() > 0) {
            	emtLl.setVisibility(View.GONE);
            	linkmanLv.setVisibility(View.VISIBLE);
            	countTv.setText(String.format(getString(R.string.all_), customerList.size()));
            } else {
            	linkmanLv.setVisibility(View.GONE);
            	emtLl.setVisibility(View.VISIBLE);
            }
        	groupAdapter.notifyDataSetChanged();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the finished activity gets no more events.
        NoteApplication.bus.unregister(this);
    }
    /**
     * Handles the add-contact dialog, whose positions follow CREATE_DIALOG_LABLES: 0 manual entry,
     * 1 camera card scan for a new contact, 2 pick from the card folder. The dialog is dismissed
     * before the choice runs.
     */
    private android.widget.AdapterView.OnItemClickListener listener     = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mSelectDialog.dismiss();

            switch (position) {
                case 0:
                	Intent c = new Intent(context, CustomerEditActivity.class);
                    c.putExtra("bellatro.intent.action.IS_DEIT", true);
                    c.putExtra("firmId", firm.id);
                    c.putExtra("is_from_firm",true);
                    startActivityForResult(c,REQUEST_CODE_ADD_LINKMAN);
                    MobclickAgentUtils.onEvent(context, "NewCustomer", "新建联系人");
                    break;
                case 1:                	
                	scandCard(true);
                	MobclickAgentUtils.onEvent(context, "ScanbusinesscardsAdd", "扫描名片添加");
                    break;
                case 2:
                	// The card folder screen gets this firm and the IS_FROM_FIRM_DETAIL source
                	// marker and is started without a request code.
                	Intent intentraw = new Intent(context, NameCardActivity.class);
                	intentraw.putExtra("from", NameCardActivity.IS_FROM_FIRM_DETAIL);
                	intentraw.putExtra("firm", firm);
		     		startActivity(intentraw);
		     		MobclickAgentUtils.onEvent(context, "AddfromContacts", "从名片夹添加");
                    break;

            }
        }
    };
    /**
     * Shared handler for the contract list, check-in list and firm detail requests, switched on
     * the tag passed to the constructor. Only responses whose isSuccess() is true are parsed, with
     * getData() read as a JSON string.
     */
    private class FirmDetailHttpCallback extends BaseHttpCallBack {
    	
    	private int request;

        public FirmDetailHttpCallback(int request) {
            super(FirmDetailActivity.this.context);
            this.request = request;
        }

        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
            super.onHttpSuccess(requestId, responseContent);
            if (responseContent.isSuccess()) {
                HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
                Logger.e("FirmDetail", info.getData());
                switch (request) {
					case REQUEST_HT_LIST:
						// A null parse leaves the contract count text unchanged; the list also
						// feeds the contract list screen.
						contracts =  new Gson().fromJson(info.getData(), new TypeToken<List<Contract>>() {}.getType());
						if(contracts != null) {
							initCount(getString(R.string.contract), contracts.size()+"", htCountTv);
						}
						break;
					case REQUEST_CHECKIN_LIST:
						checkins = new Gson().fromJson(info.getData(), new TypeToken<List<CheckinInfo>>() {}.getType());
						if(checkins != null) {
							initCount(getString(R.string.checkin), checkins.size()+"", checkinCountTv);
						}
						break;
					case REQUEST_FIRM_DETAIL:
						// The fetched firm goes through the same rebuild as an edit result, plus
						// the picker visibility that initView set while firm was still null.
						firm = GsonUtil.json2obj(info.getData(), Firm.class);
						initData();
						setData();
						showLinkmanListOrEmpty();
						chooseLinkmanTypeLl.setVisibility(linkmanTypeAllList.size() == 0 ? View.GONE : View.VISIBLE);
						groupAdapter.notifyDataSetChanged();
						break;
				}
            }
        }

        @Override
        public void onFinish(int requestId) {
            super.onFinish(requestId);
            // Runs after every request this callback handles, success or failure, closing the
            // loading dialog shown before the request.
            getHelper().dismissSimpleLoadDialog();
        }
    }

  
}
