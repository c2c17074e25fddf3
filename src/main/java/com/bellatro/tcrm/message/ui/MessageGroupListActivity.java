/*
 * Lists the user's chat groups from the EaseMob group manager and lets the user open a group chat,
 * filter the groups by name, or create a new group. loadData fetches groups on a worker thread and
 * replaces the shared list field. The adapter and the name search both read that field. loadData
 * runs at creation and again on every Group_Edit_Bus_Event, so the activity registers with the
 * application bus in onCreate and unregisters in onDestroy. Creating a group goes through a member
 * chooser started with REQUEST_CODE_ADD_MEMBER. Its result feeds creatGroup, which names the group
 * after its members and opens the new chat.
 */
package com.bellatro.tcrm.message.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.bellatro.baseframework.widget.JTClearableEditText;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.message.adapter.MessageGroupListAdapter;
import com.bellatro.tcrm.permission.ui.CreatMessageGroupChooseActivity;
import com.bellatro.tcrm.utils.MobclickAgentUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 *群组的展示ui
 */
public class MessageGroupListActivity extends BaseActivity {
    private Context context;
    MessageGroupListAdapter adapter;
    /**
     * Full, unfiltered set of groups; loadData swaps in a new list instead of changing this one.
     */
    List<EMGroup> list = new ArrayList<EMGroup>();
    private ListView listView;
    /**
     * Reused buffer of search matches, cleared at the start of every search; the adapter may be
     * pointed at it while a filter is active.
     */
    private List<EMGroup> searchLocalData = new ArrayList<EMGroup>();

    /**
     * onActivityResult matches this code to start group creation from the chooser's selection.
     */
    public static final int REQUEST_CODE_ADD_MEMBER = 4;
    /**
     * getGroupName uses this to turn EaseMob user IDs back into members with full names.
     */
    ContactsScene mContactsScene;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        NoteApplication.bus.register(this);
        mContactsScene = ContactsScene.getInstance(this);
        // initView must come before loadData, because loadData's UI-thread callback calls
        // setContacts on the adapter created there.
        initView();
        initTopSearch();
        loadData();
    }

    private void initView() {
        setHeaderTitle(R.string.Message_chat_group_title);
        setHeaderLeftButtonAsBack();
        setHeaderRightButton(R.string.creat_group);
        listView = (ListView) findViewById(R.id.messages);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The item comes from the adapter rather than from list, so a click while a filter
                // is active opens the group shown on that row.
                EMGroup mEmGroup = (EMGroup) parent.getAdapter().getItem(position);
                Intent intent = new Intent(MessageGroupListActivity.this,
                        MessageDetailActivity.class);
                intent.putExtra("extra_type", MessageDetailActivity.CHATTYPE_GROUP);
                intent.putExtra("extra_id", mEmGroup.getId());
                startActivityWithSlide(intent);
            }
        });

        // The adapter starts on the empty list; loadData later gives it the server result.
        adapter = new MessageGroupListAdapter(context, list);
        listView.setAdapter(adapter);
    }

    /**
     * 加载群组列表
     */
    private void loadData() {
        getHelper().showSimpleLoadDialog();
        new Thread(new Runnable() {
			public void run() {
				try {
					// Blocking network call, which is why the whole load runs on a separate
					// thread.
					final List<EMGroup> groups = EMGroupManager.getInstance().getGroupsFromServer();
					
					// Each server group is looked up in the local cache. A cached group with no
					// members is fetched again from the server and written back locally, so its
					// members are present.
					for (EMGroup emGroup : groups) {
						EMGroup group = EMGroupManager.getInstance().getGroup(emGroup.getId());
						if(group.getMembers().size() == 0){
							Log.e("cxs","1");
							EMGroup returnGroup = EMGroupManager.getInstance().getGroupFromServer(
								    group.getGroupId());
							EMGroupManager.getInstance().createOrUpdateLocalGroup(returnGroup);
						}
					}
					
					getHelper().dismissSimpleLoadDialog();
					runOnUiThread(new Runnable() {
						public void run() {
							// list is reassigned here on the UI thread, so the adapter and later searches see the
							// same data.
							list = groups;
							adapter.setContacts(list);
							getHelper().dismissSimpleLoadDialog();
						}
					});
				} catch (final EaseMobException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							getHelper().dismissSimpleLoadDialog();
							Toast.makeText(context,
									e.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();

    }
    @Override
    protected void onHeaderRightClick() {
        Intent intent = new Intent();
        intent.setClass(this, CreatMessageGroupChooseActivity.class);
        // The chooser's selection comes back through onActivityResult under
        // REQUEST_CODE_ADD_MEMBER.
        startSlideActivityResult(intent, REQUEST_CODE_ADD_MEMBER);

        /**
         * 统计
         */
        MobclickAgentUtils.onEvent(this, "Edificator","建群");
    }
    @Override
    protected int getLayoutResource() {
        return R.layout.message_group_list_activity;
    }

    @Override
    public void finishWithSlide() {
        super.finishWithSlide();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        NoteApplication.bus.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so backing out of the chooser creates nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ADD_MEMBER: {
                    // This local list shadows the field of the same name and holds only the chosen
                    // members.
                    ArrayList<Member> list = data
                            .getParcelableArrayListExtra("extra_member_array");

                    // A null or empty selection skips creation, so no group is requested without
                    // members.
                    if (list != null && list.size() > 0) {
                        creatGroup(list);
                    }
                }
                break;

            default:
                break;
            }
        }
    }

    /**
     * Converts the chosen members to their EaseMob user names and derives the group name from
     * them. It then creates a private group on a worker thread, opens its chat on success, and on
     * failure shows the localized reason after the failure text.
     */
    public void creatGroup(final List<Member> list) {
        getHelper().showSimpleLoadDialog(getResources().getString(R.string.Is_to_create_a_group_chat));
        new Thread(new Runnable() {
            public void run() {
                List<String> mList = new ArrayList<String>();
                for (Member member : list) {
                    mList.add(member.getEasemobUserName());
                }
                String[] members = new String[mList.size()];
                mList.toArray(members);
                String groupName = getGroupName(members);
                String desc = "";
                try {
                    // Blocking server call; the empty desc is sent as the group description.
                    final EMGroup returnGroup = EMGroupManager.getInstance().createPrivateGroup(groupName, desc, members, true, 200);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            getHelper().dismissSimpleLoadDialog();
                            // 群组创建成功，打开群聊详情
                            Intent intent = new Intent();
                            intent.setClass(MessageGroupListActivity.this, MessageDetailActivity.class);
                            intent.putExtra("extra_type", MessageDetailActivity.CHATTYPE_GROUP);
                            intent.putExtra("extra_id", returnGroup.getId());
                            startActivityWithSlide(intent);
                        }
                    });
                } catch (final EaseMobException e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            getHelper().dismissSimpleLoadDialog();
                            Toast.makeText(context, getResources().getString(R.string.Failed_to_create_groups) + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 动态获取群聊名称
     *
     * @param members 群成员的环信ID
     */
    public String getGroupName(String[] members) {
        // Joins the members' full names with "、" and puts no separator before the first name. For
        // example, IDs resolving to A, B and C give "A、B、C", and an empty array gives "".
        String groupName = "";
        for (int i = 0; i < members.length; i++) {
            Member member = mContactsScene.queryMemberByHxID(members[i]);
            if (i == 0) {
                groupName = groupName + member.getFullName();
            } else {
                groupName = groupName + "、" + member.getFullName();
            }
        }
        return groupName;
    }

    // 用来接收事件
    @Subscribe
    public void onBusEvent(BusEvent eventType) {
        // Only group-edit events reload the list, which shows the loading dialog again; other
        // events are ignored.
        if (eventType == BusEvent.Group_Edit_Bus_Event) {
            loadData();
        }
    }
    View searchLay;
    TextView cancelBtn;

    private JTClearableEditText editSearch;
    private View searchBtn;
    private View searchEmpty;

    /**
     * Wires the search entry button, the cancel button and a text watcher. Typing filters the
     * adapter, and clearing the text restores the full list.
     */
    public void initTopSearch() {
        searchBtn = findViewById(R.id.tv_search);
        searchLay = findViewById(R.id.search_layout);
        cancelBtn = (TextView) findViewById(R.id.cancel_button);
        searchEmpty = findViewById(R.id.search_empty);
        editSearch = (JTClearableEditText) findViewById(R.id.address_search);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setSearch();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The text is cleared first so the watcher restores the full list. setNoSearch
                // then hides the searchEmpty view the watcher has just made visible.
                editSearch.getEditableText().clear();
                setNoSearch();
            }
        });
        editSearch.addTextChangedListener(new TextWatcher() {

            private boolean isSearch;

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
                // While no groups are loaded, typing changes nothing in the list.
                if (list.isEmpty()) {
                    return;
                }

                if (s.length() > 0) {
                    isSearch = true;
                    // The key is trimmed and lowercased. For example, input made only of spaces
                    // becomes "", which every name contains, so all groups are shown.
                    String key = String.valueOf(s).trim().toLowerCase();
                    search(key);
                    searchEmpty.setVisibility(View.GONE);
                } else {
                    isSearch = false;

                    // Empty text shows the searchEmpty view and hands the adapter the full list
                    // again.
                    searchEmpty.setVisibility(View.VISIBLE);
                    adapter.setContacts(list);
                }
            }
        });
    }

    /**
     * Swaps the search button for the input row, then focuses the field and raises the keyboard.
     */
    private void setSearch() {
        searchBtn.setVisibility(View.GONE);
        searchLay.setVisibility(View.VISIBLE);
        cancelBtn.setVisibility(View.VISIBLE);
        searchEmpty.setVisibility(View.VISIBLE);

        editSearch.requestFocus();
        getHelper().showSoftInputs(editSearch);
    }

    /**
     * Reverses setSearch: hides the input row, cancel button and searchEmpty view, brings back the
     * search button, and hides the keyboard.
     */
    private void setNoSearch() {
        cancelBtn.setVisibility(View.GONE);
        searchLay.setVisibility(View.GONE);
        searchEmpty.setVisibility(View.GONE);
        searchBtn.setVisibility(View.VISIBLE);

        getHelper().hideSoftInput(editSearch);
    }

    private void search(String key) {
        searchLocalData.clear();
        for (EMGroup group : list) {

            // 关键字已转为小写，群名也按小写比较
            if (group.getGroupName().toLowerCase().contains(key)) {
                searchLocalData.add(group);
            }

        }
        // When nothing matches, the full list is shown rather than an empty one. For example, with
        // groups "Sales Team" and "Dev", the key "sales" shows only "Sales Team", while "xyz"
        // shows both.
        if (searchLocalData.size() > 0) {
            adapter.setContacts(searchLocalData);
        } else {
            adapter.setContacts(list);
        }

    }
}
