/*
 * Turns the validation data and archive time-stamps of an AdES signature into lookup maps and
 * proofs of existence. The two build methods index CRLs and OCSP responses in hash maps, so
 * entries that share a key replace each other and the one iterated last wins.
 * extractPOEFromArchive sorts the caller's time-stamp list in place, validates the time-stamps at
 * one fixed time, and records proofs of existence for each trusted one. Those proofs cover the
 * signature, its certificates, CRLs and OCSP responses, plus one archive entry describing the
 * time-stamp itself.
 */
package iaik.ades.util;

import iaik.ades.AdESSignature;
import iaik.ades.CertificateValidationData;
import iaik.ades.POEFormatImpl;
import iaik.ades.POEType;
import iaik.ades.TimeStamp;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.util.SpecificTimeStrategy;
import iaik.esi.sva.validation.POEContainer;
import iaik.esi.sva.validation.TSTValidation;
import iaik.esi.sva.validation.TSTValidationReport;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationFactory;
import iaik.esi.sva.validation.ValidationReport;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;
import iaik.x509.ocsp.ReqCert;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

/**
 * Helpers for the validation data and time-stamps of AdES signatures.
 */
public final class AdESUtil {

	private AdESUtil() {
	}

	/**
	 * @return the CRLs keyed by issuer name and this update, so that equal CRLs collapse
	 */
	public static Map<String, X509CRL> buildCRLRevocationData(Collection<? extends X509CRL> crls) {
		Map<String, X509CRL> result = new HashMap<String, X509CRL>();
		for (X509CRL crl : crls) {
			if (crl != null) {
				// The key is the issuer name in RFC 2253 form, "|", then thisUpdate in
				// milliseconds, so two CRLs of one issuer with the same thisUpdate keep only the
				// later one. Null entries are skipped, but a null collection throws
				// NullPointerException in the loop.
				result.put(crl.getIssuerX500Principal().getName(X500Principal.RFC2253) + "|" + crl.getThisUpdate().getTime(), crl);
			}
		}
		return result;
	}

	/**
	 * @return the OCSP responses keyed by the certificates they are about
	 */
	public static Map<ReqCert, OCSPResponse> buildOCSPRevocationData(Collection<? extends OCSPResponse> responses) {
		Map<ReqCert, OCSPResponse> result = new HashMap<ReqCert, OCSPResponse>();
		for (OCSPResponse response : responses) {
			if (response != null) {
				// One response can answer for several certificates, so it is stored once under
				// each ReqCert it names; a later response naming the same ReqCert replaces the
				// earlier one.
				for (ReqCert reqCert : response.getReqCerts()) {
					result.put(reqCert, response);
				}
			}
		}
		return result;
	}

	/**
	 * Validates the archive time-stamps at the given time, newest first, and returns the proofs
	 * of existence that the trusted ones give for the signature and its validation data.
	 */
	public static POEContainer extractPOEFromArchive(Date validationTime, ValidationData validationData,
			List<TimeStamp> archiveTimeStamps, ValidationReport validationReport) {
		POEContainer container = new POEContainer();
		// With no archive time-stamps nothing is validated and no sub-report is added to the
		// caller's report.
		if (archiveTimeStamps.isEmpty()) return container;
		// The sort changes the caller's list, newest first: signing times 10 and 20 end up ordered
		// 20, 10.
		Collections.sort(archiveTimeStamps, new Comparator<TimeStamp>() {
			@Override
			public int compare(TimeStamp a, TimeStamp b) {
				return b.getSigningTime().compareTo(a.getSigningTime());
			}
		});

		TSTValidationReport tsValidationReport = new TSTValidationReport("Archive Timestamp extraction/validation");
		tsValidationReport.addCandidateTimeStamps(archiveTimeStamps);
		TSTValidation tsVal = (TSTValidation) ValidationFactory.getValidation(ValidationFactory.InternalValidation.TST);
		// Every time-stamp is judged at the given validation time rather than the current time.
		tsVal.setTimeStrategy(new SpecificTimeStrategy(validationTime));
		tsVal.enableDeleteSubsequent();
		try {
			tsVal.validate(validationData, tsValidationReport);
		} catch (ValidationException e) {
			// On failure a fresh empty container is returned and the time-stamp report is not
			// attached to the caller's report.
			return new POEContainer();
		}
		validationReport.addReport(tsValidationReport);

		AdESSignature signature = validationData.getAdESSignature();
		CertificateValidationData covered = signature.getCertificateValidationData();
		// Each trusted time-stamp adds its own entries, so the signature and every covered item
		// get one proof per trusted time-stamp, each at that time-stamp's signing time.
		for (TimeStamp ts : tsValidationReport.getTrustedTimeStamps()) {
			Date poeTime = ts.getSigningTime();
			container.addPOE(signature, poeTime);
			for (X509Certificate cert : covered.getCertificateData()) {
				container.addPOE(cert, poeTime);
			}
			for (X509CRL crl : covered.getRevocationData().getCrlData()) {
				container.addPOE(crl, poeTime);
			}
			for (OCSPResponse ocsp : covered.getRevocationData().getOcspData()) {
				container.addPOE(ocsp, poeTime);
			}
			// Records the time-stamp as an archive proof, carrying its algorithm, TSA certificate
			// and the TSA's certificates and revocation data.
			container.addPOE(new POEFormatImpl(poeTime, ts.getSignatureAlgorithm(), POEType.ARCHIVE, ts.getSignatureCertificate(),
					ts.getSignatureCertificateValidationData().getCertificateData(), ts.getSignatureCertificateValidationData().getRevocationData()));
		}
		return container;
	}
}
