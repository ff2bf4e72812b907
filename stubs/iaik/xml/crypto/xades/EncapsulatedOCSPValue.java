// Stand-in for the outside class iaik.xml.crypto.xades.EncapsulatedOCSPValue: the DER of a xades:EncapsulatedOCSPValue.
package iaik.xml.crypto.xades;

/**
 * An OCSP response (DER) from xades:RevocationValues.
 */
public class EncapsulatedOCSPValue {

	private final byte[] der;

	EncapsulatedOCSPValue(byte[] der) {
		this.der = der;
	}

	public byte[] getOCSPResponse() {
		return der.clone();
	}
}
