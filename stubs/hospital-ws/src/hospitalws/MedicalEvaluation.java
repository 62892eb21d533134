/*
 * Part of the hospital web-service replacement (see HospitalServer): medical evaluation, the remarks
 * a patient leaves on his past visits (his paid appointment records).
 */
package hospitalws;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static hospitalws.HospitalServer.err;
import static hospitalws.HospitalServer.fail;
import static hospitalws.HospitalServer.ok;
import static hospitalws.HospitalServer.str;

class MedicalEvaluation implements HospitalServer.Feature {

	/** The remarks left: clinicId and the hospitalRemark* members RemarkInfo shows. */
	static JsonArray remarks;

	@Override
	public void register(HospitalServer server) {
		JsonObject seed = HospitalServer.seed("medicalevaluation");
		remarks = seed.getAsJsonArray("remarks");

		// the patient's visits that have no remark yet: his paid appointment records (MyClinic's)
		server.on("getMedicalRecords", r -> {
			JsonArray unrated = new JsonArray();
			for (JsonElement e : HospitalServer.where(paid(), "patientid", str(r, "patientId"))) {
				JsonObject record = e.getAsJsonObject();
				if (remark(str(record, "cliniclocalid")) == null) {
					JsonObject visit = new JsonObject();
					visit.addProperty("id", str(record, "cliniclocalid"));
					visit.addProperty("doctorCode", str(record, "doctorCode"));
					visit.addProperty("clinicLabel", str(record, "cliniclabel"));
					visit.addProperty("visitDate", str(record, "visittime"));
					unrated.add(visit);
				}
			}
			return ok(unrated);
		});
		server.on("addRemark", r -> {
			String clinicId = str(r, "clinicId");
			if (Accounts.first(paid(), "cliniclocalid", clinicId) == null) {
				return err("就诊记录不存在");
			}
			if (remark(clinicId) != null) {
				return err("该次就诊已评价");
			}
			if (str(r, "comment").trim().isEmpty()) {
				return err("评价不能为空");
			}
			JsonObject remark = new JsonObject();
			remark.addProperty("clinicId", clinicId);
			remark.addProperty("doctorCode", str(r, "doctorCode"));
			remark.addProperty("hospitalRemarkEnvironment", stars(r, "environment"));
			remark.addProperty("hospitalRemarkTech", stars(r, "tech"));
			remark.addProperty("hospitalRemarkManner", stars(r, "manner"));
			remark.addProperty("hospitalRemarkComment", str(r, "comment"));
			remark.addProperty("hospitalRemarkPhone", str(r, "phone"));
			remark.addProperty("tenantId", str(r, "tenantId"));
			remarks.add(remark);
			return ok(null);
		});
		server.on("findRemarkInfo", r -> {
			JsonObject remark = remark(str(r, "clinicId"));
			return remark == null ? fail("暂无评价") : ok(remark);
		});
	}

	/** The paid appointment records: the visits a patient can rate. */
	private static JsonArray paid() {
		return HospitalServer.where(Appointments.records, "paymentstatus", "1");
	}

	private static JsonObject remark(String clinicId) {
		return Accounts.first(remarks, "clinicId", clinicId);
	}

	/** A rating as whole stars ("4"), as the app reads it back; the app sends the bar's float (4.0). */
	private static String stars(JsonObject r, String key) {
		String value = str(r, key);
		return value.isEmpty() ? "0" : String.valueOf(Math.round(Float.parseFloat(value)));
	}
}
