/*
 * Runs the validation with time and, when its sub status is one a proof of existence can resolve,
 * gathers POEs from the signature's time-stamps into the validation data and checks the
 * signature's earliest POE against that failure. A revocation is resolved only by a POE before the
 * revocation date, and an out-of-bounds chain only by a POE inside every chain certificate's
 * validity. Every case that gets this far must then pass signature acceptance judged at the POEs.
 * On success the shared report's sub status becomes SUCCESS, with the POE as attachment, before
 * validate hands the report to BasicValidation.mapToTotal.
 */
package iaik.esi.sva.validation;

import iaik.ades.AdESSignature;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.policies.Policy;
import iaik.esi.sva.util.ReportUtil;
import iaik.x509.X509Certificate;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Long-term validation: the validation with time, whose results that lack a proof of existence
 * (POE) are resolved by the POEs of the archive and document time-stamps.
 */
public class LongTermValidation extends ValidationObject {

	/**
	 * Results of the validation with time that a POE may resolve.
	 */
	private static final List<SubStatus> resolvableSubStatuses = Arrays.asList(SubStatus.REVOKED_NO_POE,
			SubStatus.REVOKED_CA_NO_POE, SubStatus.OUT_OF_BOUNDS_NO_POE, SubStatus.CRYPTO_CONSTRAINTS_FAILURE_NO_POE);

	/**
	 * @param policy
	 * 		Signature validation policy to be used; its certificates are validated as archived.
	 */
	public LongTermValidation(Policy policy) {
		super("Long term validation", policy);
		// Set on the policy handed in, so every step later sharing this policy validates
		// certificates as archived.
		policy.getX509ValidationContext().setArchiveSignature(true);
	}

	protected void internValidate(ValidationData validationData, ValidationReport validationReport) throws ValidationException {
		SignatureWithTimeValidation withTime = new SignatureWithTimeValidation(getPolicy());
		registerValidation(withTime);
		withTime.internValidate(validationData, validationReport);
		SubStatus subStatus = validationReport.getSubStatus();
		// Any other outcome, success included, is final.
		if (!resolvableSubStatuses.contains(subStatus)) return;

		AdESSignature sig = validationData.getAdESSignature();
		POEContainer poes = sig.getTimeStamps().extractPOES(getTimeStrategy().getTime(), validationData, validationReport);
		validationData.setPoeContainer(poes);
		Date poe = poes.getPOEbyAdESSignature(sig, this);
		// Without a signature POE the lookup yields the validation time itself, so only a strictly
		// earlier POE goes on.
		if (!poe.before(getTimeStrategy().getTime())) return;

		if (subStatus == SubStatus.REVOKED_NO_POE || subStatus == SubStatus.REVOKED_CA_NO_POE) {
			Date revocation = (Date) validationReport.getSpecificResult("X509 Certificate Validation").getAttachment();
			// Example: with a revocation 24 hours back, a POE 48 hours back goes on, while a POE
			// at or after the revocation leaves the failure.
			if (revocation == null || !poe.before(revocation)) return;
		} else if (subStatus == SubStatus.OUT_OF_BOUNDS_NO_POE) {
			if (poe.before(validationData.getChain().get(0).getNotBefore())) return;
			for (X509Certificate cert : validationData.getChain()) {
				if (!poe.before(cert.getNotAfter())) return;
			}
		}

		ValidationReport acceptanceReport = new ValidationReport("Signature acceptance at the proof of existence");
		// True makes the constraints judge each object at its POE, read from the container stored
		// above.
		SignatureAcceptanceValidation acceptance = new SignatureAcceptanceValidation(true);
		registerValidation(acceptance);
		acceptance.validate(validationData, acceptanceReport);
		validationReport.addReport(acceptanceReport);
		if (acceptanceReport.getSubStatus() != SubStatus.SUCCESS) return;
		ReportUtil.setStatus(new ValidationReport[] {validationReport}, SubStatus.SUCCESS);
		ReportUtil.setMessage(new ValidationReport[] {validationReport}, subStatus + " resolved by the proof of existence at " + poe);
		validationReport.setAttachment(poe);
	}

	/* (non-Javadoc)
	 * @see iaik.esi.sva.validation.ValidationObject#validate(iaik.esi.sva.validation.ValidationData, iaik.esi.sva.validation.ValidationReport)
	 */
	@Override
	public void validate(ValidationData validationData, ValidationReport validationReport) throws ValidationException {
		internValidate(validationData, validationReport);
		BasicValidation.mapToTotal(validationReport);
	}
}
