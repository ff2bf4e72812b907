package iaik.ades;

import iaik.x509.X509Certificate;

import java.util.Set;

/**
 * Certificates and revocation data used to validate a certificate.
 */
public interface CertificateValidationData {

	Set<X509Certificate> getCertificateData();

	RevocationData getRevocationData();
}
