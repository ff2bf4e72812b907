// Stand-in for the outside class iaik.pki.pathvalidation.ValidationResultInvalid: a failed chain validation.
package iaik.pki.pathvalidation;

import iaik.pki.revocation.RevocationStatus;
import iaik.pki.store.revocation.RevocationInfo;
import iaik.x509.X509Certificate;

import java.util.List;

/**
 * The result of a failed chain validation: reason, failing certificate and revocation status.
 */
public class ValidationResultInvalid extends ValidationResult {

	/**
	 * The failure reason, e.g. "CERTIFICATE EXPIRED".
	 */
	private final String failedReason;

	/**
	 * The 1-based chain position of the failing certificate.
	 */
	private final int index;

	/**
	 * The revocation status, null for other failures.
	 */
	private final RevocationStatus status;

	/**
	 * @param chain the chain, target first, trust anchor last
	 * @param revocationInfos the revocation information gathered
	 * @param failedReason the failure reason
	 * @param index the 1-based chain position of the failing certificate (1 = target)
	 * @param status the revocation status, or null
	 */
	public ValidationResultInvalid(List<X509Certificate> chain, List<RevocationInfo> revocationInfos,
			String failedReason, int index, RevocationStatus status) {
		super(chain, revocationInfos);
		this.failedReason = failedReason;
		this.index = index;
		this.status = status;
	}

	/**
	 * @return "CERTIFICATE EXPIRED", "CERTIFICATE NOT YET VALID", "REVOCATION" or another reason
	 */
	public String getFailedReason() {
		return failedReason;
	}

	/**
	 * @return the 1-based chain position of the failing certificate (1 = target)
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * @return the revocation status for a "REVOCATION" failure, otherwise null
	 */
	public RevocationStatus getCertificateStatus() {
		return status;
	}
}
