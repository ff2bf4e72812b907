/*
 * Validates a signature at the earliest trusted time a signature time stamp proves, falling back
 * to the basic validation result when no such time exists. internValidate first runs the basic
 * validation, and its sub-status decides whether to go on. It then validates the signature time
 * stamps with the same time strategy and takes the earliest trusted signing time as the best
 * signature time. Each no-proof-of-existence sub-status is then re-checked against that time.
 * Coherence, time stamp delay and cryptographic constraints at the best time are checked last.
 * validate wraps internValidate and maps its plain status to a total result.
 */
package iaik.esi.sva.validation;

import iaik.ades.AdESSignature;
import iaik.ades.TimeStamp;
import iaik.esi.sva.ConfigurationAdapter;
import iaik.esi.sva.PolicyConfiguration;
import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.policies.Policy;
import iaik.esi.sva.util.ReportUtil;
import iaik.esi.sva.util.SpecificTimeStrategy;
import iaik.pki.store.revocation.RevocationInfo;
import iaik.pki.store.revocation.RevocationSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 *
 * Signature with time validation
 *
 */
public class SignatureWithTimeValidation extends ValidationObject {


  /**
   * Basic-validation sub-statuses that let this validation go on; any other sub-status is copied
   * to the caller's report and ends it. SUCCESS skips the switch below, while each of the other
   * five has its own case there.
   */
  private static final List<SVAConstants.SubStatus> acceptedSubStatuses = new ArrayList<SVAConstants.SubStatus>();

  static {
    acceptedSubStatuses.add(SVAConstants.SubStatus.SUCCESS);
    acceptedSubStatuses.add(SVAConstants.SubStatus.CRYPTO_CONSTRAINTS_FAILURE_NO_POE);
    acceptedSubStatuses.add(SVAConstants.SubStatus.REVOKED_NO_POE);
    acceptedSubStatuses.add(SVAConstants.SubStatus.REVOKED_CA_NO_POE);
    acceptedSubStatuses.add(SVAConstants.SubStatus.TRY_LATER);
    acceptedSubStatuses.add(SVAConstants.SubStatus.OUT_OF_BOUNDS_NO_POE);
  }

  /**
   * Constructor
   *
   * @param policy
   * 		Signature validation policy to be used.
   */
  public SignatureWithTimeValidation(Policy policy) {
    super("Signature with time validation", policy);
  }

  protected void internValidate(ValidationData validationData, ValidationReport validationReport) throws ValidationException {
    if (!isConfigured(validationReport)) return;
    // Starting point for the best signature time. Only a trusted time stamp earlier than the
    // strategy time can lower it.
    Date bestTime = getTimeStrategy().getTime();

    //Basic signature validation
    BasicValidation basicValidation = (BasicValidation) ValidationFactory.getValidation(ValidationFactory.Validation.BASIC);
    registerValidation(basicValidation);
    ValidationReport basicValidationReport = new ValidationReport("basic report");
    // The basic step writes into its own report, which is nested under the caller's report so its
    // details stay visible.
    basicValidation.internValidate(validationData, basicValidationReport);
    validationReport.addReport(basicValidationReport);

    // Ends here with the basic sub-status and message when that sub-status is not in the accepted
    // list.
    if (!acceptedSubStatuses.contains(basicValidationReport.getSubStatus())) {
      ReportUtil.setStatus(new ValidationReport[]{validationReport}, basicValidationReport.getSubStatus());
      ReportUtil.setMessage(new ValidationReport[]{validationReport}, basicValidationReport.getMessage());
      return;
    }

    AdESSignature sig = validationData.getAdESSignature();
    List<TimeStamp> candidateTimeStamps = new ArrayList<TimeStamp>(sig.getTimeStamps().getSignatureTimeStamps());

    validationReport.setAttachment(bestTime);

    TSTValidationReport tstValidationReport = null;
    if (candidateTimeStamps != null && candidateTimeStamps.size() != 0) {
      //Validate Time stamp token
      tstValidationReport = new TSTValidationReport("TST Validation");
      tstValidationReport.addCandidateTimeStamps(candidateTimeStamps);
      ValidationObject tstValidation = ValidationFactory.getValidation(ValidationFactory.InternalValidation.TST);
      // The time stamp step uses this object's time strategy, so its trust decisions match the
      // initial best time.
      tstValidation.setTimeStrategy(getTimeStrategy());
      tstValidation.validate(validationData, tstValidationReport);
      // The time stamp report is nested only when the library configuration asks for it, but its
      // trusted time stamps are used either way.
      if (ValidationFactory.getLibraryConfiguration().isTimeStampReportRequired()) {
        validationReport.addReport(tstValidationReport);
      }
      // Keeps the minimum signing time. For example, with a strategy time of 12:00 and trusted
      // stamps at 10:00 and 09:00, bestTime ends at 09:00.
      for (TimeStamp timeStamp : tstValidationReport.getTrustedTimeStamps()) {
        if (timeStamp.getSigningTime().before(bestTime)) bestTime = timeStamp.getSigningTime();
      }
      // If no stamp validated, or none predates the strategy time, the best time gives no earlier
      // proof, so the basic result stays final.
      if ((tstValidationReport.getSubStatus() == SVAConstants.SubStatus.NO_VALID_TIMESTAMPS_FOUND) || (bestTime.equals(getTimeStrategy().getTime()))) {
        ReportUtil.setStatus(new ValidationReport[]{validationReport}, basicValidationReport.getSubStatus());
        ReportUtil.setMessage(new ValidationReport[]{validationReport}, basicValidationReport.getMessage());
        return;
      }
      validationReport.setAttachment(bestTime);
    } else {
      // without time stamps the basic validation result is final
      ReportUtil.setStatus(new ValidationReport[]{validationReport}, basicValidationReport.getSubStatus());
      ReportUtil.setMessage(new ValidationReport[]{validationReport}, basicValidationReport.getMessage());
      return;
    }

    switch (basicValidationReport.getSubStatus()) {

      case REVOKED_NO_POE: //break omitted by purpose
      case REVOKED_CA_NO_POE: //TODO: check, if the poe from x cert can be used or not
        // Both revocation sub-statuses read the date attached to the "X509 Certificate Validation"
        // sub-report. If that date is present and not before bestTime (for example 10:00 against
        // 09:00), the switch breaks and validation goes on; a missing or earlier date keeps the
        // basic sub-status.
        Date attachedDate = (Date) validationReport.getSpecificResult("X509 Certificate Validation").getAttachment();
        if ((attachedDate != null) && (!attachedDate.before(bestTime)))
          break;
        ReportUtil.setStatus(new ValidationReport[]{validationReport}, basicValidationReport.getSubStatus());
        validationReport.setMessage(basicValidationReport.getMessage());
        return;
      case OUT_OF_BOUNDS_NO_POE:
        // If the best time is before the signer certificate's notBefore, the sub-status becomes
        // NOT_YET_VALID; otherwise the basic sub-status stays. This case returns either way.
        if (bestTime.before(sig.getSignerCertificate().getNotBefore())) {
          ReportUtil.setStatus(new ValidationReport[]{validationReport}, SVAConstants.SubStatus.NOT_YET_VALID);
        } else {
          ReportUtil.setStatus(new ValidationReport[]{validationReport}, basicValidationReport.getSubStatus());
        }
        validationReport.setMessage(basicValidationReport.getMessage());
        return;
      case CRYPTO_CONSTRAINTS_FAILURE_NO_POE:
        // Reads the date attached to the "Cryptographic constraints" sub-report. If bestTime is
        // after it, the failure stands and validation ends; if the date is missing or bestTime is
        // not after it, validation goes on.
        ValidationReport cryptographicConstraintsReport = validationReport.getSpecificResult("Cryptographic constraints");
        attachedDate = (Date) cryptographicConstraintsReport.getAttachment();
        if ((attachedDate != null) && (bestTime.after(attachedDate))) {
          ReportUtil.setStatus(new ValidationReport[]{validationReport}, SVAConstants.SubStatus.CRYPTO_CONSTRAINTS_FAILURE_NO_POE);
          return;
        }
        break;
      case TRY_LATER:
        // Every revocation info needs at least one source, and each of its sources must pass the
        // freshness check; the first failure ends with TRY_LATER.
        List<RevocationInfo> revocationInfos = validationData.getRevocationInfos();
        for (RevocationInfo revInfo : revocationInfos) {
          Collection<RevocationSource> sources = revInfo.getRevocationSources();
          checkFreshness:
          {
            if (sources.isEmpty()) {
              ReportUtil.setStatus(new ValidationReport[]{validationReport}, SVAConstants.SubStatus.TRY_LATER);
              ReportUtil.setMessage(new ValidationReport[]{validationReport}, basicValidationReport.getMessage());
              return;
            }
            for (RevocationSource source : sources) {
              // Freshness is checked at the strategy time, not at bestTime. The last argument is
              // true for every certificate other than the first certificate of the chain.
              if (!RevocationFreshnessChecker.checkFreshness(source, revInfo.getCertificate(),
                  getTimeStrategy().getTime(), !revInfo.getCertificate().equals(validationData.getChain().get(0)))) {
                ReportUtil.setStatus(new ValidationReport[]{validationReport}, SVAConstants.SubStatus.TRY_LATER);
                // The message carries the next update time of the source that failed, so the
                // caller knows when to retry.
                ReportUtil.setMessage(new ValidationReport[]{validationReport}, "Next update: " + source.getNextUpdate().toString());
                return;
              }
            }
          }
        }
        break;
    }


    //  ********************************        - VALIDATION SUCCESS -       **********************************************

    if (tstValidationReport != null) {
      // Runs the coherence check on the time stamp report. Only an INVALID status with
      // TIMESTAMP_ORDER_FAILURE ends the validation here.
      TSTCoherenceValidation coherenceValidation = new TSTCoherenceValidation();
      coherenceValidation.validate(validationData, tstValidationReport);
      if ((tstValidationReport.getStatus() == SVAConstants.Status.INVALID) && (tstValidationReport.getSubStatus() == SVAConstants.SubStatus.TIMESTAMP_ORDER_FAILURE)) {
        ReportUtil.setStatus(new ValidationReport[]{validationReport}, tstValidationReport.getSubStatus());
        ReportUtil.setMessage(new ValidationReport[]{validationReport}, tstValidationReport.getMessage());
        return;
      }
    }

    //time stamp delay
    int timeStampDelay = ConfigurationAdapter.instance().getInt(PolicyConfiguration.TIME_STAMP_DELAY);

    // A delay of zero or less turns this check off. Otherwise the claimed signing time plus the
    // delay in hours must not be before bestTime. For example, a signing time of 08:00 with a
    // 2-hour delay gives 10:00, and a best time of 11:00 then fails.
    if (timeStampDelay > 0) {
      if (sig.getSigningTime() == null) {
        ReportUtil.setStatus(new ValidationReport[]{validationReport}, SVAConstants.SubStatus.SIG_CONSTRAINTS_FAILURE);
        ReportUtil.setMessage(new ValidationReport[]{validationReport}, "Time stamp delay specified, but no signing time property present");
        return;
      }
      GregorianCalendar delayCalc = new GregorianCalendar();
      delayCalc.setTime(sig.getSigningTime());
      delayCalc.add(Calendar.HOUR_OF_DAY, timeStampDelay);

      if (delayCalc.getTime().before(bestTime)) {
        ReportUtil.setStatus(new ValidationReport[]{validationReport}, SVAConstants.SubStatus.SIG_CONSTRAINTS_FAILURE);
        ReportUtil.setMessage(new ValidationReport[]{validationReport}, "Time stamp delay specified and claimed time + delay is after the best signature time");
        return;
      }
    }

    //Check the cryptographic constraints for that time
    //TODO: check for wrong value in cryptographic constraint -> return value

    ValidationReport cryptographicConstraintsReport = new ValidationReport("Best signature time");
    // Cryptographic constraints are checked again with a fixed time strategy at bestTime rather
    // than at the current time. The new report is nested under the caller's report whether or not
    // it passes.
    SignatureAcceptanceValidation signatureAcceptanceValidation = new SignatureAcceptanceValidation(false);
    registerValidation(signatureAcceptanceValidation);
    signatureAcceptanceValidation.setTimeStrategy(new SpecificTimeStrategy(bestTime));
    signatureAcceptanceValidation.validate(validationData, cryptographicConstraintsReport);

    if (cryptographicConstraintsReport.getStatus() != SVAConstants.Status.SUCCESS) {
      ReportUtil.setStatus(new ValidationReport[]{validationReport}, cryptographicConstraintsReport.getSubStatus());
      ReportUtil.setMessage(new ValidationReport[]{validationReport}, cryptographicConstraintsReport.getMessage());
      validationReport.addReport(cryptographicConstraintsReport);
      return;
    }
    validationReport.addReport(cryptographicConstraintsReport);

    //TODO: use constraints from signedData

  }

  /* (non-Javadoc)
    * @see iaik.esi.sva.validation.ValidationObject#validate(iaik.esi.sva.validation.ValidationData, iaik.esi.sva.validation.ValidationReport)
    */
  @Override
  public void validate(ValidationData validationData, ValidationReport validationReport) throws ValidationException {

    internValidate(validationData, validationReport);

    // Only SUCCESS and INVALID are mapped to TOTAL_PASSED and TOTAL_FAILED; any other status is
    // left as internValidate set it.
    switch (validationReport.status) {
      case SUCCESS:
        validationReport.status = SVAConstants.Status.TOTAL_PASSED;
        break;
      case INVALID:
        validationReport.status = SVAConstants.Status.TOTAL_FAILED;
        break;
    }
  }
}
