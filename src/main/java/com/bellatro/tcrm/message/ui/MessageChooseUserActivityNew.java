/*
 * Lets the user pick one or several members, shown grouped by group name, and returns the picks to
 * the caller as an activity result. onCreate reads mode and filters from the intent, then calls
 * initTopView, init and initData in that order. These wire the strip of picked members, build the
 * header and lists, then load members asynchronously into the group and child lists the adapter
 * already holds. Every click handler keeps two records of the picks in step: the shared
 * chociceList and each Member's isCheck flag. In multi mode each child list starts with a
 * select-all placeholder whose id is "-1".
 */
package com.bellatro.tcrm.message.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.message.adapter.HorizontalListViewAdapter;
import com.bellatro.tcrm.message.adapter.MessageUserAdapterNew;
import com.bellatro.tcrm.message.adapter.UserSearchAdapter;
import com.bellatro.tcrm.net.DataCallback;
import com.bellatro.tcrm.utils.DisplayUtil;
import com.bellatro.tcrm.views.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择成员
 */
public class MessageChooseUserActivityNew extends BaseActivity  {

    /**
     * The same key is read on entry as a list of user-name strings (through the literal in
     * onCreate) and written on the result as a parcelable Member list.
     */
    public static final String EXTRA_MEMBER_ARRAY = "extra_member_array";// 成员
    public static final String EXTRA_CHOICE_MEMBER_ARRAY = "extra_choice_member_array";// 已选成员
    public static final String EXTRA_TYPE = "extra_type";// 模式
    public static final String EXTRA_IS_GROUP_ADD = "extra_is_group_add";// 是否是群组添加进入的选择成员
    public static final String EXTRA_IS_SHOW_CHOOSE_GROUP = "extra_is_show_choose_group";// 是否显示选择群
    public static final String EXTRA_LEVEL = "extra_level";// 级别
    /**
     * Read from the literal "nome" extra; when set, initData drops the current user from the
     * loaded members.
     */
    private boolean nome;// 是否过滤自己

    public static final int TYPE_SINGLE = 0;// 单选模式
    public static final int TYPE_MORE = 1;// 多选模式

    private Context context;
    private ContactsScene mContactsScene;// Scene
    /**
     * group and child are parallel: child.get(i) holds the members of group.get(i), preceded in
     * multi mode by the select-all placeholder.
     */
    private List<String> group; //分组列表 
    private List<List<Member>> child;//成员列表

    MessageUserAdapterNew adapter;
    private ExpandableListView mListView;// 成员列表

    private LinearLayout lnGroup;
    private LinearLayout lnChooseGroup;
    private boolean isGroupAdd;
    private boolean isShowChooseGroup;
    /**
     * User names to exclude when isGroupAdd is set; onCreate replaces this with the intent value,
     * which is null when the extra is absent, and initData reads it only when isGroupAdd is true.
     */
    private ArrayList<String> memberList = new ArrayList<String>();

    private Handler mHandler;
    private int type;// 类型

    /**
     * Shared with the strip adapter and returned as the result; it may start with preselected
     * members passed in by the caller.
     */
    private ArrayList<Member> chociceList;// 已选用户

    private View mTopView;// 顶部

    private HorizontalListView horizontalListView;
    HorizontalListViewAdapter hListViewAdapter;

    /**
     * 是否是工作日程进入的
     */
    private boolean isFromWorkDaily;

    /**
     * 当前等级
     */
    private int level;
    public static final String WORK_DAILY = "work_daily";

    EditText editText ;

    private FrameLayout fmlist,fmEXlist;
    UserSearchAdapter userSearchAdapter;
    private ListView searchListview;
    /**
     * Search hits are the same Member objects held in child, so toggling one in search also
     * changes its row in the grouped view.
     */
    private List<Member> searchLocalData =  new ArrayList<Member>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHandler = new Handler();
        // Defaults to multi-select when the caller passes no mode.
        type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_MORE);
        isGroupAdd = getIntent().getBooleanExtra(EXTRA_IS_GROUP_ADD, false);
        isShowChooseGroup = getIntent().getBooleanExtra(EXTRA_IS_SHOW_CHOOSE_GROUP, false);
        nome = getIntent().getBooleanExtra("nome", false);
        isFromWorkDaily = getIntent().getBooleanExtra(WORK_DAILY, false);
        memberList = getIntent().getStringArrayListExtra("extra_member_array");
        // Defaults to 3; only the value 2 changes behaviour, limiting the list to the current
        // user's group.
        level = getIntent().getIntExtra(EXTRA_LEVEL, 3);
        chociceList = getIntent().getParcelableArrayListExtra(EXTRA_CHOICE_MEMBER_ARRAY);

        // The strip adapter created in initTopView wraps this list, so it must be non-null before
        // that call.
        if (chociceList == null) {
            chociceList = new ArrayList<Member>();
        }

        context = this;
        mContactsScene = ContactsScene.getInstance(this);
        // initTopView must come first because init toggles mTopView, and initData needs the
        // adapters created by both.
        initTopView();
        init();
        initData();
    }

    private void init() {
        String title = getResources().getString(R.string.text_title_message_choose_user_t);
        // Only multi mode gets a confirm button and the picked-member strip; single mode returns
        // on the first tap.
        if (type == TYPE_MORE) {//多选按钮
            setHeaderRightButton(R.string.confirm);

            mTopView.setVisibility(View.VISIBLE);
        } else {
            mTopView.setVisibility(View.GONE);
        }
        setHeaderTitle(title);
        setHeaderLeftButtonAsCancel();

        group = new ArrayList<String>();
        child = new ArrayList<List<Member>>();

        lnGroup = (LinearLayout) findViewById(R.id.ln_group);
        lnChooseGroup = (LinearLayout) findViewById(R.id.ln_choose_group);
        lnChooseGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MessageChooseUserActivityNew.this, MessageGroupListActivity.class);
                startActivityWithSlide(intent);
            }
        });
        if (isShowChooseGroup) {
            lnGroup.setVisibility(View.VISIBLE);
        }

        fmEXlist = (FrameLayout)findViewById(R.id.fm_expandList);
        fmlist =(FrameLayout)findViewById(R.id.fm_list);
        searchListview = (ListView)findViewById(R.id.mlist);
        userSearchAdapter =   new UserSearchAdapter(context, searchLocalData);
        userSearchAdapter.onSearchClickListener = onSearchClickListener;
        searchListview.setAdapter(userSearchAdapter);


        // 成员列表
        mListView = (ExpandableListView) findViewById(R.id.list);
        // The adapter keeps these list objects; initData clears and refills them, then hands them
        // over again through setList.
        adapter = new MessageUserAdapterNew(context, group, child);
        adapter.onClickListener = onClickListener;
        adapter.onAllSelectClickListener = onAllseltctClickListener;

        mListView.setAdapter(adapter);
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Refreshes the rows one second after the click; returning false leaves expanding
                // and collapsing to the default handling.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                }, 1000);
                return false;
            }
        });
    }

    // 初始化所有的成员的数据
    private void initData() {
        group.clear();
        child.clear();
        // The dialog is dismissed in both the success and the failure paths.
        getHelper().showSimpleLoadDialog();
        mContactsScene.queryAllMembers(new DataCallback() {
            @Override
            public void onSuccess(final Object object) {
                // The loaded members are applied on the UI thread because every step below touches
                // views or adapters.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is filtered in place, so removals here change the very list the
                        // scene delivered.
                        List<Member> mList = (List<Member>) object;
                        sort(mList);
                        if (nome) {
                            // List.remove matches with equals, so this drops the entry matching
                            // the current user's record if one is present.
                            mList.remove(mContactsScene.queryMemberById(Account.getAccount(context).getUid()));
                        }

                        List<Member> ms = new ArrayList<Member>();
                        // From the work schedule at level 2, all level-2 members are dropped and
                        // the current user is appended: for A (level 2), B (level 3) and the user
                        // (level 2), ms is [A, user] and mList becomes [B, user].
                        if (isFromWorkDaily && level == 2) {
                            for (Member m : mList) {
                                if (m.getLevel() == 2) {
                                    ms.add(m);
                                }
                            }
                            mList.removeAll(ms);
                            // 只添加本人
                            mList.add(mContactsScene.queryMemberById(Account.getAccount(context).getUid()));
                        }
                        // For each incoming user name, removes the first member with that Easemob
                        // user name; the break leaves the inner loop right after the removal,
                        // before indexes shift.
                        if (isGroupAdd) { // 群聊进来
                            for (int i = 0; i < memberList.size(); i++) {
                                String id = memberList.get(i);
                                for (int j = 0; j < mList.size(); j++) {
                                    Member member = mList.get(j);
                                    if (member.getEasemobUserName().equals(id)) {
                                        mList.remove(member);
                                        break;
                                    }
                                }
                            }
                        }

                        // Level 2 shows one group, the current user's, so only members with that
                        // group name reach child; otherwise groups appear in order of first
                        // occurrence in the sorted list.
                        if (level == 2) { // 只显示当前用户所在分组
                            group.add(getHelper().getCurrentUser().groupName);
                        } else {
                            for (Member m : mList) {
                                if (!group.contains(m.getGroupName())) {
                                    group.add(m.getGroupName());
                                }
                            }
                        }

                        // 添加“全选”
                        for (String s : group) {
                            List<Member> list = new ArrayList<Member>();
                            for (Member m : mList) {
                                if (s.equals(m.getGroupName())) {

                                    // 如果是领导组，只添加自己
                                    if (isFromWorkDaily && "领导组".equals(m.getGroupName())) {
                                        list.clear();
                                        list.add(mContactsScene.queryMemberById(Account.getAccount(context).getUid()));
                                        continue;
                                    }

                                    list.add(m);
                                }
                            }

                            // The placeholder goes in at index 0; the handlers recognise it by id
                            // "-1" and never copy it into chociceList.
                            if (type == TYPE_MORE) {
                                Member all = new Member();
                                all.id = "-1";
                                list.add(0, all);
                            }
                            child.add(list);
                        }

                        // 已选的用户
                        if (chociceList.size() > 0) {
                            // count[x] tallies preselected real members per group; when it reaches
                            // list.size() - 1 the placeholder is checked, e.g. placeholder plus 3
                            // members with all 3 preselected gives 3 == 4 - 1. Each group holding
                            // a preselected member is expanded.
                            int[] count = new int[child.size()];
                            for (int i = 0; i < chociceList.size(); i++) {
                                Member chocicemember = chociceList.get(i);
                                for (int x = 0; x < child.size(); x++) {
                                    List<Member> list = child.get(x);
                                    for (int j = 0; j < list.size(); j++) {
                                        Member member = list.get(j);
                                        if (chocicemember.id.equals(member.id)) {
                                            member.isCheck = true;
                                            count[x] = count[x] + 1;
                                            mListView.expandGroup(x);
                                            if (type == TYPE_MORE && count[x] == list.size() - 1) {
                                                list.get(0).isCheck = true;
                                                count[x] = 0;
                                            }
                                            // Stops at the first match within this group but still
                                            // checks the remaining groups.
                                            break;
                                        }
                                    }
                                }
                            }
                            // Shows the strip and the confirm count for the preselected members.
                            horizontalListView.setVisibility(View.VISIBLE);
                            hListViewAdapter.notifyDataSetChanged();
                            setHeaderRightButton(chociceList.size() == 0 ? getString(R.string.confirm) : getString(R.string.confirm) + "(" + chociceList.size() + ")");
                        }

                        if (level == 2) {
                            // Expands the single group shown at level 2.
                            mListView.expandGroup(0);
                        }

                        // 重新排序
                        sort(mList);

                        // Pushes the rebuilt lists to the adapter, which showed the cleared lists
                        // until now.
                        adapter.setList(group, child);

                        getHelper().dismissSimpleLoadDialog();
                    }
                });
            }

            @Override
            public void onFail(String message) {
                // On failure only the dialog is closed; child stays empty, which also keeps the
                // search watcher idle.
                getHelper().dismissSimpleLoadDialog();
            }

            @Override
            public void onFinish() {
            }
        });
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.message_choose_user_activity_new;
    }

    @Override
    public void finishWithSlide() {
        super.finishWithSlide();
    }

    @Override
    protected void onHeaderRightClick() {
        // Confirm needs at least one pick; the result carries the picks, the mode and an isSelect
        // flag set to true.
        if (chociceList.size() == 0) {
            Toast.makeText(context, getResources().getString(R.string.Choice_one_Member), Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra(EXTRA_MEMBER_ARRAY, chociceList);
            intent.putExtra(EXTRA_TYPE, type);
            intent.putExtra("isSelect", true);

            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    // 单击事件
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each row's tag holds its Member; rows without one are ignored.
            Member member = (Member) v.getTag();
            if (member != null) {
                if (type == TYPE_MORE) {
                    member.isCheck = member.isCheck ? false : true;
                    boolean isAdd = true;
                    if (member.isCheck) {
                        chociceList.add(member);
                    } else {
                        chociceList.remove(member);
                        isAdd = false;
                    }
                    adapter.notifyDataSetChanged();
                    hListViewAdapter.notifyDataSetChanged();
                    // The strip is scrolled only after an add, 100 ms later, toward the newest
                    // entry.
                    if (isAdd) setHorizontalSelection(chociceList.size());
                    // An empty selection hides the strip and drops the count from the confirm
                    // label; otherwise the strip is resized for the new count.
                    if (chociceList.size() == 0) {
                        horizontalListView.setVisibility(View.GONE);
                        setHeaderRightButton(R.string.confirm);
                    } else {
                        horizontalListView.setVisibility(View.VISIBLE);
                        setHeaderRightButton(getString(R.string.confirm) + "(" + chociceList.size() + ")");
                        changeHorizontalWdith();
                    }
                } else {
                    // In single mode the tapped member is appended and the activity finishes at
                    // once, so any preselected members passed in are returned with it.
                    chociceList.add(member);
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra(EXTRA_MEMBER_ARRAY, chociceList);
                    intent.putExtra(EXTRA_TYPE, type);
                    MessageChooseUserActivityNew.this.setResult(Activity.RESULT_OK, intent);
                    MessageChooseUserActivityNew.this.finish();
                }
            }
        }
    };

    // 全选点击事件
    View.OnClickListener onAllseltctClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tags carry the group index and that group's placeholder member.
            int position = (Integer) v.getTag(R.id.tag_data);
            Member member = (Member) v.getTag(R.id.tag_data_t);
            //设是全选按钮为状态取反
            member.isCheck = !member.isCheck;


            //取出整个群体成员    
            List<Member> list = child.get(position);
            //改变成员选择状态
            for (Member m : list) {
                // Every entry, placeholder included, takes the placeholder's new state.
                m.isCheck = member.isCheck;
            }
            adapter.notifyDataSetChanged();
            boolean isAdd = true;
            //全选状态
            if (member.isCheck) {
                // Selecting all skips the placeholder and members already picked, so nothing is
                // duplicated: with A, B, C and A already picked, only B and C are appended.
                for (Member m : list) {
                    if (!m.id.equals("-1") && !chociceList.contains(m))
                        chociceList.add(m);
                }
            } else {
                // Deselecting removes every real member of the group, including ones picked one by
                // one before.
                for (Member m : list) {
                    if (!m.id.equals("-1"))
                        chociceList.remove(m);
                }
                isAdd = false;
            }

            if (chociceList.size() == 0) {
                horizontalListView.setVisibility(View.GONE);

            } else {
                horizontalListView.setVisibility(View.VISIBLE);

                changeHorizontalWdith();
            }

            hListViewAdapter.notifyDataSetChanged();
            if (isAdd)
                setHorizontalSelection(chociceList.size());

            setHeaderRightButton(chociceList.size() == 0 ? getString(R.string.confirm) : getString(R.string.confirm) + "(" + chociceList.size() + ")");

        }
    };

    // 初始头部的选择人的条目
    public void initTopView() {
        mTopView = findViewById(R.id.topview);
        horizontalListView = (HorizontalListView) findViewById(R.id.horizon_listview);
        editText = (EditText)findViewById(R.id.editText1);
        editText.setImeOptions( EditorInfo.IME_ACTION_DONE );
        editText.setHint(R.string.search);
        editText.addTextChangedListener(mTextSearchInputWatcher);
        // The strip adapter shares chociceList, so any add or remove on it needs only a notify to
        // show.
        hListViewAdapter = new HorizontalListViewAdapter(this, chociceList);
        horizontalListView.setAdapter(hListViewAdapter);
        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Tapping an item in the strip removes that pick.
                Member member = (Member) parent.getAdapter().getItem(position);
                if (member != null) {
                    chociceList.remove(member);
                    hListViewAdapter.notifyDataSetChanged();
                    //所以对应成员的改变 
                    for (int i = 0; i < child.size(); i++) {

                        List<Member> list = child.get(i);

                        for (Member m : list) {
                            if (member.id.equals(m.id)) {
                                m.isCheck = false;
                                break;
                            }

                        }
                    }
                    // The search list is refreshed too, since it shows the same Member objects.
                    userSearchAdapter.notifyDataSetChanged();
                    adapter.notifyDataSetChanged();
                    if (chociceList.size() == 0) {
                        horizontalListView.setVisibility(View.GONE);
                        setHeaderRightButton(R.string.confirm);
                    } else {
                        horizontalListView.setVisibility(View.VISIBLE);
                        setHeaderRightButton(getString(R.string.confirm) + "(" + chociceList.size() + ")");
                        changeHorizontalWdith();
                    }
                }
            }

        });

    }


    /**
     * 延迟将横向列表选中到当前postion
     *
     * @param postion
     */
    private void setHorizontalSelection(final int postion) {
        // Delayed so the strip has rebuilt its items after notifyDataSetChanged before it is
        // moved.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                horizontalListView.setSelection(postion);
            }
        }, 100L);

    }

    /**
     * The watcher passes a key already trimmed and lower-cased, so matching is a case-insensitive
     * substring test on each member's full name across all groups.
     */
    @SuppressLint("DefaultLocale")
    private void search(String key) {

        searchLocalData.clear();
        for (List<Member> list : child) {
            for (Member member : list) {

                if (member.getFullName().toLowerCase().contains(key)) {
                    searchLocalData.add(member);
                }
            }
        }
        // With hits the flat search list replaces the grouped list; with none the grouped list is
        // shown.
        if(searchLocalData.size()>0){
            userSearchAdapter.setList(searchLocalData);
            fmlist.setVisibility(View.VISIBLE);
            fmEXlist.setVisibility(View.GONE);

        }else{
            fmlist.setVisibility(View.GONE);
            fmEXlist.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onHeaderLeftClick() {
        // Hides the keyboard that the search box may have opened.
        getHelper().hideSoftInput(editText);
    }


    final TextWatcher mTextSearchInputWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Searching is skipped until the members have been loaded into child.
            if (!child.isEmpty()){
                if (s.length() > 0) {
                    String w = String.valueOf(s).trim().toLowerCase();
                    search(w);
                    fmlist.setVisibility(View.VISIBLE);
                    fmEXlist.setVisibility(View.GONE);
                }else{
                    fmlist.setVisibility(View.GONE);
                    fmEXlist.setVisibility(View.VISIBLE);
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


    View.OnClickListener onSearchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Member member = (Member) v.getTag();
            if (member != null) {
                if (type == TYPE_MORE) {
                    member.isCheck = member.isCheck ? false : true;
                    boolean isAdd = true;
                    if (member.isCheck) {
                        chociceList.add(member);
                    } else {
                        chociceList.remove(member);
                        isAdd = false;
                    }
                    userSearchAdapter.notifyDataSetChanged();
                    hListViewAdapter.notifyDataSetChanged();

                    // Copies the new state to the entry with the same id in each group, stopping
                    // at the first match per group.
                    for (List<Member> list : child)
                        for (Member me : list)
                            if (me.id.equals(member.id)) {
                                me.isCheck = member.isCheck;
                                break;
                            }
                    adapter.notifyDataSetChanged();
                    if (isAdd) setHorizontalSelection(chociceList.size());

                    if (chociceList.size() == 0) {
                        horizontalListView.setVisibility(View.GONE);
                        setHeaderRightButton(R.string.confirm);
                    } else {
                        horizontalListView.setVisibility(View.VISIBLE);
                        setHeaderRightButton(getString(R.string.confirm) + "(" + chociceList.size() + ")");
                        changeHorizontalWdith();
                    }
                } else {
                    // Same single-mode exit as the grouped list: append, return the list, finish.
                    chociceList.add(member);
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra(EXTRA_MEMBER_ARRAY, chociceList);
                    intent.putExtra(EXTRA_TYPE, type);
                    MessageChooseUserActivityNew.this.setResult(Activity.RESULT_OK, intent);
                    MessageChooseUserActivityNew.this.finish();
                }
            }
        }
    };

    private void changeHorizontalWdith() {
        // The strip's layout params are cast to RelativeLayout's, so the strip must sit in a
        // RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) horizontalListView.getLayoutParams();
        int count = chociceList.size();
        // Width is 53 dp per pick, capped at four picks: 2 picks give 2 × dip2px(53), and 6 picks
        // give 4 × dip2px(53).
        if (count > 4) {
            count = 4;
        }
        params.width = DisplayUtil.dip2px(53.0F) * (count);
        horizontalListView.setLayoutParams(params);
    }

}
