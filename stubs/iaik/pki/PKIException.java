// Stand-in for the outside class iaik.pki.PKIException: a plain checked exception.
package iaik.pki;

/**
 * Signals that a PKI module cannot be set up or cannot validate.
 */
public class PKIException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the message
	 */
	public PKIException(String message) {
		super(message);
	}

	/**
	 * @param message the message
	 * @param cause the cause
	 */
	public PKIException(String message, Throwable cause) {
		super(message, cause);
	}
}
