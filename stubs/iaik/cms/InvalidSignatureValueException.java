// Stand-in for the outside class iaik.cms.InvalidSignatureValueException: a CMSSignatureException.
package iaik.cms;

/**
 * Signals that the signature value does not verify with the signer's public key.
 */
public class InvalidSignatureValueException extends CMSSignatureException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the message
	 */
	public InvalidSignatureValueException(String message) {
		super(message);
	}
}
