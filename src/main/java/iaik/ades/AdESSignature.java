package iaik.ades;

import iaik.esi.sva.exception.CryptoVerification.NoSignedObjectFoundException;
import iaik.esi.sva.exception.CryptoVerification.ObjectIntegrityCheckFailedException;
import iaik.esi.sva.exception.CryptoVerification.SignatureNotVerifiedException;
import iaik.esi.sva.exception.SignersCertId.DigestVerificationFailedException;
import iaik.esi.sva.exception.SignersCertId.IssuerSerialNotMatchingException;
import iaik.esi.sva.exception.SignersCertId.NoCertDigestIncludedException;
import iaik.esi.sva.exception.SignersCertId.NoIssuerSerialFoundException;
import iaik.esi.sva.exception.SignersCertId.NoSignerCertFoundException;
import iaik.x509.X509Certificate;

import java.util.Date;
import java.util.Set;

/**
 * An advanced electronic signature (CAdES, PAdES or XAdES) as seen by the validation processes.
 */
public interface AdESSignature {

	/**
	 * @return the signer's certificate, or null if none was found
	 */
	X509Certificate getSignerCertificate();

	/**
	 * @return the certificates and revocation data embedded in the signature
	 */
	CertificateValidationData getCertificateValidationData();

	/**
	 * @return the claimed signing time, or null
	 */
	Date getSigningTime();

	/**
	 * @return the name of the signature algorithm, containing the name of its hash algorithm
	 */
	String getSignatureAlgorithm();

	AdESSignatureType getType();

	AdESForm getForm();

	BaseLineProfile getBaseLineProfile();

	/**
	 * @return the time-stamps of the signature, never null
	 */
	TimeStamps getTimeStamps();

	/**
	 * @return the underlying signature object
	 */
	Object getSignature();

	/**
	 * Identifies the signer certificate by the digest in the signing certificate attribute, then
	 * checks its issuer and serial number.
	 */
	void doSignatureConsistencyValidation() throws NoSignerCertFoundException,
			NoCertDigestIncludedException, DigestVerificationFailedException,
			IssuerSerialNotMatchingException, NoIssuerSerialFoundException;

	/**
	 * Verifies the integrity of the signed data and the signature value.
	 */
	void doCryptographicVerification() throws NoSignedObjectFoundException,
			ObjectIntegrityCheckFailedException, SignatureNotVerifiedException;

	/**
	 * @return true if the signature of the time-stamp token verifies with its certificate
	 */
	boolean doTimeStampSignatureValidation(TimeStamp ts);

	/**
	 * @return true if the message imprint of the time-stamp token matches the data it protects
	 */
	boolean doTimeStampHashValidation(TimeStamp ts);

	/**
	 * @return true if the signing time and the content time-stamps are not later than the given
	 *         signature time-stamp
	 */
	boolean doTimeStampCoherenceValidation(TimeStamp ts);

	/**
	 * @return true if no digest algorithm used by the signature contains the given algorithm
	 */
	boolean doHashingAlgorithmConstraintCheck(String forbiddenAlg);

	/**
	 * @return the content (data object) time-stamps
	 */
	Set<TimeStamp> getContentTimeStamp();
}
