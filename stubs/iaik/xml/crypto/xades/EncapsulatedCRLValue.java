// Stand-in for the outside class iaik.xml.crypto.xades.EncapsulatedCRLValue: a decoded xades:EncapsulatedCRLValue.
package iaik.xml.crypto.xades;

import iaik.x509.X509CRL;

/**
 * A CRL from xades:RevocationValues.
 */
public class EncapsulatedCRLValue {

	private final X509CRL crl;

	EncapsulatedCRLValue(X509CRL crl) {
		this.crl = crl;
	}

	public X509CRL getCRL() {
		return crl;
	}
}
