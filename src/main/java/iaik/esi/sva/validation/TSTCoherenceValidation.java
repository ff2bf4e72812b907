/*
 * Checks each trusted time stamp in a time stamp report for coherence with the signature and marks
 * the report with TIMESTAMP_ORDER_FAILURE on the first one that fails. It does nothing unless the
 * report passed in is a TSTValidationReport with at least one trusted time stamp.
 */
package iaik.esi.sva.validation;

import iaik.ades.AdESSignature;
import iaik.ades.TimeStamp;
import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.util.ReportUtil;

/**
 * Coherence check of the trusted time stamp tokens of a signature containing several
 * time stamp tokens.
 */
public class TSTCoherenceValidation extends ValidationObject {

  /**
   * Constructor
   */
  public TSTCoherenceValidation() {
    super("TST Coherence Validation");
  }

  /* (non-Javadoc)
   * @see iaik.esi.sva.validation.ValidationObject#validate(iaik.esi.sva.validation.ValidationData, iaik.esi.sva.validation.ValidationReport)
   */
  @Override
  public void validate(ValidationData validationData, ValidationReport validationReport) throws ValidationException {

    if (!(validationReport instanceof TSTValidationReport) || ((TSTValidationReport) validationReport).getTrustedTimeStamps().isEmpty()) {
      return;
    }

    ValidationReport coherenceReport = new ValidationReport(getName());
    AdESSignature sig = validationData.getAdESSignature();
    for (TimeStamp t : ((TSTValidationReport) validationReport).getTrustedTimeStamps()) {
      // Stops at the first incoherent stamp. The coherence report is nested only on failure, so a
      // passing check adds no child report.
      if (!sig.doTimeStampCoherenceValidation(t)) {
        ReportUtil.setStatus(new ValidationReport[]{coherenceReport, validationReport}, SVAConstants.SubStatus.TIMESTAMP_ORDER_FAILURE);
        ReportUtil.setMessage(new ValidationReport[]{coherenceReport, validationReport}, "Signature Timestamp order mismatch.");
        validationReport.addReport(coherenceReport);
        return;
      }
    }
    //TODO: check for alg constraints
  }
}
