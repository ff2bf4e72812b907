// Stand-in for the outside class iaik.pki.PKIModule: builds and validates chains with the JDK and BouncyCastle, offline.
package iaik.pki;

import iaik.logging.TransactionId;
import iaik.pki.pathconstruction.ConstructionResult;
import iaik.pki.pathvalidation.ValidationResult;
import iaik.pki.pathvalidation.ValidationResultInvalid;
import iaik.pki.revocation.RevocationStatus;
import iaik.pki.revocation.RevocationStatusRevoked;
import iaik.pki.revocation.RevocationStatusUnknown;
import iaik.pki.store.revocation.RevocationInfo;
import iaik.pki.store.revocation.RevocationSource;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.security.cert.CRLReason;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509CRLEntry;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Validates a certificate offline: builds the chain from the supplied certificates to a trust
 * anchor of the profile through CA certificates only, checks validity (shell or chain model) and
 * revocation from the supplied CRLs and OCSP responses only.
 */
public class PKIModule {

	/**
	 * Failure reasons.
	 */
	private static final String EXPIRED = "CERTIFICATE EXPIRED", NOT_YET_VALID = "CERTIFICATE NOT YET VALID",
			REVOCATION = "REVOCATION";

	/**
	 * The OID of the extended key usage id-kp-OCSPSigning.
	 */
	private static final String OCSP_SIGNING = "1.3.6.1.5.5.7.3.9";

	/**
	 * The trust anchors.
	 */
	private final List<java.security.cert.X509Certificate> anchors = new ArrayList<>();

	/**
	 * True for the chain model, false for the shell model.
	 */
	private final boolean chainModel;

	/**
	 * @param profile the profile with the trust anchors; null: no anchors, so no chain is found
	 * @param chainModel true for the chain model, false for the shell model
	 */
	public PKIModule(PKIProfile profile, boolean chainModel) {
		if (profile != null) {
			anchors.addAll(profile.getTrustAnchors());
		}
		this.chainModel = chainModel;
	}

	/**
	 * Validates a certificate at a given time.
	 *
	 * @param validationTime the validation time
	 * @param target the certificate to validate
	 * @param suppliedCerts further certificates to build the chain from (may be null)
	 * @param crls the CRLs to use (may be null)
	 * @param ocsps the OCSP responses to use (may be null)
	 * @param archiveMode not used
	 * @param signature not used
	 * @param tid not used
	 * @return the construction and validation result
	 * @throws PKIException if the time or target is missing or an anchor cannot be parsed
	 */
	public PKIResult validateCertificate(Date validationTime, X509Certificate target, X509Certificate[] suppliedCerts,
			X509CRL[] crls, OCSPResponse[] ocsps, boolean archiveMode, Object signature, TransactionId tid)
			throws PKIException {
		if (validationTime == null || target == null) {
			throw new PKIException("validation time and target certificate are required");
		}
		List<X509Certificate> trusted = new ArrayList<>();
		for (java.security.cert.X509Certificate a : anchors) {
			try {
				trusted.add(a instanceof X509Certificate ? (X509Certificate) a : new X509Certificate(a.getEncoded()));
			} catch (CertificateException e) {
				throw new PKIException("cannot read trust anchor: " + e.getMessage(), e);
			}
		}
		List<X509Certificate> pool = new ArrayList<>();
		if (suppliedCerts != null) {
			Collections.addAll(pool, suppliedCerts);
		}
		List<X509Certificate> chain = new ArrayList<>(Collections.singletonList(target));
		if (!extend(chain, trusted, pool)) {
			return new PKIResult(new ConstructionResult(0), null);
		}
		List<RevocationInfo> infos = new ArrayList<>();
		int last = chain.size() - 1;
		for (int i = 0; i <= last; i++) {
			X509Certificate cert = chain.get(i);
			// shell model: everything at the validation time; chain model: an issuer at its subject's issuance
			Date time = chainModel && i > 0 ? chain.get(i - 1).getNotBefore() : validationTime;
			String reason = null;
			try {
				cert.checkValidity(time);
			} catch (CertificateExpiredException e) {
				reason = EXPIRED;
			} catch (CertificateNotYetValidException e) {
				reason = NOT_YET_VALID;
			}
			if (reason != null) {
				return new PKIResult(new ConstructionResult(1), new ValidationResultInvalid(chain, infos, reason, i + 1, null));
			}
			if (i < last) {
				List<RevocationSource> sources = new ArrayList<>();
				RevocationStatus status = revocationStatus(cert, chain.get(i + 1), time, crls, ocsps, sources);
				infos.add(new RevocationInfo(cert, sources));
				if (status != null) {
					return new PKIResult(new ConstructionResult(1),
							new ValidationResultInvalid(chain, infos, REVOCATION, i + 1, status));
				}
			}
		}
		return new PKIResult(new ConstructionResult(1), new ValidationResult(chain, infos));
	}

	/**
	 * Extends a chain depth-first until it reaches a trust anchor.
	 *
	 * @return true if the chain now ends with a trust anchor
	 */
	private static boolean extend(List<X509Certificate> chain, List<X509Certificate> anchors, List<X509Certificate> pool) {
		X509Certificate last = chain.get(chain.size() - 1);
		if (anchors.contains(last)) {
			return true;
		}
		for (X509Certificate a : anchors) {
			if (!chain.contains(a) && issued(a, last)) {
				chain.add(a);
				return true;
			}
		}
		for (X509Certificate c : pool) {
			if (!chain.contains(c) && mayIssue(c, chain.size() - 1) && issued(c, last)) {
				chain.add(c);
				if (extend(chain, anchors, pool)) {
					return true;
				}
				chain.remove(chain.size() - 1);
			}
		}
		return false;
	}

	/**
	 * @return true if the certificate is a CA (basic constraints, key usage keyCertSign if present)
	 *         whose path length allows the given number of CA certificates below it
	 */
	private static boolean mayIssue(X509Certificate ca, int casBelow) {
		boolean[] ku = ca.getKeyUsage();
		return ca.getBasicConstraints() >= casBelow && (ku == null || ku[5]);
	}

	/**
	 * @return true if the subject's issuer name is the issuer's subject name and the issuer's key
	 *         verifies the subject's signature
	 */
	private static boolean issued(java.security.cert.X509Certificate issuer, java.security.cert.X509Certificate subject) {
		if (!subject.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())) {
			return false;
		}
		try {
			subject.verify(issuer.getPublicKey());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Determines a certificate's revocation status from the supplied data. A permanent revocation
	 * dated at or before the time wins; otherwise the most recent definite answer (good or on hold)
	 * decides, then an OCSP "unknown", then "ServiceUnavailable".
	 *
	 * @param sources receives the sources that gave the status
	 * @return null if not revoked, otherwise the status
	 */
	private static RevocationStatus revocationStatus(X509Certificate cert, X509Certificate issuer, Date time,
			X509CRL[] crls, OCSPResponse[] ocsps, List<RevocationSource> sources) {
		// each answer: source, status (null good, Unknown, Revoked)
		List<RevocationSource> srcs = new ArrayList<>();
		List<RevocationStatus> states = new ArrayList<>();
		for (X509CRL crl : crls == null ? new X509CRL[0] : crls) {
			if (crl == null || !crl.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())) {
				continue;
			}
			try {
				crl.verify(issuer.getPublicKey());
			} catch (Exception e) {
				continue;
			}
			X509CRLEntry entry = crl.getRevokedCertificate(cert.getSerialNumber());
			RevocationStatus st = null;
			if (entry != null && !entry.getRevocationDate().after(time)) {
				st = entry.getRevocationReason() == CRLReason.CERTIFICATE_HOLD ? new RevocationStatusUnknown("CertificateOnHold")
						: new RevocationStatusRevoked(entry.getRevocationDate());
			}
			srcs.add(new RevocationSource(crl.getThisUpdate(), crl.getNextUpdate()));
			states.add(st);
		}
		for (OCSPResponse ocsp : ocsps == null ? new OCSPResponse[0] : ocsps) {
			BasicOCSPResp basic = ocsp == null ? null : ocsp.getBasicResponse();
			if (basic == null || !ocspSignedFor(basic, issuer)) {
				continue;
			}
			try {
				X509CertificateHolder issuerHolder = new X509CertificateHolder(issuer.toByteArray());
				DigestCalculatorProvider digests = new JcaDigestCalculatorProviderBuilder().build();
				for (SingleResp single : basic.getResponses()) {
					if (!single.getCertID().getSerialNumber().equals(cert.getSerialNumber())
							|| !single.getCertID().matchesIssuer(issuerHolder, digests)) {
						continue;
					}
					CertificateStatus cs = single.getCertStatus();
					RevocationStatus st = null;
					if (cs instanceof RevokedStatus) {
						RevokedStatus rs = (RevokedStatus) cs;
						if (!rs.getRevocationTime().after(time)) {
							st = rs.hasRevocationReason() && rs.getRevocationReason() == org.bouncycastle.asn1.x509.CRLReason.certificateHold
									? new RevocationStatusUnknown("CertificateOnHold") : new RevocationStatusRevoked(rs.getRevocationTime());
						}
					} else if (cs != CertificateStatus.GOOD) {
						st = new RevocationStatusUnknown("Unknown");
					}
					srcs.add(new RevocationSource(single.getThisUpdate(), single.getNextUpdate()));
					states.add(st);
				}
			} catch (Exception e) {
				// unusable response
			}
		}
		int revoked = -1, definite = -1, unknown = -1;
		for (int i = 0; i < states.size(); i++) {
			RevocationStatus st = states.get(i);
			if (st instanceof RevocationStatusRevoked) {
				if (revoked < 0 || date(st).before(date(states.get(revoked)))) {
					revoked = i;
				}
			} else if (st == null || ((RevocationStatusUnknown) st).getUnknownReason().equals("CertificateOnHold")) {
				if (definite < 0 || srcs.get(i).getThisUpdate().after(srcs.get(definite).getThisUpdate())) {
					definite = i;
				}
			} else if (unknown < 0) {
				unknown = i;
			}
		}
		int chosen = revoked >= 0 ? revoked : definite >= 0 ? definite : unknown;
		if (chosen < 0) {
			return new RevocationStatusUnknown("ServiceUnavailable");
		}
		sources.add(srcs.get(chosen));
		return states.get(chosen);
	}

	/**
	 * @return the revocation date of a RevocationStatusRevoked
	 */
	private static Date date(RevocationStatus st) {
		return ((RevocationStatusRevoked) st).getRevocationDate();
	}

	/**
	 * @return true if the issuer's key, or an embedded OCSP signer certificate issued by the issuer,
	 *         verifies the response
	 */
	private static boolean ocspSignedFor(BasicOCSPResp basic, X509Certificate issuer) {
		try {
			if (basic.isSignatureValid(new JcaContentVerifierProviderBuilder().build(issuer.getPublicKey()))) {
				return true;
			}
		} catch (Exception e) {
			// try the embedded responder certificates
		}
		for (X509CertificateHolder h : basic.getCerts()) {
			try {
				X509Certificate responder = new X509Certificate(h.getEncoded());
				List<String> eku = responder.getExtendedKeyUsage();
				if (eku != null && eku.contains(OCSP_SIGNING) && issued(issuer, responder)
						&& basic.isSignatureValid(new JcaContentVerifierProviderBuilder().build(responder.getPublicKey()))) {
					return true;
				}
			} catch (Exception e) {
				// not this one
			}
		}
		return false;
	}
}
