/*
 * Stand-in for the Easemob chat SDK's EMConversation: the messages of one chat (with a user or a
 * group) kept in memory.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final List<EMMessage> mMessages = new ArrayList<EMMessage>();
	private int mUnreadMsgCount;

	public synchronized void addMessage(EMMessage message) {
		if (!mMessages.contains(message)) {
			mMessages.add(message);
			if (message.direct == EMMessage.Direct.RECEIVE) {
				mUnreadMsgCount++;
			}
		}
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(mMessages);
	}

	public synchronized void resetUnreadMsgCount() {
		mUnreadMsgCount = 0;
	}
}
