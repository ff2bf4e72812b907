// Stand-in for the outside class iaik.pki.revocation.RevocationStatusRevoked: a revoked certificate.
package iaik.pki.revocation;

import java.util.Date;

/**
 * The certificate is revoked.
 */
public class RevocationStatusRevoked extends RevocationStatus {

	/**
	 * The revocation date.
	 */
	private final Date revocationDate;

	/**
	 * @param revocationDate the revocation date
	 */
	public RevocationStatusRevoked(Date revocationDate) {
		this.revocationDate = revocationDate;
	}

	/**
	 * @return the revocation date (CRL entry revocationDate or OCSP revocationTime)
	 */
	public Date getRevocationDate() {
		return revocationDate;
	}

	@Override
	public String toString() {
		return "Certificate revoked at " + revocationDate;
	}
}
