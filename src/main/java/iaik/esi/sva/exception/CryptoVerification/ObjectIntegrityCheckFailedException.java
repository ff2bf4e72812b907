package iaik.esi.sva.exception.CryptoVerification;

/**
 * Thrown when a digest of the signed data does not match.
 */
public class ObjectIntegrityCheckFailedException extends Exception {

	public ObjectIntegrityCheckFailedException() {
		super();
	}

	public ObjectIntegrityCheckFailedException(String message) {
		super(message);
	}
}
