/*
 * Drives the chat layer without a network. LoopbackConnection feeds hand-built smack packets
 * straight to the listeners MessageIncoming installs, and two Recorder listeners turn each
 * callback into a string so the whole event sequence can be compared at once. Other tests run
 * MyMedioPlayer on WAV files whose lengths are registered with Robolectric's media player shadow,
 * and DrawerMenuView through clicks and swipes, waiting with TestSupport.waitUntil for its moves
 * to finish. MessageIncoming is a singleton, so the recorders are unregistered after each test to
 * keep its callbacks out of the next one.
 */
package com.dallerio.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dallerio.TestSupport;
import com.dallerio.chat.bean.MessageIncoming;
import com.dallerio.chat.bean.MsgInfo;
import com.dallerio.chat.bean.MultyInviteBean;
import com.dallerio.chat.listener.ChatListener;
import com.dallerio.chat.media.MyMedioPlayer;
import com.dallerio.chat.view.DrawerMenuView;
import com.velleVio.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.packet.MUCUser;
import org.jivesoftware.smackx.packet.StreamInitiation;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ChatPartsTest {

	/** A smack connection whose incoming packets are handed in by the test, as its packet reader would. */
	static class LoopbackConnection extends XMPPConnection {
		LoopbackConnection() {
			// connect is never called, so host, port and service name only satisfy the superclass
			// constructor.
			super(new ConnectionConfiguration("127.0.0.1", 5222, "host"));
		}

		void receive(Packet packet) {
			// Copying the values first lets a listener add or remove packet listeners during
			// delivery without a ConcurrentModificationException; each wrapper applies its own
			// filter before calling its listener.
			for (ListenerWrapper wrapper : new ArrayList<ListenerWrapper>(getPacketListeners().values())) {
				wrapper.notifyListener(packet);
			}
		}
	}

	/** Writes down every event it is told of. */
	static class Recorder implements ChatListener {
		/**
		 * One string per callback in call order, so comparing lists checks both which events came
		 * and their order.
		 */
		final List<String> events = new ArrayList<String>();

		public void notifyMsgCome(boolean isSelf, MsgInfo m) {
			events.add("msg " + isSelf + " " + m.getUser() + " " + m.getTabName() + " " + m.getContent());
		}

		public void nofityFileCome(boolean isSelf, MsgInfo m) {
			events.add("file " + m.getUser() + " " + m.getTabName() + " audio=" + m.isAudio() + " image=" + m.isImage()
					+ " " + m.getRequest().getFileName());
		}

		public void applicationRefused(Presence p) {
			events.add("refused " + p.getFrom());
		}

		public void applicationAgreed(Presence p) {
			events.add("agreed " + p.getFrom());
		}

		public void addApplied(Presence p) {
			events.add("applied " + p.getFrom());
		}

		public void notifyEntriesDeleted(String a) {
			events.add("deleted " + a);
		}

		public void notifyEntriesUpdate(String a) {
			events.add("updated " + a);
		}

		public void notifyEntriesAdded(String a) {
			events.add("added " + a);
		}

		public void notifyPresenceChanged(Presence p) {
			events.add("presence " + p.getFrom() + " " + p.getType());
		}

		public void notifyJoinMeetingRoom(MultyInviteBean m) {
			events.add("room " + m.getMultyId() + " " + m.getPassWord());
		}
	}

	/**
	 * Two recorders show that every registered listener is told; the test registers first twice
	 * and expects each event only once.
	 */
	private final Recorder first = new Recorder();
	private final Recorder second = new Recorder();

	@After
	public void unregister() {
		// MessageIncoming.getInstance() is shared across tests, so recorders left registered would
		// keep collecting events from later tests.
		MessageIncoming.getInstance().unResgisterChatMsgListener(first);
		MessageIncoming.getInstance().unResgisterChatMsgListener(second);
	}

	private static Message message(String from, String body) {
		// The sender keeps its resource; the expected strings show MessageIncoming reports a@host
		// as user but a@host/phone as tab name.
		Message m = new Message("me@host");
		m.setFrom(from);
		m.setBody(body);
		return m;
	}

	private static Presence presence(Presence.Type type, String from) {
		Presence p = new Presence(type);
		p.setFrom(from);
		return p;
	}

	private static RosterPacket rosterPush(String user, String name, RosterPacket.ItemType type) {
		RosterPacket push = new RosterPacket();
		// A roster push is an IQ SET; with the same user pushed as both, then both again, then
		// remove, the test expects added, updated and deleted in turn.
		push.setType(IQ.Type.SET);
		RosterPacket.Item item = new RosterPacket.Item(user, name);
		item.setItemType(type);
		push.addRosterItem(item);
		return push;
	}

	private static StreamInitiation offer(String from, String fileName) {
		StreamInitiation si = new StreamInitiation();
		si.setType(IQ.Type.SET);
		si.setFrom(from);
		// The session id comes from the file name, so the two offers in the test never share one.
		si.setSesssionID("s-" + fileName);
		si.setFile(new StreamInitiation.File(fileName, 100));
		return si;
	}

	@Test
	public void incomingEventsReachEachRegisteredListenerOnce() {
		LoopbackConnection connection = new LoopbackConnection();
		MessageIncoming incoming = MessageIncoming.getInstance();
		// Connection, roster and transfer manager are all handed over before any packet is
		// received.
		incoming.setConnection(connection);
		incoming.setRoster(connection.getRoster());
		incoming.setFileTransferManager(new FileTransferManager(connection));
		connection.getChatManager().addChatListener(incoming);
		incoming.registerChatMsgListener(first);
		// Registered twice on purpose; the expected list below holds each event once.
		incoming.registerChatMsgListener(first);
		incoming.registerChatMsgListener(second);

		// chats: plain text, and a room invitation with its password
		connection.receive(message("a@host/phone", "你好"));
		// No body; the MUCUser password makes this an invitation, reported as the room name before
		// the @ ("room7") plus the password.
		Message invite = message("room7@conference.host", null);
		MUCUser user = new MUCUser();
		user.setPassword("pw1");
		invite.addExtension(user);
		connection.receive(invite);
		// roster: added, presence, updated, deleted
		connection.receive(rosterPush("b@host", "B", RosterPacket.ItemType.both));
		connection.receive(presence(Presence.Type.available, "b@host/phone"));
		connection.receive(rosterPush("b@host", "小B", RosterPacket.ItemType.both));
		connection.receive(rosterPush("b@host", "小B", RosterPacket.ItemType.remove));
		// subscriptions: only an application with the vCard update mark counts
		connection.receive(presence(Presence.Type.subscribe, "c@host"));
		Presence apply = presence(Presence.Type.subscribe, "d@host");
		apply.addExtension(new DefaultPacketExtension("x", "vcard-temp:x:update"));
		connection.receive(apply);
		// subscribed is reported as agreed and unsubscribe as refused.
		connection.receive(presence(Presence.Type.subscribed, "e@host"));
		connection.receive(presence(Presence.Type.unsubscribe, "f@host"));
		// files: voice by its .amr name, anything else an image
		connection.receive(offer("g@host/phone", "v1.amr"));
		connection.receive(offer("g@host/phone", "p1.jpg"));

		List<String> expected = List.of(
				"msg false a@host a@host/phone 你好",
				"room room7 pw1",
				"added b@host",
				"presence b@host/phone available",
				"updated b@host",
				"deleted b@host",
				"applied d@host",
				"agreed e@host",
				"refused f@host",
				"file g@host g@host audio=true image=false v1.amr",
				"file g@host g@host audio=false image=true p1.jpg");
		assertEquals(expected, first.events);
		assertEquals(expected, second.events);

		// After this only second hears the new message, which lands at index expected.size(), just
		// past the eleven earlier events.
		incoming.unResgisterChatMsgListener(first);
		connection.receive(message("a@host/phone", "再见"));
		assertEquals(expected.size(), first.events.size());
		assertEquals("msg false a@host a@host/phone 再见", second.events.get(expected.size()));
	}

	/** A WAV file of the given length (8 kHz, 8 bit, mono silence). */
	private static File wav(Context context, String name, int millis) throws Exception {
		// 8 kHz, 8-bit, mono: one byte per frame and 8 frames per millisecond, so 3500 ms gives a
		// 28000-byte clip.
		AudioFormat format = new AudioFormat(8000f, 8, 1, true, false);
		int frames = 8 * millis;
		File file = new File(context.getCacheDir(), name);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[frames]), format, frames),
				AudioFileFormat.Type.WAVE, file);
		// Robolectric's player decodes nothing: it is told the length the file's own header gives.
		AudioInputStream in = AudioSystem.getAudioInputStream(file);
		// Frames over frame rate: 28000 * 1000 / 8000 = 3500 ms, read back from the written
		// header.
		int length = (int) (in.getFrameLength() * 1000 / in.getFormat().getFrameRate());
		in.close();
		// Registers the duration for this exact path, so a player given the same absolute path
		// reports this length.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(length, 0));
		return file;
	}

	private static AnimationDrawable animation() {
		AnimationDrawable animation = new AnimationDrawable();
		// Two frames give the drawable something to animate, so isRunning can become true.
		animation.addFrame(new ColorDrawable(0xff0000ff), 100);
		animation.addFrame(new ColorDrawable(0xff00ff00), 100);
		return animation;
	}

	private static int background(TextView view) {
		// The id of the resource the background was inflated from, comparable with R.drawable
		// values.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void voicePlayerTellsTheLengthPlaysAndRestoresTheBubble() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		MyMedioPlayer player = MyMedioPlayer.getInstance();
		String voice = wav(context, "voice.wav", 3500).getAbsolutePath();
		// 3500 ms is shown as 3'': the half second is dropped, not rounded up.
		assertEquals("3''", player.getVoiceLength(voice));

		AnimationDrawable firstAnimation = animation();
		TextView firstBubble = new TextView(context);
		// With true the finished bubble gets voice_selector_right; the call with false further
		// down leaves voice_selector_left.
		player.startPlay(voice, firstAnimation, firstBubble, true);
		assertTrue(player.isPlaying());
		assertTrue(firstAnimation.isRunning());
		// Advancing 4000 ms runs past the 3500 ms clip, so the completion work has run by the
		// assertions below.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		assertFalse(player.isPlaying());
		assertFalse(firstAnimation.isRunning());
		assertEquals(R.drawable.voice_selector_right, background(firstBubble));

		// a second clip cuts the first one off and gives the first bubble its look back
		player.startPlay(voice, firstAnimation, firstBubble, false);
		AnimationDrawable secondAnimation = animation();
		TextView secondBubble = new TextView(context);
		player.startPlay(wav(context, "other.wav", 1000).getAbsolutePath(), secondAnimation, secondBubble, false);
		assertFalse(firstAnimation.isRunning());
		assertEquals(R.drawable.voice_selector_left, background(firstBubble));
		assertTrue(secondAnimation.isRunning());
		assertTrue(player.isPlaying());
		// The 1000 ms registered for other.wav, showing the player now holds the second clip.
		assertEquals(1000, player.getDuration());
	}

	@Test
	public void drawerMenuClosesAndOpensWithTheViewBesideIt() {
		Context context = RuntimeEnvironment.getApplication();
		View other = new View(context);
		// The 300 here matches the laid-out width; the assertions show the other view sits 300 px
		// to the right of the drawer.
		DrawerMenuView drawer = new DrawerMenuView(context, other, 300, 400);
		drawer.layout(0, 0, 300, 400);
		List<String> events = new ArrayList<String>();
		drawer.setMenuViewClosedEvent(v -> events.add("closed"));
		drawer.setMenuViewOpenedEvent(v -> events.add("opened"));
		// isState is true while the drawer is open.
		assertTrue(drawer.isState());

		drawer.doShowOrHideMenu();
		drawer.doShowOrHideMenu(); // ignored while the first move runs
		TestSupport.waitUntil(() -> !drawer.isState());
		// Hidden means at least 300 px to the left; a second move started by the ignored call
		// would have taken it past -600.
		assertTrue(drawer.getX() <= -300 && drawer.getX() > -600); // hidden, moved once
		// The other view follows at the drawer's right edge, 300 px further right.
		assertEquals(drawer.getX() + 300, other.getX(), 0.01);
		assertTrue(events.contains("closed") && !events.contains("opened"));

		drawer.doShowOrHideMenu();
		TestSupport.waitUntil(drawer::isState);
		// Reopening brings the drawer back to 0 and the other view to 300.
		assertEquals(0, drawer.getX(), 0.01);
		assertEquals(300, other.getX(), 0.01);
		assertEquals("opened", events.get(events.size() - 1));
	}

	/** A horizontal swipe on the view put into the drawer, as the view receives it. */
	private static void swipe(View content) {
		long t = SystemClock.uptimeMillis();
		// A leftward swipe of 140 px in four events 20 ms apart, starting as a down and ending as
		// an up.
		float[] xs = { 200, 180, 120, 60 };
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			content.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, xs[i], 100, 0));
		}
	}

	@Test
	public void aSwipeOnTheDrawersContentOpensAndClosesIt() {
		Context context = RuntimeEnvironment.getApplication();
		DrawerMenuView drawer = new DrawerMenuView(context, new View(context), 300, 400);
		ListView content = new ListView(context);
		// The swipes are dispatched to this content view, not to the drawer itself.
		drawer.fillMenuViewContainer(content);
		drawer.layout(0, 0, 300, 400);
		List<Float> openedAt = new ArrayList<>();
		drawer.setMenuViewOpenedEvent(v -> openedAt.add(v.getX()));

		swipe(content);
		TestSupport.waitUntil(() -> !drawer.isState());
		// A swipe leaves the drawer at exactly -320, 20 px past its width.
		assertEquals(-320, drawer.getX(), 0.01);
		// The same leftward swipe on the hidden drawer opens it again.
		swipe(content);
		TestSupport.waitUntil(drawer::isState);
		assertEquals(0, drawer.getX(), 0.01);
		drawer.doShowOrHideMenu();
		TestSupport.waitUntil(() -> !drawer.isState());
		assertEquals(-320, drawer.getX(), 0.01);
		// Every opened callback saw the drawer at x = 0, so it fires only once the move has ended.
		assertTrue(openedAt.stream().allMatch(x -> x == 0));
	}
}
