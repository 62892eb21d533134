/*
 * Runs an MQTT subscriber for the bound card's id. Each start request reads bindingPid and userId
 * from the userInfo preferences and, when a card is bound, queues connect on the single worker
 * thread. connect creates one client, subscribes to the card id and registers this service as its
 * callback. messageArrived turns each payload into a notification that opens RemindDetailActivity
 * with the text. onDestroy queues disconnect behind any pending connect and then shuts the worker
 * down.
 */
package com.dallerio.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.velleVio.R;
import com.dallerio.remind.activity.RemindDetailActivity;
import com.dallerio.util.LogUtils;
import com.dallerio.util.PropertiesUtil;
import com.dallerio.util.StringUtil;
import com.dallerio.util.Utils;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 消息推送服务：用户绑定了就诊卡时，连接配置文件中的 MQTT 服务器（MQTT_HOST、MQTT_PORT），
 * 订阅以就诊号为名的主题；每条消息显示为一条通知，点开进入提醒详情（"contents" 为消息内容）
 */
public class MqttService extends Service implements MqttCallback {
	private static final String TAG = "MqttService";
	/**
	 * The channel id on Android 8 and later, used both to create the channel and by the builder.
	 */
	private static final String CHANNEL = "remind";
	/**
	 * Set and cleared only on the worker thread. A non-null value means a connected client exists,
	 * and further connect calls then do nothing.
	 */
	private MqttClient client;
	/** 订阅的主题（就诊号） */
	private String topic;
	/** 连接与断开都在这一个后台线程里，按先后执行 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	/**
	 * Serves both as the notification id and as the PendingIntent request code and is incremented
	 * after each use, so every message gets its own notification and its own intent extras instead
	 * of replacing the previous one.
	 */
	private int notificationId = 9999999;

	/** 启动推送服务 */
	public static void actionStart(Context context) {
		// Starting a running service again only calls onStartCommand, and connect ignores that
		// call while a client exists.
		context.startService(new Intent(context, MqttService.class));
	}

	/** 停止推送服务 */
	public static void actionStop(Context context) {
		context.stopService(new Intent(context, MqttService.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The class name is added here and removed in onDestroy, so Utils.RUNNING_SERVICES holds
		// it only while this instance lives.
		Utils.RUNNING_SERVICES.add(getClass().getName());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// These values are read on every start, but connect ignores them while a client exists. A
		// changed card therefore takes effect only after the service is stopped and started again.
		final String pid = getSharedPreferences("userInfo", MODE_PRIVATE).getString("bindingPid", "");
		final String userId = getSharedPreferences("userInfo", MODE_PRIVATE).getString("userId", "");
		// START_NOT_STICKY stops the system from recreating the service when there is nothing to
		// subscribe to.
		if (StringUtil.empty(pid)) {
			stopSelf(); // 没有绑定就诊卡，没有可订阅的主题
			return START_NOT_STICKY;
		}
		// MqttClient.connect blocks on the network, so it runs on the worker thread rather than
		// the main thread.
		worker.execute(new Runnable() {
			@Override
			public void run() {
				connect(userId, pid);
			}
		});
		// START_STICKY lets the system recreate the service after it is killed; onStartCommand
		// then runs again and reconnects from the stored preferences.
		return START_STICKY;
	}

	private void connect(String userId, String pid) {
		if (client != null) {
			return;
		}
		try {
			MqttClient c = new MqttClient("tcp://" + PropertiesUtil.getProperty("MQTT_HOST") + ":"
					+ PropertiesUtil.getProperty("MQTT_PORT"), "patient-" + userId, new MemoryPersistence());
			// The callback is set before connecting, so no message can arrive before a handler
			// exists.
			c.setCallback(this);
			MqttConnectOptions options = new MqttConnectOptions();
			options.setCleanSession(false); // 断线期间的消息由服务器保留
			// Reconnection is left to the client, which is why connectionLost only logs.
			options.setAutomaticReconnect(true);
			c.connect(options);
			// The topic is stored so disconnect can unsubscribe from the same card id.
			topic = pid;
			client = c;
			// QoS 1 delivers at least once, so the same reminder can arrive, and be shown, twice.
			client.subscribe(pid, 1);
		} catch (MqttException e) {
			// A failure while creating or connecting leaves client null, so the next start command
			// tries again.
			LogUtils.e(TAG, "连接推送服务器失败：" + e);
		}
	}

	@Override
	public void onDestroy() {
		Utils.RUNNING_SERVICES.remove(getClass().getName());
		// The worker runs tasks one at a time, so this task runs after any pending connect.
		// shutdown still lets queued tasks run, so disconnect happens even after super.onDestroy
		// returns.
		worker.execute(new Runnable() {
			@Override
			public void run() {
				disconnect();
			}
		});
		worker.shutdown();
		super.onDestroy();
	}

	private void disconnect() {
		if (client == null) {
			return;
		}
		try {
			// Unsubscribe and disconnect are only possible on a live connection, but close always
			// runs to release the client.
			if (client.isConnected()) {
				client.unsubscribe(topic); // 服务器保留会话，不退订则下次连接仍收到该卡的消息
				client.disconnect();
			}
			client.close();
		} catch (MqttException e) {
			LogUtils.e(TAG, "断开推送服务器失败：" + e);
		}
		// The client is cleared even after a failure, so connect can build a new one.
		client = null;
	}

	@Override
	public void connectionLost(Throwable cause) {
		LogUtils.e(TAG, "与推送服务器的连接断开：" + cause);
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) throws Exception {
		// The payload bytes are decoded as UTF-8, so publishers must send UTF-8 text.
		addNotificaction(new String(message.getPayload(), "UTF-8"));
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
	}

	/**
	 * 显示通知，点开进入提醒详情
	 */
	private synchronized void addNotificaction(String content) {
		// Paho calls messageArrived on its own thread; the synchronized method keeps each use and
		// increment of notificationId together.
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 设置标题
		String notificationTitle = "提醒消息";
		// The first ';'-separated field is the type code. For example, "7;..." gives 门诊缴费提醒; an
		// unknown code keeps 提醒消息, and text with no ';' is treated as the code in full.
		switch (content.split(";")[0]) {
		case "1": notificationTitle = "候诊排队提醒"; break;
		case "4": notificationTitle = "检查报告单生成提醒"; break;
		case "5": notificationTitle = "检验报告单生成提醒"; break;
		case "6": notificationTitle = "取药窗口提醒"; break;
		case "7": notificationTitle = "门诊缴费提醒"; break;
		case "8": notificationTitle = "取检验报告单提醒"; break;
		case "9": notificationTitle = "预约检查提醒"; break;
		case "10": notificationTitle = "检验导诊提醒"; break;
		case "11": notificationTitle = "检查导诊提醒"; break;
		case "12": notificationTitle = "住院缴费提醒"; break;
		default: break;
		}
		Intent intent = new Intent(this, RemindDetailActivity.class);
		// NEW_TASK is required when starting an activity from a Service context. CLEAR_TOP removes
		// activities stacked above an existing detail screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		// The whole raw message, including the type code, is passed on unchanged.
		intent.putExtra("contents", content);
		// The immutable flag is included because newer Android versions require a mutability flag
		// on every PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The channel is created before each notification, and creating a channel with an
			// existing id does not add a second channel.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, "提醒消息", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(R.drawable.ic_launcher).setTicker(notificationTitle).setWhen(System.currentTimeMillis())
				.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).setContentTitle(notificationTitle)
				.setContentText("点击查看>>").setContentIntent(pendingIntent);
		manager.notify(notificationId, builder.build());
		// The counter increments only after notify, so the id and request code used above stay
		// matched for this message.
		notificationId++;
	}
}
