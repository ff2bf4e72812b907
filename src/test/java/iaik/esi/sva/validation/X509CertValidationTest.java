/*
 * Exercises X509CertValidation end to end on a three-level chain built once in static fields: ROOT
 * as trust anchor, CA as the single supplied intermediate, and EE as the target. Each test first
 * writes policy settings into the global ConfigurationAdapter through configure, then runs
 * validate and checks the report's status and sub-status. Because that configuration is shared by
 * every test, a test that changes it must not rely on settings left by another test. CRLs are
 * built per call, so revocation, freshness and issuer cases can each be set up separately.
 */
package iaik.esi.sva.validation;

import static iaik.esi.sva.TestPKI.cert;
import static iaik.esi.sva.TestPKI.crl;
import static iaik.esi.sva.TestPKI.days;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import iaik.ades.AdESSignature;
import iaik.esi.sva.ConfigurationAdapter;
import iaik.esi.sva.LibraryConfiguration;
import iaik.esi.sva.PolicyConfiguration;
import iaik.esi.sva.SVAConstants.Status;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.TestPKI;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.policies.Policy;
import iaik.pki.PKIProfile;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;

import java.math.BigInteger;
import java.security.KeyPair;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.Test;

public class X509CertValidationTest {

	/**
	 * Key pair indexes 0 to 2 belong to this chain, and index 3 is used for certificates outside
	 * it.
	 */
	static final KeyPair ROOT_KEYS = TestPKI.rsaKeys(0), CA_KEYS = TestPKI.rsaKeys(1), EE_KEYS = TestPKI.rsaKeys(2);
	/**
	 * keyCertSign and cRLSign are BouncyCastle KeyUsage bit flags, so OR-ing them gives one mask
	 * carrying both usages.
	 */
	static final int CA_USAGE = KeyUsage.keyCertSign | KeyUsage.cRLSign;
	/**
	 * No issuer certificate or key is passed, and the validity window of days(-400) to days(400)
	 * encloses the CA's window of days(-300) to days(300).
	 */
	static final X509Certificate ROOT = cert("CN=Root,C=AT", ROOT_KEYS, null, null, days(-400), days(400), true, CA_USAGE, false, "SHA256withRSA");
	static final X509Certificate CA = ca(days(-300), days(300));
	static final X509Certificate EE = ee(CA, days(-10), days(100));

	/**
	 * Every CA made here has the same name and key, so CRLs from caCrl, which are signed with
	 * CA_KEYS as CA, also fit a CA built with other dates.
	 */
	static X509Certificate ca(Date from, Date to) {
		return cert("CN=CA,C=AT", CA_KEYS, ROOT, ROOT_KEYS.getPrivate(), from, to, true, CA_USAGE, false, "SHA256withRSA");
	}

	static X509Certificate ee(X509Certificate ca, Date from, Date to) {
		return cert("CN=Signer,C=AT", EE_KEYS, ca, CA_KEYS.getPrivate(), from, to, false, KeyUsage.digitalSignature, false, "SHA256withRSA");
	}

	static X509CRL caCrl(Map<BigInteger, Date> revoked) {
		return crl(CA, CA_KEYS.getPrivate(), days(-1), days(1), revoked);
	}

	static X509CRL rootCrl(Map<BigInteger, Date> revoked) {
		return crl(ROOT, ROOT_KEYS.getPrivate(), days(-1), days(1), revoked);
	}

	/**
	 * Only five of the twelve policy arguments are set and the rest stay null, so null for any
	 * parameter leaves that setting unset.
	 */
	static void configure(String endUserGrace, String maxAge, String chainingModel, String mapping, String keyUsage) {
		ConfigurationAdapter.instance().configure(new LibraryConfiguration(null, null, null), new PolicyConfiguration(endUserGrace,
				null, null, null, null, null, null, maxAge, null, chainingModel, mapping, keyUsage));
	}

	/**
	 * The trust anchor goes only into the PKI profile, and ca is the single supplied certificate.
	 * An empty crls array supplies no revocation data at all.
	 */
	static ValidationReport validate(X509Certificate target, X509Certificate ca, X509Certificate anchor, X509CRL... crls)
			throws ValidationException {
		ValidationData data = new ValidationData(target);
		data.setPKIProfile(new PKIProfile(Collections.singleton(anchor)));
		data.setSuppliedCertificates(new X509Certificate[] {ca});
		data.setSuppliedCRLs(crls);
		X509CertValidation validation = new X509CertValidation();
		validation.setPolicy(new Policy());
		ValidationReport report = new ValidationReport("test");
		validation.validate(data, report);
		return report;
	}

	static Map<BigInteger, Date> revoked(X509Certificate cert, Date when) {
		return Collections.singletonMap(cert.getSerialNumber(), when);
	}

	@Test
	public void goodCertificateSucceedsWithTheSignerLabelledAsUserCertificate() throws Exception {
		configure(null, null, null, null, null);
		ValidationReport report = validate(EE, CA, ROOT, caCrl(null), rootCrl(null));
		assertEquals(Status.SUCCESS, report.getStatus());
		assertEquals(SubStatus.SUCCESS, report.getSubStatus());
		// The report names its per-certificate results by position in the chain: Certificate0 is
		// the target and Certificate1 is its issuer.
		assertTrue(report.getSpecificResult("Certificate0").getAttachment().toString().contains("user-cert"));
		assertTrue(report.getSpecificResult("Certificate1").getAttachment().toString().contains("ca-cert"));
	}

	@Test
	public void revokedSignerAndRevokedCa() throws Exception {
		configure(null, null, null, null, null);
		Date when = days(-2);
		ValidationReport report = validate(EE, CA, ROOT, caCrl(revoked(EE, when)), rootCrl(null));
		assertEquals(Status.INDETERMINATE, report.getStatus());
		assertEquals(SubStatus.REVOKED_NO_POE, report.getSubStatus());
		// Only whole seconds are compared, so any millisecond part of when does not affect the
		// assertion.
		assertEquals(when.getTime() / 1000, ((Date) report.getSpecificResult("X509 Certificate Validation").getAttachment()).getTime() / 1000);
		// Here the EE entry is clean and CA is listed on the root's CRL instead, which moves the
		// sub-status to the CA variant.
		report = validate(EE, CA, ROOT, caCrl(null), rootCrl(revoked(CA, when)));
		assertEquals(SubStatus.REVOKED_CA_NO_POE, report.getSubStatus());
		// a revocation after the validation time does not revoke
		assertEquals(SubStatus.SUCCESS, validate(EE, CA, ROOT, caCrl(revoked(EE, days(1))), rootCrl(null)).getSubStatus());
	}

	@Test
	public void expiredSignerIsOutOfBounds() throws Exception {
		configure(null, null, null, null, null);
		X509Certificate expired = ee(CA, days(-10), days(-1));
		// The signer's validity ends at days(-1), which is before the validation time, while its
		// CA is still within its own window.
		assertEquals(SubStatus.OUT_OF_BOUNDS_NO_POE, validate(expired, CA, ROOT, caCrl(null), rootCrl(null)).getSubStatus());
	}

	@Test
	public void missingOrStaleRevocationDataGivesTryLater() throws Exception {
		configure(null, null, null, null, null);
		// With no CRLs supplied at all, the result is TRY_LATER rather than a failure.
		assertEquals(SubStatus.TRY_LATER, validate(EE, CA, ROOT).getSubStatus());
		// The next update of this CRL is days(-2), already in the past, so the report message is
		// expected to start with "Next update".
		X509CRL stale = crl(CA, CA_KEYS.getPrivate(), days(-3), days(-2), null);
		ValidationReport report = validate(EE, CA, ROOT, stale, rootCrl(null));
		assertEquals(SubStatus.TRY_LATER, report.getSubStatus());
		assertTrue(report.getMessage().startsWith("Next update"));
		// three days of grace past the next update make the same CRL fresh
		configure("259200", null, null, null, null);
		assertEquals(SubStatus.SUCCESS, validate(EE, CA, ROOT, stale, rootCrl(null)).getSubStatus());
		// a maximum age of one hour makes a CRL issued a day ago stale
		configure(null, "3600", null, null, null);
		// caCrl is issued at days(-1), about 86400 seconds ago, which exceeds the 3600-second
		// maximum age.
		assertEquals(SubStatus.TRY_LATER, validate(EE, CA, ROOT, caCrl(null), rootCrl(null)).getSubStatus());
	}

	@Test
	public void noChainWithoutTheAnchor() throws Exception {
		configure(null, null, null, null, null);
		// This anchor has its own key pair and issued none of the chain, so the path from EE
		// cannot end at it.
		X509Certificate other = cert("CN=Other,C=AT", TestPKI.rsaKeys(3), null, null, days(-1), days(1), true, CA_USAGE, false, "SHA256withRSA");
		assertEquals(SubStatus.NO_CERTIFICATE_CHAIN_FOUND, validate(EE, CA, other, caCrl(null), rootCrl(null)).getSubStatus());
		// a certificate that is no CA cannot issue
		X509Certificate nonCa = cert("CN=NonCA,C=AT", EE_KEYS, ROOT, ROOT_KEYS.getPrivate(), days(-10), days(100), false,
				KeyUsage.digitalSignature, false, "SHA256withRSA");
		// The leaf is signed with EE_KEYS, the key of nonCa, so the signature matches. The chain
		// is expected to fail only because nonCa is not a CA.
		X509Certificate leaf = cert("CN=Leaf,C=AT", TestPKI.rsaKeys(3), nonCa, EE_KEYS.getPrivate(), days(-1), days(1), false,
				KeyUsage.digitalSignature, false, "SHA256withRSA");
		assertEquals(SubStatus.NO_CERTIFICATE_CHAIN_FOUND, validate(leaf, nonCa, ROOT, rootCrl(null),
				crl(nonCa, EE_KEYS.getPrivate(), days(-1), days(1), null)).getSubStatus());
	}

	@Test
	public void keyUsageOfThePolicyIsEnforced() throws Exception {
		// EE carries only digitalSignature (bit 0). Its lack of nonRepudiation (bit 1) is expected
		// to raise a ValidationException rather than produce a sub-status.
		configure(null, null, null, null, "{1}");
		try {
			validate(EE, CA, ROOT, caCrl(null), rootCrl(null));
			fail("nonRepudiation required");
		} catch (ValidationException e) {
			assertTrue(e.getMessage().contains("Key usage"));
		}
		configure(null, null, null, null, "1,0");
		assertEquals(SubStatus.SUCCESS, validate(EE, CA, ROOT, caCrl(null), rootCrl(null)).getSubStatus());
		// a certificate without the extension is not restricted
		X509Certificate unrestricted = cert("CN=Signer,C=AT", EE_KEYS, CA, CA_KEYS.getPrivate(), days(-10), days(100), false, 0, false,
				"SHA256withRSA");
		assertEquals(SubStatus.SUCCESS, validate(unrestricted, CA, ROOT, caCrl(null), rootCrl(null)).getSubStatus());
		// the CA certificate lacks digitalSignature unless any key usage is allowed
		configure(null, null, null, null, null);
		try {
			// The CA certificate is the target here and is also supplied as its own issuer
			// candidate, and only the root's CRL is given.
			validate(CA, CA, ROOT, rootCrl(null));
			fail("digitalSignature required");
		} catch (ValidationException e) {
			assertTrue(e.getMessage().contains("Key usage"));
		}
		// This uses the shorter PolicyConfiguration form with "true" as its seventh argument,
		// after which the same CA target is expected to pass.
		ConfigurationAdapter.instance().configure(new LibraryConfiguration(null, null, null),
				new PolicyConfiguration(null, null, null, null, null, null, "true", null));
		assertEquals(SubStatus.SUCCESS, validate(CA, CA, ROOT, rootCrl(null)).getSubStatus());
	}

	@Test
	public void chainingModelDecidesForAnExpiredCa() throws Exception {
		// The CA expired at days(-1), but it was still valid at days(-30), when the EE certificate
		// was issued.
		X509Certificate expiredCa = ca(days(-300), days(-1));
		X509Certificate ee = ee(expiredCa, days(-30), days(100));
		configure(null, null, null, null, null);
		assertEquals(SubStatus.OUT_OF_BOUNDS_NO_POE, validate(ee, expiredCa, ROOT, caCrl(null), rootCrl(null)).getSubStatus());
		// With the "chain" model the same inputs succeed, where the default configuration gave
		// OUT_OF_BOUNDS_NO_POE.
		configure(null, null, "chain", null, null);
		assertEquals(SubStatus.SUCCESS, validate(ee, expiredCa, ROOT, caCrl(null), rootCrl(null)).getSubStatus());
	}

	@Test
	public void indicationMappingOverridesTheDefault() throws Exception {
		// The second pair names no real sub-status. The first pair must still take effect, and
		// validation must not throw.
		configure(null, null, null, "{REVOKED_NO_POE,INVALID};{BOGUS,INVALID}", null);
		ValidationReport report = validate(EE, CA, ROOT, caCrl(revoked(EE, days(-2))), rootCrl(null));
		assertEquals(SubStatus.REVOKED_NO_POE, report.getSubStatus());
		assertEquals(Status.INVALID, report.getStatus());
	}

	@Test
	public void unconfiguredLibraryDoesNotPass() throws Exception {
		// Clearing both configurations makes the validation report NOT_CONFIGURED instead of
		// throwing, even when the input holds a null signature.
		ConfigurationAdapter.instance().configure(null, null);
		ValidationReport report = new ValidationReport("test");
		// The cast picks the ValidationData constructor that takes an AdESSignature.
		ValidationFactory.getValidation(ValidationFactory.Validation.WITH_TIME).validate(new ValidationData((AdESSignature) null), report);
		assertEquals(Status.INDETERMINATE, report.getStatus());
		assertEquals(SubStatus.NOT_CONFIGURED, report.getSubStatus());
	}
}
