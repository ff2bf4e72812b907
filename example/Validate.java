/*
 * Command-line entry point that sorts the arguments after the first two into policy settings,
 * CRLs, OCSP responses, extra certificates and one detached content, configures the library from
 * them, and builds a PKI profile whose only certificate is the trust anchor named by the second
 * argument. The first file's extension then picks the input kind: XML yields one XAdES signature,
 * .p7s or .p7m one CAdES signature per SignerInfo, PDF one PAdES signature per approval signature,
 * and any other name is parsed as a certificate. Each object goes through validate, which attaches
 * the profile and the supplied data, runs the validation and prints the report tree recursively
 * through print.
 */
import iaik.ades.AdESSignature;
import iaik.ades.cades.CAdESSignatureWrapper;
import iaik.ades.pades.PAdESSignatureWrapper;
import iaik.ades.xades.XAdESSignatureWrapper;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.esi.sva.ConfigurationAdapter;
import iaik.esi.sva.LibraryConfiguration;
import iaik.esi.sva.PolicyConfiguration;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.policies.Policy;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationFactory;
import iaik.esi.sva.validation.ValidationObject;
import iaik.esi.sva.validation.ValidationReport;
import iaik.esi.sva.validation.X509CertValidation;
import iaik.pdf.signature.ApprovalSignature;
import iaik.pdf.signature.PdfSignatureReader;
import iaik.pki.PKIProfile;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Validates a file against a trust anchor and prints the report tree.
 * <p>
 * Usage: Validate FILE TRUST_ANCHOR [CERT | FILE.crl | FILE.ocsp | CONTENT ...] [policykey=value ...]
 * <p>
 * FILE is a certificate (DER or PEM), a CMS signature (.p7s, .p7m), an XML signature (.xml) or
 * a PDF (.pdf). Further certificates (.cer, .crt, .der, .pem), CRL (.crl) and OCSP response
 * (.ocsp) files are handed over as supplied validation data; another file is the detached
 * content of a CMS signature. Signatures run the long-term validation. Policy keys are those of
 * {@link PolicyConfiguration}.
 */
public class Validate {

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("Usage: Validate FILE TRUST_ANCHOR [CERT|FILE.crl|FILE.ocsp|CONTENT ...] [policykey=value ...]");
			System.exit(2);
		}
		// Policy keys missing from this map reach PolicyConfiguration as null; a key given twice
		// keeps its last value.
		Map<String, String> policy = new HashMap<String, String>();
		List<X509CRL> crls = new ArrayList<X509CRL>();
		List<OCSPResponse> ocsps = new ArrayList<OCSPResponse>();
		List<X509Certificate> certs = new ArrayList<X509Certificate>();
		byte[] content = null;
		// Each argument takes the first test it matches, so one containing '=' is always a policy
		// setting even if it ends in .crl; an unmatched file replaces any earlier content, so only
		// the last one counts.
		for (int i = 2; i < args.length; i++) {
			if (args[i].contains("=")) {
				// Splits at the first '=', so "a=b=c" yields key a and value b=c.
				policy.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
			} else if (args[i].endsWith(".crl")) {
				crls.add(new X509CRL(new FileInputStream(args[i])));
			} else if (args[i].endsWith(".ocsp")) {
				ocsps.add(new OCSPResponse(Files.readAllBytes(Paths.get(args[i]))));
			} else if (args[i].matches(".*\\.(cer|crt|der|pem)")) {
				certs.add(new X509Certificate(new FileInputStream(args[i])));
			} else {
				content = Files.readAllBytes(Paths.get(args[i]));
			}
		}
		// The absolute form is needed so that getParent gives the file's directory, which
		// LibraryConfiguration receives as its first argument.
		File file = new File(args[0]).getAbsoluteFile();
		// Resolves the schema on the classpath to a file path; new File(URI) accepts only a file:
		// URI, and a missing resource fails here before anything is validated.
		String schema = new File(Validate.class.getResource("/xades/signature.xsd").toURI()).getPath();
		ConfigurationAdapter.instance().configure(new LibraryConfiguration(file.getParent(), schema, "true"),
				new PolicyConfiguration(policy.get(PolicyConfiguration.END_USER_CERT_GRACE), policy.get(PolicyConfiguration.CA_CERT_GRACE),
						policy.get(PolicyConfiguration.TIME_STAMP_DELAY), policy.get(PolicyConfiguration.FORBIDDEN_HASH_ALGS),
						policy.get(PolicyConfiguration.KEY_LENGTH_CONSTRAINTS), policy.get(PolicyConfiguration.CA_KEY_LENGTH_CONSTRAINTS),
						policy.get(PolicyConfiguration.TST_KEY_LENGTH_CONSTRAINTS), policy.get(PolicyConfiguration.MAX_REVOCATION_AGE),
						policy.get(PolicyConfiguration.TST_COHERENCE_TOLERANCE), policy.get(PolicyConfiguration.X509_CHAINING_MODEL),
						policy.get(PolicyConfiguration.INDICATION_MAPPING_PROPERTY), policy.get(PolicyConfiguration.KEY_USAGE)));
		// the digests that XML signatures ask the provider "IAIK" for
		Security.addProvider(new iaik.security.provider.IAIK());
		// Every validation below shares this profile and its single trust anchor.
		PKIProfile profile = new PKIProfile(Collections.singleton(new X509Certificate(new FileInputStream(args[1]))));
		byte[] bytes = Files.readAllBytes(file.toPath());

		List<AdESSignature> signatures = new ArrayList<AdESSignature>();
		if (file.getName().endsWith(".xml")) {
			signatures.add(new XAdESSignatureWrapper(new ByteArrayInputStream(bytes), null));
		} else if (file.getName().matches(".*\\.p7[sm]")) {
			SignedDataStream cms = new SignedDataStream(new ByteArrayInputStream(bytes));
			// Supplies the detached content as the signed data; without it a detached signature
			// has no content to verify against.
			if (content != null) {
				cms.setInputStream(new ByteArrayInputStream(content));
			}
			for (SignerInfo info : cms.getSignerInfos()) {
				// signer returns null when no embedded certificate matches, and the wrapper is
				// built with that null.
				signatures.add(new CAdESSignatureWrapper(cms, info, signer(cms, info)));
			}
		} else if (file.getName().endsWith(".pdf")) {
			PdfSignatureReader reader = new PdfSignatureReader(bytes);
			for (ApprovalSignature signature : reader.getApprovalSignatures()) {
				SignedDataStream cms = signature.getSignedDataStream();
				signatures.add(new PAdESSignatureWrapper(signature, cms, signature.getSignerInfo(),
						signer(cms, signature.getSignerInfo()), reader.getLTVParameters(), reader.getDocumentTimestamps(signature)));
			}
			// Only the PDF branch reports an empty result; a CMS file without SignerInfos prints
			// nothing at all.
			if (signatures.isEmpty()) {
				System.out.println(file.getName() + " holds no signature.");
			}
		} else {
			// Certificates use a default Policy and the certificate validation, not the long-term
			// process used for signatures.
			ValidationData data = new ValidationData(new X509Certificate(bytes));
			X509CertValidation validation = new X509CertValidation();
			validation.setPolicy(new Policy());
			validate(validation, data, profile, certs, crls, ocsps, "Certificate validation");
		}
		// Numbering starts at 1 and labels both the printed header and the root of that
		// signature's report.
		for (int i = 0; i < signatures.size(); i++) {
			System.out.println("Signature " + (i + 1) + ", signing time " + signatures.get(i).getSigningTime());
			validate(ValidationFactory.getValidation(ValidationFactory.Validation.LONG_TERM), new ValidationData(signatures.get(i)),
					profile, certs, crls, ocsps, "Signature " + (i + 1));
		}
	}

	/**
	 * @return the certificate of the signer in the CMS, or null
	 */
	private static X509Certificate signer(SignedDataStream cms, SignerInfo info) {
		// The first matching certificate wins; null when the CMS carries no certificate of this
		// signer.
		for (X509Certificate cert : cms.getX509Certificates()) {
			if (info.isSignerCertificate(cert)) {
				return cert;
			}
		}
		return null;
	}

	private static void validate(ValidationObject validation, ValidationData data, PKIProfile profile, List<X509Certificate> certs,
			List<X509CRL> crls, List<OCSPResponse> ocsps, String name) {
		// Each setter merges the command-line data with what the data object already holds instead
		// of replacing it.
		data.setPKIProfile(profile);
		data.setSuppliedCertificates(join(data.getSuppliedCertificates(), certs, new X509Certificate[0]));
		data.setSuppliedCRLs(join(data.getSuppliedCRLs(), crls, new X509CRL[0]));
		data.setSuppliedOCSPResponses(join(data.getSuppliedOCSPResponses(), ocsps, new OCSPResponse[0]));
		ValidationReport report = new ValidationReport(name);
		try {
			validation.validate(data, report);
		} catch (ValidationException e) {
			System.out.println(name + " refused: " + e.getMessage());
			return;
		}
		print(report, "");
	}

	/**
	 * Command-line items come first, then the already-supplied ones, with duplicates kept; the
	 * empty array only fixes the element type, e.g. two given CRLs and a null supplied array give
	 * an X509CRL[2].
	 */
	private static <T> T[] join(T[] supplied, List<T> given, T[] type) {
		List<T> all = new ArrayList<T>(given);
		if (supplied != null) {
			all.addAll(Arrays.asList(supplied));
		}
		return all.toArray(type);
	}

	private static void print(ValidationReport report, String indent) {
		// The message is appended only when non-null, the attachment only when it is a Date.
		System.out.println(indent + report.getName() + ": " + report.getStatus() + " / " + report.getSubStatus()
				+ (report.getMessage() != null ? " - " + report.getMessage() : "")
				+ (report.getAttachment() instanceof java.util.Date ? " [" + report.getAttachment() + "]" : ""));
		// Each level indents its children by two more spaces, so a report at depth d starts with
		// 2d spaces.
		for (ValidationReport child : report.getReports()) {
			print(child, indent + "  ");
		}
	}
}
