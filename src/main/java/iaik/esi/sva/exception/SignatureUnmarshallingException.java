package iaik.esi.sva.exception;

/**
 * Thrown when a signature cannot be parsed or holds no signature element.
 */
public class SignatureUnmarshallingException extends Exception {

	public SignatureUnmarshallingException() {
		super();
	}

	public SignatureUnmarshallingException(String message) {
		super(message);
	}
}
