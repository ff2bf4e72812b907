// Stand-in for the outside class iaik.xml.crypto.XSecProvider: registers a "DOM" XMLSignatureFactory that hands the work to the JDK's (provider "XMLDSig") and reads XAdES.
package iaik.xml.crypto;

import iaik.xml.crypto.xades.XAdESSignatureImpl;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Manifest;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignatureProperties;
import javax.xml.crypto.dsig.SignatureProperty;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.XMLValidateContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.DigestMethodParameterSpec;
import javax.xml.crypto.dsig.spec.SignatureMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A JCA provider serving the XMLSignatureFactory "DOM", whose unmarshalled signatures are
 * {@link iaik.xml.crypto.xades.XAdESSignature}s.
 */
public class XSecProvider extends Provider {

	private static final long serialVersionUID = 1L;

	public XSecProvider() {
		super("IAIK_XSECT", "1.0", "IAIK XSECT stand-in: XML signatures with XAdES");
		put("XMLSignatureFactory.DOM", DOMFactory.class.getName());
	}

	/**
	 * The "DOM" factory: every method is handed to the JDK's factory. Unmarshalling switches the
	 * JDK's secure validation off (the library's own constraints judge the algorithms) and registers
	 * every Id attribute of the document.
	 */
	public static class DOMFactory extends XMLSignatureFactory {

		private final XMLSignatureFactory jdk;

		public DOMFactory() throws java.security.NoSuchProviderException {
			jdk = XMLSignatureFactory.getInstance("DOM", "XMLDSig");
		}

		@Override
		public XMLSignature unmarshalXMLSignature(XMLValidateContext context) throws MarshalException {
			context.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
			if (context instanceof DOMValidateContext) {
				DOMValidateContext dc = (DOMValidateContext) context;
				Node node = dc.getNode();
				registerIds(dc, node.getOwnerDocument() != null ? node.getOwnerDocument().getDocumentElement() : (Element) node);
			}
			return new XAdESSignatureImpl(jdk.unmarshalXMLSignature(context), context);
		}

		private static void registerIds(DOMValidateContext context, Element element) {
			if (element.hasAttributeNS(null, "Id")) {
				context.setIdAttributeNS(element, null, "Id");
			}
			for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					registerIds(context, (Element) n);
				}
			}
		}

		@Override
		public XMLSignature unmarshalXMLSignature(XMLStructure structure) throws MarshalException {
			return jdk.unmarshalXMLSignature(structure);
		}

		@Override
		public XMLSignature newXMLSignature(SignedInfo si, KeyInfo ki) {
			return jdk.newXMLSignature(si, ki);
		}

		@Override
		@SuppressWarnings("rawtypes")
		public XMLSignature newXMLSignature(SignedInfo si, KeyInfo ki, List objects, String id, String signatureValueId) {
			return jdk.newXMLSignature(si, ki, objects, id, signatureValueId);
		}

		@Override
		public Reference newReference(String uri, DigestMethod dm) {
			return jdk.newReference(uri, dm);
		}

		@Override
		@SuppressWarnings("rawtypes")
		public Reference newReference(String uri, DigestMethod dm, List transforms, String type, String id) {
			return jdk.newReference(uri, dm, transforms, type, id);
		}

		@Override
		@SuppressWarnings("rawtypes")
		public Reference newReference(String uri, DigestMethod dm, List transforms, String type, String id, byte[] digestValue) {
			return jdk.newReference(uri, dm, transforms, type, id, digestValue);
		}

		@Override
		@SuppressWarnings("rawtypes")
		public Reference newReference(String uri, DigestMethod dm, List appliedTransforms, javax.xml.crypto.Data result,
				List transforms, String type, String id) {
			return jdk.newReference(uri, dm, appliedTransforms, result, transforms, type, id);
		}

		@Override
		@SuppressWarnings("rawtypes")
		public SignedInfo newSignedInfo(CanonicalizationMethod cm, SignatureMethod sm, List references) {
			return jdk.newSignedInfo(cm, sm, references);
		}

		@Override
		@SuppressWarnings("rawtypes")
		public SignedInfo newSignedInfo(CanonicalizationMethod cm, SignatureMethod sm, List references, String id) {
			return jdk.newSignedInfo(cm, sm, references, id);
		}

		@Override
		@SuppressWarnings("rawtypes")
		public XMLObject newXMLObject(List content, String id, String mimeType, String encoding) {
			return jdk.newXMLObject(content, id, mimeType, encoding);
		}

		@Override
		@SuppressWarnings("rawtypes")
		public Manifest newManifest(List references) {
			return jdk.newManifest(references);
		}

		@Override
		@SuppressWarnings("rawtypes")
		public Manifest newManifest(List references, String id) {
			return jdk.newManifest(references, id);
		}

		@Override
		@SuppressWarnings("rawtypes")
		public SignatureProperty newSignatureProperty(List content, String target, String id) {
			return jdk.newSignatureProperty(content, target, id);
		}

		@Override
		@SuppressWarnings("rawtypes")
		public SignatureProperties newSignatureProperties(List properties, String id) {
			return jdk.newSignatureProperties(properties, id);
		}

		@Override
		public DigestMethod newDigestMethod(String algorithm, DigestMethodParameterSpec params)
				throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
			return jdk.newDigestMethod(algorithm, params);
		}

		@Override
		public SignatureMethod newSignatureMethod(String algorithm, SignatureMethodParameterSpec params)
				throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
			return jdk.newSignatureMethod(algorithm, params);
		}

		@Override
		public Transform newTransform(String algorithm, TransformParameterSpec params)
				throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
			return jdk.newTransform(algorithm, params);
		}

		@Override
		public Transform newTransform(String algorithm, XMLStructure params)
				throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
			return jdk.newTransform(algorithm, params);
		}

		@Override
		public CanonicalizationMethod newCanonicalizationMethod(String algorithm, C14NMethodParameterSpec params)
				throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
			return jdk.newCanonicalizationMethod(algorithm, params);
		}

		@Override
		public CanonicalizationMethod newCanonicalizationMethod(String algorithm, XMLStructure params)
				throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
			return jdk.newCanonicalizationMethod(algorithm, params);
		}

		@Override
		public URIDereferencer getURIDereferencer() {
			return jdk.getURIDereferencer();
		}

		@Override
		public boolean isFeatureSupported(String feature) {
			return jdk.isFeatureSupported(feature);
		}
	}
}
