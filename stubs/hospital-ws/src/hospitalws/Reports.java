/*
 * Part of the hospital web-service replacement (see HospitalServer): lab and exam reports
 * (getLabRecord, getExamRecord) and outpatient records (getOutpMaster, getOutpDetail).
 */
package hospitalws;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static hospitalws.HospitalServer.fail;
import static hospitalws.HospitalServer.ok;
import static hospitalws.HospitalServer.str;
import static hospitalws.HospitalServer.where;

class Reports implements HospitalServer.Feature {

	/** Lab reports: labId, pid, testName, deptName, clinicNo, specimen, the dates, reportNotes, items (the results). */
	static JsonArray labReports;
	/** Exam reports: examinationId, pid, examinationTypeName, examinationDate, findings and conclusion, doctors. */
	static JsonArray examReports;
	/**
	 * Outpatient visits: pid, regNum, doctor, deptName, illnessDesc, diseaseNames, prescriptions (type "0"
	 * western drugs, "1" a Chinese prescription), otherCharges. The seed gives "daysAgo"; visitDate and
	 * outpClinicId ("yyyyMMdd_regNum") are set from it.
	 */
	static JsonArray visits;

	@Override
	public void register(HospitalServer server) {
		JsonObject seed = HospitalServer.seed("reports");
		labReports = seed.getAsJsonArray("labReports");
		examReports = seed.getAsJsonArray("examReports");
		visits = seed.getAsJsonArray("visits");
		for (JsonElement e : visits) {
			JsonObject visit = e.getAsJsonObject();
			LocalDate date = LocalDate.now().minusDays(visit.remove("daysAgo").getAsLong());
			visit.addProperty("visitDate", date.toString());
			visit.addProperty("outpClinicId", date.toString().replace("-", "") + "_" + str(visit, "regNum"));
		}

		// data: [[report, [results]], ...]; one report by labId, else the patient's (pid, or the
		// patient of securityUserBaseinfoId)
		server.on("getLabRecord", r -> {
			JsonArray found = str(r, "labId").isEmpty() ? where(labReports, "pid", patientOf(r, "pid"))
					: where(labReports, "labId", str(r, "labId"));
			JsonArray data = new JsonArray();
			for (JsonElement e : found) {
				JsonObject master = withPatient(e.getAsJsonObject(), "sexName", "reportDate");
				JsonArray items = (JsonArray) master.remove("items");
				JsonArray pair = new JsonArray();
				pair.add(master);
				pair.add(items);
				data.add(pair);
			}
			return ok(data);
		});

		// one report by examinationId, else the patient's, narrowed by dates and name
		server.on("getExamRecord", r -> {
			JsonArray data = new JsonArray();
			if (!str(r, "examinationId").isEmpty()) {
				for (JsonElement e : where(examReports, "examinationId", str(r, "examinationId"))) {
					data.add(withPatient(e.getAsJsonObject(), "commConfigSexName", "examinationDate"));
				}
				return ok(data);
			}
			for (JsonElement e : where(examReports, "pid", patientOf(r, null))) {
				JsonObject report = e.getAsJsonObject();
				if (inRange(str(report, "examinationDate"), str(r, "examinationDateStart"), str(r, "examinationDateEnd"))
						&& str(report, "examinationTypeName").contains(str(r, "examinationTypeName"))) {
					data.add(withPatient(report, "commConfigSexName", "examinationDate"));
				}
			}
			return ok(data);
		});

		// the patient's visits, newest first, narrowed by dates ("" = open), doctor, org and diagnosis
		server.on("getOutpMaster", r -> {
			String pid = pidOf(str(r, "securityId"));
			// a period that ends before it starts is refused, with no records and a count of 0
			if (!str(r, "visitDateEnd").isEmpty() && str(r, "visitDateEnd").compareTo(str(r, "visitDateStart")) < 0) {
				JsonObject refused = HospitalServer.refusal("结束日期早于开始日期");
				refused.add("data", new JsonArray());
				refused.addProperty("count", 0);
				return refused.toString();
			}
			List<JsonObject> found = new ArrayList<>();
			for (JsonElement e : where(visits, "pid", pid)) {
				JsonObject visit = e.getAsJsonObject();
				String diagDesc = String.join("；", names(visit));
				if (inRange(str(visit, "visitDate"), str(r, "visitDateStart"), str(r, "visitDateEnd"))
						&& str(visit, "doctor").contains(str(r, "doctor"))
						&& str(visit, "orgName").contains(str(r, "orgName"))
						&& diagDesc.contains(str(r, "nameOfDiseaseDiagnosis"))) {
					JsonObject row = new JsonObject();
					for (String key : new String[] { "outpClinicId", "pid", "authorityId", "orgName", "deptName",
							"doctor", "visitDate", "illnessDesc" }) {
						row.add(key, visit.get(key));
					}
					row.addProperty("diagDesc", diagDesc);
					found.add(row);
				}
			}
			found.sort(Comparator.comparing((JsonObject v) -> str(v, "visitDate")).reversed());
			long from = (long) (r.has("pageNo") ? r.get("pageNo").getAsInt() : 0)
					* (r.has("pageSize") ? r.get("pageSize").getAsInt() : Integer.MAX_VALUE);
			JsonArray data = new JsonArray();
			found.stream().skip(Math.min(from, found.size())).forEach(data::add);
			JsonObject answer = HospitalServer.GSON.fromJson(ok(data), JsonObject.class);
			answer.addProperty("count", found.size());
			return answer.toString();
		});

		// one visit's diagnoses and prescriptions; prescriptionTotal sums the prescriptions' costs,
		// totalCharges adds the visit's other charges ("" when it has none)
		server.on("getOutpDetail", r -> {
			JsonObject visit = null;
			for (JsonElement e : where(visits, "outpClinicId", str(r, "outpClinicId"))) {
				if (str(e.getAsJsonObject(), "pid").equals(str(r, "pid"))) {
					visit = e.getAsJsonObject();
				}
			}
			if (visit == null) {
				return fail("没有该次就诊记录");
			}
			JsonArray diseaseNames = new JsonArray();
			for (String name : names(visit)) {
				JsonObject d = new JsonObject();
				d.addProperty("diseaseName", name);
				diseaseNames.add(d);
			}
			BigDecimal prescriptionTotal = BigDecimal.ZERO;
			for (JsonElement p : visit.getAsJsonArray("prescriptions")) {
				JsonObject presc = p.getAsJsonObject();
				if (presc.has("costs")) {
					prescriptionTotal = prescriptionTotal.add(new BigDecimal(str(presc, "costs")));
				}
				for (JsonElement d : presc.getAsJsonArray("drugs")) {
					if (d.getAsJsonObject().has("costs")) {
						prescriptionTotal = prescriptionTotal.add(new BigDecimal(str(d.getAsJsonObject(), "costs")));
					}
				}
			}
			JsonObject answer = HospitalServer.GSON.fromJson(ok(visit.get("prescriptions")), JsonObject.class);
			answer.add("diseaseNames", diseaseNames);
			answer.addProperty("prescriptionTotal", prescriptionTotal.toPlainString());
			answer.addProperty("totalCharges", str(visit, "otherCharges").isEmpty() ? ""
					: prescriptionTotal.add(new BigDecimal(str(visit, "otherCharges"))).toPlainString());
			return answer.toString();
		});
	}

	/** The patient a request is about: its pidKey member when given, else that of securityUserBaseinfoId. */
	private static String patientOf(JsonObject r, String pidKey) {
		if (pidKey != null && !str(r, pidKey).isEmpty()) {
			return str(r, pidKey);
		}
		return pidOf(str(r, "securityUserBaseinfoId"));
	}

	/** The card of a patient's securityUserBaseinfoId ("S0001" belongs to card "P0001"); "" when none. */
	static String pidOf(String securityId) {
		return securityId.matches("S\\d+") ? "P" + securityId.substring(1) : "";
	}

	/** A copy of a report with the patient's name, sex (under sexKey) and age on the report date. */
	private static JsonObject withPatient(JsonObject report, String sexKey, String dateKey) {
		JsonObject copy = report.deepCopy();
		JsonObject patient = Accounts.patient(str(report, "pid"));
		if (patient != null) {
			String idNo = str(patient, "idNo");
			LocalDate birth = LocalDate.of(Integer.parseInt(idNo.substring(6, 10)),
					Integer.parseInt(idNo.substring(10, 12)), Integer.parseInt(idNo.substring(12, 14)));
			copy.addProperty("name", str(patient, "name"));
			copy.addProperty(sexKey, str(patient, "sex"));
			copy.addProperty("age", Period.between(birth, LocalDate.parse(str(report, dateKey))).getYears() + "岁");
		}
		return copy;
	}

	private static List<String> names(JsonObject visit) {
		List<String> names = new ArrayList<>();
		for (JsonElement e : visit.getAsJsonArray("diseaseNames")) {
			names.add(e.getAsString());
		}
		return names;
	}

	/** Whether a yyyy-MM-dd date lies within [start, end]; an empty bound is open. */
	private static boolean inRange(String date, String start, String end) {
		return (start.isEmpty() || date.compareTo(start) >= 0) && (end.isEmpty() || date.compareTo(end) <= 0);
	}
}
