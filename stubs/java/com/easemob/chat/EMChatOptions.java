/*
 * Stand-in for the Easemob chat SDK's EMChatOptions: the chat settings kept in memory (the groups
 * whose notifications are off).
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMChatOptions {
	private List<String> mGroupsOfNotificationDisabled;

	public synchronized List<String> getGroupsOfNotificationDisabled() {
		return mGroupsOfNotificationDisabled;
	}

	public synchronized void setReceiveNotNoifyGroup(List<String> groupIds) {
		mGroupsOfNotificationDisabled = groupIds == null ? null : new ArrayList<String>(groupIds);
	}
}
