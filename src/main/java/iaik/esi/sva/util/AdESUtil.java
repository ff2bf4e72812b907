package iaik.esi.sva.util;

import iaik.ades.AdESSignature;
import iaik.ades.CertificateValidationData;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

/**
 * Reads the validation data that a signature supplies.
 */
public class AdESUtil {

	/**
	 * @return the certificates in the signature, or null for a null signature
	 */
	public static X509Certificate[] extractSuppliedCertificates(AdESSignature sig) {
		CertificateValidationData data = sig == null ? null : sig.getCertificateValidationData();
		return data == null ? null : data.getCertificateData().toArray(new X509Certificate[0]);
	}

	/**
	 * @return the CRLs in the signature, or null for a null signature
	 */
	public static X509CRL[] extractSuppliedCRLs(AdESSignature sig) {
		CertificateValidationData data = sig == null ? null : sig.getCertificateValidationData();
		return data == null ? null : data.getRevocationData().getCrlData().toArray(new X509CRL[0]);
	}

	/**
	 * @return the OCSP responses in the signature, or null for a null signature
	 */
	public static OCSPResponse[] extractSuppliedOCSPResponses(AdESSignature sig) {
		CertificateValidationData data = sig == null ? null : sig.getCertificateValidationData();
		return data == null ? null : data.getRevocationData().getOcspData().toArray(new OCSPResponse[0]);
	}
}
