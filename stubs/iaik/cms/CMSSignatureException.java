// Stand-in for the outside class iaik.cms.CMSSignatureException: a CMSException.
package iaik.cms;

/**
 * Signals that a signature cannot be verified, e.g. no signer matches the certificate.
 */
public class CMSSignatureException extends CMSException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the message
	 */
	public CMSSignatureException(String message) {
		super(message);
	}
}
