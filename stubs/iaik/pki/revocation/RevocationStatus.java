// Stand-in for the outside class iaik.pki.revocation.RevocationStatus: the common base of the revocation states.
package iaik.pki.revocation;

/**
 * The revocation status of a certificate; toString() describes it for reports.
 */
public abstract class RevocationStatus {

	@Override
	public abstract String toString();
}
