/* Part of the hospital web-service replacement (see HospitalServer): the Reminders methods. */
package hospitalws;

class Reminders implements HospitalServer.Feature {

	@Override
	public void register(HospitalServer server) {
	}
}
