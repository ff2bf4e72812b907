// Stand-in for the outside class iaik.xml.crypto.xades.CertID: reads a xades:Cert (CertDigest, IssuerSerial or IssuerSerialV2).
package iaik.xml.crypto.xades;

import static iaik.xml.crypto.xades.XAdESSignatureImpl.DS;
import static iaik.xml.crypto.xades.XAdESSignatureImpl.XADES;
import static iaik.xml.crypto.xades.XAdESSignatureImpl.child;

import java.math.BigInteger;

import javax.security.auth.x500.X500Principal;
import javax.xml.crypto.dsig.keyinfo.X509IssuerSerial;

import org.bouncycastle.asn1.x509.IssuerSerial;
import org.w3c.dom.Element;

/**
 * The identifier of a certificate: its digest and its issuer and serial number.
 */
public class CertID {

	private final Element element;

	CertID(Element element) {
		this.element = element;
	}

	/**
	 * @return the xades:CertDigest, or null
	 */
	public DigestAlgAndValue getCertDigest() {
		Element e = child(element, XADES, "CertDigest");
		return e == null ? null : new DigestAlgAndValue(e);
	}

	/**
	 * @return the issuer (RFC 2253) and serial number of xades:IssuerSerial or IssuerSerialV2; an
	 *         empty name and serial -1 if there is none, never null
	 */
	public X509IssuerSerial getIssuerSerial() {
		String name = "";
		BigInteger serial = BigInteger.ONE.negate();
		Element v1 = child(element, XADES, "IssuerSerial");
		Element v2 = child(element, XADES, "IssuerSerialV2");
		try {
			if (v1 != null) {
				name = rfc2253(child(v1, DS, "X509IssuerName").getTextContent().trim());
				serial = new BigInteger(child(v1, DS, "X509SerialNumber").getTextContent().trim());
			} else if (v2 != null) {
				IssuerSerial is = IssuerSerial.getInstance(XAdESSignatureImpl.base64(v2));
				name = new X500Principal(is.getIssuer().getNames()[0].getName().toASN1Primitive().getEncoded())
						.getName(X500Principal.RFC2253);
				serial = is.getSerial().getValue();
			}
		} catch (Exception e) {
			// malformed: no usable issuer serial
		}
		return issuerSerial(name, serial);
	}

	/**
	 * @return the name in the RFC 2253 form of the JDK, or as given if it cannot be parsed
	 */
	private static String rfc2253(String name) {
		try {
			return new X500Principal(name).getName(X500Principal.RFC2253);
		} catch (IllegalArgumentException e) {
			return name;
		}
	}

	private static X509IssuerSerial issuerSerial(final String name, final BigInteger serial) {
		return new X509IssuerSerial() {
			@Override
			public String getIssuerName() {
				return name;
			}

			@Override
			public BigInteger getSerialNumber() {
				return serial;
			}

			@Override
			public boolean isFeatureSupported(String feature) {
				return false;
			}
		};
	}
}
