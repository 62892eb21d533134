/*
 * Mutable record for one chat entry, text or file, passed from MessageIncoming to the ChatListener
 * callbacks; flags default to false, and MessageIncoming sets isImage and isAudio to opposite
 * values for file messages.
 */
package com.dallerio.chat.bean;

import org.jivesoftware.smackx.filetransfer.FileTransferRequest;

/**
 * 
 * 该类描述了具体消息内容
 */
public class MsgInfo {
	private String user;// 消息发送者
	private String content;// 消息内容
	/**
	 * MessageIncoming fills this with the full sender address, resource included, while user holds
	 * the bare address.
	 */
	private String tabName;// 消息所属的tab的标签

	private boolean isImage = false;// 是否是图片
	private boolean isReceived = false;// 是否是接受到的文件 默认不是

	private String imagePath; // 图片的地址
	/**
	 * MessageIncoming sets this only for incoming file transfers; its text messages leave it null.
	 */
	private FileTransferRequest request;
	private boolean isLoading; // 图片是否加载完成
	private int id;
	private boolean isAudio = false;// 是否是语音
	private String audioPath;// 语音文件路径

	/**
	 * Boxed, so it reads null until set, which callers can tell apart from false.
	 */
	private Boolean audio_state;// 语音文件下载后的状态，false为未播放
	
	private String toUser;//当前数据的聊天对象
	
	private String comeMsgState;// 普通消息的发送状态  "正在上传"，"发送成功"，"发送失败"

	public Boolean getIsJoinOrLeft() {
		// Replaces a null flag with false on first read, so this getter never returns null, though
		// setIsJoinOrLeft(null) can store null again.
		if (isJoinOrLeft == null) {
			isJoinOrLeft = false;
		}
		return isJoinOrLeft;
	}

	public void setIsJoinOrLeft(Boolean isJoinOrLeft) {
		this.isJoinOrLeft = isJoinOrLeft;
	}

	private Boolean isJoinOrLeft;
	
	public String getComeMsgState() {
		return comeMsgState;
	}

	public void setComeMsgState(String comeMsgState) {
		this.comeMsgState = comeMsgState;
	}

	
	public String getToUser() {
		return toUser;
	}

	public void setToUser(String toUser) {
		this.toUser = toUser;
	}

	public Boolean getAudio_state() {
		return audio_state;
	}

	public void setAudio_state(Boolean audio_state) {
		this.audio_state = audio_state;
	}

	public String getAudioPath() {
		return audioPath;
	}

	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}

	public boolean isAudio() {
		return isAudio;
	}

	public void setAudio(boolean isAudio) {
		this.isAudio = isAudio;
	}

	public boolean isImage() {
		return isImage;
	}

	public void setImage(boolean isImage) {
		this.isImage = isImage;
	}

	public boolean isReceived() {
		return isReceived;
	}

	public void setReceived(boolean isReceived) {
		this.isReceived = isReceived;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public FileTransferRequest getRequest() {
		return request;
	}

	public void setRequest(FileTransferRequest request) {
		this.request = request;
	}

	public boolean isLoading() {
		return isLoading;
	}

	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTabName() {
		return tabName;
	}

	public void setTabName(String tabName) {
		this.tabName = tabName;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		// Leaves out toUser, comeMsgState and isJoinOrLeft, so two entries differing only in those
		// print the same.
		return "MsgInfo [user=" + user + ", content=" + content + ", tabName=" + tabName + ", isImage=" + isImage
				+ ", isReceived=" + isReceived + ", imagePath=" + imagePath + ", request=" + request + ", isLoading="
				+ isLoading + ", id=" + id + ", isAudio=" + isAudio + ", audioPath=" + audioPath + ", audio_state="
				+ audio_state + "]";
	}

}
