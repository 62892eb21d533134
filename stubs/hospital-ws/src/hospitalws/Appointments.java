/* Part of the hospital web-service replacement (see HospitalServer): the Appointments methods. */
package hospitalws;

class Appointments implements HospitalServer.Feature {

	@Override
	public void register(HospitalServer server) {
	}
}
