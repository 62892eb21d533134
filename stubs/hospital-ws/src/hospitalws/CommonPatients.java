/* Part of the hospital web-service replacement (see HospitalServer): the CommonPatients methods. */
package hospitalws;

class CommonPatients implements HospitalServer.Feature {

	@Override
	public void register(HospitalServer server) {
	}
}
