/*
 * Stand-in for the Easemob chat SDK's EMChatManager: the chat session kept in memory in the app's
 * process. login records the user as the current one (no server is asked), logout clears it. Each
 * user's conversations and the messages sent are kept in memory; a message is sent when a user is
 * logged in and, in a group chat, is a member of the group. No other device exists, so no messages
 * arrive and no events are raised.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	private static final EMChatManager INSTANCE = new EMChatManager();
	private final EMChatOptions mOptions = new EMChatOptions();
	private final Map<String, Map<String, EMConversation>> mConversations = new HashMap<String, Map<String, EMConversation>>();
	private final List<EMEventListener> mListeners = new ArrayList<EMEventListener>();
	private volatile String mCurrentUser = "";

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	public void login(String username, String password, EMCallBack callBack) {
		mCurrentUser = username == null ? "" : username;
		if (callBack != null) {
			callBack.onSuccess();
		}
	}

	public void logout() {
		mCurrentUser = "";
	}

	/** The logged-in user name, "" when nobody is logged in. */
	public String getCurrentUser() {
		return mCurrentUser;
	}

	public EMChatOptions getChatOptions() {
		return mOptions;
	}

	/** The current user's conversation with a user or a group, made when first asked for. */
	public synchronized EMConversation getConversation(String id) {
		Map<String, EMConversation> mine = mConversations.get(mCurrentUser);
		if (mine == null) {
			mine = new HashMap<String, EMConversation>();
			mConversations.put(mCurrentUser, mine);
		}
		EMConversation conversation = mine.get(id);
		if (conversation == null) {
			conversation = new EMConversation();
			mine.put(id, conversation);
		}
		return conversation;
	}

	public void sendMessage(EMMessage message, EMCallBack callBack) {
		String user = mCurrentUser;
		String error = null;
		if (user.length() == 0) {
			error = "未登录";
		} else if (message.getChatType() == EMMessage.ChatType.GroupChat) {
			EMGroup group = EMGroupManager.getInstance().getGroup(message.getTo());
			if (group == null || !group.getMembers().contains(user)) {
				error = "不在该群组中";
			}
		}
		message.status = EMMessage.Status.INPROGRESS;
		if (error == null) {
			getConversation(message.getTo()).addMessage(message);
			message.status = EMMessage.Status.SUCCESS;
			if (callBack != null) {
				callBack.onSuccess();
			}
		} else {
			message.status = EMMessage.Status.FAIL;
			if (callBack != null) {
				callBack.onError(-1, error);
			}
		}
	}

	public void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
		synchronized (mListeners) {
			if (!mListeners.contains(listener)) {
				mListeners.add(listener);
			}
		}
	}

	public void unregisterEventListener(EMEventListener listener) {
		synchronized (mListeners) {
			mListeners.remove(listener);
		}
	}
}
