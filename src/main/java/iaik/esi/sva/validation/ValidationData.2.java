package iaik.esi.sva.validation;

import iaik.ades.AdESSignature;
import iaik.ades.CertificateValidationData;
import iaik.ades.RevocationData;
import iaik.esi.sva.util.AdESUtil;
import iaik.pki.PKIProfile;
import iaik.pki.PKIResult;
import iaik.pki.pathvalidation.ValidationResult;
import iaik.pki.store.revocation.RevocationInfo;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.util.List;

/**
 * This class is the main container for passing validation related objects to individual tests. It
 * provides also the storage area for intermediate result objects.
 */
public class ValidationData {

  /**
   * Signature formats.
   */
  public enum SignatureFormat {
    XAdES, PAdES, CAdES
  }

  // AdESSignature object passed to the validation procedure
  private AdESSignature adESSignature;

  // Holds the certificate of the signer
  private X509Certificate signerCert;

  // Certificate chain of signer's certificate (starting with the signature certificate)
  private List<X509Certificate> chain;

  // Stores the revocation information for all certificates contained in the certificate chain, CRLs and OCSP Responses
  private List<RevocationInfo> revocationInfos;

  // contains the validation result of certificate path validation
  private ValidationResult validationResult;

  // Container for proofs of existence
  private POEContainer poeContainer;

  // used to backup and restore data
  private ValidationData backup = null;

  //Certificates supplied with the signature container
  private X509Certificate[] suppliedCertificates = null;

  //CRLs supplied with the signature container
  private X509CRL[] suppliedCRLs = null;

  //OCSP Responses supplied with the signature container
  private OCSPResponse[] suppliedOCSPResponses = null;

  // Contains the PKIProfile used and set by the X509CertVal
  private PKIProfile pkiProfile;

  // Contains the PKIResult of the X509CertVal
  private PKIResult pkiResult;

  /**
   * Constructor that takes the signer certificate to be validated.
   *
   * This object's lifecycle ends after validation of this certificate has finished.
   *
   * @param signerCert
   * 		X509 Certificate to be validated
   */
  public ValidationData(X509Certificate signerCert) {
    // Only the signer certificate is set. The signature and the supplied certificate, CRL and OCSP
    // arrays stay null.
    this.signerCert = signerCert;
  }

  /**
   * Constructor that takes the signature object.
   *
   * This object's lifecycle ends after validation of the signature object has finished.
   * Also used by TST validation as it needs information from the signature object.
   *
   * @param adESSignature
   * 		AdESSignature object to be validated.
   */
  public ValidationData(AdESSignature adESSignature) {
    this.adESSignature = adESSignature;
    // The supplied certificates, CRLs and OCSP responses are extracted once, when the object is
    // built.
    this.suppliedCertificates = AdESUtil.extractSuppliedCertificates(this.adESSignature);
    this.suppliedCRLs = AdESUtil.extractSuppliedCRLs(this.adESSignature);
    this.suppliedOCSPResponses = AdESUtil.extractSuppliedOCSPResponses(this.adESSignature);
  }

  /**
   * Sets the AdESSignature object.
   *
   * @param adESSignature
   * 		AdESSignature object
   */
  public void setAdESSignature(AdESSignature adESSignature) {
    this.adESSignature = adESSignature;
  }

  /**
   * Return the AdESSignature object to be validated.
   *
   * @return AdESSignature object
   */
  public AdESSignature getAdESSignature() {
    return adESSignature;
  }

  /**
   * Return the signer certificate.
   *
   * @return signer certificate
   */
  public X509Certificate getSignerCert() {
    return signerCert;
  }

  /**
   * Set the signer certificate.
   *
   * @param signerCert
   * 		signer certificate
   */
  public void setSignerCert(X509Certificate signerCert) {
    this.signerCert = signerCert;
  }

  /**
   * Returns the certificate chain in order of the certification path.
   *
   * @return certificate chain
   */
  public List<X509Certificate> getChain() {
    return chain;
  }

  /**
   * Sets the certificate chain in order of the certification path.
   *
   * @param chain
   * 		certificate chain
   */
  public void setChain(List<X509Certificate> chain) {
    this.chain = chain;
  }

  /**
   * Returns the POEContainer.
   *
   * @return POE container
   */
  public POEContainer getPoeContainer() {
    return poeContainer;
  }

  /**
   * Sets the POE container.
   *
   * @param poeContainer
   * 		POE container
   */
  public void setPoeContainer(POEContainer poeContainer) {
    this.poeContainer = poeContainer;
  }

  /**
   * Returns revocation information for individual certificates.
   *
   * @return list with revocation information
   */
  public List<RevocationInfo> getRevocationInfos() {
    return revocationInfos;
  }

  /**
   * Sets the revocation information of individual certificates.
   *
   * @param revocationInfos
   * 		list with revocation information
   */
  public void setRevocationInfos(List<RevocationInfo> revocationInfos) {
    this.revocationInfos = revocationInfos;
  }

  /**
   * Returns the certificate validation result.
   *
   * @return certificate validation result.
   */
  public ValidationResult getValidationResult() {
    return validationResult;
  }

  /**
   * Sets the certificate validation result.
   *
   * @param validationResult
   * 		validation result
   */
  public void setValidationResult(ValidationResult validationResult) {
    this.validationResult = validationResult;
  }

  /**
   * Returns the certificates supplied with the signature container.
   *
   * @return certificates supplied with the signature container
   */
  public X509Certificate[] getSuppliedCertificates() {
    return suppliedCertificates;
  }

  /**
   * Returns the CRLs supplied with the signature container.
   *
   * @return CRLs supplied with the signature container
   */
  public X509CRL[] getSuppliedCRLs() {
    return suppliedCRLs;
  }

  /**
   * Returns the OCSP responses supplied with the signature container.
   *
   * @return OCSP responses supplied with the signature container
   */
  public OCSPResponse[] getSuppliedOCSPResponses() {
    return suppliedOCSPResponses;
  }

  /**
   * Sets the certificates supplied with the signature container.
   *
   * @param suppliedCertificates
   * 		certificates supplied with the signature container
   */
  public void setSuppliedCertificates(X509Certificate[] suppliedCertificates) {
    this.suppliedCertificates = suppliedCertificates;
  }

  /**
   * Sets the CRLs supplied with the signature container.
   *
   * @param suppliedCRLs
   * 		CRLs supplied with the signature container
   */
  public void setSuppliedCRLs(X509CRL[] suppliedCRLs) {
    this.suppliedCRLs = suppliedCRLs;
  }

  /**
   * Sets OCSP responses supplied with the signature container.
   *
   * @param suppliedOCSPResponses
   * 		OCSP responses supplied with the signature container
   */
  public void setSuppliedOCSPResponses(OCSPResponse[] suppliedOCSPResponses) {
    this.suppliedOCSPResponses = suppliedOCSPResponses;
  }

  /**
   * Sets the suplied validation data for a signer certificate.
   *
   * @param vd
   * 		CertificateValidationData instance
   */
  public void setVertificateValidationData(CertificateValidationData vd) {
    // Replaces all three supplied arrays with the data of one certificate, such as a time stamp
    // signer's. Neither argument nor its revocation data may be null.
    this.suppliedCertificates = vd.getCertificateData().toArray(new X509Certificate[0]);
    RevocationData rd = vd.getRevocationData();
    this.suppliedCRLs = rd.getCrlData().toArray(new X509CRL[0]);
    this.suppliedOCSPResponses = rd.getOcspData().toArray(new OCSPResponse[0]);
  }

  /**
   * Sets the PKIProfile used by the X509CertVal.
   *
   * @param pkiProfile
   * 		PKIProfile used by the X509CertVal.
   */
  public void setPKIProfile(PKIProfile pkiProfile) {
    this.pkiProfile = pkiProfile;
  }

  /**
   * Returns the used PKIProfile.
   *
   * @return used PKIProfile.
   */
  public PKIProfile getPKIProfile() {
    return pkiProfile;
  }

  /**
   * Returns the PKIResult of the X509CertVal.
   *
   * @return PKIResult of the X509CertVal.
   */
  public PKIResult getPKIResult() {
    return pkiResult;
  }

  /**
   * Set's the PKIResult object obtained from the X509CertVal.
   *
   * @param pkiResult
   * 		PKIResult of the X509CertVal.
   */
  public void setPKIResult(PKIResult pkiResult) {
    // The first result set is kept, and later calls are ignored while a result is present. The PKI
    // result is not part of backup or restore.
    if (this.pkiResult == null) this.pkiResult = pkiResult;
  }


  /**
   * back up method, used for storing the state of this object before entering the TST validation
   * part. Needed, because the TST validation can contain multiple Timestamp tokens.
   */
  public void backup() {
    // The new snapshot re-extracts the supplied data from the signature, but the setters below
    // overwrite it with the current values. A second backup before a restore replaces the first
    // snapshot.
    backup = new ValidationData(this.adESSignature);
    backup.setSignerCert(signerCert);
    backup.setRevocationInfos(revocationInfos);
    backup.setValidationResult(validationResult);
    backup.setChain(chain);
    backup.setSuppliedCertificates(suppliedCertificates);
    backup.setSuppliedCRLs(suppliedCRLs);
    backup.setSuppliedOCSPResponses(suppliedOCSPResponses);
    backup.setPKIProfile(pkiProfile);
    // The fields are cleared so that token validation starts without the signer's chain,
    // revocation data or supplied data. The POE container, PKI profile and PKI result are left
    // untouched.
    signerCert = null;
    revocationInfos = null;
    validationResult = null;
    chain = null;
    suppliedCertificates = null;
    suppliedCRLs = null;
    suppliedOCSPResponses = null;
  }

  /**
   * Restore method, restores the previous state of this object.
   */
  public void restore() {
    // Without a prior backup, restore does nothing. The PKI profile is not restored, so it keeps
    // whatever token validation set.
    if (backup == null) return;
    setSignerCert(backup.getSignerCert());
    setRevocationInfos(backup.getRevocationInfos());
    setValidationResult(backup.getValidationResult());
    setChain(backup.getChain());
    setSuppliedCertificates(backup.suppliedCertificates);
    setSuppliedCRLs(backup.suppliedCRLs);
    setSuppliedOCSPResponses(backup.suppliedOCSPResponses);
    // The snapshot is dropped, so each backup allows exactly one restore.
    backup = null;
  }

}
