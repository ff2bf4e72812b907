/*
 * Builds XAdES signatures at run time and validates them for the tests. The JDK XML DSig API signs
 * the data and a hand-written SignedProperties through a reference to #SP. Unsigned properties
 * (signature time-stamp, CRL values, archive time-stamp) are then spliced into the serialized XML
 * as text. Instance fields choose the variant for each build. Static state holds the keys, the
 * certificates and a temporary directory with data.txt for detached references. While building,
 * the fixture records in archived the bytes an archive time-stamp covers. configure sets the base
 * path, schema and forbidden hash algorithms, and validate runs a ValidationFactory process with
 * CA as the only trust anchor.
 */
package iaik.ades.xades;

import static iaik.esi.sva.TestPKI.*;

import iaik.esi.sva.*;
import iaik.esi.sva.validation.*;
import iaik.pki.PKIProfile;
import iaik.x509.X509Certificate;

import java.io.*;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.*;
import java.text.SimpleDateFormat;
import java.util.*;

import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.*;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.w3c.dom.*;

/** Builds XAdES signatures at run time (JDK signing, hand-built QualifyingProperties) and validates them. */
class XAdESFixture {
	/**
	 * NS binds both the default namespace and the ds prefix to XML DSig, plus the xades prefix.
	 * The substring from " xmlns:" keeps only the two prefixed declarations.
	 */
	static final String DS = XMLSignature.XMLNS, XA = "http://uri.etsi.org/01903/v1.3.2#",
			NS = " xmlns=\"" + DS + "\" xmlns:ds=\"" + DS + "\" xmlns:xades=\"" + XA + "\"";
	/**
	 * Slots 1 to 3 give key pairs that are cached separately from those of other slots.
	 */
	static final KeyPair CA_K = rsaKeys(1), SIG_K = rsaKeys(2), TSA_K = rsaKeys(3);
	static final X509Certificate CA = cert("CN=Root,O=Test", CA_K, null, null, days(-30), days(365), true,
			KeyUsage.keyCertSign | KeyUsage.cRLSign, false, "SHA256withRSA");
	static final X509Certificate SIGNER = cert("CN=Signer,O=Test", SIG_K, CA, CA_K.getPrivate(), days(-20), days(300), false,
			KeyUsage.digitalSignature, false, "SHA256withRSA");
	static final X509Certificate TSA = cert("CN=TSA,O=Test", TSA_K, CA, CA_K.getPrivate(), days(-20), days(300), false,
			KeyUsage.digitalSignature, true, "SHA256withRSA");
	static final File DIR;
	static {
		// The IAIK provider is registered before any signature is built or validated.
		Security.addProvider(new iaik.security.provider.IAIK());
		try {
			DIR = Files.createTempDirectory("xades").toFile();
			// Written once per JVM; detached references resolve "data.txt" against DIR, or against
			// the configured base path when validating.
			Files.writeString(new File(DIR, "data.txt").toPath(), "detached content");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Defaults give an enveloped signature with SHA-256 digests, RSA-SHA256, and the real signer
	 * serial.
	 */
	boolean detached;
	String digest = DigestMethod.SHA256, signatureMethod = SignatureMethod.RSA_SHA256, issuerSerial = SIGNER.getSerialNumber().toString();
	/**
	 * A null revoked makes the embedded CRL list nothing; a null signatureTs or allDataTs leaves
	 * that time-stamp out.
	 */
	Date revoked, signatureTs, allDataTs;
	/**
	 * badCertDigest puts the hash of the data into CertDigest instead of the certificate's hash;
	 * imprintCases adds an individual-data and an archive time-stamp.
	 */
	boolean badCertDigest, imprintCases;
	/** the data the archive time-stamp covers, when imprintCases */
	ByteArrayOutputStream archived = new ByteArrayOutputStream();

	static void configure(File basePath, String forbiddenHashAlgs) {
		ConfigurationAdapter.instance().configure(new LibraryConfiguration(basePath.getPath(),
				new File("src/main/resources/xades/signature.xsd").getAbsolutePath(), "true"),
				new PolicyConfiguration(null, null, null, forbiddenHashAlgs, null, null, null, null, null, null, null, null));
	}

	static ValidationReport validate(String xml, ValidationFactory.Validation process) throws Exception {
		// Validation reads the same bytes a caller would pass, encoded as UTF-8.
		XAdESSignatureWrapper wrapper = new XAdESSignatureWrapper(new ByteArrayInputStream(xml.getBytes("UTF-8")), null);
		ValidationData data = new ValidationData(wrapper);
		data.setPKIProfile(new PKIProfile(Collections.singletonList(CA)));
		ValidationReport report = new ValidationReport("XAdES");
		ValidationFactory.getValidation(process).validate(data, report);
		return report;
	}

	String build() throws Exception {
		XMLSignatureFactory f = XMLSignatureFactory.getInstance("DOM", "XMLDSig");
		byte[] content = Files.readAllBytes(new File(DIR, "data.txt").toPath());
		// CertDigest is SHA-256 of the certificate DER unless badCertDigest is set; IssuerSerial
		// uses issuerSerial, so a wrong serial can be tested apart from the digest.
		String signed = "<xades:SignedSignatureProperties><xades:SigningTime>" + time(days(-4))
				+ "</xades:SigningTime><xades:SigningCertificate><xades:Cert><xades:CertDigest><ds:DigestMethod Algorithm=\""
				+ DigestMethod.SHA256 + "\"/><ds:DigestValue>" + b64(hash(badCertDigest ? content : SIGNER.getEncoded()))
				+ "</ds:DigestValue></xades:CertDigest><xades:IssuerSerial><ds:X509IssuerName>" + CA.getSubjectDN()
				+ "</ds:X509IssuerName><ds:X509SerialNumber>" + issuerSerial
				+ "</ds:X509SerialNumber></xades:IssuerSerial></xades:Cert></xades:SigningCertificate></xades:SignedSignatureProperties>";
		if (allDataTs != null) {
			// The content time-stamps hash the raw bytes of data.txt; the individual one names the
			// R1 reference through its Include.
			signed += "<xades:SignedDataObjectProperties>" + ts("AllDataObjectsTimeStamp", content, allDataTs, "")
					+ (imprintCases ? ts("IndividualDataObjectsTimeStamp", content, allDataTs, "<xades:Include URI=\"#R1\"/>") : "")
					+ "</xades:SignedDataObjectProperties>";
		}
		// For a detached signature the placeholder root exists only so the properties can be
		// imported; it is removed before signing so the signature becomes the document element.
		Document doc = parse(detached ? "<x/>" : "<doc><data>hello</data></doc>");
		// Target must match the signature Id "S" given when the XMLSignature is created.
		Element qp = (Element) doc.importNode(parse("<xades:QualifyingProperties" + NS.substring(NS.indexOf(" xmlns:"))
				+ " Target=\"#S\"><xades:SignedProperties Id=\"SP\">" + signed + "</xades:SignedProperties></xades:QualifyingProperties>")
				.getDocumentElement(), true);
		DigestMethod dm = f.newDigestMethod(digest, null);
		// R1 is either the relative URI data.txt or the whole document with the enveloped
		// transform; the second reference signs the properties and carries the SignedProperties
		// type.
		List<Reference> refs = Arrays.asList(detached ? f.newReference("data.txt", dm, null, null, "R1")
				: f.newReference("", dm, Collections.singletonList(f.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, "R1"),
				f.newReference("#SP", dm, null, "http://uri.etsi.org/01903#SignedProperties", null));
		SignedInfo si = f.newSignedInfo(f.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
				f.newSignatureMethod(signatureMethod, null), refs);
		KeyInfoFactory kf = f.getKeyInfoFactory();
		XMLSignature sig = f.newXMLSignature(si, kf.newKeyInfo(Collections.singletonList(kf.newX509Data(Collections.singletonList(SIGNER)))),
				Collections.singletonList(f.newXMLObject(Collections.singletonList(new DOMStructure(qp)), null, null, null)), "S", null);
		if (detached) doc.removeChild(doc.getDocumentElement());
		DOMSignContext sc = new DOMSignContext(SIG_K.getPrivate(), detached ? doc : doc.getDocumentElement());
		sc.setBaseURI(DIR.toURI().toString());
		// Registers Id on SignedProperties as an ID attribute, because a parser without a schema
		// does not know it and "#SP" would not resolve.
		sc.setIdAttributeNS((Element) qp.getFirstChild(), null, "Id");
		// Caching makes getDigestInputStream return each reference's digested bytes after signing;
		// without it the archive data cannot be collected.
		sc.setProperty("javax.xml.crypto.dsig.cacheReference", true);
		sig.sign(sc);
		// The archive input starts with each reference's digested data, then the canonical
		// SignedInfo, in this order.
		for (Reference r : refs) archived.write(r.getDigestInputStream().readAllBytes());
		archived.write(si.getCanonicalizedData().readAllBytes());
		String xml = serialize(doc);

		Document d = parse(xml);
		// The namespace declaration gives the standalone element the same form canonicalization
		// yields, so its bytes match what the signature time-stamp imprint must cover.
		String sv = "<SignatureValue xmlns=\"" + DS + "\">" + text(d, "SignatureValue") + "</SignatureValue>";
		archived.write((sv + "<KeyInfo xmlns=\"" + DS + "\"><X509Data><X509Certificate>" + text(d, "X509Certificate")
				+ "</X509Certificate></X509Data></KeyInfo>").getBytes("UTF-8"));
		String unsigned = signatureTs == null ? "" : ts("SignatureTimeStamp", sv.getBytes("UTF-8"), signatureTs, "");
		// The CRL's thisUpdate is one day ago and its nextUpdate seven days ahead, with a single
		// entry for SIGNER when revoked is set.
		unsigned += "<xades:RevocationValues><xades:CRLValues><xades:EncapsulatedCRLValue>" + b64(crl(CA, CA_K.getPrivate(),
				days(-1), days(7), revoked == null ? null : Collections.singletonMap(SIGNER.getSerialNumber(), revoked)).getEncoded())
				+ "</xades:EncapsulatedCRLValue></xades:CRLValues></xades:RevocationValues>";
		// Each top-level unsigned property gets all three namespace declarations, as it would when
		// canonicalized on its own; for example "<xades:RevocationValues>" gains the xmlns,
		// xmlns:ds and xmlns:xades attributes. The spliced text stays bare and inherits them from
		// the document.
		archived.write(unsigned.replaceAll("<(xades:SignatureTimeStamp|xades:RevocationValues)>", "<$1" + NS + ">").getBytes("UTF-8"));
		// Appended last, so the archive time-stamp covers every property before it but not itself.
		if (imprintCases) unsigned += ts("ArchiveTimeStamp", archived.toByteArray(), days(-1), "");
		// Spliced in after signing, outside SignedProperties, so the #SP digest is unaffected.
		return xml.replace("</xades:SignedProperties>", "</xades:SignedProperties><xades:UnsignedProperties><xades:UnsignedSignatureProperties>"
				+ unsigned + "</xades:UnsignedSignatureProperties></xades:UnsignedProperties>");
	}

	static String ts(String name, byte[] covered, Date time, String include) throws Exception {
		return "<xades:" + name + ">" + include + "<xades:EncapsulatedTimeStamp>"
				+ b64(timeStampToken(TSA, TSA_K.getPrivate(), "SHA256", hash(covered), time)) + "</xades:EncapsulatedTimeStamp></xades:" + name + ">";
	}

	/** @return the element's text as canonical XML writes it */
	static String text(Document d, String name) {
		// Canonical XML writes a carriage return in text as the character reference, so the
		// expected bytes replace each CR with it.
		return d.getElementsByTagNameNS(DS, name).item(0).getTextContent().replace("\r", "&#xD;");
	}

	static byte[] hash(byte[] data) throws Exception {
		return MessageDigest.getInstance("SHA-256").digest(data);
	}

	static String b64(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	static String time(Date date) {
		// Produces UTC with whole seconds, the form written into xades:SigningTime.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	static Document parse(String xml) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed for getElementsByTagNameNS and for the DSig API's DOM
		// handling.
		dbf.setNamespaceAware(true);
		return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	static String serialize(Document doc) throws Exception {
		StringWriter out = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		return out.toString();
	}
}
