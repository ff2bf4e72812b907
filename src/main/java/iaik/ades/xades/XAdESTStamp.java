/*
 * Holds one time stamp's extracted data: signer certificate, its validation data, time, validity
 * flag, algorithm and the underlying time stamp object. The wrapper casts that object to the XAdES
 * time stamp types when validating.
 */
package iaik.ades.xades;

import iaik.ades.CertificateValidationData;
import iaik.ades.TimeStamp;
import iaik.x509.X509Certificate;

import java.util.Date;

public class XAdESTStamp implements TimeStamp {

	private X509Certificate signatureCertificate;
	private CertificateValidationData signatureCertificateValidationData;
	private Date signingTime;
	private boolean timeStampValid;
	private String signatureAlgorithm;
	private Object timeStamp;
	
	/**
	 * Values are stored as given with no checks, so any argument may be null.
	 */
	public XAdESTStamp(X509Certificate timeStampCert, CertificateValidationData tstCVD, Date tstDate, boolean timeStampValid, String tstSignAlgo, Object timeStamp){
		this.signatureCertificate = timeStampCert;
		this.signatureCertificateValidationData = tstCVD;
		// The time stamp's own time, which the wrapper's coherence check compares against other
		// stamps.
		this.signingTime = tstDate;
		this.timeStampValid = timeStampValid;
		this.signatureAlgorithm = tstSignAlgo;
		this.timeStamp = timeStamp;
	}
	
	@Override
	public X509Certificate getSignatureCertificate() {
		return this.signatureCertificate;
	}

	@Override
	public CertificateValidationData getSignatureCertificateValidationData() {
		return this.signatureCertificateValidationData;
	}

	@Override
	public Date getSigningTime() {
		return this.signingTime;
	}
	
	@Override
	public boolean isTimeStampValid() {
		return this.timeStampValid;
	}

	@Override
	public String getSignatureAlgorithm() {
		return this.signatureAlgorithm;
	}

	@Override
	public Object getTimeStamp() {
		return this.timeStamp;
	}

}
