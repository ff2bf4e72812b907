/*
 * Wraps one CMS signer of a CAdES signature, together with its signer certificate, and answers the
 * validation steps of an AdESSignature. The constructor reads everything once: algorithm name, the
 * signed data's certificates and revocation data, the signing-time attribute, and the archive,
 * signature and content time-stamps. The check methods then work only on those stored values.
 * Library failures are mapped to validation exception types or to a false result.
 */
package iaik.ades.cades;

import iaik.ades.AdESForm;
import iaik.ades.AdESSignature;
import iaik.ades.AdESSignatureType;
import iaik.ades.BaseLineProfile;
import iaik.ades.CertificateValidationData;
import iaik.ades.TimeStamp;
import iaik.ades.TimeStamps;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.Attribute;
import iaik.asn1.structures.ChoiceOfTime;
import iaik.cms.CMSException;
import iaik.cms.CMSSignatureException;
import iaik.cms.InvalidContentHashException;
import iaik.cms.InvalidSignatureValueException;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.esi.sva.ConfigurationAdapter;
import iaik.esi.sva.PolicyConfiguration;
import iaik.esi.sva.exception.CryptoVerification.NoSignedObjectFoundException;
import iaik.esi.sva.exception.CryptoVerification.ObjectIntegrityCheckFailedException;
import iaik.esi.sva.exception.CryptoVerification.SignatureNotVerifiedException;
import iaik.esi.sva.exception.SignersCertId.DigestVerificationFailedException;
import iaik.esi.sva.exception.SignersCertId.IssuerSerialNotMatchingException;
import iaik.esi.sva.exception.SignersCertId.NoCertDigestIncludedException;
import iaik.esi.sva.exception.SignersCertId.NoIssuerSerialFoundException;
import iaik.esi.sva.exception.SignersCertId.NoSignerCertFoundException;
import iaik.pdf.asn1objects.ArchiveTimeStampv3;
import iaik.pdf.asn1objects.ContentTimeStamp;
import iaik.pdf.asn1objects.SignatureTimeStamp;
import iaik.pdf.cmscades.CmsCadesException;
import iaik.pdf.signature.DocumentTimestamp;
import iaik.pdf.signature.PdfSignatureException;
import iaik.smime.ess.ESSCertID;
import iaik.tsp.TimeStampToken;
import iaik.tsp.TspVerificationException;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class CAdESSignatureWrapper implements AdESSignature {
	
	private SignedDataStream signedData;
	private SignerInfo signerInfo;
	
	private X509Certificate signerCertificate;
	protected CertificateValidationData validationData_;
	private String signatureAlgorithm;
	/**
	 * Stays null when the signer has no signingTime attribute; the coherence check then skips its
	 * first comparison.
	 */
	protected Date signingTime_ = null;
	/**
	 * Must be a CAdESTStamps, because getContentTimeStamp casts to it.
	 */
	protected TimeStamps timeStamps_;
	
	/**
	 * Constructor. Wraps signature information.
	 * @param data
	 * @param info
	 * @param signerCertificate
	 * @throws CMSException
	 */
	public CAdESSignatureWrapper(SignedDataStream data, SignerInfo info, X509Certificate signerCertificate) 
			throws CMSException {
		this.signedData = data;
		this.signerInfo = info;
		this.signerCertificate = signerCertificate;
		this.signatureAlgorithm = info.getSignatureAlgorithm().getName();
		this.validationData_ = new CAdESCertificateValidationData(data);
		try {
			Attribute signingTimeAttribute = info.getSignedAttribute(ObjectID.signingTime);
			if (signingTimeAttribute != null) {
		        this.signingTime_ = new ChoiceOfTime(signingTimeAttribute.getValue()[0]).getDate();
			} else {
		        this.signingTime_ = null;
			}
			// Failures while decoding the signing time or extracting time-stamps become a
			// CMSException, so no half-built wrapper is returned.
			this.timeStamps_ = new CAdESTStamps(data, info);
		} catch (CodingException e) {
			throw new CMSException("Error while wrapping the signature");
		} catch (CmsCadesException e) {
			throw new CMSException("Error while wrapping the signature: " + e.getMessage());
		}
	}

	@Override
	public X509Certificate getSignerCertificate() {
		return this.signerCertificate;
	}

	@Override
	public CertificateValidationData getCertificateValidationData() {
		return this.validationData_;
	}

	@Override
	public Date getSigningTime() {
		return this.signingTime_;
	}

	@Override
	public String getSignatureAlgorithm() {
		return this.signatureAlgorithm;
	}

	@Override
	public AdESSignatureType getType() {
		return AdESSignatureType.CAdES;
	}

	@Override
	public AdESForm getForm() {
		return null;
	}

	@Override
	public BaseLineProfile getBaseLineProfile() {
		return null;
	}

	@Override
	public TimeStamps getTimeStamps() {
		return this.timeStamps_;
	}

	@Override
	public Object getSignature() {
		return signerInfo;
	}

	@Override
	public void doSignatureConsistencyValidation() throws NoSignerCertFoundException, NoCertDigestIncludedException,
			DigestVerificationFailedException, IssuerSerialNotMatchingException, NoIssuerSerialFoundException {
		// signer certificate validation
		ESSCertID signerCertId = findSignerCertId();
		try {
			// findSignerCertId has already matched the certificate digest; here the issuer and
			// serial of that same ESSCertID must also name the signer certificate. A
			// NoSuchAlgorithmException from identifiesCert ends the method without throwing.
			if (!signerCertId.identifiesCert(this.signerCertificate)) {
				throw new IssuerSerialNotMatchingException("IssuerSerial field does not match with signer Issuer and "
						+ "serial number of the certificate.");
			}
		} catch (NoSuchAlgorithmException e) {
		}
	}

	@Override
	public void doCryptographicVerification() throws NoSignedObjectFoundException, ObjectIntegrityCheckFailedException,
			SignatureNotVerifiedException {
		// explicit mode: content is not included in the signed data
		if (this.signedData.getMode() == SignedDataStream.EXPLICIT &&
				this.signedData.getInputStream() == null) {
			throw new NoSignedObjectFoundException("CAdES mode set to explicit but no signed data provided.");
		}
		// Content hash failures and signature value failures map to different validation
		// exceptions, so a caller can tell an integrity failure from a signature that does not
		// verify.
		try {
			this.signedData.verify(this.signerCertificate);
		} catch (InvalidContentHashException e) {
			throw new ObjectIntegrityCheckFailedException("Integrity check of signed data objects failed.");
		} catch (InvalidSignatureValueException e) {
			throw new SignatureNotVerifiedException("Signature does not verify");
		} catch (CMSSignatureException e) {
			throw new SignatureNotVerifiedException("Signature does not verify: " + e.getMessage());
		}
	}

	@Override
	public boolean doTimeStampSignatureValidation(TimeStamp timeStamp) {
		// The raw object may be one of four CAdES or PDF time-stamp types, and each gives its
		// TimeStampToken through its own method. Any decoding exception makes the result false.
		Object tst = timeStamp.getTimeStamp();
		TimeStampToken token = null;
		try {
			if (tst instanceof ContentTimeStamp) {
				token = ((ContentTimeStamp) tst).getTimeStampToken();
			} else if (tst instanceof SignatureTimeStamp) {
				token = ((SignatureTimeStamp) tst).getTimeStampToken();
			} else if (tst instanceof ArchiveTimeStampv3) {
				token = ((ArchiveTimeStampv3) tst).getTimeStampToken();
			} else if (tst instanceof DocumentTimestamp) {
				token = ((DocumentTimestamp) tst).getDocumentTimeStamp();
			}
		} catch (CmsCadesException e) {
			return false;
		} catch (PdfSignatureException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
		try {
			// The token is verified against the signature certificate stored in the TimeStamp
			// wrapper.
			token.verifyTimeStampToken(timeStamp.getSignatureCertificate());
			return true;
		} catch (TspVerificationException e) {
			return false;
		}
	}

	@Override
	public boolean doTimeStampHashValidation(TimeStamp timeStamp) {
		// Uses the flag fixed when the TimeStamp was built; no hash is recomputed here.
		return timeStamp.isTimeStampValid();
	}

	@Override
	public boolean doTimeStampCoherenceValidation(TimeStamp timeStamp) {
		// The policy tolerance is in seconds and is converted to milliseconds: a setting of 5
		// gives 5000.
		int tolerance = ConfigurationAdapter.instance().getInt(PolicyConfiguration.TST_COHERENCE_TOLERANCE) * 1000;
		try {
			// The check fails only when the signing time is later than the time-stamp by more than
			// the tolerance. Example: a signing time of 12:00:10 against a time-stamp of 12:00:00
			// gives 10000 ms, which is above 5000, so the result is false. An earlier signing time
			// always passes, and a null time on either side skips this step.
			if (this.signingTime_.getTime() - timeStamp.getSigningTime().getTime() > tolerance) {
				return false;
			}
		} catch (NullPointerException e) {
		}
		try {
			// Each content time-stamp's generation time must likewise not exceed the given
			// time-stamp's time by more than the tolerance. A token that cannot be read is
			// ignored, and a null set or time ends the loop with true.
			for (TimeStamp ts : getContentTimeStamp()) {
				TimeStampToken token = null;
				try {
					token = ((ContentTimeStamp) ts.getTimeStamp()).getTimeStampToken();
					if (token.getTSTInfo().getGenTime().getTime() - timeStamp.getSigningTime().getTime() > tolerance) {
						return false;
					}
				} catch (CmsCadesException e) {
				}
			}
		} catch (NullPointerException e) {
		}
		return true;
	}

	@Override
	public boolean doHashingAlgorithmConstraintCheck(String forbiddenAlgorithm) {
		try {
			// The implementation name is lower-cased before the substring test, so
			// forbiddenAlgorithm must be lower case. Example: "SHA-1" becomes "sha-1", which
			// contains "sha-1", so the result is false. An absent digest algorithm passes; an
			// unresolvable one fails.
			if (this.signerInfo.getDigestAlgorithm() == null ) {
				return true;
			} else if (!this.signerInfo.getDigestAlgorithm().getImplementationName().toLowerCase().contains(forbiddenAlgorithm)) {
				return true;
			} else {
				return false;
			}
		} catch (NoSuchAlgorithmException e) {
			return false;
		}
	}

	@Override
	public Set<TimeStamp> getContentTimeStamp() {
		// Throws ClassCastException if timeStamps_ holds another TimeStamps type.
		return ((CAdESTStamps)this.timeStamps_).getContentTimeStamps();
	}
	
	/**
	 * Collects the ESSCertIDs of both signing-certificate attribute versions and returns the first
	 * one whose hash equals the signer's fingerprint under that ID's own hash algorithm. The
	 * HashSet's iteration order decides which match comes first.
	 */
	private ESSCertID findSignerCertId() throws DigestVerificationFailedException, NoCertDigestIncludedException,
			NoSignerCertFoundException {
		X509Certificate signer = this.signerCertificate;
		if (signer == null) {
			throw new NoSignerCertFoundException("No signer certificate found");
		}
		Set<ESSCertID> certIds = new HashSet<ESSCertID>();
		try {
			// A NullPointerException or CMSException from either attribute only leaves its IDs
			// out, so the other version is still tried.
			certIds.addAll(Arrays.asList(this.signerInfo.getSigningCertificateAttribute().getESSCertIDs()));
		} catch (NullPointerException e) {
		} catch (CMSException e) {
		}
		try {
			certIds.addAll(Arrays.asList(this.signerInfo.getSigningCertificateV2Attribute().getESSCertIDs()));
		} catch (NullPointerException e) {
		} catch (CMSException e) {
		}
		for (ESSCertID certId : certIds) {
			try {
				if (Arrays.equals(signer.getFingerprint(certId.getHashAlgorithm().getImplementationName()), certId.getCertHash())) {
					return certId;
				}
			} catch (NoSuchAlgorithmException e) {
				// unsupported hash algorithm, try the next certificate id
			}
		}
		// Also reached when neither attribute yielded any ID.
		throw new DigestVerificationFailedException("Certificate digest could not be verified.");
	}

}
