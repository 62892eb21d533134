/* Part of the hospital web-service replacement (see HospitalServer): the SmartExam methods. */
package hospitalws;

class SmartExam implements HospitalServer.Feature {

	@Override
	public void register(HospitalServer server) {
	}
}
