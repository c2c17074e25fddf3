/*
 * Shows the user's customers as a sorted contact list with a company list as the alternative view,
 * and keeps both lists in step with bus events and server deletions. init loads customers and
 * firms from ContactsScene into the lists handed to CustomerAdapter and CompanyAdapter, and
 * refreshUI notifies both adapters after any change. onBusEvent reloads, edits or filters those
 * lists when other screens add, edit, delete or sync data, and the chosen company types narrow the
 * firm list. Deleting a customer through the context menu, or a firm through a long press, goes
 * through DeleteCustomerCallback, whose request kind selects the local cleanup that follows the
 * server reply. The bus registration made in onCreate is undone in onDestroy.
 */
package com.bellatro.tcrm.contacts.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.baseframework.app.SelectableAdapter;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.biz.scenes.Biz;
import com.bellatro.tcrm.biz.scenes.BizScene;
import com.bellatro.tcrm.biz.scenes.Dict;
import com.bellatro.tcrm.bizcard.scenes.BizcardScene;
import com.bellatro.tcrm.contacts.adapter.CompanyAdapter;
import com.bellatro.tcrm.contacts.adapter.CustomerAdapter;
import com.bellatro.tcrm.contacts.customermap.ui.ContactsMapActivity;
import com.bellatro.tcrm.contacts.scenes.CompanyType;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.firm.scenes.Firm;
import com.bellatro.tcrm.firm.ui.FirmDetailActivity;
import com.bellatro.tcrm.frame.MainActivity;
import com.bellatro.tcrm.index.ui.BusCompletenessFragment;
import com.bellatro.tcrm.me.scenes.MeScene;
import com.bellatro.tcrm.net.HttpCallbackAdapter;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.permission.scene.PermissionFunc;
import com.bellatro.tcrm.task.scenes.TaskScene;
import com.bellatro.tcrm.utils.DisplayUtil;
import com.bellatro.tcrm.utils.GsonUtil;
import com.bellatro.tcrm.utils.ImageManager;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.MobclickAgentUtils;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.widget.DeleteFirmPop;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CustomerFragment extends BaseContactsListFragment implements View.OnLongClickListener, DeleteFirmPop.DeleteFirmResponser {

    /**
     * Request kinds stored by DeleteCustomerCallback; its onHttpSuccess switches on these values,
     * not on the requestId it receives.
     */
    private static final int DEL = 0;
    
    private static final int REGRESS = 1;
    
    private static final int DEL_FIRM = 2;

    /**
     * Static, so every instance shares the last value passed to getInstance; the "add from bizcard
     * folder" choice hands it to callback.newCustomer, and it stays null if only newInstance was
     * used.
     */
    private static MainActivity.SelectedBtn SelectedcallBack;

    /**
     * The order must match the case numbers in listener.onItemClick: position 0 is manual input, 1
     * is scanning a card, 2 is the card folder and 3 is the phone book.
     */
    private static final Integer[] CREATE_DIALOG_LABLES = new Integer[]{R.string.customer_create_from_input,
            R.string.customer_create_from_bizcard, R.string.customer_create_from_bizcard_folder, R.string.customer_create_from_phone_book};

    private View llDiplayGroup2;
    private View groupLine;
    private View chooseLine;
    private View line;
    private View chooseLayout;
    private TextView chooseContentTv;
    private CompanyAdapter companyAdapter;
    private List<Firm> mFirms = new ArrayList<Firm>();
    private TextView group2Tv;
    private TextView choosedTv;
    private ContactsScene mContactsScene;
    private List<Customer> mCustomers;
    private MeScene meScene;
    /**
     * Comma-joined ids and names of the chosen company types, for example "3,7". They are empty
     * when no filter is set, which makes the firm list show every firm.
     */
    private String ids = "";
    private String names  = "";
    /**
     * The text shown in chooseContentTv doubles as the current view mode: index 0 means the
     * contact list is shown, index 1 the company list.
     */
    private static final String [] SORT_LABLES = new String [] {"按联系人姓名排序", "按公司名排序"};
    private TextView mapTv;
    private View toMapLayout;
    /**
     * Set in operateContextMenu just before a delete request and read later in
     * DeleteCustomerCallback, so it describes only the most recent deletion.
     */
    private boolean isRegress;//是否从退回客户
    
    /**
     * 名片夹
     */
    private BizcardScene mBizcardScene;

    /**
     * 新建客户接口
     */
    private BusCompletenessFragment.CreateCallback callback;
    /**
     * Rebuilt from scratch on each getGroupList call.
     */
    private List<List<Customer>> groupCustomers;
    
    /**
     * Arguments are attached only when a bundle is given; SelectedcallBack is left as it was.
     */
    public static BaseContactsListFragment newInstance(Bundle bundle) {
        BaseContactsListFragment mFragment = new CustomerFragment();
        if (bundle != null) {
            mFragment.setArguments(bundle);
        }
        return mFragment;
    }

    /**
     * Stores the selection callback in the static field, so it outlives this instance and is seen
     * by later instances too.
     */
    public static BaseContactsListFragment getInstance(MainActivity.SelectedBtn selectedBtn) {
        SelectedcallBack = selectedBtn;
        return new CustomerFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement CreateCallback; any other activity makes this cast
        // throw ClassCastException during attach.
        callback = (BusCompletenessFragment.CreateCallback) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 名片夹
        mBizcardScene = new BizcardScene(mActivity);
        // Registration makes onBusEvent receive posts from anywhere in the app, including the
        // Customer_Delete_Event this fragment posts itself after a deletion.
        NoteApplication.bus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NoteApplication.bus.unregister(this);
    }

    @Subscribe
    public void onBusEvent(BusEvent event) {
        // Adds the new customer to the end of the list and then re-sorts, so it lands in its
        // sorted place before the adapters are notified.
        if (event == BusEvent.Customer_Add_Event) {
            Customer customer = (Customer) event.data;
            mCustomers.add(customer);
            loadEmtView();
            sort(mCustomers);
            refreshUI();
        } else if (event == BusEvent.Customer_Edit_Event) {
            Customer customer = (Customer) event.data;
            // Uses the equality of Customer to find the old entry and swaps in the edited object
            // at the same index; sort then moves it if the edit changed its order.
            int pos = mCustomers.indexOf(customer);
            mCustomers.remove(pos);
            mCustomers.add(pos, customer);
            loadEmtView();
            // customers holds the list of the currently chosen group, if any; the edited customer
            // is also replaced there and the group header count is rewritten from its size.
            if (customers != null) {
                if (customers.contains(customer)) {
                    int ind = customers.indexOf(customer);
                    customers.remove(ind);
                    customers.add(ind, customer);
                    showIndexBar(false);
                    tvgroup.setText(di.getName() + "(" + customers.size() + ")");
                }
            }
            sort(mCustomers);
            refreshUI();
        } else if (event == BusEvent.Sync_Bus_Event || event == BusEvent.Customer_Delete_Event
                || event == BusEvent.Biz_Edit_Event) {
            // A sync, a deletion or a business edit can change many rows, so the whole list is
            // reloaded from the database instead of patched.
            Logger.e("kami","Sync_Bus_Event  Customer");
            loadData();
            loadEmtView();
            sort(mCustomers);
            refreshUI();
        } else if (event == BusEvent.Finish_Choose_Company_Type) {
            Intent data = (Intent) event.getData();
            // A null list only resets the label to "筛选"; ids, names and the firm list keep their
            // previous values.
            List<CompanyType> list = data.getParcelableArrayListExtra("CHOOSED_COMPANY_TYPE");
            if (list != null) {
                names = "";
                ids = "";
                for (CompanyType companyType : list) {
                    // Each id and name gets a trailing comma that is cut off below; for types 3
                    // and 7 this builds "3,7," and ends as "3,7". An empty list leaves both
                    // strings empty and the label blank.
                    ids += companyType.getId() + ",";
                    names += companyType.getType_name() + ",";
                }
                if (StringUtils.isNotEmpty(names)) {
                    names = names.substring(0, names.length() - 1);
                }
                choosedTv.setText(names);
                if (StringUtils.isNotEmpty(ids)) {
                    ids = ids.substring(0, ids.length() - 1);
                }
                mFirms.clear();
                // With no ids the filter falls back to all firms. The list is cleared and refilled
                // in place, so the object given to CompanyAdapter stays the same.
                mFirms.addAll(StringUtils.isNotEmpty(ids) ? mContactsScene.queryFirmsByFirmTypeId(ids) : mContactsScene.queryAllFirm());
                refreshUI();
            } else {
                choosedTv.setText("筛选");
            }
        } else if (event == BusEvent.Firm_Add_Event) {
            Firm f = (Firm) event.data;
            mFirms.add(f);
            // New firms are sorted in, like customers in the add case.
            sort(mFirms);
            refreshUI();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init has to run before the view is built: it creates both adapters, and refreshUI below
        // dereferences them.
        init();
        View view = super.onCreateView(inflater, container, savedInstanceState);
        line = view.findViewById(R.id.cusline);
        chooseLine = view.findViewById(R.id.chooseline);
        groupLine = view.findViewById(R.id.groupline);
        ImageView arrow = (ImageView) view.findViewById(R.id.img_arrow);
        TextView tvfilter = (TextView) view.findViewById(R.id.tvfilter);
        tvfilter.setVisibility(View.GONE);
        arrow.setVisibility(View.GONE);

        refreshUI();
        showIndexBar(true);
        initEmtView(view);
        loadEmtView();

        toMapLayout = view.findViewById(R.id.customerMapLayout);
        mapTv = (TextView) view.findViewById(R.id.map_tv);
        chooseLayout = view.findViewById(R.id.chooseLayout);
        llDiplayGroup2 = view.findViewById(R.id.llDiplayGroup2);
        group2Tv = (TextView) view.findViewById(R.id.tvgroup2);
        choosedTv = (TextView) view.findViewById(R.id.tvfilter2);
        chooseContentTv = (TextView) view.findViewById(R.id.content_tv);
        // The create-customer dialog lists the four labels; picking one is handled by listener.
        SelectableAdapter<Integer> adapter = new SelectableAdapter<Integer>(mActivity, CREATE_DIALOG_LABLES);
        mSelectDialog.setListAdapter(adapter);
        mSelectDialog.setOnItemClickListener(listener);

        mapTv.setText("联系人地图");
        choosedTv.setText("筛选");

        // The team contacts entry is shown only for accounts with permission, using an icon drawn
        // on the left of the text.
        if(Account.getAccount(mActivity).isHasPermission()) 
        {
            mLlTeamContactsOrFirm.setVisibility(View.VISIBLE);
            mLlTeamContactsOrFirm.setOnClickListener(mTeamContactsClickListener);
            mTvTeamContactsOrFirm.setText(R.string.team_contacts);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_team_contacts);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // to its own minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mTvTeamContactsOrFirm.setCompoundDrawablePadding(DisplayUtil.dip2px(5));
            mTvTeamContactsOrFirm.setCompoundDrawables(drawable, null, null, null);
        }
        else
        {
            mLlTeamContactsOrFirm.setVisibility(View.GONE);
        }
        
        line.setVisibility(View.VISIBLE);
        chooseLine.setVisibility(View.VISIBLE);
        groupLine.setVisibility(View.VISIBLE);
        // The company-type filter row stays hidden until the user switches to the company view.
        llDiplayGroup2.setVisibility(View.GONE);
        group2Tv.setText(R.string.firm_status);
        toMapLayout.setVisibility(View.VISIBLE);
        chooseLayout.setVisibility(View.VISIBLE);
        chooseContentTv.setText(SORT_LABLES[0]);

        chooseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text tells which view is showing. Switching to companies unregisters
                // the context menu, so firm rows rely on the long-click listener set in init;
                // switching back restores the menu and the customer adapter.
                if (chooseContentTv.getText().equals(SORT_LABLES[0])) {
                    chooseContentTv.setText(SORT_LABLES[1]);
                    llDiplayGroup2.setVisibility(View.VISIBLE);
                    unregisterForContextMenu(mListView);
                    mListView.setAdapter(companyAdapter);
                } else {
                    chooseContentTv.setText(SORT_LABLES[0]);
                    llDiplayGroup2.setVisibility(View.GONE);
                    registerForContextMenu(mListView);
                    mListView.setAdapter(mListAdatper);
                }
            }
        });

        llDiplayGroup2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, FirmTypesActivity.class);
                // The current comma-joined type ids are passed only when a filter is set.
                if (!TextUtils.isEmpty(ids)) {
                    intent.putExtra("CHOOSED_COMPANY_TYPE", ids);
                }
                intent.putExtra("IS_FROM_FRAGMENT", true);
                startActivity(intent);
            }
        });

        toMapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mActivity, ContactsMapActivity.class);
                startActivity(intent);
                MobclickAgentUtils.onEvent(mActivity, "ClientMap", "客户地图");
            }
        });

        MobclickAgentUtils.onEvent(getActivity(), "Client", "客户");
        tvgroup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_namecard, 0, 0, 0);// 左
        tvgroup.setCompoundDrawablePadding(DisplayUtil.dip2px(5));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both can be null if onResume runs before onCreateView or onCreate set them; the header
        // shows the bizcard folder count.
        if (tvgroup != null && mBizcardScene != null) {
            tvgroup.setText(getString(R.string.bizcard_folder) + "(" + mBizcardScene.getBizcardCount() + ")");
        }
    }

    private void init() {
        // The customer list is loaded before the firms and before either adapter exists, so each
        // adapter starts with sorted data.
        mContactsScene = ContactsScene.getInstance(mActivity);
        meScene = new MeScene(mActivity);
        loadData();
        mFirms.addAll(mContactsScene.queryAllFirm());
        sort(mFirms);
        companyAdapter = new CompanyAdapter(mActivity, mFirms);
        companyAdapter.onFirmClickListener = onFirmClickListener;
        companyAdapter.onLongClickListener = this;
        // The timing brackets only the customer sort and is written to the debug log.
        long startTime = System.currentTimeMillis();
        // 联系人排序
        sort(mCustomers);
        long endTime = System.currentTimeMillis();
        Logger.d("time", "customer sort time:" + (endTime - startTime) + "ms");
        mListAdatper = new CustomerAdapter(mActivity, mCustomers);
        mListAdatper.mTelClickListener = onTelClickListener;
        mListAdatper.mMessageCardClickListener = onMessageClickListener;
    }

    @Override
    public void operateHeaderRightButton() {
        // The permission check gates both the dialog and the analytics event.
        if (PermissionFunc.hasCustomerAddPermission(true)) {
            mSelectDialog.show();
            MobclickAgentUtils.onEvent(getActivity(), "ContactNewCustomer", "联系人新建客户");
        }
    }

    @Override
    protected void operateContextMenu(final AdapterView.AdapterContextMenuInfo info) {
        // The context-menu id is used as an index into whichever list backs the list view at that
        // moment.
        int menuId=(int) info.id;
        Customer customer;
        String str = tvgroup.getText().toString();
        // When the first two characters of the group header equal the dispay_group string, the
        // full list is showing, so the index refers to mCustomers; otherwise the chosen group's
        // list is used when set.
        if (str != null && str.length() >= 2 && str.substring(0, 2).equals(this.getString(R.string.dispay_group))) {
            customer = mCustomers.get(menuId);
        } else if (customers != null) {
            customer = customers.get(menuId);
        } else {
            customer = mCustomers.get(menuId);
        }
        // delContact reports synchronously whether the request could be made; the server answer
        // arrives later in DeleteCustomerCallback with the DEL kind.
        boolean success = mContactsScene.delContact(customer, new DeleteCustomerCallback(DEL));
        if(success){
            // A customer with a regressTime makes the DEL callback also remove the returned
            // customer and its businesses and tasks from local storage.
            if(!StringUtils.isEmpty(customer.regressTime)){
                isRegress = true;
            }else{
                isRegress = false;
            }
            if (str != null && str.length() >= 2) {
                // The filtered lists are trimmed only when the header is not the full-list header;
                // in every case mCustomers is trimmed below, so the row disappears before the
                // server replies.
                if (str.length() >= 2 && !str.substring(0, 2).equals(getString(R.string.dispay_group))) {
                    if (customers != null) {
                        customers.remove(customer);
                    } else {
                        mCustomers.remove(customer);
                    }
                    tempList.remove(customer);
                }
            } else {
                if (customers != null) {
                    customers.remove(customer);
                } else {
                    mCustomers.remove(customer);
                }
                tempList.remove(customer);
            }
            mCustomers.remove(customer);
            refreshUI();
            loadEmtView();
        }
    }

    @Override
    protected StickyListHeadersAdapter getHeadersAdapter() {
        return mListAdatper;
    }

    private void refreshUI() {
        // Both adapters are notified on every refresh, whichever one is attached to the list view.
        mListAdatper.notifyDataSetChanged();
        companyAdapter.notifyDataSetChanged();
    }

    /*
     * 装载联系人数据
     */
    protected void loadData() {
        // The list is created once and then cleared and refilled in place, so the instance handed
        // to CustomerAdapter in init stays the one holding current data.
        if (mCustomers == null) {
            mCustomers = new ArrayList<Customer>();
        }
        mCustomers.clear();
        mCustomers.addAll(mContactsScene.queryCustomers());
    }

    /**
     * 跳转Activity
     */
    private void turnToActivity(Class<?> clazz) {
        final Intent intent = new Intent(mActivity, clazz);
        // The edit screen gets the source, an edit flag and the group di in force, so a new
        // customer can be placed in that group; the result comes back with request code 8.
        intent.putExtra("bellatro.intent.extra.SOURCE", "Shortcut");
        intent.putExtra("bellatro.intent.action.IS_DEIT", true);
        intent.putExtra("bellatro.intent.action.ADD_FROM_GROUP", di);
        startActivityWithSlideForResult(intent, 8);
    }

    /**
     * 创建进入客户的方式
     */
    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The dialog is closed before any choice runs, so it is not left open behind the new
            // screen.
            mSelectDialog.dismiss();
            switch (position) {
            case 0:// 新建客户
                turnToActivity(CustomerEditActivity.class);
                MobclickAgentUtils.onEvent(getActivity(), "NewCustomer", "新建客户");
                break;
            case 1:// 扫描名片
                scanBizCard(true);
                MobclickAgentUtils.onEvent(getActivity(), "ScanbusinesscardsAdd", "扫描名片添加");
                break;
            case 2:// 从名片夹添加
                callback.newCustomer(SelectedcallBack, di);
                MobclickAgentUtils.onEvent(getActivity(), "AddfromContacts", "从名片夹添加");
                break;
            case 3:// 从通讯录导入
                turnToActivity(ContactsSelectActivity.class);
                MobclickAgentUtils.onEvent(getActivity(), "Importfromcontacts", "从通讯录导入");
                break;
            default:
                break;
            }
        }

        private void scanBizCard(boolean isNewC) {
            // A fresh UUID names the photo file, so each scan writes to its own path under the
            // account's businessCard folder.
            final String mTempBizcardId = StringUtils.getUUID();
            final String mBizcardPath = ImageManager.getPhotoPath(mActivity, "businessCard", mAccount.getUid(),
                mTempBizcardId);
            final File bizcardFile = new File(mBizcardPath);
            final Uri bizcardUri = Uri.fromFile(bizcardFile);

            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("bellatro.intent.extra.ANIM_RESOURCE", slide_start_anim);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, bizcardUri);

            // The id, path, new-customer flag and group are stored before the camera starts, so
            // the result handler can find the photo. Because the activity starts the camera, the
            // result goes to its onActivityResult with code 13.
            mBizCardCallback.setBizCardInfo(mTempBizcardId, mBizcardPath, isNewC, di);
            mActivity.startActivityForResult(intent, 13);
        }
    };

    /**
     * Fills the fields that loadEmtView reads, so it must run before the first loadEmtView call,
     * as in onCreateView.
     */
    public void initEmtView(View view) {

        ImageView imgEmt = (ImageView) view.findViewById(R.id.emt_icon);
        txEmt1 = (TextView) view.findViewById(R.id.emt_tx1);
        txEmt2 = (TextView) view.findViewById(R.id.emt_tx2);
        lnEmt = (LinearLayout) view.findViewById(R.id.emt_ln1);
        TextView txEmt3 = (TextView) view.findViewById(R.id.emt_tx3);
        ImageView scan_arrow = (ImageView) view.findViewById(R.id.emt_icon2);
        scan_arrow.setVisibility(View.GONE);
        imgEmt.setImageResource(R.drawable.img_bag);
        txEmt1.setText(getString(R.string.no_customer_yet));
        txEmt2.setText(getString(R.string.new_customer_hint));
        txEmt3.setText(getString(R.string.new_customer));
        lnEmt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectDialog.show();
            }
        });
    }

    /**
     * 加载空页面
     */
    public void loadEmtView() {
        // An empty customer list swaps the list and index bar for the empty page; otherwise the
        // header shows the bizcard folder count and the customer count.
        if (mCustomers.size() == 0) {
            empty_layout.setVisibility(View.VISIBLE);
            lnEmt.setVisibility(View.VISIBLE);
            txEmt2.setVisibility(View.VISIBLE);
            txEmt1.setText(getString(R.string.no_customer_yet));
            showIndexBar(false);
            mListView.setVisibility(View.GONE);
        } else {
            empty_layout.setVisibility(View.GONE);
            showIndexBar(true);
            mListView.setVisibility(View.VISIBLE);
            tvgroup.setText(getString(R.string.bizcard_folder) + "(" + mBizcardScene.getBizcardCount() + ")");
            customerCount.setText(mCustomers.size() + "");
        }
        llDiplayGroup.setVisibility(View.VISIBLE);
        img_arrow.setVisibility(View.VISIBLE);
        img_arrow.setImageResource(R.drawable.arrow_right_gray);
        // The group header opens the name card screen; the listener is set again on each call,
        // replacing the previous one.
        llDiplayGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mActivity, NameCardActivity.class);
                startActivity(intent);
            }
        });
    }

    private List<List<Customer>> getGroupList() {
        groupCustomers = new ArrayList<List<Customer>>();
        // Groups are loaded only once; a "no group" entry with id "0" is appended as the last
        // entry.
        if (dicts == null) {
            dicts = meScene.queryDictByType(8);
            Dict dict = new Dict();
            dict.setName(getString(R.string.customer_no_group));
            dict.id = "0";
            dicts.add(dict);
        }
        if (dicts.size() > 0) {
            // The loop stops before the last entry, the appended "no group" entry, so bucket i
            // matches dicts entry i. Customers whose groupId equals no id are in none of these
            // buckets.
            for (int i = 0; i < dicts.size() - 1; i++) {
                String id = dicts.get(i).id;
                List<Customer> c = new ArrayList<Customer>();
                for (int j = 0; j < mCustomers.size(); j++) {
                    Customer customer = mCustomers.get(j);
                    if (customer.groupId != null && customer.groupId.equals(id)) {
                        c.add(customer);
                    }
                }
                groupCustomers.add(c);
            }
        }
        List<Customer> cus = new ArrayList<Customer>();
        for (int i = 0; i < mCustomers.size(); i++) {
            Customer customer = mCustomers.get(i);
            // The final bucket collects customers with a null groupId; with dicts [A, B, no group]
            // the result is [A's customers, B's customers, ungrouped customers].
            if (customer.groupId == null) {
                cus.add(customer);
            }
        }
        groupCustomers.add(cus);
        return groupCustomers;
    }

    @Override
    public boolean onLongClick(View v) {
        // Each company row keeps its Firm under the text1 tag key. The firm is kept in delFirm
        // because the DEL_FIRM callback removes it later; returning true consumes the long press.
        delFirm = (Firm) v.getTag(R.id.text1);
        new DeleteFirmPop(mActivity, delFirm, this).showPop();
        return true;
    }

    @Override
    public void delete(Firm f) {
        // Called back by DeleteFirmPop when the user confirms; the loading dialog shown here is
        // dismissed in onFinish once the request ends.
        mContactsScene.delFirmToRemote(f.id,  new DeleteCustomerCallback(DEL_FIRM));
        getHelper().showSimpleLoadDialog();
    }
    
    private Firm delFirm;

    private class DeleteCustomerCallback extends HttpCallbackAdapter {

        /**
         * Chosen at construction and used instead of the requestId passed to the callbacks.
         */
        private int request;
        public DeleteCustomerCallback(int request) {
            super();
            this.request = request;
        }

        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent) {
            switch (request) {
            case DEL:
                if (responseContent.isSuccess()) {
                    // When the customer had been sent back, the response data is parsed as a
                    // Customer, and that customer, its businesses and each business's tasks are
                    // deleted locally.
                    mContactsScene.deleteCustomerSuccess(responseContent);
                    if (isRegress) {
                        HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
                        Customer c = GsonUtil.json2obj(info.getData(), Customer.class);
                        // 删除该客户
                        ContactsScene.getInstance(mActivity).delCustomerById(c.id);
                        // 删除该客户的商机及任务
                        List<Biz> bizs = new BizScene(mActivity).queryBizsByCustomer(c.id);
                        if (bizs != null && bizs.size() != 0) {
                            for (Biz biz : bizs) {
                                new BizScene(mActivity).deleteBizById(biz.id);
                                TaskScene.getInstance(mActivity).deleteTaskByBizId(biz.id);
                            }
                        }
                    }
                    // Posting Customer_Delete_Event also reaches this fragment, whose onBusEvent
                    // reloads and re-sorts the customer list from the database.
                    NoteApplication.bus.post(BusEvent.Customer_Delete_Event);
                    NoteApplication.bus.post(BusEvent.oppadd_Bus_Event);
                } else {
                    onHttpFailtrue(requestId, null, responseContent);
                }
                break;
            case REGRESS:
                HttpResponseStringInfo info = (HttpResponseStringInfo) responseContent;
                // Here the response data is the customer id itself, and cleanup runs only when
                // retCode is 1 and that id is not empty.
                if (info.getRetCode() == 1 && !StringUtils.isEmpty(info.getData())) {
                    {
                        // 删除该客户
                        ContactsScene.getInstance(mActivity).delCustomerById(info.getData());
                        // 删除该客户的商机及任务
                        List<Biz> bizs = new BizScene(mActivity).queryBizsByCustomer(info.getData());
                        if (bizs != null && bizs.size() != 0) {
                            for (Biz biz : bizs) {
                                new BizScene(mActivity).deleteBizById(biz.id);
                                TaskScene.getInstance(mActivity).deleteTaskByBizId(biz.id);
                            }
                        }
                    }
                }
                break;
            case DEL_FIRM:
                if (responseContent.isSuccess()) {
                    mContactsScene.deleteFirmSuccess(responseContent);
                    // Removes the firm picked in onLongClick from the list, deletes its customers
                    // locally and notifies the company adapter; other screens learn of it through
                    // Firm_Delete_Event.
                    mFirms.remove(delFirm);
                    mContactsScene.delCustomerByFirmId(delFirm.id);
                    NoteApplication.bus.post(BusEvent.Firm_Delete_Event);
                    companyAdapter.notifyDataSetChanged();
                } else {
                    onHttpFailtrue(requestId, null, responseContent);
                }
                break;
                
            default:
                break;
            }
        }

        @Override
        public void onHttpFailtrue(int requestId, Throwable error, HttpResponseBaseInfo responseContent) {
            // Only the first error is read; a "user.token.invalid" message closes every activity
            // and signs the user out after a toast. onHttpSuccess also calls this with a null
            // error.
            if (!responseContent.isSuccess()) {
                HttpResponseBaseInfo.Error e = responseContent.getErrors().get(0);
                String id = e.getMessgeId();
                if ("user.token.invalid".equals(id)) {
                    Toast.makeText(mActivity, "您的账号已在其他设备登录", Toast.LENGTH_LONG).show();
                    ((NoteApplication) mActivity.getApplication()).closeAllActivity();
                    MeScene mMeScene = new MeScene(mActivity);
                    mMeScene.signOut(mActivity);
                }
            }
        }

        @Override
        public void onFinish(int requestId) {
            super.onFinish(requestId);
            // Runs for every request kind and dismisses the loading dialog that delete shows.
            getHelper().dismissSimpleLoadDialog();
        }
    }

    /**
     * Attached only when the account has permission, as set in onCreateView.
     */
    private final View.OnClickListener mTeamContactsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mActivity, TeamContactsActivity.class);
            mActivity.startActivity(intent);
        }
    };
    
    protected View.OnClickListener onFirmClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The row keeps its Firm under the text1 tag key, and it is passed to the detail
            // screen as the CONTACT extra.
            Firm firm = (Firm) v.getTag(R.id.text1);
            Intent intent = new Intent();
            intent.setClass(mActivity, FirmDetailActivity.class);
            intent.putExtra("bellatro.intent.extra.CONTACT", firm);
            startActivityWithSlide(intent);
        }
    };

}
