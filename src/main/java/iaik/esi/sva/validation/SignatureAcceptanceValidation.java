package iaik.esi.sva.validation;

import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.util.ReportUtil;
import iaik.esi.sva.validation.constraints.ValidationConstraint;

/**
 * Signature acceptance validation: runs the cryptographic constraints of the policy.
 */
public class SignatureAcceptanceValidation extends ValidationObject {

	private final boolean considerPOEs;

	public SignatureAcceptanceValidation() {
		this(false);
	}

	/**
	 * @param considerPOEs
	 * 		if true, the constraints judge each object at its proof of existence
	 */
	public SignatureAcceptanceValidation(boolean considerPOEs) {
		super("Signature acceptance validation");
		this.considerPOEs = considerPOEs;
	}

	/**
	 * Runs every constraint with this step's time strategy. The first failing one sets
	 * CRYPTO_CONSTRAINTS_FAILURE_NO_POE and its message, and adds the report "Cryptographic
	 * constraints" with the time from which the restriction applies.
	 */
	@Override
	public void validate(ValidationData validationData, ValidationReport validationReport) throws ValidationException {
		ValidationReport constraintReport = null;
		for (ValidationConstraint constraint : getPolicy().getCryptographicConstraints()) {
			constraint.setTimeStrategy(getTimeStrategy());
			constraint.setConsiderPOEs(considerPOEs);
			if (!constraint.validate(validationData, validationReport, validationData.getAdESSignature()) && constraintReport == null) {
				constraintReport = new ValidationReport("Cryptographic constraints");
				ValidationReport[] reports = new ValidationReport[] {validationReport, constraintReport};
				ReportUtil.setStatus(reports, SVAConstants.SubStatus.CRYPTO_CONSTRAINTS_FAILURE_NO_POE);
				ReportUtil.setMessage(reports, constraint.getStatusMessage());
				constraintReport.setAttachment(constraint.getRestrictionTime());
				validationReport.addReport(constraintReport);
			}
		}
	}
}
