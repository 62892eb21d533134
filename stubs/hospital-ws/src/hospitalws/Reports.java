/* Part of the hospital web-service replacement (see HospitalServer): the Reports methods. */
package hospitalws;

class Reports implements HospitalServer.Feature {

	@Override
	public void register(HospitalServer server) {
	}
}
