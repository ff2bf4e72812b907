// Stand-in for the outside XAdES signature class behind iaik.xml.crypto.xades.XAdESSignature: hands the XML signature work to the JDK's and reads the XAdES properties from the DOM.
package iaik.xml.crypto.xades;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignContext;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An XAdES signature: the JDK's XMLSignature, to which the XML-DSig methods are handed, and the
 * ds:Signature element with the qualifying properties (XAdES 1.3.2 and 1.4.1 namespaces).
 */
public class XAdESSignatureImpl implements XAdESSignature {

	/**
	 * The XML-DSig namespace, and the common start of the XAdES namespaces.
	 */
	static final String DS = XMLSignature.XMLNS, XADES = "http://uri.etsi.org/01903/";

	private final XMLSignature signature;
	private final DOMValidateContext context;

	/**
	 * @param signature the JDK's signature
	 * @param context the context it was unmarshalled with (a DOMValidateContext)
	 */
	public XAdESSignatureImpl(XMLSignature signature, XMLValidateContext context) {
		this.signature = signature;
		this.context = (DOMValidateContext) context;
	}

	/**
	 * @return the ds:Signature element
	 */
	Element getElement() {
		return (Element) context.getNode();
	}

	@Override
	public QualifyingProperties getQualifyingProperties() {
		for (Element object : children(getElement(), DS, "Object")) {
			Element qp = child(object, XADES, "QualifyingProperties");
			if (qp != null) {
				return new QualifyingProperties(qp, this);
			}
		}
		return null;
	}

	@Override
	public DOMValidateContext getValidateContext() {
		return context;
	}

	@Override
	public KeyInfo getKeyInfo() {
		return signature.getKeyInfo();
	}

	@Override
	public SignedInfo getSignedInfo() {
		return signature.getSignedInfo();
	}

	@Override
	public List<XMLObject> getObjects() {
		return signature.getObjects();
	}

	@Override
	public String getId() {
		return signature.getId();
	}

	@Override
	public SignatureValue getSignatureValue() {
		return signature.getSignatureValue();
	}

	@Override
	public void sign(XMLSignContext signContext) throws MarshalException, XMLSignatureException {
		signature.sign(signContext);
	}

	@Override
	public KeySelectorResult getKeySelectorResult() {
		return signature.getKeySelectorResult();
	}

	@Override
	public boolean validate(XMLValidateContext validateContext) throws XMLSignatureException {
		return signature.validate(validateContext);
	}

	@Override
	public boolean isFeatureSupported(String feature) {
		return signature.isFeatureSupported(feature);
	}

	/**
	 * @return the child elements with the local name in a namespace starting with ns (null: any)
	 */
	static List<Element> children(Element parent, String ns, String localName) {
		List<Element> result = new ArrayList<Element>();
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))
					&& (ns == null || (n.getNamespaceURI() != null && n.getNamespaceURI().startsWith(ns)))) {
				result.add((Element) n);
			}
		}
		return result;
	}

	/**
	 * @return the first such child element, or null
	 */
	static Element child(Element parent, String ns, String localName) {
		List<Element> list = children(parent, ns, localName);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * @return the decoded base64 text content of the element
	 */
	static byte[] base64(Element element) {
		return Base64.getMimeDecoder().decode(element.getTextContent().trim());
	}
}
