/*
 * Shows the team's members in an expandable list grouped by group id. When the view is created, it
 * registers on the application bus and loads all members sorted from ContactsScene. It then builds
 * the groups in order of first appearance, with level-2 members first in each group and members
 * without a group collected in a final extra group. Tapping a member opens their profile, the
 * message listener opens a one-to-one chat, and the right header button opens the group chat list.
 * A sync bus event reloads the data and rebuilds the list on the stored view, and the bus
 * registration is dropped in onDestroy.
 */
package com.bellatro.tcrm.contacts.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.Account;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.contacts.adapter.MemberExpanListviewAdapter;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.message.ui.MessageDetailActivity;
import com.bellatro.tcrm.message.ui.MessageGroupListActivity;
import com.bellatro.tcrm.utils.MobclickAgentUtils;
import com.bellatro.tcrm.views.MExListView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class MemberFragment extends BaseContactsListFragment {
    private static final String TAG = MemberFragment.class.getSimpleName();

    /**
     * A null bundle leaves the fragment without arguments rather than setting an empty set.
     */
    public static BaseContactsListFragment newInstance(Bundle bundle) {
        BaseContactsListFragment baseContactsFragment = new MemberFragment();
        if (bundle != null) {
            baseContactsFragment.setArguments(bundle);
        }
        return baseContactsFragment;
    }

    /**
     * The flat, sorted member list. loadData clears and refills this same list object.
     */
    private List<Member> mMemebers;


    private Account account;
    private ContactsScene mContactsScene;
    /**
     * Parallel to the group names built in initMemberView: members.get(i) holds the children shown
     * under name i, and the child click handler indexes it by position.
     */
    private List<List<Member>> members;

    private MemberExpanListviewAdapter expanListviewAdapter;

    private String companyName;

    private TextView tvCompanyName;

    private LinearLayout member_search;
    private MExListView member_list;

    /**
     * Kept so the sync event handler can rebuild the list without inflating again.
     */
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NoteApplication.bus.register(this);

        // init loads mMemebers, which initMemberView reads, so it must come first.
        init();

        view = inflater.inflate(R.layout.member_list, null);

        initMemberView(view);

        MobclickAgentUtils.onEvent(getActivity(), "Team", "团队");

        return view;
    }

    private void initMemberView(View view){
        member_list = (MExListView) view.findViewById(R.id.member_list);
        List<String> groupNames = new ArrayList<String>();
        List<String> groupIds = new ArrayList<String>();
        List<Member> memberNoGroup = new ArrayList<Member>();
        for (int i = 0; i < mMemebers.size(); i++) {
            String id = mMemebers.get(i).getGroupId();
            // Members with a null group id never create a group; they are gathered for the
            // trailing group instead.
            if (id == null) {
                memberNoGroup.add(mMemebers.get(i));
            } else if (!groupIds.contains(id)) {
                groupIds.add(id);
                groupNames.add(mMemebers.get(i).getGroupName());
            }
        }
        members = new ArrayList<List<Member>>();
        // These buffers are reused for every group: they are copied into a new list m and then
        // cleared.
        List<Member> teamLeaders = new ArrayList<Member>();
        List<Member> teamOthers = new ArrayList<Member>();
        for (int i = 0; i < groupIds.size(); i++) {
            List<Member> m = new ArrayList<Member>();
            String id = groupIds.get(i);
            for (int j = 0; j < mMemebers.size(); j++) {
                if (mMemebers.get(j).getGroupId() != null && mMemebers.get(j).getGroupId().equals(id)) {
                    // Level-2 members go ahead of the rest. If g1 holds a(level 3) and d(level 2),
                    // its list becomes [d, a], each part keeping the sorted order.
                    if (2 == mMemebers.get(j).getLevel())
                        teamLeaders.add(mMemebers.get(j));
                    else
                        teamOthers.add(mMemebers.get(j));
                } else if (mMemebers.get(j).getGroupId() == null && !memberNoGroup.contains(mMemebers.get(j))) {
                    // The contains check keeps each ungrouped member once, since the first pass
                    // already added them.
                    memberNoGroup.add(mMemebers.get(j));
                }
            }
            m.addAll(teamLeaders);
            m.addAll(teamOthers);
            teamLeaders.clear();
            teamOthers.clear();
            members.add(m);
        }
        // The no-group entry is added only when someone lacks a group, and it goes last so its
        // index equals groupIds.size(), keeping groupNames and members aligned.
        if (memberNoGroup.size() > 0) {

            groupNames.add(getString(R.string.customer_no_group));
            members.add(memberNoGroup);
        }

        expanListviewAdapter = new MemberExpanListviewAdapter(
                mActivity, groupNames, members, member_list);
        member_list.setHeaderView(mActivity.getLayoutInflater().inflate(
                R.layout.group_head, member_list, false));
        member_list.setAdapter(expanListviewAdapter);
        member_list.setGroupIndicator(null);
        member_list
                .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent,
                                                View v, int groupPosition, int childPosition, long id) {
                        // The positions map directly into members, which matches the adapter's
                        // data because both use the same lists.
                        Object data = members.get(groupPosition)
                                .get(childPosition);
                            Intent intent = new Intent();
                            Member member = (Member) data;
                            intent.setClass(mActivity, ContactProfileActivity.class);
                            intent.putExtra("bellatro.intent.extra.CONTACT", member);
                            startActivityWithSlide(intent);
                        // Returning true consumes the child click.
                        return true;
                    }
                });

        // The adapter receives the message listener through its public field.
        expanListviewAdapter.mMessageClickListener = onMessageClickListener;

        member_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // The adapter is refreshed one second after a group tap through mHandler.
                // Returning false lets the list expand or collapse the group itself.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        expanListviewAdapter.notifyDataSetChanged();
                    }
                }, 1000);
                return false;
            }
        });
    }

    private void init() {
        mContactsScene = ContactsScene.getInstance(mActivity);
        account = Account.getAccount(mActivity);

        loadData();
    }

    /**
     * The list object is reused: it is cleared, then filled with the query result after
     * sort(allMembers) orders it in place.
     */
    protected void loadData() {
        if (mMemebers == null) {
            mMemebers = new ArrayList<Member>();
        }
        mMemebers.clear();
        List<Member> allMembers = mContactsScene.queryAllMembers();
        sort(allMembers);
        mMemebers.addAll(allMembers);
    }


    View.OnClickListener onMessageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The clicked view's tag is expected to hold the Member, and a null tag does nothing.
            Member m = (Member) v.getTag();
            if (m != null) {
                Intent intent = new Intent(mActivity,
                        MessageDetailActivity.class);
                intent.putExtra("extra_type", MessageDetailActivity.CHATTYPE_SINGLE);
                // The chat target is identified by the member's getEasemobUserName value.
                intent.putExtra(
                        "extra_id",
                        m.getEasemobUserName());
                startActivityWithSlide(intent);
            }
        }
    };

    @Override
    public void operateHeaderRightButton() {
        Intent intent = new Intent(mActivity, MessageGroupListActivity.class);
        startActivityWithSlide(intent);
        MobclickAgentUtils.onEvent(getActivity(), "GroupChat", "群聊");
    }

    @Override
    protected StickyListHeadersAdapter getHeadersAdapter() {
        return null;
    }

    @Subscribe
    public void onBusEvent(BusEvent event) {

        // The event is compared by identity against the shared constant. The data is reloaded
        // before the rebuild because initMemberView reads mMemebers.
        if (event == BusEvent.Sync_Bus_Event) {
            loadData();
            initMemberView(view);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering here matches the register call in onCreateView.
        NoteApplication.bus.unregister(this);
        super.onDestroy();
    }

    /**
     * Toggles groups one at a time through expandFlag. Starting from -1, tapping group 2 expands
     * it, selects it and stores 2. Tapping 2 again collapses it and resets the flag to -1. Tapping
     * 4 while 2 is open collapses 2 and opens 4. Returning true stops the list's own toggling.
     */
    class GroupClickListener implements ExpandableListView.OnGroupClickListener {

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v,
                                    int groupPosition, long id) {

            if (expandFlag == -1) {
                // 展开被选的group
                member_list.expandGroup(groupPosition);
                member_list.setSelectedGroup(groupPosition);
                expandFlag = groupPosition;
            } else if (expandFlag == groupPosition) {
                member_list.collapseGroup(expandFlag);
                expandFlag = -1;
            } else {
                member_list.collapseGroup(expandFlag);
                member_list.expandGroup(groupPosition);
                member_list.setSelectedGroup(groupPosition);
                expandFlag = groupPosition;

            }
            return true;
        }

    }

    /**
     * A value of -1 means no group is open; otherwise it holds the index of the open group.
     */
    private int expandFlag = -1;// 控制列表的展开

    int i = 0;
}
