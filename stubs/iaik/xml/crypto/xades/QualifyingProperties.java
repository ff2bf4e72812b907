// Stand-in for the outside XAdES QualifyingProperties class reached through iaik.xml.crypto.xades.XAdESSignature: reads the xades:QualifyingProperties element.
package iaik.xml.crypto.xades;

import static iaik.xml.crypto.xades.XAdESSignatureImpl.XADES;
import static iaik.xml.crypto.xades.XAdESSignatureImpl.base64;
import static iaik.xml.crypto.xades.XAdESSignatureImpl.child;
import static iaik.xml.crypto.xades.XAdESSignatureImpl.children;

import iaik.x509.X509Certificate;

import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.w3c.dom.Element;

/**
 * The xades:QualifyingProperties of a signature. Each getter returns null for an absent element.
 */
public class QualifyingProperties {

	private final Element element;
	private final XAdESSignatureImpl signature;

	QualifyingProperties(Element element, XAdESSignatureImpl signature) {
		this.element = element;
		this.signature = signature;
	}

	public SignedProperties getSignedProperties() {
		Element e = child(element, XADES, "SignedProperties");
		return e == null ? null : new SignedProperties(e, signature);
	}

	public UnsignedSignatureProperties getUnsignedSignatureProperties() {
		Element e = child(child(element, XADES, "UnsignedProperties"), XADES, "UnsignedSignatureProperties");
		return e == null ? null : new UnsignedSignatureProperties(e, signature);
	}

	/**
	 * xades:SignedProperties with its signature and data object properties.
	 */
	public static class SignedProperties {

		private final Element element;
		private final XAdESSignatureImpl signature;

		SignedProperties(Element element, XAdESSignatureImpl signature) {
			this.element = element;
			this.signature = signature;
		}

		public SignedSignatureProperties getSignedSignatureProperties() {
			Element e = child(element, XADES, "SignedSignatureProperties");
			return e == null ? null : new SignedSignatureProperties(e);
		}

		/**
		 * @return the AllDataObjectsTimeStamps of the SignedDataObjectProperties (undecodable ones left out)
		 */
		public List<AllDataObjectsTimeStamp> getAllDataObjectsTimeStamps() {
			List<AllDataObjectsTimeStamp> result = new ArrayList<AllDataObjectsTimeStamp>();
			for (Element e : children(child(element, XADES, "SignedDataObjectProperties"), XADES, "AllDataObjectsTimeStamp")) {
				try {
					result.add(new AllDataObjectsTimeStamp(e, signature));
				} catch (IllegalArgumentException ex) {
					// no time-stamp token
				}
			}
			return result;
		}

		/**
		 * @return the IndividualDataObjectsTimeStamps of the SignedDataObjectProperties (undecodable ones left out)
		 */
		public List<IndividualDataObjectsTimeStamp> getIndividualDataObjectsTimeStamps() {
			List<IndividualDataObjectsTimeStamp> result = new ArrayList<IndividualDataObjectsTimeStamp>();
			for (Element e : children(child(element, XADES, "SignedDataObjectProperties"), XADES, "IndividualDataObjectsTimeStamp")) {
				try {
					result.add(new IndividualDataObjectsTimeStamp(e, signature));
				} catch (IllegalArgumentException ex) {
					// no time-stamp token
				}
			}
			return result;
		}
	}

	/**
	 * xades:SignedSignatureProperties.
	 */
	public static class SignedSignatureProperties {

		private final Element element;

		SignedSignatureProperties(Element element) {
			this.element = element;
		}

		public SigningTime getSigningTime() {
			Element e = child(element, XADES, "SigningTime");
			return e == null ? null : new SigningTime(e.getTextContent().trim());
		}

		/**
		 * @return SigningCertificate, or else SigningCertificateV2
		 */
		public SigningCertificate getSigningCertificate() {
			Element e = child(element, XADES, "SigningCertificate");
			e = e != null ? e : child(element, XADES, "SigningCertificateV2");
			return e == null ? null : new SigningCertificate(e);
		}
	}

	/**
	 * xades:SigningTime (xsd:dateTime).
	 */
	public static class SigningTime {

		private final String value;

		SigningTime(String value) {
			this.value = value;
		}

		/**
		 * @return the time, or null if it is no xsd:dateTime
		 */
		public Date getDate() {
			try {
				return DatatypeFactory.newInstance().newXMLGregorianCalendar(value).toGregorianCalendar().getTime();
			} catch (DatatypeConfigurationException | IllegalArgumentException e) {
				return null;
			}
		}
	}

	/**
	 * xades:UnsignedSignatureProperties: validation data and time-stamps.
	 */
	public static class UnsignedSignatureProperties {

		private final Element element;
		private final XAdESSignatureImpl signature;

		UnsignedSignatureProperties(Element element, XAdESSignatureImpl signature) {
			this.element = element;
			this.signature = signature;
		}

		public CertificateValues getCertificateValues() {
			Element e = child(element, XADES, "CertificateValues");
			return e == null ? null : new CertificateValues(e);
		}

		public RevocationValues getRevocationValues() {
			Element e = child(element, XADES, "RevocationValues");
			return e == null ? null : new RevocationValues(e);
		}

		public List<XAdESTimeStamp> getSignatureTimeStamps() {
			return timeStamps("SignatureTimeStamp");
		}

		public List<XAdESTimeStamp> getSigAndRefsTimeStamps() {
			return timeStamps("SigAndRefsTimeStamp");
		}

		public List<XAdESTimeStamp> getRefsOnlyTimeStamps() {
			return timeStamps("RefsOnlyTimeStamp");
		}

		/**
		 * @return the ArchiveTimeStamps of XAdES 1.3.2 and 1.4.1
		 */
		public List<XAdESTimeStamp> getArchiveTimeStamps() {
			return timeStamps("ArchiveTimeStamp");
		}

		private List<XAdESTimeStamp> timeStamps(String localName) {
			List<XAdESTimeStamp> result = new ArrayList<XAdESTimeStamp>();
			for (Element e : children(element, XADES, localName)) {
				try {
					result.add(new XAdESTimeStamp(e, signature));
				} catch (IllegalArgumentException ex) {
					// no time-stamp token
				}
			}
			return result;
		}
	}

	/**
	 * xades:CertificateValues.
	 */
	public static class CertificateValues {

		private final Element element;

		CertificateValues(Element element) {
			this.element = element;
		}

		/**
		 * @return the encapsulated certificates (undecodable ones left out)
		 */
		public List<EncapsulatedX509Certificate> getCertificates() {
			List<EncapsulatedX509Certificate> result = new ArrayList<EncapsulatedX509Certificate>();
			for (Element e : children(element, XADES, "EncapsulatedX509Certificate")) {
				try {
					result.add(new EncapsulatedX509Certificate(new X509Certificate(base64(e))));
				} catch (CertificateException | IllegalArgumentException ex) {
					// not a certificate
				}
			}
			return result;
		}
	}
}
