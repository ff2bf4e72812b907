/*
 * Checks XAdES validation outcomes with signatures that XAdESFixture builds at run time. Each test
 * sets fields on a fixture, builds the XML, often alters it as text, and validates it under BASIC,
 * WITH_TIME or LONG_TERM, asserting the status or sub-status. The @Before method restores the base
 * path to the fixture's directory with no forbidden hash algorithms, because some tests
 * reconfigure both.
 */
package iaik.ades.xades;

import static iaik.esi.sva.SVAConstants.Status.TOTAL_PASSED;
import static iaik.esi.sva.SVAConstants.SubStatus.*;
import static iaik.esi.sva.TestPKI.days;
import static iaik.esi.sva.validation.ValidationFactory.Validation.BASIC;
import static iaik.esi.sva.validation.ValidationFactory.Validation.LONG_TERM;
import static iaik.esi.sva.validation.ValidationFactory.Validation.WITH_TIME;
import static org.junit.Assert.*;

import iaik.ades.TimeStamp;
import iaik.esi.sva.validation.ValidationReport;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

public class XAdESValidationTest {

	/**
	 * JUnit creates a test instance for every test method, so each test starts from a fixture with
	 * default settings.
	 */
	private final XAdESFixture fixture = new XAdESFixture();

	@Before
	public void configure() {
		XAdESFixture.configure(XAdESFixture.DIR, null);
	}

	@Test
	public void envelopedSignatureAndItsAlterations() throws Exception {
		String xml = fixture.build();
		assertEquals(TOTAL_PASSED, XAdESFixture.validate(xml, BASIC).getStatus());
		assertEquals(TOTAL_PASSED, XAdESFixture.validate(xml, WITH_TIME).getStatus());
		// Changing the enveloped text changes R1's digest, so the references no longer match.
		assertEquals(HASH_FAILURE, XAdESFixture.validate(xml.replace("hello", "hallo"), BASIC).getSubStatus());
		// 16 is the length of "<SignatureValue>", so value starts at the base64 signature;
		// overwriting its first eight characters keeps the references intact but breaks the RSA
		// check.
		String value = xml.substring(xml.indexOf("<SignatureValue>") + 16);
		assertEquals(SIG_CRYPTO_FAILURE, XAdESFixture.validate(xml.replace(value.substring(0, 8), "AAAAAAAA"), BASIC).getSubStatus());
	}

	@Test
	public void detachedSignatureThroughTheBasePath() throws Exception {
		fixture.detached = true;
		String xml = fixture.build();
		assertEquals(TOTAL_PASSED, XAdESFixture.validate(xml, WITH_TIME).getStatus());
		File elsewhere = new File(XAdESFixture.DIR, "elsewhere");
		elsewhere.mkdir();
		// The empty directory becomes the base path, so data.txt cannot be resolved.
		XAdESFixture.configure(elsewhere, null);
		assertEquals(SIGNED_DATA_NOT_FOUND, XAdESFixture.validate(xml, BASIC).getSubStatus());
	}

	@Test
	public void signingCertificateProperty() throws Exception {
		fixture.badCertDigest = true;
		assertEquals(NO_SIGNING_CERTIFICATE_FOUND, XAdESFixture.validate(fixture.build(), BASIC).getSubStatus());
		XAdESFixture other = new XAdESFixture();
		// Only the serial is wrong while CertDigest is right, so validation still passes and the
		// mismatch appears only in that specific result's message.
		other.issuerSerial = "12345";
		ValidationReport report = XAdESFixture.validate(other.build(), BASIC);
		assertEquals(TOTAL_PASSED, report.getStatus());
		assertTrue(report.getSpecificResult("Identification of the signers certificate").getMessage().contains("doesn't match"));
	}

	@Test
	public void signatureTimeStampGivesTheBestSignatureTime() throws Exception {
		// Truncated to whole seconds so it equals the token time read back from the report.
		Date tsTime = new Date(days(-3).getTime() / 1000 * 1000);
		fixture.signatureTs = tsTime;
		// Revocation at days(-2) falls after the time-stamp at days(-3), so the time-stamp proves
		// the signature existed while the certificate was still valid.
		fixture.revoked = days(-2);
		ValidationReport report = XAdESFixture.validate(fixture.build(), WITH_TIME);
		assertEquals(TOTAL_PASSED, report.getStatus());
		assertEquals(tsTime, report.getAttachment());
		XAdESFixture later = new XAdESFixture();
		later.signatureTs = tsTime;
		// The content time-stamp at days(-1) is later than the signature time-stamp at days(-3),
		// which is the order the validator rejects.
		later.allDataTs = days(-1);
		assertEquals(TIMESTAMP_ORDER_FAILURE, XAdESFixture.validate(later.build(), WITH_TIME).getSubStatus());
	}

	@Test
	public void forbiddenHashAlgorithm() throws Exception {
		XAdESFixture.configure(XAdESFixture.DIR, "{sha1,2000-01-01}");
		fixture.digest = javax.xml.crypto.dsig.DigestMethod.SHA1;
		assertEquals(CRYPTO_CONSTRAINTS_FAILURE_NO_POE, XAdESFixture.validate(fixture.build(), WITH_TIME).getSubStatus());
		// the signature's own algorithm counts, not the one its certificate was signed with
		XAdESFixture.configure(XAdESFixture.DIR, "{sha256,2000-01-01}");
		fixture.digest = javax.xml.crypto.dsig.DigestMethod.SHA512;
		// The signature itself now uses SHA-512, while TestPKI signed every certificate with
		// SHA256withRSA.
		fixture.signatureMethod = javax.xml.crypto.dsig.SignatureMethod.RSA_SHA512;
		assertEquals(TOTAL_PASSED, XAdESFixture.validate(fixture.build(), WITH_TIME).getStatus());
	}

	/**
	 * The imprints: an AllDataObjectsTimeStamp covers the referenced data after its transforms, a
	 * SignatureTimeStamp the canonical ds:SignatureValue, an ArchiveTimeStamp the references' data,
	 * SignedInfo, SignatureValue, KeyInfo and the unsigned properties before it (here CRLValues).
	 */
	@Test
	public void timeStampImprints() throws Exception {
		// Detached content lets the content time-stamps hash data.txt directly.
		fixture.detached = fixture.imprintCases = true;
		fixture.signatureTs = days(-3);
		fixture.allDataTs = days(-4);
		String xml = fixture.build();
		XAdESSignatureWrapper wrapper = wrapper(xml);
		XAdESTimeStamps stamps = (XAdESTimeStamps) wrapper.getTimeStamps();
		assertEquals(1, stamps.getArchiveTimeStamps().size());
		for (TimeStamp ts : wrapper.getContentTimeStamp()) assertTrue(wrapper.doTimeStampHashValidation(ts));
		assertTrue(wrapper.doTimeStampHashValidation(stamps.getSignatureTimeStamps().iterator().next()));
		TimeStamp archive = stamps.getArchiveTimeStamps().iterator().next();
		assertTrue(archive.isTimeStampValid() && wrapper.doTimeStampHashValidation(archive));
		assertEquals("SHA256", archive.getSignatureAlgorithm());

		// A space inside CRLValues changes only bytes that the archive time-stamp covers, so the
		// signature time-stamp still verifies and the archive one does not.
		wrapper = wrapper(xml.replace("<xades:CRLValues>", "<xades:CRLValues> "));
		stamps = (XAdESTimeStamps) wrapper.getTimeStamps();
		assertTrue(wrapper.doTimeStampHashValidation(stamps.getSignatureTimeStamps().iterator().next()));
		assertFalse(wrapper.doTimeStampHashValidation(stamps.getArchiveTimeStamps().iterator().next()));
	}

	@Test
	public void longTermValidationThroughTheArchiveTimeStamp() throws Exception {
		fixture.detached = true;
		// Six hours ago is later than the archive time-stamp's days(-1), and before the validation
		// time.
		fixture.revoked = new Date(System.currentTimeMillis() - 6 * 3600000L);
		assertEquals(REVOKED_NO_POE, XAdESFixture.validate(fixture.build(), LONG_TERM).getSubStatus());
		XAdESFixture archived = new XAdESFixture();
		archived.detached = archived.imprintCases = true;
		archived.revoked = fixture.revoked;
		String xml = archived.build();
		// The archive time-stamp, dated before the revocation, gives proof of existence for the
		// signature and its CRL, so LONG_TERM passes.
		assertEquals(TOTAL_PASSED, XAdESFixture.validate(xml, LONG_TERM).getStatus());
		// Breaking the archive imprint removes that proof, and the result falls back to
		// REVOKED_NO_POE.
		assertEquals(REVOKED_NO_POE, XAdESFixture.validate(xml.replace("<xades:CRLValues>", "<xades:CRLValues> "), LONG_TERM).getSubStatus());
	}

	/**
	 * Parses without validating, to inspect time-stamps directly.
	 */
	private static XAdESSignatureWrapper wrapper(String xml) throws Exception {
		return new XAdESSignatureWrapper(new ByteArrayInputStream(xml.getBytes("UTF-8")), null);
	}
}
