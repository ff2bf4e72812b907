// Stand-in for the outside class iaik.tsp.TspVerificationException: a plain checked exception.
package iaik.tsp;

/**
 * Signals that a time-stamp token does not verify with the given TSA certificate.
 */
public class TspVerificationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the message
	 */
	public TspVerificationException(String message) {
		super(message);
	}
}
