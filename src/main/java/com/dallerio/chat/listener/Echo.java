package com.dallerio.chat.listener;

/**
 * 用来接收消息
 */
public interface Echo {
	/**
	 * 传递消息的回调方法
	 * @param path
	 */
	void uploadPhoto(String path);
}
