// Stand-in for the outside class iaik.xml.crypto.xades.RevocationValues: reads xades:RevocationValues.
package iaik.xml.crypto.xades;

import static iaik.xml.crypto.xades.XAdESSignatureImpl.XADES;
import static iaik.xml.crypto.xades.XAdESSignatureImpl.base64;
import static iaik.xml.crypto.xades.XAdESSignatureImpl.child;
import static iaik.xml.crypto.xades.XAdESSignatureImpl.children;

import iaik.x509.X509CRL;

import java.security.cert.CRLException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The CRLs and OCSP responses of xades:RevocationValues.
 */
public class RevocationValues {

	private final Element element;

	RevocationValues(Element element) {
		this.element = element;
	}

	/**
	 * @return the CRLs of CRLValues (undecodable ones left out)
	 */
	public List<EncapsulatedCRLValue> getCRLValues() {
		List<EncapsulatedCRLValue> result = new ArrayList<EncapsulatedCRLValue>();
		for (Element e : children(child(element, XADES, "CRLValues"), XADES, "EncapsulatedCRLValue")) {
			try {
				result.add(new EncapsulatedCRLValue(new X509CRL(base64(e))));
			} catch (CRLException | IllegalArgumentException ex) {
				// not a CRL
			}
		}
		return result;
	}

	/**
	 * @return the OCSP responses of OCSPValues
	 */
	public List<EncapsulatedOCSPValue> getOCSPValues() {
		List<EncapsulatedOCSPValue> result = new ArrayList<EncapsulatedOCSPValue>();
		for (Element e : children(child(element, XADES, "OCSPValues"), XADES, "EncapsulatedOCSPValue")) {
			try {
				result.add(new EncapsulatedOCSPValue(base64(e)));
			} catch (IllegalArgumentException ex) {
				// no base64
			}
		}
		return result;
	}
}
