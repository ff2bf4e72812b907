// Stand-in for the outside class iaik.pki.store.revocation.RevocationSource: one CRL or OCSP response used for a status.
package iaik.pki.store.revocation;

import java.util.Date;

/**
 * The dates of a CRL or OCSP response that gave a certificate's revocation status.
 */
public class RevocationSource {

	/**
	 * The thisUpdate date.
	 */
	private final Date thisUpdate;

	/**
	 * The nextUpdate date, thisUpdate if absent.
	 */
	private final Date nextUpdate;

	/**
	 * @param thisUpdate the CRL's or single response's thisUpdate
	 * @param nextUpdate its nextUpdate, or null
	 */
	public RevocationSource(Date thisUpdate, Date nextUpdate) {
		this.thisUpdate = thisUpdate;
		this.nextUpdate = nextUpdate != null ? nextUpdate : thisUpdate;
	}

	/**
	 * @return the thisUpdate date
	 */
	public Date getThisUpdate() {
		return thisUpdate;
	}

	/**
	 * @return the nextUpdate date, or thisUpdate if the data has none
	 */
	public Date getNextUpdate() {
		return nextUpdate;
	}
}
