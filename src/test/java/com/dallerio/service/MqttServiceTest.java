package com.dallerio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dallerio.TestSupport;
import com.dallerio.util.Utils;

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

import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The push service against a real broker: Debian's mosquitto, started here on its own port. */
@RunWith(RobolectricTestRunner.class)
public class MqttServiceTest {

	private static final int PORT = 18902;
	private static Process broker;

	@BeforeClass
	public static void startBroker() throws Exception {
		broker = new ProcessBuilder("mosquitto", "-p", String.valueOf(PORT)).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		System.setProperty("MQTT_PORT", String.valueOf(PORT));
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			try (Socket s = new Socket("127.0.0.1", PORT)) {
				return;
			} catch (Exception e) {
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
		broker.destroy();
	}

	@Test
	public void aMessageForTheBoundPatientBecomesANotificationThatOpensTheReminder() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestSupport.loginSeedUser(app); // card P0001
		// Retained, so each reaches a subscriber whenever it subscribes; only P0001's is for this patient.
		publish("P0002", "1;其他患者的消息");
		String contents = "1;M001;张伟;内科;诊室3;前面还有2人";
		publish("P0001", contents);

		ServiceController<MqttService> service = Robolectric.buildService(MqttService.class).create().startCommand(0, 1);
		assertTrue(Utils.isWorked(app, "com.dallerio.service.MqttService"));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		TestSupport.waitUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty());
		Thread.sleep(300); // time for a wrong delivery to show too
		List<Notification> all = shadowOf(manager).getAllNotifications();
		assertEquals(1, all.size());
		Notification notification = all.get(0);
		assertEquals("候诊排队提醒", notification.extras.getString(Notification.EXTRA_TITLE));
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals("com.dallerio.remind.activity.RemindDetailActivity", opens.getComponent().getClassName());
		assertEquals(contents, opens.getStringExtra("contents"));

		service.destroy();
		assertFalse(Utils.isWorked(app, "com.dallerio.service.MqttService"));
	}

	@Test
	public void withoutABoundCardTheServiceStopsItself() {
		Application app = RuntimeEnvironment.getApplication();
		TestSupport.login(app, "u2", "李娜", "13800000002", "110105198506152343", "", "654321");
		MqttService service = Robolectric.buildService(MqttService.class).create().startCommand(0, 1).get();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	private static void publish(String topic, String text) throws Exception {
		MqttClient client = new MqttClient("tcp://127.0.0.1:" + PORT, MqttClient.generateClientId(), new MemoryPersistence());
		client.connect();
		MqttMessage message = new MqttMessage(text.getBytes(StandardCharsets.UTF_8));
		message.setQos(1);
		message.setRetained(true);
		client.publish(topic, message);
		client.disconnect();
		client.close();
	}
}
