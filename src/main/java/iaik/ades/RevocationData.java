/*
 * Pairs the CRLs and OCSP responses of one set of revocation data.
 */
package iaik.ades;

import iaik.x509.X509CRL;
import iaik.x509.ocsp.OCSPResponse;

import java.util.Set;

/**
 * CRLs and OCSP responses.
 */
public interface RevocationData {

	Set<X509CRL> getCrlData();

	Set<OCSPResponse> getOcspData();
}
