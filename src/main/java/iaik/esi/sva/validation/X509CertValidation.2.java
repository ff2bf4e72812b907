package iaik.esi.sva.validation;

import iaik.esi.sva.FileContainer;
import iaik.esi.sva.SVAConstants.Status;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.util.ConfigurationUtil;
import iaik.esi.sva.util.ReportUtil;
import iaik.esi.sva.util.X509Utils;
import iaik.logging.TransactionId;
import iaik.pki.PKIException;
import iaik.pki.PKIModule;
import iaik.pki.PKIResult;
import iaik.pki.pathconstruction.ConstructionResult;
import iaik.pki.pathvalidation.ValidationResult;
import iaik.pki.pathvalidation.ValidationResultInvalid;
import iaik.pki.revocation.RevocationStatusRevoked;
import iaik.pki.revocation.RevocationStatusUnknown;
import iaik.pki.store.revocation.RevocationInfo;
import iaik.pki.store.revocation.RevocationSource;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Checks if the given certificate is valid at the time given by the time strategy.
 *
 */
public class X509CertValidation extends ValidationObject {

	/**
	 * Creates a new instance of this class.
	 */
    public X509CertValidation() {
    	super("X509 Certificate Validation");
    }

	/**
	 * Checks if the given certificate is valid at the time given by the time strategy.
	 *
	 * @param vd the object used to pass requested and return objects.
	 * @param vr the validation result to be updated with the results.
	 *
	 */
    @Override
    public void validate(ValidationData vd, ValidationReport vr)
			throws ValidationException {

    	X509Certificate cert = null;
		PKIModule pkiModule = null;
		TransactionId tid = null;

		try{

			// If the PKI module cannot be set up, the method returns without adding any report to
			// vr.
			tid = X509Utils.initPkiModule("X509 Chain Validation");
			pkiModule = X509Utils.createPkiModule(this, vd.getPKIProfile());

		}catch (PKIException e) {
			return;
		}

    	// A stored signer certificate takes precedence over the one in the signature; if none is
    	// stored, an AdES signature must be present.
    	if (vd.getSignerCert() != null)
    		cert = vd.getSignerCert();
    	else
    		cert = vd.getAdESSignature().getSignerCertificate();

    	if (cert == null)
    		return;

		Date validationDate = getTimeStrategy().getTime();

		// The set drops duplicate supplied certificates; their order is not kept, and the array is
		// empty rather than null when none were supplied.
		Set<X509Certificate> suppliedCerts = new HashSet<X509Certificate>();
		X509Certificate[] certs = vd.getSuppliedCertificates();
		X509CRL[] crls = null;
		OCSPResponse[] ocspResponses = null;

		if (certs != null) {
			suppliedCerts.addAll(Arrays.asList(certs));
		}

		certs = suppliedCerts.toArray(new X509Certificate[0]);
		// CRLs and OCSP responses are passed on as stored and may be null.
		crls = vd.getSuppliedCRLs();
		ocspResponses = vd.getSuppliedOCSPResponses();

        ValidationReport certReport = new ValidationReport(this.getName());

		// Key usage is checked before path validation, so a mismatch throws without producing a
		// report.
		if (!hasMatchingKeyUsage(cert))
			throw new ValidationException("Key usage of end entity not valid!");

		PKIResult result = null;

		try {
			result = pkiModule.validateCertificate(
							validationDate,
							cert,
							certs,
							crls,
							ocspResponses,
							getPolicy().getX509ValidationContext().isArchiveSignature(),
							null,
							tid
						);
			// Only the first PKI result stored in vd survives; see setPKIResult.
			vd.setPKIResult(result);
		}catch(PKIException e) {
			throw new ValidationException(e.getMessage());
		}

		ConstructionResult cr = result.getConstructionResult();
		ValidationResult vResult = result.getValidationResult();

		// No chain and no validation result is reported as a status rather than an exception, and
		// vd keeps no chain.
		if ((cr == null) ||
				(cr.getChainsCount() == 0 && vResult==null))
		{

			ReportUtil.setStatus(new ValidationReport[] { certReport, vr },
					SubStatus.NO_CERTIFICATE_CHAIN_FOUND);
			vr.addReport(certReport);

			return;
		}

		// Chains were built but nothing was validated; this is treated as an error.
		if (vResult == null)
			throw new ValidationException("Error validating Certificate");

		List<X509Certificate> chain = vResult.getCertificateChain();

		vd.setChain(chain);

		vd.setRevocationInfos(vResult.getRevocationInfoList());

		if(result.isCertificateValid())
		{
			List<RevocationInfo> revInfos = result.getValidationResult().getRevocationInfoList();

			for (RevocationInfo revInfo : revInfos)
			{
				for (RevocationSource revSource : (Collection<RevocationSource>) (Collection) revInfo.getRevocationSources())
				{
					// The last flag is true for every certificate except chain.get(0), the end
					// entity. The first stale source ends validation with TRY_LATER, and no chain
					// report is appended.
					if (!RevocationFreshnessChecker.checkFreshness(revSource,
							revInfo.getCertificate(),
							getTimeStrategy().getTime(),
							!(revInfo.getCertificate().equals(chain.get(0)))))
					{
						ReportUtil.setStatus(new ValidationReport[] { certReport, vr },
								SubStatus.TRY_LATER);
						ReportUtil.setMessage(new ValidationReport[] { certReport, vr },
								"Next update: " + revSource.getNextUpdate().toString());
						vr.addReport(certReport);
						return;
					}
				}
			}

			appendChainReport(certReport, chain);

			ReportUtil.setStatus(new ValidationReport[] { certReport, vr },
					SubStatus.SUCCESS);
			vr.addReport(certReport);

		}else{

			// Any result that is not valid is assumed to be a ValidationResultInvalid.
			ValidationResultInvalid result2 = (ValidationResultInvalid) vResult;

			vd.setValidationResult(vResult);
			vd.setChain(chain);

        	// getIndex() counts from 1, so index - 1 is the position in chain, e.g. index 1
        	// selects chain.get(0). Failure reasons not matched below only update vd and add no
        	// report.
        	if (result2.getFailedReason().equals("CERTIFICATE EXPIRED")) {

        		ReportUtil.setStatus(new ValidationReport[] { certReport, vr },
						SubStatus.OUT_OF_BOUNDS_NO_POE);
        		ReportUtil.setMessage(new ValidationReport[] { certReport, vr },
						result2.getFailedReason());

        		vr.addReport(certReport);
        		vr.setAttachment(chain.get(result2.getIndex() - 1).getNotAfter());

        		appendChainReportAt(certReport,
        				chain,
        				result2.getIndex() - 1,
        				Status.INDETERMINATE,
        				SubStatus.OUT_OF_BOUNDS_NO_POE);

		    } else if(result2.getFailedReason().equals("CERTIFICATE NOT YET VALID")) {

        		ReportUtil.setStatus(new ValidationReport[] { certReport, vr },
						SubStatus.OUT_OF_BOUNDS_NO_POE);
        		ReportUtil.setMessage(new ValidationReport[] { certReport, vr },
						result2.getFailedReason());
        		vr.addReport(certReport);
        		vr.setAttachment(chain.get(result2.getIndex() - 1).getNotBefore());

        		appendChainReportAt(certReport,
        				chain,
        				result2.getIndex() - 1,
        				Status.INDETERMINATE,
        				SubStatus.OUT_OF_BOUNDS_NO_POE);

		    } else if(result2.getFailedReason().equals("REVOCATION")) {

		    	// Unknown statuses with reasons other than the two below, and statuses of other
		    	// types, keep this default.
		    	SubStatus revStatus = SubStatus.REVOKED_NO_POE;

		    	if(result2.getCertificateStatus() instanceof RevocationStatusUnknown)
		    	{

		    		RevocationStatusUnknown statusUnknown =
	    				(RevocationStatusUnknown)result2.getCertificateStatus();

		    		if (statusUnknown.getUnknownReason().equals("ServiceUnavailable"))
		    			revStatus = SubStatus.TRY_LATER;

		    		else if (statusUnknown.getUnknownReason().equals("CertificateOnHold"))
		    			revStatus = SubStatus.TRY_LATER;

		    	}else if(result2.getCertificateStatus() instanceof RevocationStatusRevoked){

		    		RevocationStatusRevoked statusRevoked =
	    				(RevocationStatusRevoked)result2.getCertificateStatus();

		    		certReport.setAttachment(statusRevoked.getRevocationDate());
		    		vr.setAttachment(statusRevoked.getRevocationDate());

		    		// An index other than 1 means a certificate above the end entity was revoked.
		    		if(result2.getIndex() != 1)
		    			revStatus = SubStatus.REVOKED_CA_NO_POE;
		    	}

	    		ReportUtil.setStatus(new ValidationReport[] { certReport, vr }, revStatus);
        		ReportUtil.setMessage(new ValidationReport[] { certReport, vr }, result2.getCertificateStatus().toString());
	    		vr.addReport(certReport);

	    		appendChainReportAt(certReport,
        				chain,
        				result2.getIndex() - 1,
        				Status.INDETERMINATE,
        				revStatus);
		    }
		}
    }

    /**
     * Appends the X.509 certificate chain to the validation report.
     * @param report the report to attach chain.
     * @param chain the certificate chain list.
     */
    private void appendChainReport(ValidationReport report, List<X509Certificate> chain)
    {
    	// Index -1 matches no position, so no certificate sub-report gets its own status.
    	appendChainReportAt(report, chain, -1, Status.SUCCESS, SubStatus.SUCCESS);
    }

    /**
     * Appends the X.509 certificate chain to the validation report.
     * @param report the report to attach the chain.
     * @param chain the certificate chain list.
     * @param index the index of the invalid certificate.
     * @param status the overall status.
     * @param subStatus the substatus of the certificate at index.
     */
    private void appendChainReportAt(
    		ValidationReport report,
    		List<X509Certificate> chain,
    		int index,
    		Status status,
    		SubStatus subStatus)
    {
    	X509Certificate cert;
    	ValidationReport subReport;
    	ValidationReport lastReport = report;

    	// Walks from the last certificate to the first, nesting each report inside the previous
    	// one. For example, 3 certificates give Certificate2 > Certificate1 > Certificate0.
    	for (int i = chain.size() - 1; i >= 0; --i)
    	{
    		cert = chain.get(i);

    		subReport = new ValidationReport("Certificate" + i);
    		subReport.setMessage("Subject DN: " + cert.getSubjectDN());
    		subReport.setLongText(cert.toString());
    		subReport.setAttachment(new FileContainer(cert.getSubjectDN().getName() + ".der",
    				cert.toByteArray(),
    				i == 1
    					? "application/x-x509-user-cert"
    					: "application/x-x509-ca-cert"));

    		// The index here is 0-based; callers pass getIndex() - 1.
    		if(i == index)
    			ReportUtil.setStatus(new ValidationReport[] { subReport }, subStatus);

    		lastReport.addReport(subReport);
    		lastReport = subReport;
    	}
    }

    /**
     * True if at least one usage bit allowed by the configuration is also set in the certificate.
     * An all-false configuration rejects every certificate.
     */
    private boolean hasMatchingKeyUsage(X509Certificate cert)
    {
    	boolean[] allowedKeyUsage = ConfigurationUtil.getKeyUsage();
    	boolean[] certKeyUsage = cert.getKeyUsage();

    	for (int i = 0; i < allowedKeyUsage.length; i++)
    		if (allowedKeyUsage[i] && certKeyUsage[i])
    			return true;

    	return false;
    }
}
