/*
 * A GroupMembersEntity subtype with no members of its own.
 */
package com.torveren.www.bean;

public class GroupMembersAddEntity extends GroupMembersEntity {

}
