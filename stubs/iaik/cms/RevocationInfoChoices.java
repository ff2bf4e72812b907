// Stand-in for the outside class iaik.cms.RevocationInfoChoices: the crls field of a SignedData, read by BouncyCastle.
package iaik.cms;

import iaik.x509.X509CRL;

import java.io.IOException;
import java.security.cert.CRLException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.cert.X509CRLHolder;

/**
 * The revocation information of a SignedData: CRLs and OCSP responses.
 */
public class RevocationInfoChoices {

	/**
	 * The CRLs.
	 */
	private final X509CRL[] crls;

	/**
	 * The OCSP responses.
	 */
	private final OCSPRevocationInfo[] ocsps;

	/**
	 * @param crls the CRL choices
	 * @param ocspResponses the OCSPResponse values of the id-ri-ocsp-response choices
	 */
	RevocationInfoChoices(List<X509CRLHolder> crls, List<ASN1Encodable> ocspResponses) {
		List<X509CRL> list = new ArrayList<X509CRL>();
		for (X509CRLHolder holder : crls) {
			try {
				list.add(new X509CRL(holder.getEncoded()));
			} catch (CRLException | IOException e) {
				// not readable by the JDK: skipped
			}
		}
		this.crls = list.toArray(new X509CRL[0]);
		this.ocsps = new OCSPRevocationInfo[ocspResponses.size()];
		for (int i = 0; i < ocsps.length; i++) {
			ocsps[i] = new OCSPRevocationInfo(ocspResponses.get(i));
		}
	}

	/**
	 * @return the CRLs, never null
	 */
	public X509CRL[] getX509CRLs() {
		return crls.clone();
	}

	/**
	 * @return the OCSP responses, never null
	 */
	public OCSPRevocationInfo[] getOCSPRevocationInfos() {
		return ocsps.clone();
	}
}
