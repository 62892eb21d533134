/*
 * Part of the hospital web-service replacement (see HospitalServer): departments, doctors, clinic
 * schedules, booking (locking a number of a schedule), the appointment records and the booking
 * instructions. Schedule and record dates are seeded as day offsets from today.
 */
package hospitalws;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static hospitalws.HospitalServer.err;
import static hospitalws.HospitalServer.ok;
import static hospitalws.HospitalServer.str;
import static hospitalws.HospitalServer.where;

class Appointments implements HospitalServer.Feature {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** The fields of a schedule the app reads (Scheduling). */
	private static final String[] SCHEDULE_FIELDS = { "clinic_date", "time_desc", "clinic_label", "hl", "fee", "num",
			"type", "address" };

	/** Big departments with their small departments (smallCode, smallName). */
	static JsonArray depts;
	/** Doctors: empNo, name, post, speciality, introduction, judge, photo, deptCode. */
	static JsonArray doctors;
	/** Schedules: deptCode, doctorCode ("" for a label without doctor), clinic_date, ..., num (numbers left). */
	static JsonArray schedules;
	/** Appointment records as MyClinic answers them; paymentstatus 0 unpaid, 1 paid, 2 returned. */
	static JsonArray records;
	static String instructions;

	@Override
	public void register(HospitalServer server) {
		JsonObject seed = HospitalServer.seed("appointments");
		LocalDate today = LocalDate.now();
		depts = seed.getAsJsonArray("depts");
		doctors = seed.getAsJsonArray("doctors");
		schedules = seed.getAsJsonArray("schedules");
		for (JsonElement e : schedules) {
			JsonObject s = e.getAsJsonObject();
			s.addProperty("clinic_date", today.plusDays(s.remove("day").getAsInt()).toString());
		}
		records = seed.getAsJsonArray("records");
		for (JsonElement e : records) {
			JsonObject r = e.getAsJsonObject();
			r.addProperty("visittime", today.plusDays(r.remove("day").getAsInt()).toString());
			r.addProperty("cliniccreatetime",
					today.plusDays(r.remove("createDay").getAsInt()).atTime(9, 30).format(TIME));
		}
		instructions = str(seed, "instructions");

		server.on("getDept", r -> ok(depts));
		server.on("findDoctorBydept", r -> {
			JsonArray found = new JsonArray();
			int count = r.has("count") ? r.get("count").getAsInt() : Integer.MAX_VALUE;
			for (JsonElement e : where(doctors, "deptCode", str(r, "deptCode"))) {
				if (found.size() < count) {
					found.add(doctorSimple(e.getAsJsonObject()));
				}
			}
			return ok(found);
		});
		server.on("findDoctorByName", r -> {
			String name = str(r, "name").trim();
			JsonArray found = new JsonArray();
			for (JsonElement e : doctors) {
				if (!name.isEmpty() && str(e.getAsJsonObject(), "name").contains(name)) {
					found.add(doctorSimple(e.getAsJsonObject()));
				}
			}
			return ok(found);
		});
		server.on("findDoctorAndLabelByDept", r -> {
			String deptCode = str(r, "deptCode");
			String from = day(r);
			JsonArray entries = new JsonArray();
			for (JsonElement e : where(doctors, "deptCode", deptCode)) {
				JsonObject info = doctorInfo(e.getAsJsonObject(), from);
				if (info.getAsJsonArray("scheduling").size() > 0) {
					JsonObject entry = new JsonObject();
					entry.addProperty("category", "2");
					entry.addProperty("code", str(info, "empNo"));
					entry.addProperty("label", str(info, "name"));
					entry.add("doctorInfoBean", info);
					entries.add(entry);
				}
			}
			List<String> labels = new ArrayList<>();
			for (JsonElement e : where(schedules, "deptCode", deptCode)) {
				JsonObject s = e.getAsJsonObject();
				if (str(s, "doctorCode").isEmpty() && !labels.contains(str(s, "clinic_label"))) {
					labels.add(str(s, "clinic_label"));
				}
			}
			for (String label : labels) {
				JsonArray found = schedulesOf("clinic_label", label, from);
				if (found.size() > 0) {
					JsonObject lableBean = new JsonObject();
					lableBean.add("schedulings", found);
					JsonObject entry = new JsonObject();
					entry.addProperty("category", "1");
					entry.addProperty("label", label);
					entry.add("lableBean", lableBean);
					entries.add(entry);
				}
			}
			return ok(entries);
		});
		server.on("getDoctorInfoAndScheduling", r -> {
			JsonObject doctor = Accounts.first(doctors, "empNo", str(r, "code"));
			return doctor == null ? err("医生不存在") : ok(doctorInfo(doctor, day(r)));
		});
		server.on("findSchedulingByLable", r -> ok(schedulesOf("clinic_label", str(r, "lable"), day(r))));
		server.on("appoint", r -> {
			String patientId = str(r, "patientId");
			JsonObject patient = Accounts.patient(patientId);
			if (patient == null) {
				return err("就诊号不存在");
			}
			for (JsonElement e : where(where(records, "patientid", patientId), "paymentstatus", "0")) {
				JsonObject answer = new JsonObject();
				answer.addProperty("flag", "2");
				answer.add("data", appointRe(e.getAsJsonObject()));
				return answer.toString();
			}
			JsonObject schedule = null;
			for (JsonElement e : where(where(where(schedules, "deptCode", str(r, "deptCode")), "clinic_label",
					str(r, "clinicLabel")), "clinic_date", str(r, "clinicDate"))) {
				if (str(e.getAsJsonObject(), "time_desc").equals(str(r, "timeDesc"))) {
					schedule = e.getAsJsonObject();
				}
			}
			if (schedule == null) {
				return err("该号源不存在");
			}
			int left = Integer.parseInt(str(schedule, "num"));
			if (left <= 0) {
				return err("该号源已挂满");
			}
			schedule.addProperty("num", String.valueOf(left - 1));
			JsonObject record = new JsonObject();
			record.addProperty("cliniclocalindex", String.format("R%04d", records.size() + 1));
			record.addProperty("patientid", patientId);
			record.addProperty("patientname", str(r, "name"));
			record.addProperty("patientidno", str(r, "idCardNo"));
			record.addProperty("deptName", str(r, "deptName"));
			record.addProperty("departcode", str(schedule, "deptCode"));
			record.addProperty("doctorCode", str(schedule, "doctorCode"));
			record.addProperty("cliniclabel", str(schedule, "clinic_label"));
			record.addProperty("clinictypename", str(schedule, "hl"));
			record.addProperty("visittime", str(schedule, "clinic_date"));
			record.addProperty("clinictimedesc", str(schedule, "time_desc"));
			record.addProperty("clinicposition", str(schedule, "address"));
			record.addProperty("cliniclocalregistfee", str(schedule, "fee"));
			record.addProperty("cliniccreatetime", LocalDateTime.now().format(TIME));
			record.addProperty("paymentstatus", "0");
			record.addProperty("userid", str(r, "userId").isEmpty() ? str(r, "visitId") : str(r, "userId"));
			records.add(record);
			return ok(appointRe(record));
		});
		server.on("MyClinic", r -> {
			List<JsonObject> mine = new ArrayList<>();
			for (JsonElement e : where(records, "patientid", str(r, "patientId"))) {
				if (!r.has("statu") || str(e.getAsJsonObject(), "paymentstatus").equals(str(r, "statu"))) {
					mine.add(e.getAsJsonObject());
				}
			}
			mine.sort(Comparator.comparing((JsonObject o) -> str(o, "cliniccreatetime")).reversed());
			int page = Math.max(1, r.has("currentPage") ? r.get("currentPage").getAsInt() : 1);
			int size = r.has("pageSize") ? r.get("pageSize").getAsInt() : 10;
			JsonArray answer = new JsonArray();
			for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
				answer.add(mine.get(i));
			}
			return ok(answer);
		});
		server.on("getInstructions", r -> ok(instructions));
	}

	/** The first day of schedules to show: the day of the request's "date", today when none. */
	private static String day(JsonObject r) {
		String date = str(r, "date");
		return date.length() >= 10 ? date.substring(0, 10) : LocalDate.now().toString();
	}

	/** Schedules whose key equals value, from the day from on, as the app reads them. */
	private static JsonArray schedulesOf(String key, String value, String from) {
		JsonArray found = new JsonArray();
		for (JsonElement e : where(schedules, key, value)) {
			JsonObject s = e.getAsJsonObject();
			if (str(s, "clinic_date").compareTo(from) >= 0) {
				JsonObject view = new JsonObject();
				for (String field : SCHEDULE_FIELDS) {
					view.add(field, s.get(field));
				}
				found.add(view);
			}
		}
		return found;
	}

	private static String deptName(String deptCode) {
		for (JsonElement big : depts) {
			for (JsonElement small : big.getAsJsonObject().getAsJsonArray("smallDeptItems")) {
				if (deptCode.equals(str(small.getAsJsonObject(), "smallCode"))) {
					return str(small.getAsJsonObject(), "smallName");
				}
			}
		}
		return "";
	}

	private static JsonObject doctorSimple(JsonObject doctor) {
		JsonObject simple = new JsonObject();
		for (String field : new String[] { "empNo", "name", "post", "speciality", "photo" }) {
			simple.add(field, doctor.get(field));
		}
		simple.addProperty("deptName", deptName(str(doctor, "deptCode")));
		return simple;
	}

	private static JsonObject doctorInfo(JsonObject doctor, String from) {
		JsonObject info = doctor.deepCopy();
		info.addProperty("deptName", deptName(str(doctor, "deptCode")));
		info.add("scheduling", schedulesOf("doctorCode", str(doctor, "empNo"), from));
		return info;
	}

	/** A record as the booking answers it (AppointRe). */
	private static JsonObject appointRe(JsonObject record) {
		JsonObject re = new JsonObject();
		re.addProperty("recordId", str(record, "cliniclocalindex"));
		re.addProperty("patientName", str(record, "patientname"));
		re.addProperty("patientIdNo", str(record, "patientidno"));
		re.addProperty("deptName", str(record, "deptName"));
		re.addProperty("clinicLable", str(record, "cliniclabel"));
		re.addProperty("visitTime", str(record, "visittime"));
		re.addProperty("timeDesc", str(record, "clinictimedesc"));
		re.addProperty("clinicPosition", str(record, "clinicposition"));
		re.addProperty("fee", str(record, "cliniclocalregistfee"));
		re.addProperty("createTime", str(record, "cliniccreatetime"));
		return re;
	}
}
