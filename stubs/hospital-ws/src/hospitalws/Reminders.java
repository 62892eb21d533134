/*
 * Part of the hospital web-service replacement (see HospitalServer): the reminder messages pushed to a
 * patient (each a ";"-separated record of its type's fields, ending ";;messageId"), the display templates
 * of each reminder type (remindMessage), marking a message read (updateMessage), and the queues a patient
 * waits in (getQueueInfo).
 */
package hospitalws;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static hospitalws.HospitalServer.fail;
import static hospitalws.HospitalServer.ok;
import static hospitalws.HospitalServer.str;
import static hospitalws.HospitalServer.where;

public class Reminders implements HospitalServer.Feature {

	/** keyWord (the type), title, description ({0}... filled by the app), picurl (paths, "," between). */
	static JsonArray templates;
	/**
	 * messageId, patientId, contents (the record as pushed: fields ";"-joined, then ";;messageId"; a field
	 * "@date-N"/"@date+N" in the seed is the date N days before/after today), read (read by tests).
	 */
	public static JsonArray messages;
	/** queueId, deptName, doctorName, currentNum (the number being seen), minutesEach (changed by tests). */
	public static JsonArray queues;
	/** patientId, queueId, queueNum. */
	static JsonArray waiting;

	@Override
	public void register(HospitalServer server) {
		JsonObject seed = HospitalServer.seed("reminders");
		templates = seed.getAsJsonArray("templates");
		messages = seed.getAsJsonArray("messages");
		queues = seed.getAsJsonArray("queues");
		waiting = seed.getAsJsonArray("waiting");
		for (JsonElement e : messages) {
			JsonObject message = e.getAsJsonObject();
			List<String> fields = new ArrayList<>();
			for (JsonElement f : message.getAsJsonArray("fields")) {
				String field = f.getAsString();
				fields.add(field.startsWith("@date") ? LocalDate.now().plusDays(Long.parseLong(field.substring(5))).toString() : field);
			}
			message.remove("fields");
			message.addProperty("contents", String.join(";", fields) + ";;" + str(message, "messageId"));
			message.addProperty("read", false);
		}

		// the template of a reminder type; pictures as full addresses on this server
		server.on("remindMessage", r -> {
			JsonArray found = where(templates, "keyWord", str(r, "keyWord"));
			if (found.size() == 0) {
				return fail("没有该类提醒");
			}
			JsonObject template = found.get(0).getAsJsonObject().deepCopy();
			List<String> urls = new ArrayList<>();
			for (String path : str(template, "picurl").split(",")) {
				if (!path.isEmpty()) {
					urls.add(base() + path);
				}
			}
			template.addProperty("picurl", String.join(",", urls));
			JsonArray data = new JsonArray();
			data.add(template);
			return ok(data);
		});

		server.on("updateMessage", r -> {
			JsonArray found = where(messages, "messageId", str(r, "messageId"));
			if (found.size() == 0) {
				return fail("没有该条消息");
			}
			found.get(0).getAsJsonObject().addProperty("read", true);
			return ok(found.get(0));
		});

		// the patient's queues still to come: people before them and the wait that makes
		server.on("getQueueInfo", r -> {
			if (str(r, "patientId").isEmpty()) {
				return fail("缺少病人ID");
			}
			JsonArray data = new JsonArray();
			String now = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
			for (JsonElement e : where(waiting, "patientId", str(r, "patientId"))) {
				JsonObject wait = e.getAsJsonObject();
				JsonObject queue = where(queues, "queueId", str(wait, "queueId")).get(0).getAsJsonObject();
				int before = wait.get("queueNum").getAsInt() - queue.get("currentNum").getAsInt();
				if (before < 0) {
					continue; // already seen
				}
				JsonObject row = new JsonObject();
				row.add("deptName", queue.get("deptName"));
				row.add("doctorName", queue.get("doctorName"));
				row.add("queueNum", wait.get("queueNum"));
				row.add("currentNum", queue.get("currentNum"));
				row.addProperty("beforeNum", before);
				row.addProperty("waitTime", before * queue.get("minutesEach").getAsInt());
				row.addProperty("updateTime", now);
				data.add(row);
			}
			return ok(data);
		});
	}

	/** A message of the seed by its id (for tests that push it as the hospital would). */
	public static JsonObject message(String messageId) {
		return where(messages, "messageId", messageId).get(0).getAsJsonObject();
	}

	/** This server's address, for the pictures it serves under /images/. */
	private static String base() throws IOException {
		return "http://127.0.0.1:" + HospitalServer.port();
	}
}
