/*
 * Shows one firm's details and its contacts grouped by contact type, with the edit and add buttons
 * hidden. onCreate registers on the Otto bus, requests the detail, and runs initData and initView
 * on the firm from the intent. FirmDetailHttpCallback then replaces firm, builds linkmanTypeList
 * from a blank placeholder plus the firm's types, fills customerList, and reruns initData, setData
 * and the adapter. initData regroups customerList into the types and keeps the full type list in
 * linkmanTypeAllList, and setData fills the header. The type popup, activity results and the
 * Finish_Edit_Cus bus event all refresh through these two methods.
 */
package com.bellatro.tcrm.firm.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.biz.scenes.Dict;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.contacts.ui.CustomerEditActivity;
import com.bellatro.tcrm.firm.adapter.LinkmanGroupAdapter;
import com.bellatro.tcrm.firm.scenes.Firm;
import com.bellatro.tcrm.me.scenes.MeScene;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.utils.DateUtil;
import com.bellatro.tcrm.utils.GsonUtil;
import com.bellatro.tcrm.views.ListViewInScrollView;
import com.bellatro.tcrm.widget.ChooseLinkmanTypePop;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class OtherFirmDetailActivity extends BaseActivity implements View.OnClickListener , ChooseLinkmanTypePop.Response{

    /**
     * Request codes checked in onActivityResult, which acts only on RESULT_OK.
     */
    private final static int REQUEST_CODE_EDIT = 0;
    private final static int REQUEST_CODE_ADD_LINKMAN = 1;

    /**
     * Anchor view for the contact-type popup.
     */
    private View view;
    private LinearLayout chooseLinkmanTypeLl;

    private ContactsScene mContactsScene;
    private MeScene meScene;
    /**
     * Loaded in initData; setData looks up the status name here, so initData must run before
     * setData.
     */
    private List<Dict> dicts;
    private Context context;

    private Firm firm;

    // 企业信息头
    private TextView firmNameTv;
    private TextView firmStatusTv;
    private TextView firmOwnerTv;
    private TextView firmAddressTv;
    private TextView firmDetailAddressTv;
    private TextView firmCreateTimeTv;
    private TextView countTv;
    private LinearLayout countLl;
    private LinearLayout newLl;
    private Button editBtn;
    private Button addLinkmanBtn;

    private LinearLayout emtLl;
    private ListViewInScrollView linkmanLv;// 联系人类型列表
    private LinkmanGroupAdapter groupAdapter;
    /**
     * The list the adapter shows: after initData it holds only types that received at least one
     * customer, and onResult can narrow it to a single type.
     */
    private List<FirmType> linkmanTypeList = new ArrayList<>();
    /**
     * Full type list, copied the first time initData finds linkmanTypeList non-empty. The popup
     * lists and indexes this one, and later initData calls restore linkmanTypeList from it. Both
     * lists hold the same FirmType objects, so customers set through one are seen through the
     * other.
     */
    private List<FirmType> linkmanTypeAllList = new ArrayList<>();
    /**
     * Every contact of the firm from the detail response; initData groups it into the types.
     */
    private List<Customer> customerList = new ArrayList<>();
    private ScrollView sv;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_firm_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NoteApplication.bus.register(this);
        context = this;
        mContactsScene = ContactsScene.getInstance(context);
        meScene = new MeScene(this);

        firm = getIntent().getParcelableExtra("bellatro.intent.extra.CONTACT");

        // The firm extra is required; its id keys the detail request.
        mContactsScene.getOhterFirmDetail(firm.id,new FirmDetailHttpCallback());
        // Closed in the callback's onFinish.
        getHelper().showSimpleLoadDialog();

        // Runs before initView: both type lists are still empty and chooseLinkmanTypeLl is still
        // null here, so in practice this call only loads dicts.
        initData();
        initView();
    }

    private void initView() {
        setHeaderTitle(R.string.company_detail);
        setHeaderLeftButtonAsBack();
        view = findViewById(R.id.include);

        firmNameTv = (TextView) findViewById(R.id.firm_name_tv);
        firmStatusTv = (TextView) findViewById(R.id.firm_status_tv);
        firmOwnerTv = (TextView) findViewById(R.id.firm_owner_tv);
        firmAddressTv = (TextView) findViewById(R.id.firm_address_tv);
        firmDetailAddressTv = (TextView) findViewById(R.id.firm_detail_address_tv);
        firmCreateTimeTv = (TextView) findViewById(R.id.firm_create_time_tv);
        countTv = (TextView) findViewById(R.id.count_tv);

        chooseLinkmanTypeLl = (LinearLayout) findViewById(R.id.choose_linkman_type_ll);
        emtLl = (LinearLayout) findViewById(R.id.emt_ll);
        editBtn = (Button) findViewById(R.id.edit_btn);
        addLinkmanBtn = (Button) findViewById(R.id.add_linkman_btn);
        sv = (ScrollView) findViewById(R.id.scrollView1);

        newLl = (LinearLayout) findViewById(R.id.new_ll);
        // The new and count rows are not used on this screen.
        newLl.setVisibility(View.GONE);

        countLl = (LinearLayout) findViewById(R.id.firm_count_ll);
        countLl.setVisibility(View.GONE);

        chooseLinkmanTypeLl.setOnClickListener(this);
        editBtn.setOnClickListener(this);
        addLinkmanBtn.setOnClickListener(this);

        // Hidden, so neither the edit nor the add-contact screen can be opened from this
        // activity's buttons.
        editBtn.setVisibility(View.GONE);
        addLinkmanBtn.setVisibility(View.GONE);

        emtLl = (LinearLayout) findViewById(R.id.emt_ll);
        linkmanLv = (ListViewInScrollView) findViewById(R.id.linkman_lv);
        groupAdapter = new LinkmanGroupAdapter(context, linkmanTypeList);
        linkmanLv.setAdapter(groupAdapter);
        // Fills the header from the intent's firm until the response replaces it.
        setData();
        // 延迟滚动到顶部
        new Handler().postDelayed(new Runnable() {
            public void run() {
                sv.scrollTo(0, 0);
            }
        }, 200);
    }

    private void setData() {
        firmNameTv.setText(firm.getCompanyName());
        // Owner name is looked up by uid and skipped when uid is empty.
        if(!TextUtils.isEmpty(firm.uid)){
            firmOwnerTv.setText(mContactsScene.queryMemberById(firm.uid).getName());
        }
        firmAddressTv.setText(firm.getCompanyAddress());
        firmDetailAddressTv.setText(firm.getCompanyAddressDetail());
        firmCreateTimeTv.setText(DateUtil.formatToMillDate(firm.createTime));
        // The count of all contacts; it is 0 until the response arrives.
        countTv.setText(String.format(getString(R.string.all_),customerList.size()));
        // The loop has no break, so if several entries match, the last name wins; if none matches,
        // the previous text stays.
        if (firm.getGroupId() != null) {
            for (Dict d : dicts) {
                if (d.id.equals(firm.getGroupId())) {
                    firmStatusTv.setText(d.getName());
                }
            }
        }
    }

    private void initData() {
        if (firm != null) {
            List<FirmType> delList = new ArrayList<>();
            dicts = meScene.queryDictByType(8);
            // 复制一个新的集合
            if (linkmanTypeAllList.size() > 0) {
                // Restores the full list, undoing both the removals of the last grouping and any
                // narrowing by onResult.
                linkmanTypeList.clear();
                linkmanTypeList.addAll(linkmanTypeAllList);
            } else {
                // The call from onCreate copies an empty list, so the real copy is first taken
                // when the response's call arrives.
                linkmanTypeAllList.addAll(linkmanTypeList);
            }
            // Null when called from onCreate, before initView has looked it up.
            if (chooseLinkmanTypeLl != null) {
                if (linkmanTypeAllList.size() == 0) {
                    chooseLinkmanTypeLl.setVisibility(View.GONE);
                } else {
                    chooseLinkmanTypeLl.setVisibility(View.VISIBLE);
                }
            }
            // 设置“全部”选项需要展示的数量
            if (linkmanTypeAllList.size() > 0) {
                // The empty-id entry is the placeholder; its count is the total number of
                // contacts, not just its own group.
                if(TextUtils.isEmpty(linkmanTypeAllList.get(0).getId())){
                    linkmanTypeAllList.get(0).setCount(customerList.size());
                }
            }
            // 分组
            for (int i = 0; i < linkmanTypeList.size(); i++) {
                // Example: types [placeholder, t1, t2] and customers A (no type, important 1), B
                // (t1, important 0), C (t1, important 1). Index 0 gets [A], t1 gets [C, B], and t2
                // gets nothing, so it leaves linkmanTypeList but stays in linkmanTypeAllList.
                List<Customer> cs = new ArrayList<>();
                List<Customer> importentCs = new ArrayList<>();
                for (Customer customer : customerList) {
                    // 如果是第一条并且是全部选项的话添加集合
                    if(TextUtils.isEmpty(linkmanTypeList.get(i).getId()) && i == 0 && TextUtils.isEmpty(customer.customerTypeId)){
                        if(customer.important == 1){
                            importentCs.add(customer);
                        }else{
                            cs.add(customer);
                        }

                    }else if (!TextUtils.isEmpty(linkmanTypeList.get(i).getId())
                            && linkmanTypeList.get(i).getId().equals(customer.customerTypeId)) {
                        if(customer.important == 1){
                            importentCs.add(customer);
                        }else{
                            cs.add(customer);
                        }
                    }
                }
                // Important contacts come first, then the rest, each in customerList order.
                importentCs.addAll(cs);
                if (importentCs != null && importentCs.size() > 0) {
                    linkmanTypeList.get(i).setCustomer(importentCs);
                } else {
                    // setCustomer is called only for non-empty groups, so a type that ends up
                    // empty keeps whatever customer list it held before.
                    delList.add(linkmanTypeList.get(i));
                }
            }
            linkmanTypeList.removeAll(delList);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_EDIT:
                    // Expects the edit screen to return the firm in data.
                    firm = data.getParcelableExtra("bellatro.intent.extra.CONTACT");
                    // A true "finish" flag closes this screen as well.
                    boolean isFinish = data.getBooleanExtra("finish", false);
                    if (isFinish) {
                        finish();
                    } else {
                        initData();
                        setData();
                        if (linkmanTypeAllList.size() == 0) {
                            chooseLinkmanTypeLl.setVisibility(View.GONE);
                        } else {
                            chooseLinkmanTypeLl.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                // Request code 100 only regroups and refreshes the header.
                case 100:
                    initData();
                    setData();
                    break;
                case REQUEST_CODE_ADD_LINKMAN:
                    Customer customer = data.getParcelableExtra("data");
                    // Regroups from customerList as it stands, then switches between the list and
                    // the empty view by its size.
                    initData();
                    if(customerList.size()>0){
                        emtLl.setVisibility(View.GONE);
                        linkmanLv.setVisibility(View.VISIBLE);
                        countTv.setText(String.format(getString(R.string.all_), customerList.size()));
                    }else{
                        linkmanLv.setVisibility(View.GONE);
                        emtLl.setVisibility(View.VISIBLE);
                    }
                    groupAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_btn:
                Intent intent = new Intent(context, FirmEditActivity.class);
                intent.putExtra("bellatro.intent.extra.CONTACT", firm);
                intent.putExtra("is_edit", true);
                startActivityForResult(intent, REQUEST_CODE_EDIT);
                break;
            case R.id.add_linkman_btn:
                Intent intent1 = new Intent(context, CustomerEditActivity.class);
                intent1.putExtra("bellatro.intent.action.IS_DEIT", true);
                intent1.putExtra("firmId", firm.id);
                intent1.putExtra("is_from_firm", true);
                startActivityForResult(intent1, REQUEST_CODE_ADD_LINKMAN);
                break;
            case R.id.choose_linkman_type_ll:
                // No popup when no types were ever loaded.
                if(linkmanTypeAllList.size() != 0){
                    // 弹出选择类型的弹出框
                    new ChooseLinkmanTypePop(context, view, linkmanTypeAllList, OtherFirmDetailActivity.this).showPop();
                }
                break;
        }
    }

    @Override
    public void onResult(int position) {
        // The position indexes linkmanTypeAllList, the list the popup was built from.
        FirmType ft = linkmanTypeAllList.get(position);
        // id为空的是“全部”选项
        if(TextUtils.isEmpty(ft.getId())){
            // initData restores every non-empty type and regroups.
            initData();
            setData();
            groupAdapter.notifyDataSetChanged();
        }else{
            // Narrows the adapter to the chosen type, whose customers come from the last grouping.
            linkmanTypeList.clear();
            linkmanTypeList.add(ft);
            // A type that never received a group can have a null customer list, in which case the
            // empty view is shown.
            if(ft.getCustomer()!= null){
                emtLl.setVisibility(View.GONE);
                linkmanLv.setVisibility(View.VISIBLE);
                groupAdapter.notifyDataSetChanged();
            }else{
                linkmanLv.setVisibility(View.GONE);
                emtLl.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 客户编辑完成后刷新数据
     */
    @Subscribe
    public void onBusEvent(BusEvent event) {
        // Reloads grouping and header after a contact edit; registered in onCreate.
        if (event == BusEvent.Finish_Edit_Cus) {
            initData();
            setData();
            groupAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so the bus stops delivering to this activity.
        NoteApplication.bus.unregister(this);
    }

    private class FirmDetailHttpCallback extends BaseHttpCallBack{

        public FirmDetailHttpCallback() {
            super(context);
        }

        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
            super.onHttpSuccess(requestId, responseContent);
            HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
            Firm parsed = GsonUtil.json2obj(info.getData(), Firm.class);
            // A null parse leaves the screen as it was, while onFinish still closes the dialog.
            if (parsed != null) {
                firm = parsed;
                // 添加一个临时选项充当‘全部’
                FirmType t = new FirmType();
                // Goes in at index 0, where initData gives an entry with an empty id the customers
                // that have no type.
                t.setTypeName("");
                linkmanTypeList.add(t);
                // Appended after the placeholder; linkmanTypeList is still empty from the onCreate
                // call, so the placeholder stays first.
                linkmanTypeList.addAll(firm.getCustomerTypeList());
                customerList.addAll(firm.getCustomerList());
                if(customerList.size()>0){
                    emtLl.setVisibility(View.GONE);
                    linkmanLv.setVisibility(View.VISIBLE);
                }else{
                    linkmanLv.setVisibility(View.GONE);
                    emtLl.setVisibility(View.VISIBLE);
                }
                // linkmanTypeAllList is still empty at this point, so this call takes the full
                // copy of the types.
                initData();
                setData();
                groupAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFinish(int requestId) {
            super.onFinish(requestId);
            getHelper().dismissSimpleLoadDialog();
        }
    }
}
