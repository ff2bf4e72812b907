package iaik.esi.sva.exception.SignersCertId;

/**
 * Thrown when no signer certificate is found.
 */
public class NoSignerCertFoundException extends Exception {

	public NoSignerCertFoundException() {
		super();
	}

	public NoSignerCertFoundException(String message) {
		super(message);
	}
}
