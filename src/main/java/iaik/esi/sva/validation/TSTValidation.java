/*
 * Validates time stamp tokens by running registered sub-validations in a fixed order over one
 * shared report. The constructor loads the hash-algorithm and key-length constraints for time
 * stamps, registers cryptographic verification before signature acceptance, and registers both
 * constraints with the policy. enableDeleteSubsequent relies on those constraint fields, which the
 * constructor has already set.
 */
package iaik.esi.sva.validation;

import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.policies.Policy;
import iaik.esi.sva.util.ConstraintUtil;
import iaik.esi.sva.validation.constraints.cryptographic.TSTHashingAlgorithmConstraint;
import iaik.esi.sva.validation.constraints.cryptographic.TSTKeyLengthConstraint;

/**
 * Timestamp token validation
 */
public class TSTValidation extends ValidationObject {

  private TSTHashingAlgorithmConstraint hashingAlgorithmConstraint;
  private TSTKeyLengthConstraint keyLengthConstraint;

  /**
   * Constructor
   *
   * @param policy
   * 		Policy used for time stamp token validation.
   */
  public TSTValidation(Policy policy) {
    super("Time Stamp Token Validation", policy);
    loadConstraints();
  }

  /**
   * Loads the keys length and hashing algorithm constraints
   */
  private void loadConstraints() {
    hashingAlgorithmConstraint = ConstraintUtil.loadTSTHashAlgConstraints(this);
    keyLengthConstraint = ConstraintUtil.loadTSTKeyLengthConstraints(this);
    // The registration order is the execution order, so tokens are verified and moved to the
    // trusted list before the acceptance step runs.
    registerValidation(new TSTCryptographicVerification());
    registerValidation(new SignatureAcceptanceValidation());
    getPolicy().registerCryptographicConstraint(keyLengthConstraint);
    getPolicy().registerCryptographicConstraint(hashingAlgorithmConstraint);
  }

  /**
   * Enables the delete subsequent flag of the hashing algorithm and key length constraints
   */
  public void enableDeleteSubsequent() {
    hashingAlgorithmConstraint.enableDeleteSubsequent();
    keyLengthConstraint.enableDeleteSubsequent();
  }

  /* (non-Javadoc)
   * @see iaik.esi.sva.validation.ValidationObject#validate(iaik.esi.sva.validation.ValidationData, iaik.esi.sva.validation.ValidationReport)
   */
  @Override
  public void validate(ValidationData validationData, ValidationReport validationReport) throws ValidationException {
    if (!isConfigured(validationReport)) return;
    for (ValidationObject validationObject : this.validationObjects) {
      // Checked before each step. When a previous step has failed, or no time stamp was found
      // valid, STOP_ON_ERROR ends the loop. Otherwise the report is flagged as a critical error
      // and the next step still runs.
      if ((validationReport.getStatus() != SVAConstants.Status.SUCCESS) || (validationReport.getSubStatus() == SVAConstants.SubStatus.NO_VALID_TIMESTAMPS_FOUND)) {
        if (SVAConstants.STOP_ON_ERROR) return;
        validationReport.setCriticalError();
      }
      validationObject.validate(validationData, validationReport);
    }
  }
}
