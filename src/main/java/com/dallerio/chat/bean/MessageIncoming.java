/*
 * Turns Smack connection, roster, chat and file-transfer events into calls on registered
 * ChatListener objects. The single instance from getInstance is wired up by its setters:
 * setConnection adds a presence packet listener, setRoster switches to manual subscriptions and
 * listens to roster changes, and setFileTransferManager listens for incoming files, while
 * chatCreated attaches a message listener to each chat. Each event becomes a MsgInfo,
 * MultyInviteBean, joined address string or presence handed to every listener in the shared list;
 * events arriving before any registration are dropped.
 */
package com.dallerio.chat.bean;

import android.util.Log;

import com.dallerio.chat.listener.ChatListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * 处理消息通知生成消息对象
 *
 */
public class MessageIncoming implements FileTransferListener, ChatManagerListener, RosterListener {
	private static final String TAG = "com.dallerio.bean.MessageIncoming";
	private Roster roster;
	private FileTransferManager fileTransferManager;
	private XMPPConnection connection;

	public void setFileTransferManager(FileTransferManager nfileTransferManager) {
		fileTransferManager = nfileTransferManager;
		fileTransferManager.addFileTransferListener(this);
	}
	
	public void setMultiUserChat(MultiUserChat multiUserChat){
	}

	public void setRoster(Roster nroster) {
		roster = nroster;
		// Manual mode leaves subscription requests to the application, so they arrive as subscribe
		// presences that the packet listener in setConnection reports through addApplied.
		roster.setSubscriptionMode(Roster.SubscriptionMode.manual);
		roster.addRosterListener(this);
	}

	public void setConnection(XMPPConnection nconnection) {
		connection = nconnection;
		PacketFilter filter = new AndFilter();
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				try {
					Presence presence = (Presence) packet;
					// Presences whose XML carries a show element are ignored, so only those
					// without an availability detail reach the subscription checks below.
					if (!presence.toXML().contains("<show>")) {
						// 接收到拒绝，同意添加过来的消息
						if (presence.getType() == Presence.Type.unsubscribe) {
							if (listeners != null) {
								for (ChatListener listener : listeners) {
									listener.applicationRefused(presence);
								}
							}
						} else if (presence.getType() == Presence.Type.subscribed) {
							if (listeners != null) {
								for (ChatListener listener : listeners) {
									listener.applicationAgreed(presence);
								}
							}
							// 接收到添加好友的信息
						} else if (presence.getType() == Presence.Type.subscribe) {
							// A subscribe request is forwarded only when it carries the
							// vcard-temp:x:update extension; one without it is dropped without
							// notice.
							if (presence.toXML().contains("<x xmlns=\"vcard-temp:x:update\">")) {
								if (listeners != null) {
									for (ChatListener listener : listeners) {
										listener.addApplied(presence);
									}
								}
							}
						}
					}
				} catch (Exception e) {
					// Only a listener's failure is printed; other packets just fail the cast.
					if (packet instanceof Presence) {
						e.printStackTrace();
					}
				}
			}
		}, filter);
	}

	/**
	 * Null until the first registration, which is why every dispatch loop checks it; registration
	 * skips a listener already in the list by equals.
	 */
	private List<ChatListener> listeners;

	public void registerChatMsgListener(ChatListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<ChatListener>();
		}
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Removing an unknown listener does nothing, and the list stays allocated even when emptied.
	 */
	public void unResgisterChatMsgListener(ChatListener listener) {
		if (listeners != null) {
			if (listeners.contains(listener)) {
				listeners.remove(listener);
			}
		}
	}

	// 单例实现
	public static MessageIncoming getInstance() {
		if (instance == null) {
			instance = new MessageIncoming();
			Log.e("new 了一个MessageIncoming","");
		}
		return instance;
	}

	private static MessageIncoming instance = null;

	private MessageIncoming() {
	}

	/**
	 * 添加一个消息监听
	 *
	 * @param chat
	 * @param createdLocally
	 */
	public void chatCreated(final Chat chat, boolean createdLocally) {
		chat.addMessageListener(new MessageListener() {
			public void processMessage(Chat chat, Message msg) {
				String body = msg.getBody();
				final MsgInfo msgInfo = new MsgInfo();
				String username = msg.getFrom();
				// Tab name keeps the full sender address with resource, while user gets the part
				// before the slash: from user@host/phone, tabName is user@host/phone and user is
				// user@host.
				msgInfo.setTabName(username);
				String[] fromParts = msg.getFrom().split("/");
				if (fromParts[0] != null) {
					username = fromParts[0];
				}
				msgInfo.setUser(username);
				msgInfo.setContent(body);
				
				// Senders on a conference domain are treated as room invitations, and their body
				// never reaches notifyMsgCome.
				if(msgInfo.getUser().contains("@conference.")){
					String password = null;
					try {
						// Takes the text between the first password tags in the raw XML; with no
						// such tags the index lookup throws, the trace is printed, and password
						// stays null.
						password = msg.toXML().split("<password>")[1].split("</password>")[0];
					} catch (Exception e) {
						e.printStackTrace();
					}
					MultyInviteBean multy = new MultyInviteBean();
					multy.setMultyId(msg.getFrom().split("@")[0].trim());
					multy.setPassWord(password);
					if (listeners != null) {
						for (ChatListener listener : listeners) {
							listener.notifyJoinMeetingRoom(multy);
						}
					}
				}else{
					if (listeners != null) {
						for (ChatListener listener : listeners) {
							listener.notifyMsgCome(false, msgInfo);
						}
					}
				}
			}
		});
	}

	@Override
	public void fileTransferRequest(FileTransferRequest request) {
		Log.e(TAG, "收到" + request.getRequestor().toString() + "   " + "发来的文件");
		final MsgInfo msgInfoFile = new MsgInfo();
		String fileName = request.getFileName();
		msgInfoFile.setRequest(request);
		// The requestor's bare address, before any slash, serves as both user and tab name, and
		// the request object travels with the message to the listeners.
		msgInfoFile.setUser(request.getRequestor().split("/")[0]);
		msgInfoFile.setReceived(false);
		msgInfoFile.setTabName(request.getRequestor().split("/")[0]);
		// 判断是否是语音
		if (fileName.endsWith(".amr")) {
			msgInfoFile.setImage(false);
			msgInfoFile.setAudio(true);
		} else {
			msgInfoFile.setImage(true);
			msgInfoFile.setAudio(false);
		}
			
		if (listeners != null) {
			for (ChatListener listener : listeners) {
				listener.nofityFileCome(false, msgInfoFile);
			}
		}
	}

	@Override
	public void entriesAdded(Collection<String> addresses) {
		Log.e("entriesAdded",addresses.toString());
		// Strips every bracket from the collection's printed form, so a collection printed as
		// [a@h, b@h] reaches listeners as the single string a@h, b@h; the delete and update
		// handlers join the same way.
		String joinedAddresses = addresses.toString().replace("[", "").replace("]", "");
		if (listeners != null) {
			for (ChatListener listener : listeners) {
				listener.notifyEntriesAdded(joinedAddresses);
			}
		}
	}

	@Override
	public void entriesDeleted(Collection<String> addresses) {
		String joinedAddresses = addresses.toString().replace("[", "").replace("]", "");
		if (listeners != null) {
			for (ChatListener listener : listeners) {
				listener.notifyEntriesDeleted(joinedAddresses);
			}
		}
	}

	@Override
	public void entriesUpdated(Collection<String> addresses) {
		Log.e("entriesUpdated",addresses.toString());
		String joinedAddresses = addresses.toString().replace("[", "").replace("]", "");
		if (listeners != null) {
			for (ChatListener listener : listeners) {
				listener.notifyEntriesUpdate(joinedAddresses);
			}
		}
	}

	@Override
	public void presenceChanged(Presence presence) {
		if (listeners != null) {
			for (ChatListener listener : listeners) {
				listener.notifyPresenceChanged(presence);
			}
		}
	}
}
