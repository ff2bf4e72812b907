// Stand-in for the outside class iaik.asn1.CodingException: a plain checked exception.
package iaik.asn1;

/**
 * Signals that an ASN.1 structure cannot be encoded or decoded.
 */
public class CodingException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates an exception without message.
	 */
	public CodingException() {
	}

	/**
	 * @param message the message
	 */
	public CodingException(String message) {
		super(message);
	}
}
