/*
 * Pairs a set of CRLs with a set of OCSP responses. The getters return the sets passed in,
 * unchecked and uncopied, so null or shared sets pass straight through.
 */
package iaik.ades;

import iaik.x509.X509CRL;
import iaik.x509.ocsp.OCSPResponse;

import java.util.Set;

public class RevocationDataImpl implements RevocationData {
	
	private Set<X509CRL> crlData;
	private Set<OCSPResponse> ocspData;

	/**
	 * Constructor.
	 * @param crlData
	 * @param ocspData
	 */
	public RevocationDataImpl(Set<X509CRL> crlData, Set<OCSPResponse> ocspData) {
		this.crlData = crlData;
		this.ocspData = ocspData;
	}

	@Override
	public Set<X509CRL> getCrlData() {
		return crlData;
	}

	@Override
	public Set<OCSPResponse> getOcspData() {
		return ocspData;
	}

}
