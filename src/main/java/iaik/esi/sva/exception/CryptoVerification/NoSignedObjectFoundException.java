package iaik.esi.sva.exception.CryptoVerification;

/**
 * Thrown when the signed data is missing.
 */
public class NoSignedObjectFoundException extends Exception {

	public NoSignedObjectFoundException() {
		super();
	}

	public NoSignedObjectFoundException(String message) {
		super(message);
	}
}
