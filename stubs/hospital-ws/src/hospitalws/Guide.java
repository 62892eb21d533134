/*
 * Part of the hospital web-service replacement (see HospitalServer): the building guide, the
 * hospital's buildings and the floors of each with their departments and floor map (a picture
 * served under /images/, see HospitalServer).
 */
package hospitalws;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static hospitalws.HospitalServer.fail;
import static hospitalws.HospitalServer.ok;
import static hospitalws.HospitalServer.str;
import static hospitalws.HospitalServer.where;

class Guide implements HospitalServer.Feature {

	/** id, buildingName. */
	static JsonArray buildings;
	/** buildingName, floorNo, deptName, imagePaths (the floor map). */
	static JsonArray floors;

	@Override
	public void register(HospitalServer server) {
		JsonObject seed = HospitalServer.seed("guide");
		buildings = seed.getAsJsonArray("buildings");
		floors = seed.getAsJsonArray("floors");

		server.on("hospitalFloorName", r -> ok(buildings));
		server.on("floorNavigation", r -> {
			if (str(r, "buildingName").isEmpty()) {
				return fail("请选择楼宇");
			}
			return ok(where(floors, "buildingName", str(r, "buildingName")));
		});
	}
}
