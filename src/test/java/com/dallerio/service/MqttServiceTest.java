/*
 * Runs the push service under Robolectric against a broker process that is started once for the
 * whole class on a fixed local port. Each test publishes with a short-lived Paho client and then
 * inspects the notifications the service posted. It identifies each notification by the intent
 * saved inside its content PendingIntent. The first test uses retained messages, so the order of
 * publishing and subscribing does not matter. The last test drives login, unbinding and rebinding
 * through the real screens, and republishes non-retained messages until one shows, because the
 * service subscribes in the background. Retained messages stay on the broker for as long as the
 * broker process runs, so every test in the class shares them.
 */
package com.dallerio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dallerio.TestSupport;
import com.dallerio.basic.activity.BindPidActivity;
import com.dallerio.basic.activity.LoginActivity;
import com.dallerio.basic.activity.MainActivity;
import com.dallerio.util.Utils;
import com.velleVio.R;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The push service against a real broker: Debian's mosquitto, started here on its own port. */
@RunWith(RobolectricTestRunner.class)
public class MqttServiceTest {

	/**
	 * Shared by the broker's command line, the MQTT_PORT property and every publishing client, so
	 * all three always name the same port.
	 */
	private static final int PORT = 18902;
	/**
	 * Kept for the whole class so that the teardown stops the same process it started.
	 */
	private static Process broker;

	@BeforeClass
	public static void startBroker() throws Exception {
		// The broker's output is merged into one stream and discarded, so nothing is printed and
		// no unread pipe can fill up. If the mosquitto command cannot be found, start() throws an
		// IOException and the class fails here.
		broker = new ProcessBuilder("mosquitto", "-p", String.valueOf(PORT)).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// Set for the whole class. The teardown clears it so that later test classes do not
		// inherit it.
		System.setProperty("MQTT_PORT", String.valueOf(PORT));
		// Gives the broker up to ten seconds to accept connections, probing about every 100 ms.
		// For example, a broker that is ready after 350 ms is found by the probe at roughly 400
		// ms.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// A successful connect proves that the port is open. Try-with-resources closes the
			// probe socket at once, and the method returns.
			try (Socket s = new Socket("127.0.0.1", PORT)) {
				return;
			} catch (Exception e) {
				// A refused connection fails the class only after the deadline, and it carries the
				// last connect exception as the cause.
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("mosquitto did not start on port " + PORT, e);
				}
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stopBroker() {
		System.clearProperty("MQTT_PORT");
		// destroy() only asks the process to terminate and does not wait for it to exit.
		broker.destroy();
	}

	@Test
	public void aMessageForTheBoundPatientBecomesANotificationThatOpensTheReminder() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestSupport.loginSeedUser(app); // card P0001
		// Retained, so each reaches a subscriber whenever it subscribes; only P0001's is for this patient.
		publish("P0002", "1;其他患者的消息");
		// The semicolon-separated payload must reach the notification's intent unchanged; the
		// assertion near the end compares the whole string.
		String contents = "1;M001;张伟;内科;诊室3;前面还有2人";
		publish("P0001", contents);

		// create() and startCommand() run the lifecycle callbacks here. Delivery of the retained
		// messages comes later, which is why the following steps wait instead of checking at once.
		ServiceController<MqttService> service = Robolectric.buildService(MqttService.class).create().startCommand(0, 1);
		// isWorked is given the service's full class name as a literal, so moving or renaming
		// MqttService means changing this string and the one below.
		assertTrue(Utils.isWorked(app, "com.dallerio.service.MqttService"));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns as soon as any notification has been posted.
		TestSupport.waitUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty());
		Thread.sleep(300); // time for a wrong delivery to show too
		List<Notification> all = shadowOf(manager).getAllNotifications();
		// Exactly one notification is allowed: the retained message on the other card's topic must
		// not produce one.
		assertEquals(1, all.size());
		Notification notification = all.get(0);
		assertEquals("候诊排队提醒", notification.extras.getString(Notification.EXTRA_TITLE));
		// The shadow of the PendingIntent exposes the Intent it wraps, which tells which screen a
		// tap opens and with what extras.
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals("com.dallerio.remind.activity.RemindDetailActivity", opens.getComponent().getClassName());
		assertEquals(contents, opens.getStringExtra("contents"));

		// After destroy(), isWorked must report that the service is gone.
		service.destroy();
		assertFalse(Utils.isWorked(app, "com.dallerio.service.MqttService"));
	}

	@Test
	public void withoutABoundCardTheServiceStopsItself() {
		Application app = RuntimeEnvironment.getApplication();
		TestSupport.login(app, "u2", "李娜", "13800000002", "110105198506152343", "", "654321");
		MqttService service = Robolectric.buildService(MqttService.class).create().startCommand(0, 1).get();
		// isStoppedBySelf is true only when the service called stopSelf itself, as opposed to
		// being stopped from outside.
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	/** The texts of the notifications posted so far, oldest first. */
	private static List<String> notified(NotificationManager manager) {
		List<String> texts = new ArrayList<String>();
		// Each notification is reduced to the contents extra of the intent it opens, so two
		// messages with the same text cannot be told apart.
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			texts.add(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("contents"));
		}
		return texts;
	}

	/** Runs the push service that the app started last, as Android would. */
	private static ServiceController<MqttService> runStartedService(Application app) {
		// getNextStartedService takes the oldest start request that has not been taken yet, so
		// successive calls walk through the app's startService calls in order.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MqttService.class.getName(), started.getComponent().getClassName());
		// Building the service from the captured intent hands it the same extras the app sent.
		return Robolectric.buildService(MqttService.class, started).create().startCommand(0, 1);
	}

	/** Publishes (not retained) until the phone shows it: the service subscribes in the background. */
	private static void publishUntilShown(NotificationManager manager, String topic, String text) throws Exception {
		// Up to 50 rounds of 200 ms, about ten seconds in all. The message is republished each
		// round because a non-retained message sent before the subscription exists is dropped by
		// the broker.
		for (int i = 0; i < 50 && !notified(manager).contains(text); i++) {
			publish(topic, text, false);
			Thread.sleep(200);
		}
		// The text doubles as the failure message, so a timeout names the message that never
		// arrived.
		assertTrue(text, notified(manager).contains(text));
	}

	/**
	 * Logging in with a card starts the push; after unbinding, and after binding another card, the old card's
	 * messages stay away.
	 */
	@Test
	public void onlyTheCardBoundNowReachesThePhone() throws Exception {
		// The login and binding steps below go through this server, so it must be running before
		// any screen is built.
		TestSupport.startServer();
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LinearLayout entries = main.findViewById(R.id.main_layout);
		// The home layout's last child is taken as the login entry; reordering the home buttons
		// breaks this lookup.
		entries.getChildAt(entries.getChildCount() - 1).performClick(); // 登录
		LoginActivity login = TestSupport.next(main, LoginActivity.class);
		((EditText) login.findViewById(R.id.login)).setText("13800000001");
		((EditText) login.findViewById(R.id.pwd)).setText("123456");
		login.findViewById(R.id.login_but).performClick();
		// Once the login screen has finished, the app is expected to have requested the push
		// service, which runStartedService then checks.
		TestSupport.waitUntil(login::isFinishing);
		ServiceController<MqttService> service = runStartedService(app);
		publishUntilShown(manager, "P0001", "1;P0001 登录后");

		BindPidActivity unbind = Robolectric.buildActivity(BindPidActivity.class).setup().get();
		unbind.findViewById(R.id.bind).performClick(); // 解绑
		// Confirms the unbind through the dialog's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitForToast("您已成功解除绑定的就诊号");
		// Unbinding must ask Android to stop the service. Robolectric only records that request,
		// so the controller destroys the service by hand on the next line.
		assertEquals(MqttService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		Thread.sleep(500); // the service leaves the broker in the background
		// Not retained, so this message could only arrive through a subscription that is still
		// live; the check at the end expects it to be absent.
		publish("P0001", "1;P0001 解绑后", false);

		BindPidActivity bind = Robolectric.buildActivity(BindPidActivity.class).setup().get();
		((EditText) bind.findViewById(R.id.pid)).setText("P0003");
		bind.findViewById(R.id.bind).performClick();
		TestSupport.waitForToast("绑定就诊卡成功!");
		// Binding must start the service anew. The controller is not kept because this instance
		// stays running to the end of the test.
		runStartedService(app);
		publishUntilShown(manager, "P0003", "1;P0003 绑定后");
		// Sent only after P0003's message has arrived, so the new subscription is known to be in
		// place when the test checks that P0001 no longer reaches the phone.
		publish("P0001", "1;P0001 换卡后", false);
		Thread.sleep(500); // time for a wrong delivery to show
		assertFalse(notified(manager).contains("1;P0001 解绑后"));
		assertFalse(notified(manager).contains("1;P0001 换卡后"));
	}

	private static void publish(String topic, String text) throws Exception {
		publish(topic, text, true);
	}

	private static void publish(String topic, String text, boolean retained) throws Exception {
		// A new client with a random id and in-memory persistence for each message, so nothing is
		// written to disk and no session is shared with the service.
		MqttClient client = new MqttClient("tcp://127.0.0.1:" + PORT, MqttClient.generateClientId(), new MemoryPersistence());
		client.connect();
		MqttMessage message = new MqttMessage(text.getBytes(StandardCharsets.UTF_8));
		// With QoS 1, the synchronous client's publish waits for the broker's acknowledgement, so
		// the message is on the broker before the client disconnects.
		message.setQos(1);
		message.setRetained(retained);
		client.publish(topic, message);
		client.disconnect();
		client.close();
	}
}
