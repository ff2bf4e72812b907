// Stand-in for the outside class iaik.x509.ocsp.OCSPResponse: wraps BouncyCastle's OCSPResp.
package iaik.x509.ocsp;

import iaik.asn1.CodingException;

import java.io.IOException;
import java.util.Arrays;

import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.SingleResp;

/**
 * A full OCSP response (status and response bytes). Equal when the DER encodings are equal.
 */
public class OCSPResponse {

	/**
	 * The wrapped response.
	 */
	private final OCSPResp resp;

	/**
	 * Its DER encoding.
	 */
	private final byte[] der;

	/**
	 * Parses a DER encoded OCSPResponse.
	 *
	 * @param der the encoding
	 * @throws IOException if the encoding is no OCSP response
	 */
	public OCSPResponse(byte[] der) throws IOException {
		resp = new OCSPResp(der);
		this.der = resp.getEncoded();
	}

	/**
	 * Wraps a basic response into a successful full response.
	 *
	 * @param basic the basic response
	 * @throws CodingException if it cannot be encoded
	 */
	public OCSPResponse(BasicOCSPResp basic) throws CodingException {
		try {
			resp = new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL, basic);
			der = resp.getEncoded();
		} catch (OCSPException | IOException | RuntimeException e) {
			throw new CodingException("cannot encode OCSP response: " + e.getMessage());
		}
	}

	/**
	 * @return the DER encoding
	 */
	public byte[] getEncoded() {
		return der.clone();
	}

	/**
	 * @return the basic response, or null if the response is not successful or not basic
	 */
	public BasicOCSPResp getBasicResponse() {
		try {
			Object o = resp.getStatus() == OCSPRespBuilder.SUCCESSFUL ? resp.getResponseObject() : null;
			return o instanceof BasicOCSPResp ? (BasicOCSPResp) o : null;
		} catch (OCSPException e) {
			return null;
		}
	}

	/**
	 * @return the certificate identifiers, one per single response (empty without a basic response)
	 */
	public ReqCert[] getReqCerts() {
		BasicOCSPResp basic = getBasicResponse();
		SingleResp[] singles = basic == null ? new SingleResp[0] : basic.getResponses();
		ReqCert[] result = new ReqCert[singles.length];
		for (int i = 0; i < singles.length; i++) {
			result[i] = new ReqCert(singles[i].getCertID());
		}
		return result;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof OCSPResponse && Arrays.equals(((OCSPResponse) o).der, der);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(der);
	}
}
