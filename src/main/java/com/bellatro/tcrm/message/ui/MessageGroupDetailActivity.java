/*
 * Detail screen for one Easemob chat group. It reads the group id from the launching intent, shows
 * the locally cached group at once, then fetches the group from the server on a worker thread and
 * fills the member grid, labels and owner-specific controls on the UI thread. Each action follows
 * the same pattern: show a loading dialog, make the blocking SDK call on a new thread, then post
 * UI changes or a failure toast back with runOnUiThread. These actions are toggling notification
 * blocking, renaming, adding or removing members, leaving and dissolving. The fields group, mList,
 * groupOffNotification and isBlocked are written by those threads and read by the click handlers.
 * The screen is registered on the app bus between onCreate and onDestroy so that a group bus event
 * can close it.
 */
package com.bellatro.tcrm.message.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.message.adapter.GroupAdapter;
import com.bellatro.tcrm.permission.ui.MessageChooseActivity;
import com.bellatro.tcrm.utils.StringUtils;
import com.bellatro.tcrm.widget.ExpandGridView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class MessageGroupDetailActivity extends BaseActivity {
    /**
     * Intent extra key for the group id; callers must supply a non-empty value or onCreate calls
     * finish().
     */
    public static final String EXTRA_ID = "extra_id";
    
    private Context context;
    private EMGroup group;
    private String groupId;
    private ExpandGridView userGridview;
    private GroupAdapter adapter;
    private TextView txGroupId;
    private TextView txGroupMemberCount;
    private TextView txGroupName;
    private TextView txGroupNameTo;
    private TextView btExitGroup;
    private TextView btDeleteGroup;
    private ImageView imgBlock;
    private LinearLayout lnChangeGroupName;
    private LinearLayout lnGroupName;
    /**
     * Member user names backing the grid; replaced by the server member list in updateGroup and
     * copied into the add-members chooser intent.
     */
    private List<String> mList = new ArrayList<String>();
    /**
     * Ids of groups whose notifications are disabled; loaded in updateGroup and edited in place by
     * setReceiveNotNoifyGroup before being pushed back to the chat options.
     */
    List<String> groupOffNotification = new ArrayList<String>();
    /**
     * True when groupId is in groupOffNotification; selects the icon and decides whether the next
     * tap on imgBlock blocks or unblocks.
     */
    private boolean isBlocked;
    
    /**
     * Request code for the rename screen; the add-members chooser uses the literal 4 instead, and
     * onActivityResult tells them apart by these values.
     */
    public static final int REQUEST_CODE_GROUP = 1;
    
    ContactsScene mContactsScene;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        this.mContactsScene = ContactsScene.getInstance(this);
        
        this.groupId = getIntent().getStringExtra(EXTRA_ID);
        if (StringUtils.isEmpty(this.groupId)) {
            finish();
        }
        
        // Paired with the unregister in onDestroy so the bus holds no reference to a finished
        // activity.
        NoteApplication.bus.register(this);
        
        // Locally cached copy, used to build the adapter before the server refresh in initData
        // replaces it.
        group = EMGroupManager.getInstance().getGroup(groupId);

        initView();
        initData();
    }

    private void initView() {
        setHeaderTitle(R.string.Group_detail);
        setHeaderLeftButtonAsBack();
        userGridview = (ExpandGridView) findViewById(R.id.gridview);
        txGroupId = (TextView) findViewById(R.id.tx_group_id);
        txGroupMemberCount = (TextView) findViewById(R.id.tx_group_member_count);
        imgBlock = (ImageView) findViewById(R.id.img_block);
        lnChangeGroupName = (LinearLayout) findViewById(R.id.ln_change_group_name);
        lnGroupName=(LinearLayout)findViewById(R.id.ln_group_name);
        btExitGroup = (TextView) findViewById(R.id.btn_exit_grp);
        btDeleteGroup = (TextView) findViewById(R.id.btn_exitdel_grp);
        txGroupName = (TextView)findViewById(R.id.tx_group_name);
        txGroupNameTo=(TextView)findViewById(R.id.tx_group_name_to);
        
        // The three listener fields are assigned in their declarations, which run before onCreate,
        // so they are already set when handed to the adapter here.
        adapter = new GroupAdapter(context, group, mList);
        adapter.onAddClickListener = onAddClickListener;
        adapter.onDeleteClickListener = onDeleteClickListener;
        adapter.onDeleteUserClickListener = onDeleteUserClickListener;
        
        imgBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(group != null){
                    // Passes the current state as isUnblock, so a blocked group gets unblocked and
                    // an unblocked one gets blocked.
                    setReceiveNotNoifyGroup(isBlocked);
                }
            }
        });

        lnChangeGroupName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (group != null) {
                    Intent intent = new Intent(MessageGroupDetailActivity.this, MessageGroupNameEditActivity.class);
                    // The key matches EXTRA_ID; the current name goes along as the initial text,
                    // and the edited name returns in onActivityResult under REQUEST_CODE_GROUP.
                    intent.putExtra("extra_id", groupId);
                    intent.putExtra("extra_data", group.getName());
                    startSlideActivityResult(intent, REQUEST_CODE_GROUP);
                }
            }
        });

        btExitGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitGrop();
            }
        });

        btDeleteGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteGrop();
            }
        });

    }

    private void initData() {
        updateGroup();
    }
    
    public void initMessageData(){
    }
    
    @Override
    protected int getLayoutResource() {
        return R.layout.message_group_detail_activity;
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

    /**
     * 群组信息更新
     */
    protected void updateGroup() {
        // Dismissed on both the success and failure paths of the worker thread below.
        getHelper().showSimpleLoadDialog();
        new Thread(new Runnable() {
            public void run() {
                try {
                    EMGroup returnGroup = EMGroupManager.getInstance().getGroupFromServer(groupId);
                    // Saves the server copy locally before it replaces the field, so later local
                    // lookups see the refreshed group.
                    EMGroupManager.getInstance().createOrUpdateLocalGroup(returnGroup);
                    group = returnGroup;
                    // 更新本地数据
                    runOnUiThread(new Runnable() {
                    	public void run() {
                    	    // Keeps mList in step with the server so the add-members chooser
                    	    // receives the current members.
                    	    mList = group.getMembers();
                    		adapter.setList(group, mList);
                    		userGridview.setAdapter(adapter);
                    		txGroupId.setText(groupId);
                    		// Shows "current/maximum", e.g. 12 members in a group capped at 200
                    		// gives "12/200".
                    		txGroupMemberCount.setText(group.getMembers().size() + "/" + group.getMaxUsers());
                    		txGroupName.setText(group.getGroupName());
                    		txGroupNameTo.setText(group.getGroupName());
                    		// The owner sees the dissolve button and the editable name row; every
                    		// other member sees the exit button and the read-only name row.
                    		if (EMChatManager.getInstance().getCurrentUser().equals(group.getOwner())) {
                    			btExitGroup.setVisibility(View.GONE);
                    			btDeleteGroup.setVisibility(View.VISIBLE);
                    			lnChangeGroupName.setVisibility(View.VISIBLE);
                    			lnGroupName.setVisibility(View.GONE);
                    		} else {
                    			btExitGroup.setVisibility(View.VISIBLE);
                    			btDeleteGroup.setVisibility(View.GONE);
                    			lnChangeGroupName.setVisibility(View.GONE);
                    			lnGroupName.setVisibility(View.VISIBLE);
                    		}
                    		
                    		// 设置屏蔽群消息
                			groupOffNotification = EMChatManager.getInstance().getChatOptions().getGroupsOfNotificationDisabled();
                			// A null list becomes an empty one so the loop below and the later add
                			// or remove calls have a list to work on.
                			if(groupOffNotification == null){
                				groupOffNotification = new ArrayList<String>();
                			}
                		
                			// The loop only ever sets isBlocked to true; it starts false as a
                			// field default, so a group absent from the list stays unblocked.
                			for (String id : groupOffNotification) {
                				if (id.equals(groupId)) {
                					isBlocked = true;
                				} 
                			}
                			// open_icon marks a blocked group and close_icon an unblocked one,
                			// matching the icons set in setReceiveNotNoifyGroup.
                			imgBlock.setBackgroundResource(isBlocked ? R.drawable.open_icon : R.drawable.close_icon);
                    	
                    		getHelper().dismissSimpleLoadDialog();

                    	};
                    });
                } catch (Exception e) {
                    // On failure only the dialog is closed; the grid and labels keep whatever
                    // initView and the cached group gave them.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            getHelper().dismissSimpleLoadDialog();
                        }
                    });
                }
            }
        }).start();
    }
    
    /**
     * Edits groupOffNotification in memory, then hands the whole list to the chat options; the
     * icon and isBlocked change only after the call returns without an exception.
     */
    public void setReceiveNotNoifyGroup(final boolean isUnblock) {
    	getHelper().showSimpleLoadDialog(R.string.Group_block_set);
    	new Thread(new Runnable() {
    		public void run() {
    			try {
    				// Unblocking removes this group's id and blocking adds it; the full list is
    				// sent either way, not just the change.
    				if (isUnblock) {
    					groupOffNotification.remove(groupId);
    					EMChatManager.getInstance().getChatOptions().setReceiveNotNoifyGroup(groupOffNotification);
    					runOnUiThread(new Runnable() {
    						public void run() {
    							imgBlock.setBackgroundResource(R.drawable.close_icon);
    							isBlocked = false;
    						}
    					});
    				} else {
    					groupOffNotification.add(groupId);
    					EMChatManager.getInstance().getChatOptions().setReceiveNotNoifyGroup(groupOffNotification);
    					runOnUiThread(new Runnable() {
    						public void run() {
    							imgBlock.setBackgroundResource(R.drawable.open_icon);
    							isBlocked = true;
    						}
    					});
    				}
    				getHelper().dismissSimpleLoadDialog();
    			} catch (Exception e) {
    				// Undoes the in-memory list edit so groupOffNotification again matches the
    				// state that was in force before the tap; isBlocked and the icon were never
    				// changed.
    				if (isUnblock) {
    					groupOffNotification.add(groupId);
    				} else {
    					groupOffNotification.remove(groupId);
    				}
    				runOnUiThread(new Runnable() {
    					public void run() {
    						Toast.makeText(context, getResources().getString(R.string.Group_block_set_faild), Toast.LENGTH_SHORT).show();
    						getHelper().dismissSimpleLoadDialog();
    					}
    				});
    			}
    		}
    	}).start();
    }

    // 点击群成员添加按钮
    View.OnClickListener onAddClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
           // Request code 4 is matched in onActivityResult; a copy of mList is sent so the chooser
           // receives the existing members, and the flag marks a group selection.
           startActivityForResult(new Intent(MessageGroupDetailActivity.this, MessageChooseActivity.class)
            .putExtra("message_extra_is_group", true)
            .putStringArrayListExtra("message_extra_member_array", new ArrayList<String>(mList)), 4);
            // Replaces the default transition with a slide up from the bottom.
            overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
        }
    };
    // 点击群成员删除按钮
    View.OnClickListener onDeleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Flips the adapter's delete-mode flag and redraws the grid with the new mode.
            adapter.isInDeleteMode = !adapter.isInDeleteMode;

            adapter.notifyDataSetChanged();
        }
    };
    // 点击群成员头像，删除群成员
    View.OnClickListener onDeleteUserClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The user name is carried as the tapped view's tag.
            String username = (String) v.getTag();
            deleteMembersFromGroup(username);
        }
    };

    // 点击删除群按钮
    View.OnClickListener onDeleteGroupClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    // 点击退出群按钮
    View.OnClickListener onExitGroupClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    /**
     * 处理增加群成员和修改群名称的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            if (requestCode == 4) {
                // The chooser returns Member objects; only their Easemob user names are passed on,
                // and a null or empty list skips the network call entirely.
                ArrayList<Member> list = data.getParcelableArrayListExtra("extra_member_array");
                if (list != null && list.size() > 0) {
                    String[] members = new String[list.size()];
                    for (int i=0; i<list.size();i++) {
                        Member m = list.get(i);
                        members[i] = m.getEasemobUserName();
                    }
                    addMembersToGroup(members);
                }
            } else if(requestCode == REQUEST_CODE_GROUP) {
                String groupName = data.getStringExtra("extra_group_name");
                // Only the name label is updated here; the group is not refetched from the server.
                txGroupName.setText(groupName);
            }
        }
    }

    /**
     * Runs after the chooser returns; the grid is refreshed from the in-memory group once the SDK
     * call returns without an exception.
     */
    private void addMembersToGroup(final String[] newmembers) {
        getHelper().showSimpleLoadDialog(getResources().getString(R.string.being_added));

        new Thread(new Runnable() {
            public void run() {

                // 创建者调用add方法，其他成员发送邀请
                try {
                    // Only the owner may add users directly; any other member sends invitations
                    // instead, with a null reason.
                    if (EMChatManager.getInstance().getCurrentUser().equals(group.getOwner())) {
                        EMGroupManager.getInstance().addUsersToGroup(groupId, newmembers);
                    } else {
                        EMGroupManager.getInstance().inviteUser(groupId, newmembers, null);
                    }
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Redraws from the same group object without fetching it again from
                            // the server.
                            refreshMembers();
                            getHelper().dismissSimpleLoadDialog();
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            getHelper().dismissSimpleLoadDialog();
                            Toast.makeText(context, getResources().getString(R.string.being_added_faild), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                }
            }
        }).start();
    }

    private void refreshMembers() {
        // 更新本地数据
        adapter.setList(group, group.getMembers());
        adapter.notifyDataSetChanged();
        // Same "current/maximum" format as in updateGroup.
        txGroupMemberCount.setText(group.getMembers().size() + "/" + group.getMaxUsers());
    }

    /**
     * 删除群成员
     * 
     * @param username
     */
    protected void deleteMembersFromGroup(final String username) {
        // 如果要删除的是当前登录用户，提示不能删除自己
        if (username.equals(NoteApplication.getInstance().getUserName())) {
            // Removing yourself is refused locally, before any dialog or network call.
            Toast.makeText(context, getResources().getString(R.string.not_delete_myself), Toast.LENGTH_SHORT).show();

        } else {
            getHelper().showSimpleLoadDialog(getResources().getString(R.string.Are_removed));
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // Blocks on the network, which is why it runs off the UI thread; the grid
                        // is refreshed only on success.
                        EMGroupManager.getInstance().removeUserFromGroup(groupId, username);

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // 刷新ui
                                refreshMembers();
                                getHelper().dismissSimpleLoadDialog();
                            }
                        });
                    } catch (final Exception e) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                getHelper().dismissSimpleLoadDialog();
                                Toast.makeText(context, getResources().getString(R.string.Are_removed_faild), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });

                    }
                }
            }).start();
        }
    }

    // 退出群组
    private void exitGrop() {
        // For members who are not the owner; updateGroup shows this button only to them.
        getHelper().showSimpleLoadDialog(getResources().getString(R.string.is_quit_the_group_chat));
        
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The dialog is dismissed and the screen closed only after the SDK call
                    // returns; on failure the screen stays open with a toast.
                    EMGroupManager.getInstance().exitFromGroup(groupId);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            getHelper().dismissSimpleLoadDialog();
                            // RESULT_OK tells the launching screen that the user left the group.
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            getHelper().dismissSimpleLoadDialog();
                            Toast.makeText(context, getResources().getString(R.string.Exit_the_group_chat_failure), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                }
            }
        }).start();
    }

    // 解散群组
    private void deleteGrop() {
        // For the owner only; updateGroup shows this button only when the current user owns the
        // group.
        getHelper().showSimpleLoadDialog(getResources().getString(R.string.chatting_is_dissolution));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Dissolves the group on the server; like exitGrop, the screen closes with
                    // RESULT_OK only on success.
                    EMGroupManager.getInstance().exitAndDeleteGroup(groupId);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            getHelper().dismissSimpleLoadDialog();
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            getHelper().dismissSimpleLoadDialog();
                            Toast.makeText(context, getResources().getString(R.string.Dissolve_group_chat_tofail), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                }
            }
        }).start();
    }
    
    @Subscribe
    public void onBusEvent(BusEvent event) {
        // Any other bus event is ignored; Group_Bus_Event closes this screen.
        if (event == BusEvent.Group_Bus_Event) {
            finish();
        }
    }
    
}
