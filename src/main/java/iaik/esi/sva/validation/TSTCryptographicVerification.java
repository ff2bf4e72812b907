package iaik.esi.sva.validation;

import iaik.ades.AdESSignature;
import iaik.ades.TimeStamp;
import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.util.ReportUtil;

import java.util.List;

/**
 * Cryptographic verification of time stamp tokens.
 */
public class TSTCryptographicVerification extends ValidationObject {

  /**
   * Constructor
   */
  public TSTCryptographicVerification() {
    super("Cryptographic Verification of TST");
  }

  /**
   * Validates the certificate of each candidate time stamp token and verifies its signature and
   * message imprint. Successfully verified tokens are moved to the trusted time stamps of the
   * passed report.
   *
   * @param validationData
   * 		Validation data
   * @param validationReport
   * 		ValidationReport passed from previous validation steps.
   * @throws ValidationException
   */
  @Override
  public void validate(ValidationData validationData, ValidationReport validationReport) throws ValidationException {

    TSTValidationReport tstValidationReport = new TSTValidationReport(getName());
    AdESSignature sig = validationData.getAdESSignature();

    // The passed report must be a TSTValidationReport, or this cast throws.
    List<TimeStamp> candidateTimeStamps = ((TSTValidationReport) validationReport).getCandidateTimeStamps();
    // Clears the signer's state so each token's certificate is validated with that token's own
    // data. The restore call at the end puts the signer's state back.
    validationData.backup();
    SVAConstants.SubStatus subStatus = SVAConstants.SubStatus.SUCCESS;

    // Tokens are numbered from 1 in the report names.
    int i = 1;
    for (TimeStamp timeStampToValidate : candidateTimeStamps) {
      ValidationReport contReport = new ValidationReport("TimeStamp " + i++);
      contReport.setMessage(timeStampToValidate.getSigningTime().toString());
      try {
        ValidationObject certValidationObj;

        validationData.setSignerCert(timeStampToValidate.getSignatureCertificate());
        validationData.setVertificateValidationData(timeStampToValidate.getSignatureCertificateValidationData());

        certValidationObj = new X509CertValidation();
        certValidationObj.setPolicy(getPolicy());
        certValidationObj.setTimeStrategy(getTimeStrategy());
        certValidationObj.validate(validationData, contReport);

        // A certificate failure also sets the status of this step's report; the caller's report
        // fails only when no token is trusted.
        if (contReport.getStatus() != SVAConstants.Status.SUCCESS) {
          ReportUtil.setStatus(new ValidationReport[]{tstValidationReport}, contReport.getSubStatus());
          tstValidationReport.addReport(contReport);
          continue;
        }

        boolean signatureValidationResult =
            sig.doTimeStampSignatureValidation(timeStampToValidate);
        boolean hashValidationResult = sig.doTimeStampHashValidation(timeStampToValidate);
        // Both checks always run, and a signature failure takes precedence over a hash failure.
        if (!signatureValidationResult) {
          subStatus = SVAConstants.SubStatus.SIG_CRYPTO_FAILURE;
        } else if (!hashValidationResult) {
          subStatus = SVAConstants.SubStatus.HASH_FAILURE;
        } else {
          tstValidationReport.addTrustedTimeStamp(timeStampToValidate);
        }
      } catch (Exception e) {
        // Any exception marks only this token as failed, and the loop goes on with the next one.
        subStatus = SVAConstants.SubStatus.SIG_CRYPTO_FAILURE;
      }

      if (subStatus != SVAConstants.SubStatus.SUCCESS) {
        ReportUtil.setStatus(new ValidationReport[]{contReport}, subStatus);
      }
      tstValidationReport.addReport(contReport);
      // Reset so that the next token starts from SUCCESS.
      subStatus = SVAConstants.SubStatus.SUCCESS;
    }

    // NO_VALID_TIMESTAMPS_FOUND is set only when no token at all passed.
    if (tstValidationReport.getTrustedTimeStamps().isEmpty()) {
      ReportUtil.setStatus(new ValidationReport[]{tstValidationReport, validationReport}, SVAConstants.SubStatus.NO_VALID_TIMESTAMPS_FOUND);
    }

    ((TSTValidationReport) validationReport).getCandidateTimeStamps().clear();
    ((TSTValidationReport) validationReport).getTrustedTimeStamps().addAll(tstValidationReport.getTrustedTimeStamps());
    // Candidates are used up and the trusted tokens are moved into the caller's report before the
    // signer's state is restored.
    validationData.restore();

    validationReport.addReport(tstValidationReport);
  }
}
