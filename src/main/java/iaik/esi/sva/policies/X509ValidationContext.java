package iaik.esi.sva.policies;

/**
 * Settings of the X.509 certificate validation within a policy.
 */
public class X509ValidationContext {

	private boolean archiveSignature = false;

	/**
	 * @return true if certificates are validated for an archived (long-term) signature
	 */
	public boolean isArchiveSignature() {
		return archiveSignature;
	}

	public void setArchiveSignature(boolean archiveSignature) {
		this.archiveSignature = archiveSignature;
	}
}
