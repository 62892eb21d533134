/*
 * Part of the hospital web-service replacement (see HospitalServer): each account's common patients
 * (常用就诊人), listed, added, changed and deleted.
 */
package hospitalws;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static hospitalws.HospitalServer.err;
import static hospitalws.HospitalServer.ok;
import static hospitalws.HospitalServer.str;
import static hospitalws.HospitalServer.where;

class CommonPatients implements HospitalServer.Feature {

	/** The common patients: id, userId (the account), name, idNo, mobelPhone, sexName, relationshipName, bindingPid, securityUserBaseinfoId. */
	static JsonArray commonPatients;
	/** The number the next added record gets in its id. */
	static int nextId;

	@Override
	public void register(HospitalServer server) {
		commonPatients = HospitalServer.seed("commonpatients").getAsJsonArray("commonPatients");
		nextId = commonPatients.size() + 1;

		server.on("findCommonPatient", r -> ok(where(commonPatients, "userId", str(r, "phone_user_id"))));
		server.on("addCommonPatient", r -> {
			String userId = str(r, "phone_user_id");
			String pid = str(r, "bindingPid").trim();
			String idNo = str(r, "idNo").trim();
			if (Accounts.user(userId) == null) {
				return err("用户不存在");
			}
			if (str(r, "name").trim().isEmpty() || !idNo.matches("\\d{17}[0-9Xx]")) {
				return err("姓名或身份证号不正确");
			}
			if (Accounts.patient(pid) == null) {
				return err("就诊号不存在，请核对后重新输入");
			}
			for (JsonElement e : where(commonPatients, "userId", userId)) {
				if (pid.equals(str(e.getAsJsonObject(), "bindingPid"))) {
					return err("该就诊人已添加");
				}
			}
			JsonObject patient = new JsonObject();
			patient.addProperty("id", "cp" + nextId++);
			patient.addProperty("userId", userId);
			patient.addProperty("name", str(r, "name").trim());
			patient.addProperty("idNo", idNo);
			patient.addProperty("mobelPhone", str(r, "mobelPhone").trim());
			// 身份证倒数第二位为性别位，偶数为女
			patient.addProperty("sexName", (idNo.charAt(16) - '0') % 2 == 0 ? "女" : "男");
			patient.addProperty("relationshipName", str(r, "relationshipName").trim());
			patient.addProperty("bindingPid", pid);
			patient.addProperty("securityUserBaseinfoId", "S" + pid.substring(1));
			commonPatients.add(patient);
			return ok(patient);
		});
		server.on("modifyCommonPatient", r -> {
			JsonObject patient = Accounts.first(commonPatients, "id", str(r, "id"));
			if (patient == null) {
				return err("就诊人不存在");
			}
			if (!str(r, "mobelPhone").matches("\\d{11}")) {
				return err("手机号码不正确");
			}
			patient.addProperty("mobelPhone", str(r, "mobelPhone"));
			for (String key : new String[] { "name", "idNo", "relationshipName", "bindingPid" }) {
				if (r.has(key)) {
					patient.addProperty(key, str(r, key));
				}
			}
			return ok(patient);
		});
		server.on("deleteCommonPatient", r -> {
			JsonObject patient = Accounts.first(commonPatients, "id", str(r, "id"));
			if (patient == null) {
				return err("就诊人不存在");
			}
			commonPatients.remove(patient);
			return ok(null);
		});
	}
}
