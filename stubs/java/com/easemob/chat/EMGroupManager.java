/*
 * Stand-in for the Easemob chat SDK's EMGroupManager: chat groups created, listed, renamed, joined,
 * with members added and removed, left and destroyed in memory in the app's process (the "server"
 * and the local store are the same map). Calls that need a logged-in user fail with
 * EaseMobException when EMChatManager has none.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class EMGroupManager {
	private static final EMGroupManager INSTANCE = new EMGroupManager();
	private final Map<String, EMGroup> mGroups = new LinkedHashMap<String, EMGroup>();

	public static EMGroupManager getInstance() {
		return INSTANCE;
	}

	private static String currentUser() throws EaseMobException {
		String user = EMChatManager.getInstance().getCurrentUser();
		if (user == null || user.length() == 0) {
			throw new EaseMobException("未登录");
		}
		return user;
	}

	private EMGroup find(String groupId) throws EaseMobException {
		EMGroup group = mGroups.get(groupId);
		if (group == null) {
			throw new EaseMobException("群组不存在");
		}
		return group;
	}

	public synchronized EMGroup createPrivateGroup(String groupName, String desc, String[] members,
			boolean allowInvites, int maxUsers) throws EaseMobException {
		String owner = currentUser();
		EMGroup group = new EMGroup(UUID.randomUUID().toString().replace("-", ""), groupName, desc, owner,
				allowInvites, maxUsers);
		group.members.add(owner);
		add(group, members);
		mGroups.put(group.getId(), group);
		return group;
	}

	/** The groups the current user is a member of. */
	public synchronized List<EMGroup> getGroupsFromServer() throws EaseMobException {
		String user = currentUser();
		List<EMGroup> list = new ArrayList<EMGroup>();
		for (EMGroup group : mGroups.values()) {
			if (group.members.contains(user)) {
				list.add(group);
			}
		}
		return list;
	}

	public synchronized EMGroup getGroup(String groupId) {
		return mGroups.get(groupId);
	}

	public synchronized EMGroup getGroupFromServer(String groupId) throws EaseMobException {
		return find(groupId);
	}

	public synchronized void createOrUpdateLocalGroup(EMGroup group) {
		mGroups.put(group.getId(), group);
	}

	public synchronized void changeGroupName(String groupId, String name) throws EaseMobException {
		currentUser();
		find(groupId).name = name;
	}

	/** Only the owner adds members directly. */
	public synchronized void addUsersToGroup(String groupId, String[] newMembers) throws EaseMobException {
		EMGroup group = find(groupId);
		if (!currentUser().equals(group.owner)) {
			throw new EaseMobException("只有群主可以添加成员");
		}
		add(group, newMembers);
	}

	/** A member's invitation; in a group that allows invites the invited users join it. */
	public synchronized void inviteUser(String groupId, String[] newMembers, String reason) throws EaseMobException {
		EMGroup group = find(groupId);
		if (!group.members.contains(currentUser()) || !group.allowInvites) {
			throw new EaseMobException("无权邀请成员");
		}
		add(group, newMembers);
	}

	public synchronized void removeUserFromGroup(String groupId, String username) throws EaseMobException {
		EMGroup group = find(groupId);
		if (!currentUser().equals(group.owner)) {
			throw new EaseMobException("只有群主可以移除成员");
		}
		group.members.remove(username);
	}

	public synchronized void exitFromGroup(String groupId) throws EaseMobException {
		EMGroup group = find(groupId);
		String user = currentUser();
		if (user.equals(group.owner)) {
			throw new EaseMobException("群主不能退出群组");
		}
		group.members.remove(user);
	}

	public synchronized void exitAndDeleteGroup(String groupId) throws EaseMobException {
		EMGroup group = find(groupId);
		if (!currentUser().equals(group.owner)) {
			throw new EaseMobException("只有群主可以解散群组");
		}
		mGroups.remove(groupId);
	}

	private static void add(EMGroup group, String[] users) throws EaseMobException {
		if (users == null) {
			return;
		}
		for (String user : users) {
			if (user != null && !group.members.contains(user)) {
				if (group.members.size() >= group.maxUsers) {
					throw new EaseMobException("群组人数已满");
				}
				group.members.add(user);
			}
		}
	}
}
