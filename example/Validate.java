import iaik.esi.sva.ConfigurationAdapter;
import iaik.esi.sva.LibraryConfiguration;
import iaik.esi.sva.PolicyConfiguration;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.policies.Policy;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationReport;
import iaik.esi.sva.validation.X509CertValidation;
import iaik.pki.PKIProfile;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Validates a file against a trust anchor and prints the report tree.
 * <p>
 * Usage: Validate FILE TRUST_ANCHOR [CERT | FILE.crl | FILE.ocsp ...] [policykey=value ...]
 * <p>
 * FILE is a certificate (DER or PEM); further certificates, CRL and OCSP response files are
 * handed over as the supplied validation data. Policy keys are those of {@link PolicyConfiguration}.
 */
public class Validate {

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("Usage: Validate FILE TRUST_ANCHOR [CERT|FILE.crl|FILE.ocsp ...] [policykey=value ...]");
			System.exit(2);
		}
		Map<String, String> policy = new HashMap<String, String>();
		List<X509CRL> crls = new ArrayList<X509CRL>();
		List<OCSPResponse> ocsps = new ArrayList<OCSPResponse>();
		List<X509Certificate> certs = new ArrayList<X509Certificate>();
		for (int i = 2; i < args.length; i++) {
			if (args[i].contains("=")) {
				policy.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
			} else if (args[i].endsWith(".crl")) {
				crls.add(new X509CRL(new FileInputStream(args[i])));
			} else if (args[i].endsWith(".ocsp")) {
				ocsps.add(new OCSPResponse(Files.readAllBytes(Paths.get(args[i]))));
			} else {
				certs.add(new X509Certificate(new FileInputStream(args[i])));
			}
		}
		ConfigurationAdapter.instance().configure(new LibraryConfiguration(".", null, "true"),
				new PolicyConfiguration(policy.get(PolicyConfiguration.END_USER_CERT_GRACE), policy.get(PolicyConfiguration.CA_CERT_GRACE),
						policy.get(PolicyConfiguration.TIME_STAMP_DELAY), policy.get(PolicyConfiguration.FORBIDDEN_HASH_ALGS),
						policy.get(PolicyConfiguration.KEY_LENGTH_CONSTRAINTS), policy.get(PolicyConfiguration.CA_KEY_LENGTH_CONSTRAINTS),
						policy.get(PolicyConfiguration.TST_KEY_LENGTH_CONSTRAINTS), policy.get(PolicyConfiguration.MAX_REVOCATION_AGE),
						policy.get(PolicyConfiguration.TST_COHERENCE_TOLERANCE), policy.get(PolicyConfiguration.X509_CHAINING_MODEL),
						policy.get(PolicyConfiguration.INDICATION_MAPPING_PROPERTY), policy.get(PolicyConfiguration.KEY_USAGE)));
		PKIProfile profile = new PKIProfile(Collections.singleton(new X509Certificate(new FileInputStream(args[1]))));

		ValidationReport report = new ValidationReport("Certificate validation");
		ValidationData data = new ValidationData(new X509Certificate(new FileInputStream(args[0])));
		data.setPKIProfile(profile);
		data.setSuppliedCertificates(certs.toArray(new X509Certificate[0]));
		data.setSuppliedCRLs(crls.toArray(new X509CRL[0]));
		data.setSuppliedOCSPResponses(ocsps.toArray(new OCSPResponse[0]));
		X509CertValidation validation = new X509CertValidation();
		validation.setPolicy(new Policy());
		try {
			validation.validate(data, report);
		} catch (ValidationException e) {
			System.out.println("Validation refused: " + e.getMessage());
			return;
		}
		print(report, "");
	}

	private static void print(ValidationReport report, String indent) {
		System.out.println(indent + report.getName() + ": " + report.getStatus() + " / " + report.getSubStatus()
				+ (report.getMessage() != null ? " - " + report.getMessage() : "")
				+ (report.getAttachment() instanceof java.util.Date ? " [" + report.getAttachment() + "]" : ""));
		for (ValidationReport child : report.getReports()) {
			print(child, indent + "  ");
		}
	}
}
