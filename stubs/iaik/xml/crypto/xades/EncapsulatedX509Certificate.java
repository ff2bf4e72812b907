// Stand-in for the outside class iaik.xml.crypto.xades.EncapsulatedX509Certificate: a decoded xades:EncapsulatedX509Certificate.
package iaik.xml.crypto.xades;

import iaik.x509.X509Certificate;

/**
 * A certificate from xades:CertificateValues.
 */
public class EncapsulatedX509Certificate {

	private final X509Certificate certificate;

	EncapsulatedX509Certificate(X509Certificate certificate) {
		this.certificate = certificate;
	}

	public X509Certificate getX509Certificate() {
		return certificate;
	}
}
