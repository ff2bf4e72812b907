// Stand-in for the outside class iaik.pki.revocation.RevocationStatusUnknown: an undetermined revocation status.
package iaik.pki.revocation;

/**
 * The revocation status cannot be determined.
 */
public class RevocationStatusUnknown extends RevocationStatus {

	/**
	 * The reason, e.g. "ServiceUnavailable" or "CertificateOnHold".
	 */
	private final String unknownReason;

	/**
	 * @param unknownReason the reason
	 */
	public RevocationStatusUnknown(String unknownReason) {
		this.unknownReason = unknownReason;
	}

	/**
	 * @return "ServiceUnavailable" (no usable data), "CertificateOnHold" or "Unknown" (OCSP unknown)
	 */
	public String getUnknownReason() {
		return unknownReason;
	}

	@Override
	public String toString() {
		return "Revocation status unknown: " + unknownReason;
	}
}
