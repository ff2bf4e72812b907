/*
 * Builds a small PKI and CAdES signatures with optional signing time, signing-certificate
 * attribute, and content, signature and archive time-stamps, all created at run time with Bouncy
 * Castle, then validates them through CAdESSignatureWrapper and ValidationFactory. Times are
 * offsets in hours from NOW via at, and REVOKED is revoked 24 hours back, so a signature made 49
 * hours back passes only with a proof of existence before that. conf replaces the whole library
 * and policy configuration, and setUp clears it before every test. Because ValidationFactory loads
 * the constraints when it creates a process, conf must run before validate.
 */
package iaik.ades.cades;

import static iaik.esi.sva.SVAConstants.SubStatus.*;
import static iaik.esi.sva.TestPKI.*;
import static org.junit.Assert.*;

import iaik.ades.TimeStamp;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.esi.sva.*;
import iaik.esi.sva.validation.*;
import iaik.pki.PKIProfile;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;

import java.io.*;
import java.security.*;
import java.util.*;

import org.bouncycastle.asn1.*;
import org.bouncycastle.asn1.cms.*;
import org.bouncycastle.asn1.ess.*;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.jcajce.*;
import org.bouncycastle.cms.*;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.junit.*;

/**
 * CAdES signatures built at run time, validated through the wrapper and ValidationFactory.
 */
public class CAdESTest {

	static final byte[] DATA = "Hello CAdES".getBytes();
	/**
	 * Cut to whole seconds so times read back from encoded tokens equal the at values, as the
	 * attachment assertions need.
	 */
	static final long NOW = System.currentTimeMillis() / 1000 * 1000;
	static final KeyPair CA = rsaKeys(11), SIG = rsaKeys(12), TSA = rsaKeys(13);
	static final X509Certificate ROOT = cert("CN=Root", CA, null, null, days(-30), days(365), true,
			KeyUsage.keyCertSign | KeyUsage.cRLSign, false, "SHA256withRSA");
	/**
	 * SIGNER and REVOKED share the key pair SIG, which is why sign always signs with SIG's private
	 * key; they differ only in the CRL.
	 */
	static final X509Certificate SIGNER = issue("CN=Signer", SIG, false), REVOKED = issue("CN=Revoked", SIG, false),
			TSA_CERT = issue("CN=TSA", TSA, true);
	/**
	 * This update one hour back, next update in ten days, REVOKED revoked 24 hours back.
	 */
	static final X509CRL CRL = crl(ROOT, CA.getPrivate(), at(-1), days(10),
			Collections.singletonMap(REVOKED.getSerialNumber(), at(-24)));

	static X509Certificate issue(String dn, KeyPair keys, boolean tsa) {
		return cert(dn, keys, ROOT, CA.getPrivate(), days(-20), days(300), false, KeyUsage.digitalSignature, tsa, "SHA256withRSA");
	}

	/** @return now + hours */
	static Date at(double hours) {
		// Example: at(-48) is NOW minus 172800000 milliseconds.
		return new Date(NOW + (long) (hours * 3600000));
	}

	static void conf(String delay, String hashAlgs) {
		conf(delay, hashAlgs, null, null);
	}

	static void conf(String delay, String hashAlgs, String keyLengths, String tstKeyLengths) {
		// Every value not passed is null, so each call drops the delay and constraints of the call
		// before.
		ConfigurationAdapter.instance().configure(new LibraryConfiguration(".", null, "true"), new PolicyConfiguration(
				null, null, delay, hashAlgs, keyLengths, null, tstKeyLengths, null, null, null, null, null));
	}

	/** @return the policy value that outdates SHA-1 from the date */
	static String sha1From(Date date) {
		// Formats in the default time zone with minute precision, so at(-24) gives the date and
		// time one day back.
		return "{sha1," + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(date) + "}";
	}

	@Before
	public void setUp() {
		conf(null, null);
	}

	/**
	 * Signs DATA (signingTime null: no signing-time attribute; alg SHA1: signing-certificate v1, else v2; ess false:
	 * none; cts: content time-stamp).
	 */
	static byte[] sign(X509Certificate cert, String alg, Date signingTime, boolean ess, byte[] cts, boolean attached)
			throws Exception {
		ASN1EncodableVector v = new ASN1EncodableVector();
		if (signingTime != null) {
			v.add(new Attribute(CMSAttributes.signingTime, new DERSet(new org.bouncycastle.asn1.x509.Time(signingTime))));
		}
		// The certificate hash uses the signature's digest algorithm, so SHA1 builds the first
		// version of the signing-certificate attribute.
		byte[] h = MessageDigest.getInstance(alg).digest(cert.getEncoded());
		if (ess) {
			v.add(alg.equals("SHA1") ? new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificate, new DERSet(new SigningCertificate(new ESSCertID(h))))
					: new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2, new DERSet(new SigningCertificateV2(new ESSCertIDv2(h)))));
		}
		if (cts != null) {
			v.add(new Attribute(PKCSObjectIdentifiers.id_aa_ets_contentTimestamp, new DERSet(ContentInfo.getInstance(cts))));
		}
		CMSSignedDataGenerator g = new CMSSignedDataGenerator();
		DefaultSignedAttributeTableGenerator attrs = new DefaultSignedAttributeTableGenerator(new AttributeTable(v));
		// Bouncy Castle's default generator adds a signing time by itself, so it has to be removed
		// again when none is wanted.
		g.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().setSignedAttributeGenerator(signingTime != null ? attrs
				: p -> attrs.getAttributes(p).remove(CMSAttributes.signingTime)).build(alg + "withRSA", SIG.getPrivate(), cert));
		g.addCertificates(new JcaCertStore(List.of(cert)));
		// The CRL goes into the signed data, so revocation data for the signer is available from
		// the CMS.
		g.addCRL(new X509CRLHolder(CRL.getEncoded()));
		return g.generate(new CMSProcessableByteArray(DATA), attached).getEncoded();
	}

	/** @return a time-stamp token over the data, carrying the TSA's CRL */
	static byte[] tst(byte[] data, Date genTime) throws Exception {
		return tst(data, genTime, "SHA256");
	}

	static byte[] tst(byte[] data, Date genTime, String alg) throws Exception {
		byte[] token = timeStampToken(TSA_CERT, TSA.getPrivate(), alg, MessageDigest.getInstance(alg).digest(data), genTime);
		// Replaces the token's certificates with TSA_CERT and its CRLs with CRL, so the token
		// carries its own revocation data.
		return CMSSignedData.replaceCertificatesAndCRLs(new CMSSignedData(token), new JcaCertStore(List.of(TSA_CERT)), null,
				new JcaCRLStore(List.of(CRL))).getEncoded();
	}

	/** @return the CMS with an unsigned attribute added to its (first) signer */
	static byte[] unsigned(byte[] cms, String type, ASN1Encodable value) throws Exception {
		CMSSignedData sd = new CMSSignedData(cms);
		SignerInformation si = sd.getSignerInfos().iterator().next();
		// A signer without unsigned attributes starts from an empty table; only the first signer
		// is changed.
		AttributeTable t = si.getUnsignedAttributes() == null ? new AttributeTable(new ASN1EncodableVector()) : si.getUnsignedAttributes();
		si = SignerInformation.replaceUnsignedAttributes(si, t.add(new ASN1ObjectIdentifier(type), value));
		return CMSSignedData.replaceSigners(sd, new SignerInformationStore(si)).getEncoded();
	}

	/** @return the CMS with a signature time-stamp at genTime */
	static byte[] stamped(byte[] cms, Date genTime) throws Exception {
		byte[] sig = new CMSSignedData(cms).getSignerInfos().iterator().next().getSignature();
		// The token covers the signature value of the first signer.
		return unsigned(cms, "1.2.840.113549.1.9.16.2.14", ContentInfo.getInstance(tst(sig, genTime)));
	}

	/** Builds the wrapper as a caller does: the signer's certificate from the CMS. */
	static CAdESSignatureWrapper wrap(byte[] cms, byte[] detached) throws Exception {
		SignedDataStream sds = new SignedDataStream(new ByteArrayInputStream(cms));
		if (detached != null) {
			// Detached content is only supplied here; without it the signed data has no content to
			// hash.
			sds.setInputStream(new ByteArrayInputStream(detached));
		}
		SignerInfo si = sds.getSignerInfos()[0];
		X509Certificate cert = null;
		for (X509Certificate c : sds.getX509Certificates()) {
			// Keeps the last certificate that matches the signer; if none matches, the wrapper
			// gets null.
			cert = si.isSignerCertificate(c) ? c : cert;
		}
		return new CAdESSignatureWrapper(sds, si, cert);
	}

	static ValidationReport validate(byte[] cms, byte[] detached, ValidationFactory.Validation v) throws Exception {
		ValidationData data = new ValidationData(wrap(cms, detached));
		// ROOT is the one certificate given to the PKI profile.
		data.setPKIProfile(new PKIProfile(List.of(ROOT)));
		ValidationReport r = new ValidationReport("x");
		// A new process per call, so it picks up the configuration current at this point.
		ValidationFactory.getValidation(v).validate(data, r);
		return r;
	}

	static ValidationReport check(SVAConstants.SubStatus expected, byte[] cms, byte[] detached, boolean withTime) throws Exception {
		ValidationReport r = validate(cms, detached, withTime ? ValidationFactory.Validation.WITH_TIME : ValidationFactory.Validation.BASIC);
		assertEquals(r.getMessage(), expected, r.getSubStatus());
		if (expected == SUCCESS) {
			assertEquals(SVAConstants.Status.TOTAL_PASSED, r.getStatus());
		}
		return r;
	}

	static byte[] replace(byte[] in, byte[] from, byte[] to) {
		String s = new String(in, java.nio.charset.StandardCharsets.ISO_8859_1);
		// ISO-8859-1 maps each byte to one char and back, so the replacement is byte-exact and
		// hits every occurrence; same-length texts such as Hello and Hallo keep the DER lengths
		// valid.
		return s.replace(new String(from, java.nio.charset.StandardCharsets.ISO_8859_1),
				new String(to, java.nio.charset.StandardCharsets.ISO_8859_1)).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	@Test
	public void basicValidation() throws Exception {
		byte[] attached = sign(SIGNER, "SHA256", at(-1), true, null, true);
		byte[] detached = sign(SIGNER, "SHA256", at(-1), true, null, false);
		check(SUCCESS, attached, null, false);
		check(SUCCESS, detached, DATA, false);
		check(SUCCESS, detached, DATA, true);
		// Detached without content cannot be checked at all, while wrong content fails the hash.
		check(SIGNED_DATA_NOT_FOUND, detached, null, false);
		check(HASH_FAILURE, detached, "Hallo CAdES".getBytes(), false);
		check(HASH_FAILURE, replace(attached, DATA, "Hallo CAdES".getBytes()), null, false);
		byte[] sig = new CMSSignedData(attached).getSignerInfos().iterator().next().getSignature(), bad = sig.clone();
		// Flips the lowest bit of the first signature byte, swapped in place of the real one.
		bad[0] ^= 1;
		check(SIG_CRYPTO_FAILURE, replace(attached, sig, bad), null, false);
		check(NO_SIGNING_CERTIFICATE_FOUND, sign(SIGNER, "SHA256", at(-1), false, null, true), null, false);
		conf(null, "{sha1,2000-01-01}");
		// SHA-1 outdated since 2000 makes the validation with time fail the cryptographic
		// constraints.
		check(CRYPTO_CONSTRAINTS_FAILURE_NO_POE, sign(SIGNER, "SHA1", at(-1), true, null, true), null, true);
	}

	@Test
	public void signatureTimeStamps() throws Exception {
		byte[] revoked = sign(REVOKED, "SHA256", at(-49), true, null, true);
		// Signed 49 hours back; without a time-stamp nothing proves it existed before the
		// revocation 24 hours back.
		check(REVOKED_NO_POE, revoked, null, true);
		// A time-stamp 48 hours back precedes the revocation, and its time becomes the report's
		// attachment.
		ValidationReport r = check(SUCCESS, stamped(revoked, at(-48)), null, true);
		assertEquals(at(-48), r.getAttachment());
		// Without a signing-time attribute the time-stamp alone suffices.
		check(SUCCESS, stamped(sign(REVOKED, "SHA256", null, true, null, true), at(-48)), null, true);
		// a time-stamp of an untrusted TSA leaves the trusted one to the TSA key length constraint
		X509Certificate untrusted = cert("CN=Other TSA", TSA, null, null, days(-20), days(300), false, KeyUsage.digitalSignature, true,
				"SHA256withRSA");
		byte[] token = timeStampToken(untrusted, TSA.getPrivate(), "SHA256", MessageDigest.getInstance("SHA256").digest(
				new CMSSignedData(revoked).getSignerInfos().iterator().next().getSignature()), at(-48));
		conf(null, null, null, "{rsa,4096,2020-01-01}");
		// With a 4096-bit RSA minimum for TSA keys, this stays REVOKED_NO_POE even with two tokens
		// from 48 hours back.
		check(REVOKED_NO_POE, unsigned(stamped(revoked, at(-48)), "1.2.840.113549.1.9.16.2.14", ContentInfo.getInstance(token)), null, true);
		conf(null, null);
		// A content time-stamp 47 hours back is later than the signature time-stamp 48 hours back.
		check(TIMESTAMP_ORDER_FAILURE, stamped(sign(SIGNER, "SHA256", at(-49), true, tst(DATA, at(-47)), true), at(-48)), null, true);
		conf("1", null);
		byte[] late = stamped(sign(SIGNER, "SHA256", at(-58), true, null, true), at(-48));
		// Ten hours lie between signing time and time-stamp: delay 1 rejects them, delay 24
		// accepts them.
		check(SIG_CONSTRAINTS_FAILURE, late, null, true);
		conf("24", null);
		check(SUCCESS, late, null, true);
	}

	/** @return hashes of the DER of each element (SHA256, the ATSHashIndex default) */
	static DERSequence hashes(ASN1Set set) throws Exception {
		ASN1EncodableVector v = new ASN1EncodableVector();
		// A null set gives an empty sequence.
		for (int i = 0; set != null && i < set.size(); i++) {
			v.add(new DEROctetString(MessageDigest.getInstance("SHA256").digest(set.getObjectAt(i).toASN1Primitive().getEncoded("DER"))));
		}
		return new DERSequence(v);
	}

	/** Adds an archive time-stamp v3 as EN 319 122-1 builds it (with an ATSHashIndex). */
	static byte[] archive(byte[] cms, Date genTime) throws Exception {
		return archive(cms, genTime, "SHA256");
	}

	static byte[] archive(byte[] cms, Date genTime, String alg) throws Exception {
		CMSSignedData sd = new CMSSignedData(cms);
		SignedData s = SignedData.getInstance(sd.toASN1Structure().getContent());
		org.bouncycastle.asn1.cms.SignerInfo si = sd.getSignerInfos().iterator().next().toASN1Structure();
		// Index of SHA-256 hashes of the certificates, CRLs and unsigned attributes as they are
		// now, whatever alg is, so a later archive call also covers this time-stamp.
		DERSequence index = new DERSequence(new ASN1Encodable[] {hashes(s.getCertificates()), hashes(s.getCRLs()),
				hashes(si.getUnauthenticatedAttributes())});
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(s.getEncapContentInfo().getContentType().getEncoded("DER"));
		// Hashes DATA itself, not the content in the CMS, so changing that content breaks the
		// imprint.
		b.write(MessageDigest.getInstance(alg).digest(DATA));
		for (ASN1Encodable f : new ASN1Encodable[] {si.getVersion(), si.getSID(), si.getDigestAlgorithm(),
				new DERTaggedObject(false, 0, si.getAuthenticatedAttributes()), si.getDigestEncryptionAlgorithm(), si.getEncryptedDigest()}) {
			b.write(f.toASN1Primitive().getEncoded("DER"));
		}
		b.write(index.getEncoded("DER"));
		// The index becomes an unsigned attribute of the token, and the token one of the signer.
		byte[] token = unsigned(tst(b.toByteArray(), genTime, alg), "0.4.0.1733.2.5", index);
		return unsigned(cms, "0.4.0.1733.2.4", ContentInfo.getInstance(token));
	}

	static boolean[] imprints(byte[] cms) throws Exception {
		CAdESTStamps ts = (CAdESTStamps) wrap(cms, null).getTimeStamps();
		List<Set<TimeStamp>> sets = List.of(ts.getContentTimeStamps(), ts.getSignatureTimeStamps(), ts.getArchiveTimeStamps());
		boolean[] result = new boolean[3];
		for (int i = 0; i < 3; i++) {
			// Each kind must hold exactly one time-stamp, made with SHA256.
			assertEquals(1, sets.get(i).size());
			result[i] = sets.get(i).iterator().next().isTimeStampValid();
			assertEquals("SHA256", sets.get(i).iterator().next().getSignatureAlgorithm());
		}
		return result;
	}

	@Test
	public void imprintRules() throws Exception {
		byte[] cms = archive(stamped(sign(SIGNER, "SHA256", at(-3), true, tst(DATA, at(-3)), true), at(-2)), at(-1));
		assertArrayEquals(new boolean[] {true, true, true}, imprints(cms));
		// content, signature time-stamp, archive time-stamp: the altered content breaks the first and the last
		assertArrayEquals(new boolean[] {false, true, false}, imprints(replace(cms, DATA, "Hallo CAdES".getBytes())));
		CMSSignedData sd = new CMSSignedData(cms);
		// Dropping the certificates changes the certificate hashes of the index, so only the
		// archive time-stamp fails.
		byte[] noCerts = CMSSignedData.replaceCertificatesAndCRLs(sd, new JcaCertStore(List.of()), null, sd.getCRLs()).getEncoded();
		assertArrayEquals(new boolean[] {true, true, false}, imprints(noCerts));
	}

	@Test
	public void longTermValidationThroughArchiveTimeStamps() throws Exception {
		byte[] revoked = sign(REVOKED, "SHA256", at(-49), true, null, true);
		ValidationFactory.Validation lt = ValidationFactory.Validation.LONG_TERM;
		assertEquals(REVOKED_NO_POE, validate(revoked, null, lt).getSubStatus());
		// Archived 48 hours back, before the revocation.
		byte[] archived = archive(revoked, at(-48));
		assertEquals(SVAConstants.Status.TOTAL_PASSED, validate(archived, null, lt).getStatus());
		// an archive time-stamp whose imprint no longer matches gives no proof of existence
		CMSSignedData sd = new CMSSignedData(archived);
		ValidationData data = new ValidationData(wrap(CMSSignedData.replaceCertificatesAndCRLs(sd, sd.getCertificates(), null,
				new JcaCRLStore(List.of())).getEncoded(), null));
		data.setPKIProfile(new PKIProfile(List.of(ROOT)));
		data.setSuppliedCRLs(new X509CRL[] {CRL});
		ValidationReport r = new ValidationReport("x");
		ValidationFactory.getValidation(lt).validate(data, r);
		assertEquals(REVOKED_NO_POE, r.getSubStatus());
		// SHA-1, outdated since yesterday, is accepted at the archive time-stamp's time
		conf(null, sha1From(at(-24)));
		byte[] sha1 = sign(SIGNER, "SHA1", at(-49), true, null, true);
		assertEquals(CRYPTO_CONSTRAINTS_FAILURE_NO_POE, validate(sha1, null, lt).getSubStatus());
		// The archive time-stamp 48 hours back predates SHA-1 being outdated 24 hours back.
		assertEquals(SVAConstants.Status.TOTAL_PASSED, validate(archive(sha1, at(-48)), null, lt).getStatus());
	}

	@Test
	public void timeSetOnTheProcessReachesEveryStep() throws Exception {
		byte[] revoked = sign(REVOKED, "SHA256", at(-49), true, null, true);
		for (ValidationFactory.Validation v : ValidationFactory.Validation.values()) {
			ValidationData data = new ValidationData(wrap(revoked, null));
			data.setPKIProfile(new PKIProfile(List.of(ROOT)));
			ValidationObject process = ValidationFactory.getValidation(v);
			// 30 hours back REVOKED was not yet revoked, so each process passes only if this time
			// reaches its child steps.
			process.setTimeStrategy(new iaik.esi.sva.util.SpecificTimeStrategy(at(-30)));
			ValidationReport r = new ValidationReport("x");
			process.validate(data, r);
			assertEquals(v + ": " + r.getMessage(), SUCCESS, r.getSubStatus());
		}
	}

	@Test
	public void timeStampTokenWithoutCRLsUsesThoseOfTheSignedData() throws Exception {
		byte[] revoked = sign(REVOKED, "SHA256", at(-49), true, null, true);
		byte[] sig = new CMSSignedData(revoked).getSignerInfos().iterator().next().getSignature();
		// Unlike tst, this token gets no CRL added, yet the signature passes with its time-stamp
		// time.
		byte[] token = timeStampToken(TSA_CERT, TSA.getPrivate(), "SHA256", MessageDigest.getInstance("SHA256").digest(sig), at(-48));
		assertEquals(at(-48), check(SUCCESS, unsigned(revoked, "1.2.840.113549.1.9.16.2.14", ContentInfo.getInstance(token)), null, true)
				.getAttachment());
	}

	@Test
	public void constraintsAtTheBestSignatureTime() throws Exception {
		byte[] sha1 = stamped(sign(SIGNER, "SHA1", at(-49), true, null, true), at(-48));
		conf(null, sha1From(at(-24)));
		// The signature time-stamp 48 hours back is the time at which SHA-1 is judged, before it
		// became outdated.
		check(SUCCESS, sha1, null, true);
		conf(null, sha1From(at(-24)), "{rsa,many,2020-01-01};{rsa,4096,2020-01-01}", null);
		// The added key length constraints make the same signature fail.
		check(CRYPTO_CONSTRAINTS_FAILURE_NO_POE, sha1, null, true);
	}

	@Test
	public void archiveTimeStampsRenewEachOtherNewestFirst() throws Exception {
		ValidationFactory.Validation lt = ValidationFactory.Validation.LONG_TERM;
		// a SHA-1 archive time-stamp renewed before SHA-1 became outdated still proves existence
		byte[] revoked = archive(archive(sign(REVOKED, "SHA256", at(-49), true, null, true), at(-48), "SHA1"), at(-12));
		conf(null, sha1From(at(-6)));
		ValidationReport r = validate(revoked, null, lt);
		assertEquals(r.getMessage(), SVAConstants.Status.TOTAL_PASSED, r.getStatus());
		// The POE reported is the inner, oldest time-stamp.
		assertEquals(at(-48), r.getAttachment());
		// once the newest archive time-stamp fails the TSA key length, the older ones are dropped too
		byte[] sha1 = archive(archive(sign(SIGNER, "SHA1", at(-49), true, null, true), at(-48)), at(-36));
		conf(null, sha1From(at(-24)), null, "{rsa,4096,2020-01-01}");
		// Without a usable newest archive time-stamp, no POE remains for the SHA-1 signature.
		assertEquals(CRYPTO_CONSTRAINTS_FAILURE_NO_POE, validate(sha1, null, lt).getSubStatus());
	}
}
