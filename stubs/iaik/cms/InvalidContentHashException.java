// Stand-in for the outside class iaik.cms.InvalidContentHashException: a CMSSignatureException.
package iaik.cms;

/**
 * Signals that the digest of the content differs from the message-digest attribute.
 */
public class InvalidContentHashException extends CMSSignatureException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the message
	 */
	public InvalidContentHashException(String message) {
		super(message);
	}
}
