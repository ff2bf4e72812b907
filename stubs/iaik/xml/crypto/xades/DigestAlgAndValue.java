// Stand-in for the outside class iaik.xml.crypto.xades.DigestAlgAndValue: reads ds:DigestMethod and ds:DigestValue of a XAdES digest.
package iaik.xml.crypto.xades;

import static iaik.xml.crypto.xades.XAdESSignatureImpl.DS;
import static iaik.xml.crypto.xades.XAdESSignatureImpl.child;

import java.security.spec.AlgorithmParameterSpec;

import javax.xml.crypto.dsig.DigestMethod;

import org.w3c.dom.Element;

/**
 * A digest algorithm (its XML-DSig URI) and a digest value.
 */
public class DigestAlgAndValue {

	private final Element element;

	DigestAlgAndValue(Element element) {
		this.element = element;
	}

	/**
	 * @return the digest method; its algorithm is the URI, e.g. http://www.w3.org/2001/04/xmlenc#sha256
	 */
	public DigestMethod getDigestMethod() {
		final String uri = child(element, DS, "DigestMethod").getAttribute("Algorithm");
		return new DigestMethod() {
			@Override
			public String getAlgorithm() {
				return uri;
			}

			@Override
			public AlgorithmParameterSpec getParameterSpec() {
				return null;
			}

			@Override
			public boolean isFeatureSupported(String feature) {
				return false;
			}
		};
	}

	/**
	 * @return the decoded digest value
	 */
	public byte[] getDigestValue() {
		return XAdESSignatureImpl.base64(child(element, DS, "DigestValue"));
	}
}
