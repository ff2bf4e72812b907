package iaik.esi.sva;

import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.math.BigInteger;
import java.security.*;
import java.util.*;
import java.util.concurrent.atomic.AtomicLong;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.*;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.*;
import org.bouncycastle.cert.ocsp.*;
import org.bouncycastle.cert.ocsp.jcajce.JcaCertificateID;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.*;
import org.bouncycastle.operator.jcajce.*;
import org.bouncycastle.tsp.*;

/**
 * Builds test PKI data at run time with BouncyCastle: keys, certificates, CRLs, OCSP responses and
 * time-stamp tokens. No files, no network.
 */
public final class TestPKI {

	static {
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	private static final AtomicLong SERIAL = new AtomicLong(System.currentTimeMillis());
	private static final Map<Integer, KeyPair> CACHE = new HashMap<>();

	/** @return a new serial number, unique in this JVM */
	public static BigInteger serial() {
		return BigInteger.valueOf(SERIAL.incrementAndGet());
	}

	/** @return now + n days */
	public static Date days(int n) {
		return new Date(System.currentTimeMillis() + n * 86400000L);
	}

	/** @return a new key pair, e.g. ("RSA", 2048) or ("EC", 256) */
	public static KeyPair keys(String alg, int size) {
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance(alg);
			g.initialize(size);
			return g.generateKeyPair();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** @return a new RSA 2048 key pair; rsaKeys(slot) caches one per slot */
	public static KeyPair rsaKeys() {
		return keys("RSA", 2048);
	}

	public static synchronized KeyPair rsaKeys(int slot) {
		return CACHE.computeIfAbsent(slot, s -> rsaKeys());
	}

	/** @return SHA256withRSA or SHA256withECDSA, after the key */
	public static String sigAlg(PrivateKey key) {
		return key.getAlgorithm().equals("RSA") ? "SHA256withRSA" : "SHA256withECDSA";
	}

	/**
	 * Issues a certificate (subjectDN in RFC 2253; issuer null: self-signed, signed by issuerKey or else the
	 * subject's key; keyUsageBits: BC KeyUsage bits, 0 = no extension).
	 */
	public static X509Certificate cert(String subjectDN, KeyPair subjectKeys, X509Certificate issuer, PrivateKey issuerKey,
			Date notBefore, Date notAfter, boolean ca, int keyUsageBits, boolean timeStampingEku, String sigAlg) {
		try {
			X500Name subject = name(new X500Principal(subjectDN));
			PrivateKey signKey = issuerKey != null ? issuerKey : subjectKeys.getPrivate();
			X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer == null ? subject
					: name(issuer.getSubjectX500Principal()), serial(), notBefore, notAfter, subject, subjectKeys.getPublic());
			b.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
			if (keyUsageBits != 0) {
				b.addExtension(Extension.keyUsage, true, new KeyUsage(keyUsageBits));
			}
			if (timeStampingEku) {
				b.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
			}
			return new X509Certificate(b.build(signer(sigAlg, signKey)).getEncoded());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Issues a CRL listing the serials with their revocation dates (no reason code). */
	public static X509CRL crl(X509Certificate issuerCert, PrivateKey issuerKey, Date thisUpdate, Date nextUpdate,
			Map<BigInteger, Date> revoked) {
		return crl(issuerCert, issuerKey, thisUpdate, nextUpdate, revoked, 0);
	}

	/** Issues a CRL; reason: a BC CRLReason value (CRLReason.certificateHold, ...), 0 = none. */
	public static X509CRL crl(X509Certificate issuerCert, PrivateKey issuerKey, Date thisUpdate, Date nextUpdate,
			Map<BigInteger, Date> revoked, int reason) {
		try {
			X509v2CRLBuilder b = new X509v2CRLBuilder(name(issuerCert.getSubjectX500Principal()), thisUpdate);
			if (nextUpdate != null) {
				b.setNextUpdate(nextUpdate);
			}
			if (revoked != null) {
				revoked.forEach((s, d) -> b.addCRLEntry(s, d, reason));
			}
			b.addExtension(Extension.cRLNumber, false, new CRLNumber(serial()));
			return new X509CRL(b.build(signer(sigAlg(issuerKey), issuerKey)).getEncoded());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Issues an OCSP response for the target, good or revoked (key compromise) at revokedAtOrNull. */
	public static OCSPResponse ocsp(X509Certificate issuerCert, PrivateKey issuerKey, X509Certificate targetCert,
			Date thisUpdate, Date nextUpdate, Date revokedAtOrNull) {
		return ocsp(issuerCert, issuerKey, targetCert, thisUpdate, nextUpdate, revokedAtOrNull == null
				? CertificateStatus.GOOD : new RevokedStatus(revokedAtOrNull, CRLReason.keyCompromise));
	}

	/** Issues an OCSP response with the given status (GOOD, RevokedStatus, UnknownStatus), signed by the issuer. */
	public static OCSPResponse ocsp(X509Certificate issuerCert, PrivateKey issuerKey, X509Certificate targetCert,
			Date thisUpdate, Date nextUpdate, CertificateStatus status) {
		try {
			DigestCalculatorProvider dcp = new JcaDigestCalculatorProviderBuilder().build();
			BasicOCSPRespBuilder b = new BasicOCSPRespBuilder(new RespID(name(issuerCert.getSubjectX500Principal())));
			b.addResponse(new JcaCertificateID(dcp.get(CertificateID.HASH_SHA1), issuerCert, targetCert.getSerialNumber()),
					status, thisUpdate, nextUpdate);
			return new OCSPResponse(b.build(signer(sigAlg(issuerKey), issuerKey), null, thisUpdate));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** @return the CMS DER of an RFC 3161 token with the TSA cert; digest: imprint hash OID or name (SHA256) */
	public static byte[] timeStampToken(X509Certificate tsaCert, PrivateKey tsaKey, String digest, byte[] imprintDigest,
			Date genTime) {
		try {
			ASN1ObjectIdentifier oid = digest.matches("\\d+(\\.\\d+)+") ? new ASN1ObjectIdentifier(digest)
					: new DefaultDigestAlgorithmIdentifierFinder().find(digest).getAlgorithm();
			TimeStampTokenGenerator g = new TimeStampTokenGenerator(new JcaSimpleSignerInfoGeneratorBuilder().setProvider("BC")
					.build(sigAlg(tsaKey), tsaKey, tsaCert), new JcaDigestCalculatorProviderBuilder().build()
					.get(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256)), new ASN1ObjectIdentifier("1.2.3.4.1"));
			g.addCertificates(new JcaCertStore(Collections.singletonList(tsaCert)));
			TimeStampRequestGenerator rg = new TimeStampRequestGenerator();
			rg.setCertReq(true);
			return g.generate(rg.generate(oid, imprintDigest), serial(), genTime).getEncoded();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static X500Name name(X500Principal p) {
		return X500Name.getInstance(p.getEncoded());
	}

	private static ContentSigner signer(String sigAlg, PrivateKey key) throws OperatorCreationException {
		return new JcaContentSignerBuilder(sigAlg).setProvider("BC").build(key);
	}
}
