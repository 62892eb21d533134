/* Part of the hospital web-service replacement (see HospitalServer): the MedicalEvaluation methods. */
package hospitalws;

class MedicalEvaluation implements HospitalServer.Feature {

	@Override
	public void register(HospitalServer server) {
	}
}
