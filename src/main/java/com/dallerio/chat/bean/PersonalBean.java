/*
 * Mutable per-user chat settings: whether to receive images, the online status, and the ring and
 * vibrate prompts.
 */
package com.dallerio.chat.bean;

/**
 * 个人聊天设置：接收图片、状态、铃声提示、震动
 */
public class PersonalBean {
	private String userId;
	/**
	 * The field and its accessors are spelled receiveIamge. Renaming them changes the accessor
	 * names every caller uses.
	 */
	private boolean receiveIamge;// 是否接收图片
	private String status;// 在线状态
	/**
	 * All boolean settings default to false until they are set.
	 */
	private boolean ring;// 铃声提示
	private boolean vibrate;// 震动

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isReceiveIamge() {
		return receiveIamge;
	}

	public void setReceiveIamge(boolean receiveIamge) {
		this.receiveIamge = receiveIamge;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isRing() {
		return ring;
	}

	public void setRing(boolean ring) {
		this.ring = ring;
	}

	public boolean isVibrate() {
		return vibrate;
	}

	public void setVibrate(boolean vibrate) {
		this.vibrate = vibrate;
	}
}
