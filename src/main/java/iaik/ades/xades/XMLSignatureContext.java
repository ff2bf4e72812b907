package iaik.ades.xades;

import iaik.xml.crypto.xades.XAdESSignature;

import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.w3c.dom.Document;

/**
 * An unmarshalled XAdES signature together with its document and the context it is validated
 * with.
 */
public class XMLSignatureContext {

	private final Document document;
	private final XAdESSignature xadesSignature;
	private final DOMValidateContext valContext;

	/**
	 * @param document
	 * 		the parsed XML document holding the signature
	 * @param xadesSignature
	 * 		the signature
	 * @param valContext
	 * 		the context the signature was unmarshalled with and is validated with
	 */
	public XMLSignatureContext(Document document, XAdESSignature xadesSignature, DOMValidateContext valContext) {
		this.document = document;
		this.xadesSignature = xadesSignature;
		this.valContext = valContext;
	}

	public XAdESSignature getXAdESSignature() {
		return xadesSignature;
	}

	public DOMValidateContext getValContext() {
		return valContext;
	}
}
