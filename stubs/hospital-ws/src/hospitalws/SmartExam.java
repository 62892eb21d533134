/*
 * Part of the hospital web-service replacement (see HospitalServer): the smart self-diagnosis methods.
 * Body parts, their symptoms (by sex), the yes/no questions of each symptom and the results: one per
 * question answered "yes", and questionId "0" when every question was answered "no".
 */
package hospitalws;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static hospitalws.HospitalServer.fail;
import static hospitalws.HospitalServer.ok;
import static hospitalws.HospitalServer.str;
import static hospitalws.HospitalServer.where;

class SmartExam implements HospitalServer.Feature {

	/** id, partsName, partsSex ("0" both sexes, "1" men, "2" women), seqNo. */
	static JsonArray parts;
	/** id, partsId, symptomsCode, symptomsName, symptomsSex (as partsSex), seqNo. */
	static JsonArray symptoms;
	/** id, partsId, symptomsId, seqNo, question. */
	static JsonArray questions;
	/** partsId, symptomsId, questionId ("0": none answered yes), visitRecommend, recommendDept1..3. */
	static JsonArray results;

	@Override
	public void register(HospitalServer server) {
		JsonObject seed = HospitalServer.seed("smartexam");
		parts = seed.getAsJsonArray("parts");
		symptoms = seed.getAsJsonArray("symptoms");
		questions = seed.getAsJsonArray("questions");
		results = seed.getAsJsonArray("results");

		server.on("queryBodyParts", r -> ok(forSex(parts, "partsSex", str(r, "partsSex"))));
		server.on("queryBodyPartsSymptoms", r -> {
			if (where(parts, "id", str(r, "partsId")).isEmpty()) {
				return fail("没有该身体部位");
			}
			return ok(forSex(where(symptoms, "partsId", str(r, "partsId")), "symptomsSex", str(r, "symptomsSex")));
		});
		server.on("queryBodyPartsSymptomsQuestion", r -> {
			JsonArray found = where(where(questions, "symptomsId", str(r, "symptomsId")), "partsId", str(r, "partsId"));
			List<JsonElement> sorted = new ArrayList<>(found.asList());
			sorted.sort(Comparator.comparingInt(q -> Integer.parseInt(str(q.getAsJsonObject(), "seqNo"))));
			return ok(sorted);
		});
		server.on("queryBodyPartsSymptomsQuestionResult", r -> {
			if (str(r, "questionId").isEmpty()) {
				return fail("缺少问题");
			}
			return ok(where(where(where(results, "partsId", str(r, "partsId")), "symptomsId", str(r, "symptomsId")),
					"questionId", str(r, "questionId")));
		});
	}

	/** The items for both sexes ("0") and for this sex. */
	private static JsonArray forSex(JsonArray items, String key, String sex) {
		JsonArray found = where(items, key, "0");
		if (!"0".equals(sex)) {
			found.addAll(where(items, key, sex));
		}
		return found;
	}
}
