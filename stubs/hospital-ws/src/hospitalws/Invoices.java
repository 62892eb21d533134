/*
 * Part of the hospital web-service replacement (see HospitalServer): the outpatient receipts (invoices)
 * and whether each has been printed.
 */
package hospitalws;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

import static hospitalws.HospitalServer.ok;
import static hospitalws.HospitalServer.str;

class Invoices implements HospitalServer.Feature {

	/**
	 * The receipts: rcptNo, patientId, visitDate, clinicLabel, totalCosts, printed. The seed gives
	 * "daysAgo" instead of visitDate, so the receipts keep their age whenever the server starts.
	 */
	static JsonArray receipts;

	@Override
	public void register(HospitalServer server) {
		receipts = HospitalServer.seed("invoices").getAsJsonArray("receipts");
		for (JsonElement e : receipts) {
			JsonObject receipt = e.getAsJsonObject();
			receipt.addProperty("visitDate", LocalDate.now().minusDays(receipt.remove("daysAgo").getAsLong()).toString());
		}

		// the patient's receipts not yet printed; count "0": today's, "3": those of the last three days
		server.on("getNotPrintTheInvoiceQuery", r -> {
			String count = str(r, "count");
			LocalDate from = LocalDate.now().minusDays(count.isEmpty() ? 0 : Math.max(Long.parseLong(count) - 1, 0));
			JsonArray found = new JsonArray();
			for (JsonElement e : HospitalServer.where(receipts, "patientId", str(r, "patientId"))) {
				JsonObject receipt = e.getAsJsonObject();
				if (!receipt.get("printed").getAsBoolean() && !LocalDate.parse(str(receipt, "visitDate")).isBefore(from)) {
					found.add(receipt);
				}
			}
			return ok(found);
		});
	}
}
