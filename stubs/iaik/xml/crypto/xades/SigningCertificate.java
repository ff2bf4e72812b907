// Stand-in for the outside class iaik.xml.crypto.xades.SigningCertificate: reads xades:SigningCertificate or SigningCertificateV2.
package iaik.xml.crypto.xades;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The signing certificate property: one CertID per xades:Cert.
 */
public class SigningCertificate {

	private final Element element;

	SigningCertificate(Element element) {
		this.element = element;
	}

	/**
	 * @return the CertIDs, in document order
	 */
	public List<CertID> getCertIDs() {
		List<CertID> result = new ArrayList<CertID>();
		for (Element cert : XAdESSignatureImpl.children(element, XAdESSignatureImpl.XADES, "Cert")) {
			result.add(new CertID(cert));
		}
		return result;
	}
}
