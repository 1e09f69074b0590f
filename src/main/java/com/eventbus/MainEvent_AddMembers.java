/*
 * Carries an array of group members; the array is stored and returned as the same reference, so a
 * change through either side shows in both.
 */
package com.eventbus;

import com.torveren.www.bean.GroupMembersEntity;

/**
 * The members of a voice group after members were added.
 */
public class MainEvent_AddMembers extends Event {

	private GroupMembersEntity[] object;

	public MainEvent_AddMembers(String name, int code) {
		super(name, code);
	}

	public MainEvent_AddMembers setObject(GroupMembersEntity[] object) {
		this.object = object;
		return this;
	}

	public GroupMembersEntity[] getObject() {
		return object;
	}
}
