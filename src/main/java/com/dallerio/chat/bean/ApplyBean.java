/*
 * Mutable holder for one friend request: the applicant id, nickname, group and the raw request
 * message. All fields are plain strings with no validation.
 */
package com.dallerio.chat.bean;

/**
 * 好友申请：申请人、昵称、分组和申请的报文
 */
public class ApplyBean {
	private String userId;// 申请人
	private String nickName;// 昵称
	private String groupName;// 分组
	/**
	 * Kept as raw message text; nothing in this class parses it.
	 */
	private String contentXml;// 申请的报文

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getContentXml() {
		return contentXml;
	}

	public void setContentXml(String contentXml) {
		this.contentXml = contentXml;
	}
}
