/*
 * Mutable holder for one chat-history row per contact. It carries the contact, the time and text
 * of the last message, and an unread count, with no checks tying the fields together.
 */
package com.dallerio.chat.bean;

/**
 * 聊天历史记录（每个联系人一条：最后一条消息和未读条数）
 */
public class HisChat {
	/**
	 * Numeric record id, separate from the contact's userId.
	 */
	private int id;
	private String userId;// 联系人
	private String userName;// 联系人名称
	/**
	 * Held as a string, so the date format is whatever the caller sets.
	 */
	private String createDate;// 最后一条消息的时间
	private String theLastInfo;// 最后一条消息
	/**
	 * Primitive int, so the count is 0 until it is set.
	 */
	private int unReadCount;// 未读条数

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getTheLastInfo() {
		return theLastInfo;
	}

	public void setTheLastInfo(String theLastInfo) {
		this.theLastInfo = theLastInfo;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}
}
