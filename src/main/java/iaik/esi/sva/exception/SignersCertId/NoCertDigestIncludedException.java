package iaik.esi.sva.exception.SignersCertId;

/**
 * Thrown when the signing certificate attribute holds no certificate digest.
 */
public class NoCertDigestIncludedException extends Exception {

	public NoCertDigestIncludedException() {
		super();
	}

	public NoCertDigestIncludedException(String message) {
		super(message);
	}
}
