/*
 * Shows the device's contacts in a list grouped by pinyin initial, with a side index bar, a text
 * filter and an action that turns a contact into a customer. onResume calls loadData while the
 * adapter is empty. A background task fetches the contacts, flags those already linked to a
 * customer and sorts them, then refills mAllContacts on the UI thread. The search watcher switches
 * the adapter between mAllContacts and mSearchContacts. The add button, the check-popup responder,
 * ContactHttpCallback and customer bus events all update the same isCustomer flags on the shared
 * Contact objects and refresh the adapter.
 */
package com.bellatro.tcrm.contacts.ui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bellatro.baseframework.widget.JTClearableEditText;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.JTIntent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.base.httpcallback.BaseHttpCallBack;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.biz.scenes.Dict;
import com.bellatro.tcrm.contacts.adapter.ContactAdapter;
import com.bellatro.tcrm.contacts.scenes.Contact;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.contacts.scenes.Opportunity;
import com.bellatro.tcrm.net.response.HttpResponseBaseInfo;
import com.bellatro.tcrm.net.response.HttpResponseStringInfo;
import com.bellatro.tcrm.permission.scene.PermissionFunc;
import com.bellatro.tcrm.utils.Logger;
import com.bellatro.tcrm.utils.PinyinUtil;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.utils.ToastUtil;
import com.bellatro.tcrm.widget.CheckCustomerPop;
import com.bellatro.tcrm.widget.Sectionizer;
import com.bellatro.tcrm.widget.SideBar;
import com.bellatro.tcrm.widget.SimpleSectionAdapter;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactsSelectActivity extends BaseActivity implements View.OnClickListener, CheckCustomerPop.CheckCustomerResponser
{
    private static final String TAG = ContactsSelectActivity.class.getSimpleName();

    private ListView                     mListView;
    private SideBar                      mIndexBar;
    private TextView                     mDialogText;
    private Dict                         dict;

    /**
     * Full loaded list. When no search is active the adapter is given this same object, so loads
     * refill it in place (clear then addAll) instead of replacing it.
     */
    private List<Contact>                mAllContacts = new ArrayList<Contact>();
    /**
     * Reused result buffer for the search filter, cleared at the start of every non-empty query.
     */
    private List<Contact>                mSearchContacts = new ArrayList<Contact>();

    private SimpleSectionAdapter<Contact> mSectionAdapter;
    private ContactAdapter                mContactAdapter;
    private Context                       context;
    /**
     * Built lazily on the first empty load and reused on later empty loads, so one dialog instance
     * is ever shown.
     */
    private AlertDialog                   dialog; 
    /**
     * For each customer with a non-empty contactId, flags every contact whose id equals it; cost
     * is customers times contacts. It only sets flags to true and never clears them. It runs on
     * the background thread, called from doInBackground.
     */
    private void filterData(List<Contact> list) {
        List<Customer> currentList = mScene.getCustomerList();
        for (Customer customer : currentList) {
            if (TextUtils.isEmpty(customer.contactId))continue;
            for (Contact contact : list) {
                if (customer.contactId.equals(contact.id)) {
                    contact.isCustomer = true;
                }
            }
        }
    }

    /**
     * Sorts in place with NameComparator. Collections.sort is stable, so contacts that compare
     * equal keep their loaded order.
     */
    protected void sortData(List<Contact> totalList) {    
        NameComparator nameComparator = new NameComparator();
        Collections.sort(totalList, nameComparator);// 排序
    }

    /**
     * Shared scene instance, read by filterData for the current customer list.
     */
    private ContactsScene mScene;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        NoteApplication.bus.register(this);
        context = this;
        // The letter overlay is inflated without a parent and added straight to the WindowManager
        // as a non-focusable, non-touchable translucent window. The side bar writes the current
        // index letter into it.
        mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
        mDialogText.setVisibility(View.INVISIBLE);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        // Paired with removeView in onDestroy; the window would stay attached past the activity
        // without it.
        windowManager.addView(mDialogText, lp);

        mScene = ContactsScene.getInstance(this);
        //create UI
        mListView = (ListView) findViewById(R.id.list);
        mIndexBar = (SideBar) findViewById(R.id.sideBar);
        mIndexBar.setVisibility(View.VISIBLE);
        mIndexBar.setTextView(mDialogText);
       
        // Can be null when the extra is absent. It is passed on to the adapter and to every
        // addContactToCustomer call.
        dict = (Dict) getIntent().getParcelableExtra("bellatro.intent.action.ADD_FROM_GROUP");

        setHeaderTitle(R.string.add_customer);
        setHeaderLeftButtonAsBack();
        Sectionizer<Contact> selectionizer = new NameSectionizer();
        // The adapter reads mAllContacts and uses this activity as the click listener for its row
        // buttons. Its callback sets RESULT_OK only when a contact was added, so the caller can
        // tell that something changed.
        mContactAdapter = new ContactAdapter(this, mAllContacts, new ContactCallBack()
        {
            @Override
            public void setReult(boolean isAdd)
            {
                if (isAdd)
                {
                    setResult(RESULT_OK);
                }
            }
        },dict,this);
        // Wraps the contact adapter with section headers titled by NameSectionizer. The side bar
        // below casts the list's adapter to SectionIndexer, so the adapter set here must implement
        // it or that cast throws ClassCastException.
        mSectionAdapter = new SimpleSectionAdapter<Contact>(this, mContactAdapter,R.layout.section_header,R.id.title, selectionizer);
        mListView.setAdapter(mSectionAdapter);
        mIndexBar.setListView(mListView);
        mIndexBar.setSectionIndexter((SectionIndexer) mListView.getAdapter());

        initTopSearch();
        
    }
    
    private View mViewSearch;
    private View     mViewSearching;
    private View     mViewcancel;
    private JTClearableEditText mEditSearch;
    /**
     * Shows the search field directly, hiding the placeholder view and the cancel button, and
     * attaches the filter watcher.
     */
    private void initTopSearch(){
        mViewSearch = findViewById(R.id.tv_search);
        mViewSearching = findViewById(R.id.search_layout);
        mViewcancel = findViewById(R.id.cancel_button);
        mEditSearch = (JTClearableEditText) findViewById(R.id.address_search);
        
        mViewSearch.setVisibility(View.GONE);
        mViewSearching.setVisibility(View.VISIBLE);
        mViewcancel.setVisibility(View.GONE);
        mEditSearch.addTextChangedListener(keyWatcher);
    }
    
    private final TextWatcher keyWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        	// Before the first load finishes there is nothing to filter, so typing leaves the list
        	// as it is.
        	if (mAllContacts.isEmpty()) return;
            // Case-sensitive substring match on the name or the phone. For example, "138" matches
            // phone "13812345678". Clearing the text goes to the else branch and restores the full
            // list.
            if (StringUtils.isNotEmpty(s)) {
            	mSearchContacts.clear();
            	for (Contact c:mAllContacts) {
            		if ((c.displayName != null && c.displayName.contains(s)) || (c.phone != null && c.phone.contains(s))) {
            			mSearchContacts.add(c);
            		}
            	}
            	mContactAdapter.setContacts(mSearchContacts);
            }else{
            	mContactAdapter.setContacts(mAllContacts);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }
    };
    
    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground runs off it. Only the
     * filtering and sorting happen in the background; the shared list and the adapter are touched
     * in onPostExecute.
     */
    private void loadData() {
        new AsyncTask<Void, Void, List<Contact>>() {
            @Override
            protected void onPreExecute() {
                getHelper().showSimpleLoadDialog();
            }

            @Override
            protected List<Contact> doInBackground(Void... params) {

                List<Contact> contactList = getHelper().getContacts();
                // filter
                filterData(contactList);
                // 排序
                sortData(contactList);
                return contactList;
            }

            @Override
            protected void onPostExecute(List<Contact> contacts) {
                // Copies the result into the existing list object that the adapter already holds,
                // rather than handing the adapter a new list.
                mAllContacts.clear();
                mAllContacts.addAll(contacts);
                mContactAdapter.setContacts(mAllContacts);
                getHelper().dismissSimpleLoadDialog();
                // An empty result is taken as missing contacts permission. The non-cancelable
                // dialog forces a choice: open the app settings, or close this screen.
                if (mContactAdapter.isEmpty()){
                    if (dialog == null){
                        dialog = new AlertDialog.Builder(ContactsSelectActivity.this).
                        setMessage("暂无通讯录权限，去设置").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // When the user comes back, onResume finds the adapter still empty
                                // and loads again.
                                startActivity(getHelper().getAppDetailSettingIntent());
                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finishWithSlide();
                            }
                        }).setCancelable(false).create();
                        
                        dialog.setCanceledOnTouchOutside(false);
                    }
                    dialog.show();
                }
            }
        }.execute();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only while the list is empty. A non-empty list is not reloaded on return from
        // the customer editor; its flags are updated by onBusEvent instead.
        if (mContactAdapter.isEmpty()) {
            loadData();
        }
    }

    /**
     * Queries every contact id, then queries each contact's data rows and maps them by mimetype.
     * Phones are normalized, so "+86 138 1234 5678" becomes "13812345678". When a contact has
     * several rows of one type, the last row read wins.
     */
    private List<Contact> loadContacts()
    {
        List<Contact> contactList = new ArrayList<Contact>();
        // 联系人表的路径
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        // 获取内容解析者
        ContentResolver resolver = getContentResolver();
        // 查询联系人数据库
        Cursor cursor = resolver.query(uri, new String[]
        {
                ContactsContract.Contacts._ID }, null, null, null);

        while (cursor.moveToNext())
        {
            int id = cursor.getInt(0);
            // 根据联系人的id，查询data表中的相应的数据
            Contact contact = new Contact();
            contact.id = id + "";
            // Data rows are addressed per contact id under the contacts URI.
            uri = Uri.parse("content://com.android.contacts/contacts/" + id + "/data");
            // 查询data表
            Cursor cursor2 = resolver.query(uri, new String[]
            {
                    "mimetype", "data1" }, null, null, null);

            while (cursor2.moveToNext())
            {
                String data1 = cursor2.getString(cursor2.getColumnIndex("data1"));
                // 根据类型取data1
                String type = cursor2.getString(cursor2.getColumnIndex("mimetype"));
                if ("vnd.android.cursor.item/name".equals(type))
                {
                    contact.displayName = data1;
                }
                else if ("vnd.android.cursor.item/email_v2".equals(type))
                {
                    contact.email = data1;
                }
                else if ("vnd.android.cursor.item/phone_v2".equals(type))
                {
                    if (data1 != null)
                    {
                        data1 = data1.replace("+86", "");
                        data1 = data1.replace(" ", "");
                        data1 = data1.trim();
                        contact.phone = data1;
                    }
                }
            }
            // Each per-contact cursor is closed before the next contact is read; the outer cursor
            // is closed after the loop.
            cursor2.close();
            contactList.add(contact);
        }
        cursor.close();
        return contactList;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        NoteApplication.bus.unregister(this);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Removes the overlay added in onCreate.
        windowManager.removeView(mDialogText);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finishWithSlide();
    }

    /**
     * Implemented in onCreate; the adapter reports whether an add succeeded, and true sets
     * RESULT_OK.
     */
    public interface ContactCallBack
    {
        void setReult(boolean b);
    }

    /**
     * Contacts with an empty name sort first; for example, "" against "Li" gives -1 and two empty
     * names give 0. Otherwise only the upper-cased pinyin of the first two characters is compared,
     * so names sharing those characters compare as equal.
     */
    class NameComparator implements Comparator<Contact>
    {
        @Override
        public int compare(Contact lhs, Contact rhs)
        {
            String name1 = lhs.displayName;
            String name2 = rhs.displayName;
            if (StringUtils.isEmpty(name1) || StringUtils.isEmpty(name2))
            {
                return StringUtils.isEmpty(name1) ? (StringUtils.isEmpty(name2) ? 0 : -1) : 1;
            }
            // Keeps at most two characters: "Alice" becomes "Al" and "A" stays "A".
            name1 = name1.substring(0, name1.length() > 1 ? 2 : name1.length());// 截取前两个字符
            name2 = name2.substring(0, name2.length() > 1 ? 2 : name2.length());// 截取前两个字符
            String py1 = PinyinUtil.getPinyin(name1).toUpperCase();// 获得拼音
            String py2 = PinyinUtil.getPinyin(name2).toUpperCase();// 获得拼音

            return py1.compareTo(py2);
        }
    }

    /**
     * The title is the first letter of the upper-cased pinyin of the name's first character, and
     * "#" for a null or empty name. Empty names also sort first, so the "#" group leads the list.
     */
    class NameSectionizer implements Sectionizer<Contact>
    {
        @Override
        public String getSectionTitleForItem(Contact contact)
        {
            String chs = "#";
            String name = contact.displayName;
            if (name != null && name.length() > 0)
            {
                char c = name.charAt(0);
                chs = PinyinUtil.getPinyin(c).toUpperCase().substring(0, 1);
            }
            return chs;
        }
    }

    /**
     * Tied to one contact. Only a retCode of 1 is acted on, and the data string is parsed as an
     * integer, which throws NumberFormatException if it is not numeric. A positive value opens
     * CheckCustomerPop with this activity as responder, which leads to fillingContact. Zero or
     * less adds the contact directly.
     */
    private class ContactHttpCallback extends BaseHttpCallBack
    {
        private Contact contact;

        public ContactHttpCallback(Contact contact)
        {
            super(context);
            this.contact = contact;
        }

        @Override
        public void onHttpSuccess(int requestId, HttpResponseBaseInfo responseContent)
        {
            super.onHttpSuccess(requestId, responseContent);
            HttpResponseStringInfo inf = (HttpResponseStringInfo) responseContent;
            if (inf.getRetCode() == 1)
            {
                if (Integer.parseInt(inf.getData()) > 0)
                {//匹配到客户
                    new CheckCustomerPop(context, null,contact,ContactsSelectActivity.this).showPop(mListView);
                }
                else
                {
                    // 加入客户库
                    boolean success = ContactsScene.getInstance(getBaseContext()).addContactToCustomer(contact, dict);
                    
                    Logger.e(TAG, success+"~!");
                    if (success)
                    {
                        contact.isCustomer = true;
                        Logger.e(TAG, mAllContacts.indexOf(contact)+"~!");
                        // The element set here is the same object whose flag was just changed, so
                        // notifyDataSetChanged is what makes the change visible.
                        mAllContacts.set(mAllContacts.indexOf(contact), contact);
                        mContactAdapter.notifyDataSetChanged();
                        ToastUtil.makeText(context, "添加成功");
                    }
                }
            }
        }

    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.contacts_select;
    }

    @Override
    public void onClick(View v)
    {
        // The clicked button's tag is read as the row's Contact.
        Contact con = (Contact) v.getTag();
        switch (v.getId())
        {
            case R.id.btnAddToCustomer:
                
                //客户新增
                boolean have = PermissionFunc.hasCustomerAddPermission(true);
                if (have) {
                    Customer c = new Customer();
                    // The new customer gets a fresh UUID, and its uid and company id come from the
                    // current account.
                    c.id = StringUtils.getUUID();
                    c.chineseName = con.displayName;
                    c.setMobilePhone(con.phone);
                    c.uid = Account.getAccount(getBaseContext()).getUid();
                    c.companyId = Account.getAccount(getBaseContext()).getCompanyId();
                    
                    JTIntent intent = new JTIntent(this, CustomerEditActivity.class);
                    intent.putExtra("bellatro.intent.extra.CONTACT", c);
                    intent.putExtra("bellatro.intent.action.IS_DEIT", true);
                    intent.putExtra("isNew", true);
                    startActivityWithSlide(intent);
                }
                
                break;
            default:
                break;
        }
    }

    /**
     * Opportunity results are ignored on this screen.
     */
    @Override
    public void filling(Opportunity opp) {
        
    }

    @Override
    public void fillingContact(Contact contact) {
        // Responder path from CheckCustomerPop: adds the contact to the customer store under dict
        // and, on success, flags it and redraws.
        boolean success = ContactsScene.getInstance(getBaseContext()).addContactToCustomer(contact, dict);
        if (success) {
            contact.isCustomer = true;
            mAllContacts.set(mAllContacts.indexOf(contact), contact);
            mContactAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * On a customer add or delete event, contacts are marked by comparing their phone with each
     * local customer's mobile phone, or their id with the customer's contactId. The flag is set
     * from the result, so it is cleared when no local customer matches any more.
     */
    @Subscribe
    public void onBusEvent(BusEvent busEvent){
        // Only customer add and delete events are handled; all other events are ignored.
        if (busEvent == BusEvent.Customer_Add_Event || busEvent == BusEvent.Customer_Delete_Event) {
            for (Contact contact:mAllContacts) {
                //从本地查询客户信息
                ContactsScene cs = ContactsScene.getInstance(this);
                // Customers are read from local storage; a null or empty result leaves matched
                // false, which clears the flag.
                List<Customer> customers = cs.queryAllCustomers();
                boolean matched = false;
                if (customers != null && customers.size() > 0) {
                    for (Customer customer:customers) {
                        if ((contact.phone != null && contact.phone.equals(customer.getMobilePhone()))
                                || (!TextUtils.isEmpty(customer.contactId) && customer.contactId.equals(contact.id))) {
                            matched = true;
                            break;
                        }
                    }
                }
                contact.isCustomer = matched;
            }

            // Resets the adapter to the full list, so an active search result is replaced by all
            // contacts.
            mContactAdapter.setContacts(mAllContacts);
        }
    }
}
