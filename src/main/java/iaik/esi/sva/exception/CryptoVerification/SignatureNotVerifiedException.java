package iaik.esi.sva.exception.CryptoVerification;

/**
 * Thrown when the signature value does not verify.
 */
public class SignatureNotVerifiedException extends Exception {

	public SignatureNotVerifiedException() {
		super();
	}

	public SignatureNotVerifiedException(String message) {
		super(message);
	}
}
