/*
 * Shows a list of people to pick from and hands the choice back to the caller through setResult.
 * The boolean extra CHOICE_CHARGER, set by the caller, selects one of two modes. In charger mode
 * the list holds members picked by the account level; typing filters it, and tapping a row returns
 * that member at once. In customer mode the list holds customers from BizScene with the passed-in
 * ones pre-marked, rows toggle checkboxes, and the header's right button returns the adapter's
 * selection. The activity stays on the application bus from init until onDestroy, so a
 * customer-added event can reload the list.
 */
package com.bellatro.tcrm.biz.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.JTIntent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.biz.adapter.ChoiceChargerAdapter;
import com.bellatro.tcrm.biz.scenes.BizScene;
import com.bellatro.tcrm.contacts.scenes.Contacts;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Customer;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.contacts.ui.CustomerEditActivity;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick a member as charger or select customers.
 */
public class ChoicePeopleActivity extends BaseActivity {
    private static final String TAG = ChoicePeopleActivity.class.getSimpleName();

    protected static final int REQUEST_NEW_CUSTOMER = 0x191;

    private BizScene mScene;
    private ListView mListView;
    private ContactsScene mContactSence;
    /**
     * Holds Member lists in charger mode and the customer list in customer mode; the wildcard type
     * lets either list be stored here and passed to the adapter.
     */
    private List<? extends Contacts> mContacts;
    private Account maccount;
    /**
     * Set only in customer mode, and null if the caller passed no selected-contact array.
     */
    private ArrayList<Customer> mSelectedContacts;
    private ChoiceChargerAdapter mAdapter;
    private EditText checkinSearch;
    private View mEmptyLayout;
    private TextView cancelTextView;
    /**
     * Re-queried on every text change; search filters this list, not mContacts.
     */
    private List<Member> members;
    private List<Member> searchLocalData;
    /**
     * Read from the account only in charger mode; otherwise it stays 0.
     */
    private int level;
    private boolean choiceCharger;
    final TextWatcher mTextSearchInputWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // In customer mode typed text is ignored, so the full customer list stays shown.
            if (!choiceCharger) {
                return;
            }
            // the members that can be chosen depend on the account level
            if (level == 4) {
                // Uses the same level-to-query mapping as init, queried afresh on each keystroke
                // so the filter always runs on current data.
                members = mContactSence.queryMemberByLevelByThree();
            } else if (level == 3) {
                members = mContactSence.queryMemberByLevelByTwo();
            } else if (level == 2) {
                // Level 2 merges two queries: the level-one members come first, with the
                // group-based ones appended after them.
                List<Member> listTwo = mContactSence.queryMemberByLevelAndGroupIdByTwo();
                List<Member> listOne = mContactSence.queryMemberByLevelByOne();
                listOne.addAll(listTwo);
                members = listOne;
            } else {
                members = mContactSence.queryMemberByLevelByOne();
            }
            // With no members at all, the adapter is left untouched whatever was typed.
            if (!members.isEmpty()) {
                if (s.length() > 0) {
                    // Trimmed and lowercased; search lowercases each name too, so matching ignores
                    // case, e.g. typing " Ann" gives "ann", which matches "Joanna".
                    String w = String.valueOf(s).trim().toLowerCase();
                    search(w);
                } else {
                    // An empty query restores the whole member list instead of filtering it.
                    mAdapter.clear();
                    mAdapter.addAll(members);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    private AdapterView.OnItemClickListener selectChargerItem = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row view carries its Member under the tag_data key, so the clicked item is read
            // from the view rather than from the position.
            Member member = (Member) view.getTag(R.id.tag_data);
            JTIntent intent = new JTIntent();
            intent.putExtra("bellatro.intent.extra.CONTACT", member);
            // The result must be set before onBackPressed closes the activity, or the caller would
            // not receive it.
            setResult(RESULT_OK, intent);
            onBackPressed();
        }
    };
    private AdapterView.OnItemClickListener selectCustomerItem = new AdapterView.OnItemClickListener() {

        // callOnClick needs a newer API level than this code may be built for, hence the lint
        // suppression.
        @SuppressLint("NewApi")
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ChoiceChargerAdapter.ViewHolder vh = (ChoiceChargerAdapter.ViewHolder) view.getTag();
            CheckBox box = vh.getCheckBox();
            // toggle alone changes the checked state without running the checkbox's click
            // listener, which is why the listener is then called explicitly.
            box.toggle();
            box.callOnClick();// 触发复选框的点击监听
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
        initView();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.biz_related_data;
    }

    /**
     * <b>Description:</b> loads the contacts to choose from<br>
     */
    private void init() {
        // Paired with the unregister in onDestroy; onBusEvent receives events only while
        // registered.
        NoteApplication.bus.register(this);

        mScene = new BizScene(this);
        maccount = Account.getAccount(this);
        mContactSence = ContactsScene.getInstance(this);
        Intent intent = getIntent();
        choiceCharger = intent.getBooleanExtra("bellatro.intent.extra.CHOICE_CHARGER", false);
        if (choiceCharger) {
            // The account level picks which member query fills the list; any level other than 2, 3
            // or 4 falls through to the level-one query.
            level = maccount.getLevel();
            if (level == 4) {
                mContacts = mContactSence.queryMemberByLevelByThree();
            } else if (level == 3) {
                mContacts = mContactSence.queryMemberByLevelByTwo();
            }else if (level == 2) {
                List<Member> listTwo = mContactSence.queryMemberByLevelAndGroupIdByTwo();
                List<Member> listOne = mContactSence.queryMemberByLevelByOne();
                listOne.addAll(listTwo);
                mContacts = listOne;
            } else {
                mContacts = mContactSence.queryMemberByLevelByOne();
            }
        }else {
            mContacts = mScene.getCustomers();
            mSelectedContacts = intent.getParcelableArrayListExtra("bellatro.intent.extra.SELECTED_CONTACT_ARRAY");
        }

    }

    /**
     * <b>Description:</b> 加载资源视图<br>
     */
    private void initView() {
        mListView = (ListView) findViewById(R.id.related_data);
        // Built from the list init just loaded, so init must run before initView.
        mAdapter = new ChoiceChargerAdapter(this, mContacts);
        checkinSearch = (EditText) findViewById(R.id.checkin_search);
        checkinSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
        checkinSearch.addTextChangedListener(mTextSearchInputWatcher);
        mEmptyLayout = findViewById(R.id.empty_layout);
        LinearLayout lnEmt = (LinearLayout)findViewById(R.id.emt_ln1);
        cancelTextView = (TextView) findViewById(R.id.cancel_button);
        cancelTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which in charger mode puts the full member
                // list back.
                checkinSearch.setText("");
                hideSoftInput(checkinSearch);
            }
        });
        int title;
        AdapterView.OnItemClickListener itemClick;
        if (choiceCharger) {
            title = R.string.choice_member;
            itemClick = selectChargerItem;
        } else {
            title = R.string.choose_customers;
            itemClick = selectCustomerItem;
            // The empty layout's row opens customer editing; a newly added customer comes back
            // through the bus event, not through an activity result.
            lnEmt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ChoicePeopleActivity.this, CustomerEditActivity.class);
                    startActivityWithSlide(intent);
                }
            });
            // Only customer mode gets a confirm button, because charger mode returns as soon as a
            // row is tapped.
            setHeaderRightButton(R.string.confirm);
            mAdapter.setSelectedCustomer(mSelectedContacts);
            // The empty layout is switched only in customer mode; in charger mode the list stays
            // visible even when empty.
            if(mContacts!=null && mContacts.size()>0){
                toggleEmptyLayout(false);
            }else{
                toggleEmptyLayout(true);
            }
        }
        setHeaderTitle(title);
        setHeaderLeftButtonAsBack();
        mListView.setOnItemClickListener(itemClick);
        mListView.setAdapter(mAdapter);
    }


    /**
     * Builds a new list of members whose lowercased full name contains the key; the caller has
     * already lowercased the key.
     */
    private void search(String key) {
        searchLocalData = new ArrayList<>();
        for (Member member : members) {
            if (member.getFullName().toLowerCase().contains(key)) {
                searchLocalData.add(member);
            }
        }
        mAdapter.clear();
        mAdapter.addAll(searchLocalData);
        mAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onHeaderRightClick() {
        // Returns the customers the adapter reports as selected, under an extra key that differs
        // from the one used for the incoming selection.
        ArrayList<Customer> contactArray = mAdapter.getContacts();
        JTIntent intent = new JTIntent();
        intent.putParcelableArrayListExtra("bellatro.intent.extra.CONTACT_ARRAY", contactArray);
        setResult(RESULT_OK, intent);
        onBackPressed();
    }


    @Subscribe
    public void onBusEvent(BusEvent event) {
        if (event == BusEvent.Customer_Add_Event) {//新增客户
            // Reloads customers from the scene and replaces the adapter with a new instance rather
            // than updating the old one.
            mContacts = mScene.getCustomers();
            toggleEmptyLayout(mContacts.size()>0?false:true);
            mAdapter = new ChoiceChargerAdapter(this, mContacts);
            mListView.setAdapter(mAdapter);
        }
    }

    /**
     * true shows the empty layout and hides the list, false does the reverse, so only one of the
     * two is visible at a time.
     */
    private void toggleEmptyLayout(boolean enabled){
        mEmptyLayout.setVisibility(enabled?View.VISIBLE:View.GONE);
        mListView.setVisibility(enabled?View.GONE:View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no bus event reaches the activity while it is
        // being torn down.
        NoteApplication.bus.unregister(this);
        super.onDestroy();
    }
}
