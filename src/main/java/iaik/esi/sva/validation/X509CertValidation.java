package iaik.esi.sva.validation;

import iaik.esi.sva.FileContainer;
import iaik.esi.sva.SVAConstants;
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
import iaik.x509.X509Certificate;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This validator checks the chain of X.509 certificates of the signer
 * certificate. It is called X.509 Certificate Validation in the validation
 * data flow.
 * <p>
 * The certificate chain, revocation information and validation result are
 * stored in the validation data. The certificates of the chain are added to
 * the report as nested ValidationReports named 'Certificate&lt;index&gt;'.
 */
public class X509CertValidation extends ValidationObject {

	/**
	 * Construct without arguments by passing only the validators name to super class.
	 */
	public X509CertValidation() {
		super("X509 Certificate Validation");
	}
	
	/**
	 * Checks if the given certificate is valid at the time given by the time strategy.
	 *
	 * @param validationData the object used to pass requested and return objects.
	 * @param report the validation result to be updated with the results.
	 *
	 */
	@Override
	public void validate(ValidationData validationData,
			ValidationReport report) throws ValidationException {
		// initialize the PKI module
		final PKIModule pkiModule;
		final TransactionId transactionId;
		
		// If the PKI module cannot be set up, validation ends with an exception.
		try {
			transactionId = X509Utils.initPkiModule("X509 Chain Validation");
			pkiModule = X509Utils.createPkiModule(this, validationData.getPKIProfile());
		} catch (PKIException e1) {
			throw new ValidationException(e1.getMessage());
		}
		
		final X509Certificate signingCert;
		// An explicitly supplied signer certificate takes precedence over the one in the AdES
		// signature.
		if (validationData.getSignerCert() != null) {
			// use the signer certificate if it is already supplied
			signingCert = validationData.getSignerCert();
		} else {
			// otherwise take the signer certificate of the AdES signature
			signingCert = validationData
					.getAdESSignature().getSignerCertificate();
		}
		// Without a signer certificate nothing is reported.
		if (signingCert == null) {
			return;
		}
		
		// validation time from the time strategy
		final Date validationTime = getTimeStrategy().getTime();
		
		final X509Certificate[] trustedCertificates;
		// get the certificates from the data to be verified
			final Set<X509Certificate> certificates = new HashSet<X509Certificate>();
			// The set drops duplicate supplied certificates before they are passed on as the
			// trusted certificates.
			X509Certificate[] suppliedCertificates = validationData
					.getSuppliedCertificates();
			if (suppliedCertificates != null) {
				certificates.addAll(Arrays.asList(suppliedCertificates));
			}
			
			// The set drops duplicate supplied certificates; their order is not kept, and the array is
			// empty rather than null when none were supplied.
			trustedCertificates = certificates.toArray(new X509Certificate[] {});
			
		// validate the certificate chain
		final ValidationResult validationResult;
		final ConstructionResult constructionResult;
		final ValidationReport certValReport = new ValidationReport(getName());
		
		// Key usage is checked before any chain work. A mismatch throws rather than setting a
		// report status.
		if(!isKeyUsageAllowed(signingCert))
		{
			throw new ValidationException("Key usage of end entity not valid!");
		}
		
		// next, we must validate the certificate chain
		final PKIResult pkiResult;
		// CRLs and OCSP responses are passed on as stored and may be null.
		try {
			pkiResult = pkiModule.validateCertificate(
					validationTime, signingCert, trustedCertificates,
					validationData.getSuppliedCRLs(),
					validationData.getSuppliedOCSPResponses(), getPolicy().getX509ValidationContext().isArchiveSignature(),
					null /* signature */, transactionId);
			// Only the first PKI result stored in validationData survives; see setPKIResult.
			validationData.setPKIResult(pkiResult);
		} catch (PKIException e) {
			throw new ValidationException(e.getMessage());
		}
		constructionResult = pkiResult.getConstructionResult();
		validationResult = pkiResult.getValidationResult();		
		// A missing construction result, or no chains together with no validation result, is
		// reported as NO_CERTIFICATE_CHAIN_FOUND. A validation result missing while chains exist
		// is an error instead.
		if ((constructionResult == null ) || (constructionResult.getChainsCount() == 0 && validationResult == null)) {
			ReportUtil.setStatus(new ValidationReport[] {certValReport, report},
			SVAConstants.SubStatus.NO_CERTIFICATE_CHAIN_FOUND);
			report.addReport(certValReport);
			return;
		} else if( validationResult == null) {
			// Chains were built but nothing was validated; this is treated as an error.
			throw new ValidationException("Error validating Certificate");
		} else {
			
			List<X509Certificate> chain = validationResult.getCertificateChain();
			validationData.setChain(chain);
			
				List<RevocationInfo> revocationInfos = validationResult.getRevocationInfoList();
				validationData.setRevocationInfos(revocationInfos);
				
				if (pkiResult.isCertificateValid()) {
					// Every source of every revocation entry must be fresh at the validation time.
					// The last argument is true for every certificate except the signer at chain
					// index 0. The first stale source ends validation with TRY_LATER and no chain
					// reports.
					for (RevocationInfo revInfo : revocationInfos) {
						for (RevocationSource source : revInfo.getRevocationSources()) {
							if (!RevocationFreshnessChecker.checkFreshness(source, revInfo.getCertificate(), getTimeStrategy()
									.getTime(), !revInfo.getCertificate().equals(chain.get(0)))) {
						        		ReportUtil.setStatus(new ValidationReport[] {certValReport, report},
						        				SVAConstants.SubStatus.TRY_LATER);
						        		ReportUtil.setMessage(new ValidationReport[] {certValReport, report},
											"Next update: " + source.getNextUpdate().toString());
						        		report.addReport(certValReport);
									return;
						        	}
						}
					}
					
					addChainReports(certValReport, chain);
					ReportUtil.setStatus(new ValidationReport[] {certValReport, report},
						SVAConstants.SubStatus.SUCCESS);
					report.addReport(certValReport);
					
				} else {
					
					// Relies on the PKI module returning a ValidationResultInvalid whenever the
					// certificate is not valid.
					ValidationResultInvalid resultInvalid = (ValidationResultInvalid)validationResult;

					validationData.setValidationResult(validationResult);
					validationData.setChain(chain);
					
					// Failure reasons are matched as exact strings. Any other reason fails the
					// chain constraints.
					if (resultInvalid.getFailedReason().equals("CERTIFICATE EXPIRED")) {
						    ReportUtil.setStatus(new ValidationReport[] {certValReport, report},
							SVAConstants.SubStatus.OUT_OF_BOUNDS_NO_POE);
						    ReportUtil.setMessage(new ValidationReport[] {certValReport, report},
							resultInvalid.getFailedReason());
						    report.addReport(certValReport);
						    
						    // The failure index counts from 1, so index - 1 addresses the chain
						    // list and index 1 is the signer, as the revocation branch below also
						    // assumes.
						    report.setAttachment(chain.get(resultInvalid.getIndex()-1).getNotAfter());
						    addChainReportsWithStatus(certValReport, chain, resultInvalid.getIndex()-1, SVAConstants.Status.INDETERMINATE, SVAConstants.SubStatus.OUT_OF_BOUNDS_NO_POE);
						    return;
					} else if (resultInvalid.getFailedReason().equals("CERTIFICATE NOT YET VALID")) {
							ReportUtil.setStatus(new ValidationReport[] {certValReport, report},
							    SVAConstants.SubStatus.OUT_OF_BOUNDS_NO_POE);
							ReportUtil.setMessage(new ValidationReport[] {certValReport, report},
								resultInvalid.getFailedReason());
							report.addReport(certValReport);
							
							report.setAttachment(chain.get(resultInvalid.getIndex()-1).getNotBefore());
							addChainReportsWithStatus(certValReport, chain, resultInvalid.getIndex()-1, SVAConstants.Status.INDETERMINATE, SVAConstants.SubStatus.OUT_OF_BOUNDS_NO_POE);
							return;
							
					} else if (resultInvalid.getFailedReason().equals("REVOCATION")) {
						// Revoked by default. An unknown status caused by an unavailable service
						// or a certificate on hold becomes TRY_LATER, since a later check may
						// succeed.
						// Unknown statuses with reasons other than the two below, and statuses of other
						// types, keep this default.
						SVAConstants.SubStatus subStatus = SVAConstants.SubStatus.REVOKED_NO_POE;
						
						if (resultInvalid.getCertificateStatus() instanceof RevocationStatusUnknown) {
							
							RevocationStatusUnknown rs = (RevocationStatusUnknown)resultInvalid.getCertificateStatus();
							if (rs.getUnknownReason().equals("ServiceUnavailable")) {
								subStatus = SVAConstants.SubStatus.TRY_LATER;
							} else if (rs.getUnknownReason().equals("CertificateOnHold")) {
								subStatus = SVAConstants.SubStatus.TRY_LATER;
							}
						} else if (resultInvalid.getCertificateStatus() instanceof RevocationStatusRevoked) {
							RevocationStatusRevoked rs = (RevocationStatusRevoked)resultInvalid.getCertificateStatus();
							// The revocation date is attached to both the nested and the outer
							// report.
							certValReport.setAttachment(rs.getRevocationDate());
							report.setAttachment(rs.getRevocationDate());
							// Index 1 is the signer; a revoked certificate higher in the chain is
							// a revoked CA.
							if (resultInvalid.getIndex() == 1) {
								subStatus = SVAConstants.SubStatus.REVOKED_NO_POE;
							} else {
								subStatus = SVAConstants.SubStatus.REVOKED_CA_NO_POE;
							}
						}
							ReportUtil.setStatus(new ValidationReport[] {certValReport, report},
								subStatus);
							ReportUtil.setMessage(new ValidationReport[] {certValReport, report},
								resultInvalid.getCertificateStatus().toString());
							report.addReport(certValReport);
							addChainReportsWithStatus(certValReport, chain, resultInvalid.getIndex()-1, SVAConstants.Status.INDETERMINATE, subStatus);
							return;
					} else {
						ReportUtil.setStatus(new ValidationReport[] {certValReport, report},
							SVAConstants.SubStatus.CHAIN_CONSTRAINTS_FAILURE);
						ReportUtil.setMessage(new ValidationReport[] {certValReport, report},
							resultInvalid.getFailedReason());
						report.addReport(certValReport);
					}
				}
		}

			
	}
	
	/**
	 * This method generates for each certificate in the certificate chain a ValidationReport,
	 * nested below the given ValidationReport starting with the last certificate of the chain.
	 * 
	 * @param certValReport
	 * @param chain
	 */
	private void addChainReports(ValidationReport certValReport,
			List<X509Certificate> chain) {
		addChainReportsWithStatus(certValReport, chain, -1, SVAConstants.Status.SUCCESS, SVAConstants.SubStatus.SUCCESS);
	}

	/**
	 * Appends the X.509 certificate chain to the validation report.
	 * @param certValReport the report to attach the chain.
	 * @param chain the certificate chain list.
	 * @param statusIndex the index of the invalid certificate.
	 * @param status the overall status.
	 * @param subStatus the substatus of the certificate at index.
	 */
	private void addChainReportsWithStatus(ValidationReport certValReport,
			List<X509Certificate> chain, int statusIndex, SVAConstants.Status status, SVAConstants.SubStatus subStatus) {
		ValidationReport parent = certValReport;
		// Walks from the last certificate down to index 0, nesting each report under the previous
		// one, so the signer's report ends up deepest.
		for (int i = chain.size()-1;i>=0;i--) {
			X509Certificate cert = chain.get(i);
			ValidationReport certReport = new ValidationReport("Certificate" + i);
			certReport.setMessage("Subject DN: " + cert.getSubjectDN());
			certReport.setLongText(cert.toString());
			// Index 0 is the signer (end entity) certificate; all others are CA certificates.
			certReport.setAttachment(new FileContainer(cert.getSubjectDN().getName()+".der", cert.toByteArray(), i==0?"application/x-x509-user-cert":"application/x-x509-ca-cert"));
			// A statusIndex of -1 matches no certificate, so the success path sets no
			// per-certificate status.
			// The index here is 0-based; callers pass getIndex() - 1.
			if (i == statusIndex) {
				ReportUtil.setStatus(new ValidationReport[] {certReport},
					subStatus);
			}
			parent.addReport(certReport);
			parent = certReport;
		}
	}
	
	/**
	 * Checks if one of the allowed usages in the signing certificate is specified.
	 * An all-false configuration rejects every certificate.
	 * 
	 * @param signingCert the signing certificate
	 * @return true if the key usage is allowed, false otherwise
	 */
	private boolean isKeyUsageAllowed(X509Certificate signingCert) {
		final boolean[] allowedUsages;
		allowedUsages = ConfigurationUtil.getKeyUsage();
		final boolean[] usages = signingCert.getKeyUsage();
		// A certificate without the key usage extension is not restricted.
		if (usages == null) {
			return true;
		}
		// Allowed if any usage enabled in the configuration is also set in the certificate. Only
		// positions within both arrays are compared.
		for (int i=0; i<allowedUsages.length && i<usages.length; i++) {
			if(allowedUsages[i] && usages[i])
			{
				return true;
			}
		}
		return false;
	}


}
