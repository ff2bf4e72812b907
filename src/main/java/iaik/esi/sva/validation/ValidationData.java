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
 * This class is used to hold and pass data through the validation objects.
 *
 * This class is the main container for passing validation related objects to individual tests. It
 * provides also the storage area for intermediate result objects.
 */
public class ValidationData {
	/**
	 * The AdES signature object
	 */
	private AdESSignature adesSignature;

	/**
	 * The signer certificate.
	 */
	private X509Certificate signerCert;

	/**
	 * The certificate chain including signing certificate.
	 */
	private List<X509Certificate> chain;

	/**
	 * The revocation information of the certificate.
	 */
	// Stores the revocation information for all certificates contained in the certificate chain, CRLs and OCSP Responses
	private List<RevocationInfo> revocationInfos;

	/**
	 * The certificate validation result.
	 */
	// contains the validation result of certificate path validation
	private ValidationResult validationResult;

	/**
	 * The container for the POEs used in this validation.
	 */
	// Container for proofs of existence
	private POEContainer poeContainer;

	/**
	 * Used to backup partial validation data. (Should not be used by anyone
	 * other than the validation classes.)
	 */
	private ValidationData backupData = null;

	/**
	 * These three arrays stay null when built from a certificate alone; they are filled from the
	 * signature by the other constructor or replaced wholesale by setVertificateValidationData.
	 */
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
	 * Signature formats.
	 */
	public enum SignatureFormat {
		XAdES, PAdES, CAdES
	}

	/**
	 * Constructor that takes the signer certificate to be validated.
	 *
	 * This object's lifecycle ends after validation of this certificate has finished.
	 *
	 * Leaves the AdES signature and all supplied validation data null, so callers relying on the
	 * signature must store the signer certificate here.
	 *
	 * @param signerCert
	 * 		X509 Certificate to be validated
	 */
	public ValidationData(X509Certificate signerCert) {
		this.signerCert = signerCert;
	}

	/**
	 * Constructor that takes the signature object.
	 *
	 * This object's lifecycle ends after validation of the signature object has finished.
	 * Also used by TST validation as it needs information from the signature object.
	 *
	 * Supplied certificates, CRLs and OCSP responses are pulled from the signature once, at
	 * construction; later changes to the signature are not reflected.
	 *
	 * @param adesSignature
	 * 		AdESSignature object to be validated.
	 */
	public ValidationData(AdESSignature adesSignature) {
		super();
		this.adesSignature = adesSignature;

		this.suppliedCertificates = AdESUtil
				.extractSuppliedCertificates(this.adesSignature);
		this.suppliedCRLs = AdESUtil
				.extractSuppliedCRLs(this.adesSignature);
		this.suppliedOCSPResponses = AdESUtil
				.extractSuppliedOCSPResponses(this.adesSignature);
	}

	/**
	 * Set the validation Ades signature object
	 * @param adesSignature
	 * 		AdESSignature object
	 */
	public void setAdESSignature(AdESSignature adesSignature) {
		this.adesSignature = adesSignature;
	}

	/**
	 * Return the AdESSignature object to be validated.
	 *
	 * @return The stored AdESSignature object.
	 */
	public AdESSignature getAdESSignature() {
		return this.adesSignature;
	}

	/**
	 * Return the signer certificate.
	 *
	 * @return The stored signer certificate.
	 */
	public X509Certificate getSignerCert() {
		return signerCert;
	}

	/**
	 * Set the signer certificate to be stored.
	 * @param signerCert the signer certificate.
	 */
	public void setSignerCert(X509Certificate signerCert) {
		this.signerCert = signerCert;
	}

	/**
	 * Returns the certificate chain in order of the certification path.
	 *
	 * @return The currently stored chain.
	 */
	public List<X509Certificate> getChain() {
		return chain;
	}

	/**
	 * Stores the given certificate chain.
	 * @param chain The certificate chain to be stored.
	 */
	public void setChain(List<X509Certificate> chain) {
		this.chain = chain;
	}

	/**
	 * Returns the POEContainer.
	 *
	 * @return The used POEContainer object.
	 */
	public POEContainer getPoeContainer() {
		return poeContainer;
	}

	/**
	 * Set the POEContainer used in this validation.
	 * @param poeContainer the POEContainer object.
	 */
	public void setPoeContainer(POEContainer poeContainer) {
		this.poeContainer = poeContainer;
	}

	/**
	 * Returns revocation information for individual certificates.
	 *
	 * @return The stored revocation information.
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
	 * @return The certificate validation result.
	 */
    public ValidationResult getValidationResult() {
		return validationResult;
	}

    /**
     * Sets the certificate validation result to be stored.
     * @param validationResult the validation result to be stored.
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
	 * Replaces all three supplied arrays with fresh arrays built from the given data; vd and its
	 * revocation data must not be null.
	 *
	 * @param vd
	 * 		CertificateValidationData instance
	 */
	public void setVertificateValidationData(CertificateValidationData vd) {

		suppliedCertificates = vd.getCertificateData().toArray(new X509Certificate[0]);

		RevocationData rd = vd.getRevocationData();

		suppliedCRLs = rd.getCrlData().toArray(new X509CRL[0]);
		suppliedOCSPResponses = rd.getOcspData().toArray(new OCSPResponse[0]);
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
		return this.pkiProfile;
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
	 * Only the first non-null result is kept; later calls are ignored, while passing null leaves
	 * the field open for a later call.
	 *
	 * @param pkiResult
	 * 		PKIResult of the X509CertVal.
	 */
	public void setPKIResult(PKIResult pkiResult) {
		if (this.pkiResult == null)
			this.pkiResult = pkiResult;
	}

	/**
	 * Backs up the partial validation result and deletes the stored data.
	 * This method should only be used by the validation classes.
	 *
	 * back up method, used for storing the state of this object before entering the TST validation
	 * part. Needed, because the TST validation can contain multiple Timestamp tokens.
	 */
    public void backup() {
		// Values are shared by reference, not copied. The supplied data extracted by this
		// constructor is overwritten just below by the current arrays. A second backup before
		// restore replaces the first.
		backupData = new ValidationData(adesSignature);
		backupData.setSignerCert(signerCert);
		backupData.setRevocationInfos(revocationInfos);
		backupData.setValidationResult(validationResult);
		backupData.setChain(chain);

		backupData.setSuppliedCertificates(suppliedCertificates);
		backupData.setSuppliedCRLs(suppliedCRLs);
		backupData.setSuppliedOCSPResponses(suppliedOCSPResponses);

		// The profile is copied but neither cleared here nor brought back by restore.
		backupData.setPKIProfile(pkiProfile);

		// Only these fields are cleared; the signature, POE container, profile and PKI result stay
		// in place across backup and restore.
		setSignerCert(null);
		setRevocationInfos(null);
		setValidationResult(null);
		setChain(null);
		setSuppliedCertificates(null);
		setSuppliedCRLs(null);
		setSuppliedOCSPResponses(null);
	}

    /**
     * Restore any backup data.
     * This method should only be used by the validation classes.
     */
    public void restore() {
    	// Without a prior backup this is a no-op; since the backup is dropped afterwards, a second
    	// restore does nothing.
    	if (backupData == null)
    		return;
    	setSignerCert(backupData.getSignerCert());
    	setRevocationInfos(backupData.getRevocationInfos());
    	setValidationResult(backupData.getValidationResult());
    	setChain(backupData.getChain());
    	setSuppliedCertificates(backupData.suppliedCertificates);
    	setSuppliedCRLs(backupData.suppliedCRLs);
    	setSuppliedOCSPResponses(backupData.suppliedOCSPResponses);
    	backupData = null;
	}
}
