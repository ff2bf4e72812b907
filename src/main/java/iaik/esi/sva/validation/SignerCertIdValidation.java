/*
 * Identifies the signer certificate by running the signature's consistency validation and turning
 * its outcomes into nested reports. A missing signer certificate, a missing certificate digest or
 * a failed digest check marks the caller's report and both nested reports with
 * NO_SIGNING_CERTIFICATE_FOUND and stops. A missing or non-matching issuer serial still counts as
 * success, with its own message. On success, the signer certificate is stored in the validation
 * data, and a child report holds its subject DN, its text form and a file attachment of the
 * certificate.
 */
package iaik.esi.sva.validation;

import iaik.ades.AdESSignature;
import iaik.esi.sva.FileContainer;
import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.exception.SignersCertId.DigestVerificationFailedException;
import iaik.esi.sva.exception.SignersCertId.IssuerSerialNotMatchingException;
import iaik.esi.sva.exception.SignersCertId.NoCertDigestIncludedException;
import iaik.esi.sva.exception.SignersCertId.NoIssuerSerialFoundException;
import iaik.esi.sva.exception.SignersCertId.NoSignerCertFoundException;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.util.ReportUtil;

/**
 *
 * Identification of the signers certificate
 *
 *
 */
public class SignerCertIdValidation extends ValidationObject {

  /**
   * Constructor
   */
  public SignerCertIdValidation() {
    super("Identification of the signers certificate");
  }

  /* (non-Javadoc)
  * @see iaik.esi.sva.validation.ValidationObject#validate(iaik.esi.sva.validation.ValidationData, iaik.esi.sva.validation.ValidationReport)
  */
  @Override
  public void validate(ValidationData validationData, ValidationReport validationReport) throws ValidationException {
    //Obtain AdESSignature object
    AdESSignature adesSignature = validationData.getAdESSignature();

    // Default message, which the two issuer-serial catch blocks replace with a success message
    // that names the issuer problem.
    String success = "Certificate digest successfully verified.";
    ValidationReport signerCertIdValidationReport = new ValidationReport(getName());
    ValidationReport certDigestReport = new ValidationReport("Certificate digest");
    signerCertIdValidationReport.addReport(certDigestReport);
    try {
      adesSignature.doSignatureConsistencyValidation();
    } catch (NoSignerCertFoundException e) {
      // The three failure catches act the same way: all three reports get the sub-status and
      // exception message, and the nested report is attached before returning.
      ReportUtil.setStatus(new ValidationReport[]{validationReport, certDigestReport, signerCertIdValidationReport}, SVAConstants.SubStatus.NO_SIGNING_CERTIFICATE_FOUND);
      ReportUtil.setMessage(new ValidationReport[]{validationReport, certDigestReport, signerCertIdValidationReport}, e.getMessage());
      validationReport.addReport(signerCertIdValidationReport);
      return;
    } catch (NoCertDigestIncludedException e) {
      ReportUtil.setStatus(new ValidationReport[]{validationReport, certDigestReport, signerCertIdValidationReport}, SVAConstants.SubStatus.NO_SIGNING_CERTIFICATE_FOUND);
      ReportUtil.setMessage(new ValidationReport[]{validationReport, certDigestReport, signerCertIdValidationReport}, e.getMessage());
      validationReport.addReport(signerCertIdValidationReport);
      return;
    } catch (DigestVerificationFailedException e) {
      ReportUtil.setStatus(new ValidationReport[]{validationReport, certDigestReport, signerCertIdValidationReport}, SVAConstants.SubStatus.NO_SIGNING_CERTIFICATE_FOUND);
      ReportUtil.setMessage(new ValidationReport[]{validationReport, certDigestReport, signerCertIdValidationReport}, e.getMessage());
      validationReport.addReport(signerCertIdValidationReport);
      return;
    } catch (IssuerSerialNotMatchingException e) {
      success = "Certificate digest successfully verified, but the issuer field doesn't match.";
    } catch (NoIssuerSerialFoundException e) {
      success = "Certificate digest successfully verified, but the issuer field isn't present.";
    }

    ReportUtil.setMessage(new ValidationReport[]{certDigestReport, signerCertIdValidationReport}, success);

    // Stored before the success status and the attachment report, both of which read the
    // certificate back from the validation data.
    validationData.setSignerCert(adesSignature.getSignerCertificate());

    ReportUtil.setStatus(new ValidationReport[]{signerCertIdValidationReport, validationReport}, SVAConstants.SubStatus.SUCCESS);
    validationReport.addReport(signerCertIdValidationReport);

    ValidationReport attachmentReport = new ValidationReport("Identified signer certificate");
    attachmentReport.setMessage("Subject DN: " + validationData.getSignerCert().getSubjectDN());
    attachmentReport.setLongText(validationData.getSignerCert().toString());
    // The attachment's file name is the subject DN name plus ".der", and its content is the
    // certificate's byte encoding with the user-certificate MIME type.
    attachmentReport.setAttachment(new FileContainer(validationData.getSignerCert().getSubjectDN().getName() + ".der", validationData.getSignerCert().toByteArray(), "application/x-x509-user-cert"));
    signerCertIdValidationReport.addReport(attachmentReport);
  }

}
