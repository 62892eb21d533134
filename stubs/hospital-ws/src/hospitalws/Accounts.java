/*
 * Part of the hospital web-service replacement (see HospitalServer): accounts, the bound clinic card,
 * the patients (clinic cards) the hospital knows, and feedback.
 */
package hospitalws;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static hospitalws.HospitalServer.err;
import static hospitalws.HospitalServer.fail;
import static hospitalws.HospitalServer.ok;
import static hospitalws.HospitalServer.str;

class Accounts implements HospitalServer.Feature {

	/** The accounts; each with its password "pwd". */
	static JsonArray users;
	/** The clinic cards: patientId, name, idNo, sex, phone. */
	static JsonArray patients;
	/** Feedback received: phoneUserId, contents. */
	static JsonArray feedback;

	@Override
	public void register(HospitalServer server) {
		JsonObject seed = HospitalServer.seed("accounts");
		users = seed.getAsJsonArray("users");
		patients = seed.getAsJsonArray("patients");
		feedback = new JsonArray();

		server.on("registration", r -> {
			if (str(r, "mobileTel").isEmpty() || str(r, "pwd").isEmpty()) {
				return ret("400", "手机号和密码不能为空");
			}
			if (userByMobile(str(r, "mobileTel")) != null) {
				return ret("300", "该手机号已注册");
			}
			JsonObject user = r.deepCopy();
			user.addProperty("userId", "u" + (users.size() + 1) + "-" + Integer.toHexString(r.hashCode() & 0xfff));
			user.addProperty("bindingPid", "");
			user.addProperty("securityUserBaseinfoId", "");
			users.add(user);
			JsonObject answer = retObject("200", "注册成功");
			answer.addProperty("userId", str(user, "userId"));
			return answer.toString();
		});
		server.on("login", r -> {
			JsonObject user = userByMobile(str(r, "mobileTel"));
			if (user == null || !str(user, "pwd").equals(str(r, "pwd"))) {
				return ret("300", "用户名或密码错误");
			}
			JsonObject answer = retObject("200", "登录成功");
			answer.add("info", info(user));
			return answer.toString();
		});
		server.on("queryUserinfo", r -> {
			JsonObject user = user(str(r, "userId"));
			if (user == null) {
				return ret("300", "用户不存在");
			}
			JsonObject answer = retObject("200", "");
			answer.add("info", info(user));
			return answer.toString();
		});
		server.on("changePwd", r -> {
			JsonObject user = user(str(r, "userId"));
			if (user == null || !str(user, "pwd").equals(str(r, "pwd"))) {
				return ret("300", "旧密码错误");
			}
			user.addProperty("pwd", str(r, "rePwd"));
			return ret("200", "修改成功");
		});
		server.on("bindingClinicCard", r -> {
			JsonObject user = user(str(r, "userId"));
			JsonObject patient = patient(str(r, "bindPid"));
			if (user == null) {
				return err("用户不存在");
			}
			if (patient == null) {
				return err("就诊号不存在，请核对后重新输入");
			}
			user.addProperty("bindingPid", str(patient, "patientId"));
			user.addProperty("securityUserBaseinfoId", "S" + str(patient, "patientId").substring(1));
			JsonObject data = new JsonObject();
			data.addProperty("requestId", str(user, "securityUserBaseinfoId"));
			return ok(data);
		});
		server.on("removePid", r -> {
			JsonObject user = user(str(r, "userId"));
			if (user == null || str(user, "bindingPid").isEmpty()) {
				return fail("没有绑定的就诊号");
			}
			user.addProperty("bindingPid", "");
			user.addProperty("securityUserBaseinfoId", "");
			return ok(null);
		});
		server.on("findInfoByPatientId", r -> {
			JsonObject patient = patient(str(r, "patientId"));
			return patient == null ? fail("就诊号不存在") : ok(patient);
		});
		// 按姓名和身份证号查就诊号（GetPatientIdActivity）
		server.on("findPatientId", r -> {
			for (JsonElement e : HospitalServer.where(patients, "idNo", str(r, "idNo").toUpperCase())) {
				if (str(e.getAsJsonObject(), "name").equals(str(r, "name"))) {
					return ok(e);
				}
			}
			return fail("没有找到该姓名和身份证号的就诊号");
		});
		server.on("hspFeedback", r -> {
			if (str(r, "contents").trim().isEmpty()) {
				return fail("反馈内容为空");
			}
			feedback.add(r);
			return ok(null);
		});
	}

	static JsonObject user(String userId) {
		return first(users, "userId", userId);
	}

	static JsonObject patient(String patientId) {
		return first(patients, "patientId", patientId);
	}

	private static JsonObject userByMobile(String mobileTel) {
		return first(users, "mobileTel", mobileTel);
	}

	static JsonObject first(JsonArray items, String key, String value) {
		for (JsonElement e : HospitalServer.where(items, key, value)) {
			return e.getAsJsonObject();
		}
		return null;
	}

	/** The user as the app stores it: everything but the password. */
	private static JsonObject info(JsonObject user) {
		JsonObject info = user.deepCopy();
		info.remove("pwd");
		return info;
	}

	private static JsonObject retObject(String ret, String msg) {
		JsonObject answer = new JsonObject();
		answer.addProperty("ret", ret);
		answer.addProperty("msg", msg);
		if (!"200".equals(ret)) {
			answer.addProperty("err", msg); // 注册页读 "err"
		}
		return answer;
	}

	private static String ret(String ret, String msg) {
		return retObject(ret, msg).toString();
	}
}
