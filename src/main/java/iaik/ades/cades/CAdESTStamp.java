/*
 * Carries one CAdES time-stamp's already computed results: signer certificate, CAdES validation
 * data, asserted time, validity flag, algorithm name and the raw time-stamp object. It differs
 * from the general TimeStamp holder only in requiring CAdESCertificateValidationData, which the
 * interface getter returns under its wider type.
 */
package iaik.ades.cades;

import iaik.ades.CertificateValidationData;
import iaik.ades.TimeStamp;
import iaik.x509.X509Certificate;

import java.util.Date;

/**
 * Time-stamp wrapper for CAdES time-stamps.
 */
public class CAdESTStamp implements TimeStamp {
	
	private X509Certificate signatureCertificate;
	private CAdESCertificateValidationData validationData;
	private Date signingTime;
	private boolean timeStampValid;
	private String signatureAlgorithm;
	/**
	 * Kept as Object; CAdESSignatureWrapper tells the ContentTimeStamp, SignatureTimeStamp,
	 * ArchiveTimeStampv3 and DocumentTimestamp cases apart by instanceof.
	 */
	private Object timeStamp;

	/**
	 * Constructor.
	 * @param signatureCertificate
	 * @param validationData
	 * @param signingTime
	 * @param timeStampValid
	 */
	public CAdESTStamp(X509Certificate signatureCertificate,
			CAdESCertificateValidationData validationData, Date signingTime,
			boolean timeStampValid, String signatureAlgorithm, Object timeStamp) {
		this.signatureCertificate = signatureCertificate;
		this.validationData = validationData;
		this.signingTime = signingTime;
		this.timeStampValid = timeStampValid;
		this.signatureAlgorithm = signatureAlgorithm;
		this.timeStamp = timeStamp;
	}

	@Override
	public X509Certificate getSignatureCertificate() {
		return signatureCertificate;
	}

	@Override
	public CertificateValidationData getSignatureCertificateValidationData() {
		return validationData;
	}

	@Override
	public Date getSigningTime() {
		return signingTime;
	}

	@Override
	public boolean isTimeStampValid() {
		return timeStampValid;
	}

	@Override
	public String getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	@Override
	public Object getTimeStamp() {
		return timeStamp;
	}

}
