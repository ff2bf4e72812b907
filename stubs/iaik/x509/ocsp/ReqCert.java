// Stand-in for the outside class iaik.x509.ocsp.ReqCert: wraps BouncyCastle's OCSP CertificateID.
package iaik.x509.ocsp;

import org.bouncycastle.cert.ocsp.CertificateID;

/**
 * The certificate identifier of an OCSP request or single response (hash algorithm, issuer name
 * hash, issuer key hash, serial number). Equal when the ASN.1 values are equal.
 */
public class ReqCert {

	/**
	 * The wrapped identifier.
	 */
	private final CertificateID id;

	/**
	 * @param id the identifier
	 */
	public ReqCert(CertificateID id) {
		this.id = id;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ReqCert && ((ReqCert) o).id.toASN1Primitive().equals(id.toASN1Primitive());
	}

	@Override
	public int hashCode() {
		return id.toASN1Primitive().hashCode();
	}
}
