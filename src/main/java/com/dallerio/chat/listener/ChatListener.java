package com.dallerio.chat.listener;

import com.dallerio.chat.bean.MsgInfo;
import com.dallerio.chat.bean.MultyInviteBean;

import org.jivesoftware.smack.packet.Presence;

/**
 * 定义一个接口来处理消息事件
 * 
 */
public interface ChatListener {
	/**
	 * 通知有一个新消息
	 * 
	 * @param isSelf 是否是自己发的消息
	 * @param msgInfo 消息内容
	 */

	public void notifyMsgCome(boolean isSelf, MsgInfo msgInfo);

	/**
	 * 通知有一个新文件
	 * 
	 * @param isSelf 是否是自己发送的文件
	 * @param msgInfo 文件消息
	 */
	public void nofityFileCome(boolean isSelf, MsgInfo msgInfo);

	/**
	 * 拒绝添加的回调
	 * @param presence
	 */
	public void applicationRefused(Presence presence);

	/**
	 * 同意添加的回调
	 * @param presence
	 */
	public void applicationAgreed(Presence presence);

	/**
	 * 添加好友的申请
	 * @param presence
	 */
	public void addApplied(Presence presence);
	/**
	 * 花名册监听器
	 * 在给定的名册中条目的地址删除。
	 * @param addresses
	 */
	public void notifyEntriesDeleted(String addresses);
	/**
	 * 花名册监听器
	 * 在给定的名册中条目的地址更新。
	 * @param addresses
	 */
	public void notifyEntriesUpdate(String  addresses);
	/**
	 * 花名册监听器
	 * 在给定的名册中添加一个条目的地址。
	 * @param addresses
	 */
	public void notifyEntriesAdded(String  addresses);
	/**
	 * 花名册监听器
	 * 当花名册存在的状态发生更改时。
	 * @param presence
	 */
	public void notifyPresenceChanged(Presence presence);
	/**
	 * 被邀请参加会议
	 * @param multy
	 */
	public void notifyJoinMeetingRoom(MultyInviteBean multy);
}
