package iaik.esi.sva.exception.SignersCertId;

/**
 * Thrown when the certificate digest does not match the signer certificate.
 */
public class DigestVerificationFailedException extends Exception {

	public DigestVerificationFailedException() {
		super();
	}

	public DigestVerificationFailedException(String message) {
		super(message);
	}
}
