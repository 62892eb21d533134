/* Part of the hospital web-service replacement (see HospitalServer): the Payments methods. */
package hospitalws;

class Payments implements HospitalServer.Feature {

	@Override
	public void register(HospitalServer server) {
	}
}
