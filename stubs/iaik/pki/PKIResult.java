// Stand-in for the outside class iaik.pki.PKIResult: the outcome of PKIModule.validateCertificate.
package iaik.pki;

import iaik.pki.pathconstruction.ConstructionResult;
import iaik.pki.pathvalidation.ValidationResult;
import iaik.pki.pathvalidation.ValidationResultInvalid;

/**
 * The result of a certificate validation: the chain construction and the chain validation.
 */
public class PKIResult {

	/**
	 * The construction result.
	 */
	private final ConstructionResult constructionResult;

	/**
	 * The validation result, null if no chain was found.
	 */
	private final ValidationResult validationResult;

	/**
	 * @param constructionResult the construction result
	 * @param validationResult the validation result (a ValidationResultInvalid if invalid, null if no chain)
	 */
	public PKIResult(ConstructionResult constructionResult, ValidationResult validationResult) {
		this.constructionResult = constructionResult;
		this.validationResult = validationResult;
	}

	/**
	 * @return the construction result
	 */
	public ConstructionResult getConstructionResult() {
		return constructionResult;
	}

	/**
	 * @return the validation result, a ValidationResultInvalid whenever invalid; null if no chain
	 */
	public ValidationResult getValidationResult() {
		return validationResult;
	}

	/**
	 * @return true if a chain was found and validated without failure
	 */
	public boolean isCertificateValid() {
		return validationResult != null && !(validationResult instanceof ValidationResultInvalid);
	}
}
