package iaik.ades;

import iaik.x509.X509Certificate;

import java.util.Date;

/**
 * A time-stamp token of a signature.
 */
public interface TimeStamp {

	/**
	 * @return the certificate of the time-stamping authority
	 */
	X509Certificate getSignatureCertificate();

	/**
	 * @return the certificates and revocation data for the TSA chain, never null
	 */
	CertificateValidationData getSignatureCertificateValidationData();

	/**
	 * @return the time of the token (genTime)
	 */
	Date getSigningTime();

	/**
	 * @return the result of the message imprint check
	 */
	boolean isTimeStampValid();

	/**
	 * @return the bare name of the token's hash algorithm, e.g. SHA256
	 */
	String getSignatureAlgorithm();

	/**
	 * @return the underlying time-stamp object
	 */
	Object getTimeStamp();
}
