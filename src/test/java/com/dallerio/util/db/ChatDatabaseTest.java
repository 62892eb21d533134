/*
 * Exercises two SQLite helpers against Robolectric's file-backed databases. DBUtil keeps a
 * separate database for each user, chosen by the userName in the chartroon preferences, and stores
 * chat records, one history row per contact with an unread count, personal settings and friend
 * applications. SqLitDBUtil stores messages with a sender, a receiver and a read state, and loads
 * a conversation in both directions. Contacts appear as full ids with domain and resource in some
 * calls and as bare names in others, and the assertions fix which form each query matches.
 */
package com.dallerio.util.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dallerio.chat.bean.ApplyBean;
import com.dallerio.chat.bean.HisChat;
import com.dallerio.chat.bean.MsgInfo;
import com.dallerio.chat.bean.PersonalBean;

import java.util.LinkedList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatDatabaseTest {

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so the user name is in place before any helper picks the
		// database file.
		context.getSharedPreferences("chartroon", Context.MODE_PRIVATE).edit().putString("userName", "zhangwei").commit();
	}

	private static MsgInfo msg(String tab, String user, String content) {
		MsgInfo m = new MsgInfo();
		m.setTabName(tab);
		m.setUser(user);
		m.setContent(content);
		return m;
	}

	@Test
	public void recordsAndHistoryGoToTheUsersDatabase() {
		// The tab name carries a resource after the slash, yet the records are still loaded below
		// by the id without it.
		DBUtil.insertInfo(msg("lina@host/phone", "lina@host", "你好"), context);
		MsgInfo photo = msg("lina@host/phone", "lina@host", null);
		photo.setImage(true);
		photo.setImagePath("/sdcard/p1.jpg");
		DBUtil.insertInfo(photo, context);
		MsgInfo voice = msg("wang@host", "wang@host", null);
		voice.setAudio(true);
		voice.setAudioPath("/sdcard/v1.amr");
		// false marks the voice message as not yet played.
		voice.setAudio_state(false);
		DBUtil.insertInfo(voice, context);
		// The file name is the stored user name plus .db.
		assertTrue(context.getDatabasePath("zhangwei.db").exists());

		// one history row a contact, counting what is unread
		LinkedList<HisChat> his = DBUtil.getHisChat(context);
		// Two rows, because both messages from the first contact share one history row even though
		// only the tab name carries a resource.
		assertEquals(2, his.size());
		// The test does not fix the order of history rows, so it picks the row whose user id is
		// the bare name, with the domain already dropped.
		HisChat lina = his.get(his.get(0).getUserId().equals("lina") ? 0 : 1);
		// The photo was the last message, so the summary is the image placeholder instead of text.
		assertEquals("[图片]", lina.getTheLastInfo());
		assertEquals(2, lina.getUnReadCount());
		// Three unread messages over both contacts.
		assertEquals(3, DBUtil.getOffLineMsgTotalCount(context));

		LinkedList<MsgInfo> records = DBUtil.loadMsgInfo("lina@host", context);
		assertEquals(2, records.size());
		assertEquals("你好", records.get(0).getContent());
		assertFalse(records.get(0).isImage());
		assertTrue(records.get(1).isImage() && records.get(1).isReceived());
		// Image paths are looked up by the bare name, without the domain.
		assertEquals(List.of("/sdcard/p1.jpg"), DBUtil.getImagePath("lina", context));

		// a voice once played stays played
		MsgInfo stored = DBUtil.loadMsgInfo("wang", context).get(0);
		assertTrue(stored.isAudio());
		assertFalse(stored.getAudio_state());
		stored.setAudio_state(true);
		DBUtil.updateMsgInfo(stored, context);
		// Reloading shows that the played flag was stored, not just set on the object.
		assertTrue(DBUtil.loadMsgInfo("wang", context).get(0).getAudio_state());

		// reading a contact's chat clears its count
		HisChat read = new HisChat();
		read.setUserId("lina@host");
		read.setUnReadCount(0);
		// A history row with zero unread replaces the first contact's count, so the total falls
		// from 3 to 1 and only the voice message remains.
		assertTrue(DBUtil.insertHis(read, context));
		assertEquals(1, DBUtil.getOffLineMsgTotalCount(context));
		// With a single contact still unread, getOffLineFrom returns that contact's bare name.
		assertEquals("wang", DBUtil.getOffLineFrom(context));

		// another user has a database of their own
		context.getSharedPreferences("chartroon", Context.MODE_PRIVATE).edit().putString("userName", "lina").commit();
		// Changing the stored name points the helpers at a different file, which is still empty.
		assertEquals(0, DBUtil.getHisChat(context).size());
	}

	@Test
	public void personalSettingsStartAtDefaultsAndKeepChanges() {
		PersonalBean person = DBUtil.getPsersonInfo(context, "zhangwei");
		// A user with no stored settings gets the defaults: online status and all three switches
		// on.
		assertEquals("在线", person.getStatus());
		assertTrue(person.isReceiveIamge() && person.isRing() && person.isVibrate());

		person.setStatus("离开");
		person.setRing(false);
		DBUtil.insertPersonInfo(context, person);
		// Reading the settings again shows the changed fields kept and the untouched ones at their
		// defaults.
		PersonalBean again = DBUtil.getPsersonInfo(context, "zhangwei");
		assertEquals("离开", again.getStatus());
		assertFalse(again.isRing());
		assertTrue(again.isReceiveIamge() && again.isVibrate());

		// an id with its domain keeps its own settings
		PersonalBean full = DBUtil.getPsersonInfo(context, "zhangwei@host");
		full.setVibrate(false);
		DBUtil.insertPersonInfo(context, full);
		assertFalse(DBUtil.getPsersonInfo(context, "zhangwei@host").isVibrate());
		assertTrue(DBUtil.getPsersonInfo(context, "zhangwei").isVibrate());
	}

	@Test
	public void applicationsAreKeptOnceAndTakenAway() {
		ApplyBean friend = new ApplyBean();
		friend.setUserId("wang@host");
		friend.setNickName("小王");
		friend.setGroupName("同事");
		DBUtil.insertApplication(friend, context);
		friend.setNickName("老王"); // a second request before the first was read
		DBUtil.insertApplication(friend, context);
		// The second insert replaced the first rather than adding a row: the later nickname wins
		// and the group is kept.
		ApplyBean found = DBUtil.getApplicationByUserId("wang@host", context);
		assertEquals("老王", found.getNickName());
		assertEquals("同事", found.getGroupName());
		assertNull(DBUtil.getApplicationByUserId("wang@host", context)); // read once, then gone

		friend.setContentXml("<presence type=\"subscribe\"/>");
		DBUtil.insertFriendApplication(friend, context);
		// Inserting the same application twice still leaves one row.
		DBUtil.insertFriendApplication(friend, context);
		List<ApplyBean> applications = DBUtil.getApplycations(context);
		assertEquals(1, applications.size());
		assertEquals("<presence type=\"subscribe\"/>", applications.get(0).getContentXml());
		// The application is removed by passing the same bean.
		DBUtil.deleteOneApplication(friend, context);
		assertEquals(0, DBUtil.getApplycations(context).size());
	}

	@Test
	public void messageStoreLoadsAConversationBothWaysAndCountsUnread() {
		// State 1 marks this outgoing message; the three incoming messages have state 0, which
		// getMsgCount counts as unread.
		MsgInfo text = msg(null, "zhangwei", "在吗");
		text.setToUser("lina");
		text.setComeMsgState("1");
		SqLitDBUtil.insertInfo(text, context);
		MsgInfo voice = msg(null, "lina", null);
		voice.setToUser("zhangwei");
		voice.setAudio(true);
		voice.setAudioPath("/sdcard/v2.amr");
		voice.setComeMsgState("0");
		SqLitDBUtil.insertInfo(voice, context);
		MsgInfo photo = msg(null, "lina", null);
		photo.setToUser("zhangwei");
		photo.setImage(true);
		photo.setImagePath("/sdcard/p2.jpg");
		photo.setComeMsgState("0");
		SqLitDBUtil.insertInfo(photo, context);
		MsgInfo elsewhere = msg(null, "wang", "别的对话");
		elsewhere.setToUser("zhangwei");
		elsewhere.setComeMsgState("0");
		SqLitDBUtil.insertInfo(elsewhere, context);
		// Counts the state-0 messages over all conversations: voice, photo and the third party's
		// message.
		assertEquals(3, SqLitDBUtil.getMsgCount(context));

		// Loads both directions between the two names in insertion order: the outgoing text, then
		// the two incoming messages. The third party's message is left out.
		LinkedList<MsgInfo> talk = SqLitDBUtil.loadMsgInfo("lina", context, "zhangwei");
		assertEquals(3, talk.size());
		assertEquals("在吗", talk.get(0).getContent());
		assertEquals("lina", talk.get(0).getToUser());
		assertTrue(talk.get(1).isAudio() && !talk.get(1).getAudio_state());
		assertTrue(talk.get(2).isImage() && !talk.get(2).isReceived());

		talk.get(1).setAudio_state(true);
		SqLitDBUtil.updateMsgInfo(talk.get(1), context);
		// Marking the voice message as played also takes it out of the unread count, from 3 to 2.
		assertEquals(2, SqLitDBUtil.getMsgCount(context));
		SqLitDBUtil.updateComeMsgInfo("lina", context);
		// Marks the remaining unread message from that sender as received, from 2 to 1, leaving
		// only the third party's message.
		assertEquals(1, SqLitDBUtil.getMsgCount(context));
		assertTrue(SqLitDBUtil.loadMsgInfo("lina", context, "zhangwei").get(2).isReceived());

		// a name that starts with another's, or has an underscore, is not mixed in
		MsgInfo other = msg(null, "linab", "另一个人");
		other.setToUser("zhangwei");
		other.setComeMsgState("1");
		SqLitDBUtil.insertInfo(other, context);
		// Still 3: the sender filter matches the whole name, not a name that merely starts with
		// it.
		assertEquals(3, SqLitDBUtil.loadMsgInfo("lina", context, "zhangwei").size());
		// The underscore must not act as a one-character wildcard that would match the real name.
		assertEquals(0, SqLitDBUtil.loadMsgInfo("l_na", context, "zhangwei").size());
	}
}
