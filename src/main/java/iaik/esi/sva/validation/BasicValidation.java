/*
 * Runs the basic signature validation as a fixed sequence over one shared report: signer
 * certificate identification, X.509 certificate validation, cryptographic verification, then
 * signature acceptance validation. Each step writes into the same report, and internValidate
 * returns after a step whose result may not continue, leaving that step's status in place. Some
 * certificate results let the later steps run, and that certificate result is written back at the
 * end. validate then folds SUCCESS and INVALID into the total statuses.
 */
package iaik.esi.sva.validation;

import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.exception.CryptoVerification.NoSignedObjectFoundException;
import iaik.esi.sva.exception.CryptoVerification.ObjectIntegrityCheckFailedException;
import iaik.esi.sva.exception.CryptoVerification.SignatureNotVerifiedException;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.policies.Policy;
import iaik.esi.sva.util.ReportUtil;

import java.util.Arrays;
import java.util.List;

/**
 * Basic signature validation: identification of the signer certificate, X.509 certificate
 * validation, cryptographic verification and signature acceptance validation.
 */
public class BasicValidation extends ValidationObject {

	/**
	 * Certificate validation results after which the remaining steps still run; the result is
	 * reported if they pass.
	 */
	private static final List<SubStatus> continuedSubStatuses = Arrays.asList(SubStatus.SUCCESS,
			SubStatus.REVOKED_NO_POE, SubStatus.REVOKED_CA_NO_POE, SubStatus.TRY_LATER, SubStatus.OUT_OF_BOUNDS_NO_POE);

	private final ValidationObject signerCertIdValidation = new SignerCertIdValidation();
	private final ValidationObject x509CertValidation = new X509CertValidation();
	private final ValidationObject signatureAcceptanceValidation = new SignatureAcceptanceValidation();

	/**
	 * @param policy
	 * 		Signature validation policy to be used.
	 */
	public BasicValidation(Policy policy) {
		super("Basic validation", policy);
		registerValidation(signerCertIdValidation);
		registerValidation(x509CertValidation);
		registerValidation(signatureAcceptanceValidation);
	}

	/**
	 * Runs the steps and leaves the sub status of the first failing one on the report.
	 */
	protected void internValidate(ValidationData validationData, ValidationReport validationReport) throws ValidationException {
		ValidationReport[] reports = new ValidationReport[] {validationReport};
		// Without configuration no step runs and the report is left as isConfigured set it.
		if (!isConfigured(validationReport)) return;
		signerCertIdValidation.validate(validationData, validationReport);
		// Any status other than SUCCESS from signer certificate identification ends the validation
		// with that report.
		if (validationReport.getStatus() != SVAConstants.Status.SUCCESS) return;
		try {
			x509CertValidation.validate(validationData, validationReport);
		} catch (ValidationException e) {
			// A thrown certificate validation error becomes CHAIN_CONSTRAINTS_FAILURE with the
			// exception's message; the default mapping turns that into INDETERMINATE.
			ReportUtil.setStatus(reports, SubStatus.CHAIN_CONSTRAINTS_FAILURE);
			ReportUtil.setMessage(reports, e.getMessage());
			return;
		}
		// Saved because the signature acceptance validation writes into the same report and would
		// overwrite the certificate result.
		SubStatus certSubStatus = validationReport.getSubStatus();
		String certMessage = validationReport.getMessage();
		// For example, REVOKED_NO_POE continues to the cryptographic check, while
		// NO_CERTIFICATE_CHAIN_FOUND stops here with the certificate report as it is.
		if (!continuedSubStatuses.contains(certSubStatus)) return;

		try {
			// Each failure type gets its own sub status. By default HASH_FAILURE and
			// SIG_CRYPTO_FAILURE map to INVALID and SIGNED_DATA_NOT_FOUND to INDETERMINATE.
			validationData.getAdESSignature().doCryptographicVerification();
		} catch (NoSignedObjectFoundException e) {
			ReportUtil.setStatus(reports, SubStatus.SIGNED_DATA_NOT_FOUND);
			ReportUtil.setMessage(reports, e.getMessage());
			return;
		} catch (ObjectIntegrityCheckFailedException e) {
			ReportUtil.setStatus(reports, SubStatus.HASH_FAILURE);
			ReportUtil.setMessage(reports, e.getMessage());
			return;
		} catch (SignatureNotVerifiedException e) {
			ReportUtil.setStatus(reports, SubStatus.SIG_CRYPTO_FAILURE);
			ReportUtil.setMessage(reports, e.getMessage());
			return;
		}

		signatureAcceptanceValidation.validate(validationData, validationReport);
		// Once acceptance validation returns, a non-SUCCESS certificate result replaces what it
		// wrote. For example, TRY_LATER ends as TRY_LATER with the certificate message,
		// INDETERMINATE by default.
		if (certSubStatus != SubStatus.SUCCESS) {
			ReportUtil.setStatus(reports, certSubStatus);
			ReportUtil.setMessage(reports, certMessage);
		}
	}

	/* (non-Javadoc)
	 * @see iaik.esi.sva.validation.ValidationObject#validate(iaik.esi.sva.validation.ValidationData, iaik.esi.sva.validation.ValidationReport)
	 */
	@Override
	public void validate(ValidationData validationData, ValidationReport validationReport) throws ValidationException {
		internValidate(validationData, validationReport);
		// Runs after every path through internValidate, including the early returns.
		mapToTotal(validationReport);
	}

	/**
	 * Maps the status SUCCESS to TOTAL_PASSED and INVALID to TOTAL_FAILED.
	 */
	static void mapToTotal(ValidationReport validationReport) {
		// INVALID becomes TOTAL_FAILED, while INDETERMINATE and the sub status stay unchanged.
		switch (validationReport.status) {
			case SUCCESS:
				validationReport.status = SVAConstants.Status.TOTAL_PASSED;
				break;
			case INVALID:
				validationReport.status = SVAConstants.Status.TOTAL_FAILED;
				break;
			default:
		}
	}
}
