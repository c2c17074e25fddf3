/*
 * Chat screen for one Easemob conversation. onCreate reads the chat type and target id, leaves at
 * once when the id is empty or a single chat targets the current user, then opens the conversation
 * and sets the title from the local group or contact. refreshMessages copies the conversation into
 * a local list. It runs on resume, after each send and, while the screen is resumed, on each new
 * message for this chat. Send results only redraw rows. The adapter uses separate sent and
 * received layouts, shows a time where the gap is over five minutes, and offers resend for failed
 * messages.
 */
package com.bellatro.tcrm.message.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.bellatro.tcrm.R;
import com.bellatro.tcrm.app.BusEvent;
import com.bellatro.tcrm.app.NoteApplication;
import com.bellatro.tcrm.base.ui.BaseActivity;
import com.bellatro.tcrm.contacts.scenes.ContactsScene;
import com.bellatro.tcrm.contacts.scenes.Member;
import com.bellatro.tcrm.net.request.BaseProxy;
import com.bellatro.tcrm.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面。"extra_type" 1 为单聊（"extra_id" 为对方环信id），2 为群聊（"extra_id" 为群组id）；
 * 群聊可打开群组详情，退出或解散群后关闭本界面。
 */
public class MessageDetailActivity extends BaseActivity implements EMEventListener {

    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_ID = "extra_id";
    /**
     * Values for EXTRA_TYPE. Any other value takes the single-chat paths, except that the
     * self-chat check only runs for exactly CHATTYPE_SINGLE.
     */
    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;

    /**
     * Matched in onActivityResult to tell the group detail result apart from other results.
     */
    private static final int REQUEST_CODE_GROUP_DETAIL = 1;
    /**
     * 相邻两条消息间隔超过5分钟才再显示时间
     */
    private static final long TIME_INTERVAL = 5 * 60 * 1000;

    private Context context;
    private int chatType;
    private String toChatId;
    private EMConversation conversation;
    private ContactsScene mContactsScene;

    private ListView listView;
    private EditText sendEdit;
    private MessageAdapter adapter;
    /**
     * Snapshot of the conversation that the adapter reads. Only refreshMessages replaces its
     * contents, and always on the UI thread.
     */
    private List<EMMessage> messages = new ArrayList<EMMessage>();

    @Override
    protected int getLayoutResource() {
        return R.layout.message_detail_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        mContactsScene = ContactsScene.getInstance(this);
        // A missing type defaults to single chat.
        chatType = getIntent().getIntExtra(EXTRA_TYPE, CHATTYPE_SINGLE);
        toChatId = getIntent().getStringExtra(EXTRA_ID);
        if (StringUtils.isEmpty(toChatId)) {
            // When an activity finishes inside onCreate, the platform skips onResume and onPause.
            // Returning here therefore keeps their use of conversation and sendEdit from being
            // reached.
            finish();
            return;
        }
        // Only single chats are checked, since in group chat toChatId is a group id.
        if (chatType == CHATTYPE_SINGLE && toChatId.equals(EMChatManager.getInstance().getCurrentUser())) {
            Toast.makeText(this, R.string.Cant_chat_with_yourself, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The same lookup serves both types, because a group conversation is keyed by the group
        // id.
        conversation = EMChatManager.getInstance().getConversation(toChatId);

        // Must precede onResume, whose refreshMessages needs adapter and listView.
        initView();
        if (chatType == CHATTYPE_GROUP) {
            setHeaderRightButton(R.string.Group_detail);
            initGroup();
        } else {
            Member member = mContactsScene.queryMemberByHxID(toChatId);
            // Falls back to the raw Easemob id when the contact is not in the local members.
            setHeaderTitle(member != null ? member.getFullName() : toChatId);
        }
    }

    private void initView() {
        setHeaderLeftButtonAsBack();
        listView = (ListView) findViewById(R.id.list);
        sendEdit = (EditText) findViewById(R.id.et_sendmessage);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = sendEdit.getText().toString();
                // Blank or whitespace-only input is ignored. Any other text is sent as typed,
                // without trimming.
                if (content.trim().length() > 0) {
                    sendText(content);
                    sendEdit.setText("");
                }
            }
        });
    }

    /**
     * 群名作标题；本地没有该群时先从服务器取回并存入本地，群组详情也读本地群
     */
    private void initGroup() {
        EMGroup group = EMGroupManager.getInstance().getGroup(toChatId);
        if (group != null) {
            setHeaderTitle(group.getGroupName());
            return;
        }
        // The server lookup blocks, so it runs on a new thread, and only the title updates go back
        // through runOnUiThread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    final EMGroup returnGroup = EMGroupManager.getInstance().getGroupFromServer(toChatId);
                    // Saving the group locally lets later getGroup calls, including the one in
                    // onHeaderRightClick, find it without another request.
                    EMGroupManager.getInstance().createOrUpdateLocalGroup(returnGroup);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            setHeaderTitle(returnGroup.getGroupName());
                        }
                    });
                } catch (Exception e) {
                    // On any failure, including a null result, the title falls back to the group
                    // id.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            setHeaderTitle(toChatId);
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void onHeaderRightClick() {
        // The detail screen opens only for a group stored locally. Otherwise the fetch is retried,
        // so a later tap can open it once the fetch succeeds.
        if (EMGroupManager.getInstance().getGroup(toChatId) != null) {
            Intent intent = new Intent(this, MessageGroupDetailActivity.class);
            intent.putExtra(MessageGroupDetailActivity.EXTRA_ID, toChatId);
            startSlideActivityResult(intent, REQUEST_CODE_GROUP_DETAIL);
        } else {
            initGroup();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_GROUP_DETAIL) {
            if (resultCode == RESULT_OK) {
                // 已退出或解散该群：刷新群列表并关闭聊天
                NoteApplication.bus.post(BusEvent.Group_Edit_Bus_Event);
                finish();
            } else {
                // Any other result re-reads the title from the local group, in case the detail
                // screen renamed it.
                EMGroup group = EMGroupManager.getInstance().getGroup(toChatId);
                if (group != null) {
                    setHeaderTitle(group.getGroupName());
                }
            }
        }
    }

    private void sendText(String content) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        if (chatType == CHATTYPE_GROUP) {
            // Without this the message keeps the SDK's default chat type, which is used for single
            // chats.
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        message.addBody(new TextMessageBody(content));
        message.setReceipt(toChatId);
        // The message is added to the conversation before sending, so it appears at once and shows
        // its progress state.
        conversation.addMessage(message);
        refreshMessages();
        sendMessage(message);
    }

    private void sendMessage(EMMessage message) {
        // The callbacks may arrive off the UI thread, so redraws go through refreshOnUiThread.
        // Both outcomes only redraw, because the message object already in the list carries its
        // new status.
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                refreshOnUiThread();
            }

            @Override
            public void onError(int code, String error) {
                refreshOnUiThread();
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    private void refreshOnUiThread() {
        runOnUiThread(new Runnable() {
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void refreshMessages() {
        messages.clear();
        messages.addAll(conversation.getAllMessages());
        // Opening or refreshing the chat counts its messages as read.
        conversation.resetUnreadMsgCount();
        adapter.notifyDataSetChanged();
        // Scrolls to the newest message, which is last in the list.
        listView.setSelection(messages.size() - 1);
    }

    @Override
    public void onEvent(EMNotifierEvent event) {
        if (event.getEvent() == EMNotifierEvent.Event.EventNewMessage) {
            EMMessage message = (EMMessage) event.getData();
            // 群聊消息按群id归属，单聊按发送者
            String id = message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo() : message.getFrom();
            // Only messages for this chat trigger a refresh; the rest are ignored here.
            if (toChatId.equals(id)) {
                // The event may arrive off the UI thread, so the refresh is posted to it.
                runOnUiThread(new Runnable() {
                    public void run() {
                        refreshMessages();
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered only while the screen is resumed. The refresh below picks up
        // messages that arrived while it was paused.
        EMChatManager.getInstance().registerEventListener(this,
                new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
        refreshMessages();
    }

    @Override
    protected void onPause() {
        // Unregistering mirrors onResume, so no events reach a paused screen.
        EMChatManager.getInstance().unregisterEventListener(this);
        getHelper().hideSoftInput(sendEdit);
        super.onPause();
    }

    private class MessageAdapter extends BaseAdapter {

        private DisplayImageOptions userOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.user_photo)
                .showImageOnFail(R.drawable.user_photo)
                .showImageOnLoading(R.drawable.user_photo).cacheOnDisk(true)
                .cacheInMemory(true).build();

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two row types, 1 for sent and 0 for received, so a recycled view always has the
            // layout and holder that match its message direction.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).direct == EMMessage.Direct.SEND ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final EMMessage message = getItem(position);
            boolean isSend = message.direct == EMMessage.Direct.SEND;
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, isSend ? R.layout.row_sent_message : R.layout.row_received_message, null);
                holder = new ViewHolder();
                holder.timeTv = (TextView) convertView.findViewById(R.id.tv_time);
                holder.avatarIv = (ImageView) convertView.findViewById(R.id.iv_userhead);
                holder.nameTv = (TextView) convertView.findViewById(R.id.tv_userid);
                holder.contentTv = (TextView) convertView.findViewById(R.id.tv_chatcontent);
                holder.statusIv = (ImageView) convertView.findViewById(R.id.msg_status);
                holder.sendingPb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            long time = message.getMsgTime();
            // The time shows on the first row, or when the gap to the previous message is strictly
            // over 300000 ms. For example, a gap of 299000 ms hides it and 301000 ms shows it.
            if (position == 0 || time - getItem(position - 1).getMsgTime() > TIME_INTERVAL) {
                holder.timeTv.setVisibility(View.VISIBLE);
                holder.timeTv.setText(DateFormat.format("yyyy-MM-dd HH:mm", time));
            } else {
                holder.timeTv.setVisibility(View.GONE);
            }

            // The sender is looked up once and used for both the avatar and, in group chats, the
            // displayed name.
            Member member = mContactsScene.queryMemberByHxID(message.getFrom());
            if (member != null) {
                ImageLoader.getInstance().displayImage(BaseProxy.BASE_IMAGE_URL + member.getAvatarUrl(),
                        holder.avatarIv, userOptions);
            } else {
                holder.avatarIv.setImageResource(R.drawable.user_photo);
            }
            if (message.getBody() instanceof TextMessageBody) {
                holder.contentTv.setText(((TextMessageBody) message.getBody()).getMessage());
            } else {
                // Non-text bodies show empty text, so a recycled row never keeps an earlier
                // message's content.
                holder.contentTv.setText("");
            }

            if (isSend) {
                // The spinner shows only while the send is in progress.
                holder.sendingPb.setVisibility(message.status == EMMessage.Status.INPROGRESS ? View.VISIBLE : View.GONE);
                if (message.status == EMMessage.Status.FAIL) {
                    holder.statusIv.setVisibility(View.VISIBLE);
                    holder.statusIv.setImageResource(R.drawable.msg_state_fail_resend);
                    holder.statusIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resend(message);
                        }
                    });
                } else {
                    holder.statusIv.setVisibility(View.GONE);
                    // Clearing the listener stops a recycled row from resending a different
                    // message.
                    holder.statusIv.setOnClickListener(null);
                }
            } else if (chatType == CHATTYPE_GROUP) {
                // 群聊中显示发送者名字
                holder.nameTv.setVisibility(View.VISIBLE);
                // Falls back to the sender's Easemob id when the member is unknown.
                holder.nameTv.setText(member != null ? member.getFullName() : message.getFrom());
            } else {
                holder.nameTv.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    private void resend(final EMMessage message) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.confirm_resend)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Resetting the status takes the row out of its failed state before the
                        // same message object is sent again. No new entry is added to the
                        // conversation.
                        message.status = EMMessage.Status.CREATE;
                        adapter.notifyDataSetChanged();
                        sendMessage(message);
                    }
                }).show();
    }

    /**
     * Kept as the row view's tag so getView can reuse the found child views without searching
     * again.
     */
    static class ViewHolder {
        TextView timeTv;
        ImageView avatarIv;
        TextView nameTv;
        TextView contentTv;
        ImageView statusIv;
        ProgressBar sendingPb;
    }
}
