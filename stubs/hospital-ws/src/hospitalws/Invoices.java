/* Part of the hospital web-service replacement (see HospitalServer): the Invoices methods. */
package hospitalws;

class Invoices implements HospitalServer.Feature {

	@Override
	public void register(HospitalServer server) {
	}
}
