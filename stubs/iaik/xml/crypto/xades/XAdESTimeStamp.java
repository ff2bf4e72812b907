// Stand-in for the outside class iaik.xml.crypto.xades.XAdESTimeStamp: a XAdES time-stamp property whose imprint is checked with the JDK's canonicalization and reference data.
package iaik.xml.crypto.xades;

import static iaik.xml.crypto.xades.XAdESSignatureImpl.DS;
import static iaik.xml.crypto.xades.XAdESSignatureImpl.XADES;
import static iaik.xml.crypto.xades.XAdESSignatureImpl.child;
import static iaik.xml.crypto.xades.XAdESSignatureImpl.children;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.crypto.Data;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dom.DOMURIReference;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A time-stamp property (SignatureTimeStamp, SigAndRefsTimeStamp, RefsOnlyTimeStamp,
 * ArchiveTimeStamp, and the data object time-stamps of the subclasses) with its token.
 */
public class XAdESTimeStamp {

	/**
	 * The attribute that briefly names an element without Id for the JDK's dereferencer.
	 */
	private static final String TEMP_ID = "iaikC14nId";

	protected final Element element;
	protected final XAdESSignatureImpl signature;
	private final XAdESTimeStampToken token;

	/**
	 * @throws IllegalArgumentException if the element holds no decodable EncapsulatedTimeStamp
	 */
	XAdESTimeStamp(Element element, XAdESSignatureImpl signature) {
		this.element = element;
		this.signature = signature;
		Element encapsulated = child(element, XADES, "EncapsulatedTimeStamp");
		if (encapsulated == null) {
			throw new IllegalArgumentException("no EncapsulatedTimeStamp");
		}
		token = new XAdESTimeStampToken(XAdESSignatureImpl.base64(encapsulated));
	}

	public XAdESTimeStampToken getTimeStampToken() {
		return token;
	}

	/**
	 * Checks the message imprint: the hash of the data the time-stamp covers, each XML part
	 * canonicalized with the time-stamp's ds:CanonicalizationMethod (default inclusive C14N 1.0).
	 *
	 * @return true if the imprint matches
	 * @throws Exception if the covered data cannot be had
	 */
	public boolean validate(DOMValidateContext context) throws Exception {
		Element c14nMethod = child(element, DS, "CanonicalizationMethod");
		String c14n = c14nMethod == null ? CanonicalizationMethod.INCLUSIVE : c14nMethod.getAttribute("Algorithm");
		Element sig = signature.getElement();
		Element unsigned = (Element) element.getParentNode();
		String kind = element.getLocalName();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		List<Element> parts = new ArrayList<Element>();
		List<Reference> references = signature.getSignedInfo().getReferences();
		if (kind.equals("ArchiveTimeStamp") || kind.equals("AllDataObjectsTimeStamp")) {
			for (Reference reference : references) {
				if (kind.equals("ArchiveTimeStamp") || !isSignedPropertiesReference(reference, context)) {
					data.write(referenceData(reference, context));
				}
			}
		}
		if (kind.equals("IndividualDataObjectsTimeStamp")) {
			for (Element include : children(element, XADES, "Include")) {
				String uri = include.getAttribute("URI");
				String id = uri.startsWith("#") ? uri.substring(1) : uri;
				Reference included = null;
				for (Reference reference : references) {
					included = id.equals(reference.getId()) ? reference : included;
				}
				if (included == null) {
					throw new IllegalArgumentException("no reference with Id " + id);
				}
				data.write(referenceData(included, context));
			}
		}
		if (kind.equals("ArchiveTimeStamp")) {
			parts.add(child(sig, DS, "SignedInfo"));
		}
		if (kind.equals("SignatureTimeStamp") || kind.equals("SigAndRefsTimeStamp") || kind.equals("ArchiveTimeStamp")) {
			parts.add(child(sig, DS, "SignatureValue"));
		}
		if (kind.equals("SigAndRefsTimeStamp")) {
			parts.addAll(children(unsigned, XADES, "SignatureTimeStamp"));
		}
		if (kind.equals("SigAndRefsTimeStamp") || kind.equals("RefsOnlyTimeStamp")) {
			parts.addAll(children(unsigned, XADES, "CompleteCertificateRefs"));
			parts.addAll(children(unsigned, XADES, "CompleteRevocationRefs"));
		}
		if (kind.equals("ArchiveTimeStamp")) {
			parts.addAll(children(sig, DS, "KeyInfo"));
			for (Element property : children(unsigned, null, null)) {
				if (property == element) {
					break;
				}
				parts.add(property);
			}
			for (Element object : children(sig, DS, "Object")) {
				if (child(object, XADES, "QualifyingProperties") == null) {
					parts.add(object);
				}
			}
		}
		for (Element part : parts) {
			data.write(canonicalize(part, c14n, context));
		}
		return token.imprintMatches(data.toByteArray());
	}

	/**
	 * @return true for the reference to the SignedProperties (by its Type or its target)
	 */
	private static boolean isSignedPropertiesReference(Reference reference, DOMValidateContext context) {
		String uri = reference.getURI();
		Element target = uri != null && uri.startsWith("#") ? context.getElementById(uri.substring(1)) : null;
		return (reference.getType() != null && reference.getType().endsWith("#SignedProperties"))
				|| (target != null && "SignedProperties".equals(target.getLocalName()));
	}

	/**
	 * @return the data of the reference after its transforms (dereferenced now if the signature
	 *         was not validated yet); the context caches reference data
	 */
	private static byte[] referenceData(Reference reference, DOMValidateContext context) throws Exception {
		InputStream in = reference.getDigestInputStream();
		if (in == null) {
			reference.validate(context);
			in = reference.getDigestInputStream();
		}
		byte[] data = in.readAllBytes();
		in.reset();
		return data;
	}

	/**
	 * @return the element canonicalized with the algorithm by the JDK: dereferenced by its Id (or
	 *         a temporary one), then transformed
	 */
	static byte[] canonicalize(Element element, String algorithm, DOMValidateContext context) throws Exception {
		XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM", "XMLDSig");
		boolean temporary = !element.hasAttributeNS(null, "Id");
		if (temporary) {
			element.setAttributeNS(null, TEMP_ID, "c14n-" + UUID.randomUUID());
		}
		Data data;
		try {
			String idAttribute = temporary ? TEMP_ID : "Id";
			context.setIdAttributeNS(element, null, idAttribute);
			final Attr here = element.getOwnerDocument().createAttributeNS(null, "URI");
			here.setValue("#" + element.getAttributeNS(null, idAttribute));
			data = factory.getURIDereferencer().dereference(new DOMURIReference() {
				@Override
				public Node getHere() {
					return here;
				}

				@Override
				public String getURI() {
					return here.getValue();
				}

				@Override
				public String getType() {
					return null;
				}
			}, context);
		} finally {
			if (temporary) {
				element.removeAttributeNS(null, TEMP_ID);
			}
		}
		CanonicalizationMethod method = factory.newCanonicalizationMethod(algorithm, (C14NMethodParameterSpec) null);
		return ((OctetStreamData) method.transform(data, context)).getOctetStream().readAllBytes();
	}
}
