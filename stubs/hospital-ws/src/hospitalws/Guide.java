/* Part of the hospital web-service replacement (see HospitalServer): the Guide methods. */
package hospitalws;

class Guide implements HospitalServer.Feature {

	@Override
	public void register(HospitalServer server) {
	}
}
