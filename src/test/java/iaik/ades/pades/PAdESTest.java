/*
 * Tests PAdES validation end to end. Each test builds a one-page PDF in memory with PDFBox and
 * adds incremental revisions: an approval signature holding a detached CMS signature, a DSS
 * carrying a CRL, or an RFC 3161 document time-stamp. It then wraps the first approval signature
 * the way a caller would and runs a ValidationFactory process over it. The keys, certificates and
 * CRL are shared static fields built with TestPKI. Every time is derived from NOW, so assertions
 * can compare exact Dates. setUp resets the library and policy configuration before each test, so
 * a policy changed inside one test does not reach the next.
 */
package iaik.ades.pades;

import static iaik.esi.sva.SVAConstants.SubStatus.*;
import static iaik.esi.sva.TestPKI.*;
import static org.junit.Assert.*;

import iaik.ades.TimeStamp;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.esi.sva.*;
import iaik.esi.sva.validation.*;
import iaik.pdf.signature.*;
import iaik.pki.PKIProfile;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;

import java.io.*;
import java.security.*;
import java.util.*;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.*;
import org.apache.pdfbox.pdmodel.*;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.*;
import org.bouncycastle.asn1.*;
import org.bouncycastle.asn1.cms.*;
import org.bouncycastle.asn1.ess.*;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.*;
import org.bouncycastle.cms.*;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.junit.*;

/**
 * PDFs signed at run time with PDFBox, validated through the wrapper and ValidationFactory.
 */
public class PAdESTest {

	/**
	 * Truncated to whole seconds, so 1234567 ms becomes 1234000 ms. The /M date, the CMS signing
	 * time and the token times are read back at second precision, so they can only equal at(...)
	 * values built on a truncated base.
	 */
	static final long NOW = System.currentTimeMillis() / 1000 * 1000;
	/**
	 * rsaKeys(slot) caches one pair per slot in the JVM, so every test reuses these three RSA key
	 * pairs instead of generating new ones.
	 */
	static final KeyPair CA = rsaKeys(11), SIG = rsaKeys(12), TSA = rsaKeys(13);
	/**
	 * Self-signed trust anchor, valid from 30 days ago to a year ahead, with keyCertSign and
	 * cRLSign so it can sign both the certificates and the CRL.
	 */
	static final X509Certificate ROOT = cert("CN=Root", CA, null, null, days(-30), days(365), true,
			KeyUsage.keyCertSign | KeyUsage.cRLSign, false, "SHA256withRSA");
	/**
	 * Both certificates are issued by ROOT, and only TSA_CERT carries the time-stamping extended
	 * key usage. These declarations must stay below ROOT and CA, because issue() reads them during
	 * static initialisation and would otherwise see ROOT as null.
	 */
	static final X509Certificate SIGNER = issue("CN=Signer", SIG, false), TSA_CERT = issue("CN=TSA", TSA, true);
	/**
	 * Signed by the root with thisUpdate one hour ago and nextUpdate in ten days, and passed null
	 * for revoked entries, so it revokes nothing.
	 */
	static final X509CRL CRL = crl(ROOT, CA.getPrivate(), at(-1), days(10), null);

	/**
	 * Issued certificates are valid from 20 days ago to 300 days ahead and carry only
	 * digitalSignature; the tsa flag adds the time-stamping usage.
	 */
	static X509Certificate issue(String dn, KeyPair keys, boolean tsa) {
		return cert(dn, keys, ROOT, CA.getPrivate(), days(-20), days(300), false, KeyUsage.digitalSignature, tsa, "SHA256withRSA");
	}

	/** @return now + hours */
	static Date at(int hours) {
		// Multiplying by a long keeps large hour counts from overflowing int; for example at(-3)
		// is NOW minus 10 800 000 ms.
		return new Date(NOW + hours * 3600000L);
	}

	@Before
	public void setUp() {
		// Each policy parameter is passed as null here; the one test that sets a value relies on
		// this reset to undo it.
		ConfigurationAdapter.instance().configure(new LibraryConfiguration(".", null, "true"), new PolicyConfiguration(
				null, null, null, null, null, null, null, null, null, null, null, null));
	}

	/** @return a time-stamp token over the data, carrying the TSA's CRL */
	static byte[] tst(byte[] data, Date genTime) throws Exception {
		// The imprint is the SHA-256 of exactly the bytes passed in, which for a document
		// time-stamp is the revision's signed byte range.
		byte[] token = timeStampToken(TSA_CERT, TSA.getPrivate(), "SHA256", MessageDigest.getInstance("SHA256").digest(data), genTime);
		// Rewrites only the token's unsigned certificate and CRL sets, so the TSA signature over
		// the TSTInfo stays intact while the token now carries TSA_CERT and the root's CRL.
		return CMSSignedData.replaceCertificatesAndCRLs(new CMSSignedData(token), new JcaCertStore(List.of(TSA_CERT)), null,
				new JcaCRLStore(List.of(CRL))).getEncoded();
	}

	/**
	 * @return a detached CAdES signature (signing-certificate v2, CMS signing time at(-10)), time-stamped at(-2) by a
	 *   token without CRLs if asked
	 */
	static byte[] cms(byte[] content, boolean stamp) throws Exception {
		// Two signed attributes: the signing time at(-10), and an ESS signing-certificate v2 entry
		// holding the SHA-256 hash of the SIGNER certificate, which binds the signature to that
		// certificate.
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new Attribute(CMSAttributes.signingTime, new DERSet(new org.bouncycastle.asn1.x509.Time(at(-10)))));
		v.add(new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2, new DERSet(new SigningCertificateV2(
				new ESSCertIDv2(MessageDigest.getInstance("SHA256").digest(SIGNER.getEncoded()))))));
		CMSSignedDataGenerator g = new CMSSignedDataGenerator();
		// BC's default signed-attribute generator adds content type and message digest to this
		// table, so the signed attributes cover the hash of the PDF byte range.
		g.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().setSignedAttributeGenerator(new AttributeTable(v))
				.build("SHA256withRSA", SIG.getPrivate(), SIGNER));
		g.addCertificates(new JcaCertStore(List.of(SIGNER)));
		// The false argument produces a detached signature with no encapsulated content, as the
		// ETSI.CAdES.detached subfilter expects; the PDF bytes stay outside the CMS.
		CMSSignedData sd = g.generate(new CMSProcessableByteArray(content), false);
		if (stamp) {
			// The generator above added exactly one signer, so the first SignerInformation is the
			// only one.
			SignerInformation si = sd.getSignerInfos().iterator().next();
			// The time-stamp covers the hash of the signature value and is dated at(-2). It is
			// built directly by TestPKI rather than through tst(), so it carries no CRL.
			si = SignerInformation.replaceUnsignedAttributes(si, new AttributeTable(new Attribute(
					PKCSObjectIdentifiers.id_aa_signatureTimeStampToken, new DERSet(ContentInfo.getInstance(timeStampToken(TSA_CERT,
					TSA.getPrivate(), "SHA256", MessageDigest.getInstance("SHA256").digest(si.getSignature()), at(-2)))))));
			// SignerInformation is immutable, so the updated signer is put into a new SignedData
			// in place of the old one.
			sd = CMSSignedData.replaceSigners(sd, new SignerInformationStore(si));
		}
		return sd.getEncoded();
	}

	/**
	 * @return the PDF with one more revision: an approval signature (/M at(-3) unless its signature is time-stamped)
	 *   or a document time-stamp
	 */
	static byte[] sign(byte[] pdf, boolean docTimeStamp, boolean stamp) throws Exception {
		// Loads the given PDF and writes one incremental revision after it, leaving earlier
		// revisions and their byte ranges unchanged.
		try (PDDocument doc = Loader.loadPDF(pdf)) {
			PDSignature s = new PDSignature();
			s.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
			// The subfilter decides how a validator reads the contents: ETSI.RFC3161 for a bare
			// time-stamp token, ETSI.CAdES.detached for a CMS signature.
			s.setSubFilter(COSName.getPDFName(docTimeStamp ? "ETSI.RFC3161" : "ETSI.CAdES.detached"));
			if (docTimeStamp) {
				s.setType(COSName.DOC_TIME_STAMP);
			} else if (!stamp) {
				Calendar m = Calendar.getInstance();
				m.setTime(at(-3));
				s.setSignDate(m);
			}
			doc.addSignature(s);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Writes the whole file with a placeholder for /Contents; getContent returns the bytes
			// the byte range covers, and must be read before setSignature fills the placeholder
			// and completes out.
			ExternalSigningSupport ext = doc.saveIncrementalForExternalSigning(out);
			byte[] content = ext.getContent().readAllBytes();
			// A document time-stamp is dated at(-1), later than the approval signature's times, so
			// in files where it is added last it follows the signature.
			ext.setSignature(docTimeStamp ? tst(content, at(-1)) : cms(content, stamp));
			return out.toByteArray();
		}
	}

	/** @return a new one-page PDF signed, its signature time-stamped if asked */
	static byte[] signed(boolean stamp) throws Exception {
		// A fresh single-page PDF with one approval signature and no DSS.
		return sign(blank(), false, stamp);
	}

	/** @return a new one-page PDF */
	static byte[] blank() throws Exception {
		// Saving inside try-with-resources closes the document before its bytes are returned.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (PDDocument doc = new PDDocument()) {
			doc.addPage(new PDPage());
			doc.save(out);
		}
		return out.toByteArray();
	}

	/** @return the PDF with one more revision: a DSS holding the CRL */
	static byte[] dss(byte[] pdf) throws Exception {
		// Uses the shared CRL, which revokes nothing, so the signer's status checks as good.
		return dss(pdf, CRL);
	}

	/**
	 * Sets /DSS on the catalog to a dictionary whose /CRLs array holds one stream with the DER of
	 * dssCrl, replacing any DSS already there.
	 */
	static byte[] dss(byte[] pdf, X509CRL dssCrl) throws Exception {
		try (PDDocument doc = Loader.loadPDF(pdf)) {
			COSStream crl = doc.getDocument().createCOSStream();
			try (OutputStream o = crl.createOutputStream()) {
				o.write(dssCrl.getEncoded());
			}
			COSDictionary dss = new COSDictionary(), catalog = doc.getDocumentCatalog().getCOSObject();
			dss.setItem("CRLs", new COSArray(List.of(crl)));
			catalog.setItem("DSS", dss);
			// saveIncremental writes only objects flagged for update, so without this flag the
			// catalog's new /DSS entry would be left out of the revision.
			catalog.setNeedToBeUpdated(true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.saveIncremental(out);
			return out.toByteArray();
		}
	}

	/** Builds the wrapper as a caller does, from the PDF's first approval signature. */
	static PAdESSignatureWrapper wrap(byte[] pdf) throws Exception {
		// Builds the wrapper from the first approval signature, as a caller would.
		PdfSignatureReader reader = new PdfSignatureReader(pdf);
		ApprovalSignature a = reader.getApprovalSignatures().get(0);
		SignedDataStream sds = a.getSignedDataStream();
		SignerInfo si = a.getSignerInfo();
		// Picks the embedded certificate the SignerInfo names; if several match the last one wins,
		// and cert stays null if none do.
		X509Certificate cert = null;
		for (X509Certificate c : sds.getX509Certificates()) {
			cert = si.isSignerCertificate(c) ? c : cert;
		}
		return new PAdESSignatureWrapper(a, sds, si, cert, reader.getLTVParameters(), reader.getDocumentTimestamps(a));
	}

	/**
	 * Validates with ROOT as the only trust anchor and asserts the sub-status, showing the
	 * report's message on failure; the report is returned for further checks.
	 */
	static ValidationReport check(SVAConstants.SubStatus expected, byte[] pdf, boolean withTime) throws Exception {
		ValidationData data = new ValidationData(wrap(pdf));
		data.setPKIProfile(new PKIProfile(List.of(ROOT)));
		ValidationReport r = new ValidationReport("x");
		ValidationFactory.getValidation(withTime ? ValidationFactory.Validation.WITH_TIME : ValidationFactory.Validation.BASIC)
				.validate(data, r);
		assertEquals(r.getMessage(), expected, r.getSubStatus());
		return r;
	}

	/**
	 * The DSS revision is appended after the signature, so it lies outside the signature's byte
	 * range; only the revocation data it adds changes TRY_LATER into SUCCESS.
	 */
	@Test
	public void signatureWithItsRevocationDataInTheDSS() throws Exception {
		byte[] signed = signed(false), pdf = dss(signed);
		check(TRY_LATER, signed, false);
		assertEquals(SVAConstants.Status.TOTAL_PASSED, check(SUCCESS, pdf, false).getStatus());
		// The unstamped signature's signing time is its /M date, at(-3).
		assertEquals(at(-3), wrap(pdf).getSigningTime());
		pdf[10] ^= 1; // in the header comment, inside the signed byte range
		// Flipping the lowest bit of that byte breaks the message digest while the CMS signature
		// stays well-formed.
		check(HASH_FAILURE, pdf, false);
	}

	@Test
	public void signatureTimeStampGivesTheBestSignatureTime() throws Exception {
		// With a signature time-stamp, the attachment is the token's generation time at(-2), not
		// the CMS signing time at(-10).
		assertEquals(at(-2), check(SUCCESS, dss(signed(true)), true).getAttachment());
		// without /M the CMS signing time is the claimed time the time-stamp delay starts from
		ConfigurationAdapter.instance().configure(new LibraryConfiguration(".", null, "true"), new PolicyConfiguration(
				null, null, "24", null, null, null, null, null, null, null, null, null));
		// This configuration stays in force until setUp runs for the next test.
		check(SUCCESS, dss(signed(true)), true);
	}

	@Test
	public void documentTimeStampImprintCoversItsByteRange() throws Exception {
		// Order of revisions: signature, then DSS with the CRL, then the document time-stamp, so
		// the time-stamp's byte range covers the DSS.
		byte[] pdf = sign(dss(signed(false)), true, false);
		// The first pass checks the untouched file; the byte flipped at the end of that pass lies
		// in the document time-stamp's byte range too, so the second pass expects the token to be
		// invalid.
		for (boolean valid : new boolean[] {true, false}) {
			Set<TimeStamp> docTimeStamps = ((PAdESTimeStamps) wrap(pdf).getTimeStamps()).getDocumentTimeStamps();
			assertEquals(1, docTimeStamps.size());
			TimeStamp ts = docTimeStamps.iterator().next();
			assertEquals(valid, ts.isTimeStampValid());
			assertEquals("SHA256", ts.getSignatureAlgorithm());
			assertEquals(at(-1), ts.getSigningTime());
			DocumentTimestamp dts = (DocumentTimestamp) ts.getTimeStamp();
			assertEquals(at(-1), dts.getSigningTime().getTime());
			// The LTV parameters of the document time-stamp expose the CRL from the DSS revision
			// that precedes it.
			assertArrayEquals(CRL.getEncoded(), dts.getLTVParams().getGlobalValidationData().getCrls()[0].getEncoded());
			pdf[10] ^= 1;
		}
	}

	@Test
	public void longTermValidationThroughTheDocumentTimeStamp() throws Exception {
		// Lists SIGNER as revoked at at(0), later than the document time-stamp's at(-1) generation
		// time.
		X509CRL revoking = crl(ROOT, CA.getPrivate(), at(-1), days(10), Collections.singletonMap(SIGNER.getSerialNumber(), at(0)));
		byte[] pdf = dss(signed(false), revoking);
		// a document time-stamp made before the signature proves nothing for it
		byte[] stampedFirst = dss(sign(sign(blank(), true, false), false, false), revoking);
		for (byte[] file : new byte[][] {pdf, stampedFirst, sign(pdf, true, false)}) {
			ValidationData data = new ValidationData(wrap(file));
			data.setPKIProfile(new PKIProfile(List.of(ROOT)));
			ValidationReport r = new ValidationReport("x");
			ValidationFactory.getValidation(ValidationFactory.Validation.LONG_TERM).validate(data, r);
			// Only the file whose document time-stamp covers the signature and its DSS proves that
			// they existed before the revocation, so only it passes; the other two give
			// REVOKED_NO_POE.
			assertEquals(file == pdf || file == stampedFirst ? REVOKED_NO_POE : SUCCESS, r.getSubStatus());
		}
	}

	@Test
	public void exampleValidatesAPdf() throws Exception {
		// Writes the root certificate and both PDFs to a temporary directory, since the example is
		// run on file paths.
		File dir = java.nio.file.Files.createTempDirectory("pades").toFile();
		File root = new File(dir, "root.cer"), blank = new File(dir, "blank.pdf"), signed = new File(dir, "signed.pdf");
		java.nio.file.Files.write(root.toPath(), ROOT.getEncoded());
		java.nio.file.Files.write(blank.toPath(), blank());
		java.nio.file.Files.write(signed.toPath(), dss(signed(false)));
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Output is captured so the asserts can read it; the finally block restores stdout even if
		// the invoked main throws.
		System.setOut(new PrintStream(out, true));
		try {
			for (File pdf : new File[] {blank, signed}) {
				// The cast to Object passes the String array as main's single argument instead of
				// spreading it as the argument list.
				Class.forName("Validate").getMethod("main", String[].class).invoke(null, (Object) new String[] {pdf.getPath(), root.getPath()});
			}
		} finally {
			System.setOut(stdout);
		}
		// The newline in the expected text means the blank file's message is printed directly
		// before the signed file's first line.
		assertTrue(out.toString(), out.toString().contains("blank.pdf holds no signature.\nSignature 1, signing time"));
		assertTrue(out.toString(), out.toString().contains("Signature 1: TOTAL_PASSED / SUCCESS"));
	}
}
