// Stand-in for the outside class iaik.pki.store.revocation.RevocationSource: one CRL or OCSP response used for a status.
package iaik.pki.store.revocation;

import java.util.Date;

/**
 * A CRL or OCSP response that gave a certificate's revocation status, with its dates.
 */
public class RevocationSource {

	/**
	 * "CRL" or "OCSP".
	 */
	private final String type;

	/**
	 * The iaik.x509.X509CRL or iaik.x509.ocsp.OCSPResponse.
	 */
	private final Object source;

	/**
	 * The thisUpdate date.
	 */
	private final Date thisUpdate;

	/**
	 * The nextUpdate date, thisUpdate if absent.
	 */
	private final Date nextUpdate;

	/**
	 * @param type "CRL" or "OCSP"
	 * @param source the iaik.x509.X509CRL or iaik.x509.ocsp.OCSPResponse
	 * @param thisUpdate the CRL's or single response's thisUpdate
	 * @param nextUpdate its nextUpdate, or null
	 */
	public RevocationSource(String type, Object source, Date thisUpdate, Date nextUpdate) {
		this.type = type;
		this.source = source;
		this.thisUpdate = thisUpdate;
		this.nextUpdate = nextUpdate != null ? nextUpdate : thisUpdate;
	}

	/**
	 * @return "CRL" or "OCSP"
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return the thisUpdate date
	 */
	public Date getThisUpdate() {
		return thisUpdate;
	}

	/**
	 * @return the nextUpdate date; thisUpdate when the data has none (never null)
	 */
	public Date getNextUpdate() {
		return nextUpdate;
	}

	/**
	 * @return the iaik.x509.X509CRL or iaik.x509.ocsp.OCSPResponse
	 */
	public Object getSource() {
		return source;
	}

	@Override
	public String toString() {
		return type + " thisUpdate " + thisUpdate + ", nextUpdate " + nextUpdate;
	}
}
