// Stand-in for the outside interface iaik.xml.crypto.xades.XAdESSignature: an XML signature with its XAdES qualifying properties.
package iaik.xml.crypto.xades;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

/**
 * An XML signature (JDK API) with access to its XAdES qualifying properties.
 */
public interface XAdESSignature extends XMLSignature {

	/**
	 * @return the QualifyingProperties in a ds:Object of the signature, or null if there are none
	 */
	QualifyingProperties getQualifyingProperties();

	/**
	 * @return the context the signature was unmarshalled with
	 */
	DOMValidateContext getValidateContext();
}
