/*
 * Stand-in for the Easemob chat SDK's EMGroup: a chat group kept in memory by EMGroupManager.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EMGroup {
	private final String mId;
	String name;
	final String description;
	final String owner;
	final boolean allowInvites;
	final int maxUsers;
	final List<String> members = Collections.synchronizedList(new ArrayList<String>());

	EMGroup(String id, String name, String description, String owner, boolean allowInvites, int maxUsers) {
		mId = id;
		this.name = name;
		this.description = description;
		this.owner = owner;
		this.allowInvites = allowInvites;
		this.maxUsers = maxUsers;
	}

	public String getId() {
		return mId;
	}

	public String getGroupId() {
		return mId;
	}

	public String getName() {
		return name;
	}

	public String getGroupName() {
		return name;
	}

	public String getOwner() {
		return owner;
	}

	public int getMaxUsers() {
		return maxUsers;
	}

	/** The member user names, the owner included. */
	public List<String> getMembers() {
		return members;
	}
}
