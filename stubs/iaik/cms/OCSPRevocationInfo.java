// Stand-in for the outside class iaik.cms.OCSPRevocationInfo: an RFC 5940 OCSP response, read by BouncyCastle.
package iaik.cms;

import iaik.asn1.CodingException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ocsp.OCSPResponse;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPResp;

/**
 * An OCSP response carried as other revocation information (id-ri-ocsp-response).
 */
public class OCSPRevocationInfo {

	/**
	 * The OCSPResponse structure.
	 */
	private final ASN1Encodable response;

	/**
	 * @param response the OCSPResponse structure
	 */
	OCSPRevocationInfo(ASN1Encodable response) {
		this.response = response;
	}

	/**
	 * @return the basic response
	 * @throws CodingException if the response is not a successful basic response
	 */
	public BasicOCSPResp getBasicResponse() throws CodingException {
		try {
			Object basic = new OCSPResp(OCSPResponse.getInstance(response)).getResponseObject();
			if (basic instanceof BasicOCSPResp) {
				return (BasicOCSPResp) basic;
			}
		} catch (OCSPException | RuntimeException e) {
			throw new CodingException("invalid OCSP response: " + e.getMessage());
		}
		throw new CodingException("no basic OCSP response");
	}
}
